/*
 * Adds package-manager queries and a hard exit to a libGDX Android application. checkPackage looks
 * only at launcher activities, while getVersionCode and checkInstalledPackage scan every installed
 * package for an exact name match. exit kills the current process.
 */
package com.bravalix.jungle.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.util.List;

/**
 * Base Android application with helpers to query installed and launchable packages.
 */
public abstract class JgAndroidApplication extends AndroidApplication {

	public boolean checkPackage (String packageName, String activityName) {
		final PackageManager packageManager =  getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

		for (int i = 0, n = list.size(); i < n; i++) {
			final ResolveInfo info = list.get(i);

			// Either match is enough, so a launcher activity with the given class name returns
			// true even when it belongs to another package.
			if (info.activityInfo.packageName.equals(packageName) || info.activityInfo.name.equals(activityName)) return true;
		}


		return false;
	}

	public int getVersionCode (String packageName) {
		final PackageManager packageManager =  getPackageManager();
			List<PackageInfo> packages = packageManager.getInstalledPackages(0);

			for(PackageInfo pinfo : packages)
			{
				if(pinfo.packageName.equals(packageName)){
					return pinfo.versionCode;
				}
			}
		// Returns 0 both when the package is absent and when its version code is 0.
		return 0;
	}

	public boolean checkInstalledPackage (String packageName) {
		final PackageManager packageManager =  getPackageManager();

		List<PackageInfo> packages = packageManager.getInstalledPackages(0);

		for(PackageInfo pinfo : packages)
		{
			if(pinfo.packageName.equals(packageName)){
				return true;
			}
		}
		return false;
	}

	@Override
	public void exit () {
		// Ends the process at once; the listener's pause and dispose are not called on this path.
		Process.killProcess(Process.myPid());
	}


	public void showExitDialog(Activity activity) {

	}
}
