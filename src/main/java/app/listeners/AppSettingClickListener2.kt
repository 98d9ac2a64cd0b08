/*
 * Handles taps on the app settings screen by running the single action chosen by the integer code
 * given at construction. The codes map to copying the activity's uid to the clipboard, opening the
 * agreement or policy link in a viewer, calling transKey on the activity, or opening the system
 * screens for notifications, overlay permission or app details. Any code outside the companion
 * constants shows a toast asking for a long click instead.
 */
package app.listeners

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.tellaren.shaksapp.AppSettingActivity
import com.tellaren.shaksapp.R

/**
 * アプリ設定画面のリスナー
 */
class AppSettingClickListener2(private val activity: AppSettingActivity, private val action: Int) :
    View.OnClickListener {

    /**
     * Codes passed to the constructor; onClick switches on them, so a new action needs both a
     * constant here and a matching branch.
     */
    companion object {
        const val CMD_UID_COPY = 0x00
        const val CMD_AGREEMENT = 0x01
        const val CMD_POLICY = 0x02
        const val CMD_TRANS_KEY_BUTTON = 0x03
        const val CMD_APP_NOTIFICATION_SETTINGS = 0x04
        const val CMD_OVERLAY_PERMISSION = 0x05
        const val CMD_APP_DETAILS_SETTINGS = 0x06
    }

    override fun onClick(view: View) {
        when (action) {
            CMD_UID_COPY -> {
                val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val uid = activity.uid
                // The first argument is only the clip's label; the copied text is whatever
                // activity.uid holds.
                val clip = ClipData.newPlainText("uid", uid)
                cm.setPrimaryClip(clip)
                Toast.makeText(activity, activity.getString(R.string.text_copied_uid), Toast.LENGTH_SHORT).show()
            }
            CMD_AGREEMENT -> {
                // 使用許諾書
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.link_agreement))
                    )
                )
            }
            CMD_POLICY -> {
                // プライバシーポリシー
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.link_policy))
                    )
                )
            }
            CMD_TRANS_KEY_BUTTON -> {
                activity.transKey(
                    activity.savedKey, activity.uid, false
                )
            }
            CMD_APP_NOTIFICATION_SETTINGS -> {
                // The app_package and app_uid extras are set alongside EXTRA_APP_PACKAGE, since
                // different Android versions read different extras for this settings screen.
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("app_package", activity.packageName)
                intent.putExtra("app_uid", activity.applicationInfo.uid)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                activity.startActivity(intent)
            }
            CMD_OVERLAY_PERMISSION -> {
                // The package: URI limits the settings screen to this app.
                activity.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${activity.packageName}")
                    )
                )
            }
            CMD_APP_DETAILS_SETTINGS -> {
                activity.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:${activity.packageName}")
                    )
                )
            }
            else -> {
                // Reached for any code other than 0x00 through 0x06.
                Toast.makeText(activity, activity.getString(R.string.text_need_long_click), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
