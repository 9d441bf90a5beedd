/*
 * Holds the promoted app's fields, read once from its JSON object. Only id is required, and every
 * other field is kept as raw text, so price and ratings stay strings and are never parsed as
 * numbers.
 */
package com.norvinex.adUnitJAR.adUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app an ad promotes:
 * <pre>{ "id":1, "title":"...", "category":"...", "tagline":"...", "price":"0", "package":"...",
 *   "rating":"4.5", "average_user_rating":"4.5" }</pre>
 * Absent texts are null; a null or "0" price is a free app.
 */
public class App {

	private long m_nId;
	private String m_title;
	private String m_category;
	private String m_tagline;
	private String m_price;
	private String m_pkgName;
	private String m_rating;
	private String m_averageUserRating;

	public App(JSONObject json) throws JSONException {
		m_nId = json.getLong("id");
		m_title = optString(json, "title");
		m_category = optString(json, "category");
		m_tagline = optString(json, "tagline");
		m_price = optString(json, "price");
		m_pkgName = optString(json, "package");
		m_rating = optString(json, "rating");
		m_averageUserRating = optString(json, "average_user_rating");
	}

	/**
	 * isNull is true both for a missing key and for JSON null, so either gives null; otherwise
	 * optString returns the value as text, so a number 4.5 becomes "4.5".
	 */
	static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	public long getId() { return m_nId; }
	public String getDisplayableTitle() { return m_title; }
	public String getCategory() { return m_category; }
	public String getTagline() { return m_tagline; }
	public String getPrice() { return m_price; }
	public String getPkgName() { return m_pkgName; }
	public String getRating() { return m_rating; }
	public String getAverageUserRating() { return m_averageUserRating; }
}
