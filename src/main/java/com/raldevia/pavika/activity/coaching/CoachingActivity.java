/*
 * Shows a coaching-organization screen built from three POST requests that all go through the
 * shared Volley queue with a bearer token from PrefManager: an image slider, a nearby "random"
 * list in coachingRecycler, and, when the activity is started with a recognized dialog search
 * extra, a paged search result list grouped into sections in coachingSearchRecycler. Responses run
 * on the main thread and update the lists and the one shared loading dialog. The paging fields are
 * shared by the scroll listener, pull-to-refresh and fetchCoachingList's response handlers.
 * searchType, searchRadius and searchPincode are read by getParams, so they are set from the
 * intent before any search fetch is queued.
 */
package com.raldevia.pavika.activity.coaching;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.SearchActivity;
import com.raldevia.pavika.activity.college.OrganizationDetailsActivity;
import com.raldevia.pavika.adapter.CollegeListAdapter;
import com.raldevia.pavika.adapter.organizations.ChildSectionModel;
import com.raldevia.pavika.adapter.organizations.ParentSectionAdapter;
import com.raldevia.pavika.adapter.organizations.ParentSectionModel;
import com.raldevia.pavika.adapter.slider.SliderAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.CollegeListModel;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachingActivity extends AppCompatActivity
{
    /**
     * coachingRecycler holds the flat nearby list, while coachingSearchRecycler holds the
     * sectioned search results and is the only list that triggers paging.
     */
    private RecyclerView coachingRecycler, coachingSearchRecycler;
    private CollegeListAdapter adapter;

    /**
     * Backing list shared with parentSectionAdapter; each loaded page appends sections to it, and
     * only pull-to-refresh clears it.
     */
    ParentSectionAdapter parentSectionAdapter;
    List<ParentSectionModel> parentSectionModelList;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Internal search modes; searchType stays empty when no recognized extra arrived, which hides
     * the search container and skips the paged fetch.
     */
    private static final String SEARCH_TYPE_RANGE = "RANGE";
    private static final String SEARCH_TYPE_PINCODE = "PINCODE";

    private String searchType = "";
    /**
     * Copied from intent extras in onCreate and null when the extra is absent; each is sent only
     * by the getParams branch that matches searchType.
     */
    private String searchPincode = "";
    private String searchRadius = "";
    DialogLoading dialogLoading ;

    /**
     * Reused by fetchRandomCoachingList, which clears it before refilling it on each response.
     */
    private List<CollegeListModel> collegeList = new ArrayList<>();
    private PrefManager prefManager;
    EditText searchET ;

    /**
     * currentPage is the last page parsed successfully; isLoading blocks a second request while
     * one is in flight; isLastPage stops scroll-driven loads; limit is the page size sent to the
     * server.
     */
    private int currentPage = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coaching);

        // Both back buttons simply close the activity.
        findViewById(R.id.backBtn).setOnClickListener(v->finish());
        findViewById(R.id.backBtn2).setOnClickListener(v->finish());



        dialogLoading = new DialogLoading(this) ;
        prefManager = new PrefManager(this);

        // Runs asynchronously; the slider is filled only when its response arrives, independent of
        // the list requests.
        setSlider();

        TextView setLocationTV = findViewById(R.id.setLocationTV);
        setLocationTV.setText(prefManager.getFullAddress());


        // The search bar opens SearchActivity tagged with the COACHING search type.
        findViewById(R.id.search_bar).setOnClickListener(v->{
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("SEARCH_TYPE" , "COACHING") ;
            startActivity(intent);
        });


        // ✅ Retrieve intent data
        String dialogSearchByRange = getIntent().getStringExtra("DIALOG_SEARCH_TYPE");
        // Radius and pincode are both read whatever the search type; only the one matching
        // searchType is later sent.
        searchRadius = getIntent().getStringExtra("DIALOG_SEARCH_KM");
        searchPincode = getIntent().getStringExtra("DIALOG_SEARCH_PINCODE");

        Log.d("DialogDebug", searchPincode + " : " + searchRadius);

        // Objects.equals tolerates a missing extra; any other value leaves searchType empty and
        // the screen in home mode.
        if (Objects.equals(dialogSearchByRange, "DIALOG_SEARCH_BY_RANGE")) {
            searchType = SEARCH_TYPE_RANGE;
        } else if (Objects.equals(dialogSearchByRange, "DIALOG_SEARCH_BY_PINCODE")) {
            searchType = SEARCH_TYPE_PINCODE;
        }


        coachingRecycler = findViewById(R.id.coachingRecycler);


        coachingSearchRecycler = findViewById(R.id.coachingSearchRecycler);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);


        parentSectionModelList = new ArrayList<>();
        // Tapping a child card opens OrganizationDetailsActivity with that card's collegeId under
        // COLLEGE_ID.
        parentSectionAdapter = new ParentSectionAdapter(this, parentSectionModelList, child -> {
            Intent intent = new Intent(this, OrganizationDetailsActivity.class) ;
            intent.putExtra("COLLEGE_ID",child.getCollegeId());
            startActivity(intent);
        });
        coachingSearchRecycler.setLayoutManager(new LinearLayoutManager(this));
        coachingSearchRecycler.setAdapter(parentSectionAdapter);


        coachingSearchRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Loads the next page once the last visible item reaches the end of the data, e.g.
                // 3 visible from position 7 with 10 items gives 10 >= 10 and calls
                // fetchCoachingList(2); the position check excludes the -1 reported for an empty
                // list, and isLoading stops repeat calls during the request.
                if (!isLoading && !isLastPage && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    fetchCoachingList(currentPage + 1);
                }
            }
        });

        // Search mode fetches page 1 and hides the home container; otherwise the search container
        // is hidden. The random list is fetched in both modes at the end of onCreate.
        if (!searchType.isEmpty()) {
            fetchCoachingList(currentPage); // First page
            findViewById(R.id.collegeHomeContainer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.searchContainer).setVisibility(View.GONE);
        }


        // Pull to refresh
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Search sections are cleared before refetching so page 1 is not appended after stale
            // results.
            parentSectionModelList.clear();
            parentSectionAdapter.notifyDataSetChanged();
            fetchRandomCoachingList();

            // Reset pagination for fresh fetch
            if (!searchType.isEmpty()) {
                // Paging restarts from page 1 with the last-page flag lifted so scrolling can load
                // again.
                currentPage = 1;
                isLastPage = false;
                fetchCoachingList(currentPage);
            }

            // The spinner is turned off straight away rather than after the responses; the
            // response handlers check isRefreshing as well.
            swipeRefreshLayout.setRefreshing(false);
        });

        fetchRandomCoachingList();
    }


    /**
     * Posts one page of search results and appends them as sections to parentSectionModelList. The
     * loading dialog is made non-cancelable until the response or error handler dismisses it.
     * isLoading is set synchronously so the scroll listener cannot queue the same page twice.
     */
    void fetchCoachingList(int page) {

        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);

        isLoading = true;
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlEndPoints.COACHING_LIST_URL,
                response -> {
                    Log.d("Response_Debug", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        int totalPages = dataObject.getInt("total_page");
                        int totalData = dataObject.getInt("total_data");
                        JSONArray recordArray = dataObject.getJSONArray("records");
                        // An empty page marks the end of the data; the toast appears only for page
                        // 1, so running past the end while scrolling is silent.
                        if (totalData == 0 || recordArray.length() == 0) {
                            if (page == 1) {
                                Toast.makeText(CoachingActivity.this, "No colleges found!", Toast.LENGTH_SHORT).show();
                            }
                            isLastPage = true;
                            isLoading = false;
                            dialogLoading.dismiss();
                            return;
                        }

                        // Records alternate between section kinds: even sectionCounter values
                        // collect 4 children as STAGGERED_2, odd ones collect 6 as
                        // VERTICAL_LAYOUT. For 10 records, 0–3 form a staggered section and 4–9 a
                        // vertical one. The counter restarts at 0 on every page, so each page
                        // begins with a staggered section.
                        int sectionCounter = 0;
                        List<ChildSectionModel> childSectionModelList = new ArrayList<>();

                        for (int i = 0; i < recordArray.length(); i++) {
                            JSONObject obj = recordArray.getJSONObject(i);

                            // The child card type matches its section: HALF_CARD_2 in staggered
                            // sections, VERTICAL_CARD in vertical ones.
                            int viewType = (sectionCounter % 2 == 1) ? ChildSectionModel.VERTICAL_CARD : ChildSectionModel.HALF_CARD_2;
                            // The rating text is fixed rather than read from the response; missing
                            // optional fields fall back to "N/A" or an empty string.
                            childSectionModelList.add(new ChildSectionModel(
                                    obj.getString("id"),
                                    obj.getString("name"),
                                    obj.getString("location"),
                                    obj.optString("landmark", "N/A"),
                                    "4.8 Rating",
                                    obj.optString("distance", ""),
                                    obj.optString("image_url", ""),
                                    obj.optString("latitude", ""),
                                    obj.optString("longitude", ""),
                                    viewType
                            ));

                            if (sectionCounter % 2 == 0 && childSectionModelList.size() == 4) {
                                // A copy is stored because childSectionModelList is cleared and
                                // reused for the next section.
                                parentSectionModelList.add(new ParentSectionModel(
                                        ParentSectionModel.STAGGERED_2,
                                        "College Section " + (parentSectionModelList.size() + 1),
                                        new ArrayList<>(childSectionModelList)
                                ));
                                childSectionModelList.clear();
                                sectionCounter++;
                            } else if (sectionCounter % 2 == 1 && childSectionModelList.size() == 6) {
                                parentSectionModelList.add(new ParentSectionModel(
                                        ParentSectionModel.VERTICAL_LAYOUT,
                                        "College Section " + (parentSectionModelList.size() + 1),
                                        new ArrayList<>(childSectionModelList)
                                ));
                                childSectionModelList.clear();
                                sectionCounter++;
                            }
                        }

                        // Records left over after the loop form a short final section whose type
                        // follows the current counter parity, e.g. 7 records give 4 staggered plus
                        // 3 vertical.
                        if (!childSectionModelList.isEmpty()) {
                            int viewType = (sectionCounter % 2 == 0) ? ParentSectionModel.STAGGERED_2 : ParentSectionModel.VERTICAL_LAYOUT;
                            parentSectionModelList.add(new ParentSectionModel(
                                    viewType,
                                    "College Section " + (parentSectionModelList.size() + 1),
                                    new ArrayList<>(childSectionModelList)
                            ));
                        }

                        Log.d("COLLEGE_DATA_RESPONSE", response);

                        parentSectionAdapter.notifyDataSetChanged();
                        // currentPage advances only after a successful parse, so after a failure
                        // the next scroll requests the same page again.
                        currentPage = page;
                        isLoading = false;

                        // Reaching total_page stops further scroll-driven loads.
                        if (currentPage >= totalPages) {
                            isLastPage = true;
                        }

                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        dialogLoading.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("ParsingError: ", e.getMessage());
                        Toast.makeText(CoachingActivity.this, "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        isLoading = false;
                        dialogLoading.dismiss();
                    }
                },
                error -> {
                    Log.e("API_ERROR", error.toString());
                    Toast.makeText(CoachingActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
                    isLoading = false;
                    dialogLoading.dismiss();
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
                map.put("limit", String.valueOf(limit));  // send as string
                map.put("page", String.valueOf(page));

                if (SEARCH_TYPE_RANGE.equals(searchType)) {
                    map.put("latitude", prefManager.getLatitude());
                    map.put("longitude", prefManager.getLongitude());
                    map.put("radius", searchRadius);
                } else if (SEARCH_TYPE_PINCODE.equals(searchType)) {
                    map.put("pincode", searchPincode);
                }

                Log.d("Param_Debug", map.toString());
                return map;
            }
        };

        queue.add(stringRequest);
    }


    /**
     * Posts the stored coordinates with a fixed radius of "10" and shows the returned
     * organizations as a flat list. The dialog is cancelable here, unlike in the paged search.
     */
    private void fetchRandomCoachingList() {


        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);

        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.RANDOM_COACHING_URL,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray dataArray = jsonObject.getJSONArray("data");

                        // Contents are replaced rather than appended, so a refresh never
                        // duplicates entries.
                        collegeList.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            collegeList.add(new CollegeListModel(
                                    obj.getString("id"),
                                    obj.getString("name"),
                                    obj.getString("location"),
                                    obj.optString("landmark", "N/A"),
                                    "4.8 Rating",
                                    obj.optString("distance", ""),
                                    obj.optString("image_url", "")
                            ));
                        }

                        // A new layout manager and adapter are attached on every response,
                        // wrapping the same collegeList instance.
                        coachingRecycler.setLayoutManager(new LinearLayoutManager(this));
                        coachingRecycler.setAdapter(new CollegeListAdapter(this, collegeList));
                        Log.d("COLLEGE_DATA_RESPONSE", response);
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // The dialog is shared with fetchCoachingList, so the other request may
                        // already have dismissed it.
                        if (dialogLoading.isShowing())
                            dialogLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("ParsingError: ", e.getMessage());
                        Toast.makeText(CoachingActivity.this, "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        if (dialogLoading.isShowing())
                            dialogLoading.dismiss();
                    }
                },
                error -> {
                    Log.e("API_ERROR", error.toString());
                    Toast.makeText(CoachingActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
                    if (dialogLoading.isShowing())
                        dialogLoading.dismiss();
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
                Map<String, String> params = new HashMap<>();
                params.put("latitude", prefManager.getLatitude());
                params.put("longitude", prefManager.getLongitude());
                params.put("radius", "10");
                return params;
            }
        };

        queue.add(stringRequest);
    }


    /**
     * Requests slider_type "1" and builds one SliderModel per record from its image and url.
     */
    public void setSlider() {

        RequestQueue requestQueue = AppRequestQueue.get(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.SLIDER_URL,
                response -> {
                    Log.d("SLIDER_DEBUG", response);
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // This response nests its items under "record", not "records" as in the
                        // paged list.
                        JSONArray recordArray = data.getJSONArray("record");


                        List<SliderModel> sliderModelList = new ArrayList<>();
                        for (int i = 0; i < recordArray.length(); i++) {
                            JSONObject sliderObj = recordArray.getJSONObject(i);
                            sliderModelList.add(new SliderModel(sliderObj.getString("image"), sliderObj.getString("url")));
                        }

                        SliderView sliderView = findViewById(R.id.imageSlider);

                        // Posting defers the measurement until after layout so getWidth is
                        // non-zero; height is width / 2.5, e.g. 1000 px wide gives 400 px.
                        sliderView.post(() -> {
                            int height = (int) (sliderView.getWidth() / 2.5);
                            ViewGroup.LayoutParams params = sliderView.getLayoutParams();
                            params.height = height;
                            sliderView.setLayoutParams(params);
                        });


                        // The slider cycles back and forth every 3 seconds with a zoom-out
                        // transition.
                        sliderView.setSliderAdapter(new SliderAdapter(this, sliderModelList));
                        sliderView.setIndicatorAnimation(IndicatorAnimationType.COLOR);
                        sliderView.setSliderTransformAnimation(SliderAnimations.ZOOMOUTTRANSFORMATION);
                        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
                        sliderView.setScrollTimeInSec(3);
                        sliderView.startAutoCycle();

                    } catch (Exception e) {
                        // Parse failures are only logged and leave the slider empty, while network
                        // errors show a toast.
                        Log.d("SLIDER_DEBUG", e.getMessage());
                    }
                }, error -> Toast.makeText(this, "slider not loaded!!!", Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("slider_type", "1");
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

}
