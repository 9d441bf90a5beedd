/*
 * Tests the SDK's start, ad availability, display, view capping and event reporting against a
 * local TestServer that serves images, events and missed opportunities, with the ad list set per
 * test. Each test uses a fresh SDK with two RecordingDelegates, one set and one added, so both
 * registration paths are checked. start initializes and waits until ads are loaded, show requests
 * a sushi modal and finds the AFUraMakiView in the activity's decor, and close dismisses it and
 * idles. Several tests build a second DefaultAFAdSDK to check that capping, installs and pending
 * sends outlast the first instance.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import static com.norvinex.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.norvinex.RecordingDelegate;
import com.norvinex.TestServer;
import com.norvinex.adUnitJAR.display.AFUraMakiView;
import com.norvinex.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKModalType;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DefaultAFAdSDKTest {
	static final AFAdSDKModalType SUSHI = AFAdSDKModalType.AFAdSDKModalTypeSushi;
	static final String AD_LIST = "/ws/adunit/android/andr_ads_json.php";
	static final String IMG = "http://adunit.example/img/";

	/**
	 * icon and screenshot are inserted without quotes, so callers pass a quoted URL or null, which
	 * becomes JSON null; for example ad(12, 5, null, null, 0, 0, 102) has no images to fetch. The
	 * views arguments set the per-campaign and per-app daily limits that the capping test relies
	 * on.
	 */
	static String ad(long uid, int format, String icon, String screenshot, int campaignViews, int appDailyViews, long appId) {
		return "{\"uid\":" + uid + ",\"ad_format\":" + format + ",\"icon_url\":" + icon + ",\"screenshot_url\":" + screenshot
				+ ",\"campaign_views\":" + campaignViews + ",\"app_daily_views\":" + appDailyViews + ",\"app\":{\"id\":" + appId
				+ ",\"title\":\"App " + appId + "\",\"category\":\"Games\",\"tagline\":\"Play it\",\"price\":\"0\","
				+ "\"package\":\"com.example.app" + appId + "\",\"average_user_rating\":\"4.5\"}}";
	}

	TestServer server;
	Context context;
	DefaultAFAdSDK sdk;
	/**
	 * delegate is installed by setEventsDelegate and listed by addEventsDelegate; the first test
	 * expects both to get the same events.
	 */
	RecordingDelegate delegate = new RecordingDelegate();
	RecordingDelegate listed = new RecordingDelegate();

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		server.answer("/img/icon.png", TestServer.png(64, 64, 0xFF2060E0)).answer("/img/shot.png", TestServer.png(90, 160, 0xFF30A030));
		server.answer("/ws/adunit/api/events", "OK").answer("/ws/adunit/api/missedOpportunities", "OK");
		context = RuntimeEnvironment.getApplication();
		sdk = TestServer.freshSdk();
		sdk.setEventsDelegate(delegate);
		sdk.addEventsDelegate(listed);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void start(DefaultAFAdSDK target) {
		target.initialize(context, "KEY 1");
		// Returns only once areAdsLoaded is true, so tests can check availability straight after.
		waitFor(() -> target.areAdsLoaded());
	}

	/**
	 * Returns the first AFUraMakiView among the decor's children and fails the test when
	 * requestModalAd added none.
	 */
	AFUraMakiView show(Activity activity) throws Exception {
		sdk.requestModalAd(SUSHI, activity);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i) instanceof AFUraMakiView)
				return (AFUraMakiView) decor.getChildAt(i);
		fail("no ad view");
		return null;
	}

	/** Lets the answers of requests already received come back. */
	static void settle() throws InterruptedException {
		// The real sleep lets answers being handled on other threads finish; idle then runs
		// whatever they posted to the main looper. Tests call this before a restart so state is
		// written first.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void close(AFUraMakiView view) {
		view.onAdDismissed(true);
		// One second of looper time lets the dismissal callbacks run before checking that nothing
		// is displayed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(sdk.isModalAdDisplayingNow());
	}

	@Test
	public void startFetchesAdsAndImagesAndTellsEveryDelegate() {
		sdk.addEventsDelegate(AFAdSDKDelegateFactory.getAFAdSDK(AFAdSDKDelegateFactory.AFAdSDKDelegateType.DEFAULT));
		server.answer(AD_LIST, "{\"ads\":[" + ad(11, 9, "\"" + IMG + "icon.png\"", "\"" + IMG + "shot.png\"", 0, 0, 101)
				+ "," + ad(12, 5, null, null, 0, 0, 102) + "]}");
		start(sdk);

		assertTrue(sdk.isInitialized());
		assertEquals(Arrays.asList("initialized", "adUnitInitialized", "adsLoaded", "available"), delegate.events);
		assertEquals(delegate.events, listed.events);
		// "KEY 1" is form-encoded as KEY+1, and the query must start exactly with these
		// parameters, app_version left empty.
		assertEquals(1, server.count(AD_LIST + "?sdktoken=KEY+1&deviceid=dummy&adunit_version=2.1.7&app_version="));
		// Each image is fetched once; ad 12's null URLs cause no fetch.
		assertEquals(1, server.count("/img/icon.png"));
		assertEquals(1, server.count("/img/shot.png"));
		assertTrue(sdk.isAModalAdOfTypeAvailable(SUSHI));
		assertFalse(ShadowLog.getLogsForTag("AFAdSDK.DefaultAFAdSDKDelegate").isEmpty());
	}

	@Test
	public void imagesStillDownloadingAndInstalledAppsMakeAdsUnavailable() throws Exception {
		// Starts true, so a false value proves the callback ran and saw no ad available; it is an
		// array so the anonymous class can write it.
		final boolean[] availableBeforeImages = { true };
		sdk.addEventsDelegate(new RecordingDelegate() {
			@Override
			public void onAdUnitInitialized() {
				availableBeforeImages[0] = sdk.isAModalAdOfTypeAvailable(SUSHI);
			}
		});
		// missing.png has no answer on the server, so that image fails to load.
		server.answer(AD_LIST, "{\"ads\":[" + ad(11, 9, "\"" + IMG + "icon.png\"", "\"" + IMG + "missing.png\"", 0, 0, 101) + "]}");
		start(sdk);
		assertFalse(availableBeforeImages[0]);
		// a failed image leaves the ad available, with default art
		assertTrue(sdk.isAModalAdOfTypeAvailable(SUSHI));

		sdk.trackAppInstall(101, "com.example.app101");
		// Tracking the install alone leaves the ad available; it goes away only once the package
		// manager reports the package installed.
		assertTrue(sdk.isAModalAdOfTypeAvailable(SUSHI));
		shadowOf(context.getPackageManager()).installPackage(newPackage("com.example.app101"));
		assertFalse(sdk.isAModalAdOfTypeAvailable(SUSHI));

		// the tracked install is kept across a restart
		DefaultAFAdSDK restarted = new DefaultAFAdSDK();
		start(restarted);
		assertFalse(restarted.isAModalAdOfTypeAvailable(SUSHI));
	}

	static android.content.pm.PackageInfo newPackage(String name) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = name;
		return info;
	}

	@Test
	public void displaysAreCountedAndTrackedAndCappingSurvivesARestart() throws Exception {
		// Trace: ad 11 allows one campaign view, so it shows first and is then spent; ad 12 shows
		// next and uses up app 102's one daily view; ad 13 shows third, which reaches
		// format_daily_views 3.
		server.answer(AD_LIST, "{\"format_daily_views\":3,\"ads\":[" + ad(11, 9, null, null, 1, 0, 101) + ","
				+ ad(12, 9, null, null, 0, 1, 102) + "," + ad(13, 9, null, null, 0, 0, 103) + "]}");
		start(sdk);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		AFUraMakiView view = show(activity);
		assertTrue(sdk.isModalAdDisplayingNow());
		assertTrue(delegate.events.containsAll(Arrays.asList("preDisplay", "displayed")));
		try {
			// A request while an ad is on screen throws AFAdAlreadyDisplayedException instead of
			// showing a second ad.
			sdk.requestModalAd(SUSHI, activity);
			fail("a second ad was shown");
		} catch (AFAdAlreadyDisplayedException e) {
		}
		waitFor(() -> server.count("events?type=100&") == 1);
		assertEquals(1, server.count("events?type=100&", "campaign_id=11", "target_app_id=101", "ad_format=9"));
		close(view);
		assertTrue(delegate.events.containsAll(Arrays.asList("preDismiss", "dismissed")));

		// campaign 11 reached its views: 12 shows; then app 102 its daily views: 13 shows
		close(show(activity));
		close(show(activity));
		waitFor(() -> server.count("events?type=100&") == 3);
		assertEquals(1, server.count("events?type=100&", "campaign_id=12"));
		assertEquals(1, server.count("events?type=100&", "campaign_id=13"));

		// three views of the format today: nothing is available, and each ad's reason is sent once
		assertFalse(sdk.isAModalAdOfTypeAvailable(SUSHI));
		// Two requests still give three missed opportunities, one per capped ad with types 10, 8
		// and 11, and no repeats.
		sdk.requestModalAd(SUSHI, activity);
		sdk.requestModalAd(SUSHI, activity);
		assertEquals("failed:AFSDKErrorCodeAdvertisingNoAd", delegate.events.get(delegate.events.size() - 1));
		waitFor(() -> server.count("missedOpportunities?") == 3);
		assertEquals(1, server.count("missedOpportunities?type=10&"));
		assertEquals(1, server.count("missedOpportunities?type=8&"));
		assertEquals(1, server.count("missedOpportunities?type=11&"));

		settle();
		DefaultAFAdSDK restarted = new DefaultAFAdSDK();
		start(restarted);
		assertFalse(restarted.isAModalAdOfTypeAvailable(SUSHI));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The restarted instance is still capped and sends no further missed opportunity, so the
		// count stays at three.
		assertEquals(3, server.count("missedOpportunities?"));
	}

	@Test
	public void failedSendsAreKeptAndSentAgain() throws Exception {
		// With no answer bytes for events, the display event's first send fails and is kept for
		// later.
		server.answer("/ws/adunit/api/events", (byte[]) null);
		server.answer(AD_LIST, "{\"ads\":[" + ad(11, 9, null, null, 0, 0, 101) + "]}");
		start(sdk);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AFUraMakiView view = show(activity);
		waitFor(() -> server.count("events?type=100&") == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		server.answer("/ws/adunit/api/events", "OK");
		close(view);
		// After events answer OK, the kept display event goes out again with the dismissal's type
		// 102 event.
		waitFor(() -> server.count("events?type=100&") == 2 && server.count("events?type=102&") == 1);

		// nothing is left to send after a restart
		settle();
		DefaultAFAdSDK restarted = new DefaultAFAdSDK();
		start(restarted);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// A restart resends nothing, so the display event was sent twice in all.
		assertEquals(2, server.count("events?type=100&"));
	}

	@Test
	public void aFailedAdListGivesOneGlobalMissedOpportunity() throws Exception {
		// No ad list answer is registered, so loading fails and areAdsLoaded stays false.
		sdk.initialize(context, "KEY");
		waitFor(() -> server.count(AD_LIST) == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(sdk.areAdsLoaded());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.requestModalAd(SUSHI, activity);
		sdk.requestModalAd(SUSHI, activity);
		waitFor(() -> server.count("missedOpportunities?type=14&") == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Two requests after the failed list give one missed opportunity of type 14 in all.
		assertEquals(1, server.count("missedOpportunities?"));
		assertEquals("failed:AFSDKErrorCodeAdvertisingNoAd", delegate.events.get(delegate.events.size() - 1));
	}
}
