package com.norvinex.appbooster.jar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.norvinex.appbooster.jar.tools.af_CustomGradient;

/**
 * Vertical gradient bar whose drawable size is fixed by the constructor, not by the view's
 * measured size.
 */
public final class af_unreadmarker extends View {

	private final GradientDrawable mDrawable;

	private static final int[] UNREAD_COLORS =
			{
					0xFFF16311, 0xFFFE1818
			};

	public af_unreadmarker(final Context context, final int gradientwidth, final int gradientheight) {
		super(context);
		// The custom-gradient choice is read once here; later changes do not reach an existing
		// marker.
		final af_CustomGradient cgradient = af_CustomGradient.getInstance();
		if (cgradient.isUsingCustomGradients()) {
			this.mDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM,
					cgradient.getColors());
		} else {
			this.mDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, af_unreadmarker.UNREAD_COLORS);
		}
		this.mDrawable.setBounds(
				0, 0, gradientwidth, gradientheight);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		this.mDrawable.draw(canvas);
	}

}
