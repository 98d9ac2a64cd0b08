/*
 * Firestore transaction body that applies one map of field updates to two documents. The first is
 * the mapping document if its writer field equals userId, and otherwise the user's own copy; the
 * second is always the device collection document named by packageName. The single read precedes
 * both writes, and the Transaction is returned as the task result.
 */
package app.mapping;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.Map;

public final class MappingUpdateTransaction implements Transaction.Function {
    public final DocumentReference mappingDoc;
    public final String userId;
    /**
     * The same map is sent to both updates, so both documents receive identical fields.
     */
    public final Map commentMap;
    public final DocumentReference mappingUserDoc;
    public final CollectionReference deviceMappingCollection;
    public final String packageName;

    public MappingUpdateTransaction(DocumentReference mappingDoc, String userId, Map commentMap, DocumentReference mappingUserDoc, CollectionReference deviceMappingCollection, String packageName) {
        this.mappingDoc = mappingDoc;
        this.userId = userId;
        this.commentMap = commentMap;
        this.mappingUserDoc = mappingUserDoc;
        this.deviceMappingCollection = deviceMappingCollection;
        this.packageName = packageName;
    }

    @Override
    public final Object apply(Transaction transaction) throws FirebaseFirestoreException {
                DocumentReference mappingDocRef = this.mappingDoc;
                String writerId = this.userId;
                Map updates = this.commentMap;
                DocumentReference userDocRef = this.mappingUserDoc;
                CollectionReference deviceCollection = this.deviceMappingCollection;
                String targetPackage = this.packageName;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mappingDocRef, "$mappingDoc");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(writerId, "$userId");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(updates, "$commentMap");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userDocRef, "$mappingUserDoc");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceCollection, "$deviceMappingCollection");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(targetPackage, "$packageName");
                // If the mapping document does not exist, its writer reads as null, which never
                // equals the non-null userId, so the user's copy is updated.
                DocumentSnapshot doc = transaction.get(mappingDocRef);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(doc, "transition.get(mappingDoc)");
                // 書き込んだ本人なら元のドキュメント、そうでなければユーザー側のドキュメントを更新する
                if (kotlin.jvm.internal.Intrinsics.areEqual(doc.get("writer"), writerId)) {
                    transaction.update(mappingDocRef, updates);
                } else {
                    transaction.update(userDocRef, updates);
                }
                DocumentReference mappingReference = deviceCollection.document(targetPackage);
                // update, unlike set, fails when the document is missing, so both the chosen
                // document and the package document must already exist or the whole transaction
                // fails with nothing written.
                transaction.update(mappingReference, updates);
                return transaction;
    }
}
