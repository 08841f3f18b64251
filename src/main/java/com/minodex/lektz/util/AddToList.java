/*
 * Turns one map of book fields, keyed by names such as Book_id, title and FilePath, into a
 * LibraryBean appended to the given list.
 */
package com.minodex.lektz.util;

import com.minodex.lektz.bean.LibraryBean;

import java.util.ArrayList;
import java.util.HashMap;

public class AddToList {

	/**
	 * Each value is cast to String, so a key holding another type throws ClassCastException and
	 * nothing is appended; a missing key leaves that field null.
	 */
	public static void addToLibraryList(HashMap<String, Object> map,
			ArrayList<Object> List) {
		LibraryBean objLibraryBean = new LibraryBean();
		objLibraryBean.setBookid((String) map.get("Book_id"));
		objLibraryBean.setIsbn((String) map.get("isbn"));
		objLibraryBean.setBookName((String) map.get("title"));
		objLibraryBean.setAuthor((String) map.get("Author"));
		objLibraryBean.setBookTypeNew((String) map.get("BookType"));
		objLibraryBean.setBookShowType((String) map.get("BookShowType"));
		objLibraryBean.setCategory((String) map.get("Category"));
		objLibraryBean.setThumbnailUrl((String) map.get("ThumbnailUrl"));
		objLibraryBean.setDescription((String) map.get("Description"));
		objLibraryBean.setPath((String) map.get("FilePath"));
		objLibraryBean.setFileType((String) map.get("FileType"));
		objLibraryBean.setOrderId((String) map.get("OrderId"));
		// The order id goes through AELUtil.log, which prints only while its SHOW_LOG switch is
		// on.
		AELUtil.log("Library Bean Order Id Value" + objLibraryBean.getOrderId());
		objLibraryBean.setRefundStatus((String) map.get("RefundStatus"));
		objLibraryBean.setCollectionBookId((String) map.get("CollectionBookId"));
		objLibraryBean.setBooktimebound((String) map.get("TimeBound"));
		objLibraryBean.setBooktimeboundStartDate((String) map
				.get("TimeBoundStartDate"));
		List.add(objLibraryBean);
	}

}
