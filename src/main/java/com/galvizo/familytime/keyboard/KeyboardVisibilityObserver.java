package com.galvizo.familytime.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the soft keyboard opens or closes over the window holding root: after
 * each layout it compares the window's visible frame with the whole window. Only changes are
 * reported, so a screen that starts without a keyboard hears nothing until one opens.
 */
public class KeyboardVisibilityObserver {

    /**
     * The part of the window a keyboard must cover to count as shown, so system bars do not.
     */
    private static final float MIN_KEYBOARD_RATIO = 0.15f;

    private final View root;
    private final List<Listener> listeners = new ArrayList<>();
    private boolean shown = false;

    public KeyboardVisibilityObserver(View root) {
        this.root = root;
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onLayout();
                    }
                });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    private void onLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int windowHeight = root.getRootView().getHeight();
        int covered = windowHeight - visible.bottom;
        boolean nowShown = covered > windowHeight * MIN_KEYBOARD_RATIO;
        if (nowShown == shown) {
            return;
        }
        shown = nowShown;
        for (Listener listener : new ArrayList<>(listeners)) {
            if (shown) {
                listener.onKeyboardShown(covered);
            } else {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface Listener {
        void onKeyboardShown(int keyboardHeightInPx);

        void onKeyboardHidden();
    }
}
