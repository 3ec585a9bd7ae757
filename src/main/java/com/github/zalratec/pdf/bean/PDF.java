package com.github.zalratec.pdf.bean;

/**
 * One PDF file in the lists. Stored as JSON (recent list, categories) through Gson; the static
 * sort keys are not part of the JSON.
 */
public class PDF implements Comparable<PDF> {

    /**
     * 1 sorts by name, 2 by time. Set by the callers just before Collections.sort.
     */
    public static int sortBy = 2;
    /**
     * 1 is A-Z (ascending), 2 is Z-A (descending).
     */
    public static int sortOrder = 2;

    private String name;
    private String path;
    private long time;
    /**
     * The size is kept as display text, not as a number of bytes.
     */
    private String size;

    /**
     * Ticked in the "add to category" checklist.
     */
    public boolean isCheckAddCategory;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public int compareTo(PDF other) {
        // Any sortBy other than 1 compares time, and sorting by name needs a non-null name. Any
        // sortOrder other than 2 keeps ascending order.
        int result = sortBy == 1 ? name.compareToIgnoreCase(other.name) : Long.compare(time, other.time);
        return sortOrder == 2 ? -result : result;
    }
}
