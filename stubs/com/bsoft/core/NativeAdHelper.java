// Stand-in for the ad library's native ad helper: no ad is loaded, the container stays as it is.
package com.bsoft.core;

import android.content.Context;
import android.view.ViewGroup;

public final class NativeAdHelper {

    private NativeAdHelper() {
    }

    public void load() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder setContainer(ViewGroup container) {
            return this;
        }

        public Builder setLayout(int layoutResId) {
            return this;
        }

        public Builder setAdId(String adId) {
            return this;
        }

        public NativeAdHelper build() {
            return new NativeAdHelper();
        }
    }
}
