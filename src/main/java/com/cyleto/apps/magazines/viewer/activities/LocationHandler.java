/*
 * Acts on the result codes posted by LocationCheckRunnable: 0 passes control to the activity's
 * unavailable path, 1 asks WidgetProvider to retry and closes the activity, and any other code is
 * ignored.
 */
package com.cyleto.apps.magazines.viewer.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyleto.apps.magazines.widget.WidgetProvider;

class LocationHandler extends Handler {
    final LocationCheckerActivity activity;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            this.activity.onLocationUnavailable();
        } else if (msg.what == 1) {
            Intent intent = new Intent(this.activity, WidgetProvider.class);
            intent.setAction("widget_action_retry_location");
            intent.putExtra("extra_widget_id", this.activity.widgetId);
            // The broadcast is sent before finish, while the activity is still a live context to
            // send from.
            this.activity.sendBroadcast(intent);
            this.activity.finish();
        }
    }

    LocationHandler(LocationCheckerActivity activity) {
        this.activity = activity;
    }
}
