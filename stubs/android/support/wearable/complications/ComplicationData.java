/*
 * Stand-in for the wearable support library's ComplicationData: the typed data a complication
 * provider sends to a watch face, made with a Builder (written for this project from its callers).
 */
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {
    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_LONG_TEXT = 4;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_LARGE_IMAGE = 8;
    public static final int TYPE_NO_PERMISSION = 9;
    public static final int TYPE_NO_DATA = 10;

    public static final int IMAGE_STYLE_PHOTO = 1;
    public static final int IMAGE_STYLE_ICON = 2;

    private final int mType;
    private ComplicationText mShortText;
    private ComplicationText mShortTitle;
    private ComplicationText mLongText;
    private ComplicationText mLongTitle;
    private float mValue;
    private float mMinValue;
    private float mMaxValue;
    private Icon mIcon;
    private Icon mBurnInProtectionIcon;
    private Icon mSmallImage;
    private Icon mLargeImage;
    private int mImageStyle = IMAGE_STYLE_PHOTO;
    private PendingIntent mTapAction;
    private long mStartTime = 0;
    private long mEndTime = Long.MAX_VALUE;

    private ComplicationData(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /** Whether {@code time} lies within the data's start and end time. */
    public boolean isActive(long time) {
        return time >= mStartTime && time <= mEndTime;
    }

    public ComplicationText getShortText() {
        return mShortText;
    }

    public ComplicationText getShortTitle() {
        return mShortTitle;
    }

    public ComplicationText getLongText() {
        return mLongText;
    }

    public ComplicationText getLongTitle() {
        return mLongTitle;
    }

    public float getValue() {
        return mValue;
    }

    public float getMinValue() {
        return mMinValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public Icon getIcon() {
        return mIcon;
    }

    public Icon getBurnInProtectionIcon() {
        return mBurnInProtectionIcon;
    }

    public Icon getSmallImage() {
        return mSmallImage;
    }

    public Icon getLargeImage() {
        return mLargeImage;
    }

    public int getImageStyle() {
        return mImageStyle;
    }

    public PendingIntent getTapAction() {
        return mTapAction;
    }

    @Override
    public String toString() {
        return "ComplicationData{type=" + mType + "}";
    }

    /** Fills a ComplicationData of the given type field by field. */
    public static final class Builder {
        private final ComplicationData mData;

        public Builder(int type) {
            mData = new ComplicationData(type);
        }

        public Builder setShortText(ComplicationText shortText) {
            mData.mShortText = shortText;
            return this;
        }

        public Builder setShortTitle(ComplicationText shortTitle) {
            mData.mShortTitle = shortTitle;
            return this;
        }

        public Builder setLongText(ComplicationText longText) {
            mData.mLongText = longText;
            return this;
        }

        public Builder setLongTitle(ComplicationText longTitle) {
            mData.mLongTitle = longTitle;
            return this;
        }

        public Builder setValue(float value) {
            mData.mValue = value;
            return this;
        }

        public Builder setMinValue(float minValue) {
            mData.mMinValue = minValue;
            return this;
        }

        public Builder setMaxValue(float maxValue) {
            mData.mMaxValue = maxValue;
            return this;
        }

        public Builder setIcon(Icon icon) {
            mData.mIcon = icon;
            return this;
        }

        public Builder setBurnInProtectionIcon(Icon icon) {
            mData.mBurnInProtectionIcon = icon;
            return this;
        }

        public Builder setSmallImage(Icon smallImage) {
            mData.mSmallImage = smallImage;
            return this;
        }

        public Builder setImageStyle(int imageStyle) {
            mData.mImageStyle = imageStyle;
            return this;
        }

        public Builder setLargeImage(Icon largeImage) {
            mData.mLargeImage = largeImage;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            mData.mTapAction = tapAction;
            return this;
        }

        public Builder setStartTime(long startTime) {
            mData.mStartTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            mData.mEndTime = endTime;
            return this;
        }

        /**
         * In this stub build returns the builder's own object with no checks, so any type and any
         * missing field are accepted. The wearable support library's build throws
         * IllegalStateException when a field its type requires is unset, such as short text for
         * TYPE_SHORT_TEXT.
         */
        public ComplicationData build() {
            return mData;
        }
    }
}
