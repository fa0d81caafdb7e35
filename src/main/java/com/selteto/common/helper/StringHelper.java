/*
 * Form-value encoding and e-mail checks.
 */
package com.selteto.common.helper;

import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringHelper {

    /**
     * URL-encodes a form value as UTF-8; null gives "".
     */
    public static String urlEncodeUTF8(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmail(String value) {
        // matches() needs the whole value to fit, so surrounding spaces fail.
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }
}
