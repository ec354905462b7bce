/*
 * Checks that EyuConstraintLayout takes over a gesture that moves mostly vertically by more than
 * the touch slop and cancels its child. Taps, sideways moves and moves of at most the slop pass
 * through to the child. Each test drives a 500 by 500 layout whose one child fills it and logs
 * every action code it receives, in order.
 */
package com.lansaren.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EyuConstraintLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
    private final List<Integer> childGot = new ArrayList<>();
    private final EyuConstraintLayout layout = new EyuConstraintLayout(context);

    public EyuConstraintLayoutTest() {
        // Returning true claims the first ACTION_DOWN, which makes this child the touch target
        // that later events of the gesture are routed to.
        View child = new View(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                childGot.add(event.getAction());
                return true;
            }
        };
        layout.addView(child);
        int size = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        layout.measure(size, size);
        layout.layout(0, 0, 500, 500);
        // The child is placed over the whole layout so that point (100, 100), and every other
        // point used, hits it.
        child.layout(0, 0, 500, 500);
    }

    private boolean touch(int action, float x, float y) {
        return layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void verticalDragPastSlopIsSwallowed() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Here dx is 5 and dy is slop + 10, so the move is vertical and past the slop; true means
        // the layout consumed it.
        assertTrue(touch(MotionEvent.ACTION_MOVE, 105, 100 + slop + 10));
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // The child is told the gesture is no longer its own, so it does not stay pressed.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL), childGot);
    }

    @Test
    public void tapsSidewaysMovesAndSmallMovesReachTheChild() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100 + slop + 30, 100 + slop + 10);
        touch(MotionEvent.ACTION_UP, 100, 100);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100 + slop);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // Each of the two gestures gives the child its DOWN, MOVE and UP. The first moves more
        // sideways (slop + 30) than down (slop + 10), and the second moves exactly the slop down,
        // which is not past it.
        assertEquals(6, childGot.size());

        // A new gesture starts afresh after a swallowed one: the child never saw its move.
        childGot.clear();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100 + slop + 10);
        // A fresh ACTION_DOWN with no UP before it ends the swallowed gesture and reaches the
        // child again.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_UP), childGot);
    }
}
