/*
 * Static input checks and keyboard handling for the e-mail login screens. checkEmail,
 * checkPassword and checkCode return true for acceptable input; on refusal they show a short toast
 * from a string resource and return false, so callers just stop on false. emailInputFilter strips
 * white space as text enters a field, and hideSoftInput closes the keyboard for an activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welnevia.R;

/**
 * Input checks of the e-mail login screens. Each check shows its reason as a toast and returns
 * false when the input is refused.
 */
public class Helper {
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * An e-mail address holds no white space, so typed or pasted spaces are dropped.
     */
    public static InputFilter emailInputFilter() {
        // Returning null keeps the input as typed. A builder is made only at the first white
        // space, copying what came before it, then each later non-white character is appended.
        // E.g. source "a b" gives builder "a", then "ab".
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder builder = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isWhitespace(c)) {
                    if (builder == null) {
                        builder = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (builder != null) {
                    builder.append(c);
                }
            }
            return builder == null ? null : builder.toString();
        };
    }

    public static boolean checkEmail(String email, Context context) {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            toast(context, R.string.LP_Please_enter_a_valid_email_address);
            return false;
        }
        return true;
    }

    public static boolean checkPassword(String password, Context context) {
        // The bounds are inclusive: 6 to 20 characters pass, 5 or 21 are refused, and null is
        // refused too.
        if (password == null || password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            toast(context, R.string.bamboo_core_invalid_password);
            return false;
        }
        return true;
    }

    public static boolean checkCode(String code, Context context) {
        if (TextUtils.isEmpty(code)) {
            toast(context, R.string.text_cannot_be_empty);
            return false;
        }
        return true;
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies the window token
            // hideSoftInputFromWindow needs.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static void toast(Context context, int resId) {
        // A null context skips the toast, but the check still returns false.
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
