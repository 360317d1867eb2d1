package com.raldevia.pavika.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.raldevia.pavika.R;

/**
 * Tells the user that the tapped class has nothing to open here. One instance may be shown many
 * times.
 */
public class DialogNotice extends Dialog {
    public Context context;

    public DialogNotice(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notice);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        findViewById(R.id.dismissBtn).setOnClickListener(v -> dismiss());
    }
}
