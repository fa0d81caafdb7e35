/*
 * Finds the screen area taken by a display cutout and returns it as a Rect whose left, top, right
 * and bottom fields hold inset sizes in pixels for each edge, not screen coordinates. On API 28
 * and later, getNotch(Activity) first asks the platform cutout APIs. When they report no non-zero
 * inset, or on older releases, it falls back to vendor-specific checks chosen by the manufacturer
 * string. Each of those checks turns a single notch height into a Rect through createRect,
 * according to the current rotation. A result can be kept in one static field shared by the
 * process through setNotch, and getNotch() and getTopNotch() read it back.
 */
package com.selteto.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.selteto.common.Common;

import java.lang.reflect.Method;
import java.util.Locale;

public class DisplayNotchHelper {

    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;
    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海

    /**
     * Set only through setNotch. It stays null until then and is shared by every caller in the
     * process.
     */
    private static Rect notchRect = null;

    public static void setNotch(Rect rect) {
        notchRect = rect;
    }

    public static Rect getNotch() {
        return notchRect;
    }

    /**
     * Converts the stored top inset from pixels to dp using the shared Common context. It relies
     * on setNotch having stored a Rect first.
     */
    public static int getTopNotch() {
        return UIHelperKt.pxToDp(Common.get().getContext(), notchRect.top);
    }

    public static Rect getNotch(Activity mActivity) {
        if (Build.VERSION.SDK_INT >= 28) {
            // SDK28 以上先通过系统 DisplayCutout 检测
            final WindowInsets rootWindowInsets = mActivity.getWindow().getDecorView().getRootWindowInsets();
            // The root insets are null while the decor view is not attached to a window, and the
            // cutout is then treated as absent.
            DisplayCutout cutout = rootWindowInsets != null ? rootWindowInsets.getDisplayCutout() : null;

            // From API 30 the Display itself can report the cutout, which covers the case where
            // the window insets gave none.
            if (cutout == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Display display = mActivity.getDisplay();
                if (display != null)
                    cutout = display.getCutout();
            }

            if (cutout != null) {
                int bottom = cutout.getSafeInsetBottom();
                int top = cutout.getSafeInsetTop();
                int left = cutout.getSafeInsetLeft();
                int right = cutout.getSafeInsetRight();
                // A cutout whose four safe insets are all zero falls through to the vendor checks
                // below instead of returning an empty Rect. For a top inset of 80 px the result is
                // Rect(0, 80, 0, 0).
                if (bottom > 0 || top > 0 || left > 0 || right > 0) {
                    return new Rect(left, top, right, bottom);
                }
            }
        }

        // 按厂商各自方案检测
        String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ROOT);
        // The manufacturer was upper-cased with Locale.ROOT, so these contains checks match
        // regardless of case and of the device language. Only the first matching branch runs.
        if (manufacturer.contains("HUAWEI")) {
            return getNotchHuaWei(mActivity);
        } else if (manufacturer.contains("XIAOMI")) {
            return getNotchXiaomi(mActivity);
        } else if (manufacturer.contains("OPPO")) {
            return getNotchOppo(mActivity);
        } else if (manufacturer.contains("VIVO")) {
            return getNotchVivo(mActivity);
        }
        // When the platform finds no cutout and no manufacturer matches, the result is null, so
        // callers must handle a null Rect.
        return null;
    }

    /**
     * The vendor methods below reach classes or properties that exist only on that vendor's
     * builds. On other devices the reflection throws, and the catch turns that into null.
     */
    private static Rect getNotchHuaWei(Context mContext) {
        try {
            // 反射 HwNotchSizeUtil
            ClassLoader loader = mContext.getClassLoader();
            Class<?> clsHuaWei = loader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // hasNotchInScreen and getNotchSize are static, so the class object passed as the
            // receiver is ignored by invoke.
            Boolean hasNotch = (Boolean) clsHuaWei.getMethod("hasNotchInScreen").invoke(clsHuaWei);
            if (hasNotch) {
                int[] notchSize = (int[]) clsHuaWei.getMethod("getNotchSize").invoke(clsHuaWei);
                // The second element of the returned array is taken as the notch height. An array
                // of any other length uses the fixed 110 px height below.
                if (notchSize != null && notchSize.length == 2)
                    return createRect(mContext, notchSize[1]);

                return createRect(mContext, 110);
            }
            return null;
        } catch (Exception e) {
            Log.e("Notch", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    private static Rect getNotchXiaomi(Context mContext) {
        try {
            ClassLoader cl = mContext.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            // The property is read by reflection on the hidden SystemProperties class. The value
            // "1" marks a notched screen, and anything else, including an empty value, returns
            // null.
            String ret = (String) get.invoke(SystemProperties, "ro.miui.notch");
            if (ret.compareTo("1") == 0) {
                // The height comes from the framework dimension resource when it exists. A lookup
                // result of 0 means no such resource, and the fixed 110 px height is used instead.
                int resourceId = mContext.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    int height = mContext.getResources().getDimensionPixelSize(resourceId);
                    return createRect(mContext, height);
                }
                return createRect(mContext, 110);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Rect getNotchOppo(Context mContext) {
        // This system feature alone decides whether there is a notch. No size is reported, so a
        // fixed 80 px height is used.
        if (mContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism"))
            return createRect(mContext, 80);

        return null;
    }

    private static Rect getNotchVivo(Context mContext) {
        try {
            Class clz = mContext.getClassLoader().loadClass("android.util.FtFeature");
            // VIVO_NOTCH is passed to the reflective feature query, and a true answer yields a
            // fixed 118 px height.
            Boolean result = (Boolean) clz.getMethod("isFeatureSupport", int.class).invoke(clz, VIVO_NOTCH);
            if (result) {
                return createRect(mContext, 118);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Rect hasNotchSamsung(Context mContext) {
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            try {
                String result = null;
                Resources resources = mContext.getResources();
                int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                if (resourceId > 0) {
                    result = resources.getString(resourceId);
                }
                if (result != null && !TextUtils.isEmpty(result)) {
                    return createRect(mContext, 118);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Places the notch height on the edge that matches the current display rotation and leaves the
     * other three at 0. With notchPx 80 and rotation 1 the result is Rect(80, 0, 0, 0). With
     * rotation 0, or any value outside 1 to 3, it is Rect(0, 80, 0, 0).
     */
    private static Rect createRect(Context mContext, int notchPx) {
        int orientation = getRotation(mContext);
        switch (orientation) {
            case 1://Surface.ROTATION_90 :
                return new Rect(notchPx, 0, 0, 0);
            case 2://Surface.ROTATION_180 :
                return new Rect(0, 0, 0, notchPx);
            case 3://Surface.ROTATION_270 :
                return new Rect(0, 0, notchPx, 0);
            default://Surface.ROTATION_0 :
                return new Rect(0, notchPx, 0, 0);
        }
    }


    /**
     * 获取屏幕旋转方向
     *
     * @param context 上下文
     * @return Surface.ROTATION_90、Surface.ROTATION_180、Surface.ROTATION_270、Surface.ROTATION_0
     */
    public static int getRotation(Context context) {
        // Reads the rotation of the default display through the WindowManager of the given
        // context. The value runs from 0 to 3, matching the cases in createRect.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }
}
