/*
 * Parses chapter markup passed as a string and stores a row in imagecontentdetails for each img
 * element. Each row holds its src, class, alt, poster and align attributes plus a 1-based index.
 * The book id arrives as an int and is stored as one, and imgNumber goes to the imgnumber column.
 * The public fields keep the last image's attributes, and a parse failure is printed and stops the
 * scan.
 */
package com.minodex.lektz.audiovideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.LektzDB;
import com.minodex.lektz.util.AELUtil;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetEpubImagePathDetailsLogin {
	
	DBHelper dbh ;
	Document doc;
	
	public String imgScrName,imgClassScrName,imgAltScrName,imgPosterScrName,imgAlign;
	
	public GetEpubImagePathDetailsLogin(){}
	
	public GetEpubImagePathDetailsLogin( Context context,String strFilePath, String chapterName,int bookId,String epubName,int imgNumber,String FileName)
	{
		dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);		
		try{
		// strFilePath holds the chapter content itself, not a path
		DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
		dbf2.setExpandEntityReferences(false);
		DocumentBuilder db2 = dbf2.newDocumentBuilder();
		db2.setEntityResolver(AELUtil.NO_EXTERNAL_ENTITIES);
		// The string is turned into UTF-8 bytes, and the parser decodes them by the document's own
		// declaration. The markup must therefore be UTF-8 or declare no encoding.
		doc = db2.parse(new ByteArrayInputStream(strFilePath.getBytes("UTF-8")));
		
		doc.getDocumentElement().normalize();
		NodeList nodeLst = doc.getElementsByTagName("img");
		if(nodeLst.getLength()!= 0)
		{
		for(int s =0; s<nodeLst.getLength(); s++)
		{
    	 Element element = (Element) nodeLst.item(s);
        imgScrName = element.getAttribute("src");
    	imgClassScrName = element.getAttribute("class");
    	imgAltScrName = element.getAttribute("alt");
    	imgPosterScrName = element.getAttribute("poster");
    	imgAlign = element.getAttribute("align");
    	
		String taleName=epubName;
		int Book_ID=imgNumber;
		String img1 = imgScrName.toString();
		String img2 = imgClassScrName.toString();
		String img3 = imgAltScrName.toString();
		String img4 = imgPosterScrName.toString();
		String img5 = imgAlign;
		String img6 = FileName;
		// Images are numbered from 1 in document order, so three img elements give rows with 1, 2
		// and 3.
		int imgIndex = s+1;
		
		inserttoDB(bookId,taleName,chapterName,Book_ID,img1,img2,img3,img4,img5,img6,imgIndex);
		}
		}
		
	}
	catch (Exception e) {
	
		e.printStackTrace();
	}
	
	
	}
	
public void inserttoDB(int book_id, String taleName, String bookTittle, int Book_ID, String img1, String img2,String img3,String img4,String img5,String img6,int imgIndex)
{
	// Each row opens the database and closes it after the insert, so no handle is held between
	// images.
	SQLiteDatabase sql = dbh.getWritableDatabase();
	try
	{
		ContentValues values = new ContentValues();
		
		values.put("book_id",book_id);
		values.put("filename",taleName);
		values.put("chaptername",img6);
		values.put("imgnumber",Book_ID);
		values.put("imgpathdetails",img1);
		values.put("classpathdetails",img2);
		values.put("altpathdetails",img3);
		values.put("posterpathdetails",img4);
		values.put("alignment",img5);
		values.put("imgcount",imgIndex);		
		sql.insert("imagecontentdetails",null,values);
		sql.close();
		
	}
	catch (Exception e) 
   {
		e.printStackTrace();
	}
	}
}
