// Stand-in for iText's BadPasswordException under its short name: a PDF was opened with a missing
// or wrong password (or without the owner password where that is needed); carries OpenPDF's
// com.lowagie.text.exceptions.BadPasswordException.
package com.c.c.c;

import java.io.IOException;

public class a_2 extends IOException {

    public a_2(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
