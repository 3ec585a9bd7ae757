// Stand-in for iText's PageSize under its short name: g..n are A0..A7, from OpenPDF's PageSize.
package com.c.c;

import com.lowagie.text.PageSize;

public final class al {

    public static final ao g = new ao(PageSize.A0);
    public static final ao h = new ao(PageSize.A1);
    public static final ao i = new ao(PageSize.A2);
    public static final ao j = new ao(PageSize.A3);
    public static final ao k = new ao(PageSize.A4);
    public static final ao l = new ao(PageSize.A5);
    public static final ao m = new ao(PageSize.A6);
    public static final ao n = new ao(PageSize.A7);

    private al() {
    }
}
