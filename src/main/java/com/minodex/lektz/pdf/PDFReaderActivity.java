package com.minodex.lektz.pdf;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.minodex.lektz.adapter.AddNoteAdapter;
import com.minodex.lektz.adapter.BookmarkAdapter;
import com.minodex.lektz.adapter.PDFReaderSlideMenuAdapter;
import com.minodex.lektz.asyntask.GetDataSyncAsyncTask;
import com.minodex.lektz.asyntask.SyncDataWithServerAsyncTask;
import com.minodex.lektz.bean.BookmarkBean;
import com.minodex.lektz.bean.NotesBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.external.AddBookmark;
import com.minodex.lektz.external.AddNote;
import com.minodex.lektz.localpdf.OutlineActivity;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The PDF reader. Started with action VIEW, the file path as data (no scheme) and the extras
 * "bookid" and "bookname"; some callers add "localBook" and "localPath".
 * <p>
 * Pages are drawn with the platform PdfRenderer, one page at a time, fitted to the screen; the
 * document's outline is read with PdfBox-Android, which PdfRenderer lacks. A swipe
 * or a tap on the left or right third turns the page, a tap in the middle shows the header (back,
 * menu, bookmark, bookmark list, notes) and the page slider. The slide menu has three groups:
 * contents (OutlineActivity), brightness and share.
 * <p>
 * Bookmarks and notes are kept in the tables bookmark and addnote under the book id, with 1-based
 * page numbers (chapter_id 0). The last page read is kept in lastredbookDetails. For a cloud book
 * of a logged-in user, bookmarks and notes are pulled from the server on open and pushed on Back,
 * unless the SYNC_ANNOTATION preference is 2 (its default).
 */
public class PDFReaderActivity extends Activity {

	private static final String TAG = "PDFReaderActivity";
	private static final int REQUEST_OUTLINE = 1;
	// SYNC_ANNOTATION value (and default) meaning "do not sync annotations".
	private static final int SYNC_OFF = 2;

	protected String bookId;
	protected String bookName;
	protected String pdfPath;

	private ParcelFileDescriptor fileDescriptor;
	private PdfRenderer pdfRenderer;
	private int pageCount;
	// Index of the page shown, from 0.
	private int currentPage;
	// Pages (from 1) that carry a bookmark.
	private ArrayList<Integer> bookmarkList = new ArrayList<Integer>();
	private ArrayList<OutlineActivity.Item> outline;

	private Bitmap pageBitmap;

	private DrawerLayout drawerLayout;
	private ExpandableListView elvMenu;
	protected BaseExpandableListAdapter menuAdapter;
	private ImageView ivPage, ivBookmark;
	private View rlHeader, rlFooter;
	private TextView tvPageNumber;
	private SeekBar sbPage;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pdf_reader);

		// The brightness chosen in the slide menu applies to this window only.
		float brightness = AELUtil.getPreference(this, "brightness", -1f);
		if (brightness >= 0) {
			Common.changeBrightness(this, brightness);
		}

		readIntent();
		initViews();

		if (!openDocument()) {
			Toast.makeText(this, getResources().getString(R.string.pdf_cannot_open), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		sbPage.setMax(pageCount - 1);
		loadBookmarks();

		int lastPage = getLastReadPage();
		showPage(lastPage >= 0 && lastPage < pageCount ? lastPage : 0);

		if (isSyncEnabled())
			new GetDataSyncAsyncTask(this).execute();
	}

	private void readIntent() {
		Intent intent = getIntent();
		bookId = intent.getStringExtra("bookid");
		bookName = intent.getStringExtra("bookname");
		if (bookName == null)
			bookName = AELUtil.getPreference(this, "bookname", "");
		// The data is a bare path, Uri.parse(path) without a scheme. localPath, when given, is
		// the path itself and survives characters such as '#' that the Uri would cut.
		if (intent.getBooleanExtra("localBook", false) && intent.getStringExtra("localPath") != null) {
			pdfPath = intent.getStringExtra("localPath");
		} else if (intent.getData() != null) {
			pdfPath = intent.getData().getPath() != null ? intent.getData().getPath() : intent.getData().toString();
		}
		if (bookId == null)
			bookId = "";
		// Files opened from other apps all arrive as "sideload_"; the file name keeps their
		// bookmarks and notes apart.
		if (bookId.equals("sideload_") && pdfPath != null)
			bookId = bookId + new File(pdfPath).getName();
	}

	/**
	 * The slide menu adapter, with its group titles. LocalPDFReader uses the localpdf adapter.
	 */
	protected BaseExpandableListAdapter createMenuAdapter(String[] groups) {
		PDFReaderSlideMenuAdapter adapter = new PDFReaderSlideMenuAdapter(this);
		adapter.arrGroupelements = groups;
		return adapter;
	}

	protected void setMenuSelectedGroup(int groupPosition) {
		((PDFReaderSlideMenuAdapter) menuAdapter).setSelectedGroup(groupPosition);
	}

	private void initViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.pdfDrawerLayout);
		elvMenu = (ExpandableListView) findViewById(R.id.elvPdfMenu);
		ivPage = (ImageView) findViewById(R.id.ivPdfPage);
		ivBookmark = (ImageView) findViewById(R.id.ivPdfBookmark);
		rlHeader = findViewById(R.id.rlPdfHeader);
		rlFooter = findViewById(R.id.rlPdfFooter);
		tvPageNumber = (TextView) findViewById(R.id.tvPdfPageNumber);
		sbPage = (SeekBar) findViewById(R.id.sbPdfPage);
		((TextView) findViewById(R.id.tvPdfTitle)).setText(bookName);

		// The adapters have child rows for three groups only: contents, brightness, share.
		String[] groups = new String[] { getResources().getString(R.string.titleofcontent),
				getResources().getString(R.string.pdf_brightness), getResources().getString(R.string.share) };
		menuAdapter = createMenuAdapter(groups);
		elvMenu.setAdapter(menuAdapter);
		elvMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (groupPosition == 0) {
					drawerLayout.closeDrawer(elvMenu);
					openOutline();
					return true;
				}
				return false;
			}
		});
		elvMenu.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				setMenuSelectedGroup(groupPosition);
				for (int i = 0; i < menuAdapter.getGroupCount(); i++) {
					if (i != groupPosition)
						elvMenu.collapseGroup(i);
				}
			}
		});
		elvMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (groupPosition == 2) {
					drawerLayout.closeDrawer(elvMenu);
					share(childPosition);
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.ivPdfBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.ivPdfMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(elvMenu))
					drawerLayout.closeDrawer(elvMenu);
				else
					drawerLayout.openDrawer(elvMenu);
			}
		});
		ivBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBookmark();
			}
		});
		findViewById(R.id.tvPdfBookmarks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBookmarkList();
			}
		});
		findViewById(R.id.tvPdfNotes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNoteList();
			}
		});

		sbPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser)
					tvPageNumber.setText((progress + 1) + " / " + pageCount);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				showPage(seekBar.getProgress());
			}
		});

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int width = ivPage.getWidth();
				if (e.getX() < width / 3f)
					previousPage();
				else if (e.getX() > width * 2f / 3f)
					nextPage();
				else
					setControlsVisible(rlHeader.getVisibility() != View.VISIBLE);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX < 0)
						nextPage();
					else
						previousPage();
					return true;
				}
				return false;
			}
		});
		ivPage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		// The first page is drawn again once the view has its size.
		ivPage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
					renderPage();
			}
		});
	}

	private void setControlsVisible(boolean visible) {
		rlHeader.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		rlFooter.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Opens the file with PdfRenderer, then reads its outline with PdfBox. Where the platform
	 * renderer is not available, PdfBox also gives the page count, so that paging, bookmarks and
	 * notes still work.
	 */
	private boolean openDocument() {
		if (pdfPath == null)
			return false;
		File file = new File(pdfPath);
		if (!file.exists())
			return false;
		try {
			fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			pdfRenderer = new PdfRenderer(fileDescriptor);
			pageCount = pdfRenderer.getPageCount();
		} catch (Throwable e) {
			// IOException for a damaged or password-protected file; a LinkageError where the
			// native renderer is missing.
			Log.e(TAG, "PdfRenderer " + pdfPath, e);
			closeRenderer();
		}
		if (pageCount <= 0)
			closeRenderer();
		readDocument(file);
		return pageCount > 0;
	}

	private void closeRenderer() {
		try {
			if (pdfRenderer != null)
				pdfRenderer.close();
		} catch (Throwable e) {
			Log.e(TAG, "close", e);
		}
		pdfRenderer = null;
		try {
			if (fileDescriptor != null)
				fileDescriptor.close();
		} catch (Exception e) {
			Log.e(TAG, "close", e);
		}
		fileDescriptor = null;
	}

	/**
	 * Reads the document's outline, and its page count when PdfRenderer gave none, with PdfBox
	 * (PdfRenderer has no outline API).
	 */
	private void readDocument(File file) {
		outline = new ArrayList<OutlineActivity.Item>();
		PDDocument document = null;
		try {
			PDFBoxResourceLoader.init(getApplicationContext());
			document = PDDocument.load(file);
			if (pageCount <= 0)
				pageCount = document.getNumberOfPages();
			PDDocumentOutline root = document.getDocumentCatalog().getDocumentOutline();
			if (root != null)
				addOutlineItems(document, root, "");
		} catch (IOException e) {
			Log.e(TAG, "PdfBox " + pdfPath, e);
		} finally {
			try {
				if (document != null)
					document.close();
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
		}
	}

	/**
	 * Adds the entries under node in reading order, children after their parent and indented
	 * below it. An entry that points to no page of this document is left out, its children not.
	 */
	private void addOutlineItems(PDDocument document, PDOutlineNode node, String indent) throws IOException {
		for (PDOutlineItem item : node.children()) {
			PDPage page = item.findDestinationPage(document);
			int index = page == null ? -1 : document.getPages().indexOf(page);
			if (index >= 0)
				outline.add(new OutlineActivity.Item(indent + item.getTitle(), index));
			addOutlineItems(document, item, indent + "    ");
		}
	}

	/**
	 * Shows page index (from 0): draws it, updates the page label, the slider and the bookmark
	 * icon, and stores it as the last page read.
	 */
	private void showPage(int index) {
		if (index < 0 || index >= pageCount)
			return;
		currentPage = index;
		renderPage();
		tvPageNumber.setText((index + 1) + " / " + pageCount);
		sbPage.setProgress(index);
		ivBookmark.setImageResource(bookmarkList.contains(index + 1) ? R.drawable.bookmark : R.drawable.un_bookmark);
		setLastReadPage(index);
	}

	private void nextPage() {
		if (currentPage + 1 < pageCount)
			showPage(currentPage + 1);
		else
			Toast.makeText(this, getResources().getString(R.string.lastPage), Toast.LENGTH_SHORT).show();
	}

	private void previousPage() {
		if (currentPage > 0)
			showPage(currentPage - 1);
		else
			Toast.makeText(this, getResources().getString(R.string.firstPage), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Draws the current page into a bitmap of the page's aspect ratio that fits the view. Only one
	 * page of a PdfRenderer may be open at a time, so it is closed before returning.
	 */
	private void renderPage() {
		if (pdfRenderer == null)
			return;
		int viewWidth = ivPage.getWidth();
		int viewHeight = ivPage.getHeight();
		if (viewWidth == 0 || viewHeight == 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			viewWidth = dm.widthPixels;
			viewHeight = dm.heightPixels;
		}
		Bitmap old = pageBitmap;
		PdfRenderer.Page page = null;
		try {
			page = pdfRenderer.openPage(currentPage);
			float renderScale = Math.min((float) viewWidth / page.getWidth(), (float) viewHeight / page.getHeight());
			int width = Math.max(1, (int) (page.getWidth() * renderScale));
			int height = Math.max(1, (int) (page.getHeight() * renderScale));
			pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			pageBitmap.eraseColor(Color.WHITE);
			page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			ivPage.setImageBitmap(pageBitmap);
			if (old != null && old != pageBitmap)
				old.recycle();
		} catch (Exception e) {
			Log.e(TAG, "renderPage " + currentPage, e);
		} finally {
			if (page != null)
				page.close();
		}
	}

	private void openOutline() {
		if (outline.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.no_toc_found), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, OutlineActivity.class);
		intent.putExtra("POSITION", currentPage);
		intent.putExtra("OUTLINE", outline);
		startActivityForResult(intent, REQUEST_OUTLINE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// OutlineActivity answers page + 1, so that page 0 is not RESULT_CANCELED.
		if (requestCode == REQUEST_OUTLINE && resultCode > 0)
			showPage(resultCode - 1);
	}

	/**
	 * Share group: child 0 Facebook, child 1 Twitter. The book's title goes to that app, or to the
	 * chooser when the app is not installed.
	 */
	private void share(int childPosition) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, bookName);
		send.setPackage(childPosition == 0 ? "com.facebook.katana" : "com.twitter.android");
		if (send.resolveActivity(getPackageManager()) == null) {
			send.setPackage(null);
			send = Intent.createChooser(send, getResources().getString(R.string.share));
		}
		startActivity(send);
	}

	// ---------------------------------------------------------------- bookmarks

	private void loadBookmarks() {
		bookmarkList.clear();
		for (Object o : new AddBookmark(this).getBookmarks(bookId))
			bookmarkList.add(((BookmarkBean) o).getPagenumber());
	}

	/**
	 * Adds a bookmark to the current page, or removes the one it has.
	 */
	private void toggleBookmark() {
		int pageNumber = currentPage + 1;
		AddBookmark addBookmark = new AddBookmark(this);
		if (bookmarkList.contains(pageNumber)) {
			addBookmark.deleteTechmaxBookmark(bookId, pageNumber);
			Toast.makeText(this, getResources().getString(R.string.pdf_bookmark_removed), Toast.LENGTH_SHORT).show();
		} else {
			addBookmark.insertEpub(pageNumber, 0, bookName, "", pageCount, DateFormat.getDateTimeInstance().format(new Date()), bookId);
			Toast.makeText(this, getResources().getString(R.string.pdf_bookmarked), Toast.LENGTH_SHORT).show();
		}
		loadBookmarks();
		ivBookmark.setImageResource(bookmarkList.contains(pageNumber) ? R.drawable.bookmark : R.drawable.un_bookmark);
	}

	private void showBookmarkList() {
		final ArrayList<Object> bookmarks = new AddBookmark(this).getBookmarks(bookId);
		ListView listView = new ListView(this);
		listView.setAdapter(new BookmarkAdapter(this, bookmarks, "pdf"));
		TextView empty = emptyView(R.string.no_bookmark_found);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.bookmark));
		builder.setView(bookmarks.isEmpty() ? empty : listView);
		builder.setNegativeButton(getResources().getString(R.string.ok), null);
		final AlertDialog dialog = builder.create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				showPage(((BookmarkBean) bookmarks.get(position)).getPagenumber() - 1);
			}
		});
		dialog.show();
	}

	private TextView emptyView(int text) {
		TextView empty = new TextView(this);
		empty.setText(getResources().getString(text));
		empty.setGravity(Gravity.CENTER);
		empty.setPadding(20, 40, 20, 40);
		return empty;
	}

	// ---------------------------------------------------------------- notes

	private void showNoteList() {
		final ArrayList<Object> notes = new AddNote(this).getNotes(bookId);
		ListView listView = new ListView(this);
		listView.setAdapter(new AddNoteAdapter(this, notes));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.notes));
		builder.setView(notes.isEmpty() ? emptyView(R.string.no_high_found) : listView);
		builder.setPositiveButton(getResources().getString(R.string.pdf_add_note), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showAddNoteDialog();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.ok), null);
		final AlertDialog dialog = builder.create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				NotesBean note = (NotesBean) notes.get(position);
				showPage(note.getPagenumber() - 1);
				showNote(note);
			}
		});
		dialog.show();
	}

	/**
	 * Shows a note in full, with the choice to delete it.
	 */
	private void showNote(final NotesBean note) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.page) + " " + note.getPagenumber());
		builder.setMessage(note.getNoted_text());
		builder.setPositiveButton(getResources().getString(R.string.ok), null);
		builder.setNegativeButton(getResources().getString(R.string.pdf_delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AddNote(PDFReaderActivity.this).deleteNote(bookId, note.getNoteid());
			}
		});
		builder.show();
	}

	private void showAddNoteDialog() {
		final EditText etNote = new EditText(this);
		etNote.setHint(getResources().getString(R.string.pdf_note_hint));
		etNote.setMinLines(3);
		etNote.setGravity(Gravity.TOP);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.pdf_add_note) + " - " + getResources().getString(R.string.page) + " " + (currentPage + 1));
		builder.setView(etNote);
		builder.setPositiveButton(getResources().getString(R.string.pdf_save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = etNote.getText().toString().trim();
				if (text.length() > 0)
					addNote(text);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.bCancel), null);
		builder.show();
	}

	/**
	 * Stores a note for the current page. Its id is one past the largest addnote id: the row count
	 * that GetDataSyncAsyncTask uses would repeat an id once a note has been deleted, and a
	 * deletion would then take both notes.
	 */
	private void addNote(String text) {
		int noteId = 0;
		try {
			SQLiteDatabase db = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION).getReadableDatabase();
			Cursor c = db.rawQuery("SELECT MAX(addnote_id) FROM addnote", null);
			noteId = c.moveToFirst() && !c.isNull(0) ? c.getInt(0) + 1 : 0;
			c.close();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, "addNote", e);
		}
		new AddNote(this).insertEpub(noteId, currentPage + 1, 0, bookName, "", pageCount,
				DateFormat.getDateTimeInstance().format(new Date()), text, bookId);
	}

	// ---------------------------------------------------------------- last page and sync

	private int getLastReadPage() {
		int page = -1;
		try {
			DBHelper openHelper = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
			SQLiteDatabase db = openHelper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT page_no FROM lastredbookDetails WHERE file_id=?", new String[] { bookId });
			if (c.moveToFirst())
				page = c.getInt(0);
			c.close();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, "getLastReadPage", e);
		}
		return page;
	}

	private void setLastReadPage(int page) {
		try {
			DBHelper openHelper = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
			SQLiteDatabase db = openHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("file_id", bookId);
			values.put("file_name", bookName);
			values.put("filetype", "pdf");
			values.put("chapter_index", 0);
			values.put("page_no", page);
			values.put("date_time", DateFormat.getDateTimeInstance().format(new Date()));
			if (db.update("lastredbookDetails", values, "file_id=?", new String[] { bookId }) == 0)
				db.insert("lastredbookDetails", null, values);
			db.close();
		} catch (Exception e) {
			Log.e(TAG, "setLastReadPage", e);
		}
	}

	/**
	 * Annotations are synced for a store book of a logged-in user, when it is the book the sync
	 * tasks read from the "bookid" preference, unless SYNC_ANNOTATION is 2.
	 */
	private boolean isSyncEnabled() {
		return AELUtil.getPreference(this, "SYNC_ANNOTATION", SYNC_OFF) != SYNC_OFF
				&& AELUtil.getPreference(this, "UserId", 0) != 0
				&& !bookId.contains("sideload")
				&& bookId.equals(AELUtil.getPreference(this, "bookid", ""));
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(elvMenu)) {
			drawerLayout.closeDrawer(elvMenu);
			return;
		}
		if (isSyncEnabled()) {
			// The task pushes bookmarks and notes, then finishes this activity.
			new SyncDataWithServerAsyncTask(this).execute();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		closeRenderer();
		super.onDestroy();
	}
}
