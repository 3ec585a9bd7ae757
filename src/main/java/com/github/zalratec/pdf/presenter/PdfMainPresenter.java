package com.github.zalratec.pdf.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.core.ui.view.BaseDocView;
import com.github.zalratec.core.util.DisplayState;
import com.github.zalratec.pdf.model.MuPDFAlert;
import com.github.zalratec.pdf.model.MuPDFCore;
import com.github.zalratec.pdf.model.SearchTaskResult;
import com.github.zalratec.pdf.ui.activity.IPdfMainView;

import java.io.File;

/**
 * Opens the document for the reader, searches it, switches the reading direction and passes the
 * document's JavaScript alerts to the screen.
 */
public class PdfMainPresenter {
    private final IPdfMainView mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MuPDFCore mCore;
    private Thread mAlertWaiter;
    private volatile boolean mAlertsActive;

    public PdfMainPresenter(IPdfMainView view) {
        mView = view;
    }

    /** The intent's data is a plain file path (or a file:// Uri). */
    public void openDocument(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            mView.showOpenErrorDialog("no document");
            return;
        }
        String path = uri.getScheme() == null ? uri.toString() : uri.getPath();
        try {
            // The view is cast to Context here and for the toast in search, so the view given to
            // the constructor must also be a Context.
            mCore = new MuPDFCore((Context) mView, path);
        } catch (Exception e) {
            // Cleared so that, after a failed open, getDocManager returns null and search and
            // createAlertWaiter do nothing.
            mCore = null;
            mView.showOpenErrorDialog(e.getMessage());
            return;
        }
        // DisplayState is updated only after the document opened.
        DisplayState.fileName = new File(path).getName();
        DisplayState.filePath = path;
        // The view is asked for the password and this method returns without waiting for it.
        if (mCore.needsPassword()) {
            mView.requestPassword();
        }
    }

    public MuPDFCore getDocManager() {
        return mCore;
    }

    /**
     * Looks for the search field's text from the displayed page on (direction +1) or back (-1);
     * a repeated search starts after the page of the last hit.
     */
    public void search(int direction) {
        BaseDocView docView = mView.getDocView();
        EditText searchText = mView.getSearchTextView();
        if (mCore == null || docView == null || searchText == null) {
            return;
        }
        String text = searchText.getText().toString();
        int page = docView.getDisplayedViewIndex();
        SearchTaskResult last = SearchTaskResult.get();
        // The same text while still on the page of the last hit means the user is stepping on, so
        // the search starts one page further in direction. For example, last hit on page 4, page 4
        // displayed, direction -1: the search starts at page 3. Otherwise the displayed page is
        // searched first.
        if (last != null && last.txt.equals(text) && last.pageNumber == page) {
            page += direction;
        }
        // The search stops at either end of the document and does not wrap around.
        for (; page >= 0 && page < mCore.countPages(); page += direction) {
            RectF[] hits = mCore.searchPage(page, text);
            // A result is stored only when a page has hits, so a search that finds nothing keeps
            // the previous result.
            if (hits.length > 0) {
                SearchTaskResult.set(new SearchTaskResult(text, page, hits));
                docView.setDisplayedViewIndex(page);
                docView.refreshPages();
                return;
            }
        }
        Toast.makeText((Context) mView, R.string.search_text_not_found, Toast.LENGTH_SHORT).show();
    }

    public void switchReadMode() {
        DisplayState.horizontalMode = !DisplayState.horizontalMode;
        BaseDocView docView = mView.getDocView();
        if (docView != null) {
            docView.requestLayout();
        }
    }

    /** Waits off the main thread for the next alert and shows it on the main thread. */
    public void createAlertWaiter() {
        mAlertsActive = true;
        // Any earlier waiter is interrupted before being replaced, so the field refers to one
        // thread at a time.
        if (mAlertWaiter != null) {
            mAlertWaiter.interrupt();
        }
        // Captured in a final local, so the thread keeps this core even after onDestory clears
        // mCore.
        final MuPDFCore core = mCore;
        if (core == null) {
            return;
        }
        mAlertWaiter = new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this thread until the core returns an alert; null ends the thread without
                // posting anything.
                final MuPDFAlert alert = core.waitForAlert();
                if (alert == null) {
                    return;
                }
                // The view is touched only on the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read when the post runs, not when the alert arrived. If
                        // destroyAlertWaiter ran in between, the alert is still answered, with
                        // None, rather than shown.
                        if (!mAlertsActive) {
                            alert.buttonPressed = MuPDFAlert.ButtonPressed.None;
                            core.replyToAlert(alert);
                            return;
                        }
                        // Each thread handles one alert, so createAlertWaiter must be called again
                        // to wait for the next.
                        mView.showMupdfAlertDialog(true, alert, new MuPDFAlert.ButtonPressed[3]);
                    }
                });
            }
        }, "pdf-alert-waiter");
        // Daemon, so the waiting thread does not keep the process's JVM alive.
        mAlertWaiter.setDaemon(true);
        mAlertWaiter.start();
    }

    public void destroyAlertWaiter() {
        // Cleared first, so a show already posted to the main handler answers with None instead of
        // showing a dialog.
        mAlertsActive = false;
        if (mAlertWaiter != null) {
            mAlertWaiter.interrupt();
            mAlertWaiter = null;
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
        destroyAlertWaiter();
        mCore = null;
    }
}
