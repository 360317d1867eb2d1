package com.raldevia.pavika.fragment.premium_feature.quiz;

import androidx.fragment.app.Fragment;

// SKELETON: to be replaced by the real class.
public class QuizResultFragment extends Fragment {
    public QuizResultFragment() {
    }
}
