/*
 * Runs as a Firestore transaction at login. It reads the user and device documents, sets user_type
 * in the user map and saves it, then writes device facts such as model, language, SDK level and
 * screen size into the device document. Both reads come before any write, which Firestore
 * transactions require. user_type is also sent to Analytics as a user property, and the device
 * document keeps its stored mappingCounts or starts at 0.
 */
package app.listeners

import android.os.Build
import android.util.Log
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Transaction
import app.mapping.MappingDatabase
import java.util.HashMap
import java.util.Locale

class UserLoginTransaction (
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val userDocument: DocumentReference,
    private val deviceDoc: DocumentReference,
    private val userMap: HashMap<String, Any?>
) : Transaction.Function<Any> {

    override fun apply(transaction: Transaction): Any {
        val map = hashMapOf<String, Any>(
            "app" to 77,
            "models" to Build.MODEL,
            "model_manufacturer" to Build.MANUFACTURER,
            "language" to Locale.getDefault().displayLanguage,
            "country" to Locale.getDefault().displayCountry,
            "android" to Build.VERSION.SDK_INT,
            "screenWidth" to screenWidth,
            "screenRatio" to (9.0 * screenWidth / screenHeight)
        )

        val userSnapshot: DocumentSnapshot = transaction.get(userDocument)
        val deviceSnapshot: DocumentSnapshot = transaction.get(deviceDoc)
        // Each branch sets user_type to getBetaFlag, except a stored user_type other than 0 or 1,
        // which keeps whatever userMap already holds.
        if (userSnapshot.exists()) {
            if (userSnapshot.contains("user_type")) {
                if (userSnapshot.getLong("user_type") == 0L) {
                    userMap["user_type"] = MappingDatabase.getBetaFlag()
                } else if (userSnapshot.getLong("user_type") == 1L) {
                    userMap["user_type"] = MappingDatabase.getBetaFlag()
                }
            } else {
                userMap["user_type"] = MappingDatabase.getBetaFlag()
            }
            // update changes only the fields in the map, while set on a new document writes the
            // whole map.
            transaction.update(userDocument, userMap)
        } else {
            userMap["user_type"] = MappingDatabase.getBetaFlag()
            transaction.set(userDocument, userMap)
        }

        Firebase.analytics.setUserProperty(
                "user_type",
                userMap["user_type"].toString()
            )
        // This reads user_type from the snapshot taken before this transaction's write, or 0 when
        // the field is absent.
        AppLogger.timestamp = userSnapshot.getLong("user_type") ?: 0L

        // The transaction's result is the last expression of the branch taken: Log.i's return
        // value on update, or the Transaction returned by set for a new device.
        return if (deviceSnapshot.exists()) {
            map["mappingCounts"] =
                if (deviceSnapshot.contains("mappingCounts"))
                    // A stored value that is not a Long throws ClassCastException here, which
                    // fails the whole transaction.
                    deviceSnapshot.get("mappingCounts") as Long
                else 0
            transaction.update(deviceDoc, map)
            Log.i("MainActivity", "userLoginSuccess: Update User Information.")
        } else {
            Log.i("MainActivity", "userLoginSuccess: New User Information.")
            map["mappingCounts"] = 0
            transaction.set(deviceDoc, map)
        }
    }
}
