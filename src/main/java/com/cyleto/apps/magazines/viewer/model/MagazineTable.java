/*
 * Maps each magazine list to the database table name that holds it. getTableName returns the
 * string exactly as listed.
 */
package com.cyleto.apps.magazines.viewer.model;

public enum MagazineTable {

	FEATURED("tbl_featured_magazines"),
	WHATS_NEW("tbl_whtas_new_magazines"),
	SUBSCRIPTION("tbl_subscribed_magazines"),
	HOME_CATEGORY("tbl_category_magazines");
	private String tableName;

	MagazineTable(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
