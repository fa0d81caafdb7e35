/*
 * Runs a native input panel for a Unity caller. receiverData turns JSON actions into calls, and
 * create or createToolbarFromList attaches the layout already in the activity, styles it and binds
 * its buttons. The text watcher, button clicks, keyboard callbacks and height checks all answer
 * through sendDataToUnity. A CREATE_EDIT must come first, because the other actions reach the
 * views through inputPanelLayout and editText, which stay null until then and again after
 * REMOVE_EDIT. The mutable fields, mainly stated, isPopup, imageDataList and
 * inputChangListenerList, are shared by these paths. Each create makes an InputPanelPopup that
 * reports keyboard height and lifts the panel through animator.
 */
package com.welnevia.ui.input

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welnevia.R
import com.welnevia.permission.checkPermission
import com.welnevia.permission.requestRecordAudioPermission
import com.welnevia.ui.NativeInterface
import com.welnevia.utils.getThemeDrawable
import com.selteto.common.Common
import com.selteto.common.helper.CommonHelper
import com.selteto.common.helper.DeviceHelper

import org.json.JSONArray
import org.json.JSONObject

private const val TAG = "InputPanel"
private const val TAG_MORE = "more"
private const val TAG_SEND = "send"
private const val TAG_EMOJI = "emoji"
private const val TAG_LABA = "laba"

private const val TOOLBAR_INPUT_TOKEN = "input"
/**
 * Channel 9 is the value for which createToolbarFromList never shows the text field.
 */
private const val CHANNEL_SYSTEM = 9
private const val PANEL_HEIGHT = 106
/**
 * Same text as the fallback disabled label, which bindToolbarIcon refuses to turn into an icon.
 */
private const val DISABLED_INPUT_TEXT = "Cannot send messages"

/**
 * Holds one panel at a time; a second create reuses the attached layout and edit text but rebuilds
 * buttons, listeners and the keyboard popup.
 */
class InputPanel {
    // 输入框面板布局
    var inputPanelLayout: ViewGroup? = null
    private var inputPanelContent: ViewGroup? = null
    /**
     * Written only by the keyboard-height callbacks, where anything below 200 px counts as hidden,
     * and sent as keyboard_hide in SET_RECT.
     */
    private var isKeyboardHide = true// 键盘是否隐藏
    /**
     * Duration in milliseconds for every panel slide this class starts.
     */
    private val animatorTime = 125
    private var editText: EditText? = null
    /**
     * These three defaults are replaced from the create JSON by initEditText; the watcher trims
     * text past maxLineCount lines and caps the visible box at showLineCount lines.
     */
    private var maxLineCount: Int = 10// 输入框最大行数
    private var showLineCount: Int = 3// 显示行数
    private var characterLimit = 200// 文本最大字符限制
    /**
     * Holds one of the STATED_* codes: 1 after create, 2 packed up, 3 keyboard up, 4 hidden, 0
     * after removal.
     */
    private var stated: String = "0";//面板状态
    /**
     * Remembers whether the keyboard was last requested open, so showPanel can restore that mode
     * after a hide.
     */
    private var isPopup = false //是否是弹出状态
    var voiceRecordView: VoiceRecordView? = null // 语音录制视图
    private var inputPanelPopup: InputPanelPopup? = null
    /**
     * Holds an entry for every bound button; those with a selectedImage act as a group in
     * setImageAndFind. It is cleared on each create and on removal.
     */
    private val imageDataList: ArrayList<ImageData> = ArrayList()
    /**
     * A null selectedImage marks a button that never toggles, and setImageAndFind leaves such
     * entries alone.
     */
    data class ImageData(
        val tag: String,
        val defaultImage: Int,
        val selectedImage: Int?,
        var isSelected: Boolean = false,
        val imageView: ImageView
    )
    /**
     * Main-thread handler for the delayed height checks in sendHeightChange.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Last panel height without the friend list; SET_RECT is sent only when this value changes.
     */
    private var lastInputPanelHeight = 0 // 之前面板高度
    /**
     * Gets every TextWatcher callback forwarded by textWatcher, plus getResultData and hidePanel;
     * each create replaces its MentionFriend entry.
     */
    private val inputChangListenerList = mutableListOf<InputChangListener>()

    // 设备显示尺寸
    private val displaySize by lazy { DeviceHelper.getDisplaySize() }
    // 获取Activity引用
    internal val activity: Activity by lazy { Common.get().activityManager.activity }

    // 输入框文本监听器
    @SuppressLint("SetTextI18n")
    private val textWatcher = object : TextWatcher {
        var lastText = ""
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            if(s!=null){
                lastText = s.toString()
            }
            // Listeners see every callback before the local handling below.
            inputChangListenerList.forEach {
                it.beforeTextChanged(s, start, count, after)
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            inputChangListenerList.forEach {
                it.onTextChanged(s, start, before, count)
            }
        }

        override fun afterTextChanged(editable: Editable?) {
            // Listeners get afterTextChanged even for an edit that the line limit below then
            // undoes.
            inputChangListenerList.forEach {
                it.afterTextChanged(editable)
            }

            if(editable==null){
                return
            }
            val text = editable.toString()
            // When an edit pushes past maxLineCount lines, one character is removed: the one just
            // before a collapsed caret inside the text, otherwise the last one. For example, with
            // 40 characters and the caret at 25, index 24 is removed.
            if(editText!!.lineCount > maxLineCount){
                var str = editable.toString()
                val cursorPosition = editText!!.selectionStart
                if(cursorPosition == editText!!.selectionEnd && cursorPosition < str.length && cursorPosition >= 1){
                    val prefix = str.substring(0, cursorPosition - 1)
                    val suffix = str.substring(cursorPosition)
                    str = prefix + suffix
                }else{
                    str = str.substring(0, editable.length - 1)
                }

                // setText runs this watcher again on the shorter text, so another character goes
                // if the count is still over; the caret lands at the end and the over-limit text
                // is never reported.
                editText!!.setText(str)
                editText!!.setSelection(editText!!.text.length)
                return
            }
            val inputPanelTextParent = inputPanelLayout?.findViewById<MaxHeightLinearLayout>(R.id.input_et_parent)
            // Past showLineCount lines, the box is capped at the bottom of line showLineCount, for
            // example 180 px for 3 lines of 60 px; a value of 0 lifts the cap.
            if(editText!!.lineCount > showLineCount){
                inputPanelTextParent?.setMaxLintHeight(editText!!.layout.getLineBottom(showLineCount - 1))
            }else{
                inputPanelTextParent?.setMaxLintHeight(0)
            }
            // CHANGE_TEXT carries the text, its length, the line count and the box height; the
            // height may come from before this edit's layout pass.
            val unityData = JSONObject()
            unityData.put("action", "CHANGE_TEXT")
            val data = JSONObject()
            data.put("text", text)
            data.put("text_count", editable.length)
            data.put("line_count", editText?.lineCount)
            data.put("height", inputPanelTextParent?.height)
            unityData.put("data", data)

            // Listeners get the data object before it is sent to Unity.
            inputChangListenerList.forEach {
                it.getResultData(data)
            }
            sendDataToUnity(unityData.toString())
            // A grown or shrunk text box changes the panel height, so a height check is scheduled.
            sendHeightChange()
        }
    }

    /**
     * Parses one message and dispatches on its action; malformed JSON or a missing action throws.
     * The names match the constants in Constant.kt, and most branches need an earlier CREATE_EDIT
     * to have any effect.
     */
    fun receiverData(data: String) {
        // 处理接收到的Unity数据
        val json = JSONObject(data)
        val action = json.getString("action")

        when (action) {
            "CREATE_EDIT" -> {
                // 创建编辑面板
                val jsonData = json.getJSONObject("data")
                // Without panel_type, the message uses the toolbar-list format (channel and list);
                // with it, the message uses the typed layout of create.
                if (!jsonData.has("panel_type")) {
                    val channel = jsonData.optInt("channel", 0)
                    createToolbarFromList(channel, jsonData)
                } else {
                    create(jsonData)
                }
            }
            "REMOVE_EDIT" -> {
                // 销毁编辑面板
                detachLayout()
            }
            "PACKUP_EDIT" -> {
                // 收起键盘
                packUp()
            }
            "POPUP_EDIT" -> {
                // 弹出键盘
                popup()
            }
            "HIDDEN_EDIT" -> {
                // 隐藏输入面板
                hidePanel()
            }
            "HIDDENTOSHOW_EDIT" -> {
                // 从隐藏状态显示
                showPanel(animatorTime)
            }
            "SET_TEXT" -> {
                // 设置文本
                val jsonData = json.getJSONObject("data")
                setText(jsonData)
            }
            "ON_FOCUS" -> {
                // 获取焦点
                editText?.requestFocus()
            }
            "KEYBOARD_STATUS" -> {
                // 设置键盘显示状态
                showKeyboard(json.getJSONObject("data").getBoolean("show"))
            }
            "SET_RECT" -> {
                // 设置矩形区域
                val y = json.getJSONObject("data").getDouble("y")
                setRect(y)
            }
            "GET_STATED" ->{
                // Answered at once with the current state code, quoted as a string.
                sendDataToUnity("{\"action\":\"GET_STATED\", \"data\": {\"stated\": \"$stated\"}}")
            }
            "ADD_TEXT"->{
                val jsonData = json.getJSONObject("data")
                insertText(jsonData)
            }
            "Voice_SDKPerpared" ->{
                // Hides the loading indicator in the voice record view, if one has been created.
                voiceRecordView?.findViewById<View?>(R.id.voice_send_loading)?.visibility = View.INVISIBLE
            }
            "UPDATE_BUTTON" ->{
            }
            else -> {
                // 未知action
            }
        }
    }

    // 隐藏面板
    private fun hidePanel(){
        // The keyboard closes first. The panel then slides down by its own height (500 px if there
        // is no layout), which leaves it below its resting place, and the listeners are told.
        showKeyboard(false)
        // 设置面板状态
        setStated("4")
        Log.e("InputPanel", "hidePanel: ")
        // 执行动画，隐藏面板
        animator(inputPanelLayout?.height?.toFloat() ?: 500f, animatorTime)
        inputChangListenerList.forEach {
            it.hidePanel()
        }
    }

    // 显示面板
    private fun showPanel(animatorTime: Int){
        Log.e("InputPanel", "showPanel: $isPopup")
        // Coming back from hidden, the keyboard reopens if it was up; otherwise the panel slides
        // to rest and packs up.
        if(isPopup){
            popup()
        }else{
            animator(0f, animatorTime)
            packUp()
        }
    }

    /**
     * Sets state 3 even when showKeyboard returns early because the edit text is not visible.
     */
    private fun  popup(){
        // 执行弹出操作
        isPopup = true
        // 设置面板状态
        setStated("3")
        // 显示键盘
        showKeyboard(true)
    }
    /**
     * Clearing isPopup here means a later show after a hide keeps the keyboard closed.
     */
    private fun  packUp(){
        // 执行收起操作
        isPopup = false
        // 设置面板状态
        setStated("2")
        // 隐藏键盘
        showKeyboard(false)
    }

    // 设置文本
    private fun setText(jsonObject: JSONObject) {
        // A missing text key throws. Setting the text fires the watcher, so a CHANGE_TEXT goes
        // back to Unity; the caret then moves to the end.
        editText?.setText(jsonObject.getString("text"))
        editText?.let {
            val length = it.text?.length ?: 0
            it.setSelection(length)  // 设置光标位置到文本末尾
        }
    }

    private fun insertText(dataJSON: JSONObject) {
        val text = dataJSON.optString("text","")
        // Inserts at the start of the current selection, and the edit passes through textWatcher
        // just like typing; a missing text key inserts an empty string.
        val cursorPosition: Int? = editText?.selectionStart
        editText?.text?.insert(cursorPosition ?: 0, text)
    }

    // 设置面板位置
    private fun setRect(yDouble: Double) {
        // y is a fraction of display height, and the translation is (y - 1) times that height. A
        // 2000 px display with y 0.6 gives -800, lifting the panel 800 px; y 1.0 gives 0, its
        // resting place.
        val currentY = displaySize.y * yDouble - displaySize.y

        Log.e("InputPanel", "receiverData: ${displaySize.y}  $yDouble $currentY")
        val orientation = activity.resources.configuration.orientation
        animator(currentY.toFloat(), animatorTime)
    }

    // 创建编辑面板
    @SuppressLint("SetTextI18n")
    private fun createToolbarFromList(channel: Int, jsonObject: JSONObject) {
        // 设置面板状态
        setStated("1")
        // panel_height is a fraction of display height and only takes effect when attachLayout
        // attaches the layout for the first time.
        val panelHeight = jsonObject.optDouble("panel_height", 0.0)
        // Cleared before binding, so entries from an earlier create do not toggle together with
        // the new buttons.
        imageDataList.clear()
        // 添加输入面板布局
        attachLayout(panelHeight)
        // 初始化编辑文本
        initEditText(jsonObject)
        val toolbarItems = parseToolbarItems(jsonObject)
        // Typing is offered only when channel is not 9 and the list has an input entry in any
        // letter case; otherwise a label replaces the field.
        val showInput = channel != 9 && toolbarItems.any { it.equals("input", ignoreCase = true) }
        // The label is the first item that is not input, not a known icon name and not a drawable,
        // so plain text in the list can serve as the message.
        val disabledText = getDisabledToolbarText(toolbarItems)

        // Order: style first, then clear all six slots, then bind only the listed items, then wire
        // touches, mentions, size and the keyboard popup.
        applyToolbarListStyle(showInput, jsonObject, disabledText, channel)
        resetToolbarButtons()
        createToolbarListButtons(toolbarItems, showInput)
        finishToolbarListCreate(jsonObject)
    }

    private fun parseToolbarItems(jsonObject: JSONObject): List<String> {
        // Accepts list as a JSONArray, as JSON array text, or as loose text split on commas; a
        // blank value gives an empty list.
        val listValue = jsonObject.opt("list")
        if (listValue is JSONArray) {
            return parseToolbarJSONArray(listValue)
        }

        val listString = jsonObject.optString("list", "")
        val trimmedListString = listString.trim()
        if (trimmedListString.isBlank()) {
            return emptyList()
        }

        // For example, ["input","xx_icon_gengduo"] parses here, while text that fails to parse
        // falls through to the split.
        val jsonArray = runCatching { JSONArray(listString) }.getOrNull()
        if (jsonArray != null) {
            return parseToolbarJSONArray(jsonArray)
        }

        // In the fallback, input, xx_icon_gengduo becomes [input, xx_icon_gengduo]; brackets,
        // surrounding quotes and empty pieces are stripped.
        return trimmedListString
            .removePrefix("[")
            .removeSuffix("]")
            .split(",")
            .map { it.trim().trim('"', '\'') }
            .filter { it.isNotEmpty() }
    }

    private fun parseToolbarJSONArray(jsonArray: JSONArray): List<String> {
        val result = mutableListOf<String>()
        for (i in 0 until jsonArray.length()) {
            // Each element is read as a string and trimmed, and blank ones are skipped.
            val item = jsonArray.optString(i, "").trim()
            if (item.isNotEmpty()) {
                result.add(item)
            }
        }
        return result
    }

    private fun getDisabledToolbarText(toolbarItems: List<String>): String? {
        // getToolbarButtonTag returns the item unchanged only for names it does not map, which is
        // how known icon names are ruled out.
        return toolbarItems.firstOrNull { item ->
            !item.equals("input", ignoreCase = true) &&
                getToolbarButtonTag(item) == item &&
                getValidResource(item) == null
        }
    }

    private fun applyToolbarListStyle(showInput: Boolean, jsonObject: JSONObject, disabledText: String?, channel: Int) {
        // Gives the toolbar look: a flat background, the sub-button row hidden and 15 dp side
        // margins. resetDefaultToolbarLayout puts the margins back for create.
        inputPanelLayout?.apply {
            // 隐藏功能按钮区，并按是否可输入调整输入区样式
            setBackgroundColor(android.graphics.Color.parseColor("#F2F4FF"))
            findViewById<LinearLayout>(R.id.input_btn_ll).visibility = View.GONE
            findViewById<LinearLayout>(R.id.input_panel_input).setPadding(0, 0, 0, CommonHelper.dpToPx(8))

            val inputCoreContent = findViewById<LinearLayout>(R.id.input_core_content)
            val coreLayoutParams = inputCoreContent.layoutParams as LinearLayout.LayoutParams
            coreLayoutParams.marginStart = CommonHelper.dpToPx(15)
            coreLayoutParams.marginEnd = CommonHelper.dpToPx(15)
            coreLayoutParams.topMargin = CommonHelper.dpToPx(8)
            inputCoreContent.layoutParams = coreLayoutParams
            inputCoreContent.gravity = Gravity.CENTER_VERTICAL

            val inputEtParent = findViewById<MaxHeightLinearLayout>(R.id.input_et_parent)
            val disabledTextView = findViewById<TextView>(R.id.input_disabled_text)
            // The voice area is always hidden here, because this path binds no voice mode.
            inputEtParent.visibility = View.VISIBLE
            findViewById<View>(R.id.input_voice_parent).visibility = View.GONE
            // With input, the field is shown and enabled; without it, the field is hidden,
            // disabled and unfocused, and the label is shown instead.
            if (showInput) {
                inputEtParent.gravity = Gravity.BOTTOM
                inputEtParent.background = resources.getDrawable(R.drawable.input_et_horizontal_bg)
                inputEtParent.setOnClickListener(null)
                disabledTextView.visibility = View.GONE
                editText?.apply {
                    visibility = View.VISIBLE
                    isEnabled = true
                }
            } else {
                inputEtParent.gravity = Gravity.CENTER_VERTICAL
                inputEtParent.background = null
                editText?.apply {
                    visibility = View.GONE
                    isEnabled = false
                    clearFocus()
                }
                // The label text comes from disabledText, else disabled_text in the JSON, else the
                // fixed default.
                disabledTextView.text = disabledText ?: jsonObject.optString("disabled_text", "Cannot send messages")
                disabledTextView.visibility = View.VISIBLE
                // On channel 9, an empty click listener makes the box clickable so taps on it are
                // consumed; on other channels the box's listener is removed.
                if (channel == 9) {
                    inputEtParent.setOnClickListener {
                    }
                } else {
                    inputEtParent.setOnClickListener(null)
                }
            }
        }
    }

    private fun resetToolbarButtons() {
        // All six slots are hidden and stripped of drawable, listener and tag, so nothing from an
        // earlier create or toolbar list lingers.
        val toolbarIds = arrayOf(
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_voice),
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_one),
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_two),
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_three),
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_four),
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_five)
        )

        toolbarIds.forEach { imageView ->
            imageView?.apply {
                visibility = View.GONE
                setImageDrawable(null)
                setOnClickListener(null)
                tag = null
            }
        }
    }

    private fun createToolbarListButtons(toolbarItems: List<String>, showInput: Boolean) {
        // Items before input fill the voice and one slots, and items after it fill slots two to
        // five. With no input, the first item goes to the voice slot, slot one stays empty and the
        // rest fill two to five; extra items are dropped. For example, [chat_icon_dalaba, input,
        // xx_icon_xiaolian, xx_icon_fasong] puts dalaba in voice, xiaolian in two and fasong in
        // three.
        val inputIndex = toolbarItems.indexOfFirst { it.equals("input", ignoreCase = true) }
        val leftItems = if (showInput && inputIndex > 0) {
            toolbarItems.take(inputIndex)
        } else {
            emptyList()
        }
        val rightItems = if (showInput) {
            toolbarItems.drop(inputIndex + 1)
        } else {
            toolbarItems
        }

        val labaItem = if (showInput) {
            leftItems.firstOrNull()
        } else {
            rightItems.firstOrNull()
        }

        bindToolbarIcon(inputPanelLayout?.findViewById(R.id.input_panel_voice), labaItem)
        bindToolbarIcon(inputPanelLayout?.findViewById(R.id.input_panel_one), leftItems.drop(1).firstOrNull())

        // Without input, the first item has already gone to the voice slot, which is why one item
        // is skipped.
        val rightStartIndex = if (showInput) 0 else 1
        val rightItemsFromLeftFour = rightItems.drop(rightStartIndex)
        val rightImageIds = arrayOf(
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_two),
            inputPanelLayout?.findViewById(R.id.input_panel_three),
            inputPanelLayout?.findViewById(R.id.input_panel_four),
            inputPanelLayout?.findViewById(R.id.input_panel_five)
        )

        rightImageIds.forEachIndexed { index, imageView ->
            bindToolbarIcon(imageView, rightItemsFromLeftFour.getOrNull(index))
        }
    }

    private fun bindToolbarIcon(imageView: ImageView?, item: String?) {
        if (imageView == null) {
            return
        }

        // Blank items and the default disabled text never become icons.
        if (item.isNullOrBlank() || item == "Cannot send messages") {
            imageView.visibility = View.GONE
            return
        }

        val imageId = getValidResource(item)
        // getValidResource gives null for names with no drawable, so such items are hidden.
        if (imageId == null) {
            Log.w("InputPanel", "bindToolbarIcon: missing drawable $item")
            imageView.visibility = View.GONE
            return
        }

        // Only xx_icon_xiaolian gets a selected drawable, so it is the only item here that
        // toggles.
        val selectedImageId = getSelectedToolbarResource(item, imageId)
        val buttonTag = getToolbarButtonTag(item)
        imageView.apply {
            tag = buttonTag
            setImageResource(imageId)
            applyToolbarButtonSpacing(this)
            visibility = View.VISIBLE
            setOnClickListener {
                onClick(imageView)
            }
        }
        // Recorded so that onClick and setImageAndFind can find and toggle the button.
        imageDataList.add(ImageData(buttonTag, imageId, selectedImageId, false, imageView))
    }

    private fun applyToolbarButtonSpacing(imageView: ImageView) {
        val params = imageView.layoutParams
        if (params is LinearLayout.LayoutParams) {
            // Only the voice slot and slots three to five get 10 dp spacing, set on both the
            // relative and the absolute margin; other slots keep the margins they had.
            when (imageView.id) {
                R.id.input_panel_voice -> {
                    params.marginEnd = CommonHelper.dpToPx(10)
                    params.rightMargin = CommonHelper.dpToPx(10)
                }
                R.id.input_panel_three, R.id.input_panel_four, R.id.input_panel_five -> {
                    params.marginStart = CommonHelper.dpToPx(10)
                    params.leftMargin = CommonHelper.dpToPx(10)
                }
            }
            imageView.layoutParams = params
        }
    }

    private fun getToolbarButtonTag(resName: String): String {
        // Several icon names share one of four tags; other names come back unchanged, so Unity
        // receives the raw name as the tag.
        return when (resName) {
            "xx_icon_gengduo", "xx_icon_gengduo1" -> "more"
            "xx_icon_fasong", "xx_icon_fasong01", "xx_icon_fasong1" -> "send"
            "xx_icon_xiaolian", "xx_icon_shurutub" -> "emoji"
            "chat_icon_dalaba", "chat_icon_dalaba1" -> "laba"
            else -> resName
        }
    }

    private fun getSelectedToolbarResource(resName: String, imageId: Int): Int? {
        // An empty name gives null from getResource; an alternate equal to the default also gives
        // null, so the button does not toggle.
        val selectedResName = when (resName) {
            "xx_icon_xiaolian" -> "xx_icon_shurutub"
            else -> ""
        }
        val selectedImageId = getValidResource(selectedResName)
        return selectedImageId.takeIf { it != null && it != imageId }
    }

    private fun getValidResource(resName: String): Int? {
        // getIdentifier returns 0 for an unknown name, which is turned into null here.
        val imageId = getResource(resName)
        return if (imageId == null || imageId == 0) null else imageId
    }

    private fun finishToolbarListCreate(jsonObject: JSONObject) {
        // Removes any voice touch handler that create left behind, since this layout has no voice
        // area.
        val panelParent = activity.findViewById<ViewGroup>(R.id.input_panel_parent)
        panelParent.setOnTouchListener(null)

        val friends = jsonObject.optJSONArray("friend")
        // Old MentionFriend listeners are removed first so repeated creates do not stack them; a
        // new one is added only with a non-empty friend array and an edit text.
        inputChangListenerList.removeAll { it is MentionFriend }
        if (friends != null && friends.length() > 0 && editText != null) {
            MentionFriend(panelParent, editText!!).apply {
                setFriendData(friends)
                inputChangListenerList.add(this)
            }
        }

        // panel_x moves the container. A panel_width below 1 means full display width, so 0
        // becomes the display's x size.
        val panelX = jsonObject.optInt("panel_x", 0)
        var panelWidth = jsonObject.optInt("panel_width", DeviceHelper.getDisplaySize().x)
        panelParent.x = panelX.toFloat()
        if (panelWidth < 1) {
            panelWidth = DeviceHelper.getDisplaySize().x
        }
        if (panelWidth > 0) {
            panelParent.layoutParams.width = panelWidth
            panelParent.layoutParams = panelParent.layoutParams
        }

        // The previous popup is dismissed, so only one keyboard watcher reports at a time.
        inputPanelPopup?.dismiss()
        inputPanelPopup = InputPanelPopup(activity) { height ->
            Log.e("InputPanel", "keyboardHeight create: $height")
            // Heights below 250 are reported as 0, but only heights below 200 count as hidden. So
            // 220 is sent as 0 yet, with focus, still lifts the panel by 220 px and sets state 3.
            sendDataToUnity("{\"action\":\"KEYBOARD_HEIGHT\", \"data\": {\"y\": ${if (height < 250) 0 else height}}}")
            if (height == 0 || height < 200) {
                isKeyboardHide = true
            } else if (height >= 0 && editText?.hasFocus() == true) {
                isKeyboardHide = false
                // A negative translation equal to the keyboard height raises the panel by that
                // amount.
                animator(-height.toFloat(), animatorTime)
                setStated("3")
                // Slot two is flipped through setImageAndFind, which resets the other toggles, and
                // is then set to its selected drawable whatever it showed before.
                inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_two)?.let { imageView ->
                    setImageAndFind(imageView)?.selectedImage?.let { selectedImage ->
                        imageView.setImageResource(selectedImage)
                    }
                }
            }
        }

        // Removed before being added, so repeated creates register the layout listener only once.
        inputPanelLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        inputPanelLayout?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)

        // Reports the new size and slides the panel to rest, since setRect(1.0) means a
        // translation of 0.
        sendHeightChange()
        setRect(1.0)
    }
    private fun resetDefaultToolbarLayout() {
        // Puts back the margins, gravity and icon spacing that the toolbar path changes, so a
        // typed create starts from the same layout; the top margin is set later per panel type.
        inputPanelLayout?.apply {
            val inputCoreContent = findViewById<LinearLayout>(R.id.input_core_content)
            val coreLayoutParams = inputCoreContent.layoutParams as LinearLayout.LayoutParams
            coreLayoutParams.marginStart = CommonHelper.dpToPx(13)
            coreLayoutParams.marginEnd = CommonHelper.dpToPx(13)
            inputCoreContent.layoutParams = coreLayoutParams
            inputCoreContent.gravity = Gravity.NO_GRAVITY

            setImageViewSpacing(this, R.id.input_panel_voice, marginEnd = 6)
            setImageViewSpacing(this, R.id.input_panel_three, marginStart = 6)
            setImageViewSpacing(this, R.id.input_panel_four)
            setImageViewSpacing(this, R.id.input_panel_five, marginStart = 8)
        }
    }

    private fun setImageViewSpacing(
        view: View,
        viewId: Int,
        marginStart: Int = 0,
        marginEnd: Int = 0
    ) {
        // Values are in dp, and a side left at its default of 0 is cleared, so slot four ends up
        // with no horizontal margins.
        view.findViewById<ImageView>(viewId).let { imageView ->
            (imageView.layoutParams as? LinearLayout.LayoutParams)?.apply {
                this.marginStart = CommonHelper.dpToPx(marginStart)
                this.marginEnd = CommonHelper.dpToPx(marginEnd)
                leftMargin = CommonHelper.dpToPx(marginStart)
                rightMargin = CommonHelper.dpToPx(marginEnd)
                imageView.layoutParams = this
            }
        }
    }

    // 创建编辑面板
    @SuppressLint("SetTextI18n")
    private fun create(jsonObject: JSONObject) {
        // 设置面板状态
        setStated("1")
        // panel_type, core_button and, for abundant, sub_button are required; getString and
        // getJSONArray throw without them.
        val panelType = jsonObject.getString("panel_type")
        val panelHeight = jsonObject.optDouble("panel_height", 0.0)
        imageDataList.clear()
        attachLayout(panelHeight)
        initEditText(jsonObject)
        // Defaults are restored before the per-type styling, in case the toolbar path ran earlier.
        resetDefaultToolbarLayout()
        val coreButtonJSONArray = jsonObject.getJSONArray("core_button")
        createCoreButton(coreButtonJSONArray)

        var showVoice = jsonObject.optBoolean("show_voice", false)
        // abundant shows the sub-button row with the framed background; horizontal uses a flat
        // color with no row; any other type hides and empties the row.
        if (panelType == "abundant") {
            // 全功能类型
            val subButtonJSONArray = jsonObject.getJSONArray("sub_button")
            createSubButton(subButtonJSONArray)
            inputPanelLayout?.apply {
                background = resources.getDrawable(R.drawable.input_panel_bg)
                val llBtn = findViewById<LinearLayout>(R.id.input_btn_ll)
                llBtn.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.input_panel_input).setPadding(0, 0, 0, CommonHelper.dpToPx(18))
                val inputCoreContent = findViewById<LinearLayout>(R.id.input_core_content)
                val coreLayoutParams = inputCoreContent.layoutParams as LinearLayout.LayoutParams
                coreLayoutParams.topMargin = CommonHelper.dpToPx(19)
                inputCoreContent.layoutParams = coreLayoutParams
                findViewById<MaxHeightLinearLayout>(R.id.input_et_parent).background = resources.getDrawable(R.drawable.input_et_bg)
            }
        }else if(panelType == "horizontal"){
            // 水平类型
            inputPanelLayout?.apply {
                setBackgroundColor(android.graphics.Color.parseColor("#F2F4FF"))
                findViewById<LinearLayout>(R.id.input_btn_ll).visibility = View.GONE
                findViewById<LinearLayout>(R.id.input_panel_input).setPadding(0, 0, 0, CommonHelper.dpToPx(8))
                val inputCoreContent = findViewById<LinearLayout>(R.id.input_core_content)
                val coreLayoutParams = inputCoreContent.layoutParams as LinearLayout.LayoutParams
                coreLayoutParams.topMargin = CommonHelper.dpToPx(8)
                inputCoreContent.layoutParams = coreLayoutParams
                findViewById<MaxHeightLinearLayout>(R.id.input_et_parent).background = resources.getDrawable(R.drawable.input_et_horizontal_bg)
            }
        }else{
            // 默认类型
            inputPanelLayout?.apply {
                background = resources.getDrawable(R.drawable.input_panel_bg)
                val llBtn = findViewById<LinearLayout>(R.id.input_btn_ll)
                llBtn.visibility = View.GONE
                findViewById<LinearLayout>(R.id.input_panel_input).setPadding(0, 0, 0, CommonHelper.dpToPx(18))
                val inputCoreContent = findViewById<LinearLayout>(R.id.input_core_content)
                val coreLayoutParams = inputCoreContent.layoutParams as LinearLayout.LayoutParams
                coreLayoutParams.topMargin = CommonHelper.dpToPx(19)
                inputCoreContent.layoutParams = coreLayoutParams
                llBtn?.removeAllViews()
                findViewById<MaxHeightLinearLayout>(R.id.input_et_parent).background = resources.getDrawable(R.drawable.input_et_bg)
            }
        }
        val inputPanelParent = activity.findViewById<ViewGroup>(R.id.input_panel_parent)
        // show_voice shows the voice switch in text mode (tag TextStated) and installs a touch
        // handler on the container for recording.
        if (showVoice) {
            // 显示语音输入
            inputPanelLayout?.apply {
                val voiceParent = findViewById<View>(R.id.input_voice_parent)
                val input_panel_voice = findViewById<ImageView>(R.id.input_panel_voice)
                input_panel_voice.tag = "TextStated"
                input_panel_voice.visibility = View.VISIBLE
                voiceParent.visibility = View.GONE
                findViewById<View>(R.id.input_et_parent).visibility = View.VISIBLE
                input_panel_voice.apply {
                    setImageDrawable(getThemeDrawable(context, R.drawable.input_voice))
                }
                inputPanelParent.apply {
                    setOnTouchListener(object : View.OnTouchListener{
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            // A press inside the voice area starts recording if the microphone
                            // permission is granted, by adding a new VoiceRecordView and hiding
                            // the input row; otherwise permission is requested. Either way the
                            // press is consumed.
                            if (event.action == MotionEvent.ACTION_DOWN) {
                                val voiceParentRect = Rect()
                                voiceParent.getGlobalVisibleRect(voiceParentRect)
                                if (voiceParentRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                                    if (checkPermission(activity, android.Manifest.permission.RECORD_AUDIO)) {
                                        voiceRecordView =
                                            VoiceRecordView(activity)
                                        addView(voiceRecordView)
                                        inputPanelLayout?.findViewById<View>(R.id.input_panel_input)?.visibility = View.GONE
                                        voiceRecordView?.setDownEvent(event)
                                    }else{
                                        requestRecordAudioPermission(activity) {

                                        }
                                    }
                                    return true
                                }
                            } else if (voiceRecordView?.visibility == View.VISIBLE) {
                                voiceRecordView?.setTouchEvent(event)
                                return true
                            }
                            // Other touches fall through as a click and are not consumed.
                            v.performClick()
                            return false
                        }
                    })
                }

                input_panel_voice.apply {
                    // The switch flips between text and voice mode through setVoiceStated.
                    setOnClickListener {
                        setVoiceStated()
                    }
                }
            }
        } else {
            // 不显示语音输入
            inputPanelLayout?.apply {
                // Without voice, the switch is hidden but its tag and icon are still reset, so a
                // later create with show_voice starts in text mode.
                val inputPanelParent = findViewById<ImageView>(R.id.input_panel_voice)
                inputPanelParent.tag = "TextStated"
                inputPanelParent.visibility = View.GONE
                findViewById<MaxHeightLinearLayout>(R.id.input_et_parent).visibility = View.VISIBLE
                findViewById<View>(R.id.input_voice_parent).visibility = View.GONE
                inputPanelParent.apply {
                    setImageDrawable(getThemeDrawable(context, R.drawable.input_voice))
                }
            }
        }
        // 设置@好友数据
        inputChangListenerList.removeAll { it is MentionFriend }
        val array = jsonObject.optJSONArray("friend")
        if(array != null && array.length() > 0){
            MentionFriend(inputPanelParent, editText!!).apply {
                setFriendData(array)
                inputChangListenerList.add(this)
            }
        }
        // Uses the same placement rules as the toolbar path, where a width below 1 becomes full
        // display width.
        val panelX = jsonObject.optInt("panel_x", 0)
        var panelWidth = jsonObject.optInt("panel_width", DeviceHelper.getDisplaySize().x)
        inputPanelParent.apply {
            x = panelX.toFloat()
            if(panelWidth < 1){
                panelWidth = DeviceHelper.getDisplaySize().x
            }
            if(panelWidth > 0){
                var params = layoutParams
                params.width = panelWidth
                layoutParams = params
            }
        }

        // 创建键盘高度监听
         inputPanelPopup?.dismiss()
         // Uses the same keyboard handling as the toolbar path, reporting heights below 250 as 0.
         inputPanelPopup = InputPanelPopup(activity){ keyboardHeight ->
            Log.e("InputPanel", "keyboardHeight create: $keyboardHeight")
            sendDataToUnity("{\"action\":\"KEYBOARD_HEIGHT\", \"data\": {\"y\": ${if(keyboardHeight < 250) 0 else keyboardHeight}}}")
            if(keyboardHeight == 0 || keyboardHeight < 200){
                isKeyboardHide = true
            }else if(keyboardHeight >= 0 && editText!!.hasFocus()){
                isKeyboardHide = false
                animator(-keyboardHeight.toFloat(), animatorTime)
                setStated("3")
                inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_two)?.let { imageView ->
                    setImageAndFind(imageView)?.selectedImage?.let { selectedImage ->
                        imageView.setImageResource(selectedImage)
                    }
                }
            }
        }

        // 添加全局布局监听器
        inputPanelLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        inputPanelLayout?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)

        sendHeightChange()
        setRect(1.0)
    }

    private fun setVoiceStated() {
        inputPanelLayout?.apply {
            val input_panel_voice = findViewById<ImageView>(R.id.input_panel_voice)
            // The switch's tag is the mode flag. Going from text to voice hides the field, shows
            // the voice area and the record view's loading indicator, swaps the icon, closes the
            // keyboard and runs showPanel.
            if(input_panel_voice.tag == "TextStated"){
                input_panel_voice.tag = "VoiceStated"
                findViewById<View>(R.id.input_et_parent).visibility = View.GONE
                findViewById<View>(R.id.input_voice_parent).visibility = View.VISIBLE
                voiceRecordView?.findViewById<View?>(R.id.voice_send_loading)?.visibility = View.VISIBLE
                input_panel_voice.apply {
                    setImageDrawable(getThemeDrawable(context, R.drawable.voice_keyboard))
                }
                showKeyboard(false)
                showPanel(animatorTime)
            }else{
                // Going from voice to text restores the field and icon without reopening the
                // keyboard.
                input_panel_voice.tag = "TextStated"
                findViewById<View>(R.id.input_et_parent).visibility = View.VISIBLE
                findViewById<View>(R.id.input_voice_parent).visibility = View.GONE
                input_panel_voice.apply {
                    setImageDrawable(getThemeDrawable(context, R.drawable.input_voice))
                }
            }
        }
    }

    private fun sendHeightChange(){
        // Checks 50 ms later so layout has settled. The friend list height is left out of the
        // comparison, but the full panel height is what gets sent. y is panel.y over display
        // height, so 1400 on a 2000 px display gives 0.7.
        handler.postDelayed({
            inputPanelLayout?.let { panel ->
                val panelFriendList = panel.findViewById<RecyclerView?>(R.id.input_panel_friend_list)
                val friendHeight = if (panelFriendList != null && panelFriendList.visibility != View.GONE) panelFriendList.height else 0
                val inputPanelHeight = panel.height - friendHeight
                if (inputPanelHeight != lastInputPanelHeight) {
                    lastInputPanelHeight = inputPanelHeight
                    val yPercentage = panel.y / displaySize.y.toFloat()
                    sendDataToUnity("{\"action\":\"SET_RECT\", \"data\": {\"height\": ${panel.height}, \"y\":\"${yPercentage}\",\"keyboard_hide\":${isKeyboardHide}}}")
                }
            }
        }, 50)
    }

    // 添加输入面板布局
    private fun attachLayout(heightPercentage: Double) {
        // Only the first create attaches; later ones keep the earlier layout and height. For
        // example, heightPercentage 0.3 on a 2000 px display sets 600 px, while 0 keeps the
        // layout's own height.
        if (inputPanelLayout == null) {
            val inputPanelParent = activity.findViewById<ViewGroup>(R.id.input_panel_parent)
            inputPanelParent.visibility = View.VISIBLE

            // The panel is the input_panel_input view inside the container, not the container
            // itself.
            inputPanelLayout = inputPanelParent.findViewById(R.id.input_panel_input)
            inputPanelLayout?.apply {
                // The sub-button row starts empty on first attach.
                findViewById<ViewGroup?>(R.id.input_btn_ll)?.removeAllViews()
                if (heightPercentage > 0.0) {
                    val panelHeight = DeviceHelper.getDisplaySize().y * heightPercentage
                    val params = layoutParams
                    params.height = panelHeight.toInt()
                    layoutParams = params
                }
            }
        }
    }

    private fun detachLayout() {
        // The keyboard is closed while editText still exists, because its window token is needed.
        showKeyboard(false)
        stated = "0"

        inputPanelLayout?.let { layout ->
            // 将面板复位到屏幕底部
            layout.y = DeviceHelper.getDisplaySize().y.toFloat() - inputPanelLayout!!.height
            layout.animation?.cancel()
            layout.clearAnimation()

            // 移除全局布局监听器
            layout.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)

            // 移除所有子视图
            layout.findViewById<ViewGroup?>(R.id.input_btn_ll)?.removeAllViews()
        }
        // From here on, animator and every inputPanelLayout lookup do nothing until the next
        // create.
        inputPanelLayout = null
        // Cleared while the watcher is still attached, so one last CHANGE_TEXT with empty text
        // goes out.
        editText?.setText("")
        editText?.removeTextChangedListener(textWatcher)
        inputChangListenerList.removeAll { it is MentionFriend }
        editText = null
        imageDataList.clear()
        // Dismissing the popup ends the keyboard-height reports.
        inputPanelPopup?.dismiss()
        // 隐藏输入面板容器
        activity.findViewById<ViewGroup?>(R.id.input_panel_parent)?.visibility = View.GONE
    }


    // 初始化输入框
    private fun initEditText(jsonObject: JSONObject) {
        // font_size is in pixels. A max_line_count below 1 falls back to 10, while the other
        // limits are taken as given.
        val fontSize = jsonObject.optDouble("font_size", 50.0)
        maxLineCount = jsonObject.optInt("max_line_count", 10)
        maxLineCount = if (maxLineCount < 1) 10 else maxLineCount
        showLineCount = jsonObject.optInt("show_line_count", 3)
        characterLimit = jsonObject.optInt("character_limit", 200)
        val placeholder = jsonObject.optString("placeholder", "")

        // 颜色计算
        val placeholderR = (jsonObject.optDouble("placeholder_color_r", 0.7) * 255).toInt()
        val placeholderG = (jsonObject.optDouble("placeholder_color_g", 0.7) * 255).toInt()
        val placeholderB = (jsonObject.optDouble("placeholder_color_b", 0.7) * 255).toInt()
        val placeholderA = (jsonObject.optDouble("placeholder_color_a", 0.7) * 255).toInt()
        val placeholderColor = android.graphics.Color.argb(placeholderA, placeholderR, placeholderG, placeholderB)

        val textR = (jsonObject.optDouble("text_color_r", 0.0) * 255).toInt()
        val textG = (jsonObject.optDouble("text_color_g", 0.0) * 255).toInt()
        val textB = (jsonObject.optDouble("text_color_b", 0.0) * 255).toInt()
        val textA = (jsonObject.optDouble("text_color_a", 1.0) * 255).toInt()
        val textColor = android.graphics.Color.argb(textA, textR, textG, textB)

        // 设置编辑器属性
        this.editText ?: run {
            editText = this.inputPanelLayout?.findViewById(R.id.input_et)
        }

        editText?.apply {
            visibility = View.VISIBLE
            isEnabled = true
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.toFloat())
            hint = placeholder
            setHintTextColor(placeholderColor)
            setTextColor(textColor)
            // maxLines caps the view, while the watcher caps the content.
            maxLines = this@InputPanel.maxLineCount
        }
        inputPanelLayout?.findViewById<TextView?>(R.id.input_disabled_text)?.visibility = View.GONE
        // Removed and then added, so the watcher is attached once however many creates run.
        editText?.removeTextChangedListener(textWatcher)
        editText?.addTextChangedListener(textWatcher)
        editText?.let { setEditTextEnter(jsonObject, it) }

        // A limit of 0 or less adds no filter, so any filters the field already had stay in place.
        if (characterLimit > 0) {
            editText?.filters = arrayOf(InputFilter.LengthFilter(characterLimit))
        }
    }

    private fun setEditTextEnter(jsonObject: JSONObject, editText: EditText) {
        // enter_option picks the keyboard action key; an unknown or empty value leaves only
        // IME_FLAG_NO_EXTRACT_UI.
        val enterOption = jsonObject.optString("enter_option", "")
        val imeOptions = when (enterOption) {
            "send" -> EditorInfo.IME_ACTION_SEND
            "next" -> EditorInfo.IME_ACTION_NEXT
            "done" -> EditorInfo.IME_ACTION_DONE
            "go" -> EditorInfo.IME_ACTION_GO
            "previous" -> EditorInfo.IME_ACTION_PREVIOUS
            "search" -> EditorInfo.IME_ACTION_SEARCH
            else -> null
        }
        imeOptions?.let {
            editText.setHorizontallyScrolling(false) // 关键设置
            editText.imeOptions = it
            editText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId != EditorInfo.IME_ACTION_NONE) {
                    val optionStr = when (actionId) {
                        EditorInfo.IME_ACTION_SEND -> "send"
                        EditorInfo.IME_ACTION_NEXT -> "next"
                        EditorInfo.IME_ACTION_DONE -> "done"
                        EditorInfo.IME_ACTION_GO -> "go"
                        EditorInfo.IME_ACTION_PREVIOUS -> "previous"
                        EditorInfo.IME_ACTION_SEARCH -> "search"
                        else -> ""
                    }
                    if (optionStr.isNotEmpty()) {
                        sendDataToUnity("{\"action\":\"ENTER_CLICK\", \"data\": {\"option\": \"${optionStr}\"}}")
                    }
                    true
                } else {
                    false
                }
            }
        } ?: run {
            editText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        }

    }

    // 创建核心按钮
    private fun createCoreButton(coreButtonJSON: JSONArray) {
        // Slots one to five take entries 0 to 4. Extra entries are ignored, slots past the end of
        // the array are hidden, and tag and image are required in each entry.
        val buttonCount = coreButtonJSON.length()

        val imageViews = arrayOf(
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_one),
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_two),
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_three),
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_four),
            inputPanelLayout?.findViewById<ImageView>(R.id.input_panel_five)
        )

        for (i in 0..4) {
            if (i > buttonCount - 1) {
                imageViews[i]?.visibility = View.GONE
            } else {
                val buttonJSON = coreButtonJSON.getJSONObject(i)
                val tag = buttonJSON.getString("tag")
                val image = buttonJSON.getString("image")
                val selectedImage = buttonJSON.optString("selected_image")
                val isSelected = buttonJSON.optBoolean("is_selected", false)

                // getResource gives null only for an empty name; an unknown name yields 0.
                val imageResource = getResource(image)
                val selectedImageResource = getResource(selectedImage)

                imageViews[i]?.apply {
                    if (imageResource != null) {
                        this.tag = tag
                        visibility = View.VISIBLE
                        (if (isSelected) selectedImageResource else imageResource)?.let { setImageResource(it) }
                        setOnClickListener {
                            this@InputPanel.onClick(imageViews[i]!!)
                        }
                        // A non-empty selected_image makes this slot a toggle in setImageAndFind.
                        imageDataList.add(ImageData(tag, imageResource, selectedImageResource, isSelected, this))
                    } else {
                        // With no image, the drawable is cleared and visibility is left as it was.
                        setImageDrawable(null)
                    }
                }
            }
        }
    }

    private fun createSubButton(subJSONArray: JSONArray) {
        // Appends one weighted ImageView for each entry that has an image, all sharing the row
        // equally; the row is shown even if none was added.
        val buttonCount = subJSONArray.length()

        inputPanelLayout?.findViewById<LinearLayout?>(R.id.input_btn_ll)?.let { llBtn ->
            for (i in 0 until buttonCount) {
                val buttonJSON = subJSONArray.getJSONObject(i)
                val tag = buttonJSON.getString("tag")
                val image = buttonJSON.getString("image")
                val selectedImage = buttonJSON.optString("selected_image")

                val resource = getResource(image)
                val selectedResource = getResource(selectedImage)

                if (resource != null) {
                    val button = ImageView(activity).apply {
                        this.tag = tag
                        setImageResource(resource)
                        setOnClickListener {
                            this@InputPanel.onClick(this)
                        }
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1.0f
                        )
                    }
                    llBtn.addView(button)
                    imageDataList.add(ImageData(tag, resource, selectedResource, false, button))
                }
            }
            llBtn.visibility = View.VISIBLE
        }
    }

    // 根据资源名获取drawable资源id
    private fun getResource(resName: String?): Int? {
        // Null or empty names give null; other names go to getIdentifier among this package's
        // drawables.
        return if (TextUtils.isEmpty(resName)) {
            null
        } else {
            activity.resources.getIdentifier(resName, "drawable", activity.packageName)
        }
    }

    private fun onClick(view: View){
        // Sends BUTTON_ACTION with the view's tag under data and the toggle's new state as
        // selected, placed beside data; buttons that do not toggle report false.
        val unityData = JSONObject()
        unityData.put("action", "BUTTON_ACTION")
        val coreData = JSONObject().apply {
            put("tag", view.tag)
        }
        unityData.put("data", coreData)
        val imageData = setImageAndFind(view)
        if(imageData != null){
            unityData.put("selected", imageData.isSelected)
        }else{
            unityData.put("selected", false)
        }
        sendDataToUnity(unityData.toString())
    }

    private fun setImageAndFind(view: View): ImageData? {
        // Toggles work as a group: the clicked one flips its image and state, and every other
        // toggle returns to unselected with its default drawable. Returns the flipped entry, or
        // null if the view is not a toggle.
        var imageData: ImageData? = null
        imageDataList.forEach { data ->
            if(data.selectedImage != null){
                if (data.imageView == view) {
                    data.imageView.setImageResource(if (data.isSelected) data.defaultImage else data.selectedImage)
                    data.isSelected = !data.isSelected
                    imageData = data
                } else {
                    data.isSelected = false
                    data.imageView.setImageResource(data.defaultImage)
                }
            }
        }
        return imageData
    }


    // 显示或隐藏软键盘
    private fun showKeyboard(show: Boolean) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Opening is refused when the edit text is missing or not visible; closing always goes
        // ahead.
        if (show && editText?.visibility != View.VISIBLE) return

        // 更新UI状态
        inputPanelLayout?.findViewById<ImageView?>(R.id.input_panel_two)?.let { imageView ->
            setImageAndFind(imageView)?.let { imageData ->
                imageData.isSelected = show
                imageData.selectedImage?.let { selectedImage ->
                    imageView.setImageResource(if (show) selectedImage else imageData.defaultImage)
                }
            }
        }

        // 处理键盘显示/隐藏
        if (show) {
            editText?.requestFocus()
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        } else {
            // Focus is dropped from the field and the panel before the keyboard is hidden through
            // the field's window token.
            editText?.clearFocus()
            inputPanelLayout?.clearFocus()
            inputMethodManager.hideSoftInputFromWindow(editText?.windowToken ?: null, 0)
        }
    }

    // 全局布局监听器
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        sendHeightChange()
    }

    // 监听键盘高度变化
    private fun keyboardHeightChanged(listener: (Int) -> Unit) {
        val rootView = activity.findViewById<View>(android.R.id.content)
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = android.graphics.Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            listener(displaySize.y - rect.bottom)
        }
    }

    // 面板位移动画
    private fun animator(toY: Float, duration: Int, endListener: (() -> Unit) = {}) {
        // translationY is absolute, so 0 is rest and negative values lift the panel. Each call
        // replaces the listener on the shared animator; when the slide ends, the caller's action
        // runs and the panel is brought to the front.
        val layout = inputPanelLayout ?: return

        layout.animate()
            .translationY(toY)
            .setDuration(duration.toLong())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    endListener.invoke()
                    animation.cancel()
                    inputPanelLayout?.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .start()
    }

    // 设置面板状态
    private fun setStated(stated: String){
        Log.e("InputPanel", "setStated: $stated")
        // Apart from the reset in detachLayout, the state changes only here.
        this.stated = stated
    }

    // 发送数据到Unity
    private fun sendDataToUnity(data: String) {
        // Payloads are embedded raw, so data must already be JSON text; the envelope key is
        // spelled moudle, the same as in setRectJson.
        val unityData = "{\"moudle\": \"InputPanel\",\"data\": $data}"
        NativeInterface.nativeInterface.sendDataToUnity(unityData)
    }

    private val inputPanelHeight by lazy {
        if(Build.VERSION.SDK_INT >= 34){
            return@lazy activity.windowManager.currentWindowMetrics.density * 106
        }else{
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            return@lazy metrics.density * 106
        }
    }

    private fun isSoftInputAdjustPan(): Boolean {
        val packageManager = activity.packageManager
        val resolveInfo = packageManager.queryIntentActivities(Intent(activity as Context, activity::class.java), 0)[0]
        val softInputMode = resolveInfo.activityInfo.softInputMode
        return (softInputMode or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    }
}
