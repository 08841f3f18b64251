/*
 * Fetches a list of stores off the UI thread behind a blocking progress dialog and shows each
 * store with its logo, name and book count. StoreListAsync starts from onCreateView, and its
 * result becomes the list adapter. The adapter's constructor also stores the list in the
 * fragment's storeList field, which the click handler reads. A store whose book count is "0" only
 * shows a toast. Leaving the view cancels the fetch and dismisses the dialog, so neither touches a
 * destroyed view.
 */
package com.minodex.lektz.fragment;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.minodex.lektz.bean.StoreBean;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists stores; tapping one that has books sets Common.selectedStore and leaves this screen
 * for that store's page (StoreListCallback.showStoreHomePage).
 */
public class StoreListFragment extends Fragment {

	private ListView lvStoreList;
	private StoreListCallback storeListCallback;
	
	private ArrayList<StoreBean> storeList;
	private StoreListAsync storeListAsync;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement StoreListCallback; otherwise this cast throws
		// ClassCastException on attach.
		storeListCallback = ((StoreListCallback) activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store_list, null);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

		lvStoreList = (ListView) view.findViewById(R.id.lvStoreList);
		lvStoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The book count is compared as a string, so only the exact text "0" counts as
				// empty. storeList is set once the adapter exists, and clicks can only happen
				// after that.
				if(storeList.get(position).getBooksCount().equals("0")) {
					Toast.makeText(getActivity(), "No books in store.", Toast.LENGTH_SHORT).show();
				} else {
					openStore(storeList.get(position));
				}
			}
		});

		storeListAsync = new StoreListAsync();
		storeListAsync.execute();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (storeListAsync != null) {
			// cancel(false) lets a running fetch finish, but a cancelled task does not get
			// onPostExecute. The dialog must therefore be dismissed here, and no adapter is set on
			// the old list view.
			storeListAsync.cancel(false);
			if (storeListAsync.progressDialog != null && storeListAsync.progressDialog.isShowing()) {
				storeListAsync.progressDialog.dismiss();
			}
			storeListAsync = null;
		}
	}
	
	private void openStore(StoreBean storeBean) {
		// The back stack is popped first. Common.selectedStore is set before the callback so the
		// store page can read it.
		getActivity().getSupportFragmentManager().popBackStack();
		Common.selectedStore = storeBean;
		storeListCallback.showStoreHomePage(storeBean);
	}
	
	private class StoreListAdapter extends BaseAdapter {

		public StoreListAdapter(ArrayList<StoreBean> storeList) {
			// Stores the list in the outer fragment, so the item click handler indexes the same
			// list the rows show.
			StoreListFragment.this.storeList = storeList;
		}
		
		@Override
		public int getCount() {
			return storeList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on each call; convertView is not reused.
			convertView = layoutInflater.inflate(R.layout.view_store_item, null);
			
			ImageView ivStoreLogo = (ImageView) convertView.findViewById(R.id.ivThumbnail);
			TextView tvStoreName = (TextView) convertView.findViewById(R.id.tvStoreName);
			TextView tvBooksCount = (TextView) convertView.findViewById(R.id.tvBookCount);

			StoreBean storeBean = storeList.get(position);
			
			// An empty logo URL falls back to the bundled no_book image.
			if (storeBean.getStoreLogo().length() > 0)
				Picasso.with(getActivity()).load(storeBean.getStoreLogo()).into(ivStoreLogo);
			else
				Picasso.with(getActivity()).load(R.drawable.no_book).into(ivStoreLogo);
			
			tvStoreName.setText(storeBean.getName());
			tvBooksCount.setText("No of Books : " + storeBean.getBooksCount());
			
			return convertView;
		}

	}
	
	private class StoreListAsync extends AsyncTask<Void, Void, ArrayList<StoreBean>> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");
			// Not cancelable, so the dialog stays until onPostExecute or onDestroyView dismisses
			// it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected ArrayList<StoreBean> doInBackground(Void... params) {
			return LektzService.getTopStoreList("1","100");
		}
		
		@Override
		protected void onPostExecute(ArrayList<StoreBean> result) {
			super.onPostExecute(result);
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			lvStoreList.setAdapter(new StoreListAdapter(result));
		}
	}
	
	private class StoreBooksAsync extends AsyncTask<Void, Void, Void> {
		
		private String userId;
		
		public StoreBooksAsync(String userId) {
			this.userId = userId;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}
		
	}
	
	/**
	 * Implemented by the host activity to open a store's home page once a store is picked.
	 */
	public interface StoreListCallback {
		void showStoreHomePage(StoreBean storeBean);
	}
}
