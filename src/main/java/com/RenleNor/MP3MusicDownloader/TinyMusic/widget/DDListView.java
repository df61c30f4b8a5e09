/*
 * A drag starts when a press lands on a row within 48 dp of the right edge. onInterceptTouchEvent
 * records that row in dragFrom and claims the gesture, after which onTouchEvent swallows events
 * until lift or cancel. On lift, the row under the finger is the target, and the listener hears of
 * it only if it differs from the start. INVALID_POSITION in dragFrom means no drag is under way.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged by their right edge (the grip) and dropped on another
 * row; the DropListener gets both list positions.
 */
public class DDListView extends ListView {

    public interface DropListener {
        void onDrop(int from, int to);
    }

    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DDListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    private boolean onGrip(MotionEvent ev) {
        // The threshold scales with density: at density 2 on a view 1080 px wide, presses with x
        // above 984 count as the grip.
        return ev.getX() > getWidth() - 48 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dropListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && onGrip(ev)) {
            dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (dragFrom != INVALID_POSITION) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // The horizontal centre is used so that only the finger's height decides the target
            // row.
            int to = pointToPosition(getWidth() / 2, (int) ev.getY());
            if (to == INVALID_POSITION) {
                // dropped past either end of the list
                to = ev.getY() < 0 ? 0 : getCount() - 1;
            }
            int from = dragFrom;
            // Cleared before the callback so the next gesture starts without a drag.
            dragFrom = INVALID_POSITION;
            if (to != from) {
                dropListener.onDrop(from, to);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragFrom = INVALID_POSITION;
        }
        return true;
    }
}
