/*
 * Describes one magazine, with its id, name, category, purchase group, icon, package name and
 * styling strings, and turns it into ContentValues for a database write. Identity rests on id
 * alone: equals and hashCode ignore every other field, so two objects with the same id count as
 * one in sets and maps. The issues list is untyped and is only stored and returned as given.
 */
package com.cyleto.apps.magazines.viewer.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.cyleto.apps.magazines.viewer.utilities.Logger;

import java.io.Serializable;
import java.util.List;

public class Magazine implements Serializable {


	private static final String TAG = "Magazine";
	private long id;
	private String name;
	private List issues;
	private long categoryId;
	private int flags;
	private String purchaseGroupId;
	private String iconUrl;
	private String colors;
	private String style;
	private String description;
	private String packageName;
	private boolean favorite = false;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPurchaseGroupId() {
		return purchaseGroupId;
	}

	public void setPurchaseGroupId(String purchaseGroupId) {
		this.purchaseGroupId = purchaseGroupId;
	}

	public List getIssues() {
		return issues;
	}

	public void setIssues(List issues) {
		this.issues = issues;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * Each string that is null or empty and each number that is not above zero is skipped, so
	 * those keys are absent from the map instead of being written as null or 0. The favorite flag
	 * is never written. Any exception is logged under TAG, and the map built so far is returned.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		try {

			if (id > 0) {
				values.put("_id", id);
			}
			if (!TextUtils.isEmpty(packageName)) {
				values.put("package_name",
						packageName);
			}
			if (!TextUtils.isEmpty(description)) {
				values.put("magazine_desc",
						description);
			}
			if (!TextUtils.isEmpty(name)) {
				values.put("magazine_name", name);
			}
			if (!TextUtils.isEmpty(purchaseGroupId)) {
				values.put(
						"magazine_purchase_group_id",
						purchaseGroupId);
			}
			if (!TextUtils.isEmpty(colors)) {
				values.put("magazine_colors", colors);
			}
			if (!TextUtils.isEmpty(iconUrl)) {
				values.put("magazine_icon_url",
						iconUrl);
			}
			if (!TextUtils.isEmpty(style)) {
				values.put("magazine_style", style);
			}
			if (categoryId > 0) {
				values.put("magazine_category",
						categoryId);
			}
			if (flags > 0) {
				values.put("magazine_flag", flags);
			}
		} catch (Exception ex) {
			Logger.error(TAG, "Exception", ex);
		}
		return values;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		// Folds the 64-bit id into an int and adds 31. For example, id 5 gives 31 + 5 = 36.
		int result = prime + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Magazine other = (Magazine) obj;
		// Compares only id, matching hashCode.
		if (id != other.id)
			return false;
		return true;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String apkName) {
		this.packageName = apkName;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

}
