// Stand-in for iText 5's com.itextpdf.text.pdf.BaseFont: createFont(name, encoding, embedded) hands
// on to OpenPDF's BaseFont.createFont. baseFont() hands the OpenPDF font to com.itextpdf.text.Font
// (not an iText member).
package com.itextpdf.text.pdf;

import java.io.IOException;

public class BaseFont {

    private final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    public static BaseFont createFont(String name, String encoding, boolean embedded) throws IOException {
        return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
    }

    public com.lowagie.text.pdf.BaseFont baseFont() {
        return font;
    }
}
