// Stand-in for iText 5's com.itextpdf.text.pdf.PdfNumber, wrapping OpenPDF's PdfNumber:
// new PdfNumber(int) makes one, intValue() is its int value.
package com.itextpdf.text.pdf;

public class PdfNumber {

    final com.lowagie.text.pdf.PdfNumber number;

    public PdfNumber(int value) {
        this(new com.lowagie.text.pdf.PdfNumber(value));
    }

    PdfNumber(com.lowagie.text.pdf.PdfNumber number) {
        this.number = number;
    }

    public int intValue() {
        return number.intValue();
    }
}
