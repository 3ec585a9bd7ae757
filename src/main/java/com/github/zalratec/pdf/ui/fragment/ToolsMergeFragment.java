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
import com.github.zalratec.pdf.bean.FileItem;
import com.github.zalratec.pdf.bean.MergeItem;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.ReaderActivity;
import com.github.zalratec.pdf.ui.adapter.ListChooseFileAdapter;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.KeyboardUtil;
import com.github.zalratec.pdf.utils.PDFUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ToolsMergeFragment extends BaseFragment implements View.OnClickListener,
        ListChooseFileAdapter.OnAdapterChooseFileListener {
    private TextView tvDirectory;
    private View layoutBackFolder;
    private FloatingActionButton fabMerge;
    private static final String FILE_PATH = "FILE_PATH_MERGE";
    private static final String FILE_NAME = "FILE_NAME_MERGE";
    private String filePath = "";
    private String fileName = "";
    private String currentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    private ImageView ivHide;
    private TextView tvFileName;
    private View parent;
    private View layoutAddListMerge;
    private RecyclerView recyclerView;
    private Dialog dialogChooseFile;

    private ProgressDialog progressDialog;
    private ArrayList<MergeItem> listFileMerge = new ArrayList<>();
    private ArrayList<FileItem> listChooseFile = new ArrayList<>();
    private ListChooseFileAdapter adapterChooseFile;
    private String root;
    private ListFileMergeAdapter adapter;
    private FrameLayout admod;

    public static ToolsMergeFragment newInstance(String path, String name) {
        ToolsMergeFragment fragment = new ToolsMergeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FILE_PATH, path);
        bundle.putString(FILE_NAME, name);
        fragment.setArguments(bundle);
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

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tools_merge, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        setListener();
    }

    private void setUpViews(View view) {
        admod = view.findViewById(R.id.admob_tool_merge);
        AppUtil.initAd(mContext, admod);
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PdfReaderV2/Tool/Merge/";
        parent = view.findViewById(R.id.parentMergeTool);
        ivHide = view.findViewById(R.id.ivHideMergeTools);
        tvFileName = view.findViewById(R.id.tvMergeToolsFileName);
        layoutAddListMerge = view.findViewById(R.id.layoutAddListMerge);
        fabMerge = view.findViewById(R.id.fabMerge);

        tvFileName.setText(fileName);
        tvFileName.setSelected(true);
        recyclerView = view.findViewById(R.id.rvMergeFile);
        // The file this fragment was opened with is always the first entry of the merge list.
        listFileMerge.add(new MergeItem(fileName, filePath));
        adapter = new ListFileMergeAdapter(listFileMerge);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        initDialog();
    }

    private void setListener() {
        ivHide.setOnClickListener(this);
        parent.setOnClickListener(this);
        layoutAddListMerge.setOnClickListener(this);
        fabMerge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabMerge:
                mergeFile();
                break;
            case R.id.ivHideMergeTools:
                mContext.onBackPressed();
                break;
            case R.id.layoutAddListMerge:
                showDialogChooseFile();
                break;
            case R.id.layout_back_choose_file:
                // Going up stops at external storage root; above it the listing is not offered and
                // a toast is shown instead.
                if (!currentDirectory.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    // Drops the last path segment, for example "/storage/emulated/0/Docs" becomes
                    // "/storage/emulated/0".
                    currentDirectory = currentDirectory.substring(0, currentDirectory.lastIndexOf("/"));
                    listChooseFile.clear();
                    listChooseFile.addAll(PDFUtil.listAllFolderTool(new File(currentDirectory)));
                    adapterChooseFile.notifyDataSetChanged();
                    // Only the last folder name is shown in the header, not the full path.
                    tvDirectory.setText(currentDirectory.substring(currentDirectory.lastIndexOf("/") + 1, currentDirectory.length()));
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.root_directory), Toast.LENGTH_SHORT).show();
                    tvDirectory.setText(currentDirectory);
                }
                break;
        }
    }

    private void mergeFile() {
        // At least two entries are needed; the list starts with the file passed to newInstance, so
        // the user has to add at least one more.
        if (listFileMerge.size() <= 1) {
            Toast.makeText(mContext, mContext.getString(R.string.requires_two_file), Toast.LENGTH_SHORT).show();
        } else {
            showDialogCreateName();
        }
    }

    private void showDialogCreateName() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename_book);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.tvRename);
        TextView tvCancel = dialog.findViewById(R.id.tvRenameCancel);
        TextView tvOk = dialog.findViewById(R.id.tvRenameOk);
        final EditText edtName = dialog.findViewById(R.id.edtRename);
        edtName.setFilters(new InputFilter[]{PDFUtil.filter});
        tvTitle.setText(getString(R.string.please_enter_title));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edtName.getText().toString().trim();
                // newPath is built before the blank check so the existence check below can use it;
                // for the name "report" it ends in "/PdfReaderV2/Tool/Merge/report.pdf".
                final String newPath = Environment.getExternalStorageDirectory() +
                        "/PdfReaderV2/Tool/Merge/" + name + ".pdf";
                // The name is trimmed first, so a name of only spaces counts as blank.
                if (edtName.getText() == null || name.isEmpty()) {
                    Toast.makeText(mContext, R.string.name_cannot_blank, Toast.LENGTH_SHORT).show();
                } else if (name.length() > 100) {
                    Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                } else if (checkFileExists(new File(root), newPath)) {
                    Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                } else {
                    KeyboardUtil.hideKeyboard(mContext, edtName);
                    dialog.dismiss();
                    // The folder is created only after validation passes, so a cancelled dialog
                    // leaves no directory behind.
                    File folder = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/Tool/Merge/");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    new MergePdfTask(newPath).execute();
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class MergePdfTask extends AsyncTask<String, String, String> {
        private final static String SUCCESS_TOKEN = "strSuccessful";
        private String outputPath;

        public MergePdfTask(String output) {
            this.outputPath = output;
        }

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Document documentMerge = new Document();
                PdfCopy copy =
                        new PdfCopy(documentMerge, new FileOutputStream(outputPath));
                documentMerge.open();
                // Sources are appended in list order, so the order shown in the merge list is the
                // page order of the output file.
                for (int i = 0; i < listFileMerge.size(); i++) {
                    PdfReader readerMerge =
                            new PdfReader(listFileMerge.get(i).getPath());
                    // PdfReader.unethicalreading is a static flag, so setting it here changes every
                    // reader in the process; it is set before each source is copied into the output.
                    PdfReader.unethicalreading = true;
                    copy.addDocument(readerMerge);
                    // Each reader is closed right after its pages are copied, so only one source
                    // file is held open at a time.
                    readerMerge.close();
                }
                // The document must be closed after all sources are copied; if any step throws,
                // the partial output is deleted in onPostExecute.
                documentMerge.close();
                return SUCCESS_TOKEN;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String success) {
            super.onPostExecute(success);
            hideDialog();
            if (success == null) {
                Toast.makeText(mContext, mContext.getString(R.string.error_creating),
                        Toast.LENGTH_SHORT).show();
                // A failed merge can leave a partly written file at outputPath; it is deleted so
                // the name check in showDialogCreateName does not later reject that name.
                File outputFile = new File(outputPath);
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.toast_successfully),
                        Toast.LENGTH_SHORT).show();
                showDialogOpenFile(outputPath);
            }
        }
    }

    private void showDialogOpenFile(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.open_file));
        builder.setMessage(mContext.getString(R.string.do_you_want_open_file) + "?");
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // ReaderActivity reads this static flag, so it must be set before the activity
                    // is started.
                    if (PDFUtil.CheckPdfProtection(path)) {
                        ReaderActivity.havePass = true;
                    } else {
                        ReaderActivity.havePass = false;
                    }
                    Uri uri = Uri.parse(path);
                    Intent intent = new Intent(mContext, ReaderActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    // The reader is told to open at page 1 of the merged file.
                    intent.putExtra("NUMBER_OF_PAGE", 1);
                    intent.setData(uri);
                    mContext.startActivity(intent);
                    // Slashes are replaced so the whole path becomes one file name in the cache
                    // directory; saveThumbToFile appends ".jpg".
                    String thumbName = path.replace("/", "?");
                    Bitmap bitmap = PDFUtil.generateImageFromPdf(mContext, Uri.fromFile(new File(path)));
                    if (bitmap != null) {
                        saveThumbToFile(thumbName, bitmap);
                    }
                    // Removes this fragment and ToolsFragment from the back stack so going back
                    // from the reader does not return to the merge tool.
                    popBackStrack();
                    // Adds the new file to recents only if a scan of root finds it, and then tells
                    // MainActivity to refresh.
                    new AddRecentPdfTask(path).execute();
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
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (MainActivity.handler != null) {
                    // Message 3 is the same signal sent after a recent entry is added, so
                    // MainActivity refreshes even when the user declines to open the file.
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void popBackStrack() {
        FragmentManager fm = mContext.getSupportFragmentManager();
        // Walks from the top of the stack and stops at the first entry that is neither tool
        // fragment, so only the tool screens on top are popped.
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            String tag = fm.getBackStackEntryAt(i).getName();
            // Pop while the entry is this fragment or ToolsFragment
            if (tag.equals(ToolsMergeFragment.class.getName()) || tag.equals(ToolsFragment.class.getName())) {
                fm.popBackStack();
            } else {
                break;
            }
        }
    }

    private void saveThumbToFile(String name, Bitmap bitmap) {
        File cacheDir = mContext.getCacheDir();
        cacheDir.mkdirs();
        name = name + ".jpg";
        File f = new File(cacheDir, name);
        // An older thumbnail with the same name is removed so the new one replaces it.
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // Quality 100 keeps the JPEG at full quality; a failure to write is only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ListFileMergeAdapter extends RecyclerView.Adapter {
        private ArrayList<MergeItem> items;

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        public ListFileMergeAdapter(ArrayList<MergeItem> items) {
            this.items = items;
        }

        public ViewHolder inflateItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.adapter_list_merge, parent, false);

            return new ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        public void bindItem(ViewHolder holder, final int position) {
            MergeItem item = items.get(position);
            holder.tvPageNumPath.setText(item.getPath());
            holder.tvPageNumName.setText(item.getName());
            holder.ivDeletePageNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound, and notifyDataSetChanged rebinds
                    // every row, so later rows get their new index before the next tap.
                    items.remove(position);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvPageNumPath;
            public TextView tvPageNumName;
            private ImageView ivDeletePageNum;

            @Override
            public void onClick(View v) {
            }

            public ViewHolder(View itemView) {
                super(itemView);
                this.tvPageNumPath = itemView.findViewById(R.id.tvPageNumPath);
                this.tvPageNumName = itemView.findViewById(R.id.tvPageNumName);
                this.ivDeletePageNum = itemView.findViewById(R.id.ivDeletePageNum);
                itemView.setOnClickListener(this);
            }
        }
    }

    private void initDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getResources().getString(R.string.feeching_file));
        // Not cancellable, so the user cannot leave the dialog while a merge is still writing the
        // file.
        progressDialog.setCancelable(false);
    }

    private void showDialog() {
        // The checks keep show and dismiss from being repeated when the dialog is already in that
        // state.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showDialogChooseFile() {
        dialogChooseFile = new Dialog(mContext);
        dialogChooseFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogChooseFile.setContentView(R.layout.dialog_choose_file);
        dialogChooseFile.setCanceledOnTouchOutside(false);
        TextView tvCancel = dialogChooseFile.findViewById(R.id.tvCancelChooseFile);
        RecyclerView rvChooseFile = dialogChooseFile.findViewById(R.id.rvChooseFile);
        // Each time the chooser opens it lists from storage root and replaces the list and
        // adapter, so earlier browsing state is discarded.
        currentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        listChooseFile = PDFUtil.listAllFolderTool(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
        adapterChooseFile = new ListChooseFileAdapter(mContext, listChooseFile).setListener(this);

        rvChooseFile.setLayoutManager(new LinearLayoutManager(mContext));
        rvChooseFile.setAdapter(adapterChooseFile);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChooseFile.dismiss();
            }
        });
        layoutBackFolder = dialogChooseFile.findViewById(R.id.layout_back_choose_file);
        tvDirectory = dialogChooseFile.findViewById(R.id.tvDirectory);
        tvDirectory.setText("" + Environment.getExternalStorageDirectory().getAbsolutePath());
        layoutBackFolder.setOnClickListener(ToolsMergeFragment.this);
        dialogChooseFile.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialogChooseFile.show();
    }

    @Override
    public void onAdapterChooseFileCliked(int position) {
        boolean isDirectory = listChooseFile.get(position).isDirectory();
        String name = listChooseFile.get(position).getName();
        String path = listChooseFile.get(position).getPath();
        // currentDirectory is set even when a file is picked; the dialog and currentDirectory are
        // reset to storage root on the next open.
        this.currentDirectory = path;
        tvDirectory.setText(currentDirectory.substring(currentDirectory.lastIndexOf("/") + 1,
                currentDirectory.length()));
        if (isDirectory) {
            listChooseFile.clear();
            listChooseFile.addAll(PDFUtil.listAllFolderTool(new File(path)));
            adapterChooseFile.notifyDataSetChanged();
        } else {
            // The same file can be added more than once; each copy is merged again.
            listFileMerge.add(new MergeItem(name, path));
            adapter.notifyDataSetChanged();
            dialogChooseFile.dismiss();
        }
    }

    public boolean checkFileExists(File folder, String pathMerged) {
        File[] listFile = folder.listFiles();
        if (listFile != null) {
            for (File aListFile : listFile) {
                if (aListFile != null && aListFile.getAbsolutePath().equals(pathMerged)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    private class AddRecentPdfTask extends AsyncTask<Void, ArrayList<PDF>, ArrayList<PDF>> {
        String path;

        public AddRecentPdfTask(String path) {
            this.path = path;
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... voids) {
            return loadAllPdfs(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> allPDF) {
            addIfRecorded(allPDF);
        }

        protected ArrayList<PDF> loadAllPdfs(Void... voids) {
            return PDFUtil.getAllPDF(mContext, new File(root));
        }

        protected void addIfRecorded(ArrayList<PDF> allPDF) {
            if (allPDF != null && allPDF.size() > 0) {
                for (int i = 0; i < allPDF.size(); i++) {
                    // Only the entry whose path equals the merged output is added; an empty
                    // path never matches.
                    if (allPDF.get(i).getPath().equals(path) && !path.equals("")) {
                        PDFUtil.addToRecent(mContext,allPDF.get(i));
                        if (MainActivity.handler != null) {
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
                        }
                    }
                }
            }
        }
    }
}
