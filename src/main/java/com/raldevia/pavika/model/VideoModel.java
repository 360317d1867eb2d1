/*
 * Holds one video entry and its DocumentModel list; every scalar field, duration, order and lock
 * flag included, is a String. Values go in through the constructor and come out through getters.
 */
package com.raldevia.pavika.model;

import java.util.List;

public class VideoModel {

    String id;
    String title;
    String description;
    String duration;
    String videoURL;
    String videoUpload;
    String status;
    /**
     * orderBy is text, so sorting on it compares characters: "10" comes before "9" unless it is
     * parsed to a number first.
     */
    String orderBy;
    String isLock;
    /**
     * The constructor stores the caller's list reference, not a copy, so later changes to that
     * list show through getDocuments, and a null list stays null.
     */
    List<DocumentModel> documents;


    public VideoModel(String id, String title, String description, String duration, String videoURL, String videoUpload, String status, String orderBy, String isLock, List<DocumentModel> documents) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.duration = duration;
        this.videoURL = videoURL;
        this.videoUpload = videoUpload;
        this.status = status;
        this.orderBy = orderBy;
        this.isLock = isLock;
        this.documents = documents;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getVideoUpload() {
        return videoUpload;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getIsLock() {
        return isLock;
    }

    public List<DocumentModel> getDocuments() {
        return documents;
    }
}
