/*
 * Abstract base for a login and payment channel: subclasses must supply init, login, exit, logout,
 * queryPurchases and pay, while querySkuDetail, guestUpgrade and invoke are no-op hooks they may
 * override. showToast and sendEvent are shared helpers that every channel inherits.
 */
package com.welnevia;

import android.app.Activity;
import android.widget.Toast;

import com.selteto.common.ActivityManager;
import com.selteto.common.Common;
import com.selteto.common.EventPenetrateCallback;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.SystemHelper;
import com.selteto.common.model.OrderInfo;
import com.selteto.common.model.RoleInfo;

/**
 * 渠道对外提供的API
 */
public abstract class ChannelInterface {

    /**
     * 初始化用户登录渠道
     */
    public abstract void init(Activity activity, EventPenetrateCallback callback);

    /**
     * 登录
     */
    public abstract void login(final Activity activity, int loginType);

    /**
     * 退出
     */
    public abstract void exit(Activity activity);

    /**
     * 登出
     */
    public abstract void logout(Activity activity);

    /**
     * 商品查询
     */
    public void querySkuDetail(String[] productIds, int productType) {

    }

    /**
     * 商品订单查询
     */
    public abstract void queryPurchases();

    /**
     * 订单支付,成功后执行支付回调
     */
    public abstract void pay(Activity activity, OrderInfo orderInfo, RoleInfo roleInfo);

    /**
     * 游客升级合并
     */
    public void guestUpgrade(Activity activity) {

    }

    /**
     * 通用多功能接口,type是功能标识
     */
    public void invoke(Activity activity, String type, Object... objects) {

    }

    /**
     * 展示toast
     */
    public void showToast(Activity activity, final String text) {
        // Null or empty text shows nothing.
        if (text != null && text.length() >= 1) {
            // 先判断传递进来的上下文
            if (!ActivityManager.isValid(activity)) {
                // 上下文不是Activity类型，则从堆栈中取
                activity = Common.get().getActivityManager().getActivity();
                // If neither the given activity nor the top of the activity stack is valid, no
                // toast is shown.
                if (!ActivityManager.isValid(activity)) {
                    // 堆栈也没有，则 置空
                    activity = null;
                }
            }

            if (activity != null) {
                final Activity finalActivity = activity;
                Runnable runnable = () -> Toast.makeText(finalActivity, text, Toast.LENGTH_SHORT).show();
                // Toasts must be shown on the UI thread, so off-main calls are posted through the
                // activity.
                if (SystemHelper.isMainThread()) {
                    runnable.run();
                } else {
                    activity.runOnUiThread(runnable);
                }
            }
        }
    }

    /**
     * SDK通用接口<P>
     * 用于获取额外扩展信息
     */
    public static class InvokeName {
        /**
         * Type names meant for the type argument of invoke.
         */
        public static final String ACTION_GET_EXTEND = "ACTION_GET_EXTEND";
        public static final String ACTION_STORE_COMMENT = "ACTION_STORE_COMMENT";
        public static final String ACTION_SET_USERINFO = "ACTION_SET_USERINFO";


    }

    /**
     * 发送事件数据
     *
     * @param eventName 事件名称
     */
    public void sendEvent(String eventName, JSONHelper jsonHelper) {
        // jsonHelper must not be null; its JSON object is forwarded unchanged to the SDK's event
        // call.
        Sdk.getInstance().taEvent(eventName, jsonHelper.jsonObject());
    }

}
