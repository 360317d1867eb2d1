package com.raldevia.pavika.model;

/**
 * One point of a course's "what you will get" list, set once by the constructor.
 */
public class CoursePointModel {

    String id;
    String title;

    public CoursePointModel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
