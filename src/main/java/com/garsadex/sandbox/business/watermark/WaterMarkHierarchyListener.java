/*
 * Keeps the watermark on top of one FrameLayout by running addWatermark after each child is added
 * or removed.
 */
package com.garsadex.sandbox.business.watermark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WaterMarkHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final WaterMarkBusiness owner;
    public final FrameLayout layout;

    public WaterMarkHierarchyListener(WaterMarkBusiness owner, FrameLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        handleChildChange(parent, layout);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        handleChildChange(parent, layout);
    }

    /**
     * Example: if the app removes its last view so only the WaterMarkView remains, the layout is
     * emptied without requesting layout. Otherwise addWatermark moves the watermark back to last
     * place, and the add it triggers is ignored by the re-entry flag.
     */
    private void handleChildChange(View parent, FrameLayout frameLayout) {
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            if (viewGroup.getChildCount() == 1) {
                if (viewGroup.getChildAt(0) instanceof WaterMarkView) {
                    frameLayout.removeAllViewsInLayout();
                    return;
                }
            }
            owner.addWatermark(frameLayout);
        }
    }
}
