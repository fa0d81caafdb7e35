package com.welnevia.ui.input

private const val TAG = "InputPanel"
private const val TAG_MORE = "more"
private const val TAG_SEND = "send"
private const val TAG_EMOJI = "emoji"
private const val TAG_LABA = "laba"

private const val TOOLBAR_INPUT_TOKEN = "input"
private const val CHANNEL_SYSTEM = 9
private const val PANEL_HEIGHT = 106
private const val DISABLED_INPUT_TEXT = "Cannot send messages"
