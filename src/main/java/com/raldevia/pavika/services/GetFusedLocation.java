/*
 * Finds the device position and saves it, plus a reverse-geocoded address, through PrefManager.
 * getLocation tries the fused client's cached last location; if that is null it asks for one fresh
 * fix, and if the cached lookup fails or the fresh fix is empty it reads LocationManager's last
 * known GPS or network fix. Each path that finds a location ends in setLocationData, which stores
 * the coordinates and starts a thread that stores address, pin code, city and state. Nothing is
 * returned, so callers read the results from PrefManager later.
 */
package com.raldevia.pavika.services;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GetFusedLocation {

    private static final int LOCATION_REQUEST_CODE = 101;

    public static void getLocation(final Activity activity) {
        final PrefManager prefManager = new PrefManager(activity);
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);

        // Without fine location permission it only shows the prompt and returns, storing nothing;
        // nothing here retries after the user grants it, so getLocation has to be called again.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
            return;
        }

        // The success listener is bound to the activity and is dropped if the activity stops
        // first. A null location means no cached fix rather than an error, so it leads to a fresh
        // request instead of the failure path.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(activity, location -> {
                    if (location != null) {
                        setLocationData(activity, location, prefManager);
                    } else {
                        requestCurrentLocation(activity, fusedLocationClient, prefManager);
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e("GetFusedLocation", "getLastLocation failed: " + e.getMessage());
                    // Fallback to LocationManager
                    getLocationFromLocationManager(activity, prefManager);
                });
    }

    private static void requestCurrentLocation(Activity activity, FusedLocationProviderClient fusedLocationClient, PrefManager prefManager) {
        // Asks for a single high-accuracy fix: setNumUpdates(1) ends the request after its first
        // result. Intervals are in milliseconds, 10000 being 10 s and 5000 being 5 s.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000)
                .setNumUpdates(1)
                .setFastestInterval(5000);

        // Checked again because requestLocationUpdates throws SecurityException without the
        // permission; if it is missing, this returns with no request and no fallback.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Results arrive on the main looper, so setLocationData and the LocationManager fallback
        // run on the UI thread; only geocoding moves off it.
        fusedLocationClient.requestLocationUpdates(locationRequest, new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                if (locationResult == null) return;
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    setLocationData(activity, location, prefManager);
                } else {
                    // Try LocationManager as fallback
                    getLocationFromLocationManager(activity, prefManager);
                }
                // Removing the callback once the fix is handled stops the client from holding this
                // callback and the activity it captures.
                fusedLocationClient.removeLocationUpdates(this);
            }
        }, Looper.getMainLooper());
    }

    /**
     * Last resort: reads only fixes the platform already has cached, GPS first and the network
     * provider only when GPS is disabled or has none. It never asks for a new fix, so it can end
     * with just a warning.
     */
    private static void getLocationFromLocationManager(Activity activity, PrefManager prefManager) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Location location = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (location != null) {
            setLocationData(activity, location, prefManager);
        } else {
            Log.w("GetFusedLocation", "LocationManager returned no last known location");
        }
    }

    /**
     * Coordinates are saved before geocoding starts, so they stay stored even if the address
     * lookup fails; for example 12.97 and 77.59 become the strings "12.97" and "77.59".
     */
    private static void setLocationData(Context context, Location location, PrefManager prefManager) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        prefManager.setLatitude(String.valueOf(latitude));
        prefManager.setLongitude(String.valueOf(longitude));
        // The geocoder may wait on the network, so it runs off the main thread.
        new Thread(() -> getAddressFromLocation(context, latitude, longitude)).start();

        // Log values for debugging
        Log.d("PremLongitude", latitude + " : " + longitude);
    }

    /**
     * Runs on its own thread with a new PrefManager on the same file. It asks for at most one
     * address, and when there is no result or an IOException it leaves the previously stored
     * address values as they were.
     */
    private static void getAddressFromLocation(Context context, double lat, double lng) {
        PrefManager prefManager = new PrefManager(context);
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);

                String fullAddress = address.getAddressLine(0);
                String village = address.getSubLocality();
                String city = address.getLocality();
                String district = address.getSubAdminArea();
                String state = address.getAdminArea();
                String country = address.getCountryName();
                String pincode = address.getPostalCode();

                // Only address, pin code, city and state are stored, while village, district and
                // country are only logged; the pin code goes to the PinCode key, not UserPincode.
                prefManager.setFullAddress(fullAddress);
                prefManager.setPinCode(pincode);
                prefManager.setUserCity(city);
                prefManager.setUserState(state);

                Log.d("LocationPrem", "Village: " + village);
                Log.d("LocationPrem", "City: " + city);
                Log.d("LocationPrem", "District: " + district);
                Log.d("LocationPrem", "State: " + state);
                Log.d("LocationPrem", "Country: " + country);
                Log.d("LocationPrem", "PinCode: " + pincode);
            } else {
                Log.w("GetFusedLocation", "No address found for location");
            }
        } catch (IOException e) {
            Log.e("GetFusedLocation", "Geocoder IOException: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
