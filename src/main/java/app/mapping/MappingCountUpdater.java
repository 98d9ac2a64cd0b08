package app.mapping;


import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * One object serves two roles, picked by the interface called: apply() here and the library role's
 * map() (in library/) cast the same Object fields to different types, so the constructor arguments
 * must fit the role in use.
 */
final public class MappingCountUpdater implements Transaction.Function {
	public final Object mappingDoc, file, logType, backupRecord, deviceDB;
	public MappingCountUpdater(
			DocumentReference deviceDB,
			DocumentReference mappingDoc,
			FirebaseUser file,
			Ref.ObjectRef<String> LogType,
			DocumentReference backupRecord) {
		this.deviceDB = deviceDB;
		this.mappingDoc = mappingDoc;
		this.file = file;
		this.logType = LogType;
		this.backupRecord = backupRecord;
	}

	/**
	 * All reads happen before the delete and update, as a Firestore transaction requires reads to
	 * come before writes.
	 */
	@Override public Object apply(Transaction it) throws FirebaseFirestoreException {
		DocumentReference
				deviceDB = (DocumentReference) this.deviceDB,
				mappingDoc = (DocumentReference) this.mappingDoc,
				backupRecord = (DocumentReference) this.backupRecord;

		FirebaseUser file = (FirebaseUser) this.file;
		Ref.ObjectRef<String> LogType = (Ref.ObjectRef<String>) this.logType;

		DocumentSnapshot deviceSnapshot = it.get(deviceDB);
		DocumentSnapshot mappingSnapshot = it.get(mappingDoc);

		String writerId = file.getUid();
		Object writerInTable = mappingSnapshot.get("writer");
		// Only the account recorded as "writer" may change the count; anyone else returns with
		// nothing written.
		if(!Intrinsics.areEqual(writerInTable, writerId)) {
			return Unit.INSTANCE;
		}

		// Recorded before the parse below, which fails the transaction when the document is
		// missing; the upload handler maps this message to its not-found text.
		if(!deviceSnapshot.exists()) {
			LogType.element = "err_not_found_table";
		}

		// The field must hold an integer text. For example, 3 becomes 2, and 0 stays 0 because the
		// result is clamped at zero.
		String counts = String.valueOf(deviceSnapshot.get("mappingCounts"));
		int num = Integer.parseInt(counts) - 1;
		num = Math.max(num, 0);

		DocumentSnapshot backupSnapshot = it.get(backupRecord);
		// Without a backup record nothing is written, so the count is left as it was.
		if(!backupSnapshot.exists()) {
			return Unit.INSTANCE;
		}

		// drop the backup record and store the decremented count on the device document
		it.delete(backupRecord);
		Integer count = num;
		it.update(deviceDB, "mappingCounts", count);

		return Unit.INSTANCE;
	}

}
