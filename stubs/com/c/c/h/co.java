// Stand-in for iText's PdfEncryptor under its short name: co.a(reader, out, strength128, userPassword,
// ownerPassword, permissions) writes the reader's document to out encrypted (OpenPDF's
// PdfEncryptor.encrypt; null passwords give a file that opens without one). A reader lacking the
// owner password (while eo.e is false) gives a_2; other failures give l.
package com.c.c.h;

import com.c.c.c.a_2;
import com.c.c.l;
import com.lowagie.text.DocumentException;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfEncryptor;

import java.io.IOException;
import java.io.OutputStream;

public final class co {

    private co() {
    }

    public static void a(eo reader, OutputStream out, boolean strength, String userPassword,
                         String ownerPassword, int permissions) throws l, IOException {
        try {
            PdfEncryptor.encrypt(reader.reader(), out, strength, userPassword, ownerPassword, permissions);
        } catch (BadPasswordException ex) {
            throw new a_2(ex);
        } catch (DocumentException ex) {
            throw new l(ex);
        }
    }
}
