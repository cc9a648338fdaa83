/*
 * Lists the five supported languages, each with a numeric code.
 */
package com.cyleto.apps.magazines.viewer.model;

public enum Language {
	ENGLISH(1), ARABIC(2), URDU(3), FRENCH(4), PERSIAN(5);

	private int code;

	Language(int code){
		this.code = code;
	}
}
