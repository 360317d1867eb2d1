/*
 * Holds one slider item: a cover image reference and the link paired with it.
 */
package com.raldevia.pavika.model;

public class SliderModel {
    String cover;
    String link;

    public SliderModel(String cover, String link) {
        this.cover = cover;
        this.link = link;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }
}
