/*
 * Home screen for one class's attendance. It shows today's date, a stats summary and the students
 * not marked present, with a date picker and a button that opens AttendanceActivity for the same
 * class. Each onResume sends two separate POST requests, one for stats and one for the roster, so
 * coming back from AttendanceActivity reloads both. Each request shows its own loading dialog. The
 * date picker only relabels the selection text: both requests send the device's current date, not
 * the picked one.
 */
package com.raldevia.pavika.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.attendance.AbsentAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.AttendanceModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.DisableSundaysValidator;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceHomeActivity extends AppCompatActivity {
    PrefManager prefManager;
    TextView dateSelection;
    RecyclerView absentRecycler;
    /**
     * Stays 0 when the intent has no CLASS_ID. In that case the start button gets no listener, but
     * onResume still sends "0" as class_id.
     */
    int CLASS_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_attendance_home);
        findViewById(R.id.backBtn).setOnClickListener(v->finish());
        prefManager = new PrefManager(this);
        CLASS_ID = getIntent().getIntExtra("CLASS_ID",0);
        absentRecycler = findViewById(R.id.absentRecycler);
        dateSelection = findViewById(R.id.dateSelection);
        TextView todayDateTextView = findViewById(R.id.todayDate);

        // Format Today's Date
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yy", Locale.ENGLISH);
        // Uses English weekday and month abbreviations with a two-digit day and year, in the
        // device's time zone.
        String todayDate = sdf.format(new Date());
        todayDateTextView.setText(todayDate);

        // Show Date Selection to Input Attendance Date Dialog
        dateSelection.setOnClickListener(v -> {
            // Get Current Date and Convert to Milliseconds
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Kolkata");
            // Today's date in Asia/Kolkata as UTC midnight, the form the picker takes, used both as
            // the latest allowed date and as the initial selection.
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Asia/Kolkata is UTC+5:30 with no daylight saving. Local midnight is 18:30 UTC on the
            // day before, and adding 19,800,000 ms moves it to 00:00 UTC on the Kolkata date.
            long todayMillis = calendar.getTimeInMillis() + timeZone.getOffset(calendar.getTimeInMillis());

            CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
            constraintsBuilder.setValidator(new DisableSundaysValidator()); // Disable Sundays
            constraintsBuilder.setEnd(todayMillis); // Allow selection up to today

            MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker()
                    .setTitleText("Select Attendance Date")
                    .setCalendarConstraints(constraintsBuilder.build())
                    .setSelection(todayMillis)
                    .build();

            // selection is the picker's UTC-midnight value and is passed on unchanged.
            datePicker.addOnPositiveButtonClickListener(selection -> {
                Long selectedDate = selection;
                Log.d("ATTENDANCE_DATE", "Selected Date: " + selectedDate);
                updateDateSelection(selectedDate); // Call the function to update the date
            });

            datePicker.show(getSupportFragmentManager(), "ATTENDANCE_DATE_PICKER");
        });

        // Start Attendance Process
        if(CLASS_ID != 0){
            findViewById(R.id.startAttendanceBtn).setOnClickListener(v->{
                Intent intent = new Intent(this, AttendanceActivity.class);
                intent.putExtra("CLASS_ID",CLASS_ID);
                startActivity(intent);
            });
        }
    }

    /**
     * Compares the picked day with today by calendar day in Asia/Kolkata, then sets the label to
     * "Today", "Yesterday" or a formatted date. It neither stores the date nor sends it anywhere.
     */
    public void updateDateSelection(long selectedDateMillis) {
        // Get Today's Date in Milliseconds
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Kolkata");
        Calendar todayCal = Calendar.getInstance(timeZone);
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        // Convert Selected Date to Calendar Object
        Calendar selectedCal = Calendar.getInstance(timeZone);
        // A UTC-midnight value reads as 05:30 on the same date in Kolkata. Clearing the time
        // fields then gives that date's Kolkata midnight, so picking today equals todayMillis
        // exactly.
        selectedCal.setTimeInMillis(selectedDateMillis);
        selectedCal.set(Calendar.HOUR_OF_DAY, 0);
        selectedCal.set(Calendar.MINUTE, 0);
        selectedCal.set(Calendar.SECOND, 0);
        selectedCal.set(Calendar.MILLISECOND, 0);
        // Define Milliseconds for Today & Yesterday
        long todayMillis = todayCal.getTimeInMillis();
        // Taking away exactly 24 hours is correct here because the zone has no daylight-saving
        // shifts.
        long yesterdayMillis = todayMillis - TimeUnit.DAYS.toMillis(1);

        // Block Future Dates
        if (selectedCal.getTimeInMillis() > todayMillis) {
            Toast.makeText(this, "Next date selection not allowed", Toast.LENGTH_SHORT).show();
            return;
        }

        // Format Date
        SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM yy", Locale.ENGLISH);

        if (selectedCal.getTimeInMillis() == todayMillis) {
            dateSelection.setText("Today"); // Show "Today"
        } else if (selectedCal.getTimeInMillis() == yesterdayMillis) {
            dateSelection.setText("Yesterday"); // Show "Yesterday"
        } else {
            // Days before yesterday use the unpadded-day pattern above; today and yesterday never
            // reach it.
            String formattedDate = sdf.format(selectedCal.getTime());
            dateSelection.setText(formattedDate);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen. The two requests are
        // independent, so two loading dialogs can be open at once and either response may arrive
        // first.
        fetchAbsentStudentList(String.valueOf(CLASS_ID));
        fetchStudentData(""+CLASS_ID);
    }

    /**
     * Fills four summary counters from the stats endpoint. When success is false nothing changes
     * and no toast appears. A parse error is only logged.
     */
    private void fetchStudentData(String classId) {

        DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);
        RequestQueue rq = AppRequestQueue.get(this);
        StringRequest sq = new StringRequest(Request.Method.POST, UrlEndPoints.ATTENDANCE_STATS_URL, response -> {
            Log.d("RESPONSE_STATS_RESPONSE", response);

            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("success")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    TextView totalStudentTV,yesterdayPresentTV,absentStudentTV,presentStudentTV;
                    // Looked up on each response rather than kept in fields, because this is the
                    // only place these views are used.
                    totalStudentTV = findViewById(R.id.totalStudentTV);
                    yesterdayPresentTV= findViewById(R.id.yesterdayPresentTV);
                    absentStudentTV= findViewById(R.id.absentStudentTV);
                    presentStudentTV= findViewById(R.id.presentStudentTV);

                    // getString returns numeric JSON values as text, so the counts are shown as
                    // the server sent them. Any missing key throws before the remaining views are
                    // set.
                    totalStudentTV.setText(dataObject.getString("total_students"));
                    yesterdayPresentTV.setText(dataObject.getString("yesterday_present"));
                    absentStudentTV.setText(dataObject.getString("total_absent"));
                    presentStudentTV.setText(dataObject.getString("total_present"));

                }

            } catch (JSONException e) {
                Log.d("PARSE_DEBUG_TOM", e.toString());
            }
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }

        }, error -> {
            Log.d("ERROR_DEBUG_TOM", error.toString());
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                // Formatted with the device clock and time zone as yyyy-MM-dd, not with the date
                // chosen in the picker.
                String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());

                Map<String, String> map = new HashMap<>();
                map.put("date", currentDate);
                map.put("class_id", classId);
                map.put("organization_id", "" + prefManager.getUserOrganizationId());
                // Log the parameters before making the request
                Log.d("ParamResponse", map.toString());

                return map;
            }
        };

        rq.add(sq);

    }
    /**
     * Calls the same endpoint as AttendanceActivity but adds today's date. It keeps only students
     * whose status is unset or zero and shows them with AbsentAdapter.
     */
    private void fetchAbsentStudentList(String classId) {

        DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);
        RequestQueue rq = AppRequestQueue.get(this);
        StringRequest sq = new StringRequest(Request.Method.POST, UrlEndPoints.ATTENDANCE_STUDENT_URL, response -> {
            Log.d("RESPONSE_ABSENT_RESPONSE", response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("success")) {
                    JSONArray recordArray = jsonObject.getJSONObject("data").getJSONArray("record");

                    List<AttendanceModel> attendanceModelList = new ArrayList<>();
                    for (int i = 0; i < recordArray.length(); i++) {
                        JSONObject recordObj = recordArray.getJSONObject(i);

                        // getString turns a JSON null into "null" and throws when the key is
                        // missing. For example, statuses null, 0 and 1 keep the first two records.
                        if(recordObj.getString("attendance_status").equals("null") || recordObj.getString("attendance_status").equals("0")){
                            // optInt changes a null status to 0, so every kept model carries
                            // status 0.
                            attendanceModelList.add(new AttendanceModel(
                                    recordObj.getInt("id"),
                                    recordObj.getString("name"),
                                    recordObj.getString("father_name"),
                                    recordObj.getString("image"),
                                    recordObj.getString("mobile"),
                                    recordObj.optInt("attendance_status", 0) // Default to 0 (Absent) if missing
                            ));
                        }
                    }

                    absentRecycler.setLayoutManager(new LinearLayoutManager(this));
                    // Each response replaces the adapter, so an empty result clears any earlier
                    // list.
                    absentRecycler.setAdapter(new AbsentAdapter(this, attendanceModelList));

                } else {
                    Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                Log.d("PARSE_DEBUG_TOM", e.toString());
                Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
            }
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }

        }, error -> {
            Log.d("ERROR_DEBUG_TOM", error.toString());
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                // Uses the same device-date rule as the stats request, so both show the same day.
                String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());

                Map<String, String> map = new HashMap<>();
                map.put("date", currentDate);
                map.put("class_id", classId);
                map.put("organization_id", "" + prefManager.getUserOrganizationId());
                // Log the parameters before making the request
                Log.d("ParamResponse", map.toString());

                return map;
            }
        };

        rq.add(sq);

    }
}
