package com.github.zalratec.core.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.github.zalratec.core.ui.view.MuPdfPageView;
import com.github.zalratec.pdf.model.MuPDFCore;

/**
 * One MuPdfPageView per page of the document.
 */
public class PageAdapter extends BaseAdapter {
    private final Context mContext;
    private final MuPDFCore mCore;

    public PageAdapter(Context context, MuPDFCore core) {
        mContext = context;
        mCore = core;
    }

    @Override
    public int getCount() {
        return mCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        // Pages have no item object; BaseDocView only uses getCount and getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused; setPage keeps its bitmap when the view already shows that
        // page.
        MuPdfPageView pageView = convertView instanceof MuPdfPageView
                ? (MuPdfPageView) convertView : new MuPdfPageView(mContext, mCore);
        pageView.setPage(position);
        return pageView;
    }
}
