/*
 * Creates and migrates the app's local SQLite schema through the SQLiteOpenHelper callbacks. The
 * framework runs onCreate for a new database file. It runs onUpgrade instead when the file's
 * stored version is below the version given to the constructor, and onOpen runs on every open.
 * onCreate builds every table in its current shape, isbn columns included. onUpgrade adds isbn to
 * three existing tables, then creates four tables that may be absent. Table names are literal SQL
 * everywhere except the ALTER statements, which take them from the LektzDB constants.
 */
package com.minodex.lektz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Opens nothing: SQLiteOpenHelper waits for the first getReadableDatabase or
	 * getWritableDatabase call, which compares the stored version with version to choose onCreate
	 * or onUpgrade.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Every statement is CREATE TABLE IF NOT EXISTS, so a table that already exists is skipped and
	 * keeps its columns. Only highlight and CountryDetails declare a primary key, so the other
	 * tables accept duplicate rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS bookmark(book_id TEXT, chapter_id INTEGER, page_number INTEGER, book_title TEXT, date_time TEXT, total_page INTEGER, chapter_title TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS addnote(addnote_id INTEGER, book_id TEXT, chapter_id INTEGER, page_number INTEGER, book_title TEXT, date_time TEXT, total_page INTEGER, add_note TEXT, chapter_title TEXT)");
		// isbn is declared here as well as added in onUpgrade, so a fresh file and an upgraded one
		// end with the same user_books columns in the same order.
		db.execSQL("CREATE TABLE IF NOT EXISTS user_books(user_id TEXT, book_id TEXT, book_type TEXT, book_title TEXT, book_thumbnail_url TEXT, book_author TEXT, book_description TEXT, book_launch_date TEXT, book_category TEXT, book_drm TEXT, book_public TEXT, book_date_added TEXT, book_file_type TEXT, book_file_path TEXT, book_order_id TEXT, book_refund_status TEXT, book_time_bound TEXT, book_timebound_startdate TEXT, book_type_new TEXT, book_show_type TEXT, isbn TEXT) ");
		db.execSQL("CREATE TABLE IF NOT EXISTS confirm_books(user_id TEXT, book_id TEXT, book_type TEXT, book_title TEXT, book_thumbnail_url TEXT, book_author TEXT, book_description TEXT, book_launch_date TEXT, book_category TEXT, book_drm TEXT, book_public TEXT, book_date_added TEXT, book_file_type TEXT, book_file_path TEXT, book_order_id TEXT, book_refund_status TEXT, book_collection_id TEXT, isbn TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS userinfo(user_id INTEGER, user_books_info TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS downloadedbook(book_id TEXT, book_name TEXT, book_author TEXT, book_path TEXT, book_thumbnail_path TEXT, book_info TEXT, book_type TEXT, extracted_path TEXT, user_id TEXT, book_only_id TEXT, book_collection_status TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS collectin_of_books(Description TEXT, DrmStatus TEXT, LaunchDate TEXT, OrderId TEXT, DateAdded TEXT, Author TEXT, FilePath TEXT, ThumbnailUrl TEXT, Title TEXT, Category TEXT, FileType TEXT, BookType TEXT, DrmId TEXT, Collection_Id TEXT, user_id TEXT, bookId TEXT, isbn TEXT)");

		// This definition is the one that takes effect, with imgnumber and imgcount as INTEGER.
		db.execSQL("CREATE TABLE IF NOT EXISTS imagecontentdetails(book_id INTEGER, filename TEXT, imgnumber INTEGER, imgpathdetails TEXT, classpathdetails TEXT, altpathdetails TEXT, posterpathdetails TEXT, alignment TEXT, chaptername TEXT, imgcount INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS lastredbookDetails(file_id TEXT, file_name TEXT, filetype TEXT, chapter_index INTEGER, page_no INTEGER, date_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS RecentlyReadBook(file_Name TEXT, file_Type TEXT, read_Date TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS videocontentdetails(book_id TEXT , filename TEXT, videonumber INTEGER, videopathdetails TEXT, videocount TEXT, chaptername TEXT, posterImage TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS audiocontentdetails(book_id TEXT , filename TEXT, audionumber INTEGER, audiopathdetails TEXT, chaptername TEXT, audiocount INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS videopathopsdetails(book_id TEXT, filename TEXT, opspath TEXT)");
		// Creates nothing, because the earlier imagecontentdetails statement in this method
		// already made the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS imagecontentdetails(book_id INTEGER, filename TEXT, imgnumber TEXT, imgpathdetails TEXT, classpathdetails TEXT, altpathdetails TEXT, posterpathdetails TEXT, alignment TEXT, chaptername TEXT, imgcount TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS totalpagecount(book_id TEXT, chapter_page_count TEXT,total_page_count INTEGER,orientation TEXT)");
		// AUTOINCREMENT gives inserts that omit highlight_id increasing ids and never reuses a
		// deleted row's id.
		db.execSQL("CREATE TABLE IF NOT EXISTS highlight(highlight_id INTEGER PRIMARY KEY AUTOINCREMENT, chapter_id INTEGER, start_pos INTEGER, end_pos INTEGER, selected_text TEXT, book_id TEXT, timestamp TEXT, type TEXT ,note_text TEXT ,sync_id TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS confirm(user_id INTEGER, book_id TEXT, book_name TEXT, book_author TEXT, book_path TEXT, book_thumbnail_path TEXT, book_description TEXT, book_activation_code TEXT, book_file_type TEXT, book_download_status TEXT, book_expiry_date TEXT, book_order_id TEXT, book_refund_status TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS serverdate(server_date TEXT)");
		// As INTEGER PRIMARY KEY, Country_id aliases the rowid, so values must be unique and a
		// null gets the next rowid.
		db.execSQL("CREATE TABLE IF NOT EXISTS CountryDetails(Country_id INTEGER PRIMARY KEY,Country_code TEXT,Country_name TEXT,calling_code TEXT)");

	}

	/**
	 * Worked case: a file stored at version 5 and opened with 6 arrives as (5, 6). The ALTERs add
	 * isbn, and the CREATEs supply any of the four tables that are missing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper sends lower versions to onDowngrade, so this holds on framework calls.
		if (newVersion > oldVersion) {

			// The column may already exist, so failures are only logged
			try {
				// Each ALTER has its own try, so one failure does not stop the others; SQLite
				// appends the new column after the existing ones.
				db.execSQL("ALTER TABLE " + LektzDB.TB_UserLibraryBooks.NAME
						+ " ADD COLUMN " + LektzDB.TB_UserLibraryBooks.CL_21_ISBN
						+ " TEXT");
			} catch (Exception e) {
				e.printStackTrace();
			}
			;

			try {
				db.execSQL("ALTER TABLE " + LektzDB.TB_ListOfCollectionBooks.NAME
						+ " ADD COLUMN " + LektzDB.TB_ListOfCollectionBooks.CL_17_ISBN
						+ " TEXT");
			} catch (Exception e) {
				e.printStackTrace();
			}
			;

			try {
				db.execSQL("ALTER TABLE " + LektzDB.TB_CollectionBooks.NAME
						+ " ADD COLUMN " + LektzDB.TB_CollectionBooks.CL_18_ISBN
						+ " TEXT");
			} catch (Exception e) {
				e.printStackTrace();
			}
			;
			// These run after the ALTERs, so a table first created here gets only the columns
			// listed in it; those lists therefore match onCreate.
			db.execSQL("CREATE TABLE IF NOT EXISTS totalpagecount(book_id TEXT, chapter_page_count TEXT,total_page_count INTEGER,orientation TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS highlight(highlight_id INTEGER PRIMARY KEY AUTOINCREMENT, chapter_id INTEGER, start_pos INTEGER, end_pos INTEGER, selected_text TEXT, book_id TEXT, timestamp TEXT, type TEXT ,note_text TEXT ,sync_id TEXT )");
			db.execSQL("CREATE TABLE IF NOT EXISTS user_books(user_id TEXT, book_id TEXT, book_type TEXT, book_title TEXT, book_thumbnail_url TEXT, book_author TEXT, book_description TEXT, book_launch_date TEXT, book_category TEXT, book_drm TEXT, book_public TEXT, book_date_added TEXT, book_file_type TEXT, book_file_path TEXT, book_order_id TEXT, book_refund_status TEXT, book_time_bound TEXT, book_timebound_startdate TEXT, book_type_new TEXT, book_show_type TEXT, isbn TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS CountryDetails(Country_id INTEGER PRIMARY KEY,Country_code TEXT,Country_name TEXT,calling_code TEXT)");
		}

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
