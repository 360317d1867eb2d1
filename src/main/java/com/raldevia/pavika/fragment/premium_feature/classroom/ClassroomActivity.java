/*
 * Shows a list of classroom posts (announcements, notices, homework or study material) picked by
 * the "SOURCE" intent extra, and opens the insert screen for that same kind from the add button.
 * Each time the screen resumes, the SOURCE value sets the toolbar title and a type code, and
 * fetchClassroomList posts an authorised form request to one of two endpoints. The JSON reply is
 * turned into ClassroomModel rows and shown in the RecyclerView. A loading dialog covers the
 * request and is dismissed on success, on a server-reported failure, on a parse failure and on a
 * network error.
 */
package com.raldevia.pavika.fragment.premium_feature.classroom;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.classroom.ClassroomAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.ClassroomModel;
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

public class ClassroomActivity extends AppCompatActivity {

    private RecyclerView classroomRecycler;
    PrefManager prefManager;
    TextView toolbarNameTV;
    /**
     * Kind of list shown, read once from the intent in onCreate and passed on to the insert
     * screen, so both screens work on the same kind.
     */
    String SOURCE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        prefManager = new PrefManager(this);
        toolbarNameTV = findViewById(R.id.toolbarNameTV);
        classroomRecycler = findViewById(R.id.classroomRecycler);
        SOURCE = getIntent().getStringExtra("SOURCE");

        // Opening the insert screen pauses this one, and returning triggers onResume, which
        // reloads the list so a newly added post appears.
        findViewById(R.id.addBtn).setOnClickListener(v -> {
            Intent intent = new Intent(this, ClassroomInsertActivity.class);
            intent.putExtra("SOURCE", SOURCE);
            startActivity(intent);
        });
    }

    /**
     * Fetching here rather than in onCreate refreshes the list on every return to the screen. A
     * SOURCE value matching none of the four branches leaves the title unchanged and sends no
     * request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Two kinds share each endpoint, and the type code tells them apart: NOTICE and HOMEWORK
        // send "1", ANNOUNCEMENT and STUDY_MATERIAL send "2".
        if (SOURCE.equals("ANNOUNCEMENT")) {
            toolbarNameTV.setText("Announcement");
            fetchClassroomList("2", SOURCE);
        } else if (SOURCE.equals("NOTICE")) {
            toolbarNameTV.setText("Notice");
            fetchClassroomList("1", SOURCE);
        } else if (SOURCE.equals("HOMEWORK")) {
            toolbarNameTV.setText("Homework");
            fetchClassroomList("1", SOURCE);
        } else if (SOURCE.equals("STUDY_MATERIAL")) {
            toolbarNameTV.setText("Study Material");
            fetchClassroomList("2", SOURCE);
        }
    }

    /**
     * apiType goes into the "type" form field, and urlType both chooses the endpoint and decides
     * which view-type tag each row gets.
     */
    public void fetchClassroomList(final String apiType, final String urlType) {
        final DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();

        String url;
        // Any urlType other than ANNOUNCEMENT or NOTICE falls through to the homework and
        // study-material endpoint.
        if (urlType.equals("ANNOUNCEMENT") || urlType.equals("NOTICE")) {
            url = UrlEndPoints.NOTICE_ANNOUNCEMENT_URL;
        } else {
            url = UrlEndPoints.HOMEWORK_STUDY_MATERIAL_URL;
        }

        Log.d("Param_DEBUG", url);

        RequestQueue requestQueue = AppRequestQueue.get(this);

        // Expects a body of the form {"success": bool, "message": ..., "data": {"record": [...]}}.
        // "message" is read before "success" is checked, so a reply without it counts as a parse
        // error even when it succeeds.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            Log.d("ANNOUNCEMENT_RESPONSE", response);
            try {
                JSONObject parentObject = new JSONObject(response);
                String message = parentObject.getString("message");
                boolean success = parentObject.getBoolean("success");
                if (success) {
                    JSONObject dataObject = parentObject.getJSONObject("data");
                    JSONArray recordArray = dataObject.getJSONArray("record");

                    // Each getString call throws if its key is missing, so one incomplete record
                    // stops the whole list and shows "Parsing error!" instead of a partial list.
                    List<ClassroomModel> modelList = new ArrayList<>();
                    for (int i = 0; i < recordArray.length(); i++) {
                        JSONObject jsonObject = recordArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String organizationId = jsonObject.getString("organization_id");
                        String title = jsonObject.getString("title");
                        String description = jsonObject.getString("description");
                        String classId = jsonObject.getString("class_id");
                        String type = jsonObject.getString("type");
                        String createdAt = jsonObject.getString("created_date");
                        String totalDocuments = jsonObject.getString("total_documents");

                        // The tag stored in the model groups the four kinds into two pairs that
                        // match the endpoints, e.g. HOMEWORK gives "HOMEWORK_STUDY_MATERIAL".
                        if (urlType.equals("ANNOUNCEMENT") || urlType.equals("NOTICE")) {
                            modelList.add(new ClassroomModel(id, title, description, createdAt, "NOTICE_ANNOUNCEMENT"));
                        } else if (urlType.equals("HOMEWORK") || urlType.equals("STUDY_MATERIAL")) {
                            modelList.add(new ClassroomModel(id, title, description, createdAt, "HOMEWORK_STUDY_MATERIAL"));
                        }
                    }

                    // A fresh adapter is set on each successful fetch, which replaces the rows
                    // from any earlier resume rather than adding to them.
                    classroomRecycler.setLayoutManager(new LinearLayoutManager(this));
                    classroomRecycler.setAdapter(new ClassroomAdapter(this, modelList));
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.d("PARSE_ERROR", e.toString());
                Toast.makeText(this, "Parsing error!", Toast.LENGTH_SHORT).show();
            }
            // Sits after the try/catch so the dialog closes on success, on a false "success" flag
            // and on a JSONException alike.
            dialogLoading.dismiss();
        }, error -> {
            dialogLoading.dismiss();
            Log.d("ERROR_DEBUG", error.toString());
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read from preferences when Volley builds the request, not when
                // fetchClassroomList is called.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Appending "" turns whatever the preference getter returns into the String that
                // the form map needs.
                params.put("organization_id", prefManager.getUserOrganizationId() + "");
                params.put("type", apiType);
                params.put("teacher_id", prefManager.getUserTeacherId() + "");
                Log.d("Param_DEBUG", params.toString());
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

}
