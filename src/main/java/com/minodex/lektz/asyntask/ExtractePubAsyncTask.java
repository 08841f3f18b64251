/*
 * Prepares a library book for reading behind a loading dialog, then opens the matching reader.
 * EPUB and PDF books go through ContentCreator and ContentAnalyser, and any other type is unpacked
 * as a SCORM package into the shared Common collections. onPostExecute then chooses the screen
 * from the file type, the sideload marker in the book id, the stored MAC address and
 * Common.bookType, and passes the book details on through preferences or intent extras.
 */
package com.minodex.lektz.asyntask;

import minodex.lektzlite.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.minodex.lektz.activity.EpubReaderActivity;
import com.minodex.lektz.activity.FixedLayoutActivity;
import com.minodex.lektz.activity.ScormReaderView;
import com.minodex.lektz.activity.SplashActivity;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.sideload.ContentAnalyser;
import com.minodex.lektz.extractor.ContentCreator;
import com.minodex.lektz.extractor.ScormContentCreation;
import com.minodex.lektz.pdf.PDFReaderActivity;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.io.File;

public class ExtractePubAsyncTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private LibraryBean libraryBean;
	private ProgressDialog progressDialog;

	public ExtractePubAsyncTask(Context context, LibraryBean libraryBean) {
		Log.i("", "Log Content Creator count");

		this.mContext = context;
		this.libraryBean = libraryBean;
		// Common.bookType is reset to NORMAL_BOOK here, so onPostExecute opens a fixed-layout
		// reader only if something changes the value during doInBackground.
		Common.bookType = Common.BookType.NORMAL_BOOK;

	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(mContext, "", mContext
				.getResources().getString(R.string.loading));

		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		if ("epub".equalsIgnoreCase(libraryBean.getFileType())
				|| "pdf".equalsIgnoreCase(libraryBean.getFileType())) {

			// Both objects are built only for the work their constructors do; neither one is used
			// afterwards.
			ContentCreator contentCreator = new ContentCreator(mContext,
					libraryBean);
			ContentAnalyser contentAnalyser = new ContentAnalyser(mContext);

		} else {

			// The shared SCORM collections are emptied first, so the new package does not add to
			// items left over from an earlier book.
			Common.arrayListRenderingOrder.clear();
			Common.hsmap.clear();
			Common.arrayListItems.clear();
			Common.parameter.clear();
			// The package is read from the file the download saved, named after the URL's last
			// segment.
			ScormContentCreation scormContentCreation = new ScormContentCreation(
					mContext, libraryBean.getBookName(), AELUtil.getStoragePathWithinApp(mContext)
							+ Common.standardNodrmPath + new File(libraryBean.getPath()).getName());

		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (libraryBean.getFileType().equalsIgnoreCase("epub")) {

			// Books whose id lacks "sideload" open only on the device whose MAC address was stored
			// with the download.
			if (!(libraryBean.getBookid().contains("sideload"))) {
				ReaderDB db = new ReaderDB();
                String bookId = libraryBean.getBookid() + AELUtil.getPreference(mContext, "UserId", 0);

                String macID = db.getMacId(mContext, bookId);

				// On a match, the reader learns the book through the "path", "titlename" and
				// "bookid" preferences, with sideload sync turned off.
				if (macID.equalsIgnoreCase(AELUtil.getMacAddress(mContext))) {

					AELUtil.setPreference(mContext, "path",
							libraryBean.getPath());
					AELUtil.setPreference(mContext, "titlename",
							libraryBean.getBookName());
					AELUtil.setPreference(mContext, "bookid",
							libraryBean.getBookid());
					AELUtil.setPreference(mContext, "sideoladsync", false);
					Intent intent = null;

					if (Common.bookType != Common.BookType.NORMAL_BOOK) {
						intent = new Intent(mContext,
								FixedLayoutActivity.class);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent = new Intent(mContext, EpubReaderActivity.class);
					}

					mContext.startActivity(intent);

				} else {
					// On a mismatch, the book's local copy is deleted, using the last segment of
					// its path as the name.
					String path = libraryBean.getPath();
					Log.i("side", path);
					AELUtil.showAlert(mContext, "Book cannot be open");
					if ((path.lastIndexOf("/")) > 0) {
                        AELUtil.deleteBooks(mContext, path.substring(path.lastIndexOf("/") + 1, path.length()));
					}
				}

			}

			else {

				AELUtil.setPreference(mContext, "path",
						libraryBean.getPath());
				AELUtil.setPreference(mContext, "titlename",
						libraryBean.getBookName());
				AELUtil.setPreference(mContext, "bookid",
						libraryBean.getBookid());
				// Sideloaded books set sync on, and they open as reflowable only while the "aelid"
				// preference is empty.
				AELUtil.setPreference(mContext, "sideoladsync", true);

				Intent intent = null;

				if (Common.bookType != Common.BookType.NORMAL_BOOK) {
					intent = new Intent(mContext, FixedLayoutActivity.class);
				} else {
					String aelid = AELUtil.getPreference(mContext, "aelid", "");
					if (aelid.length() == 0) {
						intent = new Intent(mContext, EpubReaderActivity.class);

					} else {
						AELUtil.showAlert(mContext, "Book Invalid");

					}
				}
				if (intent != null)
					mContext.startActivity(intent);
				// When launched from the splash screen, that screen is closed so Back does not
				// return to it.
				if (mContext instanceof SplashActivity) {
					((SplashActivity) mContext).finish();

				}

			}

		}

		else if (libraryBean.getFileType().equalsIgnoreCase("pdf")) {
			// The PDF opens from the file the download saved, not from its URL.
			Uri path = Uri.parse(AELUtil.getStoragePathWithinApp(mContext)
					+ Common.standardNodrmPath + new File(libraryBean.getPath()).getName());
			// The reader gets the local file as intent data, plus the id and name as extras.
			Intent intent = new Intent(mContext, PDFReaderActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("bookid", libraryBean.getBookid());
			intent.putExtra("bookname", libraryBean.getBookName());
			intent.setData(path);
			mContext.startActivity(intent);
		}

		else {
			// Any other type is a SCORM package, unpacked in doInBackground; its viewer reads the
			// items from Common.arrayListRenderingOrder and the title from "titlename".
			AELUtil.setPreference(mContext, "titlename", libraryBean.getBookName());
			// The viewer reads the items prepared in doInBackground from the shared Common lists.
			mContext.startActivity(new Intent(mContext, ScormReaderView.class));
		}
		super.onPostExecute(result);
	}

}
