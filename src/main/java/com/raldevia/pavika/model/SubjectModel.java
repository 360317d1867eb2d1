/*
 * Holds one subject's data as fixed values: the constructor takes all eight in one call and each
 * getter returns its field unchanged. The fields are private and there are no setters, so a
 * SubjectModel never changes after it is built.
 */
package com.raldevia.pavika.model;

public class SubjectModel {

    private int subId;
    private String courseId;
    private String subName;
    private String subImageUrl;
    private String subDescription;
    private String subContent;
    private String subInstructorName;
    private String viewType;

    /**
     * Arguments are matched by position, and seven of the eight are Strings, so swapping two of
     * them, such as subName and subDescription, still compiles but fills the wrong fields.
     */
    public SubjectModel(int subId, String courseId, String subName, String subImageUrl, String subDescription, String subContent, String subInstructorName, String viewType) {
        this.subId = subId;
        this.courseId = courseId;
        this.subName = subName;
        this.subImageUrl = subImageUrl;
        this.subDescription = subDescription;
        this.subContent = subContent;
        this.subInstructorName = subInstructorName;
        this.viewType = viewType;
    }

    public int getSubId() {
        return subId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getSubName() {
        return subName;
    }

    public String getSubImageUrl() {
        return subImageUrl;
    }

    public String getSubDescription() {
        return subDescription;
    }

    public String getSubContent() {
        return subContent;
    }

    public String getSubInstructorName() {
        return subInstructorName;
    }

    public String getViewType() {
        return viewType;
    }
}
