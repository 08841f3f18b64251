/*
 * Parses the package file once, in the constructor, and keeps the result in plain fields that the
 * getters return. It scans every meta element in any namespace, so when a name repeats, the last
 * one wins. Each value stays "" when it is absent or when parsing fails.
 */
package com.minodex.lektz.external;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the encryption marks a book carries about itself; it decrypts nothing and holds no key.
 * The marks are the package file's &lt;meta name="aelid|aelpass|version|filetype"
 * content="..."/&gt; entries; getStatus is true when the package names an aelid.
 */
public class CheckEncryption {

	private boolean status = false;
	private String version = "";
	private String aelid = "";
	private String fileType = "";
	private String aelPass = "";

	public CheckEncryption(String opfPath) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			// The features must be set before newDocumentBuilder, because the factory's settings
			// only apply to builders made afterward.
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new File(opfPath));
			// The "*" wildcard matches a local name only when the factory is namespace-aware,
			// which is set above.
			NodeList meta = doc.getElementsByTagNameNS("*", "meta");
			for (int i = 0; i < meta.getLength(); i++) {
				Element element = (Element) meta.item(i);
				String name = element.getAttribute("name");
				// Names are compared case-insensitively, and contents are trimmed, so content="  "
				// is stored as "".
				String content = element.getAttribute("content").trim();
				if (name.equalsIgnoreCase("aelid")) {
					aelid = content;
				} else if (name.equalsIgnoreCase("aelpass")) {
					aelPass = content;
				} else if (name.equalsIgnoreCase("version")) {
					version = content;
				} else if (name.equalsIgnoreCase("filetype")) {
					fileType = content;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is set outside the try, so a parse failure leaves status false. An aelid holding
		// only spaces also gives false.
		status = aelid.length() != 0;
	}

	public boolean getStatus() {
		return status;
	}

	public String getVersion() {
		return version;
	}

	public String getAelid() {
		return aelid;
	}

	public String getFileType() {
		return fileType;
	}

	public String getAelPass() {
		return aelPass;
	}

	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				// A parser that rejects a feature skips it, and the others are still tried.
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		}
	}
}
