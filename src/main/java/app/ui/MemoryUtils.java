/*
 * Reports free memory in bytes, measured one of two ways depending on the Android version.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import app.bootstrap.App;

public final class MemoryUtils {
	/**
	 * @return Available memory in bytes, or -1 when it can't be read.
	 */
	public static long availableMemory() {
		// Before O this is heap headroom, max − (total − free): 256, 100 and 20 MB give 176 MB.
		// From O it is system-wide availMem.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			final Runtime runtime = Runtime.getRuntime();
			final long usedMemInBytes = runtime.totalMemory() - runtime.freeMemory();
			return runtime.maxMemory() - usedMemInBytes;
		} else {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			Context context = App.getContext();
			if (context == null) {
				return -1;
			} else {
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				if (activityManager == null) {
					return -1;
				}
				activityManager.getMemoryInfo(mi);
				return mi.availMem;
			}
		}
	}
}
