/*
 * Static holder for the push registration id and the last clicked notification's extras as JSON,
 * both starting empty, plus a tag-update forwarder.
 */
package com.mibelix.sdk;

import android.util.Log;

import java.util.Arrays;

public class JPushData {
    public static String reg_id = "";
    public static String reg_extras = "";

    public static String GetReg_id() {
        return reg_id;
    }
    public static String GetReg_Extras() {
        return reg_extras;
    }

    public static void UpdateTag(String... tags) {
        Log.d("极光", "更新标签 UpdateTag：" + Arrays.toString(tags));
        GameApplication.UpdateTag(tags);
    }
}
