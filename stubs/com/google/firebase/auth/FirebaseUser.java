// Stand-in for firebase-auth's com.google.firebase.auth.FirebaseUser: a uid, whether the user is
// anonymous, and the account's e-mail and name (unknown here: no token is decoded).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

public final class FirebaseUser {
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String uid;
    private boolean anonymous;
    private String email;
    private final String displayName;

    private FirebaseUser(String uid, boolean anonymous, String email, String displayName) {
        this.uid = uid;
        this.anonymous = anonymous;
        this.email = email;
        this.displayName = displayName;
    }

    /** A new anonymous user with a random 28-character uid, as Firebase gives. */
    static FirebaseUser anonymous() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return new FirebaseUser(uid.toString(), true, null, null);
    }

    /** The same account always gets the same uid. */
    static FirebaseUser fromCredential(AuthCredential credential) {
        String account = credential.getAccountKey();
        String uid = UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
        return new FirebaseUser(uid, false, null, null);
    }

    public String getUid() {
        return uid;
    }

    public synchronized boolean isAnonymous() {
        return anonymous;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public synchronized Task<Void> updateEmail(String email) {
        this.email = email;
        return Tasks.forResult(null);
    }

    /** Links the account to this user: the uid stays, the user is no longer anonymous. */
    public synchronized Task<AuthResult> linkWithCredential(AuthCredential credential) {
        anonymous = false;
        return Tasks.forResult(new AuthResult(this));
    }
}
