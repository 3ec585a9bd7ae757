// Stand-in for iText's Element interface under its short name: what k.a(m) adds to a document.
// element() hands over the OpenPDF element (it is the hand-on link, not an iText member).
package com.c.c;

import com.lowagie.text.Element;

public interface m {
    Element element();
}
