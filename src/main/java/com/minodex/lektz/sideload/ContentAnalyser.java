/*
 * Records whether the book unpacked at the folder stored under commonepubpath is encrypted, by
 * writing the result to shared preferences. Each constructor does the whole job. It finds the OPF
 * file through the book's META-INF/container.xml and passes that path to CheckEncryption. It then
 * writes either drm true with version, aelid, filetype and aelpass, or drm false with those four
 * cleared. The two constructors differ only in which preferences file they use and in whether
 * failures are printed.
 */
package com.minodex.lektz.sideload;

import android.content.Context;
import android.content.SharedPreferences;

import com.minodex.lektz.external.CheckEncryption;
import com.minodex.lektz.extractor.TitleFileFinder;
import com.minodex.lektz.util.AELUtil;

import java.io.File;

public class ContentAnalyser 
{
	private SharedPreferences spCommon;
	private SharedPreferences.Editor editor;
	private String opfPath;
	/**
	 * Uses the lektz preferences file, so the aelid written here is the one AELUtil.getHTMLContent
	 * reads before deciding to decrypt a page.
	 */
	public  ContentAnalyser(Context ctx)
	{
		try{					
			spCommon=AELUtil.getSharedPrefrenceInstance(ctx);
			
			String path=spCommon.getString("commonepubpath", "");
			File fe=new File(path);
			fe.toString();
			
			// For a book folder /sdcard/books/b1, the container looked up is
			// /sdcard/books/b1/META-INF/container.xml.
			TitleFileFinder fileFinder=new TitleFileFinder(fe.toString(), fe+"/META-INF/container.xml");
			
			opfPath=fileFinder.getOPF();
			opfPath=opfPath.replace("\\", "/");
		
			String ncxPath=fileFinder.getNCX();

			ncxPath=ncxPath.replace("\\", "/");
		
		CheckEncryption checkEncryption = new CheckEncryption(opfPath);
		
			boolean shouldDecrypt = checkEncryption.getStatus();

					// Each put is committed on its own. If any earlier step throws, no write runs
					// and the values from the previously analysed book stay.
					if (shouldDecrypt) {
						editor=spCommon.edit();
						editor.putBoolean("drm", true).commit();
						editor.putString("version", checkEncryption.getVersion()).commit();
						editor.putString("aelid", checkEncryption.getAelid()).commit();
						editor.putString("filetype", checkEncryption.getFileType()).commit();
						editor.putString("aelpass", checkEncryption.getAelPass()).commit();
					}	
					else 
					{
						editor=spCommon.edit();
						editor.putBoolean("drm", false).commit();
						editor.putString("aelid", "").commit();
						editor.putString("version", "").commit();
						editor.putString("filetype", "").commit();
						editor.putString("aelpass", "").commit();
					}			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Same steps against the commonVariables file, which the AELUtil helpers do not read, and
	 * exceptions are swallowed silently.
	 */
	public  ContentAnalyser(Context ctx, int a)
	{
		try{					
			spCommon=ctx.getSharedPreferences("commonVariables",Context.MODE_PRIVATE);
			
			String path=spCommon.getString("commonepubpath", "");
			File fe=new File(path);
			fe.toString();
			
			TitleFileFinder fileFinder=new TitleFileFinder(fe.toString(), fe.toString()+"/META-INF/container.xml");
			
			opfPath=fileFinder.getOPF();
			opfPath=opfPath.replace("\\", "/");
		
			String ncxPath=fileFinder.getNCX();

			ncxPath=ncxPath.replace("\\", "/");
		
		CheckEncryption checkEncryption = new CheckEncryption(opfPath);
		
			boolean shouldDecrypt = checkEncryption.getStatus();

					if (shouldDecrypt) {
						editor=spCommon.edit();
						editor.putBoolean("drm", true).commit();
						editor.putString("version", checkEncryption.getVersion()).commit();
						editor.putString("aelid", checkEncryption.getAelid()).commit();
						editor.putString("filetype", checkEncryption.getFileType()).commit();
						editor.putString("aelpass", checkEncryption.getAelPass()).commit();
					}	
					else 
					{
						editor=spCommon.edit();
						editor.putBoolean("drm", false).commit();
						editor.putString("aelid", "").commit();
						editor.putString("version", "").commit();
						editor.putString("filetype", "").commit();
						editor.putString("aelpass", "").commit();
					}			
		}
		catch(Exception ex)
		{
		}
	}

}
