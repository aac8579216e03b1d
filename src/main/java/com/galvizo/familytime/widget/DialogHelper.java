package com.galvizo.familytime.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A plain dialog without a title bar; callers give it their own content view.
 */
public class DialogHelper extends Dialog {

    public DialogHelper(Context context) {
        super(context);
        // The content layouts bring their own title and close icon.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
