/*
 * Handles the result of the online mapping query for a GameListDialogFragment. It stores each new
 * document in the owner's mappingMap and ranks it in onlineRatioMap by distance from this screen's
 * ratio. It then writes the accumulated JSON lines to the cache file. It walks the entries closest
 * first to pick a default key and a same-model key, then installs GamepadListAdapter2 and swaps
 * the waiting view for the list. A failed or empty result changes nothing.
 */
package app.mapping

import android.os.Build
import android.view.View
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.ktx.Firebase
import app.mapping2.GamepadListAdapter2
import java.io.File
import java.io.FileOutputStream
import org.json.JSONObject
import kotlin.math.abs

class OnlineListCallback(
    val cacheFile: File, val owner: GameListDialogFragment, val screenRatio: Double,
    val stringBuilder: StringBuilder,
) : OnCompleteListener<QuerySnapshot> {

    override fun onComplete(task: Task<QuerySnapshot>) {
        if (task.isSuccessful && !task.result.isEmpty) {
            Firebase.crashlytics.log("INFO: taskLoadMappingList: onCreateView: Loaded! - ${task.result.documents.size}")
            // Opening the stream truncates cacheFile, so it ends up holding only this builder's
            // lines.
            val stream = FileOutputStream(cacheFile)
            for (doc in task.result) {
                val keys = "i" + doc.id
                if (!owner.mappingMap.containsKey(keys)) {

                    // Requires every new document to carry screenRatio as a Double; otherwise this
                    // cast throws.
                    var screen = doc.get("screenRatio") as Double
                    // Signed difference from this screen. For example, a screen of 20.0 and a
                    // document of 19.5 give -0.5. If the map then holds 3 entries, the ranking key
                    // is 2e-6 + 0.5 = 0.500002.
                    screen -= screenRatio

                    Firebase.crashlytics.log("INFO: LoadMappingFromServer: onCreateView: id: $keys = ${doc.get("models")} * $screen * ${doc.get("data0")}")
                    owner.mappingMap[keys] = doc.data
                    // The size-based offset keeps entries with equal ratio distance apart
                    owner.onlineRatioMap[(owner.mappingMap.size - 1) * 1e-6 + abs(screen)] = keys
                    // Cache one JSON object per line
                    stringBuilder.append(JSONObject(doc.data)).append("\n")
                }
            }
            val test = stringBuilder.toString()
            stream.write(test.encodeToByteArray())
            stream.flush()
            stream.close()
            var sdefault = ""
            var smodel = ""
            // The sorted map orders keys by ascending distance, so idx lists the closest ratios
            // first.
            val idx = owner.onlineRatioMap.toSortedMap().values.toTypedArray()
            // Pick the closest entry by the current user (same device model wins) and the closest for this device model
            for (key in idx) {
                // Example: with keys closest first A (other writer, other model), B (this user,
                // other model), C (this user, this model), A matches nothing and B becomes
                // sdefault. C then replaces B, because B's model is not this device's.
                if (owner.mappingMap[key]?.get("writer") == Firebase.auth.currentUser?.uid && owner.mappingMap[key]?.get("models") == Build.MODEL && (sdefault.isBlank() || owner.mappingMap[sdefault]?.get("models") != Build.MODEL)) {
                    sdefault = key
                } else if (owner.mappingMap[key]?.get("writer") == Firebase.auth.currentUser?.uid && sdefault.isBlank()) {
                    sdefault = key
                } else if (owner.mappingMap[key]?.get("models") == Build.MODEL && smodel.isBlank()) {
                    smodel = key
                } else if (!sdefault.isBlank() && !smodel.isBlank()) {
                    // The loop stops only once both picks are set and the current key has matched
                    // none of the branches above.
                    break
                }
            }
            // The adapter gets the ranked keys, the shared map and both picks; either pick may be
            // an empty string.
            owner.recyclerOnlineList.adapter = GamepadListAdapter2(idx, owner.mappingMap, sdefault, smodel, owner.onlineClickListener)
            owner.recyclerOnlineList.visibility = View.VISIBLE
            owner.onlineWait.visibility = View.GONE
        }
    }
}
