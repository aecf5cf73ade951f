/*
 * Rotates through a list of views, showing one at a time. showNext posts itself again after
 * POLL_INTERVAL, forming a loop on the view's message queue. The loop runs until stopPolling, or
 * until setViewList replaces the list and starts over at the first view.
 */
package com.android.app.content.avds.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/** Shows its views one at a time, switching to the next every few seconds. */
public class ViewPollingLayout extends FrameLayout {
    /**
     * Milliseconds between switches.
     */
    private static final long POLL_INTERVAL = 5000;
    private List<View> viewList;
    private int index;
    /**
     * Kept as a single instance so removeCallbacks can cancel exactly the pending switch.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public ViewPollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<View> getViewList() {
        return viewList;
    }

    /** Stops the switching. */
    public void stopPolling() {
        removeCallbacks(next);
    }

    /** Takes a new list of views and starts showing them from the first. */
    public void setViewList(List<View> views) {
        // Cancels the pending switch first; otherwise the old loop and the new one would both
        // advance the index.
        stopPolling();
        viewList = views;
        // Starts at -1 so the first showNext advances to index 0.
        index = -1;
        showNext();
    }

    private void showNext() {
        // Runs even for a null or empty list, which leaves the layout blank.
        removeAllViews();
        if (viewList == null || viewList.isEmpty()) {
            return;
        }
        // Wraps around: with three views, index 2 goes back to 0.
        index = (index + 1) % viewList.size();
        View view = viewList.get(index);
        // A view still held by another parent is detached first, since addView throws on a view
        // that already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
        // A single view stays put and no switch is scheduled.
        if (viewList.size() > 1) {
            postDelayed(next, POLL_INTERVAL);
        }
    }
}
