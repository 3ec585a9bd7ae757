/*
 * Lists the converted documents saved under the app's PdfToWord folder and runs conversions
 * through a bundled HTML page shown in a WebView dialog. When the page asks for a file, the
 * fragment opens its own folder browser, and picking a PDF without password protection answers the
 * WebView's pending file callback. When the page starts a download, the user names the output, the
 * file is fetched with an async HTTP client, copied under root, and the list is reloaded by
 * FileLoadTask. Each listed item can be opened in another app, renamed, deleted or shown in detail
 * through a popup menu whose row is kept in morePosition.
 */
package com.github.zalratec.pdf.ui.fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.bsoft.core.FullAdHelper;
import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.FileItem;
import com.github.zalratec.pdf.ui.adapter.ListChooseFileAdapter;
import com.github.zalratec.pdf.ui.adapter.ListConvertFromPdfAdapter;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.FileUtils;
import com.github.zalratec.pdf.utils.Flog;
import com.github.zalratec.pdf.utils.KeyboardUtil;
import com.github.zalratec.pdf.utils.PDFUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Serves as its own listener for pull-to-refresh, clicks, WebView downloads, popup menu items and
 * both adapters' row clicks, so every callback shares the fields below.
 */
public class PdfToWordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
    DownloadListener, PopupMenu.OnMenuItemClickListener, ListChooseFileAdapter.OnAdapterChooseFileListener, ListConvertFromPdfAdapter.OnAdapterListConvertFromPdfListener {
  private FrameLayout admod;
  private SwipeRefreshLayout swipe;
  private RecyclerView recyclerView;
  private LinearLayout layoutChooseFile;
  private FloatingActionButton fab;
  private ImageView ivHidePdfToWord, ivADsPdfToWord;
  private View parent_pdf_to_word;
  /**
   * Backs the main list; the adapter holds this same instance, so it is refilled in place with
   * clear and addAll rather than reassigned.
   */
  private ArrayList<FileItem> listFile = new ArrayList<>();
  private ListConvertFromPdfAdapter adapter;
  private ListChooseFileAdapter adapterChooseFile;
  /**
   * Backs the folder browser dialog. It is replaced each time the chooser opens and refilled in
   * place while the user navigates, so that adapterChooseFile always sees it.
   */
  private ArrayList<FileItem> listItem = new ArrayList<>();
  private View layoutBackFolder;
  private TextView tvDirectory, tvClose;
  private Dialog dialogWebView, dialogChooseFile;
  private WebView webView;
  /**
   * Folder, ending in a slash, where downloads are saved and from which the list is loaded; set in
   * setUpView.
   */
  private String root;
  /**
   * Folder shown in the chooser; every navigation step and the back button read and rewrite it.
   */
  private String currentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
  /**
   * Row whose popup menu was opened last; onMenuItemClick reads it when an item is chosen.
   */
  private int morePosition = 0;
  /**
   * Pending WebView file-chooser callback. It must be answered exactly once, with a URI or null,
   * and is cleared after each answer.
   */
  private ValueCallback<Uri[]> mFilePathCallback;
  private ProgressDialog progressDialog;
  private FullAdHelper admobFullHelper = null;

  /**
   * Shows the preloaded full-screen ad only when the user taps the ad icon, and does nothing if
   * the helper was never created.
   */
  private void showFullAds() {
    if (admobFullHelper != null) {
      admobFullHelper.show();
    }
  }

  /**
   * Auto-show is off, so loading only prepares the ad and nothing appears until showFullAds is
   * called.
   */
  private void initAdmob() {
    admobFullHelper = FullAdHelper.with(getContext())
        .setEnabled(true)
        .setAdUnitId(getString(R.string.full_admob))
        .setAutoShow(false);
    admobFullHelper.load();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_pdf_to_word, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are bound first because setListener attaches listeners to the fields that setUpView
    // fills.
    setUpView(view);
    setListener();
  }

  private void setUpView(View rootView) {
    admod = rootView.findViewById(R.id.admob_pdf_to_word);
    AppUtil.initAd(mContext, admod);
    initAdmob();
    ivHidePdfToWord = rootView.findViewById(R.id.ivHidePdfToWord);
    ivADsPdfToWord = rootView.findViewById(R.id.ivADsPdfToWord);
    parent_pdf_to_word = rootView.findViewById(R.id.parent_pdf_to_word);
    layoutChooseFile = rootView.findViewById(R.id.layoutChooseFilePdfToWord);
    fab = rootView.findViewById(R.id.fabPdfToWord);
    // Built with a trailing slash so that root + name + extension is a full file path and matches
    // the absolute paths that checkFileExists compares against.
    root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PdfReaderV2/PdfToWord/";
    swipe = rootView.findViewById(R.id.swipePdfToWord);
    swipe.setOnRefreshListener(this);
    recyclerView = rootView.findViewById(R.id.rvPdfToWord);
    adapter = new ListConvertFromPdfAdapter(mContext, listFile).setListener(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    recyclerView.setAdapter(adapter);
    // The progress dialog is created here, once, and the download flow only shows or hides it.
    initDialog();
    // The first load runs off the main thread; the swipe spinner stays on until the task posts its
    // result.
    new FileLoadTask().execute();
  }

  private void setListener() {
    ivHidePdfToWord.setOnClickListener(this);
    ivADsPdfToWord.setOnClickListener(this);
    parent_pdf_to_word.setOnClickListener(this);
    layoutChooseFile.setOnClickListener(this);
    fab.setOnClickListener(this);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Scrolling up or not moving vertically (dy <= 0) shows the button, and scrolling down
        // hides it, so it never covers rows the user is moving toward.
        if (dy <= 0) {
          fab.setVisibility(View.VISIBLE);
        } else {
          fab.setVisibility(View.GONE);
        }
      }
    });
  }

  @Override
  public void onRefresh() {
    // Each refresh starts a new task, which replaces the whole list with what is on disk under
    // root.
    new FileLoadTask().execute();
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fabPdfToWord:
        // The converter page needs the network, so without it the dialog is not opened and a toast
        // is shown instead.
        if (AppUtil.isNetAvailable(mContext)) {
          showDialogWebView();
        } else {
          Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.ivHidePdfToWord:
        mContext.onBackPressed();
        break;
      case R.id.ivADsPdfToWord:
        showFullAds();
        break;
      case R.id.layoutChooseFilePdfToWord:
        if (AppUtil.isNetAvailable(mContext)) {
          showDialogWebView();
        } else {
          Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        break;

      // Moves the chooser up one folder by cutting the path at its last slash, e.g. storage root +
      // "/Download/Books" becomes storage root + "/Download". At the storage root it stops and
      // only shows a toast.
      case R.id.layout_back_choose_file:
        boolean isRoot = currentDirectory.equals(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!isRoot) {
          currentDirectory = currentDirectory.substring(0, currentDirectory.lastIndexOf("/"));
          Flog.d("currentDirectory==" + currentDirectory);
          listItem.clear();
          // The list is refilled in place so that adapterChooseFile, which holds listItem, sees
          // the new contents.
          listItem.addAll(PDFUtil.listAllFolderTool(new File(currentDirectory)));
          adapterChooseFile.notifyDataSetChanged();
          // The header shows only the last path segment, e.g. "Download".
          tvDirectory.setText(currentDirectory.substring(currentDirectory.lastIndexOf("/") + 1, currentDirectory.length()));
        } else {
          Toast.makeText(mContext, mContext.getString(R.string.root_directory), Toast.LENGTH_SHORT).show();
          tvDirectory.setText(currentDirectory);
        }
        break;

      // The close button inside the WebView dialog; this fragment is its click listener.
      case R.id.tvClose:
        if (dialogWebView != null && dialogWebView.isShowing()) {
          dialogWebView.dismiss();
        }
        break;
      default:
        break;
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void showDialogWebView() {
    // Stops at API level 19 and below; the WebChromeClient onShowFileChooser callback used below
    // is only called by the platform from API 21.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      Toast.makeText(mContext, mContext.getString(R.string.sorry), Toast.LENGTH_SHORT).show();
      return;
    }
    dialogWebView = new Dialog(mContext);
    dialogWebView.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialogWebView.setContentView(R.layout.dialog_webview);
    dialogWebView.setCanceledOnTouchOutside(false);

    tvClose = dialogWebView.findViewById(R.id.tvClose);
    tvClose.setOnClickListener(this);
    webView = dialogWebView.findViewById(R.id.webview);
    //WEBVIEW
    WebSettings webSettings = webView.getSettings();
    // The converter page is a local asset that relies on JavaScript, and its file input and
    // downloads come back through the two clients set below.
    webSettings.setJavaScriptEnabled(true);
    webView.setDownloadListener(this);
    webView.setWebViewClient(new WebViewClient());
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onShowFileChooser
          (WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Flog.d("akfhofhgoagof== ");
        // A callback still pending from an earlier request is answered with null first, so the
        // WebView is never left waiting on it.
        if (mFilePathCallback != null) {
          mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        showDialogChooseFile();
        // Returning true tells the WebView the app will answer filePathCallback, which happens in
        // onAdapterChooseFileCliked or on cancel.
        return true;
      }
    });

    webView.loadUrl("file:///android_asset/pdf2word.html");

    dialogWebView.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
    dialogWebView.show();
  }

  @SuppressLint("SetTextI18n")
  private void showDialogChooseFile() {
    boolean internetConn = AppUtil.isNetAvailable(mContext);
    // Without a network the chooser is not opened and mFilePathCallback stays pending until the
    // next request answers it with null.
    if (!internetConn) {
      Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
      return;
    }

    dialogChooseFile = new Dialog(mContext);
    dialogChooseFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialogChooseFile.setContentView(R.layout.dialog_choose_file);
    dialogChooseFile.setCanceledOnTouchOutside(false);

    TextView tvCancel = dialogChooseFile.findViewById(R.id.tvCancelChooseFile);
    RecyclerView rvChooseFileConvert = dialogChooseFile.findViewById(R.id.rvChooseFile);
    // Each time the chooser opens, listing and currentDirectory restart at the storage root.
    currentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    // A new list and adapter are built on each open, so the browser always starts at the storage
    // root and not at the last folder visited.
    listItem = PDFUtil.listAllFolderTool(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
    adapterChooseFile = new ListChooseFileAdapter(mContext, listItem).setListener(this);
    rvChooseFileConvert.setLayoutManager(new LinearLayoutManager(mContext));
    rvChooseFileConvert.setAdapter(adapterChooseFile);

    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialogChooseFile.dismiss();
        // Cancelling answers the WebView with null so the page's file input is released and can be
        // used again.
        if (mFilePathCallback != null) {
          mFilePathCallback.onReceiveValue(null);
          mFilePathCallback = null;
        }
      }
    });

    layoutBackFolder = dialogChooseFile.findViewById(R.id.layout_back_choose_file);
    tvDirectory = dialogChooseFile.findViewById(R.id.tvDirectory);
    tvDirectory.setText("" + Environment.getExternalStorageDirectory().getAbsolutePath());
    layoutBackFolder.setOnClickListener(this);

    dialogChooseFile.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
    dialogChooseFile.show();
  }

  /**
   * Handles a tap in the folder browser. A folder is opened in place; a file that passes the
   * protection check is sent to the WebView as a URI. currentDirectory and the header follow the
   * tapped entry in both cases.
   */
  @Override
  public void onAdapterChooseFileCliked(int position) {
    boolean isDirectory = listItem.get(position).isDirectory();
    String path = listItem.get(position).getPath();
    currentDirectory = path;
    tvDirectory.setText(currentDirectory.substring(currentDirectory.lastIndexOf("/") + 1, currentDirectory.length()));
    if (isDirectory) {
      listItem.clear();
      listItem.addAll(PDFUtil.listAllFolderTool(new File(path)));
      adapterChooseFile.notifyDataSetChanged();
    } else {
      // Password-protected PDFs are refused with a toast and the dialog stays open, so the user
      // can pick another file.
      boolean isAvailablePass = PDFUtil.CheckPdfProtection(path);
      if (isAvailablePass) {
        Toast.makeText(mContext, mContext.getString(R.string.file_available_password), Toast.LENGTH_SHORT).show();
      } else {
        dialogChooseFile.dismiss();
        Uri result = FileUtils.getUrifromFile(mContext, new File(path));
        // Answers the page's file input with the single chosen file and clears the callback so it
        // is not answered twice.
        mFilePathCallback.onReceiveValue(new Uri[]{result});
        mFilePathCallback = null;
      }
    }
  }


  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    // The extension is everything from the last "." in the download's file name (the server's
    // Content-Disposition name, else the URL's last path segment without its query), dot included.
    // For ".../result.docx?x=1" it is ".docx", and it is appended to the user's name; a name with
    // no "." gets ".bin".
    String fileName = URLUtil.guessFileName(url, contentDisposition, null);
    String extension = fileName.substring(fileName.lastIndexOf("."));
    Flog.d("aaafffgg=" + url + "....." + extension);
    // The download is not started yet; it waits for the user to name the output file.
    dialogCreateName(url, extension);
  }

  /**
   * Asks for an output name and starts the download once it is valid. The input filter from
   * PDFUtil limits what can be typed, and the extension from the download is appended unchanged.
   */
  private void dialogCreateName(final String url, final String extension) {
    final Dialog dialogCreateName = new Dialog(mContext);
    dialogCreateName.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialogCreateName.setContentView(R.layout.dialog_rename_book);
    dialogCreateName.setCanceledOnTouchOutside(false);
    TextView tvTitle = dialogCreateName.findViewById(R.id.tvRename);
    TextView tvCancel = dialogCreateName.findViewById(R.id.tvRenameCancel);
    TextView tvOK = dialogCreateName.findViewById(R.id.tvRenameOk);
    final EditText edtRename = dialogCreateName.findViewById(R.id.edtRename);
    edtRename.setFilters(new InputFilter[]{PDFUtil.filter});
    tvTitle.setText(getString(R.string.please_enter_title));
    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialogCreateName.dismiss();
      }
    });
    tvOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String name = edtRename.getText().toString().trim();
        // For the name "report" and the extension ".docx" this is root + "report.docx", which is
        // the exact string compared in checkFileExists.
        String filePath = root + name + extension;
        if (edtRename.getText() == null || name.isEmpty()) {
          Toast.makeText(mContext, R.string.name_cannot_blank, Toast.LENGTH_SHORT).show();
          return;
        }

        // Names longer than 100 characters, after trimming, are refused before anything is
        // written.
        if (name.length() > 100) {
          Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
          return;
        }

        // Only the direct children of root are checked, by comparing their absolute paths with
        // filePath.
        boolean isExistFile = checkFileExists(new File(root), filePath);
        if (isExistFile) {
          Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
        } else {
          KeyboardUtil.hideKeyboard(mContext, edtRename);
          dialogCreateName.dismiss();
          // The progress dialog stays up for the whole download and is hidden by the success,
          // failure, retry-cancel or copy-error paths.
          showDialog();
          downloadFromUrl(url, filePath);
        }
      }
    });
    dialogCreateName.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
    dialogCreateName.show();
  }

  /**
   * Fetches url into a temporary file owned by the handler and, on success, copies it to path.
   * Both results arrive as callbacks from the HTTP client.
   */
  private void downloadFromUrl(final String url, final String path) {

    AsyncHttpClient downloader = new AsyncHttpClient();
    FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(mContext) {
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
        Flog.d("aaafffgg= onFailure");
        // While the network is up, a failure offers a retry with the same url and path and leaves
        // the progress dialog showing; without a network the attempt ends here.
        if (AppUtil.isNetAvailable(mContext)) {
          showDialogQuestion(url, path);
        } else {
          Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
          hideDialog();
        }
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, File file) {
        String fullPathToFile = file.getAbsolutePath();
        try {
          // The handler's temporary file is copied to the name the user chose under root,
          // replacing any file already there. The web dialog and the list refresh only follow a
          // successful copy; a copy that throws hides the progress dialog and says so.
          boolean isCopied = copyFile(fullPathToFile, path, true);
          if (isCopied) {
            hideDialog();
            Toast.makeText(mContext, getString(R.string.save_pdf_to) + ": " + path, Toast.LENGTH_SHORT).show();
            if (dialogWebView != null && dialogWebView.isShowing()) {
              dialogWebView.dismiss();
            }
            // Reloads the list from disk so the new file appears and the empty-state view is
            // hidden.
            onRefresh();
          } else {
            Toast.makeText(mContext, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
          }
        } catch (IOException e) {
          e.printStackTrace();
          hideDialog();
          Toast.makeText(mContext, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
        }
      }
    };
    downloader.get(url, responseHandler);
  }

  /**
   * Offers a retry after a failed download. Try again runs downloadFromUrl with the same
   * arguments, and cancel ends the flow by hiding the progress dialog.
   */
  private void showDialogQuestion(final String url, final String path) {
    final Dialog questionDialog = new Dialog(mContext);
    questionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    questionDialog.setContentView(R.layout.dialog_question_try_again);
    questionDialog.setCanceledOnTouchOutside(false);
    TextView tvCancel = questionDialog.findViewById(R.id.tvCancelTryAgain);
    TextView tvTryAgain = questionDialog.findViewById(R.id.tvOkTryAgain);

    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        questionDialog.dismiss();
        hideDialog();
      }
    });
    tvTryAgain.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        questionDialog.dismiss();
        downloadFromUrl(url, path);
      }
    });
    questionDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
    questionDialog.show();
  }

  /**
   * Returns true when a direct child of directory has the absolute path path. An unreadable or
   * missing directory makes listFiles return null, and that counts as no match.
   */
  public boolean checkFileExists(File directory, String path) {
    File[] contents = directory.listFiles();
    if (contents != null) {
      for (File f : contents) {
        if (f == null) {
          continue;
        }
        if (f.getAbsolutePath().equals(path)) {
          return true;
        }
      }
    }
    return false;
  }

  @SuppressLint("StaticFieldLeak")
  private class FileLoadTask extends AsyncTask<Void, Void, ArrayList<FileItem>> {
    @Override
    protected void onPreExecute() {
      // Runs on the UI thread before the background work, so the spinner shows even when the task
      // is started from code instead of a swipe.
      swipe.setRefreshing(true);
    }

    @Override
    protected ArrayList<FileItem> doInBackground(Void... s) {
      return loadFiles(s);
    }

    @Override
    protected void onPostExecute(ArrayList<FileItem> files) {
      showFiles(files);
    }

    protected ArrayList<FileItem> loadFiles(Void... params) {
      // Reads the disk off the main thread; what counts as a converted file is decided by PDFUtil.
      return PDFUtil.getAllFileConvertFromPDF(new File(root));
    }

    protected void showFiles(ArrayList<FileItem> files) {
      swipe.setRefreshing(false);
      // The list is replaced in place because the adapter holds this same instance.
      listFile.clear();
      listFile.addAll(files);
      // A non-empty list hides the empty-state chooser and shows the add button; an empty list
      // does the reverse, so the two never show together.
      if (listFile.size() > 0) {
        layoutChooseFile.setVisibility(View.GONE);
        fab.setVisibility(View.VISIBLE);
      } else {
        layoutChooseFile.setVisibility(View.VISIBLE);
        fab.setVisibility(View.GONE);
      }
      adapter.notifyDataSetChanged();

    }
  }

  /**
   * Created once and reused; it cannot be cancelled by the user, so only the download callbacks
   * and the retry dialog hide it.
   */
  private void initDialog() {
    progressDialog = new ProgressDialog(mContext);
    progressDialog.setTitle(R.string.please_wait);
    progressDialog.setMessage(getResources().getString(R.string.feeching_file));
    progressDialog.setCancelable(false);
  }

  /**
   * The isShowing checks make showing and hiding idempotent, so several download paths can call
   * them in any order.
   */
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
   * Copies the file at inputPath to outputPath in 1024-byte chunks. Returns false without touching
   * anything when the source is missing, is not a regular file, or cannot be read. When overwrite is
   * true, an existing destination is deleted first. Any failure from opening, reading or writing is passed on to the
   * caller as an IOException, with both files closed.
   */
  private boolean copyFile(String inputPath, String outputPath, boolean overwrite) throws IOException {
    File sourceFile = new File(inputPath);
    File destFile = new File(outputPath);
    if (sourceFile.exists() && sourceFile.isFile() && sourceFile.canRead()) {
      // Deleting first means the stream below writes a new file instead of overwriting in place;
      // with overwrite false an existing file is opened and truncated by FileOutputStream anyway.
      if (destFile.exists() && overwrite) {
        destFile.delete();
      }
      try (InputStream inputStream = new FileInputStream(sourceFile);
           FileOutputStream fileOutputStream = new FileOutputStream(destFile)) {
        // Writes only the bytes each read returns, so a short final chunk, e.g. 200 of the 1024,
        // is copied without trailing garbage.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
          fileOutputStream.write(buffer, 0, length);
        }
        fileOutputStream.flush();
      } catch (IOException ex) {
        throw ex;
      } catch (Exception ex) {
        // Non-IO exceptions are wrapped so the caller needs to handle only IOException.
        throw new IOException(ex);
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onAdapterListConvertFromPdfCliked(int position) {
    String path = listFile.get(position).getPath();
    Uri saved = FileUtils.getUrifromFile(mContext, new File(path));
    Flog.d("afgagfagfyetgqfa= " + saved);
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.setAction(Intent.ACTION_VIEW);
    if (path.toLowerCase().endsWith(".docx")) {
      // Word 2007 document
      intent.setDataAndType(saved, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    } else if (path.toLowerCase().contains(".doc") || path.toLowerCase().contains(".docx")) {
      // Word document
      intent.setDataAndType(saved, "application/msword");
    } else if (path.toLowerCase().contains(".rtf")) {
      // RTF file
      intent.setDataAndType(saved, "application/rtf");
    } else if (path.contains(".txt")) {
      // Text file
      intent.setDataAndType(saved, "text/plain");
    } else {
      intent.setDataAndType(saved, "*/*");
    }
    try {
      mContext.startActivity(intent);
    } catch (Exception e) {
      // An ActivityNotFoundException, when no app handles the type, ends up here as a toast.
      Toast.makeText(mContext, R.string.noappfound, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onAdapterMoreListConvertFromPdfCliked(int position, View view) {
    PopupMenu popupMenu = new PopupMenu(mContext, view);
    popupMenu.getMenuInflater().inflate(R.menu.menu_more_list_file_convert, popupMenu.getMenu());
    // Reflection finds PopupMenu's private field named mPopup and calls its setForceShowIcon(true)
    // so that the menu icons are drawn. If any step fails, the exception is logged and the menu
    // shows without icons.
    try {
      Field[] fields = popupMenu.getClass().getDeclaredFields();
      for (Field field : fields) {
        if ("mPopup".equals(field.getName())) {
          field.setAccessible(true);
          Object menuPopupHelper = field.get(popupMenu);
          Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
          Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
          setForceIcons.invoke(menuPopupHelper, true);
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    popupMenu.setOnMenuItemClickListener(this);
    popupMenu.show();
    // The row is stored for onMenuItemClick, which has no position of its own.
    morePosition = position;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Each action works on the row saved in morePosition when the popup opened.
    switch (item.getItemId()) {
      case R.id.rename_word:
        showDialogRename(morePosition);
        break;
      case R.id.delete_word:
        showDialogDelete(morePosition);
        break;
      case R.id.detail_word:
        detail(morePosition);
        break;

      default:
        break;
    }
    return true;
  }

  private void showDialogDelete(final int position) {
    final Dialog dialogDelete = new Dialog(mContext);
    dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialogDelete.setContentView(R.layout.dialog_question_delete_bookmark);
    TextView tvCancel = dialogDelete.findViewById(R.id.deleteCancel);
    TextView tvDelete = dialogDelete.findViewById(R.id.deleteOK);
    TextView tvQuestion = dialogDelete.findViewById(R.id.tvDeleteQuestion);
    tvQuestion.setText(mContext.getString(R.string.delete_file_question));
    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialogDelete.dismiss();
      }
    });
    tvDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Deletes the file on disk first and only then removes the row, so the list changes only
        // when the file is actually gone.
        FileItem item = listFile.get(position);
        File file = new File(item.getPath());
        if (file.exists()) {
          if (file.delete()) {
            listFile.remove(position);
            adapter.notifyDataSetChanged();
            Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_LONG).show();
            // When the last row is removed, a reload runs so that the empty-state chooser and the
            // button are switched by showFiles.
            if (listFile.size() <= 0) {
              new FileLoadTask().execute();
            }
          } else {
            Toast.makeText(mContext, R.string.cannot_delete_file, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(mContext, R.string.file_do_not_exits, Toast.LENGTH_LONG).show();
        }
        dialogDelete.dismiss();
      }
    });
    dialogDelete.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
    dialogDelete.show();
  }

  private void showDialogRename(final int position) {
    final Dialog dialogRename = new Dialog(mContext);
    dialogRename.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialogRename.setContentView(R.layout.dialog_rename_book);
    final EditText editText = dialogRename.findViewById(R.id.edtRename);
    // The field starts with the stored display name; the extension is taken from the old path
    // below and kept, so the user edits only the base name.
    editText.setText(listFile.get(position).getName());
    TextView tvCancel = dialogRename.findViewById(R.id.tvRenameCancel);
    TextView tvOK = dialogRename.findViewById(R.id.tvRenameOk);

    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialogRename.dismiss();
      }
    });
    tvOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (editText.getText().toString().trim().isEmpty()) {
          Toast.makeText(mContext, getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT).show();
          return;
        }

        if (editText.getText().toString().trim().length() > 100) {
          Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
          return;
        }

        // The trimmed text is used for the new name, as in the checks above.
        String rename = editText.getText().toString().trim();
        String oldPath = listFile.get(position).getPath();
        // The extension runs from the last dot of the old path, e.g. ".docx" for
        // ".../report.docx", so renaming it to "final" gives ".../final.docx" in the same folder.
        String extension = oldPath.substring(oldPath.lastIndexOf("."));
        String newPath = new File(oldPath).getParent() + File.separator + rename + extension;
        // The clash check looks only at paths in the loaded list, not at the folder on disk.
        if (isFileExistsInAll(newPath)) {
          Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
          return;
        }
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        boolean isSuccess = oldFile.renameTo(newFile);
        if (isSuccess) {
          Toast.makeText(mContext, R.string.toast_file_renamed, Toast.LENGTH_LONG).show();
          // On success the row's name and path are updated in place and only that row is redrawn,
          // so no reload from disk is needed.
          listFile.get(position).setName(rename);
          listFile.get(position).setPath(newPath);
          adapter.notifyItemChanged(position);
        } else {
          Toast.makeText(mContext, R.string.toast_file_not_renamed, Toast.LENGTH_LONG).show();
        }
        dialogRename.dismiss();
      }
    });

    dialogRename.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
    dialogRename.show();
  }

  /**
   * Shows the name and path of a listed file. The size row is hidden and the date is left blank.
   */
  private void detail(int position) {
    final Dialog dialogDetail = new Dialog(mContext);
    dialogDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialogDetail.setContentView(R.layout.dialog_deitail);

    TextView tvTitle = dialogDetail.findViewById(R.id.tvDetailTitle);
    TextView tvPath = dialogDetail.findViewById(R.id.tvDetailPath);
    TextView tvSize = dialogDetail.findViewById(R.id.tvDetailSize);
    tvSize.setVisibility(View.GONE);
    TextView tvDate = dialogDetail.findViewById(R.id.tvDetailCreateTime);
    tvDate.setText("");
    FileItem item = listFile.get(position);
    String title = mContext.getString(R.string.title) + ": " + item.getName();
    String path = mContext.getString(R.string.path) + ": " + item.getPath();
    tvTitle.setText(title);
    tvPath.setText(path);

    ImageView ivCancel = dialogDetail.findViewById(R.id.ivCancelDetail);
    ivCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialogDetail.dismiss();
      }
    });
    dialogDetail.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
    dialogDetail.show();
  }

  /**
   * Checks whether a loaded row already has exactly this path; it runs a linear scan of listFile.
   */
  private boolean isFileExistsInAll(String newFilePath) {
    for (int i = 0; i < listFile.size(); i++) {
      if (listFile.get(i).getPath().equals(newFilePath)) {
        return true;
      }
    }
    return false;
  }
}
