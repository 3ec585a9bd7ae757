package com.github.zalratec.core.model.entity;

import android.graphics.RectF;

/**
 * A markup or ink annotation of a page: its bounds in page points (origin top-left), its type and
 * its position in the page's annotation list.
 */
public class BaseAnnotation extends RectF {
    public enum Type {
        Highlight, Underline, StrikeOut, Ink
    }

    public final Type type;
    public final int index;

    /**
     * Being a RectF, the annotation is its own bounds in page points, and passClickEvent hit-tests
     * it with contains.
     */
    public BaseAnnotation(float left, float top, float right, float bottom, Type type, int index) {
        super(left, top, right, bottom);
        this.type = type;
        this.index = index;
    }
}
