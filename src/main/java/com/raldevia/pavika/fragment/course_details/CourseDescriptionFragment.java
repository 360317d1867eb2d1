/*
 * Shows one course's details. onCreate reads a course id from the fragment arguments, and once the
 * view is inflated the id is posted with a bearer token to the course-details endpoint. The JSON
 * reply fills text views, the course image, content counts, a teacher grid and a list of course
 * points. A non-cancelable loading dialog covers the request and is closed when either the reply
 * or an error arrives. Some of the views filled here belong to the host activity's layout, and
 * convertMinutesToHoursMinutes formats the total duration.
 */
package com.raldevia.pavika.fragment.course_details;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.CoursePointAdapter;
import com.raldevia.pavika.adapter.TeacherAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.CoursePointModel;
import com.raldevia.pavika.model.TeacherModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDescriptionFragment extends Fragment {
    RecyclerView pointRecyclerView,teacherRecycler;
    PrefManager prefManager;
    /**
     * Set only from the "COURSE_ID" argument; it stays null when the fragment has no arguments or
     * that key is missing.
     */
    String courseId;
    ImageView courseImageIV;
    TextView courseNameTV,organizationNameTV,expiryDateTV,courseDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so courseId is already known when the request is
        // started below.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseId = getArguments().getString("COURSE_ID");
            Log.d("CourseDescription", "Course ID: " + courseId);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_description, container, false);
        prefManager = new PrefManager(requireContext());
        teacherRecycler = view.findViewById(R.id.teacherRecycler);
        pointRecyclerView = view.findViewById(R.id.pointRecyclerView);
        courseImageIV = view.findViewById(R.id.courseImage);
        courseNameTV = view.findViewById(R.id.courseNameTV);
        courseDesc = view.findViewById(R.id.courseDesc);
        organizationNameTV = view.findViewById(R.id.organizationNameTV);
        expiryDateTV = view.findViewById(R.id.expiryDateTV);
        // Without an id no request is sent, and every view keeps whatever its layout defines.
        if (courseId != null) {
            showCourseDetailsAPI(courseId);
        }
        return view;
    }

    /**
     * Sends a form POST whose only parameter is "id" and fills the views from the reply; the
     * fields it writes must already be bound, so this is called only from onCreateView after the
     * findViewById calls.
     */
    private void showCourseDetailsAPI(String courseId) {
        DialogLoading dialogLoading = new DialogLoading(getActivity());
        dialogLoading.show();
        // Not cancelable, so the user cannot close the dialog while the request is in flight; only
        // the response or error handler closes it.
        dialogLoading.setDialogCancelable(false);
        RequestQueue rq = AppRequestQueue.get(requireContext());
        StringRequest sq = new StringRequest(
                Request.Method.POST,
                UrlEndPoints.COURSE_DETAILS_URL,
                response -> {
                    try {
                        // A reply that comes after the user has left the screen has no screen to
                        // show; the finally block still closes the dialog.
                        if (!isAdded()) return;
                        Log.d("COURSE_DESC_RESPONSE_API", response);
                        JSONObject jsonResponse = new JSONObject(response);
                        boolean success = jsonResponse.getBoolean("success");
                        int code = jsonResponse.getInt("code");
                        String message = jsonResponse.getString("message");
                        // The reply counts as good only when the success flag is true and code
                        // equals 200; any other pair takes the toast branch with the server's
                        // message.
                        if (success && code == 200) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            // These views are looked up in the host activity, not in this
                            // fragment's view, so the activity layout must contain them.
                            TextView courseContentTV = requireActivity().findViewById(R.id.courseContentTV);

                            // Each get call throws JSONException when its key is missing or has
                            // the wrong type. That jumps to the catch below and shows "Error
                            // parsing data", so every key read in this block must be present in
                            // the reply.
                            int id = data.getInt("id");
                            String courseName = data.getString("name");
                            String description = data.getString("description");
                            String courseContent = data.getString("content");
                            int type = data.getInt("type");
                            String image_url = data.getString("image");
                            String mrpPrice = data.getString("price");
                            String price = data.getString("discount_price");
                            int totalChapters = data.getInt("total_chapters");
                            int totalDocuments = data.getInt("total_documents");
                            int totalVideos = data.getInt("total_videos");
                            int totalDuration = data.getInt("total_duration");
                            String expiryDate = data.getString("expiry_date");
                            courseNameTV.setText(courseName);
                            courseDesc.setText(description);
                            courseContentTV.setText(courseContent);
                            Glide.with(requireContext())
                                    .load(image_url)
                                    .into(courseImageIV);
                            // The expiry date is shown exactly as the server sends it, after the
                            // word "Expiry".
                            expiryDateTV.setText("Expiry "+expiryDate);
                            TextView totalVideoTV = requireActivity().findViewById(R.id.totalVideoTV);
                            TextView totalVideoDurationTV = requireActivity().findViewById(R.id.totalVideoDurationTV);
                            TextView totalDurationTV = requireActivity().findViewById(R.id.totalDurationTV);
                            TextView totalDocumentTV = requireActivity().findViewById(R.id.totalDocumentTV);
                            LinearLayout detailsContainer = requireActivity().findViewById(R.id.detailsContainer);

                            // The container is hidden when either the duration or the video count
                            // is zero. For example, 5 videos with duration 0 hide it, and their
                            // texts are not set.
                            if (totalDuration == 0 || totalVideos == 0) {
                                detailsContainer.setVisibility(View.GONE);
                            } else {
                                // For example, 90 minutes gives "1h 30m", which goes into both
                                // duration views.
                                String durationDisplay = convertMinutesToHoursMinutes(totalDuration);
                                totalVideoTV.setText(totalVideos + " Recorded Video");
                                totalVideoDurationTV.setText("Total duration " + durationDisplay);
                                totalDurationTV.setText(durationDisplay);
                            }
                            // The same container is also hidden when there are no documents, even
                            // if the video checks passed. Nothing here sets it VISIBLE again, so
                            // it shows only when all three counts are non-zero and the layout
                            // leaves it visible.
                            if (totalDocuments == 0) {
                                detailsContainer.setVisibility(View.GONE);
                            } else {
                                totalDocumentTV.setText(totalDocuments + " Documents");
                            }


                            // The organization object is required; only its name is shown.
                            JSONObject organization = data.getJSONObject("organization");
                            int orgId = organization.getInt("id");
                            String orgName = organization.getString("name");
                            organizationNameTV.setText(orgName);
                            // Read before the instructor and subjects so that a missing
                            // "course_point" key aborts before any list is built.
                            JSONArray coursePoint = data.getJSONArray("course_point");
                            if (!data.isNull("instructor")) { // Check if "instructor" is not null
                                // This top-level instructor is only logged; the teachers shown
                                // come from each subject's own instructor below.
                                JSONObject instructor = data.getJSONObject("instructor");
                                int instructorId = instructor.getInt("id");
                                String instructorName = instructor.getString("name");
                                String instructorEmail = instructor.getString("email");
                                String instructorImage = instructor.getString("image");
                                Log.d("Instructor", "ID: " + instructorId + ", Name: " + instructorName + ", Email: " + instructorEmail);
                            }

                            // Builds one TeacherModel per subject from that subject's instructor
                            // object and subject_name, with a fixed 0 as the last argument. A
                            // subject without an instructor object throws and ends parsing.
                            List<TeacherModel> teacherModelList = new ArrayList<>();
                            JSONArray subjects = data.getJSONArray("subjects");
                            for (int i=0;i<subjects.length();i++){
                                JSONObject subjectObj = subjects.getJSONObject(i);
                                int subject_id = subjectObj.getInt("subject_id");
                                JSONObject instructor = subjectObj.getJSONObject("instructor");
                                teacherModelList.add(new TeacherModel(
                                        instructor.getInt("id"),
                                        instructor.getString("name"),
                                        instructor.getString("email"),
                                        instructor.getString("image"),
                                        subjectObj.getString("subject_name"),
                                0 ));
                            }
                            // Teachers go in a two-column vertical staggered grid.
                            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                            teacherRecycler.setLayoutManager(layoutManager);
                            teacherRecycler.setAdapter(new TeacherAdapter(getContext(), teacherModelList));

                            List<CoursePointModel> coursePointModelList = new ArrayList<>();
                            for (int i=0;i<coursePoint.length();i++){
                                JSONObject coursePointObj = coursePoint.getJSONObject(i);
                                // The point id is read as a string and passed as given.
                                coursePointModelList.add(new CoursePointModel(
                                        coursePointObj.getString("id"),
                                        coursePointObj.getString("title")
                                ));
                            }
                            // A new layout manager and adapter are set on each successful reply,
                            // replacing any earlier ones.
                            pointRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            pointRecyclerView.setAdapter(new CoursePointAdapter(getContext(), coursePointModelList));

                        } else {
                            Log.e("API_ERROR", "Error: " + message);
                            // getContext() is usable here because the isAdded check above returned
                            // early for a detached fragment.
                            Toast.makeText(getContext(), "Error: " + message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.e("JSON_ERROR", "Error parsing JSON: " + e.getMessage());
                        // Any missing key or malformed reply ends here, and views set before the
                        // failure keep their new values.
                        Toast.makeText(getContext(), "Error parsing data", Toast.LENGTH_SHORT).show();
                    }finally {
                        // Runs even after the early return for a detached fragment, so the dialog
                        // never stays open after a reply.
                        if (dialogLoading.isShowing()){
                            dialogLoading.dismiss();
                        }
                    }
                },
                error -> {
                    // The dialog is closed before the isAdded check so it closes even when the
                    // fragment has gone; the toast is shown only while attached.
                    if (dialogLoading.isShowing()){
                        dialogLoading.dismiss();
                    }
                    Log.e("VOLLEY_ERROR", "Error: " + error.getMessage());
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Network error occurred", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read from PrefManager each time Volley asks for headers, not when
                // the request is built.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", courseId);
                return map;
            }
        };
        rq.add(sq);
    }
    /**
     * Splits minutes into whole hours and the remainder and leaves out zero parts. For example,
     * 125 gives 2h and 5m, so "2h 5m"; 120 gives "2h " and trim turns it into "2h"; 45 gives
     * "45m". Zero or any negative input gives an empty string, because neither part is above zero
     * (-30 gives hours 0 and minutes -30).
     */
    public String convertMinutesToHoursMinutes(int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        String result = "";

        if (hours > 0) {
            result += hours + "h ";
        }
        if (minutes > 0) {
            result += minutes + "m";
        }

        return result.trim();
    }
}
