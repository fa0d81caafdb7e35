/*
 * Gives top-level access to the gateway's user info and a session token. The user info reference
 * is captured once on first use. setMassUserToken must run before the token is read, or reading it
 * throws.
 */
package com.welnevia.config

import com.welnevia.gateway.GatewayManager
import com.welnevia.model.Area
import com.selteto.common.model.MassUserInfo

/**
 * 地址
 */
var area = Area()

private lateinit var massToken: String

private val massUserInfo: MassUserInfo by lazy { GatewayManager.getInstance().mMassUserInfo }

fun getMassUser(): MassUserInfo {
    return massUserInfo
}

fun getMassUID(): String? {
    return massUserInfo.userId
}

val massUID: String?
    @JvmName("massUID") get() = getMassUID()

fun setMassUserToken(token: String) {
    massToken = token
}

fun getMassUserToken(): String {
    return massToken
}

val massUserToken: String
    @JvmName("massUserToken") get() = getMassUserToken()
