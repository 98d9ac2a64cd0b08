package com.tellaren.shaksapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.listeners.ClickHandler2

/**
 * Shown when the add-gamepad screen has paired a gamepad. Its back button goes back through the
 * activity (ClickHandler2 kind 0).
 */
class ConnectedGamepadFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_connected_gamepad, container, false)
        view.findViewById<View>(R.id.button_back)!!.setOnClickListener(ClickHandler2(this))
        return view
    }
}
