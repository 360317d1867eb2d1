/*
 * Loads one type of notice from the server and shows it as a list. On creation it stores a
 * PrefManager, then posts a form request through the shared Volley queue; the reply's records
 * become ClassroomModel rows for ClassroomAdapter in the RecyclerView. A loading dialog covers the
 * time from queuing until the reply, a parse failure or a network error. The request sends the
 * stored token as a bearer header and sends the stored organization id, class id and the requested
 * type as form fields.
 */
package com.raldevia.pavika.activity.notice_announcement;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.classroom.ClassroomAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.ClassroomModel;
import com.raldevia.pavika.model.DocumentModel;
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

public class NoticeActivity extends AppCompatActivity {

    /**
     * Left without an adapter until a reply parses successfully; a failed request leaves it empty
     * for the life of the screen.
     */
    RecyclerView noticeRecycler;
    /**
     * Set in onCreate and read later by the request's header and parameter callbacks, which run
     * after this activity has sent the request.
     */
    PrefManager prefManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        findViewById(R.id.backBtn).setOnClickListener(v-> finish());

        // Created before fetchNotice is called, so the field is already set when Volley asks the
        // request for headers and form fields.
        prefManager = new PrefManager(this);
        noticeRecycler=findViewById(R.id.noticeRecycler);
        // Posts "1" as the type; the announcement screen uses the same endpoint with "2", and that
        // value is the only difference between the two requests.
        fetchNotice("1");

    }

    /**
     * This method is responsible for fetching a data from
     * server and display it to the screen.
     * @param noticeType type of notice sent to the server
     */
    public void fetchNotice(String noticeType) {

        DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();

        // The app's one queue for the network operation
        RequestQueue requestQueue = AppRequestQueue.get(this);

        //Send the notice request to the server with the help of Volley library
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.NOTICE_ANNOUNCEMENT_URL,
                response -> {
                    Log.d("STUDY_RESPONSE", response);
                    try {
                        // Parsing is strict: any absent key or wrong value type throws
                        // JSONException and sends the flow to the catch block, which drops rows
                        // already built.
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        // Checked only after message has been read, so a reply missing message is
                        // treated as malformed whatever success says.
                        boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess) {
                            //data is successfully fetched from server
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            JSONArray recordList = dataObj.getJSONArray("record");

                            List<ClassroomModel> classroomModelList = new ArrayList<>();

                            // With zero records the loop never runs and an empty adapter is
                            // attached, giving a blank list with no message to the user.
                            for (int x = 0; x < recordList.length(); x++) {
                                JSONObject noticeObj = recordList.getJSONObject(x);
                                String noticeId = noticeObj.getString("id");
                                // Read only for validation's sake: getString throws on a missing
                                // key, so a record without organization_id, class_id, type or
                                // total_documents rejects the whole reply.
                                noticeObj.getString("organization_id");
                                String title = noticeObj.getString("title");
                                String description = noticeObj.getString("description");
                                noticeObj.getString("class_id");
                                noticeObj.getString("type");
                                String createdAt = noticeObj.getString("created_date");
                                noticeObj.getString("total_documents");

                                ClassroomModel model = new ClassroomModel(
                                        noticeId, title, description, createdAt, "NOTICE_ANNOUNCEMENT");
                                classroomModelList.add(model);


                                // getting media
                                JSONArray mediaArray = noticeObj.getJSONArray("media");
                                List<DocumentModel> documentModellList = new ArrayList<>();

                                // Each media object must hold all eight keys read here; one
                                // incomplete object anywhere in any record fails the entire parse.
                                for (int y = 0; y < mediaArray.length(); y++) {
                                    JSONObject mediaObj = mediaArray.getJSONObject(y);
                                    String mediaId = mediaObj.getString("id");
                                    mediaObj.getString("organization_id");
                                    mediaObj.getString("notice_id");
                                    String mediaUrl = mediaObj.getString("media_path");
                                    String mediaSize = mediaObj.getString("media_size");
                                    String mediaName = mediaObj.getString("media_name");
                                    mediaObj.getString("user_id");
                                    String mediaCreatedAt = mediaObj.getString("created_at");

                                    // create media object
                                    DocumentModel documentModel = new DocumentModel(
                                            mediaId, mediaUrl, mediaSize, mediaName, mediaCreatedAt
                                    );
                                    documentModellList.add(documentModel);
                                }
                            }

                            // A fresh layout manager and adapter are set on each success,
                            // replacing any earlier list instead of merging into it.
                            noticeRecycler.setLayoutManager(new LinearLayoutManager(this));
                            noticeRecycler.setAdapter(new ClassroomAdapter(this, classroomModelList));

                        } else {
                            // Shows the server's message when it reports a failed lookup.
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.d("PARSE_ERROR", e.toString());
                        Toast.makeText(this, "Parsing error!", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both the normal path and a caught JSONException, so the dialog
                    // closes in both cases; the error listener handles its own dismissal.
                    dialogLoading.dismiss();
                },
                error -> {
                    //error from server if something goes wrong
                    dialogLoading.dismiss();
                    Log.d("ERROR_DEBUG", error.toString());
                    // Volley sends timeouts, connection failures and non-2xx statuses here, and
                    // they all end in this same generic Toast.
                    Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Read when Volley prepares the request, so the token in storage at that moment is
                // the one sent.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // The empty-string concatenation converts the stored id to text for the form map,
                // whatever type the getter returns.
                map.put("organization_id", prefManager.getUserOrganizationId() + "");
                map.put("type", noticeType);
                map.put("class_id", prefManager.getUserOrganizationClassId() + "");

                Log.d("Param_DEBUG", map.toString());
                return map;
            }
        };

        //Add our request to the request queue
        requestQueue.add(stringRequest);
    }
}
