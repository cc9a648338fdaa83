/*
 * Models one magazine issue: its status, purchase and reading settings, download progress and
 * parent magazine id. It converts these into a ContentValues row. Two issues are equal when their
 * ids match, whatever else differs. Only id, coverUrl and date have getters; the other fields are
 * read back only through toContentValues.
 */
package com.cyleto.apps.magazines.viewer.model;

import android.content.ContentValues;

import java.io.Serializable;

public class MagazineIssue implements Serializable  {
	@Override
	public boolean equals(Object o) {
		// The instanceof check also makes a null argument unequal.
		return o instanceof MagazineIssue && ((MagazineIssue)o).id == id ;
	}
	
	@Override
	public int hashCode() {
		// Mixes only id, the one field equals compares, with multiplier 29. E.g. id 1: 3 gives 88.
		int result = 3;
		result = 29 * result + ((int) (id ^ (id >>> 32)));
		return result;
	}
	private long id;
	private String name;
	private String coverUrl;
	private IssueStatus status;
	private String storeGroups;
	private PurchaseStatus purchaseStatus;
	private String version;
	private NavigationType navigationType;
	/**
	 * Defaults: left-to-right reading, up to date, and 0 percent downloaded.
	 */
	private ReadingDirection direction = ReadingDirection.LTR;
	private boolean upToDate = true;
	private int downloadedPercentage = 0;
	private long magazineId;
	private String date;
	private long size;

	public void setName(String name) {
		this.name = name;
	}

	public void setMagazineId(long magazineId) {
		this.magazineId = magazineId;

	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setStoreGroups(String storeGroups) {
		this.storeGroups = storeGroups;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setStatus(IssueStatus status) {
		this.status = status;
	}

	public void setUpToDate(boolean upToDate) {
		this.upToDate = upToDate;
	}

	public void setNavigationType(NavigationType navigationType) {
		this.navigationType = navigationType;
	}

	public void setDirection(ReadingDirection direction) {
		this.direction = direction;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	public void setSize(long size) {
		this.size = size;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("magazine_issue_name", name);
		values.put("magazine_id", magazineId);
		// The status is read with no null fallback, so setStatus must be called before this.
		values.put("magazine_issue_status", status.getValue());
		values.put("magazine_issue_cover", coverUrl);
		values.put("magazine_issue_store_groups", storeGroups);
		// A null purchaseStatus is stored as FREE's value, 3.
		values.put(
				"magazine_issue_payed_status",
				purchaseStatus == null ? PurchaseStatus.FREE.getValue()
						: purchaseStatus.getValue());
		// A null navigationType is stored as SLIDING's value, 1.
		values.put("magazine_issue_navigation_type",
				navigationType == null ? NavigationType.SLIDING.getValue()
						: navigationType.getValue());
		values.put("magazine_issue_version", version);
		// The boolean is stored as 1 for true and 0 for false.
		values.put("magazine_issue_is_up_todate",
				upToDate ? 1 : 0);
		// The direction has no fallback either, so it must not be set to null. LTR stores 1 and
		// RTL stores 0.
		values.put("magazine_issue_direction",
				direction.getValue());
		values.put(
				"magazine_issue_downloaded_percentage",
				downloadedPercentage);
		values.put("magazine_issue_date",date);
		values.put("magazine_issue_size",size);

		return values;
	}
}
