package com.minodex.lektz.extractor;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a package file once, in the constructor, for the book's title, its first author and the
 * absolute path of its cover image. Each getter returns "" when the value is absent or the file
 * cannot be parsed.
 */
public class AttributeValue {

	String title = "";
	String author = "";
	String imagePath = "";

	public AttributeValue(String filename) {
		try {
			File fXmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();

			title = firstText(doc, "dc:title", "title");
			author = firstText(doc, "dc:creator", "creator");

			NodeList item = doc.getElementsByTagName("item");
			if (item.getLength() == 0) {
				item = doc.getElementsByTagName("opf:item");
			}
			NodeList meta = doc.getElementsByTagName("meta");
			if (meta.getLength() == 0) {
				meta = doc.getElementsByTagName("opf:meta");
			}

			// EPUB 2 names the cover item through <meta name="cover" content="item id">.
			String coverId = "";
			for (int temp = 0; temp < meta.getLength(); temp++) {
				Element element = (Element) meta.item(temp);
				if (element.getAttribute("name").equalsIgnoreCase("cover")) {
					coverId = element.getAttribute("content");
					break;
				}
			}

			String coverHref = "";
			if (coverId.length() != 0) {
				for (int temp = 0; temp < item.getLength(); temp++) {
					Element element = (Element) item.item(temp);
					if (element.getAttribute("id").equals(coverId)) {
						coverHref = element.getAttribute("href");
						break;
					}
				}
			}
			// EPUB 3 marks it with properties="cover-image".
			if (coverHref.length() == 0) {
				for (int temp = 0; temp < item.getLength(); temp++) {
					Element element = (Element) item.item(temp);
					if ((" " + element.getAttribute("properties") + " ").contains(" cover-image ")) {
						coverHref = element.getAttribute("href");
						break;
					}
				}
			}
			// Otherwise the first image whose id mentions "cover".
			if (coverHref.length() == 0) {
				for (int temp = 0; temp < item.getLength(); temp++) {
					Element element = (Element) item.item(temp);
					if (element.getAttribute("id").toLowerCase().contains("cover")
							&& element.getAttribute("media-type").startsWith("image/")) {
						coverHref = element.getAttribute("href");
						break;
					}
				}
			}

			// The href is relative to the package file's folder and is kept as written, so it
			// may hold "%20" or "\".
			if (coverHref.length() != 0) {
				imagePath = fXmlFile.getParent() + "/" + coverHref;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Trimmed text of the first element named tag, or of altTag when no tag element exists.
	 */
	private static String firstText(Document doc, String tag, String altTag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			nodes = doc.getElementsByTagName(altTag);
		}
		if (nodes.getLength() != 0 && nodes.item(0).getTextContent() != null) {
			return nodes.item(0).getTextContent().trim();
		}
		return "";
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
