package com.tellaren.shaksapp.ui.hub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tellaren.shaksapp.R
import java.util.TreeMap

/**
 * The online mapping list. Only the members that the callbacks it shares with the sign-in
 * (ResultCallback and SignInFailureListener, kind 1) use are here yet; the list itself and its
 * other callers come with the online-mapping screens.
 */
class MappingListFragment : Fragment() {
    lateinit var progress: ProgressBar
    lateinit var textStatus: TextView
    var screenRatio = 0.0

    /** The server's mapping documents by id ("i" + document id). */
    val mappingData = HashMap<String, Map<String, Any>>()

    /** Mapping ids by how far their screen ratio is from this screen's, nearest first. */
    val ratioMap = TreeMap<Double, String>()

    /** The ids in the order the list shows them. */
    val mappingIds = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_mapping_list, container, false)
        progress = root.findViewById(R.id.progress)!!
        textStatus = root.findViewById(R.id.text_status)!!
        val metrics = resources.displayMetrics
        screenRatio = 9.0 * maxOf(metrics.widthPixels, metrics.heightPixels) / minOf(metrics.widthPixels, metrics.heightPixels)
        return root
    }

    /** Puts the found mappings in list order, the nearest screen ratio first. */
    fun refreshMappingList() {
        mappingIds.clear()
        mappingIds.addAll(ratioMap.values)
    }
}
