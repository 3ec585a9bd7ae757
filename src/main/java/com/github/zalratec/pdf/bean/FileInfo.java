package com.github.zalratec.pdf.bean;

/**
 * One entry of WebpageFileChooserActivity's folder listing.
 */
public class FileInfo {

    /**
     * There are only two kinds: anything that is not a directory is listed as FILE.
     */
    public enum FileType {
        DIRECTORY, FILE
    }

    private String filePath;
    public String fileName;
    public FileType fileType;

    public FileInfo(String filePath, String fileName, boolean isDirectory) {
        this.filePath = filePath;
        this.fileName = fileName;
        // The type is fixed here, and isDirectory only compares against it.
        this.fileType = isDirectory ? FileType.DIRECTORY : FileType.FILE;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isDirectory() {
        return fileType == FileType.DIRECTORY;
    }
}
