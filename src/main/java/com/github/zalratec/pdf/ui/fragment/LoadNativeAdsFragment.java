/*
 * Shows a native ad: once the view is inflated, it finds the native_ads container and loads an ad
 * into it using the ad_native layout and the configured ad id.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.NativeAdHelper;
import com.github.zalratec.pdf.base.BaseFragment;

public class  LoadNativeAdsFragment extends BaseFragment {

    private FrameLayout flNativeAd;

    public LoadNativeAdsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_load_native_ads, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flNativeAd = view.findViewById(R.id.native_ads);
        loadNativeAdvanced();

    }

    /**
     * Needs flNativeAd, which onViewCreated sets. As a public method it can be called again to
     * load another ad into the same container.
     */
    public void loadNativeAdvanced() {
        new NativeAdHelper.Builder(mContext)
                .setContainer(flNativeAd)
                .setLayout(R.layout.ad_native)
                .setAdId(getString(R.string.ad_native_advanced_id))
                .build()
                .load();
    }

}
