/*
 * Extends BaseData with a non-null-typed CirclePostCommentList named comment.
 */
package com.welnevia.ui.post.model

import com.selteto.common.model.BaseData

data class BaseComment(val comment : CirclePostCommentList) : BaseData()
