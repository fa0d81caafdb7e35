/*
 * Finds out whether the display has a cutout and its insets in pixels, and reports the result
 * through Callback. On API 28+ getNotch reads the platform DisplayCutout after the decor view is
 * attached, so the callback runs later on the UI thread. On older releases it picks a probe by
 * manufacturer string: reflective or system-feature checks that report only a top height, often a
 * fixed estimate. Unknown manufacturers report no notch. A window helper sets a vendor layout flag
 * so content can extend into the cutout area.
 */
package com.welnevia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class NotchUtils {
    /**
     * Feature id passed to FtFeature.isFeatureSupport in getNotchVivo.
     */
    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海屏
    /**
     * Flag handed to LayoutParamsEx.addHwFlags in setFullScreenWindowLayoutInDisplayCutout.
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;//设置正常使用刘海区域显示内容

    public interface Callback {
        /**
         * Insets are pixels in the order top, bottom, left, right, and are all zero when hasNotch
         * is false.
         */
        void onSuccess(boolean hasNotch, int top, int bottom, int left, int right);
        /**
         * The probes pass the exception message as code and an empty string as msg.
         */
        void onFailed(String code, String msg);
    }


    /**
     * @param context activity上下文
     * @param callback 结果回调接口
     */
    public static void getNotch(Context context, Callback callback) {
        //android 系统版本>=9.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the platform cutout API is used whatever the manufacturer, and context
            // must be an Activity.
            NotchUtils.getNotchAndroidP(context, callback);
        } else {
            String manufacturer = Build.MANUFACTURER;
            // Upper-casing with Locale.ROOT makes the contains checks case-insensitive and
            // independent of the device locale, for example a Turkish dotless i.
            manufacturer = manufacturer.toUpperCase(Locale.ROOT);
            //华为手机
            if (manufacturer.contains("HUAWEI")) {
                getNotchHuaWei(context, callback);
            }
            //小米系列
            else if (manufacturer.contains("XIAOMI")) {
                getNotchXiaomi(context, callback);
            }
            //OPPO系列
            else if (manufacturer.contains("OPPO")) {
                getNotchOppo(context, callback);
            }
            //vivo系列
            else if (manufacturer.contains("VIVO")) {
                getNotchVivo(context, callback);
            }
            //Android原生系列
            else {
                // Any other manufacturer before API 28 gets no notch with zero insets, not
                // onFailed.
                callback.onSuccess(false, 0, 0, 0, 0);
            }
        }
    }

    /**
     * 仅在Android 9.0及以上调用
     */
    private static void getNotchAndroidP(final Context context, final Callback callback) {
        // A non-Activity Context throws ClassCastException here, outside any try, so the callback
        // is never called.
        final Activity activity = (Activity) context;
        final View decorView = activity.getWindow().getDecorView();
        //获得屏幕真实宽高
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getRealMetrics(dm);


        // Root insets exist only once the view is attached to a window, so the read is queued on
        // the UI thread rather than done now.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();

                String brand = Build.BRAND; //手机品牌
                String model = Build.MODEL; //手机型号
                // One exact, case-sensitive brand and model pair gets a fixed 80px top and bottom,
                // which overrides whatever the insets report.
                if (brand.equals("Xiaomi") && model.equals("MIX 3")){
                    callback.onSuccess(true, 80, 80, 0, 0);
                }else if (displayCutout != null) {
                    // Safe insets are the pixel distances from each edge that content must stay
                    // clear of.
                    callback.onSuccess(true, displayCutout.getSafeInsetTop()
                            , displayCutout.getSafeInsetBottom(), displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                } else {
                    DisplayCutout cutout = null;
                    // Display.getCutout exists only from API 29, so on API 28 this fallback stays
                    // null and no notch is reported.
                    if (Build.VERSION.SDK_INT >= 29) {
                        cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
                    }
                    if (cutout != null) {
                        callback.onSuccess(true, cutout.getSafeInsetTop(),
                                cutout.getSafeInsetBottom(), cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                    } else {
                        callback.onSuccess(false, 0, 0, 0, 0);
                    }
                }
            }
        });

    }

    /**
     * 获取华为手机是否有刘海
     */
    private static void getNotchHuaWei(Context context, Callback callback) {
        try {
            ClassLoader cl = context.getClassLoader();
            // The class exists only on some vendors' builds; elsewhere loadClass throws, which is
            // caught and reported through onFailed. Both methods are static, so invoke ignores its
            // target argument.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            boolean ret = (boolean) get.invoke(HwNotchSizeUtil);
            if (ret) {
                int[] size = (int[]) HwNotchSizeUtil.getMethod("getNotchSize").invoke(HwNotchSizeUtil);
                // Only size[1] is used, as the top inset; a null array or one without exactly two
                // elements falls back to 30px.
                if (size == null || size.length != 2){
                    size = new int[]{30, 30};
                }
                callback.onSuccess(true, size[1], 0, 0, 0);//默认华为手机竖着的话，下方是没有刘海的，只有上方有
            } else {
                callback.onSuccess(false, 0, 0, 0, 0);
            }
        } catch (Exception e) {
            Log.e("Notch", e.toString());
            callback.onFailed(e.getMessage(), "");
        }
    }


    /**
     * 获取小米手机是否有刘海
     */
    private static void getNotchXiaomi(Context context, Callback callback) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            // SystemProperties is a hidden platform class and can only be reached by reflection.
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            String ret = (String) get.invoke(SystemProperties, "ro.miui.notch");
            boolean hasNotch = false;
            // Only the exact value "1" counts as a notch; any other value reports none, and a null
            // result throws and ends in onFailed.
            if (ret.compareTo("1") == 0) {
                hasNotch = true;
            }
            if (!hasNotch) {
                callback.onSuccess(hasNotch, 0, 0, 0, 0);
            } else {
                // The notch_height dimen is looked up by name; getIdentifier returns 0 when it is
                // absent, and then 30px is used.
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                int notchHeight;
                if (resourceId > 0) {
                    notchHeight = context.getResources().getDimensionPixelSize(resourceId);
                } else {
                    notchHeight = 30;
                }
                callback.onSuccess(hasNotch, notchHeight, 0, 0, 0);
            }
        } catch (Exception e) {
            Log.e("Notch", e.toString());
            callback.onFailed(e.getMessage(), "");
        }
    }


    /**
     * 获取OPPO手机是否有刘海
     */
    private static void getNotchOppo(Context context, Callback callback) {
        PackageManager pm = context.getPackageManager();
        // A system feature flag alone decides the result, because no height can be queried; this
        // path has no try, so exceptions reach the caller.
        boolean hasNotch = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        int notchHeight = 0;
        if (hasNotch) {
            notchHeight = 80;//刘海高度统一给80px
        }
        callback.onSuccess(hasNotch, notchHeight, 0, 0, 0);
        Activity activity = (Activity) context;
    }

    /**
     * 获取vivo手机是否有刘海
     */
    private static void getNotchVivo(Context context, Callback callback) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            // The lookup and invoke are reflective and static, so a missing FtFeature class goes
            // to onFailed.
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            boolean hasNotch = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
            int notchHeight = 0;
            if (hasNotch) {
                // The height is a fixed estimate, not a measured value.
                notchHeight = 32;//刘海高度预估值32px
            }
            callback.onSuccess(hasNotch, notchHeight, 0, 0, 0);
            Activity activity = (Activity) context;
        } catch (Exception e) {
            Log.e("Notch", e.toString());
            callback.onFailed(e.getMessage(), "");
        }
    }


    /**
     * 设置全屏显示，隐藏系统栏
     */
    private static void setFullScreenWithSystemUI(Window window) {
        Log.d("sdk", "setFullScreenWithSystemUI");
        // The LAYOUT_ flags keep content laid out behind the bars, so the layout does not shift
        // when they hide or show; IMMERSIVE_STICKY shows bars only briefly after a swipe.
        int flag = View.SYSTEM_UI_FLAG_FULLSCREEN //全屏尺寸可见性
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏界面导航栏
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;//界面可延伸，用户滑动显示系统UI
        window.getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * 为华为刘海屏添加FLAG_NOTCH_SUPPORT，使内容可显示在刘海区域
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        // A null window is a no-op.
        if (window == null) {
            return;
        }
        Log.d("sdk", "setFullScreenWithSystemUI");

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con=layoutParamsExCls.getConstructor(new Class[]{WindowManager.LayoutParams.class});
            // The wrapper is constructed around the window's current attributes object, then given
            // FLAG_NOTCH_SUPPORT.
            Object layoutParamsExObj=con.newInstance(new Object[]{layoutParams});
            Method method=layoutParamsExCls.getMethod("addHwFlags",int.class);
            method.invoke(layoutParamsExObj,FLAG_NOTCH_SUPPORT);
            Log.d("sdk", "setFullScreenWithSystemUI success");
        }catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }
}
