package app.mapping;

import java.util.Map;

/**
 * Applies one update map to two documents in a single transaction. The first goes to the mapping
 * or the user's copy, the second to the package document.
 */
public final class MappingUpdateTransaction implements com.google.firebase.firestore.i_2.a_2 {
    public final com.google.firebase.firestore.a_2 mappingDoc;
    public final String userId;
    public final Map commentMap;
    public final com.google.firebase.firestore.a_2 mappingUserDoc;
    public final n8.b_2 deviceMappingCollection;
    public final String packageName;

    public MappingUpdateTransaction(com.google.firebase.firestore.a_2 mappingDoc, String userId, Map commentMap, com.google.firebase.firestore.a_2 mappingUserDoc, n8.b_2 deviceMappingCollection, String packageName) {
        this.mappingDoc = mappingDoc;
        this.userId = userId;
        this.commentMap = commentMap;
        this.mappingUserDoc = mappingUserDoc;
        this.deviceMappingCollection = deviceMappingCollection;
        this.packageName = packageName;
    }

    @Override
    public final Object d(com.google.firebase.firestore.i_2 transaction) throws com.google.firebase.firestore.c_2 {
                com.google.firebase.firestore.a_2 mappingDocRef = this.mappingDoc;
                String writerId = this.userId;
                Map updates = this.commentMap;
                com.google.firebase.firestore.a_2 userDocRef = this.mappingUserDoc;
                n8.b_2 deviceCollection = this.deviceMappingCollection;
                String targetPackage = this.packageName;
                p1.x_2.e(mappingDocRef, "$mappingDoc");
                p1.x_2.e(writerId, "$userId");
                p1.x_2.e(updates, "$commentMap");
                p1.x_2.e(userDocRef, "$mappingUserDoc");
                p1.x_2.e(deviceCollection, "$deviceMappingCollection");
                p1.x_2.e(targetPackage, "$packageName");
                // This read comes before both writes. Firestore transactions need every read done
                // before the first write.
                com.google.firebase.firestore.b_2 doc = transaction.b(mappingDocRef);
                p1.x_2.d(doc, "transition.get(mappingDoc)");
                // 書き込んだ本人なら元のドキュメント、そうでなければユーザー側のドキュメントを更新する
                if (p1.x_2.a(doc.c("writer"), writerId)) {
                    transaction.e(mappingDocRef, updates);
                } else {
                    transaction.e(userDocRef, updates);
                }
                // The package-name document gets the same updates in both branches.
                com.google.firebase.firestore.a_2 mappingReference = deviceCollection.k(targetPackage);
                transaction.e(mappingReference, updates);
                return transaction;
    }
}
