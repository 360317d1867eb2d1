/*
 * Holds one student row for attendance: the ids, names and contact details, plus an integer
 * attendance status where 1 means present. Three constructors fill different subsets of the
 * fields, and the rest keep Java defaults (null, 0, false). The status can be set from an int or
 * from a boolean, and isPresent reads only that int.
 */
package com.raldevia.pavika.model;

public class AttendanceModel {
    String email;

    int studentId;
    String studentName;
    String fatherName;
    String studentLogo;
    String studentMobile;
    /**
     * 1 means present. isPresent treats any other value, including the default 0 and any code
     * other than 1, as absent.
     */
    int AttendanceStatus;
      /**
       * Only the third constructor sets this, together with AttendanceStatus, which isPresent reads.
       */
      private boolean present ;
    String phoneNumber;
    String message;

    /**
     * Leaves the status at 0, so isPresent returns false until a setter changes it.
     */
    public AttendanceModel(int studentId, String studentName, String fatherName) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.fatherName = fatherName;
    }

    /**
     * Stores the status code exactly as given, with no range check; a value of 2 makes isPresent
     * false.
     */
    public AttendanceModel(int studentId, String studentName, String fatherName, String studentLogo, String studentMobile, int attendanceStatus) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.fatherName = fatherName;
        this.studentLogo = studentLogo;
        this.studentMobile = studentMobile;
        AttendanceStatus = attendanceStatus;
    }

    /**
     * The boolean becomes status 1 or 0 through setAttendanceStatus(boolean), so true here makes
     * isPresent return true.
     */
    public AttendanceModel(int studentId, String studentName, String fatherName, boolean present, String phoneNumber, String message) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.fatherName = fatherName;
        this.present = present;
        setAttendanceStatus(present);
        this.phoneNumber = phoneNumber;
        this.message = message;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getStudentLogo() {
        return studentLogo;
    }

    public String getStudentMobile() {
        return studentMobile;
    }

    /**
     * Maps the checked state to 1 or 0. It does not update the present field, so the two can drift
     * apart after construction.
     */
    public void setAttendanceStatus(boolean checked) {
        if (checked){
            AttendanceStatus = 1;
        } else {
            AttendanceStatus = 0;
        }
    }

    public void setAttendanceStatus(int attendanceStatus) {
        AttendanceStatus = attendanceStatus;
    }

    public int getAttendanceStatus() {
        return AttendanceStatus;
    }
    /**
     * Derived from AttendanceStatus, which the third constructor sets from its present flag.
     */
    public boolean isPresent(){
        return AttendanceStatus == 1;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }
}
