package com.tellaren.shaksapp.firmware

import android.content.DialogInterface

/** PopupDialog listener.
 *
 *  After press [OK] Button.
 *
 * @see [FirmwareUpdateActivity]
 */
internal class CloseDialogListener(private val activity: FirmwareUpdateActivity): DialogInterface.OnClickListener {
	/**
	 * Closes the dialog, then the activity, clearing the persisted install state.
	 */
	override fun onClick(dialog: DialogInterface?, which: Int) {
		dialog?.dismiss()
		activity.closeActivity()
	}
}
