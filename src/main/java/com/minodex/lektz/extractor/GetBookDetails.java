package com.minodex.lektz.extractor;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Reads the descriptive metadata of a package file in the constructor: publisher, language,
 * publication date, identifier and description. A value that is absent, or a file that cannot be
 * parsed, leaves "".
 */
public class GetBookDetails {

	String publisher = "";
	String language = "";
	String date = "";
	String identifier = "";
	String description = "";

	public GetBookDetails(String filename) {
		try {
			File fXmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();

			publisher = AttributeValue.firstText(doc, "dc:publisher", "publisher");
			language = AttributeValue.firstText(doc, "dc:language", "language");
			date = AttributeValue.firstText(doc, "dc:date", "date");
			identifier = AttributeValue.firstText(doc, "dc:identifier", "identifier");
			description = AttributeValue.firstText(doc, "dc:description", "description");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns off external entity and external DTD loading. A parser that rejects a feature throws;
	 * that feature is skipped and the rest are still applied.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		}
	}
}
