/*
 * Lets the user pick page numbers of one PDF and writes a new PDF without those pages, into a
 * fixed folder on external storage. newInstance stores the source path and display name in the
 * arguments, and onCreate reads them back. setUpViews counts the source pages once, so the
 * add-page dialog can refuse numbers past the end. Picked numbers live in listAddPage, which the
 * adapter both shows and edits. The delete button asks for an output name, then DeletePagesTask
 * copies the kept pages in the background. On success the user is offered to open the result,
 * which saves a thumbnail, pops the tool screens and registers the file as recent.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.ReaderActivity;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.KeyboardUtil;
import com.github.zalratec.pdf.utils.PDFUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ToolDeletePageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * newInstance writes these argument keys and onCreate reads them, so both must use the same
     * constants.
     */
    private static final String FILE_PATH = "FILE_PATH_DELETE";
    private static final String FILE_NAME = "FILE_NAME_DElETE";
    private FrameLayout admod;
    /**
     * Output folder, set in setUpViews. showDialogCreateName checks it for name clashes, and
     * RecentRefreshTask scans it after a file is opened.
     */
    private String root;
    private String filePath = "";
    private String fileName = "";
    private View parent;
    private ImageView ivHide;
    private TextView tvFileName;
    private FloatingActionButton fab;
    private View layoutAddPageDelete;
    /**
     * Page numbers chosen for deletion, counted from 1 and kept in the order added. The adapter
     * holds this same list instance, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Integer> listAddPage = new ArrayList<>();
    private RecyclerView recyclerView;
    private ListPageNumAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Page count of the source, read once in setUpViews. If the file cannot be read it stays 0,
     * and then every entered number is refused as past the last page.
     */
    private int numPageFile = 0;

    /**
     * Puts the source path and display name in the fragment arguments, which the framework keeps
     * when it recreates the fragment, unlike constructor fields.
     */
    public static ToolDeletePageFragment newInstance(String filePath, String fileName) {
        ToolDeletePageFragment fragment = new ToolDeletePageFragment();
        Bundle args = new Bundle();
        args.putString(FILE_PATH, filePath);
        args.putString(FILE_NAME, fileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields keep their empty-string defaults.
        if (getArguments() != null) {
            filePath = getArguments().getString(FILE_PATH);
            fileName = getArguments().getString(FILE_NAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tool_delete_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        setListener();
    }

    private void setUpViews(View view) {
        admod = view.findViewById(R.id.admob_tool_delete);
        AppUtil.initAd(mContext,admod);
        // Same folder as the output path built in showDialogCreateName and the directory created
        // there before the task runs.
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PdfReaderV2/Tool/Delete/";
        parent = view.findViewById(R.id.parentToolDelete);
        ivHide = view.findViewById(R.id.ivHideDeleteTools);
        tvFileName = view.findViewById(R.id.tvDeleteToolsFileName);
        layoutAddPageDelete = view.findViewById(R.id.layoutAddPageDelete);
        fab = view.findViewById(R.id.fabDelete);
        recyclerView = view.findViewById(R.id.rvDeletePage);
        tvFileName.setText(fileName);
        tvFileName.setSelected(true);
        // The adapter gets the list itself, not a copy, so its rows always reflect listAddPage.
        adapter = new ListPageNumAdapter(listAddPage);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        initDialog();
        try {
            // Opens the source only to count its pages, then closes the reader at once;
            // DeletePagesTask opens it again later.
            PdfReader reader = new PdfReader(filePath);
            numPageFile = reader.getNumberOfPages();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        // parent is registered but has no case in onClick, so a tap on it is consumed with no
        // action.
        parent.setOnClickListener(this);
        ivHide.setOnClickListener(this);
        layoutAddPageDelete.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHideDeleteTools:
                mContext.onBackPressed();
                break;
            case R.id.fabDelete:
                deleteFile();
                break;
            case R.id.layoutAddPageDelete:
                showDialogAddPage();
                break;
        }
    }

    private void deleteFile() {
        // Only checks that at least one page is picked; the page-count and range checks run later
        // in DeletePagesTask.
        if (listAddPage.size() <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.please_add_page), Toast.LENGTH_SHORT).show();
            return;
        }
        showDialogCreateName();
    }

    @SuppressLint("SetTextI18n")
    private void showDialogCreateName() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename_book);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvRename = dialog.findViewById(R.id.tvRename);
        TextView tvRenameCancel = dialog.findViewById(R.id.tvRenameCancel);
        TextView tvRenameOk = dialog.findViewById(R.id.tvRenameOk);
        final EditText edtRename = dialog.findViewById(R.id.edtRename);
        edtRename.setFilters(new InputFilter[]{PDFUtil.filter});
        tvRename.setText(getString(R.string.please_enter_title));
        tvRenameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvRenameOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is built before any check but used only when all checks pass. Example:
                // the name "report" gives the external storage root followed by
                // /PdfReaderV2/Tool/Delete/report.pdf.
                String name = edtRename.getText().toString().trim();
                final String path = Environment.getExternalStorageDirectory() + "/PdfReaderV2/Tool/Delete/" + name + ".pdf";
                if (edtRename.getText() == null || name.isEmpty()) {
                    Toast.makeText(mContext, R.string.name_cannot_blank, Toast.LENGTH_SHORT).show();
                } else if (name.length() > 100) {
                    Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                } else if (checkFileExists(new File(root), path)) {
                    Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                } else {
                    KeyboardUtil.hideKeyboard(mContext, edtRename);
                    dialog.dismiss();
                    // Creates the output folder on first use, so the FileOutputStream opened in
                    // the task has a directory to write into.
                    File dir = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/Tool/Delete/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The task reads listAddPage and filePath when it runs, not copies taken at
                    // this point.
                    new DeletePagesTask(path).execute();
                }
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Returns true only for an entry whose absolute path equals path exactly. It returns false
     * when dir is missing or unreadable, because listFiles then yields null.
     */
    public boolean checkFileExists(File dir, String path) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    if (file.getAbsolutePath().equals(path)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void showDialogAddPage() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_page);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvAddPageCancel = dialog.findViewById(R.id.tvAddPageCancel);
        TextView tvAddPageOk = dialog.findViewById(R.id.tvAddPageOk);
        final EditText edtAddPage = dialog.findViewById(R.id.edtAddPage);
        tvAddPageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvAddPageOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = edtAddPage.getText().toString().trim();
                // A blank entry is refused before parsing.
                if (num.equals("")) {
                    Toast.makeText(mContext, mContext.getString(R.string.please_enter_page_number), Toast.LENGTH_SHORT).show();
                    return;
                }
                int pageNum;
                try {
                    pageNum = Integer.valueOf(num);
                } catch (NumberFormatException e) {
                    // More digits than an int holds: refused below as past the last page.
                    pageNum = Integer.MAX_VALUE;
                }
                // The checks run in this order: past the end, zero, then already chosen. Example
                // with a 10-page file: 12 is refused with the maximum 10 shown, 0 with the minimum
                // 1, and a second 3 is refused because 3 is already listed, so the list never
                // holds duplicates.
                if (pageNum > numPageFile) {
                    Toast.makeText(mContext, mContext.getString(R.string.please_enter_again) + " (" + mContext.getString(R.string.max_num) + " " + numPageFile + ")", Toast.LENGTH_SHORT).show();
                } else if (pageNum == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.min_num) + ": 1", Toast.LENGTH_SHORT).show();
                } else if (listAddPage.contains(pageNum)) {
                    Toast.makeText(mContext, mContext.getString(R.string.page_selected), Toast.LENGTH_SHORT).show();
                } else {
                    // Appended rather than sorted; the task copies in page order whatever the list
                    // order is.
                    listAddPage.add(pageNum);
                    dialog.dismiss();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Shows each chosen page as a row; the delete icon in a row removes that entry from the shared
     * list.
     */
    private class ListPageNumAdapter extends RecyclerView.Adapter<ListPageNumAdapter.ViewHolder> {
        private ArrayList<Integer> pageNums;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView ivDeletePageNum;
            public TextView tvPageNum;

            public ViewHolder(View itemView) {
                super(itemView);
                tvPageNum = itemView.findViewById(R.id.tvPageNum);
                ivDeletePageNum = itemView.findViewById(R.id.ivDeletePageNum);
                itemView.setOnClickListener(this);
            }

            /**
             * Row taps are taken but do nothing; removal goes only through the icon listener set
             * in onBindViewHolder.
             */
            @Override
            public void onClick(View v) {
            }
        }

        public ListPageNumAdapter(ArrayList<Integer> list) {
            this.pageNums = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View convertView = inflater.inflate(R.layout.adapter_list_page_num, parent, false);
            return new ViewHolder(convertView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // position is the row's index in pageNums, so list order is display order.
            final int pageNum = pageNums.get(position);
            viewHolder.tvPageNum.setText(mContext.getString(R.string.page) + " " + pageNum);
            viewHolder.ivDeletePageNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing an int picks the index overload of ArrayList.remove, so this removes
                    // the entry at that position, not the value; all rows are then redrawn.
                    pageNums.remove(position);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return pageNums.size();
        }
    }

    /**
     * Offers to open the new file. OK opens it in ReaderActivity and then does the follow-up work;
     * Cancel only asks MainActivity, if its handler exists, to refresh its list.
     */
    private void showDialogOpenFile(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.open_file));
        builder.setMessage(mContext.getString(R.string.do_you_want_open_file) + "?");
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        try {
                            // The protection result goes into a static field on ReaderActivity
                            // before startActivity is called.
                            if (PDFUtil.CheckPdfProtection(path)) {
                                ReaderActivity.havePass = true;
                            } else {
                                ReaderActivity.havePass = false;
                            }
                            Uri uri = Uri.parse(path);
                            Intent intent = new Intent(mContext, ReaderActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.putExtra("NUMBER_OF_PAGE", 1);
                            intent.setData(uri);
                            mContext.startActivity(intent);
                            // Thumbnail name taken from the full path with slashes swapped out.
                            // Example: /sdcard/a.pdf becomes ?sdcard?a.pdf, saved as
                            // ?sdcard?a.pdf.jpg in the cache.
                            String name = path.replace("/", "?");
                            Bitmap bitmap = PDFUtil.generateImageFromPdf(mContext, Uri.fromFile(new File(path)));
                            if (bitmap != null) {
                                saveThumbToFile(name, bitmap);
                            }
                            // Runs after the reader is started, removing this fragment and the
                            // tools screen from the back stack.
                            popBackStrack();
                            new RecentRefreshTask(path).execute();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.cannot_open_document), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.cannot_open_document), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (MainActivity.handler != null)
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
                    }
                });
        builder.create().show();

    }

    /**
     * Walks the back stack from the top and pops each entry named after this class or
     * ToolsFragment, stopping at the first other name. Example: entries named Home, ToolsFragment,
     * ToolDeletePageFragment from bottom to top give two pops and leave Home.
     */
    private void popBackStrack() {
        FragmentManager manager = this.mContext.getSupportFragmentManager();
        for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {
            String tag = manager.getBackStackEntryAt(i).getName();
            if (tag.equals(ToolDeletePageFragment.class.getName())
                    || tag.equals(ToolsFragment.class.getName())) {
                manager.popBackStack();
            } else {
                break;
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app cache directory, replacing any older
     * file with the same name. Write errors are printed and otherwise ignored.
     */
    private void saveThumbToFile(String thumbName, Bitmap bitmap) {
        File cacheDir = mContext.getCacheDir();
        cacheDir.mkdirs();
        String name = thumbName + ".jpg";
        File imageFile = new File(cacheDir, name);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the copy off the UI thread. Its string result tells onPostExecute which message to
     * show, and null stands for an exception.
     */
    private class DeletePagesTask extends AsyncTask<String, Void, String> {
        private static final String NOT_FOUND = "notFound";
        private static final String SUCCESSFUL = "Successful";
        private static final String NO_PAGES = "NoPages";
        private PdfReader reader;
        private String outputPath;
        private int pageCount;

        public DeletePagesTask(String outputPath) {
            this.outputPath = outputPath;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog comes up on the UI thread before doInBackground starts, and
            // onPostExecute hides it.
            showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                reader = new PdfReader(filePath);
                PdfReader.unethicalreading = true;
                pageCount = reader.getNumberOfPages();
                // A document that would keep no page, a one-page document or one with every page
                // selected, is refused before any output is written.
                if (pageCount <= listAddPage.size()) {
                    return NO_PAGES;
                }

                // Each chosen number must exist in the file as read now. This repeats the
                // add-dialog bound against the current page count.
                for (int i = 0; i < listAddPage.size(); i++) {
                    if (listAddPage.get(i) > pageCount) {
                        return NOT_FOUND;
                    }
                }
                // Example: a 5-page file with pages 2 and 4 chosen writes pages 1, 3 and 5, in
                // that order, to outputPath.
                Document document = new Document();
                PdfCopy copier = new PdfCopy(document, new FileOutputStream(outputPath));
                document.open();
                // copy every page that was not selected for deletion
                for (int i = 1; i <= pageCount; i++) {
                    if (!listAddPage.contains(i)) {
                        copier.addPage(copier.getImportedPage(reader, i));
                    }
                }
                // Closing the document finishes and closes the output file; without this the
                // written PDF is incomplete.
                document.close();
                return SUCCESSFUL;
            } catch (Exception e) {
                // Any failure, such as an unreadable source or an output that cannot be opened,
                // ends here and yields null.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideDialog();
            // Each result maps to one message. Only SUCCESSFUL falls through to the final branch.
            if (result == null) {
                Toast.makeText(mContext, mContext.getString(R.string.error_creating), Toast.LENGTH_SHORT).show();
            } else if (result.equals(NO_PAGES)) {
                Toast.makeText(mContext, mContext.getString(R.string.no_page), Toast.LENGTH_SHORT).show();
            } else if (result.equals(NOT_FOUND)) {
                Toast.makeText(mContext, mContext.getString(R.string.pdf_not_found), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.toast_successfully), Toast.LENGTH_SHORT).show();
                // Only a successful run offers to open the output.
                showDialogOpenFile(outputPath);
            }
        }
    }

    /**
     * Rescans the output folder and adds the entry whose path matches the new file to the recent
     * list.
     */
    private class RecentRefreshTask extends AsyncTask<Void, Void, ArrayList<PDF>> {
        String path;

        @Override
        protected ArrayList<PDF> doInBackground(Void... params) {
            return loadPdfList(params);
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> result) {
            addRecent(result);
        }

        public RecentRefreshTask(String path) {
            this.path = path;
        }

        protected ArrayList<PDF> loadPdfList(Void... params) {
            // Lists PDFs under root through PDFUtil.getAllPDF on the background thread.
            return PDFUtil.getAllPDF(mContext, new File(root));
        }

        protected void addRecent(ArrayList<PDF> result) {
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    // Needs an exact path match, and an empty path matches nothing. Each match is
                    // added to recent and sends one refresh message to MainActivity when its
                    // handler exists.
                    if (result.get(i).getPath().equals(path) && !path.equals("")) {
                        PDFUtil.addToRecent(mContext, result.get(i));
                        if (MainActivity.handler != null)
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
                    }
                }
            }
        }
    }

    /**
     * Built once in setUpViews and reused by every task run; it cannot be cancelled, so the user
     * waits for the copy to end.
     */
    private void initDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getResources().getString(R.string.feeching_file));
        progressDialog.setCancelable(false);
    }

    private void showDialog() {
        // Showing only when hidden keeps a second task run from stacking a show call on a dialog
        // already up.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideDialog() {
        // Dismissing only when showing makes hideDialog harmless when the dialog is already
        // hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
