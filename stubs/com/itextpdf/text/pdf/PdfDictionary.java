// Stand-in for iText 5's com.itextpdf.text.pdf.PdfDictionary, wrapping OpenPDF's PdfDictionary:
// getAsNumber(key) (null when absent or not a number), put(key, value).
package com.itextpdf.text.pdf;

public class PdfDictionary {

    private final com.lowagie.text.pdf.PdfDictionary dictionary;

    PdfDictionary(com.lowagie.text.pdf.PdfDictionary dictionary) {
        this.dictionary = dictionary;
    }

    public PdfNumber getAsNumber(PdfName key) {
        com.lowagie.text.pdf.PdfNumber number = dictionary.getAsNumber(key.name);
        return number == null ? null : new PdfNumber(number);
    }

    public void put(PdfName key, PdfNumber value) {
        // A null value throws NullPointerException here, whereas iText's put removes the key.
        dictionary.put(key.name, value.number);
    }
}
