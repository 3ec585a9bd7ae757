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
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfEncryptor;
import com.itextpdf.text.pdf.PdfReader;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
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
 * Screen that writes a copy of the PDF at filePath encrypted with the password the user types
 * twice, into the LockPDF tool folder.
 */
public class ToolLockFragment extends BaseFragment implements View.OnClickListener {
    private static final String FILE_PATH = "FILE_PATH_LOCK";
    private static final String FILE_NAME = "FILE_NAME_LOCK";
    /**
     * Permissions written with the password: printing (2048 | 4).
     */
    private static final int PERMISSIONS = 2052;
    /**
     * Empty until onCreate reads the arguments; a missing key there sets null.
     */
    private String filePath = "";
    private String fileName = "";

    private ImageView ivHide;
    private TextView tvFileName;
    private EditText edtLock, edtRepeatLock;
    private TextInputLayout edtLockWrapper, edtRepeatLockWrapper;
    private FloatingActionButton fab;
    private View parent;
    private FrameLayout admod;

    private ProgressDialog progressDialog;
    private String root;

    public static ToolLockFragment newInstance(String filePath, String fileName) {
        ToolLockFragment fragment = new ToolLockFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FILE_PATH, filePath);
        bundle.putString(FILE_NAME, fileName);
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tool_lock, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        setListener();
    }

    private void setUpViews(View view) {
        admod = view.findViewById(R.id.admob_tool_lock);
        AppUtil.initAd(mContext, admod);
        // The tool folder is appended with no separator, and the output path is later root + name
        // + ".pdf", so DIRECTORY_TOOL_LOCK must end with a separator for the file to land inside
        // the folder.
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + Constant.DIRECTORY_TOOL_LOCK;
        parent = view.findViewById(R.id.parentLock);
        tvFileName = view.findViewById(R.id.tvLockToolsFileName);
        ivHide = view.findViewById(R.id.ivHideLockTools);
        edtLockWrapper = view.findViewById(R.id.edtLockWrapper);
        edtRepeatLockWrapper = view.findViewById(R.id.edtRepeatLockWrapper);
        edtLock = view.findViewById(R.id.edtLock);
        edtRepeatLock = view.findViewById(R.id.edtRepeatLock);
        fab = view.findViewById(R.id.fabLock);
        tvFileName.setText(fileName);
        tvFileName.setSelected(true);
        // Both fields get the same filter, so they accept the same characters and can still be
        // equal.
        edtLock.setFilters(new InputFilter[]{PDFUtil.filter});
        edtRepeatLock.setFilters(new InputFilter[]{PDFUtil.filter});
        initDialog();
    }

    private void setListener() {
        parent.setOnClickListener(this);
        ivHide.setOnClickListener(this);
        fab.setOnClickListener(this);
        edtRepeatLock.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the repeat field only hides the keyboard; locking starts only from the
                // button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtil.hideKeyboard(mContext, edtRepeatLock);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabLock:
                lockPDF();
                break;
            case R.id.ivHideLockTools:
                mContext.onBackPressed();
                break;
        }
    }

    @Override
    public void onStop() {
        KeyboardUtil.hideKeyboard(mContext, edtLock);
        super.onStop();
    }

    /**
     * Checks both password fields before asking for an output name: each is required, the
     * password is at most 100 characters, and the repeat must equal it.
     */
    private void lockPDF() {
        // The checks trim, but the comparison and the password used later take the text as typed,
        // so leading or trailing spaces become part of the password.
        String password = edtLock.getText().toString();
        String repeat = edtRepeatLock.getText().toString();
        edtLockWrapper.setErrorEnabled(false);
        edtRepeatLockWrapper.setErrorEnabled(false);
        if (password.trim().isEmpty()) {
            edtLockWrapper.setErrorEnabled(true);
            edtLockWrapper.setError(getString(R.string.required));
            edtLockWrapper.requestFocus();
        } else if (password.trim().length() > 100) {
            Toast.makeText(mContext, R.string.password_too_long, Toast.LENGTH_SHORT).show();
        } else if (repeat.trim().isEmpty()) {
            edtRepeatLockWrapper.setErrorEnabled(true);
            edtRepeatLockWrapper.setError(getString(R.string.required));
            edtRepeatLockWrapper.requestFocus();
        } else if (!repeat.equals(password)) {
            edtRepeatLockWrapper.setErrorEnabled(true);
            edtRepeatLockWrapper.setError(getString(R.string.tools_password_not_match));
            edtRepeatLockWrapper.requestFocus();
        } else {
            showDialogCreateName();
        }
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
                // The name is trimmed, so a name of only spaces is rejected as blank.
                String name = edtRename.getText().toString().trim();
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
                    // The password is read from edtLock again when OK is pressed, not from the
                    // values checked in lockPDF.
                    new LockPdfTask(path, edtLock.getText().toString()).execute();
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * A null listing, from a missing or unreadable folder, counts as "not present".
     */
    public boolean checkFileExists(File dir, String path) {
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
                        // The cache file name is the path with every "/" replaced by "?", e.g.
                        // "/a/b.pdf" gives "?a?b.pdf.jpg".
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
        // Walks from the newest entry down. Each matching entry pops one, and the first other
        // entry ends the loop, so tool screens below it are kept.
        for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {
            String tag = manager.getBackStackEntryAt(i).getName();
            if (tag.equals(ToolLockFragment.class.getName())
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
        // An earlier thumbnail for the same path is removed before the new one is written.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG quality, which gives the largest file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the encrypted copy; the typed password is both the user and the owner password, so
     * the unlock tool can open the result with it.
     */
    @SuppressLint("StaticFieldLeak")
    private class LockPdfTask extends AsyncTask<String, Void, String> {
        /**
         * onPostExecute tells success from failure by comparing the returned string with
         * ERROR_RESULT.
         */
        private static final String SUCCESS_RESULT = "success";
        private static final String ERROR_RESULT = "ERROR";
        private String outputPath;
        private String password;

        public LockPdfTask(String outputPath, String password) {
            this.outputPath = outputPath;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Reads the fields filePath and password rather than params. true selects 128-bit
                // strength, and the same string is given as both the user and the owner password.
                PdfEncryptor.encrypt(new PdfReader(filePath), new FileOutputStream(outputPath),
                        true, password, password, PERMISSIONS);
                return SUCCESS_RESULT;
            } catch (DocumentException | IOException e) {
                e.printStackTrace();
                return ERROR_RESULT;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            hideDialog();
            // Any result other than ERROR_RESULT is treated as success.
            if (s.equals(ERROR_RESULT)) {
                Toast.makeText(mContext, mContext.getString(R.string.error_creating), Toast.LENGTH_SHORT).show();
                // A partly written output from a failed encryption is removed, so the name can be
                // used again.
                File f = new File(outputPath);
                if (f.exists()) {
                    f.delete();
                }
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
                    // Every entry with a matching path is added, and each one sends message 3; an
                    // empty path never matches.
                    if (result.get(i).getPath().equals(path) && !path.equals("")) {
                        PDFUtil.addToRecent(mContext, result.get(i));
                        if (MainActivity.handler != null)
                            MainActivity.handler.sendEmptyMessage(3);
                    }
                }
            }
        }
    }

    /**
     * Created once per view and reused by every task started from it.
     */
    private void initDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getResources().getString(R.string.feeching_file));
        progressDialog.setCancelable(false);
    }

    private void showDialog() {
        // show and hide do nothing when the dialog is already in that state, so repeated calls are
        // harmless.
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
