/*
 * Drives the full-screen modal ad view AFUraMakiView through a real SDK against TestServer. Every
 * test starts with one JSON ad loaded and the view already shown and ready. Native graphics mode
 * lets frame() draw real pixels, and the main looper is advanced by hand to play animations and
 * run posted work. Tests read the view's private state by reflection and check server requests,
 * delegate events, window flags and the store intent that gets started.
 */
package com.norvinex.adUnitJAR.display;

import static com.norvinex.TestServer.getField;
import static com.norvinex.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norvinex.RecordingDelegate;
import com.norvinex.TestServer;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKModalType;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;
import com.norvinex.adUnitJAR.utils.AFUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AFUraMakiViewTest {
	/**
	 * The single ad: its uid 11 and app id 101 come back as campaign_id and target_app_id in the
	 * tracked click, and its package name appears in the store link.
	 */
	static final String AD = "{\"uid\":11,\"ad_format\":9,\"icon_url\":\"http://adunit.example/img/icon.png\","
			+ "\"screenshot_url\":\"http://adunit.example/img/shot.png\",\"app\":{\"id\":101,\"title\":\"Alpha Quest\","
			+ "\"category\":\"Games\",\"tagline\":\"Play it now\",\"price\":\"0\",\"package\":\"com.example.alpha\",\"rating\":\"4.5\"}}";

	TestServer server;
	DefaultAFAdSDK sdk;
	RecordingDelegate delegate = new RecordingDelegate();
	Activity activity;
	AFUraMakiView view;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		server.answer("/ws/adunit/android/andr_ads_json.php", "{\"ads\":[" + AD + "]}");
		// The icon and the screenshot are solid-colour PNGs of different sizes.
		server.answer("/img/icon.png", TestServer.png(64, 64, 0xFF2060E0)).answer("/img/shot.png", TestServer.png(90, 160, 0xFF30A030));
		server.answer("/ws/adunit/api/events", "OK");
		sdk = TestServer.freshSdk();
		sdk.setEventsDelegate(delegate);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Registers an accelerometer so the view has a sensor to listen to for tilt.
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		sdk.initialize(activity, "KEY");
		// Waits for the ad list to finish loading before the ad is shown.
		waitFor(() -> sdk.areAdsLoaded());
		view = show();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	AFUraMakiView show() throws Exception {
		sdk.requestModalAd(AFAdSDKModalType.AFAdSDKModalTypeSushi, activity);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The ad view is taken to be the newest child of the decor view.
		AFUraMakiView adView = (AFUraMakiView) decor.getChildAt(decor.getChildCount() - 1);
		// Polls the private m_bReady flag, running the main looper between checks, before any test
		// uses the view.
		waitFor(() -> Boolean.TRUE.equals(field(adView, "m_bReady")));
		return adView;
	}

	/**
	 * Wraps getField without checked exceptions so it can be called inside waitFor lambdas.
	 */
	static Object field(Object target, String name) {
		try {
			return getField(target, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	Bitmap frame() {
		// Drawing the view into a bitmap of its own size gives pixels to compare and runs onDraw,
		// which the tests rely on to update the view's state.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	void playStartAnimations() {
		// 1.6 s of looper time covers the start animations, and the frame drawn after them lets
		// the view mark them as played.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		frame();
		assertTrue((Boolean) field(view, "m_bStartupAnimsPlayed"));
	}

	void touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A tap is a down and an up at the same point 50 ms apart, followed by 1 s of looper time
		// for its effects to run.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void coversTheWindowAndPlaysItsStartAnimations() {
		// Showing the ad hides the status bar and the action bar, and the last two delegate events
		// are preDisplay then displayed.
		assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertFalse(activity.getActionBar().isShowing());
		assertEquals(Arrays.asList("preDisplay", "displayed"), delegate.events.subList(delegate.events.size() - 2, delegate.events.size()));

		Bitmap first = frame();
		// Copied, so a later in-place change to the view's rectangle cannot alter the start value.
		RectF grabAtStart = new RectF((RectF) field(view, "m_rcAppScreenGrab"));
		Rect button = (Rect) field(view, "m_rcActionButton");
		playStartAnimations();
		Bitmap last = frame();
		RectF grabAtEnd = (RectF) field(view, "m_rcAppScreenGrab");

		// the host's screen grab shrinks from the whole view to a thumbnail
		assertTrue(grabAtStart.width() > view.getWidth() * 0.9f);
		assertTrue(grabAtEnd.width() < view.getWidth() / 2);
		// the action button fades in
		assertNotEquals(first.getPixel(button.centerX(), button.top + 2), last.getPixel(button.centerX(), button.top + 2));
	}

	@Test
	public void theActionButtonTracksTheClickAndOpensTheStore() throws Exception {
		playStartAnimations();
		Rect button = (Rect) field(view, "m_rcActionButton");
		touch(button.centerX(), button.centerY());

		// Exactly one click event (type 101) carrying the ad's app id, uid and format, and one
		// event of type 107, must reach the server.
		waitFor(() -> server.count("events?type=101&", "target_app_id=101", "campaign_id=11", "ad_format=9") == 1
				&& server.count("events?type=107&") == 1);
		assertTrue(delegate.events.containsAll(Arrays.asList("leave", "preDismiss", "dismissed")));
		Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
		// The store opens with a market link for the ad's package plus a referrer.
		assertTrue(store.getDataString().startsWith("market://details?id=com.example.alpha&referrer="));
		assertNull(view.getParent());
		assertFalse(sdk.isModalAdDisplayingNow());

		// the install was recorded: once the app is there, its ad is no longer shown
		android.content.pm.PackageInfo alpha = new android.content.pm.PackageInfo();
		alpha.packageName = "com.example.alpha";
		shadowOf(activity.getPackageManager()).installPackage(alpha);
		assertFalse(sdk.isAModalAdOfTypeAvailable(AFAdSDKModalType.AFAdSDKModalTypeSushi));
	}

	@Test
	public void backAndTheScreenGrabCloseByUserAndGiveTheWindowBack() throws Exception {
		// One frame is drawn so that Back is tried after drawing has begun but before the
		// animations end.
		frame();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// before the start animations end, Back is consumed and ignored
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertTrue(sdk.isModalAdDisplayingNow());

		playStartAnimations();
		// This time Back goes through the activity, as a real key press would.
		activity.dispatchKeyEvent(back);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(view.getParent());
		assertFalse(sdk.isModalAdDisplayingNow());
		assertEquals(Arrays.asList("preDismiss", "dismissed"), delegate.events.subList(delegate.events.size() - 2, delegate.events.size()));
		// Closing gives the window back: the fullscreen flag is cleared and the action bar shows
		// again.
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(activity.getActionBar().isShowing());

		// A second ad is shown and then closed by tapping the host's screen-grab thumbnail.
		view = show();
		playStartAnimations();
		RectF grab = (RectF) field(view, "m_rcAppScreenGrab");
		touch(grab.centerX(), grab.centerY());
		assertNull(view.getParent());
		// Both closes by the user, Back and the grab tap, send one event of type 102 each.
		waitFor(() -> server.count("events?type=102&") == 2);
	}

	@Test
	public void touchesBeforeTheFirstFrameAndDrawsWithoutABackgroundAreIgnored() throws Exception {
		// No frame has been drawn in this test, so this tap comes before the first frame.
		touch(view.getWidth() / 2f, view.getHeight() / 2f);
		assertTrue(sdk.isModalAdDisplayingNow());
		assertNotNull(view.getParent());

		// With no background image, a drawn frame does not count as the first frame.
		TestServer.setField(view, "m_backgroundImage", null);
		frame();
		assertFalse((Boolean) field(view, "m_bFirstFrameDrawn"));
	}

	@Test
	public void theBackgroundFollowsTheAccelerometerWhileNotPaused() {
		SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		float before = (Float) field(view, "m_tilt");
		// A reading of x = 5, y = 0, z = 9.8 m/s² must raise m_tilt.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 5f, 0f, 9.8f }).build());
		float after = (Float) field(view, "m_tilt");
		assertTrue(after > before);

		// Pausing unregisters the view as a sensor listener and resets the tilt to 0; resuming
		// registers it again.
		view.pause();
		assertFalse(shadowOf(sensorManager).hasListener(view));
		assertEquals(0f, (Float) field(view, "m_tilt"), 0);
		view.resume();
		assertTrue(shadowOf(sensorManager).hasListener(view));
	}

	@Test
	public void bitmapHelpers() {
		// transparent edges and black rows on top around a red and blue picture
		Bitmap inner = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The filled area is columns 3 to 32 and rows 0 to 24: rows 0 to 4 are black, then columns
		// 3 to 9 are red and 10 to 32 blue, and everything else stays transparent.
		for (int y = 0; y < 25; y++)
			for (int x = 3; x < 33; x++)
				inner.setPixel(x, y, y < 5 ? Color.BLACK : x < 10 ? Color.RED : Color.BLUE);
		// Cutting away the transparent border and the black rows leaves 30 × 20 pixels, with red
		// in columns 0 to 6.
		Bitmap cut = AFUtils.fixBitmapEdges(inner);
		assertEquals(30, cut.getWidth());
		assertEquals(20, cut.getHeight());
		assertEquals(Color.RED, cut.getPixel(0, 0));

		// Blue covers 23 × 20 pixels against 7 × 20 red, so the dominant hue is blue's 240°.
		float[] hsv = AFUtils.getDominantBitmapColor(inner);
		assertEquals(240f, hsv[0], 0.5f);

		// A radius-2 blur keeps the size; column 7, the first blue column, picks up red from its
		// neighbours, while column 20 stays pure blue.
		Bitmap blurred = AFUtils.blurBitmap(cut, 2);
		assertEquals(30, blurred.getWidth());
		assertEquals(20, blurred.getHeight());
		int edge = blurred.getPixel(7, 10);
		assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);
		assertEquals(Color.BLUE, blurred.getPixel(20, 10));
		// phone_front.png must load as a packaged bitmap.
		assertNotNull(AFUtils.loadStaticBitmap(activity, "phone_front.png"));
	}
}
