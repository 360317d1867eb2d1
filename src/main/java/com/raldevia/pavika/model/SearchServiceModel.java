package com.raldevia.pavika.model;

/**
 * One tile of the search screen. viewType picks the row: 1 recent, 2 what's new, 3 popular.
 */
public class SearchServiceModel {

    String title;
    String imageLink;
    boolean isNew;
    int viewType;

    public SearchServiceModel(String title, String imageLink, boolean isNew, int viewType) {
        this.title = title;
        this.imageLink = imageLink;
        this.isNew = isNew;
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public String getImageLink() {
        return imageLink;
    }

    public int getViewType() {
        return viewType;
    }
}
