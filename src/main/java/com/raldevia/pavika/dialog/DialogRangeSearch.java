/*
 * Shows a dialog that cannot be cancelled, where the user picks a search radius in kilometres with
 * a slider that is mirrored in an editable text field ending in " KM". The slider listener
 * rewrites the text. The text watcher parses typed digits, caps them at 30 and pushes the number
 * back into the slider, so the two controls stay in step. The find button opens the college,
 * coaching or course screen. It passes the radius string and a fixed search-type marker as extras,
 * then closes the dialog and finishes the host activity.
 */
package com.raldevia.pavika.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.coaching.CoachingActivity;
import com.raldevia.pavika.activity.college.CollegeActivity;
import com.raldevia.pavika.activity.course.CourseActivity;
import com.google.android.material.slider.Slider;

public class DialogRangeSearch extends Dialog{
    public Activity activity;
    /**
     * Chooses the target screen in the find handler; only "COLLEGE", "COACHING" and "COURSE" lead
     * anywhere, and any other value just shows a toast.
     */
    String searchType;

    public DialogRangeSearch(@NonNull Activity context,String searchType) {
        super(context);
        this.activity = context;
        this.searchType = searchType;
    }


    /**
     * Whole-number text of the slider's latest value, without the " KM" suffix, set at start and
     * on every slider move.
     */
    String sliderValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_range_search);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The back key and outside touches cannot close the dialog, so it ends only through the
        // dismiss or find button.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        EditText searchByRangeET = findViewById(R.id.searchByRangeET);
        Slider sliderBar = findViewById(R.id.sliderBar);

        // Set default value
        sliderValue = String.valueOf((int) sliderBar.getValue());
        // The text is set before the watcher is attached, so this first value does not feed back
        // into the slider.
        searchByRangeET.setText(sliderValue + " KM");

        // Update EditText when slider changes
        sliderBar.addOnChangeListener((slider, value, fromUser) -> {
            // Rounds the float slider value to a whole number; setting the text here fires the
            // watcher below, which sees the " KM" suffix and takes its normal branch.
            sliderValue = String.valueOf(Math.round(value));
            searchByRangeET.setText(sliderValue + " KM");
            // Places the cursor just before the suffix, for example at index 2 in "12 KM", so
            // typing edits the number.
            searchByRangeET.setSelection(searchByRangeET.getText().length() - " KM".length());
        });

        // Update slider when EditText changes
        searchByRangeET.addTextChangedListener(new TextWatcher() {
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString(); // Store previous text
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                // Entered when an edit broke the suffix, for example backspacing "12 KM" to "12
                // K": the digits "12" are kept and the text is rebuilt as "12 KM", and with no
                // digits left the value becomes 0.
                if (!input.endsWith(" KM")) {
                    // User deleted " KM", so rebuild the text from the digits
                    String numericOnly = input.replaceAll("\\D", "");
                    if (numericOnly.isEmpty()) {
                        numericOnly = "0";
                    }
                    // Read as a double, so a long run of digits is capped instead of overflowing.
                    int value = (int) Math.min(Double.parseDouble(numericOnly), 31);
                    // Example: "45" gives min(45, 31) = 31, which is then lowered to 30 here.
                    if (value > 30) value = 30; // Max cap

                    String fixedText = value + " KM";
                    searchByRangeET.removeTextChangedListener(this); // Avoid recursive loop
                    searchByRangeET.setText(fixedText);
                    searchByRangeET.setSelection(fixedText.length() - " KM".length()); // Put cursor before " KM"
                    searchByRangeET.addTextChangedListener(this); // Re-add listener

                    // The slider follows the rebuilt value.
                    sliderBar.setValue(value);

                } else {
                    // Normal case (user didn't delete " KM")
                    // Anything but digits before the suffix, such as a space, is dropped.
                    String number = input.replace(" KM", "").replaceAll("\\D", "");
                    // An empty number, as in " KM", changes nothing and leaves the slider where it
                    // was.
                    if (!number.isEmpty()) {
                        int value = (int) Math.min(Double.parseDouble(number), 31);
                        // Only an over-limit value rewrites the text, so "99 KM" becomes "30 KM";
                        // values up to 30 keep the typed text and only move the slider.
                        if (value > 30) {
                            value = 30;
                            String fixedText = value + " KM";
                            searchByRangeET.removeTextChangedListener(this);
                            searchByRangeET.setText(fixedText);
                            searchByRangeET.setSelection(fixedText.length() - " KM".length());
                            searchByRangeET.addTextChangedListener(this);
                        }
                        sliderBar.setValue(value);
                    }
                }
            }

        });

        // Dismiss Button
        findViewById(R.id.dismissBtn).setOnClickListener(v -> dismiss());

        // Find Button
        findViewById(R.id.findBtn).setOnClickListener(v -> {
            // The radius comes straight from the field's text before the suffix, for example "12"
            // from "12 KM", and is passed on as a string.
            String kmText = searchByRangeET.getText().toString().replace(" KM", "");
            Class<?> activityClass;
            String toastMessage;

            switch (searchType) {
                case "COLLEGE":
                    activityClass = CollegeActivity.class;
                    toastMessage = "Searching Colleges in " + kmText + " km";
                    break;
                case "COACHING":
                    activityClass = CoachingActivity.class;
                    toastMessage = "Searching Coaching in " + kmText + " km";
                    break;
                case "COURSE":
                    activityClass = CourseActivity.class;
                    toastMessage = "Searching Course in " + kmText + " km";
                    break;
                // An unknown type leaves the dialog open and starts nothing.
                default:
                    Toast.makeText(getContext(), "Invalid Search Type", Toast.LENGTH_SHORT).show();
                    return;
            }

            Intent intent = new Intent(activity, activityClass);
            intent.putExtra("DIALOG_SEARCH_KM", kmText);
            // The type extra is the same fixed marker for all three targets; only the activity
            // class differs.
            intent.putExtra("DIALOG_SEARCH_TYPE", "DIALOG_SEARCH_BY_RANGE");
            activity.startActivity(intent);
            // Closed first, so the finishing activity leaves no window behind.
            dismiss();
            activity.finish();
            // Shown after the host is finished, using the dialog's own context.
            Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
        });
    }


}
