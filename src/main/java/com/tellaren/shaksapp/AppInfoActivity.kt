/*
 * Shows the installed version name and hands both link buttons to AppInfoClickListener. Kind 0
 * marks the store button and kind 1 the web site button.
 */
package com.tellaren.shaksapp

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.listeners.AppInfoClickListener

/** App info: the version, the Play Store page and the web site. */
class AppInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_info)
        // Flags 0 ask only for basic info about this app's own package, which is enough for
        // versionName.
        findViewById<TextView>(R.id.text_version)!!.text =
            packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<View>(R.id.button_play_store)!!.setOnClickListener(AppInfoClickListener(this, 0))
        findViewById<View>(R.id.button_web_site)!!.setOnClickListener(AppInfoClickListener(this, 1))
    }
}
