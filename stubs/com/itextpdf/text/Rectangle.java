// Stand-in for iText 5's com.itextpdf.text.Rectangle, on OpenPDF's com.lowagie.text.Rectangle:
// new Rectangle(rect) copies, rotate() gives the rotated size; setBackgroundColor, getWidth and
// getHeight come from OpenPDF.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {

    public Rectangle(com.lowagie.text.Rectangle rect) {
        super(rect);
    }

    @Override
    public Rectangle rotate() {
        return new Rectangle(super.rotate());
    }
}
