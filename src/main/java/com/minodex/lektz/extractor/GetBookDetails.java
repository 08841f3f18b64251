package com.minodex.lektz.extractor;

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
			Document doc = AttributeValue.parse(filename);

			publisher = AttributeValue.firstText(doc, "dc:publisher", "publisher");
			language = AttributeValue.firstText(doc, "dc:language", "language");
			date = AttributeValue.firstText(doc, "dc:date", "date");
			identifier = AttributeValue.firstText(doc, "dc:identifier", "identifier");
			description = AttributeValue.firstText(doc, "dc:description", "description");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
