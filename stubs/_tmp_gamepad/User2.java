// TEMPORARY (gamepad branch): lets app/listeners/AppLogger compile until the cloud branch brings it in; delete after merging main.
package auth;
public final class User2 { public boolean isAnonymous() { return true; } }
