/*
 * Holds one subject the user can mark as interesting: its int id, name and image reference, all
 * fixed at construction.
 */
package com.raldevia.pavika.model;

public class InterestedModel {

    int subId;
    String subName;
    String subImage;

    public InterestedModel(int subId, String subName, String subImage) {
        this.subId = subId;
        this.subName = subName;
        this.subImage = subImage;
    }

    public int getSubId() {
        return subId;
    }

    public String getSubName() {
        return subName;
    }

    public String getSubImage() {
        return subImage;
    }
}
