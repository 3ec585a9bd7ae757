package com.github.zalratec.pdf.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.bs.reader.pdfviewer.R;

public class AppUtil {

    /**
     * The market: link opens the store app. The web address is the fallback and also the link that
     * gets shared.
     */
    private static final String STORE_DETAILS = "market://details?id=";
    private static final String STORE_WEB_DETAILS = "https://play.google.com/store/apps/details?id=";

    /**
     * Banner ads are not built: the container is emptied and hidden.
     */
    public static void initAd(Context context, ViewGroup container) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no connectivity service, the device counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Colours a switch: thumbColor and trackColor when checked, greys when not.
     */
    public static void setColorWitchCompat(SwitchCompat switchCompat, int thumbColor, int trackColor) {
        // The checked state comes first because a ColorStateList uses the first state that
        // matches. The empty set matches every other state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}};
        DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getThumbDrawable()),
                new ColorStateList(states, new int[]{thumbColor, Color.rgb(236, 236, 236)}));
        DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getTrackDrawable()),
                new ColorStateList(states, new int[]{trackColor, Color.rgb(178, 178, 178)}));
    }

    /**
     * Opens the app's store page, in the store app if there is one, else in the browser.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_DETAILS + packageName));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This fallback runs only if no app handles market: links. If nothing handles the web
            // address either, this call throws.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_DETAILS + packageName)));
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, STORE_WEB_DETAILS + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    /**
     * Starts a mail to email whose subject names the app and its package.
     */
    public static void showFeedbackDialog(Context context, String packageName, String email) {
        // SENDTO with a mailto: uri limits the chooser to mail apps, with email already filled in
        // as the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " (" + packageName + ")");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }
}
