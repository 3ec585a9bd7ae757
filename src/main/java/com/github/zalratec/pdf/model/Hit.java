package com.github.zalratec.pdf.model;

/**
 * What a tap on a page landed on.
 */
public enum Hit {
    /**
     * There are only two outcomes: any tap that misses every annotation is Nothing.
     */
    Nothing, Annotation
}
