/*
 * Lists the apps installed on the device and checks package names against such a list, so one
 * query can serve many checks.
 */
package com.weltaren.util;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.util.List;

public class PackageUtils {

	public static List<PackageInfo> getInstalledPackages(Activity activity) {
		return activity.getPackageManager().getInstalledPackages(0);
	}

	/**
	 * Linear scan with an exact, case-sensitive name match; an empty list gives false.
	 */
	public static boolean isPackageInstalled(String packageName, List<PackageInfo> installedPackages) {
		for (PackageInfo info : installedPackages) {
			if (packageName.equals(info.packageName)) {
				return true;
			}
		}
		return false;
	}
}
