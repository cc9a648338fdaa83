/*
 * Fits thumbnail bitmaps to the slots of a magazine card, masks their corners, and fetches and
 * saves images. scaleForThumbType turns a card width from AppUtils into a slot size.
 * fitBitmapToSize then scales and crops toward that size, and applyRoundedCorners rounds the outer
 * corners. openUrlStream and saveBitmap are the input and output ends used by
 * AppUtils.downloadThumbnail.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cyleto.apps.magazines.viewer.model.ThumbType;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	/**
	 * The card is 1.285 times as tall as it is wide. The main thumb takes two thirds of the width,
	 * and the right third is split into top and bottom. Example with cardWidth 300 and density 2:
	 * main 196x257, top-right 100x124, bottom-right 100x(257-128) = 129.
	 */
	public static Bitmap scaleForThumbType(Bitmap bitmap, ThumbType thumbType,
			Context context, boolean scaledCard) {
		if (bitmap == null) {
			return null;
		}

		float scale = context.getResources().getDisplayMetrics().density;
		int newWidth = 0;
		int newHeight = 0;

		int cardWidth = 0;
		if (scaledCard) {
			cardWidth = AppUtils.getScaledCardWidth(context);
		} else {
			cardWidth = AppUtils.getCardWidth(context);
		}

		if (thumbType == ThumbType.MAIN_THUMB) {
			newWidth = (int) ((2 * (cardWidth / 3)) - 2 * scale);
			newHeight = (int) (1.285 * ((2 * (cardWidth / 3))));
		} else if (thumbType == ThumbType.TOP_RIGHT) {
			newWidth = cardWidth / 3;
			newHeight = (int) ((int) (1.285 * newWidth) - 2 * scale);
		} else if (thumbType == ThumbType.BOTTOM_RIGHT) {
			newWidth = cardWidth / 3;
			int topRightHeight = (int) (1.285 * ((cardWidth / 3)));
			newHeight = (int) (1.285 * ((2 * (cardWidth / 3)))) - topRightHeight;
		} else if (thumbType == ThumbType.DEFAULT_CARD) {
			newWidth = cardWidth;
			newHeight = (int) (cardWidth * 1.285);
		} else if (thumbType == ThumbType.MAGAZINE_ICON) {
			newWidth = bitmap.getWidth();
			newHeight = bitmap.getHeight();
		}

		return BitmapUtils.fitBitmapToSize(context, newWidth,
				newHeight, bitmap, thumbType);
	}

	/**
	 * Returns the response body stream whatever the status, or null when the call throws. The
	 * caller owns and closes the stream.
	 */
	public static InputStream openUrlStream(String url) {
		InputStream resultStream=null;
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		Response response;
		try {
			response = client.newCall(request).execute();
			resultStream = response.body().byteStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultStream;
	}

	public static Bitmap fitBitmapToSize(Context context, int newWidth,
			int newHeight, Bitmap bitmapOrg, ThumbType thumbType) {

		float sizeFactor = (float) bitmapOrg.getHeight()
				/ (float) bitmapOrg.getWidth();

		// Bitmaps that already have the card ratio are returned unchanged
		if (!(sizeFactor >= 1.28 && sizeFactor <= 1.285)) {
			// Taller than the card ratio: scale to newWidth, then keep the top newHeight rows.
			// Example: 100x200 into 196x257 scales by 1.96 to 196x392, then is cropped to 196x257.
			if (sizeFactor > 1.28) {
				float scaleFactor = (float) newWidth
						/ (float) bitmapOrg.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale(scaleFactor, scaleFactor);
				bitmapOrg = Bitmap.createBitmap(bitmapOrg, 0, 0,
						bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
				if (newHeight < bitmapOrg.getHeight()) {
					bitmapOrg = Bitmap.createBitmap(bitmapOrg, 0, 0,
							bitmapOrg.getWidth(), newHeight);
				}
			} else if (sizeFactor < 1.285) {

				// Wider than the ratio: scale to newHeight, then crop equally from both sides.
				// Example: 200x100 into 196x257 scales by 2.57 to 514x257, and (514-196)/2 = 159
				// px is cut from each side.
				float scaleFactor = (float) newHeight
						/ (float) bitmapOrg.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(scaleFactor, scaleFactor);
				bitmapOrg = Bitmap.createBitmap(bitmapOrg, 0, 0,
						bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);

				if (newWidth < bitmapOrg.getWidth()) {
					int difX = (bitmapOrg.getWidth() - newWidth) / 2;
					bitmapOrg = Bitmap.createBitmap(bitmapOrg, difX, 0,
							newWidth, bitmapOrg.getHeight());
				}
			}
			// Bottom-right and widget thumbs keep square corners; others get a 2 dp radius.
			// Bitmaps already at the card ratio skip rounding too.
			if (thumbType != ThumbType.BOTTOM_RIGHT && thumbType != ThumbType.WIDGET_THUMB) {
				bitmapOrg = BitmapUtils.applyRoundedCorners(bitmapOrg,
						DisplayUtils.dpToPx(context.getResources(), 2), thumbType);
			}
		}
		return bitmapOrg;
	}

	/**
	 * Paints an opaque rounded-rect mask, then squares off parts that should stay sharp: always
	 * the lower half, plus the right half for MAIN_THUMB or the left half for TOP_RIGHT. So the
	 * main thumb rounds only top-left, top-right only top-right, and other types both top corners.
	 */
	public static Bitmap applyRoundedCorners(Bitmap bitmap,
			int roundPixelDensity, ThumbType thumbType) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect frameToDraw = new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight());

		final RectF whatToDraw = new RectF(frameToDraw);
		final float roundPx = roundPixelDensity;

		int rectHeight = bitmap.getHeight() / 2;
		final Rect lowerHalf = new Rect(0, rectHeight, bitmap.getWidth(),
				bitmap.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		canvas.drawRoundRect(whatToDraw, roundPx, roundPx, paint);
		canvas.drawRect(lowerHalf, paint);

		if (thumbType == ThumbType.MAIN_THUMB) {
			int rectWidth = bitmap.getWidth() / 2;
			final Rect mtRightHalf = new Rect(rectWidth, 0, bitmap.getWidth(),
					bitmap.getHeight());
			canvas.drawRect(mtRightHalf, paint);
		} else if (thumbType == ThumbType.TOP_RIGHT) {
			final Rect mtLeftHalf = new Rect(0, 0, bitmap.getWidth() / 2,
					bitmap.getHeight());
			canvas.drawRect(mtLeftHalf, paint);
		}

		// SRC_IN keeps bitmap pixels only where the mask is opaque, so the transparent corners cut
		// away the image there.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, frameToDraw, frameToDraw, paint);
		return output;
	}

	/**
	 * @param bmp
	 *            the bitmap you want to encode
	 * @return a byte[] with png encoded data
	 */
	public static byte[] toPngBytes(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 0, out);
		return out.toByteArray();
	}

	/**
	 * Saves the bitmap as PNG to the given path.
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		// Overwrites any file at path. A null bitmap creates no file. Errors are logged and not
		// thrown.
		FileOutputStream output = null;
		try {
			if (bitmap != null) {
				output = new FileOutputStream(path);
				output.write(toPngBytes(bitmap));
			}
		} catch (Exception e) {
			Logger.error(AppUtils.class.getSimpleName(), "Utilities", e);
		} finally {
			if (null != output) {
				try {
					output.flush();
					output.close();
				} catch (Exception e) {
					Logger.error(AppUtils.class.getSimpleName(), "Utilities", e);
				}
			}
		}
	}



}
