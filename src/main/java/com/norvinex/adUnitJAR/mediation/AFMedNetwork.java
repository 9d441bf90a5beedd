/*
 * Parses a placement's mediation network list from JSON into plain holders of a name, an adapter
 * class name and string parameters. networksFromJson wraps the text parse and turns any failure
 * into a logged null, while networksFromJsonArray does the per-entry work and does not fail on a
 * bad entry.
 */
package com.norvinex.adUnitJAR.mediation;

import com.norvinex.appbooster.jar.af_Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a placement's networks list:
 * <pre>{ "name":"...", "class":"adapter class name", "parameters":{ "key":"value" } }</pre>
 */
public class AFMedNetwork {

	private static final String CLASS_TAG = "AFAdSDK.AFMedNetwork";

	private String m_name;
	private String m_className;
	private Map<String, String> m_parameters = new HashMap<String, String>();

	/**
	 * Parses {"networks": [...]}; null when the text is no such list.
	 */
	public static ArrayList<AFMedNetwork> networksFromJson(String json) {
		try {
			// Bad JSON, a missing networks key or a value that is not an array all land in the
			// catch; an empty array still gives an empty list, not null.
			return networksFromJsonArray(new JSONObject(json).getJSONArray("networks"));
		} catch (Exception e) {
			af_Log.e(CLASS_TAG, "invalid networks list: " + e);
			return null;
		}
	}

	/**
	 * Entries that are not objects are skipped. A missing class name stays null.
	 */
	public static ArrayList<AFMedNetwork> networksFromJsonArray(JSONArray networks) {
		ArrayList<AFMedNetwork> list = new ArrayList<AFMedNetwork>();
		for (int i = 0; i < networks.length(); i++) {
			JSONObject entry = networks.optJSONObject(i);
			if (entry == null)
				continue;
			AFMedNetwork network = new AFMedNetwork();
			// optString gives an empty string, not null, when name is absent.
			network.m_name = entry.optString("name");
			network.m_className = entry.isNull("class") ? null : entry.optString("class");
			JSONObject parameters = entry.optJSONObject("parameters");
			if (parameters != null) {
				for (Iterator<String> keys = parameters.keys(); keys.hasNext();) {
					String key = keys.next();
					// Every parameter value is stored as text, so a number 5 becomes "5" and a
					// nested object becomes its JSON text.
					network.m_parameters.put(key, parameters.optString(key));
				}
			}
			list.add(network);
		}
		return list;
	}

	public String getName() {
		return m_name;
	}

	public String getClassName() {
		return m_className;
	}

	public Map<String, String> getParameters() {
		return m_parameters;
	}
}
