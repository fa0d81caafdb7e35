package com.welnevia.ui.post.fragment

import com.selteto.common.ui.showToast
import com.welnevia.ui.post.showToast

internal fun PostDetailFragment.showReplyCommentToast(code: Int, msg: String?) {
    // With code -1 the toast shows msg alone; otherwise it shows msg followed by the code, e.g.
    // "Timeout 404", and a null msg becomes "null 404".
    val errText = if (code == -1) msg else "$msg $code"
    showToast(requireActivity(), errText)
}
