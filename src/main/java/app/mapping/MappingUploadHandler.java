/*
 * Reacts to the end of a mapping upload task. On success, if the old id is in the local store, it
 * builds a new id starting with "k" and writes it to preferences, the local store, the activity
 * and the tracked map. On cancellation it only tracks the event. On failure it picks a user-facing
 * message from the exception's message, then logs and tracks it. After any of these outcomes the
 * optional runnable runs.
 */
package app.mapping;

import android.content.SharedPreferences;

import app.listeners.AppLogger;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.services.KeyMappingActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;
import com.dordavel.channel.plugin.android.ChannelIO;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

final public class MappingUploadHandler implements OnCompleteListener {
	/**
	 * Each field is stored as Object and cast back in onComplete, so it must hold the type the
	 * constructor received.
	 */
	public final Object payload, target, resultMap, completion;
	public final int branch;

	public MappingUploadHandler(
			java.lang.String oldId,
			KeyMappingActivity target,
			Map<String, Object> map,
			Runnable runnable) {
		// Fixed at 0, so onComplete always takes case 0.
		this.branch = 0;
		payload = oldId;
		this.target = target;
		resultMap = map;
		completion = runnable;
	}

	@Override
	final public void onComplete(Task it) {
		switch (branch) {
			case 0:
				String oldId = (String) payload;
				KeyMappingActivity target = (KeyMappingActivity) this.target;
				Map<String, Object> map = (Map<String, Object>) resultMap;
				Runnable runnable = (Runnable) completion;

				// These throw when the value is null; the runnable is not checked because it may
				// be null.
				Intrinsics.checkNotNullParameter(oldId, "$oldId");
				Intrinsics.checkNotNullParameter(target, "this$0");
				Intrinsics.checkNotNullParameter(map, "$map");
				Intrinsics.checkNotNullParameter(it, "it");

				String s;
				// The mapping id is rewritten only on success, and only when the old id is in
				// the local store.
				if (it.isSuccessful()) {

					Firebase appContext = Firebase.INSTANCE;
					FirebaseCrashlyticsKt.getCrashlytics(appContext).log("DEBG: KeyMappingActivity: sendMappingToServer: Online Updated!");

					// An empty result means the old id is not stored locally, so nothing is
					// renamed and only the runnable still runs.
					if (MappingDatabase.findMappingRecord(oldId).length == 0) {
					} else {
						// Built from the activity's current mappingId, not from oldId, so
						// mappingId must have at least one character. Example: "m123" gives "123",
						// so newId is "k123".
						s = target.mappingId.substring(1);
						Intrinsics.checkNotNullExpressionValue(s, "this as java.lang.String).substring(startIndex)");
						String newId = Intrinsics.stringPlus("k", s);

						SharedPreferences prefs = target.preferences;
						// An unset preferences field throws here and stops the handler before the
						// runnable runs.
						if (prefs == null) {
							Intrinsics.throwUninitializedPropertyAccessException("preferences");
							throw null;
						}

						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("service_mapping_id", newId);

						// Puts the new id at the front of the stored comma-separated list. For
						// example, a stored "k9" becomes "k123,k9", and an empty value becomes
						// "k123,".
						StringBuilder sb = new StringBuilder();
						sb.append(newId);
						sb.append(',');

						SharedPreferences prefs1 = target.preferences;
						if (prefs1 == null) {
							Intrinsics.throwUninitializedPropertyAccessException("preferences");
							throw null;
						}

						s = prefs1.getString("latest_games_id", new String());
						sb.append((Object) s);
						editor.putString("latest_games_id", sb.toString());

						// commit() writes synchronously and returns whether it succeeded; here
						// that result is only logged.
						s = "sendToFileAndGamepad: save - " + editor.commit() +
								" oldId:" + oldId + " - newId:" + newId;
						Intrinsics.checkNotNullParameter(s, "msg");
						FirebaseCrashlyticsKt.getCrashlytics(appContext).log(Intrinsics.stringPlus("INFO: KeyMappingActivity: ", s));
						// The local store, the activity and the tracked map all get the new id, so
						// later lookups agree with what was saved.
						MappingDatabase.INSTANCE.renameMappingId(oldId, newId);
						target.mappingId = newId;
						map.put("mappingID", newId);
						if (AppLogger.trackingEnabled) {
							ChannelIO.track("Updated Mapping Data.", map);
						}
					}
				}
				else if (it.isCanceled()) {
					if (AppLogger.trackingEnabled) {
						ChannelIO.track("Cancelled Online Update",null);
					}
				}
				else {
					String msg = target.getString(R.string.text_upload_failure_desc);
					Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.text_upload_failure_desc)");
					Exception e = it.getException();

					// h stays null when there is no exception or no message, and that selects the
					// generic failure text below.
					Unit h;
					if (e != null) {
						String msg1 = e.getMessage();
						if (msg1 != null) {
							// Only these two exact messages get their own texts; any other message
							// gets the generic failure text.
							if(Intrinsics.areEqual(msg1, "err_anonymous_user")) s = target.getString(R.string.text_error_anonymous_user);
							else if(Intrinsics.areEqual(msg1, "err_not_found_table"))
								s = target.getString(R.string.text_online_not_found_data);
							else s = target.getString(R.string.text_upload_failure_desc);

							msg = s;
							Intrinsics.checkNotNullExpressionValue(msg, "getString( when (msg) {\n…ad_failure_desc\n\t\t\t\t\t\t\t})");
							h = Unit.INSTANCE;
						} else {
							h = null;
						}
					} else {
						h = null;
					}

					if (h == null) {
						msg = target.getString(R.string.text_upload_failure_desc);
						Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.text_upload_failure_desc)");
					}

					FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).log(Intrinsics.stringPlus("INFO: KeyMappingActivity: ", msg));
					// The caller's map is changed in place, so afterwards it holds the message and
					// the current mappingId.
					map.put("message", msg);
					map.put("mappingID", target.mappingId);
					if (AppLogger.trackingEnabled) {
						ChannelIO.track("Failed Online Update.", map);
					}
				}

				// Skipped when no runnable was given.
				if(runnable != null) runnable.run();
				break;

		}
	}
}
