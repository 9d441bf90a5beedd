/*
 * Drives the mediation interstitial against a local TestServer that answers placement requests
 * with lists of networks, each naming an adapter class by name. Three adapters defined here
 * implement the custom-event interface: LoadingAdapter loads and presents at once, FailingAdapter
 * reports no ad, and SilentAdapter never answers, so only the timeout moves the walk on. Each test
 * gets a fresh SDK and activity and a listener that appends every callback as a short tag to
 * calls. The tests then compare that log, and the static adapterCalls log, with the exact order
 * they expect.
 */
package com.norvinex.adUnitJAR.mediation;

import static com.norvinex.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.norvinex.TestServer;
import com.norvinex.adUnitJAR.display.AFUraMakiView;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AFMedInterstitialTest {
	/**
	 * Static because the interstitial builds the adapters itself from their class names, so the
	 * test cannot reach the instances; copy-on-write lets waitFor read it while callbacks append.
	 * setUp empties it before each test.
	 */
	static final List<String> adapterCalls = new CopyOnWriteArrayList<String>();

	/** Loads at once; records every call. */
	public static class LoadingAdapter implements AFMedInterstitialCustomEvent {
		AFMedInterstitialCustomEventListener listener;
		/**
		 * Static so the test can read, after loading, the AFMedInfo the listener handed to
		 * whichever instance the interstitial created.
		 */
		static AFMedInfo info;
		public void destroy() { adapterCalls.add("destroy"); }
		public void pause() { adapterCalls.add("pause"); }
		public void resume() { adapterCalls.add("resume"); }
		/**
		 * Returns true so the test can check that the interstitial passes the adapter's answer
		 * back to its caller.
		 */
		public boolean onBackPressed() { adapterCalls.add("back"); return true; }
		public void onKeyDown(int keyCode, KeyEvent event) { adapterCalls.add("keyDown:" + keyCode); }
		public void onKeyUp(int keyCode, KeyEvent event) { adapterCalls.add("keyUp:" + keyCode); }
		public void setListener(AFMedInterstitialCustomEventListener listener) { this.listener = listener; }
		/**
		 * Logs the parameters map as text (the JSON object {"zone":"7"} shows as {zone=7}),
		 * fetches the information and then reports the load, all before returning.
		 */
		public void requestInterstitialWithCustomParameters(Activity activity, Map<String, String> parameters) {
			adapterCalls.add("request:" + parameters);
			info = listener.interstitialCustomEventInformation(this);
			listener.didLoadAd(this);
		}
		/**
		 * Fires willAppear before didAppear, which is the order the listener log must show.
		 */
		public void presentInterstitial() {
			adapterCalls.add("present");
			listener.interstitialCustomEventWillAppear(this);
			listener.interstitialCustomEventDidAppear(this);
		}
	}

	/**
	 * Reports no ad without logging a request, so adapterCalls only ever holds LoadingAdapter's
	 * entries.
	 */
	public static class FailingAdapter extends LoadingAdapter {
		@Override
		public void requestInterstitialWithCustomParameters(Activity activity, Map<String, String> parameters) {
			listener.didFailToLoadAdWithError(this, AFAdSDKError.AFSDKErrorCodeAdvertisingNoAd);
		}
	}

	/**
	 * Never calls the listener, so the interstitial's timeout is the only thing that ends this
	 * network's turn.
	 */
	public static class SilentAdapter extends LoadingAdapter {
		@Override
		public void requestInterstitialWithCustomParameters(Activity activity, Map<String, String> parameters) {
		}
	}

	/**
	 * For example network("one", SilentAdapter.class) yields a name, the nested class's binary
	 * name with '$', and an empty parameters array.
	 */
	static String network(String name, Class<?> adapter) {
		return "{\"name\":\"" + name + "\",\"class\":\"" + adapter.getName() + "\",\"parameters\":[]}";
	}

	final List<String> calls = new CopyOnWriteArrayList<String>();
	final AFMedInterstitialListener listener = new AFMedInterstitialListener() {
		public void interstitialDidChangeNetwork(AFMedInterstitial i, String networkName) { calls.add("network:" + networkName); }
		public void interstitialDidLoadAd(AFMedInterstitial i) { calls.add("loaded"); }
		public void interstitialWillAppear(AFMedInterstitial i) { calls.add("willAppear"); }
		public void interstitialDidAppear(AFMedInterstitial i) { calls.add("didAppear"); }
		public void interstitialDidFailToLoadAd(AFMedInterstitial i, AFAdSDKError error) { calls.add("failed:" + error); }
		public void interstitialWillDisappear(AFMedInterstitial i) { calls.add("willDisappear"); }
		public void interstitialDidDisappear(AFMedInterstitial i) { calls.add("didDisappear"); }
		public void interstitialDidExpire(AFMedInterstitial i) { calls.add("expired"); }
	};

	TestServer server;
	DefaultAFAdSDK sdk;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		adapterCalls.clear();
		server = new TestServer();
		// Each test starts uninitialized; loadErrors relies on this to get LibraryNotInitialized
		// before initialize is called.
		sdk = TestServer.freshSdk();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * A null answer registers nothing, so the placement request gets no answer from the server.
	 * Returns as soon as loading starts, without waiting for any callback.
	 */
	AFMedInterstitial load(String placement, String answer) {
		if (answer != null)
			server.answer("/ws/adunit/api/adPlacements/" + placement, answer);
		AFMedInterstitial interstitial = new AFMedInterstitial(activity, placement);
		interstitial.setListener(listener);
		interstitial.loadAd();
		return interstitial;
	}

	@Test
	public void walksThePlacementNetworksUntilOneLoadsAndPresentsIt() throws Exception {
		sdk.initialize(activity, "KEY");
		AFMedInfo info = new AFMedInfo();
		// Four networks in order: a class that does not exist, String (which is no adapter),
		// FailingAdapter, and LoadingAdapter with an object of parameters.
		server.answer("/ws/adunit/api/adPlacements/p1", "{\"networks\":[{\"name\":\"missing\",\"class\":\"com.example.NoSuchAdapter\"},"
				+ network("wrong", String.class) + "," + network("failing", FailingAdapter.class) + ","
				+ "{\"name\":\"loading\",\"class\":\"" + LoadingAdapter.class.getName() + "\",\"parameters\":{\"zone\":\"7\"}}]}");
		AFMedInterstitial interstitial = new AFMedInterstitial(activity, "p1");
		interstitial.setListener(listener);
		interstitial.setInformation(info);
		interstitial.loadAd();
		waitFor(() -> calls.contains("didAppear"));

		// The first two entries give failure callbacks yet the walk goes on, and no network change
		// is reported for them. network:... appears only for adapters that could be created. The
		// ad is presented right after loaded without the test asking.
		assertEquals(Arrays.asList("failed:AFSDKErrorCodeMediationCustomClassNotFound",
				"failed:AFSDKErrorCodeMediationCustomClassNotConformToInterface", "network:failing", "network:loading",
				"loaded", "willAppear", "didAppear"), calls);
		assertEquals(Arrays.asList("request:{zone=7}", "present"), adapterCalls);
		// The very AFMedInfo set on the interstitial is what the adapter gets back from the
		// listener.
		assertSame(info, LoadingAdapter.info);
		// a birth date never set reaches the adapter as unknown
		assertNull(LoadingAdapter.info.getBirthDate());
		assertTrue(interstitial.isReady());

		// the activity's events reach the current adapter
		AFMedInterstitial.pause();
		AFMedInterstitial.resume();
		assertTrue(interstitial.onBackPressed());
		interstitial.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		interstitial.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		// subList(2, 7) skips the request and present entries; 82 is the value of KEYCODE_MENU.
		assertEquals(Arrays.asList("pause", "resume", "back", "keyDown:82", "keyUp:82"), adapterCalls.subList(2, 7));
		interstitial.destroy();
		AFMedInterstitial.pause();
		// Seven entries remain, so neither destroy nor the pause after it added anything to the
		// adapter log.
		assertEquals(7, adapterCalls.size());
	}

	@Test
	public void customNetworksAreWalkedWithoutAPlacement() throws Exception {
		sdk.initialize(activity, "KEY");
		AFMedInterstitial interstitial = new AFMedInterstitial(activity, "");
		interstitial.setListener(listener);
		interstitial.setCustomNetworksData("{\"networks\":[" + network("custom", LoadingAdapter.class) + "]}");
		interstitial.loadAd();
		waitFor(() -> calls.contains("didAppear"));
		assertEquals(Arrays.asList("network:custom", "loaded", "willAppear", "didAppear"), calls);
		// No placement request reached the server; the networks came only from the custom data.
		assertEquals(0, server.count("adPlacements"));
		interstitial.destroy();
	}

	@Test
	public void timedOutNetworksAreLeftAndTheListIsWalkedOnceMore() throws Exception {
		sdk.initialize(activity, "KEY");
		server.answer("/ws/adunit/api/adPlacements/p2", "{\"networks\":[" + network("one", SilentAdapter.class) + ","
				+ network("two", SilentAdapter.class) + "]}");
		AFMedInterstitial interstitial = new AFMedInterstitial(activity, "p2");
		// Shortens the private per-network wait through reflection, so the silent adapters give up
		// quickly.
		TestServer.setField(interstitial, "m_timeout", 0.2);
		interstitial.setListener(listener);
		interstitial.loadAd();
		waitFor(() -> calls.contains("failed:AFSDKErrorCodeMediationNoAds"));
		// Each silent network is tried twice, in list order, before the single NoAds failure.
		assertEquals(Arrays.asList("network:one", "network:two", "network:one", "network:two",
				"failed:AFSDKErrorCodeMediationNoAds"), calls);
		interstitial.destroy();
	}

	@Test
	public void loadErrors() throws Exception {
		load("p3", null).destroy();
		// The failure still arrives although destroy was called right after loadAd.
		waitFor(() -> calls.size() == 1);
		assertEquals("failed:AFSDKErrorCodeLibraryNotInitialized", calls.get(0));

		sdk.initialize(activity, "KEY");
		load("", null).destroy();
		load("p4", null).destroy();
		load("p5", "not a list").destroy();
		load("p6", "{\"networks\":[]}").destroy();
		waitFor(() -> calls.size() == 5);
		// The two checks made before any request arrive first and in call order.
		assertEquals(Arrays.asList("failed:AFSDKErrorCodeLibraryNotInitialized", "failed:AFSDKErrorCodeMediationAdPlacementIdNotValid"),
				calls.subList(0, 2));
		// p4 has no answer; p5's is no list and p6's list is empty
		calls.sort(null);
		assertEquals(Arrays.asList("failed:AFSDKErrorCodeMediationNoAds", "failed:AFSDKErrorCodeMediationNoAds",
				"failed:AFSDKErrorCodeMediationRequestFailed"), calls.subList(2, 5));
	}

	@Test
	public void theNorvinexAdapterAnswersOnceTheAdsAreLoadedAndShowsTheSushiAd() throws Exception {
		server.answer("/ws/adunit/api/adPlacements/sushi", "{\"networks\":[{\"name\":\"Norvinex\",\"class\":\""
				+ AFNorvinexInterstitialCustomEvent.class.getName() + "\",\"parameters\":{\"type\":\"sushi\"}}]}");
		server.answer("/ws/adunit/api/events", "OK");
		// At this point the ad list has no answer, so the Norvinex adapter waits: after 300 ms of
		// main-looper time only the network change is logged.
		sdk.initialize(activity, "KEY");
		AFMedInterstitial interstitial = load("sushi", null);
		waitFor(() -> calls.contains("network:Norvinex"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Arrays.asList("network:Norvinex"), calls);

		// the ads arrive later: the adapter answers then
		server.answer("/ws/adunit/android/andr_ads_json.php", "{\"ads\":[{\"uid\":5,\"ad_format\":9,\"app\":{\"id\":50,\"title\":\"Fifty\"}}]}");
		// Initializing again once the ad list is answered is what lets the waiting adapter load
		// and present.
		sdk.initialize(activity, "KEY");
		waitFor(() -> calls.contains("didAppear"));
		assertEquals(Arrays.asList("network:Norvinex", "loaded", "willAppear", "didAppear"), calls);
		assertTrue(sdk.isModalAdDisplayingNow());

		// The ad view is taken as the decor view's last child; dismissing it and idling one second
		// lets the disappear callbacks run.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		((AFUraMakiView) decor.getChildAt(decor.getChildCount() - 1)).onAdDismissed(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("willDisappear", "didDisappear"), calls.subList(4, 6));
		assertFalse(sdk.isModalAdDisplayingNow());
		interstitial.destroy();
	}
}
