/*
 * Handles commands for the "map" module, where the JSON payload's "action" field chooses what to
 * do. The actions create, show, hide or destroy a single MapFragment, or turn the network shade on
 * and off. The receiver holds at most one fragment at a time, so "create" does nothing while one
 * exists. "destroy" clears that reference so a later "create" builds a fresh fragment.
 */
package com.welnevia.ui.map

import android.view.View
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.datareceiver.DataReceiver
import com.selteto.common.Common
import com.selteto.common.helper.JSONHelper
import com.selteto.common.ui.hideFragment
import com.selteto.common.ui.removeFragment
import com.selteto.common.ui.setVisibility
import com.selteto.common.ui.showFragment

class MapDataReceiver : DataReceiver {

    private var mapFragment: MapFragment? = null

    override fun moduleName(): String = "map"

    /**
     * Actions not matched by the when are ignored, since it has no else branch.
     */
    override fun receiver(data: String) {
        val json = JSONHelper(data)
        when (json.getString("action")) {
            "create" -> {
                if (mapFragment == null) {
                    val fragmentActivity = Sdk.getInstance().fragmentActivity
                    mapFragment = MapFragment()
                    showFragment(fragmentActivity!!, R.id.fragment_content, mapFragment!!, true)
                }
            }
            "showProgressHUD" -> {
                Sdk.getInstance().gameWindowManager.showNetShade(true, true, true)
            }
            "hide" -> hideFragment(mapFragment)
            "show" -> showFragment(mapFragment)
            "hideProgressHUD" -> {
                Sdk.getInstance().gameWindowManager.showNetShade(false, false, false)
            }
            "destroy" -> {
                // Runs with the current activity as receiver, so setVisibility and removeFragment
                // act on it. The container is hidden before the fragment is removed.
                Common.get().activityManager.getActivity()!!.run {
                    setVisibility(R.id.fragment_content, View.GONE)
                    removeFragment(mapFragment)
                    // Clearing the reference lets the next "create" pass its null check and build
                    // a new fragment.
                    mapFragment = null
                    System.gc()
                }
            }
        }
    }
}
