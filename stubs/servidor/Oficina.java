// Stand-in for the office server the app syncs with (it can't be had): starts, on loopback, an FTP
// server (Apache FtpServer, org.apache.ftpserver:ftpserver-core) serving one folder to the user and
// password given, with passive mode on 127.0.0.1, and the SOAP web service servidor.ServicioWeb.
// Usage: java -cp … servidor.Oficina --ftp 2121 --ws 8081 --dir servidor/ --user u --pass p
//        [--datos DIR (clientes.csv, existencias.csv, notificaciones.csv, ventas.csv)]
//        [--bd BDMOV<lic><emi><emp><del>.db --sql esquema.sql[,filas.sql…]  (built with sqlite3 if absent)]
package servidor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class Oficina {
    private FtpServer ftp;
    private Listener escucha;
    private ServicioWeb ws;
    private AlmacenOficina almacen;

    /**
     * Starts both servers on 127.0.0.1 (a port of 0 takes any free one; see getPuertoFtp/getPuertoWS).
     * carpeta is the FTP root (created if missing, with imagenes/ and logo/); datos may be null.
     */
    public void start(int puertoFtp, int puertoWS, File carpeta, String usuario, String clave, File datos)
            throws IOException, FtpException {
        new File(carpeta, "imagenes").mkdirs();
        new File(carpeta, "logo").mkdirs();

        FtpServerFactory fabrica = new FtpServerFactory();
        ListenerFactory fabricaEscucha = new ListenerFactory();
        fabricaEscucha.setServerAddress("127.0.0.1");
        fabricaEscucha.setPort(puertoFtp);
        DataConnectionConfigurationFactory datosFtp = new DataConnectionConfigurationFactory();
        datosFtp.setPassiveAddress("127.0.0.1");
        datosFtp.setPassiveExternalAddress("127.0.0.1");
        fabricaEscucha.setDataConnectionConfiguration(datosFtp.createDataConnectionConfiguration());
        escucha = fabricaEscucha.createListener();
        fabrica.addListener("default", escucha);
        ConnectionConfigFactory conexiones = new ConnectionConfigFactory();
        conexiones.setAnonymousLoginEnabled(false);
        fabrica.setConnectionConfig(conexiones.createConnectionConfig());

        UserManager usuarios = new PropertiesUserManagerFactory().createUserManager();
        BaseUser u = new BaseUser();
        u.setName(usuario);
        u.setPassword(clave);
        u.setHomeDirectory(carpeta.getAbsolutePath());
        List<Authority> permisos = new ArrayList<>();
        permisos.add(new WritePermission());
        u.setAuthorities(permisos);
        usuarios.save(u);
        fabrica.setUserManager(usuarios);

        ftp = fabrica.createServer();
        ftp.start();

        almacen = AlmacenOficina.cargar(datos);
        ws = new ServicioWeb(almacen);
        try {
            ws.start(puertoWS);
        } catch (IOException e) {
            ftp.stop();
            throw e;
        }
    }

    public void stop() {
        if (ws != null) ws.stop();
        if (ftp != null) ftp.stop();
        ws = null;
        ftp = null;
    }

    public int getPuertoFtp() {
        return escucha.getPort();
    }

    public int getPuertoWS() {
        return ws.getPuerto();
    }

    /** The web service's data: tests may add clients, stock, notes or sales, and read what was received. */
    public AlmacenOficina getAlmacen() {
        return almacen;
    }

    /** Builds carpeta/bd by piping each SQL file into sqlite3, when the file is not there yet. */
    public static void construirBD(File carpeta, String bd, String[] sql) throws IOException, InterruptedException {
        File destino = new File(carpeta, bd);
        if (destino.exists()) return;
        for (String s : sql) {
            Process p = new ProcessBuilder("sqlite3", destino.getAbsolutePath()).redirectInput(new File(s))
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            if (p.waitFor() != 0) throw new IOException("sqlite3 fallo con " + s);
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
        if (!o.containsKey("--dir") || !o.containsKey("--user") || !o.containsKey("--pass")) {
            System.err.println("Uso: servidor.Oficina --ftp 2121 --ws 8081 --dir CARPETA --user U --pass P"
                    + " [--datos CARPETA_WS] [--bd BDMOV….db --sql esquema.sql[,filas.sql]]");
            System.exit(2);
        }
        File carpeta = new File(o.get("--dir"));
        carpeta.mkdirs();
        if (o.containsKey("--bd") && o.containsKey("--sql")) construirBD(carpeta, o.get("--bd"), o.get("--sql").split(","));
        Oficina oficina = new Oficina();
        oficina.start(Integer.parseInt(o.getOrDefault("--ftp", "2121")), Integer.parseInt(o.getOrDefault("--ws", "8081")), carpeta,
                o.get("--user"), o.get("--pass"), o.containsKey("--datos") ? new File(o.get("--datos")) : null);
        Runtime.getRuntime().addShutdownHook(new Thread(oficina::stop));
        System.out.println("Oficina: FTP 127.0.0.1:" + oficina.getPuertoFtp() + " (" + carpeta.getAbsolutePath() + "), SOAP http://127.0.0.1:"
                + oficina.getPuertoWS() + "/wsa/wsa1");
    }
}
