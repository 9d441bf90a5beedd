/*
 * Holds the database name and version, the table and column names, and the priority and event-type
 * codes used by af_db. af_db implements this interface, so it uses the names without a prefix.
 */
package com.norvinex.appbooster.jar.tools;

public interface af_dbTables
{
	// Database-related
	public static final int		APPBOOSTER_DB_VERSION 			= 1 ;
	/**
	 * af_db's helper opens this file with version 1 and creates both tables in it on first open.
	 */
	public static final String	APPBOOSTER_DB_NAME				= "appbooster.db" ;

	// Notifications table
	public static final String	NOTIFS_TABLE_NAME 				= "af_notifications" ;
	/**
	 * This is the notifications primary key. The events table uses the same column name at 518 to
	 * hold a copy of it.
	 */
	public static final String	NOTIFS_KEY_ID 					= "af_id" ;
	public static final String	NOTIFS_KEY_READ 				= "read" ;
	public static final String	NOTIFS_KEY_TYPE 				= "type" ;
	public static final String	NOTIFS_KEY_METADATA 			= "metadata" ;
	public static final String	NOTIFS_KEY_CREATION_DATE 		= "creation_date" ;
	public static final String	NOTIFS_KEY_RELEASE_DATE 		= "release_date" ;
	public static final String	NOTIFS_KEY_EXPIRATION_DATE 		= "expiration_date" ;
	public static final String	NOTIFS_KEY_PRIORITY				= "priority" ;
	public static final String	NOTIFS_KEY_PRINT_COUNT			= "printCount" ;
	/**
	 * Holds the time a notification was last printed, stored as a long like the other date
	 * columns.
	 */
	public static final String	NOTIFS_KEY_LAST_PRINTED			= "lastPrinted" ;
	
	// Events table
	public static final String	EVENTS_TABLE_NAME 				= "af_events" ;
	/**
	 * The event insert passes this name as its null-column hack, so a row can still be inserted
	 * when every other value is null.
	 */
	public static final String	EVENTS_KEY_ID 					= "id" ;
	public static final String 	EVENTS_KEY_AF_ID 				= "af_id" ;
	public static final String 	EVENTS_KEY_EVENT_TYPE			= "event" ;
	public static final String 	EVENTS_KEY_CREATION_DATE 		= "creation_date" ;
	public static final String 	EVENTS_KEY_TARGET_APP			= "target_appid" ;
	
	// Priority given to notifications dropped to the bottom
	public static final int 	NOTIFS_MAX_PRIORITY 			= 999 ;
	
	// Events type
	public static final String  EVENTS_TYPE_CLICK 				= "1" ;
	/**
	 * Event type codes are stored as text in the event column and read back with getInt in
	 * getEvents.
	 */
	public static final String  EVENTS_TYPE_ALL_READ 			= "2" ;
	public static final String  EVENTS_TYPE_PRINT 				= "3" ;
	public static final String  EVENTS_TYPE_OPEN_SDK 			= "4" ;
	public static final String  EVENTS_TYPE_CLOSE 				= "5" ;
	public static final String  EVENTS_TYPE_OPEN_SDK_VIA_BAR 	= "6" ;
	/**
	 * The numbering has gaps, and each code is only a stored value that is compared elsewhere.
	 */
	public static final String  EVENTS_TYPE_APP_ALREADY_INSTALLED= "7" ;
	public static final String  EVENTS_TYPE_OPEN_SEND_FEEDBACK	= "8" ;
	public static final String	EVENTS_TYPE_SDK_OPEN_ON_FEEDBACK= "13";
	public static final String  EVENTS_TYPE_PRINT_ALREADY_READ	= "14" ;
	public static final String  EVENTS_TYPE_OPEN_AFCOM			= "16";
	public static final String  EVENTS_TYPE_OPEN_AFCOM_DENIED	= "17";

}
