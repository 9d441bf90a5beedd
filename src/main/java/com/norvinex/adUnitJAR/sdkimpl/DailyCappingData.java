/*
 * Counts views per flat ad type and per app id for the current calendar day only. The year and day
 * of year captured at construction mark the day the counts belong to. Every getter and adder first
 * compares them with today and, on any change, stores the new date and clears both maps before
 * acting. check recreates either map if null, and reset clears both maps without changing the
 * stored date.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.appbooster.jar.af_Log;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class DailyCappingData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Map<Ad.AFFlatAdType, Long> mDailyAdFormatViews;
	private Map<Long, Long> mDailyAppViews;
	private long mCurrentYear;
	private long mCurrentDayOfYear;

	DailyCappingData() {

		// Calendar.getInstance uses the default time zone, so the day rolls over at local
		// midnight.
		mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		mCurrentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		
		mDailyAdFormatViews = new HashMap<Ad.AFFlatAdType, Long>();
		mDailyAppViews = new HashMap<Long, Long>();
		mDailyAdFormatViews.clear();
		mDailyAppViews.clear();
	}
	void reset() {
		af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: reset daily data");
		mDailyAdFormatViews.clear();
		mDailyAppViews.clear();
	}
	void check() {
		if (mDailyAdFormatViews == null) {
			mDailyAdFormatViews = new HashMap<Ad.AFFlatAdType, Long>();
		}
		if (mDailyAppViews == null) {
			mDailyAppViews = new HashMap<Long, Long>();
		}
	}
	long getViewsForFlatAdType(Ad.AFFlatAdType nType) {
		long nCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		long nCurrentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// Both fields must be compared: day 40 of year Y and day 40 of year Y+1 match on day
		// alone, and only the differing year triggers the reset.
		if (nCurrentYear != mCurrentYear || nCurrentDayOfYear != mCurrentDayOfYear) {
			mCurrentYear = nCurrentYear;
			mCurrentDayOfYear = nCurrentDayOfYear;
			af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: new day");
			// reset empties the per-app map as well, so a rollover seen by a format read also
			// zeroes the counts that getViewsForApp returns.
			reset();
		}
		
		if (mDailyAdFormatViews.containsKey(nType)) {
			return mDailyAdFormatViews.get(nType);
		}
		// An unseen type reads as 0, as every type does right after a rollover.
		return 0;
	}
	void addViewForFlatAdType(Ad.AFFlatAdType nType) {
		long nCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		long nCurrentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (nCurrentYear != mCurrentYear || nCurrentDayOfYear != mCurrentDayOfYear) {
			mCurrentYear = nCurrentYear;
			mCurrentDayOfYear = nCurrentDayOfYear;
			af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: new day");
			// Rolling over before counting puts the first view of a new day into an empty map, so
			// it counts 1 rather than adding to yesterday's total.
			reset();
		}
		if (mDailyAdFormatViews.containsKey(nType)) {
			// A type's first view of the day stores 1, and each later view adds one. Two calls for
			// the same type leave 2.
			mDailyAdFormatViews.put(nType, mDailyAdFormatViews.get(nType) + 1);
		}
		else {
			mDailyAdFormatViews.put(nType, 1L);
		}
		af_Log.d("AFAdSDK.DefaultAFAdSDK", 
				"Capping: added view for ad type " + nType + ", total now: " +
				mDailyAdFormatViews.get(nType));
	}
	long getViewsForApp(long nAppId) {
		long nCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		long nCurrentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (nCurrentYear != mCurrentYear || nCurrentDayOfYear != mCurrentDayOfYear) {
			mCurrentYear = nCurrentYear;
			mCurrentDayOfYear = nCurrentDayOfYear;
			af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: new day");
			// The same rollover check as the format methods, because per-app counts share the
			// stored date and the reset.
			reset();
		}
		// An app with no views today reads as 0.
		if (mDailyAppViews.containsKey(nAppId)) {
			return mDailyAppViews.get(nAppId);
		}
		return 0;
	}
	void addViewForApp(long nAppId) {
		long nCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		long nCurrentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (nCurrentYear != mCurrentYear || nCurrentDayOfYear != mCurrentDayOfYear) {
			mCurrentYear = nCurrentYear;
			mCurrentDayOfYear = nCurrentDayOfYear;
			af_Log.d("AFAdSDK.DefaultAFAdSDK", "Capping: new day");
			reset();
		}
		if (mDailyAppViews.containsKey(nAppId)) {
			// For example, app 12 with 4 views today becomes 5. After a rollover the map is empty,
			// so the else branch stores 1.
			mDailyAppViews.put(nAppId, mDailyAppViews.get(nAppId) + 1);
		}
		else {
			mDailyAppViews.put(nAppId, 1L);
		}
		af_Log.d("AFAdSDK.DefaultAFAdSDK", 
				"Capping: added view for app " + nAppId + ", total now: " +
				mDailyAppViews.get(nAppId));
	}
}
