/*
 * Builds fixed JSON message strings by template interpolation. Values are inserted unescaped, and
 * a null ip becomes the quoted text null.
 */
package com.welnevia.utils

fun resultJsonDns(host: String, ip: String?): String {
    return """
        {
          "moudle": "network",
          "data": {
            "action": "resolver",
            "host":"$host",
            "ip":"$ip"
          }
        }
    """.trimIndent()
}

fun resultSODownloadDoneJSON(isDone: Boolean): String {
    return """
    {
      "moudle": "other",
      "data": {
        "action": "so_download_done",
        "data": {
          "is_done": $isDone
        }
      }
    }
""".trimIndent()
}
