package com.tellaren.shaksapp.ui.directions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.listeners.ClickHandler2
import com.tellaren.shaksapp.R

/**
 * The Directions tab (destination navigation_directions): one row per support link. Each row
 * opens its Remote Config link, or its link_* string when that is blank (ClickHandler2 kind 1).
 */
class DirectionsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_directions, container, false)
        val rows = intArrayOf(
            R.id.menu_all_game_list, R.id.menu_game_list, R.id.menu_gamepad_manual,
            R.id.menu_mapping_list, R.id.menu_video_guide
        )
        for (row in rows) view.findViewById<View>(row)!!.setOnClickListener(ClickHandler2(this))
        return view
    }
}
