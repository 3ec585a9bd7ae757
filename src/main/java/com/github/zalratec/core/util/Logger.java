package com.github.zalratec.core.util;

import com.github.zalratec.pdf.utils.Flog;

public class Logger {

    /**
     * Forwards unchanged to Flog.d, so every tag and message is logged at debug level.
     */
    public static void log(String tag, String message) {
        Flog.d(tag, message);
    }
}
