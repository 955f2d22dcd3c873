/*
 * Wraps one private SharedPreferences file for typed reads and writes, choosing the accessor from
 * the runtime type of the default or value passed in. Supported types are String, Long, Boolean,
 * Integer and Float; any other type is neither read nor written. Exceptions are caught and
 * printed, so callers see a null result or a silent no-op instead.
 */
package com.brameza.offcodesdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static final String SP_FILE_NAME = "userQrCodePrefer";

    /**
     * 根据key取值，类型由默认值决定
     */
    public static <T> T getPref(Context context, String key,
                                T defaultValue) {
        // Stays null unless a supported default type matches, so a null key, null default,
        // unsupported type or caught exception all return null.
        Object result = null;
        try {
            if (isNotNull(key)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    if (defaultValue instanceof String) {
                        result = sharedPreferences.getString(key, (String) defaultValue);
                    } else if (defaultValue instanceof Long) {
                        result = sharedPreferences.getLong(key, (Long) defaultValue);
                    } else if (defaultValue instanceof Boolean) {
                        result = sharedPreferences.getBoolean(key, (Boolean) defaultValue);
                    } else if (defaultValue instanceof Integer) {
                        result = sharedPreferences.getInt(key, (Integer) defaultValue);
                    } else if (defaultValue instanceof Float) {
                        result = sharedPreferences.getFloat(key, (Float) defaultValue);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (T) result;
    }

    public static <T> void putPref(Context context, String key,
                                   T object) {
        try {
            // A null value writes nothing, leaving any existing entry untouched.
            if (isNotNull(object)) {
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        SP_FILE_NAME, Context.MODE_PRIVATE).edit();
                if (object instanceof String) {
                    // Only string entries trim key and value, so putPref(ctx, "k", " 12 ") stores
                    // "12"; other types use the key exactly as given.
                    editor.putString(key.trim(), ((String) object).trim());
                } else if (object instanceof Long) {
                    editor.putLong(key, ((Long) object).longValue());
                } else if (object instanceof Boolean) {
                    editor.putBoolean(key, ((Boolean) object).booleanValue());
                } else if (object instanceof Integer) {
                    editor.putInt(key, ((Integer) object).intValue());
                } else if (object instanceof Float) {
                    editor.putFloat(key, ((Float) object).floatValue());
                }
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously.
                editor.apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 判断对象是否不为空
     */
    public static boolean isNotNull(Object object) {
        if (object == null) {
            return false;
        }
        return true;
    }
}
