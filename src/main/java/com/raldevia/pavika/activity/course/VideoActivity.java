/*
 * Lists the lessons (chapters) of a course, optionally narrowed to one subject, each with its
 * attached documents. onCreate reads the course id, subject id and lock flag from the intent, and
 * it calls fetchVideoList only when the course id is non-empty. fetchVideoList posts the ids with
 * the user's bearer token. It flattens every returned subject's chapters into one list of
 * VideoModel, each carrying its DocumentModel list and the IS_VIDEO_LOCK flag, and shows that list
 * vertically. A loading dialog spans the request and is dismissed on each outcome.
 */
package com.raldevia.pavika.activity.course;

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
import com.raldevia.pavika.adapter.VideoAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.DocumentModel;
import com.raldevia.pavika.model.VideoModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity {
    RecyclerView videoRecycler;
    PrefManager prefManager;
    /**
     * Kept as a field so the response listener can copy it into every VideoModel; it is null when
     * the extra is absent and is passed through unchanged.
     */
    String IS_VIDEO_LOCK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        prefManager = new PrefManager(this);
        videoRecycler = findViewById(R.id.videoRecycler);

        String COURSE_ID = getIntent().getStringExtra("COURSE_ID");
        IS_VIDEO_LOCK = getIntent().getStringExtra("IS_VIDEO_LOCK");
        // Defaults to 0 when the extra is absent; getParams then leaves subject_id out.
        int SUBJECT_ID = getIntent().getIntExtra("SUBJECT_ID", 0);

        if (COURSE_ID != null && !COURSE_ID.isEmpty()) {
            // The int is turned into a string here, for example 5 becomes "5".
            fetchVideoList(COURSE_ID, SUBJECT_ID + "");
        } else {
            Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchVideoList(String COURSE_ID, String SUBJECT_ID) {
        DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();

        RequestQueue requestQueue = AppRequestQueue.get(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.SUBJECT_VIDEO_URL,
                response -> {
                    Log.d("SUBJECT_RESPONSE", response);

                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // The dialog closes as soon as the body parses as JSON, before any field
                        // is read; later failures still reach a dismiss in the else or catch
                        // branch.
                        dialogLoading.dismiss();
                        // Parsing the response data
                        boolean success = jsonResponse.getBoolean("success");
                        int code = jsonResponse.getInt("code");
                        String message = jsonResponse.getString("message");

                        // Both the body's success flag and its code of 200 are required. For
                        // example, success true with code 401 shows the API error toast.
                        if (success && code == 200) {
                            // Each entry holds one subject and its chapters; the chapters of all
                            // entries are merged into one list in response order.
                            JSONArray dataArray = jsonResponse.getJSONArray("data");

                            List<VideoModel> videoModelList = new ArrayList<>();

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);

                                // Parse subject details
                                String subjectId = dataObject.getString("subject_id");
                                String subjectName = dataObject.getString("subject_name");
                                // The title is set once per subject entry, so with several entries
                                // the last subject's name stays. A JSON null name reads as the
                                // string "null" and falls back to "Videos List".
                                TextView toolbarNameTV = findViewById(R.id.toolbarNameTV);
                                if (!subjectName.equals("null")) {
                                    toolbarNameTV.setText(subjectName);
                                } else {
                                    toolbarNameTV.setText("Videos List");
                                }

                                // Parse chapters
                                JSONArray chaptersArray = dataObject.getJSONArray("chapters");
                                for (int j = 0; j < chaptersArray.length(); j++) {
                                    JSONObject chapterObject = chaptersArray.getJSONObject(j);

                                    List<DocumentModel> documentModelList = new ArrayList<>();

                                    // A missing key, a null, a non-array value or an empty array
                                    // all leave the chapter with an empty document list.
                                    if (chapterObject.has("documents")) {
                                        JSONArray documentsArray = chapterObject.optJSONArray("documents");
                                        if (documentsArray != null && documentsArray.length() > 0) {
                                            for (int docIndex = 0; docIndex < documentsArray.length(); docIndex++) {
                                                JSONObject doc = documentsArray.getJSONObject(docIndex);

                                                // Each document needs id, chapter_id, media_path and
                                                // media_size; a missing key throws and aborts the
                                                // whole list.
                                                documentModelList.add(new DocumentModel(doc.getString("id"), doc.getString("chapter_id"), doc.getString("media_path"), doc.getString("media_size")));
                                            }
                                        }
                                    }

                                    // Among the chapter fields only video_url is optional and
                                    // defaults to ""; any other missing key throws into the catch.
                                    videoModelList.add(new VideoModel(chapterObject.getString("id"), chapterObject.getString("title"), chapterObject.getString("description"), chapterObject.getString("duration"), chapterObject.optString("video_url", ""), chapterObject.getString("video_upload"), chapterObject.getString("status"), chapterObject.getString("order_by"), IS_VIDEO_LOCK, documentModelList));
                                }
                            }

                            // This runs after both loops, so an empty data array shows an empty
                            // list and leaves the title unchanged.
                            videoRecycler.setLayoutManager(new LinearLayoutManager(this));
                            VideoAdapter videoAdapter = new VideoAdapter(this, videoModelList);
                            videoRecycler.setAdapter(videoAdapter);

                        } else {
                            // Handle API error response
                            dialogLoading.dismiss();
                            Toast.makeText(this, "API Error: " + message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.d("sdkjvsj", Objects.requireNonNull(e.getMessage()));
                        dialogLoading.dismiss();
                        // Handle JSON parsing error
                        Toast.makeText(this, "JSON parsing error", Toast.LENGTH_SHORT).show();
                    }
                },
                volleyError -> {
                    // A network or HTTP failure ends here; the list is not touched and keeps
                    // whatever it showed before.
                    dialogLoading.dismiss();
                    // Handle Volley errors
                    Log.d("SUBJECT_ERROR", String.valueOf(volleyError.getLocalizedMessage()));
                    Toast.makeText(this, "Response errr", Toast.LENGTH_SHORT).show();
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
                Map<String, String> params = new HashMap<>();
                // COURSE_ID is non-empty here because onCreate checked it before calling.
                params.put("course_id", COURSE_ID);

                // subject_id is added only for a chosen subject. With the default "0" the request
                // carries course_id alone, and the lessons of every subject are listed.
                if (SUBJECT_ID != null && !SUBJECT_ID.trim().isEmpty() && !SUBJECT_ID.equals("0")) {
                    params.put("subject_id", SUBJECT_ID);
                }
                Log.d("Param_Debug", params.toString());

                return params;
            }
        };

        // Add the request to the Volley request queue
        requestQueue.add(stringRequest);
    }

}
