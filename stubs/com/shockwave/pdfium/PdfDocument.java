// Stand-in for PdfiumAndroid's com.shockwave.pdfium.PdfDocument: an open document, here a
// pdfbox-android PDDocument together with the file descriptor it was read from.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

public class PdfDocument {

    final PDDocument document;
    final ParcelFileDescriptor fd;

    PdfDocument(PDDocument document, ParcelFileDescriptor fd) {
        this.document = document;
        this.fd = fd;
    }
}
