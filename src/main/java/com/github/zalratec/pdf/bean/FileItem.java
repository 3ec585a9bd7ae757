package com.github.zalratec.pdf.bean;

/**
 * One row of the file pickers: a folder or a file with its icon. isOffice marks files that go
 * through the conversion server.
 */
public class FileItem {

    private int icon;
    private String name;
    private String path;
    private boolean isDirectory;
    private boolean isOffice;

    /**
     * icon, isDirectory and isOffice are fixed at construction and have no setters. Only name and
     * path can be changed later.
     */
    public FileItem(int icon, String name, String path, boolean isDirectory, boolean isOffice) {
        this.icon = icon;
        this.name = name;
        this.path = path;
        this.isDirectory = isDirectory;
        this.isOffice = isOffice;
    }

    public int getIcon() {
        return icon;
    }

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

    public boolean isDirectory() {
        return isDirectory;
    }

    public boolean isOffice() {
        return isOffice;
    }
}
