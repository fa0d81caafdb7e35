/*
 * Shared constants and state: a databases folder path worked out once on first access from the
 * common context, plus preference key names and a share award counter.
 */
package com.welnevia.config

import android.content.Context
import com.selteto.common.Common

val DATABASE_PATH by lazy { Common.get().context.dataDir.path + "/databases/" }

// Unity项目三局设置的id名字
const val UNITY_NO_NET_MOULD_ID="no_net_mould_id"
const val UNITY_PREFERENCES_NAME="com.XJWL.SSmetaverse.v2.playerprefs"

var configPostShareAwardCount: Int = 0

fun initOtherConfig(context: Context) {
}
