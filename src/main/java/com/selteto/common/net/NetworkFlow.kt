/*
 * Turns suspend network calls that return BaseData into flows of RequestResult, emitting LOADING
 * first and then one Success or Error. requestToFlow emits the raw result and leaves the rest to
 * chained operators. retryWhen3 retries IO failures, handleCode turns nonzero codes into Error,
 * catchException maps exceptions to error codes, and flowOnIO moves upstream work to the IO
 * dispatcher. netRequest does all of this in a single flow and adds an optional data check.
 */
package com.selteto.common.net

import com.selteto.common.Common
import com.selteto.common.R
import com.selteto.common.helper.NetworkHelper
import com.selteto.common.model.BaseData
import com.selteto.common.net.RequestResult.Error
import com.selteto.common.net.RequestResult.LOADING
import com.selteto.common.net.RequestResult.Success
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.transform

/**
 * attempt starts at 0, so attempt < 3 allows at most three retries, which is four runs of the
 * block in all.
 */
private const val maxRetryCount = 3


fun <T : BaseData> requestToFlow(
    netBlock: suspend () -> T,
) = flow<RequestResult<T>> {
    emit(LOADING)
    val responseData = netBlock()
    emit(Success(responseData))

}

/**
 * UnknownHostException is an IOException, so it is retried too. Each retry re-collects from the
 * start, so LOADING is emitted again.
 */
fun <T> Flow<RequestResult<T>>.retryWhen3(): Flow<RequestResult<T>> =
    retryWhen { cause, attempt -> cause is IOException && attempt < maxRetryCount }

fun <T: BaseData> Flow<RequestResult<T>>.catchException(): Flow<RequestResult<T>> = catch { e ->

    e.printStackTrace()
    // Only exceptions thrown upstream of this operator reach here. Codes: 4002 when offline, 4004
    // for java.util.concurrent.TimeoutException, and 4001 for everything else.
    if (e is UnknownHostException) {
        //域名解析异常 一般为断网情况
        if (!NetworkHelper.isNetworkConnected()) {
            //未连接到网络
            emit(Error(4002, getString(R.string.common_net_dis)))
        } else {
            //连接到网络了，但是网络不好，域名解析异常
            emit(Error(4001, e.message))
        }

    } else if (e is TimeoutException) {
        //请求超时
        emit(Error(4004, getString(R.string.common_net_timeout)))
    } else {
        //未知异常
        emit(Error(4001, e.message))
    }
}

/**可能会是耗时操作，转到io线程**/
fun <T : BaseData> Flow<RequestResult<T>>.flowOnIO(): Flow<RequestResult<T>> {
    // flowOn only affects operators above this call; those after it run in the collector's
    // context.
    return flowOn(Dispatchers.IO)
}

//扩展协程请求
suspend fun <T : BaseData> netRequest(
    netBlock: suspend () -> T,
    dataCheckBlock: (BaseData) -> Boolean = { true },
) = flow<RequestResult<T>> {
    runCatching {
        emit(LOADING)
        netBlock()
    }.onSuccess {
        // The call succeeded, but a nonzero code is reported as Error with the server's code and
        // message, e.g. Error(500, message).
        if (it.code != 0) {//访问成功，返回值：失败 resultCode异常
            emit(Error(it.code, it.message))
        } else {
            //判断数据是否不存在
            val check = dataCheckBlock(it)
            // With the default check this always passes, so 4005 appears only when the caller
            // supplies a check.
            if (!check) {
                //数据不存在
                emit(Error(4005, getString(R.string.common_net_data_empty)))
            } else {
                //数据存在
                emit(Success(it))
            }
        }
    }.onFailure { e ->
        if (e is CancellationException) throw e
        // Cancellation was rethrown just above, so it is never turned into an Error. The remaining
        // failures map to the same codes as catchException.
        e.printStackTrace()
        if (e is UnknownHostException) {
            //域名解析异常 一般为断网情况
            if (!NetworkHelper.isNetworkConnected()) {
                //未连接到网络
                emit(Error(4002, getString(R.string.common_net_dis)))
            } else {
                //连接到网络了，但是网络不好，域名解析异常
                emit(Error(4001, e.message))
            }

        } else if (e is TimeoutException) {
            //请求超时
            emit(Error(4004, getString(R.string.common_net_timeout)))
        } else {
            //未知异常
            emit(Error(4001, e.message))
        }
    }

}

/**
 * The trailing-lambda form, netRequest { call() }: the block is the request, checked with the
 * default check.
 */
suspend fun <T : BaseData> netRequest(netBlock: suspend () -> T) = netRequest(netBlock, { true })

/**
 * Every item passes through unchanged; the block only sees Error items.
 */
fun <T> Flow<RequestResult<T>>.onError(
    errorBlock: suspend (Int, String?) -> Unit,
) = onEach {
    if (it is Error) {
        errorBlock(it.errorCode, it.errorMsg)
    }
}

/**
 * Copies Error items into another collector while still passing every item downstream.
 */
fun <T> Flow<RequestResult<T>>.emitError(
    flow: FlowCollector<RequestResult<T>>,
) = onEach {
    if (it is Error) {
        flow.emit(it)
    }
}

fun <T> Flow<RequestResult<T>>.onSuccess(
    successBlock: suspend (T) -> Unit,
) = onEach {
    if (it is Success) {
        successBlock(it.data)
    }
}

fun <T> Flow<RequestResult<T>>.emitSuccess(
    flow: FlowCollector<RequestResult<T>>,
) = onEach {
    if (it is Success) {
        flow.emit(it)
    }
}

/**
 * Resolves the text through the context held by Common.
 */
private fun getString(resId: Int) = Common.get().context.getString(resId)


/**
 *  处理返回数据
 *  code !=0
 *      处理为错误
 */
fun <T: BaseData> Flow<RequestResult<T>>.handleCode(): Flow<RequestResult<T>> {
    // Success with data.code 500 becomes Error(500, message); LOADING and Error items pass through
    // unchanged.
    return transform {
        if (it is Success) {
            if (it.data.code !=0) {
                emit(Error(it.data.code, it.data.message))
            } else {
                emit(it)
            }
        } else {
            emit(it)
        }
    }
}
