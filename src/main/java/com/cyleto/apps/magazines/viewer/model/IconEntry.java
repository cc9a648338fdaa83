/*
 * Pairs a numeric id and a name with a drawable and an optional tag object, which are read only
 * through getters. The no-argument constructor leaves every field null or 0, and the
 * three-argument one leaves tag null.
 */
package com.cyleto.apps.magazines.viewer.model;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class IconEntry {
	private String name;
	private Drawable icon;
	private long id;
	private Object tag;

	public IconEntry() {

	}
	
	public IconEntry(long id, String name, StateListDrawable icon) {
		super();
		this.name = name;
		this.icon = icon;
		this.id = id;
	}

	public IconEntry(long id, String name, Drawable icon, Object tag) {
		super();
		this.name = name;
		this.icon = icon;
		this.id = id;
		this.tag = tag;
	}

	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public Object getTag() {
		return tag;
	}
}
