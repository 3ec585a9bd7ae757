// Stand-in for iText 5's com.itextpdf.text.pdf.PdfStamper, on OpenPDF's PdfStamper: new
// PdfStamper(reader, out) writes the reader's (changed) document to out when close() closes it.
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper extends com.lowagie.text.pdf.PdfStamper {

    public PdfStamper(PdfReader reader, OutputStream out) throws IOException {
        super(reader.reader(), out);
    }
}
