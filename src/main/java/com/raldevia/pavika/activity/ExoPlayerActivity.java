package com.raldevia.pavika.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.raldevia.pavika.R;

/**
 * Plays the single URL passed as the "VIDEO_URL" extra in forced landscape with the system bars
 * hidden. The screen closes immediately when the URL is missing.
 */
public class ExoPlayerActivity extends AppCompatActivity {

    private ExoPlayer player;
    private PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        hideSystemUI();
        // FLAG_SECURE keeps this window's content out of screenshots and screen recordings.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        setContentView(R.layout.activity_exo_player);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        String VIDEO_URL = getIntent().getStringExtra("VIDEO_URL");

        RelativeLayout titleContainer = findViewById(R.id.titleContainer);
        TextView tvTitle = findViewById(R.id.tv_title);
        playerView = findViewById(R.id.player_view);

        tvTitle.setText("My Video Title");
        // The title bar starts hidden. From then on it is shown only while the playback controls
        // are visible.
        titleContainer.setVisibility(View.GONE);

        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                titleContainer.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
            }
        });

        playerView.setShowNextButton(false);
        playerView.setShowPreviousButton(false);

        // A null or empty URL finishes the activity without loading any media. The player was
        // already built, so onDestroy still has one to release.
        if (VIDEO_URL != null && !VIDEO_URL.isEmpty()) {
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(VIDEO_URL));
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback paused in onStop goes on when the screen is shown again.
        if (player != null) {
            player.play();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is only paused here, so the screen still has it when the user comes back.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset stop a second call from releasing the same player twice.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void hideSystemUI() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again by
        // themselves.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }
}
