// Stand-in for iText 5's com.itextpdf.text.Document, on OpenPDF's com.lowagie.text.Document:
// Document() or Document(pageSize, marginLeft, marginRight, marginTop, marginBottom); open(),
// add(element), newPage() and close() come from OpenPDF; add(Element) takes this package's Image;
// getPageSize() gives the page size as a Rectangle of this package.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    public Document() {
        super();
    }

    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    public boolean add(Element element) {
        return add(element.element());
    }

    /**
     * Gives a copy, unlike iText, which gives the document's own rectangle.
     */
    @Override
    public Rectangle getPageSize() {
        return new Rectangle(super.getPageSize());
    }
}
