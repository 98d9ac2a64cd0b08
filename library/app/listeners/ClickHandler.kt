/*
 * Routes a view click to a static handler on one of seven plugin classes, passing it the stored
 * target, the stored payload and the clicked view. Each secondary constructor takes one target
 * type and one payload type and fixes kind at a value from 2 to 8, and the private primary
 * constructor blocks any other kind or pairing. onClick switches on kind and casts target and
 * payload back to the types that kind's constructor took.
 */
package app.listeners

import android.app.AlertDialog
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.InputDevice
import android.view.View
import android.widget.TextView
import com.tellaren.shaksapp.AddGamepadFragment
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.ui.home.HomeFragment
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnAttachmentUploadContentActionListener
import com.dordavel.channel.plugin.android.activity.chat.viewholder.UploadStateHolder
import com.dordavel.channel.plugin.android.activity.chats.ChatsActivity
import com.dordavel.channel.plugin.android.activity.common.userchat.model.ChatItem
import com.dordavel.channel.plugin.android.activity.lounge.LoungeActivity
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.LoungeIntegrationSingleView
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.model.rest.Button
import com.dordavel.channel.plugin.android.view.dialog.BaseDialog
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.IconButtonBottomSheetDialog
import com.dordavel.channel.plugin.android.view.dialog.bottom_sheet.listener.OnIconButtonClickListener
import com.dordavel.channel.plugin.android.view.popup.BasePopupView
import app.dispatch2.DialogDismissListener
import app.dispatch2.DispatchTask
import app.tasks.TaskRunnable
import firmware.PermissionDialogClickListener
import firmware.UnpairDialogClickListener
import gamepad2.GamepadAdminList

/** Click listener that forwards a click to one of several targets, chosen by [kind]. */
class ClickHandler private constructor(
    val kind: Int,
    val target: Any,
    val payload: Any?
) : View.OnClickListener {
    /**
     * Each constructor fixes kind, and onClick casts target and payload by that kind. A new
     * pairing needs both a constructor and a branch.
     */
    constructor(target: UploadStateHolder, payload: OnAttachmentUploadContentActionListener) : this(2, target, payload)
    /**
     * ChatsActivity and LoungeActivity both come with a ChatItem payload, so overload resolution
     * on the target type alone decides between kind 3 and kind 4.
     */
    constructor(target: ChatsActivity, payload: ChatItem) : this(3, target, payload)
    constructor(target: LoungeActivity, payload: ChatItem) : this(4, target, payload)
    constructor(target: LoungeIntegrationSingleView, payload: Contact) : this(5, target, payload)
    /**
     * The payload is itself a click listener; this class never invokes it but hands it to
     * BaseDialog.b together with the dialog and the clicked view.
     */
    constructor(target: BaseDialog, payload: View.OnClickListener) : this(6, target, payload)
    constructor(target: IconButtonBottomSheetDialog, payload: OnIconButtonClickListener) : this(7, target, payload)
    /**
     * Example: ClickHandler(popupView, button) stores kind 8, which matches none of the branches 2
     * to 7, so a click calls BasePopupView.d(popupView, button, view).
     */
    constructor(target: BasePopupView, payload: Button) : this(8, target, payload)

    override fun onClick(view: View) {
        // The else branch serves kind 8 only.
        when (kind) {
            // The casts run on every click; they hold because kind and both values are set
            // together in one constructor and are never reassigned.
            2 -> UploadStateHolder.c(target as UploadStateHolder, payload as OnAttachmentUploadContentActionListener, view)
            3 -> ChatsActivity.w(target as ChatsActivity, payload as ChatItem, view)
            4 -> LoungeActivity.x(target as LoungeActivity, payload as ChatItem, view)
            5 -> LoungeIntegrationSingleView.a(target as LoungeIntegrationSingleView, payload as Contact, view)
            6 -> BaseDialog.b(target as BaseDialog, payload as View.OnClickListener, view)
            7 -> IconButtonBottomSheetDialog.a(target as IconButtonBottomSheetDialog, payload as OnIconButtonClickListener, view)
            else -> BasePopupView.d(target as BasePopupView, payload as Button, view)
        }
    }
}
