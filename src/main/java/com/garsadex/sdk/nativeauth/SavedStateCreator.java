package com.garsadex.sdk.nativeauth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds LockPatternView.SavedState through its Parcel constructor and
 * allocates arrays of the requested size.
 */
public final class SavedStateCreator implements Parcelable.Creator<LockPatternView.SavedState> {
  @Override
  public LockPatternView.SavedState createFromParcel(Parcel parcel) {
    return new LockPatternView.SavedState(parcel);
  }
  
  @Override
  public LockPatternView.SavedState[] newArray(int size) {
    return new LockPatternView.SavedState[size];
  }
}
