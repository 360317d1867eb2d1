package com.raldevia.pavika.model;

import android.net.Uri;

/**
 * A file picked on the device to attach to a new item. fileType 1 is an image, any other value a
 * document.
 */
public class FileModel {

    Uri uri;
    String fileName;
    String fileSize;
    String mimeType;
    int fileType;

    public FileModel(Uri uri, String fileName, String fileSize, String mimeType, int fileType) {
        this.uri = uri;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.fileType = fileType;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getFileType() {
        return fileType;
    }
}
