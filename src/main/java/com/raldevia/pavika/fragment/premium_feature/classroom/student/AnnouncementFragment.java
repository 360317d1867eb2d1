/*
 * Shows a student's announcements for their class. On view creation it posts the user's
 * organization id, class id and a type code to the notice endpoint, then turns the JSON reply into
 * rows for a RecyclerView. A loading dialog stays up from the call until a reply or error arrives,
 * and each path through both callbacks dismisses it. The request and its callbacks read
 * prefManager and the recycler, so onCreateView must set both before fetchAnnouncement runs.
 */
package com.raldevia.pavika.fragment.premium_feature.classroom.student;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

public class AnnouncementFragment extends Fragment {

    /**
     * Bound in onCreateView, but it gets its layout manager and adapter only after a successful
     * reply is parsed, so it shows nothing until then.
     */
    RecyclerView announcementRecycler;
    PrefManager prefManager;
    // "2"; a subclass that lists the other type of the same endpoint sets "1".
    String apiType = "2";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announcement, container, false);

        view.findViewById(R.id.backBtn).setOnClickListener(v -> requireActivity().finish());

        prefManager = new PrefManager(requireContext());
        announcementRecycler = view.findViewById(R.id.announcementRecycler);
        // Called last so that prefManager and the recycler exist before the callbacks, getHeaders
        // and getParams read them.
        fetchAnnouncement(apiType);

        return view;
    }


    /**
     * The argument, not the field, becomes the "type" form value; onCreateView passes the field
     * in.
     */
    public void fetchAnnouncement(final String apiType) {
        DialogLoading dialogLoading = new DialogLoading(requireContext());
        dialogLoading.show();


        RequestQueue requestQueue = AppRequestQueue.get(requireContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.NOTICE_ANNOUNCEMENT_URL,
                response -> {
                    Log.d("ANNOUNCEMENT_RESPONSE", response);
                    // A reply that comes after the user has left the screen has no screen to show.
                    if (!isAdded()) {
                        dialogLoading.dismiss();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The message is read before success is checked, so a reply without a
                        // "message" key throws here and shows the parsing error even when the call
                        // worked.
                        String message = jsonObject.getString("message");
                        boolean status = jsonObject.getBoolean("success");
                        if (status) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // Expected shape is {"success": true, "message": ..., "data":
                            // {"record": [...]}}. An empty record array gives an empty list and a
                            // blank screen, not a toast.
                            JSONArray recordArray = dataObject.getJSONArray("record");
                            List<ClassroomModel> list = new ArrayList<>();

                            for (int i = 0; i < recordArray.length(); i++) {
                                JSONObject recordObject = recordArray.getJSONObject(i);
                                // getString throws JSONException on any missing key, so one
                                // incomplete record aborts the whole list and nothing is shown.
                                // Numeric JSON values come back as their text.
                                String cId = recordObject.getString("id");
                                String orgId = recordObject.getString("organization_id");
                                String title = recordObject.getString("title");
                                String description = recordObject.getString("description");
                                String classId = recordObject.getString("class_id");
                                String type = recordObject.getString("type");
                                String createdAt = recordObject.getString("created_date");
                                String totalDocuments = recordObject.getString("total_documents");

                                // Each row is tagged with the view type "NOTICE_ANNOUNCEMENT". For
                                // example, a record with id "7" and title "Exam" becomes one row
                                // holding those values, its description and its created_date.
                                list.add(new ClassroomModel(cId, title, description, createdAt, "NOTICE_ANNOUNCEMENT"));
                                // Every record must carry a "media" array, which may be empty.
                                // Each entry in it needs all eight keys read below, or the whole
                                // parse fails as above.
                                JSONArray mediaRecordArray = recordObject.getJSONArray("media");
                                List<DocumentModel> documentModellList = new ArrayList<>();
                                for (int j = 0; j < mediaRecordArray.length(); j++) {
                                    JSONObject mediaRecordObject = mediaRecordArray.getJSONObject(j);
                                    String mediaId = mediaRecordObject.getString("id");
                                    String mediaOrgId = mediaRecordObject.getString("organization_id");
                                    String noticeId = mediaRecordObject.getString("notice_id");
                                    String mediaPath = mediaRecordObject.getString("media_path");
                                    String mediaSize = mediaRecordObject.getString("media_size");
                                    String mediaName = mediaRecordObject.getString("media_name");
                                    String userId = mediaRecordObject.getString("user_id");
                                    String mediaCreatedAt = mediaRecordObject.getString("created_at");
                                    DocumentModel documentModel = new DocumentModel(mediaId, mediaPath, mediaSize, mediaName, mediaCreatedAt);
                                    documentModellList.add(documentModel);
                                }
                            }
                            // Both are replaced on each successful reply, so a repeat fetch swaps
                            // in a fresh list instead of appending to the old one.
                            announcementRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                            announcementRecycler.setAdapter(new ClassroomAdapter(getContext(), list));
                        } else {
                            // When success is false, the server's own message is shown and the
                            // recycler keeps whatever it held before.
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.d("PARSE_ERROR", e.toString());
                        Toast.makeText(getContext(), "Parsing error!", Toast.LENGTH_SHORT).show();
                    }
                    // Reached after both the rendered branch and the parse-error branch, so every
                    // reply that reaches an attached fragment closes the dialog exactly once.
                    dialogLoading.dismiss();
                },
                error -> {
                    // Dismissed before the isAdded check so the dialog is closed even when the
                    // screen is already gone.
                    dialogLoading.dismiss();
                    Log.d("ERROR_DEBUG", error.toString());
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Volley asks for headers when it sends the request, so the token is read at send
                // time, not when fetchAnnouncement builds the request.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Concatenating with "" turns the stored id into text for the form field. Volley
                // encodes these params into the form-encoded POST body.
                params.put("organization_id", "" + prefManager.getUserOrganizationId());
                params.put("type", apiType);
                params.put("class_id", "" + prefManager.getUserOrganizationClassId());
                Log.d("Param_DEBUG", params.toString());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

}
