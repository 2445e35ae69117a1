// Stand-in for the ksoap2 SOAP client library (not served on Maven Central): the SOAP 1.1 Fault of a
// reply, put in envelope.bodyIn by the parser; an IOException as the callers catch it.
package org.ksoap2;

import java.io.IOException;

import org.w3c.dom.Element;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;
    public String faultactor;
    public Element detail;

    public SoapFault(String faultcode, String faultstring, String faultactor, Element detail) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
        this.faultactor = faultactor;
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        if (faultstring != null) return faultstring;
        return faultcode != null ? faultcode : "SOAP Fault";
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "'";
    }
}
