/*
 * Handles button clicks from several of the app's alert dialogs with a single listener class. Each
 * public constructor fixes a kind code from 0 to 10 and stores an owner screen and one extra
 * argument. onClick casts both back to the types that constructor took and then acts. Because
 * owner and argument are typed Any, only the kind ties them to the right cast. Most branches
 * dismiss the dialog first and then save preferences, start an activity or open another dialog.
 * Kind 8 dismisses only after its preference write succeeds.
 */
package app.mapping

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.InputDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.services.KeyMappingActivity
import com.tellaren.shaksapp.ui.dashboard.DashboardFragment
import com.tellaren.shaksapp.ui.hub.MappingListFragment
import com.tellaren.shaksapp.ui.hub.navigation_hub
import app.dispatch2.FirmwareCancelListener
import gamepad2.GamepadAdminList
import app.mapping2.MappingItemDialogFragment
import app.mapping2.LimitCounterTextWatcher
import app.mapping2.MappingUploadClickListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.dordavel.channel.plugin.android.ChannelIO
import kotlin.jvm.internal.Ref

class DialogClickListener : DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. Only the secondary constructors below set it, each mapping
     * one owner/argument type pair to one code.
     */
    val kind: Int
    val owner: Any
    val argument: Any?

    private constructor(_kind: Int, _owner: Any, _argument: Any?) {
        kind = _kind
        owner = _owner
        argument = _argument
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                // Kind 0 closes without saving: it clears the selection, marks the mapping as
                // unchanged and sets askOnExit to the inverse of the checkbox.
                val w1 = owner as KeyMappingActivity
                val x = argument as CheckBox
                dialog.dismiss()
                Firebase.crashlytics.log("INFO: KeyMappingActivity: onBackPressed: Close Save.")
                w1.selectedIndex = -1
                w1.hasChanges = false
                w1.askOnExit = !x.isChecked
                // If a default gamepad exists, it takes the activity as its listener. When its
                // device id no longer resolves to an InputDevice, the mapping closes at once;
                // otherwise the pad is switched with setModeTwo and closeMapping is not called
                // here.
                val manager = GamepadAdminList.defaultGamepad
                manager?.let {
                    it.listener = w1
                    if (InputDevice.getDevice(it.deviceId) == null) {
                        w1.closeMapping()
                    } else {
                        it.setModeTwo()
                    }
                    // The lambda returns Unit, so the elvis branch runs only when there is no
                    // default gamepad, whatever closeMapping returns.
                    Unit
                } ?: run {
                    w1.closeMapping()
                }
            }
            1 -> {
                val w1 = owner as KeyMappingActivity
                val x = argument as String
                dialog.dismiss()
                // Kind 1 treats the argument as a preference key and stores true under it.
                // ViewClickListener passes multiple2_<channel> here, and a true value stops that
                // help dialog from showing again.
                val settings = w1.preferences.edit()
                settings.putBoolean(x, true)
                settings.apply()
                w1.onGuideConfirmed()
            }
            2 -> {
                val w1 = owner as ImageView
                // The ObjectRef holds a second ImageView that may be null. Both views become
                // INVISIBLE, so they keep their layout space.
                val x = argument as Ref.ObjectRef<*>
                dialog.dismiss()
                w1.visibility = View.INVISIBLE
                (x.element as ImageView?)?.visibility = View.INVISIBLE
            }
            3 -> {
                val w1 = owner as DashboardFragment
                val x = argument as Intent
                dialog.dismiss()
                // Kind 3 starts whatever intent the dashboard prepared when it built the dialog.
                w1.startActivity(x)
            }
            4 -> {
                val w1 = owner as MappingItemDialogFragment
                val x = argument as String
                dialog.dismiss()
                w1.shareMapping(x)
            }
            5 -> {
                val w1 = owner as MappingItemDialogFragment
                val x = argument as CheckBox
                dialog.dismiss()
                // Kind 5 disables the upload button before it builds the comment dialog for the
                // upload.
                w1.buttonUpload.isEnabled = false

                // The checkbox state is read once here and goes both to analytics and to the
                // upload listener.
                val isCaptureFile = x.isChecked
                val ad = AlertDialog.Builder(w1.context)
                ad.setTitle(R.string.text_upload_mapping_info)
                ad.setIcon(R.drawable.ic_baseline_edit_24)

                val inflater = w1.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val layout = inflater.inflate(R.layout.text_input_with_limit, w1.activity?.findViewById<ViewGroup>(R.id.text_input_with_limit))

                layout.findViewById<TextView>(R.id.textView).setText(R.string.text_mapping_comment_desc)

                layout.findViewById<TextView>(R.id.textView_Accent).setText(R.string.text_mapping_comment_warning)

                val editText = layout.findViewById<EditText>(R.id.editText)
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                // The filter caps the comment at 100 characters, and LimitCounterTextWatcher gets
                // the same 100 so its counter matches the cap.
                editText.filters = arrayOf(InputFilter.LengthFilter(100))
                editText.addTextChangedListener(LimitCounterTextWatcher(layout, 100, w1))

                val mFirebaseAnalytics: FirebaseAnalytics = Firebase.analytics
                val bundle = Bundle()
                bundle.putBoolean("capture_file", isCaptureFile)
                bundle.putString("writer", w1.uid)
                bundle.putString("username", w1.nickname)
                bundle.putString("appName", w1.appName)
                bundle.putString("packageName", w1.packageName)
                // The try_upload event is logged before the comment dialog appears, so cancelled
                // attempts are counted too.
                mFirebaseAnalytics.logEvent("try_upload", bundle)

                ad.setView(layout)
                // The positive button receives the EditText and the capture flag. Cancel and
                // back-dismiss are handled by two other listeners.
                ad.setPositiveButton(R.string.text_upload, MappingUploadClickListener(w1, editText, isCaptureFile))
                ad.setNegativeButton(android.R.string.cancel, app.mapping2.DialogClickListener(w1, 2))
                ad.setOnCancelListener(FirmwareCancelListener(w1))
                ad.create().show()
            }
            6 -> {
                val w1 = owner as MappingListFragment
                val x = argument as String
                dialog.dismiss()
                // Kind 6 opens the store details page for the package id passed as the argument.
                w1.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$x")))
            }
            7 -> {
                val w1 = owner as navigation_hub
                val x = argument as String
                dialog.dismiss()
                val editPref = w1.preferences.edit()
                // Kind 7 saves the given message string under device_alert_message.
                editPref.putString("device_alert_message", x)
                editPref.apply()
            }
            8 -> {
                val w1 = owner as navigation_hub
                val x = argument as CheckBox
                // With one display the saved value is lastDisplayId - 1. Otherwise it is the id of
                // the second-to-last display, e.g. displays with ids [0, 2, 5] give 2. That branch
                // needs at least two displays.
                var internalMonitor = 0
                internalMonitor = if(w1.displayCount == 1) {
                    w1.lastDisplayId - 1
                } else { // second-to-last display
                    w1.displayManager.displays[w1.displayManager.displays.size - 1 - 1].displayId
                }
                Log.i("NavigationHub", "onCreateView: lastInternal: $internalMonitor")
                // The last display in the manager's list is the one reported to tracking.
                val display = w1.displayManager.displays.last()
                ChannelIO.track("Set Monitor", mutableMapOf<String, Any>(
                    Pair("TargetScreen", display.name),
                    Pair("ScreenIndex", display.displayId),
                    Pair("TargetWidth", display.mode.physicalWidth),
                    Pair("TargetHeight", display.mode.physicalHeight),
                    Pair("SavedLimitIndex", internalMonitor)
                ))
                val pref = w1.preferences.edit()

                pref.putInt("internalMonitor", internalMonitor)
                pref.putBoolean("needLetterbox", x.isChecked)
                // commit writes synchronously and returns whether it succeeded. On failure the
                // dialog stays open.
                val commitSuccess = pref.commit()

                if (commitSuccess) {
                    dialog.dismiss()
                }
            }
            9 -> {
                val w1 = owner as navigation_hub
                val x = argument as CharSequence
                dialog.dismiss()
                // Kind 9 opens the same store page as kind 6, but its owner is the navigation hub
                // and its argument a CharSequence.
                w1.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$x")))
            }
            10 -> {
                val w1 = owner as navigation_hub
                val x = argument as FragmentActivity
                Firebase.crashlytics.log("INFO: NavigationHub: openPopupNotMapping: yes")
                dialog.dismiss()
                // Nothing starts unless canShowDialog allows it. From Android R on, it opens this
                // app's details settings; on older versions it opens the overlay-permission screen
                // for the package.
                if(w1.canShowDialog()){
                    x.startActivity(
                        Intent(
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            else
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + w1.requireContext().packageName)
                        )
                    )
                }
            }
        }
    }

    /**
     * Overload resolution picks the kind from static types. For example, (navigation_hub, String)
     * gives kind 7 while (navigation_hub, CharSequence) gives kind 9, so a String must be typed as
     * CharSequence to reach kind 9.
     */
    constructor(w1: KeyMappingActivity, x: CheckBox) : this(0, w1, x)
    constructor(w1: KeyMappingActivity, x: String) : this(1, w1, x)
    constructor(w1: ImageView, x: Ref.ObjectRef<*>) : this(2, w1, x)
    constructor(w1: DashboardFragment, x: Intent) : this(3, w1, x)
    constructor(w1: MappingItemDialogFragment, x: String) : this(4, w1, x)
    constructor(w1: MappingItemDialogFragment, x: CheckBox) : this(5, w1, x)
    constructor(w1: MappingListFragment, x: String) : this(6, w1, x)
    constructor(w1: navigation_hub, x: String) : this(7, w1, x)
    constructor(w1: navigation_hub, x: CheckBox) : this(8, w1, x)
    constructor(w1: navigation_hub, x: CharSequence) : this(9, w1, x)
    constructor(w1: navigation_hub, x: FragmentActivity) : this(10, w1, x)
}
