/*
 * Checks the app's logging helper. Log levels given by number become prefixed lines in the
 * Crashlytics log list, and errors are also recorded as exceptions. Channel event and page calls
 * pass through only while the static tracking flag is on, but Firebase Analytics receives every
 * call. Tracking permission follows the signed-in account, and three hex conversion helpers are
 * checked too. The Crashlytics, Analytics, Channel and auth objects are process-wide and shared
 * between tests, so setup empties them and teardown switches the flag off.
 */
package app.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());

    /**
     * The singletons keep their lists from test to test, so each test starts with empty lists and
     * no signed-in user.
     */
    @Before
    public void clear() {
        crashlytics.logs.clear();
        crashlytics.recordedExceptions.clear();
        analytics.events.clear();
        ChannelIO.trackedEvents.clear();
        ChannelIO.pages.clear();
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void trackingOff() {
        // trackingEnabled is static; left true, it would let Channel calls through in the next
        // test.
        AppLogger.trackingEnabled = false;
    }

    @Test
    public void levelsGoToCrashlyticsWithTheirPrefix() {
        // Priorities follow android.util.Log numbering, 2 for verbose up to 7 for assert. The
        // expected list shows verbose and the unknown 9 dropped and 7 logged under INFO. Only the
        // error line also becomes a recorded exception, whose message is the log text.
        AppLogger.logByPriority(2, "T", "verbose");
        AppLogger.logByPriority(3, "T", "debug");
        AppLogger.logByPriority(4, "T", "info");
        AppLogger.logByPriority(5, "T", "warn");
        AppLogger.logByPriority(6, "T", "boom");
        AppLogger.logByPriority(7, "T", "Not Checked Firmware Version");
        AppLogger.logByPriority(9, "T", "other");
        assertEquals(Arrays.asList("DEBG: T: debug", "INFO: T: info", "WARN: T: warn", "ERRR: T: boom",
                "INFO: T: Not Checked Firmware Version"), crashlytics.logs);
        assertEquals(1, crashlytics.recordedExceptions.size());
        assertEquals("boom", crashlytics.recordedExceptions.get(0).getMessage());
    }

    @Test
    public void channelCallsOnlyWhileTrackingIsEnabled() {
        Bundle bundle = new Bundle();
        bundle.putString("model", "S5");
        // With the flag off, both calls still reach Analytics, but neither reaches Channel.
        AppLogger.trackEvent("FirmwareResult", bundle);
        AppLogger.trackScreen("Home");
        assertEquals(0, ChannelIO.trackedEvents.size());
        assertEquals(0, ChannelIO.pages.size());

        AppLogger.trackingEnabled = true;
        AppLogger.trackEvent("FirmwareResult", bundle);
        AppLogger.trackScreen("Home");
        assertEquals("S5", ChannelIO.trackedEvents.get(0).properties.get("model"));
        assertEquals(Arrays.asList("Home"), ChannelIO.pages);

        // Four analytics events: two calls with tracking off plus two with it on, so Analytics
        // ignores the flag. The fourth is the screen call, logged as screen_view with the name
        // under screen_name.
        assertEquals(4, analytics.events.size());
        FirebaseAnalytics.LoggedEvent screen = analytics.events.get(3);
        assertEquals("screen_view", screen.name);
        assertEquals("Home", screen.params.getString("screen_name"));
    }

    @Test
    public void trackingIsAllowedOnlyForASignedInUser() {
        // No user and an anonymous user are both refused; a sign-in with a Google credential is
        // allowed.
        assertFalse(AppLogger.isTrackingAllowed());
        FirebaseAuth.getInstance().signInAnonymously();
        assertFalse(AppLogger.isTrackingAllowed());
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        assertTrue(AppLogger.isTrackingAllowed());
    }

    @Test
    public void hexHelpers() {
        // toHex writes two lowercase digits per byte, so -1 becomes ff. The spaced form expects a
        // space after the first byte and after the fifth. hexToBytes pads an odd-length string's
        // last nibble with zero, so abc becomes ab, c0.
        assertEquals("0aff", AppLogger.toHex(new byte[]{10, -1}));
        assertEquals("01 02030405 ", AppLogger.toSpacedHex(new byte[]{1, 2, 3, 4, 5}));
        assertArrayEquals(new byte[]{(byte) 0xab, (byte) 0xc0}, AppLogger.hexToBytes("abc"));
    }
}
