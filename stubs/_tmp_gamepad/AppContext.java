// TEMPORARY (gamepad branch): lets app/listeners/AppLogger compile until the cloud branch brings it in; delete after merging main.
package context;
public final class AppContext { public static final Object instance = null; }
