/*
 * Display helpers for unit conversion, screen size and orientation, tablet detection, thumbnail
 * sizes for the card grid, and small view factories. getThumbnailSize splits a card width from
 * AppUtils between a main thumb, which takes two thirds, and two stacked side thumbs, which take
 * one third. Heights are derived by multiplying widths by 1.285. isTablet reads only the boolean
 * resource, while isTabletDevice and isLandscapeTablet also count models whose name starts with
 * GT-I920.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyleto.apps.magazines.viewer.model.ThumbType;
import com.cyleto.apps.magazines.widget.R;

public class DisplayUtils {

	public static int dpToPx(Resources res, int dp) {
		// applyDimension scales dp by the display density and the cast truncates: at density 1.5,
		// 10 dp gives 15 and 3 dp gives 4.5, which becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, res.getDisplayMetrics());
	}

	/**
	 * Gets the screen size.
	 *
	 * @param context the context
	 * @return the screen size
	 */
	public static int[] getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// getSize fills the Point with the default display's size in pixels, which is returned as
		// {width, height}.
		display.getSize(size);
		return new int[] { size.x, size.y };
	}

	/**
	 * Gets the screen width.
	 *
	 * @param context the context
	 * @return the screen width
	 */
	public static int getScreenWidth(Context context) {
		return getScreenSize(context)[0];
	}

	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet);
	}
	
	public static boolean isTabletDevice(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet)
				|| android.os.Build.MODEL.startsWith("GT-I920");
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isLandscapeTablet(Context context) {
		return isTabletDevice(context) && isLandscape(context);
	}

	@SuppressWarnings("deprecation")
	public static int[] getThumbnailSize(Context context,
			ThumbType thumbType, boolean scaledCard) {
		int[] size = new int[2];

		// density scales the 2-unit gaps subtracted below, so each gap is 2 dp in pixels.
		float density = context.getResources().getDisplayMetrics().density;

		int cardWidth = AppUtils.getCardWidth(context);

		int cardHeight;


		if (scaledCard) {
			cardWidth = AppUtils.getScaledCardWidth(context);

		}

		if (thumbType == ThumbType.MAIN_THUMB) {
			// cardWidth / 3 is integer division done before the multiply. With cardWidth 300 and
			// density 2, height = 200 × 1.285 = 257 and width = 200 − 4 = 196.
			cardHeight = (int) (cardWidth / 3 * 2 * 1.285);

			cardWidth = (int) (cardWidth / 3 * 2 - 2 * density);

		} else if (thumbType == ThumbType.TOP_RIGHT) {
			// With cardWidth 300 and density 2: 100 × 1.285 = 128.5, cast to 128, minus 4 gives
			// 124; the width is 100.
			cardHeight = (int) ((cardWidth / 3 * 1.285));
			cardHeight -= 2 * density;

			cardWidth =cardWidth / 3;

		} else if (thumbType == ThumbType.BOTTOM_RIGHT) {
			int mainCardHeight = (int) ((cardWidth / 3 * 2)* 1.285);

			int topRightHeight = (int) ((cardWidth / 3) * 1.285);

			topRightHeight -= 2 * density;

			// The bottom thumb fills the height the top-right one leaves beside the main thumb,
			// less one more gap: with cardWidth 300 and density 2, 257 − 124 = 133, then 129.
			cardHeight = mainCardHeight - topRightHeight;

			cardHeight -= 2 * density;

			cardWidth = cardWidth / 3;

		} else if (thumbType == ThumbType.DEFAULT_CARD) {
			// The full card keeps its width, so 300 wide gives 385 high (385.5 truncated).
			cardHeight = (int) (cardWidth * 1.285);
		} else {

			// Any other type, including null, gives {0, 0}.
			cardWidth = 0;
			cardHeight = 0;

		}

		size[0] = cardWidth;
		size[1] = cardHeight;

		return size;
	}

	public static ProgressBar createProgressBar(Context context) {
		// A null context gives null instead of a ProgressBar, so callers must check the result.
		if (context == null) {
			return null;
		}
		ProgressBar progressBar = new ProgressBar(context);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.gravity = Gravity.CENTER;

		// The 5-unit padding is in raw pixels, not dp.
		progressBar.setPadding(0, 5, 0, 5);
		progressBar.setLayoutParams(lp);
		return progressBar;
	}

	/**
	 * Creates a state drawable that shows the drawable tinted with the given
	 * color when pressed or activated, and untinted otherwise.
	 *
	 * @param context
	 *            the context
	 * @param drawable
	 *            the drawable resource
	 * @param color
	 *            the tint color
	 * @return a tinted state drawable
	 */
	public static StateListDrawable createTintedStateDrawable(
			Context context, int drawable, int color) {

		StateListDrawable d = new StateListDrawable();

		Drawable unpressedDrawable = ContextCompat.getDrawable(
				context, drawable);

		// mutate gives the pressed copy its own state, so tinting it leaves the unpressed drawable
		// from the same resource untinted.
		Drawable pressedDrawable = ContextCompat.getDrawable(
				context, drawable).mutate();

		DrawableCompat.setTint(pressedDrawable, color);

		d.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		d.addState(new int[] { android.R.attr.state_activated }, pressedDrawable);
		// States are matched in the order they were added, so the empty set must come last to act
		// as the fallback.
		d.addState(new int[] {}, unpressedDrawable);

		return d;
	}
}
