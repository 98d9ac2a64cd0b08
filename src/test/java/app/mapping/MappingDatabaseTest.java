/*
 * Tests the MappingDatabase singleton, which keeps game mapping rows in a CSV file: id, app name,
 * package and icon path, then pairs of data value and slot label. Setup writes two rows and loads
 * the file. A save then replaces its package's row, writes the file, and updates Firestore counts,
 * the user's copy and logging. A recovery rewrites a row from a JSON map. Reloading the file with
 * setFileAndLoad reads back what was written.
 */
package app.mapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.opencsv.CSVWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.List;

/** The CSV store <filesDir>/hub_game_data.csv and what a save sends to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class MappingDatabaseTest {
    /**
     * One data value reused in every slot, so rows can be compared exactly.
     */
    static final String DATA = "a564803ec8c044c840382c813e000000000000000000000000000000000000000000000000000000000000c8800c5802320f0800000000";
    String path;

    @Before
    public void csv() throws Exception {
        path = RuntimeEnvironment.getApplication().getFilesDir() + "/hub_game_data.csv";
        // m2 has a second pair of data and label, so it is eight columns long against six for m1.
        try (CSVWriter w = new CSVWriter(new FileWriter(path))) {
            w.writeNext(new String[]{"m1", "Game One", "pkg.one", "/icon1", DATA, "Game One : A"});
            w.writeNext(new String[]{"m2", "Game Two", "pkg.two", "/icon2", DATA, "Game Two : A", "b" + DATA, "Game Two : B"});
        }
        // Loading points the singleton at this file. Firestore data is cleared and the Firebase
        // app initialised for the cloud calls that saves make.
        MappingDatabase.INSTANCE.setFileAndLoad(path);
        FirebaseFirestore.getInstance().clearPersistence();
        com.google.firebase.FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /** A save keeps one row per package, newest first, and counts one download of a shared mapping. */
    @Test
    public void saveReplacesThePackageRowAndCountsTheDownload() {
        // A Google sign-in, so the user is not anonymous.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.document("mapping_list/abc").set(Collections.singletonMap("downloads", 3L));

        // The id iabc refers to mapping_list/abc; its package, pkg.two, matches row m2.
        MappingDatabase.INSTANCE.saveMappingData(new String[]{"iabc", "Game Two", "pkg.two", "/icon2", DATA, "Game Two : A"});
        ShadowLooper.idleMainLooper();

        // Rereading the file: m2 is gone, the new row comes first and m1 follows, two rows in all.
        List<String[]> rows = MappingDatabase.INSTANCE.setFileAndLoad(path);
        assertEquals(2, rows.size());
        assertEquals("iabc", rows.get(0)[0]);
        assertEquals("m1", rows.get(1)[0]);
        assertArrayEquals(new String[]{DATA}, MappingDatabase.INSTANCE.getMappingDataItems("iabc"));
        DocumentSnapshot shared = db.document("mapping_list/abc").get().getResult();
        // downloads goes from 3 to 4.
        assertEquals(Long.valueOf(4), shared.getLong("downloads"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(DATA, db.document("user_list/" + uid + "/models/" + android.os.Build.MODEL + "/mapping/pkg.two")
                .get().getResult().getString("data0"));
        // The save also sets the finalMappingID Crashlytics key, and its last analytics event is
        // select_mapping_data.
        assertEquals("iabc", FirebaseCrashlytics.getInstance().customKeys.get("finalMappingID"));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("select_mapping_data", analytics.events.get(analytics.events.size() - 1).name);
    }

    /** A restored mapping takes "j" when another user wrote it, and its data slots in columns 4, 6, ... */
    @Test
    public void recoverRewritesTheRowFromTheMapFile() throws Exception {
        JSONObject json = new JSONObject().put("writer", "someone-else").put("data0", DATA).put("data1", "b" + DATA);
        // The JSON's writer is another user, so row m1 comes back with the id j1. data1 becomes a
        // second slot, labelled from the app name as Game One : B.
        MappingDatabase.INSTANCE.recoverMappingData("m1", json);

        List<String[]> rows = MappingDatabase.INSTANCE.setFileAndLoad(path);
        String[] row = MappingDatabase.findMappingRecord("j1");
        assertEquals(2, rows.size());
        assertArrayEquals(new String[]{"j1", "Game One", "pkg.one", "/icon1", DATA, "Game One : A", "b" + DATA, "Game One : B"}, row);
        assertTrue(new File(path).exists());
    }

    /** A first start has no CSV yet: the store opens empty. */
    @Test
    public void missingFileOpensAnEmptyStore() {
        String missing = RuntimeEnvironment.getApplication().getFilesDir() + "/fresh.csv";
        // A path with no file loads as an empty list instead of failing.
        assertEquals(0, MappingDatabase.INSTANCE.setFileAndLoad(missing).size());
    }
}
