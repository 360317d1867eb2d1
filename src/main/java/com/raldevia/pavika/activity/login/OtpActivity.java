/*
 * Checks the six-character code sent to the user's number and, once the server accepts it, opens
 * PasswordActivity with that number. onCreate reads the number, a session value and a mode flag
 * from the launching intent. The mode flag picks verifyOtp for sign-up or forgetVerifyOtp for
 * password reset. Both methods post the session value, number and code as a form to their own
 * endpoint on the shared Volley queue. They show a non-cancelable loading dialog until the reply
 * arrives and dismiss it in the reply, error and exception handlers.
 */
package com.raldevia.pavika.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity {

    /**
     * Both come only from the intent extras "PhoneNumber" and "Details". details is the session
     * value that RegisterActivity got back from its OTP request, and it must be sent back here
     * with the code.
     */
    String mobileNumber, details;
    /**
     * Created once in onCreate and reused by both request methods.
     */
    DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        dialogLoading = new DialogLoading(OtpActivity.this);


        mobileNumber = getIntent().getStringExtra("PhoneNumber");
        details = getIntent().getStringExtra("Details");

        TextView mobileNumberTV = findViewById(R.id.mobileNumberTV);
        EditText otpET = findViewById(R.id.otpET);
        // The "+91 " prefix is for display only; mobileNumber holds just the 10 digits
        // RegisterActivity extracted, and that is what gets sent.
        mobileNumberTV.setText("+91 " + mobileNumber);

        // Only RegisterActivity's reset path sets this to true; when the extra is absent it
        // defaults to false, which selects the sign-up verification.
        boolean OTP_SEND_INTENT = getIntent().getBooleanExtra("OTP_SEND_INTENT", false);


        findViewById(R.id.registerBtn).setOnClickListener(view -> {
            String otpNumber = otpET.getText().toString().trim();
            // Only a length of exactly 6 after trimming is accepted, with no digit check; any
            // other length is ignored without a message. E.g. "12345" does nothing, while "123456"
            // goes on.
            if (otpNumber.length() == 6){


                if (OTP_SEND_INTENT){

                    // Both extras must be non-empty before a request is sent; if either is empty,
                    // the tap does nothing.
                    if (!details.isEmpty() && !mobileNumber.isEmpty())
                        forgetVerifyOtp(otpNumber,details,mobileNumber);

                }else {

                    if (!details.isEmpty() && !mobileNumber.isEmpty())
                        verifyOtp(otpNumber,details,mobileNumber);

                }

            }
        });

    }

    /**
     * Sign-up verification. It needs both the top-level success flag and data.Status equal to
     * "Success" (case-sensitive) before PasswordActivity opens in registration mode with only
     * MobileNo.
     */
    private void verifyOtp(String otp, String details, String mobileNumber) {
        dialogLoading.show();
        // Made non-cancelable so the user cannot dismiss it and tap again while the request is in
        // flight; the listeners below close it.
        dialogLoading.setDialogCancelable(false);

        RequestQueue queue = AppRequestQueue.get(OtpActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.LOGIN_VERIFY_URL, response -> {

            try {

                JSONObject jsonResponse = new JSONObject(response);
                Log.d("ResponseDebugOTP", response);  // Print the raw response for debugging

                // optBoolean treats a missing or non-boolean flag as false, so an unexpected reply
                // shows the failure toast instead of throwing.
                boolean success = jsonResponse.optBoolean("success", false);

                if (success) {
                    // getJSONObject throws if data is missing, which lands in the catch block with
                    // a parsing-error toast.
                    JSONObject jsonObject = jsonResponse.getJSONObject("data");
                    String statusOTP = jsonObject.optString("Status");

                    Log.d("StatusDebug", statusOTP);


                    if (statusOTP.equals("Success")) {

                        Intent intent = new Intent(OtpActivity.this, PasswordActivity.class);
                        intent.putExtra("MobileNo", mobileNumber);
                        startActivity(intent);
                        // finish removes this screen, so Back from the password screen does not
                        // return to code entry.
                        finish();
                    }else {
                        Toast.makeText(OtpActivity.this, "OTP verification failed", Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    Toast.makeText(OtpActivity.this, "OTP verification failed", Toast.LENGTH_SHORT).show();
                }

                // Reached after both branches, so the dialog closes whether or not verification
                // passed.
                if (dialogLoading.isShowing()){
                    dialogLoading.dismiss();
                }

            } catch (Exception e) {

                e.printStackTrace();// Log error if JSON parsing fails.
                Log.d("ParsingError: ", e.getMessage());
                Toast.makeText(OtpActivity.this, "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();  // Shows error if any occurs.

                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            }

        }, error -> {

            Log.e("API_ERROR", error.toString());
            Toast.makeText(OtpActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();

            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerParams = new HashMap<>();

                // The same header pair is used by every request in these login screens; the body
                // is the form built by getParams.
                headerParams.put("Authorization",UrlEndPoints.AUTHORIZATION_API);
                headerParams.put("Content-Type", "application/x-www-form-urlencoded");

                return headerParams;
            }

            @Override
            protected Map<String, String> getParams() {
                // session_id carries the details extra, which the server pairs with mobile_no and
                // otp to check the code.
                Map<String, String> map = new HashMap<>();
                map.put("session_id", details);
                map.put("mobile_no", mobileNumber);
                map.put("otp", otp);

                Log.d("MapDebug", map.toString());
                return map;
            }
        };
        queue.add(stringRequest);
    }



    /**
     * Password-reset verification. Only the success flag is read. When it is true, the number,
     * session value and code go to PasswordActivity with FORGET_PASSWORD set, so the reset request
     * can send them again.
     */
    private void forgetVerifyOtp(String otp, String details, String mobileNumber) {
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);

        RequestQueue queue = AppRequestQueue.get(OtpActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.FORGET_VERIFY_OTP_URL, response -> {

            try {

                JSONObject jsonResponse = new JSONObject(response);
                Log.d("ResponseDebugOTP", response);  // Print the raw response for debugging

                boolean success = jsonResponse.optBoolean("success", false);

                if (success) {

                    Intent intent = new Intent(OtpActivity.this, PasswordActivity.class);
                    intent.putExtra("MobileNo", mobileNumber);
                    // Details and OTP are forwarded because PasswordActivity's reset request posts
                    // session_id and otp again together with the new password.
                    intent.putExtra("Details",details);
                    intent.putExtra("OTP",otp);
                    // This flag makes PasswordActivity hide the name field and call the reset
                    // endpoint instead of registration.
                    intent.putExtra("FORGET_PASSWORD",true);
                    startActivity(intent);
                    finish();

                }
                else {
                    Toast.makeText(OtpActivity.this, "OTP verification failed", Toast.LENGTH_SHORT).show();
                }

                if (dialogLoading.isShowing()){
                    dialogLoading.dismiss();
                }

            } catch (Exception e) {

                e.printStackTrace();// Log error if JSON parsing fails.
                Log.d("ParsingError: ", e.getMessage());
                Toast.makeText(OtpActivity.this, "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();  // Shows error if any occurs.

                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            }

        }, error -> {

            Log.e("API_ERROR", error.toString());
            Toast.makeText(OtpActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();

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
                map.put("session_id", details);
                map.put("mobile_no", mobileNumber);
                map.put("otp", otp);

                Log.d("MapDebug", map.toString());
                return map;
            }
        };
        // The request runs asynchronously; Volley delivers the listeners above later on the main
        // thread.
        queue.add(stringRequest);
    }

}
