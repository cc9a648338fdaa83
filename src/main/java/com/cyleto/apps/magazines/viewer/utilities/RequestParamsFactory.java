/*
 * Builds the OkHttp headers that describe the app version, OS level, device model, screen size,
 * density, tablet flag and country code for server requests; a null context gives null.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.squareup.okhttp.Headers;

public class RequestParamsFactory {

	public static Headers createRequestParams(
			Context context, boolean... highRes) {
		Headers requestParams = null;
		if (context != null) {
			String versionName = null;
			try {
				versionName = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			Resources res = context.getResources();

			Headers.Builder builder = new Headers.Builder();
			builder.add("ver", versionName);
			builder.add("os", String.valueOf(Build.VERSION.SDK_INT));
			builder.add("modelID", Build.MODEL);

			builder.add("reswidth", String.valueOf(res.getDisplayMetrics().widthPixels));
			builder.add("resheight", String.valueOf(res.getDisplayMetrics().heightPixels));

			// Only the first highRes value is read: true sends densityDpi as an integer such as
			// 320, and otherwise density is sent as a float such as 2.0.
			if (highRes.length > 0 && highRes[0]) {
				builder.add("density", String.valueOf(res.getDisplayMetrics().densityDpi));
			} else {
				builder.add("density", String.valueOf(res.getDisplayMetrics().density));
			}

			builder.add("istablet", DisplayUtils.isTablet(context) ? "1" : "0");

			builder.add("countrycode", AppUtils.getCountryCode(context));
			// This one-argument form splits the line at its colon into a header name and a value.
			builder.add("Cache-Control: no-cache");
			requestParams = builder.build();
		}
		return requestParams;
	}
}
