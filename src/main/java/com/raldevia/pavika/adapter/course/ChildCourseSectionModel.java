/*
 * Holds one course entry as ChildCourseSectionAdapter shows it. All values are set in the
 * constructor and the class offers only getters. childViewType chooses the card layout and should
 * be one of the three constants below. Fee and discount stay as strings and are parsed by the
 * adapter when a card is bound.
 */
package com.raldevia.pavika.adapter.course;

public class ChildCourseSectionModel {

    String courseId, courseName, courseDescription;
    int courseType;
    /**
     * The half card takes the text "null" in courseFee to mean a free course and parses the other
     * values as doubles.
     */
    String courseFee, courseFeeDiscount, courseLogo;
    int isPurchased;

    /**
     * Values for childViewType; the adapter's getItemViewType returns them and onCreateViewHolder
     * compares against them.
     */
    public static final int HALF_CARD_2 = 0;
    public static final int FULL_CARD = 1;
    public static final int HORIZONTAL_CARD = 2;


    int childViewType;

    public ChildCourseSectionModel(String courseId, String courseName, String courseDescription, int courseType, String courseFee, String courseFeeDiscount, String courseLogo, int isPurchased, int childViewType) {
        this.courseId = courseId;
        this.courseName = courseName;
        this.courseDescription = courseDescription;
        this.courseType = courseType;
        this.courseFee = courseFee;
        this.courseFeeDiscount = courseFeeDiscount;
        this.courseLogo = courseLogo;
        this.isPurchased = isPurchased;
        this.childViewType = childViewType;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public int getCourseType() {
        return courseType;
    }

    public String getCourseFee() {
        return courseFee;
    }

    public String getCourseFeeDiscount() {
        return courseFeeDiscount;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    public int getChildViewType() {
        return childViewType;
    }
}
