/*
 * Saved view state that stores an optional default text size alongside the base View state,
 * writing a presence flag so that an absent size comes back as null.
 */
package com.google.android.clockwork.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/** Saved copy of view state. */
public class DynamicEditTextView$SavedState extends View.BaseSavedState {
    public Float defaultTextSize;
    /**
     * Set once at construction; decides whether a float follows the flag in the parcel.
     */
    private final boolean defaultSizePresent;

    /**
     * The Parcelable contract needs this to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<DynamicEditTextView$SavedState> CREATOR =
            new Parcelable.Creator<DynamicEditTextView$SavedState>() {

                @Override
                public DynamicEditTextView$SavedState createFromParcel(Parcel source) {
                    return new DynamicEditTextView$SavedState(source);
                }

                @Override
                public DynamicEditTextView$SavedState[] newArray(int size) {
                    return new DynamicEditTextView$SavedState[size];
                }
            };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Field order must match the Parcel constructor: base state, then the flag, then the float
        // only when flagged.
        dest.writeInt(defaultSizePresent ? 1 : 0);
        if (defaultSizePresent) {
            dest.writeFloat(defaultTextSize);
        }
    }

    private DynamicEditTextView$SavedState(Parcel in) {
        super(in);
        defaultSizePresent = in.readInt() == 1;
        if (defaultSizePresent) {
            // Left null when the flag is 0, and then no float is read.
            defaultTextSize = in.readFloat();
        }
    }
}
