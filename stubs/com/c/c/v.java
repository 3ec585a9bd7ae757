// Stand-in for iText's Image under its short name, wrapping OpenPDF's Image: v.a(path) loads a file,
// f(degrees) rotates, b(w, h) scales to that size, a(x, y) places it, s()/t() are the scaled
// width/height, g(border) sets the border sides, x(width) the border width.
package com.c.c;

import com.lowagie.text.Element;
import com.lowagie.text.Image;

import java.io.IOException;

public class v implements m {

    private final Image image;

    private v(Image image) {
        this.image = image;
    }

    public static v a(String filename) throws IOException {
        return new v(Image.getInstance(filename));
    }

    public void f(float degrees) {
        image.setRotationDegrees(degrees);
    }

    public void b(float width, float height) {
        image.scaleAbsolute(width, height);
    }

    public void a(float x, float y) {
        image.setAbsolutePosition(x, y);
    }

    public float s() {
        return image.getScaledWidth();
    }

    public float t() {
        return image.getScaledHeight();
    }

    public void g(int border) {
        image.setBorder(border);
    }

    public void x(float borderWidth) {
        image.setBorderWidth(borderWidth);
    }

    @Override
    public Element element() {
        return image;
    }
}
