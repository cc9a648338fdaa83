/*
 * Names the magazine list kinds; MagazineGroup may use each value as a position.
 */
package com.cyleto.apps.magazines.viewer.model;

public enum MagazineListType {
	FEATURED(0),SUBSCRIPTION(1),WHATS_NEW(2),SEARCH(3),CATEGORY(4);
	private int value;
	
	

	private MagazineListType(int value) {
		this.value = value;
	}



	public int getValue() {
		return value;
	}

	
	
	
}
