/*
 * Builds a college browsing screen that runs in one of two modes, chosen once from the launching
 * Intent: a home mode showing a random nearby list, or a search mode that pages through results by
 * pincode or by radius around the saved location. Both modes fill one shared list of sections
 * behind one adapter, which backs two recyclers in the home and search containers. Three Volley
 * POST requests (banner slider, random list, paged search) go through the app's queue, each
 * carrying the saved bearer token. Paging is driven by the outer scroll view: the fields
 * currentPage, isLoading and isLastPage gate when the next page may be requested.
 */
package com.raldevia.pavika.activity.college;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen's mode is fixed by searchType after onCreate: an empty string means home mode, and
 * any other value enables paging, refresh-by-page and search parameters.
 */
public class CollegeActivity extends AppCompatActivity {

    private RecyclerView collegeRecyclerView;
    private EditText searchET;
    private List<CollegeListModel> collegeList = new ArrayList<>();
    /**
     * Last page loaded without error. It only advances inside a successful response, so a failed
     * page is asked for again on the next scroll.
     */
    private int currentPage = 1;
    /**
     * True while a search request is in flight; the scroll listener checks it so one page is not
     * requested twice.
     */
    private boolean isLoading = false;
    /**
     * Set once the server reports no records or the loaded page reaches total_page; the scroll
     * listener then stops paging.
     */
    private boolean isLastPage = false;
    /**
     * Sent as the page size with every search request.
     */
    private int limit = 10;
    /**
     * Empty for home mode, otherwise SEARCH_TYPE_RANGE or SEARCH_TYPE_PINCODE; it picks which
     * parameters getParams sends.
     */
    private String searchType = "";
    /**
     * Starts from the Intent extra and is replaced by the trimmed search text on each edit.
     */
    private String searchPincode = "";
    private String searchRadius = "";
    private Timer searchTimer;
    private static final int SEARCH_DELAY = 600;
    private static final int MIN_SEARCH_LENGTH = 6;
    private static final String SEARCH_TYPE_PINCODE = "PINCODE";
    private static final String SEARCH_TYPE_RANGE = "RANGE";
    private PrefManager prefManager;

    int sectionCounter = 0;
    ParentSectionAdapter parentSectionAdapter;
    List<ParentSectionModel> parentSectionModelList;
     SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView  searchRecyclerView;
    DialogLoading dialogLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college);
        // The request methods below show this dialog before sending and dismiss it in their
        // callbacks.
        dialogLoading=new DialogLoading(this);
        prefManager = new PrefManager(this);
        LinearLayout collegeHomeContainer= findViewById(R.id.collegeHomeContainer);
        LinearLayout searchContainer= findViewById(R.id.searchContainer);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        findViewById(R.id.backBtn2).setOnClickListener(v -> finish());
        searchET = findViewById(R.id.searchET);
        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        TextView setLocationTV = findViewById(R.id.setLocationTV);
        // Shows the address held in PrefManager; the range search and random list send the
        // latitude and longitude stored alongside it.
        setLocationTV.setText(prefManager.getFullAddress());

        // Tapping the bar opens SearchActivity with SEARCH_TYPE set to COLLEGE instead of
        // searching here.
        findViewById(R.id.search_bar).setOnClickListener(v->{
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("SEARCH_TYPE","COLLEGE");
            startActivity(intent);
        });
        // The slider loads in both modes, independently of the list requests.
        setSlider();
        searchRecyclerView = findViewById(R.id.collegeSearchRecycler);
        collegeRecyclerView = findViewById(R.id.collegeRecyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        parentSectionModelList = new ArrayList<>();
        // One adapter over one list backs both recyclers, so only the active mode fills it: the
        // random list at home, the search pages in search mode.
        parentSectionAdapter = new ParentSectionAdapter(this, parentSectionModelList,(child)->{
            Intent intent = new Intent(this, OrganizationDetailsActivity.class);
            intent.putExtra("COLLEGE_ID", child.getCollegeId());
            startActivity(intent);
        });

        // With nested scrolling off, scroll gestures go to the enclosing NestedScrollView, whose
        // scroll listener below does the paging.
        searchRecyclerView.setNestedScrollingEnabled(false);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchRecyclerView.setAdapter(parentSectionAdapter);

        collegeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        collegeRecyclerView.setAdapter(parentSectionAdapter);

        // These extras decide the mode; if the search type extra is absent or matches neither
        // value, searchType stays empty and the screen runs in home mode.
        String dialogSearch =  getIntent().getStringExtra("DIALOG_SEARCH_TYPE");
        searchRadius =  getIntent().getStringExtra("DIALOG_SEARCH_KM");
        searchPincode =  getIntent().getStringExtra("DIALOG_SEARCH_PINCODE");

        // The text is set before setupSearchFunctionality adds its watcher, so filling the box
        // here does not fire a second search on top of the first fetch below.
        if (searchPincode != null && !searchPincode.isEmpty()) {
            searchET.setText(searchPincode);
        }

        if(Objects.equals(dialogSearch, "DIALOG_SEARCH_BY_RANGE")) {
            searchType = SEARCH_TYPE_RANGE;
        }else if(Objects.equals(dialogSearch, "DIALOG_SEARCH_BY_PINCODE")) {
            searchType = SEARCH_TYPE_PINCODE;
        }
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // Paging applies only in search mode and only when no request is running and
                    // more pages remain.
                    if (searchType.isEmpty() || isLoading || isLastPage) return;

                    View view = v.getChildAt(0);
                    int totalHeight = view.getHeight();
                    // For example, a 1000 px viewport scrolled to 1500 gives 2500, which reaches
                    // 80% of 3000 px of content (2400), so the next page is fetched.
                    int currentScroll = v.getHeight() + scrollY;

                    // Check if we should load more
                    if (currentScroll >= totalHeight * 0.8) {
                        fetchCollegeList(currentPage + 1);
                    }
                });

             // Empties the shared list first, because both fetch methods append to it rather than
             // replace it.
             swipeRefreshLayout.setOnRefreshListener(() -> {
            collegeList.clear();
            parentSectionModelList.clear();
            parentSectionAdapter.notifyDataSetChanged();

            if (searchType.isEmpty()) {
                fetchRandomCollegeList();
            } else {
                currentPage = 1;
                isLastPage = false;
                fetchCollegeList(currentPage);
            }
            // The spinner is stopped as soon as the request is queued; the response handlers stop
            // it again only if it is still showing.
            swipeRefreshLayout.setRefreshing(false);
        });

        // Exactly one of the two containers is hidden, matching the mode, and only that mode's
        // request runs at start.
        if (!searchType.isEmpty()) {
            fetchCollegeList(currentPage);
            collegeHomeContainer.setVisibility(View.GONE);
        } else {
            searchContainer.setVisibility(View.GONE);
            fetchRandomCollegeList();
        }

        setupSearchFunctionality();
    }

    private void setupSearchFunctionality() {
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchPincode = s.toString().trim();
                // Fires on every edit while the trimmed text has at least MIN_SEARCH_LENGTH (6)
                // characters. Shorter text sends nothing. A new search starts again from page 1
                // on an empty list, as a refresh does.
                if (searchPincode.length() >= MIN_SEARCH_LENGTH) {
                    parentSectionModelList.clear();
                    parentSectionAdapter.notifyDataSetChanged();
                    currentPage = 1;
                    isLastPage = false;
                    fetchCollegeList(currentPage);
                }
            }
        });
    }

    /**
     * Requests one page of search results and appends its sections to the shared list, so callers
     * that start a new search must clear the list and reset currentPage first. The page number is
     * captured by the request and also sent in its parameters; the other search inputs are read
     * from fields inside getParams.
     */
    void fetchCollegeList(int page) {
        dialogLoading.show();
        // Search pages cannot be dismissed by the user; the random list below uses a cancelable
        // dialog.
        dialogLoading.setDialogCancelable(false);
        // Set before the request is queued and cleared in each callback path, success, empty,
        // parse failure and network error.
        isLoading = true;
        // Every request goes through the app's one queue.
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.COLLEGE_LIST_URL, response -> {
            Log.d("COLLEGE_RESPONSE", response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // The response is expected as data with total_page, total_data and a records
                // array; a missing key throws and lands in the catch below.
                int totalPages = dataObject.getInt("total_page");
                int totalData = dataObject.getInt("total_data");
                JSONArray recordArray = dataObject.getJSONArray("records");

                // An empty page ends paging; the toast is shown only when the very first page is
                // empty, not when later pages run out.
                if (totalData == 0 || recordArray.length() == 0) {
                    if (page == 1) {
                        Toast.makeText(this, "No colleges found!", Toast.LENGTH_SHORT).show();
                    }
                    isLastPage = true;
                    isLoading = false;
                    if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
                    return;
                }

                // A local counter, so grouping restarts on every page and each page opens with a
                // four-item section.
                int sectionCounter = 0;
                List<ChildSectionModel> childSectionModelList = new ArrayList<>();

                for (int i = 0; i < recordArray.length(); i++) {
                    JSONObject obj = recordArray.getJSONObject(i);
                    // The card type follows the section being filled: even sections take half
                    // cards, odd sections vertical cards.
                    int viewType = (sectionCounter % 2 == 0) ? ChildSectionModel.HALF_CARD_2 : ChildSectionModel.VERTICAL_CARD;

                    // id, name and location are required and throw if absent; the other fields
                    // fall back to defaults, and every card gets the same fixed rating text.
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

                    // Sections alternate between 4 items (type 2) and 3 items (type 4)
                    if (sectionCounter % 2 == 0 && childSectionModelList.size() == 4) {
                        // Titles number from the shared list's size, so sections keep counting
                        // across pages instead of restarting at 1. The child list is copied
                        // because it is cleared and reused right after.
                        parentSectionModelList.add(new ParentSectionModel(ParentSectionModel.STAGGERED_2, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(childSectionModelList)));
                        childSectionModelList.clear();
                        sectionCounter++;
                    } else if (sectionCounter % 2 == 1 && childSectionModelList.size() == 3) {
                        parentSectionModelList.add(new ParentSectionModel(ParentSectionModel.VERTICAL_LAYOUT, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(childSectionModelList)));
                        childSectionModelList.clear();
                        sectionCounter++;
                    }
                }

                // Add any remaining items
                if (!childSectionModelList.isEmpty()) {
                    // With limit 10: items 1 to 4 close section 1 (staggered), 5 to 7 close
                    // section 2 (vertical), and 8 to 10 are left over with the counter at 2, so
                    // they form a three-item staggered section.
                    int sectionType = (sectionCounter % 2 == 0) ? ParentSectionModel.STAGGERED_2 : ParentSectionModel.VERTICAL_LAYOUT;
                    parentSectionModelList.add(new ParentSectionModel(sectionType, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(childSectionModelList)));
                }

                Log.d("COLLEGE_DATA_RESPONSE", response);
                parentSectionAdapter.notifyDataSetChanged();
                // Updated only after the page parsed, so the scroll listener's next request is
                // currentPage + 1 of a page that loaded.
                currentPage = page;
                isLoading = false;
                // Compares against the total_page value of this response; a page at or beyond it
                // ends paging.
                if (currentPage >= totalPages) {
                    isLastPage = true;
                }

                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ParsingError: ", e.getMessage());
                Toast.makeText(this, "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                // Cleared here too, so a page that failed to parse does not stop the scroll
                // listener from asking for pages again.
                isLoading = false;
            }
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }, error -> {
            Log.e("API_ERROR", error.toString());
            Toast.makeText(this, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
            // Unlike the success path, the error path leaves isLastPage and currentPage as they
            // were, so scrolling retries the same page.
            isLoading = false;
            dialogLoading.dismiss();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read from PrefManager each time Volley asks for headers, not
                // captured when the request is built.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the request body, so searchType, searchPincode
                // and searchRadius are read then rather than when fetchCollegeList was called.
                Map<String, String> params = new HashMap<>();
                params.put("limit", String.valueOf(limit));
                params.put("page", String.valueOf(page));

                // Range searches send the saved coordinates with the radius from the Intent;
                // pincode searches send only the typed or passed pincode; with neither type only
                // limit and page go out.
                if (SEARCH_TYPE_RANGE.equals(searchType)) {
                    params.put("latitude", prefManager.getLatitude());
                    params.put("longitude", prefManager.getLongitude());
                    params.put("radius", searchRadius);
                } else if (SEARCH_TYPE_PINCODE.equals(searchType)) {
                    params.put("pincode", searchPincode);
                }
                Log.d("ParamDebug", params.toString());
                return params;
            }

        };
        queue.add(stringRequest);
    }
    /**
     * Loads the home-mode list in one request, with no paging, and appends its sections to the
     * shared list; the refresh handler clears the list before calling this again.
     */
    private void fetchRandomCollegeList() {
        dialogLoading.show();
        // Here the loading dialog can be dismissed by the user, while search pages block until
        // their request ends.
        dialogLoading.setDialogCancelable(true);
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.RANDOM_COLLEGE_URL,
                response -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        // This response holds the records directly in a data array, unlike the
                        // search response's data.records with page totals.
                        JSONArray dataArray = object.getJSONArray("data");

                        // Grouping follows the same four-then-three pattern as fetchCollegeList,
                        // starting from a staggered section each call.
                        int sectionCounter = 0;
                        List<ChildSectionModel> childSectionModelList = new ArrayList<>();

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            int viewType = (sectionCounter % 2 == 0) ? ChildSectionModel.HALF_CARD_2 : ChildSectionModel.VERTICAL_CARD; // half cards in 4-item sections, vertical cards in 3-item sections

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

                            // Sections alternate between 4 items (type 2) and 3 items (type 4)
                            if (sectionCounter % 2 == 0 && childSectionModelList.size() == 4) {
                                parentSectionModelList.add(new ParentSectionModel(ParentSectionModel.STAGGERED_2, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(childSectionModelList)));
                                childSectionModelList.clear();
                                sectionCounter++;
                            } else if (sectionCounter % 2 == 1 && childSectionModelList.size() == 3) {
                                parentSectionModelList.add(new ParentSectionModel(ParentSectionModel.VERTICAL_LAYOUT, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(childSectionModelList)));
                                childSectionModelList.clear();
                                sectionCounter++;
                            }
                        }

                        // Add any remaining items
                        if (!childSectionModelList.isEmpty()) {
                            int sectionType = (sectionCounter % 2 == 0) ? ParentSectionModel.STAGGERED_2 : ParentSectionModel.VERTICAL_LAYOUT;
                            parentSectionModelList.add(new ParentSectionModel(sectionType, "College Section " + (parentSectionModelList.size() + 1), new ArrayList<>(childSectionModelList)));
                        }

                        Log.d("COLLEGE_DATA_RESPONSE", response);
                        parentSectionAdapter.notifyDataSetChanged();

                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("ParsingError: ", e.getMessage());
                        Toast.makeText(this, "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        // On a parse error nothing is added to the list, so the home recycler
                        // keeps whatever it already showed.
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                    }
                }, error -> {
            Log.e("API_ERROR", error.toString());
            Toast.makeText(this, "Error: " + error, Toast.LENGTH_SHORT).show();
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
                Map<String, String> params = new HashMap<>();
                params.put("latitude", prefManager.getLatitude());
                params.put("longitude", prefManager.getLongitude());
                // The random list always uses a fixed 10 around the saved location, regardless of
                // any radius passed in the Intent.
                params.put("radius", "10");
                return params;
            }
        };
        queue.add(stringRequest);
    }




    /**
     * Requests the banner images and, once they arrive, fills and starts the auto-cycling slider;
     * on a parse error the slider is left as it is, and a network error only shows a toast.
     */
    public void setSlider(){

        RequestQueue requestQueue = AppRequestQueue.get(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.SLIDER_URL, response->{
            Log.d("SLIDER_DEBUG", response);
            try {

                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataObject = jsonObject.getJSONObject("data");

                // Slider records sit under data.record; each needs both image and url, and a
                // missing one throws and leaves the slider without an adapter.
                JSONArray recordArray = dataObject.getJSONArray("record");
                List<SliderModel> sliderModelList = new ArrayList<>();

                for (int i = 0; i < recordArray.length(); i++) {
                    JSONObject sliderObj = recordArray.getJSONObject(i);
                    sliderModelList.add(new SliderModel(
                            sliderObj.getString("image"),
                            sliderObj.getString("url")
                    ));
                }

                SliderView sliderView = findViewById(R.id.imageSlider);

                // Adjust height based on aspect ratio (e.g. width/height = 2.5)
                sliderView.post(() -> {
                    int width = sliderView.getWidth();               // Full width of slider
                    // For example, a slider measured at 1000 px wide gets a height of 400 px; the
                    // post defers this until layout has given the view its width.
                    int height = (int)(width / 2.5);                 // Calculate height for 2.5:1 aspect ratio

                    android.view.ViewGroup.LayoutParams params = sliderView.getLayoutParams();
                    params.height = height;
                    sliderView.setLayoutParams(params);
                });

                // Set adapter and behavior
                sliderView.setSliderAdapter(new SliderAdapter(this, sliderModelList));
                sliderView.setIndicatorAnimation(IndicatorAnimationType.COLOR);
                sliderView.setSliderTransformAnimation(SliderAnimations.ZOOMOUTTRANSFORMATION);
                sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
                // Each banner stays for 4 seconds before the slider moves on, going back and forth
                // rather than wrapping.
                sliderView.setScrollTimeInSec(4);
                sliderView.startAutoCycle();

            }catch (Exception e){

                // Parse failures are only logged; unlike the list requests, no toast is shown.
                Log.d("SLIDER_DEBUG", e.getMessage());
            }

        }, error -> {
            Toast.makeText(this, "slider not loaded!!!", Toast.LENGTH_SHORT).show();
        }){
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
                // The fixed slider_type value picks which set of banners the server returns for
                // this screen.
                params.put("slider_type", "2");
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

}
