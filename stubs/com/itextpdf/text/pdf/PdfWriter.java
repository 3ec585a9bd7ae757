// Stand-in for iText 5's com.itextpdf.text.pdf.PdfWriter: getInstance(document, out) makes the
// document write into out, through OpenPDF's com.lowagie.text.pdf.PdfWriter.getInstance.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {

    private PdfWriter() {
    }

    public static PdfWriter getInstance(Document document, OutputStream out) {
        com.lowagie.text.pdf.PdfWriter.getInstance(document, out);
        // Returns an empty object here, whereas iText returns the document's working PdfWriter.
        return new PdfWriter();
    }
}
