package com.tellaren.shaksapp.ui.directions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellaren.shaksapp.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.dordavel.channel.plugin.android.ChannelIO
import app.listeners.AppLogger
import app.listeners.BundleFactory
import common.DialogClickListener
import app.listeners.DialogOptionClickListener
import gamepad2.CancelDismissListener
import app.guide.GamepadAdapter
import app.guide.GuideClickListener
import app.guide.SiteDialogListener

class GuideGamepadFragment : Fragment() {
    lateinit var recyclerView: RecyclerView

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Only the first result is checked, and requestCode is ignored. An empty result array, as
        // from a cancelled request, shows nothing. A denial shows an explanation dialog whose OK
        // button is handled by DialogOptionClickListener.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            val builder = AlertDialog.Builder(
                requireActivity()
            )
            builder.setTitle(R.string.text_title_permission)
            builder.setMessage(getString(R.string.text_permission_storage_desc))
            val decline = DialogOptionClickListener(this)
            builder.setPositiveButton(android.R.string.ok, decline)
            val dialog = builder.create()
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        Firebase.crashlytics.log("** Move to GuideGamepadFragment **")
        Firebase.analytics
            .logEvent(
                FirebaseAnalytics.Event.SCREEN_VIEW,
                BundleFactory.buildParams(
                    9,
                    FirebaseAnalytics.Param.SCREEN_NAME,
                    "GuideGamepadFragment",
                    FirebaseAnalytics.Param.SCREEN_CLASS,
                    "MainActivity"
                ).bundle
            )
        // The ChannelIO page is only set when tracking is enabled. The Firebase screen events
        // above are sent on every resume regardless.
        if (AppLogger.trackingEnabled) ChannelIO.setPage("GuideGamepadFragment")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_guide_gamepad, container, false)
        recyclerView = view.findViewById(R.id.gamepad_list)
        val gridLayoutManager: GridLayoutManager
        // The column count is chosen once, from the orientation at inflation: 5 columns in
        // landscape and 3 in portrait.
        gridLayoutManager =
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
            ) {
                GridLayoutManager(requireActivity(), 5)
            } else {
                GridLayoutManager(requireActivity(), 3)
            }
        recyclerView.setLayoutManager(gridLayoutManager)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bundle = arguments
        // Missing arguments make this comparison false, so the longer nine-entry list is the
        // default.
        if (bundle?.getInt("view.id", 0) == R.id.menu_video_guide) {
            // texts and listeners both hold six entries in matching positions. A new title needs a
            // listener at the same index.
            val texts = arrayOf(
                "", "", "", "", "", ""
            )
            texts[0] = getString(R.string._s1_plus)
            texts[1] = getString(R.string._s2_old)
            texts[2] = getString(R.string._s2_ios)
            texts[3] = getString(R.string._s3)
            texts[4] = getString(R.string._s5)
            texts[5] = getString(R.string.title_hub)
            val listeners = arrayOf<View.OnClickListener?>(
                GuideClickListener(this, 0x00),
                GuideClickListener(this, 0x06),
                GuideClickListener(this, 0x07),
                GuideClickListener(this, 0x08),
                GuideClickListener(this, 0x09),
                GuideClickListener(this, 0x0A),
            )
            val viewAdapter: RecyclerView.Adapter<*> =
                GamepadAdapter(
                    this,
                    texts,
                    listeners
                )
            recyclerView.setAdapter(viewAdapter)
        } else {
            // Same pairing rule as above with nine entries. Reordering one array without the other
            // attaches titles to the wrong actions.
            val texts = arrayOf(
                "", "", "", "", "", "", "", "", ""
            )
            texts[0] = getString(R.string._s0)
            texts[1] = getString(R.string._s1_old)
            texts[2] = getString(R.string._s1_plus)
            texts[3] = getString(R.string._s2_old)
            texts[4] = getString(R.string._s2_ios)
            texts[5] = getString(R.string._s3)
            texts[6] = getString(R.string._s5)
            texts[7] = getString(R.string.app_name)
            texts[8] = getString(R.string.title_hub)
            val listeners = arrayOf<View.OnClickListener?>(
                GuideClickListener(this, 0x0B),
                GuideClickListener(this, 0x0C),
                GuideClickListener(this, 0x0D),
                GuideClickListener(this, 0x0E),
                GuideClickListener(this, 0x01),
                GuideClickListener(this, 0x02),
                GuideClickListener(this, 0x03),
                GuideClickListener(this, 0x04),
                GuideClickListener(this, 0x05),
            )
            val viewAdapter: RecyclerView.Adapter<*> =
                GamepadAdapter(
                    this,
                    texts,
                    listeners
                )
            recyclerView.setAdapter(viewAdapter)
        }
    }

    fun openUrlFromConfig(urlKey: String) {
        val url = Firebase.remoteConfig[urlKey].asString()
        // Blank values, including whitespace-only ones, count as missing. They show the "check
        // internet" dialog instead of launching a link.
        if (!url.isBlank()) {
            val intent = Intent(Intent.ACTION_VIEW)
            val containsPdf =
                url.contains(".pdf")
            val uri = Uri.parse(url)
            if (containsPdf) {
                // setDataAndType is used because setting data and type separately would clear each
                // other. Any URL containing ".pdf", even in a query string, is opened as a PDF.
                intent.setDataAndType(uri, "application/pdf")
            } else {
                intent.data = uri
            }
            // This throws ActivityNotFoundException if no installed app handles the URI.
            startActivity(intent)
        } else {
            val builder = AlertDialog.Builder(
                requireActivity()
            )
            // This local shadows the fragment's context property. It falls back to the host
            // activity when the fragment is detached, so the dialog strings below can still be
            // resolved.
            var context: Context? = context
            if (context == null) {
                context = requireActivity()
            }
            // Check for metered network
            if (isNetworkMetered(context)) {
                Firebase.remoteConfig
                    .a()
            }
            builder.setTitle(context.getString(R.string.popup_check_internet))
            builder.setMessage(
                context.getString(R.string.popup_cannot_open_link_desc) +
                        context.getString(R.string.site_shaks)
            )
            val ok =
                SiteDialogListener(context, 0)
            builder.setPositiveButton(android.R.string.ok, ok)
            val cancel = CancelDismissListener.cancelAction
            builder.setNegativeButton(R.string.no, cancel)
            val dialog = builder.create()
            dialog.show()
        }
    }

    fun openRemoteLink(remoteKey: String, defRes: Int) {
        val url = Firebase.remoteConfig[remoteKey].asString()
        // A blank remote value falls back to the string resource defRes, so this path always
        // launches a link.
        if (url.isBlank()) {
            val fallback = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(defRes))
            )
            startActivity(fallback)
        } else {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    companion object {
        const val defaultIndex: Int = 0

        /**
         * This returns the system's metered flag for the active network and logs it first.
         */
        fun isNetworkMetered(context: Context): Boolean {
            val connManager: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            Log.i("GuideGamepadFragment", "checkNetwork: Network is ${connManager.isActiveNetworkMetered}")
            return connManager.isActiveNetworkMetered
        }

        fun openLink(context: Context, url: String?) {
            // A null URL shows the "check internet" dialog. Any non-null value is launched as-is.
            if (url != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                // A URL containing ".pdf" gets the PDF type unless it is on notion.so. Those links
                // open with the data alone, so a regular viewer handles them.
                if (url.contains(".pdf") && !url.contains("notion.so")
                ) {
                    intent.setDataAndType(
                        Uri.parse(url),
                        "application/pdf"
                    )
                } else {
                    intent.data = Uri.parse(url)
                }
                context.startActivity(intent)
            } else {
                // Check for metered network
                if (isNetworkMetered(context)) {
                    Firebase.remoteConfig
                        .a()
                }
                val builder = AlertDialog.Builder(context)
                builder.setTitle(context.getString(R.string.popup_check_internet))
                builder.setMessage(
                    context.getString(R.string.popup_cannot_open_link_desc) +
                            context.getString(R.string.site_shaks)
                )
                val ok =
                    SiteDialogListener(context, 1)
                builder.setPositiveButton(android.R.string.ok, ok)
                val cancel: DialogClickListener = DialogClickListener.cancelAction
                builder.setNegativeButton(R.string.no, cancel)
                val dialog = builder.create()
                dialog.show()
            }
        }

        fun requestStoragePermission(activity: Activity): Boolean {
            val permission = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // Returns false right after prompting. The user's answer arrives later through the
            // activity's permission callback with request code 1, so callers must not treat false
            // as a final denial.
            if (permission == PackageManager.PERMISSION_DENIED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                    activity, arrayOf<String>(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    1
                )
                return false
            }
            Firebase.crashlytics
                .log("DEBG: AppPermission: Already has permission to write to external storage")
            return true
        }
    }
}
