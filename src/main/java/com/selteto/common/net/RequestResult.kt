/*
 * Represents a request outcome: success with data, error with code and message, or loading.
 */
package com.selteto.common.net

sealed class RequestResult<out T>{

    data class Success<T>(val data: T) : RequestResult<T>()

    data class Error(
        val errorCode :Int = -1,
        val errorMsg :String? = ""
    ): RequestResult<Nothing>()

    data object LOADING : RequestResult<Nothing>()
}
