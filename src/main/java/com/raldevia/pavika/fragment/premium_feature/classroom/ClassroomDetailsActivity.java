/*
 * Shows one classroom post in full: its title, description, creation date and a list of attached
 * documents. onCreate needs the "DETAILS_ID" and "VIEW_TYPE" intent extras and closes the screen
 * at once if either is missing. Otherwise fetchDetails posts the id, with a bearer token, to the
 * endpoint that VIEW_TYPE selects. The JSON reply fills the text views and a DocumentAdapter. A
 * loading dialog stays up until the reply or error is handled.
 */
package com.raldevia.pavika.fragment.premium_feature.classroom;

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
import com.raldevia.pavika.adapter.DocumentAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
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

public class ClassroomDetailsActivity extends AppCompatActivity {

    TextView toolbarNameTV, titleTv, descriptionTV, createdAtTV;
    RecyclerView documentRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_details);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        documentRecycler = findViewById(R.id.documentRecycler);
        toolbarNameTV = findViewById(R.id.toolbarNameTV);
        titleTv = findViewById(R.id.titleTv);
        descriptionTV = findViewById(R.id.descriptionTV);
        createdAtTV = findViewById(R.id.createdAtTV);

        String DETAILS_ID = getIntent().getStringExtra("DETAILS_ID");
        String VIEW_TYPE = getIntent().getStringExtra("VIEW_TYPE");

        // Both extras must be present: without an id there is nothing to ask for, and without a
        // view type the endpoint cannot be chosen.
        if (DETAILS_ID != null && VIEW_TYPE != null) {
            fetchDetails(DETAILS_ID, VIEW_TYPE);
        } else {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Runs only from onCreate, so the details load once per creation of the screen and do not
     * refresh on resume.
     */
    public void fetchDetails(final String detailsId, final String viewType) {
        final DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();

        String url;
        // Only the exact tag "HOMEWORK_STUDY_MATERIAL" selects the homework endpoint, and every
        // other value, including "NOTICE_ANNOUNCEMENT", uses the notice and announcement endpoint.
        if (viewType.equals("HOMEWORK_STUDY_MATERIAL")) {
            url = UrlEndPoints.HOMEWORK_STUDY_MATERIAL_DETAILS_URL;
        } else {
            url = UrlEndPoints.NOTICE_ANNOUNCEMENT_DETAILS_URL;
        }

        Log.d("URL_DEBUG", url);

        PrefManager prefManager = new PrefManager(this);

        RequestQueue requestQueue = AppRequestQueue.get(this);

        // Expects {"success", "message", "data": {"response": {..., "media": [...]}}}, a single
        // object rather than the record array used by the list screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            Log.d("CLASSROOM_RESPONSE", response);
            try {
                JSONObject parentObject = new JSONObject(response);
                String message = parentObject.getString("message");
                boolean success = parentObject.getBoolean("success");
                if (success) {
                    JSONObject dataObject = parentObject.getJSONObject("data");
                    JSONObject responseObject = dataObject.getJSONObject("response");
                    String id = responseObject.getString("id");
                    String title = responseObject.getString("title");
                    String description = responseObject.getString("description");
                    String createdAt = responseObject.getString("created_date");

                    // The text views are filled before the media array is parsed. So if a media
                    // entry lacks a key, the title and description still show while the document
                    // list stays empty, and the "Parsing error!" toast appears.
                    toolbarNameTV.setText(title);
                    titleTv.setText(title);
                    descriptionTV.setText(description);
                    createdAtTV.setText(createdAt);

                    // An empty "media" array gives an adapter with no rows, but a missing "media"
                    // key throws and is treated as a parse error.
                    JSONArray mediaArray = responseObject.getJSONArray("media");
                    List<DocumentModel> documentModellList = new ArrayList<>();
                    for (int i = 0; i < mediaArray.length(); i++) {
                        JSONObject mediaObject = mediaArray.getJSONObject(i);
                        String mediaId = mediaObject.getString("id");
                        String mediaPath = mediaObject.getString("media_path");
                        String mediaSize = mediaObject.getString("media_size");
                        String mediaName = mediaObject.getString("media_name");

                        // "created_at" here is a different key from "created_date" on the post
                        // itself, and each media object must carry both names it uses.
                        documentModellList.add(new DocumentModel(mediaId, mediaPath, mediaSize, mediaName, mediaObject.getString("created_at")));
                    }

                    documentRecycler.setLayoutManager(new LinearLayoutManager(this));
                    documentRecycler.setAdapter(new DocumentAdapter(this, documentModellList));

                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.d("PARSE_ERROR", e.toString());
                Toast.makeText(this, "Parsing error!", Toast.LENGTH_SHORT).show();
            }
            // Placed after the try/catch so the dialog closes whether parsing succeeded, the
            // server reported failure, or the JSON was malformed.
            dialogLoading.dismiss();
        }, error -> {
            dialogLoading.dismiss();
            Log.d("ERROR_DEBUG", error.toString());
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The post id is the only form field, with no organisation or teacher id as the
                // list request sends, so the server identifies the post by this id alone.
                params.put("id", detailsId);
                Log.d("Param_DEBUG_CLASSROOM", params.toString());
                return params;
            }
        };

        requestQueue.add(stringRequest);

    }

}
