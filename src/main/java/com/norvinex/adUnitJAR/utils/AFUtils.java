/*
 * Static helpers for the full-screen ad view. Texts and category codes come from App fields,
 * images and fonts bundled in the jar are read from the class path, bitmaps are cropped, blurred
 * or sampled for a dominant colour, and the store is opened with an ad referrer.
 */
package com.norvinex.adUnitJAR.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.norvinex.adUnitJAR.adUnit.Ad;
import com.norvinex.adUnitJAR.adUnit.App;
import com.norvinex.appbooster.jar.af_Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the full-screen ad: texts, the library's own images and fonts, bitmap work and the
 * store.
 */
public class AFUtils {

	private static final String CLASS_TAG = "AFAdSDK.AFUtils";

	/** Folder of the images and fonts shipped inside the jar. */
	private static final String STATIC_RESOURCES = "/com/norvinex/adUnitJAR/res/";

	/** Category word (lower case) -> code; anything else is CATEGORY_OTHER. */
	private static final String[][] CATEGORY_CODES = {
		{ "game", "GAMES" }, { "music", "ENTERTAINMENT" }, { "video", "ENTERTAINMENT" },
		{ "entertainment", "ENTERTAINMENT" }, { "social", "SOCIAL" }, { "communication", "SOCIAL" },
	};
	private static final String CATEGORY_OTHER = "OTHER";

	/** Code -> background image name, without ".jpg". */
	private static final Map<String, String> CATEGORY_BACKGROUNDS = new HashMap<String, String>();
	static {
		CATEGORY_BACKGROUNDS.put("GAMES", "bg_games");
		CATEGORY_BACKGROUNDS.put("ENTERTAINMENT", "bg_entertainment");
		CATEGORY_BACKGROUNDS.put("SOCIAL", "bg_social");
		CATEGORY_BACKGROUNDS.put(CATEGORY_OTHER, "bg_other");
	}

	public static String getFreePriceText() {
		return "Free";
	}

	public static String getActionButtonText(boolean isFree) {
		return isFree ? "Install" : "Buy";
	}

	/**
	 * Substring match in table order, ignoring case: "Board Games" gives GAMES, "Music & Video"
	 * gives ENTERTAINMENT, and a null or empty category gives OTHER. When a category holds two
	 * listed words, the earlier table entry wins.
	 */
	public static String getAppCategoryCode(App app) {
		String category = app.getCategory() != null ? app.getCategory().toLowerCase(Locale.US) : "";
		for (String[] entry : CATEGORY_CODES)
			if (category.contains(entry[0]))
				return entry[1];
		return CATEGORY_OTHER;
	}

	/**
	 * Unknown codes fall back to the OTHER image, so the result is not null while the map keeps
	 * its OTHER entry.
	 */
	public static String getAppCategoryBackground(String code) {
		String background = CATEGORY_BACKGROUNDS.get(code);
		return background != null ? background : CATEGORY_BACKGROUNDS.get(CATEGORY_OTHER);
	}

	/** null when the image can't be read */
	public static BitmapDrawable loadStaticBitmap(Context context, String name) {
		try {
			// A missing resource makes the stream null, and the exception that follows is caught,
			// logged and turned into null.
			InputStream in = AFUtils.class.getResourceAsStream(STATIC_RESOURCES + name);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
		} catch (Exception e) {
			af_Log.e(CLASS_TAG, "can't load image " + name + ": " + e);
			return null;
		}
	}

	/** The font is copied once to the cache folder, which Typeface reads from. null when it can't be read. */
	public static Typeface loadStaticTypeface(Context context, String name) {
		try {
			File file = new File(context.getCacheDir(), name);
			if (!file.exists()) {
				InputStream in = AFUtils.class.getResourceAsStream(STATIC_RESOURCES + name);
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				out.close();
				in.close();
			}
			return Typeface.createFromFile(file);
		} catch (Exception e) {
			af_Log.e(CLASS_TAG, "can't load font " + name + ": " + e);
			return null;
		}
	}

	private static boolean isEdgePixel(int pixel) {
		// Pure black at any alpha counts as border, as does any fully transparent pixel.
		return Color.alpha(pixel) == 0 || (pixel & 0xFFFFFF) == 0;
	}

	/**
	 * Cuts away the border rows and columns that are all fully transparent or black. A bitmap with
	 * no such border, or nothing else, comes back as it is.
	 */
	public static Bitmap fixBitmapEdges(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// left and top start past the far edge and right and bottom before the near one, so right
		// < 0 after the scan means no content pixel was found.
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (!isEdgePixel(pixels[y * w + x])) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0 || (left == 0 && top == 0 && right == w - 1 && bottom == h - 1))
			return bitmap;
		// Example: a 10x8 bitmap whose content spans x 2..7 and y 1..6 becomes a 6x6 crop starting
		// at (2,1).
		return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
	}

	/**
	 * A box blur of the given radius in pixels, horizontal then vertical; same size as the source.
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// The first pass walks rows (neighbour step 1, line step w), the second walks columns
		// (neighbour step w, line step 1); the output is ARGB_8888 whatever the source's config.
		pixels = boxBlur(boxBlur(pixels, w, h, radius, 1, w), w, h, radius, w, 1);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Averages each pixel with its neighbours up to radius away along one axis: step is the index
	 * distance of neighbours, lineStep that of lines.
	 */
	private static int[] boxBlur(int[] src, int w, int h, int radius, int step, int lineStep) {
		int[] dst = new int[src.length];
		// length is the number of pixels per line along the blur axis, and lines the number of
		// such lines.
		int length = (step == 1) ? w : h, lines = (step == 1) ? h : w;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the line's ends, so edge pixels average fewer
				// neighbours instead of wrapping: radius 2 at i = 0 averages 3 pixels.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = src[base + k * step];
					// >>> keeps alpha unsigned; for the other channels, >> with a mask is enough.
					a += p >>> 24;
					r += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
					n++;
				}
				dst[base + i * step] = Color.argb(a / n, r / n, g / n, b / n);
			}
		}
		return dst;
	}

	/**
	 * The HSV of the colour most pixels have, fully transparent pixels left out; black when none is
	 * left.
	 */
	public static float[] getDominantBitmapColor(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		int dominant = Color.BLACK, best = 0;
		for (int pixel : pixels) {
			if (Color.alpha(pixel) == 0)
				continue;
			// Colours are counted by exact ARGB value, so two shades one step apart, or the same
			// colour at two alphas, count separately.
			Integer count = counts.get(pixel);
			count = (count == null) ? 1 : count + 1;
			counts.put(pixel, count);
			// Strict > keeps the colour that first reached the top count, so on a tie the colour
			// reaching it earlier in row order wins.
			if (count > best) {
				best = count;
				dominant = pixel;
			}
		}
		float[] hsv = new float[3];
		Color.colorToHSV(dominant, hsv);
		return hsv;
	}

	public static int getTextHeight(CharSequence text, TextPaint paint, int width) {
		// Line spacing multiplier 1, plus 1 pixel of extra spacing per line, with no font padding.
		return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false).getHeight();
	}

	/**
	 * Opens the store's page of the package; the app id, ad type and campaign go in its referrer.
	 */
	public static void launchAppInStore(Context context, long appId, String packageName, Ad.AFFlatAdType adType,
			long campaignId) {
		try {
			// Example: app 7, format 9 and campaign 42 give app_id=7&ad_format=9&campaign_id=42,
			// which is then URL-encoded whole so it travels as one referrer value.
			String referrer = "app_id=" + appId + "&ad_format=" + adType.value() + "&campaign_id=" + campaignId;
			Uri uri = Uri.parse("market://details?id=" + URLEncoder.encode(packageName, "UTF-8") + "&referrer="
					+ URLEncoder.encode(referrer, "UTF-8"));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets this start the store from a non-activity context such as the
			// application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			af_Log.e(CLASS_TAG, "can't open the store for " + packageName + ": " + e);
		}
	}
}
