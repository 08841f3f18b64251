package com.minodex.lektz.activity;

import com.minodex.lektz.bean.LibraryBean;

import java.util.Comparator;

/**
 * Orders the library list (LibraryBean items held as Object) by author, ignoring case. A missing
 * bean or author sorts as an empty author, so it comes first.
 */
public class LibraryByAuthorComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		return author(lhs).compareToIgnoreCase(author(rhs));
	}

	private static String author(Object o) {
		String author = ((LibraryBean) o).getAuthor();
		return author == null ? "" : author;
	}
}
