// Stand-in for the ksoap2 SOAP client library (not served on Maven Central): the HTTP transport. POSTs
// the envelope to the URL with the SOAPAction header (java.net.HttpURLConnection) and parses the reply
// into the envelope's bodyIn; a Fault reply leaves a SoapFault there, other failures throw IOException.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
    public boolean debug;
    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";
    private HttpURLConnection connection;

    public HttpTransportSE(String url) {
        this.url = url;
        this.timeout = 20000;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequest(xmlVersionTag);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setUseCaches(false);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setFixedLengthStreamingMode(request.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(request);
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            if (status / 100 != 2) {
                boolean fault = false;
                try {
                    fault = envelope.parseResponse(reply);
                } catch (IOException notSoap) {
                    // falls through to the HTTP error below
                }
                if (!fault) throw new IOException("HTTP request failed, HTTP status: " + status);
                return;
            }
            envelope.parseResponse(reply);
        } finally {
            c.disconnect();
        }
    }

    /** Drops the last connection. */
    public void reset() {
        if (connection != null) connection.disconnect();
        connection = null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }
}
