package com.github.zalratec.core.util;

import android.content.Context;
import android.view.View;

import com.github.zalratec.pdf.utils.KeyboardUtil;

/**
 * Holds the application context (set by MyApplication at start) and shows or hides the soft
 * keyboard for a view.
 */
public class AppContext {

    private static Context context;

    public static void init(Context appContext) {
        // The application context is stored rather than an activity, so keeping it in a static
        // field holds no activity alive.
        context = appContext.getApplicationContext();
    }

    public static Context get() {
        // This returns null until init has run.
        return context;
    }

    public static void showKeyboard(View view) {
        KeyboardUtil.showKeyboard(view.getContext(), view);
    }

    public static void hideKeyboard(View view) {
        KeyboardUtil.hideKeyboard(view.getContext(), view);
    }
}
