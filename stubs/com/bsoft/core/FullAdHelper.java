// Stand-in for the ad library's full-screen (interstitial) ad helper. No ad is ever loaded or
// shown: the builder members only return the helper, load/loadAd and show/showAd do nothing.
package com.bsoft.core;

import android.content.Context;

public class FullAdHelper {

    private FullAdHelper() {
    }

    public static FullAdHelper with(Context context) {
        return new FullAdHelper();
    }

    public static FullAdHelper create(Context context) {
        return new FullAdHelper();
    }

    public FullAdHelper setEnabled(boolean enabled) {
        return this;
    }

    public FullAdHelper setAdUnitId(String adUnitId) {
        return this;
    }

    public FullAdHelper setAdId(String adId) {
        return this;
    }

    public FullAdHelper setAutoShow(boolean autoShow) {
        return this;
    }

    public FullAdHelper setShowWhenLoaded(boolean showWhenLoaded) {
        return this;
    }

    public FullAdHelper setShowAfterLoad(boolean showAfterLoad) {
        return this;
    }

    public FullAdHelper setAutoLoad(boolean autoLoad) {
        return this;
    }

    public FullAdHelper setPreload(boolean preload) {
        return this;
    }

    public FullAdHelper setDebug(boolean debug) {
        return this;
    }

    public FullAdHelper setTestMode(boolean testMode) {
        return this;
    }

    public FullAdHelper setCancelable(boolean cancelable) {
        return this;
    }

    public FullAdHelper setCloseOnClick(boolean closeOnClick) {
        return this;
    }

    public FullAdHelper setAdListener(AdListener listener) {
        return this;
    }

    public FullAdHelper setListener(AdListener listener) {
        return this;
    }

    public FullAdHelper build(boolean show) {
        return this;
    }

    public void load() {
    }

    public void loadAd() {
    }

    public void show() {
    }

    public void showAd() {
    }

    public interface AdListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdClosed();
    }
}
