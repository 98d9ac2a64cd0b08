/*
 * Restarts the firmware screen: the activity finishes and its own intent, carrying the current
 * status and target address as extras, is started again so the flow resumes from those values.
 */
package com.tellaren.shaksapp.firmware

import android.view.View

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

/** Activity Restart Button OnClickListener.
 */
internal class RestartClickListener(private val activity: FirmwareUpdateActivity):
	View.OnClickListener {
	override fun onClick(v: View?) {
		Firebase.crashlytics.log("INFO: ${FirmwareUpdateActivity.TAG}: ** Pressed buttonRestart **")

		activity.finish()
		activity.intent.apply {
			putExtra("fwStatus", activity.status)
			putExtra("intent_address", activity.targetAddress)
		}.also {
			activity.startActivity(it)
		}
	}
}
