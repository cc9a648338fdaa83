/*
 * Opens the widget's SQLite file, magazines.db at schema version 2, and builds one table of
 * magazine issues when the file is first created; onCreate runs only when the file does not yet
 * exist.
 */
package com.cyleto.apps.magazines.viewer.widget.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WidgetDatabaseHelper extends SQLiteOpenHelper {

    public WidgetDatabaseHelper(Context context) {
        super(context, "magazines.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite treats these column types as affinities only, so the VARCHAR lengths are not
        // enforced; issue_id has no unique constraint, so one issue can be stored in several rows.
        db.execSQL(
                "CREATE TABLE tbl_magazine_issues ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "issue_id INTEGER , " +
                        "magazine_id INTEGER , " +
                        "magazine_issue_name VARCHAR(500) , " +
                        "magazine_issue_cover VARCHAR(2000) , " +
                        "magazine_issue_date DATETIME ," +
                        "magazine_issue_version VARCHAR(200) ," +
                        "magazine_package VARCHAR(500) " +
                        ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
