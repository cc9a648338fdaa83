/*
 * Stores reading direction as 1 for left-to-right and 0 for right-to-left.
 */
package com.cyleto.apps.magazines.viewer.model;

public enum ReadingDirection {
	LTR (1),
	RTL (0);

	private int value;

	private ReadingDirection(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Any unmatched value, such as 7, returns RTL rather than null.
	 */
	public static ReadingDirection fromValue(int value){
		for(ReadingDirection direction : values()){
			if(direction.value == value){
				return direction;
			}
		}
		return RTL;
	}
}
