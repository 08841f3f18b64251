package com.minodex.lektz.external;

import com.minodex.lektz.util.Common;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a SCORM imsmanifest.xml into the shared Common collections:
 * <ul>
 * <li>Common.arrayListItems: the identifierref of each organization item, in document order;</li>
 * <li>Common.hsmap: resource identifier to its href;</li>
 * <li>Common.parameter: identifierref to the item's parameters, for items that have them.</li>
 * </ul>
 * Entries are added to what the collections already hold; callers clear them first.
 */
public class XmlParser {

	public void parse(FileInputStream inputStream) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream);
			doc.getDocumentElement().normalize();

			NodeList items = doc.getElementsByTagNameNS("*", "item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				String identifierRef = item.getAttribute("identifierref");
				// Items without a reference only group other items.
				if (identifierRef.length() == 0) {
					continue;
				}
				Common.arrayListItems.add(identifierRef);
				String parameters = item.getAttribute("parameters");
				if (parameters.length() != 0) {
					Common.parameter.put(identifierRef, parameters);
				}
			}

			NodeList resources = doc.getElementsByTagNameNS("*", "resource");
			for (int i = 0; i < resources.getLength(); i++) {
				Element resource = (Element) resources.item(i);
				String identifier = resource.getAttribute("identifier");
				String href = resource.getAttribute("href");
				if (identifier.length() != 0 && href.length() != 0) {
					Common.hsmap.put(identifier, href);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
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
