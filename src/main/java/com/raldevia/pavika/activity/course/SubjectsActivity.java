/*
 * Shows the subjects of one course in a two-column grid, loaded from the server by the course id
 * in the launching intent. onCreate reads that id, wires the back and info buttons, and calls the
 * static showCourseDetailsAPI. That method holds no activity state, since it takes the context and
 * views as arguments. It posts the id with the stored bearer token and turns the reply into
 * SubjectModel objects, each tagged with a view type taken from the course's purchase flag, then
 * fills the recycler. A non-cancelable loading dialog covers the request and is closed on success,
 * server error, parse error or network failure.
 */
package com.raldevia.pavika.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.SubjectAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.SubjectModel;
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

public class SubjectsActivity extends AppCompatActivity {

    RecyclerView subjectRecycler;
    TextView toolbarTextTV;
    /**
     * Starts as "" but is overwritten in onCreate by the intent extra, which is null when
     * "COURSE_ID" is absent.
     */
    String courseId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subjects);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        subjectRecycler = findViewById(R.id.subjectRecycler);
        toolbarTextTV = findViewById(R.id.toolbarTextTV);

        // With no "COURSE_ID" extra this is null, so no request is made below and the grid stays
        // empty.
        courseId = getIntent().getStringExtra("COURSE_ID");

        String purchaseActivity = getIntent().getStringExtra("PURCHASE_ACTIVITY");


        if (courseId != null) {
            showCourseDetailsAPI(this, courseId, subjectRecycler, toolbarTextTV);
        }

        // Forwards the current courseId, which may be null, together with the fixed purchase flag
        // "HIDE_BUY_BTN".
        findViewById(R.id.infoBtn).setOnClickListener(v -> {
            Intent i = new Intent(SubjectsActivity.this, CourseDetailsActivity.class);
            i.putExtra("COURSE_ID", courseId);
            i.putExtra("PURCHASE_ACTIVITY", "HIDE_BUY_BTN");
            startActivity(i);
        });
    }

    /**
     * Posts the course id and, on success, shows the course name in courseNameTV (when given) and
     * its subjects in a two-column grid. CourseSubjectFragment shows a course's subjects with it
     * too. A subject of a bought course opens its lessons; otherwise it opens the locked subject
     * details.
     */
    public static void showCourseDetailsAPI(Context context, String courseId, RecyclerView subjectRecycler, TextView courseNameTV) {
        PrefManager prefManager = new PrefManager(context);
        DialogLoading dialogLoading = new DialogLoading(context);
        dialogLoading.show();
        // Made non-cancelable so back or an outside tap cannot close it; only the response or
        // error listener below dismisses it.
        dialogLoading.setDialogCancelable(false);

        RequestQueue requestQueue = AppRequestQueue.get(context);

        // Volley delivers both listeners on the main thread, so they may update the views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.COURSE_DETAILS_URL,
                response -> {
                    try {
                        // Success response
                        Log.d("COURSE_SUB_RESPONSE_API", response);

                        JSONObject jsonResponse = new JSONObject(response);
                        // "message" is read before "success" is checked, so a reply without it
                        // goes to the JSONException path even when success is true.
                        String message = jsonResponse.getString("message");

                        if (jsonResponse.getBoolean("success")) {
                            // Success scenario
                            JSONObject data = jsonResponse.getJSONObject("data");

                            if (courseNameTV != null) {
                                courseNameTV.setText(data.getString("name"));
                            }
                            // optInt gives 0 when "is_purchased" is missing or not a number. For
                            // example, 1 gives "PURCHASED_SUBJECT", while 0 or an absent key gives
                            // "COURSE_SUBJECT", and every subject in the list gets that same type.
                            String viewType = data.optInt("is_purchased") == 1 ? "PURCHASED_SUBJECT" : "COURSE_SUBJECT";

                            List<SubjectModel> subjectModelList = new ArrayList<>();


                            // A missing or null "subjects" throws into the catch and shows a
                            // parse-error toast. An empty array gives an empty grid.
                            JSONArray subjectsArray = data.getJSONArray("subjects");

                            for (int i = 0; i < subjectsArray.length(); i++) {
                                JSONObject subjectObject = subjectsArray.getJSONObject(i);

                                int id = subjectObject.getInt("subject_id");
                                String name = subjectObject.getString("subject_name");

                                // Fixed placeholder values for description and content
                                String description = "description";
                                String content = "content";

                                // Instructor details
                                JSONObject instructorObject = subjectObject.getJSONObject("instructor");
                                // The instructor object and its id, name, email and image keys are
                                // all required; one missing key throws and drops the whole list,
                                // not just that subject.
                                int instructorId = instructorObject.getInt("id");
                                String instructorName = instructorObject.getString("name");
                                String instructorEmail = instructorObject.getString("email");
                                String instructorImage = instructorObject.getString("image");

                                // Create SubjectModel object
                                SubjectModel subjectModel = new SubjectModel(
                                        subjectObject.getInt("subject_id"),
                                        courseId,
                                        subjectObject.getString("subject_name"),
                                        subjectObject.getString("subject_image"),
                                        description, // Default: "description"
                                        content, // Default: "content"
                                        instructorName,
                                        viewType
                                );

                                subjectModelList.add(subjectModel);
                            }
                            // A new layout manager and adapter are set on each call, so a repeated
                            // call replaces the earlier list rather than adding to it.
                            subjectRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                            SubjectAdapter subjectAdapter = new SubjectAdapter(context, subjectModelList);
                            subjectRecycler.setAdapter(subjectAdapter);

                        } else {
                            // API returned an error message
                            Log.e("API_ERROR", "Error: " + message);
                            Toast.makeText(context, "Error: " + message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.e("JSON_ERROR", "Error parsing JSON: " + e.getMessage());
                        Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Dismiss the loading dialog in both success and error cases
                        if (dialogLoading.isShowing()) {
                            // This runs on every exit from the try, including the parse-error
                            // catch.
                            dialogLoading.dismiss();
                        }
                    }
                }, error -> {
            // Handle Volley error
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
            // getMessage can be null for some Volley errors, which logs as "Error: null".
            Log.e("VOLLEY_ERROR", "Error: " + error.getMessage());
            Toast.makeText(context, "Network error occurred", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The bearer token is the one LoginActivity stores; if it was saved as "", the
                // header is just "Bearer ".
                Map<String, String> headers = new HashMap<>();
                // The token is read from PrefManager when Volley builds the request.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley form-encodes this map into the POST body, here as a single id field.
                params.put("id", courseId);
                return params;
            }
        };

        // Add the request to the RequestQueue
        requestQueue.add(stringRequest);
    }


}
