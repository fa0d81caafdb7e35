/*
 * Builds the same SET_RECT envelope that InputPanel sends, with y quoted as a string.
 */
package com.welnevia.ui.input

fun setRectJson(height: Int, y: Float, keyboardHide: Boolean) = """
{
	"moudle": "InputPanel",
	"data": {
		"action": "$SET_RECT",
		"data": {
			"height": $height,
			"y": "$y",
			"keyboard_hide": $keyboardHide
		}
	}
}
    """.trimIndent()
