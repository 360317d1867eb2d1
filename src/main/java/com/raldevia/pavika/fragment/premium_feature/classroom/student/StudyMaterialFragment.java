/*
 * Lists a student's homework and study material. It posts the organization id, class id and a type
 * code to the study-material endpoint, then parses the JSON reply into rows tagged
 * "HOMEWORK_STUDY_MATERIAL". A loading dialog covers the call, and each callback path dismisses
 * it. Parsing is all-or-nothing: one missing key drops the whole list and shows a toast instead.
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

public class StudyMaterialFragment extends Fragment {

    /**
     * Left without an adapter until a successful reply arrives, so the list is blank during
     * loading and after any failure.
     */
    RecyclerView studyRecycler;
    PrefManager prefManager;
    // "2"; a subclass that lists the other type of the same endpoint sets "1".
    String apiType = "2";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_material, container, false);

        view.findViewById(R.id.backBtn).setOnClickListener(v -> requireActivity().finish());
        prefManager = new PrefManager(requireContext());
        studyRecycler = view.findViewById(R.id.studyRecycler);
        // Runs after prefManager and studyRecycler are assigned, because the request and its
        // callbacks read both.
        fetchStudyMaterials(apiType);
        return view;
    }
    /**
     * The apiType argument shadows the field and is what gets sent as the "type" form value.
     */
    public void fetchStudyMaterials(final String apiType) {
        DialogLoading dialogLoading = new DialogLoading(requireContext());
        dialogLoading.show();
        RequestQueue requestQueue = AppRequestQueue.get(requireContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.HOMEWORK_STUDY_MATERIAL_URL,
                response -> {
                    Log.d("STUDY_RESPONSE", response);
                    // A reply that comes after the user has left the screen has no screen to show.
                    if (!isAdded()) {
                        dialogLoading.dismiss();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The "message" key is required even on success, because it is read before
                        // the success flag.
                        String message = jsonObject.getString("message");
                        boolean status = jsonObject.getBoolean("success");
                        if (status) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // A "data" object holding a "record" array is required when success is
                            // true. An empty array yields zero rows and no toast.
                            JSONArray recordArray = dataObject.getJSONArray("record");
                            List<ClassroomModel> list = new ArrayList<>();
                            for (int i = 0; i < recordArray.length(); i++) {
                                JSONObject recordObject = recordArray.getJSONObject(i);
                                // Each of these keys must be present in every record, or getString
                                // throws and the catch below shows "Parsing error!" for the whole
                                // reply.
                                String cId = recordObject.getString("id");
                                String orgId = recordObject.getString("organization_id");
                                String title = recordObject.getString("title");
                                String description = recordObject.getString("description");
                                String classId = recordObject.getString("class_id");
                                String type = recordObject.getString("type");
                                String createdAt = recordObject.getString("created_date");
                                String totalDocuments = recordObject.getString("total_documents");
                                // For example, a record {"id":"3","title":"Ch 1",...} becomes one
                                // row with id "3", its title, description and created_date, tagged
                                // "HOMEWORK_STUDY_MATERIAL".
                                list.add(new ClassroomModel(cId, title, description, createdAt, "HOMEWORK_STUDY_MATERIAL"));
                            }
                            // A fresh adapter replaces any earlier one, so calling
                            // fetchStudyMaterials again redraws the list from scratch.
                            studyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                            studyRecycler.setAdapter(new ClassroomAdapter(getContext(), list));
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.d("PARSE_ERROR", e.toString());
                        Toast.makeText(getContext(), "Parsing error!", Toast.LENGTH_SHORT).show();
                    }
                    // Shared by the success, failure-message and parse-error paths, so the dialog
                    // closes exactly once per reply to an attached fragment.
                    dialogLoading.dismiss();
                },
                error -> {
                    // Closing the dialog comes first, so it goes away even if the fragment has
                    // already been detached.
                    dialogLoading.dismiss();
                    Log.d("ERROR_DEBUG", error.toString());
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The bearer token is read from PrefManager each time Volley builds the headers,
                // that is, when the request is sent.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // These three values form the POST body. The ids are turned to text by
                // concatenating them with "".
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
