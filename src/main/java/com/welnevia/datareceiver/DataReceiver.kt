/*
 * Contract for module handlers: a module name plus string and binary message entry points.
 */
package com.welnevia.datareceiver

interface DataReceiver {
    fun moduleName(): String
    fun receiver(data: String)
    fun receiver(action: String, protoByteArr: ByteArray) {}
}
