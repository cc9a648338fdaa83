/*
 * Holds a view group and a motion event, so that running it, whenever the caller schedules it,
 * delivers that event through the group's dispatchTouchEvent.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.view.MotionEvent;
import android.view.ViewGroup;

class TouchDispatchRunnable implements Runnable {
    private final ViewGroup group;
    private final MotionEvent event;
    final ObservableScrollView scrollView;

    TouchDispatchRunnable(ObservableScrollView scrollView, ViewGroup group, MotionEvent event) {
        this.scrollView = scrollView;
        this.group = group;
        this.event = event;
    }

    @Override
    public void run() {
        group.dispatchTouchEvent(event);
    }
}
