// Stand-in for iText's PdfNumber under its short name, wrapping OpenPDF's PdfNumber:
// new dm(int) makes one, a() is its int value.
package com.c.c.h;

import com.lowagie.text.pdf.PdfNumber;

public class dm {

    final PdfNumber number;

    public dm(int value) {
        this(new PdfNumber(value));
    }

    dm(PdfNumber number) {
        this.number = number;
    }

    public int a() {
        return number.intValue();
    }
}
