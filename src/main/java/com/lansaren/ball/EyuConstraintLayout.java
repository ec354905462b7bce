/*
 * A ConstraintLayout that takes over vertical drags at dispatch time. On ACTION_DOWN it records
 * the touch point and clears the drag flag. A later event that moves further vertically than
 * horizontally, and beyond the platform touch slop, switches it into drag mode: children get one
 * cancel event and then stop receiving the rest of the gesture. Taps and mostly horizontal moves
 * reach children as usual.
 */
package com.lansaren.ball;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class EyuConstraintLayout extends ConstraintLayout {

    private float downX;
    private float downY;
    /**
     * Set once a vertical drag is detected and cleared only by the next ACTION_DOWN; while set,
     * every event is consumed here.
     */
    private boolean isDragging;
    private int touchSlop;

    public EyuConstraintLayout(Context context) {
        super(context);

        initTouchSlop(context);
    }

    public EyuConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initTouchSlop(context);
    }

    public EyuConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            isDragging = false;
        } else if (!isDragging) {
            float dY = Math.abs(ev.getY() - downY);
            float dX = Math.abs(ev.getX() - downX);
            // Both conditions must hold. With a slop of 24, a move of 30 down and 10 across starts
            // a drag, while 30 across and 10 down does not.
            if (dY > dX && dY > touchSlop) {
                isDragging = true;
                // Children get a cancel so none stays pressed while the drag is swallowed.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }

        if (!isDragging) {
            return super.dispatchTouchEvent(ev);
        } else {
            // Returning true claims the event even though nothing handles it, so the drag stays
            // owned by this view until the gesture ends.
            return true;
        }
    }
}
