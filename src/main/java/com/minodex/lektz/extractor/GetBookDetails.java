package com.minodex.lektz.extractor;

/**
 * Made for a book's package file when a book is added to the library; its callers read nothing
 * from it, so it holds no values.
 */
public class GetBookDetails {

	public GetBookDetails(String filename) {
	}
}
