package com.raldevia.pavika.dialog;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be replaced by the real class.
public class DialogNotice extends Dialog {
    public DialogNotice(Context context) {
        super(context);
    }
}
