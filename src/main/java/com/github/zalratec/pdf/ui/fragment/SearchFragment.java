/*
 * Searches PDF files on external storage by name as the user types. PdfLoadTask scans the whole
 * external storage root on a background thread into listSearch. filter() then copies the entries
 * whose names match into filteredList and hands that list to the adapter, showing a "not found"
 * text when nothing matches. The field input keeps the last typed text, so a reload, rename or
 * delete reapplies the same query. The keyboard opens with the view and closes on scroll, tool
 * clicks and leaving. The layout is either a list or a three-column grid, depending on a stored
 * preference.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.adapter.ListPDFAdapter;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.KeyboardUtil;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ListPDFAdapter.onAdapterListPdfListener {
    private ImageView ivHideSearch, ivCancelSearch;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeSearch;
    /**
     * The full result of the latest scan; filter reads from it, and onDelete removes entries from
     * it.
     */
    private ArrayList<PDF> listSearch = new ArrayList<>();
    /**
     * One reused instance that filter clears and refills on each call.
     */
    private ArrayList<PDF> filteredList = new ArrayList<>();
    private ListPDFAdapter adapter;
    private EditText edtSearch;
    private TextView tvNoFound;
    /**
     * The last text from the search box, reapplied by showPdfs, onRename and onDelete.
     */
    private String input = "";
    private View parent_search;
    private FullAdHelper admobFullHelper = null;
    private FrameLayout admod;

    /**
     * Any change of scroll state, including the start of a drag, hides the keyboard.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            KeyboardUtil.hideKeyboard(mContext, edtSearch);
        }
    };

    @Override
    public void onDestroy() {
        // Detaches the scroll listener before the fragment is destroyed.
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpView(view);
        setListener();
    }

    private void setUpView(View view) {
        admod = view.findViewById(R.id.admob_search);
        AppUtil.initAd(mContext,admod);
        initAdmob();
        parent_search = view.findViewById(R.id.parent_search);
        ivHideSearch = view.findViewById(R.id.ivHideSearch);
        ivCancelSearch = view.findViewById(R.id.ivCancelSearch);
        edtSearch = view.findViewById(R.id.edtSearch);
        swipeSearch = view.findViewById(R.id.swipeSearch);
        recyclerView = view.findViewById(R.id.rvSearch);
        tvNoFound = view.findViewById(R.id.tvNoFound);

        // The adapter starts on listSearch, and filter() swaps in filteredList once the first load
        // is done, so from then on the adapter shows the filtered copy.
        adapter = new ListPDFAdapter(mContext, listSearch, Constant.FRAGMENT_SEARCH).setListener(this);
        // Uses the same preference check as updateColumsList; the grid has three columns.
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        swipeSearch.setOnRefreshListener(this);
        // The first scan starts only after the adapter and refresh listener are attached.
        new PdfLoadTask().execute();
    }

    private void setListener() {
        parent_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ivHideSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.onBackPressed();
                KeyboardUtil.hideKeyboard(mContext, edtSearch);
            }
        });
        ivCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only when the box holds non-space text. Clearing fires afterTextChanged,
                // which runs the filter again on the empty box.
                if (!edtSearch.getText().toString().trim().equals("")) {
                    edtSearch.setText("");
                    KeyboardUtil.hideKeyboard(mContext, edtSearch);
                }
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw, untrimmed text is stored and filtered. For example, typing "  cv"
                // filters on "  cv" with its spaces, while the search key below filters on "cv"
                // but leaves input unchanged.
                input = s.toString();
                filter(input);
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filter(edtSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // The keyboard opens as soon as the search view is set up.
        KeyboardUtil.showKeyboard(mContext, edtSearch);
    }

    @SuppressLint("StaticFieldLeak")
    private class PdfLoadTask extends AsyncTask<Void, Void, ArrayList<PDF>> {

        @Override
        protected void onPreExecute() {
            swipeSearch.setRefreshing(true);
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... params) {
            return loadPdfs(params);
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> pdfs) {
            showPdfs(pdfs);
        }

        protected ArrayList<PDF> loadPdfs(Void... params) {
            // Runs on the background thread and scans from the external storage root rather than
            // from a single folder.
            return PDFUtil.getAllPDF(mContext, new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
        }

        /**
         * After a reload, the current input is applied again, so the adapter shows the reloaded
         * files that match it.
         */
        protected void showPdfs(ArrayList<PDF> pdfs) {
            swipeSearch.setRefreshing(false);
            listSearch.clear();
            listSearch.addAll(pdfs);
            filter(input);
        }
    }

    /**
     * Case-insensitive substring match over listSearch that keeps the scan order. For example,
     * "Rep" matches "annual_report.pdf" because both lowercase to contain "rep".
     */
    private void filter(String text) {
        filteredList.clear();

        for (PDF item : listSearch) {
            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        if (filteredList.size() <= 0) {
            showTextNoFound(true);
        } else {
            showTextNoFound(false);
        }
        // The adapter is given filteredList itself, so later calls to filter change what it shows
        // through the same list.
        adapter.filterList(filteredList);
    }

    /**
     * Shows either the "not found" text or the list, never both.
     */
    public void showTextNoFound(boolean show) {
        tvNoFound.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        new PdfLoadTask().execute();
    }

    @Override
    public void onClick(int pos) {

    }

    @Override
    public void onRename(int pos) {
        // The adapter is notified first, and filter then rebuilds filteredList from listSearch
        // with the current input.
        adapter.notifyItemRemoved(pos);
        filter(input);
    }

    @Override
    public void onDelete(int pos, String path) {
        // Drops the entries whose path equals the deleted path from the source list, then
        // refilters so the adapter stops showing the file.
        if (listSearch != null && listSearch.size() > 0) {
            for (int i = 0; i < listSearch.size(); i++) {
                if (listSearch.get(i).getPath().equals(path)) {
                    listSearch.remove(i);
                }
            }
        }
        filter(input);
    }

    private void showFullAds() {
        if (admobFullHelper != null) {
            admobFullHelper.showAd();
        }
    }

    /**
     * Called from setUpView; it builds the full-screen ad helper with the resource unit id and
     * starts loading an ad.
     */
    private void initAdmob() {
        admobFullHelper = FullAdHelper.with(getContext())
                .setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob))
                .setTestMode(false);
        admobFullHelper.loadAd();
    }

    @Override
    public void onToolClicked() {
        // A tool action on a row closes the keyboard so it does not cover what opens next.
        KeyboardUtil.hideKeyboard(mContext, edtSearch);
    }

    public void updateColumsList() {
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        // Setting the adapter again after the layout manager changes makes the items lay out
        // afresh in the new list or grid form.
        recyclerView.setAdapter(adapter);
    }
}
