/*
 * Started service that listens for configuration changes by registering a
 * ConfigurationChangeReceiver at runtime, because Android delivers that broadcast only to
 * receivers registered in code. onCreate builds the receiver, the first onStartCommand registers
 * it, and onDestroy unregisters it.
 */
package com.cyleto.apps.magazines.viewer.widget.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class ConfigurationService extends Service {
	
	private ConfigurationChangeReceiver changeReceiver;
	private boolean registered = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through start
		// requests.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.setPriority(1000);
		// Registered once per service instance, however often it is started.
		if (!registered) {
			registerReceiver(changeReceiver, filter);
			registered = true;
		}
		// START_STICKY asks the system to recreate the service after it is killed, and the
		// receiver is registered again then.
		return Service.START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		changeReceiver = new ConfigurationChangeReceiver(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(changeReceiver);
	}
}
