/*
 * Supplies the two pages of a course screen to a ViewPager2: position 0 is the description
 * fragment and the other page is the subject fragment. Each fragment receives the course id under
 * "COURSE_ID" in its arguments bundle.
 */
package com.raldevia.pavika.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.raldevia.pavika.fragment.course_details.CourseDescriptionFragment;
import com.raldevia.pavika.fragment.course_details.CourseSubjectFragment;

public class CoursePagerAdapter extends FragmentStateAdapter {
    private final String courseId;

    public CoursePagerAdapter(@NonNull FragmentActivity fa, String courseId) {
        super(fa);
        this.courseId = courseId;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;

        // Any position other than 0 gets the subject page; getItemCount limits positions to 0 and
        // 1.
        if (position == 0) {
            fragment = new CourseDescriptionFragment();
        } else {
            fragment = new CourseSubjectFragment();
        }

        // The id is passed as fragment arguments, so the fragment can still read it after the
        // system recreates it.
        Bundle bundle = new Bundle();
        bundle.putString("COURSE_ID", courseId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
