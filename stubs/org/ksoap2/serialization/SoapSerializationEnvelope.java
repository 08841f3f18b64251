/*
 * Small replacement for ksoap2's SoapSerializationEnvelope, written for this project. It writes a
 * SoapObject as the method element in its namespace with one child element per property, and
 * getResponse() hands back the reply wrapper's single child as ksoap2 does: a SoapPrimitive for
 * a simple value (its toString() is the text), a SoapObject for a complex one, a Vector when
 * there are several children, null when there are none.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        if (!(bodyOut instanceof SoapObject)) {
            super.writeBody(sb);
            return;
        }
        SoapObject request = (SoapObject) bodyOut;
        sb.append("<n0:").append(request.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
                .append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String prop = request.getPropertyName(i);
            Object value = request.getProperty(i);
            if (value == null) {
                sb.append('<').append(prop).append(" i:null=\"true\" />");
                continue;
            }
            String type;
            if (value instanceof Integer) {
                type = "d:int";
            } else if (value instanceof Long) {
                type = "d:long";
            } else if (value instanceof Boolean) {
                type = "d:boolean";
            } else {
                type = "d:string";
            }
            sb.append('<').append(prop).append(" i:type=\"").append(type).append("\">")
                    .append(escape(value.toString())).append("</").append(prop).append('>');
        }
        sb.append("</n0:").append(request.getName()).append('>');
    }

    public Object getResponse() throws IOException {
        if (!(bodyIn instanceof Element)) {
            return null;
        }
        List<Element> children = childElements((Element) bodyIn);
        if (children.isEmpty()) {
            return null;
        }
        if (children.size() == 1) {
            return toValue(children.get(0));
        }
        Vector<Object> all = new Vector<>();
        for (Element child : children) {
            all.add(toValue(child));
        }
        return all;
    }

    private static Object toValue(Element element) {
        List<Element> children = childElements(element);
        if (children.isEmpty()) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child : children) {
            object.addProperty(child.getLocalName(), toValue(child));
        }
        return object;
    }

    private static List<Element> childElements(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
