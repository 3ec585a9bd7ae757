// Stand-in for iText's DocumentException under its short name: carries OpenPDF's DocumentException.
package com.c.c;

public class l extends Exception {

    public l(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
