// Stand-in for the ksoap2 SOAP client library (not served on Maven Central): a SOAP struct, i.e. a
// named element with ordered named properties; used both to build requests and to hold parsed replies.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    protected String namespace;
    protected String name;
    final List<String> propNames = new ArrayList<>();
    final List<Object> propValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propNames.add(name);
        propValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propValues.get(index);
    }

    public int getPropertyCount() {
        return propValues.size();
    }

    /** name{p1=v1; p2=v2; } */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name == null ? "" : name).append('{');
        for (int i = 0; i < propValues.size(); i++) {
            sb.append(propNames.get(i)).append('=').append(propValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
