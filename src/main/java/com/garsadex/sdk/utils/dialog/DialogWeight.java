package com.garsadex.sdk.utils.dialog;

/**
 * 弹窗权重，数值越大越优先显示
 */
public enum DialogWeight
{
    LOW(0),
    MEDIA(1),
    HIGH(2);

    private final int mWeight;

    DialogWeight(int weight)
    {
        mWeight = weight;
    }

    public int weight()
    {
        return mWeight;
    }
}
