// Stand-in for iText's PdfStamper under its short name, on OpenPDF's PdfStamper: new fa(reader, out)
// writes the reader's (changed) document to out when e() closes it.
package com.c.c.h;

import com.lowagie.text.pdf.PdfStamper;

import java.io.IOException;
import java.io.OutputStream;

public class fa extends PdfStamper {

    public fa(eo reader, OutputStream out) throws IOException {
        super(reader.reader(), out);
    }

    public void e() throws IOException {
        close();
    }
}
