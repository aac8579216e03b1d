package com.galvizo.familytime.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard of an activity's window: after each layout it compares the window's
 * visible frame with the whole window, and tells the listener when the keyboard opens, closes or
 * changes height.
 */
public class KeyboardHeightObserver {

    /**
     * The part of the window a keyboard must cover to count as shown, so system bars do not.
     */
    private static final float MIN_KEYBOARD_RATIO = 0.15f;

    private final View rootView;
    private KeyboardListener listener;
    private boolean isShow = false;
    private int keyboardHeight = 0;

    public KeyboardHeightObserver(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onLayout();
                    }
                });
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    private void onLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int windowHeight = rootView.getHeight();
        int covered = Math.max(0, windowHeight - visible.bottom);
        boolean shown = covered > windowHeight * MIN_KEYBOARD_RATIO;
        int height = shown ? covered : 0;
        if (shown == isShow && height == keyboardHeight) {
            return;
        }
        isShow = shown;
        keyboardHeight = height;
        if (listener != null) {
            listener.onKeyboardChanged(isShow, keyboardHeight);
        }
    }

    public interface KeyboardListener {
        /**
         * height is in px, 0 while hidden.
         */
        void onKeyboardChanged(boolean isShow, int height);
    }
}
