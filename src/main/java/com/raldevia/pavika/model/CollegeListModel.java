/*
 * Holds one college listing as text: id, name, location, landmark, rating, distance and logo
 * reference. All seven values are set once in the constructor and exposed through getters only,
 * with no setters. Rating and distance stay strings, so any sorting or maths on them needs the
 * caller to parse them first.
 */
package com.raldevia.pavika.model;

public class CollegeListModel {
    String collegeId;
    String collegeName;
    String collegeLocation;
    String collegeLandmark;
    /**
     * Text, so comparing two ratings as strings orders them by characters, not by numeric value.
     */
    String collegeRating;
    /**
     * Kept as received text, with any unit left as part of the string.
     */
    String collegeDistance;
    String collegeLogo;

    public CollegeListModel(String collegeId, String collegeName, String collegeLocation, String collegeLandmark, String collegeRating, String collegeDistance, String collegeLogo) {
        this.collegeId = collegeId;
        this.collegeName = collegeName;
        this.collegeLocation = collegeLocation;
        this.collegeLandmark = collegeLandmark;
        this.collegeRating = collegeRating;
        this.collegeDistance = collegeDistance;
        this.collegeLogo = collegeLogo;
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

}
