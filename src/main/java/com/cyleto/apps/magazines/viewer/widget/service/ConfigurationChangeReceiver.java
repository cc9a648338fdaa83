/*
 * Receives configuration-change broadcasts through ConfigurationService's runtime registration. On
 * devices that DisplayUtils reports as tablets, it has AppUtils send the widget's retry-loading
 * broadcast; on other devices it does nothing.
 */
package com.cyleto.apps.magazines.viewer.widget.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.DisplayUtils;

public class ConfigurationChangeReceiver extends BroadcastReceiver {
	
	final ConfigurationService service;
	
	public ConfigurationChangeReceiver(ConfigurationService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean tablet = DisplayUtils.isTabletDevice(context);
		if (tablet) {
			AppUtils.sendWidgetUpdateBroadcast(context, "widget_action_retry_loading");
		}
	}
}
