/*
 * Drives MappingItemDialogFragment inside MainActivity for owned and shared mappings. Each
 * button's result reaches the dismiss listener as a Bundle, and likes and comment edits change
 * Firestore documents and the local <package>.map file. Share sends an i-prefixed code, and
 * uploads go through the confirmation and comment dialogs. Setup gives every test a Google user,
 * an empty Firestore, and two records written straight into MappingDatabase's static fields with
 * no CSV on disk. The last test opens the sheet from the online mapping list instead and saves a
 * download.
 */
package app.mapping2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.R;

import app.mapping.MappingDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The mapping sheet, shown as the hub and the online list show it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MappingSheetTest {
    private static final String PKG = "com.some.game";
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    private AppCompatActivity activity;
    /**
     * Copy of the Bundle that the last dismissed sheet handed over.
     */
    private Bundle result;

    @Before
    public void setUp() throws Exception {
        db.clearPersistence();
        // Google sign-in, so the user is not anonymous unless a test signs in anonymously.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("gamepad_brands", "{\"0000\":{}}"));
        File csv = new File(app.getFilesDir(), "hub_game_data.csv");
        // The CSV is deleted and the records assigned in memory, so saves start from these two
        // rows.
        csv.delete();
        MappingDatabase.filePath = csv.getPath();
        MappingDatabase.mappingRecords = new ArrayList<>(List.<String[]>of(
                new String[]{"local1", "Some Game", PKG, "", "a5aabbcc", PKG + " : A"},
                new String[]{"jshared", "Other Game", "com.other", "", "a5ddeeff", "com.other : A"}));
    }

    /**
     * The tag passed to show is the mapping id, which later lookups by tag rely on. The looper is
     * idled so the sheet's view exists when this returns.
     */
    private MappingItemDialogFragment show(String id, Boolean owner, Map<String, Object> item) {
        MappingItemDialogFragment sheet = new MappingItemDialogFragment();
        sheet.setOwner(owner);
        sheet.setItemData(item);
        // The handed Bundle is copied into result.
        sheet.setDismissListener(b -> result = new Bundle(b));
        sheet.show(activity.getSupportFragmentManager(), id);
        ShadowLooper.idleMainLooper();
        return sheet;
    }

    /**
     * Clicks a view in the sheet and runs the main-thread work it posts.
     */
    private static void click(MappingItemDialogFragment sheet, int id) {
        sheet.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The owner's sheet shows the game, and each action hands its result over on dismiss. */
    @Test
    public void eachActionOfTheOwnersSheet() throws Exception {
        // The local file for PKG holds the comment with an escaped newline; the sheet shows it
        // with the newline removed.
        new FileOutputStream(new File(app.getFilesDir(), PKG + ".map")).write("{\"commentary\":\"fine\\nmap\"}".getBytes());
        MappingItemDialogFragment sheet = show("local1", true, null);
        assertEquals("Some Game", ((TextView) sheet.requireView().findViewById(R.id.text_app_name)).getText().toString());
        assertEquals("finemap", ((TextView) sheet.requireView().findViewById(R.id.text_mapping_desc)).getText().toString());
        // The restore button is visible for this owned local mapping.
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.button_restore_mapping).getVisibility());
        click(sheet, R.id.button_run_game);
        // Run game hands back finishEvent 0 and the id to launch.
        assertEquals(0, result.getInt("finishEvent"));
        assertEquals("local1", result.getString("launchApp"));

        // Each action gets a fresh sheet, here found by its tag.
        show("local1", true, null);
        click((MappingItemDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("local1"), R.id.button_run_edit_mode);
        // Edit mode reports 1, delete reports -1, and restore reports the id and the target
        // package.
        assertEquals(1, result.getInt("finishEvent"));

        sheet = show("local1", true, null);
        click(sheet, R.id.button_delete_mapping);
        assertEquals(-1, result.getInt("finishEvent"));

        sheet = show("local1", true, null);
        click(sheet, R.id.button_restore_mapping);
        assertEquals("local1", result.getString("recovery"));
        assertEquals(PKG, result.getString("targetApp"));
    }

    /** A shared mapping offers the download, which the online list saves. */
    @Test
    public void downloadFromASharedMapping() {
        // Fields as an online list row supplies them; the owner flag is false.
        Map<String, Object> item = new HashMap<>(Map.of("packageName", PKG, "appName", "Some Game", "commentary", "nice",
                "username", "ann", "likes", 2L, "downloads", 3L, "timestamp", new Timestamp(1700000000L, 0)));
        MappingItemDialogFragment sheet = show("iabc", false, item);
        String text = ((TextView) sheet.requireView().findViewById(R.id.text_download_comment)).getText().toString();
        // The text starts with the comment, followed by the writer label with the username, each
        // on its own line.
        assertTrue(text, text.startsWith("nice\n" + app.getString(R.string.text_online_writer_label) + "ann\n"));
        click(sheet, R.id.button_download_map);
        // The download button hands back the id under download.
        assertEquals("iabc", result.getString("download"));
    }

    /** Liking a downloaded ("j") mapping counts one like (the download was counted when
     *  saved), marks the user's copy and download marker liked, records it and disables the button. */
    @Test
    public void likeRecordsTheMapping() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // jshared refers to mapping_list/shared.
        db.document("mapping_list/shared").set(Map.of("packageName", "com.other", "downloads", 2L, "likes", 5L));
        // Downloading first counts the download, raising downloads from 2 to 3, so the like itself
        // only adds to likes.
        MappingDatabase.downloadMappingData("jshared", false, task -> { });
        MappingItemDialogFragment sheet = show("jshared", true, null);
        Button like = sheet.requireView().findViewById(R.id.button_like);
        assertEquals(View.VISIBLE, like.getVisibility());
        like.performClick();
        ShadowLooper.idleMainLooper();
        // The liked id joins the liked_mapping_id preference set, and the button is disabled so it
        // can't be clicked again.
        assertTrue(sheet.preferences.getStringSet("liked_mapping_id", null).contains("jshared"));
        assertFalse(like.isEnabled());
        assertEquals(3L, (long) db.document("mapping_list/shared").get().getResult().getLong("downloads"));
        // likes goes from 5 to 6; downloads stays at the 3 the download left.
        assertEquals(6L, (long) db.document("mapping_list/shared").get().getResult().getLong("likes"));
        assertEquals(Boolean.TRUE, db.document("user_list/" + uid + "/models/" + Build.MODEL + "/mapping/com.other").get().getResult().get("like"));
        assertEquals(Boolean.TRUE, db.document("mapping_list/shared/downloads/" + uid).get().getResult().get("like"));
    }

    /** Through the sheet's buttons: the comment editor updates the owner's server copy
     *  and the local file; "share" shows the code "i" + id and sends it. */
    @Test
    public void editTheCommentAndShareTheCode() throws Exception {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Both the shared document and the user's copy name this user as writer.
        db.document("mapping_list/shared").set(new HashMap<>(Map.of("writer", uid)));
        db.document("user_list/" + uid + "/models/" + Build.MODEL + "/mapping/com.other").set(new HashMap<>(Map.of("writer", uid)));
        // jshared's package is com.other, so its local file is com.other.map.
        File json = new File(app.getFilesDir(), "com.other.map");
        try (FileOutputStream out = new FileOutputStream(json)) {
            out.write("{\"commentary\":\"old\"}".getBytes());
        }
        MappingItemDialogFragment sheet = show("jshared", true, null);
        click(sheet, R.id.button_edit);
        android.app.AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        EditText box = edit.findViewById(R.id.editText);
        // The editor starts with the comment read from the local file.
        assertEquals("old", box.getText().toString());
        box.setText("new\ncomment");
        dialogClick(edit, DialogInterface.BUTTON_POSITIVE);
        // The shown comment and the server comment drop the newline; the local JSON keeps it.
        assertEquals("newcomment", ((TextView) sheet.requireView().findViewById(R.id.text_mapping_desc)).getText().toString());
        assertEquals("newcomment", db.document("mapping_list/shared").get().getResult().getString("commentary"));
        assertEquals("new\ncomment", new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(json.toPath()))).getString("commentary"));

        click(sheet, R.id.button_share);
        // The share dialog shows ishared: the j of the local id becomes i.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("ishared"));
        dialogClick(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The started activity is a chooser. The send intent sits in its EXTRA_INTENT and carries
        // the code as text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("ishared", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Clicks a dialog button and runs the posted main-thread work.
     */
    private static void dialogClick(android.app.AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Uploads local1 with the comment "my\nmap": a user through the upload button's confirmation (its
     *  screenshot box shown when a capture exists) and the comment dialog; a guest through the
     *  comment dialog's listener, which checks the account again. */
    private String upload(boolean screenshot) {
        // The device starts with no mappings counted for this model.
        db.document("user_list/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/models/" + Build.MODEL).set(Map.of("mappingCounts", 0));
        MappingItemDialogFragment sheet = show("local1", true, null);
        // For a guest, the comment dialog's listener is called directly, with a freshly created
        // dialog as its argument.
        if (FirebaseAuth.getInstance().getCurrentUser().isAnonymous()) {
            EditText comment = new EditText(activity);
            comment.setText("my\nmap");
            new MappingUploadClickListener(sheet, comment, screenshot).onClick(new android.app.AlertDialog.Builder(activity).create(), 0);
        } else {
            click(sheet, R.id.button_upload);
            android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            // The screenshot checkbox shows when the capture files exist and is gone otherwise.
            assertEquals(screenshot ? View.VISIBLE : View.GONE, confirm.findViewById(R.id.checkBox).getVisibility());
            dialogClick(confirm, DialogInterface.BUTTON_POSITIVE);
            android.app.AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) comment.findViewById(R.id.editText)).setText("my\nmap");
            dialogClick(comment, DialogInterface.BUTTON_POSITIVE);
        }
        ShadowLooper.idleMainLooper();
        // mappingID becomes the server id after a successful upload and stays local1 otherwise.
        return sheet.mappingID;
    }

    /** An upload gets a server id "i…", keeps the record in <pkg>.map and reports success. */
    @Test
    public void uploadWithAndWithoutScreenshot() throws Exception {
        String id = upload(false);
        // i plus a 20-character document id gives 21 characters.
        assertTrue(id, id.startsWith("i") && id.length() == 21);
        // The local record now carries the new id.
        assertEquals(id, MappingDatabase.mappingRecords.get(0)[0]);
        assertTrue(new File(app.getFilesDir(), PKG + ".map").exists());
        // Without a screenshot, image_game is empty; the success dialog's message ends with the
        // id.
        assertEquals("", db.document("mapping_list/" + id.substring(1)).get().getResult().getString("image_game"));
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith(id));

        // The id is reset so the second upload starts from local1 again.
        MappingDatabase.mappingRecords.get(0)[0] = "local1";
        // Files named captured- and saved- plus the package, in the cache directory, are what
        // makes the screenshot box show.
        for (String name : new String[]{"captured-", "saved-"}) {
            try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), name + PKG + ".webp"))) {
                android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        id = upload(true);
        // The game image path is built from the server id without its i.
        assertEquals("gamehub_mapping_images/capture_" + id.substring(1) + ".webp",
                db.document("mapping_list/" + id.substring(1)).get().getResult().getString("image_game"));
    }

    /** A guest cannot upload. */
    @Test
    public void anonymousUploadIsRefused() {
        FirebaseAuth.getInstance().signInAnonymously();
        String id = upload(false);
        // The id is unchanged, and the failure message is shown.
        assertEquals("local1", id);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.text_upload_failure_desc), message.getText().toString());
    }
    /** A signed-in user's game list opens the sheet from a row; its download is saved to the hub's CSV. */
    @Test
    public void onlineRowOpensTheSheetAndDownloads() {
        // A public, liked document for this device model, so the list can show it.
        Map<String, Object> data = new HashMap<>(Map.of("packageName", PKG, "appName", "Some Game", "private", false,
                "models", Build.MODEL, "screenRatio", 16.0, "likes", 1L, "downloads", 0L, "writer", "w", "data0", "a5cc",
                "timestamp", new Timestamp(1700000000L, 0)));
        db.document("mapping_list/abc").set(data);
        Bundle args = new Bundle();
        args.putString("packageName", PKG);
        androidx.navigation.fragment.NavHostFragment host = (androidx.navigation.fragment.NavHostFragment) activity
                .getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        // Opens the online list for PKG through the hub's navigation action.
        host.getNavController().navigate(R.id.action_navigation_hub_to_mappingListFragment, args);
        ShadowLooper.idleMainLooper();
        com.tellaren.shaksapp.ui.hub.MappingListFragment list =
                (com.tellaren.shaksapp.ui.hub.MappingListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // by hand before row 0 is clicked.
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 2000);
        list.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        ShadowLooper.idleMainLooper();
        // The row click shows the sheet tagged iabc, the document id with an i prefix.
        MappingItemDialogFragment sheet = (MappingItemDialogFragment) list.getParentFragmentManager().findFragmentByTag("iabc");
        click(sheet, R.id.button_download_map);
        assertEquals("iabc", MappingDatabase.mappingRecords.get(0)[0]);
        // The download is saved as the first local record and counted once, downloads going from 0
        // to 1.
        assertEquals(1L, (long) db.document("mapping_list/abc").get().getResult().getLong("downloads"));
    }
}
