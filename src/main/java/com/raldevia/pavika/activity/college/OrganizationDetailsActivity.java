/*
 * Shows one college's profile screen. It reads the college id from the launching intent, posts it
 * to the college detail endpoint with the user's bearer token, and fills the header views, the
 * distance from the user's stored location and four lists from the JSON reply. All of the filling
 * happens inside the Volley response callback, which runs on the main thread, so every view field
 * must already be bound in onCreate before the request is queued. A loading dialog opens before
 * the request and is closed on success, on a parse failure or on a network error. Each list's card
 * is shown only when its JSON array has entries.
 */
package com.raldevia.pavika.activity.college;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.PhotoViewActivity;
import com.raldevia.pavika.adapter.CourseAdapter;
import com.raldevia.pavika.adapter.DepartmentAdapter;
import com.raldevia.pavika.adapter.GalleryAdapter;
import com.raldevia.pavika.adapter.TeacherAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.CourseModel;
import com.raldevia.pavika.model.DepartmentModel;
import com.raldevia.pavika.model.GalleryModel;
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
import org.json.JSONObject;

/**
 * View references are looked up once in onCreate, and the string fields keep values from the last
 * response so that click listeners can read them later.
 */
public class OrganizationDetailsActivity extends AppCompatActivity {

    private ImageView imageLogo, bannerImageIV;
    private TextView nameTV, addressTV, landmarkTV, distanceTV, stateTV, districtTV, pincodeTV;
    private TextView sinceTV, collegeCodeTV;
    private TextView cityTV;
    private RecyclerView departmentRecyclerView, galleryRecyclerView, courseRecyclerView;
    PrefManager prefManager;
    /**
     * Both stay empty until a successful response sets them; the map button gets a listener only
     * when both are non-empty.
     */
    String latitudeStr = "", longitudeStr = "";
    /**
     * The click listeners read these fields when the view is tapped, not when the listener is
     * created.
     */
    String logoUrl = "", bannerUrl = "";
    private RecyclerView teacherRecycler;

    /**
     * The views must be bound before showCollegeDetailsAPI runs, because its callback writes
     * straight into these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_details);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        prefManager = new PrefManager(this);


        imageLogo = findViewById(R.id.imageLogo);
        bannerImageIV = findViewById(R.id.bannerImageIV);
        nameTV = findViewById(R.id.nameTV);
        addressTV = findViewById(R.id.addressTV);
        distanceTV = findViewById(R.id.distanceTV);
        stateTV = findViewById(R.id.stateTV);
        districtTV = findViewById(R.id.districtTV);
        landmarkTV = findViewById(R.id.landmarkTV);
        pincodeTV = findViewById(R.id.pincodeTV);
        sinceTV = findViewById(R.id.sinceTV);
        cityTV = findViewById(R.id.cityTV);
        collegeCodeTV = findViewById(R.id.collegeCodeTV);
        departmentRecyclerView = findViewById(R.id.departmentRecyclerView);
        courseRecyclerView = findViewById(R.id.courseRecyclerView);
        galleryRecyclerView = findViewById(R.id.galleryRecyclerView);
        teacherRecycler = findViewById(R.id.teacherRecycler);
        // The extra is read once and passed unchanged as the request's id parameter.
        String collegeId = getIntent().getStringExtra("COLLEGE_ID");
        showCollegeDetailsAPI(collegeId);
    }

    /**
     * Location.distanceBetween writes metres into results[0], and dividing by 1000 gives
     * kilometres, so 2500 m becomes 2.5. The start point comes from the latitude and longitude
     * strings stored in PrefManager, and a non-numeric stored value throws NumberFormatException.
     */
    public double getDistance(double endLat, double endLng) {
        float[] results = new float[1];
        Location.distanceBetween(Double.parseDouble(prefManager.getLatitude()), Double.parseDouble(prefManager.getLongitude()), endLat, endLng, results);
        return results[0] / 1000.0f;
    }


    /**
     * Builds a form POST carrying the college id and queues it. The response lambda parses the
     * reply and fills the screen section by section, in the order header, location, images,
     * classes, courses, gallery and teachers.
     */
    private void showCollegeDetailsAPI(String collegeId) {
        DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);
        RequestQueue requestQueue = AppRequestQueue.get(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.COLLEGE_DETAIL_URL, response -> {
            try {

                Log.d("DETAILS_RESPONSE", response);
                JSONObject jsonObject = new JSONObject(response);
                // When success is false, nothing is filled, but the dialog is still dismissed
                // below.
                if (jsonObject.getBoolean("success")) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    nameTV.setText(data.getString("name"));
                    // The address line joins location and landmark with a comma. The landmark is
                    // also shown on its own in landmarkTV.
                    addressTV.setText(data.getString("location") + ", " + data.getString("landmark"));
                    stateTV.setText(data.getString("state_name"));
                    districtTV.setText(data.getString("district_name"));
                    landmarkTV.setText(data.getString("landmark"));
                    // getInt throws JSONException when pincode or established_year is missing or
                    // not numeric. Control then jumps to the catch block, and every later section
                    // stays unfilled.
                    pincodeTV.setText(data.getInt("pincode") + "");
                    // optString falls back to "NA" only for code and city; the other text keys are
                    // required by getString.
                    collegeCodeTV.setText(data.optString("code", "NA"));
                    cityTV.setText(data.optString("city", "NA"));
                    sinceTV.setText(data.getInt("established_year") + "");

                    latitudeStr = data.getString("latitude");
                    longitudeStr = data.getString("longitude");

                    // If either coordinate is empty, the distance text and the map button listener
                    // are both skipped.
                    if (!latitudeStr.isEmpty() && !longitudeStr.isEmpty()) {
                        double latitude = Double.parseDouble(latitudeStr);
                        double longitude = Double.parseDouble(longitudeStr);


                        // The distance is rounded to two decimals, so 3.456 shows as "3.46 km".
                        // The decimal separator follows the device's default locale.
                        String formattedDistance = String.format("%.2f km", getDistance(latitude, longitude));
                        distanceTV.setText(formattedDistance);

                        findViewById(R.id.mapBtn).setOnClickListener(v -> {
                            // The geo URI repeats the coordinates as both the map centre and the
                            // search query. The label in parentheses names the marker.
                            String uri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(Exam Location)";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                            // Open the location in a maps app if one can handle it
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                // Otherwise open the location in the browser
                                String url = "https://www.google.com/maps/search/?api=1&query=" + latitude + "," + longitude;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            }
                        });


                    }

                    // Both images are loaded even when their URL is empty. Only the tap-to-enlarge
                    // listeners depend on the URL being non-empty.
                    logoUrl = data.getString("image_url");
                    bannerUrl = data.getString("banner");

                    Glide.with(this).load(logoUrl).into(imageLogo);
                    Glide.with(this).load(bannerUrl).into(bannerImageIV);



                    if (!logoUrl.isEmpty()) {
                        imageLogo.setOnClickListener(v -> {
                            Intent intent = new Intent(this, PhotoViewActivity.class);
                            intent.putExtra("PHOTO_URL", logoUrl);
                            startActivity(intent);
                        });
                    }

                    if (!bannerUrl.isEmpty()) {
                        bannerImageIV.setOnClickListener(v -> {
                            Intent intent = new Intent(this, PhotoViewActivity.class);
                            intent.putExtra("PHOTO_URL", bannerUrl);
                            startActivity(intent);
                        });
                    }



                    // Each class entry becomes a DepartmentModel with its id, its name and the
                    // fixed tag "COLLEGE_DETAILS".
                    JSONArray classArray = data.getJSONArray("classes");
                    List<DepartmentModel> departmentModelList = new ArrayList<>();
                    for (int i = 0; i < classArray.length(); i++) {
                        JSONObject obj = classArray.getJSONObject(i);
                        departmentModelList.add(new DepartmentModel(obj.getInt("id"), obj.getString("name"), "COLLEGE_DETAILS"));
                    }
                    if (departmentModelList.isEmpty()) {
                        findViewById(R.id.classesCard).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.classesCard).setVisibility(View.VISIBLE);
                        // With horizontal orientation, the span count is the number of rows, so
                        // five classes fill three columns of two rows.
                        departmentRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
                        departmentRecyclerView.setAdapter(new DepartmentAdapter(this, departmentModelList));
                    }






                    JSONArray courseArray = data.getJSONArray("courses");
                    List<CourseModel> courseModelList = new ArrayList<>();
                    for (int i = 0; i < courseArray.length(); i++) {
                        JSONObject courseObj = courseArray.getJSONObject(i);
                        // Only is_purchased and type fall back to 0 when absent. Every other
                        // course key must be present, or parsing stops here.
                        courseModelList.add(new CourseModel(
                                courseObj.getInt("id"),
                                courseObj.getInt("organization_id"),
                                courseObj.getString("name"),
                                courseObj.getString("description"),
                                courseObj.getString("price"),
                                courseObj.getString("discount_price"),
                                courseObj.getString("image"),
                                courseObj.optInt("is_purchased", 0),
                                "ORGANIZATION_COURSE",
                                courseObj.optInt("type", 0)
                        ));
                    }

                    if (courseModelList.isEmpty()) {
                        findViewById(R.id.courseCard).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.courseCard).setVisibility(View.VISIBLE);
                        // One span in horizontal orientation gives a single scrolling row of
                        // courses.
                        courseRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
                        courseRecyclerView.setHasFixedSize(true);
                        courseRecyclerView.setAdapter(new CourseAdapter(this, courseModelList));
                    }


                    // Each gallery entry needs name, description and image_url.
                    JSONArray galleryArray = data.getJSONArray("gallery");
                    List<GalleryModel> galleryModelList = new ArrayList<>();
                    for (int i = 0; i < galleryArray.length(); i++) {
                        JSONObject obj = galleryArray.getJSONObject(i);
                        galleryModelList.add(new GalleryModel(obj.getString("name"), obj.getString("description"), obj.getString("image_url")));
                    }

                    if (galleryModelList.isEmpty()) {
                        findViewById(R.id.galleryCard).setVisibility(View.GONE);

                    } else {
                        findViewById(R.id.galleryCard).setVisibility(View.VISIBLE);
                        // In vertical orientation the span count is the number of columns, so
                        // seven images fill three rows of three, two, two or similar depending on
                        // item heights.
                        galleryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                        galleryRecyclerView.setHasFixedSize(true);
                        galleryRecyclerView.setAdapter(new GalleryAdapter(this, galleryModelList));
                    }




                    // Each teacher's image is stored as a relative path, so it is prefixed with a
                    // fixed base URL. The last constructor argument is always 1.
                    JSONArray teacherArray = data.getJSONArray("teachers");
                    List<TeacherModel> teacherModelList = new ArrayList<>();
                    for (int i = 0; i < teacherArray.length(); i++) {
                        JSONObject object = teacherArray.getJSONObject(i);
                        teacherModelList.add(new TeacherModel(object.getInt("id"),
                                object.getString("name"),
                                object.getString("email"),
                                "https://api.example/backend/public/" + object.getString("image"),
                                object.getString("type_name"),
                                1)
                        );
                    }
                    // Only the faculty heading is hidden when the list is empty. The recycler
                    // itself stays visible without an adapter.
                    if (teacherModelList.isEmpty()) {
                        findViewById(R.id.facultyTV).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.facultyTV).setVisibility(View.VISIBLE);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                        teacherRecycler.setLayoutManager(layoutManager);
                        teacherRecycler.setHasFixedSize(true);
                        teacherRecycler.setAdapter(new TeacherAdapter(this, teacherModelList));
                    }
                }

                // The dialog is dismissed here on the normal path. The catch block and the error
                // listener dismiss it on the other two paths, and isShowing prevents a second
                // dismiss.
                if (dialogLoading.isShowing()) dialogLoading.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
                if (dialogLoading.isShowing()) dialogLoading.dismiss();
            }
        }, error -> {
            if (dialogLoading.isShowing()) dialogLoading.dismiss();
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
                map.put("id", collegeId);
                return map;
            }
        };
        // The request runs asynchronously, so onCreate returns before any view is filled.
        requestQueue.add(stringRequest);
    }


}
