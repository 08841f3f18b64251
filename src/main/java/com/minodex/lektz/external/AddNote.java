package com.minodex.lektz.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.lektz.bean.NotesBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;

import java.util.ArrayList;

/**
 * Writes and reads the addnote table (DBHelper). addnote_id has no key of its own, so the caller
 * supplies it (GetDataSyncAsyncTask passes the current row count).
 */
public class AddNote {

	private Context mContext;

	public AddNote(Context context) {
		this.mContext = context;
	}

	public long insertEpub(int noteId, int pageNumber, int chapterId, String bookTitle, String chapterTitle,
			int totalPage, String dateTime, String note, String bookId) {
		long row = -1;
		DBHelper dbHelper = new DBHelper(mContext, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("addnote_id", noteId);
			values.put("book_id", bookId);
			values.put("chapter_id", chapterId);
			values.put("page_number", pageNumber);
			values.put("book_title", bookTitle);
			values.put("date_time", dateTime);
			values.put("total_page", totalPage);
			values.put("add_note", note);
			values.put("chapter_title", chapterTitle);
			row = db.insert("addnote", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
		return row;
	}

	/**
	 * Replaces the text of a book's note in one chapter, found by its old text (the highlight
	 * table, where the reader edits a note, shares no id with this table).
	 */
	public int updateNote(String bookId, int chapterId, String oldNote, String note) {
		int rows = 0;
		DBHelper dbHelper = new DBHelper(mContext, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("add_note", note);
			rows = db.update("addnote", values, "book_id=? AND chapter_id=? AND add_note=?",
					new String[] { bookId, String.valueOf(chapterId), oldNote });
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
		return rows;
	}

	/** Deletes a book's note in one chapter, found by its text as updateNote finds it. */
	public void deleteNote(String bookId, int chapterId, String note) {
		DBHelper dbHelper = new DBHelper(mContext, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("addnote", "book_id=? AND chapter_id=? AND add_note=?", new String[] { bookId, String.valueOf(chapterId), note });
		db.close();
		dbHelper.close();
	}

	public int deleteNote(String bookId, int noteId) {
		int rows = 0;
		DBHelper dbHelper = new DBHelper(mContext, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			rows = db.delete("addnote", "book_id=? AND addnote_id=?", new String[] { bookId, String.valueOf(noteId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		dbHelper.close();
		return rows;
	}

	/**
	 * All notes of a book, in reading order. A null note or chapter title becomes "".
	 */
	public ArrayList<Object> getNotes(String bookId) {
		ArrayList<Object> list = new ArrayList<Object>();
		DBHelper dbHelper = new DBHelper(mContext, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT * FROM addnote WHERE book_id=? ORDER BY chapter_id, page_number", new String[] { bookId });
			if (c.moveToFirst()) {
				do {
					NotesBean bean = new NotesBean();
					bean.setNoteid(c.getInt(c.getColumnIndex("addnote_id")));
					bean.setPagenumber(c.getInt(c.getColumnIndex("page_number")));
					bean.setChapterid(c.getInt(c.getColumnIndex("chapter_id")));
					bean.setTotalpage(c.getInt(c.getColumnIndex("total_page")));
					String text = c.getString(c.getColumnIndex("add_note"));
					bean.setNoted_text(text == null ? "" : text);
					String chapter = c.getString(c.getColumnIndex("chapter_title"));
					bean.setChaptername(chapter == null ? "" : chapter);
					bean.setBooktitle(c.getString(c.getColumnIndex("book_title")));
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
}
