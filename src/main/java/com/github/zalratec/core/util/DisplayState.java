package com.github.zalratec.core.util;

/**
 * State of the document open in the reader, shared between the reader screen and its views.
 */
public class DisplayState {

    public static String fileName;
    public static String filePath;
    /**
     * BaseDocView.setAdapter sets this from the adapter's page count.
     */
    public static int pageCount;
    /**
     * True when pages are swiped side by side, false when scrolled top to bottom.
     */
    public static boolean horizontalMode;
}
