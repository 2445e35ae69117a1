package quaritix.app;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorArt;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;
import quaritix.zoom.AlbumStorageDirFactory;
import quaritix.zoom.BaseAlbumDirFactory;
import quaritix.zoom.FroyoAlbumDirFactory;

/**
 * Fragment for the lines of a sales document. Its options menu opens screens for the current
 * client and document, and it is also the listener for the article, end, EAN and barcode dialogs
 * and for the WSComprobarExiPed response.
 */
public class FrmLineas extends Fragment implements
        ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    
    private int piRDocActual;

    /**
     * The document key lives in static fields, so it is shared by every instance of this fragment
     * and outlives each one. The header, totals and suggested-items screens all receive these same
     * values.
     */
    private static String pcShPedido = null;
    private static int piShEjer = 0;
    private static String pcShSerie = null;
    private static int piShCentro = 0;
    private static String pcShEmisor = null;
    private static float pdShNumero = 0;
    private static int piTabNego = 0;
    private final ArrayList<String> Lista_imgcli;	// lista rutas imagenes de cliente
    private int piXXRuta = 0;
    private int piDE = 0;
    private String pcCli = "";
    private String pcDos = "";    // '1' estadisticas a dos columnas
    private String pcCliEnvio = "";
    private String pcshEmpresa = "";
    private String pcshDelegacion = "";
    private String pcProvNota = "";
    private Agente oAgente;
    private boolean plSWFR = false;
    private PedidosCab oPedidosCab;
    private GestorArt gestorART;
    private SQLiteDatabase db;
    private General oGeneral;
    private String pcShURL = null;
    private Menu myMenu = null;
    ActivityResultLauncher<Intent> ReturnSuge;
    ActivityResultLauncher<Intent> ReturnNoti;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        getActivity().setTitle("Ventas");

        getActivity().getMenuInflater().inflate(R.menu.ventas, menu);

        // Internal arrays begin at 0
        menu.add(0, 3, 0, "Datos Cabecera").getIntent();
        menu.add(0, 4, 0, "Totales Documento").getIntent();
        menu.add(0, 5, 0, "Estadisticas").getIntent();
        menu.add(0, 6, 0, "Depositos Cliente").getIntent();
        menu.add(0, 7, 0, "Medios Cedidos").getIntent();
        menu.add(0, 8, 0, "Articulos Sugeridos").getIntent();
        menu.add(0, 9, 0, "Condiciones Cliente").getIntent();
        menu.add(0, 10, 0, "Fotos Cliente").getIntent();       // Abrir la Galeria de Imagenes de clientes
        menu.add(0, 11, 0, "Foto Incidencia").getIntent();
        menu.add(0, 12, 0, "Envases").getIntent();
        menu.add(0, 13, 0, "Reservas").getIntent();

        // getItem takes a position in the menu, not the id given to add(), so these indices follow
        // the combined order of the R.menu.ventas items and the eleven added ones. Index 13 needs
        // at least fourteen items; with fewer, getItem throws.
        menu.getItem(5).setEnabled(false);
        menu.getItem(6).setEnabled(false);
        menu.getItem(7).setEnabled(false);
        menu.getItem(8).setEnabled(false);
        menu.getItem(9).setEnabled(false);
        menu.getItem(10).setEnabled(false);
        menu.getItem(12).setEnabled(false);
        menu.getItem(13).setEnabled(false);
        myMenu = menu;

        // myMenu is stored before TestMENU runs and kept so that later handlers, such as case 11,
        // can change items.
        TestMENU();

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            int id = item.getItemId();

            if (id == R.id.action_avisos) {
                consultaAvisos();
                return true;
            }
            if (id == R.id.action_notificaciones) {
                Intent oEnvio = new Intent(getActivity(), FrmNotificaciones.class);
                oEnvio.putExtra("pcShURL", pcShURL);
                oEnvio.putExtra("pcPantalla", "FrmLineas");
                oEnvio.putExtra("pcCliente", pcCli);
                // pcshEmpresa and pcshDelegacion must hold integers. An empty or non-numeric value
                // throws, the outer catch shows a toast, and the notifications screen is not
                // opened.
                oEnvio.putExtra("piEmpresa", Integer.parseInt(pcshEmpresa));
                oEnvio.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                oEnvio.putExtra("piEjercicio", piShEjer);
                oEnvio.putExtra("piDE", piDE);
                oEnvio.putExtra("piAge", oAgente.getCodigo());
                oEnvio.putExtra("plAutomati", false);
                ReturnNoti.launch(oEnvio);
                return true;
            }
            switch (id) {

                case 3:
                    // Datos Cabecera
                    Intent oEnvio_3 = new Intent(getActivity(), FrmDocActual.class);
                    Bundle oBundle_3 = new Bundle();
                    oBundle_3.putString("pedido", pcShPedido);
                    oBundle_3.putInt("ejercicio", piShEjer);
                    oBundle_3.putString("serie", pcShSerie);
                    oBundle_3.putInt("centro", piShCentro);
                    oBundle_3.putString("emisor", pcShEmisor);
                    oBundle_3.putFloat("numero", pdShNumero);
                    oBundle_3.putString("ageCOB", oAgente.getCOB());
                    oBundle_3.putString("AgeCAM", oAgente.getCAM());
                    oEnvio_3.putExtras(oBundle_3);
                    // Results come back to onActivityResult under these request codes:
                    // piRDocActual here, 78 for conditions, 4 for statistics and 778 for notices.
                    // Changing a code means changing the matching check there.
                    startActivityForResult(oEnvio_3, piRDocActual);
                    return true;
                case 6:
                    // Depositos Cliente
                    Intent oEnvio_6 = new Intent(getActivity(), FrmDepoCli.class);
                    Bundle oBundle_6 = new Bundle();
                    oBundle_6.putString("Cliente", pcCli);
                    oBundle_6.putInt("DE", piDE);
                    oBundle_6.putString("NomF", oPedidosCab.getNomFis());
                    oBundle_6.putString("NomC", oPedidosCab.getNomCom());
                    oEnvio_6.putExtras(oBundle_6);
                    startActivity(oEnvio_6);
                    return true;
                case 7:
                    // Medios Cedidos
                    Intent oEnvio_7 = new Intent(getActivity(), FrmMedios.class);
                    Bundle oBundle_7 = new Bundle();
                    oBundle_7.putString("Cliente", pcCli);
                    oBundle_7.putInt("DE", piDE);
                    oBundle_7.putString("NomF", oPedidosCab.getNomFis());
                    oBundle_7.putString("NomC", oPedidosCab.getNomCom());
                    oEnvio_7.putExtras(oBundle_7);
                    startActivity(oEnvio_7);
                    return true;
                case 9:
                    // Condiciones Cliente
                    Intent oEnvio_9 = new Intent(getActivity(), FrmAcotaCondiCli.class);
                    Bundle oBundle_9 = new Bundle();
                    oBundle_9.putString("Cliente", pcCli);
                    oBundle_9.putInt("DE", piDE);
                    // When pcCliEnvio is "2", the route comes from getRutRepa(). Any other value,
                    // including an empty one, uses getRutMov().
                    if (pcCliEnvio.trim().equals("2")) {
                        oBundle_9.putInt("Ruta", oPedidosCab.getRutRepa());
                    } else {
                        oBundle_9.putInt("Ruta", oPedidosCab.getRutMov());
                    }
                    oEnvio_9.putExtras(oBundle_9);
                    startActivityForResult(oEnvio_9, 78);
                    return true;
                case 10:
                    // Galeria Imagenes
                    consultaGaleria();
                    return true;
                case 11:
                    // Tomar una Foto; si falla se da por atendida la opcion
                    try {
                        myMenu.getItem(11).setEnabled(true);
                        IniciarCamara();
                    } catch (Exception e) {
                        return true;
                    }
                    // On success the switch breaks here, so the method returns the result of
                    // super.onOptionsItemSelected rather than true.
                    break;
                case 4:
                    // Totales Documento
                    Intent oEnvio_4 = new Intent(getActivity(), FrmTotales.class);
                    Bundle oBundle_4 = new Bundle();
                    oBundle_4.putString("pedido", pcShPedido);
                    oBundle_4.putInt("ejercicio", piShEjer);
                    oBundle_4.putString("serie", pcShSerie);
                    oBundle_4.putInt("centro", piShCentro);
                    oBundle_4.putString("emisor", pcShEmisor);
                    oBundle_4.putFloat("numero", pdShNumero);
                    oBundle_4.putString("tipo", oPedidosCab.getDocDoc());
                    oBundle_4.putString("SWDocReco", "0");
                    oEnvio_4.putExtras(oBundle_4);
                    startActivity(oEnvio_4);
                    return true;
                case 5:
                    // Estadisticas
                    if (!plSWFR) {
                        // While plSWFR is set nothing opens, yet the item is still reported as
                        // handled. The same applies to suggested items.
                        EnlaceEstad();
                    }
                    return true;
                case 12:
                    // Envases
                    Envases();
                    return true;
                case 8:
                    // Artículos Sugeridos
                    if (!plSWFR) {
                        EnlaceSuge(false);
                    }
                    return true;
                case 13:
                    // Reservas
                    String pcRetorno = gestorART.TieneReservas(pcCli, piDE);
                    // An empty answer from TieneReservas means no reservations, and no dialog is
                    // shown.
                    if (!pcRetorno.trim().equals("")) {
                        DialogoReservas("RESERVAS", pcRetorno, "", false);
                    }
                    return true;
                default:
                    break;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "onOptionsItemSelected() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void IniciarCamara() {
        Intent oLinea = new Intent(getActivity(), FrmCamara.class);
        Bundle oBundle = new Bundle();
        oBundle.putBoolean("EsCliente", true);
        oBundle.putString("Codigo", pcCli);
        oBundle.putInt("DE", piDE);
        oLinea.putExtras(oBundle);
        startActivity(oLinea);                // Abre la camara

    }

    private void consultaGaleria() {
        // With a blank client code, nothing is opened.
        try {
            // Galeria de Imagenes
            if (!pcCli.trim().equals("")) {

                String lcCli = pcCli.trim();
                int liDE = piDE;
                Intent oLinea = new Intent(getActivity(), FrmGaleriaCli.class);
                Bundle oBundle = new Bundle();
                oBundle.putString("Cliente", lcCli);
                oBundle.putInt("DE", liDE);
                // The list is a reused field, so it is cleared first; otherwise a previous
                // client's images would be sent again.
                Lista_imgcli.clear();
                // Recoger la lista de imagenes del directorio Pictures  NEWCLiTTTTTTTSEEe.jpg
                final String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    AlbumStorageDirFactory mAlbumStorageDirFactory = null;
                    // FROYO is API level 8, so on any current device the Froyo factory is chosen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
                    } else {
                        mAlbumStorageDirFactory = new BaseAlbumDirFactory();
                    }
                    // Get the directory for the user's public pictures directory.
                    File albumF = mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.album_cli_hist));
                    if (albumF != null) {
                        File f = new File(albumF.getAbsolutePath());
                        // listFiles returns null when the album path is not a readable directory.
                        // The loop then throws, and the catch shows a toast instead of opening the
                        // gallery.
                        File[] files = f.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                String name = files[i].getName();
                                if (name != null) {
                                    // Only files whose names start with NEWCLI, the trimmed client
                                    // code and DE padded to three digits are kept. For client
                                    // "123" and DE 5 the prefix is "NEWCLI123005"; a DE of 1000 or
                                    // more gives four digits.
                                    name = "NEWCLI" + lcCli.trim() + String.format(Locale.getDefault(), "%03d", liDE);
                                    if (files[i].getName().startsWith(name)) {
                                        Lista_imgcli.add(albumF.getAbsolutePath() + "/" + files[i].getName());
                                    }
                                }
                            }
                        }

                    }
                } else {
                    Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
                }
                // Enviar la lista
                oBundle.putStringArrayList("ListaImagenesCliente", Lista_imgcli);
                oLinea.putExtras(oBundle);
                startActivity(oLinea);
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "consultaGaleria()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void EnlaceEstad() {
        try {
            // Pasar parametros a Estadisticas
            Intent oEnvio_8 = new Intent(getActivity(), FrmEstadisticas.class);
            Bundle oBundle_8 = new Bundle();
            oBundle_8.putString("Cliente", pcCli);
            oBundle_8.putInt("DE", piDE);
            oBundle_8.putString("NomF", oPedidosCab.getNomFis());
            oBundle_8.putString("NomC", oPedidosCab.getNomCom());
            oBundle_8.putBoolean("DOS", (pcDos.trim().equals("1")));
            oBundle_8.putString("Pegar", "1");    // true si se viene de linea
            oBundle_8.putString("Prov", pcProvNota);
            oEnvio_8.putExtras(oBundle_8);
            startActivityForResult(oEnvio_8, 4);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "EnlaceEstad()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void EnlaceSuge(boolean plShAutomatico) {
        try {
            // Pasar parametros
            Intent oEnvio_3 = new Intent(getActivity(), FrmSugeridos.class);
            Bundle oBundle_3 = new Bundle();
            oBundle_3.putString("Cliente", pcCli);
            oBundle_3.putInt("DE", piDE);
            oBundle_3.putString("NomF", oPedidosCab.getNomFis());
            oBundle_3.putString("NomC", oPedidosCab.getNomCom());
            oBundle_3.putString("Pedido", pcShPedido);
            oBundle_3.putInt("Ejercicio", piShEjer);
            oBundle_3.putString("Serie", pcShSerie);
            oBundle_3.putInt("Centro", piShCentro);
            oBundle_3.putString("Terminal", pcShEmisor);
            oBundle_3.putFloat("Numero", pdShNumero);
            oBundle_3.putInt("Nego", piTabNego);
            // Finalizando carries plShAutomatico; the menu path always passes false. The result is
            // delivered to the ReturnSuge launcher, not to onActivityResult.
            oBundle_3.putBoolean("Finalizando", plShAutomatico);
            oEnvio_3.putExtras(oBundle_3);
            ReturnSuge.launch(oEnvio_3);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "EnlaceSuge()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void consultaAvisos() {
        try {
            // With a blank client code, no notices screen is opened.
            if (!pcCli.trim().equals("")) {
                Intent oLinea = new Intent(getActivity(), FrmAvisosCli.class);
                Bundle oBundle = new Bundle();
                oBundle.putString("Cliente", pcCli);
                oBundle.putInt("DE", piDE);
                oBundle.putString("NomF", oPedidosCab.getNomFis());
                oBundle.putString("NomC", oPedidosCab.getNomCom());
                oBundle.putInt("Ruta", piXXRuta);
                oBundle.putBoolean("Linea", true);
                oLinea.putExtras(oBundle);
                startActivityForResult(oLinea, 778);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ConsultaAvisos() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each check catches its own errors and answers false, so a failure in one never hides the
     * result of the other.
     */
    private boolean TestAvisos(String pcCli, int piDE) {
        try {
            // Se comprueban siempre ambos avisos
            boolean blRespuesta = TienePCOB(pcCli, piDE);
            boolean blCaducados = TieneCADUCADOS(pcCli, piDE);
            return blRespuesta || blCaducados;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "TestAvisos()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    private boolean TienePCOB(String pcCli, int piDE) {
        boolean TCo = false;
        int liLinea = 0;
        try {
            if ((db == null) || (!db.isOpen())) {
                AbrirBD();
            }
            String lcCadena = "";
            // Quotes are doubled because the client code is concatenated into an SQL literal;
            // "O'B" becomes "O''B".
            String lcCli = String.valueOf(pcCli).replace("'", "''");
            // The agent's COB string is read as flags. A first character of "1" enables the check,
            // and a fourth character of "1" limits it to this agent's records. When the first flag
            // is off the result stays false. If it is on and COB is shorter than four characters,
            // substring throws and the catch returns false.
            if (oAgente.getCOB().substring(0, 1).equals("1")) {
                if (oAgente.getCOB().substring(3, 4).equals("1")) { // SOLO MIS Pcobs
                    lcCadena = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = '" + lcCli + "'" + " AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                    liLinea = ExecuteScalar(lcCadena);
                } else {                                               // TODOS LOS Pcob
                    lcCadena = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = '" + lcCli + "'";
                    liLinea = ExecuteScalar(lcCadena);
                }
            }
            // Any positive value from ExecuteScalar counts as having pending records.
            TCo = (liLinea > 0);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "TienePCOB()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return TCo;
    }

    private boolean TieneCADUCADOS(String pcCli, int piDE) {
        boolean TCa = false;
        String lcCadena = "";
        String[] laArgs;
        int liLinea = 0;
        try {
            // Buscar el lote proximo a caducar
            if (pcProvNota.trim().equals("")) {
                lcCadena = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes, FG.fcChagDia, FG.fdChagAC, " +
                        "FG.fdChagACD, FG.fcChagTipCad,  FG.fcChagCli, FG.fiChagDE" +
                        " FROM FichaGRE FG, Articulos  Art " +
                        " WHERE FG.fcChagCli = ? AND FG.fiChagDE = " + String.format(Locale.getDefault(), "%d", piDE) + " AND TRIM(FG.fcChagArt) <> '' " +
                        " AND FG.fcChagArt = Art.fcArtCodigo AND FG.fiChagPress = Art.fiArtPrese " +
                        " ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
                laArgs = new String[]{String.valueOf(pcCli)};
            } else {
                // Nota de proveedor
                lcCadena = "SELECT DISTINCT FG.fcChagNArt, FG.fiChagNPress, Art.fcArtDes, Art.fcArtRes, " +
                        " FG.fcChagNDia, FG.fdChagNAC, FG.fdChagNACD, FG.fcChagNTipCad, FG.fcChagNCli, " +
                        " FG.fiChagNDE  FROM FichaGREN FG, Articulos  Art " +
                        " WHERE FG.fcChagNCli = ? AND FG.fiChagNDE = " + String.format(Locale.getDefault(), "%d", piDE) + " AND TRIM(FG.fcChagNArt) <> '' " +
                        " AND FG.fcChagNArt = Art.fcArtCodigo  AND FG.fiChagNPress = Art.fiArtPrese " +
                        " AND FG.fcChagNProv  = ? ORDER BY FG.fcChagNArt ASC, FG.fiChagNPress ASC, FG.fcChagNDia DESC ";
                laArgs = new String[]{String.valueOf(pcCli), pcProvNota};
            }
            Cursor cr;
            // The database is reopened if it was closed since the last query.
            if ((db == null) || (!db.isOpen())) {
                AbrirBD();
            }
            cr = db.rawQuery(lcCadena, laArgs);
            // Recorremos el cursor y saco los datos
            String lcArti = "";    // Para comprobador Cambio de Articulo
            int liUltimo = 0;
            if (cr.moveToFirst()) {
                // Cuenta los articulos con caducado entre sus dos primeros registros
                String lcCa = "";
                boolean blPas1 = false;
                do {
                    lcCa = cr.getString(0);
                    if (!lcArti.trim().equals(lcCa.trim())) {
                        lcArti = lcCa;
                        liUltimo = 0;
                        blPas1 = true;
                    }
                    liUltimo = liUltimo + 1;
                    // The row counter restarts whenever the article code changes, so only the
                    // first two rows of each article can count; the ORDER BY puts the newest day
                    // first. blPas1 makes each article count at most once. Example: article A with
                    // types 0,1,1 counts once, at its second row; article B with 0,0,1 does not
                    // count. Only column 0 is compared, so all presentations of one article share
                    // a counter.
                    if (((cr.getString(7).trim().equals("1")) && (liUltimo < 3)) && (blPas1)) {
                        blPas1 = false;
                        liLinea = liLinea + 1;
                    }
                } while (cr.moveToNext());
            }
            cr.close();
            // Only zero versus non-zero matters; the count itself is not returned.
            TCa = (liLinea == 0 ? false : true);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "TieneCADUCADOS()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return TCa;
    }

}
