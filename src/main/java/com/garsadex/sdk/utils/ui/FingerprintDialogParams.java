package com.garsadex.sdk.utils.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 指纹对话框参数
 */
public class FingerprintDialogParams implements Parcelable {
    public int positiveTextId;
    public int negativeTextId;
    public int gravity;
    public boolean canceledOnTouchOutside;
    public boolean cancelable;
    public float width;
    public float alpha = 1.0f;
    public int animations;
    public boolean dimEnabled = true;
    public int backgroundColor;
    public int radius;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(positiveTextId);
        dest.writeInt(negativeTextId);
        dest.writeInt(gravity);
        dest.writeInt(canceledOnTouchOutside ? 1 : 0);
        dest.writeInt(cancelable ? 1 : 0);
        dest.writeFloat(width);
        dest.writeFloat(alpha);
        dest.writeInt(animations);
        dest.writeInt(dimEnabled ? 1 : 0);
        dest.writeInt(backgroundColor);
        dest.writeInt(radius);
    }

    public static final Creator<FingerprintDialogParams> CREATOR = new Creator<FingerprintDialogParams>() {
        @Override
        public FingerprintDialogParams createFromParcel(Parcel in) {
            FingerprintDialogParams params = new FingerprintDialogParams();
            params.positiveTextId = in.readInt();
            params.negativeTextId = in.readInt();
            params.gravity = in.readInt();
            params.canceledOnTouchOutside = in.readInt() != 0;
            params.cancelable = in.readInt() != 0;
            params.width = in.readFloat();
            params.alpha = in.readFloat();
            params.animations = in.readInt();
            params.dimEnabled = in.readInt() != 0;
            params.backgroundColor = in.readInt();
            params.radius = in.readInt();
            return params;
        }

        @Override
        public FingerprintDialogParams[] newArray(int size) {
            return new FingerprintDialogParams[size];
        }
    };
}
