/*
 * Firestore transaction body that saves a mapping under a new random document ID. It reads the
 * device record, the backup record and, for some ids, the original mapping. It then writes the
 * raised mapping count, writes the caller's map to the new document and a built record map to the
 * backup record, and deletes the original when the current user wrote it. All reads come before
 * any write, as Firestore transactions require. The new count is returned through the shared
 * IntRef, and the Transaction itself is the result.
 */
package app.mapping;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class MappingCreateTransaction implements Transaction.Function {
    public final CollectionReference mappingDB;
    public final String id;
    public final DocumentReference deviceDB;
    public final Ref.IntRef userMappingCounter;
    public final DocumentReference backupRecord;
    /**
     * Positional fields: index 1 is the app name, 2 the package name and 4 data0, while 6, 8 and
     * 10 hold the optional data1 to data3; at least five elements are needed.
     */
    public final String[] array;
    public final double screenRatio;
    public final int screenWidth;
    public final boolean isPrivate;
    public final String comment;
    public final File gameImageFile;
    public final File mapImageFile;
    /**
     * Caller-owned map written as the new mapping document; apply adds image_game and image_map to
     * it, so the caller sees those keys after apply runs.
     */
    public final HashMap map;

    public MappingCreateTransaction(CollectionReference mappingCollection, String id, DocumentReference deviceRecord, Ref.IntRef mappingCount, DocumentReference backupRecord, String[] data, double screenRatio, int screenWidth, boolean isPrivate, String comment, File gameImageFile, File mapImageFile, HashMap map) {
        this.mappingDB = mappingCollection;
        this.id = id;
        this.deviceDB = deviceRecord;
        this.userMappingCounter = mappingCount;
        this.backupRecord = backupRecord;
        this.array = data;
        this.screenRatio = screenRatio;
        this.screenWidth = screenWidth;
        this.isPrivate = isPrivate;
        this.comment = comment;
        this.gameImageFile = gameImageFile;
        this.mapImageFile = mapImageFile;
        this.map = map;
    }

    @Override
    public final Object apply(Transaction transaction) throws FirebaseFirestoreException {

                CollectionReference mappingCollection = this.mappingDB;
                String documentId = this.id;
                DocumentReference deviceRecord = this.deviceDB;
                Ref.IntRef counter = this.userMappingCounter;
                DocumentReference backupDoc = this.backupRecord;
                String[] values = this.array;
                double ratio = this.screenRatio;
                int width = this.screenWidth;
                boolean privateFlag = this.isPrivate;
                String commentText = this.comment;
                File gameImage = this.gameImageFile;
                File mapImage = this.mapImageFile;
                Map uploadMap = this.map;
                Intrinsics.checkNotNullParameter(mappingCollection, "$mappingDB");
                Intrinsics.checkNotNullParameter(documentId, "$id");
                Intrinsics.checkNotNullParameter(deviceRecord, "$deviceDB");
                Intrinsics.checkNotNullParameter(counter, "$userMappingCounter");
                Intrinsics.checkNotNullParameter(backupDoc, "$backupRecord");
                Intrinsics.checkNotNullParameter(values, "$array");
                Intrinsics.checkNotNullParameter(commentText, "$comment");
                Intrinsics.checkNotNullParameter(uploadMap, "$map");
                // The first character of id is dropped to name the original document, so id must
                // be non-empty or substring throws.
                String substring = documentId.substring(1);
                Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
                DocumentReference originalDocument = mappingCollection.document(substring);
                // 英数字20文字のランダムなドキュメントIDを作る
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 20; i++) {
                    // nextInt(62) covers the 62 characters of the alphabet string. The ID is drawn
                    // again on every run of apply, so a retried transaction writes under a
                    // different ID than the failed attempt.
                    builder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(kotlin.random.Random.Default.nextInt(62)));
                }
                DocumentReference newMappingRecord = mappingCollection.document(builder.toString());
                DocumentSnapshot snapshot = transaction.get(deviceRecord);
                Intrinsics.checkNotNullExpressionValue(snapshot, "transaction.get(deviceDB)");

                // mappingCounts is read through its text form, so a missing field becomes "null"
                // and parseInt throws NumberFormatException, which fails the transaction.
                int parseInt = Integer.parseInt(String.valueOf(snapshot.get("mappingCounts")));
                // Example: a stored count of 4 with no backup record gives 5; with an existing
                // backup record it stays 4.
                boolean isNewRecord = !transaction.get(backupDoc).exists();
                // The count rises by one only for a new backup record. Firestore may rerun this
                // function, so counter.element is recomputed on each run.
                counter.element = parseInt + (isNewRecord ? 1 : 0);

                Pair[] pairs = new Pair[13];
                String newId = newMappingRecord.getId();
                pairs[0] = new Pair<>("mappingID", newId);
                pairs[1] = new Pair<>("appName", values[1]);
                pairs[2] = new Pair<>("packageName", values[2]);
                pairs[3] = new Pair<>("data0", values[4]);
                String data1;
                // Missing optional slots become empty strings: with seven elements, data1 is
                // values[6] while data2 and data3 are empty.
                if (values.length <= 6) {
                    data1 = new String();
                } else {
                    data1 = values[6];
                }
                pairs[4] = new Pair<>("data1", data1);
                String data2;
                if (values.length <= 8) {
                    data2 = new String();
                } else {
                    data2 = values[8];
                }
                pairs[5] = new Pair<>("data2", data2);
                String data3;
                if (values.length <= 10) {
                    data3 = new String();
                } else {
                    data3 = values[10];
                }
                pairs[6] = new Pair<>("data3", data3);
                String originalId;
                // originalID keeps id without its first character only when
                // MappingDatabase.isPrimaryId accepts it; otherwise the field is empty.
                if (MappingDatabase.isPrimaryId(documentId)) {
                    String substring2 = documentId.substring(1);
                    Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String).substring(startIndex)");
                    originalId = substring2;
                } else {
                    originalId = new String();
                }
                pairs[7] = new Pair<>("originalID", originalId);
                pairs[8] = new Pair<>("screenRatio", Double.valueOf(ratio));
                pairs[9] = new Pair<>("screenWidth", Integer.valueOf(width));
                pairs[10] = new Pair<>("private", Boolean.valueOf(privateFlag));
                // Only line-feed characters are removed; every other character, carriage returns
                // included, stays.
                pairs[11] = new Pair<>("commentary", commentText.replace("\n", ""));
                Timestamp timestamp = Timestamp.now();
                pairs[12] = new Pair<>("timestamp", timestamp);
                HashMap<Object, Object> recordMap = MapsKt.hashMapOf(pairs);
                Unit gameImageResult;
                // Only the storage path strings are recorded here, built from the new document's
                // ID, and the image files are not read. A null file stores an empty string
                // instead, in both maps, so the new document and the backup agree.
                if (gameImage == null) {
                    gameImageResult = null;
                } else {
                    uploadMap.put("image_game", "gamehub_mapping_images/capture_" + newMappingRecord.getId() + ".webp");
                    recordMap.put("image_game", "gamehub_mapping_images/capture_" + newMappingRecord.getId() + ".webp");
                    gameImageResult = Unit.INSTANCE;
                }
                if (gameImageResult == null) {
                    uploadMap.put("image_game", "");
                    recordMap.put("image_game", "");
                }
                Unit mapImageResult;
                if (mapImage == null) {
                    mapImageResult = null;
                } else {
                    uploadMap.put("image_map", "gamehub_mapping_images/saved_" + newMappingRecord.getId() + ".webp");
                    recordMap.put("image_map", "gamehub_mapping_images/saved_" + newMappingRecord.getId() + ".webp");
                    mapImageResult = Unit.INSTANCE;
                }
                if (mapImageResult == null) {
                    uploadMap.put("image_map", "");
                    recordMap.put("image_map", "");
                }
                // 自分が書いた元データなら削除する
                if (MappingDatabase.isExtendedId(documentId)) {
                    DocumentSnapshot originalSnapshot = transaction.get(originalDocument);
                    Intrinsics.checkNotNullExpressionValue(originalSnapshot, "transaction.get(originalDocument)");
                    if (originalSnapshot.exists()) {
                        // The original is deleted only when its writer field equals the signed-in
                        // user's uid; with nobody signed in, the comparison is against null.
                        Object writer = originalSnapshot.get("writer");
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if (Intrinsics.areEqual(writer, user == null ? null : user.getUid())) {
                            transaction.delete(originalDocument);
                        }
                    }
                }
                // The device record is written with update, which fails if the document is
                // missing, while the two set calls below create or replace their documents.
                transaction.update(deviceRecord, "mappingCounts", counter.element);
                transaction.set(newMappingRecord, uploadMap);
                transaction.set(backupDoc, recordMap);
                // Returning the Transaction makes it the task's success value, the type that
                // CallbackDispatcher kind 1 and SaveCompleteListener cast to.
                return transaction;
    }
}
