/*
 * Asks whether the user is a student or a parent and saves that role to the profile. Each button
 * calls sendUserRoll with its type code, which posts the stored user id and the type to the
 * profile endpoint with the stored bearer token. A successful reply is copied into PrefManager,
 * the role step is marked done and FragmentsActivity opens on the goal intro page. Otherwise a
 * toast is shown.
 */
package com.raldevia.pavika.fragment.intro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRollFragment extends Fragment {
    PrefManager prefManager;

    public UserRollFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_roll, container, false);
        prefManager = new PrefManager(requireContext());

        // Student sends type "1" and parent sends "2". A second tap starts a second request with
        // its own dialog.
        view.findViewById(R.id.studentBtn).setOnClickListener(v -> {
            sendUserRoll("1");
        });
        view.findViewById(R.id.parentBtn).setOnClickListener(v -> {
            sendUserRoll("2");
        });

        return view;
    }

    private void sendUserRoll(String type) {
        // A new dialog is made for each call, so each request dismisses only its own dialog.
        DialogLoading dialogLoading = new DialogLoading(getActivity());
        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);

        RequestQueue queue = AppRequestQueue.get(requireContext());
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                UrlEndPoints.PROFILE_URL,
                response -> {
                    // A reply that comes after the user has left the screen has no screen to show.
                    if (!isAdded()) return;
                    try {
                        Log.d("API_RESPONSE_ROLL", response);

                        JSONObject jsonResponse = new JSONObject(response);
                        boolean success = jsonResponse.getBoolean("success");

                        if (success) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            JSONObject user = data.getJSONObject("user");

                            // id, name, mobile_no and type are required, and a missing one goes to
                            // the catch block before anything is saved.
                            int id = user.getInt("id");
                            String name = user.getString("name");
                            // optString falls back to an empty string when the key is missing.
                            String email = user.optString("email", "");
                            long mobile_no = user.getLong("mobile_no");
                            // class and board_type may be null here. A null value leaves whatever
                            // PrefManager already holds for that field untouched.
                            Integer userClass = user.isNull("class") ? null : user.getInt("class");
                            Integer boardType = user.isNull("board_type") ? null : user.getInt("board_type");
                            // type is read as a string and stored as is.
                            String userType = user.getString("type");
                            String state = user.optString("state", "");
                            String district = user.optString("district", "");
                            String city = user.optString("city", "");
                            String pincode = user.optString("pincode", "");
                            // interested_subjects may be null, but last_login, created_at and
                            // updated_at must be present or the reply counts as a parse error.
                            String interestedSubjects = user.isNull("interested_subjects") ? "" : user.getString("interested_subjects");
                            String lastLogin = user.getString("last_login");
                            String createdAt = user.getString("created_at");
                            String updatedAt = user.getString("updated_at");

                            // Parse selected subjects
                            JSONArray selectedSubjectsArray = data.getJSONArray("selected_subjects");
                            ArrayList<Integer> selectedSubjects = new ArrayList<>();
                            for (int i = 0; i < selectedSubjectsArray.length(); i++) {
                                selectedSubjects.add(selectedSubjectsArray.getInt(i));
                            }

                            String message = jsonResponse.getString("message");

                            prefManager.setUserId(id);
                            prefManager.setUsername(name);
                            prefManager.setUserEmail(email);
                            prefManager.setUserMobileNo(String.valueOf(mobile_no));
                            if (userClass != null) prefManager.setUserClass(userClass);
                            if (boardType != null) prefManager.setUserBoard(boardType);
                            prefManager.setUserType(userType);
                            prefManager.setUserState(state);
                            prefManager.setUserDistrict(district);
                            prefManager.setUserCity(city);
                            prefManager.setUserPincode(pincode);
                            // The role flag is set before the next page opens, and only when every
                            // field above parsed.
                            prefManager.setIsRollEnter(true);

                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(getContext(), FragmentsActivity.class)
                                    .putExtra("fragment", FragmentsAdapter.INTRO_USER_GOAL));

                        } else {
                            String message = jsonResponse.optString("message", "Profile update failed");
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                        // Dismiss loading dialog
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }

                    } catch (JSONException e) {
                        Log.d("ParsingError: ", Objects.requireNonNull(e.getMessage()));
                        Toast.makeText(getContext(), "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                    }
                },
                error -> {
                    Log.e("API_ERROR", error.toString());
                    // The error is logged before the isAdded check, so it is recorded even after
                    // the screen is gone.
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Error: " + error, Toast.LENGTH_SHORT).show();
                    if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read from PrefManager when Volley sends the request.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The stored user id picks whose profile is updated, and type is the code from the
                // tapped button.
                params.put("id", String.valueOf(prefManager.getUserId()));
                params.put("type", type);
                return params;
            }
        };
        queue.add(stringRequest);
    }
}
