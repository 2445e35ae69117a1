// Stand-in for the office ERP's SOAP web service (http://<externa>:<puertoWS>/wsa/wsa1, namespace
// urn:Tera:WSPrueba), which can't be had: a small SOAP 1.1 server on the JDK's HttpServer that
// answers each method the app calls, computing every reply from the request and from its
// AlmacenOficina (clients, stock, notifications, sales, and the documents/clients/files it received).
// Reply shape: Body → <method>Response whose child elements are, in order, the properties the app
// reads by index (0 = result, always empty); rows are nested elements; an empty text is an empty element.
package servidor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServicioWeb {
    static final String NS = "urn:Tera:WSPrueba";
    static final String ACCION = "http://urn:Tera/WSPrueba/";

    private final AlmacenOficina almacen;
    private HttpServer http;
    private final Map<String, String> codigosTBAI = new LinkedHashMap<>();

    public ServicioWeb(AlmacenOficina almacen) {
        this.almacen = almacen;
    }

    /** Listens on 127.0.0.1:puerto (0 = any free port), path /wsa/wsa1. */
    public void start(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/wsa/wsa1", this::atender);
        http.start();
    }

    public int getPuerto() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    private void atender(HttpExchange ex) throws IOException {
        int estado = 200;
        String respuesta;
        try (InputStream in = ex.getRequestBody()) {
            Element metodo = leerPeticion(in.readAllBytes());
            String nombre = nombre(metodo);
            String accion = ex.getRequestHeaders().getFirst("SOAPAction");
            if (accion != null && !accion.replace("\"", "").equals(ACCION + nombre)) {
                throw new FalloSoap("SOAPAction " + accion + " no corresponde a " + nombre);
            }
            respuesta = sobre("<ns1:" + nombre + "Response xmlns:ns1=\"" + NS + "\">" + responder(nombre, metodo)
                    + "</ns1:" + nombre + "Response>");
        } catch (FalloSoap f) {
            estado = 500;
            respuesta = sobre("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
                    + esc(f.getMessage()) + "</faultstring></SOAP-ENV:Fault>");
        } catch (Exception e) {
            estado = 500;
            respuesta = sobre("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
                    + esc(String.valueOf(e)) + "</faultstring></SOAP-ENV:Fault>");
        }
        byte[] b = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(estado, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static String sobre(String cuerpo) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body>" + cuerpo
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    private static Element leerPeticion(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        for (Element e : hijos(env)) {
            if ("Body".equals(nombre(e)) && !hijos(e).isEmpty()) return hijos(e).get(0);
        }
        throw new FalloSoap("Peticion sin Body");
    }

    /** The method's reply elements, computed from its parameters. */
    private String responder(String metodo, Element p) throws Exception {
        synchronized (almacen) {
            switch (metodo) {
                case "pWSRecibeDocu": return recibeDocu(p);
                case "pWSTBAIGenCodigoTBAI": return codigoTBAI(p);
                case "pWSAltaCliente": return altaCliente(p);
                case "pWSEnvioCliente": return envioCliente(p);
                case "pWSExisteCIF": return existeCIF(p);
                case "pWSCifExiTera": return cifExiTera(p);
                case "pWSComprobarExiPed": return comprobarExiPed(p);
                case "pleeexiwebservice": return leeExistencias(p);
                case "pWSMarcaMod": return marcaMod(p);
                case "pWSNotificaciones": return notificaciones(p);
                case "pWSVentasRegalos": return ventasRegalos(p);
                case "pWSDiasCierre": return diasCierre(p);
                case "pWSBorrarNota": return borrarNota(p);
                case "pLeeCRE": return leeCRE();
                case "pWSTabla": return tabla(p);
                case "pWSRecibirFichero": return recibirFichero(p);
                default: throw new FalloSoap("Metodo desconocido: " + metodo);
            }
        }
    }

    // ---------------------------------------------------------------- documents

    /** [result, plOk true/false, tterrores{ttErroresRow{piCodErr, pcMenErr}}]; refuses an empty or repeated document. */
    private String recibeDocu(Element p) {
        List<String[]> errores = new ArrayList<>();
        Element doc = hijo(p, "tmpDOC");
        List<Element> filas = doc == null ? new ArrayList<>() : hijos(doc);
        boolean modifica = !txt(p, "pcSer").trim().isEmpty() || AlmacenOficina.numero(txt(p, "pdDoc")) != 0;
        Map<String, List<String>> nuevos = new LinkedHashMap<>();
        for (Element f : filas) {
            nuevos.computeIfAbsent(clave(txt(f, "tmpiDOCEje"), txt(f, "tmpcDOCSer"), txt(f, "tmpiDOCCen"),
                    txt(f, "tmpiDOCTer"), txt(f, "tmpdDOCDoc")), k -> new ArrayList<>()).add(txt(f, "tmpcDOCRegistro"));
        }
        if (nuevos.isEmpty()) errores.add(new String[]{"1", "Documento sin registros"});
        for (String k : nuevos.keySet()) {
            if (almacen.documentos.containsKey(k) && !modifica) errores.add(new String[]{"2", "Documento ya recibido " + k});
        }
        if (errores.isEmpty()) {
            for (String grupo : new String[]{"TRZ", "IVA", "LEV"}) {
                Element g = hijo(p, "tmp" + grupo);
                for (Element f : g == null ? new ArrayList<Element>() : hijos(g)) {
                    String k = clave(txt(f, "tmpi" + grupo + "Eje"), txt(f, "tmpc" + grupo + "Ser"), txt(f, "tmpi" + grupo + "Cen"),
                            txt(f, "tmpi" + grupo + "Ter"), txt(f, "tmpd" + grupo + "Doc"));
                    if (nuevos.containsKey(k)) nuevos.get(k).add(txt(f, "tmpc" + grupo + "Registro"));
                }
            }
            for (Map.Entry<String, List<String>> e : nuevos.entrySet()) {
                e.getValue().add(0, txt(p, "pcRegGen"));
                almacen.documentos.put(e.getKey(), e.getValue());
                almacen.marcados.remove(e.getKey());
            }
        }
        StringBuilder sb = new StringBuilder(el("result", "")).append(el("plOk", String.valueOf(errores.isEmpty())));
        sb.append("<tterrores>");
        for (String[] e : errores) sb.append("<ttErroresRow>").append(el("piCodErr", e[0])).append(el("pcMenErr", e[1])).append("</ttErroresRow>");
        return sb.append("</tterrores>").toString();
    }

    /** [result, pcError, pcCodigoTBAI, pcUrlQR]: TBAI-<nif>-<ddMMyy>-<13 chars>-<CRC-8>, the same again for the same document. */
    private String codigoTBAI(Element p) throws Exception {
        String k = clave(txt(p, "piEje"), txt(p, "pcSer"), txt(p, "piCen"), txt(p, "piTer"), txt(p, "pdNum"));
        String codigo = codigosTBAI.get(k);
        if (codigo == null) {
            // The NIF part is always "B" plus the company number piEmp padded to 8 digits, where a
            // real TicketBAI identifier carries the issuer's own NIF.
            String nif = String.format("B%08d", AlmacenOficina.entero(txt(p, "piEmp")));
            // The 13 characters come from a Base64 SHA-256 hash of the document key and piDel,
            // where a real TicketBAI identifier takes the first 13 characters of the invoice's
            // signature value.
            byte[] h = MessageDigest.getInstance("SHA-256").digest((k + "|" + txt(p, "piDel")).getBytes(StandardCharsets.UTF_8));
            String firma = Base64.getEncoder().encodeToString(h).substring(0, 13);
            // The date is the day the code is first generated, not the document's issue date that
            // a real identifier carries. Because codes are cached per document key, later calls
            // keep that first date.
            String base = "TBAI-" + nif + "-" + new SimpleDateFormat("ddMMyy").format(new Date()) + "-" + firma + "-";
            codigo = base + String.format("%03d", crc8(base));
            codigosTBAI.put(k, codigo);
        }
        // The QR link points back at this server's own loopback port, where only /wsa/wsa1 has a
        // handler. A real TicketBAI QR link points at the tax authority's public checking service.
        String url = "http://127.0.0.1:" + getPuerto() + "/tbai/qrtbai/?id=" + codigo + "&s=" + txt(p, "pcSer").trim()
                + "&nf=" + (long) AlmacenOficina.numero(txt(p, "pdNum"));
        return el("result", "") + el("pcError", "") + el("pcCodigoTBAI", codigo) + el("pcUrlQR", url);
    }

    /** CRC-8 (polynomial 0x07, initial value 0) of the text. */
    static int crc8(String s) {
        int crc = 0;
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
        }
        return crc;
    }

    /** [result, piMarca]: 0 marked now, 1 not received, 3 already being modified. */
    private String marcaMod(Element p) {
        String k = clave(txt(p, "piEje"), txt(p, "pcSer"), txt(p, "piCen"), txt(p, "piTer"), txt(p, "pdDoc"));
        String r;
        if (!almacen.documentos.containsKey(k)) r = "1";
        else if (almacen.marcados.contains(k)) r = "3";
        else {
            almacen.marcados.add(k);
            r = "0";
        }
        return el("result", "") + el("piRespuesta", r);
    }

    private static String clave(String eje, String ser, String cen, String ter, String doc) {
        return AlmacenOficina.entero(eje) + "|" + ser.trim() + "|" + AlmacenOficina.entero(cen) + "|"
                + AlmacenOficina.entero(ter) + "|" + (long) AlmacenOficina.numero(doc);
    }

    // ---------------------------------------------------------------- clients

    /** [result, piError (0 = alta), pcError, pcCodigo]: refuses a blank name or a CIF already on file. */
    private String altaCliente(Element p) {
        String cif = txt(p, "tmpcNWCif").trim();
        String error = "";
        int codErr = 0;
        if (txt(p, "tmpcNWNomFis").trim().isEmpty()) {
            codErr = 1;
            error = "Falta el nombre fiscal";
        } else if (almacen.clientePorCif(cif) != null) {
            codErr = 2;
            error = "CIF ya existe en el cliente " + AlmacenOficina.valor(almacen.clientePorCif(cif), "fcCliCod").trim();
        }
        String codigo = "";
        if (codErr == 0) {
            int max = 0;
            for (Map<String, String> c : almacen.clientes) max = Math.max(max, AlmacenOficina.entero(AlmacenOficina.valor(c, "fcCliCod")));
            codigo = String.valueOf(max + 1);
            Map<String, String> c = new LinkedHashMap<>();
            c.put("fcCliCod", codigo);
            c.put("fiCliDE", String.valueOf(AlmacenOficina.entero(txt(p, "tmpiNWDE"))));
            String[][] campos = {{"fcCliNomFis", "tmpcNWNomFis"}, {"fcCliNomCom", "tmpcNWNomCom"}, {"fcCliPers", "tmpcNWTacto"},
                    {"fcCliCif", "tmpcNWCif"}, {"fcCliSig", "tmpcNWSig"}, {"fcCliNum", "tmpcNWNum"}, {"fcCliDom", "tmpcNWDom"},
                    {"fcCliCodPos", "tmpcNWCodPos"}, {"fcCliPob", "tmpcNWPob"}, {"fcCliProv", "tmpcNWProv"}, {"fcCliTf1", "tmpcNWTlf1"},
                    {"fiCliRegimen", "tmpiNWRegFis"}, {"fiCliTar", "tmpiNWTar"}, {"fiCliTipFac", "tmpiNWTipFac"},
                    {"fiCliEstab", "tmpiNWEstab"}, {"fiCliFPag", "tmpiNWForPago"}, {"fcCliMAper", "tmpcNWMAper"},
                    {"fcCliMCier", "tmpcNWMCier"}, {"fcCliTAper", "tmpcNWTAper"}, {"fcCliTCier", "tmpcNWTCier"}};
            for (String[] m : campos) c.put(m[0], txt(p, m[1]));
            almacen.clientes.add(c);
        }
        return el("result", "") + el("piError", String.valueOf(codErr)) + el("pcError", error) + el("pcCodigo", codigo);
    }

    /**
     * The ERP client record read by position (WSEnvioCliente): 197 fields. "S:col" text column,
     * "N:col" number column, "L:col" logical column, "V:n" n-th character of fcCliVarSW as a logical,
     * "C:n" n-th character of fcCliVarSW as text; positions nobody reads stay empty.
     */
    static final String[] FICHA = new String[197];
    static {
        Object[][] m = {{14, "S:fcCliCod"}, {95, "N:fiCliDE"}, {37, "S:fcCliNomFis"}, {36, "S:fcCliNomCom"}, {45, "S:fcCliPers"},
                {11, "S:fcCliCif"}, {53, "S:fcCliSig"}, {38, "S:fcCliNum"}, {28, "S:fcCliDom"}, {18, "S:fcCliCodPos"},
                {46, "S:fcCliPob"}, {50, "S:fcCliProv"}, {42, "S:fcCliPed"}, {111, "N:fiCliTar"}, {182, "N:fiCliZon"},
                {97, "N:fiCliEstab"}, {78, "N:fiCliCan"}, {98, "N:fiCliFide"}, {112, "N:fiCliTipo"}, {99, "N:fiCliFPag"},
                {64, "N:fdCliDto"}, {58, "S:fcCliTf1"}, {59, "S:fcCliTlf2"}, {113, "N:fiCliTipFac"}, {91, "N:fiCliDPag1"},
                {92, "N:fiCliDPag2"}, {93, "N:fiCliDPag3"}, {67, "N:fdCliFin"}, {68, "S:fcCliTplg"}, {108, "N:fiCliRegimen"},
                {110, "N:fiCliTabNego"}, {76, "N:fiCliAgencia"}, {124, "L:fcCliRieCero"}, {183, "N:fdCliRiesgo"},
                {184, "N:fdCliRiesAcum"}, {104, "N:fiCliMaxDias"}, {105, "N:fiCliMaxDoc"}, {70, "N:fdCliMaxImp"},
                {185, "N:fiRieDocAcum"}, {186, "S:fcRieAutCla"}, {187, "S:fcRieDeFec"}, {188, "S:fcRieHaFec"},
                {109, "S:fcCliSitu"}, {146, "N:fiCliTabSuge"}, {147, "S:fcCliPromInt"}, {189, "N:fdRieSal"}, {190, "N:fdRieAlb"},
                {191, "N:fdRieRec"}, {192, "N:fdRiePed"}, {193, "N:fdRieD"}, {194, "N:fdRieDAlb"}, {195, "N:fdRieDPed"},
                {196, "N:fdRiePCD"}, {157, "N:fdGPSLatFis"}, {158, "N:fdGPSLonFis"}, {159, "N:fdGPSLatPos"},
                {160, "N:fdGPSLonPos"}, {161, "N:fdGPSLatEnt"}, {162, "N:fdGPSLonEnt"}, {35, "S:fcCliMAper"},
                {34, "S:fcCliMCier"}, {57, "S:fcCliTAper"}, {56, "S:fcCliTCier"}, {177, "N:fdCliDtoMer"},
                {168, "C:18"}, {175, "C:19"}, {176, "C:20"}, {178, "V:21"}};
        for (Object[] e : m) FICHA[(Integer) e[0]] = (String) e[1];
        // fcCliVarSW holds these logicals in this order (WSEnvioCliente builds it so).
        int[] varsw = {135, 125, 131, 132, 127, 128, 129, 130, 120, 121, 136, 137, 138, 139, 134, 133, 164, 165};
        for (int i = varsw.length - 1; i >= 0; i--) FICHA[varsw[i]] = "V:" + i;
    }

    /** [result, ttCliente{ttClienteRow{197 fields}}, pcError ("CLIENTE NO EXISTE" when absent)]. */
    private String envioCliente(Element p) {
        Map<String, String> c = almacen.cliente(txt(p, "pcCliente"), AlmacenOficina.entero(txt(p, "pcDE")));
        if (c == null) return el("result", "") + "<ttCliente></ttCliente>" + el("pcError", "CLIENTE NO EXISTE");
        String varsw = AlmacenOficina.valor(c, "fcCliVarSW");
        StringBuilder sb = new StringBuilder(el("result", "")).append("<ttCliente><ttClienteRow>");
        for (int i = 0; i < FICHA.length; i++) {
            String f = FICHA[i], v = "";
            if (f != null) {
                String dato = f.substring(2);
                switch (f.charAt(0)) {
                    case 'S': v = AlmacenOficina.valor(c, dato); break;
                    case 'N': v = num(AlmacenOficina.numero(AlmacenOficina.valor(c, dato))); break;
                    case 'L': v = logico(AlmacenOficina.valor(c, dato)); break;
                    case 'V': v = logico(caracter(varsw, Integer.parseInt(dato))); break;
                    default: v = caracter(varsw, Integer.parseInt(dato));
                }
            }
            sb.append(el("c" + i, v));
        }
        return sb.append("</ttClienteRow></ttCliente>").append(el("pcError", "")).toString();
    }

    private static String caracter(String s, int i) {
        return i < s.length() ? s.substring(i, i + 1) : "";
    }

    private static String logico(String s) {
        String t = s.trim();
        return String.valueOf(t.equals("1") || t.equalsIgnoreCase("true") || t.equalsIgnoreCase("S"));
    }

    /** [result, pcMensaje IDENTIFICADO/NO IDENTIFICADO, pcCif, pcNombre]: the census is stood in for by the NIF/NIE/CIF check digit. */
    private String existeCIF(Element p) {
        String cif = txt(p, "pcCIF").trim().toUpperCase().replace("-", "").replace(" ", "");
        boolean valido = cifValido(cif);
        Map<String, String> c = almacen.clientePorCif(cif);
        String nombre = !valido ? "" : c != null ? AlmacenOficina.valor(c, "fcCliNomFis").trim() : txt(p, "pcNom").trim().toUpperCase();
        return el("result", "") + el("pcMensaje", valido ? "IDENTIFICADO" : "NO IDENTIFICADO") + el("pcCif", cif) + el("pcNombre", nombre);
    }

    /** Spanish NIF (8 digits + letter), NIE (X/Y/Z + 7 digits + letter) or CIF (letter + 7 digits + control). */
    static boolean cifValido(String s) {
        String letras = "TRWAGMYFPDXBNJZSQVHLCKE";
        if (s.matches("[XYZ]\\d{7}[A-Z]")) s = "XYZ".indexOf(s.charAt(0)) + s.substring(1);
        if (s.matches("\\d{8}[A-Z]")) return letras.charAt(Integer.parseInt(s.substring(0, 8)) % 23) == s.charAt(8);
        if (!s.matches("[ABCDEFGHJNPQRSUVW]\\d{7}[0-9A-J]")) return false;
        int suma = 0;
        for (int i = 1; i <= 7; i++) {
            int d = s.charAt(i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                d = d / 10 + d % 10;
            }
            suma += d;
        }
        int control = (10 - suma % 10) % 10;
        char ult = s.charAt(8);
        return ult == (char) ('0' + control) || ult == "JABCDEFGHI".charAt(control);
    }

    /** [result, pcCodigo ("no existe"), pcCif, pcNombre] from the client file. */
    private String cifExiTera(Element p) {
        Map<String, String> c = almacen.clientePorCif(txt(p, "pcCIF"));
        if (c == null) return el("result", "") + el("pcCodigo", "no existe") + el("pcCif", txt(p, "pcCIF").trim()) + el("pcNombre", "");
        return el("result", "") + el("pcCodigo", AlmacenOficina.valor(c, "fcCliCod").trim())
                + el("pcCif", AlmacenOficina.valor(c, "fcCliCif").trim()) + el("pcNombre", AlmacenOficina.valor(c, "fcCliNomFis").trim());
    }

    /** [result, pcDiasCierre "LMXJVSD" as 0/1] from column fcCliDiasCierre; Fault when the client is unknown. */
    private String diasCierre(Element p) throws FalloSoap {
        Map<String, String> c = almacen.cliente(txt(p, "pcCliCod"), AlmacenOficina.entero(txt(p, "pcCliDe")));
        if (c == null) throw new FalloSoap("CLIENTE NO EXISTE");
        String d = AlmacenOficina.valor(c, "fcCliDiasCierre").trim();
        StringBuilder dias = new StringBuilder();
        for (int i = 0; i < 7; i++) dias.append(i < d.length() && d.charAt(i) == '1' ? '1' : '0');
        return el("result", "") + el("pcDiasCierre", dias.toString());
    }

    // ---------------------------------------------------------------- stock

    /** [result, ttExis{ttExisRow{codigo, descripcion, cantidad pedida, existencias en piAlma}}] per article of pcWS. */
    private String comprobarExiPed(Element p) {
        Map<String, double[]> pedido = new LinkedHashMap<>();
        for (String linea : txt(p, "pcWS").split(";")) {
            String[] c = linea.split("\t");
            if (c.length < 3 || c[0].trim().isEmpty()) continue;
            pedido.computeIfAbsent(c[0].trim() + "\t" + AlmacenOficina.entero(c[1]), k -> new double[1])[0] += AlmacenOficina.numero(c[2]);
        }
        int alm = AlmacenOficina.entero(txt(p, "piAlma"));
        StringBuilder sb = new StringBuilder(el("result", "")).append("<ttExis>");
        for (Map.Entry<String, double[]> e : pedido.entrySet()) {
            String[] k = e.getKey().split("\t");
            double exi = 0;
            String des = "";
            for (Map<String, String> f : existencias(k[0], Integer.parseInt(k[1]), alm, alm)) {
                exi += AlmacenOficina.numero(AlmacenOficina.valor(f, "existencias"));
                des = AlmacenOficina.valor(f, "descripcion");
            }
            sb.append("<ttExisRow>").append(el("cCodArt", k[0])).append(el("cDesArt", des)).append(el("dCanPed", num(e.getValue()[0])))
              .append(el("dExiAlm", num(exi))).append("</ttExisRow>");
        }
        return sb.append("</ttExis>").toString();
    }

    /**
     * [result, then 13 figures over warehouses liDeAlma..liHaAlma: existencias, in units, disponible
     * (existencias - pdte. servir), in units, futuro (+ pdte. recibir), in units, pdte. recibir, in units,
     * pdte. servir, in units, traspasos, in units, deposito]; units = boxes × undcaja.
     */
    private String leeExistencias(Element p) {
        double exi = 0, pdc = 0, pdv = 0, tras = 0, dep = 0, und = 1;
        for (Map<String, String> f : existencias(txt(p, "lcArticulo").trim(), AlmacenOficina.entero(txt(p, "liPre")),
                AlmacenOficina.entero(txt(p, "liDeAlma")), AlmacenOficina.entero(txt(p, "liHaAlma")))) {
            exi += AlmacenOficina.numero(AlmacenOficina.valor(f, "existencias"));
            pdc += AlmacenOficina.numero(AlmacenOficina.valor(f, "pdtrecibir"));
            pdv += AlmacenOficina.numero(AlmacenOficina.valor(f, "pdtservir"));
            tras += AlmacenOficina.numero(AlmacenOficina.valor(f, "traspasos"));
            dep += AlmacenOficina.numero(AlmacenOficina.valor(f, "deposito"));
            if (AlmacenOficina.numero(AlmacenOficina.valor(f, "undcaja")) > 0) und = AlmacenOficina.numero(AlmacenOficina.valor(f, "undcaja"));
        }
        double disp = exi - pdv, fut = disp + pdc;
        double[] v = {exi, exi * und, disp, disp * und, fut, fut * und, pdc, pdc * und, pdv, pdv * und, tras, tras * und, dep};
        String[] n = {"pdExi", "pdExiUnd", "pdExiD", "pdExiDUnd", "pdExiF", "pdExiFUnd", "pdEPDC", "pdUnEPDC", "pdEPDV",
                "pdUnEPDV", "pdTrasCan", "pdTrasUnd", "pdEDep"};
        StringBuilder sb = new StringBuilder(el("result", ""));
        for (int i = 0; i < v.length; i++) sb.append(el(n[i], num(v[i])));
        return sb.toString();
    }

    private List<Map<String, String>> existencias(String articulo, int pres, int deAlm, int haAlm) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> f : almacen.existencias) {
            int alm = AlmacenOficina.entero(AlmacenOficina.valor(f, "almacen"));
            if (AlmacenOficina.valor(f, "articulo").trim().equals(articulo)
                    && AlmacenOficina.entero(AlmacenOficina.valor(f, "presentacion")) == pres && alm >= deAlm && alm <= haAlm) r.add(f);
        }
        return r;
    }

    // ---------------------------------------------------------------- notifications and notes

    static final String[] NOTI = {"tipo", "id", "cliente", "de", "articulo", "presentacion", "lote", "agrupacion",
            "desde", "hasta", "permiteanu", "matado", "mensaje", "manual"};

    /**
     * piOpcion 1: [result, pcError, ttNotif{ttNotifRow{piEmp, piDel, then NOTI fields}}] of the client;
     * piOpcion 2: marks the client's notifications of pcTipo (blank = all) and piID (0 = all) as matado.
     */
    private String notificaciones(Element p) {
        String cli = txt(p, "pcCliente").trim();
        int de = AlmacenOficina.entero(txt(p, "pcDE"));
        List<Map<String, String>> suyas = new ArrayList<>();
        for (Map<String, String> n : almacen.notificaciones) {
            if (AlmacenOficina.valor(n, "cliente").trim().equals(cli) && AlmacenOficina.entero(AlmacenOficina.valor(n, "de")) == de) suyas.add(n);
        }
        if (AlmacenOficina.entero(txt(p, "piOpcion")) == 2) {
            String tipo = txt(p, "pcTipo").trim();
            int id = AlmacenOficina.entero(txt(p, "piID"));
            int n = 0;
            for (Map<String, String> m : suyas) {
                if ((tipo.isEmpty() || AlmacenOficina.valor(m, "tipo").trim().equals(tipo))
                        && (id == 0 || AlmacenOficina.entero(AlmacenOficina.valor(m, "id")) == id)) {
                    m.put("matado", "1");
                    n++;
                }
            }
            return el("result", "") + el("pcError", "") + el("piMarcadas", String.valueOf(n));
        }
        StringBuilder sb = new StringBuilder(el("result", "")).append(el("pcError", "")).append("<ttNotif>");
        for (Map<String, String> m : suyas) {
            sb.append("<ttNotifRow>").append(el("piEmp", txt(p, "piEmp"))).append(el("piDel", txt(p, "piDel")));
            for (String campo : NOTI) {
                String v = AlmacenOficina.valor(m, campo);
                if (campo.equals("id") || campo.equals("de") || campo.equals("presentacion") || campo.equals("lote")) {
                    v = String.valueOf(AlmacenOficina.entero(v));
                }
                sb.append(el(campo, v));
            }
            sb.append("</ttNotifRow>");
        }
        return sb.append("</ttNotif>").toString();
    }

    /** piOpcion 1 deletes notification/note piReg: [result, piError 0]; a Fault when there is no such note. */
    private String borrarNota(Element p) throws FalloSoap {
        int reg = AlmacenOficina.entero(txt(p, "piReg"));
        boolean borrada = almacen.notificaciones.removeIf(n -> AlmacenOficina.entero(AlmacenOficina.valor(n, "id")) == reg);
        if (!borrada) throw new FalloSoap("Nota " + reg + " no existe");
        return el("result", "") + el("piError", "0");
    }

    // ---------------------------------------------------------------- sales

    /**
     * [result, pcResul, ttVentas{ttVentasRow{12 months importe last year, last year's current month, 12 months this year}},
     * ttRegalos{ttRegalosRow{articulo, descripcion, 12 months units given this year, 12 last year, last year's current month,
     * 12 months units sold this year, 12 last year, last year's current month}}] from ventas.csv for the client.
     */
    private String ventasRegalos(Element p) {
        String cli = txt(p, "pcCli").trim();
        int de = AlmacenOficina.entero(txt(p, "piDE"));
        int anio = Calendar.getInstance().get(Calendar.YEAR);
        double[][] ventas = new double[2][12];
        Map<String, double[][]> regalos = new LinkedHashMap<>(); // [0]=regalo este año, [1]=anterior, [2]=uds este año, [3]=anterior
        Map<String, String> nombres = new LinkedHashMap<>();
        for (Map<String, String> v : almacen.ventas) {
            if (!AlmacenOficina.valor(v, "cliente").trim().equals(cli) || AlmacenOficina.entero(AlmacenOficina.valor(v, "de")) != de) continue;
            String fecha = AlmacenOficina.valor(v, "fecha").trim();
            if (fecha.length() < 7) continue;
            int a = AlmacenOficina.entero(fecha.substring(0, 4)), mes = AlmacenOficina.entero(fecha.substring(5, 7)) - 1;
            if (mes < 0 || mes > 11 || (a != anio && a != anio - 1)) continue;
            int cual = a == anio ? 0 : 1;
            ventas[cual][mes] += AlmacenOficina.numero(AlmacenOficina.valor(v, "importe"));
            String art = AlmacenOficina.valor(v, "articulo").trim();
            double[][] r = regalos.computeIfAbsent(art, k -> new double[4][12]);
            nombres.put(art, AlmacenOficina.valor(v, "descripcion"));
            r[cual][mes] += AlmacenOficina.numero(AlmacenOficina.valor(v, "regalo"));
            r[2 + cual][mes] += AlmacenOficina.numero(AlmacenOficina.valor(v, "unidades"));
        }
        StringBuilder sb = new StringBuilder(el("result", "")).append(el("pcResul", "OK")).append("<ttVentas><ttVentasRow>");
        meses(sb, "dAntV", ventas[1], true);
        meses(sb, "dV", ventas[0], false);
        sb.append("</ttVentasRow></ttVentas><ttRegalos>");
        // first the totals of all articles, under a blank key (the app builds its monthly rows from it)
        double[][] todos = new double[4][12];
        for (double[][] r : regalos.values()) for (int k = 0; k < 4; k++) for (int m = 0; m < 12; m++) todos[k][m] += r[k][m];
        nombres.put("", "");
        Map<String, double[][]> filas = new LinkedHashMap<>();
        filas.put("", todos);
        filas.putAll(regalos);
        regalos = filas;
        for (Map.Entry<String, double[][]> e : regalos.entrySet()) {
            double[][] r = e.getValue();
            double total = 0;
            for (double[] fila : r) for (double x : fila) total += x;
            if (total == 0 && !e.getKey().isEmpty()) continue;
            sb.append("<ttRegalosRow>").append(el("cArt", e.getKey())).append(el("cNom", nombres.get(e.getKey())));
            meses(sb, "dPI", r[0], false);
            meses(sb, "dAntPI", r[1], true);
            meses(sb, "dPE", r[2], false);
            meses(sb, "dAntPE", r[3], true);
            sb.append("</ttRegalosRow>");
        }
        return sb.append("</ttRegalos>").toString();
    }

    /** The 12 months; with mm, "MM" is the current month's figure (last year's, which the app shows in that month's place). */
    private static void meses(StringBuilder sb, String prefijo, double[] m, boolean mm) {
        for (int i = 0; i < 12; i++) sb.append(el(prefijo + (i + 1), num(m[i])));
        if (mm) sb.append(el(prefijo + "MM", num(m[Calendar.getInstance().get(Calendar.MONTH)])));
    }

    // ---------------------------------------------------------------- others

    /** [result, pcCRE]: a new 21-character code yy + ES + 16 digits + check digit. */
    private String leeCRE() {
        almacen.ultimoCRE++;
        String base = new SimpleDateFormat("yy").format(new Date()) + "ES" + String.format("%016d", almacen.ultimoCRE);
        int suma = 0;
        for (char ch : base.toCharArray()) suma += Character.isDigit(ch) ? ch - '0' : ch;
        return el("result", "") + el("pcCRE", base + (suma % 10));
    }

    /** [result, piFilas]: the rows received in tmpLinPed. */
    private String tabla(Element p) {
        Element t = hijo(p, "tmpLinPed");
        return el("result", "") + el("piFilas", String.valueOf(t == null ? 0 : hijos(t).size()));
    }

    /** Writes the Base64 file pcFichero as pcRutaFichero/pcNombreFichero under the received-files folder: [result, piError, pcError]. */
    private String recibirFichero(Element p) throws IOException, FalloSoap {
        String ruta = txt(p, "pcRutaFichero").replace('\\', '/').replaceFirst("^[A-Za-z]:", "");
        String nombre = txt(p, "pcNombreFichero").trim();
        if (nombre.isEmpty() || nombre.contains("/") || nombre.contains("\\") || ruta.contains("..")) {
            throw new FalloSoap("Nombre de fichero no valido");
        }
        File carpeta = new File(almacen.carpetaFicheros, ruta);
        carpeta.mkdirs();
        byte[] datos = Base64.getMimeDecoder().decode(txt(p, "pcFichero"));
        Files.write(new File(carpeta, nombre).toPath(), datos);
        return el("result", "") + el("piError", "0") + el("pcError", "");
    }

    // ---------------------------------------------------------------- XML helpers

    static class FalloSoap extends Exception {
        FalloSoap(String m) {
            super(m);
        }
    }

    private static String el(String nombre, String valor) {
        return "<" + nombre + ">" + esc(valor == null ? "" : valor) + "</" + nombre + ">";
    }

    private static String num(double d) {
        return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String nombre(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static List<Element> hijos(Element e) {
        List<Element> r = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) r.add((Element) n);
        return r;
    }

    private static Element hijo(Element e, String nombre) {
        for (Element h : hijos(e)) if (nombre.equals(nombre(h))) return h;
        return null;
    }

    /** Text of the named parameter, "" when absent or nil. */
    private static String txt(Element e, String nombre) {
        Element h = hijo(e, nombre);
        return h == null ? "" : h.getTextContent();
    }
}
