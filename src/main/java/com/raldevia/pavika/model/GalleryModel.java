/*
 * Holds one gallery entry: a name, a description and an image reference, all set once and only
 * read afterwards.
 */
package com.raldevia.pavika.model;

public class GalleryModel {

    String galleryName;
    String galleryDesc;
    String galleryImage;

    public GalleryModel(String galleryName, String galleryDesc, String galleryImage) {
        this.galleryName = galleryName;
        this.galleryDesc = galleryDesc;
        this.galleryImage = galleryImage;
    }

    public String getGalleryName() {
        return galleryName;
    }

    public String getGalleryDesc() {
        return galleryDesc;
    }

    public String getGalleryImage() {
        return galleryImage;
    }
}
