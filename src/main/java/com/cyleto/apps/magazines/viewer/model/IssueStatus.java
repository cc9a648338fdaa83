/*
 * Maps issue states to stored integers and back.
 */
package com.cyleto.apps.magazines.viewer.model;

public enum IssueStatus {
	PUBLISHED(0),NEWLY_PUBLISHED(1),NOT_PUBLISHED(2),ON_SALE(3);
	private int value;

	private IssueStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Scans the constants in order. An unknown value such as 7 returns null.
	 */
	public static IssueStatus  fromValue(int value) {
		for(IssueStatus status : values()) {
			if(status.value == value) return  status;
		}
		return null;
	}
}
