// Stand-in for iText's PdfWriter under its short name: fm.a(document, out) is getInstance, which
// makes the document write into out (OpenPDF's PdfWriter.getInstance).
package com.c.c.h;

import com.c.c.k;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

public class fm {

    private fm() {
    }

    public static fm a(k document, OutputStream out) {
        PdfWriter.getInstance(document, out);
        return new fm();
    }
}
