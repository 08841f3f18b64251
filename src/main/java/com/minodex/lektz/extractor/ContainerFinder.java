package com.minodex.lektz.extractor;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads META-INF/container.xml and returns the full-path of its first rootfile, the package
 * file's path relative to the book folder. The result stays in opfName between calls.
 */
public class ContainerFinder {

	String opfName = "";

	public String getFileName(String filename) {
		try {
			File fXmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			doc.getDocumentElement().normalize();
			NodeList rootfile = doc.getElementsByTagName("rootfile");
			// The tag name is matched literally, so a prefixed form is tried only when no plain
			// "rootfile" element exists.
			if (rootfile.getLength() == 0) {
				rootfile = doc.getElementsByTagName("container:rootfile");
			}

			for (int temp = 0; temp < rootfile.getLength(); temp++) {
				Element element = (Element) rootfile.item(temp);
				if (element.getAttribute("full-path").length() != 0) {
					opfName = element.getAttribute("full-path");
					return opfName;
				}
			}
		} catch (Exception e) {
			// On any failure the earlier opfName is returned, which is "" on first use.
			e.printStackTrace();
		}

		return opfName;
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
