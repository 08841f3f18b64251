/*
 * Holds the database file name, the schema version and, for each table, string constants for the
 * table name and its column names. Each nested class mirrors one table from the literal CREATE
 * statements in DBHelper. DBHelper.onUpgrade builds its ALTER statements from the NAME and isbn
 * constants of three of these classes, so those strings must keep matching the literal SQL there.
 * In most classes the number in a CL_ name is the column's position in its CREATE statement,
 * counting from 1. With SELECT * the cursor index is then that number minus one; the classes where
 * this differs are noted below.
 */
package com.minodex.lektz.db;

/**
 * Holds no state; every member is a static constant.
 */
public final class LektzDB {

	/**
	 * SQLiteOpenHelper treats a bare name like this as a file in the app's private databases
	 * directory.
	 */
	public static final String DB_NAME = "AELLektz";
	/**
	 * When passed as the helper's version, raising this makes the next open of an existing file
	 * call onUpgrade(db, stored, new). A value below the stored one goes to onDowngrade, whose
	 * default implementation throws.
	 */
	public static final int DB_VERSION = 6;

	/**
	 * Columns of user_books. The CREATE statement declares all of them TEXT, user_id and book_id
	 * included.
	 */
	public static abstract class TB_UserLibraryBooks {

		public static final String NAME = "user_books";

		public static final String CL_1_USER_ID = "user_id";
		public static final String CL_2_BOOK_ID = "book_id";
		public static final String CL_3_BOOK_TYPE = "book_type";
		public static final String CL_4_BOOK_TITLE = "book_title";
		public static final String CL_5_BOOK_THUMBNAIL_URL = "book_thumbnail_url";
		public static final String CL_6_BOOK_AUTHOR = "book_author";
		public static final String CL_7_BOOK_DESCRIPTION = "book_description";
		public static final String CL_8_BOOK_LAUNCH_DATE = "book_launch_date";
		public static final String CL_9_BOOK_CATEGORY = "book_category";
		public static final String CL_10_BOOK_DRM = "book_drm";
		public static final String CL_11_BOOK_PUBLIC = "book_public";
		public static final String CL_12_BOOK_DATE_ADDED = "book_date_added";
		public static final String CL_13_BOOK_FILE_TYPE = "book_file_type";
		public static final String CL_14_BOOK_FILE_PATH = "book_file_path";
		public static final String CL_15_BOOK_ORDER_ID = "book_order_id";
		public static final String CL_16_BOOK_REFUND_STATUS = "book_refund_status";
		public static final String CL_17_BOOK_TIME_BOUND = "book_time_bound";
		public static final String CL_18_BOOK_TIMEBOUND_STARTDATE = "book_timebound_startdate";
		public static final String CL_19_BOOK_TYPE_NEW = "book_type_new";
		public static final String CL_20_BOOK_SHOW_TYPE = "book_show_type";
		/**
		 * Declared in onCreate on fresh files and appended by ALTER on upgraded ones, so it is the
		 * 21st column either way, cursor index 20 under SELECT *.
		 */
		public static final String CL_21_ISBN = "isbn";

	}

	/**
	 * Numbered from 0, unlike most classes here, so each number equals the SELECT * cursor index;
	 * for example, CL_12_BOOK_REFUND_STATUS is index 12. In this table user_id is INTEGER.
	 */
	public static abstract class TB_ConfirmActivation {

		public static final String NAME = "confirm";
		public static final String CL_0_USER_ID = "user_id";
		public static final String CL_1_BOOK_ID_CONFIRM = "book_id";
		public static final String CL_2_BOOK_NAME_CONFIRM = "book_name";
		public static final String CL_3_BOOK_AUTHOR_CONFIRM = "book_author";
		public static final String CL_4_BOOK_PATH_CONFIRM = "book_path";
		public static final String CL_5_BOOK_THUMBNAIL_PATH_CONFIRM = "book_thumbnail_path";
		public static final String CL_6_BOOK_DESCRIPTION = "book_description";
		public static final String CL_7_BOOK_ACTIVATION_CODE = "book_activation_code";
		public static final String CL_8_BOOK_FILE_TYPE = "book_file_type";
		public static final String CL_9_BOOK_STATUS = "book_download_status";
		public static final String CL_10_EXPIRY_DATE = "book_expiry_date";
		public static final String CL_11_BOOK_ORDER_ID = "book_order_id";
		public static final String CL_12_BOOK_REFUND_STATUS = "book_refund_status";

	}

	/**
	 * The first 16 columns of confirm_books share names and order with user_books. Position 17 is
	 * book_collection_id, not book_time_bound, so the two tables' constants are not
	 * interchangeable past CL_16.
	 */
	public static abstract class TB_CollectionBooks {

		public static final String NAME = "confirm_books";

		public static final String CL_1_USER_ID = "user_id";
		public static final String CL_2_BOOK_ID = "book_id";
		public static final String CL_3_BOOK_TYPE = "book_type";
		public static final String CL_4_BOOK_TITLE = "book_title";
		public static final String CL_5_BOOK_THUMBNAIL_URL = "book_thumbnail_url";
		public static final String CL_6_BOOK_AUTHOR = "book_author";
		public static final String CL_7_BOOK_DESCRIPTION = "book_description";
		public static final String CL_8_BOOK_LAUNCH_DATE = "book_launch_date";
		public static final String CL_9_BOOK_CATEGORY = "book_category";
		public static final String CL_10_BOOK_DRM = "book_drm";
		public static final String CL_11_BOOK_PUBLIC = "book_public";
		public static final String CL_12_BOOK_DATE_ADDED = "book_date_added";
		public static final String CL_13_BOOK_FILE_TYPE = "book_file_type";
		public static final String CL_14_BOOK_FILE_PATH = "book_file_path";
		public static final String CL_15_BOOK_ORDER_ID = "book_order_id";
		public static final String CL_16_BOOK_REFUND_STATUS = "book_refund_status";
		public static final String CL_17_COLLECTION_BOOK_ID = "book_collection_id";
		/**
		 * Added by ALTER in onUpgrade when missing, and the 18th column either way.
		 */
		public static final String CL_18_ISBN = "isbn";

	}

	/**
	 * Column names here are mostly capitalised words rather than the snake_case of the other book
	 * tables; user_id and isbn keep the usual names.
	 */
	public static abstract class TB_ListOfCollectionBooks {

		public static final String NAME = "collectin_of_books";

		public static final String CL_1_DESCRIPTION = "Description";
		public static final String CL_2_DRM_STATUS = "DrmStatus";
		public static final String CL_3_BOOK_LAUNCH_DATE = "LaunchDate";
		public static final String CL_4_BOOK_ORDER_ID = "OrderId";
		public static final String CL_5_BOOK_DATE_ADDED = "DateAdded";
		public static final String CL_6_BOOK_AUTHOR = "Author";
		public static final String CL_7_BOOK_FILE_PATH = "FilePath";
		public static final String CL_8_BOOK_THUMBNAIL_URL = "ThumbnailUrl";
		public static final String CL_9_BOOK_TITLE = "Title";
		public static final String CL_10_CATEGORY = "Category";
		public static final String CL_11_FILE_TYPE = "FileType";
		public static final String CL_12_BOOK_TYPE = "BookType";
		public static final String CL_13_DRM_ID = "DrmId";
		public static final String CL_14_COLLECTION_ID = "Collection_Id";
		public static final String CL_15_USERID = "user_id";
		/**
		 * The book id column here is bookId, not the book_id used by the other tables.
		 */
		public static final String CL_16_BOOK_ID = "bookId";
		public static final String CL_17_ISBN = "isbn";

	}

	/**
	 * Book id is TEXT while chapter_id, page_number and total_page are INTEGER. No key is
	 * declared, so identical bookmarks can coexist as separate rows.
	 */
	public static abstract class TB_Bookmark {
		public static final String NAME = "bookmark";

		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_CHAPTER_ID = "chapter_id";
		public static final String CL_3_PAGE_NUMBER = "page_number";
		public static final String CL_4_BOOK_TITLE = "book_title";
		public static final String CL_5_DATE_TIME = "date_time";
		public static final String CL_6_TOTAL_PAGE = "total_page";
		public static final String CL_7_CHAPTER_TITLE = "chapter_title";

	}

	/**
	 * addnote_id is a plain INTEGER with no key or AUTOINCREMENT, so SQLite does not generate it
	 * and rows without it store null.
	 */
	public static abstract class TB_AddNote {
		public static final String NAME = "addnote";

		public static final String CL_1_ADD_NOTE_ID = "addnote_id";
		public static final String CL_2_BOOK_ID = "book_id";
		public static final String CL_3_CHAPTER_ID = "chapter_id";
		public static final String CL_4_PAGE_NUMBER = "page_number";
		public static final String CL_5_BOOK_TITLE = "book_title";
		public static final String CL_6_DATE_TIME = "date_time";
		public static final String CL_7_TOTAL_PAGE = "total_page";
		public static final String CL_8_ADD_NOTE = "add_note";
		public static final String CL_9_CHAPTER_TITLE = "chapter_title";

	}

	/**
	 * user_id is INTEGER here, while the book tables store user_id as TEXT.
	 */
	public static abstract class TB_UserInfo {
		public static final String NAME = "userinfo";

		public static final String CL_1_USER_ID = "user_id";
		public static final String CL_2_USER_BOOKS_INFO = "user_books_info";
	}

	/**
	 * All eleven columns are TEXT, and the constant numbers follow column order. CL_7_FILE_TYPE
	 * names the book_type column.
	 */
	public static abstract class TB_DownloadedBook {
		public static final String NAME = "downloadedbook";

		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_BOOK_NAME = "book_name";
		public static final String CL_3_BOOK_AUTHOR = "book_author";
		public static final String CL_4_BOOK_PATH = "book_path";
		public static final String CL_5_BOOK_THUMBNAIL_PATH = "book_thumbnail_path";
		public static final String CL_6_CURRENT_BOOK_INFO = "book_info";
		public static final String CL_7_FILE_TYPE = "book_type";
		public static final String CL_8_EXTRACTED_PATH = "extracted_path";
		public static final String CL_9_USER_ID = "user_id";
		public static final String CL_10_BOOK_ID_ONLY = "book_only_id";
		public static final String CL_11_COLLECTION_STATUS = "book_collection_status";

	}

	/**
	 * Numbers in these names do not follow column position. The columns are file_id, file_name,
	 * filetype, chapter_index, page_no and date_time in that order, so CL_14_CHAPTER_INDEX is
	 * cursor index 3 under SELECT *.
	 */
	public static abstract class TB_LastReadBook {

		public static final String NAME = "lastredbookDetails";
		public static final String CL_1_FILE_ID = "file_id";
		public static final String CL_2_FILE_NAME = "file_name";
		/**
		 * The SQL column this constant names is filetype.
		 */
		public static final String CL_12_ORIENTATION = "filetype";
		public static final String CL_14_CHAPTER_INDEX = "chapter_index";
		public static final String CL_15_PAGE_NO = "page_no";
		public static final String CL_16_FLD_DATE_TIME = "date_time";
	}

	/**
	 * SQLite matches column names without regard to case, so file_name in a query also resolves to
	 * file_Name here.
	 */
	public static abstract class TB_RecentlyReadBook {

		public static final String NAME = "RecentlyReadBook";
		public static final String CL_1_FILE_NAME = "file_Name";
		public static final String CL_2_FILE_TYPE = "file_Type";
		public static final String CL_3_READ_DATE = "read_Date";

	}

	public static abstract class TB_OPSVideoDetail {
		public static final String NAME = "videopathopsdetails";
		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_FILE_NAME = "filename";
		public static final String CL_3_OPS_PATH = "opspath";

	}

	/**
	 * Numbers here do not match column order. The table declares videocount fifth, before
	 * chaptername and posterImage, so CL_7_VIDEO_COUNT is cursor index 4 under SELECT *.
	 * videocount is TEXT, while audiocount and the effective imgcount are INTEGER.
	 */
	public static abstract class TB_VideoContent {
		public static final String NAME = "videocontentdetails";
		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_FILE_NAME = "filename";
		public static final String CL_3_VIDEO_NUMBER = "videonumber";
		public static final String CL_4_VIDEO_PATH = "videopathdetails";
		public static final String CL_5_CHAPTER_NAME = "chaptername";
		public static final String CL_6_POSTER_IMAGE = "posterImage";
		public static final String CL_7_VIDEO_COUNT = "videocount";

	}

	public static abstract class TB_AudioContent {
		public static final String NAME = "audiocontentdetails";
		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_FILE_NAME = "filename";
		/**
		 * Names the INTEGER audionumber column.
		 */
		public static final String CL_3_AUDIO_NAME = "audionumber";
		public static final String CL_4_AUDIO_PATH = "audiopathdetails";
		public static final String CL_5_CHAPTER_NAME = "chaptername";
		public static final String CL_6_AUDIO_COUNT = "audiocount";

	}

	/**
	 * DBHelper.onCreate creates this table with its first definition, so book_id, imgnumber and
	 * imgcount are INTEGER. book_id is TEXT in the video and audio tables.
	 */
	public static abstract class TB_ImageContent {
		public static final String NAME = "imagecontentdetails";
		public static final String CL_1_FILE_ID = "book_id";
		public static final String CL_2_FILE_NAME = "filename";
		public static final String CL_3_IMG_NUMBER = "imgnumber";
		public static final String CL_4_IMG_PATH = "imgpathdetails";
		public static final String CL_5_CLASS_PATH = "classpathdetails";
		public static final String CL_6_ALT_PATH = "altpathdetails";
		public static final String CL_7_POSTER_PATH = "posterpathdetails";
		public static final String CL_8_ALIGNMENT = "alignment";
		public static final String CL_9_CHAPTER_NAME = "chaptername";
		public static final String CL_10_IMG_COUNT = "imgcount";
	}

	/**
	 * Numbered from 0, like TB_ConfirmActivation. The table has no key, so nothing limits it to a
	 * single row.
	 */
	public static abstract class TB_SERVERDATE {

		public static final String NAME = "serverdate";
		public static final String CL_0_SERVER_DATE = "server_date";
	}

	/**
	 * SQLite fills highlight_id through AUTOINCREMENT when an insert leaves it out. chapter_id,
	 * start_pos and end_pos are INTEGER, while book_id is TEXT.
	 */
	public static abstract class TB_Hightlight {
		public static final String NAME = "highlight";
		public static final String CL_1_HIGHLIGHT_ID = "highlight_id";
		public static final String CL_2_CHAPTER_ID = "chapter_id";
		public static final String CL_3_START_POS = "start_pos";
		public static final String CL_4_END_POS = "end_pos";
		public static final String CL_5_SELECTED_TEXT = "selected_text";
		public static final String CL_6_BOOK_ID = "book_id";
		public static final String CL_7_TIMESTAMP = "timestamp";
		public static final String CL_8_TYPE = "type";
		public static final String CL_9_NOTE_TEXT = "note_text";
		public static final String CL_10_SYNC_ID = "sync_id";
	}

	/**
	 * Of these columns only total_page_count is INTEGER; chapter_page_count and book_id are TEXT.
	 */
	public static abstract class TB_TotalPageCount {
		public static final String NAME = "totalpagecount";
		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_CHAPTER_PAGE_COUNT = "chapter_page_count";
		public static final String CL_3_TOTAL_PAGE_COUNT = "total_page_count";
		public static final String CL_4_ORIENTATION = "orientation";
	}

	public static abstract class TB_FETCH_COUNTRY {

		public static final String NAME = "CountryDetails";

		public static final String KEY_ID = "id";

		/**
		 * Names the INTEGER PRIMARY KEY column of CountryDetails, which aliases the rowid.
		 */
		public final static String COUNTRY_ID = "Country_id";

		public static final String COUNTRY_CODE = "Country_code";

		public final static String COUNTRY_NAME = "Country_name";
		public static final String CALLING_CODE = "calling_code";
	}

}
