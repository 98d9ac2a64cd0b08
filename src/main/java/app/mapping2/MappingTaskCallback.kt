/*
 * Handles the completion of Firebase tasks started from MappingItemDialogFragment, with `kind`
 * choosing the branch: 0 for a mapping upload, 1 for a like, and any other value for a comment
 * send. After a successful upload it reads the returned snapshot and starts two image uploads. It
 * then replaces the temporary mapping ID in local records, preferences and the fragment, writes
 * the snapshot to a .map file, logs analytics and shows a result dialog. For a like it stores the
 * ID in preferences and updates the like button. For a comment it saves the text into the
 * fragment's JSON object and file. The fragment is the shared state that every branch reads and
 * writes.
 */
package app.mapping2

import android.app.AlertDialog
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import com.tellaren.shaksapp.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.ktx.storage
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.open.model.UserData
import app.listeners.AppLogger
import app.listeners.DismissListener
import app.mapping.MappingDatabase
import java.io.File
import java.io.FileOutputStream
import org.json.JSONObject

/**
 * Completion listener bound to one fragment and one branch code; T must match the task each branch
 * expects, which for kind 0 is a DocumentSnapshot.
 */
class MappingTaskCallback<T>(private val fragment: MappingItemDialogFragment, val kind: Int) : OnCompleteListener<T> {
    override fun onComplete(result: Task<T>) {
        when(kind) {
            0 -> {
                AppLogger.logInfo(
                    "MappingItemDialogFragment",
                    "popupUploadMappingData: Completed: ${result.isComplete} - Success: ${result.isSuccessful} - Cancelled: ${result.isCanceled}"
                )
                if (result.isSuccessful) {
                    // This cast needs the task for kind 0 to produce a DocumentSnapshot; any other
                    // result type throws here.
                    val snapshot = result.result as DocumentSnapshot
                    // Builds the server ID with an "i" prefix, so a mappingID field of 123 becomes
                    // "i123"; a missing field gives "inull".
                    val mappingID: String = ("i" + snapshot.get("mappingID"))
                    // One metadata object, tagged with the writer uid and package name, is shared
                    // by both image uploads.
                    val metaData = StorageMetadata.Builder()
                        .setContentType("image/webp")
                        .setCustomMetadata("writer", fragment.uid)
                        .setCustomMetadata("packageName", fragment.packageName)
                        .build()
                    // Both uploads depend only on image_game being present and non-blank;
                    // image_map is not checked separately. fileBack goes to the image_game path
                    // and fileFront to image_map. Their results reach only the loggers, and the
                    // dialog below does not wait for them.
                    if (snapshot.contains("image_game") && !"${snapshot.get("image_game")}".isBlank()) {
                        AppLogger.logInfo(
                            "MappingItemDialogFragment",
                            "onCompleteMapAdded: upload Game Image to ${snapshot.get("image_game")}"
                        )
                        Firebase.storage.getReference("${snapshot.get("image_game")}")
                            .putFile(Uri.fromFile(fragment.fileBack), metaData)
                            .addOnCompleteListener(UploadCompletedLogger.INSTANCE)
                        Firebase.storage.getReference("${snapshot.get("image_map")}")
                            .putFile(Uri.fromFile(fragment.fileFront), metaData)
                            .addOnCompleteListener(MappingUploadLogger.INSTANCE)
                    }
                    AppLogger.trackProperties(
                        "Uploaded Mapping Data!",
                        snapshot.data
                    )

                    // Local records still carry the temporary ID; point them at the server-assigned one.
                    for (record in MappingDatabase.mappingRecords) {
                        // Only element 0 of each record holds the ID; records are updated in
                        // place.
                        if (record[0] == fragment.mappingID) record[0] = mappingID
                    }
                    // Must run while fragment.mappingID still holds the old ID, because it is
                    // reassigned at the end of this branch.
                    MappingDatabase.renameMappingId(fragment.mappingID, mappingID)

                    val data = snapshot.data
                    if(data != null) {
                        val aActivity = fragment.requireContext()
                        // The file is named after the package, so each upload for the same package
                        // overwrites the previous .map file; FileOutputStream truncates without
                        // append.
                        val fileMap = File(aActivity.filesDir.toString() + "/" + fragment.packageName + ".map")
                        val aStream = FileOutputStream(fileMap)
                        aStream.write(JSONObject(data).toString().encodeToByteArray())
                        aStream.flush()
                        aStream.close()

                        val analytics = Firebase.analytics
                        val bundle = Bundle()
                        bundle.putString("username", fragment.nickname)
                        bundle.putString("writer", fragment.uid)
                        // Strips the "i" prefix, so "i123" is logged as "123".
                        bundle.putString("mappingID", mappingID.substring(1))
                        bundle.putString("appName", fragment.appName)
                        bundle.putString("packageName", fragment.packageName)
                        bundle.putString("models", Build.MODEL)
                        bundle.putInt("app", 77)
                        // These casts require screenRatio as Double, screenWidth as Long and
                        // private as Boolean in the snapshot; a missing field or other type makes
                        // the cast throw.
                        bundle.putDouble("screenRatio", data["screenRatio"] as Double)
                        bundle.putLong("screenWidth", data["screenWidth"] as Long)
                        bundle.putBoolean("private", data["private"] as Boolean)
                        analytics.logEvent("new_mapping_data", bundle)
                    }
                    // Swaps the old ID for the new one inside the stored latest_games_id string,
                    // leaving the rest of the string as it was.
                    fragment.preferences.edit()
                        .putString("latest_games_id", fragment.preferences.getString("latest_games_id", String())?.replace(fragment.mappingID, mappingID))
                        .apply()
                    // Passes the new ID back through resultArgs under needUpdate; the fragment's
                    // ID is switched only after every rename above.
                    fragment.resultArgs.putString("needUpdate", mappingID)
                    fragment.mappingID = mappingID
                }
                // A cancelled task has no result to read.
                else if(result.isCanceled) AppLogger.trackProperties(
                    "Canceled Upload Mapping Data",
                    mapOf("mappingID" to fragment.mappingID)
                )
                else {
                    // Failure path: the exception message, if any, is logged, added as reason and
                    // later selects the dialog text.
                    AppLogger.logInfo(
                        "MappingItemDialogFragment",
                        "addMappingDataToServer: Exception: ${result.exception?.message}"
                    )
                    val dic = mutableMapOf<String, Any?>(
                        "function" to "addMappingDataToServer",
                        "mappingID" to fragment.mappingID,
                        "appName" to fragment.appName,
                        "packageName" to fragment.packageName,
                        "screenRatio" to fragment.screenAspect,
                        "screenWidth" to fragment.longerSide,
                        "username" to fragment.nickname
                    )
                    result.exception?.message?.let { dic.put("reason", it) }
                    val analytics = Firebase.analytics
                    val bundle = Bundle()
                    bundle.putString("username", fragment.nickname)
                    bundle.putString("writer", fragment.uid)
                    bundle.putString("appName", fragment.appName)
                    bundle.putString("packageName", fragment.packageName)
                    bundle.putString("models", Build.MODEL)
                    bundle.putInt("app", 77)
                    analytics.logEvent("failed_upload", bundle)
                    AppLogger.trackProperties(
                        "Cannot Upload Mapping Data",
                        dic.toMap()
                    )
                    // lastErrorTime is stored in milliseconds from whole seconds, e.g. 5 s becomes
                    // 5000.
                    AppLogger.updateUserProfile(
                        hashMapOf<String, Any>(
                            "lastErrorTime" to Timestamp.now().seconds * 1000
                        ),
                        null
                    )
                }
                // The dialog becomes cancelable again whatever the outcome.
                fragment.isCancelable = true
                // requireContext and show are wrapped so a failure to build or show the popup is
                // only logged to Logcat and Crashlytics.
                try {
                    val aDialog = AlertDialog.Builder(fragment.requireContext())
                    aDialog.setTitle(R.string.text_upload_mapping_info)
                    if (result.isSuccessful) {
                        // fragment.mappingID is already the server ID here, so the message shows
                        // the prefixed value such as "i123".
                        aDialog.setMessage("${fragment.getString(R.string.text_upload_success_desc)} ${fragment.mappingID}")
                        aDialog.setPositiveButton(android.R.string.copy, DialogClickListener(fragment, 0))
                    } else if(result.isCanceled) {
                        aDialog.setMessage(R.string.text_upload_canceled_desc)
                        aDialog.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                    } else {
                        result.exception?.message?.let {
                            // Two server error codes get their own messages and any other message
                            // gets the generic failure text; with no exception message, no message
                            // is set at all.
                            if (it == "err_mapping_count_over10") aDialog.setMessage(R.string.text_error_mapping_upload_count_over)
                            else if (it == "err_anonymous_user") aDialog.setMessage(R.string.text_error_anonymous_user)
                            else aDialog.setMessage(R.string.text_upload_failure_desc)
                        }
                        aDialog.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                        aDialog.setNeutralButton(R.string.menu_contact, DialogClickListener(fragment, 1))
                    }
                    // Only the upload dialog gets a DismissListener; the like dialog below has
                    // none.
                    aDialog.setOnDismissListener(DismissListener(fragment))
                    aDialog.create().show()
                } catch (e: Exception) {
                    e.stackTraceToString().let {
                        Log.w(
                            "MappingItemDialogFragment",
                            it
                        )
                        Firebase.crashlytics.log("WARN: MappingItemDialogFragment: $it")
                    }
                }
            }
            1 -> {
                if(result.isSuccessful) {
                    // Copies the stored set into a new set before adding, so the set returned by
                    // getStringSet is not modified; adding an ID twice leaves one entry.
                    fragment.preferences.edit().putStringSet("liked_mapping_id", mutableSetOf<String>().apply {
                        this.addAll(fragment.preferences.getStringSet("liked_mapping_id", emptySet())?: mutableSetOf()) }.apply {
                        this.add(fragment.mappingID) }).apply()
                    fragment.buttonLike.run { setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.ic_baseline_thumb_up_24), null, null) }
                    // After a successful like the button is disabled; on failure it only gets the
                    // "off" icon and stays enabled.
                    fragment.buttonLike.isEnabled = false
                } else {
                    fragment.buttonLike.run { setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.ic_baseline_thumb_up_off_alt_24), null, null) }
                    // The like failure path writes lastErrorTime straight through ChannelIO, in
                    // milliseconds as in the upload branch.
                    ChannelIO.updateUser(UserData.Builder().setProfileMap(hashMapOf<String, Any>(
                        "lastErrorTime" to Timestamp.now().seconds * 1000
                    )).build(), null)
                    val properties = mapOf("mappingID" to fragment.mappingID)
                    // The event is sent only when AppLogger tracking is on.
                    if (AppLogger.trackingEnabled) ChannelIO.track(
                        "Cannot Liked Mapping Data",
                        properties
                    )
                }
                // Dialog errors here are logged with a fixed message instead of the stack trace.
                try {
                    val aDialog = AlertDialog.Builder(fragment.requireContext())
                    aDialog.setTitle(R.string.text_liked_mapping)
                    if (result.isSuccessful) {
                        aDialog.setMessage(R.string.text_liked_mapping_desc)
                    } else {
                        aDialog.setMessage(R.string.text_liked_mapping_failure_desc)
                    }
                    aDialog.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                    aDialog.create().show()
                } catch(e: Exception) {
                    Log.w("MappingItemDialogFragment", "popupLikeMappingData: cannot open popup.")
                    Firebase.crashlytics.log("WARN: MappingItemDialogFragment: popupLikeMappingData: cannot open popup.")
                }
            }
            else -> {
                // This branch runs for every result, so the comment is saved locally even when
                // sending failed.
                Firebase.crashlytics.log("INFO: MappingItemDialogFragment: " + "sendMappingComment: ${fragment.comment} || resultCSC= ${result.isComplete} ${result.isSuccessful} ${result.isCanceled}")
                val properties = hashMapOf<String, Any?>(
                    "result" to if (result.isSuccessful) "success" else if (result.isCanceled) "canceled" else if (result.isComplete) "failed" else "not completed",
                    "commentary" to fragment.comment
                )
                if (AppLogger.trackingEnabled) ChannelIO.track("sendMappingComment", properties)
                // Overwrites any earlier commentary key; the whole JSON object is then rewritten
                // to jsonPath, truncating the old file.
                fragment.jsonObject.put("commentary", fragment.comment)
                val fileJson = File(fragment.jsonPath)
                val aStream = FileOutputStream(fileJson)
                aStream.write(fragment.jsonObject.toString().encodeToByteArray())
                aStream.flush()
                aStream.close()
            }
        }
    }

}
