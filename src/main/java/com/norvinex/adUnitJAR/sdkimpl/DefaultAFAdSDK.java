/*
 * Implements the SDK: initialize fills the request URL parameters, loads the saved state and
 * fetches the ad list, then one download starts per distinct image URL, and the SDK counts as
 * loaded when all have ended. requestModalAd picks the first ad passing checkAd, adds its
 * full-screen view to the activity, counts the view against the caps and tracks a display event.
 * Events and missed opportunities are queued in the saved state and resent until the server
 * accepts them. Network results come back through AsyncTask's UI-thread callbacks, so no field is
 * locked.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;

import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.display.AFUraMakiView;
import com.norvinex.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;
import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.adUnitJAR.utils.AFNetwork;
import com.norvinex.appbooster.jar.af_Log;
import com.norvinex.appbooster.jar.tools.af_getRequestURL;
import com.norvinex.appbooster.jar.tools.af_utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad SDK. Its ad list comes from af_getRequestURL's URL:
 * <pre>{ "format_daily_views": N, "ads": [ { see Ad }, ... ] }</pre>
 * format_daily_views caps the views of each ad format a day (0 or absent: no cap). Ads of formats
 * this SDK does not show are skipped. Capping, missed opportunities, events not yet sent and
 * tracked installs are kept in one file of the app's files folder. Everything runs on the UI
 * thread except the requests.
 */
public class DefaultAFAdSDK implements AFAdSDK, AFAdSDKPrivateAdDisplayEvents, AFAdSDKPrivateImageDownloadEvents {

	private static final String CLASS_TAG = "AFAdSDK.DefaultAFAdSDK";

	private static final String STATE_FILE = "afadsdk_state.ser";

	/** A global missed opportunity is not recorded again for this long (ms). */
	private static final long GLOBAL_MISSED_OPPORTUNITY_DELAY = 3600 * 1000L;

	private Context m_context;
	private boolean m_bInitialized;
	private boolean m_bAdsLoaded;
	/**
	 * Set by a failed or unparsable ad list; it decides whether a missing format is reported as a
	 * network problem or as an incompatible format.
	 */
	private boolean m_bAdsRequestFailed;
	/**
	 * Set when a modal view is added and cleared only by onModalAdFinished; while set,
	 * requestModalAd throws.
	 */
	private boolean m_bModalAdDisplaying;

	/**
	 * The single delegate from setEventsDelegate; it is called before the listed ones.
	 */
	private AFAdSDKEventsDelegate m_eventsDelegate;
	private final List<AFAdSDKEventsDelegate> m_eventsDelegateList = new CopyOnWriteArrayList<AFAdSDKEventsDelegate>();

	private List<Ad> m_ads = new ArrayList<Ad>();
	private long m_nFormatDailyViews;
	/** Downloaded images by URL; a URL in m_imagesEnded with no bitmap here failed. */
	private final Map<String, Bitmap> m_images = new HashMap<String, Bitmap>();
	private final Set<String> m_imagesEnded = new HashSet<String>();
	/**
	 * Distinct image URLs still downloading; reaching 0 fires onImagesEnded.
	 */
	private int m_nImagesPending;

	// saved state
	private DailyCappingData m_dailyCapping = new DailyCappingData();
	private AllTimeCappingData m_allTimeCapping = new AllTimeCappingData();
	private MissedOpportunitiesData m_missedOpportunities = new MissedOpportunitiesData();
	private ArrayList<TrackedEvent> m_pendingEvents = new ArrayList<TrackedEvent>();
	private ArrayList<TrackedAppInstall> m_trackedInstalls = new ArrayList<TrackedAppInstall>();

	/** Pending events whose request is under way. */
	private final Set<TrackedEvent> m_sendingEvents = new HashSet<TrackedEvent>();

	private interface DelegateCall {
		void call(AFAdSDKEventsDelegate delegate);
	}

	/**********************************************************************
	 * Start
	 **********************************************************************/

	@Override
	public void initialize(Context context, String apiKey) {
		af_Log.d(CLASS_TAG, "initialize");
		// The application context is kept, not the caller's, so an activity passed in is not held
		// after it ends.
		m_context = context.getApplicationContext();
		// State is loaded before anything is sent, so events left over from an earlier run are
		// resent below.
		loadState();

		// Each value is URL-encoded before it goes into the shared request URL, from which
		// generateURL builds the ad list request.
		af_getRequestURL.getInstance()
				.replaceParam(af_getRequestURL.APPBOOSTER_APIKEY, encode(apiKey))
				.replaceParam(af_getRequestURL.ADUNIT_VERSION, encode(af_utils.getAppBoosterJARVersionAsStr()))
				.replaceParam(af_getRequestURL.APP_VERSION, encode(af_utils.getHostAppVersionAsStr(m_context)))
				.replaceParam(af_getRequestURL.DEVICE_DATE, encode(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date())))
				.replaceParam(af_getRequestURL.DEVICE_ID, encode(Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID)))
				.replaceParam(af_getRequestURL.DEVICE_LANG, encode(Locale.getDefault().getLanguage()))
				.replaceParam(af_getRequestURL.DEVICE_MODEL, encode(Build.MODEL))
				.replaceParam(af_getRequestURL.DEVICE_NAME, encode(Build.DEVICE))
				.replaceParam(af_getRequestURL.DEVICE_SCREEN_SCALE, encode(Float.toString(m_context.getResources().getDisplayMetrics().density)));

		m_bInitialized = true;
		// Calling initialize again resets the load flags, so areAdsLoaded stays false until the
		// new list and its images arrive.
		m_bAdsLoaded = false;
		m_bAdsRequestFailed = false;
		notifyDelegates(new DelegateCall() { public void call(AFAdSDKEventsDelegate d) { d.onEngageSDKInitialized(); } });

		sendPendingEvents();
		sendMissedOpportunities();

		new AFNetwork.RequestTask(new AFAdSDKPrivateAPIEvents() {
			public void onAPISuccess(String result) {
				onAdListReceived(result);
			}

			public void onAPIFailure() {
				af_Log.e(CLASS_TAG, "ad list request failed");
				// No delegate is told of this failure; it only changes which reason a later missed
				// opportunity records.
				m_bAdsRequestFailed = true;
			}
		}).execute(af_getRequestURL.getInstance().generateURL());
	}

	private static String encode(String value) {
		try {
			// Null becomes an empty value and spaces become '+', so a model name "AB 12" is sent
			// as "AB+12". UTF-8 is always supported, so the catch is not expected to run.
			return URLEncoder.encode(value != null ? value : "", "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private void onAdListReceived(String result) {
		// Ads are collected into a local list, so a parse error leaves the previous list and
		// images untouched.
		List<Ad> ads = new ArrayList<Ad>();
		try {
			JSONObject json = new JSONObject(result);
			m_nFormatDailyViews = json.optLong("format_daily_views");
			JSONArray jsonAds = json.getJSONArray("ads");
			for (int i = 0; i < jsonAds.length(); i++) {
				// A malformed ad throws and rejects the whole list, while an ad of an unknown
				// format is just skipped.
				Ad ad = new Ad(jsonAds.getJSONObject(i));
				if (ad.getType() != null)
					ads.add(ad);
			}
		} catch (Exception e) {
			af_Log.e(CLASS_TAG, "invalid ad list: " + e);
			m_bAdsRequestFailed = true;
			return;
		}
		m_ads = ads;
		// Old bitmaps are dropped before the new downloads start, so checkAd treats every image of
		// the new list as still downloading.
		m_images.clear();
		m_imagesEnded.clear();
		af_Log.d(CLASS_TAG, ads.size() + " ads received");
		notifyDelegates(new DelegateCall() { public void call(AFAdSDKEventsDelegate d) { d.onAdUnitInitialized(); } });

		// A set gives one download per distinct URL: two ads sharing icon A, with screenshots B
		// and C, start three downloads and set the counter to 3.
		Set<String> urls = new HashSet<String>();
		for (Ad ad : ads) {
			if (ad.getIconUrl() != null)
				urls.add(ad.getIconUrl());
			if (ad.getScreenshotUrl() != null)
				urls.add(ad.getScreenshotUrl());
		}
		m_nImagesPending = urls.size();
		for (String url : urls)
			new AFNetwork.ImageDownloadTask(this).execute(url);
		// With no images, no download callback would ever arrive, so loading completes right away.
		if (urls.isEmpty())
			onImagesEnded();
	}

	private void onImageEnded(String url, Bitmap bitmap) {
		// A failed image still counts as ended, so its ad can be shown without that bitmap.
		if (bitmap != null)
			m_images.put(url, bitmap);
		// add is false for a URL already ended, so a second callback for the same URL never
		// decrements the counter twice or fires onImagesEnded again.
		if (m_imagesEnded.add(url) && --m_nImagesPending == 0)
			onImagesEnded();
	}

	private void onImagesEnded() {
		m_bAdsLoaded = true;
		notifyDelegates(new DelegateCall() { public void call(AFAdSDKEventsDelegate d) { d.onAdsLoaded(); } });
		// onModalAdAvailable follows only if some ad passes every check now; when all are capped,
		// delegates get onAdsLoaded alone.
		if (isAModalAdOfTypeAvailable(AFAdSDKModalType.AFAdSDKModalTypeSushi))
			notifyDelegates(new DelegateCall() { public void call(AFAdSDKEventsDelegate d) { d.onModalAdAvailable(); } });
	}

	@Override
	public void onDownloadSuccess(String url, Bitmap bitmap) {
		onImageEnded(url, bitmap);
	}

	@Override
	public void onDownloadException(String url, Exception error) {
		af_Log.e(CLASS_TAG, "image " + url + ": " + error);
		onImageEnded(url, null);
	}

	@Override
	public void onDownloadFailure(String url) {
		af_Log.e(CLASS_TAG, "image " + url + " failed");
		onImageEnded(url, null);
	}

	@Override
	public void onDownloadCancelled(String url) {
		onImageEnded(url, null);
	}

	/**********************************************************************
	 * State
	 **********************************************************************/

	@Override
	public boolean isInitialized() {
		return m_bInitialized;
	}

	@Override
	public boolean areAdsLoaded() {
		return m_bAdsLoaded;
	}

	@Override
	public boolean isModalAdDisplayingNow() {
		return m_bModalAdDisplaying;
	}

	@Override
	public AFAdSDKEventsDelegate getEventsDelegate() {
		return m_eventsDelegate;
	}

	@Override
	public void setEventsDelegate(AFAdSDKEventsDelegate delegate) {
		m_eventsDelegate = delegate;
	}

	@Override
	public void addEventsDelegate(AFAdSDKEventsDelegate delegate) {
		if (!m_eventsDelegateList.contains(delegate))
			m_eventsDelegateList.add(delegate);
	}

	/** Callbacks may add delegates while this list is walked. */
	public List<AFAdSDKEventsDelegate> getEventsDelegateList() {
		return m_eventsDelegateList;
	}

	private void notifyDelegates(DelegateCall call) {
		if (m_eventsDelegate != null)
			call.call(m_eventsDelegate);
		// The copy-on-write list iterates over a snapshot, so a delegate added during a callback
		// is first called on the next event.
		for (AFAdSDKEventsDelegate delegate : m_eventsDelegateList)
			call.call(delegate);
	}

	public void reportSDKEventToJNI(int event) {
		try {
			afadunitnative.onSdkEvent(event);
		} catch (UnsatisfiedLinkError e) {
			// no native library in this app
		}
	}

	/**********************************************************************
	 * Modal ads
	 **********************************************************************/

	private static Ad.AFFlatAdType flatAdType(AFAdSDKModalType type) {
		switch (type) {
			case AFAdSDKModalTypeSushi:
				return Ad.AFFlatAdType.AFFlatAdTypeSushi;
		}
		// Java requires a return after an enum switch even when every constant is handled; a modal
		// type without a case would give null here.
		return null;
	}

	/**
	 * The first rule the ad fails, or AFAdSDKMissedOpportunityNone when it can be shown.
	 */
	private AFAdSDKMissedOpportunity checkAd(Ad ad) {
		// Rules are checked in a fixed order and the first failure wins, which fixes the reason
		// recordMissedOpportunities reports: an ad both downloading and capped reports
		// AssetBeingDownloaded.
		if ((ad.getIconUrl() != null && !m_imagesEnded.contains(ad.getIconUrl()))
				|| (ad.getScreenshotUrl() != null && !m_imagesEnded.contains(ad.getScreenshotUrl())))
			return AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityAssetBeingDownloaded;
		// Only installs recorded by trackAppInstall count, and only while the package is still on
		// the device, so uninstalling the app makes its ads eligible again.
		for (TrackedAppInstall install : m_trackedInstalls) {
			if (install.getAppId() == ad.getApp().getId() && isInstalled(install.getAppPackageName()))
				return AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityFilterAppWasInstalled;
		}
		// A cap of 0 turns the rule off; otherwise the ad fails once its count reaches the cap,
		// e.g. campaign_views 3 with 3 recorded views.
		if (ad.getCampaignViews() > 0 && m_allTimeCapping.getViewsForCampaign(ad.getUid()) >= ad.getCampaignViews())
			return AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityCappingViewsCampaignidGlobal;
		if (ad.getAppDailyViews() > 0 && m_dailyCapping.getViewsForApp(ad.getApp().getId()) >= ad.getAppDailyViews())
			return AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityCappingViewsAppidSliding;
		// The format cap counts the views of every ad of this format, against the list-wide
		// format_daily_views.
		if (m_nFormatDailyViews > 0 && m_dailyCapping.getViewsForFlatAdType(ad.getType()) >= m_nFormatDailyViews)
			return AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityCappingViewsFormatGlobal;
		return AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityNone;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package, and that is the only
	 * exception turned into false.
	 */
	private boolean isInstalled(String packageName) {
		try {
			m_context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Ads are tried in list order, so the first eligible ad of the server's list is the one shown.
	 */
	private Ad findAvailableAd(AFAdSDKModalType type) {
		for (Ad ad : m_ads)
			if (ad.getType() == flatAdType(type) && checkAd(ad) == AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityNone)
				return ad;
		return null;
	}

	@Override
	public boolean isAModalAdOfTypeAvailable(AFAdSDKModalType type) {
		return findAvailableAd(type) != null;
	}

	@Override
	public void requestModalAd(AFAdSDKModalType type, Activity activity) throws AFAdAlreadyDisplayedException {
		// Checked first, so a second request while a view is up throws even when no ad is
		// available.
		if (m_bModalAdDisplaying)
			throw new AFAdAlreadyDisplayedException();

		final Ad ad = findAvailableAd(type);
		if (ad == null) {
			af_Log.d(CLASS_TAG, "no modal ad available");
			// Misses are recorded before the delegates hear of the failure, so the reasons reflect
			// the state that caused it.
			recordMissedOpportunities(type);
			notifyDelegates(new DelegateCall() { public void call(AFAdSDKEventsDelegate d) { d.onModalAdFailedToDisplay(AFAdSDKError.AFSDKErrorCodeAdvertisingNoAd); } });
			return;
		}

		m_bModalAdDisplaying = true;
		// Bitmaps come from m_images, so an image that failed to download reaches the view as
		// null.
		AFUraMakiView view = new AFUraMakiView(activity, ad, m_images.get(ad.getIconUrl()), m_images.get(ad.getScreenshotUrl()), this);
		((ViewGroup) activity.getWindow().getDecorView()).addView(view,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.requestFocus();

		// The view counts toward all three caps as soon as it is shown, and the state is saved
		// before tracking, so the counts survive if the process dies during the event request.
		m_dailyCapping.addViewForFlatAdType(ad.getType());
		m_dailyCapping.addViewForApp(ad.getApp().getId());
		m_allTimeCapping.addViewForCampaign(ad.getUid());
		saveState();

		trackEvent(AFSDKEventTypeAdUnitDisplay, adParameters(ad, true));
		notifyDelegates(new DelegateCall() { public void call(AFAdSDKEventsDelegate d) { d.onModalAdDisplayed(); } });
		reportSDKEventToJNI(11);
	}

	/**
	 * Campaign and format always go in, the target app id only when withApp is set, as for display
	 * events. ad.getType() is never null here because unknown formats are dropped when the list is
	 * parsed.
	 */
	private static HashMap<String, String> adParameters(Ad ad, boolean withApp) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		if (withApp)
			parameters.put("target_app_id", Long.toString(ad.getApp().getId()));
		parameters.put("campaign_id", Long.toString(ad.getUid()));
		parameters.put("ad_format", Integer.toString(ad.getType().value()));
		return parameters;
	}

	@Override
	public void onModalAdFinished(long adType) {
		m_bModalAdDisplaying = false;
	}

	/**********************************************************************
	 * Tracking
	 **********************************************************************/

	public void trackAppInstall(long nAppId, String appPackageName) {
		// One record per app id; a later call for the same id with another package name is
		// ignored.
		for (TrackedAppInstall install : m_trackedInstalls)
			if (install.getAppId() == nAppId)
				return;
		m_trackedInstalls.add(new TrackedAppInstall(nAppId, appPackageName));
		saveState();
	}

	@Override
	public void trackEvent(int eventType, Map<String, String> parameters) {
		// Parameters are copied so later changes by the caller don't touch the queued event; it is
		// saved before any send, so it survives if the process dies mid-request.
		m_pendingEvents.add(new TrackedEvent(eventType, new HashMap<String, String>(parameters)));
		saveState();
		sendPendingEvents();
	}

	private static String eventQuery(String path, TrackedEvent event) {
		StringBuilder query = new StringBuilder(path);
		// Type and timestamp go in unencoded, parameters encoded: type 5, timestamp T and
		// campaign_id 42 give events?type=5&timestamp=T&campaign_id=42, which ApiCallTask appends
		// to API_URL. Parameter order follows the HashMap and is not fixed.
		query.append("?type=").append(event.getEventType()).append("&timestamp=").append(event.getTimestamp());
		for (Map.Entry<String, String> entry : event.getParameters().entrySet())
			query.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		return query.toString();
	}

	/** Each event is dropped once sent; after a failure it waits for the next send. */
	private void sendPendingEvents() {
		for (final TrackedEvent event : m_pendingEvents) {
			// An event already in flight is skipped, so calling this again before a reply doesn't
			// send it twice; m_sendingEvents is not saved, and loadState clears it.
			if (!m_sendingEvents.add(event))
				continue;
			new AFNetwork.ApiCallTask(new AFAdSDKPrivateAPIEvents() {
				public void onAPISuccess(String result) {
					m_sendingEvents.remove(event);
					// The event leaves the pending list only after success, followed by a save, so
					// an unsent event is still in the file.
					m_pendingEvents.remove(event);
					saveState();
				}

				public void onAPIFailure() {
					af_Log.e(CLASS_TAG, "event " + event.getEventType() + " not sent, kept for later");
					m_sendingEvents.remove(event);
				}
			}).execute(eventQuery("events", event));
		}
	}

	/**
	 * On a request that shows nothing: each ad of the type records the rule it fails, once until
	 * that rule changes for its campaign. With no ad of the type at all, one global missed
	 * opportunity, not again within the hour.
	 */
	private void recordMissedOpportunities(AFAdSDKModalType type) {
		MissedOpportunitiesData data = m_missedOpportunities;
		boolean bAnyAdOfType = false;
		for (Ad ad : m_ads) {
			if (ad.getType() != flatAdType(type))
				continue;
			bAnyAdOfType = true;
			// Only reached when no ad is available, so every ad of the type fails some rule and
			// reason is never None.
			AFAdSDKMissedOpportunity reason = checkAd(ad);
			String campaign = Long.toString(ad.getUid());
			// The first miss for a campaign always records, since the map has no entry yet; later
			// misses record only when the reason changes, e.g. downloading, downloading again
			// (skipped), then capped (recorded).
			if (data.mLastTypeForCampaign.get(campaign) != reason) {
				data.mLastTypeForCampaign.put(campaign, reason);
				data.mPendingMissedOpportunities.add(new TrackedEvent(reason.value(), adParameters(ad, false)));
			}
		}
		long now = System.currentTimeMillis();
		// A global miss recorded at time t blocks further global misses until t + 3 600 000 ms.
		if (!bAnyAdOfType && !(data.mGlobalMissedOpportunity && now < data.mReenableTime)) {
			// A failed ad list explains an empty type as a network problem; otherwise the server
			// simply had no ad of that format.
			AFAdSDKMissedOpportunity reason = m_bAdsRequestFailed
					? AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityFilterNetworkStatus
					: AFAdSDKMissedOpportunity.AFAdSDKMissedOpportunityFormatNotCompatible;
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("ad_format", Integer.toString(flatAdType(type).value()));
			data.mPendingMissedOpportunities.add(new TrackedEvent(reason.value(), parameters));
			data.mGlobalMissedOpportunity = true;
			data.mReenableTime = now + GLOBAL_MISSED_OPPORTUNITY_DELAY;
		}
		saveState();
		sendMissedOpportunities();
	}

	private void sendMissedOpportunities() {
		final MissedOpportunitiesData data = m_missedOpportunities;
		// Iterates over a copy because each event is moved from the pending to the sending list
		// inside the loop.
		for (final TrackedEvent event : new ArrayList<TrackedEvent>(data.mPendingMissedOpportunities)) {
			data.mPendingMissedOpportunities.remove(event);
			data.mSendingMissedOpportunities.add(event);
			new AFNetwork.ApiCallTask(new AFAdSDKPrivateAPIEvents() {
				public void onAPISuccess(String result) {
					data.mSendingMissedOpportunities.remove(event);
					saveState();
				}

				public void onAPIFailure() {
					af_Log.e(CLASS_TAG, "missed opportunity " + event.getEventType() + " not sent, kept for later");
					data.mSendingMissedOpportunities.remove(event);
					// A failed event goes back to pending and waits for the next call, from
					// initialize or a later recorded miss.
					data.mPendingMissedOpportunities.add(event);
					saveState();
				}
			}).execute(eventQuery("missedOpportunities", event));
		}
	}

	/**********************************************************************
	 * Saved state
	 **********************************************************************/

	private File stateFile() {
		return new File(m_context.getFilesDir(), STATE_FILE);
	}

	/**
	 * Fresh state when there is no file or it can't be read. Missed opportunities that were being
	 * sent when it was saved are pending again.
	 */
	@SuppressWarnings("unchecked")
	private void loadState() {
		// Fields are reset first, so any read failure below leaves a fresh state rather than the
		// previous one.
		m_dailyCapping = new DailyCappingData();
		m_allTimeCapping = new AllTimeCappingData();
		m_missedOpportunities = new MissedOpportunitiesData();
		m_pendingEvents = new ArrayList<TrackedEvent>();
		m_trackedInstalls = new ArrayList<TrackedAppInstall>();
		m_sendingEvents.clear();
		File file = stateFile();
		if (!file.exists())
			return;
		try {
			// Objects are read in the exact order saveState writes them; a file with another
			// layout fails a cast and falls back to fresh state.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			DailyCappingData dailyCapping = (DailyCappingData) in.readObject();
			AllTimeCappingData allTimeCapping = (AllTimeCappingData) in.readObject();
			MissedOpportunitiesData missedOpportunities = (MissedOpportunitiesData) in.readObject();
			ArrayList<TrackedEvent> pendingEvents = (ArrayList<TrackedEvent>) in.readObject();
			ArrayList<TrackedAppInstall> trackedInstalls = (ArrayList<TrackedAppInstall>) in.readObject();
			in.close();
			dailyCapping.check();
			allTimeCapping.check();
			missedOpportunities.check();
			// Events that were in flight when the process stopped are still in the sending list;
			// moving them back to pending gets them resent.
			missedOpportunities.mPendingMissedOpportunities.addAll(missedOpportunities.mSendingMissedOpportunities);
			missedOpportunities.mSendingMissedOpportunities.clear();
			// Fields are assigned only after every read and check has succeeded, so a partly
			// readable file never mixes old and new parts.
			m_dailyCapping = dailyCapping;
			m_allTimeCapping = allTimeCapping;
			m_missedOpportunities = missedOpportunities;
			m_pendingEvents = pendingEvents;
			m_trackedInstalls = trackedInstalls;
		} catch (Exception e) {
			af_Log.e(CLASS_TAG, "can't read the saved state: " + e);
		}
	}

	private void saveState() {
		// Before initialize there is no context and so no file path; changes made then stay in
		// memory, and loadState replaces them on initialize.
		if (m_context == null)
			return;
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(stateFile()));
			out.writeObject(m_dailyCapping);
			out.writeObject(m_allTimeCapping);
			out.writeObject(m_missedOpportunities);
			out.writeObject(m_pendingEvents);
			out.writeObject(m_trackedInstalls);
			out.close();
		} catch (Exception e) {
			af_Log.e(CLASS_TAG, "can't save the state: " + e);
		}
	}
}
