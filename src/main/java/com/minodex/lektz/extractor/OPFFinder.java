/*
 * Parses an XML package file and returns the href of the first item that looks like a
 * table-of-contents entry, or an empty string when nothing matches or parsing fails. getFileName
 * reads every item element, falling back to opf:item tags when a prefixed document has none, and
 * tests the items in document order. disableExternalEntities turns off external entity and DTD
 * loading before the parser is built.
 */
package com.minodex.lektz.extractor;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OPFFinder {

	/**
	 * This is only set on a match and is kept between calls, so a later call on the same object
	 * that finds nothing returns the earlier href.
	 */
	String opfName = "";

	public String getFileName(String filename) {
		try {
			File fXmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			doc.getDocumentElement().normalize();
			NodeList item = doc.getElementsByTagName("item");
			if (item.getLength() == 0) {
				item = doc.getElementsByTagName("opf:item");
			}

			for (int temp = 0; temp < item.getLength(); temp++) {

				Element element = (Element) item.item(temp);

				// All six tests run on one item before the next item is checked, so an earlier
				// item matching any of them wins. For example, an item with id nav listed before
				// the item with id ncx is the one returned.
				if (element.getAttribute("id").equals("ncx")) {
					opfName = element.getAttribute("href");
					return opfName;
				} else if (element.getAttribute("id").equals("toc")) {
					opfName = element.getAttribute("href");
					return opfName;
				} else if (element.getAttribute("id").equals("nav")) {
					opfName = element.getAttribute("href");
					return opfName;
				} else if (element.getAttribute("media-type").equals("application/x-dtbncx+xml")) {
					opfName = element.getAttribute("href");
					return opfName;
				} else if (element.getAttribute("media-type").equals("text/xml")) {
					opfName = element.getAttribute("href");
					return opfName;
				} else if (element.getAttribute("media-type").equals("text")) {
					opfName = element.getAttribute("href");
					return opfName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return opfName;
	}

	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			// Each feature is set on its own, so a parser that rejects one still gets the others.
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		}
	}
}
