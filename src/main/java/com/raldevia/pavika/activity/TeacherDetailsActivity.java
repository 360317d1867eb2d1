/*
 * Loads one teacher's profile from the server and fills the detail screen with it. The teacher id
 * and display name come from the launching intent; the name is shown at once in the toolbar. The
 * id is posted with the user's bearer token through the app's shared Volley queue, while a
 * non-cancelable loading dialog blocks the screen. On a successful response the image, text fields
 * and social buttons are filled in. Tapping the photo opens it full screen, and each social button
 * opens its link through openLink. Every response or error path dismisses the dialog.
 */
package com.raldevia.pavika.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherDetailsActivity extends AppCompatActivity {
    PrefManager prefManager;
    ShapeableImageView teacherImg;
    TextView teacherNameTV, qualificationTV, experienceTV, teacherType, expertTV;
    View whatsappBtn, youtubeBtn, facebookBtn, instagramBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_details);
        // Back button Listener
        findViewById(R.id.backBtn).setOnClickListener(v->finish());
        // =============================
        // Initialize the Shared Preference
        prefManager = new PrefManager(this);
        // =============================
        // Initialize the components
        teacherImg = findViewById(R.id.teacherImg);
        teacherNameTV = findViewById(R.id.teacherNameTV);
        qualificationTV = findViewById(R.id.qualificationTV);
        experienceTV = findViewById(R.id.experienceTV);
        teacherType = findViewById(R.id.teacherType);
        expertTV = findViewById(R.id.expertTV);
        whatsappBtn = findViewById(R.id.whatsappBtn);
        youtubeBtn = findViewById(R.id.youtubeBtn);
        facebookBtn = findViewById(R.id.facebookBtn);
        instagramBtn = findViewById(R.id.instagramBtn);

        // Fetching teacher ID
        int TEACHER_ID = getIntent().getIntExtra("TEACHER_ID", 0);

        String instructorName = getIntent().getStringExtra("TEACHER_NAME");
        TextView toolbarNameTV = findViewById(R.id.toolbarNameTV);
        // With no name passed, the toolbar keeps whatever text the layout gives it.
        if (instructorName != null && !instructorName.isEmpty()) {
            toolbarNameTV.setText(instructorName);
        }

        fetchTeacherDetails(TEACHER_ID);
    }

    private void fetchTeacherDetails(int teacherId) {
        DialogLoading dialogLoading = new DialogLoading(this);
        // Not cancelable, so the screen stays blocked until a response or error handler dismisses
        // it.
        dialogLoading.setDialogCancelable(false);
        dialogLoading.show();

        // ================================================
        // The app's Request Queue
        RequestQueue requestQueue = AppRequestQueue.get(this);
        // ================================================

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.TEACHER_DETAILS_URL, response -> {
            Log.d("TEACHER_DEBUG", response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getBoolean throws when the key is missing or not a boolean, which lands in the
                // catch block with the error toast.
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    // Each getString here throws when its key is absent. Fields set before that
                    // point stay on screen, and the rest are skipped for the catch block.
                    String imageUrl = data.getString("image");
                    data.getString("email");
                    data.getString("mobile");
                    Glide.with(this)
                            .load(imageUrl)
                            .into(teacherImg);

                    // ⭐ Open image full-screen on click
                    teacherImg.setOnClickListener(v -> {
                        // The listener captures imageUrl, so the photo screen gets the same
                        // address Glide loaded.
                        Intent intent = new Intent(this, PhotoViewActivity.class);
                        intent.putExtra("PHOTO_URL", imageUrl);
                        startActivity(intent);
                    });
                    teacherNameTV.setText(data.getString("name"));
                    qualificationTV.setText(data.getString("qualification"));
                    // The value is shown as sent followed by a fixed suffix: "5" becomes "5 Year
                    // Experience".
                    experienceTV.setText(data.getString("experience") + " Year Experience");
                    teacherType.setText(data.getString("type"));
                    expertTV.setText("Expertise in " + data.getString("expert"));


                    // Subjects
                    JSONArray subjectsArray = data.getJSONArray("subjects");
                    // Subject entries are only read and logged; no view is filled from them.
                    for (int i = 0; i < subjectsArray.length(); i++) {
                        JSONObject subject = subjectsArray.getJSONObject(i);
                        String subjectName = subject.getString("name");
                        String subjectImage = subject.getString("image");

                        Log.d("TEACHER_SUBJECT", subjectName + " -> " + subjectImage);
                    }

                    // Social Links
                    JSONArray socialLinks = data.getJSONArray("socialLinks");
                    // Matching is case-insensitive, and unlisted platforms are ignored. If a
                    // platform appears twice, the later entry's listener replaces the earlier one.
                    // Buttons are only made visible here, never hidden.
                    for (int i = 0; i < socialLinks.length(); i++) {
                        JSONObject link = socialLinks.getJSONObject(i);
                        String platform = link.getString("platform");
                        String url = link.getString("url");

                        Log.d("TEACHER_SOCIAL", platform + " : " + url);



                        // Each matched platform reveals one button and binds the link together
                        // with the package name of that platform's app.
                        if (platform.equalsIgnoreCase("Twitter")) {

                            whatsappBtn.setVisibility(View.VISIBLE);

                            whatsappBtn.setOnClickListener(v ->
                                    openLink(url, "com.twitter.android")
                            );

                        } else if (platform.equalsIgnoreCase("Youtube")) {

                            youtubeBtn.setVisibility(View.VISIBLE);

                            youtubeBtn.setOnClickListener(v ->
                                    openLink(url, "com.google.android.youtube")
                            );

                        } else if (platform.equalsIgnoreCase("Facebook")) {

                            facebookBtn.setVisibility(View.VISIBLE);

                            facebookBtn.setOnClickListener(v ->
                                    openLink(url, "com.facebook.katana")
                            );

                        } else if (platform.equalsIgnoreCase("Instagram")) {

                            instagramBtn.setVisibility(View.VISIBLE);

                            instagramBtn.setOnClickListener(v ->
                                    openLink(url, "com.instagram.android")
                            );
                        }
                    }
                }
                // Reached whether or not success was true, so a false success closes the loader
                // with no message.
                dialogLoading.dismiss();
            } catch (Exception e) {
                dialogLoading.dismiss();
                Toast.makeText(this, "Something went wrong, Try again!!!", Toast.LENGTH_SHORT).show();
            }
        }, volleyError -> {
            // String.valueOf keeps the log call from receiving a null message when the error has
            // none.
            Log.d("TEACHER_DEBUG", String.valueOf(volleyError.getMessage()));
            // Failure
            dialogLoading.dismiss();
            Toast.makeText(this, "Something went wrong, Try again!!!", Toast.LENGTH_SHORT).show();

        }) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                // The token is read from PrefManager when Volley builds the request, not when the
                // activity starts.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley form-encodes these params into the POST body, so teacher 42 is sent as
                // id=42.
                params.put("id", String.valueOf(teacherId));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    // Without the platform's app installed, the teacher's link opens in whatever else can show it.
    private void openLink(String url, String packageName) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setPackage limits the view intent to that one app; if it is not installed, startActivity
        // throws and the catch retries without a package.
        i.setPackage(packageName);
        try {
            startActivity(i);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

}
