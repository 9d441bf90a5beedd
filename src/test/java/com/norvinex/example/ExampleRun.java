/*
 * Sets up ExampleActivity and polls until the SDK reports a modal ad on screen. It then draws the
 * window's decor view into a bitmap and writes it as a PNG. Finally it sends Back, polls until the
 * ad is gone, and pauses, stops and destroys the activity.
 */
package com.norvinex.example;

import static com.norvinex.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example app with Robolectric as its host, against the ad server of the http proxy
 * (the stand-in of stubs/): waits for the Sushi ad, saves a picture of the window to
 * target/example-ad.png, presses Back and waits for the ad to go.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		// SDK and framework log lines go to standard output alongside the test's own prints.
		ShadowLog.stream = System.out;
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity activity = controller.get();
		AFAdSDK sdk = AFSDKFactory.getAFAdSDK();
		waitFor(() -> sdk.isModalAdDisplayingNow());
		// The real sleep gives other threads time to work. idleFor then runs the main-looper tasks
		// due within the next 1600 ms of simulated time, so posted UI work is done before the
		// picture is taken.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

		View window = activity.getWindow().getDecorView();
		// The decor view must already have a nonzero size, since createBitmap throws
		// IllegalArgumentException for a zero width or height.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The target folder must already exist, or FileOutputStream throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream("target/example-ad.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("example: picture of the ad in target/example-ad.png");

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> !sdk.isModalAdDisplayingNow());
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("example: the ad is gone");
		controller.pause().stop().destroy();
	}
}
