/*
 * Wraps Checkout.preload so callers can warm up the payment checkout early.
 */
package com.raldevia.pavika.razorpay;

import android.content.Context;

import com.razorpay.Checkout;

public class RazorpayGateway {

    public static void initRazorpay(Context context){
        Checkout.preload(context);
    }
}
