/*
 * Handles an alarm broadcast by setting the force-refresh preference. It then schedules
 * WidgetAlarmBroadcastTask, which 100 ms later asks WidgetProvider to bind the widget named in the
 * intent's extra.
 */
package com.cyleto.apps.magazines.viewer.widget.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyleto.apps.magazines.viewer.utilities.PreferencesManager;

public class WidgetAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferencesManager.getInstance().putBoolean("pref_connection_force_refresh", true, true);

        // Bundle.getInt returns 0 when the extra is absent.
        int widgetId = intent.getExtras().getInt("extra_widget_id");
        // A Handler built with no arguments binds to the looper of the thread running onReceive,
        // which is normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new WidgetAlarmBroadcastTask(this, context, widgetId), 100);
    }
}
