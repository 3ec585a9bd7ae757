/*
 * A thin host that puts a ListPdfFragment, created with the recently tag, into its listPdfRecent
 * container. Outside callers then ask this fragment to refresh that list or to change its column
 * layout, and it forwards each request to the child if the child is present.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.common.Constant;

public class RecentlyFragment extends BaseFragment {
    public RecentlyFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recently, container, false);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replace rather than add, so recreating the view leaves one child in the container
        // instead of stacking a second one.
        ListPdfFragment listPdfFragment = ListPdfFragment.newInstance(Constant.FRAGMENT_RECENTLY);
        getChildFragmentManager().beginTransaction().replace(R.id.listPdfRecent, listPdfFragment).commit();
    }

    /**
     * Finds the child by its container id and does nothing if it is missing or not yet added, for
     * example when called before the commit above has run.
     */
    public void updateRecent() {
        ListPdfFragment listPdfFragment = ((ListPdfFragment) getChildFragmentManager().findFragmentById(R.id.listPdfRecent));
        if (listPdfFragment != null && listPdfFragment.isAdded()) {
            listPdfFragment.onRefresh();
        }
    }

    /**
     * Uses the same lookup and guard as updateRecent and passes the column change to the child.
     */
    public void updateColumsList() {
        ListPdfFragment listPdfFragment = ((ListPdfFragment) getChildFragmentManager().findFragmentById(R.id.listPdfRecent));
        if (listPdfFragment != null && listPdfFragment.isAdded()) {
            listPdfFragment.updateColumsList();
        }
    }
}
