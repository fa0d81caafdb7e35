/*
 * Wraps one JSONObject so callers can build and read JSON without handling JSONException. Every
 * constructor and setJSONObject replace a null or unparsable input with an empty object, so the
 * wrapped object is never null. The put methods print any error and return this for chaining. The
 * typed getters fall back to a caller default, "", or an empty wrapper when a key is missing or
 * its value cannot be converted.
 */
package com.selteto.common.helper;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    /**
     * Never null: every assignment in this class substitutes a new empty JSONObject for null.
     */
    private JSONObject mJSONObject;

    public JSONHelper() {
        mJSONObject = new JSONObject();
    }

    /**
     * An empty or null string, or text that is not a JSON object, leaves the helper holding an
     * empty object instead of failing. For example, "[1,2]" is printed as an error and gives {}.
     */
    public JSONHelper(String jsonStr) {
        if (null != jsonStr && jsonStr.length() > 0) {
            try {
                this.mJSONObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                this.mJSONObject = new JSONObject();
            }
        } else {
            this.mJSONObject = new JSONObject();
        }
    }


    public JSONHelper(JSONObject jsonObject) {
        if (null == jsonObject) mJSONObject = new JSONObject();
        else mJSONObject = jsonObject;
    }


    public void setJSONObject(JSONObject jsonObject) {
        if (null == jsonObject) mJSONObject = new JSONObject();
        else mJSONObject = jsonObject;
    }

    /**
     * Stores an empty string under key, so the key exists with no content.
     */
    public JSONHelper put(String key) {
        try {
            mJSONObject.put(key, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONHelper put(String key, String value) {
        try {
            // A null value becomes "" because JSONObject.put with a null value removes the key
            // rather than storing it.
            if (null == value || value.length() < 1) {
                value = "";
            }

            mJSONObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    public JSONHelper put(String key, int value) {
        try {
            mJSONObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * JSONObject rejects NaN and infinite doubles with JSONException, which is only printed here,
     * so such a value leaves the key unchanged.
     */
    public JSONHelper put(String key, double value) {
        try {
            mJSONObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONHelper put(String key, boolean value) {
        try {
            mJSONObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONHelper put(String key, long value) {
        try {
            mJSONObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * A null array, like a null object in the next overload, is replaced by an empty one so the
     * key is written rather than removed.
     */
    public JSONHelper put(String key, JSONArray value) {
        if (null == value) {
            value = new JSONArray();
        }
        try {
            mJSONObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONHelper put(String key, JSONObject value) {
        if (null == value) {
            value = new JSONObject();
        }
        try {
            mJSONObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public boolean has(String key) {
        return mJSONObject.has(key);
    }

    public int length() {
        return mJSONObject.length();
    }

    /**
     * Returns "" when the key is missing. Values of other types are converted to text by
     * JSONObject, so the number 5 comes back as "5".
     */
    public String getString(String key) {
        String value = "";
        if (null != mJSONObject) {
            try {
                value = mJSONObject.getString(key);
            } catch (JSONException e) {
                Log.e("JSONHelper", "getString: " + e.getMessage());
            }
        }
        return value;
    }

    /**
     * optString returns default_value when the key is missing.
     */
    public String getString(String key, String default_value) {
        String value = "";
        if (null != mJSONObject) {
            value = mJSONObject.optString(key, default_value);
        }
        return value;
    }

    /**
     * This getter and the getInt, getLong and getDouble getters convert the stored value where
     * JSONObject allows it; for example, the string "12" read with getInt gives 12. A missing key
     * or an unconvertible value keeps default_value.
     */
    public boolean getBoolean(String key, boolean default_value) {
        boolean value = default_value;
        if (null != mJSONObject) {
            try {
                value = mJSONObject.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public int getInt(String key, int default_value) {
        int value = default_value;
        if (null != mJSONObject) {
            try {
                value = mJSONObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public long getLong(String key, long default_value) {
        long value = default_value;
        if (null != mJSONObject) {
            try {
                value = mJSONObject.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public double getDouble(String key, double default_value) {
        double value = default_value;
        if (null != mJSONObject) {
            try {
                value = mJSONObject.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * A missing key or a non-object value gives a wrapper around a new empty object rather than
     * null, which callers can test with isEmpty. The returned wrapper shares the nested object, so
     * puts through it also change this one.
     */
    public JSONHelper getJSONObject(String key) {
        JSONObject jsonObject = null;
        try {
            jsonObject = mJSONObject.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONHelper(jsonObject);
    }

    /**
     * Unlike getJSONObject, this returns null when the key is missing or does not hold an array.
     */
    public JSONArray getJSONArray(String key) {
        JSONArray jsonArray = null;
        try {
            jsonArray = mJSONObject.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns the wrapped object itself, so changes made through it are seen by this helper.
     */
    public JSONObject jsonObject() {
        return mJSONObject;
    }


    public boolean isEmpty() {
        return mJSONObject.length() <= 0;
    }

    public boolean notEmpty() {
        return mJSONObject.length() > 0;
    }

    @Override
    public String toString() {
        // Any exception while serialising falls back to the text of an empty object, "{}".
        try {
            return mJSONObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

}
