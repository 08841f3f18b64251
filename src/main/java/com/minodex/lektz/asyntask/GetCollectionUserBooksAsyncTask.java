/*
 * Downloads the member books of one purchased collection, identified by its book id and order id,
 * and shows them on the collection screen. doInBackground only makes the network call.
 * onPostExecute parses the reply on the UI thread and stores each member through
 * ReaderDB.addBookToCollectionLibrary. It appends each member to the caller's list, then finishes
 * the current activity and opens CollectionBooksActivity, whether or not parsing succeeded.
 */
package com.minodex.lektz.asyntask;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.minodex.lektz.activity.CollectionBooksActivity;
import com.minodex.lektz.bean.BookBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.AddToList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCollectionUserBooksAsyncTask extends
		AsyncTask<Void, Void, Void> {

	private Context mContext;
	private ProgressDialog mDialog;
	private String strJsonResponse;
	/**
	 * Set in doInBackground and reused in onPostExecute for every stored book.
	 */
	int userID;
	private ArrayList<Object> arrayList,arrayCollectionBean;
	private String collectionBookId,collectionorderId;

	public GetCollectionUserBooksAsyncTask(Context mContext,
			ArrayList<Object> arrayList,String collectionBookId,String collectionorderId,ArrayList<Object> arrayCollectionBean) {
		this.mContext = mContext;
		this.arrayList = arrayList;
		this.collectionBookId = collectionBookId;
		this.collectionorderId = collectionorderId;
		this.arrayCollectionBean = arrayCollectionBean;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = ProgressDialog.show(mContext, "",
				this.mContext.getResources().getString(R.string.fetch));
	}

	@Override
	protected Void doInBackground(Void... params) {
		userID = AELUtil.getPreference(mContext, "UserId", 0);
		// With no signed-in user, strJsonResponse stays null, so the JSONObject constructor in
		// onPostExecute fails and the code jumps to the catch block.
		if (userID != 0) {
		   strJsonResponse = new LektzService(mContext).userCollectionBooks(userID,collectionBookId,collectionorderId);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			JSONObject activation = new JSONObject(strJsonResponse);
			String strOutput = activation.getString("Output");
			JSONObject objOutput = new JSONObject(strOutput);
			String strResult = objOutput.getString("Result");
			JSONObject objResult = new JSONObject(strResult);
			String status = objResult.getString("Status");
			String strJsonBookInfo;
			JSONArray objJsonBookInfo;
			if (status.equalsIgnoreCase("Success")) {
				strJsonBookInfo = objOutput.getString("BookInfo");
				// The "login" flag is set only when the status is "Success".
				AELUtil.setPreference(mContext, "login", true);
				objJsonBookInfo = new JSONArray(strJsonBookInfo);
				for(int i=0;i<objJsonBookInfo.length(); i++){
				JSONObject objBookDetails = objJsonBookInfo.getJSONObject(i);
				AELUtil.log("The Collection book id Collection User Books"+collectionBookId);
                // The stored id gets a "_Collection" suffix, so server Id 42 is saved as
                // "42_Collection"; the list item below keeps the plain Id.
                String bookId = objBookDetails.getString("Id") + "_" + "Collection";
				BookBean bean = new BookBean();
				bean.setUserId("" + userID);
				bean.setBookId(bookId);
				bean.setBookType(objBookDetails.getString("BookType"));
				bean.setBookTitle(objBookDetails.getString("Title"));
				bean.setBookThumbnailUrl(objBookDetails.getString("ThumbnailUrl"));
				bean.setBookAuthor(objBookDetails.getString("Author"));
				bean.setBookDescription(objBookDetails.getString("Description"));
				bean.setBookLaunchDate(objBookDetails.getString("LaunchDate"));
				bean.setBookCategory(objBookDetails.getString("Category"));
				bean.setBookDateAdded(objBookDetails.getString("DateAdded"));
				bean.setBookFileType(objBookDetails.getString("FileType"));
				bean.setBookFilePath(objBookDetails.getString("FilePath"));
				bean.setBookOrderId(objBookDetails.getString("OrderId"));
				// Each member is linked to the collection id passed to the constructor, not to a
				// value from the reply.
				bean.setCollectionBookId(collectionBookId);
				ReaderDB.addBookToCollectionLibrary(mContext, bean);

				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("Book_id", objBookDetails.getString("Id"));
				item.put("Author", objBookDetails.getString("Author"));
				item.put("Category", objBookDetails.getString("Category"));
				item.put("title", objBookDetails.getString("Title"));
				item.put("Description",objBookDetails.getString("Description"));
				item.put("ThumbnailUrl",objBookDetails.getString("ThumbnailUrl"));
				item.put("FilePath",objBookDetails.getString("FilePath"));
				item.put("FileType",objBookDetails.getString("FileType"));
				item.put("OrderId",objBookDetails.getString("OrderId"));
				item.put("CollectionBookId",collectionBookId);
				item.put("SideLoad", false);
				AddToList.addToLibraryList(item, arrayList);

				}
			} 

		} catch (Exception e) {
			// A failure stops processing of the remaining members; dismissal and navigation below
			// still happen.
			e.printStackTrace();
		}

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		while (mDialog.isShowing());

		((Activity) mContext).finish();
		Intent intent = new Intent(mContext, CollectionBooksActivity.class);
		mContext.startActivity(intent);

	}

}
