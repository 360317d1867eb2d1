/*
 * Shows a paged, sectioned course list below an image slider, with back and search buttons.
 * onCreate wires the views, queues the slider request through setSlider and fetches page 1. After
 * that, a scroll listener on the outer NestedScrollView asks for the next page when the bottom is
 * reached. fetchCourseList posts page and limit, plus optional location filters taken from the
 * launching intent, then groups the returned records into parent sections appended to the list the
 * adapter holds. The fields currentPage, isLoading and isLastPage are shared between the scroll
 * listener and the Volley callbacks and decide whether another request may start.
 */
package com.raldevia.pavika.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.SearchActivity;
import com.raldevia.pavika.adapter.course.ChildCourseSectionModel;
import com.raldevia.pavika.adapter.course.ParentCourseSectionAdapter;
import com.raldevia.pavika.adapter.course.ParentCourseSectionModel;
import com.raldevia.pavika.adapter.slider.SliderAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.SliderModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseActivity extends AppCompatActivity {
    RecyclerView courseRecycler;

    ParentCourseSectionAdapter parentSectionAdapter;
    PrefManager prefManager;
    NestedScrollView nestedScrollView;
    /**
     * Created here and handed by reference to the adapter, so sections appended to it appear after
     * notifyDataSetChanged. Page 1 clears it before its request is queued.
     */
    List<ParentCourseSectionModel> parentSectionModelList;
    DialogLoading dialogLoading;
    LinearLayoutManager layoutManager;

    // Pagination
    private int currentPage = 1;
    /**
     * Set just before a request is queued and cleared in both Volley callbacks. While it is true,
     * fetchCourseList returns at once, so repeated scroll events at the bottom queue only one
     * request.
     */
    private boolean isLoading = false;
    /**
     * Set once a page comes back empty, shorter than pageSize, unparseable or failed on the
     * network. The scroll listener then stops asking for further pages.
     */
    private boolean isLastPage = false;
    /**
     * Sent as the limit parameter and compared with the record count: 20 records means another
     * page may follow, while 19 or fewer marks the end.
     */
    private final int pageSize = 20;

    private static final String TAG_PAGINATION_FETCH_BATCH = "PAGINATION_FETCH_BATCH";
    private static final String TAG_PAGINATION_SCROLL_BATCH = "PAGINATION_SCROLL_BATCH";


    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);

        // References and listeners
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        dialogLoading = new DialogLoading(this);
        prefManager = new PrefManager(this);

        findViewById(R.id.search_bar).setOnClickListener(v -> {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("SEARCH_TYPE", "COURSE");
            startActivity(intent);
        });

        // The slider request is queued independently of the course list and fills its own view, so
        // its outcome does not touch the pagination fields.
        setSlider();

        courseRecycler = findViewById(R.id.courseRecycler);
        nestedScrollView = findViewById(R.id.nestedScrollView);

        parentSectionModelList = new ArrayList<>();
        // Course type 1 opens CourseDetailsActivity and adds HIDE_BUY_BTN for purchased courses.
        // Every other type opens SubjectDetailsActivity. Both screens receive only the course id.
        parentSectionAdapter = new ParentCourseSectionAdapter(this, parentSectionModelList, child -> {
            // Handle click
            if(child.getCourseType() == 1) {
                Intent intent = new Intent(this, CourseDetailsActivity.class);
                intent.putExtra("COURSE_ID", child.getCourseId());
                if (child.getIsPurchased() == 1) {
                    intent.putExtra("PURCHASE_ACTIVITY", "HIDE_BUY_BTN");
                }

                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SubjectDetailsActivity.class);
                intent.putExtra("COURSE_ID", child.getCourseId());
                startActivity(intent);
            }

        });

        layoutManager = new LinearLayoutManager(this);
        courseRecycler.setLayoutManager(layoutManager);
        courseRecycler.setAdapter(parentSectionAdapter);
        courseRecycler.setNestedScrollingEnabled(false); // Fine, as parent NestedScrollView handles scrolling

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Skips measuring when the scroll view has no children, since getChildAt would
                // then return null.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Fires when the scroll position reaches the content height minus the viewport
                    // height. For example, content 3000 px tall in an 1800 px view triggers at
                    // scrollY 1200 or more. The scrollY > oldScrollY check keeps upward movement
                    // at the bottom from loading.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        if (!isLoading && !isLastPage) {
                            Log.d(TAG_PAGINATION_SCROLL_BATCH, "Loading next page: " + (currentPage + 1));
                            fetchCourseList(currentPage + 1);
                        }
                    }
                }
            }
        });

        // Initial data fetch
        currentPage = 1;
        isLastPage = false;
        isLoading = false;
        // The three fields are reset before page 1 is requested; fetchCourseList also clears the
        // section list for page 1.
        fetchCourseList(currentPage);
    }

    /**
     * Queues one form-encoded POST for the given page and shows the loading dialog. The response
     * callback parses records into sections and appends them; the error callback stops further
     * paging. Callers must pass currentPage + 1 to continue, or 1 to rebuild from scratch.
     */
    public void fetchCourseList(int pageToFetch) {
        if (isLoading) {
            Log.d(TAG_PAGINATION_FETCH_BATCH, "Already loading, skipping fetch for page " + pageToFetch);
            return;
        }
        // Blocks a forward fetch only after a page beyond the first has loaded and isLastPage is
        // set. When currentPage is still 1, it is the scroll listener's own isLastPage check that
        // stops further loads.
        if (isLastPage && pageToFetch > currentPage && currentPage > 1) {
            // Avoid fetching if it's already the last page and we're trying to get beyond it.
            Log.d(TAG_PAGINATION_FETCH_BATCH, "Last page " + currentPage + " reached, no more fetch for page " + pageToFetch);
            return;
        }


        Log.d(TAG_PAGINATION_FETCH_BATCH, "Fetching data for page: " + pageToFetch);
        // Raised before the request is queued, so scroll events that arrive during the network
        // call are ignored.
        isLoading = true;
        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);

        // Only page 1 starts over; later pages append to the sections already shown.
        if (pageToFetch == 1) {
            parentSectionModelList.clear();
        }

        RequestQueue requestQueue = AppRequestQueue.get(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.COURSE_LIST_URL,
                response -> {
                    Log.d(TAG_PAGINATION_FETCH_BATCH, "Response received for page: " + pageToFetch + " -> length: " + response.length());
                    // Cleared before parsing, so the loading state is released whichever branch
                    // below returns or throws.
                    isLoading = false;
                    if(dialogLoading.isShowing()) dialogLoading.dismiss();

                    try {
                        JSONObject rootObject = new JSONObject(response);
                        JSONObject dataObject = rootObject.getJSONObject("data");
                        JSONArray recordArray = dataObject.optJSONArray("record");

                        // A missing or empty record array ends paging. A toast is shown only for
                        // page 1, where nothing at all was found.
                        if (recordArray == null || recordArray.length() == 0) {
                            isLastPage = true;
                            Log.d(TAG_PAGINATION_FETCH_BATCH, "No records found for page " + pageToFetch + ". Setting isLastPage=true.");
                            if (pageToFetch == 1) {
                                Toast.makeText(this, "No courses found!", Toast.LENGTH_SHORT).show();
                            }
                            // The page-1 list was cleared before the request, so a refresh is
                            // needed to show it empty. A later empty page leaves the sections
                            // already shown untouched.
                            if (pageToFetch == 1 || parentSectionAdapter.getItemCount() == 0) {
                                parentSectionAdapter.notifyDataSetChanged();
                            }
                            return;
                        }

                        currentPage = pageToFetch; // Successfully loaded this page number

                        // If the API returns fewer items than requested page size, it's the last page.
                        if (recordArray.length() < pageSize) {
                            isLastPage = true;
                            Log.d(TAG_PAGINATION_FETCH_BATCH, "Fetched " + recordArray.length() + " items (less than pageSize " + pageSize + "). Setting isLastPage=true.");
                        } else {
                            isLastPage = false;
                        }

                        int newItemsStartIndexInAdapterList = parentSectionModelList.size(); // Start index for new sections
                        // Restarts at 0 for every page, so each page begins with a four-record
                        // staggered section regardless of how the previous page ended.
                        int currentSectionCounter = 0; // To help decide STAGGERED vs VERTICAL for partial sections

                        // Buffers records until the current section is full. Each section receives
                        // a copy, and the buffer is then cleared for the next one.
                        List<ChildCourseSectionModel> childSectionModelList = new ArrayList<>();
                        for (int i = 0; i < recordArray.length(); i++) {
                            JSONObject singleObject = recordArray.getJSONObject(i);
                            // Sections alternate by counter parity: even-numbered sections give
                            // their children half cards, odd-numbered ones full cards. The click
                            // handler branches on getCourseType(), the record's own type, so the
                            // card layout does not change where a tap navigates.
                            int childViewType = currentSectionCounter % 2 == 1 ? ChildCourseSectionModel.FULL_CARD : ChildCourseSectionModel.HALF_CARD_2; // Alternate view types per section

                            childSectionModelList.add(new ChildCourseSectionModel(
                                    singleObject.optString("id", ""),
                                    singleObject.optString("name", ""),
                                    singleObject.optString("description", ""),
                                    singleObject.optInt("type", 0),
                                    singleObject.optString("price", ""),
                                    singleObject.optString("discount_price", ""),
                                    singleObject.optString("image", ""),
                                    singleObject.optInt("is_purchased", 0),
                                    childViewType
                            ));

                            // Try to form sections as soon as enough items are available
                            if (currentSectionCounter % 2 == 0) { // Even counter: expect staggered (0) or horizontal scroll (2) type
                                // With an even counter the buffer is closed at four records, so
                                // sections alternate between four and three records. Twenty
                                // records trace as 4 staggered, 3 vertical, 4, 3, 4, which leaves
                                // 2 records with the counter at 5.
                                if (childSectionModelList.size() == 4) {
                                    // Titles are numbered from the list's current size, so the
                                    // numbering keeps counting across pages.
                                    parentSectionModelList.add(new ParentCourseSectionModel(ParentCourseSectionModel.STAGGERED_2, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(childSectionModelList)));
                                    Log.d("DEBUG_FETCH", "Added STAGGERED_2 section with size: " + childSectionModelList.size());
                                    childSectionModelList.clear();
                                    currentSectionCounter++;
                                } else if (childSectionModelList.size() >= 5) {
                                    parentSectionModelList.add(new ParentCourseSectionModel(ParentCourseSectionModel.HORIZONTAL_SCROLL, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(childSectionModelList)));
                                    Log.d("DEBUG_FETCH", "Added HORIZONTAL_SCROLL section with size: " + childSectionModelList.size());
                                    childSectionModelList.clear();
                                    currentSectionCounter++;
                                }
                            } else { // Odd counter: expect vertical (1) type
                                // An odd counter closes a vertical section at three records.
                                if (childSectionModelList.size() >= 3) {
                                    parentSectionModelList.add(new ParentCourseSectionModel(ParentCourseSectionModel.VERTICAL_LAYOUT, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(childSectionModelList)));
                                    Log.d("DEBUG_FETCH", "Added VERTICAL_LAYOUT section with size: " + childSectionModelList.size());
                                    childSectionModelList.clear();
                                    currentSectionCounter++;
                                }
                            }
                        }

                        // Handle any remaining items in childSectionModelList that could not form a section of the expected type
                        if (!childSectionModelList.isEmpty()) {
                            // Determine type based on what's expected next
                            int sectionTypeToCreate;
                            // Leftover records become one shorter section of the type the counter
                            // expects. In the 20-record trace, the counter is 5 (odd), so the last
                            // 2 records form a VERTICAL_LAYOUT section.
                            if (currentSectionCounter % 2 == 0) { // Expecting STAGGERED/HORIZONTAL
                                sectionTypeToCreate = childSectionModelList.size() >= 5 ? ParentCourseSectionModel.HORIZONTAL_SCROLL : ParentCourseSectionModel.STAGGERED_2;
                            } else { // Expecting VERTICAL
                                sectionTypeToCreate = ParentCourseSectionModel.VERTICAL_LAYOUT;
                            }

                            parentSectionModelList.add(new ParentCourseSectionModel(sectionTypeToCreate, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(childSectionModelList)));
                            Log.d("DEBUG_FETCH", "Added leftover section type: " + sectionTypeToCreate + " with size: " + childSectionModelList.size());
                        }


                        // One full refresh covers both the rebuilt page 1 and the sections
                        // appended by later pages.
                        parentSectionAdapter.notifyDataSetChanged();


                    } catch (Exception e) {
                        // Also catches a response with no "data" object, because getJSONObject
                        // throws when the key is missing. Sections already added from this page
                        // before the exception stay in the list.
                        Log.e(TAG_PAGINATION_FETCH_BATCH, "Error parsing response for page " + pageToFetch, e);
                        Toast.makeText(this, "Error processing data.", Toast.LENGTH_SHORT).show();
                        isLastPage = true; // Assume error is final for this page
                        if (pageToFetch == 1) { // If first page fails
                            parentSectionAdapter.notifyDataSetChanged(); // To refresh with empty list
                        }
                    }
                },
                error -> {
                    // Any Volley failure, such as a timeout or an error status, ends paging for
                    // this screen. Only page 1 forces a refresh, since its list was cleared before
                    // the request.
                    Log.e(TAG_PAGINATION_FETCH_BATCH, "Volley error for page " + pageToFetch, error);
                    isLoading = false; // Crucial to reset isLoading on error
                    if(dialogLoading.isShowing()) dialogLoading.dismiss();
                    Toast.makeText(this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    isLastPage = true; // Assume error is final for this page
                    if (pageToFetch == 1) { // If first page fails
                        parentSectionAdapter.notifyDataSetChanged(); // To refresh with empty list
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(pageToFetch));
                params.put("limit", String.valueOf(pageSize));
                // A range or pincode search from SearchActivity's dialogs narrows the list.
                if ("DIALOG_SEARCH_BY_RANGE".equals(getIntent().getStringExtra("DIALOG_SEARCH_TYPE"))) {
                    // Latitude and longitude come from stored preferences, while the radius comes
                    // from the DIALOG_SEARCH_KM intent extra.
                    params.put("latitude", prefManager.getLatitude());
                    params.put("longitude", prefManager.getLongitude());
                    params.put("radius", getIntent().getStringExtra("DIALOG_SEARCH_KM"));
                } else if ("DIALOG_SEARCH_BY_PINCODE".equals(getIntent().getStringExtra("DIALOG_SEARCH_TYPE"))) {
                    params.put("pincode", getIntent().getStringExtra("DIALOG_SEARCH_PINCODE"));
                }
                Log.d(TAG_PAGINATION_FETCH_BATCH, "API Params: " + params.toString());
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

        requestQueue.add(stringRequest);
    }

    /**
     * Requests slider entries of type 0 and, on success, builds the auto-cycling slider. A parse
     * failure is only logged, which leaves the slider without an adapter.
     */
    public void setSlider() {

        RequestQueue requestQueue = AppRequestQueue.get(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.SLIDER_URL,
                response -> {
                    Log.d("SLIDER_DEBUG",response);
                    try {
                        JSONObject rootObject = new JSONObject(response);
                        JSONObject dataObject = rootObject.getJSONObject("data");
                        // Uses getJSONArray rather than optJSONArray, so a missing record array
                        // throws into the catch and the slider is not built.
                        JSONArray recordArray = dataObject.getJSONArray("record");

                        List<SliderModel> sliderModelList = new ArrayList<>();

                        for (int i = 0; i < recordArray.length(); i++) {
                            JSONObject sliderObj = recordArray.getJSONObject(i);
                            // Each record must have both image and url; a single missing key
                            // throws and discards the whole slider list.
                            sliderModelList.add(new SliderModel(sliderObj.getString("image"), sliderObj.getString("url")));
                        }

                        // Slider setup
                        SliderView sliderView = findViewById(R.id.imageSlider);

                        // Deferred with post() so the width is read after layout has run. The
                        // height is set to width / 2.5, so a 1080 px wide slider becomes 432 px
                        // tall.
                        sliderView.post(() -> {
                            int width = sliderView.getWidth(); // width in pixels
                            int desiredHeight = (int)(width / 2.5);

                            ViewGroup.LayoutParams layoutParams = sliderView.getLayoutParams();
                            layoutParams.height = desiredHeight;
                            sliderView.setLayoutParams(layoutParams);
                        });

                        SliderAdapter sliderAdapter = new SliderAdapter(this,sliderModelList);

                        sliderView.setSliderAdapter(sliderAdapter);
                        sliderView.setIndicatorAnimation(IndicatorAnimationType.COLOR);
                        sliderView.setSliderTransformAnimation(SliderAnimations.ZOOMOUTTRANSFORMATION);
                        // Cycles back and forth through the slides, advancing every 3 seconds once
                        // startAutoCycle runs.
                        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
                        sliderView.setScrollTimeInSec(3);
                        sliderView.startAutoCycle();

                    } catch (Exception e){
                        Log.d("SLIDER_DEBUG", e.getMessage());
                    }
                },

                error -> Toast.makeText(this, "slider not loaded!!!",Toast.LENGTH_SHORT).show() ){
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String,String> getParams() {
                Map<String,String> map = new HashMap<>();
                // Sent as the only form parameter; the same headers as the course request carry
                // the bearer token.
                map.put("slider_type", "0");
                return map;
            }
        };

        requestQueue.add(stringRequest);

    }

}
