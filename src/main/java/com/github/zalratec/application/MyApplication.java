package com.github.zalratec.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.github.zalratec.core.util.AppContext;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // ToastHelper and the keyboard helpers of core.util read the application context.
        AppContext.init(this);
    }

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty permissions list has nothing to check, so the method returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
