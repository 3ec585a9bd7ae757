/*
 * Hosts one ListPdfFragment, created with Constant.FRAGMENT_ALL, inside the listPdfAll container.
 * Sort, column and refresh requests from outside are passed on to that child. The child is added
 * once the view exists, so this fragment's public methods only act after onViewCreated has
 * committed the transaction.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.common.Constant;

public class AllFileFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_file, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // replace removes any fragment already in listPdfAll, so the container ends up holding
        // just this new list.
        ListPdfFragment fragment = ListPdfFragment.newInstance(Constant.FRAGMENT_ALL);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.listPdfAll, fragment).commit();
    }

    public void updateSortBy() {
        // The child is looked up by container id on every call rather than kept in a field. The
        // null and isAdded checks make the call a no-op before the transaction has run or after
        // the child is detached.
        ListPdfFragment listPdfFragment = (ListPdfFragment) getChildFragmentManager().findFragmentById(R.id.listPdfAll);
        if (listPdfFragment != null && listPdfFragment.isAdded()) {
            listPdfFragment.updateSortBy();
        }
    }

    public void updateColumsList() {
        ListPdfFragment listPdfFragment = (ListPdfFragment) getChildFragmentManager().findFragmentById(R.id.listPdfAll);
        if (listPdfFragment != null && listPdfFragment.isAdded()) {
            listPdfFragment.updateColumsList();
        }
    }

    public void refreshList() {
        ListPdfFragment listPdfFragment = (ListPdfFragment) getChildFragmentManager().findFragmentById(R.id.listPdfAll);
        if (listPdfFragment != null && listPdfFragment.isAdded()) {
            listPdfFragment.onRefresh();
        }
    }
}
