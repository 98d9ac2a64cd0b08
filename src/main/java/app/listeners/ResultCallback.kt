/*
 * Receives a successful task result and passes it to one of two targets fixed at construction.
 * Kind 0 takes a one-tap BeginSignInResult and launches its pending intent through the activity's
 * oneTapLauncher. Kind 1 takes a Firestore document, records it in the mapping list fragment's two
 * maps and refreshes the list. The result is cast to the type its kind expects, so pairing a kind
 * with another task type throws ClassCastException.
 */
package app.listeners

import com.tellaren.shaksapp.PolicyActivity
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.ui.hub.MappingListFragment
import android.content.IntentSender
import android.util.Log
import android.view.View
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.DocumentSnapshot

/** Success listener that forwards a task result to one of several targets, chosen by [kind]. */
class ResultCallback private constructor(
    val kind: Int,
    val target: Any
) : OnSuccessListener<Any?> {
    constructor(target: PolicyActivity) : this(0, target)
    constructor(target: MappingListFragment) : this(1, target)

    override fun onSuccess(result: Any?) {
        when (kind) {
            0 -> {
                val activity = target as PolicyActivity
                val signInResult = result as BeginSignInResult
                try {
                    val launcher = activity.oneTapLauncher
                    val intentSender = signInResult.pendingIntent.intentSender
                    // Only an IntentSender.SendIntentException from the launch is caught and
                    // logged; the sign-in then goes no further from here.
                    launcher.launch(IntentSenderRequest.Builder(intentSender).build(), null)
                } catch (exception: IntentSender.SendIntentException) {
                    Log.e("GoogleActivity", "Couldn't start One Tap UI: " + exception.localizedMessage)
                }
            }
            1 -> {
                val fragment = target as MappingListFragment
                val document = result as DocumentSnapshot
                // Documents that arrive while fragment.isVisible is false are dropped.
                if (fragment.isVisible) {
                    // The same "i"-prefixed id keys the document data and is the value stored in
                    // the ratio map, which links the two maps.
                    val id = "i" + document.id
                    // screenRatio has to be stored as a Double or the cast throws; for example, a
                    // document ratio of 2.0 against the fragment's 1.5 gives 0.5.
                    val ratioDiff = (document.get("screenRatio") as Double) - fragment.screenRatio
                    val msg = "onCreateView: id: " + id + " = " + document.get("models") + " * " + ratioDiff + " * " +
                        document.get("data0")
                    FirebaseCrashlytics.getInstance().log("INFO: LoadMappingFromServer: $msg")
                    @Suppress("UNCHECKED_CAST")
                    fragment.mappingDataMap.put(id, document.data as Map<String, Any>)
                    // Documents equally far on either side share a key: ratios 1.5 and 2.5 against
                    // 2.0 both give 0.5.
                    fragment.mappingRatioMap.put(Math.abs(ratioDiff), id)
                    fragment.progress.visibility = View.GONE
                    fragment.textStatus.setText(R.string.text_online_found_data)
                    fragment.refreshMappingList()
                }
            }
        }
    }
}
