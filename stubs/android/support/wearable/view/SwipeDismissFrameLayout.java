/*
 * Stand-in for the wearable support library's SwipeDismissFrameLayout: a FrameLayout that tells
 * its callbacks when it is swiped to the right (written for this project from its callers).
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks a drag to the right from the down point and, if it is more than a third of the width when
 * the finger lifts, calls each callback's onDismissed. Unlike the library's layout, the content
 * does not follow the finger or animate away.
 */
public class SwipeDismissFrameLayout extends FrameLayout {
    private final List<Callback> mCallbacks = new ArrayList<>();
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;

    public SwipeDismissFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeDismissFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /** Takes the gesture from the children once it becomes a swipe. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    private void track(MotionEvent event) {
        float dx = event.getRawX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && dx > mTouchSlop && dx > Math.abs(event.getRawY() - mDownY)) {
                    mSwiping = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSwiping && dx > getWidth() / 3f) {
                    for (Callback callback : new ArrayList<>(mCallbacks)) {
                        callback.onDismissed(this);
                    }
                }
                mSwiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mSwiping = false;
                break;
        }
    }

    public abstract static class Callback {
        public void onDismissed(SwipeDismissFrameLayout layout) {}
    }
}
