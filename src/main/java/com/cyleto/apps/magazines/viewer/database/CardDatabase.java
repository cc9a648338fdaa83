/*
 * Stores a magazine catalog in a local SQLite database and turns its rows into model objects. The
 * stored data covers magazines, their issues, categories, home categories, installed-magazine
 * thumbs, and listing tables (featured, subscribed, new, per category) that hold only ordered
 * magazine ids. Listing readers first read ids from a listing table in `_seq` order. They then
 * load each magazine through getMagazines, which in turn loads that magazine's issues on the same
 * database handle. getInstance must run before anything else because it creates the shared helper;
 * every method catches and logs its own exceptions and returns a fallback value instead of
 * throwing.
 */
package com.cyleto.apps.magazines.viewer.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyleto.apps.magazines.viewer.model.Category;
import com.cyleto.apps.magazines.viewer.model.CategoryItem;
import com.cyleto.apps.magazines.viewer.model.Magazine;
import com.cyleto.apps.magazines.viewer.model.MagazineIssue;
import com.cyleto.apps.magazines.viewer.model.MagazineTable;
import com.cyleto.apps.magazines.viewer.model.MagazineThumbs;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.Logger;
import com.cyleto.apps.magazines.viewer.utilities.ServiceUrls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses the lint warning about SimpleDateFormat locales; the one formatter built here, in
 * insertMagazineIssues, is given an explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class CardDatabase {

	private final String TAG = CardDatabase.class.getSimpleName();
	/**
	 * Shared by every method and created once, from the context passed to the first getInstance
	 * call.
	 */
	private static MagazineDbHelper dbHelper;

	private static CardDatabase instance;

	private CardDatabase() {
	}

	/**
	 * The first call creates both the instance and the helper; later calls return the same
	 * instance and ignore their context argument.
	 */
	public static CardDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new CardDatabase();
			dbHelper = new MagazineDbHelper(context);
		}
		return instance;
	}

	/**
	 * Closes only the cursor and never touches the database argument. Database handles therefore
	 * stay open after every method, which is why a handle passed on to a nested call such as
	 * getMagazineIssues is still usable afterwards.
	 */
	private void closeCursor(Cursor cursor, SQLiteDatabase db) {
		if (cursor != null)
			cursor.close();
	}

	/**
	 * get the magazine issues, newest first
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @param db
	 *            database to query
	 */
	public List<MagazineIssue> getMagazineIssues(String whereClause,
			String[] whereArgs,SQLiteDatabase db) {
		// The caller owns db; this method neither opens nor closes it, so getMagazines can reuse
		// its own handle for every magazine row.
		Cursor cursor = null;
		List<MagazineIssue> magazineIssuesLists = new ArrayList<MagazineIssue>();

		try {
			// Sorts by issue date descending, then by _id descending, so issues sharing a date
			// list the higher id first. Passing null columns selects every column.
			cursor = db.query("tbl_magazine_issues", null, whereClause,
					whereArgs, null, null,
					"magazine_issue_date DESC ,_id DESC ");
			Logger.d(TAG, "## getMagazineIssues("+whereClause + "," + Arrays.toString(whereArgs)+")");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {

						MagazineIssue magazineIssue = new MagazineIssue();
						magazineIssue.setId(cursor.getLong(cursor
								.getColumnIndex("_id")));

						magazineIssue
								.setDate(cursor.getString(cursor
										.getColumnIndex("magazine_issue_date")));

						magazineIssue.setMagazineId(cursor.getLong(cursor
								.getColumnIndex("magazine_id")));

						magazineIssue.setName(cursor.getString(cursor
								.getColumnIndex("magazine_issue_name")));

						magazineIssue
								.setCoverUrl(cursor.getString(cursor
										.getColumnIndex("magazine_issue_cover")));

						magazineIssuesLists.add(magazineIssue);

						cursor.moveToNext();
					}

					if (magazineIssuesLists.isEmpty()) {
						return magazineIssuesLists;
					}
				}
			}
		} catch (Exception e) {
			// On failure, the issues read before the error are still returned.
			Logger.e(TAG, "there was exception getting magazines list", e);
		} finally {
			closeCursor(cursor, db);
		}
		return magazineIssuesLists;
	}

	/**
	 * get the number of magazine issues
	 * 
	 * @param whereClause
	 * @param whereArgs
	 */
	public int countMagazineIssues(String whereClause,
			String[] whereArgs) {
		// Counts by running the full query and reading the cursor's row count. The ORDER BY has no
		// effect on the result.
		Cursor cursor = null;
		SQLiteDatabase db = null;

		// open database
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("tbl_magazine_issues", null, whereClause,
					whereArgs, null, null,
					"magazine_issue_date DESC ,_id DESC ");
			if (cursor != null) {				
				return cursor.getCount();
			}
		} catch (Exception e) {
			Logger.e(TAG, "there was exception getting magazines list", e);
		} finally {
			closeCursor(cursor,db);
		}
		// A failed or null query yields 0, which insertMagazineIssues treats as "not stored yet".
		return 0;
	}

	/**
	 * inserts the magazine issues that aren't stored yet, naming each one
	 * after its date
	 * 
	 * @param magazineIssues
	 */
	public void insertMagazineIssues(List<MagazineIssue> magazineIssues) {
		// Both the locale and the Calendar/formatter pair are set up once and reused for every
		// issue in the list.
		SQLiteDatabase db = null;
		try {
			// use the app locale when available, else english
			Locale locale = Locale.ENGLISH;
			// Falls back to English when the app locale in ServiceUrls is not available on the
			// device, so month names are always printed in a supported language.
			if (AppUtils.isLocaleAvailable(ServiceUrls.locale)) {
				locale = ServiceUrls.locale;
			}

			Calendar calendar = Calendar.getInstance(locale);
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy",
					locale);

			// open database
			db = dbHelper.getWritableDatabase();
			// Each check through countMagazineIssues opens its own readable database, separate
			// from this writable handle.
			for (MagazineIssue magazineIssue : magazineIssues) {

				// check if the issue is already stored
				if (countMagazineIssues(
						"_id=?",
						new String[] { String.valueOf(magazineIssue.getId()) }) <= 0) {
					// name the issue after its date
					calendar.set(Calendar.YEAR, Integer.parseInt(magazineIssue
							.getDate().split("-")[0]));
					// Expects the date as three dash-separated numbers. For example, a middle part
					// of 3 sets MONTH to 2, because Calendar months start at 0.
					calendar.set(Calendar.MONTH,
							Integer.parseInt(magazineIssue.getDate().split(
									"-")[1]) - 1);
					// Only year, month and day are overwritten; the time of day stays as
					// Calendar.getInstance produced it, and the name format does not print it
					// anyway.
					calendar.set(Calendar.DAY_OF_MONTH,
							Integer.parseInt(magazineIssue.getDate().split(
									"-")[2]));

					// Produces a name such as the full month name, a two-digit day and a
					// four-digit year. It is written into the caller's object before the insert,
					// so the caller sees the new name too.
					magazineIssue.setName(dateFormat.format(calendar.getTime()));
					db.insert("tbl_magazine_issues", null,
							magazineIssue.toContentValues());
				}
			}

		} catch (Exception e) {
			// A date that fails to parse ends the whole loop here. Issues inserted before it
			// remain, since no transaction wraps the loop.
			Logger.e(TAG, "there was exception inserting new magazines", e);
		} finally {
			closeCursor(null,db);
		}
	}

	/**
	 * counts the magazines
	 * 
	 * @param whereClause
	 * @param whereArgs
	 */
	public int countMagazines(String whereClause, String[] whereArgs) {
		// Any exception is returned as 0 without being logged.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.query("tbl_magazines", null, whereClause, whereArgs,
					null, null, "_id");
			if (cursor != null) {
				return cursor.getCount();
			} else {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		} finally {
			closeCursor(cursor, null);
		}
	}

	/**
	 * get the magazines with their issues
	 * 
	 * @param whereClause
	 * @param whereArgs
	 */
	public List<Magazine> getMagazines(String whereClause, String[] whereArgs) {
		// Returns magazines ordered by _id, each with its issues attached, newest first.
		Cursor cursor = null;
		List<Magazine> magazinesLists = new ArrayList<Magazine>();
		// open database
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.query("tbl_magazines", null, whereClause, whereArgs,null, null,"_id");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {

						Magazine magazine = new Magazine();
						magazine.setId(cursor.getLong(cursor
								.getColumnIndex("_id")));

						magazine.setName(cursor.getString(cursor
								.getColumnIndex("magazine_name")));

						magazine.setPackageName(cursor.getString(cursor
								.getColumnIndex("package_name")));

						magazine.setPurchaseGroupId(cursor.getString(cursor
								.getColumnIndex("magazine_purchase_group_id")));

						magazine.setCategoryId(cursor.getLong(cursor
								.getColumnIndex("magazine_category")));

						magazine.setIconUrl(cursor.getString(cursor
								.getColumnIndex("magazine_icon_url")));

						// load the issues of this magazine
						magazine.setIssues(getMagazineIssues("magazine_id=?", new String[]{String.valueOf(magazine.getId())},db));
						
						magazinesLists.add(magazine);

						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "Exception", e);
		} finally {
			closeCursor(cursor,db);
		}

		return magazinesLists;
	}

	/**
	 * inserts magazines
	 * 
	 * @param magazines
	 */
	public boolean insertMagazines(List<Magazine> magazines) {
		// Reports true in every case, including when an exception stopped the loop partway.
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			for (Magazine magazine : magazines) {
				// insert it if it isn't stored yet
				if (getMagazines(
						"_id in ("+String.valueOf(magazine.getId())+")",
						null).size() == 0) {
					db.insert("tbl_magazines", null,
							magazine.toContentValues());
				}

				// add Issues if any
				if (magazine.getIssues() != null
						&& magazine.getIssues().size() > 0) {
					insertMagazineIssues(magazine.getIssues());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "Exception", e);
		} finally {
			closeCursor(null,db);
		}

		return true;
	}

	/**
	 * @return the ids of the magazines that have issues, each prefixed by a
	 *         comma, followed by ",-1"
	 */
	private String buildMagazineIdList() {

		// The result starts with a comma so it can be appended to an id list. For example,
		// magazines 4 and 9 having issues gives ",4,9,-1", and no magazines gives ",-1".
		String ignoreMagazines = "";

		List<Magazine> issueMagazines = getIssueMagazines();
		StringBuilder builder = new StringBuilder();

		for (Magazine magazine : issueMagazines) {
			builder.append(",");
			builder.append(String.valueOf(magazine.getId()));
		}
		// add the closing -1
		builder.append(",-1");

		ignoreMagazines += builder.toString();

		return ignoreMagazines;
	}

	/**
	 * deletes the magazines of this category that aren't featured,
	 * subscribed, new, in a home category or with issues
	 * 
	 * @param categoryId
	 *            category id to delete
	 */
	public boolean deleteMagazinesByCategory(long categoryId) {
		// The category id is bound as an argument, but the id list is joined into the SQL text.
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();

			String idsToDelete = "";

			// Each getMagazineIds piece ends in -1, so it is never empty. Featured "3,5,-1" and
			// empty other tables give "3,5,-1,-1,-1,-1,4,9,-1" once the issue ids are added.
			idsToDelete += getMagazineIds(MagazineTable.FEATURED);
			idsToDelete += ","
					+ getMagazineIds(MagazineTable.SUBSCRIPTION);
			idsToDelete += ","
					+ getMagazineIds(MagazineTable.WHATS_NEW);
			idsToDelete += ","
					+ getMagazineIds(MagazineTable.HOME_CATEGORY);

			// get the magazine ids that has issues
			idsToDelete += buildMagazineIdList();

			// Removes only rows of this category whose id appears in none of the kept lists. The
			// method returns true even if the delete failed.
			db.delete(
					"tbl_magazines",
					"magazine_category=? and _id not in ( "
							+ idsToDelete + " ) ",
					new String[] { String.valueOf(categoryId) });
		} catch (Exception e) {
			Logger.e(TAG, "Exception", e);
		} finally {
			closeCursor(null,db);
		}
		return true;
	}

	/**
	 * deletes the featured and subscribed magazines that have no issues and
	 * clears the listing tables
	 */
	public boolean deleteAllMagazines() {
		SQLiteDatabase db = null;
		try {
			// The id lists must be read before the listing tables and issues are emptied below.
			// Otherwise every list would collapse to "-1" and no magazine row would be deleted.
			db = dbHelper.getWritableDatabase();

			String idsToDelete = "";

			idsToDelete += getMagazineIds(MagazineTable.FEATURED);
			idsToDelete += ","
					+ getMagazineIds(MagazineTable.SUBSCRIPTION);

			// get the magazine ids that has issues
			String idsToKeep = "-1" + buildMagazineIdList();

			// Only magazines listed as featured or subscribed, and having no issues, are removed
			// from tbl_magazines. Magazines listed only as new or in a category keep their rows.
			db.delete(
					"tbl_magazines",
					"_id in ( "
							+ idsToDelete + " ) and _id not in ("+idsToKeep+") ",
					null);

			db.delete("tbl_magazine_home_categories", null,
					null);

			// Issues are emptied after the keep list was built, so magazines kept for having
			// issues stay in tbl_magazines without any issues.
			db.delete("tbl_magazine_issues", null, null);

			db.delete("tbl_featured_magazines", null,
					null);
			db.delete("tbl_subscribed_magazines",
					null, null);
			db.delete("tbl_whtas_new_magazines", null,
					null);
			db.delete("tbl_category_magazines", null,
					null);
		} catch (Exception e) {
			Logger.e(TAG, "Exception", e);
		} finally {
			closeCursor(null,db);
		}

		return true;
	}

	/**
	 * inserts magazine categories
	 * 
	 * @param categories
	 */
	public boolean insertCategories(List<CategoryItem> categories) {
		SQLiteDatabase db = null;
		try {
			// open database
			db = dbHelper.getWritableDatabase();

			// All categories share one writable handle, passed to insertCategory as its optional
			// database argument.
			for (CategoryItem category : categories) {
				insertCategory(category, db);
			}
			
			return true;

		} catch (Exception e) {
			Logger.e(TAG, "Exception", e);
		} finally {
			closeCursor(null,db);
		}

		// Returns true even after an exception, so the result does not signal failure.
		return true;

	}
	
	/**
	 * replaces a magazine category, using the given database if any
	 * 
	 * @param category
	 */
	public boolean insertCategory(CategoryItem category,SQLiteDatabase ... db) {
		// The vararg lets callers pass a handle to reuse. With no extra argument, db is an empty
		// array rather than null, and the helper's database is used.
		SQLiteDatabase database = null;
		try {
			// open database
			if (db == null || db.length == 0) {
				database = dbHelper.getWritableDatabase();
			} else {
				database = db[0];
			}

			// delete it if exists
			database.delete("tbl_magazine_categories", "_id = ?",
					new String[] { String.valueOf(category.getId()) });

			// insert it
			database.insert("tbl_magazine_categories", null,
					category.toContentValues());

			return true;

		} catch (Exception e) {
			Logger.e(TAG, "exception adding category", e);
		} finally {
			// closeCursor ignores the database, so whichever branch runs, the handle is left open.
			if (db == null) {
				closeCursor(null, database);
			}
		}

		return false;

	}

	/**
	 * deletes the categories with the given ids, or all of them for "-1"
	 * 
	 * @param categoryIds
	 *            comma separated category ids
	 */
	public boolean deleteCategories(String categoryIds,SQLiteDatabase ... db) {
		// Returns true only when at least one row was removed. A null categoryIds throws inside
		// the try block and yields false.
		SQLiteDatabase database = null;
		boolean deleted = false;
		try {
			// open database
			if (db == null || db.length == 0) {
				database = dbHelper.getWritableDatabase();
			} else {
				database = db[0];
			}

			int deletedRows = 0;

			// "-1" is the sentinel for "every category"; any other value is joined into the IN
			// clause as text, so it must be a comma-separated list of ids.
			if (categoryIds.equals("-1")) {
				// delete all
				deletedRows = database.delete("tbl_magazine_categories", null, null);
			} else {
				deletedRows = database.delete("tbl_magazine_categories",
						"_id in ( " + categoryIds + " )", null);
			}

			if (deletedRows > 0) {
				deleted = true;
			}

		} catch (Exception e) {
			Logger.e(TAG, "exception deleting categories", e);
		} finally {
			if (db == null) {
				closeCursor(null, database);
			}
		}

		return deleted;

	}

	/**
	 * gets the magazine categories in their order, or null when there are
	 * none
	 */
	public List<CategoryItem> getCategories() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		// Stays null when the table is empty or the query fails before the first row, so callers
		// must check for null rather than for an empty list.
		List<CategoryItem> categoriesList = null;
		try {
			// open database
			db = dbHelper.getReadableDatabase();
			// Sorted by category_order, and each row is copied into a CategoryItem along with its
			// localized names.
			cursor = db.query("tbl_magazine_categories", null, null, null, null,
					null, "category_order");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					categoriesList = new ArrayList<CategoryItem>();
					while (!cursor.isAfterLast()) {
						CategoryItem category = new CategoryItem();
						category.setId(cursor.getLong(cursor
								.getColumnIndex("_id")));

						category.setName((cursor.getString(cursor
								.getColumnIndex("category_name"))));

						category.setArabicName((cursor.getString(cursor
								.getColumnIndex("category_arabic_name"))));

						category.setUrduName((cursor.getString(cursor
								.getColumnIndex("category_urdu_name"))));

						category.setFrenchName((cursor.getString(cursor
								.getColumnIndex("category_french_name"))));

						category.setPersianName((cursor.getString(cursor
								.getColumnIndex("category_persian_name"))));

						category.setOrder(cursor.getInt(cursor
								.getColumnIndex("category_order")));
						categoriesList.add(category);

						cursor.moveToNext();
					}
				}
			}

		} catch (Exception e) {
			Logger.e(TAG, "exception getting categories", e);
		} finally {
			closeCursor(cursor, db);
		}

		// If an error occurs partway through the rows, the categories read so far are returned.
		return categoriesList;

	}

	/**
	 * adds a magazine to the featured ones
	 * 
	 * @param order
	 * @param id
	 *            magazine id
	 */
	public boolean insertFeaturedMagazine(int order, String id,SQLiteDatabase ... db) {
		// Adds one featured row whose _seq sets the position used by getMagazinesFromTable and
		// getMagazineIds. SQLiteDatabase.insert reports a rejected row by returning -1 rather than
		// throwing, so true can be returned even when nothing was stored.
		SQLiteDatabase database = null;
		try {
			// open database
			if (db == null || db.length == 0) {
				database = dbHelper.getWritableDatabase();
			} else {
				database = db[0];
			}

			ContentValues contentValues = new ContentValues();
			contentValues.put("_id", id);
			contentValues.put("_seq", order);

			// insert it
			database.insert("tbl_featured_magazines", null, contentValues);

			return true;

		} catch (Exception e) {
			Logger.e(TAG, "exception adding magazine to featured", e);
		}  finally {
			if (db == null) {
				closeCursor(null, database);
			}
		}
		return false;

	}

	/**
	 * adds a magazine to a category
	 * 
	 * @param categoryId
	 * @param id
	 *            magazine id
	 * @param order
	 */
	public boolean insertCategoryMagazine(String categoryId, String id,
			int order,SQLiteDatabase ... db) {
		// In tbl_category_magazines, _id holds the category id, so many rows share one _id;
		// magazine_id and _seq give each magazine's place within its category.
		SQLiteDatabase database = null;
		try {
			// open database
			if (db == null || db.length == 0) {
				database = dbHelper.getWritableDatabase();
			} else {
				database = db[0];
			}

			ContentValues contentValues = new ContentValues();
			contentValues.put("_id", categoryId);
			contentValues.put("magazine_id", id);
			contentValues.put("_seq", order);

			// insert it
			database.insert("tbl_category_magazines", null,
					contentValues);

			return true;

		} catch (Exception e) {
			Logger.e(TAG, "exception adding magazine to magazine home category",
					e);
		} finally {
			if (db == null) {
				closeCursor(null, database);
			}
		}
		return false;

	}

	/**
	 * adds a magazine to the new ones
	 * 
	 * @param order
	 * @param id
	 *            magazine id
	 */
	public boolean insertWhatsNewMagazine(int order, String id,SQLiteDatabase ... db) {
		// Works like insertFeaturedMagazine, but fills tbl_whtas_new_magazines, which the
		// WHATS_NEW listing reads.
		SQLiteDatabase database = null;
		try {
			// open database
			if (db == null || db.length == 0) {
				database = dbHelper.getWritableDatabase();
			} else {
				database = db[0];
			}

			ContentValues contentValues = new ContentValues();
			contentValues.put("_id", id);
			contentValues.put("_seq", order);

			// insert it
			database.insert("tbl_whtas_new_magazines", null, contentValues);

			return true;

		} catch (Exception e) {
			Logger.e(TAG, "exception adding magazine to featured", e);
		}  finally {
			if (db == null) {
				closeCursor(null, database);
			}
		}

		return false;

	}

	/**
	 * adds a magazine to the subscribed ones
	 * 
	 * @param id
	 *            magazine id
	 */
	public boolean insertSubscribedMagazine(String id,SQLiteDatabase ... db) {
		// Stores only the magazine id; no _seq value is written for subscribed rows.
		SQLiteDatabase database = null;
		try {
			// open database
			if (db == null || db.length == 0) {
				database = dbHelper.getWritableDatabase();
			} else {
				database = db[0];
			}

			ContentValues contentValues = new ContentValues();
			contentValues.put("_id", id);

			// insert it
			database.insert("tbl_subscribed_magazines", null,
					contentValues);

			return true;

		} catch (Exception e) {
			Logger.e(TAG, "exception adding magazine to featured", e);

		} finally {
			if (db == null) {
				closeCursor(null, database);
			}
		}

		return false;

	}

	/**
	 * gets the magazines listed in the given table, in their order
	 * 
	 * @param table
	 * @param limit
	 */
	public List<Magazine> getMagazinesFromTable(MagazineTable table,
			String limit) {

		// limit is passed as the SQL LIMIT text, for example "5"; null reads every row.
		SQLiteDatabase db = null;
		Cursor cursor = null;

		List<Magazine> magazines = new ArrayList<Magazine>();
		try {
			db = dbHelper.getReadableDatabase();

			cursor = db.query(table.getTableName(), null, null, null, null,
					null, "_seq", limit);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// The listing table supplies only ids and order. Each id then triggers a
						// getMagazines call that also loads that magazine's issues.
						long id = cursor.getLong(cursor
								.getColumnIndex("_id"));
						// A listed id with no row in tbl_magazines is skipped.
						List<Magazine> found = getMagazines("_id in (" + id + ")", null);
						Magazine magazine = found.isEmpty() ? null : found.get(0);

						if (magazine != null)
							magazines.add(magazine);

						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "exception getting magazines", e);
		} finally {
			closeCursor(cursor, db);
		}

		return magazines;
	}

	/**
	 * gets the magazines of a category, in their order
	 * 
	 * @param categoryId
	 * @param limit
	 */
	public List<Magazine> getCategoryMagazines(String categoryId, String limit) {

		// Reads magazine ids for the category in _seq order and resolves each id to a full
		// magazine, as getMagazinesFromTable does.
		SQLiteDatabase db = null;
		Cursor cursor = null;

		List<Magazine> magazines = new ArrayList<Magazine>();
		try {
			db = dbHelper.getReadableDatabase();

			// The category id is bound as a query argument rather than joined into the SQL text.
			cursor = db.rawQuery(" select magazine_id"
					+ " from tbl_category_magazines"
					+ " where _id = ?"
					+ " ORDER BY _seq; ", new String[] { categoryId });

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						long id = cursor.getLong(cursor
								.getColumnIndex("magazine_id"));
						// As with the other listing tables, an id missing from tbl_magazines is
						// skipped.
						List<Magazine> found = getMagazines("_id in (" + id + ")", null);
						Magazine magazine = found.isEmpty() ? null : found.get(0);

						if (magazine != null)
							magazines.add(magazine);

						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "exception getting magazines", e);
		} finally {
			closeCursor(cursor, db);
		}

		return magazines;
	}

	/**
	 * gets the comma separated magazine ids listed in the given table,
	 * followed by -1
	 * 
	 * @param table
	 */
	public String getMagazineIds(MagazineTable table) {
		// Builds a comma list ending in -1. For example, rows 3 and 5 give "3,5,-1", no rows give
		// "-1", and an exception gives an empty string.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String magazineIds = null;

		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query(table.getTableName(), null, null, null,
					null, null, "_seq");

			StringBuilder builder = new StringBuilder();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// Home-category rows keep the magazine in magazine_id; the other listing
						// tables keep it in _id.
						if (table == MagazineTable.HOME_CATEGORY) {
							builder.append(String.valueOf(cursor.getLong(cursor
									.getColumnIndex("magazine_id"))));
						} else {
							builder.append(String.valueOf(cursor.getLong(cursor
									.getColumnIndex("_id"))));
						}
						builder.append(",");
						cursor.moveToNext();
					}
					builder.append("-1");
				} else {
					builder.append("-1");
				}
			} else {
				builder.append("-1");
			}

			magazineIds = builder.toString();
		} catch (Exception e) {
			Logger.e(TAG, "exception getting magazines", e);
			magazineIds = "";
		} finally {
			closeCursor(cursor, db);
		}

		return magazineIds;
	}

	/**
	 * gets the magazines that have issues
	 */
	public List<Magazine> getIssueMagazines() {
		// Returns every magazine that has at least one stored issue, each with its issues loaded.
		SQLiteDatabase db = null;
		Cursor cursor = null;

		List<Magazine> magazinesList = new ArrayList<Magazine>();
		try {
			db = dbHelper.getReadableDatabase();
			// Issue rows repeat their magazine id, giving a list such as "4,4,9,-1". The IN clause
			// matches each magazine only once, so the duplicates do not multiply the results.
			cursor = db.rawQuery(" select magazine_id"
					+ " from tbl_magazine_issues", null);

			StringBuilder builder = new StringBuilder();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						builder.append(String.valueOf(cursor.getLong(cursor
								.getColumnIndex("magazine_id"))));
						builder.append(",");
						cursor.moveToNext();
					}
					builder.append("-1");
				} else {
					builder.append("-1");
				}
			} else {
				builder.append("-1");
			}

			magazinesList = getMagazines(
					"_id in (" + builder.toString() + ")", null);
		} catch (Exception e) {
			Logger.e(TAG, "exception getting magazines", e);
		} finally {
			closeCursor(cursor, db);

		}

		return magazinesList;
	}

	/**
	 * updates installed magazine, inserting it when it isn't stored yet
	 * 
	 * @param magazineThumbs
	 */
	public int updateInstalledMagazine(MagazineThumbs magazineThumbs) {
		// Returns the number of rows updated: 0 when the row was missing and an insert followed,
		// and -1 when an exception occurred before the update completed.
		SQLiteDatabase db = null;
		int result = -1;
		try {
			db = dbHelper.getWritableDatabase();
			// Rows are matched by package name, so each package is expected to have a single row.
			result = db.update("tbl_installed_magaziness",
					magazineThumbs.toContentValues(),
					"magazine_package=?",
					new String[] { magazineThumbs.getPackageName() });

			// insert new item
			if (result < 1) {
				insertInstalledMagazine(magazineThumbs);
			}
		} catch (Exception e) {
			Logger.e(TAG,
					"there was exception updating InstalledMagazines Item", e);
		} finally {
			closeCursor(null, db);
		}
		return result;
	}

	/**
	 * Called only when an update matched no row. It inserts the thumbs with the same content
	 * values that the update used.
	 */
	private void insertInstalledMagazine(MagazineThumbs magazineThumbs) {
		SQLiteDatabase db = null;
		// open database
		try {

			db = dbHelper.getWritableDatabase();
			db.insert("tbl_installed_magaziness", null,
					magazineThumbs.toContentValues());
		} catch (Exception e) {
			Logger.e(TAG,
					"there was exception inserting new InstalledMagazines Item",
					e);
		} finally {
			closeCursor(null, db);
		}
	}

	/**
	 * gets the stored thumbs of an installed magazine
	 * 
	 * @param packageName
	 */
	public MagazineThumbs getInstalledMagazine(String packageName) {
		// Reads only the first row for the package and fills in just the three thumb URLs; it
		// returns null when no row matches.
		Cursor cursor = null;
		MagazineThumbs magazineThumbs = null;

		// open database
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.query("tbl_installed_magaziness", null,
					"magazine_package=?",
					new String[] { packageName }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {

					magazineThumbs = new MagazineThumbs();

					// add main thumb
					magazineThumbs.setMainThumb((cursor.getString(cursor
							.getColumnIndex("magazine_main_thumb"))));

					// add top right thumb
					magazineThumbs.setTopRightThumb((cursor.getString(cursor
							.getColumnIndex("magazine_top_right_thumb"))));

					// add buttom right thumb
					magazineThumbs.setBottomRightThumb((cursor.getString(cursor
							.getColumnIndex("magazine_buttom_right_thumb"))));

					return magazineThumbs;
				}

			}

		} catch (Exception e) {
			Logger.e(TAG, "there was exception getting purchased item list", e);
		} finally {
			closeCursor(cursor, db);
		}
		return magazineThumbs;
	}

	/**
	 * deletes all installed magazines
	 */
	public boolean deleteInstalledMagazines() {
		// Becomes false only when the delete throws; an empty table still counts as success.
		boolean deleted = true;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete("tbl_installed_magaziness", null, null);
		} catch (Exception e) {
			Logger.e(TAG, "there was exception deletign magazine ", e);
			deleted = false;
		} finally {
			closeCursor(null, db);
		}
		return deleted;
	}

	/**
	 * replaces a home category, using the given database if any
	 * 
	 * @param category
	 */
	public boolean insertHomeCategory(Category category,SQLiteDatabase ... db) {
		// Like insertCategory, it deletes any row with the same _id and then inserts, so it
		// replaces the stored home category.
		SQLiteDatabase database = null;
		try {
			// open database
			if (db == null || db.length == 0) {
				database = dbHelper.getWritableDatabase();
			} else {
				database = db[0];
			}
			
			// delete it if it exists
			database.delete("tbl_magazine_home_categories", "_id = ?",new String[]{String.valueOf(category.getId())});
			
			// insert it
			database.insert("tbl_magazine_home_categories", null,
					category.toContentValues());

			return true;

		} catch (Exception e) {
			Logger.e(TAG, "exception adding home category", e);
		} finally {
			if (db == null) {
				closeCursor(null, database);
			}
		}

		return false;

	}

	/**
	 * gets the home categories in their order
	 */
	public List<Category> getHomeCategories() {
		// Home categories come back in _seq order, and unlike getCategories, an empty table yields
		// an empty list rather than null.
		Cursor cursor = null;
		List<Category> categories = new ArrayList<Category>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.query("tbl_magazine_home_categories", null, null,
					null, null, null, "_seq");
			 Logger.d(TAG, "getting home category list");
			if (cursor != null) {
				if (cursor.moveToFirst()) {

					while (!cursor.isAfterLast()) {
						Category category = new Category();

						category.setId(cursor.getLong(cursor
								.getColumnIndex("_id")));

						category.setName(cursor.getString(cursor
								.getColumnIndex("category_name")));

						category.setArabicName(cursor.getString(cursor
								.getColumnIndex("category_arabic_name")));

						category.setUrduName(cursor.getString(cursor
								.getColumnIndex("category_urdu_name")));

						category.setFrenchName(cursor.getString(cursor
								.getColumnIndex("category_french_name")));

						category.setPersianName(cursor.getString(cursor
								.getColumnIndex("category_persian_name")));

						categories.add(category);

						cursor.moveToNext();
					}

					
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "there was exception getting home category list", e);
		} finally {
			closeCursor(cursor, db);
		}

		return categories;

	}

}
