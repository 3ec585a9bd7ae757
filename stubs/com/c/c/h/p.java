// Stand-in for iText's BaseFont under its short name: p.a(name, encoding, embedded) hands on to
// OpenPDF's BaseFont.createFont. baseFont() hands the OpenPDF font to com.c.c.p (not an iText member).
package com.c.c.h;

import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

public class p {

    private final BaseFont font;

    private p(BaseFont font) {
        this.font = font;
    }

    public static p a(String name, String encoding, boolean embedded) throws IOException {
        return new p(BaseFont.createFont(name, encoding, embedded));
    }

    public BaseFont baseFont() {
        return font;
    }
}
