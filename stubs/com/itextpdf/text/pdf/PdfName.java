// Stand-in for iText 5's com.itextpdf.text.pdf.PdfName: ROTATE is /Rotate (OpenPDF's PdfName.ROTATE).
package com.itextpdf.text.pdf;

public class PdfName {

    /**
     * Only ROTATE exists here; iText's PdfName can also be made from any string.
     */
    public static final PdfName ROTATE = new PdfName(com.lowagie.text.pdf.PdfName.ROTATE);

    final com.lowagie.text.pdf.PdfName name;

    private PdfName(com.lowagie.text.pdf.PdfName name) {
        this.name = name;
    }
}
