/*
 * Robolectric tests that drive MappingListFragment through the main activity's navigation
 * controller, seed Firestore documents and Remote Config defaults, then check the fragment's maps,
 * views and the rows MappingDatabase keeps. setUp resets Firestore, sign-in and MappingDatabase's
 * static file path and record list, so each test starts with no saved rows. The mapping helper
 * writes a document under mapping_list, open navigates and drains the main looper, and openRow
 * taps the list's first row. Tests that need seeded data open the fragment once, write documents,
 * then open it again so the new instance queries them.
 */
package com.tellaren.shaksapp.ui.hub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.R;

import app.mapping.MappingDatabase;
import app.mapping2.MappingItemDialogFragment;

import java.io.File;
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
import org.robolectric.shadows.ShadowLooper;

/** The online mapping list against the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MappingListFragmentTest {
    /**
     * Used as the packageName of every seeded mapping and of the navigation arguments, so the game
     * queries match the seeded documents.
     */
    private static final String PKG = "com.some.game";
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private NavHostFragment host;

    @Before
    public void setUp() {
        // Drops documents written by earlier tests so each list starts empty.
        db.clearPersistence();
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the entry whose pkg equals PKG is expected to surface, as the "default" mapping
        // whose data1 value reads back as data0 ("a5ff").
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("gamepad_brands", "{\"0000\":{}}",
                "server_mapping_data", "[{\"pkg\":\"other\",\"data1\":\"a501\"},{\"pkg\":\"" + PKG + "\",\"data1\":\"a5ff\"}]"));
        // MappingDatabase keeps its path and records in static fields shared across tests, so the
        // file is deleted and both fields are reset.
        File csv = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hub_game_data.csv");
        csv.delete();
        MappingDatabase.filePath = csv.getPath();
        MappingDatabase.mappingRecords = new ArrayList<>();
        host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
    }

    /**
     * Writes mapping_list/<id> without awaiting it, relying on the next open to idle the looper.
     * data0 is "a5" plus the id, which the save test checks against the CSV row.
     */
    private Map<String, Object> mapping(String id, double ratio, String writer) {
        Map<String, Object> data = new HashMap<>();
        data.put("mappingID", id);
        data.put("packageName", PKG);
        data.put("appName", "Some Game");
        data.put("private", false);
        data.put("models", Build.MODEL);
        data.put("screenRatio", ratio);
        data.put("likes", 1L);
        data.put("downloads", 0L);
        data.put("writer", writer);
        data.put("data0", "a5" + id);
        data.put("timestamp", new Timestamp(1700000000L, 0));
        db.document("mapping_list/" + id).set(data);
        return data;
    }

    /**
     * Idling the main looper lets the fragment be created and its Firestore callbacks run before
     * the current destination is read back.
     */
    private MappingListFragment open(Bundle args) {
        host.getNavController().navigate(R.id.action_navigation_hub_to_mappingListFragment, args);
        ShadowLooper.idleMainLooper();
        return (MappingListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Three kinds of arguments select three lists: a packageName gives that game's list, null
     * gives the signed-in user's own list, and a mappingID gives one shared mapping.
     */
    private static Bundle game() {
        Bundle args = new Bundle();
        args.putString("packageName", PKG);
        return args;
    }

    /** A guest gets the game's mappings by screen ratio, the first offered; "use" puts it in the hub's CSV and goes back. */
    @Test
    public void listsFoundMappingsForAGuestAndSavesOne() {
        FirebaseAuth.getInstance().signInAnonymously();
        MappingListFragment f = open(game());
        // The ratio comes from the device, so the seeded ratios are offsets from it: "near" is 0.5
        // below and "far" is 3 above.
        double ratio = f.getScreenRatio();
        mapping("far", ratio + 3, "w");
        mapping("near", ratio - 0.5, "w");
        // A second instance is needed because the first queried before the documents existed.
        f = open(game());
        // The fragment keys mappings as "i" plus the document id and orders them by closeness of
        // ratio, so "inear" comes before "ifar".
        assertEquals(List.of("inear", "ifar"), new ArrayList<>(f.getMappingRatioMap().values()));
        assertEquals(View.GONE, f.progress.getVisibility());
        assertEquals(View.VISIBLE, f.layoutSelect.getVisibility());
        String chosen = f.getSelectedId();
        assertTrue(f.getMappingDataMap().containsKey(chosen));

        f.requireView().findViewById(R.id.button_select).performClick();
        ShadowLooper.idleMainLooper();
        // The list was opened twice, so going back from the second instance lands on the first
        // list rather than the hub.
        assertEquals(R.id.mappingListFragment, host.getNavController().getCurrentDestination().getId());
        String[] row = MappingDatabase.mappingRecords.get(0);
        assertEquals(chosen, row[0]);
        assertEquals(PKG, row[2]);
        // Dropping the "i" prefix recovers the document id, and the stored data is "a5" plus that
        // id.
        assertEquals("a5" + chosen.substring(1), row[4]);
        assertEquals(PKG + " : A", row[5]);
        // Reading the file back shows the row reached disk, not only the in-memory list.
        assertEquals(1, MappingDatabase.INSTANCE.loadMappingFile(MappingDatabase.filePath).size());
    }

    /** Nothing on the server falls back to Remote Config "server_mapping_data" (the game's entry, as "default"). */
    @Test
    public void emptyListFallsBackToRemoteConfig() {
        MappingListFragment f = open(game());
        assertEquals("default", f.getSelectedId());
        Map<String, Object> def = f.getMappingDataMap().get("default");
        assertEquals("a5ff", def.get("data0"));
        // The default mapping carries the ratio 999.999.
        assertEquals(999.999, def.get("screenRatio"));
        assertEquals(1, f.getMappingDataMap().size());
    }

    /** The user's own list needs a signed-in user. */
    @Test
    public void ownListNeedsASignedInUser() {
        MappingListFragment f = open(null);
        assertEquals(f.getString(R.string.text_online_not_loaded_from_server), f.textStatus.getText().toString());
        assertEquals(View.GONE, f.progress.getVisibility());
    }

    /** Taps the list's first row ("iabc") and returns the mapping sheet it opened. */
    private static MappingItemDialogFragment openRow(MappingListFragment f) {
        RecyclerView list = f.recyclerView;
        // Without a measure and layout pass the RecyclerView binds no rows, and findViewByPosition
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("iabc", row.getTag());
        row.performClick();
        ShadowLooper.idleMainLooper();
        // The sheet is shown under a tag equal to the row's mapping id.
        return (MappingItemDialogFragment) f.getParentFragmentManager().findFragmentByTag("iabc");
    }

    /** The user's device list; a row's sheet downloads (counted once per user) or removes: the copy, the writer's original and the row go. */
    @Test
    public void ownListSavesOnceAndRemoves() {
        // A Google credential gives a non-anonymous user, which the own list requires.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> data = mapping("abc", 16.0, uid);
        // The user's copy sits under user_list, keyed by device model and package.
        db.document("user_list/" + uid + "/models/" + Build.MODEL + "/mapping/" + PKG).set(data);
        MappingListFragment f = null;
        // Downloading twice from fresh instances checks that the downloads counter, seeded at 0,
        // rises by only 1 for the same user.
        for (int i = 0; i < 2; i++) {
            f = open(null);
            openRow(f).requireView().findViewById(R.id.button_download_map).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1L, (long) db.document("mapping_list/abc").get().getResult().getLong("downloads"));
        assertEquals("iabc", MappingDatabase.mappingRecords.get(0)[0]);

        f = open(null);
        Button remove = openRow(f).requireView().findViewById(R.id.button_delete_mapping);
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(f.getString(R.string.delete_backup), remove.getText().toString());
        remove.performClick();
        ShadowLooper.idleMainLooper();
        // Removal deletes the public document, the user's copy and the list row.
        assertFalse(db.document("mapping_list/abc").get().getResult().exists());
        assertFalse(db.document("user_list/" + uid + "/models/" + Build.MODEL + "/mapping/" + PKG).get().getResult().exists());
        assertFalse(f.getMappingDataMap().containsKey("iabc"));
        assertEquals(0, f.recyclerView.getAdapter().getItemCount());
    }

    /** A code opens that one shared mapping. */
    @Test
    public void codeOpensOneMapping() {
        mapping("xyz", 16.0, "w");
        Bundle args = new Bundle();
        args.putString("mappingID", "ixyz");
        MappingListFragment f = open(args);
        assertEquals(f.getString(R.string.text_online_found_data), f.textStatus.getText().toString());
        // The code arrives already prefixed ("ixyz") and yields exactly that one entry.
        assertArrayEquals(new String[]{"ixyz"}, f.getMappingRatioMap().values().toArray());
        assertEquals(1, f.recyclerView.getAdapter().getItemCount());
    }
}
