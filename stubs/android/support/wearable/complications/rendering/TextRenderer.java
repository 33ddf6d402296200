/*
 * Stand-in for the wearable support library's TextRenderer: draws complication text inside
 * bounds, less a relative padding, with an alignment, a vertical gravity and a line limit,
 * ellipsised at the end (written for this project from its callers).
 */
package android.support.wearable.complications.rendering;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

public class TextRenderer {
    private TextPaint mPaint;
    private CharSequence mText;
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_CENTER;
    private int mGravity = Gravity.CENTER;
    private float mLeftPadding;
    private float mTopPadding;
    private float mRightPadding;
    private float mBottomPadding;
    private int mMaxLines = 1;
    private int mMinCharactersShown;

    public void setPaint(TextPaint paint) {
        mPaint = paint;
    }

    public void setText(CharSequence text) {
        mText = text;
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(mText);
    }

    public void setAlignment(Layout.Alignment alignment) {
        mAlignment = alignment;
    }

    /** Vertical gravity: Gravity.TOP, Gravity.BOTTOM or Gravity.CENTER. */
    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /** Left and right are fractions of the bounds width, top and bottom of its height. */
    public void setRelativePadding(float left, float top, float right, float bottom) {
        mLeftPadding = left;
        mTopPadding = top;
        mRightPadding = right;
        mBottomPadding = bottom;
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
    }

    /** The text size shrinks when needed so that this many first characters fit the width. */
    public void setMinimumCharactersShown(int minCharactersShown) {
        mMinCharactersShown = minCharactersShown;
    }

    /** Empty: the caller already puts the ambient colours and anti-aliasing in the paint. */
    public void setInAmbientMode(boolean inAmbientMode) {}

    public void draw(Canvas canvas, Rect bounds) {
        if (!hasText() || mPaint == null) {
            return;
        }
        float left = bounds.left + bounds.width() * mLeftPadding;
        float top = bounds.top + bounds.height() * mTopPadding;
        float right = bounds.right - bounds.width() * mRightPadding;
        float bottom = bounds.bottom - bounds.height() * mBottomPadding;
        int width = (int) (right - left);
        if (width <= 0 || bottom <= top) {
            return;
        }

        TextPaint paint = mPaint;
        int shownChars = Math.min(mMinCharactersShown, mText.length());
        float shownWidth = paint.measureText(mText, 0, shownChars);
        if (shownWidth > width) {
            paint = new TextPaint(mPaint);
            paint.setTextSize(mPaint.getTextSize() * width / shownWidth);
        }

        StaticLayout layout = StaticLayout.Builder.obtain(mText, 0, mText.length(), paint, width)
                .setAlignment(mAlignment)
                .setMaxLines(mMaxLines)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setEllipsizedWidth(width)
                .build();

        float y;
        switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y = top;
                break;
            case Gravity.BOTTOM:
                y = bottom - layout.getHeight();
                break;
            default:
                y = top + (bottom - top - layout.getHeight()) / 2;
                break;
        }

        canvas.save();
        canvas.translate(left, y);
        layout.draw(canvas);
        canvas.restore();
    }
}
