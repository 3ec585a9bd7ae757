// Stand-in for iText 5's com.itextpdf.text.BaseColor: the colour constants the text-to-PDF settings
// use, held as the java.awt.Color that OpenPDF takes.
package com.itextpdf.text;

import java.awt.Color;

public class BaseColor extends Color {

    public static final BaseColor WHITE = new BaseColor(Color.WHITE);
    public static final BaseColor GRAY = new BaseColor(Color.GRAY);
    public static final BaseColor BLACK = new BaseColor(Color.BLACK);
    public static final BaseColor RED = new BaseColor(Color.RED);
    public static final BaseColor PINK = new BaseColor(Color.PINK);
    public static final BaseColor ORANGE = new BaseColor(Color.ORANGE);
    public static final BaseColor YELLOW = new BaseColor(Color.YELLOW);
    public static final BaseColor GREEN = new BaseColor(Color.GREEN);
    public static final BaseColor CYAN = new BaseColor(Color.CYAN);
    public static final BaseColor BLUE = new BaseColor(Color.BLUE);

    /**
     * Private here: only the constants exist, while iText has public colour constructors.
     */
    private BaseColor(Color color) {
        super(color.getRGB());
    }
}
