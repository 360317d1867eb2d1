/*
 * Shows the premium menu and routes each button to a screen, passing the chosen feature as the
 * SOURCE string extra. Attendance goes to PremiumClassActivity, which lists classes; announcement,
 * notice, homework and study material all go to ClassroomActivity and differ only in that extra.
 */
package com.raldevia.pavika.fragment.premium_feature;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.raldevia.pavika.R;
import com.raldevia.pavika.fragment.premium_feature.classroom.ClassroomActivity;

public class PremiumFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium,container,false);
        // Closes the host activity rather than just removing this fragment.
        view.findViewById(R.id.backBtn).setOnClickListener(v->requireActivity().finish());

        view.findViewById(R.id.attendanceBtn).setOnClickListener(v->{
            Intent intent = new Intent(getActivity(),PremiumClassActivity.class);
            // PremiumClassActivity reads this key and copies the value into each class model it
            // builds, so the key must match on both sides.
            intent.putExtra("SOURCE","ATTENDANCE");
            startActivity(intent);
        });

        view.findViewById(R.id.announcementBtn).setOnClickListener(v->{
            Intent intent = new Intent(getActivity(),ClassroomActivity.class);
            intent.putExtra("SOURCE","ANNOUNCEMENT");
            startActivity(intent);
        });

        view.findViewById(R.id.noticeBtn).setOnClickListener(v->{
            Intent intent = new Intent(getActivity(),ClassroomActivity.class);
            intent.putExtra("SOURCE","NOTICE");
            startActivity(intent);
        });


        view.findViewById(R.id.homeworkBtn).setOnClickListener(v->{
            Intent intent = new Intent(getActivity(),ClassroomActivity.class);
            intent.putExtra("SOURCE","HOMEWORK");
            startActivity(intent);
        });

        view.findViewById(R.id.studyMaterialBtn).setOnClickListener(v->{
            Intent intent = new Intent(getActivity(),ClassroomActivity.class);
            intent.putExtra("SOURCE","STUDY_MATERIAL");
            startActivity(intent);
        });

        return view;
    }
}
