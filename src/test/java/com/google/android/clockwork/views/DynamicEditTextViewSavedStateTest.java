/*
 * Checks that DynamicEditTextView$SavedState restores its optional default text size from a
 * hand-built parcel. Its own writeToParcel must also produce a parcel that restores the same way,
 * both for a size and for its absence.
 */
package com.google.android.clockwork.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.view.AbsSavedState;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicEditTextViewSavedStateTest {

    /** Lays a parcel out as writeToParcel does: the base state, the flag, then the size. */
    private static DynamicEditTextView$SavedState restore(Float defaultTextSize) {
        Parcel parcel = Parcel.obtain();
        // The superstate is written first because CREATOR reads the base state before the flag.
        // EMPTY_STATE keeps that prefix minimal.
        new View.BaseSavedState(AbsSavedState.EMPTY_STATE).writeToParcel(parcel, 0);
        parcel.writeInt(defaultTextSize == null ? 0 : 1);
        if (defaultTextSize != null) {
            parcel.writeFloat(defaultTextSize);
        }
        // Rewinds the parcel so createFromParcel reads from the start rather than past the written
        // data.
        parcel.setDataPosition(0);
        DynamicEditTextView$SavedState state =
                DynamicEditTextView$SavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return state;
    }

    @Test
    public void defaultTextSizeSurvivesAParcelRoundTrip() {
        DynamicEditTextView$SavedState state = restore(18.5f);
        assertEquals(18.5f, state.defaultTextSize, 0f);

        // A second round trip through the class's own writeToParcel shows its layout matches the
        // one restore lays out by hand. Otherwise 18.5f would not come back.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(18.5f,
                DynamicEditTextView$SavedState.CREATOR.createFromParcel(parcel).defaultTextSize, 0f);
        parcel.recycle();
    }

    @Test
    public void absentDefaultTextSizeComesBackNull() {
        // A flag of 0 is written with no float after it, and the state must give null, not 0.
        DynamicEditTextView$SavedState state = restore(null);
        assertNull(state.defaultTextSize);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNull(DynamicEditTextView$SavedState.CREATOR.createFromParcel(parcel).defaultTextSize);
        parcel.recycle();
    }
}
