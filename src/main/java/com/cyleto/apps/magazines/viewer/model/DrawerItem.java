/*
 * Plain holder for one navigation drawer entry: title, subtitle, summary, keyword and badge text,
 * an icon drawable and an Intent. All fields start null and are filled through setters. Nothing
 * here checks or derives values, so readers must cope with any field being null.
 */
package com.cyleto.apps.magazines.viewer.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class DrawerItem {

	private Intent intent;
	private String title;
	private String subtitle;
	private String summary;
	private String keyword;

	private String badge;
	private Drawable icon;

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
