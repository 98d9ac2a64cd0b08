/*
 * Handles clicks in a mapping item dialog and picks the behaviour by the action code fixed at
 * construction. Code 0 opens an editor for the mapping's commentary, capped at 100 characters.
 * Code 1 turns the clicked button's label into a result in the fragment's resultArgs and then
 * finishes it. Any other code handles the like, share and upload buttons by view id. Codes other
 * than 0 act only while fragment.clickEnabled is true. Uploading needs a signed-in, non-anonymous
 * Firebase user; without one the activity is finished and PolicyActivity is started.
 */
package app.mapping2

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.tellaren.shaksapp.PolicyActivity
import com.tellaren.shaksapp.R
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.listeners.ForceCloseDialogListener
import gamepad2.CancelDismissListener
import app.mapping.DialogClickListener
import app.mapping.MappingDatabase

/**
 * One instance serves one button group, because the action code cannot change after construction.
 */
class MappingItemClickListener(
        val fragment: MappingItemDialogFragment,
        val action: Int      // 0: change comment, 1: option buttons, other: message box buttons
) : View.OnClickListener {

    //---------------------------------------------------------------------------------------------
    override fun onClick(view: View?) {
        // Code 0 ignores the clicked view. Code 1 needs it to be a Button, and the last branch
        // needs it to be non-null.
        when (action) {
            0 -> {
                // Edit the comment of the mapping data.
                val builder = AlertDialog.Builder(fragment.context)
                builder.setTitle(R.string.text_change_mapping_comment)
                builder.setIcon(R.drawable.ic_baseline_edit_24)

                val inflater = fragment.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val layout = inflater.inflate(R.layout.text_input_with_limit,
                        fragment.activity?.findViewById<ViewGroup>(R.id.text_input_with_limit))

                val textView = layout.findViewById<TextView>(R.id.textView)
                textView.setText(R.string.text_mapping_comment_desc)
                val textViewAcc = layout.findViewById<TextView>(R.id.textView_Accent)
                textViewAcc.setText(R.string.text_mapping_comment_warning)

                val commentBox = layout.findViewById<EditText>(R.id.editText)
                commentBox.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE
                // Keep this limit equal to the 100 given to CounterTextWatcher below, so the
                // counter and the hard cap agree.
                commentBox.filters = arrayOf(InputFilter.LengthFilter(100))

                // A mapping with no commentary key opens with an empty box.
                val comment = if (fragment.jsonObject.has("commentary")) {
                    fragment.jsonObject["commentary"].toString()
                } else {
                    ""
                }

                commentBox.setText(comment)
                commentBox.addTextChangedListener(CounterTextWatcher(layout, 100, fragment))

                builder.setView(layout)
                // This is gamepad2.DialogClickListener, not the imported app.mapping one used by
                // the share and upload dialogs; it receives the edit box.
                builder.setPositiveButton(android.R.string.ok, gamepad2.DialogClickListener(fragment, commentBox))
                builder.setNegativeButton(android.R.string.cancel, ForceCloseDialogListener.DISMISS_SAVED_STATE)
                builder.create().show()
            }
            1 -> {
                // Handle the option buttons by their label.
                if (fragment.clickEnabled) {
                    val buttonLabel = (view as Button).text
                    // Matching uses the localized button text. If two strings are equal, the first
                    // branch that matches wins.
                    when (buttonLabel) {
                        // Both run options only record a finish event code: 0 for a plain run, 1
                        // for mapping mode.
                        fragment.getString(R.string.run_game) -> fragment.setFinishEvent(0)
                        fragment.getString(R.string.run_game_with_mapping_mode) -> fragment.setFinishEvent(1)
                        fragment.getString(R.string.delete_list) -> {
                            // Delete reuses finishEvent with -1 and passes the mapping ID under
                            // launchApp.
                            fragment.resultArgs.putInt("finishEvent", -1)
                            fragment.resultArgs.putString("launchApp", fragment.mappingID)
                            fragment.finishWithResult()
                        }
                        fragment.getString(R.string.text_recovery_mapping_data) -> {
                            // Recovery passes both the mapping ID and the target package, so the
                            // receiver knows which app's data to restore.
                            fragment.resultArgs.putString("recovery", fragment.mappingID)
                            fragment.resultArgs.putString("targetApp", fragment.packageName)
                            fragment.finishWithResult()
                        }
                        fragment.getString(R.string.text_download) -> {
                            fragment.resultArgs.putString("download", fragment.mappingID)
                            fragment.finishWithResult()
                        }
                        fragment.getString(R.string.delete_backup) -> {
                            fragment.resultArgs.putString("removeThis", fragment.mappingID)
                            fragment.finishWithResult()
                        }
                        else -> {
                            // An unmatched label only logs a warning, and the dialog stays open.
                            Log.w("MappingItemDialogFragment", "onClickListener: NO ACTION?")
                        }
                    }
                }
            }
            else -> {
                // Click buttons on message box.
                if (fragment.clickEnabled) {
                    // Only the like, share and upload ids react; a click on any other id is
                    // ignored.
                    when (view!!.id) {
                        R.id.button_like -> {
                            // Skipped for mapping IDs starting with 'i'.
                            if (!fragment.mappingID.startsWith('i')) {
                                // The second argument is true, and the callback is tagged 1 so it
                                // can tell this request from others.
                                MappingDatabase.downloadMappingData(fragment.mappingID, true, MappingTaskCallback(fragment, 1))
                            }
                        }
                        R.id.button_share -> {
                            // Make shareable code.
                            var shareMessage = fragment.mappingID.substring(1)
                            shareMessage = "i$shareMessage"
                            val builder = AlertDialog.Builder(fragment.context)
                            builder.setTitle(R.string.text_share)
                            builder.setIcon(R.drawable.ic_baseline_share_24)
                            builder.setMessage(fragment.getString(R.string.text_mapping_code_label) + shareMessage +
                                                       "\n" + fragment.getString(R.string.text_share_mapping_howto))
                            // The copy button gets the share code through the app.mapping
                            // DialogClickListener.
                            builder.setPositiveButton(android.R.string.copy, DialogClickListener(fragment, shareMessage))
                            builder.create().show()
                        }
                        R.id.button_upload -> {
                            // Upload mapping data.
                            val loginService = Firebase.auth.currentUser

                            // The dialog is shown only to a signed-in, non-anonymous user.
                            // Otherwise the user is sent to PolicyActivity.
                            if (loginService != null && !loginService.isAnonymous) {
                                val builder = AlertDialog.Builder(fragment.context)
                                builder.setTitle(R.string.text_upload_mapping_info)

                                var messageBody = StringBuilder()
                                // The first character picks the text: 'k' gets the change-existing
                                // text, any other gets the first-upload text.
                                messageBody.append(
                                        if (fragment.mappingID.startsWith('k')) {
                                            // Change existing mapping data.
                                            fragment.getString(R.string.text_upload_mapping_change_desc)
                                        } else {
                                            // First upload mapping data.
                                            fragment.getString(R.string.text_upload_mapping_first_desc)
                                        }
                                )

                                val popupLayout = fragment.requireActivity()
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                val mainLayout = popupLayout.inflate(R.layout.popup_message_checkbox,
                                        fragment.requireActivity()
                                                .findViewById<ViewGroup>(R.id.popup_message_checkbox))

                                val informationText = mainLayout.findViewById<TextView>(R.id.text)
                                val checkBox = mainLayout.findViewById<CheckBox>(R.id.checkBox)
                                // Hidden by default, so with no screenshot file the dialog shows
                                // only text.
                                checkBox.visibility = View.GONE

                                // With a screenshot file present, the checkbox appears already
                                // checked, so the screenshot is included unless the user unticks
                                // it.
                                if (fragment.fileBack.exists()) {
                                    messageBody.append("\n")
                                    messageBody.append(fragment.getString(R.string.text_upload_mapping_with_screenshot))
                                    checkBox.visibility = View.VISIBLE
                                    checkBox.isChecked = true
                                    checkBox.setText(R.string.text_upload_mapping_with_screenshot_checked)
                                    checkBox.setOnCheckedChangeListener(ScreenshotCheckListener.INSTANCE)
                                }

                                messageBody.append("\n")
                                messageBody.append(fragment.getString(R.string.request_upload_mapping_data))
                                informationText.text = messageBody.toString()

                                builder.setView(mainLayout)
                                // The upload listener gets the checkbox even when it is hidden.
                                builder.setPositiveButton(R.string.text_upload, DialogClickListener(fragment, checkBox))

                                // Cancel only closes the dialog, through the shared
                                // settingsDismiss listener.
                                builder.setNegativeButton(android.R.string.cancel, CancelDismissListener.settingsDismiss)
                                builder.create().show()
                            } else {
                                Firebase.crashlytics.log("INFO: NavigationHub: popupUploadMappingData: Need Login Service.")
                                val activity = fragment.activity
                                if (activity != null) {
                                    // The dialog's activity is finished before PolicyActivity is
                                    // started. If the fragment has no activity, neither happens.
                                    activity.finish()
                                    activity.startActivity(Intent(activity, PolicyActivity::class.java))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
