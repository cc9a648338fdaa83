/*
 * TimerTask that, each time its Timer fires, starts a new thread running WidgetBroadcastTask. That
 * task reads these fields to broadcast the stored action and widget id to WidgetProvider.
 */
package com.cyleto.apps.magazines.widget;

import android.content.Context;

import java.util.TimerTask;

public class WidgetRefreshTimerTask extends TimerTask {

    /**
     * The fields are package-visible so WidgetBroadcastTask can read them directly.
     */
    final WidgetProvider.UpdateWidgetService service;
    final Context context;
    final int widgetId;
    final String action;

    public WidgetRefreshTimerTask(WidgetProvider.UpdateWidgetService service, Context context, int widgetId,
            String action) {
        this.service = service;
        this.context = context;
        this.widgetId = widgetId;
        this.action = action;
    }

    @Override
    public void run() {
        // A fresh thread is started on every run, so the broadcast does not run on the Timer's own
        // thread.
        Thread broadcastThread = new Thread(new WidgetBroadcastTask(this));
        broadcastThread.start();
    }
}
