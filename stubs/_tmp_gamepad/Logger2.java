// TEMPORARY (gamepad branch): lets app/listeners/AppLogger compile until the cloud branch brings it in; delete after merging main.
package services;
public final class Logger2 { public static Logger2 getInstance(Object o) { return new Logger2(); }
  public void log(String s) { com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(s); }
  public void recordException(Throwable t) { com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(t); } }
