/*
 * Wraps GameCenterSDK for region lookup and payment. Every entry point first asks the SDK for the
 * region, reads the "region" field of the returned JSON, and converts it with regionToCurrencyCode
 * where a currency is needed. The no-argument doGetRegion forwards the raw region or the error as
 * JSON through NativeInterface. The callback overload returns a currency code, or "" on failure.
 * doPay pays only when the region's currency equals the order's currency, and reports the outcome
 * to WelneVia.getInstance().
 */
package com.welnevia

import android.content.Context
import android.util.Log
import com.welnevia.ui.NativeInterface
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.ApiCallback
import com.nearme.game.sdk.common.model.biz.PayInfo
import com.selteto.common.helper.JSONHelper
import com.selteto.common.model.PaymentResult
import com.selteto.common.model.RoleInfo
import com.selteto.common.model.ZZOrderInfo
import com.selteto.common.ui.showToast
import org.json.JSONObject

object OppoChannel {
    private const val TAG = "OppoChannel"

    fun init(context: Context) {
        GameCenterSDK.init("YOUR_OPPO_APP_SECRET", context)
    }

    fun doGetRegion() {
        GameCenterSDK.getInstance().doGetRegion(object : ApiCallback {
            override fun onSuccess(resultMsg: String) {
                //{"region":"ID"}
                val region = JSONObject(resultMsg).getString("region")
                NativeInterface.nativeInterface.sendDataToUnity(
                    """
                    {"moudle":"other","data":{"action":"oppo_get_region","data":"$region"}}
                """.trimIndent()
                )

            }

            override fun onFailure(msg: String, code: Int) {
                // msg is interpolated raw, so any quote inside it ends up in the sent JSON as is.
                NativeInterface.nativeInterface.sendDataToUnity(
                    """
                    {"moudle":"other","data":{"action":"oppo_get_region_error","data":{"msg":"$msg","code":$code}}}
                """.trimIndent()
                )
            }
        })
    }

    /**
     * The callback receives a currency code, not a region: "TH" gives "THB". A region missing from
     * the table, or an SDK failure, gives "". A reply without a region field throws at the !!.
     */
    fun doGetRegion(callback: (String) -> Unit) {
        GameCenterSDK.getInstance().doGetRegion(object : ApiCallback {
            override fun onSuccess(regionJson: String?) {
                Log.e(TAG, "onSuccess: $regionJson")
                val region = JSONHelper(regionJson).getString("region")!!
                callback(regionToCurrencyCode(region))
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                callback("")
            }
        })
    }

    fun doPay(context: Context, orderInfo: ZZOrderInfo, roleInfo: RoleInfo) {
        Log.e(TAG, "doPay currency: ${orderInfo.currency}")
        GameCenterSDK.getInstance().doGetRegion(object : ApiCallback {
            override fun onSuccess(regionJson: String?) {
                // A null or empty reply skips the whole block and ends in pay_region_error plus
                // payFail with code -1 and an empty message.
                if (!regionJson.isNullOrEmpty()) {
                    val region = JSONHelper(regionJson).getString("region")!!
                    val currency = regionToCurrencyCode(region)
                    // An empty currency means the region is missing from the table. This path and
                    // the mismatch path only show a toast and return without calling payFail.
                    if (currency.isEmpty()) {
                        showToast(
                            Sdk.getInstance().fragmentActivity,
                            R.string.region_not_payment
                        )
                        return
                    } else if (currency != orderInfo.currency) {
                        showToast(
                            Sdk.getInstance().fragmentActivity,
                            R.string.curreny_not_match
                        )
                        return
                    }
                    Log.e(TAG, "onSuccess region: ${regionToCurrencyCode(region)}")

                    val payInfo = PayInfo(
                        orderInfo.cpOrderId, orderInfo.custom, orderInfo.money
                    )
                    payInfo.order = orderInfo.cpOrderId
                    payInfo.amount = orderInfo.money
                    payInfo.productName = orderInfo.item
                    payInfo.productDesc = orderInfo.itemDesc
                    payInfo.type = 1
                    payInfo.callbackUrl = orderInfo.notifyUrl
                    payInfo.currency = regionToCurrencyCode(region)
                    // For example, region "TH" with money 100 gives attach "THB_100".
                    payInfo.attach = regionToCurrencyCode(region) + "_" + orderInfo.money

                    GameCenterSDK.getInstance().doPay(
                        context,
                        payInfo,
                        object : ApiCallback {
                            override fun onSuccess(resultMsg: String) {
                                // The currency check above has passed, so orderInfo.currency
                                // equals the region's currency here. payInfo.order is the
                                // cpOrderId set earlier.
                                val paymentResult = PaymentResult(
                                    orderInfo.cpOrderId, payInfo.order, orderInfo.custom,
                                    orderInfo.currency, orderInfo.itemId, roleInfo.roleId,
                                    roleInfo.serverId, orderInfo.money
                                )
                                WelneVia.getInstance().payComplete(paymentResult)
                            }

                            override fun onFailure(resultMsg: String, resultCode: Int) {
                                WelneVia.getInstance().payFail(
                                    orderInfo.cpOrderId, resultCode, resultMsg
                                )
                            }
                        }
                    )
                    return
                }
                showToast(context, R.string.pay_region_error)
                WelneVia.getInstance().payFail(
                    orderInfo.cpOrderId, -1, ""
                )
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                // A failed region lookup fails the payment with the SDK's own code and message.
                showToast(context, R.string.pay_region_error)
                WelneVia.getInstance().payFail(
                    orderInfo.cpOrderId, resultCode, resultMsg
                )
            }
        })
    }

    /**
     * The match is exact and case-sensitive, so "id" or any unlisted region returns "".
     */
    fun regionToCurrencyCode(region: String): String {
        return when (region) {
            "ID" -> "IDR"
            "IN" -> "INR"
            "MY" -> "MYR"
            "PH" -> "PHP"
            "TH" -> "THB"
            "TW" -> "TWD"
            "VN" -> "VND"
            else -> ""
        }
    }
}
