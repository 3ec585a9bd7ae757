// Stand-in for iText 5's com.itextpdf.text.pdf.PdfReader, wrapping OpenPDF's PdfReader: new
// PdfReader(path) or new PdfReader(path, password) opens a PDF (a wrong or missing password throws
// BadPasswordException); getNumberOfPages(), getPageN(n) the dictionary of page n (1-based), close().
// The static flag unethicalreading is iText's: when true, a file opened without its owner password
// may still be copied, stamped or re-encrypted (applied to the OpenPDF reader when it is handed on,
// so setting it after opening counts too).
package com.itextpdf.text.pdf;

import com.itextpdf.text.exceptions.BadPasswordException;

import java.io.IOException;

public class PdfReader {

    public static boolean unethicalreading = false;

    private final com.lowagie.text.pdf.PdfReader reader;

    public PdfReader(String filename) throws IOException {
        try {
            reader = new com.lowagie.text.pdf.PdfReader(filename);
        } catch (com.lowagie.text.exceptions.BadPasswordException ex) {
            throw new BadPasswordException(ex);
        }
    }

    public PdfReader(String filename, byte[] password) throws IOException {
        try {
            reader = new com.lowagie.text.pdf.PdfReader(filename, password);
        } catch (com.lowagie.text.exceptions.BadPasswordException ex) {
            throw new BadPasswordException(ex);
        }
    }

    public int getNumberOfPages() {
        return reader.getNumberOfPages();
    }

    public PdfDictionary getPageN(int pageNumber) {
        return new PdfDictionary(reader.getPageN(pageNumber));
    }

    public void close() {
        reader.close();
    }

    /** The OpenPDF reader, with the owner-password flag unethicalreading applied, for PdfCopy, PdfStamper and PdfEncryptor. */
    com.lowagie.text.pdf.PdfReader reader() {
        reader.setModificationAllowedWithoutOwnerPassword(unethicalreading);
        return reader;
    }
}
