/*
 * Runnable that sends an explicit broadcast to WidgetProvider with the action and widget id stored
 * in its WidgetRefreshTimerTask, dispatched through that task's service.
 */
package com.cyleto.apps.magazines.widget;

import android.content.Intent;

class WidgetBroadcastTask implements Runnable {
	
	final WidgetRefreshTimerTask timerTask;
	
	WidgetBroadcastTask(WidgetRefreshTimerTask timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public void run() {
		Intent intent = new Intent(timerTask.context, WidgetProvider.class);
		intent.setAction(timerTask.action);
		intent.putExtra("extra_widget_id", timerTask.widgetId);
		timerTask.service.sendBroadcast(intent);
	}

}
