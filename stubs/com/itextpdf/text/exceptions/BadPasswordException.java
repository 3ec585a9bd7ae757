// Stand-in for iText 5's com.itextpdf.text.exceptions.BadPasswordException: a PDF was opened with a
// missing or wrong password (or without the owner password where that is needed); carries OpenPDF's
// com.lowagie.text.exceptions.BadPasswordException.
package com.itextpdf.text.exceptions;

import java.io.IOException;

public class BadPasswordException extends IOException {

    public BadPasswordException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
