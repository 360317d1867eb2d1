/*
 * Maps one integer type code, fixed at construction, to a new instance of one screen fragment.
 * createFragment chooses the fragment from that code alone, and getItemCount reports a single item
 * to match. The public static int fields name the accepted codes, and any code without a branch
 * falls through to the attendance fragment.
 */
package com.raldevia.pavika.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.raldevia.pavika.fragment.OfflineFragment;
import com.raldevia.pavika.fragment.channel.ChannelFragment;
import com.raldevia.pavika.fragment.channel.DetailsFragment;
import com.raldevia.pavika.fragment.channel.MessageFragment;
import com.raldevia.pavika.fragment.intro.InterestedFragment;
import com.raldevia.pavika.fragment.intro.UserGoalFragment;
import com.raldevia.pavika.fragment.intro.UserRollFragment;
import com.raldevia.pavika.fragment.materials.MaterialsFragment;
import com.raldevia.pavika.fragment.premium_feature.PremiumFragment;
import com.raldevia.pavika.fragment.premium_feature.attendance.AttendanceFragment;
import com.raldevia.pavika.fragment.premium_feature.attendance.AttendanceHomeFragment;
import com.raldevia.pavika.fragment.premium_feature.classroom.student.AnnouncementFragment;
import com.raldevia.pavika.fragment.premium_feature.classroom.student.HomeworkFragment;
import com.raldevia.pavika.fragment.premium_feature.classroom.student.NoticeFragment;
import com.raldevia.pavika.fragment.premium_feature.classroom.student.StudyMaterialFragment;
import com.raldevia.pavika.fragment.premium_feature.quiz.QuizFragment;
import com.raldevia.pavika.fragment.premium_feature.quiz.QuizResultFragment;

public class FragmentsAdapter {
    /**
     * Set once per adapter, so every createFragment call on the same instance yields the same
     * fragment class.
     */
    private final int type;

    public FragmentsAdapter(int type) {
        this.type = type;
    }

    /**
     * Codes 0 to 16, each matched by exactly one branch in createFragment. The fields are not
     * final, so the comparisons read whatever values they hold at call time.
     */
    public static int INTRO_USER_ROLL = 0;
    public static int INTRO_USER_GOAL = 1;
    public static int INTRO_USER_FAVOURITE = 2;
    public static int ATTENDANCE =3;
    public static int OFFLINE =4;
    public static int CHANNEL_MESSAGE=5;
    public static int CHANNEL_DETAILS = 6;
    public static int ATTENDANCE_HOME = 7;
    public static int PREMIUM_FEATURE = 8;
    public static int MATERIALS = 9;
    public static int QUIZ = 10;
    public static int QUIZ_RESULT = 11;
    public static int CHANNEL = 12;
    public static int NOTICE = 13;
    public static int ANNOUNCEMENT = 14;
    public static int HOMEWORK = 15;
    public static int STUDY_MATERIAL = 16;

    /**
     * The position argument is never read and a fresh fragment is built on every call. For
     * example, new FragmentsAdapter(QUIZ).createFragment(0) and createFragment(3) both return a
     * new QuizFragment.
     */
    @NonNull
    public Fragment createFragment(int position) {
        // Branches are tested top to bottom and the first equal code wins. With the default
        // distinct values, at most one branch can match.
        if (type == INTRO_USER_ROLL) {
            return new UserRollFragment();
        } else if (type == INTRO_USER_GOAL) {
            return new UserGoalFragment();
        } else if (type == INTRO_USER_FAVOURITE) {
            return new InterestedFragment();
        }else if(type == ATTENDANCE){
            return new AttendanceFragment();
        } else if (type == OFFLINE){
            return new OfflineFragment();
        } else if(type == CHANNEL_MESSAGE){
            return new MessageFragment();
        } else if (type == CHANNEL_DETAILS){
            return new DetailsFragment();
        } else if(type == ATTENDANCE_HOME) {
            return new AttendanceHomeFragment();
        } else if(type == PREMIUM_FEATURE){
            return new PremiumFragment();
        } else if (type == MATERIALS){
            return new MaterialsFragment();
        } else if (type == QUIZ) {
            return new QuizFragment();
        } else if (type == QUIZ_RESULT) {
            return new QuizResultFragment();
        } else if (type == CHANNEL) {
            return new ChannelFragment();
        } else if (type == NOTICE) {
            return new NoticeFragment();
        } else if (type == ANNOUNCEMENT) {
            return new AnnouncementFragment();
        } else if (type == HOMEWORK) {
            return new HomeworkFragment();
        } else if (type == STUDY_MATERIAL) {
            return new StudyMaterialFragment();
        }
        else {
            // Fallback for any code outside 0 to 16, such as -1 or 17. It gives the same
            // AttendanceFragment as ATTENDANCE (3), so an unknown code cannot be told apart from a
            // real attendance request.
            return new AttendanceFragment();
        }
    }

    /**
     * One item, matching the single fragment each type code produces.
     */
    public int getItemCount() {
        // Return the number of fragments
        return 1;
    }
}
