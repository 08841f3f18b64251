/*
 * Builds TocBean entries, each holding a label, a target path and a nesting level, from a
 * table-of-contents file. HTML inputs go to epub3_TOC with an empty prefix. Other inputs are read
 * as XML whose navMap holds nested navPoint elements; recursive(Node,int) walks these and hands
 * each navPoint to parseNode. Any failure, including a missing navMap, is printed and leaves
 * content as built so far.
 */
package com.minodex.lektz.extractor;

import com.minodex.lektz.bean.TocBean;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TocReader  {
	Vector<TocBean> content  = new Vector<TocBean>();
	String fileName;
	String title;
	Document doc ;


	public TocReader(String input) {

		try {

			// For Epub-3 Navgation document xhtml file

			if (input.endsWith(".xhtml") || input.endsWith(".html") || input.endsWith(".htm")) {

				// The document is parsed here as well, but the entries come from epub3_TOC, which
				// reads the file again.
				File fXmlFile = new File(input);
				fileName=input;
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				disableExternalEntities(dbFactory);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				doc = dBuilder.parse(fXmlFile);

				doc.getDocumentElement().normalize();

				content = new epub3_TOC().getContent(input,"");

			} else {

				File fXmlFile = new File(input);
				fileName=input;
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				disableExternalEntities(dbFactory);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				doc = dBuilder.parse(fXmlFile);
				doc.getDocumentElement().normalize();

				Node traverser = doc.getElementsByTagName("navMap").item(0);

				if (traverser.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) traverser;

					NodeList nList = traverser.getChildNodes();
					// Top-level navPoints are recorded at level 0. Recursing into each child with
					// level 1 records its nested navPoints at 1, theirs at 2, and so on.
					for (int i = 0; i < nList.getLength(); i++) {
						Node temp = nList.item(i);

						if ((temp.getNodeName()).equals("navPoint")) {
							parseNode(temp,0);

						}
						if (temp.hasChildNodes()) {
							recursive(temp,1);
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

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

	/**
	 * Records each navPoint child at the given level and recurses with level+1 into every child
	 * that has children. As a result, navPoints nested directly inside one another differ by one
	 * level.
	 */
	public void recursive( Node temp,int level) {

		NodeList nList = temp.getChildNodes();
		for (int i = 0; i < nList.getLength(); i++) {

			if ((nList.item(i).getNodeName()).equals("navPoint")) {
				parseNode(nList.item(i),level);
			}
			if (nList.item(i).hasChildNodes()) {
				recursive(nList.item(i),level+1);

			}

		}

	}


	public void parseNode(Node nNode,int level){

		Element eElement = (Element) nNode;
		TocBean msg=new TocBean();
		msg.setKey(getTagValue("text", eElement));
		// The target joins the TOC file's folder, a backslash and the content src. For example,
		// /b/OEBPS/toc.ncx with src ch1.html gives /b/OEBPS\ch1.html.
		msg.setValue(new File(fileName).getParent()+"\\"+getAttributeValue("content", eElement));
		msg.setLevel(level);
		content.add(msg);

	}

	/**
	 * Returns the value of the first child node of the first descendant named sTag. Because
	 * getElementsByTagName searches all descendants, for a navPoint this is the first text element
	 * in document order.
	 */
	public String getTagValue(String sTag, Element eElement) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();

		Node nValue = nlList.item(0);

		return nValue.getNodeValue();
	}


	/**
	 * sTag names the element, while the attribute read is always src.
	 */
	public String getAttributeValue(String sTag, Element eElement) {

		Node item2 = eElement.getElementsByTagName(sTag).item(0);
		NamedNodeMap ainame = item2.getAttributes();
		return ainame.getNamedItem("src").getNodeValue();
	}

	public void dislpayOutput(){
		Enumeration<TocBean> e1 = content.elements();
		TocBean msg;
		while(e1.hasMoreElements()){
			msg=e1.nextElement();

		}
	}

	/**
	 * @return the content
	 */
	public Vector getContent() {
		// Returns the live vector, not a copy.
		return content;
	}

	public Vector<TocBean> recursive( Node temp,  Vector<TocBean> content, String name) {

		if(temp.hasChildNodes()){
			NodeList nList = temp.getChildNodes();
			for (int i = 0; i < nList.getLength(); i++) {

				if((!(nList.item(i).getNodeName()).equals("a"))){

					if(nList.item(i).hasChildNodes()){
						if(name.equalsIgnoreCase("ol")) name="li";
						else if(name.equalsIgnoreCase("li")) name="a";
						content = recursive(nList.item(i),content,name);
					}
				}

			}

		}
		return content;
	}

}
