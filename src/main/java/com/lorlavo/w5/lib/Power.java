/*
 * Keeps one PowerManager and two app-wide wake locks, a full one that also wakes the device and a
 * partial one, all created by init, which must run before the other methods do anything: until
 * then isSleep reports false and acquire and release find null locks and return quietly.
 * acquireIfSleep joins the sleep check to acquire. Every failure is logged and swallowed, so
 * callers never see an exception.
 */
package com.lorlavo.w5.lib;

import android.content.Context;
import android.os.PowerManager;

public class Power {
	private static final String TAG = "Power";

	private static PowerManager manager = null;

	/**
	 * Stay null if init fails partway, for example when the service lookup throws, and each later
	 * use checks for that.
	 */
	private static PowerManager.WakeLock wakeFull = null;
	private static PowerManager.WakeLock wakePartial = null;

	//--------------------------------------------------------------------------------------------//

	public static void init(Context context) {
		try {
			manager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeFull = manager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, App.packageName + ":WakeFull");
			wakePartial = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, App.packageName + ":WakePartial");
		} catch (Exception e) {
			Utils.LogD(TAG, "init error: " + e.getMessage());
		}
	}

	//--------------------------------------------------------------------------------------------//

	public static boolean isSleep() {
		boolean sleep = false;
		if (manager != null) {
			try {
				boolean isDeviceIdleMode = manager.isDeviceIdleMode();
				boolean isInteractive = manager.isInteractive();
				boolean isScreenOn = manager.isScreenOn();
				// Any one signal is enough: an interactive device with the screen on still counts
				// as asleep while in idle mode.
				sleep = isDeviceIdleMode || !isInteractive || !isScreenOn;
				Utils.LogD(TAG, "isSleep = "+sleep+" ( isDeviceIdleMode["+isDeviceIdleMode+"] isInteractive["+isInteractive+"] isScreenOn["+isScreenOn+"] )");
			} catch (Exception e) {
				Utils.LogD(TAG, "isSleep error: " + e.getMessage());
			}
		}
		return sleep;
	}

	public static void acquireIfSleep(boolean full) {
		if (isSleep())
			acquire(full);
	}

	public static void acquire(boolean full) {
		try {
			if (full) {
				if (wakeFull != null)
					if (!wakeFull.isHeld()) {
						wakeFull.acquire();
						Utils.LogD(TAG, "acquire FULL");
					}
			} else {
				if (wakePartial != null)
					if (!wakePartial.isHeld()) {
						wakePartial.acquire();
						Utils.LogD(TAG, "acquire PARTIAL");
					}
			}
		} catch (Exception e) {
			Utils.LogD(TAG, "acquire ["+full+"] error: " + e.getMessage());
		}
	}

	public static void release() {
		try {
			if (wakeFull != null)
				if (wakeFull.isHeld()) {
					wakeFull.release();
					Utils.LogD(TAG, "release FULL");
				}
			if (wakePartial != null)
				if (wakePartial.isHeld()) {
					wakePartial.release();
					Utils.LogD(TAG, "release PARTIAL");
				}
		} catch (Exception e) {
			Utils.LogD(TAG,"release error: " + e.getMessage());
		}
	}

}
