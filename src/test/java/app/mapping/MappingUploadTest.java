/*
 * Runs MappingCreateTransaction with success, failure and cancel listeners attached, and checks
 * what lands in Firestore. The transaction writes the shared mapping_list document under a new id,
 * the user's copy under the device document, and the device's mappingCounts. The IntRef holder is
 * shared between the transaction and RetryLinkListener, which picks its failure code from it.
 * Every listener result is collected into results in delivery order.
 */
package app.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import app.listeners.RetryLinkListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Ref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The sheet's server side: MappingCreateTransaction and its listeners, as MappingUploadClickListener wires them. */
@RunWith(RobolectricTestRunner.class)
public class MappingUploadTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Each listener hands its Task here.
     */
    private final List<Task<?>> results = new ArrayList<>();
    private FirebaseUser user;
    private DocumentReference device;
    private DocumentReference copy;

    @Before
    public void setUp() {
        db.clearPersistence();
        // A Google account, so uploads are not refused as anonymous.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        user = FirebaseAuth.getInstance().getCurrentUser();
        device = db.document("user_list/" + user.getUid() + "/models/" + Build.MODEL);
        copy = db.document(device.getPath() + "/mapping/com.some.game");
        // The device starts with three mappings counted.
        device.set(Map.of("mappingCounts", 3));
    }

    /**
     * Record layout: id, game name, package and icon, then data and label pairs; a5bb is a second
     * data slot with no label after it.
     */
    private Ref.IntRef upload(String id, File screenshot) {
        String[] record = {id, "Some Game", "com.some.game", "", "a5aa", "A", "a5bb"};
        // The HashMap copy is mutable, unlike the Map.of it is built from.
        HashMap<String, Object> map = new HashMap<>(Map.of("writer", user.getUid(), "packageName", "com.some.game"));
        Ref.IntRef holder = new Ref.IntRef();
        @SuppressWarnings("unchecked")
        Task<Object> task = db.runTransaction(new MappingCreateTransaction(db.collection("mapping_list"), id, device, holder, copy,
                record, 16.0, 1920, false, "nice\nmap", screenshot, new File("front.webp"), map));
        // The listeners run on the main thread, so idling the looper below delivers them before
        // this method returns.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new CallbackDispatcher(copy, results::add, 1));
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new RetryLinkListener(holder, user, results::add));
        task.addOnCanceledListener(TaskExecutors.MAIN_THREAD, new ListenerNotifier(results::add, 1));
        ShadowLooper.idleMainLooper();
        return holder;
    }

    /** A first upload with a screenshot: a new 20-character id, both image paths, the user's copy, one more mapping counted. */
    @Test
    public void uploadsWithScreenshot() {
        upload("local1", new File("back.webp"));
        // The success result is the snapshot of the user's copy.
        DocumentSnapshot saved = (DocumentSnapshot) results.get(0).getResult();
        String newId = saved.getString("mappingID");
        assertEquals(20, newId.length());
        DocumentSnapshot shared = db.document("mapping_list/" + newId).get().getResult();
        assertEquals(user.getUid(), shared.getString("writer"));
        assertEquals("gamehub_mapping_images/capture_" + newId + ".webp", shared.getString("image_game"));
        assertEquals("gamehub_mapping_images/saved_" + newId + ".webp", saved.getString("image_map"));
        // The comment loses its newline. originalID is empty because the copy had no earlier
        // mappingID.
        assertEquals("nicemap", saved.getString("commentary"));
        assertEquals("a5bb", saved.getString("data1"));
        assertEquals("", saved.getString("originalID"));
        // A first upload raises the count from 3 to 4.
        assertEquals(4L, (long) device.get().getResult().getLong("mappingCounts"));
    }

    /** Re-uploading one's own shared mapping without a screenshot: no game image, the original is deleted, the count stays. */
    @Test
    public void reuploadReplacesTheWritersOriginal() {
        // The user's copy points at old, a mapping this user wrote.
        copy.set(Map.of("mappingID", "old"));
        db.document("mapping_list/old").set(Map.of("writer", user.getUid()));
        db.document("mapping_list/others").set(Map.of("writer", "someone"));
        upload("iold", null);
        DocumentSnapshot saved = (DocumentSnapshot) results.get(0).getResult();
        // Without a screenshot, image_game is empty. The old document is replaced rather than
        // added to, so mappingCounts stays at 3.
        assertEquals("", saved.getString("image_game"));
        assertEquals("old", saved.getString("originalID"));
        assertFalse(db.document("mapping_list/old").get().getResult().exists());
        assertEquals(3L, (long) device.get().getResult().getLong("mappingCounts"));

        results.clear();
        // others was written by someone else; uploading under it leaves that document in place.
        upload("iothers", null);
        assertTrue(db.document("mapping_list/others").get().getResult().exists());
    }

    /** A failed upload reports a code: over the limit of 10 first, then the anonymous account. */
    @Test
    public void failureReportsItsCode() {
        Ref.IntRef holder = new Ref.IntRef();
        // A count of 11 yields err_mapping_count_over10, and a count of 4 for an anonymous user
        // yields err_anonymous_user. Each failure arrives as a task that carries the code as its
        // exception message.
        holder.element = 11;
        new RetryLinkListener(holder, user, results::add).onFailure(new Exception("denied"));
        holder.element = 4;
        FirebaseAuth.getInstance().signInAnonymously();
        new RetryLinkListener(holder, FirebaseAuth.getInstance().getCurrentUser(), results::add).onFailure(new Exception("denied"));
        assertEquals("err_mapping_count_over10", results.get(0).getException().getMessage());
        assertEquals("err_anonymous_user", results.get(1).getException().getMessage());
    }
}
