/*
 * Stand-in for the wearable support library's ComplicationText: a piece of complication text,
 * here plain text only (written for this project from its callers).
 */
package android.support.wearable.complications;

import android.content.Context;

public class ComplicationText {
    private final CharSequence mText;

    private ComplicationText(CharSequence text) {
        mText = text;
    }

    public static ComplicationText plainText(CharSequence text) {
        return new ComplicationText(text);
    }

    /** Returns the text to show at {@code dateTimeMillis}, or null for null text. */
    public static CharSequence getText(Context context, ComplicationText text, long dateTimeMillis) {
        return text == null ? null : text.mText;
    }
}
