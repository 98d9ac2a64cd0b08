/*
 * Runs a Firestore transaction that records one user's like of a shared mapping. apply reads the
 * per-user like document and the mapping document, and raises the mapping's counters depending on
 * what the user document holds. It then writes like true with the current time to the user
 * document and to the package document in the device collection. Both reads come before any write,
 * as Firestore transactions require.
 */
package app.mapping;



import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;


public final class MultiTaskCallback implements Transaction.Function<Object> {
    // Selects which of the merged callbacks this instance runs
    public final int kind;
    /**
     * The references are stored as Object and cast back in apply, where a reference of another
     * type would fail with ClassCastException.
     */
    public final Object third;
    public final Object second;
    public final Object first;

    public MultiTaskCallback(DocumentReference mappingUserDoc, DocumentReference mappingDoc, CollectionReference deviceMappingCollection) {
        this.kind = 0;
        this.first = mappingUserDoc;
        this.second = mappingDoc;
        this.third = deviceMappingCollection;
    }

    @Override
    public Object apply(Transaction transaction) throws FirebaseFirestoreException {
        DocumentReference mappingUserDoc = (DocumentReference) this.first;
        DocumentReference mappingDoc = (DocumentReference) this.second;
        CollectionReference deviceMappingCollection = (CollectionReference) this.third;

        Intrinsics.checkNotNullParameter(mappingUserDoc, "$mappingUserDoc");
        Intrinsics.checkNotNullParameter(mappingDoc, "$mappingDoc");
        Intrinsics.checkNotNullParameter(deviceMappingCollection, "$deviceMappingCollection");

        DocumentSnapshot mappingUserSnapshot = transaction.get(mappingUserDoc);
        Intrinsics.checkNotNullExpressionValue(mappingUserSnapshot, "transition.get(mappingUserDoc)");

        DocumentSnapshot mappingSnapshot = transaction.get(mappingDoc);
        Intrinsics.checkNotNullExpressionValue(mappingSnapshot, "transition.get(mappingDoc)");

        // A first like also counts as a download: downloads 7 and likes 3 become 8 and 4. A
        // missing or non-numeric field makes parseInt throw, which aborts the transaction.
        if (!mappingUserSnapshot.exists()) {
            int downloads = Integer.parseInt(String.valueOf(mappingSnapshot.get("downloads")));
            int likes = Integer.parseInt(String.valueOf(mappingSnapshot.get("likes")));

            Map updateData = MapsKt.mapOf(new Pair[]{new Pair<>("downloads", downloads + 1), new Pair<>("likes", likes + 1)});
            transaction.update(mappingDoc, updateData);
        }
        // For a missing user document, get returns null and String.valueOf turns that into "null",
        // so this branch and the one above never both run; only an existing document whose like is
        // false adds one like.
        if (Intrinsics.areEqual(String.valueOf(mappingUserSnapshot.get("like")), "false")) {
            int likes = Integer.parseInt(String.valueOf(mappingSnapshot.get("likes"))); //Get likes
            Map likeVal = MapsKt.mapOf(new Pair<>("likes", likes + 1));
            transaction.update(mappingDoc, likeVal);
        }
        Map val = MapsKt.mapOf(new Pair[]{new Pair<>("like", Boolean.TRUE), new Pair<>("timestamp", Timestamp.now())});

        DocumentReference packageDoc = deviceMappingCollection.document(String.valueOf(mappingSnapshot.get("packageName")));

        //Update User Like
        transaction.set(mappingUserDoc, val);
        // Unlike set, update requires packageDoc to already exist; if no document matches
        // packageName, the whole transaction fails.
        transaction.update(packageDoc, val);
        return transaction;
    }
}
