// Stand-in for iText's Document under its short name, on OpenPDF's Document: k() or
// k(pageSize, marginLeft, marginRight, marginTop, marginBottom); a() opens, a(element) adds,
// c() starts a new page, b() closes, p() is the page size.
package com.c.c;

import com.lowagie.text.Document;

public class k extends Document {

    public k() {
        super();
    }

    public k(ao pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    public void a() {
        open();
    }

    public boolean a(m element) {
        return add(element.element());
    }

    public boolean c() {
        return newPage();
    }

    public void b() {
        close();
    }

    public ao p() {
        return new ao(getPageSize());
    }
}
