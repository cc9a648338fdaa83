/*
 * Drives a home-screen widget that shows magazine issue covers in a grid, or a placeholder screen
 * when no issues, connection or location are available. System update calls and the widget's own
 * tap broadcasts whose action starts with widget_action_ are forwarded to UpdateWidgetService with
 * the country code and widget id. The service picks a placeholder state or a full grid from the
 * action, the network and the location, and pushes the RemoteViews. Issue lists come from
 * loadMagazineCount, which can replace the local store, and covers come from memory, disk or
 * network through loadIssueBitmap. Delayed steps re-send an action through WidgetRefreshTimerTask,
 * and a daily alarm per widget is set after a full bind and cancelled in onDeleted.
 */
package com.cyleto.apps.magazines.widget;

import android.Manifest;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.cyleto.apps.magazines.viewer.activities.HomeActivity;
import com.cyleto.apps.magazines.viewer.activities.LocationCheckerActivity;
import com.cyleto.apps.magazines.viewer.activities.MarketLauncher;
import com.cyleto.apps.magazines.viewer.database.MagazineStore;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.CryptoUtils;
import com.cyleto.apps.magazines.viewer.utilities.DisplayUtils;
import com.cyleto.apps.magazines.viewer.utilities.ErrorType;
import com.cyleto.apps.magazines.viewer.utilities.Logger;
import com.cyleto.apps.magazines.viewer.utilities.PlaceholderState;
import com.cyleto.apps.magazines.viewer.utilities.PreferencesManager;
import com.cyleto.apps.magazines.viewer.utilities.RequestParamsFactory;
import com.cyleto.apps.magazines.viewer.utilities.ServiceUrls;
import com.cyleto.apps.magazines.viewer.widget.database.MagazineIssue;
import com.cyleto.apps.magazines.viewer.widget.database.MagazineListParser;
import com.cyleto.apps.magazines.viewer.widget.recievers.WidgetAlarmReceiver;
import com.cyleto.apps.magazines.viewer.widget.service.ConfigurationService;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.WeakHashMap;

/**
 * Receives both the system widget broadcasts and the widget's own tap broadcasts, and does no view
 * building itself; all RemoteViews work runs in UpdateWidgetService.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class runs first, so the standard update and delete broadcasts reach onUpdate
		// and onDeleted before the custom actions are checked.
		super.onReceive(context, intent);
		// Every broadcast action built in bindRetryClick carries this prefix, so those taps
		// re-enter the service here with the action unchanged.
		if (intent.getAction().startsWith("widget_action_")) {
			Intent newIntent = new Intent(context, UpdateWidgetService.class);
			newIntent.setAction(intent.getAction());
			// Taps built by bindRetryClick carry no country code, so for them the service gets a
			// null code and falls back to the device lookup or the local store.
			newIntent.putExtra("pref_location_country_code",
					intent.getStringExtra("pref_location_country_code"));
			// The widget id defaults to 0 when the broadcast has none, and the service then
			// updates that id.
			newIntent.putExtra("extra_widget_id", intent.getIntExtra("extra_widget_id", 0));
			context.startService(newIntent);
		}
	}

	/**
	 * Picks the first action for the service from the permission and the saved or looked-up
	 * country code, so a fresh widget starts with either a placeholder or a bind.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Intent newIntent = new Intent(context, UpdateWidgetService.class);
		PreferencesManager preferences = PreferencesManager.getInstance();
		String countryCode = preferences.getString("pref_location_country_code", null);
		// Permission comes first. If coarse location is denied, the service is sent
		// enable_location whatever is saved. Next, an empty saved code is looked up from the
		// device. When that lookup finds a code, it is saved and the service is sent a bind with
		// it, which loads the issues.
		if (!AppUtils.isLocationPermitted(context,
				Manifest.permission.ACCESS_COARSE_LOCATION)) {
			newIntent.setAction("widget_action_enable_location");
		} else if (TextUtils.isEmpty(countryCode)) {
			countryCode = AppUtils.getCountryCode(context);

			if (TextUtils.isEmpty(countryCode)) {
				newIntent.setAction("widget_action_no_location");
			} else {
				preferences.putString("pref_location_country_code", countryCode, true);
				newIntent.setAction("widget_action_bind");
				newIntent.putExtra("pref_location_country_code", countryCode);
			}
		} else {
			preferences.putString("pref_location_country_code", countryCode, true);
			newIntent.setAction("widget_action_bind");
			newIntent.putExtra("pref_location_country_code", countryCode);
		}
		// Only the last id of the batch is sent, so for ids {4, 7} the service is started for
		// widget 7 alone.
		newIntent.putExtra("extra_widget_id", appWidgetIds[appWidgetIds.length - 1]);
		context.startService(newIntent);

		// The configuration service is started only when it is not already running; the update
		// service repeats this check for every intent it handles.
		if (!AppUtils.isConfigurationServiceRunning(context)) {
			context.startService(new Intent(context,
					ConfigurationService.class));
		}
	}

	/**
	 * Cancels the daily alarm of each deleted id, before the base class runs.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
					.cancel(AppUtils.getBroadcastIntentForClass(context,
							WidgetAlarmReceiver.class, appWidgetId));
		}
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Runs on the IntentService worker thread, handling one intent at a time, so the network
	 * download, store writes and cover decoding stay off the main thread.
	 */
	public static class UpdateWidgetService extends IntentService {
		
		/**
		 * Keyed by the scaled cover file name, and holding scaled bitmaps only. Being weak-keyed
		 * and owned by this service instance, an entry can be dropped at any garbage collection or
		 * when the service ends, after which the cover is read from disk again.
		 */
		private WeakHashMap bitmapCache = new WeakHashMap();
		/**
		 * Set from each intent before any view is built. showState, buildWidgetViews and the tap
		 * bindings read it instead of taking a parameter, so it must be assigned before they run.
		 */
		private int widgetId;
		/**
		 * Assigned in onHandleIntent; loadMagazineCount, buildWidgetViews, showPlaceholder and
		 * scaleBitmap all read it, so none of them may run before onHandleIntent.
		 */
		private PreferencesManager mPrefs;

		public UpdateWidgetService() {
			// The name is given to the worker thread that IntentService creates.
			super("WidgetProvider$UpdateWidgetService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			if (!AppUtils.isConfigurationServiceRunning(this)) {
				startService(new Intent(this, ConfigurationService.class));
			}
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			mPrefs = PreferencesManager.getInstance();

			// The code is null when the sender did not add one, for example on retry taps, and the
			// branches below treat null as empty.
			String countryCode = intent.getExtras().getString("pref_location_country_code");
			boolean isLoadingClicked = intent.getAction() != null
					&& intent.getAction().equals("widget_action_retry_loading");

			widgetId = intent.getExtras().getInt("extra_widget_id");

			// A loading tap refreshes the list, shows the grid with blank cells and the progress
			// bar, and 2000 ms later asks for a local bind that fills the cells from the store.
			if (isLoadingClicked) {
				int magazineCount = loadMagazineCount(countryCode);
				if (magazineCount > 0) {
					int manualUiTemplate = mPrefs.getInt("pref_ui_template", 0);
					RemoteViews views = buildWidgetViews(manualUiTemplate, true);
					manager.updateAppWidget(widgetId, views);
					
					scheduleDelayedBind(widgetId, "widget_action_local_bind", 2000);
				} else {
					showState(manager, PlaceholderState.NO_MAGAZINE);
				}
			} else {
				boolean isBind = intent.getAction() != null
						&& intent.getAction().equals("widget_action_bind");

				boolean isLocalBind = intent.getAction() != null
						&& intent.getAction().equals("widget_action_local_bind");

				boolean isNoConnectionAction = intent.getAction() != null
						&& intent.getAction().equals("widget_action_no_connection");

				boolean isRetryClicked = intent.getAction() != null
						&& intent.getAction().equals("widget_action_retry_connection");

				boolean isNoLocationAction = intent.getAction() != null
						&& intent.getAction().equals("widget_action_no_location");

				boolean isRetryLocationAction = intent.getAction() != null
						&& intent.getAction().equals("widget_action_retry_location");

				boolean isEnableLocation = intent.getAction() != null
						&& intent.getAction().equals("widget_action_enable_location");

				boolean isConnected = AppUtils.isNetworkAvailable(this);
				// A retry tap shows the loading layout at once, and one second later re-sends the
				// matching no_connection or no_location action, which then decides the real state.
				if (isRetryClicked) {
					showState(manager, PlaceholderState.CONNECTION_LOADING);
					scheduleDelayedBind(widgetId, "widget_action_no_connection", 1000);
				} else if (isRetryLocationAction) {
					showState(manager, PlaceholderState.LOCATION_LOADING);
					scheduleDelayedBind(widgetId, "widget_action_no_location", 1000);
				} else if (isEnableLocation) {
					showState(manager, PlaceholderState.ENABLE_LOCATION);
				} else {
					// When online, a missing code is looked up from the device; with a code, a
					// bind is scheduled 200 ms later and this run ends. When offline, the stored
					// or downloaded count decides: zero shows NO_CONNECTION, any other count falls
					// through to the grid below.
					if (isNoConnectionAction || isNoLocationAction) {
						if (isConnected) {
							if (TextUtils.isEmpty(countryCode)) {
								countryCode = AppUtils.getCountryCode(this);
							}
							if (TextUtils.isEmpty(countryCode)) {
								showState(manager, PlaceholderState.NO_LOCATION);
								return;
							}
							scheduleDelayedBind(widgetId, "widget_action_bind", 200);
							return;
						}

						int magazineCount = loadMagazineCount(countryCode);
						if (magazineCount == 0) {
							showState(manager, PlaceholderState.NO_CONNECTION);
							return;
						}
					}

					// A bind downloads the list only when a country code is known. Without a code,
					// being online leads to ENABLE_LOCATION or NO_LOCATION, and being offline
					// falls back to the local count.
					if (isBind) {
						if (TextUtils.isEmpty(countryCode)) {
							countryCode = AppUtils.getCountryCode(this);
						}
						int magazineCount = 0;
						if (!TextUtils.isEmpty(countryCode)) {
							magazineCount = loadMagazineCount(countryCode);
						} else if (isConnected) {
							if (!AppUtils.isLocationPermitted(this, 
										Manifest.permission.ACCESS_COARSE_LOCATION)) {
								showState(manager, PlaceholderState.ENABLE_LOCATION);
								return;
							}

							loadMagazineCount(countryCode);
							showState(manager, PlaceholderState.NO_LOCATION);
							return;
						} else {
							magazineCount = loadMagazineCount(countryCode);
							if (magazineCount == 0) {
								showState(manager, PlaceholderState.NO_CONNECTION);
								return;
							}
						}
						// The grid goes ahead on a nonzero count, or with no code when the offline
						// local count was nonzero. A known code with a zero count shows
						// NO_MAGAZINE when online and NO_CONNECTION otherwise; with 5 stored
						// issues and an empty downloaded list, the count is 0 and NO_MAGAZINE
						// shows.
						if (magazineCount != 0 || TextUtils.isEmpty(countryCode)) {
							// Proceed.
						} else if (AppUtils.isNetworkAvailable(this)) {
							showState(manager, PlaceholderState.NO_MAGAZINE);
							return;
						} else {
							showState(manager, PlaceholderState.NO_CONNECTION);
							return;
						}
					}

					// A local bind with an empty store shows a placeholder chosen in order:
					// offline, then missing code, then no magazines. Only the offline case returns
					// early, so the others skip the grid through the else branch.
					if (isLocalBind 
							&& MagazineStore.getInstance(this).getMagazines(null, null).size() == 0) {
						if (!isConnected) {
							showState(manager, PlaceholderState.NO_CONNECTION);
							return;
						} else if (TextUtils.isEmpty(countryCode)) {
							showState(manager, PlaceholderState.NO_LOCATION);
						} else {
							showState(manager, PlaceholderState.NO_MAGAZINE);
						}
					} else {
						if (isLoadingClicked) {
							int manualUiTemplate = mPrefs.getInt("pref_ui_template", 0);
							RemoteViews views = buildWidgetViews(manualUiTemplate, true);
							showState(manager, PlaceholderState.CONNECTION_LOADING);
							
							scheduleDelayedBind(widgetId, "widget_action_local_bind", 1000);
							return;
						}

						// The full grid, built with isLoading false, fills its cells from the
						// store.
						int manualUiTemplate = mPrefs.getInt("pref_ui_template", 0);
						RemoteViews views = buildWidgetViews(manualUiTemplate, false);
						Intent viewIntent = new Intent(this, HomeActivity.class);
						viewIntent.putExtra("extra_widget_id", widgetId);
						
						// The widget id is used as the request code, so each widget keeps its own
						// header PendingIntent and its own extra, and FLAG_UPDATE_CURRENT swaps in
						// the latest extras.
						views.setOnClickPendingIntent(R.id.widget_header_view, PendingIntent.getActivity(this, widgetId, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT));
						try {
							manager.updateAppWidget(widgetId, views);
						} catch (Exception e) {
							// Fall back to a partial update when the full update is rejected.
							manager.partiallyUpdateAppWidget(widgetId, views);
						}
						// The daily alarm is reset after every full bind, so the first run falls
						// one day after the most recent successful bind.
						scheduleDailyAlarm(widgetId);
					}
				}
			}
		}

		/**
		 * Maps each state to a layout and a tap action. Both loading states reuse the initial
		 * layout with a tap that sends the non-retry action. NO_CONNECTION and NO_MAGAZINE both
		 * tap into a connection retry.
		 */
		private void showState(AppWidgetManager manager, PlaceholderState state) {
			RemoteViews views = null;
			switch (state) {
			case NO_CONNECTION:
				views = new RemoteViews(getPackageName(),
						R.layout.widget_no_connection_layout);
				bindRetryClick(this, views, widgetId,
						ErrorType.RETRY_CONNECTION);
				break;
			case CONNECTION_LOADING:
				views = new RemoteViews(getPackageName(),
						R.layout.widget_initial_layout);
				bindRetryClick(this, views, widgetId, ErrorType.NO_CONNECTION);
				break;
			case NO_LOCATION:
				views = new RemoteViews(getPackageName(),
						R.layout.widget_no_location_layout);
				bindRetryClick(this, views, widgetId, ErrorType.RETRY_LOCATION);
				break;
			case LOCATION_LOADING:
				views = new RemoteViews(getPackageName(),
						R.layout.widget_initial_layout);
				bindRetryClick(this, views, widgetId, ErrorType.NO_LOCATION);
				break;
			case NO_MAGAZINE:
				views = new RemoteViews(getPackageName(),
						R.layout.widget_no_magazine_layout);
				bindRetryClick(this, views, widgetId,
						ErrorType.RETRY_CONNECTION);
				break;
			case ENABLE_LOCATION:
				views = new RemoteViews(getPackageName(), R.layout.widget_enable_location_layout);
				bindRetryClick(this, views, widgetId, ErrorType.ENABLE_LOCATION);
				break;
			}
			manager.updateAppWidget(widgetId, views);
		}

		/**
		 * Three error types send a broadcast back to WidgetProvider with the matching action,
		 * which onReceive forwards to the service. RETRY_LOCATION and ENABLE_LOCATION open
		 * LocationCheckerActivity instead, and pass the widget id to it.
		 */
		private static void bindRetryClick(Context context, RemoteViews views,
				int appWidgetId, ErrorType errorType) {
			Intent tapIntent = new Intent(context, WidgetProvider.class);
			tapIntent.putExtra("extra_widget_id", appWidgetId);
			switch (errorType) {
			case NO_CONNECTION:
				tapIntent.setAction("widget_action_no_connection");
				views.setOnClickPendingIntent(R.id.container_view, 
						AppUtils.getBroadcastIntent(context, appWidgetId, tapIntent));
				break;
			case RETRY_CONNECTION:
				tapIntent.setAction("widget_action_retry_connection");
				views.setOnClickPendingIntent(R.id.container_view, 
						AppUtils.getBroadcastIntent(context, appWidgetId, tapIntent));
				break;
			case NO_LOCATION:
				tapIntent.setAction("widget_action_no_location");
				views.setOnClickPendingIntent(R.id.container_view, 
						AppUtils.getBroadcastIntent(context, appWidgetId, tapIntent));
				break;
			case RETRY_LOCATION:
				tapIntent = new Intent(context, LocationCheckerActivity.class);
				// The activity is started from a PendingIntent outside any activity task, so it is
				// launched in a new task.
				tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				tapIntent.putExtra("extra_widget_id", appWidgetId);
				views.setOnClickPendingIntent(R.id.container_view, PendingIntent
						.getActivity(context, appWidgetId, tapIntent,PendingIntent.FLAG_UPDATE_CURRENT));
				break;
			case ENABLE_LOCATION:
				tapIntent = new Intent(context, LocationCheckerActivity.class);
				tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				tapIntent.putExtra("extra_widget_id", appWidgetId);
				views.setOnClickPendingIntent(R.id.container_view, PendingIntent
						.getActivity(context, appWidgetId, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				break;
			}
		}

		/**
		 * Cancelling before setting leaves one alarm per widget id. The first fire is one day from
		 * now, then daily; inexact timing lets the system batch it, and RTC_WAKEUP wakes the
		 * device to deliver it.
		 */
		private void scheduleDailyAlarm(int appWidgetId) {
			Intent alarmIntent = new Intent(this, WidgetAlarmReceiver.class);
			alarmIntent.putExtra("extra_widget_id", appWidgetId);
			PendingIntent pendingIntent = AppUtils.getBroadcastIntent(
					this, appWidgetId, alarmIntent);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
					AlarmManager.INTERVAL_DAY, pendingIntent);
		}

		/**
		 * Returns the count the caller uses to choose a state, and may replace the stored issues.
		 * An empty code or a response that does not start with { or [ returns the local size with
		 * no change. A nonempty remote list replaces the store and returns its size. An empty
		 * remote list returns 0 even when local issues exist, and leaves them in place.
		 */
		private int loadMagazineCount(String countryCode) {

			List<MagazineIssue> localMagazines = MagazineStore.getInstance(this)
					.getMagazines(null, null);
			if (TextUtils.isEmpty(countryCode)) {
				return localMagazines.size();
			}

			// Set request parameters.
			String updatesUrl = String.format(
					ServiceUrls.discoveryUrl, countryCode);

			// The country code is the only argument formatted into the discovery URL.
			String webResponse = AppUtils.downloadPage(updatesUrl, true,
					RequestParamsFactory.createRequestParams(this, true));

			if (webResponse == null || !(webResponse.startsWith("{") ||
					webResponse.startsWith("["))) {
				return localMagazines.size();
			}

			// The force-refresh flag is cleared on any response that looks like JSON, before it is
			// parsed.
			if (mPrefs.getBoolean("pref_connection_force_refresh", false)) {
				mPrefs.putBoolean("pref_connection_force_refresh", false, true);
			}

			List<MagazineIssue> remoteMagazines = MagazineListParser
					.parseMagazines(this, webResponse, true);
			if (localMagazines.size() == 0 && remoteMagazines.size() == 0) {
				// No local, no remote.
				return 0;
			}

			// Local, remote, or both.
			if (remoteMagazines.size() != 0) {
				// remote.
				MagazineStore.getInstance(this).deleteAllMagazines();
				MagazineStore.getInstance(this).insertMagazines(
						remoteMagazines);
			}
			return remoteMagazines.size();
		}

		/**
		 * Template 0 gives the no-magazine layout with a retry tap. Template 1 gives 3x3, or 5x2
		 * on a landscape tablet; 2 gives 2x2; 3 gives 8x2; any other value gives the no-connection
		 * layout with no tap bound. Cell i shows issue i when not loading and i is below the list
		 * size, and every other cell gets a blank image.
		 */
		private RemoteViews buildWidgetViews(int uiTemplate, boolean isLoading) {
			RemoteViews views = null;
			if (uiTemplate == 0) {
				views = new RemoteViews(getPackageName(),
						R.layout.widget_no_magazine_layout);
				bindRetryClick(this, views, widgetId,
						ErrorType.RETRY_CONNECTION);
				return views;
			}

			boolean isTablet = DisplayUtils.isLandscapeTablet(this);
			List<MagazineIssue> magazines = MagazineStore.getInstance(this)
					.getMagazines(null, null);
			
			int imageWidth = 0, imageHeight = 0;
			
			if (!isTablet) {
				// Sizes are stored in dp and multiplied by the density, so the defaults of 100x128
				// at density 2 give 200x256 px blank cells.
				imageWidth = (int) (mPrefs.getInt("pref_ui_portrait_image_width", 100) 
						* getResources().getDisplayMetrics().density);
				imageHeight = (int) (mPrefs.getInt("pref_ui_portrait_image_height", 128) 
						* getResources().getDisplayMetrics().density);
			} else {
				imageWidth = (int) (mPrefs.getInt("pref_ui_landscape_image_width", 100) 
						* getResources().getDisplayMetrics().density);
				imageHeight = (int) (mPrefs.getInt("pref_ui_landscape_image_height", 128) 
						* getResources().getDisplayMetrics().density);
			}
			
			// A new ARGB_8888 bitmap starts fully transparent, and one instance is shared by every
			// empty cell.
			Bitmap emptyBitmap = Bitmap.createBitmap(imageWidth,
					imageHeight, Bitmap.Config.ARGB_8888);

			// TODO: Move hardcoded values out.
			int threeByThreeCols[] = new int[] { R.id.child_col_11, R.id.child_col_12,
					R.id.child_col_13, R.id.child_col_21, R.id.child_col_22,
					R.id.child_col_23, R.id.child_col_31, R.id.child_col_32,
					R.id.child_col_33 };
			int twoByTwoCols[] = new int[] { R.id.child_col_11, R.id.child_col_12,
					R.id.child_col_21, R.id.child_col_22 };
			int fiveByTwoCols[] = new int[] { R.id.child_col_11,
					R.id.child_col_12, R.id.child_col_13, R.id.child_col_14,
					R.id.child_col_15, R.id.child_col_21, R.id.child_col_22,
					R.id.child_col_23, R.id.child_col_24, R.id.child_col_25 };
			int eightByTwoCols[] = new int[] { R.id.child_col_11,
					R.id.child_col_12, R.id.child_col_13, R.id.child_col_14,
					R.id.child_col_15, R.id.child_col_16, R.id.child_col_17,
					R.id.child_col_18, R.id.child_col_21, R.id.child_col_22,
					R.id.child_col_23, R.id.child_col_24, R.id.child_col_25,
					R.id.child_col_26, R.id.child_col_27, R.id.child_col_28, };

			switch (uiTemplate) {
			case 1:
				if (!isTablet) {
					views = new RemoteViews(getPackageName(),
							R.layout.widget_layout_three_by_three);
					for (int i = 0; i < threeByThreeCols.length; i++) {
						// Each cell is cleared before a row is added, so it holds only the row
						// added here.
						views.removeAllViews(threeByThreeCols[i]);
						// i <= size - 1 equals i < size. With an empty list, size - 1 is -1 and no
						// cell is filled.
						if (!isLoading && i <= magazines.size() - 1) {
							RemoteViews nestedViews = new RemoteViews(
									getPackageName(),
									R.layout.widget_gridview_row_layout);
							views.addView(threeByThreeCols[i], nestedViews);
							MagazineIssue issue = magazines.get(i);
							bindIssueClick(nestedViews, i, issue);
							loadIssueBitmap(nestedViews, issue, i);
						} else {
							RemoteViews nestedViews = new RemoteViews(
									getPackageName(),
									R.layout.widget_gridview_row_layout_non_selected);
							views.addView(threeByThreeCols[i], nestedViews);
							nestedViews.setImageViewBitmap(
									R.id.issue_image, emptyBitmap);
						}
					}
				} else {
					views = new RemoteViews(getPackageName(),
							R.layout.widget_layout_five_by_two);
					for (int i = 0; i < fiveByTwoCols.length; i++) {
						views.removeAllViews(fiveByTwoCols[i]);
						if (!isLoading && i <= magazines.size() - 1) {
							RemoteViews nestedViews = new RemoteViews(
									getPackageName(),
									R.layout.widget_gridview_row_layout);
							views.addView(fiveByTwoCols[i], nestedViews);
							MagazineIssue issue = magazines.get(i);
							bindIssueClick(nestedViews, i, issue);
							loadIssueBitmap(nestedViews, issue, i);
						} else {
							RemoteViews nestedViews = new RemoteViews(
									getPackageName(),
									R.layout.widget_gridview_row_layout_non_selected);
							views.addView(fiveByTwoCols[i], nestedViews);
							nestedViews.setImageViewBitmap(
									R.id.issue_image, emptyBitmap);
						}
					}
				}
				break;
			case 2:
				views = new RemoteViews(getPackageName(),
						R.layout.widget_layout_two_by_two);
				// With 3 stored issues, cells 0 to 2 show issues and cell 3 gets the blank image.
				for (int i = 0; i < twoByTwoCols.length; i++) {
					views.removeAllViews(twoByTwoCols[i]);
					if (!isLoading && i <= magazines.size() - 1) {
						RemoteViews nestedViews = new RemoteViews(
								getPackageName(),
								R.layout.widget_gridview_row_layout);
						views.addView(twoByTwoCols[i], nestedViews);
						MagazineIssue issue = magazines.get(i);
						bindIssueClick(nestedViews, i, issue);
						loadIssueBitmap(nestedViews, issue, i);
					} else {
						RemoteViews nestedViews = new RemoteViews(
								getPackageName(),
								R.layout.widget_gridview_row_layout_non_selected);
						views.addView(twoByTwoCols[i], nestedViews);
						nestedViews.setImageViewBitmap(
								R.id.issue_image, emptyBitmap);
					}
				}
				break;
			case 3:
				views = new RemoteViews(getPackageName(),
						R.layout.widget_layout_eight_by_two);
				for (int i = 0; i < eightByTwoCols.length; i++) {
					views.removeAllViews(eightByTwoCols[i]);

					if (!isLoading && i <= magazines.size() - 1) {
						RemoteViews nestedViews = new RemoteViews(
								getPackageName(),
								R.layout.widget_gridview_row_layout);
						views.addView(eightByTwoCols[i], nestedViews);
						MagazineIssue issue = magazines.get(i);
						bindIssueClick(nestedViews, i, issue);
						loadIssueBitmap(nestedViews, issue, i);
					} else {
						RemoteViews nestedViews = new RemoteViews(
								getPackageName(),
								R.layout.widget_gridview_row_layout_non_selected);
						views.addView(eightByTwoCols[i], nestedViews);
						nestedViews.setImageViewBitmap(
								R.id.issue_image, emptyBitmap);
					}
				}
				break;
			default:
				views = new RemoteViews(getPackageName(),
						R.layout.widget_no_connection_layout);
				break;
			}

			// The progress bar is shown only on loading builds, and hidden on full ones.
			if (isLoading) {
				views.setViewVisibility(R.id.pbLoading, View.VISIBLE);
			} else {
				views.setViewVisibility(R.id.pbLoading, View.GONE);
			}

			return views;

		}

		/**
		 * The cell position serves as both the issue id extra and the request code, so each cell's
		 * PendingIntent keeps its own package name extra.
		 */
		private void bindIssueClick(RemoteViews nestedViews, int position,
				MagazineIssue issue) {

			// Set pending intent.
			Intent launchIntent = new Intent(this, MarketLauncher.class);
			Bundle extrasBundle = new Bundle();
			extrasBundle
					.putString("extra_widget_issue_id", String.valueOf(position));
			extrasBundle.putString("extra_package_name", issue.getPackageName());
			launchIntent.putExtras(extrasBundle);
			nestedViews.setOnClickPendingIntent(
					R.id.widget_row_container,
					PendingIntent.getActivity(this, position,
							launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		}

		/**
		 * Each call creates its own Timer, whose thread runs the task once after delay
		 * milliseconds.
		 */
		private void scheduleDelayedBind(final int widgetId, final String action, int delay) {
			Timer timer = new Timer();
			timer.schedule(new WidgetRefreshTimerTask(this, this, widgetId, action), delay);
		}
		
		/**
		 * Looks for the scaled cover in the memory cache, then in the scaled file on disk, then
		 * scales the original file, and finally downloads the original; any new bitmap is saved in
		 * the background. The scaled file name depends on orientation, so portrait and landscape
		 * keep separate scaled files of the same cover.
		 */
		private void loadIssueBitmap(RemoteViews nestedViews, MagazineIssue issue, int position) {

			// Get the params.
			FileInputStream bitmapStream = null;
			boolean isTablet = DisplayUtils.isLandscapeTablet(this);
			int selectedResolution = mPrefs.getInt("pref_ui_image_resolution", 370);
			// The resolution, 370 by default, is formatted into the cover URL, and the URL is
			// hashed into file names, so each resolution gets its own files.
			String coverUrl = String.format(issue.getCoverUrl(), String.valueOf(selectedResolution));
			String filename = CryptoUtils.md5(coverUrl + "_O");
			String scaledFilename = CryptoUtils.md5(coverUrl + "_WID_POR");
			Bitmap scaledBitmap = null;
			Bitmap originalBitmap = null;

			if(isTablet) {
				scaledFilename = CryptoUtils.md5(coverUrl + "_WID_LAND");
			}
			
			if(bitmapCache.containsKey(scaledFilename)) {
				scaledBitmap = (Bitmap) bitmapCache.get(scaledFilename);
				if(scaledBitmap != null) {
					nestedViews.setImageViewBitmap(R.id.issue_image, scaledBitmap);
				} else {
					showPlaceholder(nestedViews);
				}
				
				return;
			}
			
			// The placeholder is set first so the cell has an image even when a later step fails;
			// a later setImageViewBitmap replaces it, because RemoteViews applies its actions in
			// order.
			showPlaceholder(nestedViews);
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inDither = true;
			bitmapOptions.inScaled = false;
			// These options are used only when decoding the scaled file; inScaled false keeps the
			// decode at the file's own pixel size.
			bitmapOptions.inPurgeable = true;
			
			// Set up directory.
			String basePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
					.getAbsolutePath();

			// Read the file.
			File file = new File(basePath + "/" + filename);

			File scaledFile = new File(basePath + "/" + scaledFilename);
			
			if (!file.exists()) {
				// Check the connection.
				if (!AppUtils.isNetworkAvailable(this)) {
					showPlaceholder(nestedViews);
					return;
				}

				// Fetch the bitmap from server.
				try {
					originalBitmap = Picasso.with(this).load(coverUrl).get();
					scaledBitmap = scaleBitmap(originalBitmap, position);
				} catch (final IOException e) {
					Logger.error("##", e.getMessage(), e.getCause());
				} finally {
					// The original was missing on entry, so the else branch normally runs and
					// saves both the original and the scaled bitmap.
					if (file.exists()) {
						saveBitmapAsync(basePath + "/" + scaledFilename, scaledBitmap, false);
					} else {
						saveBitmapAsync(basePath + "/" + filename, originalBitmap, true);
						saveBitmapAsync(basePath + "/" + scaledFilename, scaledBitmap, false);
					}
				}
			} else { // File exists.
				if (scaledFile.exists()) {
					try {
						bitmapStream = new FileInputStream(scaledFile);
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
					} finally {
						if (bitmapStream != null) {
							scaledBitmap = BitmapFactory.decodeStream(bitmapStream, new Rect(-1, -1, -1, -1), bitmapOptions);
							closeStream(bitmapStream);
						}
					}
				} else {
					try {
						bitmapStream = new FileInputStream(file);
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
					} finally {
						if (bitmapStream != null) {
							originalBitmap = BitmapFactory.decodeStream(bitmapStream);
							closeStream(bitmapStream);
							// An unreadable original shows the placeholder, and nothing is scaled
							// or saved.
							if (originalBitmap == null) {
								showPlaceholder(nestedViews);
								return;
							}
						}
					}

					scaledBitmap = scaleBitmap(originalBitmap, position);
					saveBitmapAsync(basePath + "/" + scaledFilename, scaledBitmap, false);
				}
			}
			
			if(scaledBitmap != null) {
				// Only non-null scaled bitmaps are cached, so later calls for the same file name
				// skip the disk.
				bitmapCache.put(scaledFilename, scaledBitmap);
				
				// Set background transparent.
				nestedViews.setInt(R.id.issue_image, "setBackgroundResource", android.R.color.transparent);
				nestedViews.setImageViewBitmap(R.id.issue_image, scaledBitmap);
			} else {
				showPlaceholder(nestedViews);
			}
		}

		/**
		 * Errors while closing are printed, not passed on, because the bitmap has already been
		 * decoded by then.
		 */
		private static void closeStream(FileInputStream stream) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Gives a cell a blank image the size of a scaled cover, so the layout keeps its size
		 * while no cover is available.
		 */
		private void showPlaceholder(RemoteViews nestedViews) {
			boolean isTablet = DisplayUtils.isLandscapeTablet(this);
			Bitmap emptyBitmap = null;
			
			// The stored dp sizes are turned into pixels, so at density 1.5 a stored 100 gives
			// 150 px. The size prefs must be set, since createBitmap rejects a zero width or height.
			float density = getResources().getDisplayMetrics().density;
			
			if(!isTablet) {
				int width = mPrefs.getInt("pref_ui_portrait_image_width", 0);
				int height = mPrefs.getInt("pref_ui_portrait_image_height", 0);
				emptyBitmap = Bitmap.createBitmap((int) (width * density), (int) (height * density), Bitmap.Config.ARGB_8888);
			} else {
				int width = mPrefs.getInt("pref_ui_landscape_image_width", 0);
				int height = mPrefs.getInt("pref_ui_landscape_image_height", 0);
				emptyBitmap = Bitmap.createBitmap((int) (width * density), (int) (height * density), Bitmap.Config.ARGB_8888);
			}
			nestedViews.setImageViewBitmap(R.id.issue_image, emptyBitmap);
		}
		
		/**
		 * Scales each axis on its own to the target size in pixels, so the aspect ratio is not
		 * kept; a 400x600 original with a 200x256 target uses factors 0.5 and about 0.427. The
		 * crop below then keeps the top rows when the result is taller than the target height.
		 */
		private Bitmap scaleBitmap(Bitmap originalBitmap, int position) {
			boolean isTablet = DisplayUtils.isLandscapeTablet(this);
			
			int width = 0, height = 0;
			float density = getResources().getDisplayMetrics().density;
			
			if(!isTablet) {
				width = (int) (mPrefs.getInt("pref_ui_portrait_image_width", 0) * density);
				height = (int) (mPrefs.getInt("pref_ui_portrait_image_height", 0) * density);
			} else {
				width = (int) (mPrefs.getInt("pref_ui_landscape_image_width", 0) * density);
				height = (int) (mPrefs.getInt("pref_ui_landscape_image_height", 0) * density);
			}
			
			// Resize bitmap.
			float scaleWidth = ((float) width) / originalBitmap.getWidth();
			float scaleHeight = ((float) height) / originalBitmap.getHeight();

			// Create matrix.
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			// Recreate the new bitmap.
			Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
					originalBitmap.getWidth(), originalBitmap.getHeight(),
					matrix, true);

			if (height < scaledBitmap.getHeight()) {
				scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
						scaledBitmap.getWidth(), height);
			}
			
			return scaledBitmap;
		}
		
		/**
		 * Each save runs on its own new thread. Recycle is true only for the original downloaded
		 * bitmap, since the scaled one is still cached and shown after the save starts.
		 */
		private void saveBitmapAsync(final String filePath, final Bitmap bitmap, final boolean recycle) {
			Thread thread = new Thread(new BitmapSaveTask(this, bitmap, filePath, recycle));
			thread.start();
		}
	}
}
