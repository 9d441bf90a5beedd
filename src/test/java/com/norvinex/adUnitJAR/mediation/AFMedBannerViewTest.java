/*
 * Exercises the mediation banner AFMedBannerView end to end. TestServer serves placements that
 * name their networks by adapter class, and the banner creates those adapters itself, so the test
 * adapters report into static lists. Tests check the order of listener calls, which adapters get
 * destroyed and how often a placement is requested; test mode allows 1 s refresh intervals.
 */
package com.norvinex.adUnitJAR.mediation;

import static com.norvinex.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinex.TestServer;
import com.norvinex.adUnitJAR.sdk.AFAdSDK;

import java.lang.reflect.Field;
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
public class AFMedBannerViewTest {
	/**
	 * Static because the banner builds the adapters from class names, so tests reach them through
	 * these lists; both are cleared in setUp.
	 */
	static final List<String> adapterCalls = new CopyOnWriteArrayList<String>();
	static final List<ViewAdapter> adapters = new CopyOnWriteArrayList<ViewAdapter>();

	/** Answers each request with a text view; records the other calls with its number, and a destroy while its view shows. */
	public static class ViewAdapter implements AFMedBannerViewCustomEvent {
		AFMedBannerViewCustomEventListener listener;
		/**
		 * Field initializers run before the constructor body adds this adapter, so number is its
		 * index in adapters: 0 for the first one created.
		 */
		final int number = adapters.size();
		TextView view;
		public ViewAdapter() { adapters.add(this); }
		/**
		 * Answers at once, inside the request, with a text view showing the "text" parameter.
		 */
		public void requestBannerViewWithSize(Activity activity, Map<String, String> parameters) {
			view = new TextView(activity);
			view.setText(parameters.get("text"));
			listener.didLoadAd(this, view);
		}
		public void setListener(AFMedBannerViewCustomEventListener listener) { this.listener = listener; }
		public void pause() { adapterCalls.add("pause" + number); }
		public void resume() { adapterCalls.add("resume" + number); }
		public void destroy() { adapterCalls.add("destroy" + number + (view != null && view.getParent() != null ? " on screen" : "")); }
	}

	/**
	 * Reports no ad on every request; because it is a ViewAdapter, it is still numbered and
	 * recorded.
	 */
	public static class FailingAdapter extends ViewAdapter {
		@Override
		public void requestBannerViewWithSize(Activity activity, Map<String, String> parameters) {
			listener.didFailToLoadAdWithError(this, AFAdSDK.AFAdSDKError.AFSDKErrorCodeAdvertisingNoAd);
		}
	}

	final List<String> calls = new CopyOnWriteArrayList<String>();
	/**
	 * Records each banner listener call as a short string, with the network name or the error
	 * appended.
	 */
	final AFMedBannerViewListener listener = new AFMedBannerViewListener() {
		public void bannerViewDidChangeNetwork(AFMedBannerView b, String networkName) { calls.add("network:" + networkName); }
		public void bannerViewDidLoadAd(AFMedBannerView b) { calls.add("loaded"); }
		public void bannerViewDidFailToLoadAd(AFMedBannerView b, AFAdSDK.AFAdSDKError error) { calls.add("failed:" + error); }
		public void bannerViewBeginOverlayPresentation(AFMedBannerView b) { calls.add("overlayBegin"); }
		public void bannerViewEndOverlayPresentation(AFMedBannerView b) { calls.add("overlayEnd"); }
	};

	TestServer server;
	Activity activity;
	AFMedBannerView banner;

	@Before
	public void setUp() throws Exception {
		// The static lists outlive each test, so they are emptied first.
		adapterCalls.clear();
		adapters.clear();
		server = new TestServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestServer.freshSdk().initialize(activity, "KEY");
	}

	@After
	public void tearDown() throws Exception {
		banner.destroy();
		server.stop();
		// Test mode is a static flag, so it is reset to keep it from carrying into other tests.
		Field testMode = AFMedBannerView.class.getDeclaredField("m_bTestMode");
		testMode.setAccessible(true);
		testMode.set(null, false);
	}

	void place(String placement, int refreshInterval) {
		// The placement lists the failing adapter first, so every load passes one failure before
		// the text adapter succeeds.
		server.answer("/ws/adunit/api/adPlacements/" + placement, "{\"refreshInterval\":" + refreshInterval + ",\"networks\":["
				+ "{\"name\":\"failing\",\"parameters\":[],\"class\":\"" + FailingAdapter.class.getName() + "\"},"
				+ "{\"name\":\"text\",\"class\":\"" + ViewAdapter.class.getName() + "\",\"parameters\":{\"text\":\"Hello\"}}]}");
		banner = new AFMedBannerView(activity, placement);
		activity.setContentView(banner);
		banner.setListener(listener);
		banner.loadAd();
		waitFor(() -> calls.contains("loaded"));
	}

	@Test
	public void hostsTheLoadedViewAtTheTopAndReplacesItOnTheNextLoad() {
		place("b1", 10);
		// Each network is announced before it is tried, and the failing adapter does not reach
		// bannerViewDidFailToLoadAd when a later one loads.
		assertEquals(Arrays.asList("network:failing", "network:text", "loaded"), calls);
		// below the minimum, the server's interval is raised to 30 s
		assertEquals(30.0, banner.getRefreshInterval(), 0);
		View first = banner.getHostedBannerView();
		assertEquals("Hello", ((TextView) first).getText().toString());
		assertSame(banner, first.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) first.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

		banner.loadAd();
		waitFor(() -> calls.size() == 6);
		assertNull(first.getParent());
		// The new view replaces the old one rather than joining it. Adapters are numbered in
		// creation order: 0 and 1 from the first load, 2 and 3 from the second.
		assertEquals(1, banner.getChildCount());
		// the adapter of the replaced view, once its view is gone, and the failing ones are destroyed
		assertTrue(adapterCalls.containsAll(Arrays.asList("destroy0", "destroy1", "destroy2")));
		// destroying the banner view destroys the adapter of the shown view
		banner.destroy();
		assertEquals("destroy3 on screen", adapterCalls.get(adapterCalls.size() - 1));
	}

	@Test
	public void customNetworksAreWalkedWithoutAPlacementRequestAndAMissingClassIsSkipped() {
		banner = new AFMedBannerView(activity, "b4");
		activity.setContentView(banner);
		banner.setListener(listener);
		// Custom networks take the place of the placement request; the first one names a class
		// that does not exist.
		banner.setCustomNetworksData("{\"networks\":[{\"name\":\"missing\",\"class\":\"com.example.NoSuchAdapter\"},"
				+ "{\"name\":\"text\",\"class\":\"" + ViewAdapter.class.getName() + "\",\"parameters\":{\"text\":\"Custom\"}}]}");
		banner.loadAd();
		waitFor(() -> calls.contains("loaded"));
		// The missing class is reported through the failure callback without any network
		// announcement, and the walk goes on to the next network.
		assertEquals(Arrays.asList("failed:AFSDKErrorCodeMediationCustomClassNotFound", "network:text", "loaded"), calls);
		assertEquals("Custom", ((TextView) banner.getHostedBannerView()).getText().toString());
		assertEquals(0, server.count("adPlacements"));
	}

	@Test
	public void aFailedPlacementRequestIsRetriedAtTheIntervalAndADestroyedViewLoadsNoMore() throws Exception {
		// Test mode lets the server's 1 s interval stand instead of raising it to 30 s.
		AFMedBannerView.enableTestMode();
		place("b5", 1);
		// From here on the placement answers 404.
		server.answer("/ws/adunit/api/adPlacements/b5", (byte[]) null);
		// Three requests: the first load, a refresh that fails, and a retry one interval later.
		waitFor(() -> server.count("adPlacements/b5") == 3);
		assertTrue(calls.contains("failed:AFSDKErrorCodeMediationRequestFailed"));
		banner.destroy();

		// Cleared before placing b6 so that place waits for b6's own "loaded" rather than the one
		// left over from b5.
		calls.clear();
		place("b6", 1);
		calls.clear();
		banner.loadAd();
		// Destroyed right after loadAd: the request still goes out, but nothing may follow it.
		banner.destroy();
		waitFor(() -> server.count("adPlacements/b6") == 2);
		// About 1.5 s of looper time, more than the 1 s interval, shows that no further request
		// and no listener call arrive.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(2, server.count("adPlacements/b6"));
		assertEquals(Arrays.asList(), calls);
	}

	@Test
	public void refreshesAtTheServerIntervalUntilTurnedOff() throws Exception {
		AFMedBannerView.enableTestMode();
		place("b2", 1);
		assertEquals(1.0, banner.getRefreshInterval(), 0);
		waitFor(() -> server.count("adPlacements/b2") == 2);
		waitFor(() -> calls.lastIndexOf("loaded") > 2);

		banner.setRefreshAutomatically(false);
		int requests = server.count("adPlacements/b2");
		Thread.sleep(1500);
		assertEquals(requests, server.count("adPlacements/b2"));
	}

	@Test
	public void overlaysAndPausesHoldTheRefresh() throws Exception {
		AFMedBannerView.enableTestMode();
		place("b3", 1);
		// The text adapter from the first load, which is the last adapter created.
		ViewAdapter current = adapters.get(adapters.size() - 1);
		// The adapter's own listener reports an overlay, which must hold back the refresh for
		// longer than one interval.
		current.listener.bannerViewCustomEventBeginOverlayPresentation(current);
		Thread.sleep(1500);
		assertEquals(1, server.count("adPlacements/b3"));
		current.listener.bannerViewCustomEventEndOverlayPresentation(current);
		// The overlay calls follow network:failing, network:text and loaded at indexes 0 to 2.
		assertEquals(Arrays.asList("overlayBegin", "overlayEnd"), calls.subList(3, 5));
		// Ending the overlay lets the refresh run: one more request and three more calls.
		waitFor(() -> server.count("adPlacements/b3") == 2 && calls.size() == 8);

		// A static pause, which also reaches the current adapter; the adapter is taken again
		// because the refresh created a new one.
		AFMedBannerView.pause();
		current = adapters.get(adapters.size() - 1);
		int requests = server.count("adPlacements/b3");
		Thread.sleep(1500);
		assertEquals(requests, server.count("adPlacements/b3"));
		AFMedBannerView.resume();
		assertTrue(adapterCalls.containsAll(Arrays.asList("pause" + current.number, "resume" + current.number)));
		// Resuming restarts the refresh, which brings exactly one more request.
		waitFor(() -> server.count("adPlacements/b3") == requests + 1);
	}
}
