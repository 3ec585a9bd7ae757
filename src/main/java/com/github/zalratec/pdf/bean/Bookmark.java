package com.github.zalratec.pdf.bean;

/**
 * One row of the BOOKMARK table: a named page of a PDF file.
 */
public class Bookmark implements Comparable<Bookmark> {

    /**
     * 1 sorts by bookmark name, 2 by creation time, 3 by page number.
     */
    public static int sortBy = 2;
    /**
     * 1 is A-Z (ascending), 2 is Z-A (descending).
     */
    public static int sortOrder = 1;

    /**
     * Stays 0 for bookmarks made with the five-argument constructor.
     */
    private int id;
    private String fileName;
    private String filePath;
    private int numPage;
    private String namePage;
    private long createTime;

    /**
     * A new bookmark; its id is given by the database on insert.
     */
    public Bookmark(String fileName, String filePath, int numPage, String namePage, long createTime) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.numPage = numPage;
        this.namePage = namePage;
        this.createTime = createTime;
    }

    public Bookmark(int id, String fileName, String filePath, int numPage, String namePage, long createTime) {
        this(fileName, filePath, numPage, namePage, createTime);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getNumPage() {
        return numPage;
    }

    public String getNamePage() {
        return namePage;
    }

    public void setNamePage(String namePage) {
        this.namePage = namePage;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public int compareTo(Bookmark other) {
        int result;
        // Reads the static keys, so all bookmark sorts share one setting. Any sortBy other than 1
        // or 3 sorts by creation time, and sorting by name needs a non-null namePage.
        if (sortBy == 1) {
            result = namePage.compareToIgnoreCase(other.namePage);
        } else if (sortBy == 3) {
            result = Integer.compare(numPage, other.numPage);
        } else {
            result = Long.compare(createTime, other.createTime);
        }
        // Any sortOrder other than 2 keeps ascending order. Equal keys compare 0, so their
        // relative order is left to the sort.
        return sortOrder == 2 ? -result : result;
    }
}
