/*
 * Intercepts a gesture only while it has not yet been judged horizontal, and resets that verdict
 * on every down, up and cancel. Pull-to-refresh is also held back while the first visible
 * AbsListView found depth-first can still scroll toward its top.
 */
package lantevex.com.szhomeautomation.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * SwipeRefreshLayout for swipe-menu lists: a mostly horizontal drag is left to the list (it opens
 * a row's menu instead of starting a refresh), and "can the content scroll up" is asked of the
 * visible list even when the list is not the direct child.
 */
public class SwipeRefreshLayoutCompat extends SwipeRefreshLayout {
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean horizontalDrag;

    public SwipeRefreshLayoutCompat(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once judged horizontal, the rest of the gesture is left to the children.
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Horizontal means past the touch slop and wider than tall. With slop 8, 20 px
                // across and 5 down is horizontal; 20 across and 25 down is not.
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean canChildScrollUp() {
        View list = findVisibleList(this);
        // canScrollVertically(-1) is true while the list is not at its top, which blocks the
        // refresh. With no visible AbsListView, the default check is used.
        return list != null ? list.canScrollVertically(-1) : super.canChildScrollUp();
    }

    private static View findVisibleList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A hidden child's whole subtree is skipped, so a list inside a GONE or INVISIBLE
            // container is never chosen.
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            if (child instanceof AbsListView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findVisibleList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
