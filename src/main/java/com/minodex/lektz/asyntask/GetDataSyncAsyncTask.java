/*
 * Syncs bookmarks and notes for one book from the server into the local database. The user id and
 * book id come from shared preferences. On a success status, the book's local data is deleted
 * through DeleteDB. Each bookmarkInfo and noteInfo entry without a "status" key is then inserted
 * through AddBookmark or AddNote. All work runs in doInBackground; onPostExecute adds nothing to
 * the base class.
 */
package com.minodex.lektz.asyntask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.AddBookmark;
import com.minodex.lektz.external.AddNote;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataSyncAsyncTask extends AsyncTask<Void, Void, Void>{
	
	Context mContext;
	String JsonData;
	
	public GetDataSyncAsyncTask(Context mContext){
		this.mContext = mContext;
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params){
		
		SharedPreferences syncData = AELUtil.getSharedPrefrenceInstance(mContext);
		LektzService lektzService = new LektzService(mContext);
		// Defaults are user 0 and an empty book id when the preferences are unset.
		JsonData = lektzService.GetDataSyncFromServer(syncData.getInt(
				"UserId", 0),syncData.getString("bookid", ""));
		try {
			JSONObject service = new JSONObject(JsonData);
			String strbookmarkInfo=service.getString("output");
			JSONObject objbookmark=new JSONObject(strbookmarkInfo);
			String strbookmark = objbookmark.getString("Result");
			JSONObject objResult = new JSONObject(strbookmark);
			String bookmarkresult = objResult.getString("status");
			JSONArray objJsonChapters;
			if ("success".equalsIgnoreCase(bookmarkresult)) {
				ReaderDB rdbbook=new ReaderDB();
				// Local data is deleted before the arrays are read, so a later failure (for
				// example a missing noteInfo) leaves the book without the deleted rows.
				rdbbook.DeleteDB(mContext, syncData.getString("bookid", ""));
				// Parses the same output string again; bookmarkInfo and noteInfo are read from
				// that level.
				JSONObject objOutput=new JSONObject(strbookmarkInfo);
				objJsonChapters = objOutput.getJSONArray("bookmarkInfo");
				for (int c = 0; c < objJsonChapters.length(); c++) {
						JSONObject objChapterDetails = objJsonChapters.getJSONObject(c);
						try {
								
								String strbookmarks= objChapterDetails.getString("status");
						} catch (JSONException jse) {
							
							// An entry that has a "status" key is skipped. A missing key is
							// detected only by the exception message equal to "No value for
							// status" (case ignored); any other JSON error on the entry skips it
							// as well.
							if("No value for status".equalsIgnoreCase(jse.getMessage())){
								
								int currentpages=objChapterDetails.getInt("Current_Page");
								int chapnr=objChapterDetails.getInt("Chapter_Id");
								int totalpages=objChapterDetails.getInt("Total_Page");
								AddBookmark bookmarks=new AddBookmark(mContext);
								// Only page, chapter, total pages and book id come from the
								// server; the other fields are empty strings.
								bookmarks.insertEpub(currentpages, chapnr,"", "", totalpages, "", syncData.getString("bookid", ""));
							}
							
							
						}
						
				}
				
				
				
				objJsonChapters = objOutput.getJSONArray("noteInfo");
				for (int c = 0; c < objJsonChapters.length(); c++) {
						JSONObject objChapterDetails = objJsonChapters.getJSONObject(c);
						try {
								String strnotes= objChapterDetails.getString("status");
				
						} catch (JSONException jse) {
							
							if("No value for status".equalsIgnoreCase(jse.getMessage())){
								
								int currentpages=objChapterDetails.getInt("Current_Page");
								int chapnr=objChapterDetails.getInt("Chapter_Id");
								int totalpages=objChapterDetails.getInt("Total_Page");
								String addnotes=objChapterDetails.getString("Notes_Values");
								ReaderDB rdb=new ReaderDB();
								// The current row count from ReaderDB is passed as the first
								// argument of insertEpub for each note.
								int count=rdb.getTotalCount(mContext);
								
								AddNote addNote=new AddNote(mContext);
								addNote.insertEpub(count, currentpages,chapnr,"","",totalpages,"",addnotes,syncData.getString("bookid", ""));
							}
						}
				}
			
			} 
			
		} catch (Exception e) {
			// Any parse or network failure ends the sync without notice, after the delete if that
			// step was reached.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
	}

}
