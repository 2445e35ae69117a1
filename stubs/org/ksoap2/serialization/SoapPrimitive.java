// Stand-in for the ksoap2 SOAP client library (not served on Maven Central): a leaf value of a parsed
// reply (an element holding text); toString() is that text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
