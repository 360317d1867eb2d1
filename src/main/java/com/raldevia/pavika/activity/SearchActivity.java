/*
 * Shows the search screen: a search box with tappable recent-search chips, buttons that open range
 * and pincode search dialogs, and three horizontal carousels of service cards. The search type
 * from the launching intent goes to both dialogs and picks a short toast. Recent searches live
 * newest first in one list. That list is loaded from shared preferences, drawn as chips, capped to
 * what fits in two flexbox rows, and written back after each change. Every edit ends by
 * re-rendering the chips and saving the list.
 */
package com.raldevia.pavika.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.SearchServiceAdapter;
import com.raldevia.pavika.dialog.DialogPincodeSearch;
import com.raldevia.pavika.dialog.DialogRangeSearch;
import com.raldevia.pavika.model.SearchServiceModel;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {
    RecyclerView whatsNewRecycler, recentServiceRecycler, popularRecycler;
    SearchServiceAdapter searchServiceAdapter;
    List<SearchServiceModel> searchServiceModelList;
    /**
     * Newest search first; every chip and every saved value is built from this list's order.
     */
    private final LinkedList<String> recentSearches = new LinkedList<>();
    private TextView btnClear;
    private FlexboxLayout flexboxRecents;
    /**
     * Row cap for the chip area; chips past the second row are dropped from the list as well as
     * from the screen.
     */
    private final int MAX_LINES = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Back Button Listener
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        // Runs before the search type is checked, so the history chips are filled even on a launch
        // that then fails the check below.
        recentSearch();

        // Getting search type from SearchType selected before starting this activity
        String searchType = getIntent().getStringExtra("SEARCH_TYPE");
        if (searchType == null) {
            // A launch without SEARCH_TYPE stops here with an error, so the lambdas below can use
            // searchType without a null check.
            throw new AssertionError();
        }

        // Search by range
        findViewById(R.id.searchByRange).setOnClickListener(view -> {
            // The dialog is built on each tap and given the same searchType captured from the
            // intent.
            DialogRangeSearch dialogRangeSearch = new DialogRangeSearch(SearchActivity.this, searchType);
            dialogRangeSearch.show();
        });

        // Search by pincode
        findViewById(R.id.searchByPincode).setOnClickListener(view -> {
            DialogPincodeSearch dialogPincodeSearch = new DialogPincodeSearch(SearchActivity.this, searchType);
            dialogPincodeSearch.show();
        });

        if (searchType.equals("COURSE")) {
            Toast.makeText(this, "Course", Toast.LENGTH_SHORT).show();
        } else if (searchType.equals("COLLEGE")) {
            Toast.makeText(this, "College", Toast.LENGTH_SHORT).show();
        } else if (searchType.equals("COACHING")) {
            Toast.makeText(this, "Coaching", Toast.LENGTH_SHORT).show();
        } else {
            // Any type other than the three known values still builds the rest of the screen; only
            // this toast differs.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }

        // Initialize The recycler view
        whatsNewRecycler = findViewById(R.id.whatsNewRecycler);
        recentServiceRecycler = findViewById(R.id.recentServiceRecycler);
        popularRecycler = findViewById(R.id.popularRecycler);

        searchServiceModelList = new ArrayList<>();

        recentService();
        fetchWhatsNew();
        fetchPopularService();
    }

    // Recent Service
    private void recentService() {
        // Each carousel builds a fresh list of five models and its own adapter; the three lists
        // differ only in titles, the boolean and the final int (1, 2 or 3 here).
        List<SearchServiceModel> recentList = new ArrayList<>();
        recentList.add(new SearchServiceModel("Service 1", "https://via.placeholder.com/150", true, 1));
        recentList.add(new SearchServiceModel("Service 2", "https://via.placeholder.com/150", true, 1));
        recentList.add(new SearchServiceModel("Service 3", "https://via.placeholder.com/150", true, 1));
        recentList.add(new SearchServiceModel("Service 4", "https://via.placeholder.com/150", true, 1));
        recentList.add(new SearchServiceModel("Service 5", "https://via.placeholder.com/150", true, 1));

        // A horizontal LinearLayoutManager makes the cards scroll sideways in one row instead of
        // stacking.
        recentServiceRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recentServiceRecycler.setAdapter(new SearchServiceAdapter(this, recentList));
    }

    // WhatsNew
    private void fetchWhatsNew() {
        List<SearchServiceModel> whatsNewList = new ArrayList<>();
        whatsNewList.add(new SearchServiceModel("Whats New 1", "https://via.placeholder.com/150", true, 2));
        whatsNewList.add(new SearchServiceModel("Whats New 2", "https://via.placeholder.com/150", true, 2));
        whatsNewList.add(new SearchServiceModel("Whats New 3", "https://via.placeholder.com/150", false, 2));
        whatsNewList.add(new SearchServiceModel("Whats New 4", "https://via.placeholder.com/150", true, 2));
        whatsNewList.add(new SearchServiceModel("Whats New 5", "https://via.placeholder.com/150", true, 2));

        whatsNewRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        whatsNewRecycler.setAdapter(new SearchServiceAdapter(this, whatsNewList));
    }

    // popular service
    private void fetchPopularService() {
        List<SearchServiceModel> popularList = new ArrayList<>();
        popularList.add(new SearchServiceModel("Popular 1", "https://via.placeholder.com/150", true, 3));
        popularList.add(new SearchServiceModel("Popular 2", "https://via.placeholder.com/150", true, 3));
        popularList.add(new SearchServiceModel("Popular 3", "https://via.placeholder.com/150", false, 3));
        popularList.add(new SearchServiceModel("Popular 4", "https://via.placeholder.com/150", true, 3));
        popularList.add(new SearchServiceModel("Popular 5", "https://via.placeholder.com/150", true, 3));

        popularRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        popularRecycler.setAdapter(new SearchServiceAdapter(this, popularList));
    }


    /**
     * Must run after setContentView, since it looks up the chip container, clear button and search
     * box by id.
     */
    private void recentSearch() {
        // data-set Initialization
        flexboxRecents = findViewById(R.id.flexboxRecents);
        btnClear = findViewById(R.id.btnClear);


        // History is loaded before the first render so the chips show the saved searches at once.
        loadHistory();
        renderChips();

        // EditText Selection
        EditText searchEditText = findViewById(R.id.search_edit_text);

        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts either the keyboard's search action or a hardware Enter key-down; key-up
            // events of the same press fall through to return false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                String query = searchEditText.getText().toString().trim();
                // A blank or whitespace-only query is not stored, but the event is still consumed
                // below.
                if (!query.isEmpty()) {
                    addSearch(query);
                    searchEditText.setText(""); // clear after adding
                }
                return true;
            }
            return false;
        });

        btnClear.setOnClickListener(v -> {
            // Clearing saves an empty string, which loadHistory later reads as no searches.
            recentSearches.clear();
            saveHistory();
            renderChips();
        });
    }

    // Add new search to list
    private void addSearch(String search) {
        // Removing any equal entry first keeps the list free of duplicates and moves a repeat to
        // the front: with [b, a, c], adding a gives [a, b, c].
        recentSearches.remove(search); // remove if already exists
        recentSearches.addFirst(search); // add to top
        renderChips();
        saveHistory();
    }

    // Render Search Chips Dynamically
    private void renderChips() {
        // The whole chip set is rebuilt from recentSearches on every call, so views and list stay
        // in the same order.
        flexboxRecents.removeAllViews();  // clear and re-render

        for (String search : recentSearches) {
            Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.item_recent_chip, flexboxRecents, false);
            chip.setText(search);
            // Each lambda captures its own search string, so a chip's tap and close actions refer
            // to that chip's text even after later renders.
            chip.setOnClickListener(v -> Toast.makeText(this, "Clicked: " + search, Toast.LENGTH_SHORT).show());

            chip.setOnCloseIconClickListener(v -> {
                // Removes the first equal entry, which is the only one since addSearch keeps
                // entries unique.
                recentSearches.remove(search);
                saveHistory();
                renderChips();
            });

            flexboxRecents.addView(chip);
        }

        // After adding chips, trim extra if they span more than 2 lines
        flexboxRecents.post(() -> {
            // Dropping from the end keeps list and views aligned. With chips on three rows,
            // trailing chips go until the third row is empty. With no children left the count is
            // 0, so the loop always ends.
            while (getLineCount(flexboxRecents) > MAX_LINES) {
                // Remove last item
                if (!recentSearches.isEmpty()) {
                    recentSearches.removeLast();
                }
                // Remove last chip
                if (flexboxRecents.getChildCount() > 0) {
                    flexboxRecents.removeViewAt(flexboxRecents.getChildCount() - 1);
                }
            }
            // Saves after trimming so searches that did not fit are not restored on the next
            // launch.
            saveHistory();
        });
    }

    // Get how many lines FlexboxLayout is using
    private int getLineCount(FlexboxLayout flexbox) {
        // Counts a new row each time a child's top differs from the previous child's. Tops 0, 0,
        // 40, 40, 80 give 3 rows; no children give 0. Starting lastTop at -1 makes the first child
        // open row one.
        int lineCount = 0;
        int lastTop = -1;
        for (int i = 0; i < flexbox.getChildCount(); i++) {
            View child = flexbox.getChildAt(i);
            if (child.getTop() != lastTop) {
                lineCount++;
                lastTop = child.getTop();
            }
        }
        return lineCount;
    }

    // Save to SharedPreferences, newest first, one search a line: a string set keeps no order
    private void saveHistory() {
        SharedPreferences prefs = getSharedPreferences("search_history", MODE_PRIVATE);
        // An empty list is stored as an empty string rather than removed, so loadHistory takes the
        // newline format branch from then on.
        prefs.edit().putString("recent_searches", TextUtils.join("\n", recentSearches)).apply();
    }

    // Load from SharedPreferences
    private void loadHistory() {
        SharedPreferences prefs = getSharedPreferences("search_history", MODE_PRIVATE);
        // Null means the newline key was never written, which selects the older string-set key
        // below.
        String saved = prefs.getString("recent_searches", null);
        recentSearches.clear();
        if (saved == null) {
            // Searches saved before their order was kept come back in no particular order.
            recentSearches.addAll(prefs.getStringSet("recents", new LinkedHashSet<>()));
        } else if (!saved.isEmpty()) {
            // An empty saved value, as written after clearing, loads as no searches.
            recentSearches.addAll(Arrays.asList(saved.split("\n")));
        }
    }
}
