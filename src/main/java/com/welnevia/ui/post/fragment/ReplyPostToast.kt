package com.welnevia.ui.post.fragment

import com.selteto.common.ui.showToast
import com.welnevia.ui.post.showToast

/**
 * With code -1 the toast shows msg alone; otherwise the code is appended, e.g. "Denied 403".
 */
internal fun PostDetailFragment.showReplyPostToast(code: Int, msg: String?) {
    val errText = if (code == -1) msg else "$msg $code"
    showToast(requireActivity(), errText)
}
