// TEMPORARY (gamepad branch): lets app/listeners/AppLogger compile until the cloud branch brings it in; delete after merging main.
package services;
public final class AccountManager { public auth.User2 currentUser; public static AccountManager getAuth(Object o) { return new AccountManager(); } }
