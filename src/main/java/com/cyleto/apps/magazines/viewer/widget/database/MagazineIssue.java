/*
 * Holds one magazine together with its latest issue. The list parser fills it through setters, and
 * toContentValues turns it into the values for a database row; equality rests only on issueId.
 */
package com.cyleto.apps.magazines.viewer.widget.database;

import android.content.ContentValues;

public class MagazineIssue {
    private long issueId;
    private String name;
    private long magazineId;
    private String coverUrl;
    private String issueDate;
    private String version;
    private String packageName;


    public void setName(String name) {
        this.name = name;
    }
    public void setMagazineId(long magazineId) {
        this.magazineId = magazineId;
    }

    public void setIssueId(long issueId) {
        this.issueId = issueId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object obj) {
        // Two issues with the same issueId are equal even if their name, cover or version differ,
        // and anything that is not a MagazineIssue, including null, is unequal.
        if(obj instanceof MagazineIssue) {
            return ((MagazineIssue)obj).issueId == this.issueId;
        }
        return false;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public ContentValues toContentValues() {
        // The keys are the column names of the row, and string fields go in as they are, so unset
        // ones become null values.
        ContentValues contentValues = new ContentValues();
        contentValues.put("issue_id" , issueId);
        contentValues.put("magazine_issue_name" , name);
        contentValues.put("magazine_id" , magazineId);
        contentValues.put("magazine_issue_cover" , coverUrl);
        contentValues.put("magazine_issue_date" , issueDate);
        contentValues.put("magazine_issue_version" , version);
        contentValues.put("magazine_package" , packageName);
        return contentValues;
    }
}
