package app.mapping;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a new mapping record with a random ID. It also writes the backup record and stores
 * mappingCounts, and may delete the user's original record.
 */
public final class MappingCreateTransaction implements com.google.firebase.firestore.i_2.a_2 {
    public final n8.b_2 mappingDB;
    public final String id;
    public final com.google.firebase.firestore.a_2 deviceDB;
    public final li.n_2 userMappingCounter;
    public final com.google.firebase.firestore.a_2 backupRecord;
    public final String[] array;
    public final double screenRatio;
    public final int screenWidth;
    public final boolean isPrivate;
    public final String comment;
    public final File gameImageFile;
    public final File mapImageFile;
    public final HashMap map;

    public MappingCreateTransaction(n8.b_2 mappingCollection, String id, com.google.firebase.firestore.a_2 deviceRecord, li.n_2 mappingCount, com.google.firebase.firestore.a_2 backupRecord, String[] data, double screenRatio, int screenWidth, boolean isPrivate, String comment, File gameImageFile, File mapImageFile, HashMap map) {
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
    public final Object d(com.google.firebase.firestore.i_2 transaction) throws com.google.firebase.firestore.c_2 {

                n8.b_2 mappingCollection = this.mappingDB;
                String documentId = this.id;
                com.google.firebase.firestore.a_2 deviceRecord = this.deviceDB;
                li.n_2 counter = this.userMappingCounter;
                com.google.firebase.firestore.a_2 backupDoc = this.backupRecord;
                String[] values = this.array;
                double ratio = this.screenRatio;
                int width = this.screenWidth;
                boolean privateFlag = this.isPrivate;
                String commentText = this.comment;
                File gameImage = this.gameImageFile;
                File mapImage = this.mapImageFile;
                Map uploadMap = this.map;
                p1.x_2.e(mappingCollection, "$mappingDB");
                p1.x_2.e(documentId, "$id");
                p1.x_2.e(deviceRecord, "$deviceDB");
                p1.x_2.e(counter, "$userMappingCounter");
                p1.x_2.e(backupDoc, "$backupRecord");
                p1.x_2.e(values, "$array");
                p1.x_2.e(commentText, "$comment");
                p1.x_2.e(uploadMap, "$map");
                // The first character of id is dropped to address the original. Example: "xAB"
                // gives "AB". An empty id makes substring throw.
                String substring = documentId.substring(1);
                p1.x_2.d(substring, "this as java.lang.String).substring(startIndex)");
                com.google.firebase.firestore.a_2 originalDocument = mappingCollection.k(substring);
                // 英数字20文字のランダムなドキュメントIDを作る
                StringBuilder builder = new StringBuilder();
                // nextInt(62) covers exactly indexes 0..61 of the 62-character alphabet.
                for (int i = 0; i < 20; i++) {
                    builder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(v8.m_2.a.nextInt(62)));
                }
                com.google.firebase.firestore.a_2 newMappingRecord = mappingCollection.k(builder.toString());
                com.google.firebase.firestore.b_2 snapshot = transaction.b(deviceRecord);
                p1.x_2.d(snapshot, "transaction.get(deviceDB)");

                // A stored value whose string form is not an integer makes parseInt throw and
                // aborts the transaction.
                int parseInt = Integer.parseInt(String.valueOf(snapshot.c("mappingCounts")));
                boolean isNewRecord = !transaction.b(backupDoc).b();
                // The count rises by one only for a new backup record. Firestore may rerun this
                // function, so counter.v is recomputed on each run.
                counter.v = parseInt + (isNewRecord ? 1 : 0);

                zh.e_2[] pairs = new zh.e_2[13];
                String newId = newMappingRecord.c();
                pairs[0] = new zh.e_2<>("mappingID", newId);
                // values needs at least 5 elements, up to index 4. data1..3 come from indexes 6, 8
                // and 10, and are empty when the array is too short. Example: length 7 gives data1
                // only.
                pairs[1] = new zh.e_2<>("appName", values[1]);
                pairs[2] = new zh.e_2<>("packageName", values[2]);
                pairs[3] = new zh.e_2<>("data0", values[4]);
                String data1;
                if (values.length <= 6) {
                    data1 = new String();
                } else {
                    data1 = values[6];
                }
                pairs[4] = new zh.e_2<>("data1", data1);
                String data2;
                if (values.length <= 8) {
                    data2 = new String();
                } else {
                    data2 = values[8];
                }
                pairs[5] = new zh.e_2<>("data2", data2);
                String data3;
                if (values.length <= 10) {
                    data3 = new String();
                } else {
                    data3 = values[10];
                }
                pairs[6] = new zh.e_2<>("data3", data3);
                String originalId;
                // originalID is filled only for primary ids. Otherwise it is empty.
                if (MappingDatabase.isPrimaryId(documentId)) {
                    String substring2 = documentId.substring(1);
                    p1.x_2.d(substring2, "this as java.lang.String).substring(startIndex)");
                    originalId = substring2;
                } else {
                    originalId = new String();
                }
                pairs[7] = new zh.e_2<>("originalID", originalId);
                pairs[8] = new zh.e_2<>("screenRatio", Double.valueOf(ratio));
                pairs[9] = new zh.e_2<>("screenWidth", Integer.valueOf(width));
                pairs[10] = new zh.e_2<>("private", Boolean.valueOf(privateFlag));
                pairs[11] = new zh.e_2<>("commentary", si.f_2.n(commentText, "\n", "", false, 4));
                d7.j_2 timestamp = d7.j_2.r();
                pairs[12] = new zh.e_2<>("timestamp", timestamp);
                HashMap<Object, Object> recordMap = ai.p_2.p(pairs);
                zh.h_2 gameImageResult;
                // Both maps get the same path built from the new record's ID. With no file the key
                // is still written, as "". The caller's map is changed too.
                if (gameImage == null) {
                    gameImageResult = null;
                } else {
                    uploadMap.put("image_game", "gamehub_mapping_images/capture_" + newMappingRecord.c() + ".webp");
                    recordMap.put("image_game", "gamehub_mapping_images/capture_" + newMappingRecord.c() + ".webp");
                    gameImageResult = zh.h_2.a;
                }
                if (gameImageResult == null) {
                    uploadMap.put("image_game", "");
                    recordMap.put("image_game", "");
                }
                zh.h_2 mapImageResult;
                if (mapImage == null) {
                    mapImageResult = null;
                } else {
                    uploadMap.put("image_map", "gamehub_mapping_images/saved_" + newMappingRecord.c() + ".webp");
                    recordMap.put("image_map", "gamehub_mapping_images/saved_" + newMappingRecord.c() + ".webp");
                    mapImageResult = zh.h_2.a;
                }
                if (mapImageResult == null) {
                    uploadMap.put("image_map", "");
                    recordMap.put("image_map", "");
                }
                // 自分が書いた元データなら削除する
                if (MappingDatabase.isExtendedId(documentId)) {
                    com.google.firebase.firestore.b_2 originalSnapshot = transaction.b(originalDocument);
                    p1.x_2.d(originalSnapshot, "transaction.get(originalDocument)");
                    if (originalSnapshot.b()) {
                        Object writer = originalSnapshot.c("writer");
                        m7.q_2 user = e.l_2.g(f9.a_2.a).f;
                        if (p1.x_2.a(writer, user == null ? null : user.W())) {
                            transaction.a(originalDocument);
                        }
                    }
                }
                // Writes start here. All transaction reads must stay above this point.
                transaction.f(deviceRecord, transaction.b.f.i(v8.m_2.a(1, "mappingCounts", counter.v, new Object[0])));
                // The new record gets the caller's map and the backup gets the full field map,
                // both with the same image paths.
                transaction.d(newMappingRecord, uploadMap);
                transaction.d(backupDoc, recordMap);
                return transaction;
    }
}
