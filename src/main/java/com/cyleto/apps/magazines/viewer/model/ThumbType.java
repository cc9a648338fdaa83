/*
 * Numbers thumbnail kinds, with NO_ORDER at -1 and the rest from 0 to 5.
 */
package com.cyleto.apps.magazines.viewer.model;

public enum ThumbType {
	NO_ORDER (-1),
	MAIN_THUMB(0),
	TOP_RIGHT (1),
	BOTTOM_RIGHT (2),
	DEFAULT_CARD (3),
	MAGAZINE_ICON(4), 
	WIDGET_THUMB(5);

	private int value;

	private ThumbType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
