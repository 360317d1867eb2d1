package com.raldevia.pavika.fragment.course_details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.course.SubjectsActivity;

/**
 * The Subjects tab of a course's details. The course is picked by the "COURSE_ID" argument and its
 * subjects are fetched the way SubjectsActivity fetches them.
 */
public class CourseSubjectFragment extends Fragment {
    RecyclerView subjectRecycler;
    String courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, courseId stays null and onCreateView sends no request.
        if (getArguments() != null) {
            courseId = getArguments().getString("COURSE_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_subject, container, false);
        subjectRecycler = view.findViewById(R.id.subjectRecycler);
        // The host shows the course name, so no name view is passed.
        if (courseId != null) {
            SubjectsActivity.showCourseDetailsAPI(requireContext(), courseId, subjectRecycler, null);
        }
        return view;
    }
}
