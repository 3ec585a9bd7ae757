package com.github.zalratec.pdf.utils;

import android.util.Log;

/**
 * Log shortcuts to android.util.Log; d without a tag uses TAG.
 */
public class Flog {

    private static final String TAG = "PdfReader";

    /**
     * Uses TAG, so these messages can be filtered in logcat under PdfReader.
     */
    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
