/*
 * Lists the PDFs kept in a fixed output folder on external storage and turns a file chosen in a
 * folder-browser dialog into a new PDF in that folder. Plain files are converted on a background
 * task that writes each text line into an iText document. Office files are posted to a remote
 * conversion service and the result is downloaded and copied to the destination; if that download
 * fails, a second service is tried, and if that also fails a retry prompt is shown. The four *Copy
 * fields hold the arguments of the last upload so the retry prompt can restart it, and they are
 * cleared after a successful copy. Results reach the UI through the MainActivity handler messages
 * and through PdfListLoadTask, which reloads this fragment's own list.
 */
package com.github.zalratec.pdf.ui.fragment;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.FileItem;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.adapter.ListChooseFileAdapter;
import com.github.zalratec.pdf.ui.adapter.ListPDFAdapter;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.Flog;
import com.github.zalratec.pdf.utils.KeyboardUtil;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * One class receives all of its callbacks: the View onClick serves the toolbar icons, the floating
 * button, the empty-state layout and the browser dialog's back row, while onClick(int) is the PDF
 * list adapter's item click.
 */
public class DocumentToPdfFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener, ListChooseFileAdapter.OnAdapterChooseFileListener, ListPDFAdapter.onAdapterListPdfListener {

    /**
     * Container for the banner ad, filled by AppUtil.initAd during setUpViews.
     */
    private FrameLayout admod;
    /**
     * Output folder for created PDFs, assigned in setUpViews before the first list load.
     * PdfListLoadTask, the name check and the local text conversion all read it.
     */
    private String root;
    /**
     * Backing list shared with ListPDFAdapter. It is only changed in place, with clear, addAll or
     * remove, so the adapter keeps seeing the same instance.
     */
    private ArrayList<PDF> listPDF = new ArrayList<>();
    /**
     * Entries shown by the folder browser. showDialogChooseFile replaces it with a new list before
     * building the adapter on it, and every later navigation changes that list in place.
     */
    private ArrayList<FileItem> listItem = new ArrayList<>();
    private Dialog dialogChooseFile;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeDocumentToPdf;
    private ImageView ivHideDocumentToPdf, ivSortDocumentToPdf, ivColumnDocumentToPdf;
    private RecyclerView recyclerView;
    private ListPDFAdapter adapter;
    private LinearLayout layoutChooseFile;
    private FloatingActionButton fab;
    private ListChooseFileAdapter adapterChooseFile;
    /**
     * Absolute path currently shown in the browser. It is reset to the storage root each time the
     * dialog opens, and the back row moves up by cutting off the last path segment.
     */
    private String currentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    private TextView tvDirectory;
    private View layoutBackFolder;
    private FullAdHelper admobFullHelper = null;
    /**
     * Arguments of the latest uploadFile call, kept for the retry prompt. An empty string means
     * there is nothing to retry, and downloadFile2 offers a retry only when all four are
     * non-empty.
     */
    private String pathDocCopy = "", pathPDFCopy = "", titleCopy = "", urlCopy = "";

    public DocumentToPdfFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_document_to_pdf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUpViews must run first, since setListener registers listeners on the views it looks
        // up.
        setUpViews(view);
        setListener();
    }

    /**
     * Order matters here: initDialog runs before any conversion can call showDialog, and root is
     * assigned before PdfListLoadTask starts, because the task reads root on its background
     * thread.
     */
    private void setUpViews(View view) {
        admod = view.findViewById(R.id.admob_document_to_pdf);
        AppUtil.initAd(mContext, admod);
        initAdmob();

        ivHideDocumentToPdf = view.findViewById(R.id.ivHideDocumentToPdf);
        ivColumnDocumentToPdf = view.findViewById(R.id.ivColumnDocumentToPdf);
        ivSortDocumentToPdf = view.findViewById(R.id.ivSortDocumentToPdf);
        layoutChooseFile = view.findViewById(R.id.layoutChooseFile);
        fab = view.findViewById(R.id.fabDocumentToPdf);
        recyclerView = view.findViewById(R.id.rvDocumentToPdf);
        // setListener returns the adapter, so list callbacks such as onRename and onDelete come
        // back to this fragment.
        adapter = new ListPDFAdapter(mContext, listPDF, Constant.FRAGMENT_DOCUMENT_TO_PDF).setListener(this);
        // The stored preference picks a single-column list or a three-column grid;
        // updateColumsList makes the same choice later.
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR)
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(adapter);
        swipeDocumentToPdf = view.findViewById(R.id.swipeDocumentToPdf);
        // The trailing slash is harmless: checkFileExists compares against the child paths of new
        // File(root), for example <storage>/PdfReaderV2/CreateByDocument/report.pdf, which is the
        // same string the title dialog builds as destPath.
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PdfReaderV2/CreateByDocument/";
        initDialog();
        // First load of the output folder. The swipe gesture and every finished local conversion
        // start it again through onRefresh.
        new PdfListLoadTask().execute();
    }

    private void setListener() {
        ivHideDocumentToPdf.setOnClickListener(this);
        ivSortDocumentToPdf.setOnClickListener(this);
        ivColumnDocumentToPdf.setOnClickListener(this);
        layoutChooseFile.setOnClickListener(this);
        fab.setOnClickListener(this);
        swipeDocumentToPdf.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A downward scroll (dy > 0) hides the floating button; scrolling up, or a call
                // with dy 0, shows it again.
                if (dy <= 0)
                    fab.setVisibility(View.VISIBLE);
                else
                    fab.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the column icon back in line with the stored preference on every resume:
        // ic_column1 for the linear layout, ic_column2 for the grid.
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR)
            ivColumnDocumentToPdf.setImageResource(R.drawable.ic_column1);
        else
            ivColumnDocumentToPdf.setImageResource(R.drawable.ic_column2);
    }

    @Override
    public void onRefresh() {
        // Each refresh starts a new task. Overlapping loads each clear and refill listPDF, so the
        // task that finishes last decides what is shown.
        new PdfListLoadTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHideDocumentToPdf:
                mContext.onBackPressed();
                break;
            case R.id.ivColumnDocumentToPdf:
                toggleColumnList();
                break;
            case R.id.ivSortDocumentToPdf:
                showPopupSortBy(v);
                break;
            // The empty-state layout and the floating button both open the same browser dialog.
            case R.id.layoutChooseFile:
                showDialogChooseFile();
                break;
            case R.id.fabDocumentToPdf:
                showDialogChooseFile();
                break;
            // The back row of the browser dialog is routed here, because showDialogChooseFile
            // registers this fragment as its click listener.
            case R.id.layout_back_choose_file:
                if (!currentDirectory.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    // Trims the last segment, e.g. <storage>/Download/Docs becomes
                    // <storage>/Download, and the title then shows "Download".
                    currentDirectory = currentDirectory.substring(0, currentDirectory.lastIndexOf("/"));
                    Flog.d("currentDirectory==" + currentDirectory);
                    listItem.clear();
                    // The list is refilled in place so adapterChooseFile, built on this same list,
                    // needs only a notify.
                    listItem.addAll(PDFUtil.listAllFolder(new File(currentDirectory)));
                    adapterChooseFile.notifyDataSetChanged();
                    tvDirectory.setText(currentDirectory.substring(currentDirectory.lastIndexOf("/") + 1, currentDirectory.length()));
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.root_directory), Toast.LENGTH_SHORT).show();
                    // At the root the title shows the full path, as it does when the dialog first
                    // opens.
                    tvDirectory.setText(currentDirectory);
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void showDialogChooseFile() {
        // Network is required before the browser opens, for local text files as well as office
        // files.
        if (!AppUtil.isNetAvailable(mContext)) {
            Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // A new dialog is built on each open and stored in the field, so showDialogConvert can
        // dismiss it once a title is accepted.
        dialogChooseFile = new Dialog(mContext);
        dialogChooseFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogChooseFile.setContentView(R.layout.dialog_choose_file);
        dialogChooseFile.setCanceledOnTouchOutside(false);
        TextView tvCancel = dialogChooseFile.findViewById(R.id.tvCancelChooseFile);
        RecyclerView rvChooseFile = dialogChooseFile.findViewById(R.id.rvChooseFile);
        // Each open starts again from the storage root, whatever folder the last session ended in.
        currentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The field gets a new list here, and the adapter below is built on it. Later navigation
        // changes this list in place.
        listItem = PDFUtil.listAllFolder(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
        adapterChooseFile = new ListChooseFileAdapter(mContext, listItem);
        adapterChooseFile.setListener(this);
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
        // Sends back-row clicks to this fragment's onClick, case layout_back_choose_file.
        layoutBackFolder.setOnClickListener(this);
        dialogChooseFile.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialogChooseFile.show();
    }

    @Override
    public void onAdapterChooseFileCliked(int position) {
        boolean isDir = listItem.get(position).isDirectory();
        String path = listItem.get(position).getPath();
        currentDirectory = path;
        tvDirectory.setText(currentDirectory.substring(currentDirectory.lastIndexOf("/") + 1, currentDirectory.length()));
        if (isDir) {
            listItem.clear();
            listItem.addAll(PDFUtil.listAllFolder(new File(path)));
            adapterChooseFile.notifyDataSetChanged();
        } else {
            showDialogConvert(path, listItem.get(position).isOffice());
        }
    }

    /**
     * Reuses the rename layout to ask for the output title. PDFUtil.filter limits what can be
     * typed.
     */
    private void showDialogConvert(final String filePath, final boolean isOffice) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename_book);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvRename = dialog.findViewById(R.id.tvRename);
        TextView tvRenameCancel = dialog.findViewById(R.id.tvRenameCancel);
        TextView tvRenameOk = dialog.findViewById(R.id.tvRenameOk);
        final EditText text = dialog.findViewById(R.id.edtRename);
        text.setFilters(new InputFilter[]{PDFUtil.filter});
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
                // destPath is built before validation; it is only used once the title passes the
                // checks for blank, more than 100 characters, and already present in root.
                String fileName = text.getText().toString().trim();
                String destPath = Environment.getExternalStorageDirectory() + "/PdfReaderV2/CreateByDocument/" + fileName + ".pdf";
                if (text.getText() == null || fileName.isEmpty()) {
                    Toast.makeText(mContext, R.string.name_cannot_blank, Toast.LENGTH_SHORT).show();
                } else if (fileName.length() > 100) {
                    Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                } else if (checkFileExists(new File(root), destPath)) {
                    Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                } else {
                    // Both dialogs close before conversion starts, so only the progress dialog is
                    // left on screen.
                    KeyboardUtil.hideKeyboard(mContext, text);
                    dialog.dismiss();
                    dialogChooseFile.dismiss();
                    // A file not flagged as office goes to the local text task; an office file
                    // goes to the remote services.
                    if (!isOffice)
                        convertToPDF(filePath, destPath);
                    else {
                        convertFromOffice(filePath, destPath, fileName);
                    }
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    private void convertToPDF(String inputFile, String pathSave) {
        // The progress dialog shown here is hidden by showConvertResult when the task ends.
        showDialog();
        new TextToPdfTask(inputFile, pathSave).execute();
    }

    private void convertFromOffice(String file, String pathSave, String fileName) {
        // A null or empty path returns before any network check or progress dialog.
        if (file == null || "".equals(file))
            return;

        if (AppUtil.isNetAvailable(mContext)) {
            // Upload endpoint of the first conversion service.
            String url = "https://s3.docservice.example/convert/app.php";

            // Exceptions from uploadFile are only logged. If one is thrown before showDialog runs,
            // no progress is shown and the user sees nothing.
            try {
                uploadFile(file, pathSave, fileName, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * A missing or zero-length file returns silently, before the retry fields are set and before
     * the progress dialog appears. Otherwise the arguments are saved for showDialogQuestion, the
     * progress dialog stays up through every later step, and the file is posted as a multipart
     * form.
     */
    private void uploadFile(final String pathDoc, final String pathPdf, final String title, final String url) throws Exception {
        final File file = new File(pathDoc);

        if (!file.exists() || file.length() == 0) {
            return;
        }

        pathDocCopy = pathDoc;
        pathPDFCopy = pathPdf;
        titleCopy = title;
        urlCopy = url;

        Flog.d("aqqqqqqqqqqqq==" + pathDoc + ",,," + pathPdf);

        showDialog();
        // Name for the converted output and part of the download URL. For example, title "report"
        // at 12345 ms gives "report12345", so every retry gets a new name.
        final String randomName = title + System.currentTimeMillis();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // The document goes in the multipart field localfile, and the output name in randomname.
        params.put("localfile", file);
        params.put("randomname", randomName);

        // the converted file is fetched whatever the upload response says
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String pdfUrl = "https://s3.docservice.example//convert//p3r68-cdx67//" + randomName + ".pdf";
                    // The download URL is derived from randomName, so no data from the response
                    // body is needed.
                    downloadFile(pathDoc, pathPdf, randomName, pdfUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    String pdfUrl = "https://s3.docservice.example//convert//p3r68-cdx67//" + randomName + ".pdf";
                    downloadFile(pathDoc, pathPdf, randomName, pdfUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideDialog();
                }
            }

            // The progress and retry hooks only call super; no upload progress is shown.
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });
    }

    /**
     * FileAsyncHttpResponseHandler saves the response body to a temporary file. On success the
     * progress dialog closes, the file is copied over pathPdf, the retry fields are cleared and
     * MainActivity is asked to refresh. On failure the same document is uploaded to the second
     * service under the same randomName.
     */
    protected void downloadFile(final String pathDoc, final String pathPdf, final String randomName, String pdfUrl) {
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(pdfUrl, new FileAsyncHttpResponseHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                hideDialog();
                String path = file.getAbsolutePath();
                try {
                    // delete=true removes an existing file at pathPdf first. If the temporary file
                    // is missing or unreadable, copyFile returns false and nothing at all is
                    // shown.
                    if (copyFile(path, pathPdf, true)) {
                        try {
                            Toast.makeText(mContext, getString(R.string.save_pdf_to) + ": " + pathPdf, Toast.LENGTH_SHORT).show();
                            pathDocCopy = "";
                            pathPDFCopy = "";
                            titleCopy = "";
                            urlCopy = "";
                            // The handler is a static field and can be null, so each message is
                            // guarded.
                            if (MainActivity.handler != null)
                                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.converting_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                // The progress dialog is not hidden here; it stays up through the second service's
                // upload and download.
                Toast.makeText(mContext, getString(R.string.convert_fail_retry_another_server), Toast.LENGTH_SHORT).show();
                // retry the conversion on the second server
                try {
                    // Upload endpoint of the second conversion service.
                    String url = "https://s4.docservice.example/convert/app-win.php";
                    uploadFile2(pathDoc, pathPdf, randomName, url);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideDialog();
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    /**
     * Same upload as uploadFile, but it leaves the retry fields and the progress dialog alone and
     * reuses the caller's randomName instead of making a new one.
     */
    protected void uploadFile2(final String pathDoc, final String pathPdf, final String randomName, String url) throws Exception {
        final File file = new File(pathDoc);
        if (!file.exists() || file.length() == 0) {
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("localfile", file);
        params.put("randomname", randomName);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The download URL is built from randomName on the second service's host,
                    // whatever the upload response was.
                    String pdfUrl = "https://s4.docservice.example//convert//p3r68-cdx67//" + randomName + ".pdf";
                    downloadFile2(pathPdf, pdfUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    String pdfUrl = "https://s4.docservice.example//convert//p3r68-cdx67//" + randomName + ".pdf";
                    downloadFile2(pathPdf, pdfUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideDialog();
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });
    }

    /**
     * Success is handled as in downloadFile. This is the last automatic attempt: on failure the
     * progress dialog closes and either the retry prompt or an error toast is shown.
     */
    protected void downloadFile2(final String pathPdf, String pdfUrl) {
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(pdfUrl, new FileAsyncHttpResponseHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                hideDialog();
                String path = file.getAbsolutePath();
                try {
                    if (copyFile(path, pathPdf, true)) {
                        try {
                            Toast.makeText(mContext, getString(R.string.save_pdf_to) + ": " + pathPdf, Toast.LENGTH_SHORT).show();
                            pathDocCopy = "";
                            pathPDFCopy = "";
                            titleCopy = "";
                            urlCopy = "";
                            if (MainActivity.handler != null)
                                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.converting_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                hideDialog();
                // The retry fields are set by uploadFile and cleared only after a successful copy,
                // so they are still filled when this chain fails, and the prompt restarts from the
                // first service.
                if (!pathDocCopy.equals("") && !pathPDFCopy.equals("") && !titleCopy.equals("") && !urlCopy.equals(""))
                    showDialogQuestion(pathDocCopy, pathPDFCopy, titleCopy, urlCopy);
                else
                    Toast.makeText(mContext, getString(R.string.converting_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    /**
     * On OK the whole chain restarts through uploadFile, which builds a new randomName from the
     * title and the current time. Without network, only a toast appears.
     */
    private void showDialogQuestion(final String pathDoc, final String pathPdf, final String title, final String url) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question_try_again);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvCancel = dialog.findViewById(R.id.tvCancelTryAgain);
        TextView tvOk = dialog.findViewById(R.id.tvOkTryAgain);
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
                if (AppUtil.isNetAvailable(mContext)) {
                    try {
                        uploadFile(pathDoc, pathPdf, title, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Returns 0 for a missing file; otherwise the stream's available() count is used as the size.
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
        }
        return size;
    }

    /**
     * Returns false without touching dest when the source is missing, is not a regular file, or
     * cannot be read. Otherwise it copies in 1 KB chunks and returns true. IOExceptions are
     * rethrown, other exceptions are wrapped in IOException, and try-with-resources closes both
     * streams.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private boolean copyFile(String src, String dest, boolean delete) throws IOException {
        File srcFile = new File(src), destFile = new File(dest);
        if (srcFile.exists() && srcFile.isFile() && srcFile.canRead()) {
            if (destFile.exists() && delete) {
                destFile.delete();
            }

            try (InputStream is = new FileInputStream(srcFile);
                 OutputStream output = new FileOutputStream(destFile)) {
                int read;
                byte[] buffer = new byte[1024];
                while ((read = is.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } catch (IOException ex) {
                throw ex;
            } catch (Exception e) {
                throw new IOException(e);
            }
            return true;
        } else
            return false;
    }

    /**
     * A single non-cancelable progress dialog serves every conversion stage. Because showDialog
     * and hideDialog check isShowing, repeated calls from several callbacks cause no double show
     * or dismiss.
     */
    private void initDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getResources().getString(R.string.feeching_file));
        progressDialog.setCancelable(false);
    }

    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Checks only the folder's direct children, not subfolders. If the folder does not exist,
     * listFiles gives null and the result is false.
     */
    public boolean checkFileExists(File folder, String path) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    if (file.getAbsolutePath().equals(path))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * toggleColumnList only stores the preference and posts MSG_UPDATE_COLUMLIST. This method
     * applies the new layout manager and attaches the adapter again.
     */
    public void updateColumsList() {
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        recyclerView.setAdapter(adapter);
    }

    private void showPopupSortBy(View view) {
        // The popup reports its choice to this fragment's onMenuItemClick.
        PopupMenu popup = new PopupMenu(mContext, view);
        popup.getMenuInflater().inflate(R.menu.menu_sort_by, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort_time_AZ:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TIME);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_A_Z);
                onRefresh();
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                return true;
            case R.id.sort_time_ZA:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TIME);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_Z_A);
                onRefresh();
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                return true;
            case R.id.sort_title_AZ:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TITLE);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_A_Z);
                onRefresh();
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                return true;
            case R.id.sort_title_ZA:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TITLE);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_Z_A);
                onRefresh();
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                return true;
            default:
                return true;
        }
    }

    /**
     * Flips the stored layout and the icon. The recycler itself changes only when updateColumsList
     * runs.
     */
    private void toggleColumnList() {
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            PrefUtils.putPrefColumnList(mContext, Constant.COLUMN_HORIZOLTAL);
            ivColumnDocumentToPdf.setImageResource(R.drawable.ic_column2);
        } else {
            PrefUtils.putPrefColumnList(mContext, Constant.COLUMN_LINEAR);
            ivColumnDocumentToPdf.setImageResource(R.drawable.ic_column1);
        }
        if (MainActivity.handler != null)
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_COLUMLIST);
    }

    private void showFullAds() {
        // The ad is shown only if initAdmob has created the helper.
        if (admobFullHelper != null)
            admobFullHelper.show();
    }

    /**
     * Starts the refresh spinner on the main thread, reads root through PDFUtil.getAllPDF on a
     * worker thread, then applies the result on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class PdfListLoadTask extends AsyncTask<Void, Void, ArrayList<PDF>> {
        @Override
        protected void onPreExecute() {
            swipeDocumentToPdf.setRefreshing(true);
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... params) {
            return loadPdfs(params);
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> list) {
            showPdfList(list);
        }

        protected ArrayList<PDF> loadPdfs(Void... params) {
            return PDFUtil.getAllPDF(mContext, new File(root));
        }

        protected void showPdfList(ArrayList<PDF> list) {
            swipeDocumentToPdf.setRefreshing(false);
            listPDF.clear();
            listPDF.addAll(list);
            // An empty result shows the choose-file layout in place of the floating button.
            if (listPDF.size() > 0) {
                layoutChooseFile.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
            } else {
                layoutChooseFile.setVisibility(View.VISIBLE);
                fab.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRename(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDelete(int position, String pathPdf) {
        listPDF.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(int position) {
        // show the full screen ad on about half of the clicks
        if (System.currentTimeMillis() % 2 == 0) {
            showFullAds();
        }
    }

    @Override
    public void onToolClicked() {
    }

    /**
     * Loads the full-screen ad ahead of time without showing it; showFullAds shows it later.
     */
    private void initAdmob() {
        admobFullHelper = FullAdHelper.with(getContext()).setEnabled(true).setAdUnitId(getString(R.string.full_admob)).setShowAfterLoad(false);
        admobFullHelper.load();
    }

    @SuppressLint("StaticFieldLeak")
    private class TextToPdfTask extends AsyncTask<String, String, Boolean> {
        private String inputPath;
        private String outputPath;

        @Override
        protected Boolean doInBackground(String... params) {
            return convertTextFile(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showConvertResult(result);
        }

        public TextToPdfTask(String input, String output) {
            inputPath = input;
            outputPath = output;
        }

        /**
         * Creates root if needed; on failure the toast is posted to the main thread and false is
         * returned. It then writes each input line as its own paragraph to outputPath, using the
         * platform default charset. A missing input closes the document and returns false, and any
         * exception also returns false.
         */
        protected Boolean convertTextFile(String... params) {
            File folder = new File(root);
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    // toasts must be shown from the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.error_create_folder, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return false;
                }
            }
            try {
                Document document = new Document();
                // The writer is attached before open(), so paragraphs added afterwards go into
                // outputPath.
                PdfWriter.getInstance(document, new FileOutputStream(outputPath));
                document.open();
                File txtFile = new File(inputPath);
                if (txtFile.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(txtFile);
                    DataInputStream dataInputStream = new DataInputStream(fileInputStream);
                    InputStreamReader inputStreamReader = new InputStreamReader(dataInputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String strLine;
                    while ((strLine = bufferedReader.readLine()) != null) {
                        Paragraph para = new Paragraph(strLine + "\n");
                        // Value 3 is iText's justified alignment.
                        para.setAlignment(3);
                        document.add(para);
                    }
                    bufferedReader.close();
                    document.close();
                } else {
                    document.close();
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        /**
         * Runs on the main thread: a toast for the result, a refresh message to MainActivity on
         * success, then the progress dialog from convertToPDF is hidden and this list is reloaded.
         */
        protected void showConvertResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Toast.makeText(mContext, mContext.getString(R.string.converting_finished), Toast.LENGTH_SHORT).show();
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
            } else
                Toast.makeText(mContext, mContext.getString(R.string.converting_error), Toast.LENGTH_SHORT).show();
            hideDialog();
            onRefresh();
        }
    }
}
