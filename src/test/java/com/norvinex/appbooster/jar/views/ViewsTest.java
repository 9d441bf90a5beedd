/*
 * Robolectric tests, with native graphics so drawing yields real pixels, that build the library's
 * notification row, bubble, gradient views and animations and check their sizes, child positions
 * and sampled colours. Layout checks go through draw. The af_CustomGradient singleton is set by
 * one test and cleared after every test.
 */
package com.norvinex.appbooster.jar.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.norvinex.appbooster.jar.tools.af_CustomGradient;
import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.xml.af_xml_animations;
import com.norvinex.appbooster.jar.xml.af_xml_notification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs even when an assertion fails, so gradient colours set by one test cannot leak into
	 * later tests through the shared instance.
	 */
	@After
	public void noCustomGradient() {
		af_CustomGradient.getInstance().setColors(null);
	}

	/**
	 * EXACTLY specs force the view to width × height, and layout at the origin fixes the child
	 * positions that getLeft and getRight read. Skipping either step leaves children at zero size
	 * and position.
	 */
	static Bitmap draw(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void aNotificationRowLaysOutAndDraws() {
		af_Notification unread = new af_Notification();
		unread.sponsored = true;
		af_xml_notification row = new af_xml_notification(context, unread);
		row.tv_title.setText("Title");
		row.tv_content.setText("Content");
		row.tv_sponsored.setText("Promoted");
		int height = row.getLayoutParams().height;
		assertEquals(68, height);
		Bitmap bitmap = draw(row, 320, height);
		assertEquals(Color.WHITE, bitmap.getPixel(160, 0));
		// the unread bar, then the title right of it
		assertTrue(Color.red(bitmap.getPixel(2, height / 2)) > 200 && Color.blue(bitmap.getPixel(2, height / 2)) < 100);
		// The title starts at x = 16, and the sponsored label ends at x = 318, 2 px in from the
		// 320 px edge.
		assertEquals(5 + 5 + 6, row.tv_title.getLeft());
		assertEquals(320, row.tv_sponsored.getRight() + 2);

		// a row with its icon shown, laid out once as a list row: icon right of the bar, title right of the icon
		af_Notification withIcon = new af_Notification();
		withIcon.iconurl = "http://adunit.example/img/icon_1001.png";
		af_xml_notification iconRow = new af_xml_notification(context, withIcon);
		iconRow.iv_icon.setVisibility(View.VISIBLE);
		iconRow.iv_icon.setImageBitmap(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		iconRow.tv_title.setText("Level pack 7 is out");
		draw(iconRow, 320, height);
		// At the same 320 × 68 size the icon starts at x = 10, and the title starts 5 px after the
		// icon's right edge with their tops aligned.
		assertEquals(5 + 5, iconRow.iv_icon.getLeft());
		assertEquals(iconRow.iv_icon.getRight() + 5, iconRow.tv_title.getLeft());
		assertEquals(iconRow.iv_icon.getTop(), iconRow.tv_title.getTop());

		// A read row with goOut set gets a 0xFFEEEEEE background, a 0xFF999999 sponsored label and
		// its child at index 2 set INVISIBLE, which still keeps its space in the layout.
		af_Notification read = new af_Notification();
		read.read = true;
		read.goOut = true;
		af_xml_notification readRow = new af_xml_notification(context, read);
		assertEquals(0xFFEEEEEE, ((ColorDrawable) readRow.getBackground()).getColor());
		assertEquals(View.INVISIBLE, readRow.getChildAt(2).getVisibility());
		assertEquals(0xFF999999, readRow.tv_sponsored.getCurrentTextColor());
	}

	@Test
	public void theBubbleAndTheGradientsDraw() {
		af_bubble bubble = new af_bubble(context, 24, Color.BLUE);
		bubble.setString("12");
		Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		bubble.draw(new Canvas(bitmap));
		assertEquals(Color.BLUE, bitmap.getPixel(0, 0));
		assertEquals(24, bubble.getBounds().width());

		// Two equal stops make the fill flat, so any sampled pixel must be exactly 0xFF00FF00.
		af_CustomGradient.getInstance().setColors(new int[] { 0xFF00FF00, 0xFF00FF00 });
		Bitmap marker = draw(new af_unreadmarker(context, 4, 20), 4, 20);
		assertEquals(0xFF00FF00, marker.getPixel(2, 10));
		Bitmap custom = draw(new af_gradientbutton(context, true), 60, 30);
		assertEquals(0xFF00FF00, custom.getPixel(30, 15));
		// With the colours cleared the button falls back to its built-in gradient, which is
		// sampled near the bottom at y = 25 of 30.
		af_CustomGradient.getInstance().setColors(null);
		Bitmap orange = draw(new af_gradientbutton(context, true), 60, 30);
		assertEquals(0xFFF93300, orange.getPixel(30, 25));
	}

	@Test
	public void animationsAndTheirColourListener() {
		assertEquals(300, af_xml_animations.slide_up_in().getDuration());
		assertEquals(400, af_xml_animations.fade_in(null).getDuration());
		assertNotNull(af_xml_animations.collapse(null));
		assertEquals(1234, af_xml_animations.no_anim(1234).getDuration());
		TextView text = new TextView(context);
		text.setTextColor(Color.GRAY);
		Animation.AnimationListener colours = af_xml_animations.getAnimationListener(text, -42, Color.RED);
		Animation fade = af_xml_animations.fade_out(colours);
		// The callbacks are called by hand rather than by running the animation: the text keeps
		// its grey at start and turns red only at the end.
		colours.onAnimationStart(fade);
		assertEquals(Color.GRAY, text.getCurrentTextColor());
		colours.onAnimationEnd(fade);
		assertEquals(Color.RED, text.getCurrentTextColor());
	}
}
