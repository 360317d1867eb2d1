package com.raldevia.pavika.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.raldevia.pavika.R;

/**
 * Shows the image at the "PHOTO_URL" extra full screen. The screen closes at once when the URL is
 * missing.
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        String PHOTO_URL = getIntent().getStringExtra("PHOTO_URL");
        if (PHOTO_URL == null || PHOTO_URL.isEmpty()) {
            finish();
            return;
        }

        ImageView photoView = findViewById(R.id.photoView);
        Glide.with(this).load(PHOTO_URL).into(photoView);
    }
}
