/*
 * Wraps one private SharedPreferences file, PavikaPreferences, behind typed getters and setters
 * with one fixed key per value: login flags, user profile and organisation, last location and
 * address, and two sets of course details. The constructor opens the file and keeps one Editor
 * that every setter reuses, and each setter saves at once, so values outlast the process. Separate
 * PrefManager objects, like those GetFusedLocation creates, share the same file. Each getter
 * returns a fixed default, such as false, 0 or null, for a key never set.
 */
package com.raldevia.pavika.services;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private final SharedPreferences sharedPreferences;
    /**
     * Kept for the object's life; puts and removes on it stay pending until the next apply or
     * commit, which saves every pending change together.
     */
    private final SharedPreferences.Editor editor;
    /**
     * Changing this name points every instance at a different file, so all stored values, login
     * state included, would read as defaults.
     */
    private static final String PREF_NAME = "PavikaPreferences";

    public PrefManager(Context context){
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }
    /**
     * apply saves in the background and returns at once; reads made right after already see the
     * change in memory, though the disk write may still be running.
     */
    public void removeKey(String item) {
        editor.remove(item);
        editor.apply();
    }

    /**
     * Removes every key, not just user fields, so location and course values go too; afterwards
     * getIsLogin gives false and getUserId gives 0.
     */
    public void clearAllPreferences() {
        editor.clear();
        editor.apply();
    }

    public void setIsPasswordEnter(boolean item){
        editor.putBoolean("IsPasswordEnter",item);
        editor.apply();
    }
    public boolean getIsPasswordEnter(){
        return sharedPreferences.getBoolean("IsPasswordEnter",false);
    }

    public void setIsRollEnter(boolean item){
        editor.putBoolean("IsRollEnter",item);
        editor.apply();
    }
    public boolean getIsRollEnter(){
        return sharedPreferences.getBoolean("IsRollEnter",false);
    }

    /**
     * The key is "GoalEnter", without the "Is" prefix the other flag keys carry, so anything
     * reading the file by key must use that exact string.
     */
    public void setIsGoalEnter(boolean item){
        editor.putBoolean("GoalEnter",item);
        editor.apply();
    }
    public boolean getIsGoalEnter(){
        return sharedPreferences.getBoolean("GoalEnter",false);
    }

    public void setIsLogin(boolean item){
        editor.putBoolean("IsLogin",item);
        editor.apply();
    }
    /**
     * Defaults to false, so a new install or a cleared file reads as logged out.
     */
    public boolean getIsLogin(){
        return sharedPreferences.getBoolean("IsLogin",false);
    }

    /**
     * From here on setters use commit, which writes to disk before returning and blocks the
     * calling thread meanwhile; GetFusedLocation calls some of them from a worker thread.
     */
    public void setUserId(int item){
        editor.putInt("UserId",item);
        editor.commit();
    }


    /**
     * 0 stands for no saved id, so a stored id of 0 reads the same as none.
     */
    public int getUserId(){
        return  sharedPreferences.getInt("UserId",0);
    }

    public void setUsername(String item){
        editor.putString("Username",item);
        editor.commit();
    }


    public String getUsername(){
        return  sharedPreferences.getString("Username",null);
    }

    /**
     * Unlike the other string getters, this gives an empty string, not null, when no email is
     * saved.
     */
    public String getUserEmail(){
        return sharedPreferences.getString("UserEmail", "");
    }

    public void setUserEmail(String item){
        editor.putString("UserEmail",item);
        editor.commit();
    }

    public String getUserTokenId(){
        return  sharedPreferences.getString("UserTokenId",null);
    }
    public void setUserTokenId(String item){
        editor.putString("UserTokenId",item);
        editor.commit();
    }

    public String getUserCreatedAt(){
        return  sharedPreferences.getString("UserCreatedAt",null);
    }

    public void setUserCreatedAt(String item){
        editor.putString("UserCreatedAt",item);
        editor.commit();
    }

    public String getUserMobileNo(){
        return  sharedPreferences.getString("UserMobileNo",null);
    }

    public void setUserMobileNo(String item){
        editor.putString("UserMobileNo",item);
        editor.commit();
    }


    /**
     * Class, board and the other numeric ids here are ints that read 0 when unset.
     */
    public int getUserClass(){
        return  sharedPreferences.getInt("UserClass",0);
    }

    public void setUserClass(int item){
        editor.putInt("UserClass",item);
        editor.commit();
    }


    public int getUserBoard(){
        return  sharedPreferences.getInt("UserBoard",0);
    }

    public void setUserBoard(int item){
        editor.putInt("UserBoard",item);
        editor.commit();
    }


    public String getUserType(){
        return  sharedPreferences.getString("UserType",null);
    }

    public void setUserType(String item){
        editor.putString("UserType",item);
        editor.commit();
    }


    public String getUserState(){
        return  sharedPreferences.getString("UserState",null);
    }

    public void setUserState(String item){
        editor.putString("UserState",item);
        editor.commit();
    }


    public String getUserDistrict(){
        return  sharedPreferences.getString("UserDistrict",null);
    }

    public void setUserDistrict(String item){
        editor.putString("UserDistrict",item);
        editor.commit();
    }


    public String getUserCity(){
        return  sharedPreferences.getString("UserCity",null);
    }

    public void setUserCity(String item){
        editor.putString("UserCity",item);
        editor.commit();
    }


    public int getUserTeacherId(){
        return  sharedPreferences.getInt("UserTeacherId",0);
    }

    public void setUserTeacherId(int item){
        editor.putInt("UserTeacherId",item);
        editor.commit();
    }


    public int getUserOrganizationClassId(){
        return  sharedPreferences.getInt("UserOrganizationClassId",0);
    }

    public void setUserOrganizationClassId(int item){
        editor.putInt("UserOrganizationClassId",item);
        editor.commit();
    }


    public String getUserOrganizationClassName(){
        return  sharedPreferences.getString("UserOrganizationClassName",null);
    }

    public void setUserOrganizationClassName(String item){
        editor.putString("UserOrganizationClassName",item);
        editor.commit();
    }


    public String getUserOrganizationName(){
        return  sharedPreferences.getString("UserOrganizationName",null);
    }

    public void setUserOrganizationName(String item){
        editor.putString("UserOrganizationName",item);
        editor.commit();
    }


    public String getUserOrganizationImage(){
        return  sharedPreferences.getString("UserOrganizationImage",null);
    }

    public void setUserOrganizationImage(String item){
        editor.putString("UserOrganizationImage",item);
        editor.commit();
    }


    public int getUserOrganizationId(){
        return  sharedPreferences.getInt("UserOrganizationId",0);
    }

    public void setUserOrganizationId(int item){
        editor.putInt("UserOrganizationId",item);
        editor.commit();
    }

    /**
     * UserPincode and the PinCode key below are separate entries; the address lookup in
     * GetFusedLocation writes only PinCode, so it never updates this one.
     */
    public String getUserPincode(){
        return  sharedPreferences.getString("UserPincode",null);
    }

    public void setUserPincode(String item){
        editor.putString("UserPincode",item);
        editor.commit();
    }

    /**
     * Coordinates are kept as text such as "12.97", so readers must parse them and expect null
     * before any fix is saved.
     */
    public void setLatitude(String item){
        editor.putString("Latitude",item);
        editor.commit();
    }
    public String getLatitude(){
        return  sharedPreferences.getString("Latitude",null);
    }

    public void setLongitude(String item){
        editor.putString("Longitude",item);
        editor.commit();
    }
    public String getLongitude(){
        return  sharedPreferences.getString("Longitude",null);
    }

    public void  setPinCode(String item){
        editor.putString("PinCode",item);
        editor.commit();
    }
    public String getPinCode(){
        return  sharedPreferences.getString("PinCode",null);
    }

    public void setFullAddress(String item){
        editor.putString("FullAddress",item);
        editor.commit();
    }
    public String getFullAddress(){
        return  sharedPreferences.getString("FullAddress",null);
    }


    //Courses Details

    public void setCourseImage(String item){
        editor.putString("CourseImage",item);
        editor.commit();
    }
    public String getCourseImage(){
        return  sharedPreferences.getString("CourseImage",null);
    }

    public void setCourseName(String item){
        editor.putString("CourseName",item);
        editor.commit();
    }
    public String getCourseName(){
        return  sharedPreferences.getString("CourseName",null);
    }


    /**
     * The course id is a String here, the same type as SubjectModel's courseId.
     */
    public void setCourseId(String item){
        editor.putString("CourseId",item);
        editor.commit();
    }
    public String getCourseId(){
        return  sharedPreferences.getString("CourseId",null);
    }

    /**
     * A second set of course keys ending in 2; writing either set leaves the other as it was.
     */
    public void setCourseImage2(String item){
        editor.putString("CourseImage2",item);
        editor.commit();
    }
    public String getCourseImage2(){
        return  sharedPreferences.getString("CourseImage2",null);
    }

    public void setCourseName2(String item){
        editor.putString("CourseName2",item);
        editor.commit();
    }
    public String getCourseName2(){
        return  sharedPreferences.getString("CourseName2",null);
    }


    public void setCourseId2(String item){
        editor.putString("CourseId2",item);
        editor.commit();
    }
    public String getCourseId2(){
        return  sharedPreferences.getString("CourseId2",null);
    }

}
