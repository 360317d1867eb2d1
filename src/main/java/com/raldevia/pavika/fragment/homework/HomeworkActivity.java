package com.raldevia.pavika.fragment.homework;

import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;

/**
 * The student's homework list, the same screen FragmentsActivity shows for HOMEWORK.
 */
public class HomeworkActivity extends FragmentsActivity {

    @Override
    protected int fragmentType() {
        return FragmentsAdapter.HOMEWORK;
    }
}
