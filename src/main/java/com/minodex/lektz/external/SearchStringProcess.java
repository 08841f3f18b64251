package com.minodex.lektz.external;

import com.minodex.lektz.search.searchString;

/**
 * Same contract as search.searchString: returns a function body that marks the search text in
 * the loaded page; the caller wraps it in javascript:(function(){ ... })().
 */
public class SearchStringProcess {

	public static String searchFunction(String text) {
		return searchString.searchCallingFun(text);
	}
}
