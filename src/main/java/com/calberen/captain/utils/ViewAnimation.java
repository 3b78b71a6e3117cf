package com.calberen.captain.utils;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and closes a panel. The visibility changes at once; the parent animates the change.
 */
public class ViewAnimation {

    public static void expand(View view) {
        animateParent(view);
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        animateParent(view);
        view.setVisibility(View.GONE);
    }

    /**
     * Lets the parent animate the next layout change (the panel growing or shrinking).
     */
    private static void animateParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            TransitionManager.beginDelayedTransition((ViewGroup) view.getParent());
        }
    }
}
