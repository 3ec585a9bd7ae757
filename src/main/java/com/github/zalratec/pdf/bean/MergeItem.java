package com.github.zalratec.pdf.bean;

/**
 * One PDF picked for merging.
 */
public class MergeItem {

    private String name;
    private String path;

    /**
     * Both values are fixed after construction; there are no setters.
     */
    public MergeItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
