/*
 * ScrollView whose height is capped at a fraction of the screen height, read from the XML
 * attribute garsadexMaxHeight and otherwise 0.3. onMeasure replaces the parent's height limit with
 * that cap as an AT_MOST spec.
 */
package com.garsadex.sdk.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.garsadex.sangforsdk.R;

/**
 * Class: AdapterScrollView
 * Description: 继承ScrollView，自适应屏幕大小
 */
public class AdapterScrollView extends ScrollView
{
    public Context context;
    /**
     * Kept in (0, 1]; the one-argument constructor reads no attributes and leaves it at 0.3.
     */
    public float   maxHeightRatio = 0.3f;

    public AdapterScrollView(Context context)
    {
        super(context);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public AdapterScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setContext(context);
        readAttributes(context, attrs);
    }

    public AdapterScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setContext(context);
        readAttributes(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        /**
         * 相应xml中配置的高度比例来进行高度适配
         */
        super.onMeasure(widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(
                    (int) (maxHeightRatio * context.getResources().getDisplayMetrics().heightPixels),
                    MeasureSpec.AT_MOST));
    }

    /**
     *
     * @param context
     *  上下文
     * @param attrs
     *  设置的参数
     */
    private void readAttributes(Context context, AttributeSet attrs)
    {
        if (attrs == null)
        {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdapterScrollView);
        maxHeightRatio = typedArray.getFloat(R.styleable.AdapterScrollView_garsadexMaxHeight, 0.3f);

        // A value of 0 or below, or above 1, falls back to 0.3.
        if (maxHeightRatio <= 0.0f || maxHeightRatio > 1.0f)
        {
            maxHeightRatio = 0.3f;
        }

        // Recycled once the value is read, since the TypedArray is not used again.
        typedArray.recycle();
    }
}
