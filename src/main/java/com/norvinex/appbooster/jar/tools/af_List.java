/*
 * An ArrayList of af_Notification with no added behaviour.
 */
package com.norvinex.appbooster.jar.tools;

import java.util.ArrayList;

/**
 * A list of notifications, as af_db returns them.
 */
public final class af_List extends ArrayList<af_Notification> {

	private static final long serialVersionUID = 1L;
}
