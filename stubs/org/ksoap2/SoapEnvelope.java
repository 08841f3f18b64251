/*
 * Small replacement for ksoap2's SoapEnvelope, written for this project. It holds only what
 * LektzService uses: the version constant, the outgoing body, and the parsed incoming body.
 * Writing the request and reading the reply are done here with javax.xml DOM.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public int version;
    /** The object sent in the request body. */
    public Object bodyOut;
    /** The first element of the reply body, as a DOM element, after a call. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The complete SOAP 1.1 request document. */
    public String createRequestXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header />");
        sb.append("<v:Body>");
        writeBody(sb);
        sb.append("</v:Body>");
        sb.append("</v:Envelope>");
        return sb.toString();
    }

    /** Writes bodyOut; SoapSerializationEnvelope knows how to write a SoapObject. */
    protected void writeBody(StringBuilder sb) {
        if (bodyOut != null) {
            sb.append(escape(bodyOut.toString()));
        }
    }

    /**
     * Reads a reply document and keeps the first element inside its Body in bodyIn. A SOAP Fault
     * becomes an IOException carrying the fault string.
     */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlPullParserException("Unreadable SOAP reply: " + e.getMessage());
        }
        Element envelope = doc.getDocumentElement();
        if (envelope == null || !"Envelope".equals(envelope.getLocalName())) {
            throw new XmlPullParserException("No SOAP Envelope in the reply");
        }
        Element body = firstChildElement(envelope, "Body");
        if (body == null) {
            throw new XmlPullParserException("No SOAP Body in the reply");
        }
        Element first = firstChildElement(body, null);
        if (first != null && "Fault".equals(first.getLocalName())) {
            Element faultString = firstChildElement(first, "faultstring");
            throw new IOException("SOAP fault: " + (faultString == null ? "" : faultString.getTextContent()));
        }
        bodyIn = first;
    }

    protected static Element firstChildElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
