package com.norvinex.appbooster.jar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.Button;

import com.norvinex.appbooster.jar.tools.af_CustomGradient;

public final class af_gradientbutton extends Button {

	/**
	 * Five stops, one per color in each table below, so every table must keep five entries. The
	 * step from 0.49 to 0.50 gives a hard split across the middle.
	 */
	private static final float[] GRAD_POSITIONS = new float[] { 0.00f, 0.04f, 0.49f, 0.50f , 1f };

	private static final int[] GRAD_ORANGE = new int[] {
			0xFF333333, 0xFFFF5B00, 0xFFFF4F00, 0xFFF93300, 0xFFF93300
			};
	
	private static final int[] GRAD_LIGHT_GRAY = new int[] {
			0xFF333333, 0xFF646464, 0xFF757575, 0xFF646464, 0xFF757575
			};

	private static final int[] GRAD_DARK_GRAY = new int[] { 
			0xFF131313, 0xFF444444, 0xFF555555, 0xFF444444, 0xFF555555
			};

	private final boolean mOrange;
	private final float mScale;
	
	public af_gradientbutton(final Context context, final boolean orange) {
		super(context);
		this.mOrange = orange;
		this.mScale = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();

		final Shader buttonGradient;
		{
			boolean usecustom = false;
			final int[] gradient_colors;
			// Pressed takes priority over both the orange and the gray looks.
			if (this.isPressed()) {
				gradient_colors = af_gradientbutton.GRAD_DARK_GRAY;
			} else if (this.mOrange) {
				final af_CustomGradient cgradient = af_CustomGradient.getInstance();
				if (cgradient.isUsingCustomGradients()) {
					usecustom = true;
					gradient_colors = cgradient.getColors();
				} else {
					gradient_colors = af_gradientbutton.GRAD_ORANGE;
				}
			} else {
				gradient_colors = af_gradientbutton.GRAD_LIGHT_GRAY;
			}

			// A custom gradient uses only its first two colors, spread evenly from top to bottom,
			// so getColors must return at least two.
			if (usecustom) {
				buttonGradient = new LinearGradient(0f, 0f, 0f, height,
						gradient_colors[0], gradient_colors[1],
						Shader.TileMode.MIRROR);
			} else {
				buttonGradient = new LinearGradient(0f, 0f, 0f, height,
						gradient_colors, GRAD_POSITIONS,
						Shader.TileMode.MIRROR);
			}
		}

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(buttonGradient);
		// The corner radius is 5dp rounded to pixels: density 1.5 gives 8px.
		canvas.drawRoundRect(new RectF(0f, 0f, width, height),
				(int) (5f * mScale + 0.5f), (int) (5f * mScale + 0.5f),
				paint);

		// This is drawn last so the button text lands over the gradient.
		super.onDraw(canvas);
	}

}
