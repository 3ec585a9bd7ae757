// Stand-in for iText's Font under its short name: new p(baseFont, size, style, colour), on OpenPDF's Font.
package com.c.c;

import com.lowagie.text.Font;

public class p extends Font {

    public p(com.c.c.h.p baseFont, float size, int style, e_2 color) {
        super(baseFont.baseFont(), size, style, color);
    }
}
