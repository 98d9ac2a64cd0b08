/*
 * Turns finished Firestore and remote-config tasks into entries of the fragment's mapping list,
 * branching on the integer kind given at construction. Kind 0 merges the device's own mapping
 * documents, keyed by package name, and resolves each one against installed apps. Kind 1 adds
 * server mappings ranked by how far their screen ratio is from this screen's, or builds one
 * default entry from remote config when the query fails or is empty. It then either shows the list
 * or picks an entry on its own. Both branches write into the fragment's shared mappingDataMap and
 * mappingRatioMap, where ratio-map keys set display order and values are data-map keys.
 */
package app.mapping2

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.View
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.ui.hub.MappingListFragment
import com.google.firebase.Timestamp
import com.google.firebase.firestore.QuerySnapshot
import com.dordavel.channel.plugin.android.ChannelIO
import org.json.JSONArray
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import kotlin.math.abs

/**
 * Completion listener whose branch is chosen by kind: 0 handles device mappings, 1 handles the
 * server mapping list, and any other value only reports success to the fragment.
 */
class MappingListCallback(
    val kind: Int,
    val fragment: MappingListFragment
) : OnCompleteListener<Any?> {

    /**
     * Any branch that reads task.result casts it to QuerySnapshot, so tasks for kinds 0 and 1 must
     * yield query results.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            0 -> {
                // loadDeviceMappingFromServer
                if (!fragment.isVisible) return
                // On failure nothing is added to the maps; only the spinner and status text
                // change.
                if (task.isSuccessful) {
                    val querySnapshot = task.result as QuerySnapshot
                    Firebase.crashlytics.log(
                        "INFO: loadDeviceMappingFromServer: " +
                                "onCreateView: Loaded! - ${querySnapshot.documents.size}"
                    )
                    for (document in querySnapshot) {
                        // The document id is used as an installed package name in the lookup
                        // below.
                        val key = document.id
                        // mappingID takes precedence over originalID, and a blank value counts as
                        // missing; a document with neither is logged and skipped.
                        val id: String =
                            if (document.contains("mappingID") && !document["mappingID"].toString().isBlank()) document["mappingID"].toString()
                            else if (document.contains("originalID") && !document["originalID"].toString().isBlank()) document["originalID"].toString()
                            else {
                                Log.w("ApplicationInfo", "Not Found Mapping ID. - $key")
                                Firebase.crashlytics.log(
                                    "WARN: ApplicationInfo: " +
                                            "Not Found Mapping ID. - $key"
                                )
                                ChannelIO.track("Not Found MappingID - $key", mapOf(Pair("packageName", key)))
                                continue
                            }
                        // The "i" prefix puts these keys in the same form kind 1 uses, so kind 1
                        // skips ids already loaded here.
                        val mappingID = "i$id"

                        // A package that is not installed yields null, and the entry is still kept
                        // with the names stored in the document.
                        val applicationInfo: ApplicationInfo? =
                            try {
                                fragment.manager.getApplicationInfo(key, PackageManager.GET_META_DATA)
                            } catch (ex: Exception) {
                                Log.w(
                                    "ApplicationInfo", "Not Installed > $key${if (document.contains("appName")) " :: ${document["appName"]}" else ""}"
                                )
                                Firebase.crashlytics.log(
                                    "WARN: ApplicationInfo: " +
                                            "Not Installed > $key${if (document.contains("appName")) " :: ${document["appName"]}" else ""}"
                                )
                                ChannelIO.track(
                                    "Not Installed > $key", mapOf(
                                        Pair("packageName", key),
                                        Pair("appName", if (document.contains("appName")) document["appName"] else "")
                                    )
                                )
                                null
                            }

                        // The timestamp's whole seconds become this entry's ratio-map key, so a
                        // later document with the same second replaces the earlier key's value.
                        val timestamp = (document["timestamp"] as Timestamp).seconds.toDouble()
                        val data = document.data
                        // The fragment's own app name wins; otherwise the installed label is used,
                        // falling back to the stored name when the app is absent.
                        data["appName"] =
                            if (!fragment.appName.isBlank()) {
                                fragment.appName
                            } else {
                                if (applicationInfo == null) {
                                    document["appName"]
                                } else {
                                    applicationInfo.loadLabel(fragment.manager)
                                }
                            }
                        // The stored model is replaced with this device's model, so kind 1's model
                        // matching treats these entries as made on this device.
                        data["models"] = Build.MODEL
                        data["packageName"] =
                            if (applicationInfo == null) {
                                document["packageName"]
                            } else {
                                applicationInfo.packageName
                            }

                        if (applicationInfo != null) {
                            fragment.onApplicationInfoLoaded(applicationInfo)
                        }

                        Firebase.crashlytics.log(
                            "INFO: addListDeviceMappingData: " +
                                    "onCreateView: id: $mappingID = ${data["appName"]} * $timestamp * ${data["data0"]}"
                        )
                        // A document mapping to an id already present overwrites its data entry.
                        fragment.mappingDataMap[mappingID] = data
                        fragment.mappingRatioMap[timestamp] = mappingID
                        // The list is refreshed after each document and once more after the loop,
                        // so an empty snapshot still gets one refresh.
                        fragment.updateMappingList()
                    }
                    fragment.progress.visibility = View.GONE
                    fragment.textStatus.setText(R.string.text_online_select_data)
                    fragment.updateMappingList()
                } else {
                    Log.w("loadDeviceMappingFromServer", "Search Failed From Server.")
                    Firebase.crashlytics.log(
                        "WARN: loadDeviceMappingFromServer: " +
                                "Search Failed From Server."
                    )
                    fragment.progress.visibility = View.GONE
                    fragment.textStatus.setText(R.string.text_online_not_loaded_from_server)
                }
            }

            1 -> {
                // taskLoadMappingList
                if (!fragment.isVisible) return
                // An empty successful result is handled like a failure and falls back to remote
                // config.
                if (task.isSuccessful && !(task.result as QuerySnapshot).isEmpty) {
                    Firebase.crashlytics.log(
                        "INFO: taskLoadMappingList: " +
                                "onCreateView: Loaded! - ${(task.result as QuerySnapshot).documents.size}"
                    )

                    for (document in (task.result as QuerySnapshot)) {
                        val key = "i${document.id}"
                        // Entries already loaded, such as those from kind 0, are kept and not
                        // overwritten.
                        if (fragment.mappingDataMap.containsKey(key)) continue

                        // Sorting ascending on abs(diff) puts the closest screen ratio first; for
                        // example, a ratio of 2.0 against a screen ratio of 2.1 gives a key near
                        // 0.1.
                        val diff = (document["screenRatio"] as Double) - fragment.screenRatio
                        Firebase.crashlytics.log(
                            "INFO: LoadMappingFromServer: " +
                                    "onCreateView: id: $key = ${document["models"]} * $diff * ${document["data0"]}"
                        )

                        fragment.mappingDataMap[key] = document.data
                        // A tiny offset per entry keeps equal ratio keys apart
                        fragment.mappingRatioMap[abs(diff) + (fragment.mappingDataMap.size - 1) * 0.000001] = key
                    }
                    // This text is set again after the branch, so the later call decides what is
                    // shown.
                    fragment.textStatus.setText(R.string.text_online_select_data)
                } else {
                    Log.w("taskLoadMappingList", "Search Failed From Server.")
                    Firebase.crashlytics.log(
                        "WARN: taskLoadMappingList: " +
                                "Search Failed From Server."
                    )
                    val remoteConfig = Firebase.remoteConfig

                    val rcMappingData =
                        remoteConfig.getString("server_mapping_data")
                    if (!rcMappingData.isBlank()) {
                        // Only array entries whose pkg equals this fragment's package are used; if
                        // several match, the last one wins because each writes the same "default"
                        // key.
                        val mappingJsonArray = JSONArray(rcMappingData)
                        val count = mappingJsonArray.length()
                        for (i in 0 until count) {
                            val json = mappingJsonArray.getJSONObject(i)
                            if (json.getString("pkg") == fragment.packageName) {
                                val document = HashMap<String, Any>()
                                // The remote "data1" and "data2" fields are stored as data0 and
                                // data1, the field names server documents use.
                                document["models"] = fragment.getString(R.string.text_default)
                                document["screenRatio"] = 999.999
                                document["packageName"] = fragment.packageName
                                document["appName"] = fragment.appName
                                document["data0"] = json.getString("data1")
                                document["timestamp"] = Timestamp.now()
                                if (json.has("data2")) document["data1"] = json.getString("data2")

                                fragment.mappingDataMap["default"] = document
                                // A ratio key of 999.999 puts this entry after every server entry
                                // whose key is smaller.
                                fragment.mappingRatioMap[999.999] = "default"
                            }
                        }
                    }
                }

                fragment.progress.visibility = View.GONE
                fragment.textStatus.setText(if (fragment.mappingDataMap.isEmpty()) R.string.text_online_not_found_data else R.string.text_online_select_data)

                var localIndex = ""
                var localModelIndex = ""
                // Sorting by key yields data-map keys ordered from the closest ratio (or earliest
                // timestamp) upward.
                val values = fragment.mappingRatioMap.toSortedMap().values.toTypedArray()

                // Find the user's own mapping and the first mapping made on this device model
                for (item in values) {
                    // && binds tighter than ||: the closest writer and model match takes localIndex,
                    // even over an earlier writer-only match, while a writer-only match takes it
                    // only while it is still blank.
                    if (fragment.mappingDataMap[item]?.get("writer") == Firebase.auth.currentUser?.uid &&
                        fragment.mappingDataMap[item]?.get("models") == Build.MODEL &&
                        (localIndex.isBlank() || fragment.mappingDataMap[localIndex]?.get("models") != Build.MODEL) ||
                        fragment.mappingDataMap[item]?.get("writer") == Firebase.auth.currentUser?.uid &&
                        localIndex.isBlank()
                    ) {
                        localIndex = item
                    } else if (fragment.mappingDataMap[item]?.get("models") == Build.MODEL &&
                        localModelIndex.isBlank()
                    ) {
                        // localModelIndex holds the first entry, in sorted order, whose model
                        // matches this device and which did not take localIndex.
                        localModelIndex = item
                    } else if (!localIndex.isBlank() && !localModelIndex.isBlank()) {
                        // The scan stops early only after both indexes are set and the current
                        // item matched neither branch.
                        break
                    }
                }

                // The full list with the two highlighted indexes is shown only for a signed-in,
                // non-anonymous user; with no user, isAnonymous is null, which is not false, so
                // the code falls through to automatic choice.
                if (Firebase.auth.currentUser?.isAnonymous == false) fragment.recyclerView.adapter =
                    GamepadListAdapter2(
                        values,
                        fragment.mappingDataMap, localIndex, localModelIndex,
                        MappingListClickListener(fragment, 2)
                    ) else if (fragment.mappingDataMap.isEmpty()) {
                    // No user list and no data means there is nothing to choose, so the fragment
                    // is told the data is empty.
                    fragment.onMappingDataEmpty()
                } else {
                    // The map is non-empty here, so first() cannot throw; the key is the closest
                    // ratio entry from the sorted values, else the map's first key.
                    val largestKey = values.firstOrNull() ?: fragment.mappingDataMap.keys.first()
                    // The lookup can miss only if the two maps disagree; then nothing is selected.
                    val value = fragment.mappingDataMap[largestKey] ?: return
                    // The first sorted key is selected directly in place of showing the list.
                    fragment.selectMapping(largestKey, value)
                }
            }

            else -> {
                // A failed task is ignored here without logging.
                if (task.isSuccessful) {
                    fragment.onTaskSucceeded()
                }
            }
        }
    }
}
