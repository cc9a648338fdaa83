/*
 * Creates and migrates the SQLite database published_magazines.db, which holds magazines, their
 * issues, download states, categories, ordered featured, subscribed and what's-new lists, category
 * membership and installed magazine packages. SQLiteOpenHelper opens the file on first use. It
 * calls onCreate when the file does not exist and onUpgrade when the stored version is below 8.
 * onCreate builds the version 8 schema directly, so a fresh install never runs onUpgrade.
 */
package com.cyleto.apps.magazines.viewer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MagazineDbHelper extends SQLiteOpenHelper {
    public MagazineDbHelper(Context context) {
        // Version 8 is the schema level onCreate produces. Raising it makes SQLiteOpenHelper call
        // onUpgrade on existing databases, passing their stored version as oldVersion. The null
        // factory means the default cursor is used.
        super(context, "published_magazines.db", null, 8);
    }

    public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tbl_magazines ( _id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", magazine_desc BLOB , magazine_name VARCHAR(500) " +
                ", magazine_library_id INTEGER , magazine_theme_id INTEGER " +
                ", magazine_purchase_group_id VARCHAR(2000), magazine_category INTEGER " +
                ", magazine_colors VARCHAR(500), magazine_flag INTEGER , magazine_icon_url VARCHAR(500) " +
                ", magazine_style TEXT, package_name VARCHAR(500) );");

            // The issue _id has no AUTOINCREMENT, so ids come from the inserted values or from
            // SQLite's rowid. pdf_version defaults to the string '1' when an insert omits it.
            db.execSQL("CREATE TABLE tbl_magazine_issues ( _id INTEGER PRIMARY KEY" +
                " , magazine_id INTEGER , magazine_issue_name VARCHAR(500)" +
                " , magazine_issue_desc BLOB , magazine_issue_status INTEGER" +
                " , magazine_issue_cover VARCHAR(2000) , magazine_issue_version VARCHAR(200)" +
                " , magazine_issue_billing INTEGER , magazine_issue_payed_status INTEGER" +
                " , magazine_issue_is_downloaded INTEGER , magazine_issue_is_up_todate INTEGER" +
                " , magazine_issue_navigation_type INTEGER , magazine_issue_orientation_type INTEGER" +
                " , magazine_issue_type INTEGER , magazine_issue_direction INTEGER" +
                " , magazine_issue_downloaded_percentage INTEGER , magazine_issue_date " +
                "DATETIME , magazine_issue_size INTEGER , magazine_issue_store_groups " +
                "VARCHAR(2000) ,magazine_issue_price VARCHAR(200) , " +
                "magazine_issue_old_price VARCHAR(200) , pdf_version VARCHAR(200) " +
                "default '1'  ); ");

            // Rows are keyed by their own autoincrement id rather than by magazine_issue_id, so
            // several rows may share one issue.
            db.execSQL(" CREATE TABLE tbl_magazine_issue_download_state( _id " +
                "INTEGER PRIMARY KEY AUTOINCREMENT , magazine_issue_id INTEGER " +
                ", status_id INTEGER );");

            // Category ids are supplied by the caller. There is one name column per language, and
            // category_order is a plain integer.
            db.execSQL("CREATE TABLE tbl_magazine_categories ( _id INTEGER , " +
                "category_name VARCHAR(500), category_arabic_name VARCHAR(500), " +
                "category_urdu_name VARCHAR(500), category_french_name " +
                "VARCHAR(500), category_persian_name VARCHAR(500), category_order " +
                "INTEGER , PRIMARY KEY (_id) ); ");

            db.execSQL("CREATE TABLE tbl_magazine_home_categories ( _id INTEGER , " +
                "category_name VARCHAR(500), category_arabic_name VARCHAR(500) " +
                ", category_urdu_name VARCHAR(500), category_french_name " +
                "VARCHAR(500), category_persian_name VARCHAR(500), _seq INTEGER " +
                ",  INTEGER , PRIMARY KEY (_id) ); ");

            // The featured, subscribed and what's-new tables each hold an _id with its _seq
            // position, one row per _id.
            db.execSQL("CREATE TABLE tbl_featured_magazines ( _id INTEGER PRIMARY KEY , _seq INTEGER);");

            db.execSQL("CREATE TABLE tbl_subscribed_magazines ( _id INTEGER PRIMARY KEY , _seq INTEGER);");

            db.execSQL("CREATE TABLE tbl_whtas_new_magazines ( _id INTEGER PRIMARY KEY , _seq INTEGER);");

            // The composite key lets a magazine appear in several categories, but only once per
            // category.
            db.execSQL("CREATE TABLE tbl_category_magazines ( _id INTEGER , magazine_id INTEGER,_seq INTEGER, PRIMARY KEY (_id,magazine_id) ); ");

            // magazine_package is NOT NULL UNIQUE, so inserting a package that is already present
            // fails with a constraint error.
            db.execSQL("CREATE TABLE tbl_installed_magaziness( magazine_package VARCHAR NOT NULL UNIQUE, magazine_main_thumb VARCHAR, magazine_top_right_thumb VARCHAR, magazine_buttom_right_thumb VARCHAR);");
    }

    /**
     * Each case falls through to the later steps, so an old database gets every step up to
     * version 8. newVersion is not consulted.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: oldVersion 1 adds the price column and then falls into the six category ALTERs.
        // oldVersion 5 starts at case 5 and runs only those six. Version 8 or higher hits default
        // and changes nothing.
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE tbl_magazine_issues ADD COLUMN magazine_issue_price VARCHAR(200) ;");
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                db.execSQL("ALTER TABLE tbl_magazine_categories ADD COLUMN category_french_name VARCHAR(500) ;");
                db.execSQL("ALTER TABLE tbl_magazine_categories ADD COLUMN category_urdu_name VARCHAR(500);");
                db.execSQL("ALTER TABLE tbl_magazine_categories ADD COLUMN category_persian_name VARCHAR(500) ;");
                db.execSQL("ALTER TABLE tbl_magazine_home_categories ADD COLUMN category_french_name VARCHAR(500) ;");
                db.execSQL("ALTER TABLE tbl_magazine_home_categories ADD COLUMN category_urdu_name VARCHAR(500);");
                db.execSQL("ALTER TABLE tbl_magazine_home_categories ADD COLUMN category_persian_name VARCHAR(500) ;");
                break;
            default:
                break;
        }
    }
}
