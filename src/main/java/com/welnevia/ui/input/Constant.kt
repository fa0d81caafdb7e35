/*
 * Action names and state codes exchanged with the Unity side of the input panel; InputPanel
 * matches and sends the same strings as literals.
 */
package com.welnevia.ui.input

const val ON_FOCUS = "ON_FOCUS"

const val GET_NAVIGATION_BAR_HEIGHT = "GET_NAVIGATION_BAR_HEIGHT"

const val SET_RECT = "SET_RECT"

const val KEYBOARD_STATUS = "KEYBOARD_STATUS"

const val KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT"

const val HIDDENTOSHOW_EDIT = "HIDDENTOSHOW_EDIT"

const val REMOVE_EDIT = "REMOVE_EDIT"

const val PACKUP_EDIT = "PACKUP_EDIT"

const val CREATE_EDIT = "CREATE_EDIT"

const val CHANGE_TEXT = "CHANGE_TEXT"

const val ENTER_CLICK = "ENTER_CLICK"
const val HIDDEN_EDIT = "HIDDEN_EDIT"
const val BUTTON_ACTION = "BUTTON_ACTION"
const val POPUP_EDIT = "POPUP_EDIT"


/**
 * InputPanel keeps these values in stated, and GET_STATED returns the current one.
 */
const val STATED_DESTROY = "0"
const val STATED_CREATE = "1"
const val STATED_PICK_UP = "2"
const val STATED_POPUP = "3"
const val STATED_HIDE = "4"

/**
 * The action string differs from the constant name.
 */
const val VIEW_STATUS = "GET_STATED"

const val SET_TEXT = "SET_TEXT"

const val ADD_TEXT = "ADD_TEXT"

const val SET_KEYBOARD_HEIGHT = "SET_KEYBOARD_HEIGHT"

const val UPDATE_BUTTON = "UPDATE_BUTTON"
