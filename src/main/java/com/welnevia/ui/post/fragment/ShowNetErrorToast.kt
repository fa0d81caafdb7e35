/*
 * Shows the network-error toast with the code and ignores msg.
 */
package com.welnevia.ui.post.fragment

import com.welnevia.R

suspend fun PostDetailFragment.showNetErrorToast(code: Int, msg: String?) {
    showToast(R.string.net_error, code)
}
