/*
 * Shows a full-screen list of outline entries handed over in the launching intent, scrolls to the
 * first entry at or after the current page, and closes with the tapped entry's page as the result
 * code. The caller puts an ArrayList of Item under "OUTLINE" and the current page under
 * "POSITION".
 */
package com.minodex.lektz.localpdf;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;

public class OutlineActivity extends ListActivity {
	
	/**
	 * Serializable so that the whole list can travel as one intent extra.
	 */
	public static class Item implements Serializable {
		public String title;
		public int page;
		
		public Item(String title, int page) {
			this.title = title;
			this.page = page;
		}
		@Override
		public String toString() {
			return title;
		}
	}
	
	protected ArrayAdapter<Item> adapter;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		adapter = new ArrayAdapter<Item>(this, android.R.layout.simple_list_item_1);
		setListAdapter(adapter);
		
		Bundle extras = getIntent().getExtras();
		int hit = extras.getInt("POSITION");
		@SuppressWarnings("unchecked")
		ArrayList<Item> outline = (ArrayList<Item>) extras.getSerializable("OUTLINE");

		// Select the first outline entry at or after the current page
		int sel = -1;
		// Every entry is added, but only the first match sets sel. For pages 0, 3, 7 and hit 5,
		// sel becomes 2; if no page reaches hit, nothing is selected.
		for (int i = 0; i < outline.size(); ++i) {
			Item item = outline.get(i);
			if (sel < 0 && item.page >= hit)
				sel = i;
			adapter.add(item);
		}
		if (sel >= 0)
			setSelection(sel);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Item item = adapter.getItem(position);
		// Adding one keeps a pick of page 0 apart from RESULT_CANCELED, which is 0, so the caller
		// subtracts one to get the page back.
		setResult(item.page+1);
		finish();
	}
}
