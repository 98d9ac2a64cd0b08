/*
 * Success listener that routes a task's result by kind. Kind 2 turns an optional token string into
 * metadata for the applier. Any other kind passes the result, cast to a nullable Boolean, to
 * RemoteConfigManager.a.
 */
package app.listeners

import com.tellaren.shaksapp.PolicyActivity
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.ui.hub.MappingListFragment
import com.google.firebase.perf.config.RemoteConfigManager
import android.content.IntentSender
import android.util.Log
import android.view.View
import androidx.activity.result.IntentSenderRequest

/** Success listener that forwards a task result to one of several targets, chosen by [kind]. */
class ResultCallback private constructor(
    val kind: Int,
    val target: Any
) : r5.f_2<Any?> {
    constructor(target: oh.b_2.a_2) : this(2, target)
    constructor(target: RemoteConfigManager) : this(3, target)

    override fun a(result: Any?) {
        when (kind) {
            2 -> {
                val applier = target as oh.b_2.a_2
                val token = result as String?
                v8.j_2.a(1, "FirestoreCallCredentials", "Successfully fetched token.")
                val metadata = oh.q0_2()
                // A null token still leads to applier.a. It receives metadata without the Bearer
                // entry rather than no call at all.
                if (token != null) {
                    metadata.h(u8.h_2.b, "Bearer $token")
                }
                applier.a(metadata)
            }
            else -> RemoteConfigManager.a(target as RemoteConfigManager, result as Boolean?)
        }
    }
}
