// Stand-in for iText 5's com.itextpdf.text.Element, as Document.add(Element) takes an Image.
// element() hands over the OpenPDF element (it is the hand-on link, not an iText member).
package com.itextpdf.text;

public interface Element {
    com.lowagie.text.Element element();
}
