// Stand-in for the ksoap2 SOAP client library (not served on Maven Central): a small working SOAP 1.1
// client written from this project's calls. SoapEnvelope wraps a body in the SOAP 1.1 envelope and reads
// the reply's Body (a Fault becomes a SoapFault in bodyIn); SoapSerializationEnvelope handles SoapObject trees.
package org.ksoap2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request document: the given XML declaration, then the envelope around writeBody's output. */
    public byte[] createRequest(String xmlVersionTag) {
        StringBuilder sb = new StringBuilder();
        if (xmlVersionTag != null) sb.append(xmlVersionTag);
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
          .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">")
          .append("<v:Header /><v:Body>");
        writeBody(sb);
        sb.append("</v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Writes bodyOut; the plain envelope only knows text. */
    protected void writeBody(StringBuilder sb) {
        if (bodyOut != null) sb.append(escape(bodyOut.toString()));
    }

    /**
     * Parses a reply document. A Fault sets bodyIn to a SoapFault and returns true; otherwise the
     * first element of Body goes through readBody. Throws IOException when the text is no SOAP envelope.
     */
    public boolean parseResponse(byte[] xml) throws IOException {
        Element body = null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler()); // report by exception only, print nothing
            Document doc = db.parse(new ByteArrayInputStream(xml));
            Element env = doc.getDocumentElement();
            if ("Envelope".equals(localName(env))) {
                for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && "Body".equals(localName(n))) body = (Element) n;
                }
            }
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
        }
        if (body == null) throw new IOException("Reply holds no SOAP Body");
        Element first = firstElement(body);
        if (first != null && "Fault".equals(localName(first))) {
            bodyIn = new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"),
                    childText(first, "faultactor"), childElement(first, "detail"));
            return true;
        }
        bodyIn = first == null ? null : readBody(first);
        return false;
    }

    /** Turns the first element of Body into bodyIn; the plain envelope keeps its text. */
    protected Object readBody(Element e) {
        return e.getTextContent();
    }

    protected static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    protected static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static Element childElement(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(localName(n))) return (Element) n;
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        Element e = childElement(parent, name);
        return e == null ? null : e.getTextContent();
    }

    protected static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
