package com.raldevia.pavika.fragment.course_details;

import androidx.fragment.app.Fragment;

// SKELETON: to be replaced by the real class.
public class CourseSubjectFragment extends Fragment {
    public CourseSubjectFragment() {
    }
}
