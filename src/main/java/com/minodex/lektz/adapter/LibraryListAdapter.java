/*
 * Binds library book records to list rows, sets each row's controls from its download state and
 * book id, and wires tap, long-press and download-button actions. A tap on a downloaded or
 * sideloaded book opens it, either in a PDF reader activity or through the epub extraction task. A
 * tap on a book not yet downloaded runs Filepathcheck, which checks the remote file size and then
 * queues "Free" books directly or hands the rest to SyncAsynTask to ask the service before
 * queuing. Static state on Common (DownloadIdList, arrayListDownloadedBooks, the counters and the
 * downloading/progressing flags) is shared by the rows and both tasks. The context is cast to
 * MainActivity on the delete and queue paths, so it must be one there.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.lektz.activity.CollectionBooksActivity;
import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.asyntask.ExtractePubAsyncTask;
import com.minodex.lektz.bean.CollectionBookBean;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.pdf.LocalPDFReader;
import com.minodex.lektz.pdf.PDFReaderActivity;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ImageLoader;
import com.minodex.lektz.util.StoreDownloadInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class LibraryListAdapter extends BaseAdapter {

	/**
	 * Every element is cast to LibraryBean when bound or clicked, so anything else in the list
	 * throws ClassCastException. The constructor keeps the caller's list reference, so removals
	 * made by the delete handler also change the caller's list.
	 */
	ArrayList<Object> arrayLibraryBean = new ArrayList<Object>();
	Context context;
	/**
	 * Holds the bean most recently bound or clicked. Every getView call and the click handlers
	 * overwrite it, which is why the handlers fetch arrayLibraryBean.get(position) again instead
	 * of trusting this field.
	 */
	LibraryBean libraryBean;
	ImageLoader imageLoader;
	protected static final int LENGTH  = 0;
	DBHelper dbHelper ;
	/**
	 * One dialog instance serves every Filepathcheck and SyncAsynTask started from this adapter.
	 * Its isShowing checks therefore see whatever an earlier task left open.
	 */
	ProgressDialog syncProgressDialog;
	
	public LibraryListAdapter(Context context,ArrayList<Object> arrayLibraryBean2) {

		this.arrayLibraryBean =  arrayLibraryBean2;
		this.context = context;
		imageLoader = new ImageLoader(context);
		dbHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		syncProgressDialog = new ProgressDialog(context);
		syncProgressDialog.setMessage(context.getResources().getString(R.string.loading));
	}

	@Override
	public int getCount() {
		
		return arrayLibraryBean.size();
	}

	@Override
	public Object getItem(int position) {
		
		return arrayLibraryBean.get(position);
	}

	/**
	 * Every row reports id 0, so item ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	/**
	 * The passed-in view is never reused: each call inflates a fresh row and rebuilds its state
	 * from the bean and from Common.DownloadIdList.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		libraryBean = (LibraryBean) arrayLibraryBean.get(position);
		
		int flag = 0;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gv = inflater.inflate(R.layout.view_library_list_item,null, false);
		
		
		RelativeLayout rel = (RelativeLayout) gv.findViewById(R.id.rel);
		
		TextView tvFileName = (TextView) gv.findViewById(R.id.tvFileName);
		ImageView ivFileIcon = (ImageView) gv.findViewById(R.id.ivFileIcon);
		
		TextView txtAuthor = (TextView) gv.findViewById(R.id.txtViewAuthor);
		TextView txtBookType = (TextView) gv.findViewById(R.id.txtViewBookType);
		ImageView ivRibbon = (ImageView) gv.findViewById(R.id.ivIconRibbon);
		
		final Button btnDownload = (Button) gv.findViewById(R.id.download);
		final Button btnCollection=(Button) gv.findViewById(R.id.collection_icon);
		final TextView tvDownloadStatus = (TextView) gv.findViewById(R.id.statustext);
		TextView tvCollectionText = (TextView) gv.findViewById(R.id.collection_text);

		tvFileName.setText(libraryBean.getBookName());
		
		String strThumbNailUrl = libraryBean.getThumbnailUrl();

		// These are captured as finals so the collection listeners can copy them into Common when
		// they fire.
		final String bookid=libraryBean.getBookid();
		final String orderId =libraryBean.getOrderId();

		try{
			
			// Sideloaded ids load the thumbnail from a local file path, with "%20" turned back
			// into spaces. Other ids load an encoded URL. If Picasso rejects the argument, the
			// no_book drawable is loaded directly instead.
			if(libraryBean.getBookid().contains("sideload")){
				Picasso.with(context).load(new File(strThumbNailUrl.replaceAll("%20"," "))).
				error(R.drawable.no_book).into(ivFileIcon);
			}else{
				Picasso.with(context).load(AELUtil.encodeURL(strThumbNailUrl)).
				error(R.drawable.no_book).into(ivFileIcon);
			}
		}catch(IllegalArgumentException illAr) {
		
			illAr.printStackTrace();
			Picasso.with(context).load(R.drawable.no_book).into(ivFileIcon);
		}
		
		// A sideloaded book whose thumbnail is an http URL gets a red "(Sample Book)" suffix after
		// its name.
		if(libraryBean.getBookid().contains("sideload") && strThumbNailUrl.contains("http")) {
			Spanned spanHtml = Html.fromHtml(libraryBean.getBookName() +"<font color='#EE0000'> (Sample Book) </font>");
			tvFileName.setText(spanHtml);
		}
		
		txtAuthor.setText(libraryBean.getAuthor());
		
		// Only the exact value "Free" sets the label; any other value leaves the layout's own
		// text.
		if(libraryBean.getBookTypeNew() !=null && !libraryBean.getBookTypeNew().isEmpty() && libraryBean.getBookTypeNew().equals("Free"))
			txtBookType.setText("Free Book");
			
		// A null show type leaves the ribbon as the layout defines it. Unmatched values hide it.
		if(libraryBean.getBookShowType() != null){
			if(libraryBean.getBookShowType().equals("Complimentary")){
				ivRibbon.setImageResource(R.drawable.rib_complimentary);
				ivRibbon.setVisibility(View.VISIBLE);
			}else if(libraryBean.getBookShowType().equals("Gift")){
				ivRibbon.setImageResource(R.drawable.rib_gift);
				ivRibbon.setVisibility(View.VISIBLE);
			}else if(libraryBean.getBookShowType().equals("Promotion")){
				ivRibbon.setImageResource(R.drawable.rib_promotion);
				ivRibbon.setVisibility(View.VISIBLE);
			}else{
				ivRibbon.setVisibility(View.INVISIBLE);
			}
		}
		
		StoreDownloadInfo obj = new StoreDownloadInfo();
		// The download key is the book id followed by the UserId preference, which defaults to 0.
		// For example, book "123" for user 45 is checked as "12345". The delete handler uses the
		// same key.
		boolean bool = obj.checkBookDownloaded(context, ""+libraryBean.getBookid() + AELUtil.getPreference(context, "UserId", 0));
		if(bool) {
			
			// Downloaded books of type "unknown" show the collection controls. Other downloaded
			// books hide both buttons and blank both texts, and that hidden button is what later
			// makes a tap open the book.
			if(libraryBean.getFileType().equals("unknown")){
				tvCollectionText.setVisibility(View.VISIBLE);
				btnCollection.setVisibility(View.VISIBLE);
			}else{
				tvDownloadStatus.setText("");
				btnDownload.setVisibility(View.INVISIBLE);
				tvCollectionText.setText("");
				btnCollection.setVisibility(View.INVISIBLE);
			}
		}else{
			tvDownloadStatus.setText(context.getResources().getString(R.string.download));
			// For books not downloaded: sideloaded ids hide every control, "unknown" types show
			// only the collection controls, and the rest show the download button and status.
			if(!libraryBean.getBookid().contains("sideload")){
				if(libraryBean.getFileType().equals("unknown")){
					AELUtil.log("It comes for collection visibility and invisibility");
					btnDownload.setVisibility(View.INVISIBLE);
					tvDownloadStatus.setVisibility(View.INVISIBLE);
					tvCollectionText.setVisibility(View.VISIBLE);
					btnCollection.setVisibility(View.VISIBLE);
				}else{
					btnDownload.setVisibility(View.VISIBLE);
					tvDownloadStatus.setVisibility(View.VISIBLE);
					tvCollectionText.setVisibility(View.INVISIBLE);
					btnCollection.setVisibility(View.INVISIBLE);
				}
			}else{
				btnDownload.setVisibility(View.INVISIBLE);
				tvDownloadStatus.setVisibility(View.INVISIBLE);
				tvCollectionText.setVisibility(View.INVISIBLE);
				btnCollection.setVisibility(View.INVISIBLE);
			}
		}

		// Mark the row as downloading when its book is already queued
		for(int i =0;i<Common.DownloadIdList.size();i++){
			if(Common.DownloadIdList.contains(libraryBean.getBookid())){
				flag = 1;
			}
		}

		// The "downloading" text is non-empty, so a tap on this row takes the download branch.
		// That branch then does nothing because the id is already in DownloadIdList.
		if(flag == 1){
			tvDownloadStatus.setText(context.getResources().getString(R.string.downloading));
			btnDownload.setBackgroundResource(R.drawable.downloading_icon);
		}


		// Hiding the status whenever the download button is hidden keeps its text empty. The click
		// handlers test that empty text to choose opening over downloading.
		if( btnDownload.getVisibility() == View.INVISIBLE){
			tvDownloadStatus.setText(null);
			tvDownloadStatus.setVisibility(View.INVISIBLE);
		}
		
		
		// The listener is attached only when the collection button is visible, so a hidden button
		// has no action.
		if(btnCollection.getVisibility() == View.VISIBLE){

			btnCollection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent=new Intent(context,CollectionBooksActivity.class);
					// The ISBN is written to preferences and the book and order ids to Common
					// statics before the collection screen starts.
					AELUtil.setPreference(context, "BookIsbn", ((LibraryBean)arrayLibraryBean.get(position)).getIsbn());
					intent.putExtra("collection","collectionbooks");
					Common.collectionBookId=bookid;
					Common.collectionOrderId=orderId;
					context.startActivity(intent);
				}
			});
		}

		rel.setOnLongClickListener(new View.OnLongClickListener() {

			@Override		
			public boolean onLongClick(View v) {

				// The soft keyboard is hidden before the delete dialog appears.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

				StoreDownloadInfo obj = new StoreDownloadInfo();
				final LibraryBean bean = (LibraryBean)arrayLibraryBean.get(position);
				boolean bool = obj.checkBookDownloaded(context, "" + bean.getBookid() + AELUtil.getPreference(context, "UserId", 0));
				// Deletion is offered only for books already downloaded or sideloaded. For other
				// rows the long press does nothing.
				if(bool || bean.getBookid().contains("sideload")) {
					try {
						String str = ((LibraryBean)arrayLibraryBean.get(position)).getBookName();
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(context.getResources().getString(R.string.deleteBook));
						builder.setMessage(context.getResources().getString(R.string.doDelete)+" '" + str +"'?");
						builder.setPositiveButton(context.getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								try {
									// This clears the per-book preference keyed by the bare book
									// id.
									AELUtil.setPreference(context, bean.getBookid(),"");
									// Sideloaded records are keyed by the bare id. The file tree
									// is deleted only when the stored path has no ".pdf" in it, so
									// a sideloaded PDF file stays on disk. The row is then removed
									// from the list, and MainActivity gets the new count for its
									// empty-library view.
									if(bean.getBookid().contains("sideload")) {
										
										ReaderDB dbClass = new ReaderDB();
										String path = dbClass.getExtractedPath(context,bean.getBookid());
										
										File f = new File(path);
										if(!path.contains(".pdf"))
											AELUtil.deleteAll(f);
										dbClass.DeleteTotalPageCount(context, bean.getBookid());
										dbClass.DeleteDB(context, bean.getBookid());
										dbClass.DeleteBook(context, bean.getBookid(),bean.getBookName());
										
										arrayLibraryBean.remove(position);
										((MainActivity)context).setNoBookViewVisibility(arrayLibraryBean.size());
										
										notifyDataSetChanged();
										
									}else{
										
										// Downloaded books are keyed by id plus UserId. Their
										// extracted files, download info and reader records are
										// removed, but the row stays in the list and is refreshed
										// through updateLibraryList.
										ReaderDB dbClass = new ReaderDB();
										String bookInfo = bean.getBookid()+AELUtil.getPreference(context, "UserId", 0);
										String path = dbClass.getExtractedPath(context,bookInfo);
										File pathFile = new File(path);
										AELUtil.deleteAll(pathFile);
										
										StoreDownloadInfo.deleteDownloadInfo(""+bookInfo,context);
										
										dbClass.DeleteTotalPageCount(context, bookInfo);
										dbClass.DeleteDB(context, bookInfo);
										dbClass.DeleteBook(context, bookInfo,bean.getBookName());

									}
									
								}catch(Exception e){
									e.printStackTrace();
								}
								// The toast, count refresh and list update run even when the
								// deletion above threw, because the catch ends before them.
								Toast.makeText(context,context.getResources().getString(R.string.bookDelete), Toast.LENGTH_SHORT).show();
								Common.libraryTotalBookCount(context);

								notifyDataSetChanged();
								
								((MainActivity)context).updateLibraryList();	
								// The last-read row is removed by file_id built as id plus UserId,
								// for sideloaded books as well as downloaded ones.
								DBHelper lastReadHelper = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
								SQLiteDatabase db = lastReadHelper.getWritableDatabase();
								String fileid = bean.getBookid() + AELUtil.getPreference(context, "UserId", 0);
								db.delete("lastredbookDetails", "file_id=?", new String[] {fileid});
								lastReadHelper.close();
							}

						});

						builder.setNegativeButton(context.getResources().getString(R.string.no),null);
						builder.show();

					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				// The long press is consumed when the delete dialog is offered, so the row's click
				// listener does not also fire when the finger lifts.
				return bool || bean.getBookid().contains("sideload");
			}
		});

		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("", "EB LLA 377 onClick");

				// The bean is re-read by position because the shared field may belong to another
				// row by now.
				libraryBean = (LibraryBean) arrayLibraryBean.get(position);
				String path = libraryBean.getPath();

				File f = new File(path);
				
				String downloaderstatus = tvDownloadStatus.getText().toString();
				// Empty status text or a hidden download button marks the book as openable. Any
				// other state takes the download branch.
				if(downloaderstatus.equals("") || btnDownload.getVisibility()==View.INVISIBLE){

					String strBookId = libraryBean.getBookid();

					Common.storeRecentlyReadBook(context,libraryBean.getBookName() ,libraryBean.getFileType());
					
					AELUtil.setPreference(context, "booktitle", libraryBean.getBookName());

					// A sideloaded PDF opens in PDFReaderActivity here, while a row tap opens it
					// in LocalPDFReader. Sideloaded types other than pdf and epub do nothing.
					if(strBookId.contains("sideload")) {

						AELUtil.setPreference(context, "bookType","sideload");

						if(libraryBean.getFileType().equals("pdf")) {

							if(f.exists()) {
								
								Uri uri = Uri.parse(path);

								Intent pdfReaderIntent = new Intent(context,PDFReaderActivity.class);
								pdfReaderIntent.setAction(Intent.ACTION_VIEW);
								pdfReaderIntent.putExtra("bookid",libraryBean.getBookid());
								pdfReaderIntent.putExtra("bookname",libraryBean.getBookName());
								pdfReaderIntent.putExtra("localBook",true);
								pdfReaderIntent.putExtra("localPath",libraryBean.getPath());
								pdfReaderIntent.setData(uri);
								context.startActivity(pdfReaderIntent);
							}else{

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setMessage(context.getResources().getString(R.string.filenotfound))
										.setPositiveButton(context.getResources().getString(R.string.ok), null).show();

							}

						}else if(libraryBean.getFileType().equals("epub")) {

							ExtractePubAsyncTask extractePubAsyncTask = new ExtractePubAsyncTask(context, libraryBean);
							extractePubAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
						}

					}else{
						
						Log.d("", "uristring  "+libraryBean.getIsbn());
						
						// The ISBN, the thumbnail URL and a "cloud" type are stored in preferences
						// before the extraction task starts.
						AELUtil.setPreference(context, "BookIsbn", libraryBean.getIsbn());
						AELUtil.setPreference(context, "BookURL", libraryBean.getThumbnailUrl());
						AELUtil.setPreference(context, "bookType", "cloud");

						ExtractePubAsyncTask extractePubAsyncTask = new ExtractePubAsyncTask(context, libraryBean);
						extractePubAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					}
			

				}else{

					NetworkStatus obj = new NetworkStatus(context);
					// The id goes into DownloadIdList before the check starts, so repeated taps
					// during the check start nothing new. Filepathcheck or SyncAsynTask remove the
					// id when the book is refused, which lets a later tap try again.
					if(obj.getstatus()){
						if(!Common.DownloadIdList.contains(libraryBean.getBookid()))
						{
							AELUtil.log("The Download Id List comes here"+Common.DownloadIdList.contains(libraryBean.getBookid()));
							Common.DownloadIdList.add(libraryBean.getBookid());

							Filepathcheck filep = new Filepathcheck(context, libraryBean,tvDownloadStatus,btnDownload);
							filep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(R.string.unabletoconnect).setNeutralButton("ok",null).show();
					}


				}



			}
		});


		
			
						// The row tap repeats the download button's logic with two differences:
						// sideloaded PDFs open in LocalPDFReader, and non-sideloaded books with a
						// visible collection button open the collection screen.
						rel.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View arg0) {

								Log.v("", "LLA 450 position "+position);
								
								libraryBean = (LibraryBean) arrayLibraryBean.get(position);
								String path = libraryBean.getPath();

								File f = new File(path);
								
								String downloaderstatus = tvDownloadStatus.getText().toString();
								if(downloaderstatus.equals("") || btnDownload.getVisibility()==View.INVISIBLE){

									String strBookId = libraryBean.getBookid();

									Common.storeRecentlyReadBook(context,libraryBean.getBookName(),libraryBean.getFileType());
									
									AELUtil.setPreference(context, "booktitle",libraryBean.getBookName());
									
									if(strBookId.contains("sideload")) {

										AELUtil.setPreference(context, "bookType","sideload");

										if(libraryBean.getFileType().equals("pdf")) {

											if(f.exists()) {

												Uri uri = Uri.parse(path);

												Intent intentLocalPDFReader = new Intent(context,LocalPDFReader.class);
												intentLocalPDFReader.setAction(Intent.ACTION_VIEW);
												intentLocalPDFReader.putExtra("bookid", libraryBean.getBookid());
												intentLocalPDFReader.putExtra("bookname",libraryBean.getBookName());
												intentLocalPDFReader.putExtra("localBook",true);
												intentLocalPDFReader.putExtra("localPath",libraryBean.getPath());
												intentLocalPDFReader.setData(uri);
												context.startActivity(intentLocalPDFReader);

											}else{

												AlertDialog.Builder builder = new AlertDialog.Builder(context);
												builder.setMessage(context.getResources().getString(R.string.filenotfound))
														.setPositiveButton(context.getResources().getString(R.string.ok), null).show();

											}

										}else if(libraryBean.getFileType().equals("epub")) {

											ExtractePubAsyncTask extractePubAsyncTask = new ExtractePubAsyncTask(context, libraryBean);
											extractePubAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
										}
										
									}else{
										
										// This takes the collection path ahead of the cloud open,
										// since "unknown" downloaded books keep the collection
										// button visible and empty status text.
										if(btnCollection.getVisibility() == View.VISIBLE){
											
											Intent intent=new Intent(context,CollectionBooksActivity.class);
											AELUtil.setPreference(context, "BookIsbn", libraryBean.getIsbn());
											intent.putExtra("collection","collectionbooks");
											Common.collectionBookId=bookid;
											Common.collectionOrderId=orderId;
											context.startActivity(intent);
											
										}else{
										
											Log.d("", "uristring  "+libraryBean.getIsbn());
											
											AELUtil.setPreference(context, "BookIsbn", libraryBean.getIsbn());
											AELUtil.setPreference(context, "BookURL", libraryBean.getThumbnailUrl());
											AELUtil.setPreference(context, "bookType", "cloud");
											Log.i("","content 524 ");
											ExtractePubAsyncTask extractePubAsyncTask = new ExtractePubAsyncTask(context, libraryBean);
											extractePubAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										}
										
									}
							

								}else{

									NetworkStatus obj = new NetworkStatus(context);
									if(obj.getstatus()){
										if(!Common.DownloadIdList.contains(libraryBean.getBookid()))
										{
											AELUtil.log("The Download Id List comes here"+Common.DownloadIdList.contains(libraryBean.getBookid()));
											Common.DownloadIdList.add(libraryBean.getBookid());

											Filepathcheck filep = new Filepathcheck(context, libraryBean,tvDownloadStatus,btnDownload);
											filep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										}
									}else{
										AlertDialog.Builder builder = new AlertDialog.Builder(context);
										builder.setMessage(R.string.unabletoconnect).setNeutralButton("ok",null).show();
									}


								}
								
								
							}
						});

		return gv;
	}

	/**
	 * Checks that the remote file is large enough to be real before the book joins the download
	 * queue. The result is written to this task's own candownload field.
	 */
	public class Filepathcheck extends AsyncTask<Void,Void,Void>{

		String path;
		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask runs those in order, so the
		 * value is ready when it is read.
		 */
		boolean candownload;
		Context mContext;
		LibraryBean libraryBeanFile;
		CollectionBookBean collectionBookBean;
		TextView downloadingStatusView;
		Button downloadButtonView;
		String bookid;
		ProgressDialog pd;

		public Filepathcheck(Context context, LibraryBean bean,
				TextView downloadingStatus, Button downloadButton) {
			this.libraryBeanFile=bean;
			this.mContext=context;
			this.downloadingStatusView=downloadingStatus;
			this.downloadButtonView=downloadButton;	
		}

		public Filepathcheck(Context context, CollectionBookBean bean,
				TextView downloadingStatus, Button downloadButton) {
			this.collectionBookBean=bean;
			this.mContext=context;
			this.downloadingStatusView=downloadingStatus;
			this.downloadButtonView=downloadButton;	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// While the size check runs, a touch outside the dialog does not dismiss it.
			syncProgressDialog.setCanceledOnTouchOutside(false);
			syncProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			URLConnection urlConnection = null;
			try
			{
				path = libraryBeanFile.getPath();
				bookid = libraryBeanFile.getBookid();
				// The bean's path is opened as a URL. If the size is unknown, getContentLength
				// returns -1, which falls under the threshold and refuses the book. For example,
				// 3072 is refused and 3073 is accepted.
				URL url = new URL(path);
				Log.i("CommonStandard comes 10", "error 10");
				urlConnection = url.openConnection();
				urlConnection.connect();
				int lengthOfFile = urlConnection.getContentLength();
				AELUtil.log("The Path Of file " + path + " & lengthOfFile " + lengthOfFile);

				AELUtil.log("The Length of file in filepath check"+lengthOfFile);
				// A file this small is taken as not yet available
				if(lengthOfFile <= 3072){
					candownload = false;
					Common.DownloadIdList.remove(bookid);

					AELUtil.log("It comes for no file path");
				}
				else
				{
					candownload = true;
				}
			}catch(Exception e){

				// Any failure, including a network or IO error, refuses the book and removes the
				// id so a later tap can check it again.
				candownload = false;
				Common.DownloadIdList.remove(bookid);

				e.printStackTrace();
			}finally{
				// Only HTTP connections are disconnected. Other URLConnection types are left as
				// they are.
				if(urlConnection instanceof HttpURLConnection){
					((HttpURLConnection) urlConnection).disconnect();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				super.onPostExecute(result);

				if(candownload){

					// Once the size check passes, a "Free" show type is queued directly. Every
					// other show type, null included, goes to SyncAsynTask, which keeps the
					// progress dialog showing.
					if(libraryBeanFile.getBookShowType()!=null && libraryBeanFile.getBookShowType().equals("Free")){

						// LibraryBean equality decides duplicates here, so a bean already in the
						// list is not added twice. The download count is still incremented.
						if(!Common.arrayListDownloadedBooks.contains(libraryBeanFile)){
							Common.arrayListDownloadedBooks.add(libraryBeanFile);
						}

						Common.downloadCount ++;

						downloadingStatusView.setText(mContext.getResources().getString(R.string.downloading));
						
						downloadButtonView.setBackgroundResource(R.drawable.downloading_icon);

						((MainActivity)mContext).getShowingBooksCount().setVisibility(View.INVISIBLE);
						((MainActivity)mContext).getivSyncInfo().setVisibility(View.INVISIBLE);
						((MainActivity)mContext).getSyncInfo().setVisibility(View.INVISIBLE);

						((MainActivity)mContext).getPbDownload().setVisibility(View.VISIBLE);
						((MainActivity)mContext).getDownloadCount().setVisibility(View.VISIBLE);
						((MainActivity)mContext).getDownloadPercent().setVisibility(View.VISIBLE);

						((MainActivity)mContext).getDownloadCount().setText(mContext.getResources().getString(R.string.downloading) + " "+ Common.DownloadComplete + " "+mContext.getResources().getString(R.string.of)+" "+Common.arrayListDownloadedBooks.size()+ " "+ mContext.getResources().getString(R.string.books));

						// startDownloadProcess runs only when neither flag is set. Both flags are
						// then set, so later books only join arrayListDownloadedBooks.
						if(!Common.downloading){
							Common.downloading = !Common.downloading;

							if(!Common.progressing){

								Common.DownloadComplete ++;
								Common.progressing = !Common.progressing;
								((MainActivity)mContext).startDownloadProcess(mContext,LibraryListAdapter.this);

							}

						}
						// The dialog is dismissed only on this direct path. The sync path leaves
						// it open, and SyncAsynTask's onPreExecute shows it only if it is not
						// already showing.
						if(syncProgressDialog.isShowing()){
							syncProgressDialog.dismiss();
						}

					}else{
						new SyncAsynTask(mContext, libraryBeanFile,downloadingStatusView,downloadButtonView).execute();
					}
			}else{
						// A refused book gets an alert and the dialog is dismissed. Its id was
						// already removed from DownloadIdList in doInBackground.
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("Alert");
						builder.setMessage("Book will be available in short time.").setNeutralButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
	
								dialog.dismiss();
							}
						}).create().show();
						syncProgressDialog.dismiss();
			 }
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the service for download permission for one book. It runs a second request when the
	 * first reports status "0", and queues the book or reports the server's message depending on
	 * the final status.
	 */
	public class SyncAsynTask extends AsyncTask<Void,Void,Void>{

		/**
		 * The first holds the first service reply. The second holds the reply that onPostExecute
		 * parses, which is either the second call's reply or a copy of the first.
		 */
		String strJsonResponse1,strJsonResponse0;
		Context mContext;
		LibraryBean libraryBean;
		TextView downloadingStatusView;
		Button downloadButtonView;

		public SyncAsynTask(Context context, LibraryBean bean,TextView downloadingStatus, Button downloadButton) {
			this.libraryBean=bean;
			this.mContext=context;
			this.downloadingStatusView=downloadingStatus;
			this.downloadButtonView=downloadButton;
		}

		@Override
		protected void onPreExecute() {

			if(!syncProgressDialog.isShowing()){
				syncProgressDialog.show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String macAddress = AELUtil.getMacAddress(mContext);
			
			Log.d("mac", "soap mac Id "+macAddress);
			
			String model = Build.MANUFACTURER + Build.MODEL;
			// The reply nests JSON as strings: "Output" holds a JSON string whose "Result" holds
			// another, and that one carries "Status". If parsing throws here, strJsonResponse1
			// keeps its null value.
			strJsonResponse0=new LektzService(mContext).DownloadSyncProcess(libraryBean.getBookid(), libraryBean.getOrderId(), AELUtil.getPreference(mContext, "UserId", 0), macAddress, model, 0);
			try{
				
				JSONObject jsonobject =  new JSONObject(strJsonResponse0);
				String strOutput = jsonobject.getString("Output");
				JSONObject jsonobjectoutput =  new JSONObject(strOutput);
				String strResult = jsonobjectoutput.getString("Result");
				JSONObject jsonobjectResult =  new JSONObject(strResult);
				String status=jsonobjectResult.getString("Status");
				// Only status "0" triggers the second call, which passes 1 as the last argument
				// instead of 0. Any other status reuses the first reply.
				if (status.equals("0")) {
					strJsonResponse1=new LektzService(mContext).DownloadSyncProcess(libraryBean.getBookid(), libraryBean.getOrderId(), AELUtil.getPreference(mContext, "UserId", 0), macAddress, model, 1);
				}else{
					strJsonResponse1=strJsonResponse0;
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try{
				JSONObject jo=null;
				jo = new JSONObject(strJsonResponse1);
				String strOutput = jo.getString("Output");
				JSONObject jsonobjectoutput =  new JSONObject(strOutput);
				String strResult = jsonobjectoutput.getString("Result");
				JSONObject jsonobjectResult =  new JSONObject(strResult);
				String status=jsonobjectResult.getString("Status");
				// getString throws if "ErrorMessage" is missing, so a reply without it goes to the
				// catch even when its status is "1".
				String ErrorMessage=jsonobjectResult.getString("ErrorMessage");
				
				System.out.println("Sys LLA 446 "+status);
				
				// Status "1" queues the book exactly as the free path in Filepathcheck does, with
				// the same count text and flag handling.
				if (status.equalsIgnoreCase("1")) {

					if(!Common.arrayListDownloadedBooks.contains(libraryBean)){
						Common.arrayListDownloadedBooks.add(libraryBean);
					}

					Common.downloadCount ++;

					downloadingStatusView.setText(mContext.getResources().getString(R.string.downloading));
					
					downloadButtonView.setBackgroundResource(R.drawable.downloading_icon);

					((MainActivity)mContext).getShowingBooksCount().setVisibility(View.INVISIBLE);

					((MainActivity)mContext).getivSyncInfo().setVisibility(View.INVISIBLE);
					((MainActivity)mContext).getSyncInfo().setVisibility(View.INVISIBLE);
					((MainActivity)mContext).getPbDownload().setVisibility(View.VISIBLE);

					((MainActivity)mContext).getDownloadCount().setVisibility(View.VISIBLE);
					((MainActivity)mContext).getDownloadPercent().setVisibility(View.VISIBLE);

					((MainActivity)mContext).getDownloadCount().setText(mContext.getResources().getString(R.string.downloading) + " "+ Common.DownloadComplete + " "+mContext.getResources().getString(R.string.of)+" "+Common.arrayListDownloadedBooks.size() + " "+mContext.getResources().getString(R.string.books));

					if(!Common.downloading){
						Common.downloading = !Common.downloading;

						if(!Common.progressing){

							Common.DownloadComplete ++;
							Common.progressing = !Common.progressing;
							((MainActivity)mContext).startDownloadProcess(mContext,LibraryListAdapter.this);

						}

					}
					if(syncProgressDialog.isShowing()){
						syncProgressDialog.dismiss();
					}

				}else if(status.equalsIgnoreCase("4")){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Refund");
					builder.setMessage(ErrorMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					}).create().show();
					if(syncProgressDialog.isShowing()){
						syncProgressDialog.dismiss();
					}
					Common.DownloadIdList.remove(libraryBean.getBookid());

				}else if(status.equalsIgnoreCase("7")){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Refund");
					builder.setMessage(ErrorMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					}).create().show();
					if(syncProgressDialog.isShowing()){
						syncProgressDialog.dismiss();
					}
					Common.DownloadIdList.remove(libraryBean.getBookid());
				}
				else{

					// Any other status dismisses the dialog, drops the id and shows the server's
					// ErrorMessage.
					if(syncProgressDialog.isShowing()){
						syncProgressDialog.dismiss();
					}

					Common.DownloadIdList.remove(libraryBean.getBookid());

					AELUtil.showAlert(mContext, ErrorMessage);

				}

			}
			catch(Exception e){
				// On any parse or UI failure the dialog is dismissed and the id removed, so the
				// book can be tapped again.
				e.printStackTrace();
				if(syncProgressDialog.isShowing()){
					syncProgressDialog.dismiss();
				}
				Common.DownloadIdList.remove(libraryBean.getBookid());
			}

		}
	}
}
