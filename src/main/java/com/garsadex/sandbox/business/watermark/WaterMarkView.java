/*
 * A full-size view that draws the watermark through the shared painter, raised above its siblings,
 * with haptic and sound feedback turned off.
 */
package com.garsadex.sandbox.business.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * desc   : water mark depend on painter
 */
public class WaterMarkView extends View {
	public final WatermarkDrawConfig painter;
	public WaterMarkView(Context context, WatermarkDrawConfig config) {
		super(context);
		this.setLayoutParams(
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.painter = config;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, an elevation of 100 draws it above siblings with lower elevation,
			// on top of its being the last child.
			super.setElevation(100);
		}
        this.setHapticFeedbackEnabled(Boolean.FALSE);
        this.setSoundEffectsEnabled(Boolean.FALSE);
	}

    @Override
    public void onDraw(Canvas canvas) {
        WatermarkDrawUtils.drawWatermark(this, canvas, painter);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec size only in EXACTLY mode and 0 otherwise: EXACTLY 1080 gives 1080, while
        // AT_MOST 1080 gives 0. A parent that measures its MATCH_PARENT children exactly therefore
        // makes the view fill it.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpeSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpeSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpeSize;
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpeSize;
        }
        setMeasuredDimension(width, height);
    }
}
