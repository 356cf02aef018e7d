/*
 * Static helpers that move the app's SlidingUpPanelLayout between three states: expanded with
 * touch locked (the overlay), collapsed with touch enabled (the shadow), and hidden. Each state
 * method ignores a null layout, so callers can pass the result of getSlidingPanelLayout directly
 * even when the activity has no sliding_layout view.
 */
package com.bramenix.cycle;

import android.app.Activity;
import android.content.Context;

import com.bramenix.R;
import com.bramenix.StorageHelper;
import com.bramenix.shared.LocationService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class SlidingPanelHelper {

    /**
     * Returns false for every context.
     */
    public static boolean shouldDisplayOverlay(Context context){
        return false;
    }

    public static boolean shouldShowShadow(LocationService locationService, Context context){
        // Only when a reminder date has been stored
        return locationService != null && StorageHelper.getRemindRecruitmentMessage(context) != null;
    }

    /**
     * Returns null when the current content view has no sliding_layout, and the cast fails if that
     * id belongs to a view of another type.
     */
    public static SlidingUpPanelLayout getSlidingPanelLayout(Activity activity){
        return (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
    }

    public static void showOverlay(SlidingUpPanelLayout layout){
        if (layout != null) {
            layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            layout.setTouchEnabled(false);
        }
    }

    static void showShadow(SlidingUpPanelLayout layout){
        if (layout != null) {
            layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            layout.setTouchEnabled(true);
        }
    }

    public static void hideOverlay(SlidingUpPanelLayout layout){
        if (layout != null) {
            layout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Any state other than expanded, including collapsed and hidden, leads to expanding with touch
     * locked.
     */
    static void toggleOverlay(SlidingUpPanelLayout layout){
        if (layout != null) {
            // The overlay is the expanded panel that showOverlay sets.
            if (layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                hideOverlay(layout);
            } else {
                showOverlay(layout);
            }
        }
    }
}
