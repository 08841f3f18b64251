package com.minodex.lektz.search;

/**
 * One search hit: the chapter it was found in, the page inside that chapter (1-based, 0 while
 * unknown) and the text around the hit.
 */
public class SearchResults {

	private int chapterIndex;
	private int pageNumber;
	private String searchText;
	private String resultText;

	public SearchResults(int chapterIndex, int pageNumber, String searchText, String resultText) {
		this.chapterIndex = chapterIndex;
		this.pageNumber = pageNumber;
		this.searchText = searchText;
		this.resultText = resultText;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public String getSearchText() {
		return searchText;
	}

	public String getResultText() {
		return resultText;
	}

}
