/*
 * The fragment registers itself as AppListManager's progress listener when its view is built and
 * drops that link when the view goes. Scan progress arrives on another thread and is handed to
 * ScanProgressUpdater on the UI thread. showAppList fills the list with pickListener as the row
 * click. The scan, show-all and cancel actions all come from one listener class,
 * GameListClickListener, told apart by kinds 0, 1 and 2.
 */
package com.tellaren.shaksapp.ui.hub

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.mapping2.AppListAdapter
import app.mapping2.AppListManager
import app.mapping2.GameListClickListener
import app.mapping2.ScanProgressUpdater
import com.tellaren.shaksapp.R

/**
 * The add-game screen: scans the installed apps (AppListManager) and lists them; a picked app opens
 * the online mapping list for its package.
 */
class GameListFragment : Fragment(), AppListManager.ProgressListener {
    /**
     * These are set in onCreateView; reading one before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainLayout: NestedScrollView
    lateinit var messageStatus: TextView
    lateinit var buttonScan: Button
    lateinit var buttonCancel: Button
    lateinit var buttonShowAllApps: Button
    lateinit var progressLoading: ProgressBar
    lateinit var recyclerApps: RecyclerView
    @JvmField val showAllAppsListener: View.OnClickListener = GameListClickListener(this, 1)

    /** A picked row (tagged with its package name) opens the online mappings of that package. */
    val pickListener = View.OnClickListener { view ->
        val args = Bundle()
        // The clicked row's tag is read as the package name, under the same key that
        // MappingListFragment reads.
        args.putString("packageName", view.tag.toString())
        NavHostFragment.findNavController(this).navigate(R.id.mappingListFragment, args)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_game_list, container, false)
        mainLayout = root.findViewById(R.id.main_layout)
        messageStatus = root.findViewById(R.id.message_status)
        buttonScan = root.findViewById(R.id.button_scan)
        buttonCancel = root.findViewById(R.id.button_cancel)
        buttonShowAllApps = root.findViewById(R.id.button_show_all_apps)
        progressLoading = root.findViewById(R.id.progress_loading)
        recyclerApps = root.findViewById(R.id.recycler_apps)
        buttonScan.setOnClickListener(GameListClickListener(this, 0))
        buttonCancel.setOnClickListener(GameListClickListener(this, 2))
        AppListManager.progressListener = this
        return root
    }

    override fun onDestroyView() {
        // The link is cleared only if it still points here, so a newer screen that registered
        // since keeps its own.
        if (AppListManager.progressListener === this) AppListManager.progressListener = null
        super.onDestroyView()
    }

    /** Called on the scan thread; the step is shown on the UI thread. */
    override fun onProgress(currentApp: Int, totalApp: Int) {
        // With no activity attached, activity is null and this step is dropped.
        activity?.runOnUiThread(ScanProgressUpdater(currentApp, totalApp, this))
    }

    fun showAppList(apps: List<ApplicationInfo>) {
        // Each call replaces the whole adapter.
        recyclerApps.adapter = AppListAdapter(apps, pickListener)
    }
}
