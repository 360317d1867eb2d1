/*
 * Lets the user pick a school board and then one class, and saves that choice to the profile
 * before moving on. Each board button calls fetchUserClasses with its code, which loads the class
 * list and binds a new DepartmentAdapter. That adapter's selection callback shows nextBtn only
 * when exactly one class is chosen. nextBtn then calls sendUserClasses with the board code
 * captured when the list was loaded, and it posts board, class and user id to the profile
 * endpoint. A successful reply is copied into PrefManager, the goal step is marked done and
 * FragmentsActivity opens on the favourites intro page.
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
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.adapter.DepartmentAdapter;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.DepartmentModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGoalFragment extends Fragment {
    PrefManager prefManager;
    /**
     * One dialog instance is shared by both requests, so when two requests overlap, the first
     * reply to arrive dismisses the dialog for both.
     */
    DialogLoading dialogLoading;
    RecyclerView classesRecycler;
    /**
     * Hidden until the class list reports a single selection, and its click listener is replaced
     * on each such report.
     */
    TextView nextBtn;

    public UserGoalFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_goal, container, false);
        prefManager = new PrefManager(requireContext());
        dialogLoading = new DialogLoading(getActivity());

        // ✅ Initialize RecyclerView
        classesRecycler = view.findViewById(R.id.classesRecycler);
        nextBtn = view.findViewById(R.id.nextBtn);
        // Starts hidden, so nothing can be sent before a board is chosen and a class picked.
        nextBtn.setVisibility(View.GONE);

        // Each board button passes its code as a string, for example "1" here. The list is made
        // visible at once, so it shows its previous adapter, or nothing, until the reply binds a
        // new one.
        view.findViewById(R.id.upBoardBtn).setOnClickListener(v -> {
            fetchUserClasses("1"); // UP Board
            classesRecycler.setVisibility(View.VISIBLE);
        });

        view.findViewById(R.id.cbscBtn).setOnClickListener(v -> {
            fetchUserClasses("2"); // CBSC
            classesRecycler.setVisibility(View.VISIBLE);
        });

        view.findViewById(R.id.otherBtn).setOnClickListener(v -> {
            fetchUserClasses("0"); // Other
            classesRecycler.setVisibility(View.VISIBLE);
        });

        return view;
    }

    /**
     * Loads the class list and binds it to the horizontal grid. Each call builds a new adapter.
     * When success is false, the previous list is left in place and only the dialog
     * is closed.
     */
    private void fetchUserClasses(String boardType) {
        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);

        // The request has no body parameters, so boardType does not reach the server here. It is
        // only kept in the closures below for the later profile update.
        RequestQueue queue = AppRequestQueue.get(requireContext());
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                UrlEndPoints.CLASSES_LIST_URL,
                response -> {
                    // A reply that comes after the user has left the screen has no screen to show.
                    if (!isAdded()) return;
                    try {
                        Log.d("API_RESPONSE", response);
                        JSONObject jsonResponse = new JSONObject(response);

                        // getBoolean throws when success is missing, which goes to the catch block
                        // and leaves the old list bound.
                        boolean success = jsonResponse.getBoolean("success");
                        if (success) {
                            JSONArray dataArray = jsonResponse.getJSONArray("data");
                            List<DepartmentModel> classesList = new ArrayList<>();

                            // Parse classes
                            for (int i = 0; i < dataArray.length(); i++) {
                                // Each entry needs an integer id and a string name. One bad entry
                                // throws and discards the whole new list, so the previous adapter
                                // stays in place. Every model gets the same USER_GOAL tag.
                                JSONObject classData = dataArray.getJSONObject(i);
                                int id = classData.getInt("id");
                                String name = classData.getString("name");

                                classesList.add(new DepartmentModel(id, name, "USER_GOAL"));
                            }

                            // ✅ Set up RecyclerView
                            DepartmentAdapter classesAdapter = new DepartmentAdapter(
                                    getContext(),
                                    classesList,
                                    selectedIds -> {
                                        // Handle selected class
                                        Log.d("SelectedSubjects", "Selected IDs: " + selectedIds.toString());

                                        // Only a selection of exactly one id shows the button and
                                        // rebinds its click. Any other size, including an empty
                                        // set, shows the toast and hides the button.
                                        if (selectedIds.size() == 1) {
                                            nextBtn.setVisibility(View.VISIBLE);
                                            // The listener captures this callback's selectedIds
                                            // and the boardType of the fetch that built this
                                            // adapter, so tapping next sends the board behind the
                                            // list on screen. Setting it again replaces the
                                            // earlier listener rather than adding a second one.
                                            nextBtn.setOnClickListener(v -> {
                                                if (!selectedIds.isEmpty()) {
                                                    // With one element, the iterator's first item is the
                                                    // chosen class; for example, a set of {7} sends
                                                    // class "7".
                                                    Integer firstId = selectedIds.iterator().next();
                                                    sendUserClasses(boardType, String.valueOf(firstId));
                                                }
                                            });
                                        } else {
                                            nextBtn.setVisibility(View.GONE);
                                            Toast.makeText(getContext(), "Class already selected, please unselect class first.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );
                            // The new list has no class chosen, so the button of the last
                            // list's choice, with that list's board, is hidden again.
                            nextBtn.setVisibility(View.GONE);
                            // Two rows scroll sideways. Each successful load replaces both the
                            // layout manager and the adapter, so any selection held by the old
                            // adapter is dropped.
                            classesRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL));
                            classesRecycler.setAdapter(classesAdapter);

                        }

                        // Dismiss loading dialog
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }

                    } catch (Exception e) {
                        Log.d("ParsingError: ", Objects.requireNonNull(e.getMessage()));
                        Toast.makeText(getContext(), "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                    }
                },
                error -> {
                    // The failure is logged before the isAdded check, so it is recorded even after
                    // the screen is gone, while the toast and dismiss are skipped.
                    Log.e("API_ERROR", error.toString());
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Error: " + error, Toast.LENGTH_SHORT).show();
                    if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Volley calls getHeaders when it sends the request, so the token is read from
                // PrefManager at send time, not when the request is built.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Posts board_type, class and the stored user id to the profile endpoint, all as form strings,
     * for example board "2" and class "7". On success it mirrors the returned user record into
     * PrefManager before opening the next intro page.
     */
    private void sendUserClasses(String boardType, String classId) {
        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);

        RequestQueue queue = AppRequestQueue.get(requireContext());
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                UrlEndPoints.PROFILE_URL,
                response -> {
                    if (!isAdded()) return;
                    try {
                        Log.d("API_RESPONSE_GOAL", response);

                        JSONObject jsonResponse = new JSONObject(response);
                        boolean success = jsonResponse.getBoolean("success");

                        if (success) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            JSONObject user = data.getJSONObject("user");

                            // Each get call throws when its key is missing, which skips all the
                            // saves below and goes to the catch block. Only email, state,
                            // district, city and pincode may be missing or null, and they become
                            // empty strings.
                            int id = user.getInt("id");
                            String name = user.getString("name");
                            String email = user.isNull("email") ? "" : user.getString("email");
                            long mobile_no = user.getLong("mobile_no");
                            String userClass = user.getString("class");
                            String userBoard = user.getString("board_type");
                            int type = user.getInt("type");
                            String state = user.isNull("state") ? "" : user.getString("state");
                            String district = user.isNull("district") ? "" : user.getString("district");
                            String city = user.isNull("city") ? "" : user.getString("city");
                            String pincode = user.isNull("pincode") ? "" : user.getString("pincode");
                            String interestedSubjects = user.getString("interested_subjects");
                            String lastLogin = user.getString("last_login");
                            String createdAt = user.getString("created_at");
                            String updatedAt = user.getString("updated_at");

                            // Parse selected subjects
                            JSONArray selectedSubjectsArray = data.getJSONArray("selected_subjects");
                            ArrayList<Integer> selectedSubjects = new ArrayList<>();
                            for (int i = 0; i < selectedSubjectsArray.length(); i++) {
                                selectedSubjects.add(selectedSubjectsArray.getInt(i));
                            }

                            // message is required on success, while the failure branch falls back
                            // to a default text.
                            String message = jsonResponse.getString("message");

                            prefManager.setUserId(id);
                            prefManager.setUsername(name);
                            prefManager.setUserEmail(email);
                            prefManager.setUserMobileNo(String.valueOf(mobile_no));
                            // Parsing happens here, after id, name, email and mobile are already
                            // saved. A non-numeric class or board throws NumberFormatException,
                            // which the catch (Exception) handles. Those earlier saves stay in
                            // place and the goal flag stays unset.
                            prefManager.setUserClass(Integer.parseInt(userClass));
                            prefManager.setUserBoard(Integer.parseInt(userBoard));
                            prefManager.setUserType(String.valueOf(type));
                            prefManager.setUserState(state);
                            prefManager.setUserDistrict(district);
                            prefManager.setUserCity(city);
                            prefManager.setUserPincode(pincode);

                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(getContext(), FragmentsActivity.class)
                                    .putExtra("fragment", FragmentsAdapter.INTRO_USER_FAVOURITE));
                            // The flag is set only after every field above parsed and was saved.
                            prefManager.setIsGoalEnter(true);

                        } else {
                            String message = jsonResponse.optString("message", "Profile update failed");
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                        // Dismiss loading dialog
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }

                    } catch (Exception e) {
                        Log.d("ParsingError: ", Objects.requireNonNull(e.getMessage()));
                        Toast.makeText(getContext(), "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                    }
                },
                error -> {
                    Log.e("API_ERROR", error.toString());
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Error: " + error, Toast.LENGTH_SHORT).show();
                    if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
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
                // Volley calls this when it encodes the body, so the user id is read from
                // PrefManager at that moment, such as the id UserRollFragment saved.
                Map<String, String> params = new HashMap<>();
                params.put("board_type", boardType);
                params.put("class", classId);
                params.put("id", String.valueOf(prefManager.getUserId()));
                return params;
            }
        };
        queue.add(stringRequest);
    }
}
