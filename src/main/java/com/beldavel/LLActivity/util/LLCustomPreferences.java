/*
 * Stores and reads strings in a private SharedPreferences file named after the app's package name,
 * shared by every caller in the app.
 */
package com.beldavel.LLActivity.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LLCustomPreferences {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but a following getString already sees the new
        // value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        // Returns defValue when the key has never been stored.
        return getPreferences(context).getString(key, defValue);
    }
}
