/*
 * Handles the messages Unity sends to the "account" module. Each message names an action, and the
 * action either answers with the stored login, moves the loading bar, closes the native splash or
 * loading screen, or logs out through GatewayManager.
 */
package com.welnevia.gateway

import androidx.lifecycle.ViewModelProvider
import com.welnevia.Sdk
import com.welnevia.datareceiver.DataReceiver
import com.welnevia.ui.NativeInterface
import com.welnevia.ui.dismissLoadingFragment
import com.welnevia.ui.hideSplashKeepRoleChooseBackStack
import com.welnevia.ui.viewmodel.BambooViewModel
import com.selteto.common.helper.JSONHelper

/**
 * 账号模块：Unity 询问登录信息、推进加载进度、进入游戏后关闭原生界面、登出。
 */
class AccountReceiver : DataReceiver {

    companion object {
        const val MODULE = "account"
    }

    override fun moduleName(): String {
        return MODULE
    }

    /**
     * The action and its fields are read from the nested "data" object. If that object gives no
     * action, both are read from the top level of the message instead. Unknown actions fall
     * through the when and are ignored.
     */
    override fun receiver(data: String) {
        val helper = JSONHelper(data)
        var payload = helper.getJSONObject("data")
        var action = payload.getString("action")
        if (action.isNullOrEmpty()) {
            action = helper.getString("action")
            payload = helper
        }
        val activity = Sdk.getInstance().fragmentActivity
        when (action) {
            "get_login_info" -> {
                // The reply repeats the action name and carries the saved login JSON under "data",
                // so Unity can match the answer to its question.
                val reply = JSONHelper().put("moudle", MODULE).put(
                    "data", JSONHelper()
                        .put("action", "get_login_info")
                        .put("data", JSONHelper(GatewayManager.getLoginJson()).jsonObject())
                        .jsonObject()
                )
                NativeInterface.nativeInterface.sendDataToUnity(reply.toString())
            }
            "loading_progress" -> {
                val viewModel = ViewModelProvider(activity)[BambooViewModel::class.java]
                // A missing progress value is taken as 0. The text is replaced only when one is
                // sent, so an empty text keeps the one already shown.
                viewModel.setLoadingProgress(payload.getInt("progress", 0))
                val text = payload.getString("text")
                if (!text.isNullOrEmpty()) {
                    viewModel.setLoadingText(text)
                }
            }
            "close_splash" -> hideSplashKeepRoleChooseBackStack(activity)
            "dismiss_loading" -> dismissLoadingFragment(activity)
            "logout" -> GatewayManager.getInstance().logout()
        }
    }
}
