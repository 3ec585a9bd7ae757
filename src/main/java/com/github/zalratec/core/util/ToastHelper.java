package com.github.zalratec.core.util;

import android.widget.Toast;

/**
 * Short toasts on the application context.
 */
public class ToastHelper {

    private static ToastHelper instance;

    /**
     * Created on the first call; the instance keeps no state of its own.
     */
    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void showToast(String message) {
        // Uses the application context from AppContext, so no activity needs to be showing.
        Toast.makeText(AppContext.get(), message, Toast.LENGTH_SHORT).show();
    }
}
