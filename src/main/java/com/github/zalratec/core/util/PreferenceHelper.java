package com.github.zalratec.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader core's preference file, opened once at start.
 */
public class PreferenceHelper {

    private static SharedPreferences preferences;

    public static void open(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }
}
