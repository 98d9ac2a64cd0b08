/*
 * Mapper that captures five values and, for each mapped object, calls
 * FullScreenPopUpMediaThumbnailView.e with them plus the incoming object cast to File. Each field
 * is cast on use: deviceDB to the view, mappingDoc to Context, backupRecord to String, file to
 * File and logType to View.OnClickListener.
 */
package app.mapping;

import android.content.Context;
import android.view.View;

import account.UserAccount;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.util.Util;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.view.media_thumbnail.FullScreenPopUpMediaThumbnailView;

import functions.Mapper;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

final public class MappingCountUpdater implements Mapper {
	public final Object mappingDoc, file, logType, backupRecord, deviceDB;
	public MappingCountUpdater(Object mappingDoc, Object file, Object logType, Object backupRecord, Object deviceDB) {
		this.mappingDoc = mappingDoc;
		this.file = file;
		this.logType = logType;
		this.backupRecord = backupRecord;
		this.deviceDB = deviceDB;
	}
	/**
	 * The fields are typed Object, so arguments passed to the constructor in the wrong order
	 * surface only here, as a ClassCastException.
	 */
	@Override public Object map(Object obj) {
		return FullScreenPopUpMediaThumbnailView.e(
				(FullScreenPopUpMediaThumbnailView) deviceDB,
				(Context) mappingDoc,
				(String) backupRecord,
				(File) file,
				(View.OnClickListener) logType,
				(File) obj);
	}
}
