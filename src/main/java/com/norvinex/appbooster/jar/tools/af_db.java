/*
 * Stores notifications and event records in a local SQLite database, and reads them back, through
 * one shared af_db instance that getDBSync opens on first use. updateBatch inserts or overwrites
 * notification rows. getNotifications deletes expired rows and then rebuilds each remaining row
 * into an af_Notification, skipping any row it cannot rebuild. setRead and setEvent record that a
 * notification was read or acted on, and the two AsyncTasks run them off the calling thread.
 * getEvents and clearEvents read and then empty the event table, and every public data method is
 * synchronized on the shared instance.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.norvinex.appbooster.jar.af_Log;
import com.norvinex.appbooster.jar.af_NotificationsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class af_db implements af_dbTables
{
	private static final String TAG = "af_db" ;
	
	// SQLite instances
	private SQLiteDatabase mDatabase ;
	
	
	// SQLite queries
	private final static String	SQL_GET_ALL_NOTIFICATIONS = "SELECT * FROM " + NOTIFS_TABLE_NAME + " ORDER BY " + NOTIFS_KEY_RELEASE_DATE + " DESC" ;
	/**
	 * A notification counts as unread when its read column holds 0, which is what setRead replaces
	 * with 1; the newest release date comes first.
	 */
	private final static String	SQL_GET_UNREAD_NOTIFICATIONS = "SELECT * FROM " + NOTIFS_TABLE_NAME + " WHERE " +  NOTIFS_KEY_READ + "=0" + " ORDER BY " + NOTIFS_KEY_RELEASE_DATE + " DESC" ;
	private final static String	SQL_GET_ALL_EVENTS = "SELECT * FROM " + EVENTS_TABLE_NAME ;
	
	
	
	
	
	/**
	 * When you need to make an event, you instantiate this class using the
	 * object below.
	 * 
	 * Required object order:
	 * <ul>
	 * 	<li>Context</li>
	 * 	<li>Notification object (af_Notification)</li>
	 * 	<li>Event (String, cf. af_dbTables)</li>
	 * 	<li>Set Read (Boolean)</li>
	 * </ul>
	 * 	
	 */
	public static final class SetEventTask extends AsyncTask<Object, Void, Void>
	{
		/**
		 * Each cast depends on the order of the arguments, so passing them in another order fails
		 * with a ClassCastException that the try below does not cover. A null notification is
		 * allowed: the read step is skipped and the event is stored without an id or target app.
		 */
		@Override
		protected Void doInBackground(Object... params)
		{
			// this -> [obj_context(0), obj_notification(1), obj_event(2), obj_setRead(3)]
			Context c = (Context) params[0] ; // order in call matters
			af_Notification notif = (af_Notification) params[1] ;
			String event = (String) params[2] ;
			Boolean setRead = (Boolean) params[3] ;
			
			af_db DB = af_db.getDBSync(c) ;
			
			try
			{
				if (notif != null && setRead)
				{
					DB.setRead(notif) ;	
				}
				
				DB.setEvent(notif, event) ;
				
			}
			catch (RuntimeException e)
			{
				af_Log.e(TAG, "", e) ;
			}

			return null ;
		}
	}
	
	/**
	 * Marks every unread notification as read one row at a time, then stores a single ALL_READ
	 * event that names no notification.
	 */
	public static class setEventAllReadAsyncTask extends AsyncTask<Context, Void, Void>
	{
		@Override
		protected Void doInBackground(Context... params)
		{
			Context c = params[0] ;
			
			af_db DB = af_db.getDBSync(c) ;
			
			try
			{
				// Going through getNotifications also deletes expired rows before the unread list
				// is built.
				List<af_Notification> unreadNotifs = DB.getNotifications(c, true) ;
				
				for (af_Notification n : unreadNotifs)
				{
					DB.setRead(n) ;
				}
				
				DB.setEvent(null, EVENTS_TYPE_ALL_READ) ;
				
			}
			catch (RuntimeException e)
			{
				af_Log.e(TAG, "", e) ;
			}

			return null ;
		}
	}
	
	
	
	
	/**
	 * The local instance of the SQLite helper.
	 */
	private final class af_DbHelper extends SQLiteOpenHelper
	{
		
		// SQLite schema requests

		private static final String		REQ_DB_CREATE_NOTIFICATIONS =
	
			"create table "					+	NOTIFS_TABLE_NAME					+		"("			+
				
				NOTIFS_KEY_ID 				+	" integer primary key" 				+ 		","		+
				NOTIFS_KEY_READ 			+ 	" int" 								+	 	","		+
				NOTIFS_KEY_TYPE 			+ 	" int" 								+	 	","		+
				NOTIFS_KEY_METADATA 		+ 	" text" 							+	 	","		+
				NOTIFS_KEY_CREATION_DATE 	+ 	" long" 							+	 	","		+
				NOTIFS_KEY_RELEASE_DATE 	+ 	" long" 							+	 	","		+
				NOTIFS_KEY_EXPIRATION_DATE 	+ 	" long" 							+	 	","		+
				NOTIFS_KEY_PRIORITY			+ 	" int" 								+	 	","		+
				NOTIFS_KEY_PRINT_COUNT		+ 	" int" 								+	 	","		+
				NOTIFS_KEY_LAST_PRINTED		+ 	" long" 							+	 	");" ;

		/**
		 * The events table uses its own autoincrement id; af_id here is a text copy of the
		 * notification id, or null when no notification applies.
		 */
		private static final String		REQ_DB_CREATE_EVENTS =
			
			"create table " 				+ 	EVENTS_TABLE_NAME 					+ 		"("			+
				
				EVENTS_KEY_ID 				+	" integer primary key autoincrement" 	+ ","	+
				EVENTS_KEY_AF_ID 			+	" text"									+ ","	+
				EVENTS_KEY_EVENT_TYPE		+	" text"									+ ","	+
				EVENTS_KEY_CREATION_DATE 	+	" long"									+ ","	+
				EVENTS_KEY_TARGET_APP 		+	" text"									+	");" ;
		
		public af_DbHelper(Context context)
		{
			// The helper runs onCreate to build both tables only when the database file does not
			// exist yet.
			super(context, APPBOOSTER_DB_NAME, null, APPBOOSTER_DB_VERSION) ;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(REQ_DB_CREATE_NOTIFICATIONS) ;
			db.execSQL(REQ_DB_CREATE_EVENTS) ;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
		
		
	}
	
	
	
	/**
	 * This is the single instance handed out by getDBSync; every caller shares it and its open
	 * database.
	 */
	private static af_db sThis = null ;
	private static int sNbInstances = 0 ;


	
	
	/**
	 * If opening the database throws, the error is logged and mDatabase stays null, which makes
	 * the next getDBSync call try again.
	 */
	private af_db(Context context)
	{
		SQLiteDatabase database = null ;
		try
		{
			af_DbHelper helper = new af_DbHelper(context) ;
			database = helper.getWritableDatabase() ;
		}
		catch (Exception e)
		{
			af_Log.e(TAG, "", e) ;
		}
		finally
		{
			mDatabase = database ;
		}
	}
	
	/**
	 * Returns the shared database instance, creating it on first use.
	 * @param c
	 * @return
	 */
	public synchronized static af_db getDBSync(Context c)
	{
		// Only the first caller's Context builds the helper; Contexts passed on later calls are
		// ignored unless the database could not be opened, when it is tried again.
		if (sThis == null || sThis.mDatabase == null)
		{
			sThis = new af_db(c) ;
		}
		sNbInstances ++ ;
		
		return sThis ;
	}
	
	/**
	 * Each notification is first inserted; af_id is the table's integer primary key, so a
	 * notification already stored makes insertOrThrow throw, and the same values then overwrite
	 * that row. creation_date is set to the batch time in seconds in both cases, so an update also
	 * replaces the original creation time.
	 */
	public synchronized void updateBatch(af_ArrayList notifs)
	{
		// Current UNIX timestamp
		long current_timestamp = System.currentTimeMillis() / 1000L ;
		
		boolean log = af_NotificationsManager.isLoggingEnabled() ;
		
		for (int type : notifs.keySet())
		{
			for (af_Notification n : notifs.get(type))
			{
				ContentValues cvAdd = new ContentValues() ;
				cvAdd.put(NOTIFS_KEY_ID, n.id) ;
				cvAdd.put(NOTIFS_KEY_READ, n.read) ;
				cvAdd.put(NOTIFS_KEY_TYPE, n.type) ;
				cvAdd.put(NOTIFS_KEY_METADATA, n.metadata) ;
				cvAdd.put(NOTIFS_KEY_CREATION_DATE, current_timestamp) ;
				cvAdd.put(NOTIFS_KEY_RELEASE_DATE, n.release_date) ;
				cvAdd.put(NOTIFS_KEY_EXPIRATION_DATE, n.expiration_date) ;
				cvAdd.put(NOTIFS_KEY_PRIORITY, n.priority) ;
				cvAdd.put(NOTIFS_KEY_PRINT_COUNT, n.printCount) ;
				cvAdd.put(NOTIFS_KEY_LAST_PRINTED, n.lastPrinted) ;
				
				try
				{
					long rowId = mDatabase.insertOrThrow(NOTIFS_TABLE_NAME, null, cvAdd) ;
					
					if (log)
					{
						af_Log.i(TAG, "Added notification " + n.id + ": " + rowId) ;
					}
				}
				catch (SQLException e)
				{
					// Already stored: update the existing row instead
					int nbUpdated = mDatabase.update(NOTIFS_TABLE_NAME, cvAdd, String.format(Locale.US, "%s=%d", NOTIFS_KEY_ID, n.id), null) ;
					
					if (log)
					{
						af_Log.i(TAG, "Updated notification " + n.id + ": " + nbUpdated) ;
					}
				}
			}
		}
		
		
	}
	
	/**
	 * Expired rows are deleted before the select runs, so expired notifications are never returned
	 * here.
	 */
	public synchronized af_List getNotifications(Context c, boolean onlyUnread)
	{
		removeExpiredNotifications() ;
		
		String sql = onlyUnread ? SQL_GET_UNREAD_NOTIFICATIONS : SQL_GET_ALL_NOTIFICATIONS ;
		
		return getNotificationsFromSql(c, sql) ;
	}
	
	/**
	 * Unlike getNotifications, this does not delete expired rows first, so an expired notification
	 * can still be found by id. It returns null when no row matches or when the matching row
	 * cannot be rebuilt.
	 */
	public synchronized af_Notification getNotificationById(Context c, int afId)
	{
		String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s=%d", 
					NOTIFS_TABLE_NAME, NOTIFS_KEY_ID, afId) ;
		
		af_List notifications = getNotificationsFromSql(c, sql) ;
		
		return notifications.size() > 0 ? notifications.get(0) : null ;
	}
	
	/**
	 * Deletes expired notifications.
	 */
	private void removeExpiredNotifications()
	{
		boolean log = af_NotificationsManager.isLoggingEnabled() ;
		
		// Current timestamp (seconds-based)
		long ts = System.currentTimeMillis() / 1000L ;
		
		// %<s reuses the column name. An expiration of 0 means the notification never expires.
		// With ts = 1000, rows expiring at 900 are deleted, while rows expiring at 0 or 1500 are
		// kept.
		String whereClause = String.format(Locale.US, "%s != 0 AND %<s < %d", NOTIFS_KEY_EXPIRATION_DATE, ts) ;
		
		int r = mDatabase.delete(NOTIFS_TABLE_NAME, whereClause, null) ;
		
		if (log)
		{
			af_Log.i(TAG, "[sql] DELETE from " + NOTIFS_TABLE_NAME + " WHERE " + whereClause) ;
			af_Log.i(TAG, "[" + r + "] rows were removed") ;
		}
	}
	
	
	/**
	 * Rows that buildNotificationFromCursor cannot rebuild are skipped, so the list can be shorter
	 * than the result set. The cursor is closed in finally, even when a row throws.
	 */
	private af_List getNotificationsFromSql(Context c, String sql)
	{
		boolean log = af_NotificationsManager.isLoggingEnabled() ;
		
		af_List notifications = new af_List() ;

		Cursor cursor = null ;
		try
		{
			cursor = mDatabase.rawQuery(sql, null) ;
			
			if (log)
			{
				af_Log.i(TAG, "[sql] " + sql) ;
			}
			
			if (cursor != null)
			{
				cursor.moveToFirst() ;
				
				while (!cursor.isAfterLast())
				{
					af_Notification notif = buildNotificationFromCursor(c, cursor) ;
					
					if (log && notif != null)
					{
						af_Log.i(TAG, "Found " + notif.id + " <" + notif.type + ">") ;
					}
					
					if (notif != null)
					{
						// Appends to notification list
						notifications.add(notif) ; 
					}
					
					cursor.moveToNext() ;
				}
			}
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close() ;
				cursor = null ;
			}
		}
		
		if (log)
		{
			af_Log.i(TAG, "[" + notifications.size() + "] rows were found") ;
		}
		
		return notifications ;
	}
	
	/**
	 * Most fields come from parsing the stored metadata. Only read, priority, printCount and
	 * lastPrinted are taken from their own columns, so later changes to those columns win over the
	 * values in the metadata. Any exception, including a null result from getNotification, is
	 * logged and turns into null.
	 */
	private af_Notification buildNotificationFromCursor(Context c, Cursor cursor)
	{
		af_Notification notif = null ;

		try
		{
			String metadata = cursor.getString(cursor.getColumnIndex(NOTIFS_KEY_METADATA)) ;
			af_JSONNotifications jsonObj = new af_JSONNotifications(metadata) ;
			notif = jsonObj.getNotification(c) ;
			notif.metadata = metadata ;
			
			notif.read = cursor.getInt(cursor.getColumnIndex(NOTIFS_KEY_READ)) != 0 ;
			
			notif.priority = cursor.getInt(cursor.getColumnIndex(NOTIFS_KEY_PRIORITY)) ;
			notif.printCount = cursor.getInt(cursor.getColumnIndex(NOTIFS_KEY_PRINT_COUNT)) ;
			notif.lastPrinted = cursor.getLong(cursor.getColumnIndex(NOTIFS_KEY_LAST_PRINTED)) ;
		}
		catch (Exception e)
		{
			af_Log.e(TAG, "", e) ;			
			notif = null ;
		}

		return notif ;
	}
	
	
	private synchronized void setRead(af_Notification n)
	{
		ContentValues cvUpd = new ContentValues() ;
		// A notification marked dropToBottom also gets priority 999 when it is read.
		if (n.dropToBottom)
		{
			cvUpd.put(NOTIFS_KEY_PRIORITY, NOTIFS_MAX_PRIORITY) ;
		}
		cvUpd.put(NOTIFS_KEY_READ, 1) ;
		
		int rowsAffected = mDatabase.update(NOTIFS_TABLE_NAME, cvUpd, String.format(Locale.US, "%s=?", NOTIFS_KEY_ID), new String[]{ Integer.toString(n.id) }) ;

		if (af_NotificationsManager.isLoggingEnabled())
		{
			af_Log.i(TAG, "Updated notification " + n.id + ": " + rowsAffected) ;
		}
	}

	
	/**
	 * The creation date is in seconds. A failed insert is only logged, so callers such as
	 * SetEventTask go on regardless.
	 */
	public synchronized void setEvent(af_Notification n, String event)
	{
		ContentValues cvAdd = new ContentValues() ;
		cvAdd.put(EVENTS_KEY_AF_ID, n != null ? n.id : null) ;
		cvAdd.put(EVENTS_KEY_EVENT_TYPE, event) ;
		cvAdd.put(EVENTS_KEY_TARGET_APP, n != null ? n.target_appid : null) ;
		cvAdd.put(EVENTS_KEY_CREATION_DATE, System.currentTimeMillis() / 1000) ;
		
		try
		{
			long rowId = mDatabase.insert(EVENTS_TABLE_NAME, EVENTS_KEY_ID, cvAdd) ;
			
			if (af_NotificationsManager.isLoggingEnabled())
			{
				af_Log.i(TAG, "Added Event " + (event != null ? event : "null") + ", id #" + rowId) ;
			}
		}
		catch (RuntimeException e)
		{
			af_Log.e (TAG, "", e) ;
		}
	}
	
	public synchronized List<af_Event> getEvents()
	{
		ArrayList<af_Event> events = new ArrayList<af_Event>() ;
		
		boolean log = af_NotificationsManager.isLoggingEnabled() ;
		
		Cursor cursor = null ;
		
		try
		{
			cursor = mDatabase.rawQuery(SQL_GET_ALL_EVENTS, null) ;
			
			if (log)
			{
				af_Log.i(TAG, "[sql] " + SQL_GET_ALL_EVENTS) ;
			}
			
			if (cursor != null)
			{
				cursor.moveToFirst() ;
				
				String af_id  = null ;
				int event  = -1 ;
				long crDate = -1 ;
				String tApp  = null ;
								
				while (!cursor.isAfterLast())
				{
					// The af_id column is text, so it is read back as a String even though
					// notification ids are ints.
					af_id = cursor.getString(cursor.getColumnIndex(EVENTS_KEY_AF_ID)) ;				
					// The event column holds text codes such as "2", which getInt reads back as
					// the number 2.
					event = cursor.getInt(cursor.getColumnIndex(EVENTS_KEY_EVENT_TYPE)) ;
					crDate = cursor.getLong(cursor.getColumnIndex(EVENTS_KEY_CREATION_DATE)) ;
					
					// Can be null
					tApp = cursor.getString(cursor.getColumnIndex(EVENTS_KEY_TARGET_APP)) ;
					
					events.add(new af_Event(af_id, event, crDate, tApp)) ;
					
					cursor.moveToNext() ;
				}
			}
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close() ;
				cursor = null ;
			}
		}
		
		if (log)
		{
			af_Log.i(TAG, "[" + events.size() + "] rows were found") ;	
		}
		
		return events ;
	}
	
	public synchronized void clearEvents()
	{
		// The clause "1" matches every row, so the whole event table is emptied and the number of
		// rows removed is logged.
		int r = mDatabase.delete(EVENTS_TABLE_NAME, "1", null) ;
		
		if (af_NotificationsManager.isLoggingEnabled())
		{
			af_Log.i(TAG, "[sql] DELETE FROM \"" + EVENTS_TABLE_NAME + "\"") ;
			af_Log.i(TAG, "[" + r + "] rows were removed") ;
		}
	}
}
