/*
 * Fetches the default library books from the service on a background thread, parses the nested
 * JSON reply, and saves each book to the local library. Each level of the reply holds JSON as a
 * string: the top object's "Output" string is parsed again, and its "Result" string is parsed a
 * third time to read "Status". On success, every entry of "BookInfo" becomes a BookBean that is
 * stored and collected, and the collected list is then passed to ReaderDB.removeOldSampleBooks. On
 * an "error" status, that call gets the still-empty list. The library total is recounted at the
 * end unless parsing throws first.
 */
package com.minodex.lektz.asyntask;

import android.content.Context;
import android.os.AsyncTask;

import com.minodex.lektz.bean.BookBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDefaultLibraryBooksAsyncTask extends
		AsyncTask<Void, Void, Void> {

	private Context mContext;
	/**
	 * Filled only on a success status; passed to removeOldSampleBooks in both the success and the
	 * error branch.
	 */
	private ArrayList<BookBean> sampleBookList;

	public GetDefaultLibraryBooksAsyncTask(Context mContext) {
		this.mContext = mContext;
		sampleBookList = new ArrayList<BookBean>();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String resultStr = new LektzService(mContext)
				.defaultLibraryBooksServicesApiCall();

		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(resultStr);
			String outputStr = jsonobject.getString("Output");

			JSONObject jsonoutput = new JSONObject(outputStr);
			String resultOutputStr = jsonoutput.getString("Result");

			JSONObject jsonresult = new JSONObject(resultOutputStr);

			String status = jsonresult.getString("Status");
			if (status.equalsIgnoreCase("success")) {
				// "BookInfo" is read from the Output object, next to "Result", not from inside the
				// Result object.
				String bookInfo = jsonoutput.getString("BookInfo");

				JSONArray getBookInfoJsonArray = new JSONArray(bookInfo);

				JSONObject bookInfoJsonObject;

				for (int i = 0; i < getBookInfoJsonArray.length(); i++) {
					bookInfoJsonObject = getBookInfoJsonArray.getJSONObject(i);

					BookBean bean = new BookBean();

					bean.setBookId(bookInfoJsonObject.getString("Id"));

					// Type, description, launch date and category are fixed values here, not taken
					// from the reply.
					bean.setBookType("default");
					bean.setBookTitle(bookInfoJsonObject.getString("Title"));
					bean.setBookThumbnailUrl(bookInfoJsonObject
							.getString("ThumbnailUrl"));
					bean.setBookAuthor(bookInfoJsonObject.getString("Author"));

					bean.setBookDescription("");
					bean.setBookLaunchDate("");
					bean.setBookCategory("Test");

					bean.setBookDrm(bookInfoJsonObject.getString("Drm"));

					bean.setBookPublic(bookInfoJsonObject.getString("Public"));

					bean.setBookDateAdded(bookInfoJsonObject
							.getString("DateAdded"));

					bean.setBookFileType(bookInfoJsonObject
							.getString("FileType"));
					bean.setBookFilePath(bookInfoJsonObject
							.getString("FilePath"));

					// Each book is saved as soon as it is parsed, so books before an entry that
					// throws are already stored.
					ReaderDB.addBookToLibrary(mContext, bean);

					sampleBookList.add(bean);

					AELUtil.log("The Sample Book List Size Value"
							+ sampleBookList.size());
				}
				ReaderDB.removeOldSampleBooks(mContext, sampleBookList);

			} else {
				// On an error status, old sample books are removed from the library
				if (status.equalsIgnoreCase("error")) {
					ReaderDB.removeOldSampleBooks(mContext, sampleBookList);
				}
			}
			// Skipped when any getString or parse above throws, because the catch comes after it.
			Common.libraryTotalBookCount(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
