package com.calberen.captain.utils;

import android.app.Activity;
import android.view.View;

import com.calberen.captain.app.AppGlobalConstant;

/**
 * Layout direction for the chosen language, and the expand-arrow rotation of the shift list.
 */
public class Tools {

    /**
     * Right-to-left for Arabic and Urdu, left-to-right for any other (or no) language.
     */
    private static int getLayoutDirection() {
        if (AppGlobalConstant.LANGUAGE_CODE_ARABIC.equals(AppGlobalConstant.LANGUAGE)
                || AppGlobalConstant.LANGUAGE_CODE_URDU.equals(AppGlobalConstant.LANGUAGE)) {
            return View.LAYOUT_DIRECTION_RTL;
        }
        return View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * Sets the whole window's direction; called before setContentView so every view inherits it.
     */
    public static void setDirections(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection(getLayoutDirection());
    }

    /**
     * Sets the direction of one view (a ViewPager or a fragment's root) and its children.
     */
    public static void setViewPagerDirection(View view) {
        view.setLayoutDirection(getLayoutDirection());
    }

    /**
     * Turns the arrow up (180 degrees) when the panel opens and back down when it closes, and
     * returns whether it now points up.
     */
    public static boolean toggleArrow(boolean show, View view) {
        if (show) {
            view.animate().setDuration(200).rotation(180);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }
}
