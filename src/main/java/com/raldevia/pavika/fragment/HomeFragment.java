/*
 * Builds the home screen: on view creation it binds widgets, wires navigation taps, shows a
 * time-of-day greeting and sends Volley POST requests for the image slider, the district course
 * list and, when a saved latitude and longitude exist, the nearby college list. Each request sends
 * a bearer token from PrefManager and, when its response arrives, fills its slider or RecyclerView
 * from the JSON "data" object. PrefManager is the shared state: the organization, class and
 * teacher ids decide which student and premium sections show, and the saved course ids decide the
 * recent-course cards. onResume refreshes the address label, the recent-course cards and the
 * displayed name each time the fragment returns. findViewById must run before clickListener and
 * the fetch methods, because they use the bound fields.
 */
package com.raldevia.pavika.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.activity.PurchaseCourseActivity;
import com.raldevia.pavika.activity.SearchActivity;
import com.raldevia.pavika.activity.coaching.CoachingActivity;
import com.raldevia.pavika.activity.college.CollegeActivity;
import com.raldevia.pavika.activity.course.CourseActivity;
import com.raldevia.pavika.activity.course.SubjectsActivity;
import com.raldevia.pavika.adapter.CollegeListAdapter;
import com.raldevia.pavika.adapter.CourseAdapter;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.adapter.slider.SliderAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.fragment.homework.HomeworkActivity;
import com.raldevia.pavika.model.CollegeListModel;
import com.raldevia.pavika.model.CourseModel;
import com.raldevia.pavika.model.SliderModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.GetFusedLocation;
import com.raldevia.pavika.services.NewDeviceLogin;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View references live in fields so that the Volley callbacks, which run after onCreateView has
 * returned, can still reach them. They are bound again each time the view is inflated.
 */
public class HomeFragment extends Fragment {
    MaterialCardView myBatchCard2;
    MaterialCardView myBatchCard1;
    PrefManager prefManager;
    RecyclerView collegeNearYouRecycler, districtCourseRecycler, popularCourseRecycler, topBatchRecycler;
    MaterialCardView homeworkBtn, announcementBtn, studyMaterialBtn, noticeBtn;
    LinearLayout studentContainer, recentCourseContainer;
    TextView districtCourseTV, collegeNearYouTV, popularCourseTV, topCourseTV;
    TextView courseNameTV, courseName2TV, myBatchTV, usernameTV;
    ShapeableImageView homeImage;
    /**
     * A single loading dialog serves every request in this fragment. Each request shows it, and
     * each handler dismisses it only if it is still showing, so whichever handler runs first
     * closes it for all requests still in flight.
     */
    DialogLoading dialogLoading;
    TextView setLocationTV;

    /**
     * Android recreates fragments through a public no-argument constructor, for example after a
     * configuration change, so state must come from PrefManager rather than constructor arguments.
     */
    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        //fetch token
        NewDeviceLogin.fetchNewUserToken(getActivity());
        // PrefManager must exist before clickListener runs, because clickListener reads the saved
        // ids and coordinates to decide visibility and whether to load colleges.
        prefManager = new PrefManager(requireContext());
        dialogLoading = new DialogLoading(requireActivity());


        // Binding has to come first, since clickListener sets listeners on fields such as
        // homeworkBtn and announcementBtn that would still be null otherwise.
        findViewById(view);
        clickListener(view);

        // The organization image is loaded only when one is saved, so an account without one keeps
        // the layout's default image.
        if (prefManager.getUserOrganizationImage() != null) {
            Glide.with(getActivity())
                    .load(prefManager.getUserOrganizationImage())
                    .into(homeImage);
        }

        // The greeting is computed once per view creation and is not refreshed in onResume. A
        // screen left open across 12:00 keeps its morning text until the view is rebuilt.
        TextView wishingTimeTV = view.findViewById(R.id.wishingTimeTV);
        wishingTimeTV.setText(getGreetingMessage());

        // Each call returns at once, and the slider and lists fill in as their responses arrive,
        // in any order.
        setSlider(view);
        // Visibility depends only on saved ids, so this runs synchronously before the district
        // request goes out.
        isStudentSecretCode();
        fetchCourseDistrict();

        return view;
    }

    /**
     * Besides binding taps to activities, this decides whether the premium card shows and either
     * starts the nearby-college request or asks for a location when no coordinates are saved.
     */
    private void clickListener(View view) {
        view.findViewById(R.id.coachingTab).setOnClickListener(v -> startActivity(new Intent(getActivity(), CoachingActivity.class)));

        view.findViewById(R.id.courseTab).setOnClickListener(v -> startActivity(new Intent(getActivity(), CourseActivity.class)));

        view.findViewById(R.id.collegeTab).setOnClickListener(v -> startActivity(new Intent(getActivity(), CollegeActivity.class)));

        view.findViewById(R.id.myBatchBtn).setOnClickListener(v -> startActivity(new Intent(getActivity(), PurchaseCourseActivity.class)));
        view.findViewById(R.id.search_bar).setOnClickListener(v -> {
            // The SEARCH_TYPE extra set to COURSE travels with the intent to SearchActivity.
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("SEARCH_TYPE", "COURSE");
            startActivity(intent);
        });

        // Every FragmentsActivity launch in this method differs only by the FragmentsAdapter
        // constant placed under the "fragment" extra.
        view.findViewById(R.id.btn).setOnClickListener(v -> startActivity(new Intent(getActivity(), FragmentsActivity.class).putExtra("fragment", FragmentsAdapter.MATERIALS)));

        homeworkBtn.setOnClickListener(v -> startActivity(new Intent(getActivity(), HomeworkActivity.class)));

        MaterialCardView premiumFeatureBtn = view.findViewById(R.id.premiumFeatureBtn);

        // Both the organization id and the teacher id must be non-zero. With organization 3 and
        // teacher 0 the card keeps whatever visibility the layout gives it, because no else branch
        // hides it.
        if (prefManager.getUserOrganizationId() != 0 && prefManager.getUserTeacherId() != 0) {
            premiumFeatureBtn.setVisibility(View.VISIBLE);
        }

        // Either coordinate missing counts as no location: the college section is hidden and a
        // location lookup starts. The college request is sent only when both values are saved,
        // because getParams puts them into the form body.
        if (prefManager.getLatitude() == null || prefManager.getLongitude() == null) {
            collegeNearYouRecycler.setVisibility(View.GONE);
            collegeNearYouTV.setVisibility(View.GONE);
            GetFusedLocation.getLocation(getActivity());
        } else {
            fetchRandomCollegeList();
        }


        premiumFeatureBtn.setOnClickListener(v -> startActivity(new Intent(getActivity(), FragmentsActivity.class).putExtra("fragment", FragmentsAdapter.PREMIUM_FEATURE)));
        announcementBtn.setOnClickListener(v -> startActivity(new Intent(getActivity(), FragmentsActivity.class).putExtra("fragment", FragmentsAdapter.ANNOUNCEMENT)));
        noticeBtn.setOnClickListener(v -> startActivity(new Intent(getActivity(), FragmentsActivity.class).putExtra("fragment", FragmentsAdapter.NOTICE)));
        homeworkBtn.setOnClickListener(v -> startActivity(new Intent(getActivity(), FragmentsActivity.class).putExtra("fragment", FragmentsAdapter.HOMEWORK)));
        studyMaterialBtn.setOnClickListener(v -> startActivity(new Intent(getActivity(), FragmentsActivity.class).putExtra("fragment", FragmentsAdapter.STUDY_MATERIAL)));
    }

    /**
     * Binds only the views that this fragment's methods use directly. It must be called on the
     * freshly inflated view before any listener or request uses these fields.
     */
    private void findViewById(View view) {
        recentCourseContainer = view.findViewById(R.id.recentCourseContainer);
        myBatchTV = view.findViewById(R.id.myBatchTV);
        courseNameTV = view.findViewById(R.id.courseNameTV);
        courseName2TV = view.findViewById(R.id.courseName2TV);
        myBatchCard1 = view.findViewById(R.id.myBatchCard1);
        myBatchCard2 = view.findViewById(R.id.myBatchCard2);
        collegeNearYouRecycler = view.findViewById(R.id.collegeNearYouRecycler);
        districtCourseRecycler = view.findViewById(R.id.districtCourseRecycler);
        homeworkBtn = view.findViewById(R.id.homeworkBtn);
        announcementBtn = view.findViewById(R.id.announcementBtn);
        studyMaterialBtn = view.findViewById(R.id.studyMaterialBtn);
        noticeBtn = view.findViewById(R.id.noticeBtn);
        studentContainer = view.findViewById(R.id.studentContainer);
        districtCourseTV = view.findViewById(R.id.districtCourseTV);
        collegeNearYouTV = view.findViewById(R.id.collegeNearYouTV);
        usernameTV = view.findViewById(R.id.usernameTV);
        homeImage = view.findViewById(R.id.homeImage);
        setLocationTV = view.findViewById(R.id.setLocationTV);
    }


    @Override
    public void onResume() {
        // This runs on every return to the fragment, so the address, the recent-course cards and
        // the name reflect preferences changed in other screens.
        super.onResume();
        // Show saved address immediately if available
        String address = prefManager.getFullAddress();
        // A null or empty saved address shows the placeholder text and starts a fresh location
        // lookup. The lookup repeats on each resume until an address is stored.
        if (address != null && !address.isEmpty()) {
            setLocationTV.setText(address);
        } else {
            setLocationTV.setText("Fetching location...");
            // Try to get fresh location
            GetFusedLocation.getLocation(requireActivity());
        }


        isShowMyBatch();

        int teacherId = prefManager.getUserTeacherId();
        int userClassId = prefManager.getUserOrganizationClassId();
        Log.d("dbvbdvxbz",userClassId +" "+ teacherId);
        // Only when both ids are zero is the account treated as personal and shown under its
        // username. With teacher 0 and class 7 the organization name is shown instead.
        if (teacherId == 0&& userClassId==0) {
            usernameTV.setText(prefManager.getUsername());
        } else {

            usernameTV.setText(prefManager.getUserOrganizationName());
        }

    }

    /**
     * Hides the announcement button and the student section unless both the organization class id
     * and the organization id are non-zero. A zero in either one hides both views.
     */
    private void isStudentSecretCode() {

        if (prefManager.getUserOrganizationClassId() == 0 || prefManager.getUserOrganizationId() == 0) {
            announcementBtn.setVisibility(View.GONE);
            studentContainer.setVisibility(View.GONE);
        } else {
            announcementBtn.setVisibility(View.VISIBLE);
            studentContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Posts the saved coordinates with a radius of 10 and shows the returned colleges in a single
     * horizontal row. No retry policy is set, so Volley's default timeout and retry count apply.
     */
    private void fetchRandomCollegeList() {

        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);
        // The header stays hidden until at least one college has been parsed, so an empty or
        // failed response leaves the whole section invisible.
        collegeNearYouTV.setVisibility(View.GONE);

        RequestQueue queue = AppRequestQueue.get(getContext());

        StringRequest request = new StringRequest(Request.Method.POST, UrlEndPoints.RANDOM_COLLEGE_URL,

                response -> {
                    Log.d("COLLEGE_RESPONSE", response);

                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray array = obj.getJSONArray("data");


                        // An empty "data" array returns before the header is shown or the adapter
                        // is set.
                        if (array.length() == 0) {
                            return;
                        }
                        List<CollegeListModel> collegeListModelList = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject collegeObj = array.getJSONObject(i);

                            // id, name and location are required, and a missing one throws into
                            // the catch below, so the whole list is dropped because the adapter is
                            // set only after the loop. landmark falls back to "N/A", distance and
                            // image_url to empty text, and every college gets the same fixed
                            // rating text.
                            collegeListModelList.add(new CollegeListModel(collegeObj.getString("id"), collegeObj.getString("name"), collegeObj.getString("location"), collegeObj.optString("landmark", "N/A"), "4.8 Rating", collegeObj.optString("distance", ""), collegeObj.optString("image_url", "")));
                        }
                        collegeNearYouTV.setVisibility(View.VISIBLE);

                        // Setup RecyclerView
                        collegeNearYouRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL));
                        CollegeListAdapter adapter = new CollegeListAdapter(getContext(), collegeListModelList);
                        collegeNearYouRecycler.setAdapter(adapter);

                        // Dismiss loading dialog
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                    } catch (Exception e) {
                        // Parse failures only log and close the dialog, leaving the section
                        // hidden.
                        e.printStackTrace();
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                    }
                },
                error -> {
                    Log.d("COLLEGE_RESPONSE", error.toString());
                    if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Volley reads these headers when it sends the request, so the token is whatever
                // PrefManager holds at that moment rather than when the request object was built.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Volley encodes this map as the form body. Both coordinates are non-null here
                // because clickListener calls this method only when both are saved.
                map.put("latitude", prefManager.getLatitude());
                map.put("longitude", prefManager.getLongitude());
                map.put("radius", "10");

                return map;
            }
        };

        queue.add(request);
    }

    /**
     * Requests the course list with a radius of 20 and shows every returned record in a single
     * horizontal row labelled by popularCourseTV.
     */
    public void fetchPopularCourseList() {

        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);
        popularCourseTV.setVisibility(View.GONE);


        RequestQueue requestQueue = AppRequestQueue.get(requireContext());
        StringRequest request = new StringRequest(Request.Method.POST, UrlEndPoints.COURSE_LIST_URL, response -> {
            Log.d("TAG_PAGINATION_FETCH_BATCH", response);
            // The dialog is dismissed before parsing here, unlike the college request, so a parse
            // error or a false "success" still closes it.
            if (dialogLoading.isShowing())
                dialogLoading.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(response);


                // A missing "success" key throws into the catch, and false skips the list
                // entirely. Either way, the header stays hidden.
                boolean success = jsonResponse.getBoolean("success");
                if (success) {
                    JSONObject data = jsonResponse.getJSONObject("data");
                    JSONArray recordArray = data.optJSONArray("record");


                    // optJSONArray returns null instead of throwing, so a missing "record" key and
                    // an empty array both end here quietly.
                    if (recordArray == null || recordArray.length() == 0) {
                        return;
                    }
                    List<CourseModel> courseModels = new ArrayList<>();

                    for (int i = 0; i < recordArray.length(); i++) {
                        JSONObject obj = recordArray.getJSONObject(i);
                        // id, organization_id, name, description, price, discount_price and image
                        // are required, while is_purchased and type default to 0. Each model is
                        // tagged with the fixed type string ORGANIZATION_COURSE.
                        CourseModel model = new CourseModel(obj.getInt("id"), obj.getInt("organization_id"), obj.getString("name"), obj.getString("description"), obj.getString("price"), obj.getString("discount_price"), obj.getString("image"), obj.optInt("is_purchased", 0), "ORGANIZATION_COURSE", obj.optInt("type", 0));
                        courseModels.add(model);
                    }
                    popularCourseTV.setVisibility(View.VISIBLE);
                    popularCourseRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL));
                    CourseAdapter adapter = new CourseAdapter(getContext(), courseModels);
                    popularCourseRecycler.setAdapter(adapter);

                }
            } catch (Exception e) {
                Log.e("TAG_PAGINATION_FETCH_BATCH", "Error parsing response for page " + e);
            }

        }, error -> {
            Log.e("TAG_PAGINATION_FETCH_BATCH", "Volley error for page " + error);

            if (dialogLoading.isShowing())
                dialogLoading.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("radius", "20");
                Log.d("TAG_PAGINATION_FETCH_BATCH", "API Params: " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Sets a 10-second first timeout with Volley's default retry count of one and a backoff
        // multiplier of 1, so the single retry waits 20 seconds, about 30 seconds in all before
        // the error handler runs.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Same request as the popular list but with radius 10. The records are laid out in a two-row
     * horizontal grid under districtCourseTV.
     */
    public void fetchCourseDistrict() {

        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);
        districtCourseTV.setVisibility(View.GONE);

        RequestQueue requestQueue = AppRequestQueue.get(requireContext());
        StringRequest request = new StringRequest(Request.Method.POST, UrlEndPoints.COURSE_LIST_URL, response -> {
            Log.d("TAG_PAGINATION_FETCH_BATCH", response);
            if (dialogLoading.isShowing())
                dialogLoading.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(response);

                boolean success = jsonResponse.getBoolean("success");
                if (success) {
                    JSONObject data = jsonResponse.getJSONObject("data");
                    JSONArray recordArray = data.optJSONArray("record");


                    if (recordArray == null || recordArray.length() == 0) {
                        return;
                    }
                    List<CourseModel> courseModels = new ArrayList<>();

                    for (int i = 0; i < recordArray.length(); i++) {
                        JSONObject obj = recordArray.getJSONObject(i);
                        CourseModel model = new CourseModel(
                                obj.getInt("id"),
                                obj.getInt("organization_id"),
                                obj.getString("name"),
                                obj.getString("description"),
                                obj.getString("price"),
                                obj.getString("discount_price"),
                                obj.getString("image"),
                                obj.optInt("is_purchased", 0),
                                "ORGANIZATION_COURSE",
                                obj.optInt("type", 0));
                        courseModels.add(model);
                    }
                    districtCourseTV.setVisibility(View.VISIBLE);
                    // With a horizontal orientation, the span count of 2 means two rows. Six
                    // courses therefore fill three columns.
                    districtCourseRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL));
                    CourseAdapter adapter = new CourseAdapter(getContext(), courseModels);
                    districtCourseRecycler.setAdapter(adapter);

                }
            } catch (Exception e) {
                Log.e("TAG_PAGINATION_FETCH_BATCH", "Error parsing response for page " + e);
            }

        }, error -> {
            Log.e("TAG_PAGINATION_FETCH_BATCH", "Volley error for page " + error);

            if (dialogLoading.isShowing())
                dialogLoading.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("radius", "10");
                Log.d("TAG_PAGINATION_FETCH_BATCH", "API Params: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // The timeout and retry settings match the other course requests: a 10-second first
        // attempt and one 20-second retry.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Sends the same course-list request with radius 10 but keeps at most the first four records,
     * shown in a two-row horizontal grid under topCourseTV.
     */
    public void fetchCourseTopBatch() {

        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);
        topCourseTV.setVisibility(View.GONE);

        RequestQueue requestQueue = AppRequestQueue.get(requireContext());
        StringRequest request = new StringRequest(Request.Method.POST, UrlEndPoints.COURSE_LIST_URL, response -> {
            Log.d("TAG_PAGINATION_FETCH_BATCH", response);
            if (dialogLoading.isShowing())
                dialogLoading.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(response);

                boolean success = jsonResponse.getBoolean("success");
                if (success) {
                    JSONObject data = jsonResponse.getJSONObject("data");
                    JSONArray recordArray = data.optJSONArray("record");


                    if (recordArray == null || recordArray.length() == 0) {
                        return;
                    }
                    List<CourseModel> courseModels = new ArrayList<>();

                    for (int i = 0; i < recordArray.length(); i++) {
                        // The loop stops at index 4, so ten records yield entries 0 to 3, a
                        // two-by-two grid. Three records yield all three.
                        if (i == 4) {
                            break;
                        }
                        JSONObject obj = recordArray.getJSONObject(i);
                        // These models carry the fixed type string MEDIUM_COURSE instead of
                        // ORGANIZATION_COURSE. Every other field is read exactly as in the other
                        // course lists.
                        CourseModel model = new CourseModel(
                                obj.getInt("id"),
                                obj.getInt("organization_id"),
                                obj.getString("name"),
                                obj.getString("description"),
                                obj.getString("price"),
                                obj.getString("discount_price"),
                                obj.getString("image"),
                                obj.optInt("is_purchased", 0),
                                "MEDIUM_COURSE",
                                obj.optInt("type", 0));
                        courseModels.add(model);
                    }
                    topCourseTV.setVisibility(View.VISIBLE);
                    topBatchRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL));
                    CourseAdapter adapter = new CourseAdapter(getContext(), courseModels);
                    topBatchRecycler.setAdapter(adapter);

                }
            } catch (Exception e) {
                Log.e("TAG_PAGINATION_FETCH_BATCH", "Error parsing response for page " + e);
            }

        }, error -> {
            Log.e("TAG_PAGINATION_FETCH_BATCH", "Volley error for page " + error);

            if (dialogLoading.isShowing())
                dialogLoading.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("radius", "10");
                Log.d("TAG_PAGINATION_FETCH_BATCH", "API Params: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


    /**
     * Everything is hidden first so that a course cleared from preferences since the last resume
     * disappears. Each card is then shown independently, and the container and header appear if
     * either course exists.
     */
    private void isShowMyBatch() {
        myBatchTV.setVisibility(View.GONE);
        recentCourseContainer.setVisibility(View.GONE);
        myBatchCard1.setVisibility(View.GONE);
        myBatchCard2.setVisibility(View.GONE);

        String courseId = prefManager.getCourseId();
        String courseName = prefManager.getCourseName();

        String courseId2 = prefManager.getCourseId2();
        String courseName2 = prefManager.getCourseName2();

        Log.e("dnvfjnv", courseId + " " + courseName);
        Log.e("dnvfjnv", courseId2 + " prem " + courseName2);


        // If course 1 exists, set the data and click listener
        if (courseId != null && !courseId.isEmpty() && courseName != null && !courseName.isEmpty()) {
            recentCourseContainer.setVisibility(View.VISIBLE);
            myBatchCard1.setVisibility(View.VISIBLE);
            myBatchTV.setVisibility(View.VISIBLE);
            courseNameTV.setText(courseName);

            // The lambda captures the local courseId read on this resume, so a tap opens the
            // course that was saved when the card was last refreshed.
            myBatchCard1.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), SubjectsActivity.class);
                intent.putExtra("COURSE_ID", courseId);
                startActivity(intent);
            });
        }


        // If course 2 exists, set the data and click listener
        if (courseId2 != null && !courseId2.isEmpty() && courseName2 != null && !courseName2.isEmpty()) {
            myBatchCard2.setVisibility(View.VISIBLE);
            recentCourseContainer.setVisibility(View.VISIBLE);
            myBatchTV.setVisibility(View.VISIBLE);
            courseName2TV.setText(courseName2);

            myBatchCard2.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), SubjectsActivity.class);
                intent.putExtra("COURSE_ID", courseId2);
                startActivity(intent);
            });
        }

    }

    /**
     * Picks a greeting from the device's local 24-hour clock: 5–11 morning, 12–16 afternoon, 17–20
     * evening. Every other hour, such as 21 or 3, falls through to night. Each result begins with
     * a fixed prefix character before the text.
     */
    private String getGreetingMessage() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (hour >= 5 && hour < 12) {
            return "\ud83c\udf05 Good Morning";
        } else if (hour >= 12 && hour < 17) {
            return "\u2600\ufe0f Good Afternoon";
        } else if (hour >= 17 && hour < 21) {
            return "\ud83c\udf07 Good Evening";
        } else {
            return "\ud83c\udf19 Good Night";
        }
    }


    /**
     * Posts slider_type 3 and builds an auto-cycling image slider from the records. The view
     * argument is kept by the response lambda, so it is searched only after the response arrives.
     */
    public void setSlider(View view) {
        RequestQueue requestQueue = AppRequestQueue.get(requireContext());

        StringRequest request = new StringRequest(Request.Method.POST, UrlEndPoints.SLIDER_URL, response -> {
            Log.d("SLIDER_DEBUG", response);

            try {
                JSONObject object = new JSONObject(response);

                JSONObject data = object.getJSONObject("data");
                // Unlike the course lists, a missing "record" key throws here. The catch only logs
                // it, and the slider is left unconfigured.
                JSONArray array = data.getJSONArray("record");

                List<SliderModel> sliderModelList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Each record needs both an "image" and a "url". A missing one drops the whole
                    // slider, because the adapter is built only after the loop.
                    SliderModel model = new SliderModel(jsonObject.getString("image"), jsonObject.getString("url"));
                    sliderModelList.add(model);
                }

                SliderView sliderView = view.findViewById(R.id.imageSlider);
                // Height follows width at a 2.5:1 ratio once the view is laid out
                sliderView.post(() -> {
                    // post defers this until after layout, when getWidth is no longer 0. A width
                    // of 1080 pixels gives a height of 432.
                    int autoHeight = (int) (sliderView.getWidth() / 2.5);
                    ViewGroup.LayoutParams params = sliderView.getLayoutParams();
                    params.height = autoHeight;
                    sliderView.setLayoutParams(params);
                });

                // The adapter and animation settings are applied at once, and only the height
                // waits for layout.
                sliderView.setSliderAdapter(new SliderAdapter(requireContext(), sliderModelList));
                sliderView.setIndicatorAnimation(IndicatorAnimationType.COLOR);
                sliderView.setSliderTransformAnimation(SliderAnimations.ZOOMOUTTRANSFORMATION);
                // The slider runs forward to the last image and then backward, one step every 3
                // seconds.
                sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
                sliderView.setScrollTimeInSec(3); //set scroll delay in seconds :
                sliderView.startAutoCycle();

            } catch (Exception e) {
                Log.d("SLIDER_DEBUG", e.getMessage());
            }

        }, error -> {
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
                Map<String, String> map = new HashMap<>();
                // The slider request sends only this form field and no location, unlike the
                // college and course requests.
                map.put("slider_type", "3");

                return map;
            }
        };
        // No retry policy is set, so the slider uses Volley's defaults, and its empty error
        // handler leaves the slider blank when the request fails.
        requestQueue.add(request);
    }
}
