// TEMPORARY (gamepad branch): lets app/listeners/AppLogger compile until the cloud branch brings it in; delete after merging main.
package analytics;
public final class AnalyticsProvider { public static AnalyticsProvider getInstance(Object o) { return new AnalyticsProvider(); }
  public void logEvent(String n, android.os.Bundle b) { com.google.firebase.analytics.FirebaseAnalytics.getInstance(null).logEvent(n, b); } }
