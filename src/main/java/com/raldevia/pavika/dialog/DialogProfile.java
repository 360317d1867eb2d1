/*
 * Lets the user edit name and email in a bottom-aligned dialog prefilled from PrefManager, then
 * posts them to the profile endpoint through the app's shared Volley queue. The submit button
 * checks the email pattern before calling updateProfile. A successful reply writes the returned
 * name and email back to PrefManager and closes the dialog, while a false success flag only shows
 * the server message. A loading dialog is shown for the request and dismissed on every outcome.
 * The state spinner is filled and preselected from the saved state, but choosing a state only
 * shows a toast.
 */
package com.raldevia.pavika.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class DialogProfile extends Dialog {

    public Activity activity;
    EditText usernameET, emailET, boardET, rollET;
    Spinner stateSpinner;
    PrefManager prefManager;
    /**
     * Created together with the profile dialog and shown for each update request.
     */
    DialogLoading dialogLoading;


    // Spinner data list
    String[] states = {
            "Choose Your State",
            "Andhra Pradesh",
            "Arunachal Pradesh",
            "Assam",
            "Bihar",
            "Chhattisgarh",
            "Goa",
            "Gujarat",
            "Haryana",
            "Himachal Pradesh",
            "Jharkhand",
            "Karnataka",
            "Kerala",
            "Madhya Pradesh",
            "Maharashtra",
            "Manipur",
            "Meghalaya",
            "Mizoram",
            "Nagaland",
            "Odisha",
            "Punjab",
            "Rajasthan",
            "Sikkim",
            "Tamil Nadu",
            "Telangana",
            "Tripura",
            "Uttar Pradesh",
            "Uttarakhand",
            "West Bengal"
    };

    public DialogProfile(Activity activity) {
        super(activity);
        this.activity = activity;
        prefManager = new PrefManager(activity);
        dialogLoading = new DialogLoading(activity);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_profile);

        Window window = getWindow();
        if (window != null) {
            // Clearing FLAG_LAYOUT_NO_LIMITS keeps the window inside the screen bounds, so the
            // bottom gravity places it at the visible bottom edge.
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // Transparent background
            window.setBackgroundDrawableResource(android.R.color.transparent);

            // Full screen width, height wraps content
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Align dialog at bottom
            params.gravity = Gravity.BOTTOM;

            window.setAttributes(params);
        }

        usernameET = findViewById(R.id.usernameET);
        emailET = findViewById(R.id.emailET);

        boardET = findViewById(R.id.boardET);

        rollET = findViewById(R.id.rollET);
        stateSpinner = findViewById(R.id.stateSpinner);

        // Prefilled Values
        usernameET.setText(prefManager.getUsername());
        emailET.setText(prefManager.getUserEmail());

        // When no email is saved, the field shows its error straight away to mark it as required
        // before submit.
        if (prefManager.getUserEmail().isEmpty()) {
            emailET.setError("Email is required");
        }
        boardET.setText("" + prefManager.getUserBoard());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, states);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);
        stateSpinner.setDropDownVerticalOffset(60);
        stateSpinner.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // Preselects the saved state only when it matches an entry exactly; an unknown or empty
        // value leaves the placeholder at index 0.
        String savedState = prefManager.getUserState();
        if (savedState != null && !savedState.isEmpty()) {
            int position = adapter.getPosition(savedState);
            if (position >= 0) {
                stateSpinner.setSelection(position);
            }
        }
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Index 0 is the placeholder prompt, so it gives no toast; the selected state is
                // neither saved nor added to the update's form fields.
                if (position > 0) {
                    String selectedState = states[position];
                    Toast.makeText(activity, "Selected: " + selectedState, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());

        findViewById(R.id.submitBtn).setOnClickListener(v -> {

            String username = usernameET.getText().toString().trim();
            String email = emailET.getText().toString().trim();

            // Username is sent trimmed with no check; only a failed email match blocks the
            // request, and it also moves focus to the email field.
            if (isValidEmail(email)) {
                updateProfile(username, email);
            } else {
                emailET.setError("Please enter a valid email address");
                emailET.requestFocus();
            }
        });

    }

    /**
     * Null and empty input return false before the Android email pattern is matched against the
     * whole string.
     */
    private boolean isValidEmail(String email) {
        if (email == null || email.isEmpty()) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Reapplied after start so the shown window keeps full width and wrapped height.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Posts the form and handles the JSON reply, which must carry a boolean success and, when that
     * is true, a data.user object with a required name and an optional email.
     */
    private void updateProfile(String username, String email) {
        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);

        // Every request goes through the app's one queue.
        RequestQueue queue = AppRequestQueue.get(activity);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.PROFILE_URL,
                response -> {
                    try {
                        Log.d("API_RESPONSE_ROLL", response);
                        JSONObject jsonResponse = new JSONObject(response);
                        if (jsonResponse.getBoolean("success")) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            JSONObject user = data.getJSONObject("user");

                            // getString throws when name is missing, which lands in the catch
                            // below and closes the dialog without saving anything.
                            String userName = user.getString("name"); // From API
                            String userEmail = user.optString("email", ""); // From API (if available)

                            // Save locally
                            if (!userEmail.isEmpty()) {
                                // Empty values do not overwrite what PrefManager already holds.
                                prefManager.setUserEmail(userEmail);
                            }
                            if (!userName.isEmpty()) {
                                prefManager.setUsername(userName);
                            }
                            dismiss();
                        } else {
                            String errorMessage = jsonResponse.optString("message", "Profile update failed");
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }

                        // Runs after both branches of the flag, so the loading dialog closes on
                        // success and on a server-reported failure.
                        if (dialogLoading.isShowing()) dialogLoading.dismiss();
                    } catch (Exception e) {
                        // Any parsing failure closes the profile dialog too, unlike a false
                        // success flag, which leaves it open for another try.
                        dismiss();
                        Log.d("ParsingError: " , Objects.requireNonNull(e.getMessage()));
                        Toast.makeText(getContext(), "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();

                        if (dialogLoading.isShowing()) dialogLoading.dismiss();
                    }
                },
                error -> {
                    // Network and HTTP errors also close the dialog and show the Volley error
                    // text.
                    dismiss();
                    String errorMsg = error.toString();
                    Log.e("API_ERROR", errorMsg);
                    Toast.makeText(getContext(), "Error: " + errorMsg, Toast.LENGTH_SHORT).show();
                    if (dialogLoading.isShowing()) dialogLoading.dismiss();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Sends the stored token as a bearer credential on each request.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Form fields are the stored user id plus the email and name captured when submit
                // was pressed.
                params.put("id", "" + prefManager.getUserId());
                params.put("email", email);
                params.put("name", username);
                return params;
            }
        };

        queue.add(stringRequest);
    }

}
