/*
 * Reuses the study material list for homework by changing only the type code and the title.
 */
package com.raldevia.pavika.fragment.premium_feature.classroom.student;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldevia.pavika.R;

/**
 * Student screen listing homework: the study material screen with type "1" of the same endpoint.
 */
public class HomeworkFragment extends StudyMaterialFragment {

    /**
     * Set in the constructor so the value is in place before any lifecycle method runs.
     */
    public HomeworkFragment() {
        apiType = "1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is replaced only after the parent has inflated the layout that holds titleTV.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.titleTV)).setText("Homework");
        return view;
    }
}
