/*
 * Holds one attached document or media file. The two constructors fill different subsets: the
 * first sets chapterId and leaves mediaName and createdAt null, and the second sets name and date
 * but leaves chapterId null. The announcement screen builds entries with the second constructor.
 */
package com.raldevia.pavika.model;

public class DocumentModel {
    String id;

    String chapterId;

    String mediaPath;

    String mediaSize;
    String mediaName;
    String createdAt;

    /**
     * Chapter form. getMediaName and getCreatedAt return null for entries built this way.
     */
    public DocumentModel(String id, String chapterId, String mediaPath, String mediaSize) {
        this.id = id;
        this.chapterId = chapterId;
        this.mediaPath = mediaPath;
        this.mediaSize = mediaSize;
    }

    /**
     * Media form, matching the keys in a notice's "media" array. getChapterId returns null here.
     */
    public DocumentModel(String id, String mediaPath, String mediaSize, String mediaName, String createdAt) {
        this.id = id;
        this.mediaPath = mediaPath;
        this.mediaSize = mediaSize;
        this.mediaName = mediaName;
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaSize() {
        return mediaSize;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
