package com.github.zalratec.core.util;

import android.content.Context;

/**
 * The reader core's preference file, opened once at start.
 */
public class PreferenceHelper {

    /**
     * Only opens the file; the returned preferences are not kept or returned here.
     */
    public static void open(Context context, String name, int mode) {
        context.getSharedPreferences(name, mode);
    }
}
