/*
 * Routes a dialog button click to one of two static handlers, picked by an integer tag that is
 * fixed when the listener is built. Each public constructor pairs a target with its matching
 * argument and sets the tag. This keeps the casts in onClick in line with the stored types. The
 * dialog and the pressed button index are passed on unchanged.
 */
package gamepad2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.InputFilter
import android.util.Log
import android.view.InputDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment

import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity
import com.tellaren.shaksapp.gamepad.SettingStickActivity
import com.tellaren.shaksapp.services.KeyMappingActivity
import com.tellaren.shaksapp.test.TestGamepadActivity
import com.tellaren.shaksapp.ui.home.HomeFragment
import com.tellaren.shaksapp.ui.hub.navigation_hub
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.activity.chat.ChatActivity
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem
import com.dordavel.channel.plugin.android.view.dialog.CountryCodeDialog

import app.listeners.ClearDataDialogListener
import app.listeners.DismissDialogListener
import app.mapping.MappingUpdateTransaction
import app.mapping2.DialogTextWatcher
import app.mapping2.MappingItemDialogFragment
import app.mapping2.MappingTaskCallback

import java.util.Locale

// Dialog button handler shared by several screens; [kind] selects which one.
class DialogClickListener private constructor(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val arg: Any) : DialogInterface.OnClickListener {

    /**
     * Tag 11 stores a ChatActivity and a SendItem. On click, both go to ChatActivity.D.
     */
    constructor(target: ChatActivity, arg: SendItem) : this(11, target, arg)
    /**
     * Tag 12 stores a country-code select listener and a list. Only the list's type as List is
     * known here, not its element type.
     */
    constructor(target: CountryCodeDialog.OnCountryCodeSelectListener, arg: List<*>) : this(12, target, arg)

    /**
     * which is the button index that DialogInterface reports. dialog may be null by the signature
     * and is forwarded as it is.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            11 -> { // ChatActivity
                ChatActivity.D(target as ChatActivity, arg as SendItem, dialog, which)
            }
            else -> { // CountryCodeDialog
                CountryCodeDialog.a(target as CountryCodeDialog.OnCountryCodeSelectListener, arg as List<*>, dialog, which)
            }
        }
    }
}
