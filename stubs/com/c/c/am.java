// Stand-in for iText's Paragraph under its short name: new am(text, font), on OpenPDF's Paragraph.
package com.c.c;

import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;

public class am extends Paragraph implements m {

    public am(String text, p font) {
        super(text, font);
    }

    @Override
    public Element element() {
        return this;
    }
}
