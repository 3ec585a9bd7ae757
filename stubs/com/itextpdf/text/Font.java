// Stand-in for iText 5's com.itextpdf.text.Font: new Font(baseFont, size, style, colour), on
// OpenPDF's com.lowagie.text.Font.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font extends com.lowagie.text.Font {

    public Font(BaseFont baseFont, float size, int style, BaseColor color) {
        super(baseFont.baseFont(), size, style, color);
    }
}
