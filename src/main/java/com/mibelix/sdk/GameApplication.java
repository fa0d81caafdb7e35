/*
 * Application entry point that sets the log level, initialises Firebase and the push SDK, and
 * records the registration id into JPushData. A static instance lets the static UpdateTag reach
 * the application.
 */
package com.mibelix.sdk;

import android.util.Log;

import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.engagelab.privates.push.api.MTPushPrivatesApi;
import com.google.firebase.FirebaseApp;
import com.selteto.common.SDKLog;

import java.util.Arrays;

public class GameApplication extends com.mibelix.game.GameApplication {
    public static final int SEQUENCE_TAG_UPDATE = 3;

    private static GameApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before JPushInit; calling UpdateTag before onCreate passes a null instance.
        instance = this;
        SDKLog.setLevel(5);
        JPushInit();
    }


    /**
     * Only ArithmeticException is caught; any other exception from the push calls propagates out
     * of onCreate.
     */
    private void JPushInit() {

        // 初始化Firebase
        FirebaseApp.initializeApp(this);
        // 添加日志以检查是否执行到这里
        Log.d("极光", "JPushInit 开始0 00");

        // 捕获并记录 ArithmeticException
        try {
            // 开启调试模式
            MTCorePrivatesApi.configDebugMode(getApplicationContext(), true);
            // 极光推送初始化
            MTPushPrivatesApi.init(getApplicationContext());
            // Debug mode is enabled a second time after init, this time with the Application
            // itself as context.
            MTCorePrivatesApi.configDebugMode(this, true);
            // 获取极光注册ID
            JPushData.reg_id = MTCorePrivatesApi.getRegistrationId(this);
            // 添加日志以检查注册ID
            Log.d("极光", "JPushInit 开始002：" + JPushData.reg_id);
        } catch (ArithmeticException e) {
            // 记录异常
            Log.d("极光", "JPushInit 失败" + e.getMessage());
        }
    }

    public static void UpdateTag(String... tags) {
        // Sequence 3 lets JPushReceiver.onTagMessage recognise the reply to this update.
        MTPushPrivatesApi.updateTag(instance, SEQUENCE_TAG_UPDATE, tags);
        Log.d("极光", "更新标签 ：" + Arrays.toString(tags));
    }

}
