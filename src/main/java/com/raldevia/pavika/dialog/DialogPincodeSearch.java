/*
 * Asks for a pincode and restarts the search in the college, coaching or course screen chosen by
 * searchType, which must be exactly COLLEGE, COACHING or COURSE. On find it opens that activity
 * with the typed pincode and a marker extra. It then closes the dialog and finishes the calling
 * activity, so the new screen replaces the caller on the back stack instead of sitting above it.
 */
package com.raldevia.pavika.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.coaching.CoachingActivity;
import com.raldevia.pavika.activity.college.CollegeActivity;
import com.raldevia.pavika.activity.course.CourseActivity;

public class DialogPincodeSearch extends Dialog {
    public Activity activity;
    public String searchType;

    public DialogPincodeSearch(Activity activity, String searchType) {
        super(activity);
        this.activity = activity;
        this.searchType = searchType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pincode_search);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Cannot be cancelled by the back button or by a touch outside; only the dismiss and find
        // buttons close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        EditText searchByPincodeET = findViewById(R.id.searchByPincodeET);

        // searchType must not be null, since equals here and the switch below are both called on
        // it.
        if (searchType.equals("COLLEGE")) {
            Toast.makeText(getContext(), "Searching Colleges in km", Toast.LENGTH_SHORT).show();
        } else if (searchType.equals("COACHING")) {
            Toast.makeText(getContext(), "Searching Coaching in  km", Toast.LENGTH_SHORT).show();
        } else if (searchType.equals("COURSE")) {
            Toast.makeText(getContext(), "Searching COURSE in  km", Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.dismissBtn).setOnClickListener(v -> dismiss());

        findViewById(R.id.findBtn).setOnClickListener(v -> {
            // Text is passed as typed; an empty field still starts a search with an empty pincode.
            String pincodeValue = searchByPincodeET.getText().toString();
            Class<?> targetActivity;
            String toastMsg;

            switch (searchType) {
                case "COLLEGE":
                    targetActivity = CollegeActivity.class;
                    toastMsg = "Searching Colleges in pincode " + pincodeValue;
                    break;
                case "COACHING":
                    targetActivity = CoachingActivity.class;
                    toastMsg = "Searching Coaching in pincode " + pincodeValue;
                    break;
                case "COURSE":
                    targetActivity = CourseActivity.class;
                    toastMsg = "Searching Course in pincode " + pincodeValue;
                    break;
                default:
                    // Any other search type stops here without starting an activity or closing the
                    // dialog.
                    Toast.makeText(getContext(), "Invalid Search Type", Toast.LENGTH_SHORT).show();
                    return;
            }

            Intent intent = new Intent(activity, targetActivity);
            // Two extras go with the intent: the pincode itself, and a fixed
            // DIALOG_SEARCH_BY_PINCODE value under DIALOG_SEARCH_TYPE that marks how the search
            // was started.
            intent.putExtra("DIALOG_SEARCH_PINCODE", pincodeValue);
            intent.putExtra("DIALOG_SEARCH_TYPE", "DIALOG_SEARCH_BY_PINCODE");
            activity.startActivity(intent);
            // Closed first, so the finishing activity leaves no window behind.
            dismiss();
            activity.finish();
            Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
        });
    }
}
