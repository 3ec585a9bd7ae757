// Stand-in for iText's PdfCopy under its short name, on OpenPDF's PdfCopy: new by(document, out);
// a(reader, n) imports page n, b(page) appends it, d(reader) appends every page of reader
// (iText's addDocument).
package com.c.c.h;

import com.c.c.k;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;

import java.io.IOException;
import java.io.OutputStream;

public class by extends PdfCopy {

    public by(k document, OutputStream out) {
        super(document, out);
    }

    public PdfImportedPage a(eo reader, int pageNumber) {
        return getImportedPage(reader.reader(), pageNumber);
    }

    public void b(PdfImportedPage page) throws IOException {
        addPage(page);
    }

    public void d(eo reader) throws IOException {
        for (int i = 1; i <= reader.g(); i++) {
            addPage(getImportedPage(reader.reader(), i));
        }
        freeReader(reader.reader());
    }
}
