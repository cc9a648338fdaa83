/*
 * Carries a category's id, its names in five languages and its display order, and toContentValues
 * turns them into a map keyed by column name for storage. The Urdu, French and Persian getters
 * fall back to the base name when their own value is null or empty.
 */
package com.cyleto.apps.magazines.viewer.model;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.Serializable;

public class CategoryItem implements Serializable {
	private long id;
	private String name;
	private String arabicName;
	private String urduName;
	private String frenchName;
	private String persianName;
	private int order;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArabicName() {
		return arabicName;
	}

	public void setArabicName(String arabicName) {
		this.arabicName = arabicName;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
	/**
	 * Writes the stored fields as they are, not the fallback values the getters return, so an
	 * unset Urdu name goes in as null even though getUrduName returns the base name.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("category_name", name);
		values.put("category_arabic_name", arabicName);
		values.put("category_urdu_name", urduName);
		values.put("category_french_name", frenchName);
		values.put("category_persian_name", persianName);
		values.put("category_order", order);
		return values;
	}

	public String getUrduName() {
		// Example: name "News" with urduName "" returns "News".
		return TextUtils.isEmpty(urduName) ? name : urduName;
	}

	public void setUrduName(String urduName) {
		this.urduName = urduName;
	}

	public String getFrenchName() {
		return TextUtils.isEmpty(frenchName) ? name : frenchName;
	}

	public void setFrenchName(String frenchName) {
		this.frenchName = frenchName;
	}

	public String getPersianName() {
		return TextUtils.isEmpty(persianName) ? name : persianName;
	}

	public void setPersianName(String persianName) {
		this.persianName = persianName;
	}

}
