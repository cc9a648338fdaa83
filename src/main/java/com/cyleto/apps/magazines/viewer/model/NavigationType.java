/*
 * Lists page transition styles with their stored codes, 1 to 4.
 */
package com.cyleto.apps.magazines.viewer.model;

public enum NavigationType {
	SLIDING(1), FLIP(2), ZOOM_OUT(3), DEPTH(4);

	private int value;

	private NavigationType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	/**
	 * Codes outside 1 to 4 return null.
	 */
	public static NavigationType fromValue(int value){
		for(NavigationType direction : values()){
			if(direction.value == value){
				return direction;
			}
		}
		return null;
	}
}
