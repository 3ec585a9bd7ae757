// Stand-in for iText 5's com.itextpdf.text.pdf.PdfCopy, on OpenPDF's PdfCopy: new PdfCopy(document,
// out); getImportedPage(reader, n) imports page n, addPage(page) appends it, addDocument(reader)
// appends every page of reader.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.lowagie.text.pdf.PdfImportedPage;

import java.io.IOException;
import java.io.OutputStream;

public class PdfCopy extends com.lowagie.text.pdf.PdfCopy {

    public PdfCopy(Document document, OutputStream out) {
        super(document, out);
    }

    public PdfImportedPage getImportedPage(PdfReader reader, int pageNumber) {
        return getImportedPage(reader.reader(), pageNumber);
    }

    public void addDocument(PdfReader reader) throws IOException {
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            addPage(getImportedPage(reader.reader(), i));
        }
        freeReader(reader.reader());
    }
}
