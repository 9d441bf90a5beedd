/*
 * Static wrappers that send the library's messages to android.util.Log at debug, info, error and
 * verbose levels, turning each message into a string first.
 */
package com.norvinex.appbooster.jar;

import android.util.Log;

/**
 * The library's log, written to android.util.Log. A null message is logged as "null".
 */
public final class af_Log {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	// timing traces
	public static void p(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
