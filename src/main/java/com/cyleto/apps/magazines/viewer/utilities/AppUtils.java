/*
 * Static helpers for the magazine viewer and its widget. They find sibling magazine apps by
 * package prefix and store their thumbnail paths from a server JSON response. They also check
 * network and locale, size grid cards, run OkHttp requests, download and save thumbnails, and send
 * widget update broadcasts. getInstalledMagazineApps builds the DrawerItem list that
 * parseThumbnails pairs by position with the "thumbs" array, so both must follow the same order.
 * setLocale writes ServiceUrls.locale, and getCurrentLanguage reads it afterwards. The only state
 * kept here is a TelephonyManager that the country lookups cache.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.cyleto.apps.magazines.viewer.database.CardDatabase;
import com.cyleto.apps.magazines.viewer.model.DrawerItem;
import com.cyleto.apps.magazines.viewer.model.Language;
import com.cyleto.apps.magazines.viewer.model.MagazineThumbs;
import com.cyleto.apps.magazines.viewer.widget.service.ConfigurationService;
import com.cyleto.apps.magazines.widget.PapergardenApplicaiton;
import com.cyleto.apps.magazines.widget.R;
import com.cyleto.apps.magazines.widget.WidgetProvider;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members. The warning suppression covers deprecated platform calls such as
 * NetworkInfo, Configuration.locale and getRunningServices.
 */
@SuppressWarnings("deprecation")
public class AppUtils {

	/**
	 * getNetworkCountry fills this from the first Context it is given and reuses it afterwards. It
	 * is null until that first call.
	 */
	private static TelephonyManager telephonyManager = null;

	/**
	 * AppUtils should not be initiated, all methods are static.
	 */
	private AppUtils() {
	}

	/**
	 * Collects the other installed magazine apps and appends their short
	 * names, comma separated, to appString.
	 */
	public static List getInstalledMagazineApps(Context context, StringBuilder appString) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		// Raw list of DrawerItem entries in the order getInstalledApplications returns them.
		// parseThumbnails relies on this position order.
		List packageNames = new ArrayList();

		for (ApplicationInfo packageInfo : packages) {
			// Matches by package prefix and leaves out this app itself. The short name is the last
			// dot-separated part, so "com.cyleto.apps.magazines.viewer.abc" adds "abc".
			if (packageInfo.packageName.startsWith("com.cyleto.apps.magazines.viewer") && !(packageInfo.packageName.equals(context.getPackageName()))) {
				// Sets the icon, the label as subtitle, the launch intent and the full package
				// name as summary. parseThumbnails uses the summary as the JSON key.
				DrawerItem paper = new DrawerItem();
				String[] nameParts = packageInfo.packageName.split("\\.");
				appString.append(nameParts[nameParts.length - 1]);
				appString.append(",");
				try {
					// If the icon lookup fails, the stack trace is printed and the item is still
					// added without an icon.
					paper.setIcon(pm.getApplicationIcon(packageInfo.packageName));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// getLaunchIntentForPackage returns null for a package with no launcher activity,
				// so the stored intent can be null.
				Intent launchIntent = pm.getLaunchIntentForPackage(packageInfo.packageName);
				paper.setSubtitle(packageInfo.loadLabel(pm).toString());
				paper.setIntent(launchIntent);
				paper.setSummary(packageInfo.packageName);
				packageNames.add(paper);
			}
		}
		// Trims the trailing comma, e.g. "abc,def," becomes "abc,def". The length check stops an
		// empty builder from being set to length -1.
		if (appString.length() != 0) {
			// Delete last ","
			appString.setLength(appString.length() - 1);
		}
		return packageNames;
	}

	/**
	 * Parses JSON for thumbnails and store content in database.
	 */
	public static void parseThumbnails(Context context, String response, List packages) {
		CardDatabase database = CardDatabase.getInstance(context);
		try {
			JSONObject responseObject = new JSONObject(response);
			// This runs only after the text parses as JSON, so malformed text keeps the old rows.
			// A response whose "thumbs" is missing or not an array still leaves the table cleared.
			database.deleteInstalledMagazines();

			if (responseObject.opt("thumbs") instanceof JSONArray) {
				JSONArray thumbsArray = responseObject.optJSONArray("thumbs");
				// Entry i pairs with packages.get(i). If the array has more entries than the list,
				// the IndexOutOfBoundsException is caught below, and only rows written so far
				// remain.
				for (int i = 0; i < thumbsArray.length(); i++) {
					JSONObject thumbsObject = thumbsArray.optJSONObject(i);
					if (thumbsObject != null) {
						MagazineThumbs magazineThumbs = new MagazineThumbs();
						magazineThumbs.setPackageName(((DrawerItem) packages.get(i)).getSummary());
						// Each entry is keyed by the full package name. Its value is either an
						// array of thumb objects or a single thumb object, and this line tries the
						// array form first.
						JSONArray subThumbsArray = thumbsObject.optJSONArray(((DrawerItem) packages.get(i)).getSummary());
						if (subThumbsArray != null) {
							for (int j = 0; j < subThumbsArray.length(); j++) {
								JSONObject thumbObject = subThumbsArray.optJSONObject(j);
								String imageName = thumbObject.optString("thumb_path");
								// Positions 0, 1 and 2 fill the main, top-right and bottom-right
								// thumbs; any further entries are read but ignored.
								if (j == 0) {
									magazineThumbs.setMainThumb(imageName);
								} else if (j == 1) {
									magazineThumbs.setTopRightThumb(imageName);
								} else if (j == 2) {
									magazineThumbs.setBottomRightThumb(imageName);
								}
							}
						} else {
							// In the single-object form only the main thumb is set. The same path
							// is also written to the DrawerItem title.
							JSONObject thumbsImageObject = thumbsObject.optJSONObject(((DrawerItem) packages.get(i)).getSummary());
							if (thumbsImageObject != null) {
								String imageName = thumbsImageObject.optString("thumb_path");
								((DrawerItem) packages.get(i)).setTitle(imageName);
								magazineThumbs.setMainThumb(imageName);
							}
						}
						// Called for every non-null entry, including ones where no thumb path was
						// found.
						database.updateInstalledMagazine(magazineThumbs);
					}
				}
			} else {
				return;
			}
		} catch (Exception e) {
			Logger.error("JsonParser", "there was an exception parsing response", e);
		}

	}

	/**
	 * Check if a package is installed in the device
	 * 
	 * @param context
	 *            of caller
	 * @param packageName
	 *            that needs to be searched
	 * @return true if the package is installed
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean isSearchedPackageInstalled = false;
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		// Linear scan over all installed applications that stops at the first exact package name
		// match.
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(packageName)) {
				isSearchedPackageInstalled = true;
				break;
			}
		}
		return isSearchedPackageInstalled;
	}

	/**
	 * Starts whatever activity resolves the URI; no action is set on the intent. If none resolves,
	 * a long toast from a string resource is shown instead.
	 */
	public static void openUri(Context context, String uriString) {
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse(uriString));
			// FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, because
			// startActivity from any other context needs it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(context, R.string.galaxy_apps_not_available, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Checks if a network is connected or connecting
	 * 
	 * @return true if a network is available and, when a connection type is
	 *         given, of that type; false otherwise
	 */
	public static boolean isNetworkAvailable(final Context context, Integer... connectionType) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		boolean isNetworkAvailable = false;
		if (activeNetworkInfo != null) {
			isNetworkAvailable = activeNetworkInfo.isConnectedOrConnecting();
			// Only the first optional argument is compared with NetworkInfo.getType(), e.g.
			// ConnectivityManager.TYPE_WIFI. A call with no type accepts any connected or
			// connecting network.
			if (connectionType != null && connectionType.length != 0) {
				isNetworkAvailable = isNetworkAvailable && (activeNetworkInfo.getType() == connectionType[0]);
			}
		}
		return isNetworkAvailable;
	}

	/**
	 * Returns the name of the first account of the fixed type on the device, or an empty string
	 * when none exists.
	 */
	public static String getAccountName(Context context) {
		String accountName = "";
		AccountManager am = AccountManager.get(context);
		String accountType = "com.osp.app.signin";
		final Account[] availableAccounts = am.getAccountsByType(accountType);

		if (availableAccounts.length > 0) {
			accountName = availableAccounts[0].name;
		}

		return accountName;
	}

	/**
	 * Sets ServiceUrls.locale. Only when the default locale is chosen does it also switch the app
	 * resources; choosing the system locale leaves resources untouched.
	 */
	@SuppressLint("InlinedApi")
	public static void setLocale(Context context, Locale systemLocale, Locale defaultLocale, boolean... forceDefault) {
		boolean localeApplied = false;
		boolean forceLocale = false;
		if (forceDefault.length > 0) {
			forceLocale = forceDefault[0];
		}
		// isLocaleSupported accepts every locale, so the default locale replaces the system locale
		// only when forceDefault[0] is true.
		if (isLocaleSupported(systemLocale) && !forceLocale) {
			localeApplied = true;
			ServiceUrls.locale = systemLocale;
		}

		// Only the language part reaches the resources, e.g. a default of fr_CA applies fr. From
		// API 17 the layout direction follows that language, so ar gives right-to-left layouts.
		if (!localeApplied || forceLocale) {
			ServiceUrls.locale = defaultLocale;
			Locale locale = new Locale(defaultLocale.getLanguage());
			Resources resources = context.getResources();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			Configuration configuration = resources.getConfiguration();
			configuration.locale = locale;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				configuration.setLayoutDirection(locale);
			}
			resources.updateConfiguration(configuration, displayMetrics);
		}
	}

	public static boolean isLocaleSupported(Locale systemLocale) {
		// Every locale is accepted
		return true;
	}

	public static Language getCurrentLanguage() {
		Language l;
		// Prefix match on ServiceUrls.locale, which must already be set. Unlisted languages fall
		// back to ENGLISH.
		if (ServiceUrls.locale.getLanguage().startsWith("ar")) {
			l = Language.ARABIC;
		} else if (ServiceUrls.locale.getLanguage().startsWith("ur")) {
			l = Language.URDU;
		} else if (ServiceUrls.locale.getLanguage().startsWith("fr")) {
			l = Language.FRENCH;
		} else if (ServiceUrls.locale.getLanguage().startsWith("fa")) {
			l = Language.PERSIAN;
		} else {
			l = Language.ENGLISH;
		}
		return l;
	}

	/**
	 * Uses exact equals against the JVM's installed locales, so language, country and variant must
	 * all match; "en" does not match en_US.
	 */
	public static boolean isLocaleAvailable(Locale locale) {
		boolean available = false;
		Locale[] locales = Locale.getAvailableLocales();
		for (Locale defLocale : locales) {
			if (defLocale.equals(locale)) {
				available = true;
				break;
			}
		}
		return available;
	}

	/**
	 * Judges direction from the first character of the default locale's display name. The result
	 * is true only when that character is a Hebrew or Arabic letter.
	 */
	public static boolean isRightToLeft() {
		byte directionality = Character.getDirectionality(Locale.getDefault().getDisplayName().charAt(0));
		return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}

	/**
	 * The column count comes from an integer resource, so it can differ by configuration qualifier
	 * such as orientation or screen size.
	 */
	public static int getNumberOfColumns(Context context) {
		return context.getResources().getInteger(R.integer.magazines_card_number_of_columns);
	}

	/**
	 * Returns the width of the cards, based on the configuration of the mobile
	 */
	public static int getCardWidth(Context context) {
		// The card width is the screen width minus padding around and between columns, split
		// evenly, less 2 dp, plus 1. Example: 3 columns, 8 px padding, 1080 px screen, 320 dpi:
		// padding 4*8 = 32, (1080-32)/3 = 349, minus 4 gives 345, plus 1 gives 346.
		int padding = (int) ((AppUtils.getNumberOfColumns(context) + 1) * context.getResources().getDimension(R.dimen.card_grid_padding));
		return (int) (((DisplayUtils.getScreenWidth(context)) - padding) / AppUtils.getNumberOfColumns(context) - AppUtils.dpToPx(2, context)) + 1;
	}

	/**
	 * Same as getCardWidth, but on 90% of the screen width. Example with the same numbers:
	 * 0.9*1080-32 = 940, 940/3 = 313 by integer division, minus 4 and plus 1 gives 310.
	 */
	public static int getScaledCardWidth(Context context) {
		int padding = (int) ((AppUtils.getNumberOfColumns(context) + 1) * context.getResources().getDimension(R.dimen.card_grid_padding));
		double factor = 0.90;
		return (int) ((int) (factor * (DisplayUtils.getScreenWidth(context)) - padding) / AppUtils.getNumberOfColumns(context) - AppUtils.dpToPx(2, context)) + 1;
	}

	/**
	 * densityDpi/160 is the px per dp; at 320 dpi, 2 dp gives 4 px.
	 */
	public static float dpToPx(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * When ever we construct an url, we should encode all parameters
	 */
	public static String urlEncode(String param) {
		try {
			// Uses form encoding, so a space becomes "+" rather than "%20". If encoding throws,
			// the raw param is returned.
			param = URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return param;
	}

	public static PendingIntent getBroadcastIntentForClass(Context context, Class<?> theClass, int requestCode) {
		return getBroadcastIntent(context, requestCode, new Intent(context, theClass));
	}

	/**
	 * With FLAG_UPDATE_CURRENT, a later call with the same request code and an equal intent reuses
	 * the existing PendingIntent and replaces its extras.
	 */
	public static PendingIntent getBroadcastIntent(Context context, int requestCode, Intent intent) {
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. An exception is logged and ends the copy
	 * without being rethrown. Neither stream is closed here.
	 */
	public static void copyStream(InputStream from, OutputStream to) {
		try {
			byte[] buffer = new byte[1024];
			while (true) {
				int count = from.read(buffer);
				if (-1 == count) {
					break;
				}
				to.write(buffer, 0, count);
			}
		} catch (Exception e) {
			Logger.error(AppUtils.class.getSimpleName(), e.getMessage(), e.getCause());
		}
	}

	public static boolean isLocationPermitted(Context context, String permission) {

		// Also true when the mobile network reports a country without the permission, because
		// getCountryCode then returns that country without touching location.
		return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED || !TextUtils.isEmpty(getNetworkCountry(context));
	}

	/**
	 * Tries the mobile network country first. Only when that is empty and a network is available
	 * does it reverse-geocode the last known network-provider location to one address. The
	 * telephony value is lowercase ISO (e.g. "gb"), while the geocoded one is normally uppercase
	 * ("GB").
	 */
	public static String getCountryCode(Context context) {
		String countryCode = getNetworkCountry(context);
		if (!TextUtils.isEmpty(countryCode)) {
			return countryCode;
		} else {
			if (!isNetworkAvailable(context)) {
				return "";
			}
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return "";
		}
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			List<Address> addresses = null;
			try {
				addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

				if (addresses != null && addresses.size() != 0) {
					countryCode = addresses.get(0).getCountryCode();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A missing location or a geocoder failure returns "", as offline does.
		return countryCode != null ? countryCode : "";

	}

	/**
	 * Returns the lowercase ISO country of the registered mobile network, or null when it is empty
	 * or there is no telephony service; it never returns "".
	 */
	private static String getNetworkCountry(Context context) {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (telephonyManager != null) {
			String countryCode = telephonyManager.getNetworkCountryIso();
			if (!TextUtils.isEmpty(countryCode)) {
				return countryCode;
			}
		}
		return null;
	}

	/**
	 * Matches running services by ConfigurationService's class name. On newer Android versions
	 * getRunningServices reports only the caller's own services, which covers this check.
	 */
	public static boolean isConfigurationServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (ConfigurationService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static String downloadPage(String url, boolean https, Headers headers) {
		StringBuilder responseText = new StringBuilder();
		// Appends Accept-Encoding to a copy of the caller's headers, so headers must be non-null.
		Headers newHeaders = headers.newBuilder().add("Accept-Encoding", "gzip,deflate,sdch").build();
		url = ServiceUrls.useHttps ? url.replace("http://", "https://") : url;
		Request request = new Request.Builder().url(url).headers(newHeaders).build();
		try {
			// Sends the request through the shared client held by the application instance,
			// synchronously, so this must not run on the main thread.
			Response response = PapergardenApplicaiton.getInstance().getHttpClient().newCall(request).execute();
			if (response.isSuccessful()) {
				responseText.append(response.body().string());
			} else {
				if (response.code() != HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
					responseText.append(response.code());
				} else {
					responseText.append(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseText.toString();
	}

	/**
	 * Posts packagename as a single form field using a fresh OkHttpClient. It returns the body on
	 * success, the status code as text on failure, or "" when an IOException occurs.
	 */
	public static String postPackageName(String url, String packageName) {
			StringBuilder result = new StringBuilder();
			try {
				RequestBody postBody = new FormEncodingBuilder().add("packagename", packageName)
						.build();
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder().url(url).post(postBody).build();
				Response response = client.newCall(request).execute();
				if (response.isSuccessful()) {
					result.append(response.body().string());
				} else {
					result.append(response.code());
				}
			} catch (IOException e) {
			}
			return result.toString();
	}
	
	/**
	 * Inserts a String.format placeholder before the last extension, e.g. "cover.jpg" becomes
	 * "cover_%1$s.jpg". A name without a dot makes lastIndexOf return -1, and substring then
	 * throws.
	 */
	public static String buildThumbnailFileName(Context context, String fileName) {
		String fileNameWithoutExtension = fileName.substring(0, fileName.lastIndexOf("."));
		String fileExtension  = fileName.substring(fileName.lastIndexOf("."));				
		return fileNameWithoutExtension + "_%1$s" + fileExtension;
	}
	
	/**
	 * Buffers the whole image in memory, decodes it and saves it as PNG at thumbnailFileName.
	 * Nothing is written when the stream cannot be opened or decoding returns null.
	 */
	public static void downloadThumbnail(String url, String thumbnailFileName){
		InputStream input = null;
		BufferedOutputStream output = null;
		Bitmap result = null;
		int bufferSize = 8192;
		try {
			input = BitmapUtils.openUrlStream(url);
			if (input !=null) {
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				output = new BufferedOutputStream(dataStream, bufferSize);
				copyStream(input, output);
				output.flush();

				final byte[] data = dataStream.toByteArray();
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = true; 

				// inScaled false keeps the decoded pixel size independent of screen density.
				options.inScaled = false;
				options.inPurgeable = true;

				result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
		} catch (IOException e) {
			Logger.error(AppUtils.class.getSimpleName(), e.getMessage(), e.getCause());
		} finally {
			// Both streams are closed here whether decoding succeeded or not; the bitmap is saved
			// only afterwards.
			if (null != input) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != output) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (null != result) {
			BitmapUtils.saveBitmap(thumbnailFileName, result);
		}

	}
	
	/**
	 * Sends one explicit broadcast to WidgetProvider per placed widget, with message as the action
	 * and the id in extra_widget_id. When no widgets are placed, nothing is sent.
	 */
	public static void sendWidgetUpdateBroadcast(Context context, String message) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		final int widgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
		for (int i = 0; i < widgetIds.length; i++) {
			Intent widgetIntent = new Intent(context, WidgetProvider.class);
			widgetIntent.setAction(message);
			widgetIntent.putExtra("extra_widget_id", widgetIds[i]);
			context.sendBroadcast(widgetIntent);
		}
	}
}
