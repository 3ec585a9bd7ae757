/*
 * Extends the base document view with three callbacks: ask for a password, show an alert dialog
 * with its buttons, and start a chooser intent for a result.
 */
package com.github.zalratec.pdf.ui.activity;

import android.content.Intent;

import com.github.zalratec.core.base.IBaseDocumentView;
import com.github.zalratec.pdf.model.MuPDFAlert;

public interface IPdfMainView extends IBaseDocumentView {

    void requestPassword();
    void showMupdfAlertDialog(boolean finish, MuPDFAlert alert, MuPDFAlert.ButtonPressed[] buttonPressed);
    void startActivityForResult(Intent chooserIntent);

}
