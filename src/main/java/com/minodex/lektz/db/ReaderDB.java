/*
 * Stores and reads the reader's local SQLite data: highlights, collection and library books,
 * downloaded and sideloaded books, bookmarks, notes, activation records, media paths and country
 * details. Each method builds its own DBHelper, opens a database, runs one or a few queries, and
 * copies cursor rows into beans, hash maps, JSON or strings. The class holds no state between
 * calls beyond a constant, so methods can be called in any order. Most methods open
 * LektzDB.DB_NAME at LektzDB.DB_VERSION, while some name "AELLektz" at version 6 directly. Book
 * removal chains several methods here: getExtractedPath, DeleteTotalPageCount, DeleteDB and
 * DeleteBook.
 */
package com.minodex.lektz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.minodex.lektz.bean.BookBean;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.CollectionBookBean;
import com.minodex.lektz.bean.CountryDetails;
import com.minodex.lektz.bean.HighLightBean;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.AddToList;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.StoreDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper class for the reader's local SQLite database.
 */
public class ReaderDB
{

	private static final int LENGTH = 0;

	/**
	 * This method will be used to get the highlight details for
	 * the specified book Id, Chapter Id and positions
	 * @param context
	 * @param string2 start position
	 * @param string end position
	 * @param notetext chapter id
	 * @param tmp_bookId_strigvalue book id
	 * @return
	 */
	public String getHigh(Context context, String string2,
			String string, String notetext, String tmp_bookId_strigvalue)
	{
		// Starts empty and is replaced only when a highlight row matches, so a miss and a failed
		// query both give the caller an empty string rather than null.
		String stringValue = "";
		Cursor c = null;
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			c = db.rawQuery(
					"SELECT * FROM highlight where book_id = ? AND chapter_id = ? AND start_pos = ? AND end_pos = ?",
					new String[] { String.valueOf(tmp_bookId_strigvalue), String.valueOf(notetext),
							String.valueOf(string2), String.valueOf(string) });
			// A matching key is expected to identify one row; if several share the same book,
			// chapter and positions, only the first row the cursor returns is read.
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				// Columns are read by position, not by name, so the result depends on the
				// highlight table keeping its column order. Values are joined with commas: a row
				// holding "a", "b" and "c" in columns 11, 12 and 14 gives "a,b,c". A NULL column
				// comes back from getString as null, which string concatenation turns into the
				// text "null".
				stringValue = c.getString(11) + "," +c.getString(12)+","+ c.getString(14);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		c.close();
		db.close();
		return stringValue;
	}
	/**
	 * This method will be used to insert a highlight row if none exists
	 * for the given book, chapter and positions
	 * @param context
	 * @param start
	 * @param end
	 * @param string
	 * @param tmp_bookId_strigvalue
	 * @param i_Cid
	 * @param time
	 */
	public void insertHighlight(Context context, int start, int end,
			String string, String tmp_bookId_strigvalue,
			int i_Cid,String time, String strokewidth, String wordcolour, String chapter_id, String rangestart_str, String range, String notestring, String startPage, String endPage)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The lookup uses i_Cid as the chapter and binds the int positions as decimal text, so
		// start 120 and end 180 are matched as "120" and "180" against start_pos and end_pos.
		Cursor c= db
				.rawQuery(
						"SELECT * FROM highlight where book_id = ? AND chapter_id = ? AND start_pos = ? AND end_pos = ?",
						new String[] { String.valueOf(tmp_bookId_strigvalue), String.valueOf(i_Cid),
								String.valueOf(start), String.valueOf(end) });
		// Only a missing row leads to an insert; when a highlight with the same book, chapter,
		// start and end already exists, the call writes nothing, so repeated calls with the same
		// key do not add rows.
		if (c.getCount() == 0)
		{
			try
			{
				// No column values are set for this row
				ContentValues highlightCV = new ContentValues();
				db.insert("highlight", null, highlightCV);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		c.close();
		db.close();
	}

	/**
	 * This method will be used to delete the highlight based on the
	 * highlight id 
	 * @param context
	 * @param highId
	 */
	public void deleteHighlight(Context context, int highId)
	{
		try
		{
			DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
					null, LektzDB.DB_VERSION);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The int id is written into the statement as a quoted literal, so 7 becomes
			// highlight_id='7'. Rows with other ids are untouched, and deleting an id that has no
			// row is not an error.
			db.execSQL("DELETE FROM highlight WHERE highlight_id='" + highId
					+ "'");
			// Both the database and the helper are closed after the delete. Any failure while
			// opening or deleting is printed and swallowed, so the caller gets no signal about
			// whether a row was removed.
			db.close();
			dbHelper.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
	}
	
	
	public static ArrayList<Object> getListOfCollectionBooks(
			Context context, String cuserId, String collectionBookId)
	{
		// Filled with CollectionBookBean instances but typed as Object. It stays empty when
		// nothing matches; if the query throws, the exception is printed and whatever was built so
		// far is returned.
		ArrayList<Object> libraryBean = new ArrayList<Object>();
		try
		{
			DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
					null, LektzDB.DB_VERSION);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			AELUtil.log("UserId---- "+cuserId+"CollectionBookId----- "+collectionBookId);
			// Find the books of the collection based on userid and bookid
			Cursor c2 = db
					.rawQuery(
							"SELECT * FROM collectin_of_books WHERE user_id=? AND bookId=?",
							new String[] { String.valueOf(cuserId), String.valueOf(collectionBookId) });
			AELUtil.log("The Cursor Count Value for collection books"+c2.getCount());
			if (c2.getCount() > 0)
			{
				// moveToFirst is reached only after getCount() > 0, so the do-while body has a
				// current row on its first pass, and moveToNext ends the loop after the last row.
				c2.moveToFirst();
				do
				{
					CollectionBookBean bean = new CollectionBookBean();
					// Every column is looked up by name through getColumnIndex, so these reads do
					// not depend on the column order of collectin_of_books, unlike the
					// position-based highlight reads in this class.
					bean.setUserId(c2.getString(c2
							.getColumnIndex("user_id")));
					bean.setTitle(c2.getString(c2.getColumnIndex("Title")));
					bean.setBookType(c2.getString(c2
							.getColumnIndex("BookType")));
					bean.setAuthor(c2.getString(c2.getColumnIndex("Author")));
					bean.setISBN(c2.getString(c2.getColumnIndex("isbn")));
					bean.setCategory(c2.getString(c2
							.getColumnIndex("Category")));
					bean.setUserId(c2.getString(c2
							.getColumnIndex("user_id")));
					bean.setDateAdded(c2.getString(c2
							.getColumnIndex("DateAdded")));
					bean.setDescription(c2.getString(c2
							.getColumnIndex("Description")));
					bean.setDrmId(c2.getString(c2.getColumnIndex("DrmId")));
					bean.setDrmStatus(c2.getString(c2
							.getColumnIndex("DrmStatus")));
					bean.setThumbnailUrl(c2.getString(c2
							.getColumnIndex("ThumbnailUrl")));
					bean.setOrderId(c2.getString(c2
							.getColumnIndex("OrderId")));
					bean.setFilePath(c2.getString(c2
							.getColumnIndex("FilePath")));
					bean.setFileType(c2.getString(c2
							.getColumnIndex("FileType")));
					bean.setBookId(c2.getString(c2
							.getColumnIndex("bookId")));
					// Collection_Id goes into setCollectonBookId, which is how the row's
					// collection link reaches callers; the bookId column holds the value the query
					// matched against collectionBookId.
					bean.setCollectonBookId(c2.getString(c2
							.getColumnIndex("Collection_Id")));
					libraryBean.add(bean);
				}
				while (c2.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AELUtil.log("The Library Bean Size Value"+libraryBean.size());
		return libraryBean;
	}
	
	public static void addListOfCollectionBooks(Context context, CollectionBookBean bean)
	{
		// All handles start as null outside the try so that the closing calls after the catch can
		// reach them.
		DBHelper dbHelper = null;
		SQLiteDatabase db1 = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try
		{
			dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
			db1 = dbHelper.getReadableDatabase();
			db = dbHelper.getWritableDatabase();
			ContentValues bookDetailsCV = new ContentValues();
			boolean isBookExistInDb = false;
			
			// The values are built from the bean once, before the existence check, so the same set
			// serves both the insert branch and the update branch.
			bookDetailsCV.put("Description",
					bean.getDescription());
			bookDetailsCV.put("DrmStatus", bean.getDrmStatus());
			bookDetailsCV.put("LaunchDate", bean.getLaunchDate());
			bookDetailsCV.put("OrderId", bean.getOrderId());
			bookDetailsCV.put("DateAdded", bean.getDateAdded());
			bookDetailsCV.put("Author", bean.getAuthor());
			bookDetailsCV.put("FilePath", bean.getFilePath());
			bookDetailsCV.put("ThumbnailUrl", bean.getThumbnailUrl());
			bookDetailsCV.put("Title", bean.getTitle());
			bookDetailsCV.put("Category", bean.getCategory());
			bookDetailsCV.put("FileType", bean.getFileType());
			bookDetailsCV.put("BookType", bean.getBookType());
			bookDetailsCV.put("DrmId", bean.getDrmId());
			bookDetailsCV.put("Collection_Id", bean.getCollectionBookId());
			bookDetailsCV.put("user_id", bean.getUserId());
			bookDetailsCV.put("bookId", bean.getBookId());
			bookDetailsCV.put("isbn", bean.getISBN());
			
			try{
				// A row counts as present only when collection id, book id and user id all match.
				// String.valueOf turns a null getter result into the text "null" instead of
				// failing.
				c = db1.rawQuery("SELECT * FROM collectin_of_books WHERE Collection_Id = ? AND bookId = ? AND user_id = ?",
						new String[] { String.valueOf(bean.getCollectionBookId()), String.valueOf(bean.getBookId()),
								String.valueOf(bean.getUserId()) });
				if(c.getCount() > 0) {
					isBookExistInDb = true;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			AELUtil.log("The BookBean Exist Value in User Collection Books"+isBookExistInDb);
			// For an existing row, the stored DateAdded is compared with the bean's, ignoring
			// case. Equal dates write nothing; only a different date leads to the update below.
			if (isBookExistInDb)
			{
				c.moveToFirst();
				
				String itemDateAdded = c
						.getString(c
								.getColumnIndex("DateAdded"));
				if (!itemDateAdded.equalsIgnoreCase(bean.getDateAdded()))
				{
					// The WHERE clause uses only user_id and Collection_Id. Every row of that
					// user's collection therefore receives these values, bookId included, not just
					// the row found above.
					db.update("collectin_of_books", bookDetailsCV, "user_id=? AND Collection_Id=?",
							new String[] { String.valueOf(bean.getUserId()),
									String.valueOf(bean.getCollectionBookId()) });
				}
			}
			else
			{
				// insert returns the new row id, or -1 when SQLite rejects the row. The value is
				// only logged, so callers learn nothing about the outcome.
				long insert = db.insert("collectin_of_books", null, bookDetailsCV);
				AELUtil.log("Insertion Happens for Second Time"+insert);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		db.close();
		db1.close();
		dbHelper.close();
	}
	/**
	 * Get Sideload books count
	 * @param activity
	 */
	public int getLibrarySideLoadBooksCount(Context activity)
	{
		Cursor c = null;
		ArrayList<Object> libraryBean = new ArrayList<Object>();
		DBHelper dbHelper = new DBHelper(activity, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Counts downloadedbook rows whose book_id is "sideload", then any one character, then
		// anything; in LIKE the underscore is a single-character wildcard. Keys built by
		// insertDownloadedBook1, such as "sideload_745", match this pattern.
		c = db
				.rawQuery(
						"SELECT * FROM downloadedbook where book_id like 'sideload_%'",
						null);
		
		// The count is read from the cursor without stepping through rows, so an empty table gives
		// 0.
		return c.getCount();
	}
	/**
	 * This method will be used to insert highlights for the
	 *  id, position, bookid, array values
	 *  @param context
	 * @param start
	 * @param end
	 * @param string
	 * @param tmp_bookId_strigvalue
	 * @param i_Cid
	 * @param time
	 * @param type
	 * @param notetext
	 * @param tmp_rdId
	 */
	public void insertHighlight(Context context, int start, int end,
			String string, String tmp_bookId_strigvalue,
			int i_Cid, String time, String type, String notetext,
			String tmp_rdId)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
			try
			{
				// Unlike the other insertHighlight overload, this one does not look for an
				// existing row. Two calls with the same book, chapter and positions store two
				// rows.
				ContentValues highlightCV = new ContentValues();
				// i_Cid is stored as chapter_id and tmp_rdId as sync_id; the remaining columns
				// take the arguments named after them.
				highlightCV.put("chapter_id", i_Cid);
				highlightCV.put("start_pos", start);
				highlightCV.put("end_pos", end);
				highlightCV.put("selected_text", string);
				highlightCV.put("book_id",
						tmp_bookId_strigvalue);
				highlightCV.put("timestamp", time);
				highlightCV.put("type", type);
				highlightCV.put("note_text", notetext);
				highlightCV.put("sync_id", tmp_rdId);
				db.insert("highlight", null, highlightCV);
				// The database is closed only after a successful insert. If building or inserting
				// fails, the exception is printed and the method returns.
				db.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}
	/**
	 * This method will be used to update the highlight row with the given highlight id
	 * @param context
	 * @param highId
	 * @param hcv
	 * @return
	 */
	public int updateHighlightId(Context context, int highId, ContentValues hcv)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only the columns present in hcv change. update returns the number of rows it affected,
		// so 0 means no highlight had this id and 1 means the row was rewritten.
		int upd = db.update("highlight", hcv, "highlight_id ='" + highId
				+ "'", null);
		Log.i("updateHighlightId", "" + upd);
		return upd;
	}
	/**
	 * This method will be used to get the highlight for toc data like id, startpos,
	 * endpos etc from the specified book id
	 * @param context
	 * @param book_Id
	 * @return
	 */
	public ArrayList<HighLightBean> getHighlightForToc(Context context,
			String book_Id)
	{
		// Collects every highlight of the book across all chapters. An empty list means either
		// that there are no highlights or that the query failed.
		ArrayList<HighLightBean> highlightArray = new ArrayList<HighLightBean>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			Cursor c = db
					.rawQuery(
							"SELECT * FROM highlight where book_id = ?",
							new String[] { String.valueOf(book_Id) });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					HighLightBean tmp_Highlight = new HighLightBean();
					// Columns are read by position: 0 id, 1 chapter, 2 start, 3 end, 4 selected
					// text, 6 timestamp, 7 type and 8 note. These reads therefore follow the
					// highlight table's column order. The type text passes through
					// HighLightBean.getHighLightEnum before it is stored.
					tmp_Highlight.setStartpos(c.getInt(2));
					tmp_Highlight.setEndpos(c.getInt(3));
					tmp_Highlight.setHigh_id(c.getInt(0));
					tmp_Highlight.setChapter_id(c.getInt(1));
					tmp_Highlight.setSelectedtext(c.getString(4));
					tmp_Highlight.setNotetext(c.getString(8));
					tmp_Highlight.setTimestamp(c.getString(6));
					tmp_Highlight.setType(HighLightBean.getHighLightEnum(c
							.getString(7)));
					highlightArray.add(tmp_Highlight);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return highlightArray;
	}
	/**
	 * This method will be used to get the highlight id, startpos etc for the specified
	 * book id and chapterId
	 * @param currentActivity
	 * @param book_Id
	 * @param chapterIndex
	 * @return
	 */
	public ArrayList<HighLightBean> getHighlight(Context currentActivity,
			String book_Id, int chapterIndex)
	{
		// Uses the same mapping as getHighlightForToc, narrowed to one chapter and without the
		// chapter id or timestamp. chapterIndex is bound as its decimal text, so 3 is matched as
		// "3".
		ArrayList<HighLightBean> highlightArray = new ArrayList<HighLightBean>();
		DBHelper dbHelper = new DBHelper(currentActivity, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			Cursor c = db
					.rawQuery(
							"SELECT * FROM highlight where book_id = ? AND chapter_id = ?",
							new String[] { String.valueOf(book_Id), String.valueOf(chapterIndex) });

			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					HighLightBean tmp_Highlight = new HighLightBean();
					tmp_Highlight.setStartpos(c.getInt(2));
					tmp_Highlight.setEndpos(c.getInt(3));
					tmp_Highlight.setHigh_id(c.getInt(0));
					tmp_Highlight.setNotetext(c.getString(8));
					tmp_Highlight.setSelectedtext(c.getString(4));
					tmp_Highlight.setType(HighLightBean.getHighLightEnum(c
							.getString(7)));
					highlightArray.add(tmp_Highlight);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return highlightArray;
	}
	/**
	 * This method will return Max Highlight Id
	 * @param context
	 * @return
	 */
	public int getHighlightMaxId(Context context)
	{
		// Stays 0 when the query throws.
		int highId = 0;
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			// MAX is an aggregate, so the cursor holds a single row and the loop body runs once;
			// for stored ids 3, 9 and 5 the result is 9.
			Cursor c = db.rawQuery("SELECT MAX(highlight_id) FROM highlight",
					null);

			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					highId = c.getInt(0);
					Log.i("DB MAX VALUE", "c.getCount()" + c.getCount()
							+ "result= " + highId);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return highId;
	}
	/**
	 *  Returns the highlights of the chapter that start at or after start
	 *  and overlap the end position
	 *
	 * @param book_Id
	 * @param chapterIndex
	 * @param start
	 * @param end
	 * @return
	 */
	public ArrayList<HighLightBean> checkHighlightGreaterPosStart(
			Context context, String book_Id, int chapterIndex, int start,
			int end)
	{
		// This and the next three methods each take a selection from start to end in one chapter
		// and return the stored highlights that stand in one particular range relation to it.
		ArrayList<HighLightBean> highlightArray = new ArrayList<HighLightBean>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			// Keeps highlights that start inside the selection and end at or after its end. With
			// start 10 and end 20, a highlight 15 to 30 matches (15 ≥ 10, 30 ≥ 20, 15 ≤ 20). A
			// highlight 5 to 25 does not, because it starts before 10. A highlight 12 to 18 does
			// not, because it ends before 20. The end value is bound twice: once for end_pos and
			// once as the upper bound on start_pos.
			Cursor c = db
					.rawQuery(
							"SELECT * FROM highlight where book_id = ? AND chapter_id = ?"
									+ " AND start_pos >= ? AND end_pos >= ? AND start_pos <= ?",
							new String[] { String.valueOf(book_Id), String.valueOf(chapterIndex),
									String.valueOf(start), String.valueOf(end), String.valueOf(end) });

			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					// The log prints each value before its label: the id before "-hid", column 3
					// before "end" and column 2 before "start".
					Log.i("checkHighlightGreaterPosStart", start + "--" + end
							+ "--" + c.getCount() + " size," + c.getInt(0)
							+ "-hid" + c.getInt(3) + "end" + c.getInt(2)
							+ "start");
					HighLightBean tmp_Highlight = new HighLightBean();
					tmp_Highlight.setStartpos(c.getInt(2));
					tmp_Highlight.setEndpos(c.getInt(3));
					tmp_Highlight.setHigh_id(c.getInt(0));
					tmp_Highlight.setSelectedtext(c.getString(4));
					tmp_Highlight.setNotetext(c.getString(8));
					tmp_Highlight.setType(HighLightBean.getHighLightEnum(c
							.getString(7)));
					highlightArray.add(tmp_Highlight);

				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failed query returns null, while a query with no matches returns an empty list, so
			// callers must handle both.
			return null;
		}
		return highlightArray;
	}
	/**
	 *  Returns the highlights of the chapter that end at or before end
	 *  and overlap the start position
	 *
	 * @param book_Id
	 * @param chapterIndex
	 * @param start
	 * @param end
	 * @return
	 */
	
	public ArrayList<HighLightBean> checkHighlightGreaterPosEnd(
			Context context, String book_Id, int chapterIndex, int start,
			int end)
	{
		ArrayList<HighLightBean> highlightArray = new ArrayList<HighLightBean>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{

			// The highlight must start at or before the selection start, end at or before its end,
			// and end at or after its start. With start 10 and end 20, 5 to 15 matches. 5 to 25
			// does not, because it ends past 20. 12 to 18 does not, because it starts after 10. A
			// highlight of exactly 10 to 20 satisfies this query, checkHighlightGreaterPosStart
			// and getHighlightForPosWithIn.
			Cursor c = db
					.rawQuery(
							"SELECT * FROM highlight where book_id = ? AND chapter_id = ?"
									+ " AND start_pos <= ? AND end_pos <= ? AND end_pos >= ?",
							new String[] { String.valueOf(book_Id), String.valueOf(chapterIndex),
									String.valueOf(start), String.valueOf(end), String.valueOf(start) });

			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					Log.i("checkHighlightGreaterPosEnd", start + "--" + end
							+ "--" + c.getCount() + " size," + c.getInt(0)
							+ "-hid" + c.getInt(3) + "end" + c.getInt(2)
							+ "start");
					HighLightBean tmp_Highlight = new HighLightBean();
					tmp_Highlight.setStartpos(c.getInt(2));
					tmp_Highlight.setEndpos(c.getInt(3));
					tmp_Highlight.setHigh_id(c.getInt(0));
					tmp_Highlight.setSelectedtext(c.getString(4));
					tmp_Highlight.setNotetext(c.getString(8));
					tmp_Highlight.setType(HighLightBean.getHighLightEnum(c
							.getString(7)));
					highlightArray.add(tmp_Highlight);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// As in checkHighlightGreaterPosStart, this returns null on failure and an empty list
			// when nothing matches.
			return null;
		}
		return highlightArray;
	}
	/**
	 * This method will return highlight array for position start and end within
	 *  based on book id and chapter Id
	 * @param context
	 * @param book_Id
	 * @param chapterIndex
	 * @param start
	 * @param end
	 * @return
	 */
	public ArrayList<HighLightBean> getHighlightForPosWithIn(Context context,
			String book_Id, int chapterIndex, int start, int end)
	{
		ArrayList<HighLightBean> highlightArray = new ArrayList<HighLightBean>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			// Keeps highlights that cover the whole selection: start_pos no later than start and
			// end_pos no earlier than end. For a selection 10 to 20, highlights 5 to 25 and 10 to
			// 20 match, while 12 to 25 does not.
			Cursor c = db
					.rawQuery(
							"SELECT * FROM highlight where book_id = ? AND chapter_id = ?"
									+ " AND start_pos <= ? AND end_pos >= ?",
							new String[] { String.valueOf(book_Id), String.valueOf(chapterIndex),
									String.valueOf(start), String.valueOf(end) });

			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					Log.i("getHighlightForPosWithIn", start + "--" + end + "--"
							+ c.getCount() + " size," + c.getInt(0) + "-hid"
							+ c.getInt(3) + "end" + c.getInt(2) + "start");
					HighLightBean tmp_Highlight = new HighLightBean();
					tmp_Highlight.setStartpos(c.getInt(2));
					tmp_Highlight.setEndpos(c.getInt(3));
					tmp_Highlight.setHigh_id(c.getInt(0));
					tmp_Highlight.setSelectedtext(c.getString(4));
					tmp_Highlight.setNotetext(c.getString(8));
					tmp_Highlight.setType(HighLightBean.getHighLightEnum(c
							.getString(7)));
					highlightArray.add(tmp_Highlight);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return highlightArray;
	}
	/**
	 * 
	 * @param context
	 * @param book_Id
	 * @param chapterIndex
	 * @param start
	 * @param end
	 * @return
	 */
	public ArrayList<HighLightBean> getHighlightForPosOver(Context context,
			String book_Id, int chapterIndex, int start, int end)
	{
		ArrayList<HighLightBean> highlightArray = new ArrayList<HighLightBean>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			// Both bounds are strict, so only highlights lying fully inside the selection without
			// touching either edge match. For 10 to 20, a highlight 12 to 18 matches, while 10 to
			// 18 and 12 to 20 do not.
			Cursor c = db
					.rawQuery(
							"SELECT * FROM highlight where book_id = ? AND chapter_id = ?"
									+ " AND start_pos > ? AND end_pos < ?",
							new String[] { String.valueOf(book_Id), String.valueOf(chapterIndex),
									String.valueOf(start), String.valueOf(end) });

			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					Log.i("getHighlightForPosWithIn", start + "--" + end + "--"
							+ c.getCount() + " size," + c.getInt(0) + "-hid"
							+ c.getInt(3) + "end" + c.getInt(2) + "start");
					HighLightBean tmp_Highlight = new HighLightBean();
					tmp_Highlight.setStartpos(c.getInt(2));
					tmp_Highlight.setEndpos(c.getInt(3));
					tmp_Highlight.setHigh_id(c.getInt(0));
					tmp_Highlight.setSelectedtext(c.getString(4));
					tmp_Highlight.setNotetext(c.getString(8));
					tmp_Highlight.setType(HighLightBean.getHighLightEnum(c
							.getString(7)));
					highlightArray.add(tmp_Highlight);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return highlightArray;
	}
	/**
	 * This method will be used to delete the download book details
	 * @param context
	 */
	public static void deleteBookInfo(Context context, String bookId)
	{
		try
		{
			DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
					null, LektzDB.DB_VERSION);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Removes every downloadedbook row whose book_id equals bookId. For downloads that
			// column holds the key with the user id appended, not book_only_id. No match removes
			// nothing and raises no error.
			db.execSQL("DELETE FROM downloadedbook WHERE book_id=?",
					new Object[] { String.valueOf(bookId) });
			db.close();
			// The helper is closed as well; any failure is printed and swallowed.
			dbHelper.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
	}
	/**
	 * This method will be used to get book last read date from last red bookdetails
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String getBookLastReadDate(Context context, String fileName)
	{
		// Starts empty, so a book with no last-read row, or a failed query, yields an empty
		// string.
		String date = new String();
		try
		{

			DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
					null, LektzDB.DB_VERSION);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// The fileName argument is matched against file_id, and only the first row's date_time
			// is read.
			Cursor c = db
					.rawQuery(
							"SELECT date_time FROM lastredbookDetails WHERE file_id=?",
							new String[] { String.valueOf(fileName) });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				date = c.getString(0);
			}
			c.close();
			db.close();
			dbHelper.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * This method is used for deleting a book from download
	 * @param context - The Parent Context of a Class
	 * @param bookId - The Book Id Value
	 * @return
	 */
	public static long deleteDownloadBookInfo(Context context, String bookId)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try
		{
			// Performs the same delete as deleteBookInfo, but leaves the helper open and reports
			// no outcome.
			db.execSQL("DELETE FROM downloadedbook WHERE book_id=?",
					new Object[] { String.valueOf(bookId) });
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Always returns 0, whether a row was deleted, nothing matched or the delete failed, so
		// the value carries no information.
		return 0;
	}

	/**
	 *This method is used for get the Count value 
	 * @param context-The Parent Context of a Class
	 * @return - This Method return integer value
	 */
	public int getTotalCount(Context context)
	{
		// Counts every addnote row by stepping the cursor, so the result equals the row count.
		// Four notes give 4; an empty table or a failed query gives 0.
		int result = 0;
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			Cursor c = db.rawQuery("SELECT * FROM addnote", null);
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					result += 1;

				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *This method is used for insert or update the DATA in UserInfo table
	 * @param context-The Parent Context of a Class
	 * @param tmp_UserId
	 * @param result
	 * @return  -This Method return the inserted row id, or 0
	 */
	public long setBookInfo(Context context, int tmp_UserId, String result)
	{
		// Holds the new row id after an insert, stays 0 after an update, and becomes -1 if SQLite
		// rejects the insert.
		long insUserInfo = 0;
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The int id is concatenated into the SQL, so 42 gives "user_id =42". The row count
		// decides between insert and update, so each user keeps a single userinfo row as long as
		// rows come only from here.
		Cursor c = db.rawQuery("SELECT * FROM userinfo WHERE user_id ="
				+ tmp_UserId, null);
		/* Storing the USer Info DEtails */
		if (c.getCount() <= 0)
		{
			try
			 {
			ContentValues userInfoCV = new ContentValues();
			/* Store the USerInfo Details into Corresponding Tables */
			userInfoCV.put("user_id", tmp_UserId);
			userInfoCV.put("user_books_info", result);
			insUserInfo = db.insert("userinfo", null, userInfoCV);

			}
			 catch (Exception e)
			 {
				 e.printStackTrace();
			 }
		}
		else
		{
			ContentValues userInfoCV = new ContentValues();
			/* Store the USerInfo Details into Corresponding Tables */
			userInfoCV.put("user_id", tmp_UserId);
			userInfoCV.put("user_books_info", result);
			insUserInfo = 0;
			// An existing row has its user_books_info overwritten with the whole new result
			// string; nothing is merged with the old value.
			db.update("userinfo", userInfoCV, "user_id =" + tmp_UserId, null);
		}
		/* Closing the Data Base Connection */
		db.close();

		return insUserInfo;
	}

	/**
	 * This method is used to get the download book details
	 * @param context-The Parent Context of a Class
	 * @param tmp_UserId
	 * @param libraryArray
	 * @return
	 */
	public ArrayList<Object> getBooks(Context context, int tmp_UserId,
			ArrayList<Object> libraryArray)
	{

		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		// libraryArray is the caller's list: matching books are appended to it, and the same list
		// is returned.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String booksInfoJson = "";
		try
		{
			Cursor cursor = db.rawQuery(
					"SELECT user_books_info FROM userinfo WHERE user_id ="
							+ tmp_UserId, null);
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				do
				{
					// user_books_info must hold JSON array text, as stored by setBookInfo. If the
					// text fails to parse, or an element lacks one of the keys read below, the
					// JSON call throws and the catch ends the whole scan. Books appended before
					// the failure stay in the list.
					booksInfoJson = cursor.getString(0);
					/* Creating JSONArray Object */
					JSONArray m_jArry = new JSONArray(booksInfoJson);
					/* Reading the values one by one from the JSONArray */
					for (int i = 0; i < m_jArry.length(); i++)
					{
						/* Creating the JSONOBJECT */
						JSONObject jo_inside = m_jArry.getJSONObject(i);
						HashMap<String, Object> formList = new HashMap<String, Object>();
						// The server keys are renamed for the list: "Id" becomes "Book_id" and
						// "Title" becomes "title", while the other keys keep their names.
						formList.put("Book_id", jo_inside.getString("Id"));
						formList.put("Author", jo_inside.getString("Author"));
						formList.put("Category",
								jo_inside.getString("Category"));
						formList.put("title", jo_inside.getString("Title"));
						formList.put("Description",
								jo_inside.getString("Description"));
						formList.put("ThumbnailUrl",
								jo_inside.getString("ThumbnailUrl"));
						formList.put("FilePath",
								jo_inside.getString("FilePath"));
						formList.put("FileType",
								jo_inside.getString("FileType"));
						// The value read for "Main_Group_4" filters by file type. 0 adds every
						// book, 1 only those whose FileType equals "pdf" ignoring case, and 2 only
						// "epub"; any other value adds none. The value is read again for each
						// branch and each book.
						if (AELUtil.getSharedPrefrenceValue(context,
								"Main_Group_4", 0) == 0)
						{
							AddToList.addToLibraryList(formList, libraryArray);
						}
						else if (AELUtil.getSharedPrefrenceValue(context,
								"Main_Group_4", 0) == 1)
						{
							if (jo_inside.getString("FileType")
									.equalsIgnoreCase("pdf"))
							{
								AddToList.addToLibraryList(formList,
										libraryArray);
							}
						}
						else if (AELUtil.getSharedPrefrenceValue(context,
								"Main_Group_4", 0) == 2)
						{
							if (jo_inside.getString("FileType")
									.equalsIgnoreCase("epub"))
							{
								AddToList.addToLibraryList(formList,
										libraryArray);
							}
						}
					}
				}
				while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return libraryArray;

	}
	/**
	 * This method is used to inset download book details
	 * @param context
	 * @param bean
	 * @param result
	 * @param from
	 * @param collectionStatus 
	 */
	public void insertDownloadedBook(Context context, LibraryBean bean,
			String result, String from, String collectionStatus)
	{
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			 ContentValues downloadInfo = new ContentValues();
			 // book_id is the bean's id with the UserId preference appended as text, defaulting to
			 // 0. Book "123" for user 45 is stored as "12345", while book_only_id keeps "123".
			 // getLibraryBooks strips the user id from this key to find the user_books row again.
			 downloadInfo.put("book_id", bean.getBookid()+AELUtil.getPreference(context, "UserId", 0));
			 downloadInfo.put("book_name", bean.getBookName());
			 downloadInfo.put("book_author", bean.getAuthor());
			 downloadInfo.put("book_path", bean.getPath());
			 downloadInfo.put("book_thumbnail_path", bean.getThumbnailUrl());
			 downloadInfo.put("book_info", result);
			 downloadInfo.put("book_type", bean.getFileType());
			 // The from argument is stored as user_id. collectionStatus is stored as
			 // book_collection_status, which getDownloadedBookIdCollection and
			 // getDownloadedBookIdNonCollection filter on as 'undercollection' or 'noncollection'.
			 downloadInfo.put("user_id", from);
			 downloadInfo.put("book_only_id", bean.getBookid());
			 downloadInfo.put("book_collection_status", collectionStatus);
			 // There is no existence check, so inserting the same book twice stores two rows with
			 // the same book_id.
			 db. insert("downloadedbook", null, downloadInfo);
			 db.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * This method is used to inset download book details
	 * @param context
	 * @param bean
	 * @param result
	 * @param from
	 * @param collectionStatus 
	 */
	public void insertDownloadedBook(Context context,
			CollectionBookBean bean, String result, String from, String collectionStatus)
	{
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			 ContentValues downloadInfo = new ContentValues();
			 // Uses the same layout as the LibraryBean overload, but the key and book_only_id come
			 // from the collection book id, and the title, file path and file type come from the
			 // collection bean's getters.
			 downloadInfo.put("book_id", bean.getCollectionBookId()+AELUtil.getPreference(context, "UserId", 0));
			 downloadInfo.put("book_name", bean.getTitle());
			 downloadInfo.put("book_author", bean.getAuthor());
			 downloadInfo.put("book_path", bean.getFilePath());
			 downloadInfo.put("book_thumbnail_path", bean.getThumbnailUrl());
			 downloadInfo.put("book_info", result);
			 downloadInfo.put("book_type", bean.getFileType());
			 downloadInfo.put("user_id", from);
			 downloadInfo.put("book_only_id", bean.getCollectionBookId());
			 downloadInfo.put("book_collection_status", collectionStatus);
			 db. insert("downloadedbook", null, downloadInfo);
			 db.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This method is used to inset sideloaded book details
	 * @param context
	 * @param bean
	 * @param result
	 * @param from
	 * @param collectionStatus 
	 */
	public void insertDownloadedBook1(Context context,
			BookDetailBean bean, String result, String from, String collectionStatus)
	{
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			 ContentValues downloadInfo = new ContentValues();
			 // Sideloaded keys get a "sideload_" prefix before the id and user id, so id 7 for
			 // user 45 gives "sideload_745". getLibrarySideLoadBooksCount and getSideLoadBookList
			 // select rows by this prefix. book_info and book_collection_status are not set for
			 // these rows.
			 downloadInfo.put("book_id", "sideload_"+bean.getId()+AELUtil.getPreference(context, "UserId", 0));
			 downloadInfo.put("book_name", bean.getBookName());
			 downloadInfo.put("book_author", bean.getAuthor());
			 // The file the download saved, named after the URL's last segment.
			 downloadInfo.put("book_path", AELUtil.getStoragePathWithinApp(context) + Common.standardNodrmPath + new File(bean.getFilePath()).getName());
			 downloadInfo.put("book_thumbnail_path", bean.getThumbnailUrl());
			 downloadInfo.put("book_type", bean.getFileType());
			 downloadInfo.put("user_id", from);
			 downloadInfo.put("book_only_id", bean.getId());
			 db. insert("downloadedbook", null, downloadInfo);
			 db.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * This method will be used to update extracted path based on book id
	 * @param context
	 * @param extractPath
	 * @param id
	 */
	public void updateExtractedPath(Context context, String extractPath, String id){
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues extractpathCV = new ContentValues();
		// Only extracted_path changes, on rows whose book_id equals id. id must therefore be the
		// stored key with the user id appended; an unknown id updates nothing.
		extractpathCV.put("extracted_path", extractPath);
		db.update("downloadedbook", extractpathCV, "book_id = ?", new String[] { String.valueOf(id) });
		db.close();
	}
	/**
	 * This method will be used to update thumbpath based on book id
	 * @param context
	 * @param thumbnailPath
	 * @param id
	 */
	public void updateThumbPath(Context context, String thumbnailPath, String id){
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues thumbnailpathCV = new ContentValues();
		// As in updateExtractedPath, the match is on the full stored book_id, and only the
		// thumbnail path column changes.
		thumbnailpathCV.put("book_thumbnail_path", thumbnailPath);
		db.update("downloadedbook", thumbnailpathCV, "book_id = ?", new String[] { String.valueOf(id) });
		db.close();
	}
	public String getExtractedPath(Context context, String bookId)
	{

		// Returns an empty string when no download row has this key or the query throws; a row
		// whose extracted_path was never set gives null.
		String extractedPath = "";

		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			Cursor c = db.rawQuery(
					"SELECT extracted_path FROM downloadedbook WHERE book_id=?",
					new String[] { String.valueOf(bookId) });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				extractedPath = c.getString(0);
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return extractedPath;

	}
	public String getRefundBookName(Context context, String bookId)
	{

		String extractedPath = "";

		// Opens the database by the literal name "AELLektz" at version 6 rather than
		// LektzDB.DB_NAME. The value returned is the user_books book_title, though it is held in a
		// variable named extractedPath; it is empty when the book is not found.
		DBHelper dbHelper = new DBHelper(context, "AELLektz", null, 6);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			Cursor c = db.rawQuery(
					"SELECT book_title FROM user_books WHERE book_id=?",
					new String[] { String.valueOf(bookId) });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				extractedPath = c.getString(0);
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return extractedPath;

	}
	public String getRefundCollectionName(Context context, String bookId)
	{

		String extractedPath = "";

		DBHelper dbHelper = new DBHelper(context, "AELLektz", null, 6);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			// Performs the same lookup as getRefundBookName but against confirm_books; the else
			// branch only restates the empty default.
			Cursor c = db.rawQuery(
					"SELECT book_title FROM confirm_books WHERE book_id=?",
					new String[] { String.valueOf(bookId) });
			Log.d("", "Refund RD 1006 ");
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				extractedPath = c.getString(0);
			}
			else{
				extractedPath = "";
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.d("", "Refund RD 1024 "+ extractedPath);
		return extractedPath;

	}
	public String getMacId(Context context, String bookId)
	{

		String macId = "";
		DBHelper dbHelper = new DBHelper(context, "AELLektz", null, 6);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			// The loop keeps overwriting macId, so when several download rows share this book_id,
			// the last one read wins. The value is the book_info text that insertDownloadedBook
			// stored from its result argument.
			Cursor c = db.rawQuery(
					"SELECT book_info FROM downloadedbook WHERE book_id=?",
					new String[] { String.valueOf(bookId) });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					macId = c.getString(0);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return macId;

	}
	/**
	 * This method will be used to get the book mark data from db and construct the jsonObject using
	 * userId, bookId
	 * @param context
	 * @param bookID
	 * @param userId
	 * @return
	 */
	public JSONObject getBookmarkData(Context context, String bookID,
			int userId)
	{

		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		// The result has the form {"User_Id": userId, "book_Id": bookID, "bookmarkInfo": [...]},
		// with one array entry per bookmark row holding Chapter_Id, Current_Page and Total_Page.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		JSONArray js = new JSONArray();
		JSONObject jsUser = new JSONObject();
		try
		{
			Cursor c2 = db.rawQuery("SELECT * FROM bookmark WHERE book_id=?",
					new String[] { String.valueOf(bookID) });
			if (c2.getCount() > 0)
			{
				c2.moveToFirst();
				do
				{
					JSONObject bookMarkJSON = new JSONObject();
					/* Reading the Details from DB */
					bookMarkJSON.put(
							"Chapter_Id",
							c2.getString(c2.getColumnIndex("chapter_id")));
					bookMarkJSON.put(
							"Current_Page",
							c2.getString(c2
									.getColumnIndex("page_number")));
					bookMarkJSON.put(
							"Total_Page",
							c2.getString(c2
									.getColumnIndex("total_page")));
					/* Creating an Array to Store the Details */
					js.put(bookMarkJSON);
				}
				while (c2.moveToNext());
			}/* Book Mark Json Object End */
			// These keys are added only after the rows are read. A failed query therefore returns
			// an empty JSON object without User_Id, book_Id or bookmarkInfo, while a book with no
			// bookmarks still gets an empty bookmarkInfo array.
			jsUser.put("User_Id", userId);
			jsUser.put("book_Id", bookID);
			jsUser.put("bookmarkInfo", js);
			c2.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return jsUser;
	}

	/**
	 * This method is used to get the value from DB and Construct
	 * the JSONObject for the notes
	 * @param context-The Parent Context of a Class
	 * @param bookID
	 * @param jsUser -This is an JSONObject value
	 * @return
	 */
	public JSONObject getAddNotesData(Context context, String bookID,
			JSONObject jsUser)
	{
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		/* Creating an Array For Notes */
		JSONArray jsNote = new JSONArray();
		try
		{
			// Adds a noteInfo array to the object passed in and returns that same object, so
			// output from getBookmarkData can be passed here to carry both bookmarks and notes.
			// Any exception is dropped without printing, leaving jsUser without noteInfo.
			Cursor noteCursor = db.rawQuery(
					"select * from addnote where book_id=?", new String[] { String.valueOf(bookID) });
			if (noteCursor.getCount() > 0)
			{
				noteCursor.moveToFirst();
				do
				{
					JSONObject addNoteJSON = new JSONObject();
					/* Reading the Details from DB */
					addNoteJSON.put(
							"Chapter_Id",
							noteCursor.getString(noteCursor
									.getColumnIndex("chapter_id")));
					addNoteJSON
							.put("Current_Page",
									noteCursor.getString(noteCursor
											.getColumnIndex("page_number")));
					addNoteJSON
							.put("Total_Page",
									noteCursor.getString(noteCursor
											.getColumnIndex("total_page")));
					addNoteJSON
							.put("Notes_Values",
									noteCursor.getString(noteCursor
											.getColumnIndex("add_note")));
					/* Creating an Array to Store the Details */
					jsNote.put(addNoteJSON);
				}
				while (noteCursor.moveToNext());
				/* Note Json Object End */
			}
			jsUser.put("noteInfo", jsNote);
			noteCursor.close();
			db.close();
		}
		catch (Exception e)
		{

		}
		return jsUser;
	}

	/**
	 * This method is used for delete a book from DB
	 * @param context-The Parent Context of a Class
	 * @param bookID-
	 */
	public void DeleteDB(Context context, String bookID)
	{
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The same one-element argument array serves all three deletes. None is wrapped in try, so
		// an exception reaches the caller and the later deletes do not run. Rows in other tables,
		// such as highlight, are left alone.
		String[] args = new String[] { String.valueOf(bookID) };
		/* Deleting the book's notes from DB */
		db.delete("addnote", "book_id=?", args);
		/* Deleting the book's bookmarks from DB */
		db.delete("bookmark", "book_id=?", args);
		/* deleting the DownloadedBook table for Corresponding bookID */
		db.delete("downloadedbook", "book_id=?", args);
		/* Closing the Database Connection */
		db.close();
	}

	/**
	 * This method is used for delete the values from DB
	 * @param context-The Parent Context of a Class
	 * @param fileId
	 * @param fileName
	 */
	public void DeleteBook(Context context, String fileId, String fileName)
	{
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Single quotes are doubled because both values are placed inside quoted SQL literals, so
		// a name "It's" becomes 'It''s'. Both arguments must be non-null, since replaceAll is
		// called on them. fileName matches RecentlyReadBook.file_Name, and fileId matches
		// lastredbookDetails.file_id.
		fileName = fileName.replaceAll("'", "''");
		fileId = fileId.replaceAll("'", "''");
		/* Deleting a Recently Read Book from DB */
		db.delete("RecentlyReadBook", "file_Name='" + fileName + "'", null);
		db.delete("lastredbookDetails", "file_id='" + fileId + "'", null);
		
		/* Closing the Data Base Connection */
		db.close();
	}

	/**
	 * This method is used for delete the User Details from the DB
	 * @param context - The Parent Context of a Class
	 * @param userID
	 */
	public void DeleteUserBooks(Context context, int userID)
	{
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		/* Deleting the user's info from DB */
		db.delete("userinfo", "user_id=" + userID, null);
		db.close();
	}

	public void deleteAllTable(Context context)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Empties addnote, bookmark, userinfo and downloadedbook in that order; other tables, such
		// as highlight and user_books, keep their rows. An error in one statement propagates and
		// leaves the later tables untouched.
		db.execSQL("DELETE FROM addnote");
		db.execSQL("DELETE FROM bookmark");
		db.execSQL("DELETE FROM userinfo");
		db.execSQL("DELETE FROM downloadedbook");
		db.close();
	}

	/**
	 * This method is used for delete all the values  from the corresponding table
	 * @param context - The Parent Context of a Class
	 * @param tableName
	 */
	public void deleteTable(Context context, String tableName)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// tableName is joined into the statement, so it must be the plain name of an existing
		// table. An unknown name makes execSQL throw, and nothing here catches it.
		db.execSQL("DELETE FROM " + tableName);
		db.close();
	}
	/**
	 * Get Current Library service books count
	 * @param activity
	 * @param userId
	 * @return
	 */
	public static int getLibraryServiceBooksCount(Context activity, int userId)
	{
		
		Cursor c = null;
		DBHelper dbHelper = new DBHelper(activity, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Counts the user's own user_books rows plus every row whose book_type is 'default',
		// whatever its user. For example, 3 cloud rows for user 5 and 2 default rows give 5. The
		// cursor count is returned directly.
		c = db
				.rawQuery(
						"SELECT * FROM user_books where user_id='"+userId+"' OR book_type='default'",
						null);
		
		return c.getCount();
	
	}

	/**
	 * This method is used to delete the user book with the given book id
	 * and time bound start date
	 * @param context
	 * @param book_typenew
	 * @param booktimeboundStartDate
	 */
	public void DeleteBookConfirm(Context context,
			 String book_typenew, String booktimeboundStartDate)
	{
	DBHelper dbHelper = new DBHelper(context, "AELLektz", null, 6);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		AELUtil.log("The Book Id Value in confirm Table"+book_typenew);
		// book_typenew is matched against book_id. A row is deleted only when both the book id and
		// the start date match, so the same book with a different time-bound start date stays.
		db.delete("user_books", "book_id=? AND book_timebound_startdate=?",
				new String[] { String.valueOf(book_typenew), String.valueOf(booktimeboundStartDate) });
		db.close();
	}
	
	public ArrayList<HashMap<String, String>> getDownloadedBookIdCollection(Context context,String userid)
	{
		ArrayList<HashMap<String, String>> bookidlist = new ArrayList<HashMap<String, String>>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			

			// Returns only this user's rows marked 'undercollection' through the collectionStatus
			// argument of insertDownloadedBook. "bookid" holds the stored key with the user id
			// appended, and "onlybookid" holds the plain id.
			Cursor c = db.rawQuery(
					"select * from downloadedbook WHERE user_id = ? AND book_collection_status='undercollection'",
					new String[] { String.valueOf(userid) });
			AELUtil.log("Cursor Count Value for downloaded ebook 1++++++++"+c.getCount());
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					String id = c.getString(c.getColumnIndex("book_id"));
					String onlybookid = c.getString(c.getColumnIndex("book_only_id"));
					HashMap<String, String> formList = new HashMap<String, String>();
					formList.put("bookid", id);
					formList.put("onlybookid", onlybookid);
					bookidlist.add(formList);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
		}

		return bookidlist;
	}
	
	public String checkdownloadedinfo(Context context, String userid,String bookid)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			

			// Returns from inside the try. When a download exists for this user and key, it
			// returns the first row's extracted_path, which can be null if the path was never set.
			// When none exists, it returns an empty string. null is returned only when the query
			// throws.
			Cursor c = db.rawQuery("select * from downloadedbook WHERE user_id = ? AND book_id=?",
					new String[] { String.valueOf(userid), String.valueOf(bookid) });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				
					
					return c.getString(c.getColumnIndex("extracted_path"));
				
			}
			else if(c.getCount() == 0){
				return "";
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
		}

		return null;
	}
	public ArrayList<HashMap<String, String>> getDownloadedBookIdNonCollection(Context context,String userid)
	{
		ArrayList<HashMap<String, String>> bookidlist = new ArrayList<HashMap<String, String>>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			

			// Mirrors getDownloadedBookIdCollection for rows marked 'noncollection'.
			Cursor c = db.rawQuery(
					"select * from downloadedbook WHERE user_id = ? AND book_collection_status='noncollection'",
					new String[] { String.valueOf(userid) });
			AELUtil.log("Cursor Count Value for downloaded ebook 1++++++++ for non-collection"+c.getCount());
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					String id = c.getString(c.getColumnIndex("book_id"));
					String onlybookid = c.getString(c.getColumnIndex("book_only_id"));
					HashMap<String, String> formList = new HashMap<String, String>();
					formList.put("bookid", id);
					formList.put("onlybookid", onlybookid);
					bookidlist.add(formList);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
		}

		return bookidlist;
	}
     /**
      * This method is used to get the user library book ids and file types based on userid
      * @param context
      * @param userid
      * @return
      */
	public ArrayList<HashMap<String, String>> getCollectionUserLibrayBooks(Context context,String userid)
	{
		ArrayList<HashMap<String, String>> bookidlist = new ArrayList<HashMap<String, String>>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			// Builds one map per user_books row of this user, with "bookid" and "filetype"; rows
			// stored under another user_id are not included.
			Cursor c = db.rawQuery(
					"select * from user_books WHERE user_id = ?", new String[] { String.valueOf(userid) });
			AELUtil.log("Cursor Count in UserLibrary Books"+c.getCount());
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					String id = c.getString(c.getColumnIndex("book_id"));
					String filetype = c.getString(c.getColumnIndex("book_file_type"));
					HashMap<String, String> formList = new HashMap<String, String>();
					formList.put("bookid", id);
					formList.put("filetype", filetype);
					bookidlist.add(formList);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
		}
		return bookidlist;
	}

	/**
	 * This method will be used to get the book ids and collection ids from collectin_of_books
	 * based on userid and book id
	 * @param context
	 * @param userid
	 * @param collection
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getCollectionBookId(Context context,String userid, String collection)
	{
		ArrayList<HashMap<String, String>> bookidlist = new ArrayList<HashMap<String, String>>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			AELUtil.log("The User Id in Collection Async Task"+userid+"----Collection Book Id"+collection);
			// Although named filetype, the variable holds Collection_Id and is put under
			// "collectionid". There is one entry per collection row that holds this book for the
			// user.
			Cursor c = db.rawQuery(
					"select * from collectin_of_books WHERE user_id = ? AND bookId = ?",
					new String[] { String.valueOf(userid), String.valueOf(collection) });
			AELUtil.log("Cursor Count in UserLibrary Books collection book id"+c.getCount());
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					String id = c.getString(c.getColumnIndex("bookId"));
					String filetype = c.getString(c.getColumnIndex("Collection_Id"));
					HashMap<String, String> formList = new HashMap<String, String>();
					formList.put("bookid", id);
					formList.put("collectionid", filetype);
					bookidlist.add(formList);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
		}

		return bookidlist;
	}
	/**
	 * This method used to get the book ids from user books based on userid
	 * @param context
	 * @param userid
	 * @return
	 */
	public ArrayList<String> getCollectionBookId_Main(Context context,String userid)
	{
		ArrayList<String> bookidlist = new ArrayList<String>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			// Returns the user's user_books ids in cursor order, with duplicates kept.
			Cursor c = db.rawQuery(
					"select * from user_books WHERE user_id = ?", new String[] { String.valueOf(userid) });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					String id = c.getString(c.getColumnIndex("book_id"));
					bookidlist.add(id);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
		}

		return bookidlist;
	}
	public ArrayList<String> getCollectionOnlyBookId(Context context,String userId)
	{
		ArrayList<String> bookidlist = new ArrayList<String>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			

			// Runs the same confirm_books query as getUserCollectionBookId, so both methods return
			// the same list of book ids.
			Cursor c = db.rawQuery(
					"select * from confirm_books WHERE user_id = ?", new String[] { String.valueOf(userId) });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					String id = c.getString(c.getColumnIndex("book_id"));
					bookidlist.add(id);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
		}

		return bookidlist;
	}
	public ArrayList<String> getUserCollectionBookId(Context context,String userId)
	{
		ArrayList<String> bookidlist = new ArrayList<String>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			Cursor c = db.rawQuery(
					"select * from confirm_books WHERE user_id = ?", new String[] { String.valueOf(userId) });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
                    String id = c.getString(c.getColumnIndex("book_id"));
					bookidlist.add(id);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return bookidlist;
	}
	
	public ArrayList<HashMap<String, String>> getDownloadedDetails(Context context)
	{
		ArrayList< HashMap<String, String>> bookidlist = new ArrayList<HashMap<String, String>>();
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			// Reads every download row regardless of user, pairing the stored key with book_name.
			Cursor c = db.rawQuery(
					"SELECT book_id,book_name FROM downloadedbook", null);
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					 HashMap<String, String> formList = new HashMap<String, String>();
					 String id = c.getString(c.getColumnIndex("book_id"));
					 String bookname = c.getString(c.getColumnIndex("book_name"));
					 formList.put("bookid", id);
					 formList.put("bookname", bookname);
					bookidlist.add(formList);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return bookidlist;
	}
	
	/**
	 * This method is used to get the video poster image from DB for the corresponding book name
	 * @param context - The Parent Context of a Class
	 * @param runningBoookName
	 * @param data
	 * @return
	 */
	public String selectVideo(Context context, String runningBoookName,
			String data)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String posterImage = "";
		try
		{

			// When several rows share the file name and chapter, the last posterImage read wins. A
			// NULL posterImage makes toString throw; the silent catch then returns whatever was
			// read before, or an empty string.
			Cursor c = db
					.rawQuery(
							"SELECT posterImage FROM videocontentdetails WHERE filename=? AND chaptername=?",
							new String[] { String.valueOf(runningBoookName), String.valueOf(data) });
			if (c.getCount() > 0)
			{
				c.moveToFirst();

				do
				{
					posterImage = c.getString(0).toString();
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{

		}
		return posterImage;
	}

	/**
	 * This method is used to Select a Image path from DB based on the BookId
	 * @param context
	 * @param bookId
	 * @param indexvalue
	 * @param imgName
	 * @return
	 */
	public String selectImgPath(Context context, String bookId, int indexvalue,
			String imgName)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String imgpath = "";
		try
		{

			// indexvalue is bound as decimal text against imgcount, and imgName against
			// chaptername. The last matching row's path is returned, or an empty string when none
			// matches.
			Cursor c = db
					.rawQuery(
							"SELECT imgpathdetails FROM imagecontentdetails WHERE book_id=? AND imgcount=? AND chaptername=?",
							new String[] { String.valueOf(bookId), String.valueOf(indexvalue),
									String.valueOf(imgName) });
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					imgpath = c.getString(0);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return imgpath;
	}

	/**
	 * This method will be used to delete audio, video, image details for specified book id
	 * @param context
	 * @param book_id
	 */
	public void DeleteAudioVideoImagesDB(Context context, String book_id)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] args = new String[] { String.valueOf(book_id) };
		// Clears the book's rows from the four media tables. There is no try, so an error stops
		// the remaining deletes and reaches the caller.
		db.delete("audiocontentdetails", "book_id=?", args);
		db.delete("videocontentdetails", "book_id=?", args);
		db.delete("videopathopsdetails", "book_id=?", args);
		db.delete("imagecontentdetails", "book_id=?", args);
		db.close();
	}

	/**
	 * This method is used to delete total page detials value 
	 * @param context - The Parent Context of a Class
	 * @param tmpStrbookId
	 */
	public void DeleteTotalPageCount(Context context, String tmpStrbookId)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] args = new String[] { String.valueOf(tmpStrbookId) };
		// The same book id is used as book_id for totalpagecount and as file_id for
		// lastredbookDetails.
		db.delete("totalpagecount", "book_id=?", args);
		db.delete("lastredbookDetails", "file_id=?", args);
		db.close();
	}

	/**
	 * This method is used to get all the side loadbook from the library
	 * @param context
	 * @return
	 */
	public ArrayList<String> getSideLoadBookList(Context context)
	{
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		ArrayList<String> bookidlist = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Selects the same "sideload_"-keyed rows that getLibrarySideLoadBooksCount counts.
		Cursor c = db.rawQuery("SELECT * FROM downloadedbook where book_id like 'sideload_%'", null);
		try
		{
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					// The column at index 3 is read by position and reduced to its last path
					// segment, so a stored "/a/b/book.epub" adds "book.epub".
					String f = (new File(c.getString(3))).getName();
					bookidlist.add(f);
				}
				while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bookidlist;
	}
	
	/**
	 * This method will be used to remove the default books that are not
	 * in the given list of bookbean
	 * @param context
	 * @param bookBeanList
	 */
	public static void removeOldSampleBooks(Context context, ArrayList<BookBean> bookBeanList)
	{
		try { 
			DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try
			{
				if (bookBeanList.size() < 0)
					return;

				// Looks at every default book row, whichever user it belongs to; with none, there
				// is nothing to remove.
				Cursor c = database.rawQuery("SELECT * FROM user_books WHERE book_type ='default'", null);
				if (c.getCount() <= 0)
				{
					return;
				}
				c.moveToFirst();
				AELUtil.log("The Default Libaray Books replace if exist");
				do
				{

					boolean bookexist = false;
					// A row is kept when its book_id equals any bean's id, ignoring case. The loop
					// checks every bean even after a match, and a null stored book_id would throw
					// and end the scan in the catch.
					for (BookBean bookBean : bookBeanList)
					{
						if (c.getString(c.getColumnIndex("book_id"))
								.equalsIgnoreCase(bookBean.getBookId()))
						{
							bookexist = true;
						}
					}
					AELUtil.log("The Book Exist Value remove old sample ebooks--------"+bookexist);
					if (!bookexist)
					{
						// For a default book no longer in the list, its user_books and
						// downloadedbook rows are deleted. Its extracted files, stored download
						// info, page count and last-read rows, notes, bookmarks and recently-read
						// entry are then cleared through the helper methods. book_title is passed
						// to DeleteBook, which matches RecentlyReadBook by file name.
						String bookId = c.getString(c.getColumnIndex("book_id"));
						String book_Title = c.getString(c
								.getColumnIndex("book_title"));
						db.delete("user_books", "book_id=?", new String[] { String.valueOf(bookId) });
						db.delete("downloadedbook", "book_id=?",
								new String[] { String.valueOf(bookId) });
						ReaderDB readerDB = new ReaderDB();
						String extractedPath = readerDB.getExtractedPath(context,bookId);
						File extractedFile = new File(extractedPath);
						AELUtil.deleteAll(extractedFile);
						StoreDownloadInfo.deleteDownloadInfo(""+bookId, context);
						readerDB.DeleteTotalPageCount(context, bookId);
						readerDB.DeleteDB(context, bookId);
						readerDB.DeleteBook(context, bookId, book_Title);
					}
				}
				while (c.moveToNext());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Get the activated books of the user from the confirm table
	 * 
	 * @param libraryArray
	 * @return
	 */
	public ArrayList<Object> getBooksActivation(Context context,
			int tmp_UserID, ArrayList<Object> libraryArray)
	{
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, "AELLektz", null, 6);
		// Opens "AELLektz" at version 6 directly and reads the user's confirm rows, which
		// insertConfirmActivation writes.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try
		{
			/*
			 * Getting the books of the user from the confirm table in DB
			 */
			Cursor cursor = db.rawQuery(
					"SELECT * FROM confirm WHERE user_id =" + tmp_UserID, null);
			Log.i("GetCount in GetBooks", "Count  " + cursor.getCount());
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				do
				{
					/* Book Details Read From Database and Save Value in HashMap */
					HashMap<String, Object> formList = new HashMap<String, Object>();
					// Values are read by column position 1 to 14, then 16 and 17, with filesize
					// looked up by name; position 15 is not read. The mapping depends on the
					// confirm table's column order.
					formList.put("Book_id",
							cursor.getString(1));
					formList.put(
							"title",
							cursor.getString(2));
					formList.put("Author",
							cursor.getString(3));
					formList.put("FilePath",
							cursor.getString(4));
					formList.put(
							"ThumbnailUrl",
							cursor.getString(5));
					formList.put(
							"Description",
							cursor.getString(6));
					formList.put(
							"ActivationCode",
							cursor.getString(7));
					formList.put("FileType",
							cursor.getString(8));
					formList.put("Status",
							cursor.getString(9));
					formList.put(
							"RackThumnailUrl",
							cursor.getString(10));
					formList.put("McqId",
							cursor.getString(11));
					formList.put(
							"McqName",
							cursor.getString(12));
					formList.put(
							"AssessmentPath",
							cursor.getString(13));
					formList.put(
							"AssessmentName",
							cursor.getString(14));
					formList.put(
							"AssessmentId",
							cursor.getString(16));
					formList.put(
							"ExpiryDate",
							cursor.getString(17));
					formList.put(
							"FileSize",
							cursor.getString(cursor
									.getColumnIndex("filesize")));
					Log.i("HashMap after Expiry Date",
							cursor.getString(17) + "Book Id"
									+ cursor.getString(1) + "Book Name"
									+ cursor.getString(2));
					/*
					 * Call the Method To display the Filter Array Based On the
					 * Settings
					 */
					if (AELUtil.getPreference(context, "UserId", 0) > 0)
					{
						if (AELUtil.getSharedPrefrenceValue(context,
								Common.login_maingroup[7], 0) == 0)
						{
							AddToList.addToLibraryList(formList, libraryArray);
						}
						else if (AELUtil.getSharedPrefrenceValue(context,
								Common.login_maingroup[7], 0) == 1)
						{
							if (cursor.getString(8).equalsIgnoreCase("pdf"))
							{
								AddToList.addToLibraryList(formList,
										libraryArray);
							}
						}
						else if (AELUtil.getSharedPrefrenceValue(context,
								Common.login_maingroup[7], 0) == 2)
						{
							if (cursor.getString(8).equalsIgnoreCase("epub"))
							{
								AddToList.addToLibraryList(formList,
										libraryArray);
							}
						}
					}
					else
					{
						if (AELUtil.getSharedPrefrenceValue(context,
								Common.login_maingroup[5], 0) == 0)
						{
							AddToList.addToLibraryList(formList, libraryArray);
						}
						else if (AELUtil.getSharedPrefrenceValue(context,
								Common.login_maingroup[5], 0) == 1)
						{
							if (cursor.getString(8).equalsIgnoreCase("pdf"))
							{
								AddToList.addToLibraryList(formList,
										libraryArray);
							}
						}
						else if (AELUtil.getSharedPrefrenceValue(context,
								Common.login_maingroup[5], 0) == 2)
						{
							if (cursor.getString(8).equalsIgnoreCase("epub"))
							{
								AddToList.addToLibraryList(formList,
										libraryArray);
							}
						}
					}
				}
				while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return libraryArray;
	}

	/**
	 * insert the details of the device activation code details
	 * @param context
	 * @param userId
	 * @param bookId
	 * @param book_Title
	 * @param book_Author
	 * @param book_Path_Name
	 * @param book_Thumbnail_Url
	 * @param book_Desc
	 * @param book_Activation_Code
	 * @param book_Activation_FileType
	 * @param book_Download_Status
	 * @param book_Expiry_Date
	 * @param orderId
	 * @param str_refundstatus
	 */
	public void insertConfirmActivation(Context context,int userId,String bookId, String book_Title,
			String book_Author, String book_Path_Name,
			String book_Thumbnail_Url,
			String book_Desc, String book_Activation_Code,
			String book_Activation_FileType,
			String book_Download_Status, String book_Expiry_Date, String orderId, String str_refundstatus)
	{
		DBHelper dbHelper = new DBHelper(context, "AELLektz", null, 6);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

			try
			{
				// Every call inserts a new confirm row without checking for an existing one, so
				// repeating the call duplicates the book.
				ContentValues userBookCV = new ContentValues();
				userBookCV.put("user_id", userId);
				userBookCV.put("book_id", bookId);
				userBookCV.put("book_name", book_Title);
				userBookCV.put("book_author", book_Author);
				userBookCV.put("book_path", book_Path_Name);
				userBookCV.put("book_thumbnail_path", book_Thumbnail_Url);
				userBookCV.put("book_description", book_Desc);
				userBookCV.put("book_activation_code", book_Activation_Code);
				userBookCV.put("book_file_type", book_Activation_FileType);
				userBookCV.put("book_download_status", book_Download_Status);
				userBookCV.put("book_expiry_date", book_Expiry_Date);
				userBookCV.put("book_order_id", orderId);
				userBookCV.put("book_refund_status", str_refundstatus);
				
				db.insert("confirm", null, userBookCV);
				db.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	
	}

	public static void deleteAllBooks(Context context, int userId)
	{
		try
		{
			DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
					null, LektzDB.DB_VERSION);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// Removes only user_books rows whose user_id equals the given id, written as a quoted
			// literal, so 5 becomes '5'.
			db.execSQL("DELETE FROM user_books WHERE user_id='"+ userId +"'");
			db.close();
			dbHelper.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void addBookToLibrary(Context context, BookBean bean)
	{
		DBHelper dbHelper = null;
		SQLiteDatabase db1 = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try
		{
			
			dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
			db1 = dbHelper.getReadableDatabase();
			db = dbHelper.getWritableDatabase();
			ContentValues userBookCV = new ContentValues();
			boolean isBookExistInDb = false;
			// All fields are copied into one value set before the branch, so inserts and updates
			// store the same columns.
			userBookCV.put("user_id", bean.getUserId());
			userBookCV.put("book_id", bean.getBookId());
			userBookCV.put("book_type", bean.getBookType());
			userBookCV.put("book_title", bean.getBookTitle());
			userBookCV.put("book_thumbnail_url", bean.getBookThumbnailUrl());
			userBookCV.put("book_author", bean.getBookAuthor());
			userBookCV.put("book_description", bean.getBookDescription());
			userBookCV.put("book_launch_date", bean.getBookLaunchDate());
			userBookCV.put("book_category", bean.getBookCategory());
			userBookCV.put("book_drm", bean.getBookDrm());
			userBookCV.put("book_public", bean.getBookPublic());
			userBookCV.put("book_date_added", bean.getBookDateAdded());
			userBookCV.put("book_file_type", bean.getBookFileType());
			userBookCV.put("book_file_path", bean.getBookFilePath());
			userBookCV.put("book_order_id", bean.getBookOrderId());
			userBookCV.put("book_refund_status", bean.getBookRefundStatus());
			userBookCV.put("book_time_bound", bean.getBooktimebound());
			userBookCV.put("book_timebound_startdate", bean.getBooktimeboundstartdate());
			userBookCV.put("book_type_new", bean.getBookTypeNew());
			userBookCV.put("book_show_type", bean.getBookShowType());
			userBookCV.put("isbn", bean.getIsbn());
			
			AELUtil.log("It Enters here for ADD Book to Library");
			// With a null user id, only books whose public flag is "1" are handled; they are
			// matched by book_id alone, and other books with no user id are ignored. A non-null
			// user id takes the else branch, where rows are matched by user and book.
			if (bean.getUserId() == null) {
				AELUtil.log("It enters here if & only userid is null");
				if (bean.getBookPublic().equalsIgnoreCase("1"))
				{
					AELUtil.log("The Boolean Value for BookBean Default Book Check"+isBookExistInDb);
					try
					{
						c = db1
								.rawQuery(
										"SELECT * FROM user_books WHERE book_id = ?",
										new String[] { String.valueOf(bean.getBookId()) });
						if (c.getCount() > 0)
							isBookExistInDb = true;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					AELUtil.log("The Boolean Value for BookBean Default Book Check after querying values"+isBookExistInDb);
					if (isBookExistInDb)
					{
						c.moveToFirst();
						String tmp_LibOldId = bean.getUserId();
						if (tmp_LibOldId == null)
							tmp_LibOldId = "" + AELUtil.getPreference(context,
									"UserId", 0);
						String itemDateAdded = c
								.getString(c
										.getColumnIndex("book_date_added"));
						// For a known public book with a changed date_added, the row is rewritten.
						// Everything derived from the old copy is then cleared: the download row,
						// extracted files, stored download info, page counts, last-read row,
						// notes, bookmarks and recent entry. Equal dates, ignoring case, leave all
						// of it as it is.
						if (!itemDateAdded.equalsIgnoreCase(bean
								.getBookDateAdded()))
						{
							db.update("user_books", userBookCV,
									"book_id=?", new String[] { String.valueOf(bean.getBookId()) });
							db.delete("downloadedbook", "book_id=?",
									new String[] { String.valueOf(bean.getBookId()) });
							ReaderDB db3 = new ReaderDB();
							String extractedPath = db3.getExtractedPath(
									context, bean.getBookId());
							File extractedFile = new File(extractedPath);
							AELUtil.deleteAll(extractedFile);
							StoreDownloadInfo.deleteDownloadInfo(""+bean.getBookId(), context);
							db3.DeleteTotalPageCount(context,bean.getBookId());
							db3.DeleteDB(context, bean.getBookId());
							db3.DeleteBook(context, bean.getBookId(), bean.getBookTitle());

						}

					}
					else
					{
						AELUtil.log("Insertion Booksrup 2++++++++");
						// A missing public book is inserted with the bean's values, with the
						// user_id column holding null.
						db.insert("user_books", null, userBookCV);
					}
				}
			}
			else
			{
				boolean bookexistValue = false;
				AELUtil.log("The bookexistValue in non user Id Value condn" + bookexistValue);
				try
				{
					c = db1
							.rawQuery(
									"SELECT * FROM user_books WHERE user_id = ? AND book_id = ?",
									new String[] { String.valueOf(bean.getUserId()),
											String.valueOf(bean.getBookId()) });
					if (c.getCount() > 0)
					{
						bookexistValue = true;
						AELUtil.log("The bookexistValue in non user Id Value condn 1++++++++" + bookexistValue);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (bookexistValue)
				{
					c.moveToFirst();
					String itemDateAdded = c
							.getString(c.getColumnIndex("book_date_added"));
					// In this branch the row is rewritten only when the stored date equals the
					// bean's date; a different date leaves the row unchanged. A missing row is
					// inserted.
					if (itemDateAdded.equalsIgnoreCase(bean.getBookDateAdded()))
					{
						db.update("user_books", userBookCV, "user_id=? AND book_id=?",
								new String[] { String.valueOf(bean.getUserId()),
										String.valueOf(bean.getBookId()) });
					}
				}
				else
				{
					AELUtil.log("Insertion Booksrup 1++++++++++++");
					db.insert("user_books", null, userBookCV);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		db.close();
		db1.close();
		dbHelper.close();
	}
	public static void addBookToCollectionLibrary(Context context, BookBean bean)
	{
		DBHelper dbHelper = null;
		SQLiteDatabase db1 = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try
		{
			dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
			db1 = dbHelper.getReadableDatabase();
			db = dbHelper.getWritableDatabase();
			ContentValues userBookCV = new ContentValues();
			boolean isBookExistInDb = false;
			userBookCV.put("user_id", bean.getUserId());
			userBookCV.put("book_id", bean.getBookId());
			userBookCV.put("book_type", bean.getBookType());
			userBookCV.put("book_title", bean.getBookTitle());
			userBookCV.put("book_thumbnail_url", bean.getBookThumbnailUrl());
			userBookCV.put("book_author", bean.getBookAuthor());
			userBookCV.put("book_description", bean.getBookDescription());
			userBookCV.put("book_launch_date", bean.getBookLaunchDate());
			userBookCV.put("book_category", bean.getBookCategory());
			userBookCV.put("book_drm", bean.getBookDrm());
			userBookCV.put("book_public", bean.getBookPublic());
			userBookCV.put("book_date_added", bean.getBookDateAdded());
			userBookCV.put("book_file_type", bean.getBookFileType());
			userBookCV.put("book_file_path", bean.getBookFilePath());
			userBookCV.put("book_order_id", bean.getBookOrderId());
			userBookCV.put("book_refund_status", bean.getBookRefundStatus());
			userBookCV.put("book_collection_id", bean.getCollectionBookId());
			userBookCV.put("isbn", bean.getIsbn());
			
			// Existence is keyed by user, book and collection, so one book may have a row for each
			// collection.
			try
			{
				c = db1
						.rawQuery(
								"SELECT * FROM confirm_books WHERE user_id = ? AND book_id = ? AND book_collection_id = ?",
								new String[] { String.valueOf(bean.getUserId()), String.valueOf(bean.getBookId()),
										String.valueOf(bean.getCollectionBookId()) });
				if (c.getCount() > 0)
					isBookExistInDb = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			AELUtil.log("The BookBean Exist Value in User Collection Books"+isBookExistInDb);
			if (isBookExistInDb)
			{
				c.moveToFirst();
				String itemDateAdded = c
						.getString(c
								.getColumnIndex("book_date_added"));
				if (!itemDateAdded.equalsIgnoreCase(bean
						.getBookDateAdded()))
				{
					// The update matches user_id and book_id only, so every collection row of that
					// book for the user is rewritten, book_collection_id included. It runs only
					// when the stored date differs from the bean's.
					db.update("confirm_books", userBookCV,
							"user_id=? AND book_id=?",
							new String[] { String.valueOf(bean.getUserId()), String.valueOf(bean.getBookId()) });
				}
			}
			else
			{
				long insert = db.insert("confirm_books", null, userBookCV);
				AELUtil.log("Insertion Happens for Second Time"+insert);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		db.close();
		db1.close();
		dbHelper.close();
	}

	public static ArrayList<Object> getLibraryBooks(Context context,
			ArrayList<Object> libraryBean)
	{
		Cursor c = null;
		String query = new String();
		try
		{
			DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
					null, LektzDB.DB_VERSION);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			// When signed in, login_maingroup[3] selects the rows, otherwise nologin_maingroup[1].
			// The value 0 gives the user's cloud books plus all default books, 2 only the user's
			// cloud books, and 3 only default books. Any other value leaves query empty, which
			// reads every user_books row.
			if (AELUtil.getPreference(context, "UserId", 0) > 0)

			{
				if (AELUtil.getPreference(context, Common.login_maingroup[3], 0) == 0)
				{
					query = " WHERE (book_type='cloud' AND user_id='" + AELUtil.getPreference(context, "UserId", 0) + "') OR book_type='default'";
				}
				else if (AELUtil.getPreference(context, Common.login_maingroup[3], 0) == 2)
				{
					query = " WHERE book_type='cloud' AND user_id='" + AELUtil.getPreference(context, "UserId", 0) + "'";
				}
				 else if (AELUtil.getPreference(context, Common.login_maingroup[3], 0) == 3)
				{
					query = " WHERE book_type='default'";
				}
			
			}
			else
			{
				if (AELUtil.getPreference(context, Common.nologin_maingroup[1], 0) == 0)
				{
					query = " WHERE (book_type='cloud' AND user_id='" + AELUtil.getPreference(context, "UserId", 0) + "') OR book_type='default'";
				}
				else if (AELUtil.getPreference(context, Common.nologin_maingroup[1], 0) == 2)
				{
					query = " WHERE book_type='cloud' AND user_id='" + AELUtil.getPreference(context, "UserId", 0) + "'";
				}
				else if (AELUtil.getPreference(context, Common.nologin_maingroup[1], 0) == 3)
				{
					query = " WHERE book_type='default'";
				}
			}
			// The lookup runs unless login_maingroup[3] is 1, in which case the caller's list
			// comes back unchanged. This check and the test for 4 below read login_maingroup[3]
			// whether or not a user is signed in.
			if (AELUtil.getPreference(context, Common.login_maingroup[3], 0) != 1)
			{
				if (AELUtil.getPreference(context, Common.login_maingroup[3], 0) == 4)
				{
					c = db.rawQuery("SELECT * FROM downloadedbook", null);
					Log.i("book in download", "" + c.getCount());
					if (c.getCount() > 0)
					{
						c.moveToFirst();
						do
						{
							// Value 4 lists downloaded books. Each stored key has the UserId
							// preference text removed to get the plain id, so "12345" for user 45
							// gives "123", which is then looked up in user_books.
							String idd = c.getString(c.getColumnIndex("book_id"))
									.replace("" + AELUtil.getPreference(context, "UserId", 0), "");
							Log.i("book in download", "" + c.getCount());
							Cursor c1 = db
									.rawQuery(
											"SELECT * FROM user_books WHERE book_id=?",
											new String[] { idd });
							if (c1.getCount() > 0)
							{
								c1.moveToFirst();
								do
								{
									LibraryBean bean = new LibraryBean();
									bean.setBookid(c1.getString(c1
											.getColumnIndex("book_id")));
									bean.setIsbn(c1.getString(c1
											.getColumnIndex("isbn")));
									bean.setAuthor(c1.getString(c1
											.getColumnIndex("book_author")));
									bean.setCategory(c1.getString(c1
											.getColumnIndex("book_category")));
									bean.setBookName(c1.getString(c1
											.getColumnIndex("book_title")));
									bean.setDescription(c1.getString(c1
											.getColumnIndex("book_description")));
									bean.setThumbnailUrl(c1.getString(c1
											.getColumnIndex("book_thumbnail_url")));
									bean.setPath(c1.getString(c1
											.getColumnIndex("book_file_path")));
									bean.setFileType(c1.getString(c1
											.getColumnIndex("book_file_type")));
									bean.setOrderId(c1.getString(c1
											.getColumnIndex("book_order_id")));
									bean.setRefundStatus(c1.getString(c1.getColumnIndex("book_refund_status")));
									
									bean.setBooktimebound(c1.getString(c1.getColumnIndex("book_time_bound")));
									bean.setBooktimeboundStartDate(c1.getString(c1.getColumnIndex("book_timebound_startdate")));
									bean.setBookTypeNew(c1.getString(c1.getColumnIndex("book_type_new")));
									bean.setBookShowType(c1.getString(c1
											.getColumnIndex("book_show_type")));
									// The file-type filter reads login_maingroup[7]: 0 keeps all,
									// 1 only pdf and 2 only epub, ignoring case; other values keep
									// nothing. A bean with a null file type makes equalsIgnoreCase
									// throw, which ends the whole scan in the catch.
									if (AELUtil.getPreference(context, Common.login_maingroup[7],0) == 0)
									{
										libraryBean.add(bean);
									}
									else if (AELUtil.getPreference(context, Common.login_maingroup[7],0) == 1)
									{
										if (bean.getFileType()
												.equalsIgnoreCase("pdf"))
											libraryBean.add(bean);
									}
									else if (AELUtil.getPreference(context, Common.login_maingroup[7],0) == 2)
									{
										if (bean.getFileType()
												.equalsIgnoreCase("epub"))
											libraryBean.add(bean);
									}

								}
								while (c1.moveToNext());
							}
						}
						while (c.moveToNext());
					}
				}
				else
				{
					// query is appended as it stands, so value 3 gives "SELECT * FROM user_books
					// WHERE book_type='default'".
					c = db.rawQuery("SELECT * FROM user_books" + query, null);
					if (c.getCount() > 0)
					{
						c.moveToFirst();
						do
						{
							LibraryBean bean = new LibraryBean();
							bean.setBookid(c.getString(c.getColumnIndex("book_id")));
							bean.setAuthor(c.getString(c.getColumnIndex("book_author")));
							bean.setIsbn(c.getString(c.getColumnIndex("isbn")));
							bean.setCategory(c.getString(c.getColumnIndex("book_category")));
							bean.setBookName(c.getString(c.getColumnIndex("book_title")));
							bean.setDescription(c.getString(c.getColumnIndex("book_description")));
							bean.setThumbnailUrl(c.getString(c.getColumnIndex("book_thumbnail_url")));
							bean.setPath(c.getString(c.getColumnIndex("book_file_path")));
							bean.setFileType(c.getString(c.getColumnIndex("book_file_type")));
							bean.setOrderId(c.getString(c.getColumnIndex("book_order_id")));
							bean.setRefundStatus(c.getString(c.getColumnIndex("book_refund_status")));
							bean.setBooktimebound(c.getString(c.getColumnIndex("book_time_bound")));
							bean.setBooktimeboundStartDate(c.getString(c.getColumnIndex("book_timebound_startdate")));
							bean.setBookTypeNew(c.getString(c.getColumnIndex("book_type_new")));
							bean.setBookShowType(c.getString(c
									.getColumnIndex("book_show_type")));
							if (AELUtil.getPreference(context, Common.login_maingroup[7], 0) == 0)
							{
								libraryBean.add(bean);
							}
							else if (AELUtil.getPreference(context, Common.login_maingroup[7], 0) == 1)
							{
								if (bean.getFileType().equalsIgnoreCase("pdf"))
									libraryBean.add(bean);
							}
							else if (AELUtil.getPreference(context, Common.login_maingroup[7], 0) == 2)
							{
								if (bean.getFileType().equalsIgnoreCase("epub"))
									libraryBean.add(bean);
							}
						}
						while (c.moveToNext());
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return libraryBean;
	}
	public static ArrayList<Object> getCollectionBooks(Context context,
			ArrayList<Object> libraryBean, String cuserId, String collectionBookId)
	{
		try
		{
			DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME,
					null, LektzDB.DB_VERSION);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			AELUtil.log("UserId----"+cuserId+"CollectionBookId-----"+collectionBookId);
			// Find the books of the collection based on userid and collection id
			Cursor c2 = db.rawQuery(
					"SELECT * FROM confirm_books WHERE user_id=? AND book_collection_id=?",
					new String[] { String.valueOf(cuserId), String.valueOf(collectionBookId) });
			AELUtil.log("The Cursor Count Value for collection books"+c2.getCount());
			if (c2.getCount() > 0)
			{
				c2.moveToFirst();
				do
				{
					// Beans are appended to the caller's list without a file-type filter, and the
					// refund, time-bound and show-type fields are not filled here.
					LibraryBean bean = new LibraryBean();
					bean.setBookid(c2.getString(c2
							.getColumnIndex("book_id")));
					bean.setAuthor(c2.getString(c2
							.getColumnIndex("book_author")));
					bean.setIsbn(c2.getString(c2
							.getColumnIndex("isbn")));
					bean.setCategory(c2.getString(c2
							.getColumnIndex("book_category")));
					bean.setBookName(c2.getString(c2
							.getColumnIndex("book_title")));
					bean.setDescription(c2.getString(c2
							.getColumnIndex("book_description")));
					bean.setThumbnailUrl(c2.getString(c2
							.getColumnIndex("book_thumbnail_url")));
					bean.setPath(c2.getString(c2
							.getColumnIndex("book_file_path")));
					bean.setFileType(c2.getString(c2
							.getColumnIndex("book_file_type")));
					bean.setOrderId(c2.getString(c2
							.getColumnIndex("book_order_id")));
					bean.setCollectionBookId(c2.getString(c2
							.getColumnIndex("book_collection_id")));
					libraryBean.add(bean);
				}
				while (c2.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AELUtil.log("The Library Bean Size Value"+libraryBean.size());
		return libraryBean;
	}
	
	/**
	 * Insert Server date into table 
	 * 
	 * @param context
	 * @param time
	 */
	public void insertserverDate(Context context, String time)
	{
		/* Creating DB Object And Get the DB */
		DBHelper dbHelper = new DBHelper(context, "AELLektz", null, 6);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try
		{
			// Each call adds a serverdate row; nothing here replaces or deletes earlier rows.
			ContentValues server_time = new ContentValues();
			server_time.put("server_date", time);
			db.insert("serverdate", null, server_time);
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Update the time bound start date of a user library book
	 * 
	 * @param context
	 * @param starDate
	 * @param bookId
	 * @param userId
	 */
	public void updateUserLibraryBooks(Context context,String starDate,String bookId,int userId)
	{
		try {
			/* Creating DB Object And Get the DB */
			DBHelper dbHelper = new DBHelper(context, "AELLektz", null, 6);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Binds, in order, the start date, user id and book id, all as text; with no matching
			// row the statement changes nothing.
			String query = "UPDATE user_books SET book_timebound_startdate = ? WHERE user_id = ? AND book_id = ?"; 
			System.out.println("query==> "+query);
			db.execSQL(query, new Object[] { String.valueOf(starDate), String.valueOf(userId), String.valueOf(bookId) });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addCountryDetails(Context context, CountryDetails countryDetails) {
		DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		try{
		ContentValues values = new ContentValues(); 
		// Fields are stored by column name. A failed insert is logged as a warning with its
		// message and not rethrown.
		values.put("Country_code", countryDetails.getCountryCode());

		values.put("Country_id", countryDetails.getCountryId()); 
		values.put("Country_name", countryDetails.getCountryName()); 
		values.put("calling_code", countryDetails.getCallingCode());
	
		
		// Inserting Row 
		db.insert("CountryDetails", null, values); 
		db.close();
		}catch(Exception e){
			Log.w("warning", "warning "+ e.getLocalizedMessage());
		}
	}
	public ArrayList<CountryDetails> fetchCountryDetails(Context context) {
			
			DBHelper dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String countryDetails = "SELECT  * FROM CountryDetails";
			
			Cursor cursor = db.rawQuery(countryDetails, null);
			ArrayList<CountryDetails> cd = null;
			cd = new ArrayList<CountryDetails>();
			// moveToFirst is false for an empty table, so an empty, non-null list is returned.
			// Nothing here is caught, so a query failure reaches the caller.
			if (cursor.moveToFirst()) {
				
				do {
					// The constructor receives the query text for all four fields, but each is
					// overwritten at once from columns 0 to 3 by position: id, code, name, calling
					// code. The table's column order must match this, because addCountryDetails
					// inserts by name.
					CountryDetails countrydetails = new CountryDetails(
							countryDetails, countryDetails,
							countryDetails, countryDetails);
	            	countrydetails.setCountryId(cursor.getString(0));
	            	countrydetails.setCountryCode(cursor.getString(1));
	            	countrydetails.setCountryName(cursor.getString(2));
	            	countrydetails.setCallingCode(cursor.getString(3));
	            	
	                cd.add(countrydetails);
	            } while (cursor.moveToNext());
				
		}
			db.close();
			
			Log.i("", "RD 2487 : "+cd.size());
			return cd;
	}

}
