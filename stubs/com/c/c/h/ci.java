// Stand-in for iText's PdfDictionary under its short name, wrapping OpenPDF's PdfDictionary:
// m(key) is getAsNumber (null when absent or not a number), b(key, value) is put.
package com.c.c.h;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfNumber;

public class ci {

    private final PdfDictionary dictionary;

    ci(PdfDictionary dictionary) {
        this.dictionary = dictionary;
    }

    public dm m(dj key) {
        PdfNumber number = dictionary.getAsNumber(key.name);
        return number == null ? null : new dm(number);
    }

    public void b(dj key, dm value) {
        dictionary.put(key.name, value.number);
    }
}
