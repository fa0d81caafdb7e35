/*
 * Extends BaseData with a nullable PostListData, so callers must null-check data.
 */
package com.welnevia.ui.post.model

import com.selteto.common.model.BaseData

data class BasePostData(val data : PostListData?) : BaseData()
