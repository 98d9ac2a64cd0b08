package com.tellaren.shaksapp.ui.hub

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ResultCallback
import app.listeners.SignInFailureListener
import app.mapping.MappingDatabase
import app.mapping2.AppListManager
import app.mapping2.MappingItemDialogFragment
import app.mapping2.MappingListAdapter
import app.mapping2.MappingListCallback
import app.mapping2.MappingRemoveCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.tellaren.shaksapp.R
import java.io.File
import java.io.FileOutputStream
import java.util.TreeMap

/**
 * The online mapping list. With the argument "mappingID" (a code "i…") it shows that one shared
 * mapping; with "packageName" the shared mappings of that game (MappingListCallback kind 1); with
 * neither, the mappings this user keeps for this device model (kind 0).
 */
class MappingListFragment : Fragment() {
    lateinit var manager: PackageManager
    lateinit var progress: ProgressBar
    lateinit var textStatus: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var layoutSelect: View
    var screenRatio = 0.0
    var appName = ""
    var packageName = ""
    var selectedId = ""
    var selectedPackage = ""

    /** The server's mapping documents by id ("i" + document id), and "default" from Remote Config. */
    val mappingDataMap = HashMap<String, Map<String, Any?>>()

    /** Mapping ids by sort key (ratio difference or timestamp), the first shown first. */
    val mappingRatioMap = TreeMap<Double, String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_mapping_list, container, false)
        manager = requireContext().packageManager
        progress = root.findViewById(R.id.progress)!!
        textStatus = root.findViewById(R.id.text_status)!!
        recyclerView = root.findViewById(R.id.recycler_mapping_list)!!
        layoutSelect = root.findViewById(R.id.layout_select)!!
        // MappingListClickListener kinds 1/0 (select, cancel) come in with the mapping sheet.
        root.findViewById<Button>(R.id.button_select).setOnClickListener { selectMapping() }
        root.findViewById<Button>(R.id.button_cancel).setOnClickListener { cancelSelection() }
        val metrics = resources.displayMetrics
        screenRatio = 9.0 * maxOf(metrics.widthPixels, metrics.heightPixels) / minOf(metrics.widthPixels, metrics.heightPixels)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val code = arguments?.getString("mappingID") ?: ""
        packageName = arguments?.getString("packageName") ?: ""
        if (packageName.isNotBlank()) {
            appName = try {
                manager.getApplicationInfo(packageName, 0).loadLabel(manager).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }
        val user = Firebase.auth.currentUser
        @Suppress("UNCHECKED_CAST")
        when {
            code.length > 1 -> Firebase.firestore.document("mapping_list/${code.substring(1)}").get()
                .addOnSuccessListener(ResultCallback(this)).addOnFailureListener(SignInFailureListener(this))
            packageName.isNotBlank() ->
                MappingDatabase.queryMappingsByPackage(packageName, screenRatio, MappingListCallback(1, this) as OnCompleteListener<QuerySnapshot>)
            user == null -> {
                progress.visibility = View.GONE
                textStatus.setText(R.string.text_online_not_loaded_from_server)
            }
            else -> Firebase.firestore.collection("user_list/${user.uid}/models/${Build.MODEL}/mapping").get()
                .addOnCompleteListener(MappingListCallback(0, this) as OnCompleteListener<QuerySnapshot>)
        }
    }

    /** Keeps the app's icon as <cacheDir>/<package>.png for the rows and the sheet. */
    fun onApplicationInfoLoaded(info: ApplicationInfo) {
        val file = File(requireContext().cacheDir, info.packageName + ".png")
        if (file.exists()) return
        val icon = info.loadIcon(manager)
        val bitmap = Bitmap.createBitmap(maxOf(icon.intrinsicWidth, 1), maxOf(icon.intrinsicHeight, 1), Bitmap.Config.ARGB_8888)
        icon.setBounds(0, 0, bitmap.width, bitmap.height)
        icon.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * The list of this user's device mappings (kind 0). A row opens the mapping sheet on its server
     * copy (a backup): download puts it in the hub, remove deletes it (MappingRemoveCallback).
     */
    fun updateMappingList(rowListener: View.OnClickListener = backupClickListener) {
        recyclerView.adapter = MappingListAdapter(mappingRatioMap.values.toTypedArray(), mappingDataMap, rowListener)
    }

    /** The list of the mapping found by code (ResultCallback): a row offers its mapping to be used. */
    fun refreshMappingList() {
        updateMappingList(rowClickListener)
    }

    val backupClickListener = View.OnClickListener { row ->
        val id = row.tag.toString()
        val document = mappingDataMap[id] ?: return@OnClickListener
        val sheet = MappingItemDialogFragment()
        sheet.itemData = document as Map<String, Any>
        sheet.isOwner = false
        sheet.isBackup = true
        sheet.dismissListener = MappingRemoveCallback(this, id, document, document["packageName"].toString())
        sheet.show(parentFragmentManager, id)
    }

    val rowClickListener = View.OnClickListener { row ->
        val id = row.tag.toString()
        mappingDataMap[id]?.let { selectMapping(id, it) }
    }

    /** Nothing to show for this game: only the way back is left. */
    fun onMappingDataEmpty() {
        layoutSelect.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.button_select).visibility = View.GONE
    }

    /** Offers one mapping (the first found, for a user without an account) to be used. */
    fun selectMapping(id: String, document: Map<String, Any?>) {
        selectedId = id
        selectedPackage = document["packageName"].toString()
        textStatus.text = getString(R.string.text_online_selected_data, document["models"].toString())
        layoutSelect.visibility = View.VISIBLE
    }

    fun selectMapping() {
        val document = mappingDataMap[selectedId] ?: return
        saveDownloadedMapping(selectedId, document)
    }

    fun cancelSelection() {
        selectedId = ""
        selectedPackage = ""
        NavHostFragment.findNavController(this).popBackStack()
    }

    /**
     * Puts the mapping into the hub's list (the CSV row [id, name, package, icon, data0, label, data1,
     * …]); a shared one is counted as downloaded and copied to the user's list (MappingDatabase).
     */
    fun saveDownloadedMapping(id: String, document: Map<String, Any?>) {
        val pkg = document["packageName"].toString()
        if (MappingDatabase.isPrimaryId(id)) MappingDatabase.downloadMappingData(id) {}
        val name = if (appName.isNotBlank()) appName else document["appName"].toString()
        val row = arrayListOf(if (id == "default") pkg else id, name, pkg, File(requireContext().cacheDir, "$pkg.png").path)
        for ((i, slot) in listOf("A", "B", "X", "Y").withIndex()) {
            val data = document["data$i"] ?: continue
            row.add(data.toString())
            row.add("$pkg : $slot")
        }
        if (MappingDatabase.filePath.isBlank()) MappingDatabase.filePath = requireContext().filesDir.path + "/hub_game_data.csv"
        MappingDatabase.mappingRecords.removeAll { it[2] == pkg }
        MappingDatabase.mappingRecords.add(0, row.toTypedArray())
        MappingDatabase.saveAllMappings(MappingDatabase.mappingRecords)
        AppListManager.needsRefresh = true
        // Back to the hub, past the add-game list when the game came from there.
        val navController = NavHostFragment.findNavController(this)
        navController.popBackStack(R.id.gameListFragment, true) || navController.popBackStack()
    }

    /** Removes the user's copy on the server (and the shared one if the user wrote it). */
    fun removeMapping(id: String, pkg: String) {
        selectedId = id
        MappingDatabase.removeServerMappingData(id, pkg, MappingListCallback(2, this) as OnCompleteListener<com.google.firebase.firestore.DocumentSnapshot>)
    }

    /** The removal went through: the row leaves the list. */
    fun onTaskSucceeded() {
        mappingDataMap.remove(selectedId)
        mappingRatioMap.values.remove(selectedId)
        updateMappingList()
    }
}
