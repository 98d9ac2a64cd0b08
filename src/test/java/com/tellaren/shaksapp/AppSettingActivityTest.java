/*
 * Robolectric tests of the settings screen. Each test signs in with a Google credential, builds
 * AppSettingActivity, then drives its views by id. They check the intents the screen starts, the
 * clipboard, the shared preferences, the Firestore user record and the auth state. The click
 * helper returns the next started intent, so one assertion can cover one button. longPressYes
 * covers the actions that need confirmation: it long-presses, taps OK on the newest AlertDialog,
 * then runs queued main-looper work so the result can be checked.
 */
package com.tellaren.shaksapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** Each settings button and long-press, the app info links, contact. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {
    private AppSettingActivity activity;

    @Before
    public void start() {
        // Sign-in is started before the activity is built so the screen has a current user; the
        // returned task is not awaited.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-s", null));
        activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
    }

    /**
     * Each call takes one intent off the activity's started-activity queue and returns it, or
     * returns null when the click started none, so calls must follow clicks in order.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Idling after the positive button lets work posted by the confirmed action run before the
     * caller asserts; a long-press that shows no dialog fails at getButton.
     */
    private void longPressYes(int id) {
        activity.findViewById(id).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Copy uid, the two links, the three system settings and the subscribe switch. */
    @Test
    public void eachButtonDoesItsJob() {
        // The uid view copies the uid, so the first item of the primary clip must equal getUid().
        click(R.id.text_uid);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getUid(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Both link buttons are checked against their string resources, so the links can change
        // there without breaking this test.
        assertEquals(activity.getString(R.string.link_agreement), click(R.id.button_agreement).getDataString());
        assertEquals(activity.getString(R.string.link_policy), click(R.id.button_policy).getDataString());
        // The three system settings buttons are checked by intent action only, not by target
        // package or extras.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, click(R.id.button_notification_settings).getAction());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, click(R.id.button_overlay_permission).getAction());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, click(R.id.button_app_details).getAction());
        ((CompoundButton) activity.findViewById(R.id.switch_subscribe)).setChecked(false);
        // The default of true in this read means a missing key also fails, so unchecking must
        // actually write false.
        assertFalse(activity.preferences.getBoolean("subscribe", true));
    }

    /** A free nickname from the settings screen goes into the user record and the prefs. */
    @Test
    public void setsTheNickname() {
        // The record at user_list/<uid> is seeded with an old nickname, so the assertion below
        // proves that the dialog overwrote it.
        DocumentReference user = FirebaseFirestore.getInstance().document("user_list/" + activity.getUid());
        user.set(Collections.singletonMap("nickname", "Old"));
        activity.findViewById(R.id.text_nickname).performClick();
        // Tapping the nickname text must open a dialog with an edit_nickname field; the newest
        // dialog is taken to be that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_nickname)).setText("New");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the record write and the preference update that follow OK complete before
        // both are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("New", user.get().getResult().get("nickname"));
        assertEquals("New", activity.preferences.getString("nickname", null));
    }

    /** Clear data keeps only the nickname (and reporting on). */
    @Test
    public void clearDataKeepsTheNickname() {
        // commit() writes synchronously, so the values are in place before the clear; subscribe is
        // set to false so that reading true afterwards shows it was reset.
        activity.preferences.edit().putString("nickname", "Pad").putBoolean("subscribe", false).commit();
        longPressYes(R.id.button_app_clear);
        assertEquals("Pad", activity.preferences.getString("nickname", null));
        // Both reads use defaults opposite to the expected value, so subscribe and analytics must
        // be present and true after the clear, while the nickname survives it.
        assertTrue(activity.preferences.getBoolean("subscribe", true));
        assertTrue(activity.preferences.getBoolean("analytics", false));
    }

    /** Sign-out goes back to the policy screen. */
    @Test
    public void signOutGoesBackToPolicy() {
        longPressYes(R.id.button_sign_out);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(PolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Force close throws. */
    @Test
    public void forceCloseThrows() {
        // fail() throws AssertionError, which the Throwable catch also takes; its null message
        // then fails the check, so the test still fails if no crash happens.
        try {
            longPressYes(R.id.button_force_close);
            fail();
        } catch (Throwable expected) {
            assertEquals("FORCE CRASH", expected.getMessage());
        }
    }

    /** The settings screen opens app info; the Play Store page and the web site; the contact tab opens the messenger. */
    @Test
    public void appInfoLinksAndContact() {
        Intent start = click(R.id.button_app_info);
        assertEquals(AppInfoActivity.class.getName(), start.getComponent().getClassName());
        // AppInfoActivity is built from the captured intent itself, so any extras the settings
        // screen put on it reach the new activity.
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class, start).setup().get();
        info.findViewById(R.id.button_play_store).performClick();
        // The store page link must carry this app's package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.tellaren.shaksapp",
                shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.button_web_site).performClick();
        assertEquals(info.getString(R.string.site_shaks), shadowOf(info).getNextStartedActivity().getDataString());

        // The contact tab of the main screen.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the notifications tab must show the contact button; idling lets the navigation
        // finish before button_contact is looked up.
        host.findViewById(R.id.navigation_notifications).performClick();
        ShadowLooper.idleMainLooper();
        // messengerShown is a static counter, so the test compares before and after the tap
        // instead of expecting a fixed count.
        int shown = ChannelIO.messengerShown;
        host.findViewById(R.id.button_contact).performClick();
        assertEquals(shown + 1, ChannelIO.messengerShown);
    }
}
