/*
 * Signs a user in with an Indian mobile number and a password, and stores the returned profile and
 * token for other screens. The mobile field keeps the fixed "+91 " prefix, held in place by a text
 * watcher and capped at ten characters after it. On the login button the prefix is stripped, and
 * the rest must be exactly ten digits with a non-empty password. loginUser then posts them with
 * the app-level authorization header. A successful reply is copied into PrefManager, whose token
 * later requests send as a bearer token, and MainActivity replaces this screen; failures show a
 * toast.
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
import com.raldevia.pavika.activity.MainActivity;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * "+91 " is four characters, so the full field holds at most 14 characters: prefix plus ten
     * digits.
     */
    String prefix = "+91 ";
    EditText getMobileET, passwordET;
    PrefManager prefManager;
    /**
     * Created once in onCreate and reused for every login attempt.
     */
    DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        prefManager = new PrefManager(this);
        getMobileET = findViewById(R.id.getMobileET);
        passwordET = findViewById(R.id.passwordET);

        setupMobileEditText();
        dialogLoading = new DialogLoading(this);

        findViewById(R.id.loginBtn).setOnClickListener(v -> {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        });

        findViewById(R.id.signUpBtn).setOnClickListener(v -> {
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
        });

        // For example, "+91 9876543210" yields "9876543210" and proceeds, while "+91 98765" or an
        // empty password shows the ten-digit toast.
        findViewById(R.id.loginBtn).setOnClickListener(v -> {
            String fullText = getMobileET.getText().toString().trim();
            String password = passwordET.getText().toString().trim();

            // The trim above drops the prefix's trailing space when nothing follows it, so an
            // untouched field "+91 " becomes "+91" and fails here.
            if (!fullText.startsWith(prefix)) {
                Toast.makeText(this, "Number must start with " + prefix, Toast.LENGTH_SHORT).show();
                return;
            }

            String mobileNumber = fullText.substring(prefix.length()).trim();

            if (mobileNumber.length() == 10 && mobileNumber.matches("\\d{10}") && !password.isEmpty()) {
                loginUser(mobileNumber, password);
            } else {
                Toast.makeText(this, "Enter valid 10 digit number", Toast.LENGTH_SHORT).show();
            }
        });

        // Forgot password reuses the register screen, told apart by the FORGOT_PASSWORD extra set
        // to true.
        findViewById(R.id.forgetPassword).setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            intent.putExtra("FORGOT_PASSWORD", true);
            startActivity(intent);
        });
    }

    private void setupMobileEditText() {
        // This runs before the watcher is added, so setting the initial prefix does not trigger
        // it.
        getMobileET.setText(prefix);
        getMobileET.setSelection(prefix.length());

        getMobileET.addTextChangedListener(new TextWatcher() {
            // Set before each setText inside onTextChanged, so the watcher call that setText
            // triggers returns at once; afterTextChanged clears it.
            boolean isUpdating = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isUpdating) return;

                // An edit that breaks the prefix, such as a backspace leaving "+91", resets the
                // field to "+91 " with the cursor after it, and any digits typed are discarded.
                if (!s.toString().startsWith(prefix)) {
                    isUpdating = true;
                    getMobileET.setText(prefix);
                    getMobileET.setSelection(prefix.length());
                } else if (s.length() > prefix.length() + 10) {
                    isUpdating = true;
                    getMobileET.setText(s.subSequence(0, prefix.length() + 10));
                    getMobileET.setSelection(prefix.length() + 10);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                isUpdating = false;
            }
        });

        // setFilters replaces any filters already on the field; the length filter rejects typed or
        // pasted input beyond 14 characters.
        getMobileET.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(prefix.length() + 10)
        });
    }

    private void loginUser(String phoneNumber, String password) {
        dialogLoading.show();
        // Non-cancelable, so only the listeners below close it.
        dialogLoading.setDialogCancelable(false);

        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                UrlEndPoints.LOGIN_URL,
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);

                        // A missing or non-boolean "success" counts as failure, and the user sees
                        // the server's message or "Login failed".
                        if (jsonResponse.optBoolean("success", false)) {
                            JSONObject dataObject = jsonResponse.getJSONObject("data");

                            int userId = dataObject.getInt("id");
                            String name = dataObject.getString("name");
                            // isNull is true for both a missing key and a JSON null, so such
                            // fields become "" (or null for the nullable ones below).
                            String email = dataObject.isNull("email") ? "" : dataObject.getString("email");

                            String teacherId = dataObject.isNull("teacher_id") ? null : dataObject.getString("teacher_id");
                            // Read as a number and stored below as its decimal string.
                            long mobileNo = dataObject.getLong("mobile_no");

                            // Integer wrappers keep "absent" apart from 0; these values are stored
                            // only when present, so earlier stored values are kept otherwise.
                            Integer classId = dataObject.isNull("class") ? null : dataObject.getInt("class");
                            Integer boardType = dataObject.isNull("board_type") ? null : dataObject.getInt("board_type");
                            Integer userType = dataObject.isNull("type") ? null : dataObject.getInt("type");

                            String state = dataObject.isNull("state") ? "" : dataObject.getString("state");
                            String district = dataObject.isNull("district") ? "" : dataObject.getString("district");
                            String city = dataObject.isNull("city") ? "" : dataObject.getString("city");
                            String pincode = dataObject.isNull("pincode") ? "" : dataObject.getString("pincode");
                            String interestedSubjects = dataObject.isNull("interested_subjects") ? "" : dataObject.getString("interested_subjects");

                            // These keys are required: a missing one throws into the catch, so the
                            // user stays on this screen with nothing further stored.
                            String lastLogin = dataObject.getString("last_login");
                            String createdAt = dataObject.getString("created_at");
                            String updatedAt = dataObject.getString("updated_at");
                            String responseMessage = jsonResponse.getString("message");

                            // Store in PrefManager
                            prefManager.setIsLogin(true);
                            prefManager.setUserId(userId);
                            prefManager.setUsername(name);
                            prefManager.setUserEmail(email);
                            prefManager.setUserMobileNo(String.valueOf(mobileNo));
                            if (classId != null) prefManager.setUserClass(classId);
                            if (boardType != null) prefManager.setUserBoard(boardType);
                            if (userType != null) prefManager.setUserType(String.valueOf(userType));
                            prefManager.setUserState(state);
                            prefManager.setUserDistrict(district);
                            prefManager.setUserCity(city);
                            prefManager.setUserPincode(pincode);
                            // A null token is stored as "", so later requests send the header
                            // "Bearer " with nothing after it.
                            prefManager.setUserTokenId(dataObject.isNull("token") ? "" : dataObject.getString("token"));

                            Toast.makeText(this, responseMessage, Toast.LENGTH_SHORT).show();

                            if (classId != null && boardType != null && userType != null && !interestedSubjects.isEmpty()) {
                            }
                            prefManager.setIsLogin(true);
                            // finish removes the login screen, so back from MainActivity does not
                            // return here.
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            finish();
                        } else {
                            String errorMessage = jsonResponse.optString("message", "Login failed");
                            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                        }

                        // Reached after both the success and the failure branch; a thrown
                        // exception skips it, and the catch dismisses the dialog instead.
                        if (dialogLoading.isShowing()) dialogLoading.dismiss();

                    } catch (Exception e) {
                        Log.d("ParsingError: ", Objects.requireNonNull(e.getMessage()));
                        Toast.makeText(this, "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        if (dialogLoading.isShowing()) dialogLoading.dismiss();
                    }
                },
                error -> {
                    Log.e("API_ERROR", error.toString());
                    Toast.makeText(this, "Error: " + error, Toast.LENGTH_SHORT).show();
                    if (dialogLoading.isShowing()) dialogLoading.dismiss();
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Sends the fixed app authorization value from UrlEndPoints, not the user bearer
                // token that later requests use.
                headers.put("Authorization", UrlEndPoints.AUTHORIZATION_API);
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // phoneNumber is the ten digits without the "+91 " prefix.
                params.put("mobile_no", phoneNumber);
                params.put("password", password);
                return params;
            }
        };

        queue.add(stringRequest);
    }
}
