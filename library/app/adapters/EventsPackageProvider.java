/*
 * Supplies a fixed package-name string; the nested holder keeps one shared provider instance.
 */
package app.adapters;

public final class EventsPackageProvider implements yh.a_2 {

  public static final class PackageNameHolder {

    public static final EventsPackageProvider INSTANCE = new EventsPackageProvider();
  }

  @Override
  public Object get() {
    return "com.google.android.datatransport.events";
  }
}
