// Stand-in for iText 5's com.itextpdf.text.Image, wrapping OpenPDF's com.lowagie.text.Image:
// getInstance(path) loads a file; setRotationDegrees, scaleAbsolute, setAbsolutePosition,
// getScaledWidth, getScaledHeight, setBorder and setBorderWidth hand on to it.
package com.itextpdf.text;

import java.io.IOException;

public class Image implements Element {

    private final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public static Image getInstance(String filename) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(filename));
    }

    public void setRotationDegrees(float degrees) {
        image.setRotationDegrees(degrees);
    }

    public void scaleAbsolute(float width, float height) {
        image.scaleAbsolute(width, height);
    }

    public void setAbsolutePosition(float x, float y) {
        image.setAbsolutePosition(x, y);
    }

    public float getScaledWidth() {
        return image.getScaledWidth();
    }

    public float getScaledHeight() {
        return image.getScaledHeight();
    }

    public void setBorder(int border) {
        image.setBorder(border);
    }

    public void setBorderWidth(float borderWidth) {
        image.setBorderWidth(borderWidth);
    }

    @Override
    public com.lowagie.text.Element element() {
        return image;
    }
}
