/*
 * Parses a chapter XHTML file from disk and stores each audio source it finds as a row in
 * audiocontentdetails. The constructor does all the work: each audio element gives one row per
 * nested source element, or one row from its own src when it has none. AudioSrcName keeps the last
 * src for getAudioPaths. A parse or I/O failure is printed and ends the scan, and rows already
 * inserted stay in place.
 */
package com.minodex.lektz.audiovideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.util.AELUtil;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetEpubAudioPathDetails {
	
	DBHelper dbh ;
	Document doc;
	public String AudioSrcName;
	public GetEpubAudioPathDetails(){}
	
	public String getAudioPaths(){ return AudioSrcName;	}
	
	public GetEpubAudioPathDetails( Context context,String strFilePath, String chapterName,String bookTittle,String epubName,int book_id,String FileName)
	{
		dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);	
		try{
		
		File chapterFile= new File(strFilePath);
		

		DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
		dbf2.setExpandEntityReferences(false);
		DocumentBuilder db2 = dbf2.newDocumentBuilder();
		// Entity expansion is turned off and the resolver is set before parse, so both apply to
		// this document.
		db2.setEntityResolver(AELUtil.NO_EXTERNAL_ENTITIES);
		doc =   db2.parse(chapterFile);
		doc.getDocumentElement().normalize();
		NodeList parentNode = doc.getElementsByTagName("audio");
		if(parentNode.getLength() != 0)
		{
			
			for(int h=0;h<parentNode.getLength();h++)
			{	
				Element childParentElement = (Element) parentNode.item(h);
				// getElementsByTagName searches all descendants, so source elements nested deeper
				// inside the audio element count too.
				NodeList childNode = childParentElement .getElementsByTagName("source");
		
			if(childNode.getLength() !=0)
			{

		        for (int j=0;j<childNode.getLength();j++)
					
					{
		        	Element childElement = (Element) childNode.item(j);
					AudioSrcName = childElement.getAttribute("src");	
					String bookName=bookTittle;
					String taleName=epubName;
					int Book_ID=book_id;
					String Audio1=AudioSrcName.toString();
					String Audio2=FileName;
					// The index is the 1-based position of the audio element and is shared by all
					// its sources. For example, the third audio element (h = 2) with two sources
					// gives two rows with index 3.
					int AudioIndex=h+1;
					
					inserttoDB(bookName,taleName,chapterName,Book_ID,Audio1,Audio2,AudioIndex);
					
					}
		        
			}
			else
			{
				// no <source> children: take the src of this audio element
				int bb=h;
				// Runs exactly once with i = h, so bb becomes h + 1, the same index the source
				// branch uses.
				for(int i = h; i <= h; i++)
				{
					Element element = (Element) parentNode.item(i);
					AudioSrcName = element.getAttribute("src");	
					String bookName=bookTittle;
					String taleName=epubName;
					int Book_ID=book_id;
					String Audio1=AudioSrcName.toString();
					String Audio2=FileName;
					int AudioIndex=bb=bb+1;
					
					inserttoDB(bookName,taleName,chapterName,Book_ID,Audio1,Audio2,AudioIndex);
						
			    }
		
			}
			
			}
		}
	}
	catch (Exception e) {
	
		e.printStackTrace();
	}
		
	}

public void inserttoDB(String bookName, String taleName, String chapterName, int Book_ID, String Audio1, String Audio2,int AudioIndex)
{
	SQLiteDatabase sql = dbh.getWritableDatabase();
	try
	{
		ContentValues values = new ContentValues();
		
		values.put("book_id",bookName);
		values.put("filename",taleName);
		values.put("chaptername",Audio2);
		values.put("audionumber",Book_ID);
		values.put("audiopathdetails",Audio1);
		values.put("audiocount",AudioIndex);
			
		sql.insert("audiocontentdetails",null,values);
		sql.close();
		
	}
	catch (Exception e)
   {
		e.printStackTrace();
	}
}


}
