package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minodex.lektz.adapter.CollectionOfBookFromDBAdapter;
import com.minodex.lektz.asyntask.CollectionDownloadAsyncTask;
import com.minodex.lektz.asyntask.GetCollectionUserBooksAsyncTask;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.util.ArrayList;

/**
 * Lists the books of the collection whose id is in Common.collectionBookId, read from
 * collectin_of_books for the logged-in user, and runs their downloads with the footer progress
 * views.
 */
public class CollectionBooksActivity extends Activity {

	private ListView lvCollectionBooks;
	private TextView tvNoCollectionBooks;
	private TextView mShowingBooksCount;
	private TextView mDownloadCount;
	private TextView mDownloadPercent;
	private ProgressBar mDownloadProgress;
	private Button bBack;

	private ArrayList<Object> arrayCollectionBooks = new ArrayList<Object>();
	private CollectionOfBookFromDBAdapter collectionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_books);

		lvCollectionBooks = (ListView) findViewById(R.id.lvCollectionBooks);
		tvNoCollectionBooks = (TextView) findViewById(R.id.tvNoCollectionBooks);
		mShowingBooksCount = (TextView) findViewById(R.id.tvShowingBooksCount);
		mDownloadCount = (TextView) findViewById(R.id.tvDownloadCount);
		mDownloadPercent = (TextView) findViewById(R.id.tvDownloadPercent);
		mDownloadProgress = (ProgressBar) findViewById(R.id.pbDownloadProgress);
		bBack = (Button) findViewById(R.id.bBack);

		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		collectionAdapter = new CollectionOfBookFromDBAdapter(getThis(), arrayCollectionBooks);
		lvCollectionBooks.setAdapter(collectionAdapter);

		updateCollectionBooks();

		// With no stored members, they are fetched from the server once. The task finishes this
		// screen and starts it again without the "collection" extra, so the new screen does not
		// fetch a second time.
		if (arrayCollectionBooks.size() == 0
				&& "collectionbooks".equals(getIntent().getStringExtra("collection"))
				&& new NetworkStatus(getThis()).getstatus()) {
			new GetCollectionUserBooksAsyncTask(getThis(), new ArrayList<Object>(),
					Common.collectionBookId, Common.collectionOrderId, arrayCollectionBooks).execute();
		}
	}

	/**
	 * Reloads the member books from the database and refreshes the list and the book count.
	 */
	public void updateCollectionBooks() {
		arrayCollectionBooks.clear();
		arrayCollectionBooks.addAll(ReaderDB.getListOfCollectionBooks(getThis(),
				"" + AELUtil.getPreference(getThis(), "UserId", 0), Common.collectionBookId));
		collectionAdapter.notifyDataSetChanged();

		mShowingBooksCount.setText(arrayCollectionBooks.size() + " "
				+ getResources().getString(R.string.books));
		tvNoCollectionBooks.setVisibility(arrayCollectionBooks.size() == 0 ? View.VISIBLE : View.GONE);
	}

	// Always starts with the first queued entry in Common.arrayListDownloadedBooks.
	public void startDownloadProcess(Context mContext, BaseAdapter adapter) {
		new CollectionDownloadAsyncTask(mContext, adapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				Common.arrayListDownloadedBooks.get(0));
	}

	public TextView getShwoingBooksCount() {
		return mShowingBooksCount;
	}

	public TextView getDownloadCount() {
		return mDownloadCount;
	}

	public TextView getDownloadPercent() {
		return mDownloadPercent;
	}

	public ProgressBar getPbDownload() {
		return mDownloadProgress;
	}

	private CollectionBooksActivity getThis() {
		return CollectionBooksActivity.this;
	}
}
