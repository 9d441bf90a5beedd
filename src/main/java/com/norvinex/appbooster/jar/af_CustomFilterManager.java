/*
 * Holds CustomFilterObject, a nested type with no fields or methods of its own.
 */
package com.norvinex.appbooster.jar;

/**
 * Custom filters attached to a notification (af_Notification.filters).
 */
public final class af_CustomFilterManager {

	public static class CustomFilterObject {
	}
}
