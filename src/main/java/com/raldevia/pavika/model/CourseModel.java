/*
 * Holds one course for display. The first constructor serves catalog listings with organization,
 * discount and purchase flag, and the second serves entries with an expiry date. Each constructor
 * leaves the other's extra fields at Java defaults (0 or null). isCertification and expiryDate are
 * declared below the constructors, which Java allows; they have no initializers, so order does not
 * matter.
 */
package com.raldevia.pavika.model;

public class CourseModel {
    int CourseId;
    int CourseOrganizationId;
    String CourseName;
    String CourseDescription;
    String CoursePrice;
    String CoursePriceDiscount;
    String CourseLogo;
    /**
     * An int flag as passed in. The second constructor leaves it at 0.
     */
    int isPurchased;
    String courseType;

    /**
     * Catalog form. It leaves expiryDate null.
     */
    public CourseModel(int courseId, int courseOrganizationId, String courseName, String courseDescription, String coursePrice, String coursePriceDiscount, String courseLogo, int isPurchased, String courseType, int isCertification) {
        CourseId = courseId;
        CourseOrganizationId = courseOrganizationId;
        CourseName = courseName;
        CourseDescription = courseDescription;
        CoursePrice = coursePrice;
        CoursePriceDiscount = coursePriceDiscount;
        CourseLogo = courseLogo;
        this.isPurchased = isPurchased;
        this.courseType = courseType;
        this.isCertification = isCertification;
    }



    /**
     * Expiry form. It leaves the organization id and isPurchased at 0 and the discount null, so
     * those getters give defaults for courses built this way.
     */
    public CourseModel(int courseId, String courseName, String courseDescription, String coursePrice, String courseLogo, String expiryDate, String courseType, int isCertification) {
        CourseId = courseId;
        CourseName = courseName;
        CourseDescription = courseDescription;
        CoursePrice = coursePrice;
        CourseLogo = courseLogo;
        this.expiryDate = expiryDate;
        this.courseType = courseType;
        this.isCertification = isCertification;
    }

    /**
     * Stored as an int flag exactly as passed in; there is no boolean getter.
     */
    int isCertification;
    String expiryDate;

    public int getCourseId() {
        return CourseId;
    }

    public int getCourseOrganizationId() {
        return CourseOrganizationId;
    }

    public String getCourseName() {
        return CourseName;
    }

    public String getCourseDescription() {
        return CourseDescription;
    }

    public String getCoursePrice() {
        return CoursePrice;
    }

    public String getCoursePriceDiscount() {
        return CoursePriceDiscount;
    }

    public String getCourseLogo() {
        return CourseLogo;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getCourseType() {
        return courseType;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    public int getIsCertification() {
        return isCertification;
    }
}
