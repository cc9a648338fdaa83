/*
 * Reads, bulk-inserts and clears rows of tbl_magazine_issues through one WidgetDatabaseHelper held
 * in static state, not through MagazineDbHelper. getInstance must be called first, because it
 * builds the singleton and the helper together and every other method uses that helper.
 */
package com.cyleto.apps.magazines.viewer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyleto.apps.magazines.viewer.utilities.Logger;
import com.cyleto.apps.magazines.viewer.widget.database.MagazineIssue;
import com.cyleto.apps.magazines.viewer.widget.database.WidgetDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MagazineStore {
    private static WidgetDatabaseHelper dbHelper;
    private static MagazineStore instance;
    private final String TAG = MagazineStore.class.getSimpleName();

    private MagazineStore() {
    }

    /**
     * Only the first call's context reaches the helper; contexts passed on later calls are
     * ignored.
     */
    public static MagazineStore getInstance(Context rootApplication) {
        if (instance == null) {
            instance = new MagazineStore();
            dbHelper = new WidgetDatabaseHelper(rootApplication);
        }
        return instance;
    }

    /**
     * Closes only the cursor; the database stays open for the helper to reuse.
     */
    private void closeCursor(Cursor c, SQLiteDatabase db) {
        if (c != null) {
            c.close();
        }
    }

    public List<MagazineIssue> getMagazines(String whereClause, String[] selectionArgs) {
        Cursor c = null;
        List<MagazineIssue> magazines = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null whereClause returns every row, and selectionArgs fill its ? placeholders in
            // order. The null column list selects all columns.
            c = db.query(
                    "tbl_magazine_issues", null, whereClause, selectionArgs,
                    null, null, null);
            Logger.log(this.TAG, "getting magazines list");
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    MagazineIssue magazine = new MagazineIssue();
                    // Columns are looked up by name, so the mapping depends on the helper's table
                    // having columns such as issue_id and magazine_package.
                    magazine.setIssueId(c.getLong(c.getColumnIndex("issue_id")));
                    magazine.setName(c.getString(c.getColumnIndex("magazine_issue_name")));
                    magazine.setMagazineId(c.getLong(c.getColumnIndex("magazine_id")));
                    magazine.setCoverUrl(c.getString(c.getColumnIndex("magazine_issue_cover")));
                    magazine.setIssueDate(c.getString(c.getColumnIndex("magazine_issue_date")));
                    magazine.setVersion(c.getString(c.getColumnIndex("magazine_issue_version")));
                    magazine.setPackageName(c.getString(c.getColumnIndex("magazine_package")));
                    magazines.add(magazine);
                    c.moveToNext();
                }
            }
            return magazines;
        } catch (Exception ex) {
            // Any failure, including a missing column, is logged, and the rows mapped so far are
            // returned, possibly none.
            Logger.logError(this.TAG, "there was exception getting magazines list", ex);
        } finally {
            closeCursor(c, db);
        }
        return magazines;
    }

    public void insertMagazines(List<MagazineIssue> magazines) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Callers that also lock on this database object are serialized with this batch. Rows
            // are inserted one by one outside a transaction, so a failure partway through keeps
            // the rows already inserted.
            synchronized (db) {
                for (MagazineIssue magazine : magazines) {
                    // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, so
                    // such rows are skipped silently.
                    db.insert("tbl_magazine_issues", null, magazine.toContentValues());
                }
            }
        } catch (Exception ex) {
            Logger.logError(this.TAG, "there was exception inserting new magazines", ex);
        } finally {
            closeCursor(null, db);
        }
    }

    public boolean deleteAllMagazines() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            synchronized (db) {
                db.execSQL("DELETE from tbl_magazine_issues");
            }
            // true means the DELETE ran without an exception; otherwise the error is logged and
            // false is returned.
            return true;
        } catch (Exception ex) {
            Logger.logError(this.TAG, "there was exception deletign magazine ", ex);
        } finally {
            closeCursor(null, db);
        }
        return false;
    }
}
