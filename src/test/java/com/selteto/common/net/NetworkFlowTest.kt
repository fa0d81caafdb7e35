/*
 * Collects each netRequest flow into a list with toList and checks the emissions. Every list
 * starts with LOADING, and the second element is the outcome. A code of 0 gives a Success holding
 * the same object. A non-zero code gives an Error with that code and message. A failing second
 * block gives 4005, a TimeoutException gives 4004, and an UnknownHostException gives 4001.
 * Robolectric supplies the application so the expected texts come from the same string resources.
 */
package com.selteto.common.net

import com.selteto.common.R
import com.selteto.common.model.BaseData
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * netRequest: LOADING first, then Success only for code 0; a non-zero code, an empty-data check,
 * a timeout and a lookup failure each become their Error.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkFlowTest {

    /**
     * Builds the object the request blocks return. The message defaults to empty, so only the
     * non-zero case sets its own text.
     */
    private fun data(code: Int, message: String = "") = BaseData().apply { this.code = code; this.message = message }

    @Test
    fun resultsAndErrorsAreMapped() = runBlocking {
        // Needed to read the localized timeout and empty-data strings that the expected Errors
        // carry.
        val app = RuntimeEnvironment.getApplication()
        val ok = data(0)

        // Both call forms, with the block in parentheses and as a trailing lambda, must give the
        // same two emissions.
        assertEquals(listOf(RequestResult.LOADING, RequestResult.Success(ok)), netRequest({ ok }).toList())
        assertEquals(listOf(RequestResult.LOADING, RequestResult.Success(ok)), netRequest { ok }.toList())
        assertEquals(RequestResult.Error(12, "no role"), netRequest({ data(12, "no role") }).toList()[1])
        // Passing { false } as the second block fails the data check although the code is 0, so
        // the result is Error 4005.
        assertEquals(
            RequestResult.Error(4005, app.getString(R.string.common_net_data_empty)),
            netRequest({ ok }, { false }).toList()[1]
        )
        // The type argument is written out because a block that only throws gives no type to
        // infer.
        assertEquals(
            RequestResult.Error(4004, app.getString(R.string.common_net_timeout)),
            netRequest<BaseData>({ throw TimeoutException() }).toList()[1]
        )
        // Here the Error text comes from the exception's own message, not from a resource.
        assertEquals(
            RequestResult.Error(4001, "no such host"),
            netRequest<BaseData>({ throw UnknownHostException("no such host") }).toList()[1]
        )
    }
}
