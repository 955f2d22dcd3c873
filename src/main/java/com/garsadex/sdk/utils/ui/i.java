package com.garsadex.sdk.utils.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 指纹对话框参数：a 确认文字, b 取消文字, c gravity, d 点击外部取消, e 可取消,
 * f 宽度比例, g 透明度, h 动画, i 背景变暗, j 背景色, k 圆角
 */
public class i implements Parcelable {
    public int a;
    public int b;
    public int c;
    public boolean d;
    public boolean e;
    public float f;
    public float g = 1.0f;
    public int h;
    public boolean i = true;
    public int j;
    public int k;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
        dest.writeInt(b);
        dest.writeInt(c);
        dest.writeInt(d ? 1 : 0);
        dest.writeInt(e ? 1 : 0);
        dest.writeFloat(f);
        dest.writeFloat(g);
        dest.writeInt(h);
        dest.writeInt(i ? 1 : 0);
        dest.writeInt(j);
        dest.writeInt(k);
    }

    public static final Creator<i> CREATOR = new Creator<i>() {
        @Override
        public i createFromParcel(Parcel in) {
            i params = new i();
            params.a = in.readInt();
            params.b = in.readInt();
            params.c = in.readInt();
            params.d = in.readInt() != 0;
            params.e = in.readInt() != 0;
            params.f = in.readFloat();
            params.g = in.readFloat();
            params.h = in.readInt();
            params.i = in.readInt() != 0;
            params.j = in.readInt();
            params.k = in.readInt();
            return params;
        }

        @Override
        public i[] newArray(int size) {
            return new i[size];
        }
    };
}
