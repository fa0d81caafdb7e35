/*
 * Base for helpers attached to the panel's text field: they get every text callback, the
 * CHANGE_TEXT data through getResultData, and a hidePanel call when the panel hides.
 */
package com.welnevia.ui.input

import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import org.json.JSONException
import org.json.JSONObject

abstract class InputChangListener(private val inputPanelLayout: ViewGroup, private val inputEditText: EditText) : TextWatcher {
    @Throws(JSONException::class)
    abstract fun getResultData(jsonObject: JSONObject)

    abstract fun hidePanel()
}
