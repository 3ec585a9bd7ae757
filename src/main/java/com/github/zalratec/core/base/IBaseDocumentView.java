package com.github.zalratec.core.base;

import android.widget.EditText;

import com.github.zalratec.core.ui.view.BaseDocView;

/**
 * What a document presenter needs from its screen.
 */
public interface IBaseDocumentView {

    /**
     * MuPdfDocView reports its page changes to the Context through updatePageNumView, so the
     * activity implementing this interface receives them.
     */
    BaseDocView getDocView();

    EditText getSearchTextView();

    void createUI();

    void showOpenErrorDialog(String message);

    /** Called by the document view when the displayed page changes (0-based). */
    void updatePageNumView(int index);
}
