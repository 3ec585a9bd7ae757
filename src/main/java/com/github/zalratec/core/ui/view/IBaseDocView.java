package com.github.zalratec.core.ui.view;

import com.github.zalratec.core.model.entity.BaseAnnotation;

/**
 * A page of the document view: its text selection, ink in progress and selected annotation.
 */
public interface IBaseDocView {

    /**
     * The deselect and cancel methods drop screen state only; nothing is written to the file.
     */
    void deselectText();

    void deselectAnnotation();

    void cancelDraw();

    /** Puts the selected text on the clipboard; false when nothing is selected. */
    boolean copySelection();

    /** Marks up the selected text and saves it into the file; false when nothing is selected. */
    boolean markupSelection(BaseAnnotation.Type type);

    /** Saves the ink drawn so far into the file; false when there is none. */
    boolean saveDraw();

    /**
     * In MuPdfPageView this does nothing without a selected annotation. A failed delete is logged
     * and the selection is still cleared.
     */
    void deleteSelectedAnnotation();
}
