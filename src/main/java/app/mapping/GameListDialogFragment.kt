/*
 * Shows a bottom sheet with two tabs: a local list of gamepad mapping records and an online list
 * of mappings for the target package. onViewCreated binds the lateinit views and listeners, and it
 * must run before onResume, which reads them. onResume rebuilds the local list from
 * MappingDatabase.mappingRecords, putting the target package's records first. If tracking is
 * allowed, it then works out the screen ratio, drops a stale per-package cache file and starts a
 * query. That query's OnlineListCallback fills mappingMap and onlineRatioMap and sets the online
 * adapter.
 */
package app.mapping

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.listeners.AppLogger
import app.mapping2.GamepadListAdapter
import com.tellaren.shaksapp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.text.SimpleDateFormat

class GameListDialogFragment : BottomSheetDialogFragment() {

    @JvmField var selectionListener: SelectionListener? = null
    var packageName: String? = null

    /**
     * Position of the last selected tab; the tab listener only switches layouts for positions 0
     * and 1.
     */
    var selectedTab = 0
    @JvmField var unusedIndex = 0
    @JvmField var lastGameId = ""
    lateinit var tab: TabLayout
    lateinit var radioGroup: RadioGroup
    lateinit var layoutGameList: NestedScrollView
    lateinit var layoutOnlineList: NestedScrollView
    lateinit var recyclerViewGameList: RecyclerView
    /**
     * Rebuilt on every onResume from MappingDatabase rows, and handed to the local list adapter.
     */
    val gameItems = ArrayList<Array<String>>()
    lateinit var onlineWait: View
    lateinit var recyclerOnlineList: RecyclerView
    /**
     * Filled by OnlineListCallback: each key is an entry's distance from this screen's ratio plus
     * a small offset, and each value is a mappingMap key.
     */
    val onlineRatioMap = HashMap<Double, String>()
    /**
     * Keyed by "i" plus the online document id. Entries stay across resumes, so a document already
     * stored is skipped on later results.
     */
    @JvmField val mappingMap = HashMap<String, Map<String, Any?>>()
    @JvmField var tabTitles: MutableList<String> = mutableListOf("", "", "", "")
    lateinit var buttonOK: Button
    lateinit var imageView: ImageView
    lateinit var textDesc: TextView

    override fun onStart() {
        super.onStart()
        // Setting the state in onStart, once the dialog exists, opens the sheet fully rather than
        // at its peek height.
        val behavior = (dialog as BottomSheetDialog).behavior
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.isFitToContents = true
        behavior.isDraggable = true
    }

    override fun onResume() {
        super.onResume()

        // Clearing first keeps repeated resumes from adding the same rows twice.
        gameItems.clear()
        val mappingRecords = MappingDatabase.mappingRecords
        Firebase.crashlytics.log("INFO: reader_size:  is ${mappingRecords.size}")
        for (mappingData: Array<String> in mappingRecords) {
            Firebase.crashlytics.log("INFO: reader_data: onResume: ${mappingData[0]}")

            // Any record whose fifth field contains this fixed value is left out of the list.
            if (mappingData[4].contains("a5000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000")) continue

            // Rows for the target package are inserted at index 0. Matching rows A then B
            // therefore end up as B, A at the top, ahead of all other rows in their source order.
            if (mappingData[2] == packageName)
                gameItems.add(0, mappingData)
            else gameItems.add(mappingData)
        }

        // gameClickListener already exists here, because property initializers run when the
        // fragment is constructed.
        recyclerViewGameList.adapter = GamepadListAdapter(gameItems, gameClickListener, null)

        if (AppLogger.isTrackingAllowed()) {
            // From Android R on, the display comes from the activity; older versions use the
            // window manager's default display.
            val display: Display = if (AppLogger.isAtLeastR()) {
                requireActivity().display!!
            } else {
                requireActivity().windowManager.defaultDisplay
            }
            val mode = display.mode

            // The long side times 9 over the short side gives the "x:9" width. For example,
            // 2400x1080 gives 2400*9/1080 = 20.0, and 1920x1080 gives 16.0.
            val screenRatio = maxOf(mode.physicalWidth, mode.physicalHeight) * 9.0 / minOf(mode.physicalWidth, mode.physicalHeight)

            // One cache file per package in the app's cache directory; OnlineListCallback rewrites
            // it from the lines builder.
            val files = File("${requireContext().cacheDir}/result_$packageName.txt")
            if (files.exists()) {
                // The cached result is only kept for the day it was written
                SimpleDateFormat("MM-dd").format(files.lastModified()).also {
                    AppLogger.logInfo("taskLoadMappingList", "File Edited $it = Today: ${AppLogger.getMonthDay()}")
                    if (it != AppLogger.getMonthDay()) {
                        files.delete()
                    }
                }
            }

            // Passed to the callback, which appends one JSON line per new document and writes the
            // result to the cache file.
            val lines = java.lang.StringBuilder()
            onlineWait.visibility = View.VISIBLE

            // With no packageName, no query is made and only a log line is written.
            packageName?.let {
                MappingDatabase.queryMappingsByPackage(
                    it, screenRatio, OnlineListCallback(files, this, screenRatio, lines)
                )
            } ?: Log.i("MILDF", "onResume: No Target PackageName.")
        } else {
            // Without tracking consent, the online list and its waiting view are hidden and a
            // toast is shown instead.
            Toast.makeText(context, R.string.text_error_service_for_online_user, Toast.LENGTH_LONG).show();
            onlineWait.visibility = View.GONE
            recyclerOnlineList.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The lateinit fields are assigned here; each `!!` throws if the inflated layout lacks
        // that id.
        tab = view.findViewById<TabLayout>(R.id.tabLayout)!!
        radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)!!
        layoutGameList = view.findViewById<NestedScrollView>(R.id.tab2_gamelist)!!
        layoutOnlineList = view.findViewById<NestedScrollView>(R.id.tab3_online_list)!!

        recyclerViewGameList = view.findViewById<RecyclerView>(R.id.game_list)!!
        recyclerOnlineList = view.findViewById<RecyclerView>(R.id.online_list)!!
        onlineWait = view.findViewById<View>(R.id.online_waiting)!!

        layoutGameList.visibility = View.VISIBLE
        layoutOnlineList.visibility = View.GONE

        imageView = view.findViewById<ImageView>(R.id.imageView)!!
        textDesc = view.findViewById<TextView>(R.id.text_desc)!!
        // buttons
        buttonOK = view.findViewById<Button>(R.id.button_load)!!
        buttonOK.setOnClickListener(loadButtonListener)
        // Load stays disabled until the tab listener fires for tab 0 or 1.
        buttonOK.isEnabled = false
        view.findViewById<Button>(R.id.button_cancel)!!.setOnClickListener(OptionClickListener(this, 0))

        val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab keeps the previous selection; other positions leave layouts and the
                // button unchanged, but the sheet is still expanded.
                tab?.let { selectedTab = it.position }
                when (selectedTab) {
                    0 -> {
                        layoutGameList.visibility = View.VISIBLE
                        layoutOnlineList.visibility = View.GONE
                        buttonOK.isEnabled = true
                    }
                    1 -> {
                        layoutGameList.visibility = View.GONE
                        layoutOnlineList.visibility = View.VISIBLE
                        buttonOK.isEnabled = true
                    }
                }
                (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        }
        tab.addOnTabSelectedListener(onTabSelectedListener)
        // Typed as LinearLayoutManager so it can also hold a GridLayoutManager. A separate
        // instance is built because a RecyclerView rejects a layout manager already attached to
        // another one.
        val next: LinearLayoutManager
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerViewGameList.layoutManager = GridLayoutManager(context, 2)
            next = GridLayoutManager(context, 2)
        } else {
            recyclerViewGameList.layoutManager = LinearLayoutManager(context)
            next = LinearLayoutManager(context)
        }
        recyclerOnlineList.layoutManager = next

        radioGroup.setOnCheckedChangeListener(RadioCheckListener(this, view))
    }

    /**
     * The integer tells OptionClickListener which source it serves: 0 is cancel, 1 is local items,
     * 2 is online items and 3 is the load button.
     */
    val gameClickListener = OptionClickListener(this, 1)
    val onlineClickListener = OptionClickListener(this, 2)
    val loadButtonListener = OptionClickListener(this, 3)

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_item_list_dialog_list_dialog, container, false
        )
        return view
    }

    /**
     * Receives a single image URL string from whoever is set as selectionListener.
     */
    interface SelectionListener {
        fun onSelected(imageUrl: String)
    }

    companion object {

        const val REQUEST_CODE_NONE = 0
    }
}
