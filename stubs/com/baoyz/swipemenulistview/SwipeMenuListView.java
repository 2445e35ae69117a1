// Stand-in for the SwipeMenuListView library (com.baoyz, not served on Maven Central): a ListView that tells an
// OnSwipeListener when a horizontal swipe over a row starts and ends (no menu is drawn).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private OnSwipeListener swipeListener;
    private float downX, downY;
    private int swipePosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) { super(context); }
    public SwipeMenuListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setOnSwipeListener(OnSwipeListener listener) { swipeListener = listener; }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swipePosition = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (swipePosition == INVALID_POSITION && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && dx > Math.abs(ev.getY() - downY)) {
                    swipePosition = pointToPosition((int) downX, (int) downY);
                    if (swipePosition != INVALID_POSITION && swipeListener != null) swipeListener.onSwipeStart(swipePosition);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipePosition != INVALID_POSITION && swipeListener != null) swipeListener.onSwipeEnd(swipePosition);
                swipePosition = INVALID_POSITION;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
