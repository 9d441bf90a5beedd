/*
 * Shows a full-screen ad for another app over a copy of the host activity's own content. That copy
 * shrinks into a corner thumbnail while the ad panel is drawn over a category background that
 * slides with device tilt. The panel holds a framed screenshot, the icon, name, category, tagline,
 * star rating, price and a call-to-action button. The constructor gathers ad data and bitmaps,
 * hides the status and action bars, starts a thread that tints the background from the icon's
 * dominant colour and flags the view ready, then registers for accelerometer updates.
 * onSensorChanged smooths readings, onAccelerometerChanged turns them into a background offset,
 * and onSizeChanged records the geometry onDraw lays out from. Touches open the store through
 * performClick or dismiss through onAdDismissed, which fades the view out and then calls finish to
 * release the sensor, restore the window and report dismissal.
 */
package com.norvinex.adUnitJAR.display;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAdDisplayEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;
import com.norvinex.adUnitJAR.utils.AFUtils;
import com.norvinex.appbooster.jar.af_Log;

import java.util.HashMap;
import java.util.List;

/**
 * Full-screen ad view, which is also its own accelerometer listener. It needs an Activity context:
 * the window, the action bar, UI-thread posts and the root-view capture all cast the context to
 * Activity, and the cast used for window setup sits outside any try block.
 */
public class AFUraMakiView extends View implements SensorEventListener
{
	/**
	 * Tag passed to every af_Log call in this class.
	 */
	private static final String CLASS_TAG = "AFAdSDK.AFUraMakiView";

	/**
	 * Weight of each new accelerometer sample in lowPass: 0.2 moves the smoothed value a fifth of
	 * the way toward the new reading.
	 */
	private static final float ACCELEROMETER_ALPHA = 0.2f;

	/**
	 * Horizontal parallax span of the background in pixels, used until onSizeChanged widens it for
	 * wide views.
	 */
	private static final int DEFAULT_TILT_RANGE = 50;

	/**
	 * When true, finish clears the fullscreen flag the constructor set, provided the window was
	 * not fullscreen before.
	 */
	private static final boolean HIDE_STATUS_BAR = true;

	/**
	 * Orientation of the display relative to the device's axes, worked out in
	 * onAccelerometerChanged to choose which accelerometer axis means sideways tilt.
	 */
	private enum AFUraMakiOrientation
	{
		URAMAKI_PORTRAIT,
		URAMAKI_LANDSCAPE,
		URAMAKI_REVERSE_PORTRAIT,
		URAMAKI_REVERSE_LANDSCAPE
	}

	/**
	 * Current tilt span; onSizeChanged sets it to 80 for views at least 1000 pixels wide,
	 * otherwise 50.
	 */
	private int m_nTiltRange = DEFAULT_TILT_RANGE;
	/**
	 * Background offset in pixels, mapped into [0, m_nTiltRange] by onAccelerometerChanged and
	 * clamped again in onDraw. It is 0 after construction and after pause.
	 */
	private float m_tilt = 0;

	private long m_nAdAppId;
	private String m_strAdAppName;
	private String m_strAdAppCategory;
	private String m_strAdAppDetails;
	private String m_strAdAppPackageName;
	private String m_strAdAppPrice;
	private double m_userRating;
	private boolean m_bIsFreeApp;
	private long m_nCampaignId;

	/**
	 * Ad screenshot drawable; a bundled default image is used when no screenshot bitmap is passed
	 * in.
	 */
	private BitmapDrawable m_screenshotImage;
	private BitmapDrawable m_iconImage;
	/**
	 * Screenshot shrunk to 50x50 and blurred, then stretched behind the ad panel as its backdrop.
	 */
	private BitmapDrawable m_blurredImage;
	/**
	 * True only when a passed screenshot is wider than tall; it selects the rotated phone-frame
	 * layout in onDraw.
	 */
	private boolean m_bAdIsLandscape;

	private Paint m_backgroundPaint;
	private Paint m_blurOverlayPaint;
	private Paint m_imagePaint;
	private BitmapDrawable m_backgroundImage;
	private BitmapDrawable m_adBadgeImage;
	private BitmapDrawable m_starsImage;
	private BitmapDrawable m_deviceImage;

	/**
	 * HSV of the icon's dominant colour, written by the colour thread. onDraw uses its hue for the
	 * button colours, and onDraw only gets that far after the same thread has set m_bReady.
	 */
	private float[] m_iconDominantHSV;
	/**
	 * Pressed state of the call-to-action button. setActionButtonState switches it on the UI
	 * thread, and onDraw reads it to pick the paint.
	 */
	private boolean m_bActionButtonPushed;
	/**
	 * On-screen rectangle of the app thumbnail as drawn in the last frame. It stays null until the
	 * first full frame, so touches before then are ignored.
	 */
	private RectF m_rcAppScreenGrab;

	private Paint m_iconContainerPaint;
	private Paint m_actionButtonNormalPaint;
	private Paint m_actionButtonPushedPaint;
	private TextPaint m_actionButtonTextPaint;
	private Paint m_appPriceBgPaint;
	private TextPaint m_appNameTextPaint;
	private TextPaint m_appCategoryTextPaint;
	private TextPaint m_appDetailsTextPaint;
	private TextPaint m_appPriceTextPaint;

	/**
	 * Nominal blur strength, which the constructor converts to the integer radius passed to
	 * AFUtils.blurBitmap.
	 */
	private float m_fBlurRadius;

	private Typeface m_normalTypeface;
	private Typeface m_boldItalicCondensedTypeface;
	private Typeface m_blackTypeface;

	/**
	 * Set once by the colour thread; onDraw draws nothing until it is true.
	 */
	private boolean m_bReady;
	/**
	 * Lets onAdDismissed track the dismissal and start the fade-out only once.
	 */
	private boolean m_bClosing;
	/**
	 * Set by finish; once it is true, onDraw stops drawing.
	 */
	private boolean m_bFinished;

	/**
	 * Smoothed accelerometer values. Null means the next sample seeds the filter directly (see
	 * lowPass); onSizeChanged resets it to null.
	 */
	private float[] m_accelVals;

	/**
	 * Uptime at which the colour thread marked the view ready; the startup animations in onDraw
	 * are timed from it.
	 */
	private long m_nStartSysTime;

	/**
	 * Whether this view is registered with the sensor manager, so pause, resume and finish only
	 * register or unregister when needed.
	 */
	private boolean m_bListeningToSensor;

	/**
	 * True when the window was not fullscreen before the constructor set the flag, which tells
	 * finish to clear the flag again.
	 */
	private boolean m_bStatusBarHidden;
	/**
	 * True when an action bar was showing before the constructor hid it, which tells finish to
	 * show it again.
	 */
	private boolean m_bActionBarHidden;

	/**
	 * Layout mode chosen in onSizeChanged from the visible area: true when its width is at least
	 * its height.
	 */
	private boolean m_bLandscapeDevice;
	/**
	 * Set by onSizeChanged; onDraw waits for it because all layout derives from the view size.
	 */
	private boolean m_bSizeKnown;

	/**
	 * Becomes true on the frame drawn at or after 1500 ms. After that the back key dismisses and
	 * the redraw loop stops.
	 */
	private boolean m_bStartupAnimsPlayed;
	/**
	 * Only used to log the time of the first drawn frame, once.
	 */
	private boolean m_bFirstFrameDrawn;

	/**
	 * Action button rectangle. It is nulled on every size change so the next onDraw recomputes it
	 * together with the button colours and all text sizes.
	 */
	private Rect m_rcActionButton;
	/**
	 * Visible on-screen rectangle from onSizeChanged, with a fixed 20 pixels taken off the height.
	 * m_nViewY offsets the thumbnail's start position, and m_nViewWidth scales the close margin in
	 * onTouchEvent.
	 */
	private int m_nViewX;
	private int m_nViewY;
	private int m_nViewWidth;
	private int m_nViewHeight;

	/**
	 * Copy of the host activity's root view, taken before this view is shown. It is drawn as the
	 * shrinking thumbnail and recycled in finish.
	 */
	private Bitmap m_appBitmap;
	/**
	 * The host application's own launcher icon, faded in beside the thumbnail.
	 */
	private Bitmap m_appIconBitmap;

	/**
	 * Full view size from onSizeChanged; nearly every layout proportion in onDraw is taken from
	 * it.
	 */
	private int m_nTotalViewWidth;
	private int m_nTotalViewHeight;

	/**
	 * Receives the click and dismiss tracking events and the final finished notification.
	 */
	private AFAdSDKPrivateAdDisplayEvents m_adDisplayEvents;

	private Context m_context;

	/**
	 * Gathers everything onDraw needs, then leaves readiness to the colour thread. Null strings
	 * from the ad become empty, and a missing screenshot or icon falls back to bundled images.
	 * Failures capturing the app or its icon are only logged: a null capture stops onDraw from
	 * drawing anything, while a null host icon only skips that icon.
	 */
	@TargetApi(11)
	public AFUraMakiView(Context context, Ad ad, Bitmap adIconBitmap, Bitmap adScreenshotBitmap,
			AFAdSDKPrivateAdDisplayEvents adDisplayEvents)
	{
		super(context);

		af_Log.p(CLASS_TAG, "begin AFUraMakiView constructor: " + System.currentTimeMillis());

		m_context = context;
		m_adDisplayEvents = adDisplayEvents;

		// The app id and campaign id go into every tracking call and store launch made later.
		m_nAdAppId = ad.getApp().getId();
		m_nCampaignId = ad.getUid();

		try {
			// The root view's drawing cache is enabled only around the capture, so m_appBitmap
			// holds the activity's content as currently drawn.
			View rootView = ((Activity) context).getWindow().getDecorView().getRootView();
			rootView.setDrawingCacheEnabled(true);
			m_appBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
			rootView.setDrawingCacheEnabled(false);
			af_Log.d(CLASS_TAG, "app bitmap is " + m_appBitmap.getWidth() + " x " + m_appBitmap.getHeight() + " pixels");
		} catch (Exception e) {
			af_Log.d(CLASS_TAG, "exception getting app bitmap: " + e.toString());
			e.printStackTrace();
		}

		af_Log.p(CLASS_TAG, "AFUraMakiView constructor after getting app bitmap: " + System.currentTimeMillis());

		try {
			// Decodes the host app's launcher icon from the resource id in its ApplicationInfo.
			int iconResourceId = context.getApplicationInfo().icon;
			m_appIconBitmap = BitmapFactory.decodeResource(context.getResources(), iconResourceId);
		} catch (Exception e) {
			af_Log.d(CLASS_TAG, "exception getting app icon: " + e.toString());
			e.printStackTrace();
		}

		// The view takes focus so it receives the back key in onKeyUp.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		Window appWindow = ((Activity) m_context).getWindow();
		// Both branches set the fullscreen flag the same way; only the Jelly Bean and later branch
		// also hides the action bar.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// Recorded before the flag is set: true means the window was not fullscreen yet, so
			// finish must undo the flag.
			m_bStatusBarHidden = ((appWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
			appWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			m_bStatusBarHidden = ((appWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
			appWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			ActionBar actionBar = ((Activity) m_context).getActionBar();
			if (actionBar != null) {
				// True only when the bar was visible, so finish shows it again only in that case.
				m_bActionBarHidden = actionBar.isShowing();
				actionBar.hide();
			}
		}

		m_strAdAppName = ad.getApp().getDisplayableTitle();
		if (m_strAdAppName == null)
			m_strAdAppName = "";

		m_strAdAppCategory = ad.getApp().getCategory();
		if (m_strAdAppCategory == null)
			m_strAdAppCategory = "";

		m_strAdAppDetails = ad.getApp().getTagline();
		if (m_strAdAppDetails == null)
			m_strAdAppDetails = "";

		m_strAdAppPrice = ad.getApp().getPrice();
		m_bIsFreeApp = false;
		// A null price or the text "0" marks the app as free. The price label then shows
		// AFUtils.getFreePriceText, and AFUtils.getActionButtonText is called with true.
		if (m_strAdAppPrice == null || m_strAdAppPrice.equalsIgnoreCase("0")) {
			m_strAdAppPrice = AFUtils.getFreePriceText();
			m_bIsFreeApp = true;
		}

		m_strAdAppPackageName = ad.getApp().getPkgName();

		m_userRating = 0;
		// The average user rating takes precedence over the plain rating. A missing or unparsable
		// value leaves 0, which the floor below raises to 4.
		String userRating = ad.getApp().getAverageUserRating();
		if (userRating == null)
			userRating = ad.getApp().getRating();
		if (userRating != null) {
			try {
				m_userRating = Double.parseDouble(userRating);
			} catch (Exception e) {
			}
		}
		af_Log.d(CLASS_TAG, "user rating: " + m_userRating);
		// never show less than 4 stars
		if (m_userRating < 4.0)
			m_userRating = 4.0;

		// Left without a colour filter here; the colour thread later adds the icon-based tint used
		// when drawing the background image.
		m_backgroundPaint = new Paint();

		m_imagePaint = new Paint();
		m_imagePaint.setColor(0xFFFFFFFF);
		m_imagePaint.setAntiAlias(true);
		m_imagePaint.setFilterBitmap(true);

		// Translucent white drawn over the blurred backdrop to lighten it.
		m_blurOverlayPaint = new Paint();
		m_blurOverlayPaint.setColor(0x2CFFFFFF);

		m_iconContainerPaint = new Paint();
		m_iconContainerPaint.setColor(0xFF32323A);
		m_iconContainerPaint.setAntiAlias(true);

		m_actionButtonNormalPaint = new Paint();
		m_actionButtonNormalPaint.setAntiAlias(true);
		m_actionButtonPushedPaint = new Paint();
		m_actionButtonPushedPaint.setAntiAlias(true);

		m_actionButtonTextPaint = new TextPaint();
		m_actionButtonTextPaint.setColor(0xFFFFFFFF);
		m_actionButtonTextPaint.setAntiAlias(true);

		m_appPriceBgPaint = new Paint();
		m_appPriceBgPaint.setColor(0xFF178CFE);
		m_appPriceBgPaint.setAntiAlias(true);

		m_appNameTextPaint = new TextPaint();
		m_appNameTextPaint.setColor(0xFFFFFFFF);
		m_appNameTextPaint.setAntiAlias(true);
		m_appCategoryTextPaint = new TextPaint();
		m_appCategoryTextPaint.setColor(0xFFFFFFFF);
		m_appCategoryTextPaint.setAntiAlias(true);
		m_appDetailsTextPaint = new TextPaint();
		m_appDetailsTextPaint.setColor(0xFFCBCBCB);
		m_appDetailsTextPaint.setAntiAlias(true);
		m_appPriceTextPaint = new TextPaint();
		m_appPriceTextPaint.setColor(0xFFFFFFFF);
		m_appPriceTextPaint.setAntiAlias(true);

		// The app's category maps to a background name, and the loader is given that name plus
		// ".jpg".
		String categoryCode = AFUtils.getAppCategoryCode(ad.getApp());
		String categoryBackground = AFUtils.getAppCategoryBackground(categoryCode);
		af_Log.d(CLASS_TAG, "app category: " + ad.getApp().getCategory() + ", code: " + categoryCode + ", background: "
				+ categoryBackground);
		m_backgroundImage = AFUtils.loadStaticBitmap(context, categoryBackground + ".jpg");
		m_adBadgeImage = AFUtils.loadStaticBitmap(context, "adbadgedark.png");
		m_starsImage = AFUtils.loadStaticBitmap(context, "stars.png");

		// A passed screenshot goes through AFUtils.fixBitmapEdges; otherwise the bundled default
		// screenshot is loaded.
		if (adScreenshotBitmap != null) {
			af_Log.d(CLASS_TAG, "Screenshot: " + adScreenshotBitmap.getWidth() + "x" + adScreenshotBitmap.getHeight());
			m_screenshotImage = new BitmapDrawable(context.getResources(), AFUtils.fixBitmapEdges(adScreenshotBitmap));
		} else {
			m_screenshotImage = AFUtils.loadStaticBitmap(context, "default_screenshot.jpeg");
		}
		// Filtering and antialiasing smooth the screenshot when setBounds scales it or the polygon
		// matrix warps it.
		m_screenshotImage.setFilterBitmap(true);
		m_screenshotImage.setAntiAlias(true);

		// The ad icon bitmap is used as passed, with a bundled default icon when it is null.
		if (adIconBitmap != null)
			m_iconImage = new BitmapDrawable(context.getResources(), adIconBitmap);
		else
			m_iconImage = AFUtils.loadStaticBitmap(context, "default_icon.png");

		// Phone frame image drawn around the screenshot in both layouts.
		m_deviceImage = AFUtils.loadStaticBitmap(m_context, "phone_front.png");

		// Decided from the passed bitmap, not the fallback image, so the default screenshot always
		// uses the portrait layout.
		if (adScreenshotBitmap != null)
			m_bAdIsLandscape = adScreenshotBitmap.getWidth() > adScreenshotBitmap.getHeight();
		else
			m_bAdIsLandscape = false;

		af_Log.p(CLASS_TAG, "AFUraMakiView constructor after loading bitmaps: " + System.currentTimeMillis());

		m_fBlurRadius = 30;
		if (m_screenshotImage != null) {
			// Blurring a 50x50 copy means the blur touches 2500 pixels whatever the screenshot's
			// size. The radius is (30 + 14) / 15 = 2.93, truncated to 2, which is the ceiling of
			// 30 / 15.
			Bitmap bitmap = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 50, 50, true);
			bitmap = AFUtils.blurBitmap(bitmap, (int) ((m_fBlurRadius + 14) / 15));
			m_blurredImage = new BitmapDrawable(m_context.getResources(), bitmap);
		}

		af_Log.p(CLASS_TAG, "AFUraMakiView constructor after blurring background: " + System.currentTimeMillis());

		// A typeface that fails to load leaves the matching paints on their default face, as the
		// null checks below show.
		m_normalTypeface = AFUtils.loadStaticTypeface(context, "affont.ttf");
		m_boldItalicCondensedTypeface = AFUtils.loadStaticTypeface(context, "affontbolditaliccondensed.ttf");
		m_blackTypeface = AFUtils.loadStaticTypeface(context, "affontblack.ttf");

		af_Log.p(CLASS_TAG, "AFUraMakiView constructor after loading typefaces: " + System.currentTimeMillis());

		if (m_normalTypeface != null) {
			m_appNameTextPaint.setTypeface(m_normalTypeface);
			m_appCategoryTextPaint.setTypeface(m_normalTypeface);
			m_appDetailsTextPaint.setTypeface(m_normalTypeface);
			m_appPriceTextPaint.setTypeface(m_normalTypeface);
		}
		if (m_blackTypeface != null)
			m_actionButtonTextPaint.setTypeface(m_blackTypeface);

		// The dominant-colour scan runs off the UI thread. Until it finishes, m_bReady stays false
		// and onDraw returns without drawing.
		Thread colourThread = new Thread() {
			@Override
			public void run()
			{
				af_Log.p(CLASS_TAG,
						"AFUraMakiView constructor before AFUtils.getDominantBitmapColor: "
								+ System.currentTimeMillis());

				// The brightness is forced to 0.6 so the tint is equally dark for every icon,
				// while hue and saturation follow the icon.
				m_iconDominantHSV = AFUtils.getDominantBitmapColor(m_iconImage.getBitmap());
				m_iconDominantHSV[2] = 0.6f;
				// LightingColorFilter multiplies each background channel by the tint's channel
				// over 255 and adds 1, recolouring the category image toward the icon's colour.
				m_backgroundPaint.setColorFilter(new LightingColorFilter(Color.HSVToColor(m_iconDominantHSV), 1));

				af_Log.p(CLASS_TAG, "AFUraMakiView constructor after AFUtils.getDominantBitmapColor: "
						+ System.currentTimeMillis());

				// Taken on the view's monitor, the same one onDraw checks m_bReady under. The
				// start time is set together with the flag, so the animation clock starts when
				// drawing becomes possible.
				synchronized (AFUraMakiView.this) {
					// start animations now that resources are ready
					m_nStartSysTime = SystemClock.uptimeMillis();

					m_bReady = true;

					((Activity) m_context).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Posted to the UI thread because this code runs on the colour thread.
							invalidate();
						}
					});
				}
			}
		};
		colourThread.start();

		// track ad display events
		AFAdSDKEventsDelegate adEventsDelegate = AFSDKFactory.getAFAdSDK().getEventsDelegate();
		// Pre-display goes to the main delegate when one is set and to every listed delegate, then
		// event 10 is reported to the native side. Dismissal, pre-dismiss and leave-application
		// notices elsewhere follow the same pattern with 13, 12 and 14.
		if (adEventsDelegate != null)
			adEventsDelegate.onModalAdPreDisplay();
		List<AFAdSDKEventsDelegate> adEventsDelegateList = ((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK())
				.getEventsDelegateList();
		for (AFAdSDKEventsDelegate curDelegate : adEventsDelegateList)
			curDelegate.onModalAdPreDisplay();
		((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(10);

		m_tilt = 0;
		try
		{
			SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			// SENSOR_DELAY_GAME delivers frequent samples for smooth parallax. If registration
			// throws, the flag stays false and a later resume tries again.
			sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			m_bListeningToSensor = true;
		}
		catch (Exception e)
		{
			af_Log.d(CLASS_TAG, "exception registering to accelerometer: " + e.toString());
		}

		af_Log.p(CLASS_TAG, "end AFUraMakiView constructor: " + System.currentTimeMillis());
	}

	/**
	 * Tears the ad down after the fade-out. The sensor is released under the view's lock, and
	 * m_bFinished is set before the capture is recycled and nulled; onDraw checks both before
	 * drawing. Then the view leaves its parent, dismissal is reported to the delegates and the
	 * display-events owner, and the window flags and action bar are restored.
	 */
	@TargetApi(11)
	public void finish()
	{
		// The parent is read up front, and the view is removed before the dismissal events are
		// sent.
		ViewGroup parent = (ViewGroup) getParent();

		AFAdSDKEventsDelegate adEventsDelegate = AFSDKFactory.getAFAdSDK().getEventsDelegate();

		synchronized (this) {
			// release sensors
			if (m_bListeningToSensor && m_context != null) {
				try {
					SensorManager sm = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);
					sm.unregisterListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
					m_bListeningToSensor = false;
				} catch (Exception e) {
					af_Log.d(CLASS_TAG, "exception unregistering from accelerometer: " + e.toString());
				}
			}
		}

		m_bFinished = true;

		if (m_appBitmap != null) {
			af_Log.d(CLASS_TAG, "recycle app bitmap");
			m_appBitmap.recycle();
			m_appBitmap = null;
		}

		if (parent != null)
			parent.removeView(this);

		// send ad closed event
		if (adEventsDelegate != null)
			adEventsDelegate.onModalAdDismissed();
		List<AFAdSDKEventsDelegate> adEventsDelegateList = ((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK())
				.getEventsDelegateList();
		for (AFAdSDKEventsDelegate curDelegate : adEventsDelegateList)
			curDelegate.onModalAdDismissed();
		((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(13);

		// The display-events owner is told the modal ad finished, with the id of the advertised
		// app.
		m_adDisplayEvents.onModalAdFinished(m_nAdAppId);

		Window appWindow = ((Activity) m_context).getWindow();
		// The fullscreen flag is cleared only if the constructor was the one to set it; on the
		// newer branch the action bar is shown again only if it was hidden here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			if (HIDE_STATUS_BAR && m_bStatusBarHidden)
				appWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			if (HIDE_STATUS_BAR && m_bStatusBarHidden)
				appWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (m_bActionBarHidden) {
				ActionBar actionBar = ((Activity) m_context).getActionBar();
				actionBar.show();
			}
		}
	}

	/**
	 * Releases the accelerometer while the host is paused and keeps m_accelVals, so filtering
	 * continues from the old values after resume.
	 */
	public void pause()
	{
		synchronized (this) {
			// release sensors
			if (m_bListeningToSensor && m_context != null) {
				try {
					SensorManager sm = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);
					sm.unregisterListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
					m_bListeningToSensor = false;
					// A zero offset means the next frame draws the background unshifted, and the
					// first reading after resume is compared against zero.
					m_tilt = 0;
				} catch (Exception e) {
					af_Log.d(CLASS_TAG, "exception unregistering from accelerometer: " + e.toString());
				}
			}
		}
	}

	/**
	 * Registers the accelerometer again after pause; the flag makes a call while already
	 * registered do nothing.
	 */
	public void resume()
	{
		synchronized (this) {
			// register to sensors
			if (!m_bListeningToSensor && m_context != null) {
				try {
					SensorManager sm = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);
					sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							SensorManager.SENSOR_DELAY_GAME);
					m_bListeningToSensor = true;
				} catch (Exception e) {
					af_Log.d(CLASS_TAG, "exception registering to accelerometer: " + e.toString());
				}
			}
		}
	}

	/**
	 * Runs under the view's lock from onSensorChanged with smoothed values. It picks the
	 * accelerometer axis that runs across the screen, maps that reading to a background offset,
	 * and redraws only when the offset moves by at least a pixel.
	 */
	@SuppressLint("InlinedApi")
	public void onAccelerometerChanged(float x, float y, float z)
	{
		if (m_context == null)
			return;

		// Rotation and metrics are read on every sample because the display can rotate while the
		// ad is up.
		WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		AFUraMakiOrientation orientation = AFUraMakiOrientation.URAMAKI_PORTRAIT;
		// If the display is taller than wide at rotation 0 or 180, or wider than tall at 90 or
		// 270, the device is naturally portrait and each rotation maps directly. Otherwise every
		// rotation is shifted by a quarter turn.
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
			switch (rotation) {
				case Surface.ROTATION_0:
					orientation = AFUraMakiOrientation.URAMAKI_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = AFUraMakiOrientation.URAMAKI_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = AFUraMakiOrientation.URAMAKI_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = AFUraMakiOrientation.URAMAKI_REVERSE_LANDSCAPE;
					break;
				default:
					orientation = AFUraMakiOrientation.URAMAKI_PORTRAIT;
					break;
			}
		} else {
			switch (rotation) {
				case Surface.ROTATION_0:
					orientation = AFUraMakiOrientation.URAMAKI_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = AFUraMakiOrientation.URAMAKI_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = AFUraMakiOrientation.URAMAKI_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = AFUraMakiOrientation.URAMAKI_REVERSE_PORTRAIT;
					break;
				default:
					orientation = AFUraMakiOrientation.URAMAKI_LANDSCAPE;
					break;
			}
		}

		float tilt = 0;
		// Picks the axis across the screen for this orientation, with the sign flipped between
		// opposite orientations.
		switch (orientation) {
			case URAMAKI_PORTRAIT:
				tilt = -x;
				break;
			case URAMAKI_LANDSCAPE:
				tilt = y;
				break;
			case URAMAKI_REVERSE_PORTRAIT:
				tilt = x;
				break;
			case URAMAKI_REVERSE_LANDSCAPE:
				tilt = -y;
				break;
		}

		// The reading is divided by 5 and clamped to [-1, 1], so ±5 m/s² covers the full span. It
		// is then mapped to [0, range], with a zero reading at the middle. With range 50 in
		// portrait, x = -2.5 gives 2.5, then 0.5, then -0.5 * 25 + 25 = 12.5 pixels.
		tilt = tilt / 5.0f;
		if (tilt < -1)
			tilt = -1;
		if (tilt > 1)
			tilt = 1;
		tilt = (-tilt * (m_nTiltRange / 2)) + (m_nTiltRange / 2);

		// don't change anything if the change is too small
		if (Math.abs(tilt - m_tilt) < 1)
			return;

		m_tilt = tilt;

		invalidate();
	}

	/**
	 * Exponential smoothing: each stored value moves ACCELEROMETER_ALPHA of the way toward the
	 * sample, so a stored 0 and a sample of 10 give 2, then 3.6 on the next identical sample. With
	 * no stored values the sample itself is returned and becomes the state. output must be at
	 * least as long as input.
	 */
	private float[] lowPass(float[] input, float[] output)
	{
		if (output == null)
			return input;
		for (int i = 0; i < input.length; i++)
			output[i] = output[i] + ACCELEROMETER_ALPHA * (input[i] - output[i]);
		return output;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Sensor callbacks share the view's lock with pause, resume, finish and the colour thread.
		synchronized (this) {
			switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					// Cloned so the stored state is never the event's own array when the first
					// sample seeds the filter.
					m_accelVals = lowPass(event.values.clone(), m_accelVals);
					if (m_accelVals != null)
						onAccelerometerChanged(m_accelVals[0], m_accelVals[1], m_accelVals[2]);
					break;
			}
		}
	}

	/**
	 * Accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/**
	 * Records the geometry onDraw lays out from, and clears the cached button and the sensor
	 * filter so both start over for the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		af_Log.d(CLASS_TAG, "size changed (" + w + " x " + h + ")");

		m_nTotalViewWidth = w;
		m_nTotalViewHeight = h;

		// Wide views get a larger parallax: at 1080 pixels wide the span is 80, at 720 it stays
		// 50.
		if (m_nTotalViewWidth >= 1000)
			m_nTiltRange = DEFAULT_TILT_RANGE + 30;
		else
			m_nTiltRange = DEFAULT_TILT_RANGE;

		Rect rcVisible = new Rect();
		// The on-screen visible rectangle, not the local size, gives the view's screen offset and
		// usable area.
		getGlobalVisibleRect(rcVisible);

		m_bSizeKnown = true;
		final int nTitleHeight = 20;
		m_nViewX = rcVisible.left;
		m_nViewY = rcVisible.top;
		m_nViewWidth = rcVisible.right - rcVisible.left;
		m_nViewHeight = rcVisible.bottom - rcVisible.top - nTitleHeight;
		af_Log.d(CLASS_TAG, "usable view: top left at (" + m_nViewX + "," + m_nViewY + "), size " + m_nViewWidth + "x"
				+ m_nViewHeight);
		// Equal width and height count as landscape.
		if (m_nViewWidth >= m_nViewHeight)
			m_bLandscapeDevice = true;
		else
			m_bLandscapeDevice = false;

		// Dropping the smoothed values makes the next sample seed the filter afresh.
		m_accelVals = null;

		// Forces onDraw to recompute the button rectangle, its colour gradients and every text
		// size for the new layout.
		m_rcActionButton = null;
	}

	/**
	 * Consumes every touch. A release within a margin around the app thumbnail dismisses the ad.
	 * Any other touch presses the action button on down and clicks it on release, so a tap
	 * anywhere outside the thumbnail opens the store, not only a tap on the button itself.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();

		// the screen grab's place is known from the first frame on; touches before it are consumed and ignored
		if (m_rcAppScreenGrab == null)
			return true;

		// a tap on the app's screen grab (with a margin around it) dismisses the ad
		int nCloseMargin = 100 * m_nViewWidth / 1920;
		// The margin scales with the visible width: 100 pixels at 1920 wide, 56 at 1080 (100 *
		// 1080 / 1920 in integer arithmetic).
		boolean bHitBack = false;
		if (x >= m_rcAppScreenGrab.left - nCloseMargin && y >= m_rcAppScreenGrab.top - nCloseMargin
				&& x < m_rcAppScreenGrab.right + nCloseMargin && y < m_rcAppScreenGrab.bottom + nCloseMargin) {
			bHitBack = true;
		}

		// down on action button
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!bHitBack)
				setActionButtonState(true);
		}

		// click on action button
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The pressed look is cleared on every release, including one that ends over the
			// thumbnail.
			setActionButtonState(false);

			if (!bHitBack)
				performClick();
			else
				onAdDismissed(true);
		}

		return true;
	}

	/**
	 * Tracks a click. When the ad has a package name, it also sends leave-application events,
	 * records the install attempt and opens the store page. The ad then closes as an automatic
	 * dismissal rather than a user one.
	 */
	@Override
	public boolean performClick()
	{
		af_Log.d(CLASS_TAG, "performClick");

		// track ad tap
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
		parameters.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
		parameters.put("ad_format", Integer.toString(Ad.AFFlatAdType.AFFlatAdTypeSushi.value()));
		m_adDisplayEvents.trackEvent(AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitClick, parameters);

		if (m_strAdAppPackageName != null && m_strAdAppPackageName.length() > 0) {
			// send ad leave application event
			AFAdSDKEventsDelegate adEventsDelegate = AFSDKFactory.getAFAdSDK().getEventsDelegate();
			if (adEventsDelegate != null)
				adEventsDelegate.onLeaveApplication();
			List<AFAdSDKEventsDelegate> adEventsDelegateList = ((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK())
					.getEventsDelegateList();
			for (AFAdSDKEventsDelegate curDelegate : adEventsDelegateList)
				curDelegate.onLeaveApplication();
			((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(14);

			((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).trackAppInstall(m_nAdAppId, m_strAdAppPackageName);
			AFUtils.launchAppInStore(m_context, m_nAdAppId, m_strAdAppPackageName, Ad.AFFlatAdType.AFFlatAdTypeSushi,
					m_nCampaignId);
		}

		// Passing false tracks this close as automatic, not as a user dismissal.
		onAdDismissed(false);

		// The view is still attached here, because finish only runs when the 250 ms fade ends.
		return super.performClick();
	}

	/**
	 * The first call tracks the dismissal as by user or automatic, then on the UI thread sends
	 * pre-dismiss events and fades the view from opaque to transparent over 250 ms, calling finish
	 * when the fade ends. Later calls do nothing.
	 */
	public void onAdDismissed(boolean bByUser)
	{
		if (!m_bClosing) {
			m_bClosing = true;

			// track ad dismiss
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("target_app_id", Long.valueOf(m_nAdAppId).toString());
			parameters.put("campaign_id", Long.valueOf(m_nCampaignId).toString());
			parameters.put("ad_format", Integer.toString(Ad.AFFlatAdType.AFFlatAdTypeSushi.value()));
			if (bByUser)
				m_adDisplayEvents.trackEvent(AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDismissByUser, parameters);
			else
				m_adDisplayEvents.trackEvent(AFAdSDKPrivateAdDisplayEvents.AFSDKEventTypeAdUnitDismissAuto, parameters);

			((Activity) m_context).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// send pre-dismiss event
					AFAdSDKEventsDelegate adEventsDelegate = AFSDKFactory.getAFAdSDK().getEventsDelegate();
					if (adEventsDelegate != null)
						adEventsDelegate.onModalAdPreDismiss();
					List<AFAdSDKEventsDelegate> adEventsDelegateList = ((DefaultAFAdSDK) AFSDKFactory
							.getAFAdSDK()).getEventsDelegateList();
					for (AFAdSDKEventsDelegate curDelegate : adEventsDelegateList)
						curDelegate.onModalAdPreDismiss();
					((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(12);

					AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
					alphaAnim.setDuration(250);
					alphaAnim.setInterpolator(new DecelerateInterpolator());
					// setFillAfter keeps the view at zero alpha after the animation until finish
					// removes it.
					alphaAnim.setFillAfter(true);
					alphaAnim.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							// finish runs from the animation's end callback, on the UI thread.
							finish();
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
					});
					startAnimation(alphaAnim);
				}
			});
		}
	}

	/**
	 * Changes the pressed flag and requests a redraw on the UI thread, where onDraw reads the
	 * flag.
	 */
	private void setActionButtonState(final boolean bPushed)
	{
		((Activity) m_context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_bActionButtonPushed = bPushed;
				invalidate();
			}
		});
	}

	/**
	 * Back is always consumed, so it never reaches the host while the ad is shown; it only
	 * dismisses once the startup animations have finished.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_bStartupAnimsPlayed)
				onAdDismissed(true);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Draws the whole ad each frame, in order: tilted background, panel backdrop with framed
	 * screenshot, badge, icon, texts, rating, price and animated button, then the app thumbnail
	 * and host icon on top. Layout is recomputed from the view size every frame; the button
	 * rectangle, colours and text sizes stay cached until the next size change.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Readiness is checked under the lock shared with the colour thread. A missing size, image
		// or capture, or a finished view, means nothing is drawn this frame.
		synchronized (this) {
			if (!m_bReady)
				return;

			if (!m_bSizeKnown || m_backgroundImage == null || m_adBadgeImage == null || m_iconImage == null
					|| m_screenshotImage == null || m_appBitmap == null) {
				return;
			}

			if (m_bFinished)
				return;
		}

		if (!m_bFirstFrameDrawn) {
			m_bFirstFrameDrawn = true;
			af_Log.p(CLASS_TAG, "first frame: " + System.currentTimeMillis());
		}

		// define where things should be

		float hmargin = m_nTotalViewWidth * 80 / 900f;
		// Margins scale with the view: at 1920x1080, hmargin is 170.7 and vmargin 64.0.
		float vmargin = m_nTotalViewHeight * 30 / 506f;
		int nAdX = (int) hmargin;
		int nAdY = (int) vmargin;
		int nTotalAdWidth, nTotalAdHeight, nAdInfoHeight;
		if (m_bLandscapeDevice) {
			// landscape devices: the app screen grab sits to the right of the ad
			nTotalAdWidth = (int) (m_nTotalViewWidth - 3 * hmargin - m_nTotalViewWidth * 0.258f);
			// In the landscape layout the ad leaves room on the right for the thumbnail, which
			// takes 25.8% of the width. At 1920x1080 the ad is 912 wide (1920 - 3 * 170.7 - 495.4)
			// and 951 high, with a 216-pixel info strip.
			nTotalAdHeight = (int) (m_nTotalViewHeight - 2 * vmargin);
			nAdInfoHeight = (int) (m_nTotalViewHeight * 0.200f);
		} else {
			// portrait devices: the app screen grab sits below the ad

			// keep the app screen grab between 30% and 50% of the view width
			int width = m_appBitmap.getWidth() * m_nTotalViewHeight / m_appBitmap.getHeight();
			float rescale = 1;
			if (width * 0.228f > m_nTotalViewWidth * 0.5)
				rescale = m_nTotalViewWidth * 0.5f / (width * 0.228f);
			if (width * 0.228f < m_nTotalViewWidth * 0.3f)
				rescale = m_nTotalViewWidth * 0.3f / (width * 0.228f);

			nTotalAdWidth = (int) (m_nTotalViewWidth - 2 * hmargin);
			// The ad height leaves four vertical margins plus the rescaled thumbnail height; in
			// the 1080x1920 example the ad is 888 high with a 172-pixel info strip.
			nTotalAdHeight = (int) (m_nTotalViewHeight - 4 * vmargin - m_nTotalViewHeight * 0.228f * rescale);
			nAdInfoHeight = (int) (nTotalAdHeight * 0.194f);
		}

		if (m_rcActionButton == null) {
			// the CTA button only depends on the view size, so it is computed once per size change
			int buttonX = nAdX + nTotalAdWidth - nTotalAdWidth / 3;
			// The button takes the right third of the ad width and the lower 40% of the info
			// strip; in the 1920x1080 landscape example it is 304 wide and 86 high.
			int buttonY = nAdY + nTotalAdHeight - nAdInfoHeight * 4 / 10;
			int buttonWidth = nAdX + nTotalAdWidth - buttonX;
			int buttonHeight = nAdY + nTotalAdHeight - buttonY;
			m_rcActionButton = new Rect(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
			af_Log.d(CLASS_TAG, "CTA button at " + buttonX + "," + buttonY + "," + (buttonX + buttonWidth) + ","
					+ (buttonY + buttonHeight));

			// now compute the color for the CTA button
			// first offset left and top so that the center of the button becomes (0,0)
			int btx = m_rcActionButton.centerX();
			int bty = m_rcActionButton.centerY();
			Rect rcButtonTranslated = new Rect(m_rcActionButton.left - btx, m_rcActionButton.top - bty,
					m_rcActionButton.right - btx, m_rcActionButton.bottom - bty);

			// now use the dominant color hue to pick the button color
			float fHue = m_iconDominantHSV[0] + 90;
			while (fHue < 0) // normalize the hue in [0..360]
				fHue += 360;
			fHue = fHue % 360;
			if (fHue < 45 || fHue >= 315) {
				// green
				m_actionButtonNormalPaint.setShader(new LinearGradient(0, rcButtonTranslated.top, 0,
						rcButtonTranslated.bottom, 0xFF9CE637, 0xFF61B423, Shader.TileMode.MIRROR));
				// The pushed gradient uses darker stops of the same colours. Both gradients are
				// built in button-centred coordinates because the button is drawn after
				// translating to its centre.
				m_actionButtonPushedPaint.setShader(new LinearGradient(0, rcButtonTranslated.top, 0,
						rcButtonTranslated.bottom, 0xFF7CC617, 0xFF419403, Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFF1F4F00);
			} else if (fHue >= 225 && fHue < 315) {
				// yellow
				m_actionButtonNormalPaint.setShader(new LinearGradient(0, rcButtonTranslated.top, 0,
						rcButtonTranslated.bottom, 0xFFFFF038, 0xFFFFC004, Shader.TileMode.MIRROR));
				m_actionButtonPushedPaint.setShader(new LinearGradient(0, rcButtonTranslated.top, 0,
						rcButtonTranslated.bottom, 0xFFCFC018, 0xFFCFA000, Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFFAC5000);
			} else if (fHue >= 135 && fHue < 225) {
				// orange
				m_actionButtonNormalPaint.setShader(new LinearGradient(0, rcButtonTranslated.top, 0,
						rcButtonTranslated.bottom, 0xFFFD501D, 0xFFE61F3A, Shader.TileMode.MIRROR));
				m_actionButtonPushedPaint.setShader(new LinearGradient(0, rcButtonTranslated.top, 0,
						rcButtonTranslated.bottom, 0xFFCD3000, 0xFFC6001A, Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFFFFFFFF);
			} else {
				// blue
				m_actionButtonNormalPaint.setShader(new LinearGradient(0, rcButtonTranslated.top, 0,
						rcButtonTranslated.bottom, 0xFF417DEA, 0xFF4328DD, Shader.TileMode.MIRROR));
				m_actionButtonPushedPaint.setShader(new LinearGradient(0, rcButtonTranslated.top, 0,
						rcButtonTranslated.bottom, 0xFF215DCA, 0xFF2308CD, Shader.TileMode.MIRROR));
				m_actionButtonTextPaint.setColor(0xFFFFFFFF);
			}

			// the text sizes also only depend on the view size
			CharSequence buttonTextString = AFUtils.getActionButtonText(m_bIsFreeApp);
			// The label starts at the full button height and shrinks in 0.5 steps until
			// AFUtils.getTextHeight, wrapping at the button width, reports it below half the
			// button height.
			int nButtonWidth = m_rcActionButton.width();
			int nButtonHeight = m_rcActionButton.height();
			int nTextHeight = 0;
			float fButtonTextSize = nButtonHeight;
			float fButtonHeightFraction = 0.5f;
			m_actionButtonTextPaint.setTextSize(nButtonHeight);
			do {
				nTextHeight = AFUtils.getTextHeight(buttonTextString, m_actionButtonTextPaint, nButtonWidth);
				if (nTextHeight >= (int) (nButtonHeight * fButtonHeightFraction)) {
					fButtonTextSize -= 0.5f;
					m_actionButtonTextPaint.setTextSize(fButtonTextSize);
				}
			} while (nTextHeight >= (int) (nButtonHeight * fButtonHeightFraction));

			// The info text sizes are fixed fractions of the strip height less a margin: with a
			// 216-pixel strip at 1920 wide, the margin is 21 and the name size is 42.
			int nTextFitIconMargin = 10 * m_nTotalViewWidth / 900;
			m_appNameTextPaint.setTextSize((int) ((nAdInfoHeight - nTextFitIconMargin) * 0.220));
			m_appCategoryTextPaint.setTextSize((int) ((nAdInfoHeight - nTextFitIconMargin) * 0.184));
			m_appDetailsTextPaint.setTextSize((int) ((nAdInfoHeight - nTextFitIconMargin) * 0.177));
			m_appPriceTextPaint.setTextSize((int) ((nAdInfoHeight - nTextFitIconMargin) * 0.177));
		}

		// draw

		long nTimeElapsed;
		// Outside the startup period every animation value stays at its final value of 1.
		float appDezoomFactor = 1;
		float fActionButtonScale = 1, fActionButtonAlpha = 1;
		float appIconAlpha = 1;
		if (!m_bStartupAnimsPlayed) {
			long nCurSysTime = SystemClock.uptimeMillis();
			nTimeElapsed = nCurSysTime - m_nStartSysTime;

			// The startup timeline runs 1500 ms from readiness; the frame at or past its end draws
			// the final state and ends startup mode.
			if (nTimeElapsed >= 1500) {
				nTimeElapsed = 1500;
				// exit the startup mode after drawing this last animation frame
				m_bStartupAnimsPlayed = true;
			}

			if (nTimeElapsed < 500)
				appDezoomFactor = nTimeElapsed / 500f;
			else
				appDezoomFactor = 1;
			// Sine easing shrinks the thumbnail over the first 500 ms, fast at first and slowing
			// at the end; at 250 ms it is sin(π/4) = 0.71 of the way.
			appDezoomFactor = (float) Math.sin(appDezoomFactor * Math.PI / 2);

			// The host icon stays hidden for 500 ms, then fades in linearly over 250 ms.
			if (nTimeElapsed < 500)
				appIconAlpha = 0;
			else if (nTimeElapsed < 750)
				appIconAlpha = (nTimeElapsed - 500) / 250f;
			else
				appIconAlpha = 1;

			// The button fades in from 800 to 1300 ms.
			if (nTimeElapsed < 800)
				fActionButtonAlpha = 0;
			else if (nTimeElapsed < 1300)
				fActionButtonAlpha = (nTimeElapsed - 800) / 500f;
			else
				fActionButtonAlpha = 1;

			if (nTimeElapsed < 800) {
				fActionButtonScale = 1;
			} else if (nTimeElapsed < 1300) {
				// While fading in, the button pulses twice (|sin| repeats every 250 ms) with an
				// amplitude shrinking toward 1300 ms. At 925 ms, sin(π/2) = 1 and (1300 - 925) /
				// 800 = 0.47, so the button is drawn at 1.47 times its size.
				fActionButtonScale = 1.0f + Math.abs((float) Math.sin((nTimeElapsed - 800) * 2 * Math.PI / 500))
						* ((1300 - nTimeElapsed) / 800f);
			} else
				fActionButtonScale = 1;
		}

		// draw background image
		int tilt = (int) m_tilt;
		// Clamped here too, since a resize can change m_nTiltRange after m_tilt was set.
		if (tilt < 0)
			tilt = 0;
		if (tilt > m_nTiltRange)
			tilt = m_nTiltRange;
		// The background is drawn m_nTiltRange wider than the view and shifted left by the offset,
		// so tilting slides it sideways with no uncovered edge.
		if (m_bLandscapeDevice) {
			// draw view's background
			Bitmap bm = m_backgroundImage.getBitmap();
			// The source crop matches the destination's aspect ratio: the landscape layout crops
			// the bitmap's height, the portrait layout its width, each limited to the bitmap's own
			// size.
			int nBgHeight = m_nTotalViewHeight * bm.getWidth() / (m_nTotalViewWidth + m_nTiltRange);
			if (nBgHeight > bm.getHeight())
				nBgHeight = bm.getHeight();
			canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), nBgHeight), new Rect(-tilt, 0, m_nTotalViewWidth
					+ m_nTiltRange - tilt, m_nTotalViewHeight), m_backgroundPaint);
		} else {
			Bitmap bm = m_backgroundImage.getBitmap();
			int nBgWidth = (m_nTotalViewWidth + m_nTiltRange) * bm.getHeight() / m_nTotalViewHeight;
			if (nBgWidth > bm.getWidth())
				nBgWidth = bm.getWidth();
			canvas.drawBitmap(bm, new Rect(0, 0, nBgWidth, bm.getHeight()), new Rect(-tilt, 0, m_nTotalViewWidth
					+ m_nTiltRange - tilt, m_nTotalViewHeight), m_backgroundPaint);
		}

		// draw the ad screenshot
		int nImageWidth = m_screenshotImage.getBitmap().getWidth();
		int nImageHeight = m_screenshotImage.getBitmap().getHeight();
		int nRescaledImageWidth, nRescaledImageHeight;
		// fit screenshot into its panel
		if (m_bAdIsLandscape) {
			nRescaledImageWidth = nTotalAdWidth;
			nRescaledImageHeight = nImageHeight * nRescaledImageWidth / nImageWidth;
			if (nRescaledImageHeight < nTotalAdHeight) {
				nRescaledImageHeight = nTotalAdHeight;
				nRescaledImageWidth = nImageWidth * nRescaledImageHeight / nImageHeight;
			}

			// The phone frame is centred in the panel above the info strip.
			int nScreenshotX = nAdX + nTotalAdWidth / 2;
			int nScreenshotY = nAdY + (nTotalAdHeight - nAdInfoHeight) / 2;

			// draw background
			m_blurredImage.setBounds(nAdX, nAdY, nAdX + nTotalAdWidth, nAdY + (nTotalAdHeight - nAdInfoHeight));
			m_blurredImage.draw(canvas);
			canvas.drawRect(new RectF(nAdX, nAdY, nAdX + nTotalAdWidth, nAdY + (nTotalAdHeight - nAdInfoHeight)),
					m_blurOverlayPaint);

			// The frame's height, later drawn across the ad, is 90% of the ad width; it is shrunk
			// if its width would exceed 70% of the panel height.
			nImageWidth = m_deviceImage.getBitmap().getWidth();
			nImageHeight = m_deviceImage.getBitmap().getHeight();
			nRescaledImageHeight = (int) (nTotalAdWidth * 0.9);
			nRescaledImageWidth = nImageWidth * nRescaledImageHeight / nImageHeight;

			if (nRescaledImageWidth > (int) ((nTotalAdHeight - nAdInfoHeight) * 0.7)) {
				nRescaledImageWidth = (int) ((nTotalAdHeight - nAdInfoHeight) * 0.7);
				nRescaledImageHeight = nImageHeight * nRescaledImageWidth / nImageWidth;
			}

			// rcDevice is centred on the panel centre. After the canvas is moved there and rotated
			// 90 degrees, the frame lies on its side with its height across the ad.
			Rect rcDevice = new Rect(nScreenshotX - nRescaledImageWidth / 2, nScreenshotY - nRescaledImageHeight / 2,
					nScreenshotX + nRescaledImageWidth / 2, nScreenshotY + nRescaledImageHeight / 2);

			float cx = rcDevice.centerX();
			float cy = rcDevice.centerY();

			// the phone frame is drawn rotated by 90 degrees for landscape screenshots
			canvas.save();
			canvas.translate(cx, cy);
			canvas.rotate(90);

			Rect rcDeviceTranslated = new Rect((int) (rcDevice.left - cx), (int) (rcDevice.top - cy), (int) (rcDevice.right - cx),
					(int) (rcDevice.bottom - cy));

			// map the screenshot onto the screen area of the phone frame
			Matrix mat = new Matrix();
			// dst holds four points in the phone bitmap's own pixels; the loop below scales them
			// to rcDevice's size and shifts them into the centred frame space.
			float[] dst = new float[8];
			dst[0] = 26;
			dst[1] = 959;
			dst[2] = 26;
			dst[3] = 92;
			dst[4] = 516;
			dst[5] = 92;
			dst[6] = 516;
			dst[7] = 959;
			int nDeviceDstWidth = rcDevice.width();
			int nDeviceDstHeight = rcDevice.height();
			float[] src = new float[8];
			src[0] = 0;
			src[1] = 0;
			src[2] = m_screenshotImage.getBitmap().getWidth();
			src[3] = 0;
			src[4] = m_screenshotImage.getBitmap().getWidth();
			src[5] = m_screenshotImage.getBitmap().getHeight();
			src[6] = 0;
			src[7] = m_screenshotImage.getBitmap().getHeight();
			// The screenshot's corners (top-left, top-right, bottom-right, bottom-left) pair with
			// the dst points in order; at this point nImageWidth and nImageHeight hold the phone
			// bitmap's size.
			for (int i = 0; i < 8; i += 2) {
				dst[i] = rcDeviceTranslated.left + (int) (dst[i] * nDeviceDstWidth / nImageWidth);
				dst[i + 1] = rcDeviceTranslated.top + (int) (dst[i + 1] * nDeviceDstHeight / nImageHeight);
			}
			// With four point pairs, setPolyToPoly gives the matrix that takes each screenshot
			// corner to its dst point.
			mat.setPolyToPoly(src, 0, dst, 0, 4);

			// The frame is drawn first and the warped screenshot over it, both on the rotated
			// canvas.
			canvas.drawBitmap(m_deviceImage.getBitmap(), null, rcDeviceTranslated, null);

			// The inner save limits the matrix to the screenshot; the two restores undo it and
			// then the rotation.
			canvas.save();
			canvas.concat(mat);
			canvas.drawBitmap(m_screenshotImage.getBitmap(), null, new RectF(0, 0, m_screenshotImage.getBitmap()
					.getWidth(), m_screenshotImage.getBitmap().getHeight()), null);
			canvas.restore();

			canvas.restore();
		} else {
			// portrait screenshot
			nRescaledImageHeight = nTotalAdHeight;
			nRescaledImageWidth = nImageWidth * nRescaledImageHeight / nImageHeight;
			if (nRescaledImageWidth < nTotalAdWidth) {
				nRescaledImageWidth = nTotalAdWidth;
				nRescaledImageHeight = nImageHeight * nRescaledImageWidth / nImageWidth;
			}
			if (nRescaledImageHeight > (nTotalAdHeight - nAdInfoHeight) * 0.7) {
				nRescaledImageHeight = (int) ((nTotalAdHeight - nAdInfoHeight) * 0.7);
				nRescaledImageWidth = nImageWidth * nRescaledImageHeight / nImageHeight;
			}

			// zoom screenshot by 10%
			nRescaledImageWidth += nRescaledImageWidth / 10;
			nRescaledImageHeight += nRescaledImageHeight / 10;

			int nScreenshotX = nAdX + nTotalAdWidth / 2;
			int nScreenshotY = nAdY + nTotalAdHeight / 2;

			// draw background
			m_blurredImage.setBounds(nAdX, nAdY, nAdX + nTotalAdWidth, nAdY + (nTotalAdHeight - nAdInfoHeight));
			m_blurredImage.draw(canvas);
			canvas.drawRect(new RectF(nAdX, nAdY, nAdX + nTotalAdWidth, nAdY + (nTotalAdHeight - nAdInfoHeight)),
					m_blurOverlayPaint);

			nImageWidth = m_screenshotImage.getBitmap().getWidth();
			nImageHeight = m_screenshotImage.getBitmap().getHeight();
			// Portrait screenshots are drawn at 40% of the ad width, capped at 70% of the panel
			// height above the info strip, keeping their aspect ratio.
			nRescaledImageWidth = (int) (nTotalAdWidth * 0.4);
			nRescaledImageHeight = nImageHeight * nRescaledImageWidth / nImageWidth;
			if (nRescaledImageHeight > (nTotalAdHeight - nAdInfoHeight) * 0.7) {
				nRescaledImageHeight = (int) ((nTotalAdHeight - nAdInfoHeight) * 0.7);
				nRescaledImageWidth = nImageWidth * nRescaledImageHeight / nImageHeight;
			}

			// Centred in the panel both ways, or pinned to its top when taller than the panel.
			nScreenshotX = nAdX + (nTotalAdWidth - nRescaledImageWidth) / 2;
			if (nRescaledImageHeight < nTotalAdHeight - nAdInfoHeight)
				nScreenshotY = nAdY + (nTotalAdHeight - nAdInfoHeight - nRescaledImageHeight) / 2;
			else
				nScreenshotY = nAdY;

			// draw the phone frame first
			m_deviceImage.setBounds(nScreenshotX - 28 * nRescaledImageWidth / m_deviceImage.getBitmap().getWidth(),
					nScreenshotY - 93 * nRescaledImageHeight / m_deviceImage.getBitmap().getHeight(), nScreenshotX
							+ nRescaledImageWidth + (m_deviceImage.getBitmap().getWidth() - 512) * nRescaledImageWidth
							/ m_deviceImage.getBitmap().getWidth(), nScreenshotY + nRescaledImageHeight
							+ (m_deviceImage.getBitmap().getHeight() - 954) * nRescaledImageHeight
							/ m_deviceImage.getBitmap().getHeight());
			// The frame's bounds reach beyond the screenshot by fixed offsets in the frame
			// bitmap's pixels. Each offset is scaled by the screenshot's drawn size over the frame
			// bitmap's size, and the frame is drawn first so the screenshot sits on top.
			m_deviceImage.draw(canvas);

			// then draw the screenshot inside it
			m_screenshotImage.setBounds(nScreenshotX, nScreenshotY, nScreenshotX + nRescaledImageWidth, nScreenshotY
					+ nRescaledImageHeight);
			m_screenshotImage.draw(canvas);
		}

		// draw "Ad" badge

		nImageWidth = m_adBadgeImage.getBitmap().getWidth();
		nImageHeight = m_adBadgeImage.getBitmap().getHeight();
		// The badge is 15% of the ad width, keeps its aspect ratio and sits in the ad's top-right
		// corner, inset by 10/900 of the view width.
		int nRescaledBadgeImageWidth = (int) (nTotalAdWidth * 0.150f);
		int nRescaledBadgeImageHeight = nImageHeight * nRescaledBadgeImageWidth / nImageWidth;

		int nBadgeX = nAdX + nTotalAdWidth - 10 * m_nTotalViewWidth / 900 - nRescaledBadgeImageWidth;
		int nBadgeY = nAdY + 10 * m_nTotalViewWidth / 900;
		canvas.drawBitmap(m_adBadgeImage.getBitmap(), null, new Rect(nBadgeX, nBadgeY, nBadgeX + nRescaledBadgeImageWidth, nBadgeY
				+ nRescaledBadgeImageHeight), m_imagePaint);

		// draw the app info

		int nIconMargin;
		// The margin follows the view's longer side: 21 pixels both for a 1920-wide landscape view
		// and for a 1920-high portrait one.
		if (m_bLandscapeDevice)
			nIconMargin = 10 * m_nTotalViewWidth / 900;
		else
			nIconMargin = 10 * m_nTotalViewHeight / 900;

		// icon
		nImageWidth = m_iconImage.getBitmap().getWidth();
		nImageHeight = m_iconImage.getBitmap().getHeight();
		// The icon fills the strip height less two margins and keeps its aspect ratio.
		nRescaledImageHeight = nAdInfoHeight - 2 * nIconMargin;
		nRescaledImageWidth = nImageWidth * nRescaledImageHeight / nImageHeight;
		int nIconX = nAdX + nIconMargin;
		// Starting two margins below the strip's top, the icon ends exactly at the ad's bottom
		// edge, and its rounded container extends one margin around it.
		int nIconY = nAdY + nIconMargin + (nTotalAdHeight - nAdInfoHeight) + nIconMargin;
		canvas.drawRoundRect(new RectF(nIconX - nIconMargin, nIconY - nIconMargin, nIconX + nRescaledImageWidth
				+ nIconMargin, nIconY + nRescaledImageHeight + nIconMargin), nIconMargin / 2, nIconMargin / 2,
				m_iconContainerPaint);
		m_iconImage.setBounds(nIconX, nIconY, nIconX + nRescaledImageWidth, nIconY + nRescaledImageHeight);
		m_iconImage.draw(canvas);

		// app text
		int nAppTextX = nIconX + nRescaledImageWidth + 2 * nIconMargin;
		// The text column runs from one margin right of the icon container to one margin before
		// the button; a negative width is raised to 0.
		int nAppTextWidth = m_rcActionButton.left - nIconMargin - nAppTextX;
		int nAppTextY = nAdY + nTotalAdHeight - nAdInfoHeight + nIconMargin;
		if (nAppTextWidth < 0)
			nAppTextWidth = 0;
		StaticLayout sl;
		String strName = m_strAdAppName;
		// Each pass keeps the text up to the end of the second laid-out line, drops its last word
		// and adds "...". It repeats until the name fits on one line, so "Super Fun Puzzle Game
		// Deluxe" wrapping after "Game" becomes "Super Fun Puzzle Game...". A name with no space
		// in that text stays unshortened.
		do {
			sl = new StaticLayout(strName, m_appNameTextPaint, nAppTextWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			if (sl.getLineCount() > 1) {
				String workingText = strName.substring(0, sl.getLineEnd(1)).trim();
				int lastSpace = workingText.lastIndexOf(' ');
				if (lastSpace == -1)
					break;
				strName = workingText.substring(0, lastSpace) + "...";
			}
		} while (sl.getLineCount() > 1);

		StaticLayout sl2;
		String strCategory = m_strAdAppCategory;
		do {
			sl2 = new StaticLayout(strCategory, m_appCategoryTextPaint, nAppTextWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			if (sl2.getLineCount() > 1) {
				int endIdx = sl2.getLineEnd(1);
				// Unlike the name loop, the end index is bounded by the string length before the
				// substring is taken.
				if (endIdx > strCategory.length())
					endIdx = strCategory.length();
				String workingText = strCategory.substring(0, endIdx).trim();
				int lastSpace = workingText.lastIndexOf(' ');
				if (lastSpace == -1)
					break;
				strCategory = workingText.substring(0, lastSpace) + "...";
			}
		} while (sl2.getLineCount() > 1);

		StaticLayout sl3;
		String strDescription = m_strAdAppDetails;
		do {
			sl3 = new StaticLayout(strDescription, m_appDetailsTextPaint, nAppTextWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			// The tagline may use two lines; longer text loses its last word up to the end of the
			// second line, with "...", until it fits.
			if (sl3.getLineCount() > 2) {
				String workingText = strDescription.substring(0, sl3.getLineEnd(1)).trim();
				int lastSpace = workingText.lastIndexOf(' ');
				if (lastSpace == -1)
					break;
				strDescription = workingText.substring(0, lastSpace) + "...";
			}
		} while (sl3.getLineCount() > 2);

		// Name and category sit at the top of the strip, one margin apart; the tagline is aligned
		// to the ad's bottom edge.
		int nAppNameHeight = sl.getHeight();
		int nAppCategoryHeight = sl2.getHeight();
		int nAppDetailsHeight = sl3.getHeight();
		canvas.save();
		canvas.translate(nAppTextX, nAppTextY);
		sl.draw(canvas);
		canvas.restore();

		canvas.save();
		canvas.translate(nAppTextX, nAppTextY + nAppNameHeight + nIconMargin);
		sl2.draw(canvas);
		canvas.restore();

		canvas.save();
		canvas.translate(nAppTextX, nAdY + nTotalAdHeight - nAppDetailsHeight);
		sl3.draw(canvas);
		canvas.restore();

		// right end of the app info, extended by the rating stars if they go further
		int nMaxAppInfoX = nAppTextX + nAppTextWidth;

		// add the rating after the app name
		if (m_userRating >= 4.0 && m_starsImage != null) {
			// The stars start one margin past the measured width of the possibly shortened name,
			// at its top. The constructor's floor makes the rating test always true, so only a
			// missing stars image skips them.
			int nRatingX = nAppTextX + (int) m_appNameTextPaint.measureText(strName) + nIconMargin;
			int nRatingY = nAppTextY;

			int nStarsSrcWidth = m_starsImage.getBitmap().getWidth();
			int nStarsSrcHeight = m_starsImage.getBitmap().getHeight();
			// A one-line layout of "X" in the tagline paint sets the star height, which is cut by
			// 20% and moved down by that amount.
			sl2 = new StaticLayout("X", m_appDetailsTextPaint, nAppTextWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			int nStarsDstHeight = sl2.getHeight();
			if (nStarsDstHeight < 1)
				nStarsDstHeight = 1;
			// shrink the stars image by removing 20% of its height
			nRatingY = (int) (nRatingY + nStarsDstHeight * 0.2);
			nStarsDstHeight = (int) (nStarsDstHeight - nStarsDstHeight * 0.2);
			int nStarsDstWidth = nStarsSrcWidth * nStarsDstHeight / nStarsSrcHeight;

			// display 5 stars, cropped depending on the number of stars we should display
			double fRatingFraction = Math.floor((m_userRating + 0.1) * 2) / 10 + 0.0125;
			// The stars image holds five stars at 0.2 of its width each. The rating plus 0.1 is
			// rounded down to half stars (0.1 of the width), plus 0.0125: 4.0 gives 0.8125 and
			// 4.45 gives 0.9125.
			if (fRatingFraction < 0)
				fRatingFraction = 0;
			if (fRatingFraction > 1)
				fRatingFraction = 1;

			// if there is an half an extra star to display, display it too
			if ((int) Math.floor((m_userRating + 0.1) * 2) % 2 != 0) {
				// For an odd count of half steps, the crop one half step higher is drawn first and
				// the regular crop over it: 4.5 gives 1.0125, clamped to 1, under 0.9125.
				double fUpperRatingFraction = Math.floor((m_userRating + 0.1) * 2 + 1) / 10 + 0.0125;
				if (fUpperRatingFraction < 0)
					fUpperRatingFraction = 0;
				if (fUpperRatingFraction > 1)
					fUpperRatingFraction = 1;

				canvas.drawBitmap(m_starsImage.getBitmap(),
						new Rect(0, 0, (int) (nStarsSrcWidth * fUpperRatingFraction), nStarsSrcHeight), new Rect(nRatingX,
								nRatingY, nRatingX + (int) (nStarsDstWidth * fUpperRatingFraction), nRatingY +
								nStarsDstHeight), m_imagePaint);
				if (nRatingX + (int) (nStarsDstWidth * fUpperRatingFraction) > nMaxAppInfoX)
					nMaxAppInfoX = nRatingX + (int) (nStarsDstWidth * fUpperRatingFraction);
			}

			canvas.drawBitmap(m_starsImage.getBitmap(),
					new Rect(0, 0, (int) (nStarsSrcWidth * fRatingFraction), nStarsSrcHeight), new Rect(nRatingX, nRatingY,
							nRatingX + (int) (nStarsDstWidth * fRatingFraction), nRatingY + nStarsDstHeight), m_imagePaint);
			// nMaxAppInfoX grows to the stars' right end when they reach past the text column, so
			// the rule below spans them.
			if (nRatingX + (int) (nStarsDstWidth * fRatingFraction) > nMaxAppInfoX)
				nMaxAppInfoX = nRatingX + (int) (nStarsDstWidth * fRatingFraction);
		}

		// A 2-pixel white rule, half a margin below the name, running from the text start to
		// nMaxAppInfoX.
		canvas.drawRoundRect(new RectF(nAppTextX, nAppTextY + nAppNameHeight + nIconMargin / 2, nMaxAppInfoX, nAppTextY
				+ nAppNameHeight + nIconMargin / 2 + 2), 1, 1, m_imagePaint);

		// add the app price background
		StaticLayout sl4 = new StaticLayout(m_strAdAppPrice, m_appPriceTextPaint, nAppTextWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
		// measureText gives the single-line width and the layout gives the height.
		int nAppPriceTextWidth = (int) m_appPriceTextPaint.measureText(m_strAdAppPrice);
		int nAppPriceTextHeight = sl4.getHeight();
		// The price is right-aligned half a margin inside the ad's right edge, at the top of the
		// text column, on a blue rounded background padded half a margin sideways and a quarter
		// margin vertically.
		int nAppPriceTextX = nAdX + nTotalAdWidth - nAppPriceTextWidth - nIconMargin / 2;
		int nAppPriceTextY = nAppTextY + nIconMargin / 4;
		canvas.drawRoundRect(
				new RectF(nAppPriceTextX - nIconMargin / 2, nAppPriceTextY - nIconMargin / 4, nAppPriceTextX +
						nAppPriceTextWidth + nIconMargin / 2, nAppPriceTextY + nAppPriceTextHeight + nIconMargin / 4),
				nIconMargin / 4, nIconMargin / 8, m_appPriceBgPaint);

		// draw the app price
		canvas.save();
		canvas.translate(nAppPriceTextX, nAppPriceTextY);
		sl4.draw(canvas);
		canvas.restore();

		// draw the action button

		float cx = m_rcActionButton.centerX();
		// The button is drawn in coordinates centred on itself, so the pulse scale grows it around
		// its centre and the cached gradients line up.
		float cy = m_rcActionButton.centerY();
		canvas.save();
		canvas.translate(cx, cy);
		canvas.scale(fActionButtonScale, fActionButtonScale);

		// first offset left and top so that the center of the button becomes (0,0)
		RectF rcButtonTranslated = new RectF(m_rcActionButton.left - cx, m_rcActionButton.top
				- cy, m_rcActionButton.right - cx, m_rcActionButton.bottom - cy);

		// now draw the button
		int nCornerSize = (int) ((rcButtonTranslated.right - rcButtonTranslated.left) * 0.02f);
		// The gradient paint takes its alpha from the fade-in; the label below uses the same
		// alpha.
		if (m_bActionButtonPushed) {
			m_actionButtonPushedPaint.setAlpha((int) (255 * fActionButtonAlpha));
			canvas.drawRoundRect(rcButtonTranslated, nCornerSize, nCornerSize, m_actionButtonPushedPaint);
		} else {
			m_actionButtonNormalPaint.setAlpha((int) (255 * fActionButtonAlpha));
			canvas.drawRoundRect(rcButtonTranslated, nCornerSize, nCornerSize, m_actionButtonNormalPaint);
		}

		// draw the button text
		m_actionButtonTextPaint.setAlpha((int) (255 * fActionButtonAlpha));
		// Laid out again every frame at the button width, then centred horizontally and vertically
		// in the button.
		sl = new StaticLayout(AFUtils.getActionButtonText(m_bIsFreeApp), m_actionButtonTextPaint,
				m_rcActionButton.width(), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
		canvas.save();
		canvas.translate(rcButtonTranslated.left, (int) (rcButtonTranslated.top + (rcButtonTranslated.height() - sl.getHeight()) / 2f));
		sl.draw(canvas);
		canvas.restore();

		// Undoes the translate and scale applied for the button.
		canvas.restore();

		// compute the app's screen grab coordinates, animated from the full view to its final thumbnail position
		float sx1 = 0;
		// The thumbnail moves from the whole view, raised by the view's screen top, to its corner
		// rectangle, interpolated by appDezoomFactor. The resulting rectangle is stored in
		// m_rcAppScreenGrab for touch hit tests.
		float sy1 = -m_nViewY;
		float sx2 = m_nTotalViewWidth;
		float sy2 = m_nTotalViewHeight;
		float dx1, dx2, dy1, dy2;
		// The capture's height when scaled to the view width, keeping its aspect ratio.
		int height = m_appBitmap.getHeight() * m_nTotalViewWidth / m_appBitmap.getWidth();
		// Landscape: the thumbnail is 25.8% of the view width and of that scaled height, ends one
		// margin from the right edge and is centred vertically.
		if (m_bLandscapeDevice) {
			dx2 = m_nTotalViewWidth - hmargin;
			dx1 = dx2 - m_nTotalViewWidth * 0.258f;
			dy2 = m_nTotalViewHeight / 2 + height * 0.258f / 2;
			dy1 = dy2 - height * 0.258f;
		} else {
			// keep the app screen grab between 30% and 50% of the view width
			int width = m_appBitmap.getWidth() * m_nTotalViewHeight / m_appBitmap.getHeight();
			// Same rescale as the layout above, so the thumbnail fills the space left below the
			// ad, one margin from the bottom and right edges.
			float rescale = 1;
			if (width * 0.228f > m_nTotalViewWidth * 0.5)
				rescale = m_nTotalViewWidth * 0.5f / (width * 0.228f);
			if (width * 0.228f < m_nTotalViewWidth * 0.3f)
				rescale = m_nTotalViewWidth * 0.3f / (width * 0.228f);

			dy2 = m_nTotalViewHeight - vmargin;
			dy1 = dy2 - m_nTotalViewHeight * 0.228f * rescale;
			dx2 = m_nTotalViewWidth - hmargin;
			dx1 = dx2 - width * 0.228f * rescale;
		}
		// now apply the zoom
		m_rcAppScreenGrab = new RectF(sx1 + (dx1 - sx1) * appDezoomFactor, sy1 + (dy1 - sy1) * appDezoomFactor, sx2
				+ (dx2 - sx2) * appDezoomFactor, sy2 + (dy2 - sy2) * appDezoomFactor);

		// draw the screen grab
		canvas.drawBitmap(m_appBitmap, new Rect(0, 0, m_appBitmap.getWidth(), m_appBitmap.getHeight()), new RectF(sx1
				+ (dx1 - sx1) * appDezoomFactor, sy1 + (dy1 - sy1) * appDezoomFactor, sx2 + (dx2 - sx2) * appDezoomFactor, sy2
				+ (dy2 - sy2) * appDezoomFactor), m_imagePaint);

		// draw the app icon

		if (appIconAlpha > 0 && m_appIconBitmap != null) {
			// compute the app's icon frame
			if (m_bLandscapeDevice) {
				// Landscape: the host icon is 12% of the view height, placed 10/900 of the view
				// width right of the thumbnail's left edge and centred on its top edge.
				nImageWidth = m_appIconBitmap.getWidth();
				nImageHeight = m_appIconBitmap.getHeight();
				nRescaledImageHeight = (int) (m_nTotalViewHeight * 0.12);
				nRescaledImageWidth = nImageWidth * nRescaledImageHeight / nImageHeight;

				// The fade uses the shared image paint's alpha, which is set back to 255
				// afterwards so other images are not drawn faded.
				m_imagePaint.setAlpha((int) (255 * appIconAlpha));
				canvas.drawBitmap(m_appIconBitmap, new Rect(0, 0, m_appIconBitmap.getWidth(), m_appIconBitmap.getHeight()),
						new RectF(dx1 + 10 * m_nTotalViewWidth / 900, dy1 - nRescaledImageHeight / 2, dx1 + 10
								* m_nTotalViewWidth / 900 + nRescaledImageWidth, dy1 + nRescaledImageHeight / 2), m_imagePaint);
				m_imagePaint.setAlpha(255);
			} else {
				nImageWidth = m_appIconBitmap.getWidth();
				nImageHeight = m_appIconBitmap.getHeight();
				// Portrait: the icon is 12% of the view width, centred on the thumbnail's left
				// edge and 10/900 of the view width below its top.
				nRescaledImageHeight = (int) (m_nTotalViewWidth * 0.12);
				nRescaledImageWidth = nImageWidth * nRescaledImageHeight / nImageHeight;

				m_imagePaint.setAlpha((int) (255 * appIconAlpha));
				canvas.drawBitmap(m_appIconBitmap, new Rect(0, 0, m_appIconBitmap.getWidth(), m_appIconBitmap.getHeight()),
						new RectF(dx1 - nRescaledImageWidth / 2, dy1 + 10 * m_nTotalViewWidth / 900, dx1 + nRescaledImageWidth
								/ 2, dy1 + 10 * m_nTotalViewWidth / 900 + nRescaledImageHeight), m_imagePaint);
				m_imagePaint.setAlpha(255);
			}
		}

		// keep redrawing until the startup animations are done
		if (!m_bStartupAnimsPlayed) {
			((Activity) m_context).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Each startup frame posts another redraw, so the animation advances until the
					// frame that sets m_bStartupAnimsPlayed.
					invalidate();
				}
			});
		}
	}
}
