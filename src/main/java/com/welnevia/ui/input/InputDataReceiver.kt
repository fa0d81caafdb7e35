/*
 * Passes InputPanel messages to a single panel, which is created on CREATE_EDIT and dropped after
 * REMOVE_EDIT.
 */
package com.welnevia.ui.input

import android.util.Log
import com.welnevia.datareceiver.DataReceiver
import com.selteto.common.helper.JSONHelper

class InputDataReceiver : DataReceiver {
    private var inputPanel: InputPanel? = null
    override fun moduleName(): String = "InputPanel"

    override fun receiver(data: String) {

        val jsonObject = JSONHelper(data)
        val action = jsonObject.getString("action")
        Log.d("InputPanel", "receiver action=$action data=$data")

        // Messages that arrive before a create are ignored; a second create reuses the existing
        // panel.
        if (CREATE_EDIT == action && inputPanel == null) {
            inputPanel = InputPanel()
        }
        inputPanel?.receiverData(data)
        // The removal reaches the panel first, so it detaches its views before the reference is
        // dropped.
        if (REMOVE_EDIT == action) {
            inputPanel = null
        }
    }
}
