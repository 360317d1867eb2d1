/*
 * Loads the roster of one class and shows it as an attendance list with a present/total counter.
 * onCreate reads the class id from the launching intent and only sends the request when it is
 * non-zero. The response handler turns each record into an AttendanceModel and hands the list to
 * AttendanceAdapter. It then sets the counter from that list, and after that the adapter's
 * callback keeps the counter up to date. A non-cancelable loading dialog stays up until one of the
 * response or error handlers dismisses it.
 */
package com.raldevia.pavika.activity.attendance;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.attendance.AttendanceAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.AttendanceModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends AppCompatActivity {
    PrefManager prefManager;
    private TextView studentCountTV;
    private TextView dateTV;
    RecyclerView attendanceRecycler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        findViewById(R.id.backBtn).setOnClickListener(v->finish());

        prefManager = new PrefManager(this);
        studentCountTV= findViewById(R.id.studentCountTV);
        attendanceRecycler= findViewById(R.id.attendanceRecycler);

        // A missing extra yields 0, which counts as "no class": no request is sent and the list
        // stays empty.
        int CLASS_ID = getIntent().getIntExtra("CLASS_ID",0);

        if(CLASS_ID != 0){
            fetchStudentList(String.valueOf(CLASS_ID));
        }
    }
    private void fetchStudentList(String classId) {

        DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);
        RequestQueue rq = AppRequestQueue.get(this);
        StringRequest sq = new StringRequest(Request.Method.POST, UrlEndPoints.ATTENDANCE_STUDENT_URL, response -> {
            Log.d("RESPONSE_DEBUG_TOM", response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getBoolean throws when "success" is missing or not a boolean, so that case lands
                // in the catch and shows the same toast as success=false.
                if (jsonObject.getBoolean("success")) {
                    JSONArray recordArray = jsonObject.getJSONObject("data").getJSONArray("record");

                    List<AttendanceModel> attendanceModelList = new ArrayList<>();
                    for (int i = 0; i < recordArray.length(); i++) {
                        JSONObject recordObj = recordArray.getJSONObject(i);
                        // A missing id, name, father_name, image or mobile throws and drops the
                        // whole list. Only attendance_status may be absent or non-numeric, and
                        // then it becomes 0.
                        attendanceModelList.add(new AttendanceModel(
                                recordObj.getInt("id"),
                                recordObj.getString("name"),
                                recordObj.getString("father_name"),
                                recordObj.getString("image"),
                                recordObj.getString("mobile"),
                                recordObj.optInt("attendance_status", 0) // Default to 0 (Absent) if missing
                        ));
                    }

                    attendanceRecycler.setLayoutManager(new LinearLayoutManager(this));
                    // runOnUiThread runs the update at once when the callback already fires on the
                    // main thread, and posts it there otherwise.
                    attendanceRecycler.setAdapter(new AttendanceAdapter(this, attendanceModelList, (presentCount, totalCount) -> {
                        runOnUiThread(() -> {
                            studentCountTV.setText(presentCount + " / " + totalCount);
                        });
                    }));

                    // Initial presentCount and totalCount update
                    int initialPresent = 0;
                    // The counter is set here from the same list rather than waiting for the
                    // adapter callback. For example, three records with two reporting isPresent
                    // give "2 / 3".
                    for (AttendanceModel attendanceModel : attendanceModelList) {
                        if (attendanceModel.isPresent()) {
                            initialPresent++;
                        }
                    }
                    studentCountTV.setText(initialPresent + " / " + attendanceModelList.size());

                } else {
                    Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                Log.d("PARSE_DEBUG_TOM", e.toString());
                Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
            }
            // Reached after the data and after a parse failure alike.
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }

        }, error -> {
            // Network and HTTP failures only log and close the dialog. No toast is shown, so the
            // screen stays empty.
            Log.d("ERROR_DEBUG_TOM", error.toString());
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Volley calls getHeaders when it sends the request, so the token is the one
                // stored at that moment.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("class_id", classId);
                // The organization id is turned into a string so it can go into the form-encoded
                // body next to class_id.
                map.put("organization_id", "" + prefManager.getUserOrganizationId());
                return map;
            }
        };

        rq.add(sq);

    }
}
