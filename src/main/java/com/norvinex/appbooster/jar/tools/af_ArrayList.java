/*
 * A HashMap with Integer keys and af_List values; it adds no behaviour of its own.
 */
package com.norvinex.appbooster.jar.tools;

import java.util.HashMap;

/**
 * Notifications grouped by type: notification type -> the notifications of that type.
 */
public final class af_ArrayList extends HashMap<Integer, af_List> {

	private static final long serialVersionUID = 1L;
}
