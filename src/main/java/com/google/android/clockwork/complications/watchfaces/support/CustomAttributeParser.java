/*
 * Reads styled attributes by their position in the caller's array. obtainStyledAttributes is given
 * a sorted copy of the attribute ids, as Android requires, and each getter maps the caller's index
 * to the attribute id, then to that id's position in the sorted copy. The TypedArray stays open
 * until recycle is called.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.Arrays;

public class CustomAttributeParser {
    private TypedArray mTypedArray;
    private int[] mFields;
    private int[] sortedFields;

    public CustomAttributeParser(Context context, int style, int[] fields) {
        mFields = fields;
        sortedFields = new int[fields.length];
        // A copy is sorted so the caller's array keeps its order, which the getters' fieldIndex
        // refers to.
        System.arraycopy(fields, 0, sortedFields, 0, fields.length);
        Arrays.sort(sortedFields);
        mTypedArray = context.obtainStyledAttributes(style, sortedFields);
    }

    public int getColor(int fieldIndex, int defValue) {
        int androidFieldValue = mFields[fieldIndex];
        int androidFieldIndex = getIndex(androidFieldValue);
        return mTypedArray.getColor(androidFieldIndex, defValue);
    }

    public int getInt(int fieldIndex, int defValue) {
        int androidFieldValue = mFields[fieldIndex];
        int androidFieldIndex = getIndex(androidFieldValue);
        return mTypedArray.getInt(androidFieldIndex, defValue);
    }

    public int getResourceId(int fieldIndex, int defValue) {
        int androidFieldValue = mFields[fieldIndex];
        int androidFieldIndex = getIndex(androidFieldValue);
        return mTypedArray.getResourceId(androidFieldIndex, defValue);

    }

    public void recycle() {
        mTypedArray.recycle();
    }

    private int getIndex(int fieldValue) {
        // Every value searched for comes from mFields, so it is always found. Duplicate ids hold
        // the same value, so either match reads the same attribute.
        return Arrays.binarySearch(sortedFields, fieldValue);
    }
}
