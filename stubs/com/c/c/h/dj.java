// Stand-in for iText's PdfName under its short name: kk is /Rotate (OpenPDF's PdfName.ROTATE).
package com.c.c.h;

import com.lowagie.text.pdf.PdfName;

public class dj {

    public static final dj kk = new dj(PdfName.ROTATE);

    final PdfName name;

    private dj(PdfName name) {
        this.name = name;
    }
}
