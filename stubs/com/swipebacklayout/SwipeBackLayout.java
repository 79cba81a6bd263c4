// Stand-in for the swipe-back library's layout (the library is not served): wraps an activity's
// content; a drag from a tracked edge moves it aside and, released past a third of the width or
// flung, closes the activity.
package com.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    /**
     * Zero until setEdgeTrackingEnabled, so no drag is tracked; the library defaults to the left
     * edge.
     */
    private int edges;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        edges = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /** Moves the activity's content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return edges != 0 && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (edges == 0) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            dragHelper.captureChildView(content, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            if (child.getLeft() > getWidth() / 3 || xvel > dragHelper.getMinVelocity() * 8) {
                // Finishes on release, unlike the library, which first slides the content off
                // screen.
                activity.finish();
                activity.overridePendingTransition(0, 0);
            } else {
                // Snaps back instantly, whereas the library animates the content back to its
                // start.
                child.offsetLeftAndRight(-child.getLeft());
            }
        }
    }
}
