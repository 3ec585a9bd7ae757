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
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.github.zalratec.pdf.callback.CallbackItemTouch;
import com.github.zalratec.pdf.callback.MyItemTouchHelperCallback;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.ReaderActivity;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.KeyboardUtil;
import com.github.zalratec.pdf.utils.PDFUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Screen that lists the pages 1..N of a PDF; a long press drags a page to a new place, and the
 * button writes a copy with the pages in the shown order into the Reorder tool folder.
 */
public class ToolReorderFragment extends BaseFragment implements View.OnClickListener, CallbackItemTouch {
    private static final String FILE_PATH = "FILE_PATH_REORDER";
    private static final String FILE_NAME = "FILE_NAME_REORDER";
    private FrameLayout admod;
    private String root;
    private String filePath = "";
    private String fileName = "";
    private View parent;
    private ImageView ivHide;
    private TextView tvFileName;
    private FloatingActionButton fab;
    /**
     * 1-based page numbers in their new order; the adapter shows this same list.
     */
    private ArrayList<Integer> listPage = new ArrayList<>();
    private RecyclerView recyclerView;
    private ListReorderAdapter adapter;
    private ProgressDialog progressDialog;

    public static ToolReorderFragment newInstance(String filePath, String fileName) {
        ToolReorderFragment fragment = new ToolReorderFragment();
        Bundle args = new Bundle();
        args.putString(FILE_PATH, filePath);
        args.putString(FILE_NAME, fileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString(FILE_PATH);
            fileName = getArguments().getString(FILE_NAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tool_reorder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        setListener();
    }

    private void setUpViews(View view) {
        admod = view.findViewById(R.id.admob_tool_reorder);
        AppUtil.initAd(mContext, admod);
        // The folder is appended with no separator, and the output is root + name + ".pdf", so
        // DIRECTORY_TOOL_REORDER must end with a separator.
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + Constant.DIRECTORY_TOOL_REORDER;
        parent = view.findViewById(R.id.parentToolReorder);
        ivHide = view.findViewById(R.id.ivHideReorderTools);
        tvFileName = view.findViewById(R.id.tvReorderToolsFileName);
        fab = view.findViewById(R.id.fabReorder);
        recyclerView = view.findViewById(R.id.rvReorderPage);
        tvFileName.setText(fileName);
        tvFileName.setSelected(true);
        // If the file cannot be read the list stays empty and the button reports no pages.
        try {
            PdfReader reader = new PdfReader(filePath);
            // iText page numbers start at 1, so a 3-page file gives [1, 2, 3].
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                listPage.add(i);
            }
            // The reader is used only to count pages here; the task opens the file again.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The adapter holds this same list object, so moves in itemTouchOnMove show without
        // copying.
        adapter = new ListReorderAdapter(listPage);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // The touch callback reports drags back through itemTouchOnMove.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new MyItemTouchHelperCallback(this));
        touchHelper.attachToRecyclerView(recyclerView);
        initDialog();
    }

    private void setListener() {
        parent.setOnClickListener(this);
        ivHide.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHideReorderTools:
                mContext.onBackPressed();
                break;
            case R.id.fabReorder:
                reorderFile();
                break;
        }
    }

    /**
     * Moves the dragged page from oldPosition to targetPosition; the pages in between shift by
     * one place.
     */
    @Override
    public void itemTouchOnMove(int oldPosition, int targetPosition) {
        // Remove then insert: moving 0 to 2 in [1, 2, 3, 4] gives [2, 3, 1, 4]. Both positions
        // must be valid indices of the list.
        listPage.add(targetPosition, listPage.remove(oldPosition));
        // Reports a move rather than a full change, so only the dragged row is animated.
        adapter.notifyItemMoved(oldPosition, targetPosition);
    }

    private void reorderFile() {
        // Empty when the file could not be read when the screen opened.
        if (listPage.size() <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.no_page), Toast.LENGTH_SHORT).show();
            return;
        }
        showDialogCreateName();
    }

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
                String name = edtRename.getText().toString().trim();
                // checkFileExists compares full absolute paths, so the path is built before the
                // checks.
                String path = root + name + ".pdf";
                if (name.isEmpty()) {
                    Toast.makeText(mContext, R.string.name_cannot_blank, Toast.LENGTH_SHORT).show();
                } else if (name.length() > 100) {
                    Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                } else if (checkFileExists(new File(root), path)) {
                    Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                } else {
                    KeyboardUtil.hideKeyboard(mContext, edtRename);
                    dialog.dismiss();
                    File dir = new File(root);
                    // The folder is created only after all checks pass and right before the task
                    // writes into it.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The task reads listPage when it runs, so it uses the order shown at that
                    // time.
                    new ReorderPdfTask(path).execute();
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    public boolean checkFileExists(File dir, String path) {
        // A null listing, from a missing or unreadable folder, counts as "not present".
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null && file.getAbsolutePath().equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    private class ListReorderAdapter extends RecyclerView.Adapter<ListReorderAdapter.ViewHolder> {
        private ArrayList<Integer> pageNums;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvPageNum;

            public ViewHolder(View itemView) {
                super(itemView);
                tvPageNum = itemView.findViewById(R.id.tvReorderPageNum);
            }
        }

        public ListReorderAdapter(ArrayList<Integer> list) {
            this.pageNums = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_list_reorder_page, parent, false);
            return new ViewHolder(convertView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Shows the original page number, so after a move the labels show where each page came
            // from.
            viewHolder.tvPageNum.setText(mContext.getString(R.string.page) + " " + pageNums.get(position));
        }

        @Override
        public int getItemCount() {
            return pageNums.size();
        }
    }

    private void showDialogOpenFile(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.open_file));
        builder.setMessage(mContext.getString(R.string.do_you_want_open_file) + "?");
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                try {
                    // ReaderActivity reads this static flag, so it is set before the start.
                    ReaderActivity.havePass = PDFUtil.CheckPdfProtection(path);
                    Intent intent = new Intent(mContext, ReaderActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("NUMBER_OF_PAGE", 1);
                    intent.setData(Uri.parse(path));
                    mContext.startActivity(intent);
                    // A null bitmap skips only the thumbnail; the reader has already been started.
                    Bitmap bitmap = PDFUtil.generateImageFromPdf(mContext, Uri.fromFile(new File(path)));
                    if (bitmap != null) {
                        // Every "/" in the path becomes "?", so "/a/b.pdf" is cached as
                        // "?a?b.pdf.jpg".
                        saveThumbToFile(path.replace("/", "?"), bitmap);
                    }
                    popBackStrack();
                    new RecentRefreshTask(path).execute();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.cannot_open_document), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.cannot_open_document), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Cancelling sends message 3 to MainActivity's handler, the same message sent
                // after a recent entry is added.
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(3);
            }
        });
        builder.create().show();
    }

    /**
     * Pops this screen and ToolsFragment off the top of the back stack, stopping at the first
     * other entry.
     */
    private void popBackStrack() {
        FragmentManager manager = mContext.getSupportFragmentManager();
        // Walks from the newest entry down and stops at the first entry that is not a tool screen.
        for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {
            String tag = manager.getBackStackEntryAt(i).getName();
            if (tag.equals(ToolReorderFragment.class.getName())
                    || tag.equals(ToolsFragment.class.getName())) {
                manager.popBackStack();
            } else {
                break;
            }
        }
    }

    private void saveThumbToFile(String name, Bitmap bitmap) {
        File cacheDir = mContext.getCacheDir();
        cacheDir.mkdirs();
        File imageFile = new File(cacheDir, name + ".jpg");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every page of filePath into a new PDF at outputPath in the order of listPage.
     */
    @SuppressLint("StaticFieldLeak")
    private class ReorderPdfTask extends AsyncTask<String, Void, String> {
        private static final String NOT_FOUND = "notFound";
        private static final String SUCCESSFUL = "Successful";
        private static final String NO_PAGES = "NoPages";
        private String outputPath;

        public ReorderPdfTask(String outputPath) {
            this.outputPath = outputPath;
        }

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                PdfReader reader = new PdfReader(filePath);
                PdfReader.unethicalreading = true;
                int pageCount = reader.getNumberOfPages();
                // Both early returns happen before the output stream is opened, so no file is
                // written for them.
                if (pageCount < 1) {
                    return NO_PAGES;
                }
                // The list was read from the file when the screen opened; a file that has changed
                // since then is refused before the output is opened.
                if (listPage.size() != pageCount) {
                    return NOT_FOUND;
                }
                // The PdfCopy is attached before document.open, as iText requires for a writer to
                // receive the pages.
                Document document = new Document();
                PdfCopy copier = new PdfCopy(document, new FileOutputStream(outputPath));
                document.open();
                for (int i = 0; i < listPage.size(); i++) {
                    // listPage holds 1-based numbers, the form getImportedPage expects.
                    copier.addPage(copier.getImportedPage(reader, listPage.get(i)));
                }
                // The reader stays open until the copy is closed, since the imported pages come
                // from it.
                document.close();
                reader.close();
                return SUCCESSFUL;
            } catch (Exception e) {
                e.printStackTrace();
                // null marks an exception, and only that case deletes the output in onPostExecute.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideDialog();
            // Only null deletes the file; NO_PAGES and NOT_FOUND never opened one.
            if (result == null) {
                Toast.makeText(mContext, mContext.getString(R.string.error_creating), Toast.LENGTH_SHORT).show();
                File f = new File(outputPath);
                if (f.exists()) {
                    f.delete();
                }
            } else if (result.equals(NO_PAGES)) {
                Toast.makeText(mContext, mContext.getString(R.string.no_page), Toast.LENGTH_SHORT).show();
            } else if (result.equals(NOT_FOUND)) {
                Toast.makeText(mContext, mContext.getString(R.string.pdf_not_found), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.toast_successfully), Toast.LENGTH_SHORT).show();
                showDialogOpenFile(outputPath);
            }
        }
    }

    /**
     * Scans root and adds the entry whose path equals path to the recent list.
     */
    @SuppressLint("StaticFieldLeak")
    private class RecentRefreshTask extends AsyncTask<Void, Void, ArrayList<PDF>> {
        String path;

        public RecentRefreshTask(String path) {
            this.path = path;
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... params) {
            return PDFUtil.getAllPDF(mContext, new File(root));
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> result) {
            // A null or empty scan adds nothing to the recent list.
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    // Every entry with a matching path is added; an empty path never matches.
                    if (result.get(i).getPath().equals(path) && !path.equals("")) {
                        PDFUtil.addToRecent(mContext, result.get(i));
                        if (MainActivity.handler != null)
                            MainActivity.handler.sendEmptyMessage(3);
                    }
                }
            }
        }
    }

    private void initDialog() {
        // Created once per view and reused by every task started from it.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getResources().getString(R.string.feeching_file));
        progressDialog.setCancelable(false);
    }

    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
