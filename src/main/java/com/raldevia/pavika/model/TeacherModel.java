/*
 * Carries one teacher's id, name, email, logo, type and view type, set through the constructor and
 * read through getters; here viewType is an int, where SubjectModel keeps it as a String.
 */
package com.raldevia.pavika.model;

public class TeacherModel {
    /**
     * Fields have package access, so other classes in this package can reassign them directly
     * without going through the constructor.
     */
    int teacherId;
    String teacherName;
    String teacherEmail;
    String teacherLogo;
    String teacherType;
    int viewType;


    public TeacherModel(int teacherId, String teacherName, String teacherEmail, String teacherLogo, String teacherType, int viewType) {
        this.teacherId = teacherId;
        this.teacherName = teacherName;
        this.teacherEmail = teacherEmail;
        this.teacherLogo = teacherLogo;
        this.teacherType = teacherType;
        this.viewType = viewType;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherEmail() {
        return teacherEmail;
    }

    public String getTeacherLogo() {
        return teacherLogo;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public int getViewType() {
        return viewType;
    }
}
