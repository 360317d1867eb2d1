package com.raldevia.pavika.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevia.pavika.activity.login.LoginActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.razorpay.RazorpayGateway;
import com.raldevia.pavika.services.PrefManager;

/**
 * The launcher. Opens MainActivity for a user who is logged in, the next onboarding step for one
 * who has set a password but not finished onboarding, and LoginActivity for anyone else.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RazorpayGateway.initRazorpay(this);

        PrefManager prefManager = new PrefManager(this);
        Intent intent;
        if (prefManager.getIsLogin()) {
            intent = new Intent(this, MainActivity.class);
        } else if (prefManager.getIsPasswordEnter()) {
            intent = new Intent(this, FragmentsActivity.class);
            if (!prefManager.getIsRollEnter()) {
                intent.putExtra("fragment", FragmentsAdapter.INTRO_USER_ROLL);
            } else if (!prefManager.getIsGoalEnter()) {
                intent.putExtra("fragment", FragmentsAdapter.INTRO_USER_GOAL);
            } else {
                intent.putExtra("fragment", FragmentsAdapter.INTRO_USER_FAVOURITE);
            }
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
