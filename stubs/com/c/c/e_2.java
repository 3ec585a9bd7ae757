// Stand-in for iText's BaseColor under its short name: the colour constants the text-to-PDF settings
// use (a white, c gray, e black, f red, g pink, h orange, i yellow, j green, l cyan, m blue), held as
// the java.awt.Color that OpenPDF takes.
package com.c.c;

import java.awt.Color;

public class e_2 extends Color {

    public static final e_2 a = new e_2(Color.WHITE);
    public static final e_2 c = new e_2(Color.GRAY);
    public static final e_2 e = new e_2(Color.BLACK);
    public static final e_2 f = new e_2(Color.RED);
    public static final e_2 g = new e_2(Color.PINK);
    public static final e_2 h = new e_2(Color.ORANGE);
    public static final e_2 i = new e_2(Color.YELLOW);
    public static final e_2 j = new e_2(Color.GREEN);
    public static final e_2 l = new e_2(Color.CYAN);
    public static final e_2 m = new e_2(Color.BLUE);

    private e_2(Color color) {
        super(color.getRGB());
    }
}
