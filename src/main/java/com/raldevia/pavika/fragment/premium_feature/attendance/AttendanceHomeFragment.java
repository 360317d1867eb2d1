/*
 * Serves as the attendance landing screen: today's date, a date chooser, a list of student entries
 * shown through AbsentAdapter and a button that starts attendance. Tapping the date label opens a
 * MaterialDatePicker bounded at today in India time; a confirmed pick goes to updateDateSelection,
 * which relabels the chooser as Today, Yesterday or a formatted date. fetchAbsentStudentList fills
 * the list once per view creation with randomly generated entries, and the start button opens
 * FragmentsActivity with the ATTENDANCE fragment key.
 */
package com.raldevia.pavika.fragment.premium_feature.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.adapter.attendance.AbsentAdapter;
import com.raldevia.pavika.model.AttendanceModel;
import com.raldevia.pavika.services.DisableSundaysValidator;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AttendanceHomeFragment extends Fragment {

    RecyclerView absentRecycler;
    /**
     * Acts both as the button that opens the picker and as the label that updateDateSelection
     * rewrites.
     */
    TextView dateSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_home,container,false);
        view.findViewById(R.id.backBtn).setOnClickListener(v -> requireActivity().finish());

        absentRecycler = view.findViewById(R.id.absentRecycler);
        dateSelection = view.findViewById(R.id.dateSelection);
        TextView todayDateTextView = view.findViewById(R.id.todayDate);

        // Formatted in the device's default time zone, unlike the picker logic, which works in
        // Asia/Kolkata.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yy", Locale.ENGLISH);
        String todayDate= sdf.format(new Date());
        todayDateTextView.setText(todayDate);

        fetchAbsentStudentList();

        dateSelection.setOnClickListener(v->{
            // Today's date in IST as UTC midnight, the form the picker takes. It serves as both the
            // picker's last allowed day and its default selection.
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Kolkata");
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // getOffset for Asia/Kolkata is 19,800,000 ms (5 h 30 min), so adding it moves the
            // instant of IST midnight, 18:30 UTC the day before, to 00:00 UTC of the same date.
            long todayMillis = calendar.getTimeInMillis() + timeZone.getOffset(calendar.getTimeInMillis());

            // Calendar constraints
            CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
            constraintsBuilder.setValidator(new DisableSundaysValidator());
            constraintsBuilder.setEnd(todayMillis); // Disable future dates

            MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder
                    .datePicker()
                    .setTitleText("Select Attendance Date")
                    .setCalendarConstraints(constraintsBuilder.build())
                    .setSelection(todayMillis) // Default select today
                    .build();

            // selection is the picked day as UTC-midnight millis, the same form as todayMillis.
            datePicker.addOnPositiveButtonClickListener(selection -> {
                Long selectedDate = selection;
                Log.d("ATTENDANCE_DATE","Selected Date: "+selectedDate);
                updateDateSelection(selectedDate);
            });

            // Show Date Picker
            datePicker.show(requireActivity().getSupportFragmentManager(), "ATTENDANCE_DATE_PICKER");
        });

        view.findViewById(R.id.startAttendanceBtn).setOnClickListener(v->{
            startActivity(new Intent(getActivity(), FragmentsActivity.class)
                    .putExtra("fragment", FragmentsAdapter.ATTENDANCE));
        });

        return view;
    }

    /**
     * Normalises both dates to midnight in Asia/Kolkata before comparing, so the picker's
     * UTC-midnight input, which is 05:30 IST, truncates to midnight of the same IST day; any
     * millis value is accepted, not only picker output.
     */
    public void updateDateSelection(long selectedDateMillis) {
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Kolkata");

        Calendar todayCal = Calendar.getInstance(timeZone);
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        Calendar selectedCal = Calendar.getInstance(timeZone);
        selectedCal.setTimeInMillis(selectedDateMillis);
        selectedCal.set(Calendar.HOUR_OF_DAY, 0);
        selectedCal.set(Calendar.MINUTE, 0);
        selectedCal.set(Calendar.SECOND, 0);
        selectedCal.set(Calendar.MILLISECOND, 0);

        long todayMillis = todayCal.getTimeInMillis();
        // Asia/Kolkata has no daylight saving, so subtracting one fixed day of 86,400,000 ms
        // reaches the previous midnight.
        long yesterdayMillis = todayMillis - TimeUnit.DAYS.toMillis(1);

        // Prevent selection of future dates
        if (selectedCal.getTimeInMillis() > todayMillis) {
            Toast.makeText(getContext(), "Next date selection not allowed", Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike the header pattern, this uses d, so single-digit days are not zero-padded.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM yy", Locale.ENGLISH);

        if (selectedCal.getTimeInMillis() == todayMillis) {
            dateSelection.setText("Today");
        } else if (selectedCal.getTimeInMillis() == yesterdayMillis) {
            dateSelection.setText("Yesterday");
        } else {
            String formattedDate = sdf.format(selectedCal.getTime());
            dateSelection.setText(formattedDate);
        }
    }


    private void fetchAbsentStudentList() {
        // Generate Random Students & Parents
        String[] studentFirstNames = {"Arjun", "Rohan", "Ankit", "Rahul", "Suresh", "Amit", "Vikas", "Deepak", "Sunil", "Rajesh"};
        String[] studentLastNames = {"Mehta", "Sharma", "Verma", "Singh", "Gupta", "Yadav", "Kumar", "Jha", "Patel", "Joshi"};

        String[] parentNames = {"Papa", "Mummy", "Guardian", "Uncle", "Auntie"};

        // Unseeded, so every view creation yields a different set of names and presence flags;
        // names may repeat across entries.
        Random random = new Random();
        List<AttendanceModel> attendanceModelList = new ArrayList<>();

        // Ids run 1 to 10; each name is one of 100 first-and-last combinations and each parent one
        // of five labels.
        for (int i = 1; i <= 10; i++) {
            String studentName = studentFirstNames[random.nextInt(studentFirstNames.length)] + " " +
                                 studentLastNames[random.nextInt(studentLastNames.length)];

            String parentName = parentNames[random.nextInt(parentNames.length)];

            boolean isPresent = random.nextBoolean(); // Randomly assign presence

            String mobile = "9000000000";
            String message = "Dear Parent, your child was absent today. Please ensure they attend school tomorrow.";

            // The six-argument constructor sets presence explicitly, unlike the three-argument one
            // used in AttendanceFragment.
            attendanceModelList.add(new AttendanceModel(i, studentName, parentName, isPresent, mobile, message));
        }

        absentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the full list, present entries included; which of them it shows is
        // left to AbsentAdapter.
        absentRecycler.setAdapter(new AbsentAdapter(getContext(), attendanceModelList));
    }

}
