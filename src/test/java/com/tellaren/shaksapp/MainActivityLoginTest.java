/*
 * Checks what starting MainActivity writes to Firestore and passes to ChannelIO for a signed-in
 * user. Setup clears Firestore persistence, signs in with a Google credential, keeps the uid and
 * stores a nickname in the AppOptions preferences. It then builds MainActivity and idles the main
 * looper so the startup callbacks finish before the tests read the user_list/<uid> record and its
 * models/<device model> subdocument.
 */
package com.tellaren.shaksapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** MainActivity boots chat support and records the login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLoginTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private String uid;

    @Before
    public void signIn() {
        db.clearPersistence();
        // getResult() is read at once with no wait, so setup depends on the sign-in task having
        // completed.
        uid = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-m", null))
                .getResult().getUser().getUid();
        // The nickname is written before MainActivity starts; the first test expects this same
        // value as the record's username field.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppOptions", Context.MODE_PRIVATE)
                .edit().putString("nickname", "Pad").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    /** The boot callback puts the chat profile's name in the user record; chat gets the push token. */
    @Test
    public void bootCallbackSetsTheUserNameAndPushToken() {
        assertEquals("Pad", db.document("user_list/" + uid).get().getResult().get("username"));
        // The chat push token must equal the token the messaging library returns for this device.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), ChannelIO.getPushToken());
    }

    /** The user document gets its type, the device document the screen and app version. */
    @Test
    public void loginRecordIsWritten() {
        // user_type is compared with 0L because Firestore returns whole numbers as Long; app and
        // mappingCounts are read through Number, so either integer width passes.
        assertEquals(0L, db.document("user_list/" + uid).get().getResult().get("user_type"));
        DocumentSnapshot device = db.document("user_list/" + uid + "/models/" + Build.MODEL).get().getResult();
        assertEquals(77, ((Number) device.get("app")).intValue());
        assertEquals(0, ((Number) device.get("mappingCounts")).intValue());
        // The device document is keyed by Build.MODEL and also stores the model as a field.
        assertEquals(Build.MODEL, device.get("models"));
    }
}
