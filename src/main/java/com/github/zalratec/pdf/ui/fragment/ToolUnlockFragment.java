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
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfEncryptor;
import com.itextpdf.text.pdf.PdfReader;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.ReaderActivity;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.Flog;
import com.github.zalratec.pdf.utils.KeyboardUtil;
import com.github.zalratec.pdf.utils.PDFUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Screen that writes a password-free copy of the PDF at filePath into a fixed folder under
 * external storage, using the password typed by the user.
 */
public class ToolUnlockFragment extends BaseFragment implements View.OnClickListener {
    private static final String FILE_PATH = "FILE_PATH_LOCK";
    private static final String FILE_NAME = "FILE_NAME_LOCK";
    private String filePath = "";
    private String fileName = "";

    private ImageView ivHide;
    private TextView tvFileName;
    private EditText edtUnlock;
    private FloatingActionButton fab;
    private View parent;
    private TextInputLayout edtUnlockWrapper;
    private FrameLayout admod;

    private ProgressDialog progressDialog;
    private String root;

    /**
     * filePath and fileName travel in the arguments bundle so they survive the fragment being
     * recreated; both are read back in onCreate.
     */
    public static ToolUnlockFragment newInstance(String filePath, String fileName) {
        ToolUnlockFragment fragment = new ToolUnlockFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FILE_PATH, filePath);
        bundle.putString(FILE_NAME, fileName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields stay "", and nothing later in this class rejects an empty
        // filePath.
        if (getArguments() != null) {
            filePath = getArguments().getString(FILE_PATH);
            fileName = getArguments().getString(FILE_NAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unlock_tool, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        setListener();
    }

    private void setUpViews(View view) {
        admod = view.findViewById(R.id.admob_tool_unlock);
        AppUtil.initAd(mContext, admod);

        // root must name the same folder that outputPath is built from, because the duplicate
        // check and the recent-file scan both look only in root.
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PdfReaderV2/Tool/UnLockPDF/";
        parent = view.findViewById(R.id.parentUnlock);
        tvFileName = view.findViewById(R.id.tvUnLockToolsFileName);
        ivHide = view.findViewById(R.id.ivHideUnLockTools);
        edtUnlockWrapper = view.findViewById(R.id.edtRepeatUnlockWrapper);
        edtUnlock = view.findViewById(R.id.edtUnLock);
        fab = view.findViewById(R.id.fabUnLock);
        tvFileName.setText(fileName);
        tvFileName.setSelected(true);
        // The password field and the name field share PDFUtil.filter, so both accept only the
        // characters that filter allows.
        edtUnlock.setFilters(new InputFilter[]{PDFUtil.filter});
        initDialog();
    }

    private void setListener() {
        parent.setOnClickListener(this);
        ivHide.setOnClickListener(this);
        fab.setOnClickListener(this);
        edtUnlock.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtil.hideKeyboard(mContext, edtUnlock);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabUnLock:
                unLockPDF();
                break;
            case R.id.ivHideUnLockTools:
                // The close icon behaves the same as the system back key.
                mContext.onBackPressed();
                break;
        }
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before the view stops so it does not stay open over the next
        // screen.
        KeyboardUtil.hideKeyboard(mContext, edtUnlock);
        super.onStop();
    }

    /**
     * Checks the password field before asking for an output name. A blank or whitespace-only entry
     * shows the field error, and over 100 characters after trimming shows a toast.
     */
    private void unLockPDF() {
        String content = edtUnlock.getText().toString();
        if (content.trim().isEmpty()) {
            edtUnlockWrapper.setErrorEnabled(true);
            edtUnlockWrapper.setError(getString(R.string.required));
            edtUnlockWrapper.requestFocus();
        } else if (content.trim().length() > 100) {
            Toast.makeText(mContext, R.string.password_too_long, Toast.LENGTH_SHORT).show();
        } else {
            showDialogCreateName();
        }
    }

    /**
     * Asks for the output file name and starts the unlock only when the name is non-blank, at most
     * 100 characters, and not already present in root.
     */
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
                String filename = edtRename.getText().toString().trim();
                // The typed name becomes "<name>.pdf" in the UnLockPDF folder, so "report" gives
                // ".../PdfReaderV2/Tool/UnLockPDF/report.pdf".
                String outputPath = Environment.getExternalStorageDirectory()
                        + "/PdfReaderV2/Tool/UnLockPDF/" + filename + ".pdf";
                if (edtRename.getText() != null && !filename.isEmpty()) {
                    if (filename.length() > 100) {
                        Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                    } else if (checkFileExists(new File(root), outputPath)) {
                        Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                    } else {
                        KeyboardUtil.hideKeyboard(mContext, edtRename);
                        dialog.dismiss();

                        // The folder is created before the task runs, because the FileOutputStream
                        // opened inside the task cannot create missing parent directories.
                        File file_check = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/Tool/UnLockPDF/");

                        if (!file_check.exists()) {
                            file_check.mkdirs();
                        }
                        new UnlockPdfTask(outputPath).execute();
                    }

                } else {
                    Toast.makeText(mContext, R.string.name_cannot_blank, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Shown after a successful unlock. OK opens the new file in the reader, caches a first-page
     * thumbnail, clears this tool's screens and adds the file to recents. Cancel only asks
     * MainActivity to refresh.
     */
    private void showDialogOpenFile(final String PathPdf) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(mContext.getString(R.string.open_file));
        dialog.setMessage(mContext.getString(R.string.do_you_want_open_file) + "?");
        dialog.setCancelable(false);

        dialog.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                try {
                    // ReaderActivity reads the static havePass flag, so it has to be set before
                    // the activity is started.
                    if (PDFUtil.CheckPdfProtection(PathPdf)) {
                        ReaderActivity.havePass = true;
                    } else {
                        ReaderActivity.havePass = false;
                    }
                    Uri uri = Uri.parse(PathPdf);
                    Intent external_reader = new Intent(mContext, ReaderActivity.class);
                    external_reader.setAction(Intent.ACTION_VIEW);
                    external_reader.putExtra("NUMBER_OF_PAGE", 1);
                    external_reader.setData(uri);
                    mContext.startActivity(external_reader);

                    // create thumbnail
                    String name = PathPdf.replace("/", "?");
                    Bitmap bitmap = PDFUtil.generateImageFromPdf(mContext, Uri.fromFile(new File(PathPdf)));

                    if (bitmap != null) {
                        saveThumbToFile(name, bitmap);
                    }

                    // This runs after startActivity, so the tool screens are removed while the
                    // reader opens on top of them.
                    popBackStrack();

                    new RecentPdfTask(PathPdf).execute();
                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is not an Exception, so it needs its own catch to get the
                    // same toast.
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.cannot_open_document), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.cannot_open_document), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
                }
            }
        });

        dialog.create().show();
    }

    /**
     * Pops back-stack entries from the top while they belong to this screen or ToolsFragment, and
     * stops at the first other entry so earlier screens stay.
     */
    private void popBackStrack() {
        FragmentManager fragmentManager = mContext.getSupportFragmentManager();
        for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
            String name = fragmentManager.getBackStackEntryAt(i).getName();
            // getName() is null for an entry added without a name, and calling equals on it would
            // throw here.
            if (name.equals(ToolUnlockFragment.class.getName())
                    || name.equals(ToolsFragment.class.getName())) {
                fragmentManager.popBackStack();
            } else {
                break;
            }
        }
    }

    /**
     * Writes the thumbnail as a JPEG at quality 100 into the app cache, replacing any earlier file
     * with the same name. Failures are only logged.
     */
    private void saveThumbToFile(String name, Bitmap bitmap) {
        File cacheDir = mContext.getCacheDir();
        cacheDir.mkdirs();
        File file = new File(cacheDir, name + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        // The stream is closed even when compress or flush throws.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the unlock off the main thread and keeps a progress dialog up until the result arrives.
     * The string it returns picks the message to show.
     */
    @SuppressLint("StaticFieldLeak")
    private class UnlockPdfTask extends AsyncTask<String, Void, String> {
        private static final String ERROR_RESULT = "ERROR";
        private static final String NO_PASSWORD_RESULT = "NO PASSWORD";
        private String outputPath;

        public UnlockPdfTask(String outputPath) {
            this.outputPath = outputPath;
        }

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return unlockPdf(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showUnlockResult(s);
        }

        /**
         * Reads the source with the typed password and writes to outputPath. The result is
         * "success", NO_PASSWORD_RESULT for BadPasswordException, or ERROR_RESULT for
         * DocumentException or IOException.
         */
        protected String unlockPdf(String... params) {
            try {
                PdfReader.unethicalreading = true;
                // The password is taken from the EditText again at run time, so it is whatever the
                // field holds when the task starts.
                PdfEncryptor.encrypt(new PdfReader(filePath,
                                edtUnlock.getText().toString().getBytes()),
                        new FileOutputStream(outputPath),
                        true, null, null, 512);
                return "success";
            } catch (BadPasswordException ex) {
                ex.printStackTrace();
                Flog.d("aaaaaaaaaaaaaaffff0 =" + ex.toString());
                return NO_PASSWORD_RESULT;
            } catch (DocumentException | IOException e) {
                e.printStackTrace();
                return ERROR_RESULT;
            }
        }

        /**
         * Only the error branch deletes outputPath, so a partial file is cleaned up; the
         * wrong-password branch leaves whatever was written.
         */
        protected void showUnlockResult(String s) {
            hideDialog();
            if (s.equals(NO_PASSWORD_RESULT)) {
                Toast.makeText(mContext, mContext.getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
            } else if (s.equals(ERROR_RESULT)) {
                Toast.makeText(mContext, mContext.getString(R.string.error_creating), Toast.LENGTH_SHORT).show();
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
     * Scans root in the background and adds the entry whose path equals path to the recent list.
     */
    @SuppressLint("StaticFieldLeak")
    private class RecentPdfTask extends AsyncTask<Void, Void, ArrayList<PDF>> {
        String path;

        public RecentPdfTask(String path) {
            this.path = path;
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... voids) {
            return loadAllPdfs(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> pdfs) {
            addMatchingToRecent(pdfs);
        }

        protected ArrayList<PDF> loadAllPdfs(Void... voids) {
            return PDFUtil.getAllPDF(mContext, new File(root));
        }

        protected void addMatchingToRecent(ArrayList<PDF> listPDF) {
            if (listPDF != null && listPDF.size() > 0) {
                for (int i = 0; i < listPDF.size(); i++) {
                    // Every entry with a matching path is added, and each one sends MSG_REFRESH_LIST
                    // to MainActivity.
                    if (listPDF.get(i).getPath().equals(path) && !path.equals("")) {
                        PDFUtil.addToRecent(mContext, listPDF.get(i));

                        if (MainActivity.handler != null) {
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
                        }
                    }
                }
            }
        }
    }

    /**
     * The progress dialog cannot be cancelled, so it stays until hideDialog is called.
     */
    private void initDialog() {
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

    /**
     * Returns true when an entry directly inside checkFile has exactly this absolute path. A
     * missing or unreadable directory gives null from listFiles and counts as not found.
     */
    public boolean checkFileExists(File checkFile, String path) {
        File files[] = checkFile.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f != null) {
                    if (f.getAbsolutePath().equals(path))
                        return true;
                }
            }
        }
        return false;
    }
}
