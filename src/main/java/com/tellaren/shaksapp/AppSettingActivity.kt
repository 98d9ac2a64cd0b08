/*
 * Reads the "AppOptions" preferences and the signed-in user's id, then wires each control. Ten
 * buttons get an AppSettingClickListener2 whose action is the button's position in one array.
 * Clear data, sign out and force close also get a long-press listener each. Shared preferences
 * also hold the nickname, the transfer key and the subscribe flag.
 */
package com.tellaren.shaksapp

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.listeners.AppSettingClickListener2
import app.listeners.CheckChangeListener
import app.listeners.ConfirmActionListener
import app.listeners.SettingsLongClickListener
import com.google.firebase.auth.FirebaseAuth

/**
 * The settings screen: user id (copy), nickname, agreement and policy links, system settings,
 * the subscribe switch, app info, and the long-press actions (clear data, sign out, force close).
 */
class AppSettingActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate. The savedKey and nickname getters read it, so reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences
    /**
     * Stays empty when no user is signed in.
     */
    var uid: String = ""

    /** The transfer key kept for this user (pref "savedKey"). */
    val savedKey: String
        get() = preferences.getString("savedKey", "") ?: ""

    /**
     * Read again on each access, so a nickname saved after onCreate shows up the next time it is
     * read. A missing key gives "".
     */
    val nickname: String
        get() = preferences.getString("nickname", "") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_setting)
        preferences = getSharedPreferences("AppOptions", MODE_PRIVATE)
        // A null currentUser leaves uid as "", and that is what the id field then shows.
        uid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        findViewById<TextView>(R.id.text_uid)!!.text = uid
        findViewById<TextView>(R.id.text_nickname)!!.text = nickname
        // The lambda reads nickname at click time. It passes again=false, so the warning line
        // stays hidden on the first prompt.
        findViewById<View>(R.id.text_nickname)!!.setOnClickListener { requestSetUserName(nickname, uid, false) }
        // A button's index here is its action number: text_uid is 0, button_policy 2,
        // button_force_close 9. Reordering this array changes what each button does.
        val buttons = intArrayOf(
            R.id.text_uid, R.id.button_agreement, R.id.button_policy, R.id.button_trans_key,
            R.id.button_notification_settings, R.id.button_overlay_permission, R.id.button_app_details,
            R.id.button_app_clear, R.id.button_sign_out, R.id.button_force_close
        )
        buttons.forEachIndexed { action, id -> findViewById<View>(id)!!.setOnClickListener(AppSettingClickListener2(this, action)) }
        findViewById<View>(R.id.button_app_info)!!.setOnClickListener { startActivity(Intent(this, AppInfoActivity::class.java)) }
        // These three buttons also got click actions 7, 8 and 9 above. A short press and a long
        // press reach different listeners.
        findViewById<View>(R.id.button_app_clear)!!.setOnLongClickListener(SettingsLongClickListener(this, 0))
        findViewById<View>(R.id.button_sign_out)!!.setOnLongClickListener(SettingsLongClickListener(this, 1))
        findViewById<View>(R.id.button_force_close)!!.setOnLongClickListener(SettingsLongClickListener(this, 2))
        val subscribe = findViewById<CompoundButton>(R.id.switch_subscribe)!!
        // Defaults to checked when the flag has never been saved.
        subscribe.isChecked = preferences.getBoolean("subscribe", true)
        subscribe.setOnCheckedChangeListener(CheckChangeListener(this))
    }

    /** Asks for a nickname; [again] shows that the last one could not be used. */
    fun requestSetUserName(nickname: String, uid: String, again: Boolean) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_nickname, null)
        val input = view.findViewById<EditText>(R.id.edit_nickname)!!
        val accent = view.findViewById<TextView>(R.id.text_nickname_accent)!!
        input.setText(nickname)
        // Shown only when again is true, to mark that the previous nickname was not accepted.
        accent.visibility = if (again) View.VISIBLE else View.GONE
        // ConfirmActionListener gets the input field, the warning view and uid for when OK is
        // pressed. Cancel has no listener, so it only closes the dialog.
        AlertDialog.Builder(this).setTitle(R.string.text_set_nickname).setView(view)
            .setPositiveButton(android.R.string.ok, ConfirmActionListener(input, accent, this, uid))
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    /** Shows the user id with the transfer key kept for it. */
    fun transKey(key: String, uid: String, again: Boolean) {
        // The message puts uid on the first line and the key on the second.
        AlertDialog.Builder(this).setTitle(R.string.text_trans_key).setMessage(uid + "\n" + key)
            .setPositiveButton(android.R.string.ok, null).show()
    }
}
