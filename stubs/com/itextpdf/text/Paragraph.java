// Stand-in for iText 5's com.itextpdf.text.Paragraph: new Paragraph(text) or new Paragraph(text,
// font); setAlignment(int) comes from OpenPDF's com.lowagie.text.Paragraph.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {

    public Paragraph(String text) {
        super(text);
    }

    public Paragraph(String text, Font font) {
        super(text, font);
    }
}
