package com.minodex.lektz.activity;

import com.minodex.lektz.bean.LibraryBean;

import java.util.Comparator;

/**
 * Orders the library list (LibraryBean items held as Object) by book name, ignoring case. A
 * book without a name sorts as an empty name, so it comes first.
 */
public class LibraryByTitleComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		return name(lhs).compareToIgnoreCase(name(rhs));
	}

	private static String name(Object o) {
		String name = ((LibraryBean) o).getBookName();
		return name == null ? "" : name;
	}
}
