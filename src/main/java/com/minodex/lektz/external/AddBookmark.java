/*
 * Each method opens its own DBHelper and database, runs one statement on the bookmark table and
 * closes both, so no connection is held between calls. A row is matched by book_id, page_number
 * and, except in deleteTechmaxBookmark, chapter_id. Exceptions are printed and swallowed, so
 * callers see a default result instead: -1, 0, an empty list or false.
 */
package com.minodex.lektz.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.lektz.bean.BookmarkBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;

import java.util.ArrayList;

/**
 * Writes and reads the bookmark table (DBHelper). A bookmark is one page of one chapter of a book.
 */
public class AddBookmark {

	/**
	 * Used only to open a DBHelper on each call.
	 */
	private Context mContext;

	public AddBookmark(Context context) {
		this.mContext = context;
	}

	/**
	 * Inserts one row; the table has no key, so callers check for an existing page first when a
	 * duplicate is unwanted.
	 */
	public long insertEpub(int pageNumber, int chapterId, String bookTitle, String chapterTitle, int totalPage,
			String dateTime, String bookId) {
		// Stays -1 if building or inserting the row throws; otherwise it is the id that
		// SQLiteDatabase.insert returns.
		long row = -1;
		DBHelper dbHelper = new DBHelper(mContext, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("book_id", bookId);
			values.put("chapter_id", chapterId);
			values.put("page_number", pageNumber);
			values.put("book_title", bookTitle);
			values.put("date_time", dateTime);
			values.put("total_page", totalPage);
			values.put("chapter_title", chapterTitle);
			row = db.insert("bookmark", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The database and helper are closed after the try, so they are closed even when the
		// statement failed.
		db.close();
		dbHelper.close();
		return row;
	}

	/**
	 * Removes every bookmark of the book on that page, whatever its chapter (the Techmax and
	 * fixed-layout readers store chapter 0).
	 */
	public int deleteTechmaxBookmark(String bookId, int pageNumber) {
		int rows = 0;
		DBHelper dbHelper = new DBHelper(mContext, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			rows = db.delete("bookmark", "book_id=? AND page_number=?",
					new String[] { bookId, String.valueOf(pageNumber) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
		return rows;
	}

	/**
	 * Removes the bookmark of one page of one chapter.
	 */
	public int deleteEpub(String bookId, int chapterId, int pageNumber) {
		// Stays 0 when no row matched or the delete threw.
		int rows = 0;
		DBHelper dbHelper = new DBHelper(mContext, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			rows = db.delete("bookmark", "book_id=? AND chapter_id=? AND page_number=?",
					new String[] { bookId, String.valueOf(chapterId), String.valueOf(pageNumber) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
		return rows;
	}

	/**
	 * All bookmarks of a book, in reading order.
	 */
	public ArrayList<Object> getBookmarks(String bookId) {
		ArrayList<Object> list = new ArrayList<Object>();
		DBHelper dbHelper = new DBHelper(mContext, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// Sorts by chapter and then by page, so chapter 1 page 9 comes before chapter 2 page
			// 1.
			Cursor c = db.rawQuery("SELECT * FROM bookmark WHERE book_id=? ORDER BY chapter_id, page_number", new String[] { bookId });
			// An empty result skips the loop and returns an empty list.
			if (c.moveToFirst()) {
				do {
					BookmarkBean bean = new BookmarkBean();
					// Columns are looked up by name, so their order in the table does not matter.
					bean.setChapterid(c.getInt(c.getColumnIndex("chapter_id")));
					bean.setPagenumber(c.getInt(c.getColumnIndex("page_number")));
					bean.setTotalpage(c.getInt(c.getColumnIndex("total_page")));
					bean.setChapter_title(c.getString(c.getColumnIndex("chapter_title")));
					bean.setTitlename(c.getString(c.getColumnIndex("book_title")));
					bean.setDattime(c.getString(c.getColumnIndex("date_time")));
					list.add(bean);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
		return list;
	}

	/**
	 * True when at least one row matches book, chapter and page; callers use this before
	 * insertEpub to avoid duplicate rows.
	 */
	public boolean isBookmarked(String bookId, int chapterId, int pageNumber) {
		boolean found = false;
		DBHelper dbHelper = new DBHelper(mContext, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT * FROM bookmark WHERE book_id=? AND chapter_id=? AND page_number=?",
					new String[] { bookId, String.valueOf(chapterId), String.valueOf(pageNumber) });
			found = c.getCount() > 0;
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
		return found;
	}
}
