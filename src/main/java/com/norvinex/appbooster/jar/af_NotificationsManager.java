/*
 * A single process-wide on/off flag, read and written through static methods; it is volatile, so a
 * change made on one thread is seen by reads on other threads.
 */
package com.norvinex.appbooster.jar;

/**
 * Holds the switch that af_db reads before its logging. Logging is off unless the caller turns it on.
 */
public final class af_NotificationsManager {

	private static volatile boolean sLoggingEnabled = false;

	public static boolean isLoggingEnabled() {
		return sLoggingEnabled;
	}

	public static void setLoggingEnabled(boolean enabled) {
		sLoggingEnabled = enabled;
	}
}
