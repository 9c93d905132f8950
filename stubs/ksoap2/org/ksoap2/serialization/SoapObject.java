/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves. It holds only the
 * members this app calls, written from those calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A SOAP method call: its namespace, its name and its parameters in the order they were added. */
public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    /** The method element of the request body, one child element per parameter. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<" + name + " xmlns=\"" + escape(namespace) + "\">");
        for (PropertyInfo p : properties) {
            xml.append('<').append(p.name).append('>');
            if (p.value != null) {
                xml.append(escape(String.valueOf(p.value)));
            }
            xml.append("</").append(p.name).append('>');
        }
        return xml.append("</").append(name).append('>').toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** For example "CheckHome_2054{cid=7; mid=101; }". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name + "{");
        for (PropertyInfo p : properties) {
            text.append(p.name).append('=').append(p.value).append("; ");
        }
        return text.append('}').toString();
    }
}
