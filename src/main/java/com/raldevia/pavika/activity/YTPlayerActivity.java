/*
 * Plays one YouTube video, locked to landscape, in a window marked secure. The video string comes
 * from the VIDEO_URL extra and is loaded when the player reports ready. Without it the activity
 * finishes at once. On each resume the status bar is hidden in landscape and shown in portrait.
 */
package com.raldevia.pavika.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.raldevia.pavika.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class YTPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and display on non-secure screens while the video plays;
        // it is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_yt_player);

        // Getting data from previous activity
        String videoUrl = getIntent().getStringExtra("VIDEO_URL");

        // SET LANDSCAPE MODE
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Initialize The youtube player
        YouTubePlayerView youtubePlayerView = findViewById(R.id.youtube_player_view);
        // As a lifecycle observer the player view follows the activity's lifecycle, including
        // releasing the player when the activity is destroyed.
        getLifecycle().addObserver(youtubePlayerView);

        // Video Loader
        if (videoUrl != null && !videoUrl.isEmpty()) {
            youtubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    // The extra is handed to loadVideo as the video id, starting at second 0.
                    youTubePlayer.loadVideo(videoUrl, 0);
                }
            });
        }else{
            // With no video there is nothing to play, so the screen closes without attaching a
            // player listener.
            finish();
        }


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the bar state follows the orientation in effect each time the
        // screen returns.
        hideStatusBarIfLandscape();
    }

    private void hideStatusBarIfLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Window window = getWindow();
            WindowInsetsControllerCompat windowInsetsController =
                    new WindowInsetsControllerCompat(window, window.getDecorView());

            // Hide the status bar
            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
            // A swipe brings the status bar back briefly, after which it hides again.
            windowInsetsController.setSystemBarsBehavior(
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            );

        } else {
            // Show the status bar in portrait
            Window window = getWindow();
            WindowInsetsControllerCompat windowInsetsController =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            windowInsetsController.show(WindowInsetsCompat.Type.statusBars());

        }
    }

}
