/*
 * Reads the version attribute of the first package element in an OPF file and exposes it through
 * getBookVersion.
 */
package com.minodex.lektz.audiovideo;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetEpubVersionDetails {
	
	String VName;
	public String getBookVersion(){ return VName; }
	public GetEpubVersionDetails(String strFile)
	{
		try{
		
		Document doc;
		File OpfFile= new File(strFile);
		DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
		// External entities and external DTD loading are switched off before the builder is
		// created, because the factory's settings apply only to builders made afterward. A parser
		// that does not know one of these feature names simply skips it.
		disableFeature(dbf2, "http://xml.org/sax/features/external-general-entities");
		disableFeature(dbf2, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(dbf2, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		dbf2.setExpandEntityReferences(false);
		DocumentBuilder db2 = dbf2.newDocumentBuilder();
		doc =   db2.parse(OpfFile);
		
		doc.getDocumentElement().normalize();
		NodeList nodeLst1 = doc.getElementsByTagName("package");
		
		if(nodeLst1.item(0)  != null)
		{
		Element Euns = (Element)nodeLst1.item(0);
		VName=Euns.getAttribute("version");
				
		}
		else
		{
			// A package element without a version attribute gives the empty string, and a parse
			// failure leaves VName null.
			VName="Not Specified";
		}
		
	}
	catch (Exception e) {
	
		e.printStackTrace();
	}
	
		
	}
	
	private static void disableFeature(DocumentBuilderFactory factory, String feature)
	{
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
	

}
