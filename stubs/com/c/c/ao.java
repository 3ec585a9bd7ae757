// Stand-in for iText's Rectangle under its short name, on OpenPDF's com.lowagie.text.Rectangle:
// new ao(rect) copies, ax() is rotate(), a(colour) sets the background, ar()/au() are width/height.
package com.c.c;

import com.lowagie.text.Rectangle;

public class ao extends Rectangle {

    public ao(Rectangle rect) {
        super(rect);
    }

    public ao ax() {
        return new ao(rotate());
    }

    public void a(e_2 color) {
        setBackgroundColor(color);
    }

    public float ar() {
        return getWidth();
    }

    public float au() {
        return getHeight();
    }
}
