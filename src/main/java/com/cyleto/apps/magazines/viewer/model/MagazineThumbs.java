/*
 * Holds the main, top-right and bottom-right thumbnail strings for the magazine with a given
 * package name, and converts them to ContentValues for storage.
 */
package com.cyleto.apps.magazines.viewer.model;

import android.content.ContentValues;

public class MagazineThumbs {
	private String packageName;
	private String mainThumb;
	private String topRightThumb;
	private String bottomRightThumb;

	/**
	 * All four keys are written every time, so an unset thumbnail is stored as null rather than
	 * left out. The keys must match the table's column names as spelled.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put("magazine_main_thumb",
				getMainThumb());
		values.put(
				"magazine_top_right_thumb",
				getTopRightThumb());
		values.put(
				"magazine_buttom_right_thumb",
				getBottomRightThumb());
		values.put("magazine_package",
				packageName);

		return values;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getMainThumb() {
		return mainThumb;
	}

	public void setMainThumb(String mainThumb) {
		this.mainThumb = mainThumb;
	}

	public String getTopRightThumb() {
		return topRightThumb;
	}

	public void setTopRightThumb(String topRightThumb) {
		this.topRightThumb = topRightThumb;
	}

	public String getBottomRightThumb() {
		return bottomRightThumb;
	}

	public void setBottomRightThumb(String bottomRightThumb) {
		this.bottomRightThumb = bottomRightThumb;
	}
}
