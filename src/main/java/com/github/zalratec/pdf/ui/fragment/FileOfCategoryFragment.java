/*
 * Lists the PDFs stored under one named category and lets the user change that set through a
 * checklist dialog. LoadCategoryPdfTask reads the category through PDFUtil off the main thread,
 * refills listPdf in place and toggles between the empty-state prompt and the add button.
 * showDialogAddCategory loads the current members, runs LoadAddCategoryPdfTask to fill a candidate
 * list, and lets ListAddCategoryAdapter add ticked PDFs to that member list or remove unticked
 * ones from it. Pressing OK saves the list with PDFUtil.addListPdfToCategory and reloads the
 * screen. A preference picks a linear list or a three-column grid.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.adapter.ListPDFAdapter;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.Flog;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.util.ArrayList;

public class FileOfCategoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ListPDFAdapter.onAdapterListPdfListener {
    /**
     * Argument key for the category name passed to newInstance.
     */
    private static final String FOLDER_NAME = "FOLDER_NAME_CATEGORY";
    private View parentFileOFCategory;
    private ImageView ivHide;
    private ImageView ivAds;
    private TextView tvFolderName;
    private FloatingActionButton fab;

    private RecyclerView recyclerView;
    private ListPDFAdapter adapter;
    private SwipeRefreshLayout swipe;

    private String folderName = "";
    /**
     * This list is handed to ListPDFAdapter, so it is refilled with clear and addAll in
     * showCategoryPdfs and shortened in onDelete instead of being replaced.
     */
    private ArrayList<PDF> listPdf = new ArrayList<>();

    private View layoutAddCategory;
    private FrameLayout admob;

    private FullAdHelper admobFullHelper = null;

    public static FileOfCategoryFragment newInstance(String folderName) {
        FileOfCategoryFragment fragment = new FileOfCategoryFragment();
        Bundle args = new Bundle();
        args.putString(FOLDER_NAME, folderName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            folderName = getArguments().getString(FOLDER_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_of_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        setListener();
    }

    private void setUpViews(View view) {
        admob = view.findViewById(R.id.admob_file_of_category);
        AppUtil.initAd(mContext, admob);
        initAdmob();

        parentFileOFCategory = view.findViewById(R.id.parentFileOFCategory);
        ivHide = view.findViewById(R.id.ivHideFileOfCategory);
        ivAds = view.findViewById(R.id.ivADsFileOfCategory);
        layoutAddCategory = view.findViewById(R.id.layoutAddCategory);
        tvFolderName = view.findViewById(R.id.tvFolderNameCategory);
        fab = view.findViewById(R.id.fabFileOfCategory);
        recyclerView = view.findViewById(R.id.rvFileOfCategory);
        swipe = view.findViewById(R.id.swipeFileOfCategory);

        tvFolderName.setText(folderName);
        tvFolderName.setSelected(true);

        swipe.setOnRefreshListener(this);
        // setListener returns the adapter itself, which is why the chained call can be assigned
        // directly.
        adapter = new ListPDFAdapter(mContext, listPdf, Constant.FRAGMENT_FILE_OF_CATEGORY).setListener(this);
        // The column preference picks a linear list or a grid three items wide.
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        recyclerView.setAdapter(adapter);
        // First load; the same task runs again on pull-to-refresh and after the dialog saves.
        new LoadCategoryPdfTask().execute();
    }

    private void setListener() {
        parentFileOFCategory.setOnClickListener(this);
        ivHide.setOnClickListener(this);
        ivAds.setOnClickListener(this);
        layoutAddCategory.setOnClickListener(this);
        fab.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up or not moving vertically (dy <= 0) shows the add button, and
                // scrolling down hides it.
                if (dy <= 0) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHideFileOfCategory:
                mContext.onBackPressed();
                break;
            case R.id.ivADsFileOfCategory:
                showFullAds();
                break;
            case R.id.layoutAddCategory:
                showDialogAddCategory();
                break;
            case R.id.fabFileOfCategory:
                showDialogAddCategory();
                break;
        }
    }

    @Override
    public void onRefresh() {
        new LoadCategoryPdfTask().execute();
    }

    /**
     * Applies a changed column preference; the same adapter is set again so its rows are bound
     * under the new layout manager.
     */
    public void updateColumsList() {
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        recyclerView.setAdapter(adapter);
    }

    private void showDialogAddCategory() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_to_category);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvCancel = dialog.findViewById(R.id.tvCancelAddCategory);
        TextView tvOk = dialog.findViewById(R.id.tvOkAddCategory);
        RecyclerView rvAddCategory = dialog.findViewById(R.id.rvAddCategory);
        ProgressBar progressBar = dialog.findViewById(R.id.progressBarAddCategory);

        // candidatePdfs is filled by the task with the PDFs the user can pick, while categoryPdfs
        // starts as the category's current PDFs and the adapter adds each ticked PDF to it.
        final ArrayList<PDF> candidatePdfs = new ArrayList<>();
        // Read on the main thread when the dialog opens; the adapter later adds to or removes from
        // this same list.
        final ArrayList<PDF> categoryPdfs = PDFUtil.getListPdfOfCategory(mContext, folderName);
        // Recorded before any ticking, so the OK check compares against the state when the dialog
        // opened.
        final boolean categoryWasEmpty = categoryPdfs.isEmpty();

        final ListAddCategoryAdapter adapter = new ListAddCategoryAdapter(candidatePdfs, categoryPdfs);
        rvAddCategory.setLayoutManager(new LinearLayoutManager(mContext));
        rvAddCategory.setAdapter(adapter);
        // The task receives both lists: categoryPdfs as input to the query, candidatePdfs as the
        // list to fill for the checklist.
        new LoadAddCategoryPdfTask(progressBar, candidatePdfs, adapter, categoryPdfs).execute();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The "no file selected" toast appears only when the category was empty and
                // nothing was ticked; unticking every existing PDF saves the empty list.
                if (categoryWasEmpty && categoryPdfs.size() <= 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show();
                } else {
                    // Saves the ticked PDFs, then reloads the list on screen.
                    PDFUtil.addListPdfToCategory(mContext, folderName, categoryPdfs);
                    new LoadCategoryPdfTask().execute();
                }
            }
        });

        // The window animation is set before show so it is in effect when the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    @Override
    public void onClick(int position) {
        // An ad is shown on roughly half of item taps, decided by whether the current millisecond
        // is even.
        if (System.currentTimeMillis() % 2 == 0) {
            showFullAds();
        }
    }

    @Override
    public void onRename(int position) {
        // A rename only rebinds the affected row, and the list itself is unchanged.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDelete(int position, String name) {
        // position must be a valid index in listPdf; the item is removed there and the whole list
        // is then redrawn.
        listPdf.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onToolClicked() {

    }

    /**
     * An inner class, so it reads mContext, folderName and the views of the fragment directly;
     * results are applied in onPostExecute on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadCategoryPdfTask extends AsyncTask<Void, Void, ArrayList<PDF>> {

        @Override
        protected void onPreExecute() {
            // The refresh spinner is turned on here and off again in showCategoryPdfs.
            swipe.setRefreshing(true);
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... voids) {
            return PDFUtil.getListPdfOfCategory(mContext, folderName);
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> pdfs) {
            showCategoryPdfs(pdfs);
        }

        protected void showCategoryPdfs(ArrayList<PDF> pdfs) {
            swipe.setRefreshing(false);

            listPdf.clear();
            listPdf.addAll(pdfs);
            // E.g. zero PDFs shows the add-to-category prompt and hides the button, while one or
            // more hides the prompt and shows the button.
            if (listPdf.size() > 0) {
                layoutAddCategory.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
            } else {
                layoutAddCategory.setVisibility(View.VISIBLE);
                fab.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadAddCategoryPdfTask extends AsyncTask<Void, Void, ArrayList<PDF>> {
        /**
         * progressBar, the candidate list and the adapter belong to the open dialog; categoryPdfs
         * is the dialog's member list and serves only as input to the query.
         */
        private ProgressBar progressBar;
        private ArrayList<PDF> pdfs;
        private ListAddCategoryAdapter adapter;
        private ArrayList<PDF> categoryPdfs;

        public LoadAddCategoryPdfTask(ProgressBar progressBar, ArrayList<PDF> candidatePdfs, ListAddCategoryAdapter adapter, ArrayList<PDF> categoryPdfs) {
            this.progressBar = progressBar;
            this.pdfs = candidatePdfs;
            this.adapter = adapter;
            this.categoryPdfs = categoryPdfs;
        }

        @Override
        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... voids) {
            return PDFUtil.getAllPdfAddCategory(mContext, categoryPdfs);
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> pdfs) {
            updateCheckList(pdfs);
        }

        protected void updateCheckList(ArrayList<PDF> pdfs) {
            // The candidate list is refilled in place because the dialog adapter holds this same
            // list object.
            this.pdfs.clear();
            this.pdfs.addAll(pdfs);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the candidates as a checklist; checkedPdfs is the dialog's member list, and the tick
     * state of each row is kept in the PDF's isCheckAddCategory flag.
     */
    private class ListAddCategoryAdapter extends RecyclerView.Adapter<ListAddCategoryAdapter.ViewHolder> {
        private ArrayList<PDF> pdfs;
        private ArrayList<PDF> checkedPdfs;

        public ListAddCategoryAdapter(ArrayList<PDF> pdfs, ArrayList<PDF> checkedPdfs) {
            this.pdfs = pdfs;
            this.checkedPdfs = checkedPdfs;
        }

        @Override
        public int getItemCount() {
            return pdfs.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindPdfItem(holder, position);
        }

        public ViewHolder inflateItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_list_add_category, parent, false);
            return new ViewHolder(itemView);
        }

        @SuppressLint("SetTextI18n")
        public void bindPdfItem(final ViewHolder holder, int position) {
            final PDF pdf = pdfs.get(position);
            holder.tvTitle.setText(pdf.getName());

            holder.parentAddCategoryAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking appends this PDF to checkedPdfs; unticking removes entries whose
                    // path matches, so a different object for the same file is also removed.
                    if (!pdf.isCheckAddCategory) {
                        checkedPdfs.add(pdf);
                        pdf.isCheckAddCategory = true;
                        holder.ivCheck.setImageResource(R.drawable.ic_check_true);
                    } else {
                        if (checkedPdfs.size() > 0) {
                            for (int i = 0; i < checkedPdfs.size(); i++) {
                                if (checkedPdfs.get(i).getPath().equals(pdf.getPath())) {
                                    checkedPdfs.remove(i);
                                }
                            }
                        }

                        pdf.isCheckAddCategory = false;
                        holder.ivCheck.setImageResource(R.drawable.ic_check_false);
                    }
                    // Logs the member count after each toggle.
                    Flog.d("bafbvkiaufgiagi=== " + checkedPdfs.size());
                }
            });

            // The icon is set from the flag on every bind because recycled rows may still show the
            // state of another PDF.
            if (pdf.isCheckAddCategory) {
                holder.ivCheck.setImageResource(R.drawable.ic_check_true);
            } else {
                holder.ivCheck.setImageResource(R.drawable.ic_check_false);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvTitle;
            public ImageView ivCheck;
            public View parentAddCategoryAdapter;

            public ViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvTitleAddCategory);
                ivCheck = itemView.findViewById(R.id.ivCheckCategory);
                parentAddCategoryAdapter = itemView.findViewById(R.id.parentAddCategoryAdapter);
            }

        }
    }

    private void showFullAds() {
        if (admobFullHelper != null) {
            admobFullHelper.show();
        }
    }

    private void initAdmob() {
        // Same setup as in EditPhotoFragment: the ad loads once the views are set up and shows
        // only through showFullAds, which does nothing while the helper is null.
        admobFullHelper = FullAdHelper.with(getContext()).setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob))
                .setAutoShow(false);
        admobFullHelper.load();
    }
}
