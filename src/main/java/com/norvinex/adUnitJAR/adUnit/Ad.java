/*
 * Holds one parsed ad from the ad server's list, read once from its JSON object in the constructor
 * and never changed afterwards. The nested app object is parsed by App, and the optional texts go
 * through App.optString, so absent or JSON-null keys read as null.
 */
package com.norvinex.adUnitJAR.adUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of the ad server's list:
 * <pre>{ "uid":1, "ad_format":9, "icon_url":"...", "screenshot_url":"...", "campaign_views":0,
 *   "app_daily_views":0, "app":{ see App } }</pre>
 * campaign_views caps the campaign's views for ever, app_daily_views the app's views a day; 0 or
 * absent means no cap.
 */
public class Ad {

	public static enum AFFlatAdType {
		AFFlatAdTypeSushi(9);

		private int value;

		AFFlatAdType(int value) {
			this.value = value;
		}

		public int value() { return value; }

		/** null for a format this SDK does not show */
		public static AFFlatAdType fromValue(int value) {
			// A linear scan of the constants: 9 gives AFFlatAdTypeSushi and any other number gives
			// null, so callers must handle a null type.
			for (AFFlatAdType type : values())
				if (type.value == value)
					return type;
			return null;
		}
	}

	private long m_nUid;
	private AFFlatAdType m_type;
	private String m_iconUrl;
	private String m_screenshotUrl;
	private long m_nCampaignViews;
	private long m_nAppDailyViews;
	private App m_app;

	/**
	 * uid, ad_format and app are required: getLong, getInt and getJSONObject throw JSONException
	 * when one is missing, so one bad entry fails its whole caller. The view counts default to 0.
	 */
	public Ad(JSONObject json) throws JSONException {
		m_nUid = json.getLong("uid");
		m_type = AFFlatAdType.fromValue(json.getInt("ad_format"));
		m_iconUrl = App.optString(json, "icon_url");
		m_screenshotUrl = App.optString(json, "screenshot_url");
		m_nCampaignViews = json.optLong("campaign_views");
		m_nAppDailyViews = json.optLong("app_daily_views");
		m_app = new App(json.getJSONObject("app"));
	}

	public long getUid() { return m_nUid; }
	public AFFlatAdType getType() { return m_type; }
	public String getIconUrl() { return m_iconUrl; }
	public String getScreenshotUrl() { return m_screenshotUrl; }
	public long getCampaignViews() { return m_nCampaignViews; }
	public long getAppDailyViews() { return m_nAppDailyViews; }
	public App getApp() { return m_app; }
}
