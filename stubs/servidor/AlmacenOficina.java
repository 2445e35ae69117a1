// Stand-in for the office ERP's data behind its SOAP web service (the real server can't be had): the
// clients, the office stock, the notifications/notes and the sales history the service answers from,
// loaded from plain ';'-separated files with a header line, plus what the app sends (documents,
// new clients, backup files). Used only by servidor.ServicioWeb.
package servidor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlmacenOficina {
    /** Rows of clientes.csv: columns named as in table CLIENTES (fcCliCod, fiCliDE, fcCliCif, ...). */
    public final List<Map<String, String>> clientes = new ArrayList<>();
    /** almacen;articulo;presentacion;descripcion;existencias;undcaja;pdtrecibir;pdtservir;traspasos;deposito */
    public final List<Map<String, String>> existencias = new ArrayList<>();
    /** id;tipo;cliente;de;articulo;presentacion;lote;agrupacion;desde;hasta;permiteanu;matado;mensaje;manual */
    public final List<Map<String, String>> notificaciones = new ArrayList<>();
    /** cliente;de;fecha(yyyy-MM-dd);articulo;descripcion;unidades;importe;regalo */
    public final List<Map<String, String>> ventas = new ArrayList<>();
    /** Documents received by pWSRecibeDocu, key "eje|ser|cen|ter|doc" → their records. */
    public final Map<String, List<String>> documentos = new LinkedHashMap<>();
    /** Keys of received documents marked for modification by pWSMarcaMod. */
    public final List<String> marcados = new ArrayList<>();
    /** Folder where pWSRecibirFichero writes the files it receives. */
    public File carpetaFicheros;
    /** Last CRE number handed out by pLeeCRE. */
    public long ultimoCRE;

    /** Loads the four files that exist in the folder (a missing file leaves its list empty). */
    public static AlmacenOficina cargar(File carpeta) throws IOException {
        AlmacenOficina a = new AlmacenOficina();
        if (carpeta != null) {
            leer(new File(carpeta, "clientes.csv"), a.clientes);
            leer(new File(carpeta, "existencias.csv"), a.existencias);
            leer(new File(carpeta, "notificaciones.csv"), a.notificaciones);
            leer(new File(carpeta, "ventas.csv"), a.ventas);
            a.carpetaFicheros = new File(carpeta, "recibidos");
        } else {
            a.carpetaFicheros = Files.createTempDirectory("oficina").toFile();
        }
        return a;
    }

    private static void leer(File f, List<Map<String, String>> destino) throws IOException {
        if (!f.isFile()) return;
        List<String> lineas = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        if (lineas.isEmpty()) return;
        String[] cab = lineas.get(0).split(";", -1);
        for (int i = 1; i < lineas.size(); i++) {
            if (lineas.get(i).trim().isEmpty()) continue;
            String[] v = lineas.get(i).split(";", -1);
            Map<String, String> fila = new LinkedHashMap<>();
            for (int c = 0; c < cab.length; c++) fila.put(cab[c].trim(), c < v.length ? v[c] : "");
            destino.add(fila);
        }
    }

    /** The client with this code (compared trimmed) and DE, or null. */
    public synchronized Map<String, String> cliente(String codigo, int de) {
        for (Map<String, String> c : clientes) {
            if (valor(c, "fcCliCod").trim().equals(codigo.trim()) && entero(valor(c, "fiCliDE")) == de) return c;
        }
        return null;
    }

    /** The first client with this CIF (ignoring case and blanks), or null. */
    public synchronized Map<String, String> clientePorCif(String cif) {
        String buscado = cif.trim().toUpperCase();
        if (buscado.isEmpty()) return null;
        for (Map<String, String> c : clientes) {
            if (valor(c, "fcCliCif").trim().toUpperCase().equals(buscado)) return c;
        }
        return null;
    }

    static String valor(Map<String, String> fila, String columna) {
        String v = fila.get(columna);
        return v == null ? "" : v;
    }

    static int entero(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double numero(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
