// Stand-in for iText 5's com.itextpdf.text.Document: open(), add(element), close() come from
// OpenPDF's com.lowagie.text.Document.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    public Document() {
        super();
    }
}
