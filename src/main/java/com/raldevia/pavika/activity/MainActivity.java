/*
 * Hosts a bottom navigation bar that shows one fragment at a time in the frame layout, chosen by
 * the menu item id held in currentFragmentId. Every tab switch goes through navigateToFragment,
 * which records the id, loads the cached or newly made fragment and then moves the bar's
 * selection. The selection listener ignores an id equal to the current one, so that last step does
 * not loop back. The id survives recreation, a back press leads to the home tab before leaving,
 * and each resume calls the login-token and location services.
 */
package com.raldevia.pavika.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.raldevia.pavika.R;
import com.raldevia.pavika.fragment.BatchFragment;
import com.raldevia.pavika.fragment.HomeFragment;
import com.raldevia.pavika.fragment.ProfileFragment;
import com.raldevia.pavika.fragment.channel.ChannelFragment;
import com.raldevia.pavika.services.GetFusedLocation;
import com.raldevia.pavika.services.NewDeviceLogin;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private static final String CURRENT_FRAGMENT_KEY = "current_fragment";
    private static final int DEFAULT_FRAGMENT_ID = R.id.menu_home;

    private BottomNavigationView navigation;

    /**
     * Starts at the home tab and is overwritten from saved state in onCreate; every navigation
     * path reads and writes it.
     */
    private int currentFragmentId = DEFAULT_FRAGMENT_ID;
    private OnBackPressedCallback onBackPressedCallback;

    private ActivityResultLauncher<String> notificationPermissionLauncher;

    /**
     * Holds one fragment per menu id so that going back to a tab reuses its instance; emptied in
     * onDestroy and by clearFragmentCache.
     */
    private final Map<Integer, Fragment> fragmentCache = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState != null) {
            // Restores the tab shown before the activity was recreated; a bundle without the key
            // falls back to home.
            currentFragmentId = savedInstanceState.getInt(CURRENT_FRAGMENT_KEY, DEFAULT_FRAGMENT_ID);
        }

        // Order matters: setupNavigation needs the navigation view found first, and
        // setupPermissions registers its result launcher here in onCreate, before the activity is
        // started, as the Activity Result API requires.
        initializeViews();
        setupNavigation();
        setupBackPressHandling();
        setupPermissions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_FRAGMENT_KEY, currentFragmentId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to the app repeats both calls.
        NewDeviceLogin.fetchNewUserToken(this);
        GetFusedLocation.getLocation(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the fragment references and detaches the listener and back callback so none of
        // them is held past this activity.
        fragmentCache.clear();
        if (navigation != null) {
            navigation.setOnItemSelectedListener(null);
        }
        if (onBackPressedCallback != null) {
            onBackPressedCallback.remove();
        }
    }

    private void initializeViews() {
        navigation = findViewById(R.id.navigation);
    }

    private void setupNavigation() {
        // The fragment is loaded directly and the selection is set before the listener is
        // attached, so this first setSelectedItemId triggers no navigation.
        loadFragment(getFragment(currentFragmentId));
        navigation.setSelectedItemId(currentFragmentId);
        navigation.setOnItemSelectedListener(item -> {
            int selectedId = item.getItemId();
            // Reselecting the current tab does nothing; returning true still lets the bar show the
            // item as selected.
            if (currentFragmentId != selectedId) {
                navigateToFragment(selectedId);
            }
            return true;
        });
    }

    private void setupBackPressHandling() {
        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackNavigation();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    private void handleBackNavigation() {
        // On any tab other than home, back goes to home. On home, the callback is switched off for
        // one dispatch so the next back handler runs, by default the activity's own, and is then
        // switched on again for later presses.
        if (currentFragmentId != DEFAULT_FRAGMENT_ID) {
            navigateToFragment(DEFAULT_FRAGMENT_ID);
        } else {
            onBackPressedCallback.setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
            onBackPressedCallback.setEnabled(true);
        }
    }

    private void setupPermissions() {
        notificationPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                        this::handleNotificationPermissionResult);

        askNotificationPermission();
    }

    private void navigateToFragment(int fragmentId) {
        // The id is stored before setSelectedItemId, so the listener sees no change and does not
        // call back into this method.
        currentFragmentId = fragmentId;
        loadFragment(getFragment(fragmentId));
        navigation.setSelectedItemId(fragmentId);
    }

    private Fragment getFragment(int itemId) {
        if (fragmentCache.containsKey(itemId)) {
            return fragmentCache.get(itemId);
        }
        // createFragmentInstance returns a HomeFragment for any unmatched id, so an unknown id
        // gets its own cached home instance under that key.
        Fragment fragment = createFragmentInstance(itemId);
        if (fragment != null) {
            fragmentCache.put(itemId, fragment);
        }
        return fragment;
    }

    private Fragment createFragmentInstance(int itemId) {
        if (itemId == R.id.menu_home) {
            return new HomeFragment();
        }

        if (itemId == R.id.menu_batches) {
            return new BatchFragment();
        }

        if (itemId == R.id.menu_channel) {
            return new ChannelFragment();
        }

        if (itemId == R.id.menu_profile) {
            return new ProfileFragment();
        }

        return new HomeFragment();
    }

    private void loadFragment(Fragment fragment) {
        // No transaction is started once the activity is finishing or destroyed.
        if (fragment == null || isFinishing() || isDestroyed()) {
            return;
        }
        try {
            // commitAllowingStateLoss lets a switch go through even after state has been saved;
            // the fragment is tagged with its simple class name.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frameLayout, fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error loading screen", Toast.LENGTH_SHORT).show();
        }
    }

    private void askNotificationPermission() {
        // The POST_NOTIFICATIONS runtime permission exists only on Android 13 and later, and the
        // request is made only while it is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    private void handleNotificationPermissionResult(Boolean isGranted) {
        String message = isGranted ? "Notification Permission Granted ✅" : "Notification Permission Denied ❌";
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public int getCurrentFragmentId() {
        return currentFragmentId;
    }

    /**
     * Public way for other code to switch tabs; asking for the tab already shown is ignored.
     */
    public void navigateToTab(int fragmentId) {
        if (fragmentId != currentFragmentId) {
            navigateToFragment(fragmentId);
        }
    }

    public void setBackPressEnabled(boolean enabled) {
        if (onBackPressedCallback != null) {
            onBackPressedCallback.setEnabled(enabled);
        }
    }

    public boolean isOnHomeFragment() {
        return currentFragmentId == DEFAULT_FRAGMENT_ID;
    }

    public void navigateToHome() {
        if (!isOnHomeFragment()) {
            navigateToFragment(DEFAULT_FRAGMENT_ID);
        }
    }

    /**
     * With the cache empty, each tab builds a new fragment on its next visit; the fragment on
     * screen stays until it is replaced.
     */
    public void clearFragmentCache() {
        fragmentCache.clear();
    }
}
