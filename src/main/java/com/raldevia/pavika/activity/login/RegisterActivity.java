/*
 * Takes a 10-digit mobile number typed after a fixed "+91 " prefix and asks the server to send an
 * OTP to it, for either sign-up or password reset. setupMobileEditText keeps the prefix in place
 * and limits the field length. The button handler strips the prefix, checks the digits and then
 * calls getOtp or forgetGetOtp, depending on the FORGOT_PASSWORD extra. Each request disables the
 * button until a reply or error arrives. On success it starts OtpActivity with the number and the
 * server's session value under the Details extra, plus OTP_SEND_INTENT on the reset path. A
 * separate button goes to LoginActivity and closes this screen.
 */
package com.raldevia.pavika.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.UrlEndPoints;
import com.google.android.material.card.MaterialCardView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    DialogLoading dialogLoading;
    MaterialCardView getOtpBtn;
    EditText getMobileET;
    /**
     * Its length of 4 drives every offset below: the cursor position, the 14-character cap (4 +
     * 10) and the substring that removes it.
     */
    String prefix = "+91 "; // The prefix for mobile number input.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        dialogLoading = new DialogLoading(RegisterActivity.this);

        getOtpBtn = findViewById(R.id.getOtpBtn);
        getMobileET = findViewById(R.id.getMobileET);
        setupMobileEditText();

        // The screen that launches this one for password reset sets this extra; when it is absent
        // it defaults to false and the sign-up OTP request is used.
        boolean FORGOT_PASSWORD = getIntent().getBooleanExtra("FORGOT_PASSWORD",false);

        getOtpBtn.setOnClickListener(view -> {

            // trim also strips the prefix's trailing space when nothing follows it. An untouched
            // field therefore reads "+91", fails the prefix check below and shows the "must start
            // with" message.
            final String fullText = getMobileET.getText().toString().trim();

            if (!fullText.startsWith(prefix)) {
                //Check if input starts with the prefix; show an error message if not.
                Toast.makeText(RegisterActivity.this, "Number must start with " + prefix, Toast.LENGTH_SHORT).show();
                return;
            }

            // E.g. "+91 1234567890" minus its first 4 characters gives "1234567890", which passes
            // the 10-digit check below.
            final String mobileNumber = fullText.substring(prefix.length()).trim();

            //Extract the mobile number after the prefix and trim whitespace.


            if (FORGOT_PASSWORD){

                // Rejects anything but exactly ten digits, e.g. "12345 6789" with an inner space,
                // or "123456789a".
                if (mobileNumber.length() == 10 && mobileNumber.matches("\\d{10}")) {
                    // Disabled before sending so repeated taps cannot queue duplicate OTP
                    // requests; the response and error listeners enable it again.
                    getOtpBtn.setEnabled(false);
                    forgetGetOtp(mobileNumber);
                } else {
                    Toast.makeText(RegisterActivity.this, "Enter valid 10 digit number", Toast.LENGTH_SHORT).show();
                }

            }else {
                if (mobileNumber.length() == 10 && mobileNumber.matches("\\d{10}")) {
                    getOtpBtn.setEnabled(false);
                    getOtp(mobileNumber);
                } else {
                    Toast.makeText(RegisterActivity.this, "Enter valid 10 digit number", Toast.LENGTH_SHORT).show();
                }

            }




        });

        findViewById(R.id.loginBtn).setOnClickListener(view -> {
            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            // finish keeps this screen out of the back stack once the user switches to login.
            finish();
        });
    }

    /**
     * The field starts as "+91 " with the cursor after it. Edits that break the prefix reset the
     * field, and text longer than the prefix plus 10 characters is cut back. A LengthFilter also
     * caps the field at 14 characters.
     */
    private void setupMobileEditText() {
        getMobileET.setText(prefix);
        getMobileET.setSelection(prefix.length());

        getMobileET.addTextChangedListener(new TextWatcher() {
            //TextWatcher to manage input.
            boolean isUpdating = false; // Prevent recursive calls when updating text.

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText inside onTextChanged runs the watcher again synchronously. isUpdating
                // makes that nested call return at once, and afterTextChanged clears the flag for
                // the next user edit.
                if (isUpdating) return;

                // Any edit that breaks the prefix, such as backspacing into "+91", replaces the
                // whole text with just the prefix, discarding digits typed after it.
                if (!s.toString().startsWith(prefix)) {
                    // Ensure the text begins with the prefix.
                    isUpdating = true;
                    getMobileET.setText(prefix);
                    getMobileET.setSelection(prefix.length());
                } else if (s.length() > prefix.length() + 10) {

                    //Limit input to 10 digits after the prefix.
                    isUpdating = true;
                    // Keeps exactly the prefix plus 10 characters (14 in all) and moves the cursor
                    // to the end.
                    getMobileET.setText(s.subSequence(0, prefix.length() + 10)); // Truncate excess characters.
                    getMobileET.setSelection(prefix.length() + 10);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                isUpdating = false;
            }
        });

        // Set a filter to prevent exceeding max length
        getMobileET.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(prefix.length() + 10) //Using LengthFilter to cap the total character count.
        });
    }


    /**
     * Sign-up OTP request. It goes on only when success is true and data.Status equals "Success"
     * ignoring case. data.Details becomes the session value that OtpActivity sends back with the
     * code.
     */
    private void getOtp(String mobileNumber) {
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);

        RequestQueue queue = AppRequestQueue.get(RegisterActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.SEND_OTP_URL, response -> {

            try {

                JSONObject jsonResponse = new JSONObject(response);
                Log.d("RESPONSE_DEBUG_REGISTER", response);  // Print the raw response for debugging

                boolean success = jsonResponse.optBoolean("success", false);

                if (success) {
                    JSONObject jsonObject = jsonResponse.getJSONObject("data");

                    String statusOTP = jsonObject.optString("Status");
                    // optString returns an empty string when Details is missing; OtpActivity then
                    // ignores taps, because it requires a non-empty Details before verifying.
                    String details = jsonObject.optString("Details");


                    if ("Success".equalsIgnoreCase(statusOTP)) {
                        Intent intent = new Intent(RegisterActivity.this, OtpActivity.class);
                        intent.putExtra("Details", details);
                        intent.putExtra("PhoneNumber", mobileNumber);
                        // There is no finish here, so Back from the OTP screen returns to this one
                        // with the number still filled in.
                        startActivity(intent);
                        
                    }else {
                        Toast.makeText(RegisterActivity.this, "OTP send not successfully, try agan!!!", Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    // getString throws if the failure reply has no message, which falls into the
                    // catch block.
                    Toast.makeText(RegisterActivity.this, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                }

                if (dialogLoading.isShowing()){
                    dialogLoading.dismiss();
                }

            } catch (Exception e) {

                Log.d("ParsingError: ", Objects.requireNonNull(e.getMessage()));  // Log error if JSON parsing fails.
                Toast.makeText(RegisterActivity.this, "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();  // Shows error if any occurs.

                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            }

            // Placed after the try/catch, so the button is enabled again whether the request
            // succeeded or failed.
            getOtpBtn.setEnabled(true);

        }, error -> {

            Log.e("API_ERROR", error.toString());
            Toast.makeText(RegisterActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();

            getOtpBtn.setEnabled(true);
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

                return map;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Password-reset OTP request. Only the success flag is checked. The session value is read from
     * data.session_id rather than Details, but it is passed on under the same Details key, so
     * OtpActivity reads both flows the same way.
     */
    private void forgetGetOtp(String mobileNumber) {
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);

        RequestQueue queue = AppRequestQueue.get(RegisterActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.FORGET_OTP_URL, response -> {

            try {

                JSONObject jsonResponse = new JSONObject(response);
                Log.d("RESPONSE_DEBUG_REGISTER", response);  // Print the raw response for debugging

                boolean success = jsonResponse.optBoolean("success", false);

                if (success) {
                    JSONObject jsonObject = jsonResponse.getJSONObject("data");
                    // An absent session_id yields an empty string, and OtpActivity then refuses to
                    // send the verification request.
                    String details = jsonObject.optString("session_id");
                    
                    Intent intent = new Intent(RegisterActivity.this, OtpActivity.class);
                    intent.putExtra("Details", details);
                    // Makes OtpActivity verify against the reset endpoint, which in turn sets
                    // FORGET_PASSWORD for PasswordActivity.
                    intent.putExtra("OTP_SEND_INTENT", true);
                    intent.putExtra("PhoneNumber", mobileNumber);
                    startActivity(intent);

                }
                else {
                    Toast.makeText(RegisterActivity.this, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                }

                if (dialogLoading.isShowing()){
                    dialogLoading.dismiss();
                }

            } catch (Exception e) {

                Log.d("ParsingError: ", Objects.requireNonNull(e.getMessage()));  // Log error if JSON parsing fails.
                Toast.makeText(RegisterActivity.this, "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();  // Shows error if any occurs.

                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            }

            getOtpBtn.setEnabled(true);

        }, error -> {

            Log.e("API_ERROR", error.toString());
            Toast.makeText(RegisterActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();

            getOtpBtn.setEnabled(true);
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
                // Only the number is sent; the session_id in the reply ties the later verify and
                // reset calls to this request.
                map.put("mobile_no", mobileNumber);

                return map;
            }
        };
        queue.add(stringRequest);

    }


}
