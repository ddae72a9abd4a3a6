// Stand-in for kSOAP2 (not served): a SOAP 1.1 envelope that writes its body as XML and
// reads back the text of the first "...Result" element of a response.
package org.ksoap2;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SoapEnvelope {
    public static final int VER11 = 110;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** Text of the response's result element; null until a response holding one is read. */
    protected String result;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Subclasses append the request element here. */
    protected void writeBody(StringBuilder out) {
    }

    public byte[] toBytes() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        out.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV).append("\">")
                .append("<soap:Body>");
        writeBody(out);
        out.append("</soap:Body></soap:Envelope>");
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads a response envelope; a SOAP Fault becomes an IOException. */
    public void parse(InputStream in) throws IOException {
        NodeList elements;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            elements = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "*");
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("bad SOAP response: " + e.getMessage(), e);
        }
        result = null;
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            String name = element.getLocalName();
            if ("Fault".equals(name) && ENV.equals(element.getNamespaceURI())) {
                NodeList text = element.getElementsByTagNameNS("*", "faultstring");
                Element detail = text.getLength() > 0 ? (Element) text.item(0) : element;
                throw new IOException("SOAP Fault: " + detail.getTextContent().trim());
            }
            if (result == null && name.endsWith("Result")) {
                result = element.getTextContent();
            }
        }
    }
}
