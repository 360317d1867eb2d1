/*
 * Shows a month-count picker for buying a course. The caller supplies a one-month price and an
 * expiry date in yyyy-MM-dd form; the dialog works out how many whole months remain until that
 * date and reveals only the month options that fit, and each option shows price times months.
 * Pressing buy passes the chosen month count as a string to the listener and closes, and nothing
 * is sent without a choice. onCreate hides every option first and wires the clicks, and only then
 * calls showCourseExpiryDate, which both sets remainingMonths and decides which options appear.
 */
package com.raldevia.pavika.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevia.pavika.R;
import com.google.android.material.button.MaterialButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

public class DialogCourseBuy extends Dialog {
    public Context context;
    MaterialButton buyBtn;
    TextView pricePerMonthTV;
    RadioGroup radioGroup;
    TextView totalPriceTV;
    RadioButton month1Btn, month3Btn, month6Btn, month12Btn, restOfMonthBtn;

    /**
     * May be null, in which case buy just closes the dialog.
     */
    DialogCourseBuyListener listener;
    String expiryDate;

    /**
     * Empty until an option is tapped; the buy button relies on that to refuse a purchase with no
     * option chosen.
     */
    private String selectedMonth = "";
    /**
     * Must hold a plain integer string, since every option click runs Integer.parseInt on it.
     */
    private String buyPrice = "";
    /**
     * Whole months from today to the expiry; it stays 0 below API 26 because only that branch
     * computes it.
     */
    private long remainingMonths = 0;

    public interface DialogCourseBuyListener {
        void onMonthCount(String month);
    }

    public DialogCourseBuy(Context context, String buyPrice, String expireDate, DialogCourseBuyListener listener) {
        super(context);
        this.context = context;
        this.buyPrice = buyPrice;
        this.listener = listener;
        this.expiryDate = expireDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_course_buy);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());

            // 90% of the screen width, for example 972 px on a 1080 px wide display.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.width = width;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(layoutParams);

            // Add blur effect for API 31+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and up the background is blurred with a light dim; older versions get
                // no blur, so a heavy 0.9 dim covers the screen behind instead.
                window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                window.setDimAmount(0.1f);

                WindowManager.LayoutParams lp = window.getAttributes();
                lp.setBlurBehindRadius(20);
                window.setAttributes(lp);

                window.setBackgroundBlurRadius(100);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.9f);
            }
        }

        month1Btn = findViewById(R.id.month1Btn);
        month3Btn = findViewById(R.id.month3Btn);
        month6Btn = findViewById(R.id.month6Btn);
        month12Btn = findViewById(R.id.month12Btn);
        restOfMonthBtn = findViewById(R.id.restOfMonthBtn);

        buyBtn = findViewById(R.id.buyBtn);
        pricePerMonthTV = findViewById(R.id.pricePerMonthTV);
        totalPriceTV = findViewById(R.id.totalPriceTV);

        // All options start hidden and showCourseExpiryDate shows the ones the remaining time
        // allows, so with no remaining months none are visible.
        month1Btn.setVisibility(View.GONE);
        month3Btn.setVisibility(View.GONE);
        month6Btn.setVisibility(View.GONE);
        month12Btn.setVisibility(View.GONE);
        restOfMonthBtn.setVisibility(View.GONE);

        pricePerMonthTV.setText("1 Month Price : " + buyPrice);

        setupRadioButtons();

        findViewById(R.id.closeBtn).setOnClickListener(v -> {
            dismiss();
        });

        buyBtn.setOnClickListener(v -> {
            if (selectedMonth.isEmpty()) {
                Toast.makeText(context, "Please select a month option", Toast.LENGTH_SHORT).show();
                return;
            }
            if (listener != null) {
                listener.onMonthCount(selectedMonth);
            }
            dismiss();
        });

        Log.d("EXPIRY_DATE", "Expiry Date: " + expiryDate);
        showCourseExpiryDate(expiryDate);
    }

    /**
     * Each option stores its month count and shows the payable total; for example, a price of 500
     * with the 3-month option shows 1500. The rest-of-term option uses remainingMonths, so its
     * count and total follow the expiry date.
     */
    private void setupRadioButtons() {
        month1Btn.setOnClickListener(v -> {
            selectedMonth = "1";
            totalPriceTV.setText("Payable Price : " + (Integer.parseInt(buyPrice) * Integer.parseInt(selectedMonth)));
        });

        month3Btn.setOnClickListener(v -> {
            selectedMonth = "3";
            totalPriceTV.setText("Payable Price : " + (Integer.parseInt(buyPrice) * Integer.parseInt(selectedMonth)));
        });

        month6Btn.setOnClickListener(v -> {
            selectedMonth = "6";
            totalPriceTV.setText("Payable Price : " + (Integer.parseInt(buyPrice) * Integer.parseInt(selectedMonth)));
        });

        month12Btn.setOnClickListener(v -> {
            selectedMonth = "12";
            totalPriceTV.setText("Payable Price : " + (Integer.parseInt(buyPrice) * Integer.parseInt(selectedMonth)));
        });

        restOfMonthBtn.setOnClickListener(v -> {
            selectedMonth = String.valueOf(remainingMonths);
            totalPriceTV.setText("Payable Price : " + (Integer.parseInt(buyPrice) * remainingMonths));
        });
    }

    /**
     * Controls both cancelling with the back button and cancelling by a touch outside the window.
     */
    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Requires a yyyy-MM-dd date. MONTHS.between counts only complete months, so an expiry five
     * and a half months away gives 5 and a past date gives a negative count.
     */
    private void showCourseExpiryDate(String expiryDate) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                LocalDate expiry = LocalDate.parse(expiryDate, formatter);
                LocalDate today = LocalDate.now();
                remainingMonths = ChronoUnit.MONTHS.between(today, expiry);
            }

            SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy", new Locale("hi", "IN"));
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            serverFormat.parse(expiryDate);

            // Tiers by remaining months: 12 or more shows all four fixed options plus the
            // rest-of-term one; 7 to 11 drops the 12-month option; 4 to 6 keeps 1 and 3; 2 and 3
            // keep only 1; exactly 1 shows only the rest-of-term option; 0 or less shows nothing.
            // For example, 8 months left gives 1, 3, 6 and an "8 Month" button.
            if (remainingMonths >= 12) {
                month1Btn.setVisibility(View.VISIBLE);
                month3Btn.setVisibility(View.VISIBLE);
                month6Btn.setVisibility(View.VISIBLE);
                month12Btn.setVisibility(View.VISIBLE);
                restOfMonthBtn.setVisibility(View.VISIBLE);
                restOfMonthBtn.setText(remainingMonths + " Month");
            } else if (remainingMonths > 6) {
                month1Btn.setVisibility(View.VISIBLE);
                month3Btn.setVisibility(View.VISIBLE);
                month6Btn.setVisibility(View.VISIBLE);
                restOfMonthBtn.setVisibility(View.VISIBLE);
                restOfMonthBtn.setText(remainingMonths + " Month");
            } else if (remainingMonths > 3) {
                month1Btn.setVisibility(View.VISIBLE);
                month3Btn.setVisibility(View.VISIBLE);
                restOfMonthBtn.setVisibility(View.VISIBLE);
                restOfMonthBtn.setText(remainingMonths + " Month");
            } else if (remainingMonths > 1) {
                month1Btn.setVisibility(View.VISIBLE);
                restOfMonthBtn.setVisibility(View.VISIBLE);
                restOfMonthBtn.setText(remainingMonths + " Month");
            } else if (remainingMonths == 1) {
                restOfMonthBtn.setVisibility(View.VISIBLE);
                restOfMonthBtn.setText(remainingMonths + " Month");
            }
        } catch (ParseException e) {
            Toast.makeText(context, "Date format error", Toast.LENGTH_SHORT).show();
        }
    }
}
