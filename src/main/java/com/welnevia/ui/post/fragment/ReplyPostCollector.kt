/*
 * Terminal collector for post-comment results that ignores every emitted value, so collecting only
 * runs the upstream handlers.
 */
package com.welnevia.ui.post.fragment

import com.selteto.common.model.BaseData
import com.selteto.common.net.RequestResult
import kotlinx.coroutines.flow.FlowCollector

internal object ReplyPostCollector : FlowCollector<RequestResult<out BaseData>> {
    override suspend fun emit(value: RequestResult<out BaseData>) {
    }
}
