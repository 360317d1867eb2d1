/*
 * Shows a paged list of courses grouped into styled sections, and opens the details screen for a
 * tapped course. onCreateView builds the RecyclerView and adapter over the shared
 * parentSectionModelList, adds a scroll listener that asks for the next page near the bottom, and
 * fetches page 1. fetchCourseList posts page and limit, parses the "data.record" array into child
 * items, groups them into sections, appends those to the shared list and notifies the adapter.
 * currentPage, isLoading and isLastPage are shared between the scroll listener and the request
 * callbacks, and isLoading keeps at most one page request in flight.
 */
package com.raldevia.pavika.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.course.CourseDetailsActivity;
import com.raldevia.pavika.activity.course.SubjectDetailsActivity;
import com.raldevia.pavika.adapter.course.ChildCourseSectionModel;
import com.raldevia.pavika.adapter.course.ParentCourseSectionAdapter;
import com.raldevia.pavika.adapter.course.ParentCourseSectionModel;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds its pagination state in fields, so that state lasts across scroll events for as long as
 * the fragment instance exists.
 */
public class BatchFragment extends Fragment {
    RecyclerView courseRecycler;
    LinearLayoutManager layoutManager;
    /**
     * Backing list owned by the adapter. Page 1 clears it; later pages append sections to the end.
     */
    List<ParentCourseSectionModel> parentSectionModelList;
    ParentCourseSectionAdapter parentSectionAdapter;
    PrefManager prefManager;
    DialogLoading dialogLoading;

    private static final String TAG_PAGINATION_FETCH_BATCH = "PAGINATION_FETCH_BATCH";
    private static final String TAG_PAGINATION_SCROLL_BATCH = "PAGINATION_SCROLL_BATCH";

    /**
     * Advanced only after a page returns at least one record, so an empty or failed page leaves it
     * unchanged.
     */
    private int currentPage = 1; // Start with page 1
    /**
     * Sent as "limit" and also used to detect the end: a reply shorter than this marks the last
     * page.
     */
    private final int pageSize = 20; // Items per page, sent as limit
    /**
     * True from the start of a fetch until its reply or error arrives, and checked by both the
     * scroll listener and fetchCourseList.
     */
    private boolean isLoading = false;
    /**
     * Set by a short, empty or failed page, after which the scroll listener stops requesting more.
     */
    private boolean isLastPage = false;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public BatchFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_batch, container, false);
        prefManager = new PrefManager(requireContext());
        dialogLoading = new DialogLoading(getActivity());

        courseRecycler = rootView.findViewById(R.id.courseRecycler);
        parentSectionModelList = new ArrayList<>();

        // Initialize adapter with an empty list; data will be added dynamically
        parentSectionAdapter = new ParentCourseSectionAdapter(getContext(), parentSectionModelList, item -> {
            // Type 1 opens CourseDetailsActivity, with a flag to hide the buy button when
            // is_purchased is 1. Any other type opens SubjectDetailsActivity, which never gets a
            // purchase flag.
            if (item.getCourseType() == 1) {
                Intent intent = new Intent(getContext(), CourseDetailsActivity.class);
                intent.putExtra("COURSE_ID", item.getCourseId());
                if (item.getIsPurchased() == 1) {
                    intent.putExtra("PURCHASE_ACTIVITY", "HIDE_BUY_BTN");
                }
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), SubjectDetailsActivity.class);
                intent.putExtra("COURSE_ID", item.getCourseId());
                startActivity(intent);
            }
        });

        layoutManager = new LinearLayoutManager(getContext());
        courseRecycler.setLayoutManager(layoutManager);
        courseRecycler.setAdapter(parentSectionAdapter); // Set adapter once

        courseRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also calls onScrolled with dy of 0 after layout changes, so this
                // ignores those calls and upward scrolls.
                if (dy <= 0) { // Only scroll down
                    return;
                }
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                Log.d(TAG_PAGINATION_SCROLL_BATCH, String.format("onScrolled: dy=%d, isLoading=%b, isLastPage=%b, VItems=%d, TItems=%d, FVisiblePos=%d",
                        dy, isLoading, isLastPage, visibleItemCount, totalItemCount, firstVisibleItemPosition));

                if (!isLoading && !isLastPage) {
                    int threshold = 1;
                    // Fires when the last visible row reaches the second-to-last item. For
                    // example, with 10 items, first visible 6 and 3 visible, 6 + 3 = 9 >= 10 - 1,
                    // so the next page is requested. The other checks skip an empty list, where
                    // the first position is -1.
                    if ((visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - threshold) && firstVisibleItemPosition >= 0 && totalItemCount > 0) {
                        Log.d(TAG_PAGINATION_SCROLL_BATCH, "Scroll Listener: Conditions Met. Loading page " + (currentPage + 1));
                        fetchCourseList(currentPage + 1);
                    }
                } else {
                    if (isLoading)
                        Log.d(TAG_PAGINATION_SCROLL_BATCH, "Scroll Listener: Already loading.");
                    if (isLastPage)
                        Log.d(TAG_PAGINATION_SCROLL_BATCH, "Scroll Listener: Is last page.");
                }
            }
        });
        // The fragment instance and its fields can outlive its view, so when the view is built
        // again the state is reset and page 1 is loaded into the new, empty list.
        currentPage = 1;
        isLastPage = false;
        isLoading = false; // Ensure loading is reset before first fetch
        fetchCourseList(currentPage); // Fetch the first page


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner goes with the view, so a later reply does not dismiss it on a window that is gone.
        if (dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
    }

    public void fetchCourseList(int pageToFetch) {
        if (isLoading) {
            Log.d(TAG_PAGINATION_FETCH_BATCH, "Already loading, skipping fetch for page " + pageToFetch);
            return;
        }
        // Blocks a forward fetch only after the last page was reached beyond page 1. The scroll
        // listener checks isLastPage on its own.
        if (isLastPage && pageToFetch > currentPage && currentPage > 1) {
            Log.d(TAG_PAGINATION_FETCH_BATCH, "Last page " + currentPage + " reached, no more fetch for page " + pageToFetch);
            return;
        }

        Log.d(TAG_PAGINATION_FETCH_BATCH, "Fetching data for page: " + pageToFetch);
        // Set before the request is queued so that scroll events arriving meanwhile do not start a
        // second request.
        isLoading = true;
        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);

        // Page 1 starts over, so the list is emptied now. The adapter is notified only when the
        // reply is handled.
        if (pageToFetch == 1 ) {
            parentSectionModelList.clear(); // Reset list for a fresh start
        }


        RequestQueue requestQueue = AppRequestQueue.get(requireContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.COURSE_LIST_URL,
                response -> {
                    Log.d("TAG_PAGINATION_FETCH_BATCH", response);
                    // isLoading and the spinner are reset before the isAdded check, so a reply
                    // that arrives after the view is gone still leaves the state ready for the
                    // next fetch.
                    isLoading = false;
                    if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
                    // A reply that comes after the user has left the screen has no screen to show.
                    if (!isAdded()) return;

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without "data" throws and is handled by the catch below. A
                        // missing or non-array "record" gives null here and is treated as an empty
                        // page.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray courseListJsonArray = dataObject.optJSONArray("record");

                        if (courseListJsonArray == null || courseListJsonArray.length() == 0) {
                            isLastPage = true; // No more data or API returned empty list
                            Log.d(TAG_PAGINATION_FETCH_BATCH, "No records found for page " + pageToFetch + ". Setting isLastPage=true.");
                            if (pageToFetch == 1) { // If first page is empty, show message
                                Toast.makeText(getContext(), "No courses found!", Toast.LENGTH_SHORT).show();
                            }
                            // If it's not the first page and it's empty, current data remains.
                            if (pageToFetch == 1 || parentSectionAdapter.getItemCount() == 0) {
                                parentSectionAdapter.notifyDataSetChanged(); // Show empty state
                            }
                            return;
                        }

                        currentPage = pageToFetch; // Successfully fetched this page, so update currentPage

                        // Check if this is the last page based on API response size
                        if (courseListJsonArray.length() < pageSize) {
                            isLastPage = true;
                            Log.d(TAG_PAGINATION_FETCH_BATCH, "Fetched " + courseListJsonArray.length() + " items (less than pageSize " + pageSize + "). Setting isLastPage=true.");
                        } else {
                            isLastPage = false;
                        }

                        // Restarts at 0 for each page, so every page's grouping begins with a
                        // staggered section. Section titles keep counting from the list size,
                        // which carries across pages.
                        int sectionCounter = 0;
                        List<ChildCourseSectionModel> currentChildList = new ArrayList<>();

                        for (int i = 0; i < courseListJsonArray.length(); i++) {
                            JSONObject jsonObject1 = courseListJsonArray.getJSONObject(i);

                            // The card style comes from the section being filled: even counters
                            // (staggered) get HALF_CARD_2 and odd counters (vertical) get
                            // FULL_CARD.
                            int viewType = (sectionCounter % 2 == 1) ? ChildCourseSectionModel.FULL_CARD : ChildCourseSectionModel.HALF_CARD_2;
                            currentChildList.add(new ChildCourseSectionModel(
                                    jsonObject1.optString("id", ""),
                                    jsonObject1.optString("name", ""),
                                    jsonObject1.optString("description", ""),
                                    jsonObject1.optInt("type", 0),
                                    jsonObject1.optString("price", ""),
                                    jsonObject1.optString("discount_price", ""),
                                    jsonObject1.optString("image", ""),
                                    jsonObject1.optInt("is_purchased", 0),
                                    viewType
                            ));

                            int patternType = sectionCounter % 2;

                            if (patternType == 0) {
                                Log.e("PATTERN_TYPE", "Pattern straggred type: " + patternType);
                                // Block for 2 + 2 straggred pattern
                                if (currentChildList.size() == 4) { // Check if we have 4 items (2+2)
                                    // A staggered section closes at 4 items. The copy is needed
                                    // because currentChildList is cleared on the next line, which
                                    // would otherwise empty the stored section.
                                    parentSectionModelList.add(new ParentCourseSectionModel(ParentCourseSectionModel.STAGGERED_2, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(currentChildList)));
                                    Log.d("DEBUG_FETCH", "Added STAGGERED_2 section with size: " + currentChildList.size());
                                    currentChildList.clear();
                                    sectionCounter++;
                                }
                            } else if (patternType == 1) { // Handles sectionCounter = 1, 3, 5...
                                Log.e("PATTERN_TYPE", "Pattern vertical type: " + patternType);
                                // A vertical section closes at 3 items. For a full page of 20,
                                // this gives sections of 4, 3, 4, 3 and 4 items, with 2 items left
                                // over.
                                if (currentChildList.size() >= 3) {
                                    parentSectionModelList.add(new ParentCourseSectionModel(ParentCourseSectionModel.VERTICAL_LAYOUT, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(currentChildList)));
                                    Log.d("DEBUG_FETCH", "Added VERTICAL_LAYOUT section with size: " + currentChildList.size());
                                    currentChildList.clear();
                                    sectionCounter++;
                                }
                            } else {
                                Log.e("PATTERN_TYPE", "Pattern horizontal type: " + patternType);
                                if (currentChildList.size() == 5) {
                                    parentSectionModelList.add(new ParentCourseSectionModel(ParentCourseSectionModel.HORIZONTAL_SCROLL, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(currentChildList)));
                                    Log.d("DEBUG_FETCH", "Added HORIZONTAL_SCROLL section with size: " + currentChildList.size());
                                    currentChildList.clear();
                                    sectionCounter++;
                                }
                            }
                        }

                        // Items left when the loop ends form one more section. In the 20-item
                        // trace the counter is 5, and 5 % 3 is not 0, so the 2 items become
                        // HORIZONTAL_SCROLL. A page of 3 items leaves the counter at 0 and makes
                        // one VERTICAL_LAYOUT section.
                        if (!currentChildList.isEmpty()) {
                            int finalSectionType;
                            if (sectionCounter % 3 == 0) {
                                if (currentChildList.size() >= 5) {
                                    finalSectionType = ParentCourseSectionModel.STAGGERED_2;

                                } else  {
                                    finalSectionType = ParentCourseSectionModel.VERTICAL_LAYOUT;
                                }
                            } else {
                                finalSectionType = ParentCourseSectionModel.HORIZONTAL_SCROLL; // Fallback
                            }
                            parentSectionModelList.add(new ParentCourseSectionModel(finalSectionType, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(currentChildList)));
                            Log.d("DEBUG_FETCH", "Added leftover section type: " + finalSectionType + " with size: " + currentChildList.size());
                        }
                        parentSectionAdapter.notifyDataSetChanged(); // Notify adapter of new data

                    } catch (Exception e) {
                        Log.e(TAG_PAGINATION_FETCH_BATCH, "Error parsing response for page " + pageToFetch, e);
                        Toast.makeText(getContext(), "Error processing data.", Toast.LENGTH_SHORT).show();
                        isLastPage = true; // Assume last page due to error
                        if (pageToFetch == 1) { // If first page fails, show error state
                            parentSectionAdapter.notifyDataSetChanged();
                        }
                    }
                },
                error -> {
                    Log.e(TAG_PAGINATION_FETCH_BATCH, "Volley error for page " + pageToFetch, error);
                    isLoading = false;
                    if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
                    // Past this check the fragment is attached, so getContext() can be used for
                    // the Toast.
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    // A network failure also stops paging. A later page 1 fetch from onCreateView
                    // resets this flag.
                    isLastPage = true; // Assume last page due to error
                    if (pageToFetch == 1) { // If first page fails, show error state
                        parentSectionAdapter.notifyDataSetChanged();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("page", String.valueOf(pageToFetch));
                map.put("limit", String.valueOf(pageSize));
                Log.d(TAG_PAGINATION_FETCH_BATCH, "API Params: " + map.toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Sends the token kept by PrefManager as a Bearer credential with each page
                // request.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Each attempt times out after 10000 ms, and Volley's default retry count and backoff
        // multiplier apply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
