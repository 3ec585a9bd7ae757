// Stand-in for iText 5's com.itextpdf.text.PageSize: A0..A7, copied from OpenPDF's PageSize.
package com.itextpdf.text;

public final class PageSize {

    /**
     * Can be changed here; iText's read-only sizes throw on setters.
     */
    public static final Rectangle A0 = new Rectangle(com.lowagie.text.PageSize.A0);
    public static final Rectangle A1 = new Rectangle(com.lowagie.text.PageSize.A1);
    public static final Rectangle A2 = new Rectangle(com.lowagie.text.PageSize.A2);
    public static final Rectangle A3 = new Rectangle(com.lowagie.text.PageSize.A3);
    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);
    public static final Rectangle A5 = new Rectangle(com.lowagie.text.PageSize.A5);
    public static final Rectangle A6 = new Rectangle(com.lowagie.text.PageSize.A6);
    public static final Rectangle A7 = new Rectangle(com.lowagie.text.PageSize.A7);

    private PageSize() {
    }
}
