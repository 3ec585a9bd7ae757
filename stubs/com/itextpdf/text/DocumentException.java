// Stand-in for iText 5's com.itextpdf.text.DocumentException: carries OpenPDF's DocumentException.
package com.itextpdf.text;

public class DocumentException extends Exception {

    public DocumentException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
