@file:JvmName("BridgeFragmentKt")

package com.welnevia.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welnevia.R
import com.welnevia.gateway.GatewayManager

/**
 * This constant is private to the file, so it does not clash with other TAG constants in the
 * package.
 */
private const val TAG = "BridgeFragment"

/**
 * Start destination of the nav graph: an empty page over the Unity view that the native screens
 * pop back to. Its first appearance starts the shell (splash and gateway).
 */
class BridgeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bridge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated")
        GatewayManager.getInstance().init(requireActivity())
    }
}
