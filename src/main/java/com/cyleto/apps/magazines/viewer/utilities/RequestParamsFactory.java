package com.cyleto.apps.magazines.viewer.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.a.a.af;
import com.a.a.ah;

public class RequestParamsFactory {

	public static af createRequestParams(
			Context context, boolean... highRes) {
		af requestParams = null;
		if (context != null) {
			String versionName = null;
			try {
				versionName = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			Resources res = context.getResources();

			ah asyncParams = new ah();
			asyncParams.a("ver", versionName);
			asyncParams.a("os", String.valueOf(Build.VERSION.SDK_INT));
			asyncParams.a("modelID", Build.MODEL);

			asyncParams.a("reswidth", String.valueOf(res.getDisplayMetrics().widthPixels));
			asyncParams.a("resheight", String.valueOf(res.getDisplayMetrics().heightPixels));

			if (highRes.length > 0 && highRes[0]) {
				asyncParams.a("density", String.valueOf(res.getDisplayMetrics().densityDpi));
			} else {
				asyncParams.a("density", String.valueOf(res.getDisplayMetrics().density));
			}

			asyncParams.a("istablet", DisplayUtils.isTablet(context) ? "1" : "0");

			asyncParams.a("countrycode", AppUtils.getCountryCode2(context));
			asyncParams.b("Cache-Control: no-cache");
			requestParams = asyncParams.a();
		}
		return requestParams;
	}
}
