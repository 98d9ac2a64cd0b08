/*
 * Runs inside a Firestore transaction to record that the signed-in user saved a shared mapping on
 * this device model. It reads all four documents first and only then writes, as Firestore
 * transactions require. The download count, per-model mapping count and logged map reach the
 * caller through the Ref holders. Each run of the function reassigns these holders, so a retried
 * transaction leaves only the last run's values.
 */
package app.mapping

import android.os.Build
import android.os.Bundle
import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlin.jvm.internal.Ref

class MappingSaveTransaction(
        val webMappingId:String,
        val user: FirebaseUser,
        val packageName: String,
        val deviceMappingCount: Ref.IntRef,
        val downloadCount: Ref.LongRef,
        val logMap: Ref.ObjectRef<Map<String, Any>>,
        val dataStrings: Array<String>,
        val bundle: Bundle,
        ): Transaction.Function<Any> {
    override fun apply(t: Transaction): Any {
        val model = Build.MODEL
        val originalRef = Firebase.firestore.document("mapping_list/${webMappingId}")
        val userRef = Firebase.firestore.document("mapping_list/${webMappingId}/downloads/${user.uid}")
        val userInfoddRef = Firebase.firestore.document("user_list/${user.uid}/models/${model}")
        val modelRef = Firebase.firestore.document("user_list/${user.uid}/models/${model}/mapping/${packageName}")
        val originalSnapshot = t.get(originalRef)
        val userSnapshot = t.get(userRef)
        val userInfoSnapshot = t.get(userInfoddRef)

        // The stored count is parsed through its string form; when the field is missing, counting
        // starts at 0.
        var maxMappings = if(userInfoSnapshot.contains("mappingCounts")) userInfoSnapshot.get("mappingCounts").toString().toInt() else  0
        val modelSnapshot = t.get(modelRef)
        // A package is counted only the first time it is saved for this model; a stored 3 with no
        // package document gives 4.
        if(!modelSnapshot.exists()){
            maxMappings++
        }
        deviceMappingCount.element = maxMappings
        downloadCount.element = originalSnapshot.getLong("downloads") ?: 0L
        Log.i("MappingDatabase", "saveNewData: already Download data Load. - ${downloadCount.element} = ${user.uid}")

        var commentary = originalSnapshot.get("commentary", String::class.java)
        if(commentary == null) commentary = ""
        val like:Boolean
        if(userSnapshot.exists()){
            Log.i("MappingDatabase", "saveNewData: already downloaded user.")
            like = userSnapshot.get("like") as Boolean
        }else{
            // A first download creates the user's marker with like set to false and raises the
            // shared downloads count by one.
            t.set(userRef, mapOf("like" to false))
            like = false
            Log.i("MappingDatabase", "saveNewData: first Download Data.")
            downloadCount.element += 1
            t.update(originalRef, mapOf("downloads" to downloadCount.element))
        }
        // dataStrings needs at least 5 entries; indexes 6, 8 and 10 fall back to empty strings, so
        // with 7 entries data1 is set and data2 and data3 are empty.
        logMap.element = mapOf("originalID" to webMappingId,"appName" to dataStrings[1],"packageName" to dataStrings[2], "data0" to dataStrings[4], "data1" to if(dataStrings.size > 6){dataStrings[6]} else "", "data2" to if(dataStrings.size > 8){dataStrings[8]} else "", "data3" to if(dataStrings.size > 10){dataStrings[10]} else "", "commentary" to commentary.replace("\n", ""), "like" to  like, "timestamp" to Timestamp.now())
        bundle.putLong("mappingCounts", downloadCount.element)
        // Merging keeps the model document's other fields, while the package document below is
        // replaced whole.
        t.set(userInfoddRef, mapOf("mappingCounts" to deviceMappingCount.element), SetOptions.merge())
        t.set(modelRef, logMap.element.toMutableMap())
        // The transaction object itself is returned as the function's result.
        return t
    }
}
