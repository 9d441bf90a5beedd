/*
 * Looks up Configuration.screenLayout, DisplayMetrics.densityDpi and Build.VERSION.SDK_INT by
 * reflection once, in the static initializer, leaving each handle null when its lookup fails. The
 * has_ methods report whether a lookup succeeded. The try_get methods read the value and fall back
 * to a fixed constant, with a log line, when the handle is null or the read throws.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.norvinex.appbooster.jar.af_Log;

import java.lang.reflect.Field;

public final class af_Reflect {

	public static final String TAG = "af_Reflect";

	/**
	 * These match the platform values: mask 15 (0x0F) isolates the size bits of screenLayout, 1 is
	 * the small size and 120 is low density.
	 */
	public static final int SCREENLAYOUT_SIZE_MASK = 15;
	public static final int SCREENLAYOUT_SIZE_SMALL = 1;

	public static final int DENSITY_LOW = 120;

	private static Field sConfigurationScreenLayout = null;
	private static Field sDisplayMetricsDensityDpi = null;

	private static Field sOsSdk = null;

	static {

		try {
			sConfigurationScreenLayout = Configuration.class.getDeclaredField("screenLayout");

		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}

		try {
			sDisplayMetricsDensityDpi = DisplayMetrics.class.getDeclaredField("densityDpi");

		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}

		try {
			sOsSdk = Build.VERSION.class.getDeclaredField("SDK_INT");

		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}

	}

	public static boolean has_screenLayout() {
		return (sConfigurationScreenLayout != null);
	}

	/**
	 * Returns the whole screenLayout bitfield; callers mask with SCREENLAYOUT_SIZE_MASK for the
	 * size, e.g. 0x23 & 15 = 3. A null c throws inside getInt, which is caught, so the result is
	 * SCREENLAYOUT_SIZE_SMALL.
	 */
	public static int try_get_screenLayout(Configuration c) {

		int screenLayout = SCREENLAYOUT_SIZE_SMALL;

		if (sConfigurationScreenLayout != null) {
			try {
				screenLayout = sConfigurationScreenLayout.getInt(c);

			} catch (IllegalArgumentException e) {
				af_Log.e(TAG, "screenLayout not supported");
			} catch (IllegalAccessException e) {
				af_Log.e(TAG, "screenLayout not supported");
			} catch (NullPointerException e) {
				af_Log.e(TAG, "screenLayout not supported");
			}
		} else {
			af_Log.i(TAG, "screenLayout not supported");
		}

		return screenLayout;
	}

	public static boolean has_densityDpi() {
		return (sDisplayMetricsDensityDpi != null);
	}

	/**
	 * A null dm or failed read falls back to DENSITY_LOW (120).
	 */
	public static int try_get_densityDpi(DisplayMetrics dm) {

		int densityDpi = DENSITY_LOW;

		if (sDisplayMetricsDensityDpi != null) {
			try {
				densityDpi = sDisplayMetricsDensityDpi.getInt(dm);

			} catch (IllegalArgumentException e) {
				af_Log.e(TAG, "densityDpi not supported");
			} catch (IllegalAccessException e) {
				af_Log.e(TAG, "densityDpi not supported");
			} catch (NullPointerException e) {
				af_Log.e(TAG, "densityDpi not supported");
			}
		} else {
			af_Log.i(TAG, "densityDpi not supported");
		}

		return densityDpi;
	}

	public static int try_get_SDK() {

		// Default SDK at cupcake level
		int SDK_INT = 3;

		if (sOsSdk != null) {
			try {
				// SDK_INT is a static field, so getInt takes a null receiver.
				SDK_INT = sOsSdk.getInt(null);

			} catch (IllegalArgumentException e) {
				af_Log.e(TAG, "SDK_INT not supported");
			} catch (IllegalAccessException e) {
				af_Log.e(TAG, "SDK_INT not supported");
			} catch (NullPointerException e) {
				af_Log.e(TAG, "SDK_INT not supported");
			}

		} else {
			af_Log.d(TAG, "SDK_INT not supported");
		}

		return SDK_INT;
	}
}
