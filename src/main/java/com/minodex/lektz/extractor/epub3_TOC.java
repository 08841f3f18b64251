/*
 * Reads an EPUB 3 navigation document and returns a TocBean for every link inside each nav element
 * whose id or epub:type is toc. getContent parses the file, recursive walks the nav subtree, and
 * parseNode turns each a element into a bean; the working vector is passed in and returned through
 * these calls. The fields hold state for one getContent call at a time, and dispose drops the
 * references afterwards.
 */
package com.minodex.lektz.extractor;

import com.minodex.lektz.bean.TocBean;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class epub3_TOC {
	private DocumentBuilderFactory dbFactory;
	private DocumentBuilder dBuilder;
	private Document doc;
	private String fName;
	private Vector<TocBean> tocBeans;
	private String attrr;
	private String nav;

	public Vector<TocBean> getContent(String fname, String navv) {
		this.fName = fname;
		this.nav = navv;
		// Keeps the prefix up to and including the last slash, so OEBPS/nav.xhtml gives OEBPS/.
		// With no slash, as for an empty string, the prefix is empty.
		this.nav = nav.substring(0,nav.lastIndexOf("/")+1);
		tocBeans = new Vector<TocBean>();

		try {
			// A path ending in the text null, or a file that does not exist, yields an empty
			// vector.
			if (!fName.endsWith("null")) {
				File fXmlFile = new File(fName);
				if(!fXmlFile.exists()){
					System.out.println("NOtExists");
					return tocBeans;
				}
				dbFactory = DocumentBuilderFactory.newInstance();
				disableExternalEntities(dbFactory);
				dBuilder = dbFactory.newDocumentBuilder();
				doc = dBuilder.parse(fXmlFile);
				doc.getDocumentElement().normalize();
				NodeList navPoints = doc.getElementsByTagName("nav");

				for (int i = 0; i < navPoints.getLength(); i++) {

					Node item = navPoints.item(i);
					Element elem = (Element) item;

					if (elem.getAttribute("id").equalsIgnoreCase("toc")
							|| elem.getAttribute("epub:type").equalsIgnoreCase("toc")) {

						if (item.getNodeName() == "a") {
							tocBeans = parseNode(item, tocBeans,0);
						}
						if (item.hasChildNodes()) {
							tocBeans = recursive(item, tocBeans,"ol",0);

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tocBeans;
	}

	/**
	 * Each descent into a non-link child adds one level. A link in nav > ol > li > a is recorded
	 * at level 2, and one inside a nested ol > li is recorded at 4. Whitespace text nodes have no
	 * children and are skipped.
	 */
	public Vector<TocBean> recursive(Node item, Vector<TocBean> content, String tagName, int level) {
		if (item.hasChildNodes()) {
			NodeList nList = item.getChildNodes();
			for (int i = 0; i < nList.getLength(); i++) {

				if ((nList.item(i).getNodeName()).equals("a")) {
					content = parseNode(nList.item(i), content,level);
				} else {
					if (nList.item(i).hasChildNodes()) {

						if (tagName.equalsIgnoreCase("ol"))
							tagName = "li";
						else if (tagName.equalsIgnoreCase("li"))
							tagName = "a";

						content = recursive(nList.item(i), content, tagName,level+1);
					}
				}

			}
		}
		return content;
	}

	public Vector<TocBean> parseNode(Node nNode, Vector<TocBean> content, int level) {
		Element eElement = (Element) nNode;
		TocBean msg = new TocBean();
		
		// Line breaks in the link text become spaces, so a label split across lines reads as one
		// line.
		msg.setKey(eElement.getTextContent().replaceAll("\n", " "));

		attrr = eElement.getAttribute("href");

		// The href keeps its "../" steps and is resolved against the nav file's folder.
		attrr = nav + attrr;

		msg.setValue(new File(fName).getParent()+"\\"+attrr);
		msg.setLevel(level);
		content.addElement(msg);
		return content;
	}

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

	public void dispose() {
		tocBeans = null;
		dbFactory = null;
		dBuilder = null;
		doc = null;
	}
}
