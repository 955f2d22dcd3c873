/*
 * Maps animation progress in the range 0 to 1 to eased progress by linear interpolation between
 * points of two parallel sample tables, clamping inputs outside that range to 0 or 1.
 */
package com.garsadex.sdk.nativeauth;

import android.graphics.Path;
import android.view.animation.Interpolator;

/**
 * An instance of `android.view.animation.PathInterpolator`
 * initialized by the following set of arguments:
 * controlX1 = 0
 * controlY1 = 0
 * controlX2 = 0.2
 * controlY2 = 1.0
 * <p>
 * 采样点以预先计算好的表格给出。
 */
public class LinearOutSlowInInterpolator implements Interpolator {
    /**
     * The x samples must stay in ascending order from 0 to 1 for the binary search to work, and
     * this array must be as long as mY.
     */
    public final float[] mX = {0.0F, 0.00059814454F, 0.0024414062F, 0.0056030275F, 0.010156251F, 0.016174316F,
            0.02373047F, 0.043750003F, 0.07080078F, 0.10546875F, 0.14833984F, 0.2F, 0.26103514F, 0.33203125F,
            0.41357422F, 0.50625F, 0.5569458F, 0.6106445F, 0.66741943F, 0.72734374F, 0.79049075F, 0.8569336F,
            0.9267456F, 1.0F};
    /**
     * Each entry is the output for the mX entry at the same index.
     */
    public final float[] mY = {0.0F, 0.0028686523F, 0.011230469F, 0.024719238F, 0.04296875F, 0.06561279F, 0.092285156F,
            0.15625F, 0.2319336F, 0.31640625F, 0.40673828F, 0.5F, 0.5932617F, 0.68359375F, 0.7680664F, 0.84375F,
            0.8773804F, 0.90771484F, 0.9343872F, 0.95703125F, 0.97528076F, 0.98876953F, 0.99713135F, 1.0F};

    public LinearOutSlowInInterpolator() {
        initCubic(0, 0, 0.2f, 1.0f);
    }

    private void initCubic(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(x1, y1, x2, y2, 1f, 1f);
    }

    /**
     * 返回插值后的进度.
     *
     * @param input 当前时刻的距离动画整个周期的比例 0.0 - 1.0
     * @return 当前比例经过 插值后的进度 0.0 - 1.0
     */
    @Override
    public float getInterpolation(float input) {
        if (input <= 0)
            return 0;
        if (input >= 1.0)
            return 1.0f;

        // The search keeps mX[low] <= input < mX[high] until the two indices are adjacent; for an
        // input of 0.25 it ends with low 11 (0.2) and high 12 (0.26103514).
        int low = 0, high = mX.length - 1;
        while (high - low > 1) {
            int pos = (low + high) / 2;
            if (input < mX[pos]) {
                high = pos;
            } else {
                low = pos;
            }
        }

        float xRange = mX[high] - mX[low];
        // Guards against dividing by zero should two neighbouring x samples be equal.
        if (xRange == 0) {
            return mY[low];
        }
        // For 0.25 this gives 0.5 + (0.05 / 0.06103514) * 0.0932617, about 0.5764.
        return mY[low] + ((input - mX[low]) / xRange) * (mY[high] - mY[low]);
    }
}
