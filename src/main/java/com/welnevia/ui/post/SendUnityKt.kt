/*
 * Builds fixed "post" JSON messages from string templates and hands them to unitySendMessage:
 * click_like carries the post's postId, and pager_switch carries the given pager name.
 */
@file:JvmName("SendUnityKt")

package com.welnevia.ui.post

import com.welnevia.ui.post.model.PostData

fun sendLike(postData: PostData) {
    unitySendMessage(
        """
    {
      "moudle": "post",
      "data": {
        "action": "click_like",
         "data": {
          "post_id": "${postData.postId}"
        }
      }
    }
""".trimIndent()
    )
}

fun sendBottomClick(pager: String) {
    unitySendMessage(
        """
         {
             "moudle": "post",
             "data": {
               "action": "pager_switch",
                "data": {
                 "pager": "$pager"
               }
             }
         }
    """.trimIndent()
    )
}
