/*
 * Keeps the server endpoint addresses as static strings, each built by appending a relative path
 * to BASE_URL and grouped by feature: auth, password reset, sliders, colleges and coaching,
 * courses, profile lists, channels, attendance, purchases, notices and homework.
 */
package com.raldevia.pavika.services;

public class UrlEndPoints {

    public static String AUTHORIZATION_API = "Bearer YOUR_API_TOKEN";
    /**
     * BASE_URL ends with "/", and every path below is added without a leading slash. For example,
     * "auth/verify" becomes BASE_URL + "auth/verify". The system property pavika.base_url, when
     * set, points it at another server (the backend stand-in on this machine).
     */
    public static String BASE_URL = System.getProperty("pavika.base_url", "https://backend.example/pavika_backend/api/");

    //Auth URL
    public static String SEND_OTP_URL = BASE_URL+"auth/send-otp";
    /**
     * These are computed once, when the class loads, from BASE_URL's value at that moment; none
     * are final, so assigning BASE_URL later changes none of them, and each would need reassigning
     * too.
     */
    public static String LOGIN_VERIFY_URL = BASE_URL+"auth/verify";
    /**
     * BASE_URL must stay declared above every field that uses it: reading it by name in an earlier
     * initializer is an illegal forward reference and does not compile.
     */
    public static String REGISTER_URL = BASE_URL+"auth/register";
    /**
     * A property value without the trailing "/" joins straight onto the path, so a base ending in
     * "api" would give "apiauth/login".
     */
    public static String LOGIN_URL = BASE_URL+"auth/login";
    public static String TOKEN_URL = BASE_URL+"auth/get-token";
    public static String PROFILE_URL = BASE_URL+"auth/profile";
    public static String SECRET_CODE_URL = BASE_URL+"auth/get-user-by-code";

    //Password URL
    public static String FORGET_OTP_URL = BASE_URL+"auth/otp";
    /**
     * Password reset has its own OTP paths, "auth/otp" and "auth/verify-otp", separate from the
     * login pair "auth/send-otp" and "auth/verify".
     */
    public static String FORGET_VERIFY_OTP_URL = BASE_URL+"auth/verify-otp";
    public static String FORGET_RESET_PASSWORD_URL = BASE_URL+"auth/reset-password";


    //BANNER_BACKGROUND URL
    public static String SLIDER_URL = BASE_URL+"slider/search";
    public static String TEACHER_DETAILS_URL = BASE_URL+"college/teacher/details";


    //College URL
    public static String RANDOM_COLLEGE_URL = BASE_URL+"college/near-by-college";
    public static String RANDOM_COACHING_URL = BASE_URL+"coaching/near-by-coaching";
    public static String COLLEGE_LIST_URL = BASE_URL+"college/search";
    public static String COLLEGE_DETAIL_URL = BASE_URL+"college/details";
    public static String COACHING_LIST_URL = BASE_URL+"coaching/search";


    //Course URL
    public static String COURSE_LIST_URL = BASE_URL+"course/search";
    public static String COURSE_DETAILS_URL = BASE_URL+"course/details";
    public static String SUBJECT_DETAILS_URL = BASE_URL+"course/chapter-details";
    /**
     * Subject videos use the path "course/fetch", under course rather than a subject path.
     */
    public static String SUBJECT_VIDEO_URL = BASE_URL+"course/fetch";


    //Profile List
    public static String INTERESTED_LIST_URL = BASE_URL+"subjects";
    /**
     * Profile lists sit at the top level with no group prefix, so this one is just BASE_URL +
     * "classes".
     */
    public static String CLASSES_LIST_URL = BASE_URL+"classes";

    //Channel List
    public static String CHANNEL_URL = BASE_URL+"channel/my-channels";
    public static String CHANNEL_DETAILS_URL = BASE_URL+"channel/details";
    public static String CHANNEL_MESSAGE_URL = BASE_URL+"channel/messages";
    public static String CHANNEL_SEND_MESSAGE_URL = BASE_URL+"channel/send-message";
    public static String CHANNEL_RANDOM_URL = BASE_URL+"channel/random";
    public static String CHANNEL_SEARCH_URL = BASE_URL+"channel/search";
    public static String CHANNEL_FOLLOW_URL = BASE_URL+"channel/follow";
    public static String MESSAGE_DELETE_URL = BASE_URL+"channel/delete-message";
    public static String MESSAGE_UPDATE_URL = BASE_URL+"channel/edit-message";


    //Attendance List
    public static String ORGANIZATION_CLASS_URL = BASE_URL+"attendance/get-class";
    public static String ATTENDANCE_STUDENT_URL = BASE_URL+"attendance/student";
    public static String ATTENDANCE_STATS_URL = BASE_URL+"attendance/stats";
    public static String ATTENDANCE_MARK_URL = BASE_URL+"attendance/mark";


    //Courses Buy
    public static String PURCHASE_COURSE_URL = BASE_URL+"course/buy";
    public static String MY_COURSE_URL = BASE_URL+"course/our-courses";


    //NOTICE and Announcement
    public static String NOTICE_ANNOUNCEMENT_URL = BASE_URL+"notice/search";
    public static String NOTICE_ANNOUNCEMENT_DETAILS_URL = BASE_URL+"notice/details";
    public static String NOTICE_ANNOUNCEMENT_CREATE_URL = BASE_URL+"notice/create";


    //HOME WORK AND STUDY MATERIAL
    public static String HOMEWORK_STUDY_MATERIAL_URL = BASE_URL+"homework/search";
    public static String HOMEWORK_STUDY_MATERIAL_DETAILS_URL = BASE_URL+"homework/details";
    /**
     * Create endpoints such as this one and the notice one share their group's prefix with its
     * search and details paths.
     */
    public static String HOMEWORK_STUDY_MATERIAL_CREATE_URL = BASE_URL+"homework/create";

}
