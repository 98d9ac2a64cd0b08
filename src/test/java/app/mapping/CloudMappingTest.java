/*
 * Exercises the mapping Firestore classes directly against FirebaseFirestore. Covered are the
 * staged query that gathers a game's public mappings and the transactions that edit a comment,
 * save a downloaded mapping, and remove an upload together with its failure handler. Each test
 * seeds documents with set, runs a transaction or query, drains the main looper where listeners
 * are posted, and reads the documents back. Counters and error tags travel in Kotlin Ref holders,
 * which are shared between the tested object and the test or another listener.
 */
package app.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Ref;

/** The app's Firestore calls against the in-process Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudMappingTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Firestore is a shared singleton; clearing it before each test keeps documents from earlier
     * tests out.
     */
    @Before
    public void clear() {
        db.clearPersistence();
    }

    /**
     * Seeds one mapping_list document. The timestamp is 1000 + downloads seconds, so among rows of
     * the same package the more downloaded one is also the newer: b (9 downloads, 1009) is newer
     * than a (1 download, 1001).
     */
    private void mapping(String id, String pkg, boolean isPrivate, double ratio, long likes, long downloads) {
        Map<String, Object> data = new HashMap<>();
        data.put("packageName", pkg);
        data.put("private", isPrivate);
        data.put("screenRatio", ratio);
        data.put("likes", likes);
        data.put("downloads", downloads);
        data.put("timestamp", new Timestamp(1000 + downloads, 0));
        db.document("mapping_list/" + id).set(data);
    }

    /** Public mappings of the game with likes, same ratio first, then any ratio, up to the remaining count. */
    @Test
    public void gameQueryFillsSameRatioThenAnyRatio() {
        mapping("a", "pkg", false, 16.0, 5, 1);
        mapping("b", "pkg", false, 16.0, 5, 9);
        mapping("c", "pkg", false, 19.5, 7, 0);
        mapping("d", "pkg", false, 19.5, 6, 0);
        mapping("hidden", "pkg", true, 16.0, 9, 0);
        mapping("unliked", "pkg", false, 16.0, 0, 0);
        mapping("other", "other.pkg", false, 16.0, 9, 0);
        CollectionReference collection = db.collection("mapping_list");
        // No seeded document has a models field, so this same-model result is empty and the chain
        // goes on to the ratio stages.
        Task<QuerySnapshot> sameModel = collection.whereEqualTo("models", "none").get();
        List<List<String>> stages = new ArrayList<>();
        // remain caps how many documents the query stages may still return.
        Ref.LongRef remain = new Ref.LongRef();
        remain.element = 3;

        // The callback receives each stage's QuerySnapshot and records its ids, so stages holds
        // one list per stage, in order.
        new GameMappingQuery(remain, task -> {
            List<String> ids = new ArrayList<>();
            for (DocumentSnapshot doc : ((QuerySnapshot) task.getResult()).getDocuments()) ids.add(doc.getId());
            stages.add(ids);
        }, collection, "pkg", 16.0).onComplete(sameModel);
        // The stages complete through main-looper callbacks; idling runs them before the asserts.
        ShadowLooper.idleMainLooper();

        // Private, zero-like and other-package mappings are left out. The same-ratio stage at 16.0
        // yields b then a, and 3 - 2 leaves 1. The any-ratio stage then returns one document, c,
        // which has the most likes of the rest (7 against 6 and 5).
        assertEquals(List.of(List.of("b", "a"), List.of("c")), stages);
        // remain is still 1 after the last stage.
        assertEquals(1, remain.element);
    }

    /** A comment edit is one transaction; a missing package copy fails it and writes nothing. */
    @Test
    public void commentUpdateIsAppliedWholeOrNotAtAll() {
        DocumentReference mappingDoc = db.document("mapping_list/m1");
        DocumentReference userDoc = db.document("mapping_list/m1/downloads/u1");
        CollectionReference packages = db.collection("/user_list/u1/models/M/mapping");
        mappingDoc.set(Map.of("writer", "u1", "commentary", "old"));
        Map<String, Object> comment = Map.of("commentary", "new");

        // The package copy packages/pkg doesn't exist yet, so the transaction fails with NOT_FOUND
        // and the mapping's commentary is left at old.
        Task<Object> missingCopy = db.runTransaction(new MappingUpdateTransaction(mappingDoc, "u1", comment, userDoc, packages, "pkg"));
        assertEquals(FirebaseFirestoreException.Code.NOT_FOUND, ((FirebaseFirestoreException) missingCopy.getException()).getCode());
        assertEquals("old", mappingDoc.get().getResult().getString("commentary"));

        // With the copy present, the update lands on both documents. The copy keeps its other
        // field, data0, and no document is created at userDoc.
        packages.document("pkg").set(Map.of("commentary", "old", "data0", "a5"));
        assertTrue(db.runTransaction(new MappingUpdateTransaction(mappingDoc, "u1", comment, userDoc, packages, "pkg")).isSuccessful());
        assertEquals("new", mappingDoc.get().getResult().getString("commentary"));
        assertEquals(Map.of("commentary", "new", "data0", "a5"), packages.document("pkg").get().getResult().getData());
        assertFalse(userDoc.get().getResult().exists());
    }

    /** Saving a shared mapping counts one download per user and copies it to the user's model. */
    @Test
    public void downloadCountsOncePerUser() {
        // An anonymous sign-in is enough for this transaction.
        FirebaseUser user = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser();
        String modelPath = "user_list/" + user.getUid() + "/models/" + Build.MODEL;
        db.document("mapping_list/m1").set(Map.of("downloads", 4, "commentary", "one\ntwo"));
        db.document(modelPath).set(Map.of("mappingCounts", 3));
        // The row id im1 names mapping_list/m1 without its leading i; the data sits in column 4.
        String[] row = {"im1", "Game", "pkg", "", "a5data0"};
        Ref.IntRef count = new Ref.IntRef();
        Ref.LongRef downloads = new Ref.LongRef();

        // Saving twice shows per-user counting. downloads (4) and mappingCounts (3) each rise by
        // one, not two, and a download marker with like false is written under the user's uid.
        for (int save = 0; save < 2; save++) {
            assertTrue(db.runTransaction(new MappingSaveTransaction("m1", user, "pkg", count, downloads,
                    new Ref.ObjectRef<>(), row, new Bundle())).isSuccessful());
        }

        assertEquals(5L, (long) db.document("mapping_list/m1").get().getResult().getLong("downloads"));
        assertEquals(false, db.document("mapping_list/m1/downloads/" + user.getUid()).get().getResult().get("like"));
        assertEquals(4L, (long) db.document(modelPath).get().getResult().getLong("mappingCounts"));
        DocumentSnapshot copy = db.document(modelPath + "/mapping/pkg").get().getResult();
        // The copied commentary has its newline removed.
        assertEquals("onetwo", copy.getString("commentary"));
        assertEquals("a5data0", copy.getString("data0"));
    }

    /** Removing an upload deletes its backup and lowers the device count, for the writer only. */
    @Test
    public void removeLowersCountForWriter() {
        FirebaseUser user = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser();
        DocumentReference device = db.document("user_list/" + user.getUid() + "/models/M");
        DocumentReference mapping = db.document("mapping_list/m2");
        DocumentReference backup = db.document("user_list/" + user.getUid() + "/models/M/mapping/pkg");
        device.set(Map.of("mappingCounts", 2));
        mapping.set(Map.of("writer", "someone else"));
        backup.set(Map.of("data0", "a5"));

        // The mapping was written by another user, so the backup is kept.
        db.runTransaction(new MappingCountUpdater(device, mapping, user, new Ref.ObjectRef<>(), backup));
        assertTrue(backup.get().getResult().exists());

        mapping.set(Map.of("writer", user.getUid()));
        // Now the signed-in user is the writer, so the backup is deleted and mappingCounts falls
        // from 2 to 1.
        db.runTransaction(new MappingCountUpdater(device, mapping, user, new Ref.ObjectRef<>(), backup));
        assertFalse(backup.get().getResult().exists());
        assertEquals(1L, (long) device.get().getResult().getLong("mappingCounts"));
    }

    /** Removing from a device with no count document reports err_not_found_table. */
    @Test
    public void removeWithoutDeviceDocReportsNotFound() {
        FirebaseUser user = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser();
        DocumentReference mapping = db.document("mapping_list/m3");
        mapping.set(Map.of("writer", user.getUid()));
        // logType is shared by the updater and the failure handler.
        Ref.ObjectRef<String> logType = new Ref.ObjectRef<>();
        List<Exception> failures = new ArrayList<>();

        // The device document user_list/x/models/M was never written, so the transaction fails.
        // The handler then passes on a task whose exception message is err_not_found_table.
        db.runTransaction(new MappingCountUpdater(db.document("user_list/x/models/M"), mapping, user, logType,
                db.document("user_list/x/models/M/mapping/pkg")))
                .addOnFailureListener(new MappingFailureHandler(task -> failures.add(task.getException()), logType));
        ShadowLooper.idleMainLooper();

        assertEquals("err_not_found_table", failures.get(0).getMessage());
    }
}
