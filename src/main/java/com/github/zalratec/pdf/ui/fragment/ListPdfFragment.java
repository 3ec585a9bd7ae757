/*
 * Lists PDF files, either from the recent list or from a scan of external storage depending on the
 * ID given to newInstance, in a list or a three-column grid chosen by a preference. LoadPdfsTask
 * loads the files on a worker thread and refills listPdf, the list the adapter draws; it runs when
 * the view is created, on pull-to-refresh and from updateSortBy. updateSortBy and updateColumsList
 * are public so these settings can be applied again from outside. The adapter reports row taps,
 * renames and deletes through its listener, and a row tap may show the full-screen ad that was
 * loaded when the view was created.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.adapter.ListPDFAdapter;
import com.github.zalratec.pdf.utils.Flog;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;

public class ListPdfFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ListPDFAdapter.onAdapterListPdfListener {

    /**
     * Chooses what LoadPdfsTask loads: Constant.FRAGMENT_RECENTLY gives the recent list,
     * Constant.FRAGMENT_ALL gives a storage scan, and any other value gives an empty list.
     */
    private int fragmnetID;
    private RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter, and showPdfs refills it in place.
     */
    private ArrayList<PDF> listPdf = new ArrayList<>();
    private ListPDFAdapter adapter;
    private SwipeRefreshLayout swipListPDf;
    private TextView tvNoData;
    private FullAdHelper admobFullHelper = null;

    public static ListPdfFragment newInstance(int ID) {
        Bundle args = new Bundle();
        args.putInt("FRAGMENT_ID", ID);
        ListPdfFragment fragment = new ListPdfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ListPdfFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmnetID = getArguments().getInt("FRAGMENT_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_pdf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdmob();
        setUpViews(view);
    }

    private void setUpViews(View v) {
        recyclerView = v.findViewById(R.id.rvListPDF);
        swipListPDf = v.findViewById(R.id.swipListPDf);
        swipListPDf.setOnRefreshListener(this);

        //adapter pdf: using list or grid
        adapter = new ListPDFAdapter(mContext, listPdf, fragmnetID).setListener(this);
        // COLUMN_LINEAR gives a single-column list; any other stored value gives a grid of three
        // columns.
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }

        recyclerView.setAdapter(adapter);

        tvNoData = v.findViewById(R.id.tvNoData);
        // task load pdfs
        new LoadPdfsTask().execute();
    }

    @Override
    public void onRefresh() {
        // execute() uses AsyncTask's default serial executor, so repeated refreshes run one after
        // another, not in parallel.
        new LoadPdfsTask().execute();
    }

    //update sort by
    public void updateSortBy() {
        new LoadPdfsTask().execute();
    }

    //update columns list -> pdf list using grid or list
    public void updateColumsList() {
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        // Setting the adapter again makes the RecyclerView bind every row anew under the new
        // layout manager.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRename(int position) {
        // Only redraws the row; listPdf itself is not changed here.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDelete(int position, String path) {
        // The entry is removed by position without reloading from storage or the recent list.
        listPdf.remove(position);
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadPdfsTask extends AsyncTask<Void, Void, ArrayList<PDF>> {

        @Override
        protected void onPreExecute() {
            swipListPDf.setRefreshing(true);
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... voids) {
            return loadPdfs(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> arrayList) {
            showPdfs(arrayList);
        }

        // get recent pdf files or all pdf files in sdcard
        protected ArrayList<PDF> loadPdfs(Void... arg0) {
            String directory_path = Environment.getExternalStorageDirectory().getAbsolutePath();
            switch (fragmnetID) {
                case Constant.FRAGMENT_RECENTLY: // list pdf recent
                    return PDFUtil.getListRecent(mContext);
                case Constant.FRAGMENT_ALL: // list pdf
                    return PDFUtil.getAllPDF(mContext, new File(directory_path));
                default:
                    return new ArrayList<>();
            }
        }

        protected void showPdfs(ArrayList<PDF> list) {
            // Stops the spinner and refills listPdf. An empty result hides the list and shows the
            // empty-state text instead.
            swipListPDf.setRefreshing(false);
            listPdf.clear();

            listPdf.addAll(list);
            if (listPdf != null && listPdf.size() > 0) {
                tvNoData.setVisibility(View.GONE);
                swipListPDf.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                swipListPDf.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the full-screen ad only when the current millisecond count is even and the helper has
     * been built.
     */
    private void showFullAds() {
        if (System.currentTimeMillis() % 2 == 0) {
            if (admobFullHelper != null) admobFullHelper.show();
        }
    }

    /**
     * Builds the ad helper with preloading on and starts loading at once, so an ad may be ready by
     * the first row tap. Load results are only logged.
     */
    private void initAdmob() {
        admobFullHelper = FullAdHelper.with(getContext()).setPreload(true)
                .setAdUnitId(getString(R.string.full_admob))
                .setListener(new FullAdHelper.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Flog.e("xxxxxx", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                }).build(false);
        admobFullHelper.load();
    }

    @Override
    public void onClick(int position) {
        // The parity test runs here and again inside showFullAds, each on its own clock read, so
        // the ad is shown only when both reads are even.
        if (System.currentTimeMillis() % 2 == 0) {
            showFullAds();
        }

    }

    @Override
    public void onToolClicked() {

    }
}
