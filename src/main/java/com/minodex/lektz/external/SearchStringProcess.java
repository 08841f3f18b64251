package com.minodex.lektz.external;

import com.minodex.lektz.search.searchString;

/**
 * Same contract as search.searchString: returns a function body that marks the search text in
 * the loaded page; the caller wraps it in javascript:(function(){ ... })(). The page is not
 * scrolled: SearchAsynTask marks a hit on the page the EPUB reader has turned to.
 */
public class SearchStringProcess {

	public static String searchFunction(String text) {
		return searchString.markingFun(text);
	}
}
