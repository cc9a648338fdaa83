/*
 * Holds one category with its name in five languages and a sort sequence, and flattens them into
 * ContentValues keyed by column name for a database write. Callers fill it through setters, then
 * call toContentValues. It is Serializable, so it can be passed whole.
 */
package com.cyleto.apps.magazines.viewer.model;

import android.content.ContentValues;

import java.io.Serializable;

public class Category implements Serializable {
	private long id;
	private String name;
	private String arabicName;
	private String frenchName;
	private String urduName;
	private String persianName;
	public String getUrduName() {
		return urduName;
	}
	public String getFrenchName() {
		return frenchName;
	}

	public String getPersianName() {
		return persianName;
	}

	public void setUrduName(String urduName) {
		this.urduName = urduName;
	}

	public void setFrenchName(String frenchName) {
		this.frenchName = frenchName;
	}

	public void setPersianName(String persianName) {
		this.persianName = persianName;
	}

	private int sequence;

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

	/**
	 * Every field is put, even a null name, so a name left null is written as a null column. The
	 * sequence is 0 when setSequence was never called.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put("_id", id);
		values.put("category_arabic_name",arabicName);
		values.put("category_name", name);
		values.put("_seq", sequence);
		values.put("category_urdu_name", urduName);
		values.put("category_french_name", frenchName);
		values.put("category_persian_name", persianName);
		return values;
	}

	public String getArabicName() {
		return arabicName;
	}

	public void setArabicName(String arabicName) {
		this.arabicName = arabicName;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

}
