/*
 * Shows the details of a whole course or of one subject in it, loaded from the server, and lets
 * the user buy or claim the course. onCreate reads the ids from the launching Intent and sends one
 * of two POST requests to the same details endpoint: with no subject id it loads the course with
 * its price, chapters and points, otherwise it loads subject data and hides the expiry card, batch
 * name and bottom bar. The course load sets buyPrice and expiryDate, which the buy button reads
 * later: a nonzero price opens a month picker and then Razorpay checkout, and zero offers a free
 * claim. Razorpay reports back through onPaymentSuccess, which posts the purchase and, when the
 * server accepts it, starts PurchaseCourseActivity and finishes this one.
 */
package com.raldevia.pavika.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.PurchaseCourseActivity;
import com.raldevia.pavika.adapter.CoursePointAdapter;
import com.raldevia.pavika.adapter.VideoAdapter;
import com.raldevia.pavika.dialog.DialogCourseBuy;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.CoursePointModel;
import com.raldevia.pavika.model.DocumentModel;
import com.raldevia.pavika.model.VideoModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentResultListener so that the Checkout opened in startPayment returns its result
 * to onPaymentSuccess or onPaymentError on this activity.
 */
public class SubjectDetailsActivity extends AppCompatActivity implements PaymentResultListener {

    RecyclerView videoRecycler, pointRecyclerView;
    TextView subjectNameTV, courseDesc, courseContentTV, priceTV, discountPriceTV, percentageTV, expiryDateTV, totalVideoTV, totalVideoDurationTV;
    TextView totalDocumentTV, totalDurationTV, buyBtnTV;
    MaterialCardView buyBtn, expiryDateCard;
    PrefManager prefManager;
    ImageView subjectImage;
    /**
     * Price for one month as a whole number, set only by fetchCertifications when the course has a
     * parsable nonzero price. While it is 0, which is always the case in subject mode, the buy
     * button takes the free-claim path and onPaymentSuccess does nothing.
     */
    int buyPrice = 0;
    /**
     * Course id from the Intent. It is read again after payment, so it must stay the id of the
     * course that was shown.
     */
    String courseId = "";
    /**
     * Month count chosen in DialogCourseBuy, kept as a string. It stays empty until the user picks
     * a value and is sent as expiry_month both after payment and on a free claim.
     */
    String expiryMonthCount = "";
    /**
     * Course expiry text from the server. When it is empty the expiry card is hidden, and it is
     * also handed to DialogCourseBuy.
     */
    String expiryDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_details);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        prefManager = new PrefManager(this);
        videoRecycler = findViewById(R.id.videoRecycler);
        pointRecyclerView = findViewById(R.id.pointRecyclerView);
        subjectNameTV = findViewById(R.id.subjectNameTV);
        courseDesc = findViewById(R.id.courseDesc);
        courseContentTV = findViewById(R.id.courseContentTV);
        subjectImage = findViewById(R.id.subjectImage);
        priceTV = findViewById(R.id.priceTV);
        discountPriceTV = findViewById(R.id.discountPriceTV);
        percentageTV = findViewById(R.id.percentageTV);
        buyBtn = findViewById(R.id.buyBtn);
        expiryDateTV = findViewById(R.id.expiryDateTV);
        totalVideoTV = findViewById(R.id.totalVideoTV);
        totalVideoDurationTV = findViewById(R.id.totalVideoDurationTV);
        totalDocumentTV = findViewById(R.id.totalDocumentTV);
        totalDurationTV = findViewById(R.id.totalDurationTV);
        expiryDateCard = findViewById(R.id.expiryDateCard);
        buyBtnTV = findViewById(R.id.buyBtnTV);
        // getStringExtra returns null when an extra is absent. A null or empty SUBJECT_ID
        // therefore selects course mode below.
        courseId = getIntent().getStringExtra("COURSE_ID");
        String subjectId = getIntent().getStringExtra("SUBJECT_ID");
        String purchaseActivity = getIntent().getStringExtra("PURCHASE_ACTIVITY");
        Log.d("SubjectDetailsIUBUIBU", "Course ID: " + courseId + ", Subject ID: " + subjectId);
        // Course mode loads price and purchase data. Subject mode only shows content, so it hides
        // the expiry card, batch name and bottom bar before its request is sent.
        if (subjectId == null || subjectId.isEmpty()) {
            fetchCertifications(courseId);
        } else {
            // Fetch data
            expiryDateCard.setVisibility(View.GONE);
            findViewById(R.id.batchNameTV).setVisibility(View.GONE);
            fetchSubjectDetails(courseId, subjectId);
            findViewById(R.id.bottomBar).setVisibility(View.GONE);
        }

        // Objects.equals is used because PURCHASE_ACTIVITY may be null. Callers that pass
        // HIDE_BUY_BTN get the same screen without the buy button.
        if (Objects.equals(purchaseActivity, "HIDE_BUY_BTN"))
            buyBtn.setVisibility(View.GONE);

        buyBtn.setOnClickListener(v -> {
            // buyPrice is read on each click, so a click made before the course response arrives
            // still sees 0 and takes the free-claim branch.
            if (buyPrice != 0) {
                // The dialog gets the monthly price and expiry text and returns the chosen month
                // count as a string through the lambda.
                DialogCourseBuy dialog = new DialogCourseBuy(this, String.valueOf(buyPrice), expiryDate, monthCount -> {
                    expiryMonthCount = monthCount;
                    Log.d("SELECTED_MONTH_VALUE", "User selected: " + monthCount + " months");
                    // Toast to show the selected month
                    Toast.makeText(this, "Selected: " + monthCount + " months", Toast.LENGTH_SHORT).show();
                    // A count of "0" stores the value but opens no payment. Otherwise the total is
                    // the monthly price times the months, for example 499 times 3 gives "1497", in
                    // rupees.
                    if (!monthCount.equals("0")) {
                        startPayment(String.valueOf(buyPrice * Integer.parseInt(monthCount)));
                    }
                });
                dialog.show();
                // The cancelable flag is set after show(), so the user must close the dialog
                // through its own controls.
                dialog.setDialogCancelable(false);
            } else {
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Claim Free Course")
                        .setMessage("You really want to claim this course?")
                        .setPositiveButton("Claim", (dialog, which) -> {
                            // A free claim sends payment id "0" and amount "0" without opening
                            // checkout. The month count is whatever is stored in expiryMonthCount,
                            // which is empty unless the paid dialog set it earlier.
                            purchaseCourse(courseId, "0", expiryMonthCount, "0");
                            dialog.dismiss();
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        Toast.makeText(this, "Success: " + paymentId, Toast.LENGTH_SHORT).show();
        Log.d("SUCCESS_DEBUG", paymentId);
        if (buyPrice != 0) {
            // The server call needs the course, the payment id and a month count. The amount is
            // worked out the same way as in the button handler, for example 499 and "3" give
            // "1497".
            if (!courseId.isEmpty() && !paymentId.isEmpty() && !expiryMonthCount.isEmpty()) {
                purchaseCourse(courseId, paymentId, expiryMonthCount, String.valueOf(buyPrice * Integer.parseInt(expiryMonthCount)));
            } else {
                Toast.makeText(this, "Something went wrong, Contact with customer support.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPaymentError(int errorCode, String message) {
        Toast.makeText(this, "Payment failed, Try again.", Toast.LENGTH_SHORT).show();
        Log.d("FAILED_DEBUG", "ERROR: " + message + " ||| " + errorCode);
    }

    /**
     * sAmount is a rupee amount as text. It is turned into an integer count of paise because the
     * Razorpay amount option is given in the smallest currency unit.
     */
    private void startPayment(String sAmount) {
        final Activity activity = this;
        // Float parsing then rounding, for example "1497" becomes 1497.0 times 100, which is
        // 149700 paise. A string that is not a number throws NumberFormatException here, before
        // the try block.
        int amount = Math.round(Float.parseFloat(sAmount) * 100); // Convert to paise
        final Checkout checkout = new Checkout();
        // The key id tells Checkout which merchant account the payment belongs to.
        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID");
        checkout.setImage(R.drawable.banner);

        final JSONObject options = new JSONObject();
        try {
            options.put("name", "Sample Learning Academy");
            options.put("description", "Reference No. #123456");
            options.put("image", "https://media.example/images/logo.jpg");
            // Dotted keys such as theme.color and prefill.email are stored as flat names in the
            // options object, which is the form Checkout reads.
            options.put("theme.color", "#1C4462");
            options.put("currency", "INR");
            options.put("amount", amount);
            // The email prefill falls back to a fixed address when the stored email is empty. The
            // contact number is passed as stored.
            if (!prefManager.getUserEmail().isEmpty()) {
                options.put("prefill.email", prefManager.getUserEmail());
            } else {
                options.put("prefill.email", "user@mail.example");
            }
            options.put("prefill.contact", prefManager.getUserMobileNo());

            // open() shows the Razorpay payment screen, and its result comes back later through
            // the listener methods. Any exception raised while building the options or opening is
            // logged and shown to the user as a toast.
            checkout.open(activity, options);
        } catch (Exception e) {
            Log.d("PAYEMNT_ERROR", e.toString());
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records a purchase or a free claim on the server. A loading dialog that cannot be cancelled
     * covers the screen while the request runs. The body carries course_id, payment_id and
     * expiry_month.
     */
    private void purchaseCourse(String courseId, String paymentId, String expiryMonth, String buyPrice) {
        DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);
        RequestQueue rq = AppRequestQueue.get(this);

        StringRequest sq = new StringRequest(Request.Method.POST, UrlEndPoints.PURCHASE_COURSE_URL,
                    response -> {
                    try {
                        Log.d("PURCHASE_RESPONSE_API", response);
                        JSONObject jsonResponse = new JSONObject(response);
                        String message = jsonResponse.getString("message");
                        boolean success = jsonResponse.getBoolean("success");
                        // On success every field of data is read with a getter that throws when
                        // the key is missing or of the wrong type. That jumps to the catch below
                        // and skips starting the next screen.
                        if (success) {
                            JSONObject dataObject = jsonResponse.getJSONObject("data");
                            int id = dataObject.getInt("id");
                            int registerUserId = dataObject.getInt("register_user_id");
                            int courseIdResponse = dataObject.getInt("course_id");
                            String amount = dataObject.getString("amount");
                            int status = dataObject.getInt("status");
                            String paymentIdResponse = dataObject.getString("payment_id");
                            String purchaseDate = dataObject.getString("purchase_date");
                            String expiryDate = dataObject.getString("expiry_date");
                            String createdAt = dataObject.getString("created_at");
                            String updatedAt = dataObject.getString("updated_at");
                            // The next screen is started before finish(), so the user lands on
                            // PurchaseCourseActivity and cannot come back here.
                            startActivity(new Intent(this, PurchaseCourseActivity.class));
                            finish();
                        }
                        // The server message is shown whether success is true or false, and the
                        // loading dialog is closed after it.
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                    } catch (JSONException e) {
                        Log.e("JSON_ERROR", "Error parsing JSON: " + e.getMessage());
                        Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
                    }
                    }, error -> {
                        if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
                    Log.e("VOLLEY_ERROR", "Error: " + error.getMessage());
                    Toast.makeText(this, "Network error occurred", Toast.LENGTH_SHORT).show();
                }) {
            // Every request sends the stored user token as a Bearer authorization header together
            // with a form-encoded content type.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            // Volley calls getParams when it builds the POST body and form-encodes the returned
            // map. The values are the arguments captured by this call.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("course_id", courseId);
                map.put("payment_id", paymentId);
                map.put("expiry_month", expiryMonth);
                Log.d("Param_Debug", map.toString());
                return map;
            }
        };
        rq.add(sq);
    }
    /**
     * Course mode: posts only course_id to the details endpoint. It fills the totals, the course
     * header, the price block, the chapter list and the course points, and sets buyPrice and
     * expiryDate for the buy button.
     */
    private void fetchCertifications(String courseId) {
        DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);
        RequestQueue rq = AppRequestQueue.get(this);

        StringRequest sq = new StringRequest(Request.Method.POST, UrlEndPoints.SUBJECT_DETAILS_URL,
                response -> {
                    try {
                        Log.d("SUBJECT_DETAILS_RESPONSE", response);
                        JSONObject jsonResponse = new JSONObject(response);
                        String message = jsonResponse.getString("message");
                        boolean success = jsonResponse.getBoolean("success");

                        if (success) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            String totalChapter = data.getString("total_chapters");
                            String totalDuration = data.getString("total_duration");
                            String totalDocuments = data.getString("total_documents");

                            // total_duration is taken as a count of minutes. For example "135"
                            // becomes "2h 15m", which is used in both duration labels.
                            String duration = convertMinutesToHoursMinutes(Integer.parseInt(totalDuration));
                            totalVideoTV.setText(totalChapter + " Recorded Video");
                            totalVideoDurationTV.setText("Total duration " + duration);
                            totalDocumentTV.setText(totalDocuments+" Documents");
                            totalDurationTV.setText(duration);

                            JSONObject jsonObject = data.getJSONObject("course");
                            int id = jsonObject.getInt("id");
                            String name = jsonObject.getString("name");
                            String description = jsonObject.getString("description");
                            String content = jsonObject.getString("content");
                            String image = jsonObject.getString("image");
                            String price = jsonObject.getString("price");
                            String discountPrice = jsonObject.getString("discount_price");
                            String isPaid = jsonObject.getString("is_paid");
                            // Stored in the field, not a local variable, so that the buy dialog
                            // can show it later.
                            expiryDate = jsonObject.getString("expiry_date");
                            String isPublic = jsonObject.getString("is_public");
                            String createdAt = jsonObject.getString("created_at");
                            subjectNameTV.setText(name);
                            courseDesc.setText(description);
                            courseContentTV.setText(content);
                            if (expiryDate.isEmpty()) expiryDateCard.setVisibility(View.GONE);
                            else expiryDateTV.setText("Expiry " + expiryDate);
                            Glide.with(this).load(image).into(subjectImage);
                            // The course counts as free only when both strings are exactly "0.00".
                            // buyPrice then stays 0 and the button reads "Claim Course".
                            if (price.equals("0.00") && discountPrice.equals("0.00")) {
                                priceTV.setVisibility(View.GONE);
                                discountPriceTV.setText("Free Course");
                                discountPriceTV.setTextColor(ContextCompat.getColor(this, R.color.green));
                                buyBtnTV.setText("Claim Course");
                            } else {
                                // discount_price is the amount taken off the price. With price
                                // "1000.00" and discount "200.00", buyPrice is 1000 minus 200,
                                // which is 800. percentageOff is 200 divided by 1000 times 100,
                                // which is 20. The old price is shown struck through, and decimals
                                // are cut off by the int casts.
                                try {
                                    double coursePriceDouble = Double.parseDouble(price);
                                    double discountPriceDouble = Double.parseDouble(discountPrice);
                                    int coursePriceInt = (int) coursePriceDouble;
                                    int discountPriceInt = (int) discountPriceDouble;
                                    buyPrice = coursePriceInt - discountPriceInt;
                                    int percentageOff = (int) ((discountPriceDouble / coursePriceDouble) * 100);
                                    percentageTV.setText(percentageOff + "% OFF");
                                    priceTV.setText("₹ " + coursePriceInt + " ");
                                    priceTV.setPaintFlags(priceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    discountPriceTV.setText("₹" + buyPrice);
                                } catch (NumberFormatException e) {
                                    priceTV.setVisibility(View.GONE);
                                    discountPriceTV.setText("Free Course");
                                    discountPriceTV.setTextColor(ContextCompat.getColor(this, R.color.green));
                                    buyBtnTV.setText("Claim Course");
                                }
                            }
                            //chapters
                            JSONArray array = data.getJSONArray("chapters");
                            List<VideoModel> videoModelList = new ArrayList<>();
                            for (int i = 0; i < array.length() ; i++) {
                                JSONObject object = array.getJSONObject(i);
                                String idChapter = object.getString("id");
                                String title = object.getString("title");
                                String descriptionChapter = object.getString("description");
                                String durationChapter = object.getString("duration");
                                List<DocumentModel> documentList = new ArrayList<>();
                                videoModelList.add(new VideoModel(idChapter, title, descriptionChapter, durationChapter, "", "", "", (i+1) + "", "IS_VIDEO_LOCK", documentList));
                            }
                            // A new layout manager and adapter are set each time the response
                            // arrives, replacing any list shown before.
                            videoRecycler.setLayoutManager(new LinearLayoutManager(this));
                            videoRecycler.setAdapter(new VideoAdapter(this, videoModelList));

                            //Points
                            List<CoursePointModel> coursePointModelList = new ArrayList<>();
                            // course_point is required. If it is missing the JSON exception skips
                            // the rest, but the chapters set above stay on screen.
                            JSONArray jsonArray = data.getJSONArray("course_point");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String idPoints = object.getString("id");
                                String titlePoints = object.getString("title");
                                coursePointModelList.add(new CoursePointModel(idPoints, titlePoints));
                            }
                            pointRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                            pointRecyclerView.setAdapter(new CoursePointAdapter(this, coursePointModelList));

                        } else {
                            Log.e("API_ERROR", "Error: " + message);
                            Toast.makeText(this, "Error: " + message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (org.json.JSONException e) {
                        Log.e("JSON_ERROR", "Error parsing JSON: " + e.getMessage());
                        Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
                    } finally {
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                    }
                }, error -> {
            // Volley errors close the dialog here, because the finally block above runs only when
            // a response arrives.
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
            Log.e("VOLLEY_ERROR", "Error: " + error.getMessage());
            Toast.makeText(this, "Network error occurred", Toast.LENGTH_SHORT).show();
        }) {
            // The headers are the same as in purchaseCourse: Bearer token and form content type.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            // Only course_id is sent. The server returns course-level data when there is no
            // subject_id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("course_id", courseId);
                Log.d("ParamLog", map.toString());
                return map;
            }
        };

        rq.add(sq);
    }

    /**
     * Subject mode: posts course_id and subject_id to the same endpoint and reads a subjects array
     * instead of a course object. Price and point lists are not touched, so buyPrice stays 0.
     */
    private void fetchSubjectDetails(String courseId, String subjectId) {
        DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();
        dialogLoading.setDialogCancelable(false);
        RequestQueue rq = AppRequestQueue.get(this);

        StringRequest sq = new StringRequest(Request.Method.POST, UrlEndPoints.SUBJECT_DETAILS_URL,
                response -> {
                    try {
                        Log.d("SUBJECT_DETAILS_RESPONSE", response);
                        JSONObject jsonResponse = new JSONObject(response);
                        String message = jsonResponse.getString("message");
                        boolean success = jsonResponse.getBoolean("success");

                        if (success) {
                            JSONObject data = jsonResponse.getJSONObject("data");
                            String totalChapter = data.getString("total_chapters");
                            String totalDuration = data.getString("total_duration");
                            String totalDocuments = data.getString("total_documents");

                            // The totals use the same minute conversion as course mode.
                            String duration = convertMinutesToHoursMinutes(Integer.parseInt(totalDuration));
                            totalVideoTV.setText(totalChapter + " Recorded Video");
                            totalVideoDurationTV.setText("Total duration " + duration);
                            totalDocumentTV.setText(totalDocuments+" Documents");
                            totalDurationTV.setText(duration);

                            JSONArray jsonArray = data.getJSONArray("subjects");
                            // Every subject in the array writes to the same views and replaces the
                            // adapter, so when there are several entries the last one is what
                            // stays on screen.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int id = jsonObject.getInt("id");
                                String subName = jsonObject.getString("name");
                                String subImage = jsonObject.getString("image");
                                String subDescription = jsonObject.getString("description");
                                String subContent = jsonObject.getString("content");
                                String subVideoUpload = jsonObject.getString("video_upload");
                                String createdAt = jsonObject.getString("created_at");
                                String updatedAt = jsonObject.getString("updated_at");
                                subjectNameTV.setText(subName);
                                courseDesc.setText(subDescription);
                                courseContentTV.setText(subContent);
                                Glide.with(this).load(subImage).into(subjectImage);
                                //chapters
                                JSONArray chapters = jsonObject.getJSONArray("chapters");
                                List<VideoModel> videoModelList = new ArrayList<>();
                                for (int j = 0; j < chapters.length() ; j++) {
                                    JSONObject object = chapters.getJSONObject(j);
                                    // The chapter id is fixed to "1" and the duration to "30" for
                                    // every row, because only title and description are read from
                                    // each chapter.
                                    String idChapter = "1";
                                    String title = object.getString("title");
                                    String description = object.getString("description");
                                    List<DocumentModel> documentList = new ArrayList<>();
                                    videoModelList.add(new VideoModel(idChapter, title, description, "30", "", "", "", (j+1) + "", "IS_VIDEO_LOCK", documentList));
                                }
                                // The chapter list is rebuilt for each subject. An empty subjects
                                // array leaves the list and header views unchanged.
                                videoRecycler.setLayoutManager(new LinearLayoutManager(this));
                                videoRecycler.setAdapter(new VideoAdapter(this, videoModelList));
                            }
                        } else {
                            Log.e("API_ERROR", "Error: " + message);
                            Toast.makeText(this, "Error: " + message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (org.json.JSONException e) {
                        Log.e("JSON_ERROR", "Error parsing JSON: " + e.getMessage());
                        Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
                    } finally {
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                    }
                }, error -> {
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
                map.put("course_id", courseId);
                map.put("subject_id", subjectId);
                Log.d("ParamLog", map.toString());
                return map;
            }
        };

        rq.add(sq);
    }

    /**
     * Formats a number of minutes as hours and minutes, leaving out any zero part. 135 gives "2h
     * 15m", 120 gives "2h", 45 gives "45m", and zero or any negative number gives an empty string
     * because neither part is then greater than zero.
     */
    public String convertMinutesToHoursMinutes(int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        String result = "";
        if (hours > 0) result += hours + "h ";
        if (minutes > 0) result += minutes + "m";
        // trim removes the trailing space left after the hours part when there are no minutes, so
        // 60 gives "1h" and not "1h ".
        return result.trim();
    }
}
