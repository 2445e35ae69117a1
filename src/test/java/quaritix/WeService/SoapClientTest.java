package quaritix.WeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Element;

/**
 * The WS* calls are AsyncTasks (not constructible on the plain JVM), so this drives the SOAP client the
 * way they do (WSComprobarExiPed: parameters, envelope, transport, bodyIn checks) against a local server.
 */
public class SoapClientTest {
    private static final String NS = "urn:Tera:WSPrueba";
    private static final String ACTION = "http://urn:Tera/WSPrueba/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private HttpServer server;
    private String url;
    private volatile byte[] requestBody;
    private volatile String soapAction, contentType;
    private volatile int replyStatus = 200;
    private volatile String replyBody;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wsa/wsa1", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                requestBody = in.readAllBytes();
            }
            soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] out = replyBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(replyStatus, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/wsa/wsa1";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + ENV + "\"><S:Body>" + body
                + "</S:Body></S:Envelope>";
    }

    private SoapSerializationEnvelope call(String method) throws Exception {
        SoapObject request = new SoapObject(NS, method);
        request.addProperty("pcWS", "WS1");
        request.addProperty("piEmp", 1);
        SoapObject row = new SoapObject(NS, method + "_tmpDOCRow");
        row.addProperty("tmpcDOCSer", "FV");
        request.addProperty("tmpDOCRow", row);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = false;
        env.bodyIn = true;
        env.setOutputSoapObject(request);
        HttpTransportSE t = new HttpTransportSE(url);
        t.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        t.debug = false;
        t.call(ACTION + method, env);
        t.reset();
        return env;
    }

    @Test
    public void sendsTheCallAndParsesTheReplyRows() throws Exception {
        replyBody = envelope("<ns1:pWSComprobarExiPedResponse xmlns:ns1=\"" + NS + "\"><pcResul>OK</pcResul>"
                + "<ttLineas><ttLineasRow><c>A1</c><d></d><e>3</e><f>2.5</f></ttLineasRow></ttLineas>"
                + "</ns1:pWSComprobarExiPedResponse>");

        SoapSerializationEnvelope env = call("pWSComprobarExiPed");

        assertEquals(ACTION + "pWSComprobarExiPed", soapAction);
        assertEquals("text/xml;charset=utf-8", contentType);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(requestBody)).getDocumentElement();
        Element method = (Element) root.getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild();
        assertEquals(NS, method.getNamespaceURI());
        assertEquals("pWSComprobarExiPed", method.getLocalName());
        Element piEmp = (Element) method.getElementsByTagName("piEmp").item(0);
        assertEquals("1", piEmp.getTextContent());
        assertEquals("d:int", piEmp.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type"));
        assertEquals("WS1", method.getElementsByTagName("pcWS").item(0).getTextContent());
        assertEquals("FV", ((Element) method.getElementsByTagName("tmpDOCRow").item(0))
                .getElementsByTagName("tmpcDOCSer").item(0).getTextContent());

        SoapObject result = (SoapObject) env.bodyIn;
        assertSame(SoapObject.class, result.getClass());
        assertEquals("OK", result.getProperty(0).toString());
        SoapObject data = (SoapObject) result.getProperty(1);
        assertEquals(1, data.getPropertyCount());
        SoapObject rs = (SoapObject) data.getProperty(0);
        assertEquals("A1", rs.getProperty(0).toString());
        assertEquals("anyType{}", rs.getProperty(1).toString());
        assertEquals(2.5f, Float.parseFloat(rs.getProperty(3).toString()), 0f);
    }

    @Test
    public void faultReplyLandsInBodyIn() throws Exception {
        replyStatus = 500;
        replyBody = envelope("<S:Fault><faultcode>S:Server</faultcode><faultstring>Sin conexion a BD</faultstring></S:Fault>");

        SoapSerializationEnvelope env = call("pWSMarcaMod");

        assertTrue(env.bodyIn instanceof SoapFault);
        assertEquals("Sin conexion a BD", ((SoapFault) env.bodyIn).faultstring);
    }

    @Test
    public void httpErrorWithoutFaultThrows() throws Exception {
        replyStatus = 404;
        replyBody = "Not Found";
        try {
            call("pWSMarcaMod");
            fail("no IOException");
        } catch (SoapFault f) {
            fail("not a fault");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
    }
}
