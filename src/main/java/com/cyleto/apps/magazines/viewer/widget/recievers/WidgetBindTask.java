/*
 * Runnable that, when run, has AppUtils send the widget update broadcast with the bind action for
 * the stored context.
 */
package com.cyleto.apps.magazines.viewer.widget.recievers;

import android.content.Context;

import com.cyleto.apps.magazines.viewer.utilities.AppUtils;

class WidgetBindTask implements Runnable {
    final ConnectivityReceiver receiver;
    private final Context context;

    WidgetBindTask(ConnectivityReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        AppUtils.sendWidgetUpdateBroadcast(context, "widget_action_bind");
    }

}
