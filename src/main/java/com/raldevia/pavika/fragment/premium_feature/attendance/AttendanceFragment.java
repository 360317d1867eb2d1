/*
 * Shows a roll of forty students and a live "present / total" counter for taking attendance.
 * onCreateView binds the views and then calls fetchStudentList, which builds the list in memory,
 * attaches an AttendanceAdapter and writes the starting count. The adapter reports later changes
 * through a callback that rewrites the same counter, so the counter view and the recycler must
 * both be bound before fetchStudentList runs.
 */
package com.raldevia.pavika.fragment.premium_feature.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.attendance.AttendanceAdapter;
import com.raldevia.pavika.model.AttendanceModel;

import java.util.ArrayList;
import java.util.List;

public class AttendanceFragment extends Fragment {

    RecyclerView attendanceRecycler;
    /**
     * Written both by the adapter callback and by the initial count at the end of
     * fetchStudentList.
     */
    private TextView studentCountTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance,container,false);
        // Back finishes the host activity, not just this fragment.
        view.findViewById(R.id.backBtn).setOnClickListener(v -> requireActivity().finish());

        studentCountTV = view.findViewById(R.id.studentCountTV);
        attendanceRecycler = view.findViewById(R.id.attendanceRecycler);

        // Called after both findViewById lookups; calling it earlier would dereference null
        // fields.
        fetchStudentList();
        return view;
    }


    private void fetchStudentList(){
        // Each entry uses the three-argument constructor, with ids 1 to 40 and matching student
        // and guardian labels; its starting presence comes from AttendanceModel, not from this
        // method.
        List<AttendanceModel> attendanceModelList = new ArrayList<>();
        attendanceModelList.add(new AttendanceModel(1, "Student 1", "Guardian 1"));
        attendanceModelList.add(new AttendanceModel(2, "Student 2", "Guardian 2"));
        attendanceModelList.add(new AttendanceModel(3, "Student 3", "Guardian 3"));
        attendanceModelList.add(new AttendanceModel(4, "Student 4", "Guardian 4"));
        attendanceModelList.add(new AttendanceModel(5, "Student 5", "Guardian 5"));
        attendanceModelList.add(new AttendanceModel(6, "Student 6", "Guardian 6"));
        attendanceModelList.add(new AttendanceModel(7, "Student 7", "Guardian 7"));
        attendanceModelList.add(new AttendanceModel(8, "Student 8", "Guardian 8"));
        attendanceModelList.add(new AttendanceModel(9, "Student 9", "Guardian 9"));
        attendanceModelList.add(new AttendanceModel(10, "Student 10", "Guardian 10"));
        attendanceModelList.add(new AttendanceModel(11, "Student 11", "Guardian 11"));
        attendanceModelList.add(new AttendanceModel(12, "Student 12", "Guardian 12"));
        attendanceModelList.add(new AttendanceModel(13, "Student 13", "Guardian 13"));
        attendanceModelList.add(new AttendanceModel(14, "Student 14", "Guardian 14"));
        attendanceModelList.add(new AttendanceModel(15, "Student 15", "Guardian 15"));
        attendanceModelList.add(new AttendanceModel(16, "Student 16", "Guardian 16"));
        attendanceModelList.add(new AttendanceModel(17, "Student 17", "Guardian 17"));
        attendanceModelList.add(new AttendanceModel(18, "Student 18", "Guardian 18"));
        attendanceModelList.add(new AttendanceModel(19, "Student 19", "Guardian 19"));
        attendanceModelList.add(new AttendanceModel(20, "Student 20", "Guardian 20"));
        attendanceModelList.add(new AttendanceModel(21, "Student 21", "Guardian 21"));
        attendanceModelList.add(new AttendanceModel(22, "Student 22", "Guardian 22"));
        attendanceModelList.add(new AttendanceModel(23, "Student 23", "Guardian 23"));
        attendanceModelList.add(new AttendanceModel(24, "Student 24", "Guardian 24"));
        attendanceModelList.add(new AttendanceModel(25, "Student 25", "Guardian 25"));
        attendanceModelList.add(new AttendanceModel(26, "Student 26", "Guardian 26"));
        attendanceModelList.add(new AttendanceModel(27, "Student 27", "Guardian 27"));
        attendanceModelList.add(new AttendanceModel(28, "Student 28", "Guardian 28"));
        attendanceModelList.add(new AttendanceModel(29, "Student 29", "Guardian 29"));
        attendanceModelList.add(new AttendanceModel(30, "Student 30", "Guardian 30"));
        attendanceModelList.add(new AttendanceModel(31, "Student 31", "Guardian 31"));
        attendanceModelList.add(new AttendanceModel(32, "Student 32", "Guardian 32"));
        attendanceModelList.add(new AttendanceModel(33, "Student 33", "Guardian 33"));
        attendanceModelList.add(new AttendanceModel(34, "Student 34", "Guardian 34"));
        attendanceModelList.add(new AttendanceModel(35, "Student 35", "Guardian 35"));
        attendanceModelList.add(new AttendanceModel(36, "Student 36", "Guardian 36"));
        attendanceModelList.add(new AttendanceModel(37, "Student 37", "Guardian 37"));
        attendanceModelList.add(new AttendanceModel(38, "Student 38", "Guardian 38"));
        attendanceModelList.add(new AttendanceModel(39, "Student 39", "Guardian 39"));
        attendanceModelList.add(new AttendanceModel(40, "Student 40", "Guardian 40"));




        // A vertical single-column list, unlike the two-column grid used for classes.
        attendanceRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The callback receives counts computed by the adapter; this fragment only formats them,
        // so 12 present out of 40 shows as "12 / 40".
        AttendanceAdapter adapter = new AttendanceAdapter(getContext(), attendanceModelList,
                        (presentCount, totalCount) -> {
                    // When attached, the update goes through runOnUiThread, which runs it at once
                    // if already on the main thread and posts it otherwise; when detached,
                    // getActivity is null and the text is set directly on the calling thread.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            studentCountTV.setText(presentCount+" / "+totalCount);
                        });
                    } else {
                        studentCountTV.setText(presentCount+" / "+totalCount);
                    }
        });
        attendanceRecycler.setAdapter(adapter);

        // Seeds the counter before any callback arrives by counting entries whose isPresent is
        // already true; if none are, the text reads "0 / 40".
        int initialPresent = 0;
        for (AttendanceModel attendanceModel : attendanceModelList) {
            if(attendanceModel.isPresent()) {
                initialPresent++;
            }
        }
        studentCountTV.setText(initialPresent+" / "+attendanceModelList.size());
    }
}
