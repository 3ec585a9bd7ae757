// Stand-in for PdfiumAndroid's com.shockwave.pdfium.PdfiumCore (its native libraries can't load on
// this host), handing on to pdfbox-android: newDocument(fd) opens, openPage(doc, i) checks that the
// page exists, getPageWidth/getPageHeight give the page's size in points (as displayed, i.e. after
// its /Rotate), renderPageBitmap draws page i into the given Bitmap at (startX, startY) with size
// drawSizeX x drawSizeY on white, closeDocument closes the document and its descriptor.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {

    public PdfiumCore(Context context) {
        PDFBoxResourceLoader.init(context);
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(PDDocument.load(new FileInputStream(fd.getFileDescriptor())), fd);
    }

    public void openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
    }

    /**
     * Gives points here, even before openPage, whereas PdfiumAndroid gives pixels at its dpi, and
     * 0 for a page not opened.
     */
    public int getPageWidth(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        return (int) (isTurned(page) ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
    }

    public int getPageHeight(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        return (int) (isTurned(page) ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) throws IOException {
        float scale = Math.max((float) drawSizeX / getPageWidth(doc, pageIndex),
                (float) drawSizeY / getPageHeight(doc, pageIndex));
        Bitmap page = new PDFRenderer(doc.document).renderImage(pageIndex, scale);
        new Canvas(bitmap).drawBitmap(page, null,
                new Rect(startX, startY, startX + drawSizeX, startY + drawSizeY), null);
        page.recycle();
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
            doc.fd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isTurned(PDPage page) {
        return page.getRotation() % 180 != 0;
    }
}
