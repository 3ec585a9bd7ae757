package com.github.zalratec.pdf.model;

import android.graphics.RectF;

/**
 * The last search result: the query, the page it was found on and the hit boxes there (page
 * points, origin top-left). One result is current at a time.
 */
public class SearchTaskResult {
    /**
     * Shared by every caller through get and set; it stays null until the first hit is stored.
     */
    private static SearchTaskResult singleton;

    public final String txt;
    public final int pageNumber;
    public final RectF[] searchBoxes;

    public SearchTaskResult(String txt, int pageNumber, RectF[] searchBoxes) {
        this.txt = txt;
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }

    public static SearchTaskResult get() {
        return singleton;
    }

    public static void set(SearchTaskResult r) {
        singleton = r;
    }
}
