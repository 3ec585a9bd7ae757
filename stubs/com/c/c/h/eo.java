// Stand-in for iText's PdfReader under its short name, wrapping OpenPDF's PdfReader: new eo(path) or
// new eo(path, password) opens a PDF (a wrong or missing password throws a_2); g() is the page count,
// i(n) the dictionary of page n (1-based), V() closes. The static flag e is iText's unethicalreading:
// when true, a file opened without its owner password may still be copied, stamped or re-encrypted
// (applied to the OpenPDF reader when it is handed on, so setting it after opening counts too).
package com.c.c.h;

import com.c.c.c.a_2;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;

public class eo {

    public static boolean e = false;

    private final PdfReader reader;

    public eo(String filename) throws IOException {
        try {
            reader = new PdfReader(filename);
        } catch (BadPasswordException ex) {
            throw new a_2(ex);
        }
    }

    public eo(String filename, byte[] password) throws IOException {
        try {
            reader = new PdfReader(filename, password);
        } catch (BadPasswordException ex) {
            throw new a_2(ex);
        }
    }

    public int g() {
        return reader.getNumberOfPages();
    }

    public ci i(int pageNumber) {
        return new ci(reader.getPageN(pageNumber));
    }

    public void V() {
        reader.close();
    }

    /** The OpenPDF reader, with the owner-password flag e applied, for by, fa and co. */
    PdfReader reader() {
        reader.setModificationAllowedWithoutOwnerPassword(e);
        return reader;
    }
}
