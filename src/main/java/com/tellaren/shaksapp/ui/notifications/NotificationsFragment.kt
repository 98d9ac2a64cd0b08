/*
 * Both buttons in the tab's layout call the companion's helpers with the hosting activity.
 * @JvmStatic lets Java code call open and openSettings as static methods.
 */
package com.tellaren.shaksapp.ui.notifications

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dordavel.channel.plugin.android.ChannelIO
import com.tellaren.shaksapp.R

/** The contact tab: opens the chat-support messenger, and the app's notification settings. */
class NotificationsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_notifications, container, false)
        // The activity is looked up at click time; requireActivity throws when the fragment has
        // none.
        root.findViewById<View>(R.id.button_contact)!!.setOnClickListener { open(requireActivity()) }
        root.findViewById<View>(R.id.button_notification_settings)!!.setOnClickListener { openSettings(requireActivity()) }
        return root
    }

    companion object {
        /** Opens the chat-support messenger. */
        @JvmStatic
        fun open(activity: Activity) {
            ChannelIO.showMessenger(activity)
        }

        /** Opens the app's notification settings, where chat replies are let through. */
        @JvmStatic
        fun openSettings(activity: Activity) {
            // EXTRA_APP_PACKAGE names this app, so the settings screen opens on its own
            // notification page.
            activity.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            )
        }
    }
}
