/*
 * Shows the user's purchased courses in a two-column staggered grid and fetches them from the
 * server each time the screen resumes. purchasedCourseAPI posts to the course endpoint with a
 * bearer token from PrefManager. It parses the JSON reply on a separate thread and hands the
 * result to the main thread. There the grid is filled through a new CourseAdapter, or the no-data
 * view is shown. A reminder button opens a dialog that is made non-cancelable.
 */
package com.raldevia.pavika.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.CourseAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.dialog.DialogReminder;
import com.raldevia.pavika.model.CourseModel;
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

public class PurchaseCourseActivity extends AppCompatActivity {

    RecyclerView myCourseRecycler;
    PrefManager prefManager;
    LinearLayout noDataContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_course);
        findViewById(R.id.backBtn).setOnClickListener(v->finish());
        prefManager = new PrefManager(this);

        myCourseRecycler = findViewById(R.id.myCourseRecycler);
        noDataContainer = findViewById(R.id.noDataContainer);

        // Two columns laid out vertically; items of different heights stack without lining up in
        // rows.
        myCourseRecycler.setLayoutManager(
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        );

        getIntent().getStringExtra("COURSE_ID");
        getIntent().getIntExtra("COURSE_PRICE", 0);

        findViewById(R.id.reminderBtn).setOnClickListener(v -> {
            DialogReminder dialog = new DialogReminder(PurchaseCourseActivity.this);
            dialog.setDialogCancelable(false);
            dialog.show();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list each time the screen comes back
        // to the foreground.
        purchasedCourseAPI();
    }

    private void purchasedCourseAPI() {
        // A new loading dialog is made for each call, and both the success and the error listener
        // dismiss it before anything else.
        DialogLoading loading = new DialogLoading(this);
        loading.show();
        loading.setDialogCancelable(false);

        RequestQueue rq = AppRequestQueue.get(this);

        StringRequest sq = new StringRequest(
                Request.Method.POST,
                UrlEndPoints.MY_COURSE_URL,
                response -> {
                    Log.d("PURCHASE_RESPONSE", response);
                    try {
                        // Any exception from dismissing is swallowed so that parsing still goes
                        // ahead.
                        if (loading.isShowing()) loading.dismiss();
                    } catch (Exception ignored) {}

                    // JSON parsing runs off the main thread, and every view or toast change it
                    // makes goes through runOnUiThread.
                    new Thread(() -> {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // A reply without a boolean success field throws JSONException and
                            // ends in the parsing-error toast.
                            boolean success = jsonResponse.getBoolean("success");

                            if (success) {
                                JSONArray array = jsonResponse.getJSONArray("data");
                                List<CourseModel> courseModels = new ArrayList<>();

                                // Each element becomes one CourseModel. If any element lacks
                                // course_id, course_name, description, image or expiry_date, the
                                // whole list is dropped and only the parsing-error toast shows.
                                // price defaults to the string 0.00 and type to 0, and every model
                                // is tagged PURCHASE_COURSE. For example, a data array of three
                                // complete objects gives three models and three grid cells.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    courseModels.add(
                                            new CourseModel(
                                                    jsonObject.getInt("course_id"),
                                                    jsonObject.getString("course_name"),
                                                    jsonObject.getString("description"),
                                                    jsonObject.optString("price", "0.00"),
                                                    jsonObject.getString("image"),
                                                    jsonObject.getString("expiry_date"),
                                                    "PURCHASE_COURSE",
                                                    jsonObject.optInt("type", 0)
                                            )
                                    );
                                }

                                runOnUiThread(() -> {
                                    // An empty "data" array shows the no-data view instead of the
                                    // list, and a later non-empty one shows the list again.
                                    if (courseModels.isEmpty()) {
                                        noDataContainer.setVisibility(View.VISIBLE);
                                        myCourseRecycler.setVisibility(View.GONE);
                                        Toast.makeText(this, "No purchase course.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        noDataContainer.setVisibility(View.GONE);
                                        myCourseRecycler.setVisibility(View.VISIBLE);
                                        // Each successful load replaces any earlier adapter with a
                                        // new one.
                                        CourseAdapter adapter = new CourseAdapter(this, courseModels);
                                        myCourseRecycler.setAdapter(adapter);
                                    }
                                });
                            } else {
                                // When success is false, the server's message is toasted and the
                                // grid or no-data view keeps what it showed before. A reply
                                // without a message key falls into the catch block.
                                String message = jsonResponse.getString("message");
                                runOnUiThread(() ->
                                        Toast.makeText(
                                                this,
                                                message,
                                                Toast.LENGTH_SHORT
                                        ).show()
                                );
                            }

                        } catch (JSONException e) {
                            runOnUiThread(() -> {
                                Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
                                Log.e("JSON_ERROR", e.getMessage());
                            });
                        }
                    }).start();
                },
                error -> {
                    try {
                        if (loading.isShowing()) loading.dismiss();
                    } catch (Exception ignored) {}

                    // A network failure hides the list and shows the no-data view, even if an
                    // earlier load had filled the list.
                    Toast.makeText(this, "Network error occurred", Toast.LENGTH_SHORT).show();
                    Log.e("VOLLEY_ERROR", error.toString());
                    noDataContainer.setVisibility(View.VISIBLE);
                    myCourseRecycler.setVisibility(View.GONE);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Only headers are set, so this POST carries no body parameters. The token is read
                // from PrefManager when Volley asks for the headers.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Adding the request to the queue sends it asynchronously, and the listeners above handle
        // the outcome.
        rq.add(sq);
    }
}
