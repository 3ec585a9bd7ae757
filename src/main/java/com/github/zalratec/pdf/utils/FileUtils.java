package com.github.zalratec.pdf.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUtils {

    /**
     * Must match the FileProvider's android:authorities in the manifest.
     */
    private static final String AUTHORITY = "com.bs.reader.pdfviewer.provider";

    /**
     * A content Uri that other apps can open when given FLAG_GRANT_READ_URI_PERMISSION.
     */
    public static Uri getUrifromFile(Context context, File file) {
        // Throws IllegalArgumentException when the file is outside the paths that the provider's
        // XML configuration shares.
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }
}
