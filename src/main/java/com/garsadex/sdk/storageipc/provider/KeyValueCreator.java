/*
 * Rebuilds KeyValue objects from a Parcel and allocates typed arrays for Android's Parcelable
 * unmarshalling.
 */
package com.garsadex.sdk.storageipc.provider;

import android.os.Parcel;
import android.os.Parcelable;

public final class KeyValueCreator implements Parcelable.Creator<KeyValue> {

    @Override
    public KeyValue createFromParcel(Parcel in) {
        return new KeyValue(in);
    }

    @Override
    public KeyValue[] newArray(int size) {
        // Every element starts as null.
        return new KeyValue[size];
    }
}
