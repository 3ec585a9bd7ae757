package com.github.zalratec.core.model.entity;

/**
 * One row of the DOCUMENT_BEAN table: a document the reader has stored state for, keyed by id.
 */
public class DocumentBean {

    /**
     * The id is a Long rather than a long, so it can be null and leave the INTEGER PRIMARY KEY to
     * assign a new row id.
     */
    private Long id;
    private String path;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
