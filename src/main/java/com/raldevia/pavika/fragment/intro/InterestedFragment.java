/*
 * A first-run subject picker. When its view is created it fetches the subject list and shows it as
 * a two-column grid, and an adapter callback reports the set of chosen subject ids. When exactly
 * three are chosen, a next button appears. Pressing it sends the user id and the chosen ids as a
 * JSON body to the profile endpoint. On success the returned user fields are written to
 * PrefManager, MainActivity is started, the host activity finishes and the login flag is set. Both
 * requests use the one loading dialog field, which onCreateView creates before either request is
 * sent.
 */
package com.raldevia.pavika.fragment.intro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.MainActivity;
import com.raldevia.pavika.adapter.InterestedAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.InterestedModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestedFragment extends Fragment {
    RecyclerView interestedRecycler;
    TextView nextBtn;
    PrefManager prefManager;
    /**
     * Shared by both requests; it is created in onCreateView, so neither request method may run
     * before that.
     */
    DialogLoading dialogLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interested, container, false);
        prefManager = new PrefManager(requireContext());
        dialogLoading = new DialogLoading(getActivity());
        interestedRecycler = view.findViewById(R.id.interestedRecycler);
        nextBtn = view.findViewById(R.id.nextBtn);
        // Hidden until the selection callback first reports three subjects.
        nextBtn.setVisibility(View.GONE);
        fetchSubjectList();
        return view;
    }

    private void fetchSubjectList() {
        dialogLoading.show();
        // The user may close this dialog; the request keeps running and its handlers dismiss the
        // dialog only if it is still showing.
        dialogLoading.setDialogCancelable(true);
        RequestQueue queue = AppRequestQueue.get(requireContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.INTERESTED_LIST_URL,
                response -> {
                    // A reply that comes after the user has left the screen has no screen to show.
                    if (!isAdded()) return;
                    try {
                        Log.d("RESPONSE_DEBUG_INTERESTED", response);
                        JSONObject jsonResponse = new JSONObject(response);
                        // Only the "data" array is read, and no success flag is checked. A reply
                        // without that array, or an item without id, name or image, goes to the
                        // catch and shows a parsing toast.
                        JSONArray dataArray = jsonResponse.getJSONArray("data");
                        List<InterestedModel> interestedModelList = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            InterestedModel model = new InterestedModel(
                                    obj.getInt("id"),
                                    obj.getString("name"),
                                    obj.getString("image")
                            );
                            interestedModelList.add(model);
                        }
                        // The listener gets a set of selected ids and sets the button by its size.
                        // With three it enables and shows the button; with two or one it disables
                        // it and says how many more are needed. Zero or more than three also
                        // disables it. The button is never hidden again, so after one visit to
                        // three it stays visible but may be disabled.
                        InterestedAdapter adapter = new InterestedAdapter(getContext(), interestedModelList, selectedIds -> {
                            Log.d("SelectedSubjects", "Selected IDs: " + selectedIds.toString());
                            if (selectedIds.size() == 3) {
                                nextBtn.setEnabled(true);
                                nextBtn.setVisibility(View.VISIBLE);
                                // The click listener is set again each time the size reaches
                                // three. It checks the size again on click because it holds the
                                // set object passed in, not a copy of its size at that moment.
                                nextBtn.setOnClickListener(v -> {
                                    if (selectedIds.size() == 3) {
                                        sendSubjectIdJsonArray(selectedIds);
                                    } else {
                                        Toast.makeText(getContext(), "Select exactly 3 subjects", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                Toast.makeText(getContext(), "Congratulation, click next button to continue.", Toast.LENGTH_SHORT).show();
                            } else if (selectedIds.size()==2) {
                                nextBtn.setEnabled(false);
                                Toast.makeText(getContext(), "Select 1 more subjects", Toast.LENGTH_SHORT).show();
                            }else if (selectedIds.size()==1){
                                nextBtn.setEnabled(false);
                                Toast.makeText(getContext(), "Select 2 more subjects", Toast.LENGTH_SHORT).show();
                            }else {
                                nextBtn.setEnabled(false);
                                Toast.makeText(getContext(), "Select 3 subjects only.", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // A two-column vertical staggered grid, the same layout as the course
                        // teacher grid.
                        interestedRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
                        interestedRecycler.setAdapter(adapter);
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }finally {
                        if (dialogLoading.isShowing()){
                            dialogLoading.dismiss();
                        }
                    }
                },
                error -> {
                    // The error is logged first; when the fragment is detached it returns before
                    // the toast and before the dialog check.
                    Log.d("API_ERROR", error.toString());
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Error fetching subjects: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    if (dialogLoading.isShowing()){
                        dialogLoading.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read from PrefManager when Volley builds the headers; this request
                // sends no body params.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        queue.add(stringRequest);
    }
    /**
     * Builds a JSON body of the user id plus the chosen ids in the set's iteration order. For
     * example, user 12 with {4, 7, 9} gives {"id":12,"subject_ids":[4,7,9]}, with the array order
     * following the set. The body is posted to the profile endpoint, and on success the returned
     * profile is saved and the user moves on.
     */
    private void sendSubjectIdJsonArray(Set<Integer> selectedIds) {
        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);
        RequestQueue queue = AppRequestQueue.get(requireContext());
        JSONObject params = new JSONObject();
        try {
            params.put("id", prefManager.getUserId());
            JSONArray jsonArray = new JSONArray();
            for (Integer id : selectedIds) {
                jsonArray.put(id);
            }
            params.put("subject_ids", jsonArray);
        } catch (JSONException e) {
            // If the body cannot be built, the dialog is closed and nothing is sent.
            Toast.makeText(getContext(), "JSON Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            if (dialogLoading.isShowing()){
                dialogLoading.dismiss();
            }
            return;
        }
        Log.d("DEBUG_REQUEST_BODY", params.toString());
        // JsonObjectRequest sends params as the JSON request body, which matches the
        // application/json content type set in getHeaders.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, UrlEndPoints.PROFILE_URL, params,
                response -> {
                    if (!isAdded()) return;
                    try {
                        Log.d("API_RESPONSE", response.toString());
                        boolean success = response.getBoolean("success");
                        // Only the boolean success flag decides the branch; a false flag shows the
                        // server's message or a default text.
                        if (success) {
                            JSONObject dataObject = response.getJSONObject("data");
                            JSONObject userObject = dataObject.getJSONObject("user");
                            int userId = userObject.getInt("id");
                            String username = userObject.getString("name");
                            // email, state, district, city and pincode may be JSON null and become
                            // empty strings; every other key read here is required, and getString
                            // or getInt throws when it is missing.
                            String userEmail = userObject.isNull("email") ? "" : userObject.getString("email");
                            // The mobile number is read as a long and stored as its decimal
                            // string; type is stored as a string in the same way.
                            long mobileNo = userObject.getLong("mobile_no");
                            int userClass = userObject.getInt("class");
                            int boardType = userObject.getInt("board_type");
                            int type = userObject.getInt("type");
                            String state = userObject.isNull("state") ? "" : userObject.getString("state");
                            String district = userObject.isNull("district") ? "" : userObject.getString("district");
                            String city = userObject.isNull("city") ? "" : userObject.getString("city");
                            String pinCode = userObject.isNull("pincode") ? "" : userObject.getString("pincode");
                            String interestedSubjects = userObject.getString("interested_subjects");
                            String lastLogin = userObject.getString("last_login");
                            String createdAt = userObject.getString("created_at");
                            String updatedAt = userObject.getString("updated_at");
                            // Each entry of selected_subjects must be an integer, or getInt throws
                            // and the catch shows a parsing toast.
                            JSONArray selectedSubjectsArray = dataObject.getJSONArray("selected_subjects");
                            ArrayList<Integer> selectedSubjectsList = new ArrayList<>();
                            for (int i = 0; i < selectedSubjectsArray.length(); i++) {
                                selectedSubjectsList.add(selectedSubjectsArray.getInt(i));
                            }
                            String message = response.getString("message");
                            // The profile is saved before the toast and navigation, so
                            // MainActivity can read these values at start.
                            prefManager.setUserId(userId);
                            prefManager.setUsername(username);
                            prefManager.setUserEmail(userEmail);
                            prefManager.setUserMobileNo(String.valueOf(mobileNo));
                            prefManager.setUserClass(userClass);
                            prefManager.setUserBoard(boardType);
                            prefManager.setUserType(String.valueOf(type));
                            prefManager.setUserState(state);
                            prefManager.setUserDistrict(district);
                            prefManager.setUserCity(city);
                            prefManager.setUserPincode(pinCode);
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            startActivity(intent);
                            // finish() does not stop this handler, so the login flag below is
                            // still written after it.
                            requireActivity().finish();
                            prefManager.setIsLogin(true);
                        } else {
                            // optString falls back to the default text when the reply has no
                            // "message" key.
                            String errorMessage = response.optString("message", "Profile update failed");
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Log.d("ParsingError",Objects.requireNonNull(e.getMessage()));
                        Toast.makeText(getContext(), "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }finally {
                        // Closes the dialog on success, failure and parse error alike, but not
                        // when the fragment is detached, because that case returns before the try.
                        if (dialogLoading.isShowing()){
                            dialogLoading.dismiss();
                        }
                    }
                },
                error -> {
                    Log.e("API_ERROR", error.toString());
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "API Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    if (dialogLoading.isShowing()){
                        dialogLoading.dismiss();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read from PrefManager when Volley builds the headers, as in the
                // subject list request.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }
}
