/*
 * Asks the user to pick Teacher or Student and enter a secret code, then posts both to the
 * secret-code endpoint. A successful reply stores the returned organization and user ids in
 * PrefManager, then restarts the app at SplashActivity. The find button validates the input and
 * calls sendSecretCode with type "2" for teacher or "1" for student. It dismisses the dialog at
 * once, so the reply is handled after the dialog is gone. The request carries the stored bearer
 * token and mobile number, and its outcome shows only as a toast or the restart.
 */
package com.raldevia.pavika.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.SplashActivity;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogSecretCode extends Dialog {
    /**
     * Used for resources, toasts and starting SplashActivity; the success path casts it to
     * Activity, so it must be an Activity there.
     */
    public Context context;
    private CheckBox studentCB;
    MaterialCheckBox teacherCB;
    private EditText secretCodeET;
    private MaterialButton dismissBtn,findBtn;
    /**
     * Created in the constructor, so it is ready before sendSecretCode reads the token and mobile
     * number and writes the returned ids.
     */
    PrefManager prefManager;
    public DialogSecretCode(@NonNull Context context) {
        super(context);
        this.context = context;
        prefManager = new PrefManager(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_secret_code);
        Window window = getWindow();

        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);

            // Set dialog width
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            // Width is 90% of the screen, for example 972 px on a 1080 px display; height follows
            // the content.
            layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            // Blur background + reduce visibility
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Use real blur
                window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                // On Android 12 and later, a blur with a light dim takes the place of the heavy
                // dim used on older versions.
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.1f); // Slight dim if needed

                // Read back after the flags change, so the blur radius is applied on top of the
                // current attributes.
                WindowManager.LayoutParams params = window.getAttributes();
                params.setBlurBehindRadius(20); // Adjust for stronger/softer blur
                window.setAttributes(params);
                window.setBackgroundBlurRadius(100); // Background blur (Android 12+ only)
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.9f); // Dim for lower APIs
            }
        }

        teacherCB = findViewById(R.id.teacherCB);
        studentCB = findViewById(R.id.studentCB);

        secretCodeET = findViewById(R.id.secretCodeET);

        dismissBtn = findViewById(R.id.dismissBtn);
        findBtn = findViewById(R.id.findBtn);

        // Checking one box clears the other, so at most one role is selected; both can still be
        // unchecked, which the find button rejects.
        teacherCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                studentCB.setChecked(false);
            }
        });

        studentCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                teacherCB.setChecked(false);
            }
        });

        dismissBtn.setOnClickListener(v->dismiss());
        findBtn.setOnClickListener(v -> {
            String code = secretCodeET.getText().toString().trim();

            // The role is checked before the code, so when both are missing only the role message
            // appears.
            if (!teacherCB.isChecked() && !studentCB.isChecked()) {
                Toast.makeText(context, "Please select Teacher or Student", Toast.LENGTH_SHORT).show();
                return;
            }

            if (code.isEmpty()) {
                Toast.makeText(context, "Please enter secret code", Toast.LENGTH_SHORT).show();
                return;
            }

            // All validations passed
            if (teacherCB.isChecked()) {
                // Teacher is sent as type "2" and student as "1"; the same string later decides
                // which ids are saved.
                sendSecretCode(code,"2");
            } else if (studentCB.isChecked()) {
                sendSecretCode(code,"1");
            }

            // Closes without waiting for the reply; the response callbacks still run and reach the
            // host through the stored context.
            dismiss();
        });
    }

    /**
     * Governs both back-key and outside-touch cancelling; nothing in the dialog sets it.
     */
    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Queues one form POST, whose result arrives later on the response or error callback.
     */
    public void sendSecretCode(String code,String userType) {
        // Every request goes through the app's one queue.
        RequestQueue requestQueue = AppRequestQueue.get(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlEndPoints.SECRET_CODE_URL,
                response -> {
                    Log.d("SECRET_CODE_URL_DEBUG", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("message");
                        // Both keys must be present: a missing "message" or "success" throws and
                        // ends in the parsing toast.
                        boolean status = jsonObject.getBoolean("success");

                        if (status) {
                            // A success reply whose data is null or absent means the code matched
                            // nothing, and is reported as a wrong code.
                            if (!jsonObject.isNull("data")) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                int organization;
                                int userId;
                                // A missing organization_id or id throws JSONException before
                                // anything is stored, and the parsing toast is shown.
                                organization = dataObj.getInt("organization_id");
                                userId = dataObj.getInt("id");
                                Log.d("DATA_DEBUG", "Org ID: " + organization + ", User ID: " + userId);

                                // Store organization info
                                prefManager.setUserOrganizationId(organization);

                                // A teacher's id goes to the teacher slot; otherwise the id and
                                // the name are saved as the user's organization class.
                                if (userType.equals("2")){
                                    prefManager.setUserTeacherId(userId);
                                }else{
                                    prefManager.setUserOrganizationClassId(userId);
                                    prefManager.setUserOrganizationClassName(dataObj.getString("name"));
                                }

                                Log.d("bdskjdsdg", "Organization: " + organization + " | User ID: " + prefManager.getUserOrganizationClassId() + "Teacher Id" + prefManager.getUserTeacherId());
                                // The host is restarted only on this path, after the ids have been
                                // written.
                                context.startActivity(new Intent(context, SplashActivity.class));
                                ((Activity) context).finish();
                            } else {
                                // Secret code not found
                                Toast.makeText(context, "Wrong secret code!!!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // On failure the server's own message is shown.
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Parsing error!", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.d("ERROR_DEBUG", error.toString());
                    // Network and HTTP errors get one generic toast; the detail goes only to the
                    // log.
                    Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read from PrefManager each time the headers are built.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as form fields: the code, the role number and the stored mobile number.
                params.put("code", code);
                params.put("type", userType);
                params.put("mobile_no",prefManager.getUserMobileNo());

                // Keep the secret code out of the log
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("code");
                Log.d("Param_DEBUG", loggedParams.toString());
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

}
