/*
 * Open base model with a mutable message and code, where code defaults to -1 and the read-only t
 * is fixed at -1.
 */
package com.selteto.common.model

open class BaseData {
    var message: String = ""
    var code: Int = -1
    val t= -1L
}
