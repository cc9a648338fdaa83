/*
 * Runnable that sends an explicit broadcast to WidgetProvider with the bind action and the widget
 * id fixed at construction; WidgetAlarmReceiver posts it 100 ms after handling an alarm.
 */
package com.cyleto.apps.magazines.viewer.widget.recievers;

import android.content.Context;
import android.content.Intent;

import com.cyleto.apps.magazines.widget.WidgetProvider;

class WidgetAlarmBroadcastTask implements Runnable {
    final WidgetAlarmReceiver receiver;
    private final Context context;
    private final int widgetId;

    WidgetAlarmBroadcastTask(WidgetAlarmReceiver receiver, Context context, int widgetId) {
        this.receiver = receiver;
        this.context = context;
        this.widgetId = widgetId;
    }

    @Override
    public void run() {
        // The component is named in the intent, so the broadcast goes to WidgetProvider alone.
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("widget_action_bind");
        intent.putExtra("extra_widget_id", widgetId);
        context.sendBroadcast(intent);
    }

}
