/*
 * Collects a new password after the OTP step, plus a full name when registering, checks it
 * locally, then posts it to either the registration or the password-reset endpoint. onCreate reads
 * the MobileNo, Details, OTP and FORGET_PASSWORD extras set by OtpActivity. The flag hides the
 * name field and decides which of the two request methods the button calls. registerUser saves the
 * returned user record through PrefManager and opens FragmentsActivity. registerForgetPasswordUser
 * sends the session value and code again and returns to LoginActivity. Both show a non-cancelable
 * loading dialog that their reply, error and exception handlers dismiss.
 */
package com.raldevia.pavika.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.google.android.material.card.MaterialCardView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordActivity extends AppCompatActivity {

    /**
     * Kept as a field only to attach the click listener; a card view acts as the button.
     */
    MaterialCardView registerBtn;
    /**
     * Receives the user record after a successful registration; the reset path writes nothing to
     * it.
     */
    PrefManager prefManager;
    DialogLoading dialogLoading;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        prefManager = new PrefManager(PasswordActivity.this);
        dialogLoading = new DialogLoading(PasswordActivity.this);

        String mobileNumber = getIntent().getStringExtra("MobileNo");
        String details = getIntent().getStringExtra("Details");
        // Details and OTP are only supplied on the reset path; in registration mode they are null
        // and never used.
        String otp = getIntent().getStringExtra("OTP");
        boolean FORGET_PASSWORD = getIntent().getBooleanExtra("FORGET_PASSWORD",false);

        EditText currentPasswordET = findViewById(R.id.currentPasswordET);
        EditText confirmPasswordET = findViewById(R.id.confirmPasswordET);
        EditText userPhoneNoET = findViewById(R.id.userPhoneNoET);
        EditText usernameET = findViewById(R.id.usernameET);
        // Pre-fills the number from the verified OTP step. The requests send the intent extra, not
        // whatever this field holds later.
        userPhoneNoET.setText(mobileNumber);

        registerBtn = findViewById(R.id.registerBtn);

        // In reset mode the name container is hidden, and the name field is then never validated
        // or sent.
        if (FORGET_PASSWORD)
            findViewById(R.id.usernameContainer).setVisibility(View.GONE);

        registerBtn.setOnClickListener(view -> {
            String currentPassword = currentPasswordET.getText().toString().trim();
            String confirmPassword = confirmPasswordET.getText().toString().trim();
            // Read in both modes but used only for registration.
            String username = usernameET.getText().toString().trim();

            if (FORGET_PASSWORD){
                // Lengths are measured after trim, so " abcde " counts as 5 and is rejected, while
                // values of 6 to 12 characters pass. Each check returns early, so only the first
                // failing rule is reported.
                if (currentPassword.length() < 6 || currentPassword.length() > 12) {
                    Toast.makeText(PasswordActivity.this, "Password must be between 6 and 12 characters", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (confirmPassword.length() < 6 || confirmPassword.length() > 12) {
                    Toast.makeText(PasswordActivity.this, "Confirm password must be between 6 and 12 characters", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Equality is tested last, after both lengths pass; on a mismatch the user stays
                // here and no request or dialog starts.
                if (currentPassword.equals(confirmPassword)) {
                    registerForgetPasswordUser(currentPassword,mobileNumber,details,otp);
                } else {
                    Toast.makeText(PasswordActivity.this, "Password does not match", Toast.LENGTH_SHORT).show();
                }
            }else {

                if (currentPassword.length() < 6 || currentPassword.length() > 12) {
                    Toast.makeText(PasswordActivity.this, "Password must be between 6 and 12 characters", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (confirmPassword.length() < 6 || confirmPassword.length() > 12) {
                    Toast.makeText(PasswordActivity.this, "Confirm password must be between 6 and 12 characters", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only registration needs a name; this check follows the length checks, so a short
                // password is reported before a missing name.
                if (username.isEmpty()) {
                    Toast.makeText(this, "Please enter your full name.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (currentPassword.equals(confirmPassword)) {
                    registerUser(currentPassword,mobileNumber,username);
                } else {
                    Toast.makeText(PasswordActivity.this, "Password does not match", Toast.LENGTH_SHORT).show();
                }

            }



        });


    }

    /**
     * Posts mobile_no, password and name to the registration endpoint. On success the data object
     * must carry name, mobile_no, id, token and created_at. Each is read with a throwing getter,
     * so any missing field sends control to the catch block before anything is saved.
     */
    private void registerUser(String password, String mobileNumber, String username) {
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);

        RequestQueue queue = AppRequestQueue.get(PasswordActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.REGISTER_URL, response -> {

            try {


                // Response ko JSON object ke roop mein parse karein
                JSONObject jsonResponse = new JSONObject(response);
                // getBoolean throws when success is absent or not a boolean, so that case is
                // reported as a parsing error rather than a failed registration.
                boolean success = jsonResponse.getBoolean("success");  // Success flag check karein

                if (success) {  // Agar success true hai...

                    // Response ke data object ko extract karein
                    JSONObject dataObject = jsonResponse.getJSONObject("data");

                    // Important fields ko nikaalen
                    String message = jsonResponse.getString("message");
                    String userName = dataObject.getString("name");          // User ka naam
                    String mobile = dataObject.getString("mobile_no");       // User ka mobile number
                    int userId = dataObject.getInt("id");                     // User ka ID
                    String token = dataObject.getString("token");
                    String createdAt = dataObject.getString("created_at");

                    // Data cheton ko log karein taaki debugging easy ho sake
                    Log.d("UserData", "Message: " + message);
                    Log.d("UserData", "CreatedAt: " + createdAt);


                    if (token != null) {
                        // Preferences are written only after every field above has been read, so a
                        // reply missing a field leaves none of them changed.
                        prefManager.setIsPasswordEnter(true);
                        prefManager.setUsername(userName);
                        prefManager.setUserMobileNo(mobile);
                        prefManager.setUserId(userId);
                        prefManager.setUserTokenId(token);
                        prefManager.setUserCreatedAt(createdAt);

                        // Opens FragmentsActivity with the fragment extra set to
                        // FragmentsAdapter.INTRO_USER_ROLL, and finishes this screen so Back does
                        // not return to password entry.
                        startActivity(new Intent(PasswordActivity.this, FragmentsActivity.class).putExtra("fragment", FragmentsAdapter.INTRO_USER_ROLL));
                        finish();

                        Toast.makeText(PasswordActivity.this, message, Toast.LENGTH_SHORT).show();

                    }else {
                        Toast.makeText(PasswordActivity.this, "Something went wrong. Try again!", Toast.LENGTH_SHORT).show();
                    }


                }else {
                    // Agar registration fail ho gaya...
                    String errorMessage = jsonResponse.optString("message", "Registration failed");  // Error message nikaalen
                    // errorMessage falls back to "Registration failed" when the reply carries no
                    // message.
                    Toast.makeText(PasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();  // Screen par error dikhayein
                }


                // Runs after both branches, so the dialog closes whether or not registration
                // succeeded.
                if (dialogLoading.isShowing()){
                    dialogLoading.dismiss();
                }

            } catch (Exception e) {

                e.printStackTrace();// Log error if JSON parsing fails.
                Log.d("ParsingError: ", e.getMessage());
                Toast.makeText(PasswordActivity.this, "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();  // Shows error if any occurs.

                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            }

        }, error -> {

            Log.e("API_ERROR", error.toString());
            Toast.makeText(PasswordActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();

            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerParams = new HashMap<>();

                headerParams.put("Authorization",UrlEndPoints.AUTHORIZATION_API);
                headerParams.put("Content-Type", "application/x-www-form-urlencoded");

                return headerParams;
            }

            @Override
            protected Map<String, String> getParams() {
                // Form body for the registration POST; the Content-Type header above declares
                // URL-encoded form fields.
                Map<String, String> map = new HashMap<>();
                map.put("mobile_no", mobileNumber);
                map.put("password", password);
                map.put("name", username);

                return map;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Posts the new password, together with the session value and code forwarded from the OTP
     * step, to the reset endpoint. On success it sends the user to LoginActivity to sign in with
     * the new password; nothing is stored locally.
     */
    private void registerForgetPasswordUser(String password, String mobileNumber, String details, String otp) {
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);

        RequestQueue queue = AppRequestQueue.get(PasswordActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.FORGET_RESET_PASSWORD_URL, response -> {

            try {


                Log.d("ResponseDebugPassword", response);  // Print the raw response for debugging

                // Response ko JSON object ke roop mein parse karein
                JSONObject jsonResponse = new JSONObject(response);

                // message is read with getString before success is checked, so a reply without
                // message goes to the catch block even when success is true.
                String message = jsonResponse.getString("message");
                boolean success = jsonResponse.getBoolean("success");  // Success flag check karein

                if (success) {  // Agar success true hai...

                    // The reset flow ends at the login screen, and finish drops this screen from
                    // the back stack.
                    startActivity(new Intent(PasswordActivity.this, LoginActivity.class));
                    finish();

                    Toast.makeText(PasswordActivity.this, message, Toast.LENGTH_SHORT).show();


                }else {
                    // Agar registration fail ho gaya...
                    String errorMessage = jsonResponse.optString("message", "Registration failed");  // Error message nikaalen
                    Toast.makeText(PasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();  // Screen par error dikhayein
                }


                if (dialogLoading.isShowing()){
                    dialogLoading.dismiss();
                }

            } catch (Exception e) {

                // This handler logs e.toString() rather than the message, so the exception class
                // name also appears in the log and the toast.
                Log.d("ParsingError: ", e.toString());
                Toast.makeText(PasswordActivity.this, "Parsing error: " + e, Toast.LENGTH_SHORT).show();  // Shows error if any occurs.

                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            }

        }, error -> {

            // The separate tag API_ERROR_2 sets reset-request failures apart from the API_ERROR
            // entries the other requests write.
            Log.e("API_ERROR_2", error.toString());
            Toast.makeText(PasswordActivity.this, "Error : " + error, Toast.LENGTH_SHORT).show();

            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerParams = new HashMap<>();

                headerParams.put("Authorization",UrlEndPoints.AUTHORIZATION_API);
                headerParams.put("Content-Type", "application/x-www-form-urlencoded");

                return headerParams;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("mobile_no", mobileNumber);
                map.put("password", password);
                // session_id and otp are the values OtpActivity forwarded as the Details and OTP
                // extras, not anything typed on this screen.
                map.put("session_id", details);
                map.put("otp", otp);

                return map;
            }
        };
        queue.add(stringRequest);
    }

}
