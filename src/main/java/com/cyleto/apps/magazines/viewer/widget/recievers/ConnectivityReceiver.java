/*
 * Handles connectivity broadcasts: when the current state has a network, a WidgetBindTask built
 * with this receiver and the context is queued on the main looper.
 */
package com.cyleto.apps.magazines.viewer.widget.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cyleto.apps.magazines.viewer.utilities.AppUtils;

/**
 * Rebinds the widgets when a connectivity change brings a network.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast handed over at registration is the current state, not a change.
        if (!isInitialStickyBroadcast() && AppUtils.isNetworkAvailable(context)) {
            // Posting runs the task on the main thread after onReceive has returned, not inside
            // the broadcast call.
            new Handler(Looper.getMainLooper()).post(new WidgetBindTask(this, context));
        }
    }
}
