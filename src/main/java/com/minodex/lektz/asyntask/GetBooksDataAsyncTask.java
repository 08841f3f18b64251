/*
 * Downloads the signed-in user's purchased books, saves them to the local library database and
 * appends each one to the caller's list. It then removes refunded books, sends refund requests and
 * moves to the next screen. onPreExecute queues GetDefaultLibraryBooksAsyncTask and shows a
 * progress dialog. doInBackground does the network call and the database writes. onPostExecute
 * dismisses the dialog and scans the shared list for refunds, which both private helpers turn into
 * DeleteRefundAsyncTask requests. It then picks a destination from the static LoginActivity flags.
 * The list passed in is changed in place, both by adding books and by removing refunded ones.
 */
package com.minodex.lektz.asyntask;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.minodex.lektz.activity.LoginActivity;
import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.activity.StoreActivity;
import com.minodex.lektz.bean.BookBean;
import com.minodex.lektz.bean.CollectionBookBean;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.AddToList;
import com.minodex.lektz.util.Common;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBooksDataAsyncTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	/**
	 * Holds the request body most recently built by either refund helper; it is passed on to
	 * DeleteRefundAsyncTask.
	 */
	private String jsonData;
	private ProgressDialog mDialog;
	private String strJsonResponse;
	/**
	 * The caller's own list; it is filled in doInBackground and pruned of refunded entries in
	 * onPostExecute.
	 */
	private ArrayList<Object> arrayList;
	/**
	 * Member rows from getCollectionBookId for the collection book that refundCollectionBooks is
	 * currently handling.
	 */
	private ArrayList<HashMap<String, String>> collection_bookid;
	/**
	 * Collects one member list per processed collection refund and is never reset during this
	 * task, so later calls add to what earlier calls stored.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> totalCollectionBookId;

	public GetBooksDataAsyncTask(Context mContext, ArrayList<Object> arrayList) {
		this.mContext = mContext;
		this.arrayList = arrayList;
		totalCollectionBookId = new ArrayList<ArrayList<HashMap<String, String>>>();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The server's default books, which the Sample choice lists; queued ahead of this task,
		// they are stored before the library is rebuilt.
		new GetDefaultLibraryBooksAsyncTask(mContext).execute();
		// Shown on the UI thread before background work starts; it is dismissed at the top of
		// onPostExecute.
		mDialog = ProgressDialog.show(mContext, "",
				this.mContext.getResources().getString(R.string.fetch));
	}

	@Override
	protected Void doInBackground(Void... params) {
		// A UserId of 0 means no one is signed in; no request is made and arrayList stays as it
		// was passed in.
		int userID = AELUtil.getPreference(mContext, "UserId", 0);
		if (userID != 0) {
			strJsonResponse = new LektzService(mContext)
					.bookDetailsServicesApiCall(userID);
			try {
				JSONObject activation = new JSONObject(strJsonResponse);
				String strOutput = activation.getString("Output");
				JSONObject objOutput = new JSONObject(strOutput);
				String strResult = objOutput.getString("Result");
				JSONObject objResult = new JSONObject(strResult);
				// The "login" flag is set as soon as the reply parses down to the Result object,
				// before Status is checked.
				AELUtil.setPreference(mContext, "login", true);
				String status = objResult.getString("Status");
				String strJsonBookInfo;
				JSONArray objJsonBookInfo;
				if (status.equalsIgnoreCase("Success")) {
					strJsonBookInfo = objOutput.getString("BookInfo");
					objJsonBookInfo = new JSONArray(strJsonBookInfo);
					int totLibCoount = ReaderDB.getLibraryServiceBooksCount(mContext,
							userID);
					// If the server returns fewer books than are stored locally, all of this
					// user's books are deleted first. For example, 5 local books and 4 returned
					// means everything is deleted and the 4 are re-added. An equal or higher count
					// keeps the existing rows.
					if (objJsonBookInfo.length() < totLibCoount) {
						ReaderDB.deleteAllBooks(mContext, userID);
					}

					// Every getString below throws if its key is missing, which ends the whole
					// loop; books processed before that stay in the database and in the list.
					for (int index = 0; index < objJsonBookInfo.length(); index++) {
						JSONObject objBookDetails = objJsonBookInfo
								.getJSONObject(index);
						Log.i("Title", "Title :"
								+ objBookDetails.getString("Title"));
						BookBean bean = new BookBean();
						bean.setUserId("" + userID);
						bean.setBookId(objBookDetails.getString("Id"));
						// Every server book gets the local type "cloud", while the server's own
						// BookType goes into BookTypeNew.
						bean.setBookType("cloud");
						bean.setIsbn(objBookDetails.getString("ISBN"));
						bean.setBookTypeNew(objBookDetails
								.getString("BookType"));
						bean.setBookShowType(objBookDetails
								.getString("BookShowType"));
						bean.setBookTitle(objBookDetails.getString("Title"));
						bean.setBookThumbnailUrl(objBookDetails
								.getString("ThumbnailUrl"));
						bean.setBookAuthor(objBookDetails.getString("Author"));
						bean.setBookDescription(objBookDetails
								.getString("Description"));
						bean.setBookLaunchDate(objBookDetails
								.getString("LaunchDate"));
						bean.setBookCategory(objBookDetails
								.getString("Category"));
						bean.setBookDateAdded(objBookDetails
								.getString("DateAdded"));
						bean.setBookFileType(objBookDetails
								.getString("FileType"));
						bean.setBookFilePath(objBookDetails
								.getString("FilePath"));
						bean.setBookOrderId(objBookDetails.getString("OrderId"));

						bean.setBookRefundStatus(objBookDetails
								.getString("RefundStatus"));

						bean.setBooktimebound(objBookDetails
								.getString("TimeBound"));
						bean.setBooktimeboundstartdate(objBookDetails
								.getString("TimeBoundStartDate"));

						// Member books are stored only for collections whose CollectionBookStatus
						// is "success"; other books skip straight to addBookToLibrary.
						if (objBookDetails.getString("BookType")
								.equalsIgnoreCase("collection")
								&& objBookDetails.getString(
										"CollectionBookStatus")
										.equalsIgnoreCase("success")) {
							String strJsonCollectionBooks = objBookDetails
									.getString("CollectionBookInfo");
							
							JSONArray objJsonCollectionBooks = new JSONArray(
									strJsonCollectionBooks);
							Gson gson = new Gson();
							for (int j = 0; j < objJsonCollectionBooks.length(); j++) {
								JSONObject object = objJsonCollectionBooks
										.getJSONObject(j);
								// Gson maps each member's JSON into CollectionBookBean. The user
								// id, the parent Id and the member's own Id are then set
								// explicitly on top.
								CollectionBookBean collectionBookBean = gson
										.fromJson(object.toString(),
												CollectionBookBean.class);
								collectionBookBean.setUserId(Integer
										.toString(userID));
								collectionBookBean.setBookId(objBookDetails
										.getString("Id"));
								collectionBookBean.setCollectonBookId(object
										.getString("Id"));
								ReaderDB.addListOfCollectionBooks(mContext,
										collectionBookBean);

							}

						}

						// The book row is written after its collection members, if it has any.
						ReaderDB.addBookToLibrary(mContext, bean);

						// Describes the book for AddToList.addToLibraryList. SideLoad is always
						// false for books from this reply.
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("Book_id", objBookDetails.getString("Id"));
						item.put("Author", objBookDetails.getString("Author"));
						item.put("Category",
								objBookDetails.getString("Category"));
						item.put("title", objBookDetails.getString("Title"));
						item.put("isbn", objBookDetails.getString("ISBN"));
						item.put("BookType",objBookDetails.getString("BookType"));
						item.put("BookShowType",objBookDetails.getString("BookShowType") );
						item.put("BookShowType",objBookDetails.getString("BookShowType") );
						item.put("Description",objBookDetails.getString("Description"));
						item.put("ThumbnailUrl",objBookDetails.getString("ThumbnailUrl"));
						item.put("FilePath",objBookDetails.getString("FilePath"));
						item.put("FileType",objBookDetails.getString("FileType"));
						item.put("OrderId",objBookDetails.getString("OrderId"));
						
						item.put("RefundStatus",objBookDetails.getString("RefundStatus"));
						item.put("TimeBound",objBookDetails.getString("TimeBound"));
						item.put("TimeBoundStartDate",objBookDetails.getString("TimeBoundStartDate"));
						item.put("SideLoad", false);
						AddToList.addToLibraryList(item, arrayList);
					}
				} else if (status.equalsIgnoreCase("error")) {
				}

			} catch (Exception e) {
				// A parse or database failure is only printed; onPostExecute still runs and
				// navigates.
				e.printStackTrace();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		while (mDialog.isShowing())
			;
		
		// The refund pass runs only when the list has entries. Each entry is cast to LibraryBean.
		if (arrayList.size() > 0) {

			ReaderDB db;
			ArrayList<HashMap<String, String>> refundList;
			String userid;
			ArrayList<HashMap<String, String>> downloadedBookid_Collection_array;
			ArrayList<HashMap<String, String>> downloadedBookid_NonCollection_array;
			db = new ReaderDB();
			refundList = new ArrayList<HashMap<String, String>>();
			userid = "" + AELUtil.getPreference(mContext, "UserId", 0);
			downloadedBookid_Collection_array = db.getDownloadedBookIdCollection(mContext, userid);
			downloadedBookid_NonCollection_array = db.getDownloadedBookIdNonCollection(mContext, userid);
			ArrayList<String> collectionBookId_array = new ArrayList<String>();
			ArrayList<String> bookId_array = new ArrayList<String>();
			db.getCollectionUserLibrayBooks(mContext, userid);
			db.getCollectionBookId_Main(mContext, userid);
		
			for(int k=0; k<arrayList.size(); k++){
				LibraryBean libraryBean = (LibraryBean) arrayList.get(k);
				String bookId = libraryBean.getBookid()+AELUtil.getPreference(mContext, "UserId", 0);
				bookId_array.add(libraryBean.getBookid());
				collectionBookId_array.add(libraryBean.getBookid());
				
				//Refund for non-collection books
				if (libraryBean.getFileType().equals("epub") || libraryBean.getFileType().equals("pdf")){
					
					if (libraryBean.getRefundStatus() != null) {
						// RefundStatus must be exactly the string "true"; the comparison is
						// case-sensitive.
						if (libraryBean.getRefundStatus().equals("true") ) {
							AELUtil.log("Condition Satisfied for non-Collection Book "+ downloadedBookid_NonCollection_array.contains(libraryBean.getBookid()));
							Log.d("", " Refund GBDAT 232 " + libraryBean.getBookName());
							HashMap<String, String> cloud_purchase = new HashMap<String, String>();
							cloud_purchase.put("bookid",libraryBean.getBookid());
							cloud_purchase.put("orderid",libraryBean.getOrderId());
							refundList.add(cloud_purchase);
							// After removing at k, the loop steps k back so the element that moved
							// into slot k is not skipped. For example, in [A,B,C] with A refunded
							// at k=0: A is removed, k becomes -1, k++ returns it to 0, and B is
							// read next.
							arrayList.remove(k);
							k--;
							// refundList is never cleared, so each call sends every refund
							// collected so far in this pass, not just the current book.
							refundnonCollectionBooks(refundList, bookId_array, downloadedBookid_NonCollection_array);
						}
					}
					
				}
				
				//Refund for Collection books
				else {
					
					if (libraryBean.getRefundStatus() != null) {
						if (libraryBean.getRefundStatus().equals("true")) {
							AELUtil.log("Condition Satisfied for Collection Refund"+downloadedBookid_Collection_array.contains(libraryBean.getBookid())+"------"+libraryBean.getBookid());
							// Only the collection branch shows a toast to the user.
							Toast.makeText(mContext," '" + libraryBean.getBookName() + "' book refunded",Toast.LENGTH_LONG).show();
							Log.d("", " Refund GBDAT 232 " +libraryBean.getBookName());
							HashMap<String, String> cloud_purchase = new HashMap<String, String>();
							cloud_purchase.put("bookid",libraryBean.getBookid());
							cloud_purchase.put("orderid",libraryBean.getOrderId());
							refundList.add(cloud_purchase);
							arrayList.remove(k);
							k--;
							refundCollectionBooks(refundList, downloadedBookid_Collection_array);
						}
					}
					
				}
			}
		}

		// The four buy/free login flags each just finish this screen. The store flag is cleared
		// and StoreActivity is opened without finishing. Otherwise this screen finishes and
		// MainActivity opens. mContext must be an Activity for these casts.
		if (LoginActivity.booleanBuyStoreLogin) {
			((Activity) mContext).finish();

		} else if (LoginActivity.booleanBuyBookLogin) {

			((Activity) mContext).finish();

		} else if (LoginActivity.booleanFreeStoreLogin) {
			((Activity) mContext).finish();

		} else if (LoginActivity.booleanFreeBookLogin) {

			((Activity) mContext).finish();

		} else if (LoginActivity.booleanStoreLogin) {

			// Cleared here, otherwise it would stay set and the next fetch would open the store
			// again.
			LoginActivity.booleanStoreLogin = false;
			Intent intent = new Intent(mContext, StoreActivity.class);
			mContext.startActivity(intent);
		} else {
			((Activity) mContext).finish();
			Intent intent = new Intent(mContext, MainActivity.class);
			mContext.startActivity(intent);
		}

		// Runs after navigation has been started, whichever branch was taken.
		Common.libraryTotalBookCount(mContext);
	}

	// Builds the refund request for refunded non-collection books and starts DeleteRefundAsyncTask
		private void refundnonCollectionBooks(ArrayList<HashMap<String, String>> refundIdList, ArrayList<String> bookID, ArrayList<HashMap<String, String>> downloadedBookIDCollection) {

			try {

				// Builds {"IdInfo":[{"Id","userId","macId","orderId"}, ...]} with one entry for
				// each entry in refundIdList.
				JSONArray jArray = new JSONArray();
				JSONObject removeOObj = new JSONObject();
				AELUtil.log("The Refund ID List Size in non-collection books "+ refundIdList.size());
				
				for (int b = 0; b < refundIdList.size(); b++) {

					JSONObject bObj = new JSONObject();

					bObj.put("Id", refundIdList.get(b).get("bookid"));
					bObj.put("userId",String.valueOf(AELUtil.getPreference(mContext,"UserId", 0)));
					bObj.put("macId", AELUtil.getMacAddress(mContext));
					bObj.put("orderId", refundIdList.get(b).get("orderid"));
					
					
					jArray.put(bObj);
				}
				
				removeOObj.put("IdInfo", jArray);
				jsonData = removeOObj.toString();

			} catch (Exception e) {
				// If building the body fails, jsonData keeps its previous value (null the first
				// time) and the refund task is still started.
				e.printStackTrace();
			}

			// bookID holds the id of every book visited so far in onPostExecute's loop, not only
			// the refunded ones.
			new DeleteRefundAsyncTask(mContext, jsonData, bookID, refundIdList,  true).execute();
				
							
		}
		
		// Builds the refund request for refunded collection books and starts DeleteRefundAsyncTask
		private void refundCollectionBooks(ArrayList<HashMap<String, String>> refundIdList, ArrayList<HashMap<String, String>> downloadedBookID) {
					
					try {

						JSONArray jArray = new JSONArray();
						JSONObject removeOObj = new JSONObject();
						AELUtil.log("The Refund ID List Size collection books "+ refundIdList.size());
						
						for (int a = 0; a < refundIdList.size(); a++) {
							ReaderDB db = new ReaderDB();
							AELUtil.log("The Refund Id List Size Value with index collection books" + refundIdList.get(a).get("bookid"));
							// Each refunded collection book's member ids are looked up locally and
							// appended to totalCollectionBookId below.
							collection_bookid = db.getCollectionBookId(mContext, ""+ AELUtil.getPreference(mContext, "UserId", 0),refundIdList.get(a).get("bookid"));
							AELUtil.log("The Collection Book Id Array Size Value in collection books" + collection_bookid);
							
							JSONObject bObj = new JSONObject();
							bObj.put("Id", refundIdList.get(a).get("bookid"));
							bObj.put("userId",String.valueOf(AELUtil.getPreference(mContext,"UserId", 0)));
							bObj.put("macId", AELUtil.getMacAddress(mContext));
							bObj.put("orderId", refundIdList.get(a).get("orderid"));
							
							jArray.put(bObj);
							totalCollectionBookId.add(collection_bookid);
						}
						
						removeOObj.put("IdInfo", jArray);
						Log.i("RefundJson",removeOObj.toString());
						jsonData = removeOObj.toString();

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Receives the accumulated member lists for every collection refund handled so
					// far in this task.
					new DeleteRefundAsyncTask(mContext, jsonData, totalCollectionBookId, refundIdList).execute();
					
		}

	

}
