/*
 * Parses the metadata text into a JSONObject at construction, so malformed text fails there with
 * JSONException. getNotification then fills a new af_Notification by reflection, one field at a
 * time.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification stored as JSON (the metadata af_db keeps), its keys named as af_Notification's
 * fields. Keys that name no field, and fields of other types than numbers, booleans and strings,
 * are left out.
 */
public final class af_JSONNotifications {

	private final JSONObject mJson;

	public af_JSONNotifications(String metadata) throws JSONException {
		mJson = new JSONObject(metadata);
	}

	public af_Notification getNotification(Context c) throws JSONException, IllegalAccessException {
		af_Notification notif = new af_Notification();
		// Walks the public fields of af_Notification and matches each against a JSON key of
		// exactly the same name.
		for (Field f : af_Notification.class.getFields()) {
			String key = f.getName();
			// Static fields, absent keys and JSON nulls are skipped, so those fields keep their
			// default values.
			if (Modifier.isStatic(f.getModifiers()) || !mJson.has(key) || mJson.isNull(key))
				continue;
			Class<?> t = f.getType();
			// Only int and long (primitive or boxed), primitive boolean and String fields are set;
			// a JSON value that cannot be read as the field's type throws JSONException.
			if (t == int.class || t == Integer.class)
				f.set(notif, mJson.getInt(key));
			else if (t == long.class || t == Long.class)
				f.set(notif, mJson.getLong(key));
			else if (t == boolean.class)
				f.set(notif, mJson.getBoolean(key));
			else if (t == String.class)
				f.set(notif, mJson.getString(key));
		}
		return notif;
	}
}
