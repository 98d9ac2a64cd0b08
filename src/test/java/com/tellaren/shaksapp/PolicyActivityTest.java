/*
 * Covers the policy screen's agreement boxes and three sign-in routes: guest, Google, and Google
 * for a user who is already anonymous. Each test starts signed out, with Firestore persistence
 * cleared and a fresh PolicyActivity. Google sign-in is driven in two steps. googleSignInScreen
 * ticks agree-all, taps the sign-in button and captures the request for the Google sign-in screen;
 * answer then returns a GoogleSignInAccount as an OK result. uidOf prepares a Firestore user
 * record for a token in advance, and submitNickname works the nickname dialog that appears when
 * that record has no usable nickname.
 */
package com.tellaren.shaksapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The agreements, guest and Google sign-in, cancel and link. */
@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {
    /**
     * The default FirebaseAuth instance is shared between tests, so the signOut in setup keeps a
     * user from one test out of the next.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private PolicyActivity activity;

    @Before
    public void start() {
        auth.signOut();
        FirebaseFirestore.getInstance().clearPersistence();
        activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
    }

    /**
     * Every click is followed by idling the main looper, so toasts, sign-in callbacks and started
     * activities are in place before the caller checks them.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the class name of the next started activity, or null when none was started; each
     * call takes one intent off the queue.
     */
    private String nextStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** No sign-in without both required boxes; "agree all" ticks every box, unticking one clears it. */
    @Test
    public void agreementsAreRequiredAndAgreeAllCopiesItsState() {
        ((CheckBox) activity.findViewById(R.id.check_agreement)).setChecked(true);
        // With only the first required box ticked, the guest button must not sign in and must show
        // the need-agreement toast.
        click(R.id.button_anonymous);
        assertNull(auth.getCurrentUser());
        assertEquals(activity.getString(R.string.text_need_agreement), ShadowToast.getTextOfLatestToast());

        // Agree-all ticks all three boxes; unticking the optional one must untick agree-all as
        // well.
        click(R.id.text_agree_all);
        assertTrue(activity.allCheck().isChecked());
        assertTrue(activity.secondRequiredCheck().isChecked());
        assertTrue(activity.optionalCheck().isChecked());
        activity.optionalCheck().setChecked(false);
        assertFalse(activity.allCheck().isChecked());
    }

    /** The guest button signs in anonymously and goes on to MainActivity. */
    @Test
    public void guestSignInGoesToMain() {
        click(R.id.text_agree_all);
        click(R.id.button_anonymous);
        assertTrue(auth.getCurrentUser().isAnonymous());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    private ShadowActivity.IntentForResult googleSignInScreen() {
        // Agreements are ticked first because the sign-in buttons need them.
        click(R.id.text_agree_all);
        click(R.id.sign_in_button);
        // One Tap finds no credential on this host, so the Google sign-in screen is opened.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.getAction());
        // The login button stays disabled while the sign-in screen is open; the cancel test checks
        // that it is enabled again.
        assertFalse(activity.loginStateButton().isEnabled());
        return request;
    }

    /**
     * Delivers the account under the googleSignInAccount extra as an OK result for the request's
     * intent, then idles so the Firebase sign-in and what follows it run.
     */
    private void answer(ShadowActivity.IntentForResult request, GoogleSignInAccount account) {
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Signs in once with the token only to learn which uid it maps to, signs out again, then
     * writes that uid's record with the given nickname; the activity later signs in with the same
     * token and so finds this record.
     */
    private String uidOf(String idToken, String nickname) {
        String uid = auth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).getResult().getUser().getUid();
        auth.signOut();
        FirebaseFirestore.getInstance().document("user_list/" + uid).set(Collections.singletonMap("nickname", nickname));
        return uid;
    }

    /** Google sign-in reads the stored nickname and goes on to MainActivity. */
    @Test
    public void googleSignInReadsTheNickname() {
        String uid = uidOf("token-a", "Pad");
        answer(googleSignInScreen(), new GoogleSignInAccount("1", "a@example.com", "A", "token-a"));
        FirebaseUser user = auth.getCurrentUser();
        assertEquals(uid, user.getUid());
        assertEquals("a@example.com", user.getEmail());
        // The nickname read from the record is copied into the activity's preferences before
        // MainActivity starts.
        assertEquals("Pad", activity.preferences.getString("nickname", null));
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    /** A cancelled Google sign-in brings the buttons back. */
    @Test
    public void cancelledSignInShowsTheButtonsAgain() {
        // With no result data and RESULT_CANCELED, the screen must restore the guest button text
        // and the login options, and nobody may be signed in.
        shadowOf(activity).receiveResult(googleSignInScreen().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        Button guest = activity.loginStateButton();
        assertTrue(guest.isEnabled());
        assertEquals("Guest login", guest.getText().toString());
        assertEquals(View.VISIBLE, activity.loginOptionsLayout().getVisibility());
        assertNull(auth.getCurrentUser());
    }

    /** A guest who signs in with Google keeps the uid: the account is linked. */
    @Test
    public void googleSignInLinksTheGuest() {
        // A guest is already signed in when the Google answer arrives, so the credential has to be
        // linked: the uid stays the guest's while the account stops being anonymous and gains the
        // Google email.
        String guestUid = auth.signInAnonymously().getResult().getUser().getUid();
        FirebaseFirestore.getInstance().document("user_list/" + guestUid).set(Collections.singletonMap("nickname", "Guest"));
        answer(googleSignInScreen(), new GoogleSignInAccount("2", "b@example.com", "B", "token-b"));
        FirebaseUser user = auth.getCurrentUser();
        assertEquals(guestUid, user.getUid());
        assertFalse(user.isAnonymous());
        assertEquals("b@example.com", user.getEmail());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    /** Enters a nickname in the last nickname dialog and OKs it; returns what it held if it said "cannot be used", else null. */
    private String submitNickname(String nickname) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edit_nickname);
        // The accent is read before the field is changed: when the dialog was reopened after a
        // rejected name, the accent is visible and the field still holds that name, which is what
        // gets returned.
        String again = dialog.findViewById(R.id.text_nickname_accent).getVisibility() == View.VISIBLE ? input.getText().toString() : null;
        input.setText(nickname);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return again;
    }

    /** A user without a nickname is asked for one; blank or taken is asked again, a free one is stored and welcomed. */
    @Test
    public void nicknameIsAskedUntilFree() {
        // Two records exist: "Taken" under another token, and an empty nickname for the user who
        // signs in, which makes the activity ask for one.
        uidOf("token-t", "Taken");
        String uid = uidOf("token-n", "");
        answer(googleSignInScreen(), new GoogleSignInAccount("3", "n@example.com", "N", "token-n"));
        // Trace: the first dialog has no accent, so null; the blank " " is asked again with an
        // empty field, giving ""; "Taken" belongs to the other record and is asked again still
        // holding "Taken"; "Free" succeeds.
        assertNull(submitNickname(" "));
        assertEquals("", submitNickname("Taken"));
        assertEquals("Taken", submitNickname("Free"));
        assertEquals(activity.getString(R.string.text_set_nickname_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Free", FirebaseFirestore.getInstance().document("user_list/" + uid).get().getResult().get("nickname"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog's OK has to be pressed before the nickname reaches the preferences
        // and MainActivity is started.
        ShadowLooper.idleMainLooper();
        assertEquals("Free", activity.preferences.getString("nickname", null));
        assertEquals(MainActivity.class.getName(), nextStarted());
    }
}
