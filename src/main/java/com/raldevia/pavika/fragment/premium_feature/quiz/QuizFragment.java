/*
 * Shows one quiz screen with a 30-second countdown drawn both as a circular progress ring and as a
 * number. The Next button opens the result screen in FragmentsActivity, and the timer neither
 * blocks nor triggers that. The timer is created in onCreateView and cancelled in onDestroyView,
 * so it lives exactly as long as the view it writes to.
 */
package com.raldevia.pavika.fragment.premium_feature.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public class QuizFragment extends Fragment {

    /**
     * Kept as a field so onDestroyView can reach it.
     */
    private CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);

        view.findViewById(R.id.backBtn).setOnClickListener(v -> requireActivity().finish());

        // Opens the result screen through FragmentsActivity, chosen by the QUIZ_RESULT value in
        // the "fragment" extra.
        view.findViewById(R.id.nextBtn).setOnClickListener(v -> startActivity(new Intent(getActivity(), FragmentsActivity.class).putExtra("fragment", FragmentsAdapter.QUIZ_RESULT)));

        CircularProgressIndicator progressIndicator = view.findViewById(R.id.circularProgress);
        TextView timerTV = view.findViewById(R.id.timerTV);
        // The maximum is 30 so that one progress unit equals one second of the countdown.
        progressIndicator.setMax(30);
        progressIndicator.setProgress(30);

        countDownTimer  = new CountDownTimer(30000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so 29,400 ms left shows 29. Ticks arrive only
                // while time remains, so this never writes 0 itself.
                int secondsUntilFinished = (int) (millisUntilFinished / 1000);
                progressIndicator.setProgressCompat(secondsUntilFinished, true);
                timerTV.setText(String.valueOf(secondsUntilFinished));
            }

            @Override
            public void onFinish() {
                // onFinish sets both widgets to 0, because the last tick leaves them at 1 or more.
                progressIndicator.setProgressCompat(0, true);
                timerTV.setText("0");
            }
        };
        countDownTimer.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer writes to this view's widgets, so it stops when they go.
        countDownTimer.cancel();
    }
}
