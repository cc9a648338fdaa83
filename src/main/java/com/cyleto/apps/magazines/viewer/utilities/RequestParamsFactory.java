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

			Headers.Builder asyncParams = new Headers.Builder();
			asyncParams.add("ver", versionName);
			asyncParams.add("os", String.valueOf(Build.VERSION.SDK_INT));
			asyncParams.add("modelID", Build.MODEL);

			asyncParams.add("reswidth", String.valueOf(res.getDisplayMetrics().widthPixels));
			asyncParams.add("resheight", String.valueOf(res.getDisplayMetrics().heightPixels));

			if (highRes.length > 0 && highRes[0]) {
				asyncParams.add("density", String.valueOf(res.getDisplayMetrics().densityDpi));
			} else {
				asyncParams.add("density", String.valueOf(res.getDisplayMetrics().density));
			}

			asyncParams.add("istablet", DisplayUtils.isTablet(context) ? "1" : "0");

			asyncParams.add("countrycode", AppUtils.getCountryCode(context));
			asyncParams.add("Cache-Control: no-cache");
			requestParams = asyncParams.build();
		}
		return requestParams;
	}
}
