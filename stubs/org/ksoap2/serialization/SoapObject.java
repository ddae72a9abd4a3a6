// Stand-in for kSOAP2 (not served): a SOAP request element (namespace, name) with named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /**
     * With dotNet the element declares its namespace as the default one, so the properties
     * inherit it; otherwise the element is prefixed and the properties carry no namespace.
     */
    void write(StringBuilder out, boolean dotNet) {
        String tag = dotNet ? name : "n0:" + name;
        out.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(namespace)).append("\">");
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            out.append('<').append(names.get(i)).append('>')
                    .append(value == null ? "" : escape(value.toString()))
                    .append("</").append(names.get(i)).append('>');
        }
        out.append("</").append(tag).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
