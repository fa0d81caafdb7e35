/*
 * Holds a temporary secret id, secret key and session token, nested inside CosPower.
 */
package com.welnevia.model

data class Credentials(
    val sessionToken: String = "",
    val tmpSecretId: String = "",
    val tmpSecretKey: String = ""
)
