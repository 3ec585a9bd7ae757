// Stand-in for iText 5's com.itextpdf.text.pdf.PdfEncryptor: encrypt(reader, out, strength128,
// userPassword, ownerPassword, permissions) writes the reader's document to out encrypted (OpenPDF's
// PdfEncryptor.encrypt; null passwords give a file that opens without one). A reader lacking the
// owner password (while PdfReader.unethicalreading is false) gives BadPasswordException; other
// failures give DocumentException.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.exceptions.BadPasswordException;

import java.io.IOException;
import java.io.OutputStream;

public final class PdfEncryptor {

    private PdfEncryptor() {
    }

    public static void encrypt(PdfReader reader, OutputStream out, boolean strength, String userPassword,
                               String ownerPassword, int permissions) throws DocumentException, IOException {
        try {
            com.lowagie.text.pdf.PdfEncryptor.encrypt(reader.reader(), out, strength, userPassword, ownerPassword,
                    permissions);
        } catch (com.lowagie.text.exceptions.BadPasswordException ex) {
            throw new BadPasswordException(ex);
        } catch (com.lowagie.text.DocumentException ex) {
            throw new DocumentException(ex);
        }
    }
}
