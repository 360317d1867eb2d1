/*
 * Shows one course's price and details and lets the user either pay for it or claim it free.
 * onCreate reads the course id from the launching intent, sets up a two-label tab pager and calls
 * showCoursePrice. That request posts the id to the course-details endpoint and fills in buyPrice
 * and expiryDate. The buy button then goes one of two ways: a paid course opens the
 * month-selection dialog and a Razorpay Checkout charge, while a price of zero asks for
 * confirmation and claims at once. A successful payment (through onPaymentSuccess) and a confirmed
 * claim both call purchaseCourse, which records the purchase and moves to PurchaseCourseActivity.
 */
package com.raldevia.pavika.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.PurchaseCourseActivity;
import com.raldevia.pavika.adapter.CoursePagerAdapter;
import com.raldevia.pavika.dialog.DialogCourseBuy;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailsActivity extends AppCompatActivity implements PaymentResultListener {

    PrefManager prefManager;
    ViewPager2 viewPagerCourse;
    TabLayout tabLayout;

    TextView priceTV, discountPriceTV, percentageTV, courseNameTV, buyBtnTV;
    /**
     * buyPrice stays 0 until a price response yields a nonzero difference, and 0 sends the buy
     * button down the free-claim path, so a click before the response arrives claims too.
     * expiryMonthCount stays empty until the month dialog reports a choice.
     */
    int buyPrice = 0;
    String courseId = "", expiryMonthCount = "", expiryDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        prefManager = new PrefManager(this);

        viewPagerCourse = findViewById(R.id.viewPagerCourse);
        tabLayout = findViewById(R.id.tabLayout);
        priceTV = findViewById(R.id.priceTV);
        discountPriceTV = findViewById(R.id.discountPriceTV);
        percentageTV = findViewById(R.id.percentageTV);
        courseNameTV = findViewById(R.id.courseNameTV);
        buyBtnTV = findViewById(R.id.buyBtnTV);

        courseId = getIntent().getStringExtra("COURSE_ID");
        String PURCHASE_ACTIVITY = getIntent().getStringExtra("PURCHASE_ACTIVITY");

        Log.d("COURSE_ID", "Course ID: " + courseId);

        // Walks TabLayout's own view tree, where child 0 holds one view per tab, and turns off
        // all-caps on every TextView inside each tab view that exists at this point.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                ViewGroup tabView = (ViewGroup) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);

                for (int j = 0; j < tabView.getChildCount(); j++) {
                    View tabViewChild = tabView.getChildAt(j);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setAllCaps(false);
                    }
                }
            }
        }

        // The adapter receives the course id so its pages can show content for this course.
        CoursePagerAdapter adapter = new CoursePagerAdapter(this, courseId);
        viewPagerCourse.setAdapter(adapter);

        // Position 0 is labelled Description and every other position is labelled Subjects.
        new TabLayoutMediator(tabLayout, viewPagerCourse, (tab, position) -> {
            if (position == 0) {
                tab.setText("Description");
            } else {
                tab.setText("Subjects");
            }
        }).attach();

        // Objects.equals accepts a null extra, so a missing PURCHASE_ACTIVITY leaves the button
        // visible.
        if (Objects.equals(PURCHASE_ACTIVITY, "HIDE_BUY_BTN")) {
            findViewById(R.id.buyBtn).setVisibility(View.GONE);
        }

        findViewById(R.id.buyBtn).setOnClickListener(v -> {

            // A nonzero buyPrice marks a paid course, so the user picks a number of months before
            // paying.
            if (buyPrice != 0) {
                DialogCourseBuy dialog = new DialogCourseBuy(this, String.valueOf(buyPrice), expiryDate, new DialogCourseBuy.DialogCourseBuyListener() {
                    @Override
                    public void onMonthCount(String monthCount) {
                        // Kept in a field because onPaymentSuccess reads it later, both to
                        // recompute the amount and as the expiry_month sent to the server.
                        expiryMonthCount = monthCount;
                        Log.d("SELECTED_MONTH_VALUE", "User selected: " + monthCount + " months");
                        Toast.makeText(CourseDetailsActivity.this, "Selected: " + monthCount + " months", Toast.LENGTH_SHORT).show();

                        // "0" starts no payment. Otherwise the charge is buyPrice times the
                        // months: buyPrice 499 with "3" calls startPayment("1497").
                        if (!monthCount.equals("0")) {
                            startPayment(String.valueOf(buyPrice * Integer.parseInt(monthCount)));
                        }
                    }
                });

                dialog.show();
                // Cancelable is switched off after show, so the user must finish or close the
                // dialog through its own controls.
                dialog.setDialogCancelable(false);

            } else {
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Claim Free Course")
                        .setMessage("You really want to claim this course?")
                        .setPositiveButton("Claim", (dialog, which) -> {
                            // A free claim sends payment id "0" and whatever expiryMonthCount
                            // holds, which is empty unless the month dialog ran earlier.
                            purchaseCourse(courseId, "0", expiryMonthCount, "0");
                            dialog.dismiss();
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });


        showCoursePrice(courseId);
    }

    private void startPayment(String sAmount) {
        // Converts rupees to the smallest currency unit for the amount option. "1497" becomes
        // 1497.0 × 100 = 149700, and "12.5" becomes 1250; Math.round absorbs float error in the
        // product.
        int amount = Math.round(Float.parseFloat(sAmount) * 100);

        // checkout.open needs an Activity, and the outcome comes back through onPaymentSuccess or
        // onPaymentError on this same activity.
        final Activity activity = CourseDetailsActivity.this;
        final Checkout checkout = new Checkout();

        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID");
        checkout.setImage(R.drawable.banner);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Example Academy - Educational Hub");
            options.put("description", "Reference No. #123456");
            options.put("image", "https://academy.example/images/logo.jpg");
            options.put("theme.color", "#1C4462");
            options.put("currency", "INR");
            options.put("amount", amount);
            // An empty stored email is replaced with a fixed prefill address, so the email option
            // is always set.
            if (!prefManager.getUserEmail().isEmpty()) {
                options.put("prefill.email", prefManager.getUserEmail());
            } else {
                options.put("prefill.email", "user@mail.example");
            }
            options.put("prefill.contact", prefManager.getUserMobileNo());

            checkout.open(activity, options);

        } catch (Exception e) {
            // The catch covers both JSON building and checkout.open. The exception text is logged
            // and shown to the user, and nothing is recorded.
            Log.d("PAYEMNT_ERROR", e.toString());
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        Toast.makeText(this, "Success: " + s, Toast.LENGTH_SHORT).show();
        Log.d("SUCCESS_DEBUG", s);

        // Only a paid flow records a purchase here. The amount is rebuilt from the same buyPrice
        // and expiryMonthCount that produced the charge, since both are set before startPayment
        // runs.
        if (buyPrice != 0) {

            // An empty month count or payment id skips recording and only shows a toast.
            if (!courseId.isEmpty() && !s.isEmpty() && !expiryMonthCount.isEmpty()) {
                purchaseCourse(courseId, s, expiryMonthCount, String.valueOf(buyPrice * Integer.parseInt(expiryMonthCount)));
            } else {
                Toast.makeText(this, "Something went wrong, Contact with customer support.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
        // Nothing is sent to the server on failure, so the user can press buy again and start
        // over.
        Toast.makeText(this, "Payment failed, Try again.", Toast.LENGTH_SHORT).show();
        Log.d("FAILED_DEBUG", "ERROR: " + s + " ||| " + i);
    }


    // showCoursePrice method starts
    private void showCoursePrice(String courseId) {
        // The non-cancelable loading dialog blocks the screen until the response or error handler
        // dismisses it.
        DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);

        RequestQueue rq = AppRequestQueue.get(this);

        StringRequest sq = new StringRequest(Request.Method.POST, UrlEndPoints.COURSE_DETAILS_URL, response -> {
            try {
                Log.d("COURSE_DESC_RESPONSE_API", response);
                JSONObject jsonResponse = new JSONObject(response);

                boolean success = jsonResponse.getBoolean("success");
                int code = jsonResponse.getInt("code");
                String message = jsonResponse.getString("message");

                // The data block is read only when the success flag is true and the code is 200.
                // Any other combination shows the server message instead.
                if (success && code == 200) {
                    JSONObject data = jsonResponse.getJSONObject("data");
                    courseNameTV.setText(data.getString("name"));

                    int requestCourseId = data.getInt("id");
                    String coursePrice = data.getString("price");
                    String discountPrice = data.getString("discount_price");
                    expiryDate = data.getString("expiry_date");


                    // Exact string comparison: only "0.00" for both values takes this branch, and
                    // other spellings of zero fall through to the numeric branch.
                    if (coursePrice.equals("0.00") && discountPrice.equals("0.00")) {
                        priceTV.setVisibility(View.GONE);
                        discountPriceTV.setText("Free Course");
                        discountPriceTV.setTextColor(ContextCompat.getColor(this, R.color.green));
                        buyBtnTV.setText("Claim Course");
                    } else {
                        try {
                            double coursePriceDouble = Double.parseDouble(coursePrice);
                            double discountPriceDouble = Double.parseDouble(discountPrice);

                            // The cast truncates, so "999.99" becomes 999 before any arithmetic.
                            int coursePriceInt = (int) coursePriceDouble;
                            int discountPriceInt = (int) discountPriceDouble;

                            // Example: price "1000.00" and discount "200.00" give buyPrice 800 and
                            // percentageOff (200 / 1000) × 100 = 20. The screen shows "20% OFF", a
                            // struck-through "₹ 1000 " and "₹800".
                            buyPrice = coursePriceInt - discountPriceInt;
                            int percentageOff = (int) ((discountPriceDouble / coursePriceDouble) * 100);

                            percentageTV.setText(percentageOff + "% OFF");
                            priceTV.setText("₹ " + coursePriceInt + " ");
                            priceTV.setPaintFlags(priceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            discountPriceTV.setText("₹" + buyPrice);

                        } catch (NumberFormatException e) {
                            // An unparseable price is shown as free, and buyPrice keeps its
                            // previous value, 0 on the first load, so the button then claims.
                            priceTV.setVisibility(View.GONE);
                            discountPriceTV.setText("Free Course");
                            discountPriceTV.setTextColor(ContextCompat.getColor(this, R.color.green));
                            buyBtnTV.setText("Claim Course");
                        }
                    }

                } else {
                    Log.e("API_ERROR", "Error: " + message);
                    Toast.makeText(this, "Error: " + message, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                Log.e("JSON_ERROR", "Error parsing JSON: " + e.getMessage());
                Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
            } finally {
                // The finally block dismisses the dialog after both a handled response and a parse
                // failure.
                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
            }


        }, error -> {
            // On a network error the dialog is dismissed here, because the response handler never
            // runs.
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
            Log.e("VOLLEY_ERROR", "Error: " + error.getMessage());
            Toast.makeText(this, "Network error occurred", Toast.LENGTH_SHORT).show();

        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The bearer token is read from PrefManager each time the headers are built.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Form body field "id" carries the course id captured from the enclosing call.
                map.put("id", courseId);
                return map;
            }
        };

        rq.add(sq);
    }
    // showCoursePrice method ends


    // purchaseCourse method starts
    private void purchaseCourse(String courseId, String paymentId, String expiryMonth, String buyPrice) {
        // Same loading pattern as showCoursePrice: a non-cancelable dialog stays up until the
        // handler dismisses it.
        DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);

        RequestQueue rq = AppRequestQueue.get(this);

        StringRequest sq = new StringRequest(Request.Method.POST, UrlEndPoints.PURCHASE_COURSE_URL, response -> {
            try {
                Log.d("PURCHASE_RESPONSE_API", response);

                JSONObject jsonResponse = new JSONObject(response);

                String message = jsonResponse.getString("message");
                boolean success = jsonResponse.getBoolean("success");

                // Every field is read with a getter that throws if the key is missing. A partial
                // data object therefore ends in the JSONException branch before any navigation.
                if (success) {
                    JSONObject dataObject = jsonResponse.getJSONObject("data");

                    int purchaseId = dataObject.getInt("id");
                    int registerUserId = dataObject.getInt("register_user_id");
                    int getCourseId = dataObject.getInt("course_id");

                    String amount = dataObject.getString("amount");
                    int status = dataObject.getInt("status");
                    String responsePaymentId = dataObject.getString("payment_id");

                    String purchaseDate = dataObject.getString("purchase_date");
                    String expiryDate = dataObject.getString("expiry_date");
                    String createdAt = dataObject.getString("created_at");
                    String updatedAt = dataObject.getString("updated_at");

                    // finish removes this screen from the back stack once the purchase screen
                    // opens.
                    startActivity(new Intent(this, PurchaseCourseActivity.class));
                    finish();

                }

                // The server message is shown whether or not success was true.
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }

            } catch (JSONException e) {
                Log.e("JSON_ERROR", "Error parsing JSON: " + e.getMessage());
                Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
            }


        }, error -> {
            // A network error leaves the purchase unrecorded and shows a generic toast.
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
            Log.e("VOLLEY_ERROR", "Error: " + error.getMessage());
            Toast.makeText(this, "Network error occurred", Toast.LENGTH_SHORT).show();

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Form body: course_id, payment_id ("0" for a free claim) and expiry_month (the
                // chosen months, or empty).
                map.put("course_id", courseId);
                map.put("payment_id", paymentId);
                map.put("expiry_month", expiryMonth);

                Log.d("Param_Debug", map.toString());
                return map;
            }
        };

        rq.add(sq);
    }
    // purchaseCourse method ends

}
