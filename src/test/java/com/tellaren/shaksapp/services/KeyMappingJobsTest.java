package com.tellaren.shaksapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.mapping.GameListDialogFragment;
import app.mapping.MappingDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.tellaren.shaksapp.R;
import gamepad.standin.GamepadStandIn;
import gamepad.standin.ShadowGamepadUsbConnection;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The key-mapping editor started as the hub starts it, the pad being the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGamepadUsbConnection.class)
public class KeyMappingJobsTest {
    /**
     * Package name shared by the seeded record, the preferences, the cache file names and the
     * online documents.
     */
    private static final String PKG = "com.example.game";
    private final GamepadStandIn pad = new GamepadStandIn();
    private final Context app = RuntimeEnvironment.getApplication();

    /** A slot with A at grid (x 300, y 900), B hidden (zero) and X hidden (past 1200), LS type 12. */
    static String slot(String prefix) {
        // Builds a 55-byte slot and hex-encodes bytes 1 to 54 after the prefix, so the prefix
        // stands in for byte 0. With "a5" the result has 2 + 108 = 110 hex digits, which is 55
        // bytes.
        byte[] b = new byte[55];
        b[1] = 0x2C; b[2] = 0x41; b[3] = 0x38;
        b[7] = (byte) 0xFF; b[8] = (byte) 0xFF; b[9] = (byte) 0xFF;
        b[50] = 1;
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 1; i < b.length; i++) sb.append(String.format("%02x", b[i]));
        return sb.toString();
    }

    @Before
    public void setUp() throws Exception {
        StandInHookup.initAdminList();
        // Every test starts signed out; the online tests sign in themselves.
        FirebaseAuth.getInstance().signOut();
        File csv = new File(app.getFilesDir(), "hub_game_data.csv");
        // Points the mapping database at a CSV in the app's files directory, so the save test can
        // check the file length afterwards.
        MappingDatabase.filePath = csv.getPath();
        MappingDatabase.mappingRecords = new ArrayList<>();
        // The seeded record keeps the mapping id in field 0 and the package in field 2, with slots
        // in fields 4 and 6. The save test reads field 4 back, and the last test replaces field 6.
        MappingDatabase.mappingRecords.add(new String[]{"k123", "Game", PKG, "", slot("a5"), "", slot("a5"), "", "", "", ""});
        // commit() writes the preferences synchronously, so the activity sees the mapping id and
        // game package as soon as it starts.
        app.getSharedPreferences("AppOptions", Context.MODE_PRIVATE).edit()
                .putString("service_mapping_id", "k123").putString("service_gamepkg", PKG).commit();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 rounds of main-looper idling with a 20 ms sleep each, about five
        // seconds, then asserts the condition once more.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private KeyMappingActivity start() {
        ActivityController<KeyMappingActivity> c = Robolectric.buildActivity(KeyMappingActivity.class,
                new Intent(app, KeyMappingActivity.class).putExtra("close", 1)).setup();
        // Runs work the activity posted during setup, so dialogs and layout exist before the test
        // looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Grants BLUETOOTH_CONNECT, pairs the stand-in as the default pad and opens the editor on it. */
    private KeyMappingActivity startConnected() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", true);
        GamepadAdminList.INSTANCE.refreshAndGetGamepads();
        GamepadAdminList.INSTANCE.setDefaultAddress("00:1B:29:00:00:01");
        KeyMappingActivity kma = start();
        Gamepad g = GamepadAdminList.INSTANCE.getDefaultGamepad();
        StandInHookup.attachBluetooth(g, pad);
        // Waits until the monitor text starts with the connected message and the pad's channel
        // reads 3.
        await(() -> kma.textMonitor.getText().toString().startsWith(kma.getString(R.string.text_gamepad_connected)) && g.channel == 3);
        return kma;
    }

    private static AlertDialog dialog() {
        // Returns the most recently shown dialog, so each call sees whichever dialog the last step
        // opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idles the main looper after the click, so any dialog or permission request that the
        // click posts has happened before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and event time are both "now"; the action and coordinates are given relative to the
        // view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void withoutPermissionAsksAndOffersTheAppSettings() {
        KeyMappingActivity kma = start();
        assertEquals(kma.getString(R.string.text_error_bluetooth_permission),
                shadowOf(dialog()).getMessage().toString());
        // Accepting the first dialog asks for BLUETOOTH_CONNECT, which the next assert reads from
        // the shadow activity.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(kma).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the same request code with -1, a denial, which makes the activity offer its
        // settings dialog.
        kma.onRequestPermissionsResult(shadowOf(kma).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new int[]{-1});
        // denied: the settings button opens this app's details (KeyMappingDialogListener 3)
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(kma).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next.getAction());
        // The settings intent must target this app's own package as a "package:" URI.
        assertEquals("package:com.tellaren.shaksapp", next.getData().toString());
    }

    @Test
    public void withPermissionConnectsThePadInTouchMode() throws Exception {
        KeyMappingActivity kma = startConnected();
        await(() -> pad.mode == 2);
        assertEquals(View.GONE, kma.buttonReconnect.getVisibility());
        assertTrue(kma.textMonitor.getText().toString().contains("Game"));
    }

    @Test
    public void decodesTheStoredMappingIntoPositions() {
        KeyMappingActivity kma = start();
        // Feeds a two-byte prefix followed by slot's 54 bytes straight into the field and decodes
        // it, bypassing the stored record.
        kma.mappingBytes = hex("ae00" + slot(""));
        kma.applyMappingBytes();
        float w = kma.layoutWidth, h = kma.layoutHeight;
        assertTrue(w > 0 && h > 0);
        assertEquals(View.VISIBLE, kma.touchA.getVisibility());
        // Positions use a 1200-unit grid on both axes. The expected view centre is 300 * w / 1200;
        // for a 600 px wide layout that is 150 px, within half a pixel.
        assertEquals(300 * w / 1200f, kma.touchA.getX() + kma.touchA.getWidth() / 2f, 0.5f);
        assertEquals(900 * h / 1200f, kma.touchA.getY() + kma.touchA.getHeight() / 2f, 0.5f);
        assertEquals(View.INVISIBLE, kma.touchB.getVisibility());
        assertEquals(View.INVISIBLE, kma.touchX.getVisibility());
        // The left stick's extra data keeps the type read from the slot.
        assertEquals(12, kma.dataArrayExtra.get(kma.touchStickLeft).type);
    }

    /** A slot stored blank ("a5" and 48 zero bytes, as shared mappings hold it) opens with every button hidden. */
    @Test
    public void aBlankStoredSlotOpensEmpty() {
        // The hex string is "a5" plus 96 zero digits, 49 bytes in all, with only the six fields
        // this test needs.
        MappingDatabase.mappingRecords.set(0, new String[]{"k123", "Game", PKG, "", "a5" + "0".repeat(96), ""});
        KeyMappingActivity kma = start();
        assertEquals(View.INVISIBLE, kma.touchA.getVisibility());
    }

    /** A point placed with the screen turned 180 degrees is stored mirrored on both axes, so it loads back in place. */
    @Test
    public void aPointPlacedUpsideDownLoadsBackInPlace() {
        KeyMappingActivity kma = start();
        // Turns the shadow display to 180 degrees before placing the point, so the position is
        // encoded under that rotation.
        shadowOf(kma.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        kma.updateButtonPosition(kma.touchA, 100f, 300f);
        float x = kma.touchA.getX(), y = kma.touchA.getY();
        kma.applyMappingBytes();
        // After re-decoding, the view must be back at the same spot within one pixel on each axis.
        assertEquals(x, kma.touchA.getX(), 1f);
        assertEquals(y, kma.touchA.getY(), 1f);
    }

    static byte[] hex(String s) {
        // Reads one byte per pair of hex digits; an odd trailing digit is dropped by the integer
        // halving. For example "a5" gives the byte 0xA5, which is -91 as a signed byte.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void dragSavesOnReleaseAndLongPressesOpenTheActionAndStickPopups() {
        KeyMappingActivity kma = start();
        // Keeps slot 0's encoded string so the assert can tell that the drag rewrote it.
        String before = kma.editedDataString.get(0);
        touch(kma.touchA, MotionEvent.ACTION_DOWN, 100, 100);
        touch(kma.touchA, MotionEvent.ACTION_MOVE, 120, 150);
        touch(kma.touchA, MotionEvent.ACTION_UP, 120, 150);
        assertFalse(before.equals(kma.editedDataString.get(0)));
        // The release position of 120 is stored as the button's posX.
        assertEquals(120f, kma.dataArrayExtra.get(kma.touchA).posX, 0.01f);

        // A timeout of -1 makes any press count as a long press, so a plain down and up opens the
        // action popup without waiting.
        kma.longPressTimeout = -1;
        touch(kma.touchA, MotionEvent.ACTION_DOWN, 120, 150);
        touch(kma.touchA, MotionEvent.ACTION_UP, 120, 150);
        AlertDialog action = dialog();
        ((RadioGroup) action.findViewById(R.id.radioGroup_buttonaction)).check(R.id.radioButton_buttonaction3);
        ((EditText) action.findViewById(R.id.edit_pos_x)).setText("200");
        // The positive button applies the chosen action and the typed X position to the button's
        // data.
        click(action, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, kma.dataArrayExtra.get(kma.touchA).buttonType);
        assertEquals(200f, kma.dataArrayExtra.get(kma.touchA).posX, 0.01f);

        // The timeout is still -1 here, so this tap on the left stick opens its stick popup.
        touch(kma.touchStickLeft, MotionEvent.ACTION_DOWN, 60, 60);
        touch(kma.touchStickLeft, MotionEvent.ACTION_UP, 60, 60);
        AlertDialog stick = dialog();
        ((SeekBar) stick.findViewById(R.id.seek_circle_size)).setProgress(1);
        ((Spinner) stick.findViewById(R.id.spinner_stick)).setSelection(1);
        click(stick, DialogInterface.BUTTON_POSITIVE);
        assertEquals(15, kma.dataArrayExtra.get(kma.touchStickLeft).type);
        // Circle-size progress 1 is shown as half scale on the stick view.
        assertEquals(0.5f, kma.touchStickLeft.getScaleX(), 0.001f);
    }

    @Test
    public void dataSlotButtonShowsTheGuideAndLoadsTheNextSlot() throws Exception {
        KeyMappingActivity kma = startConnected();
        // The data-slot button shows the multi-mapping guide first.
        kma.findViewById(R.id.button_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(kma.getString(R.string.text_how_to_multi_mapping), shadowOf(dialog()).getTitle().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Accepting the guide stores the "multiple2_3" preference and moves to slot 1, whose
        // seeded data shows A.
        assertTrue(kma.preferences.getBoolean("multiple2_3", false));
        assertEquals(1, kma.dataIndex);
        assertEquals(View.VISIBLE, kma.touchA.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundImageAndScreenshotAreCachedAsWebp() throws Exception {
        KeyMappingActivity kma = start();
        File png = new File(app.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes an 8×8 PNG to pick as the background image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        kma.findViewById(R.id.button_image).performClick();
        Intent pick = shadowOf(kma).getNextStartedActivityForResult().intent;
        // Answers the picker request with the PNG's file URI, as a document picker would.
        shadowOf(kma).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picked image is cached as "captured-<package>.webp" and shown behind the touch
        // views.
        assertTrue(new File(app.getCacheDir(), "captured-" + PKG + ".webp").length() > 0);
        assertEquals(View.VISIBLE, kma.backgroundView.getVisibility());
        // a picked file that is no image leaves the cached one as it is
        File text = new File(app.getCacheDir(), "pick.txt");
        java.nio.file.Files.write(text.toPath(), "no image".getBytes());
        kma.findViewById(R.id.button_image).performClick();
        shadowOf(kma).receiveResult(shadowOf(kma).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertTrue(new File(app.getCacheDir(), "captured-" + PKG + ".webp").length() > 0);

        // The screenshot is written as "saved-<package>.webp", which the test waits for.
        kma.takeScreenshot();
        await(() -> new File(app.getCacheDir(), "saved-" + PKG + ".webp").exists());
    }

    @Test
    public void loadsALocalMappingAndAnOnlineOneOnlyWhenSignedIn() throws Exception {
        KeyMappingActivity kma = start();
        kma.buttonLoad.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Signed out, opening the game list shows the online-only notice as a toast.
        assertEquals(kma.getString(R.string.text_error_service_for_online_user), ShadowToast.getTextOfLatestToast());
        GameListDialogFragment sheet = (GameListDialogFragment) kma.getSupportFragmentManager().findFragmentByTag("KeyMappingActivity");
        RecyclerView list = sheet.recyclerViewGameList;
        // Measuring and laying out the RecyclerView makes it create its item views; without that,
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        list.getChildAt(0).findViewById(R.id.layout_card).performClick();
        // Selecting the seeded game puts its name into the sheet's load message.
        assertEquals(String.format(kma.getString(R.string.text_load_data_msg), "Game"), sheet.textDesc.getText().toString());
        sheet.buttonOK.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming loads the record's 55-byte slot into the editor.
        assertEquals(55, kma.mappingBytes.length);
        assertEquals(View.INVISIBLE, kma.touchB.getVisibility());
        // a game with no data ("No data") loads as an empty mapping: every button hidden
        MappingDatabase.mappingRecords.add(new String[]{"k124", "Empty", "com.example.other", "", "", "", "", "", "", "", ""});
        kma.buttonLoad.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sheet = (GameListDialogFragment) kma.getSupportFragmentManager().findFragmentByTag("KeyMappingActivity");
        list = sheet.recyclerViewGameList;
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        // The second card is the game added with no slot data.
        list.getChildAt(1).findViewById(R.id.layout_card).performClick();
        sheet.buttonOK.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, kma.touchA.getVisibility());

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        Map<String, Object> doc = new HashMap<>();
        doc.put("packageName", PKG);
        doc.put("screenRatio", 20.0);
        doc.put("models", android.os.Build.MODEL);
        doc.put("likes", 1);
        doc.put("downloads", 1);
        doc.put("timestamp", com.google.firebase.Timestamp.now());
        doc.put("private", false);
        doc.put("data0", slot("a5"));
        FirebaseFirestore.getInstance().collection("mapping_list").document("abc").set(doc);
        // what the sheet's onResume asks for a signed-in user (Robolectric gives the activity no display there)
        File cache = new File(app.getCacheDir(), "result_" + PKG + ".txt");
        // Calls the query with an OnlineListCallback that writes into this cache file and fills
        // the sheet; the test waits for the file to appear.
        MappingDatabase.INSTANCE.queryMappingsByPackage(PKG, 20.0, new app.mapping.OnlineListCallback(cache, sheet, 20.0, new StringBuilder()));
        await(cache::exists);
        // The online document "abc" is listed under the key "iabc".
        assertNotNull(sheet.mappingMap.get("iabc"));
    }

    @Test
    public void saveSendsTheSlotsToThePadAndTheStore() throws Exception {
        KeyMappingActivity kma = startConnected();
        touch(kma.touchA, MotionEvent.ACTION_DOWN, 50, 50);
        touch(kma.touchA, MotionEvent.ACTION_UP, 50, 50);
        shadowOf(Looper.getMainLooper()).idle();
        pad.received.clear();
        kma.buttonOK.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(kma.getString(R.string.text_data_saved), kma.textMonitor.getText().toString());
        // slots 0-1 as they are and the blank slots 2-3 as generated headers, in one 0xA5 write
        await(() -> pad.received.stream().mapToInt(p -> p.length).sum() >= 4 * 55);
        // The first received packet begins with 0xA5.
        assertEquals(0xA5, pad.received.get(0)[0] & 0xFF);
        String[] row = MappingDatabase.findMappingRecord("k123");
        // Slot 0 as edited must also be stored in field 4 of the record.
        assertEquals(kma.editedDataString.get(0), row[4]);
        assertTrue(new File(MappingDatabase.filePath).length() > 0);
    }

    @Test
    public void padKeysLightTheTouchViewsAndRotationAsksToEdit() throws Exception {
        KeyMappingActivity kma = startConnected();
        // A report with byte 1 set to 1 lights only touch A; a report of all zeros turns it off
        // again.
        pad.pressKeys(new byte[]{0, 1, 0, 0, 0, 0, 0});
        await(() -> kma.touchA.isActivated());
        assertFalse(kma.touchB.isActivated());
        pad.pressKeys(new byte[]{0, 0, 0, 0, 0, 0, 0});
        await(() -> !kma.touchA.isActivated());

        // Runs DeferredAction with 3 on the UI thread, which raises the rotation prompt checked
        // next.
        kma.runOnUiThread(new app.mapping.DeferredAction(kma, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(kma.getString(R.string.text_detected_rotation_desc)));
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // stop editing: the pad's answer to the mode request closes the editor
        await(kma::isFinishing);
    }

    @Test
    public void updatesTheOnlineCopyUnderANewId() throws Exception {
        KeyMappingActivity kma = start();
        Map<String, Object> map = new HashMap<>();
        // Signed out, the call writes the anonymous-user error into the given map under "message".
        kma.sendMappingToServer("k123", map, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(kma.getString(R.string.text_error_anonymous_user), map.get("message"));

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Seeds the online document "123" and the user's per-model copy for PKG, both with a
        // "writer" field, before the update.
        db.collection("mapping_list").document("123").set(new HashMap<>(Map.of("writer", "x")));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        db.document("user_list/" + uid + "/models/" + android.os.Build.MODEL + "/mapping/" + PKG).set(new HashMap<>(Map.of("writer", "x")));
        // Gives the record and the editor the id "i123", so the update has an online id to start
        // from.
        MappingDatabase.mappingRecords.get(0)[0] = "i123";
        kma.mappingId = "i123";
        kma.sendMappingToServer("i123", map, null);
        // The update ends with the editor's id changed to "k123".
        await(() -> "k123".equals(kma.mappingId));
        assertEquals("k123", kma.preferences.getString("service_mapping_id", ""));
        // The new id is also written to the service preference and placed first in the
        // recent-games list.
        assertTrue(kma.preferences.getString("latest_games_id", "").startsWith("k123,"));
    }

    /** Starts the floating service on the USB pad, as the hub does, and waits for this many slots. */
    private void floatingServiceSends(int slots) throws Exception {
        android.hardware.usb.UsbDevice usb = StandInHookup.plugUsb(pad, true);
        Gamepad g = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        g.connect();
        await(g::isConnected);
        // The service finds its pad through the USB device name stored as "service_address".
        app.getSharedPreferences("AppOptions", Context.MODE_PRIVATE).edit().putString("service_address", usb.getDeviceName()).commit();
        Robolectric.buildService(FloatingActivityService.class).create().startCommand(0, 1);
        // Counts the packets whose bytes 0, 2, 4 and 5 read 0x0A, 0xA5, 0 and 0, and waits until
        // that count equals the expected number of slots.
        await(() -> pad.received.stream().filter(p -> p[0] == 0x0A && p[2] == (byte) 0xA5 && p[4] == 0 && p[5] == 0).count() == slots);
        // Disconnects the pad once the slots have been counted.
        g.disconnect();
    }

    @Test
    public void floatingServiceSendsEntryAfterEntry() throws Exception {
        // each slot goes as a long 0xA5 event; the next one starts when the pad has taken the last
        floatingServiceSends(4);
    }

    @Test
    public void floatingServicePassesOverASlotItCannotSend() throws Exception {
        // Replacing field 6 with a slot that begins "b5" gives the service one slot it cannot
        // send, so three packets are expected.
        MappingDatabase.mappingRecords.get(0)[6] = slot("b5");
        // the first slot, then the third and the fourth: nothing waits for the second
        floatingServiceSends(3);
    }
}
