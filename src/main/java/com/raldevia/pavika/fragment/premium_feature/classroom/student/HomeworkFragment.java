package com.raldevia.pavika.fragment.premium_feature.classroom.student;

import androidx.fragment.app.Fragment;

// SKELETON: to be replaced by the real class.
public class HomeworkFragment extends Fragment {
    public HomeworkFragment() {
    }
}
