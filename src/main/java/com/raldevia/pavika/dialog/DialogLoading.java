/*
 * Shows the dialog_loading layout with no title bar and a transparent window background, so only
 * the layout's own drawing appears; callers show and dismiss it around requests.
 */
package com.raldevia.pavika.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.raldevia.pavika.R;

/**
 * A spinner shown while a request runs. One instance may be shown and dismissed many times.
 */
public class DialogLoading extends Dialog {
    public Context context;

    public DialogLoading(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * One flag drives both the back key and a tap outside.
     */
    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
