package com.github.zalratec.pdf.bean;

/**
 * One spinner entry: an icon resource and its label.
 */
public class SpinnerItem {

    private int icon;
    private String text;

    /**
     * Both values are fixed at construction; there are no setters.
     */
    public SpinnerItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
