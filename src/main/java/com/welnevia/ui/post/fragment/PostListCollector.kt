/*
 * Terminal collector for post-list results that ignores every emitted value, so collecting only
 * drives the flow's upstream side effects.
 */
package com.welnevia.ui.post.fragment

import com.welnevia.ui.post.model.BasePostListData
import com.selteto.common.net.RequestResult
import kotlinx.coroutines.flow.FlowCollector

internal object PostListCollector : FlowCollector<RequestResult<BasePostListData>> {
    override suspend fun emit(value: RequestResult<BasePostListData>) {
    }
}
