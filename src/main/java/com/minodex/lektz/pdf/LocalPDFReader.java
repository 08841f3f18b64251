package com.minodex.lektz.pdf;

import android.widget.BaseExpandableListAdapter;

import com.minodex.lektz.localpdf.PDFReaderSlideMenuAdapter;

/**
 * The PDF reader for files opened from the device (the library's sideloaded PDFs and files handed
 * over by other apps). It reads like PDFReaderActivity; its slide menu is the localpdf adapter,
 * which casts its context to this class.
 */
public class LocalPDFReader extends PDFReaderActivity {

	@Override
	protected BaseExpandableListAdapter createMenuAdapter(String[] groups) {
		PDFReaderSlideMenuAdapter adapter = new PDFReaderSlideMenuAdapter(this);
		adapter.arrGroupelements = groups;
		return adapter;
	}

	@Override
	protected void setMenuSelectedGroup(int groupPosition) {
		((PDFReaderSlideMenuAdapter) menuAdapter).setSelectedGroup(groupPosition);
	}
}
