/*
 * Holds one college entry as received, plus the view type that ChildSectionAdapter uses to pick
 * its card layout. Values are set once in the constructor and read through getters, as there are
 * no setters. Distance, latitude and longitude stay as text, and the adapter treats the string
 * "null" in them as absent.
 */
package com.raldevia.pavika.adapter.organizations;

public class ChildSectionModel {

    /**
     * View type codes read by ChildSectionAdapter: 0 selects the small card layout and 1 selects
     * the vertical card layout.
     */
    public static final int HALF_CARD_2 = 0;
    public static final int VERTICAL_CARD = 1;

    /**
     * Distance and coordinates are strings; ChildSectionAdapter parses the coordinates itself when
     * it needs a number.
     */
    String collegeId, collegeName, collegeLocation, collegeLandmark, collegeRating, collegeDistance, collegeLogo, collegeLatitude, collegeLongitude;
    int childViewType;

    public ChildSectionModel(String collegeId, String collegeName, String collegeLocation, String collegeLandmark, String collegeRating, String collegeDistance, String collegeLogo, String collegeLatitude, String collegeLongitude, int childViewType) {
        this.collegeId = collegeId;
        this.collegeName = collegeName;
        this.collegeLocation = collegeLocation;
        this.collegeLandmark = collegeLandmark;
        this.collegeRating = collegeRating;
        this.collegeDistance = collegeDistance;
        this.collegeLogo = collegeLogo;
        this.collegeLatitude = collegeLatitude;
        this.collegeLongitude = collegeLongitude;
        this.childViewType = childViewType;
    }

    public String getCollegeId() {
        return collegeId;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public String getCollegeLocation() {
        return collegeLocation;
    }

    public String getCollegeLandmark() {
        return collegeLandmark;
    }

    public String getCollegeRating() {
        return collegeRating;
    }

    public String getCollegeDistance() {
        return collegeDistance;
    }

    public String getCollegeLogo() {
        return collegeLogo;
    }

    public String getCollegeLatitude() {
        return collegeLatitude;
    }

    public String getCollegeLongitude() {
        return collegeLongitude;
    }

    public int getChildViewType() {
        return childViewType;
    }
}
