/*
 * Holds one classroom list item, such as a notice or a study-material entry. Only id, title,
 * description, createdAt and viewType are set by the constructor, and the class has no setters, so
 * priority, documentType, documentTitle and documentUrl always read as null.
 */
package com.raldevia.pavika.model;

public class ClassroomModel {
    String id;
    String title;
    String description;
    String priority;
    String documentType;
    String documentTitle;
    String documentUrl;
    String createdAt;
    /**
     * A tag such as "NOTICE_ANNOUNCEMENT" or "HOMEWORK_STUDY_MATERIAL", passed by the fragment
     * that built the item.
     */
    String viewType;

    /**
     * The five arguments are stored as given; the other four fields stay null.
     */
    public ClassroomModel(String id, String title, String description, String createdAt, String viewType) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.createdAt = createdAt;
        this.viewType = viewType;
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

    public String getPriority() {
        return priority;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getViewType() {
        return viewType;
    }
}
