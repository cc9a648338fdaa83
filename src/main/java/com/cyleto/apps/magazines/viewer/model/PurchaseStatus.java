/*
 * Maps an issue's purchase state to its stored integer, 0 to 3.
 */
package com.cyleto.apps.magazines.viewer.model;

public enum PurchaseStatus {
	NOT_PAYED(0),PAYED(1),DEMO(2),FREE(3);
	
	private int value;

	private PurchaseStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
