package com.raldevia.pavika.fragment.premium_feature.classroom;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be replaced by the real class.
public class ClassroomInsertActivity extends AppCompatActivity {
}
