/*
 * Describes one titled section of magazines in a list: its list type, position, featured flag,
 * magazine count and the magazines themselves, plus titles in four languages. The Arabic, Urdu and
 * French title getters fall back to the base title when their own value is null or empty. For
 * example, title "Featured" with an empty Arabic title returns "Featured".
 */
package com.cyleto.apps.magazines.viewer.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class MagazineGroup implements Serializable{

	private String title;
	private String subtitle;
	private List magazines;
	private boolean featured;
	private int position;
	private MagazineListType listType;
	private int magazineCount;
	private String arabicTitle;
	private String urduTitle;
	private String frenchTitle;

	/**
	 * Takes position and type separately, so a group can sit at a position other than its type's
	 * value.
	 */
	public MagazineGroup(int position, MagazineListType listType) {
		super();
		this.position = position;
		this.listType = listType;
		
	}
	
	/**
	 * Uses the type's value as the position, so WHATS_NEW gives position 2. The type must not be
	 * null.
	 */
	public MagazineGroup(MagazineListType type) {
		super();
		this.position = type.getValue();
		this.listType = type;
		
	}

	/**
	 * Leaves every field null, zero or false, to be filled through setters.
	 */
	public MagazineGroup() {
		
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public MagazineListType getListType() {
		return listType;
	}




	public void setListType(MagazineListType listType) {
		this.listType = listType;
	}




	public List getMagazines() {
		return magazines;
	}

	

	public void setMagazines(List magazines) {
		this.magazines = magazines;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	public int getMagazineCount() {
		return magazineCount;
	}

	public void setMagazineCount(int magazineCount) {
		this.magazineCount = magazineCount;
	}

	public String getArabicTitle() {
		return TextUtils.isEmpty(arabicTitle)?title:arabicTitle;
	}

	public void setArabicTitle(String arabicTitle) {
		this.arabicTitle = arabicTitle;
	}

	public String getUrduTitle() {
		return TextUtils.isEmpty(urduTitle) ? title : urduTitle;
	}

	public void setUrduTitle(String urduTitle) {
		this.urduTitle = urduTitle;
	}

	public String getFrenchTitle() {
		return TextUtils.isEmpty(frenchTitle) ? title : frenchTitle;
	}

	public void setFrenchTitle(String frenchTitle) {
		this.frenchTitle = frenchTitle;
	}

}
