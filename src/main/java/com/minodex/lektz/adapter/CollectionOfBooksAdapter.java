/*
 * Fills a list with the books of a collection. Each row shows a cover image, title and author from
 * a CollectionBookBean. The download button and status text are always hidden. Covers are loaded
 * with Picasso from the book's thumbnail URL, and a default drawable is used when there is no URL.
 * Rows are reused through a ViewHolder stored as the view's tag.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.lektz.bean.CollectionBookBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CollectionOfBooksAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference and read on every count and bind.
	 */
	private ArrayList<CollectionBookBean> mAllBooksList;

	public CollectionOfBooksAdapter(Context c,
			ArrayList<CollectionBookBean> mAllBooksList) {
		context = c;

		this.mAllBooksList = mAllBooksList;

	}

	/**
	 * Holds the row's views so a reused row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView mBookTitle, mAuthorName, mTextStatus;
		Button mDownload;
		ImageView mBookImg;

	}

	@Override
	public int getCount() {
		return mAllBooksList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so code handling row clicks has to index the book list itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.view_collection_list_item, null);
			holder.mBookImg = (ImageView) convertView
					.findViewById(R.id.ivFileIcon);
			holder.mBookTitle = (TextView) convertView
					.findViewById(R.id.tvFileName);
			holder.mAuthorName = (TextView) convertView
					.findViewById(R.id.txtViewAuthor);
			holder.mDownload = (Button) convertView
					.findViewById(R.id.download);
			holder.mTextStatus = (TextView) convertView
					.findViewById(R.id.statustext);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Hidden on every bind, including on reused rows, so these controls never appear in this
		// list.
		holder.mDownload.setVisibility(View.GONE);
		holder.mTextStatus.setVisibility(View.GONE);
		// A non-null, non-empty URL is loaded, with no_book_store shown while loading and on
		// error.
		if (mAllBooksList.get(position).getThumbnailUrl() != null
				&& !mAllBooksList.get(position).getThumbnailUrl().equalsIgnoreCase("")) {
			Picasso.with(context).load(mAllBooksList.get(position).getThumbnailUrl())
					.error(R.drawable.no_book_store).placeholder(R.drawable.no_book_store)
					.into(holder.mBookImg);
		} else {
			// The reused image view may still have a load pending for an earlier book. Cancelling
			// it keeps that image from arriving later over the default cover.
			Picasso.with(context).cancelRequest(holder.mBookImg);
			holder.mBookImg
					.setImageResource(R.drawable.no_book_store);
		}
		holder.mAuthorName.setText(mAllBooksList.get(position)
				.getAuthor());

		holder.mBookTitle.setText(mAllBooksList.get(position)
				.getTitle());
		
		return convertView;
	}
}
