/*
 * Holds server base URLs as mutable process-wide state, set from gateway JSON in two stages.
 * setUrl fills the API endpoints and table version, and setLoginStepUrl fills the CDN, chat and
 * group chat addresses. Until those calls run, readers see the empty or default values. The
 * renralix and bamboo URLs are worked out again on every read from AppConfig's dev flag.
 * renralixCommonParams builds a query string from the current channel, app id, device id and
 * package name.
 */
package com.welnevia.config

import com.selteto.common.AppConfig
import com.selteto.common.helper.JSONHelper
import com.selteto.common.helper.PackageHelper
import com.selteto.common.model.DeviceInfo

object HttpConfig {
    var mainURL = ""
    var CND_URL = ""
    var API_URL_APP_MICRO = ""
    var API_URL_APP = ""

    var BASE_URL_GO = "https://sg2.api-service.example/"
    var BASE_URL_PHP = ""

    var chatgptUrl = ""

    private var groupChatUrl = "https://im.chat-service.example"

    var TABLE_VERSION = ""


    fun setUrl(gatewayJSON: JSONHelper) {
        // api_url_app goes into API_URL_APP and into mainURL, and the next line copies it to
        // BASE_URL_PHP, so all three hold the same address.
        API_URL_APP = gatewayJSON.getString("api_url_app").also { mainURL = it };
        BASE_URL_PHP = mainURL

        API_URL_APP_MICRO = gatewayJSON.getString("api_url_app_micro")
        BASE_URL_GO = gatewayJSON.getString("api_url_app_go")

        TABLE_VERSION = gatewayJSON.getString("table_version")
    }

    fun setLoginStepUrl(jsonHelper: JSONHelper) {
        CND_URL = jsonHelper.getString("cdn_url")
        chatgptUrl = jsonHelper.getString("chatgpt_url")

        groupChatUrl = jsonHelper.getString("groupchat_url")
    }

    val renralixUrl: String
        get() = if (AppConfig.getInstance().isDev) {
            "https://sdk-test.game-vendor.example"
        } else {
            "https://sdk.game-vendor.example"
        }

    val bambooUrl: String
        get() = if (AppConfig.getInstance().isDev) {
            "https://portal-test.game-vendor.example"
        } else {
            "https://portal.game-vendor.example"
        }

    val renralixCommonParams: String
        get() = "plat=renralix&channel=${AppConfig.getInstance().sdkChannel}&app_id=${AppConfig.getInstance().channelAppId}&" +
                "device_id=${DeviceInfo.getDeviceId()}&" +
                "package_name=${PackageHelper.getPackageName()}&" +
                "agent=renralix_android&sdk_version=1.0.551&device_type=android"

    /** http 改 https   */
    fun getGroupChatUrl(): String {
        return groupChatUrl.replace("http://", "https://")
    }
}
