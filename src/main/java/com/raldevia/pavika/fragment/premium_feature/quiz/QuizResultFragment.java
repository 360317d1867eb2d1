package com.raldevia.pavika.fragment.premium_feature.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.raldevia.pavika.R;

/**
 * Quiz result page, opened by Next on the quiz screen. The back button closes its host.
 */
public class QuizResultFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_result, container, false);
        view.findViewById(R.id.backBtn).setOnClickListener(v -> requireActivity().finish());
        return view;
    }
}
