/*
 * Dialog click listener that forwards each click to ChatActivity.A, with the activity and SendItem
 * captured at construction plus the dialog and the clicked button index. The public constructor
 * fixes kind at 11. Because the when has only an else branch, every kind value leads to that same
 * call.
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
import app.mapping2.MappingDialogListener
import app.mapping2.MappingUploadClickListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.activity.chat.ChatActivity
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem
import kotlin.jvm.internal.Ref

class DialogClickListener : DialogInterface.OnClickListener {
    val kind: Int
    val owner: Any
    /**
     * Nullable in its declared type, but the only public constructor passes a non-null SendItem. A
     * null here would make the as SendItem cast in onClick throw.
     */
    val argument: Any?

    private constructor(_kind: Int, _owner: Any, _argument: Any?) {
        kind = _kind
        owner = _owner
        argument = _argument
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            else -> {
                ChatActivity.A(owner as ChatActivity, argument as SendItem, dialog, which)
            }
        }
    }

    /**
     * Owner and item are stored once, so each click on a dialog carrying this listener acts on the
     * same activity and SendItem.
     */
    constructor(w1: ChatActivity, x: SendItem) : this(11, w1, x)
}
