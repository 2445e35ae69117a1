// Stand-in for the ksoap2 SOAP client library (not served on Maven Central): writes the SoapObject
// tree set by setOutputSoapObject as the SOAP 1.1 body (method element in its namespace, unqualified
// typed parameters, nested SoapObjects as nested elements) and reads the reply body back into
// SoapObject / SoapPrimitive trees.
package org.ksoap2.serialization;

import java.math.BigDecimal;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true: parameters are qualified with the method's namespace and carry no xsi types. */
    public boolean dotNet;
    private boolean addAdornments = true;
    private int prefixes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** With adornments the method element carries id="o0" c:root="1". */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        if (!(bodyOut instanceof SoapObject)) {
            super.writeBody(sb);
            return;
        }
        prefixes = 0;
        SoapObject so = (SoapObject) bodyOut;
        String p = "n" + prefixes++;
        sb.append('<').append(p).append(':').append(so.name);
        if (addAdornments) sb.append(" id=\"o0\" c:root=\"1\"");
        sb.append(" xmlns:").append(p).append("=\"").append(escape(so.namespace)).append("\">");
        writeProperties(sb, so);
        sb.append("</").append(p).append(':').append(so.name).append('>');
    }

    private void writeProperties(StringBuilder sb, SoapObject so) {
        for (int i = 0; i < so.propValues.size(); i++) {
            String tag = so.propNames.get(i);
            Object v = so.propValues.get(i);
            sb.append('<').append(tag);
            if (dotNet) sb.append(" xmlns=\"").append(escape(so.namespace)).append('"');
            if (v == null) {
                sb.append(" i:nil=\"true\" />");
                continue;
            }
            if (v instanceof SoapObject) {
                SoapObject child = (SoapObject) v;
                if (!dotNet) {
                    String p = "n" + prefixes++;
                    sb.append(" i:type=\"").append(p).append(':').append(child.name).append("\" xmlns:")
                      .append(p).append("=\"").append(escape(child.namespace)).append('"');
                }
                sb.append('>');
                writeProperties(sb, child);
            } else {
                if (!dotNet) sb.append(" i:type=\"d:").append(xsdType(v)).append('"');
                sb.append('>').append(escape(v.toString()));
            }
            sb.append("</").append(tag).append('>');
        }
    }

    private static String xsdType(Object v) {
        if (v instanceof Integer) return "int";
        if (v instanceof Long) return "long";
        if (v instanceof Short) return "short";
        if (v instanceof Byte) return "byte";
        if (v instanceof Double) return "double";
        if (v instanceof Float) return "float";
        if (v instanceof BigDecimal) return "decimal";
        if (v instanceof Boolean) return "boolean";
        return "string";
    }

    /**
     * Element with element children: SoapObject, properties in document order. Element with text:
     * SoapPrimitive. Empty element: SoapObject "anyType" (prints "anyType{}"). xsi:nil="true": null.
     */
    @Override
    protected Object readBody(Element e) {
        SoapObject so = new SoapObject(e.getNamespaceURI(), localName(e));
        readChildren(e, so);
        return so;
    }

    private void readChildren(Element e, SoapObject so) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) so.addProperty(localName(n), readValue((Element) n));
        }
    }

    private Object readValue(Element e) {
        if ("true".equals(e.getAttributeNS(XSI, "nil"))) return null;
        if (firstElement(e) != null) {
            SoapObject so = new SoapObject(e.getNamespaceURI(), localName(e));
            readChildren(e, so);
            return so;
        }
        String text = e.getTextContent();
        if (text == null || text.isEmpty()) return new SoapObject(XSD, "anyType");
        return new SoapPrimitive(e.getNamespaceURI(), localName(e), text);
    }
}
