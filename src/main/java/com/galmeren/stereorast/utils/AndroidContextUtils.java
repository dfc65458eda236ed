/*
 * Reads the app's version code and data directory from a Context.
 */
package com.galmeren.stereorast.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class AndroidContextUtils {
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getApplicationInfo().packageName, 0);
			versionCode = pInfo.versionCode;
		} catch (Exception e) {
			// Any failure is logged, and the method then returns 0.
			Log.e("getVersionInt", e);
		}
		return versionCode;
	}

    public static String getDataDir(Context ctx) {
        ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        // A dataDir that is present comes back with exactly one trailing slash: both "/data/x" and
        // "/data/x/" become "/data/x/". Otherwise, a path is built from the package name.
        if (applicationInfo.dataDir != null) {
            return StringUtils.fixLastSlash(applicationInfo.dataDir);
        }
        return "/data/data/" + applicationInfo.packageName + "/";
    }
}
