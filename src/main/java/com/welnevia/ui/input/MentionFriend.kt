/*
 * Tracks @mentions of friends in an input field. Each change of the text rescans the whole string
 * for "@" followed directly by a known friend name, colours each such range blue, records it as a
 * Mention, and shows or hides a filtered friend list under the input. Friends must be loaded
 * through setFriendData before any name can match. Picking a friend from the list rewrites the
 * text after the last "@" and reruns the scan without reopening the list. getResultData then puts
 * the matched user ids into the outgoing JSON.
 */
package com.welnevia.ui.input

import android.graphics.Color
import android.text.Editable
import android.text.ParcelableSpan
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.welnevia.R
import com.welnevia.ui.toPx
import org.json.JSONArray
import org.json.JSONObject

class MentionFriend(
    private val inputPanelLayout: ViewGroup,
    private val inputEditText: EditText
) : InputChangListener(inputPanelLayout, inputEditText) {

    private val friendRecyclerView by lazy {
        inputPanelLayout.findViewById<RecyclerView>(R.id.input_panel_friend_list)
    }

    private var friendAdapter: FriendAdapter? = null
    private val friendList: MutableList<Friend> = ArrayList()

    private var lastText = ""
    private var spannableString = SpannableString("")
    /**
     * Rebuilt from scratch on every scan, so it only holds matches found in the current text.
     */
    private val mentionList: MutableList<Mention> = ArrayList()

    data class Mention(
        val span: ParcelableSpan?,
        val start: Int = 0,
        val end: Int = 0,
        val text: String = "",
        val userId: String
    )

    /**
     * Ids follow friendList order, then match order, so a friend mentioned twice appears twice.
     */
    override fun getResultData(jsonObject: JSONObject) {
        val mentionArray = JSONArray()
        mentionList.forEach { mentionArray.put(it.userId) }
        jsonObject.put("mention", mentionArray)
    }

    override fun hidePanel() {
        hideFriendList()
    }

    override fun afterTextChanged(editable: Editable?) {
        editable?.let {
            val text = it.toString()
            // The equality check stops a second scan when the setText inside textChanged reports
            // the same string back here.
            if(lastText != text) {
                textChanged(text)
            }
        }
    }

    /**
     * Appends to any friends already loaded, so calling it twice duplicates entries; null or empty
     * input adds nothing. Missing fields become empty strings, and friends with an empty name
     * never match.
     */
    fun setFriendData(jsonArray: JSONArray?) {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val id = obj.optString("id")
                val name = obj.optString("name")
                val avatar = obj.optString("avatar")
                val friend = Friend(id, name, avatar)
                friendList.add(friend)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * 检测文本变化，
     * isShowFriendList：是否显示好友列表
     * isAppend：是否插入数据
     */
    private fun textChanged(text: String, isShowFriendList: Boolean = true, isAppend: Boolean = false) {
        // lastText is updated before setText so the change reported back by setText is seen as no
        // change.
        lastText = text
        spannableString = SpannableString(text)

        // 清空旧的style和mentionList
        mentionList.forEach {
            // 移除span，这里效果不明显，不好检测
        }
        mentionList.clear()

        // Only the last "@" drives the search, e.g. "hi @Ann @Bo" gives searchText "Bo", measured
        // to the end of the text regardless of the cursor.
        var lastIndex = lastText.lastIndexOf("@")
        if(lastIndex >= 0 ) {
            val searchText = text.substring(lastIndex+1, text.length)
            // 检测到@，显示所有用户
            if(searchText.isEmpty()) {
                // An empty search shows every friend; the check below then also holds for any
                // friend, because every name contains "".
                if(isShowFriendList) {
                    showFriendList(searchText)
                }
            }

            var isAt = false

            // 检索文本，遍历所有好友名称
            friendList.forEach { friend ->
                val regex = Regex.escape(friend.name).toRegex()
                if (friend.name.isNotEmpty()) regex.findAll(text).iterator().forEach { matchResult ->
                    val span = ForegroundColorSpan(Color.BLUE)
                    // A match counts only when the character before it is "@", e.g. "@Ann" matches
                    // at 1..3, so start is 0 and the span covers 0 until 4, including the "@".
                    val start = matchResult.range.first - 1
                    // 查找文本，检测@字符,不存在，跳过
                    if(start >= 0 && text[start] == '@') {
                        val end = matchResult.range.last
                        val mention = Mention(span, start, end, friend.name, friend.id)
                        spannableString.setSpan(span, start, end+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        mentionList.add(mention)
                    }
                }
                // 判断当前输入的文本，是否包含好友信息，控制好友列表显示情况
                if(friend.name.contains(searchText)) {
                    isAt = true
                }
            }

            // 文本包含at标记，显示好友列表，否则隐藏列表
            if(isAt && isShowFriendList) {
                showFriendList(searchText)
            } else {
                hideFriendList()
            }

            // 悬挂文本，保存当前光标，输入完毕后设置还原
            val originSelection = inputEditText.selectionStart

            // Replacing the text resets the cursor, so it is saved before and set again after.
            inputEditText.setText(spannableString)

            // 如果插入文本，不需要保存的光标
            if(isAppend) {
                inputEditText.setSelection(spannableString.length)
            } else {
                inputEditText.setSelection(originSelection)
            }
        } else {
            // Without any "@" the text is not rewritten and no colouring is applied.
            hideFriendList()
        }
    }

    // 选择好友操作
    private fun friendListClick(friend: Friend) {
        // If "@" is the last character, the name is appended; otherwise everything after the last
        // "@" is replaced, e.g. "hi @An" becomes "hi @Ann".
        val lastIndex = lastText.lastIndexOf("@")
        // 判断@是否已输入，已输入选择好友，在末尾追加文本
        if(lastIndex == lastText.length-1) {
            val currentText = "$lastText${friend.name}"
            textChanged(currentText, false, true)
        } else {
            val text = lastText.substring(0, lastIndex+1)
            val currentText = "$text${friend.name}"
            textChanged(currentText, false, true)
        }
    }

    // 显示好友列表
    private fun showFriendList(text: String) {
        //如果搜索框内容为空，则显示所有用户数据,否则按照对应名字搜寻相关用户
        var searchList =  if (text.isNotEmpty()) {
            val filterList = ArrayList<Friend>()
            //这里的friendList是获取的全部用户数据
            for (i in friendList) {
                if (i.name.contains(text)) {
                    filterList.add(i)
                }
            }
            filterList
        } else {
            friendList
        }

        // The adapter is created on first display and only updated afterwards.
        if(friendAdapter == null) {
            friendAdapter = FriendAdapter(searchList) { friend ->
                friendListClick(friend)
            }

            friendRecyclerView?.setAdapter(friendAdapter)
        } else {
            friendAdapter?.update(searchList)
        }

        // 数据不为空显示列表，否则隐藏
        if (searchList.isNotEmpty()) {
            friendRecyclerView.visibility = View.VISIBLE
            val layoutParam = friendRecyclerView.layoutParams
            // 列表最多显示4条数据，超过后可以滑动
            if(searchList.size > 4) {
                layoutParam.height = 192.toPx()
            } else {
                layoutParam.height = (searchList.size * 48).toPx()
            }
            friendRecyclerView.layoutParams = layoutParam
        } else {
            friendRecyclerView.visibility = View.GONE
        }
    }

    // 隐藏好友列表
    private fun hideFriendList() {
        friendRecyclerView.visibility = View.GONE
    }

}

private const val TAG = "FriendList"
