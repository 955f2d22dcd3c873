/*
 * A key/value string pair that can be parcelled across process boundaries, written and read in
 * key-then-value order.
 */
package com.garsadex.sdk.storageipc.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyValue implements Parcelable {

    /**
     * Android finds the unparcelling logic through this public static field named CREATOR.
     */
    public static final Creator<KeyValue> CREATOR = new KeyValueCreator();

    public String key;

    public String value;

    public KeyValue() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public KeyValue(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    /**
     * Reads must follow the order used in writeToParcel; either field may come back null.
     */
    public KeyValue(Parcel in) {
        key = in.readString();
        value = in.readString();
    }
}
