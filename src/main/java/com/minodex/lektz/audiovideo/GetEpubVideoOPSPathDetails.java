/*
 * Stores one row linking a book and file name to an OPS path in videopathopsdetails. The row is
 * written as soon as the four-argument constructor runs.
 */
package com.minodex.lektz.audiovideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;

public class GetEpubVideoOPSPathDetails {
	
	DBHelper dbh ;
	
	public GetEpubVideoOPSPathDetails(){}
	
	public GetEpubVideoOPSPathDetails( Context context, String bookTittle,String epubName,String Opsfile)
	{
		
		dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);		
		inserttoDB(bookTittle,epubName,Opsfile);
	
	}	

public void inserttoDB(String bookName, String taleName, String Opsfile)
{
	// Opening the database sits outside the try, so a failure there reaches the constructor's
	// caller. Insert errors, by contrast, are logged.
	SQLiteDatabase sql = dbh.getWritableDatabase();
	try
	{
		ContentValues values = new ContentValues();
		
		values.put("book_id",bookName);
		values.put("filename",taleName);
		values.put("opspath",Opsfile);
		
		
		sql.insert("videopathopsdetails",null,values);
		sql.close();
		
	}
	catch (Exception e) 
   {
		Log.e("GetEpubVideoOPSPathDetails", "Failed to insert OPS path details", e);
	}
	}
}
