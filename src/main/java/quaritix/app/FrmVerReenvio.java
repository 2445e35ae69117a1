/*
 * Shows the contents of a resend backup file: onCreate takes the file name from the intent, clears
 * the TmpReenvio and TmpIvasTxt tables, then reads the file from the Copias folder three times,
 * once per section. LeerIvas stores each IVA line through GestorTmpIvasTxt. leerPedCab turns each
 * order header into a list row and a TmpReenvio record, with a total from
 * GestorTmpIvasTxt.TOTALIZA. leerCobros appends collection rows, fills the two totals and binds
 * the list. The readers share the parsing fields, the reader br, the datos list and the running
 * totals, so they must run in that order.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import quaritix.adapters.ReenvioAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorTmpIvasTxt;
import quaritix.bbdd.GestorTmpReenvios;
import quaritix.beans.Cliente;
import quaritix.beans.MdShared;
import quaritix.beans.TmpIvas;
import quaritix.beans.TmpReenvio;

/**
 * Holds all parsing state in fields rather than locals, so each reader overwrites the values left
 * by the previous line or section.
 */
public class FrmVerReenvio extends Activity {
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private ListView lvlista;
    private EditText etCobrado;
    private EditText etDocumentos;
    Button btnEnviar;
    Button btnCancelar;

    ReenvioAdapter adapter;
    private boolean plSD;
    private String pcNomFich;
    private String pcDos;
    /**
     * Shared by the three readers; each opens its own reader on it and closes it in its finally
     * block.
     */
    BufferedReader br;
    private GestorTmpIvasTxt gesTmpivasTxt;
    private GestorTmpReenvios gesTmpReenvio;

    File dir;
    File dirwork;
    File fOrigen;
    ArrayList<TmpIvas> Ivas;
    /**
     * Created by leerPedCab and appended to by leerCobros; it backs the adapter built at the end
     * of leerCobros.
     */
    ArrayList<TmpReenvio> datos;
    /**
     * Set by Totaliza for the current header and read right after by leerPedCab; reset to 0 for
     * each cobro row.
     */
    private float pdTOTAL;

    /**
     * Columns of the current IVA line, overwritten on each line and handed straight to
     * GestorTmpIvasTxt.GrabaLinea.
     */
    private float pdIvIva,
            pdIvReq,
            pdIvSub,
            pdIvBaD,
            pdIvDto,
            pdIvBas,
            pdIvBasPV,
            pdIvBasTR,
            pdIvCiva,
            pdIvCivaPV,
            pdIvCivaTR,
            pdIvCreq,
            pdIvCreqPV,
            pdIvCreqTR,
            pdIvBasProm,
            pdIvCivaSC,
            pdIvCreqSC;
    private String pcIvPed;
    private int piEje;
    private String pcIvSer;
    private int piIvCen;
    private int piIvTer;
    private int piIvTip;
    private float pdIvNum;
    private String pcPedido;
    private String pcNomFis;
    private String pcNomComer;
    private String pcSerie;
    private int piCentro;
    private int piTermi;
    private float pdNumero;
    private String pcCliente;
    private int piDE;
    private float pdFinImp;
    private float pdFinCiva;
    private float pdFinCreq;
    private float pdFianza;
    private float pdFacCobrado;
    private float pdFacEfectivo;
    private String pcCobDocum;
    private String pcCobCliente;
    private float pdCobCobrado;
    private float pdCobEfectivo;
    private float pdCobTotal;
    /**
     * Running sums over the whole load: pdTotalCobrado over cobro lines, pdTotalDocu over each
     * header's pdFacCobrado; both start at 0 only when the activity instance is created.
     */
    float pdTotalCobrado = 0;
    float pdTotalDocu = 0;
    private GestorCliente gesCliente;
    private Cliente oCliente;
    String cFecha;
    String cHora;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_verreenvio);

        lvlista= (ListView)findViewById(R.id.lvverpedidos);
        btnCancelar = (Button)findViewById(R.id.btncancel);
        btnEnviar = (Button)findViewById(R.id.btenviar);
        etCobrado = (EditText)findViewById(R.id.etCobrado);
        etDocumentos = (EditText)findViewById(R.id.etDocumentos);
        plSD = FrmStart.lshSdBD;

        pcNomFich = getIntent().getStringExtra("nombreFichero");
        // The name must be at least 17 characters long: characters 5 to 12 are kept as the date
        // and 13 to 16 as the hour for the print screen, and a shorter name throws before the
        // database is opened.
        cFecha = pcNomFich.substring(5,13);
        cHora = pcNomFich.substring(13,17);

        if (!AbrirBD()) {
            Aviso("No existe Base de Datos");
        } else
            CargaGestores();

        try {
            // Empties both temporary tables so only rows from this file remain; a failure shows a
            // notice but loading continues.
            BorrarTabla();
            dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
            dirwork = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
                    /* Comprobar si existen los directorios */
            if (!dir.exists())
                dir.mkdirs();

            // LECTURA DE LOS DATOS DE FICHERO Y TRAS ESTOS DATOS SE CARGA EN LA CLASE TMP
            LeerIvas(dir, dirwork, pcNomFich);
            // Runs after LeerIvas because Totaliza asks GestorTmpIvasTxt for each header's total,
            // and before leerCobros because it creates the datos list that leerCobros appends to
            // and binds.
            leerPedCab(dir, dirwork, pcNomFich);
            leerCobros(dir, dirwork, pcNomFich);

        } catch (Exception e) {
            // Each reader handles its own parsing errors, so this is reached for failures outside
            // those handlers, such as a failing close in their finally blocks.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }


        // si clickan boton Cancelar
        btnCancelar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Salida();

            }
        });

        // si clickan boton enviar
        btnEnviar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                lanzarImpriReenvio();
            }
        });

        //Liste les lignes du reenvio clické sauf cobros
        lvlista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only rows without a cobro document open the lines screen; document rows from
                // leerPedCab have it null because pcCobDocum is still unset when they are built,
                // while cobro rows carry a 39-character slice.
                if (adapter.getcCobDocum(position)==null) {
                // The order key is trimmed before being passed, since the header column is
                // fixed-width.
                String pcCodReenvio = adapter.getcPedido(position).trim();

                VerLinReenvio(pcCodReenvio, adapter.getiEjer(position), adapter.getcSer(position),
                        adapter.getiCentro(position), adapter.getiTer(position), adapter.getdNum(position),
                        adapter.getcCliente(position), adapter.getiDE(position));

                }
            }
        });


    }
    /**
     * Opens FrmVerLinReenvio for one document row, passing its key fields plus the file name under
     * fixed extra names.
     */
    public void VerLinReenvio(String pcCodReenvio, int piejer, String pcser, int piCen, int
                    piter, float pdnum, String cCodigo, int iDE) {
        Intent intent = new Intent(this, FrmVerLinReenvio.class);
        intent.putExtra("Pedido", pcCodReenvio);
        intent.putExtra("Fichero", pcNomFich);
        intent.putExtra("iEjer", piejer);
        intent.putExtra("cSer", pcser);
        intent.putExtra("iCentro", piCen);
        intent.putExtra("iTer", piter);
        intent.putExtra("dNum",pdnum);
        intent.putExtra("cCliente",cCodigo);
        intent.putExtra("piDE",iDE);

        startActivity(intent);
    }


    /**
     * Opens FrmImpriReenvios with only the date and hour sliced from the file name in onCreate.
     */
    public void lanzarImpriReenvio() {

        Intent intent = new Intent(this, FrmImpriReenvios.class);
        intent.putExtra("Fecha",cFecha);
        intent.putExtra("Hora",cHora);
        startActivity(intent);
    }

    /**
     * Scans the whole file for the ***PedidosIva marker and parses every following line up to
     * ***PedLinTRZ as one fixed-column IVA record. Amount columns are 14 characters wide and have
     * their comma turned into a point, so a value such as 21,00 parses as 21.0; the number column
     * is parsed as it stands.
     */
    public void LeerIvas(File dirCopias, File dirTrabajo, String pcFichero) throws IOException {

        try {
            fOrigen = new File(dirCopias, pcNomFich);
            br = new BufferedReader(new FileReader(fOrigen));
            Ivas = new ArrayList<>();

            String linea;
            while ((linea = br.readLine()) != null) {
                if (linea.equals("***PedidosIva")) {
                    // If the file ends before the end marker, readLine returns null, the equals
                    // call throws and the outer catch shows the IVA error notice.
                    while (!(linea = br.readLine()).equals("***PedLinTRZ")) {

                            pcIvPed = linea.substring(0, 39);
                            piEje = Integer.parseInt(linea.substring(40, 44));
                            pcIvSer = linea.substring(44, 46);
                            piIvCen = Integer.parseInt(linea.substring(46, 49));
                            piIvTer = Integer.parseInt(linea.substring(49, 51));
                            pdIvNum = Float.parseFloat(linea.substring(52, 65));
                            piIvTip = Integer.parseInt(linea.substring(65, 67));
                            pdIvIva = Float.parseFloat(linea.substring(67, 81).replace(",", "."));
                            pdIvReq = Float.parseFloat(linea.substring(81, 95).replace(",", "."));
                            pdIvSub = Float.parseFloat(linea.substring(95, 109).replace(",", "."));
                            pdIvBaD = Float.parseFloat(linea.substring(109, 123).replace(",", "."));
                            pdIvDto = Float.parseFloat(linea.substring(123, 137).replace(",", "."));

                            pdIvBas = Float.parseFloat(linea.substring(137, 151).replace(",", "."));
                            pdIvBasPV = Float.parseFloat(linea.substring(151, 165).replace(",", "."));
                            pdIvBasTR = Float.parseFloat(linea.substring(165, 179).replace(",", "."));
                            pdIvCiva = Float.parseFloat(linea.substring(179, 193).replace(",", "."));

                            pdIvCivaPV = Float.parseFloat(linea.substring(193, 207).replace(",", "."));
                            pdIvCivaTR = Float.parseFloat(linea.substring(207, 221).replace(",", "."));
                            pdIvCreq = Float.parseFloat(linea.substring(221, 235).replace(",", "."));
                            pdIvCreqPV = Float.parseFloat(linea.substring(235, 249).replace(",", "."));
                            pdIvCreqTR = Float.parseFloat(linea.substring(249, 263).replace(",", "."));

                            pdIvBasProm = Float.parseFloat(linea.substring(263, 277).replace(",", "."));
                            pdIvCivaSC = Float.parseFloat(linea.substring(277, 291).replace(",", "."));
                            pdIvCreqSC = Float.parseFloat(linea.substring(291, 305).replace(",", "."));

                        // Each write has its own handler, so a failing write is printed and the
                        // loop goes on to the next line, while a parse error above ends the whole
                        // section.
                        try {
                            gesTmpivasTxt.GrabaLinea(pcIvPed, piEje, pcIvSer, piIvCen, piIvTer, pdIvNum,
                                    piIvTip, pdIvIva, pdIvReq, pdIvSub, pdIvBaD, pdIvDto, pdIvBas, pdIvBasPV,
                                    pdIvBasTR, pdIvCiva, pdIvCivaPV, pdIvCivaTR,pdIvCreq,pdIvCreqPV, pdIvCreqTR,
                                    pdIvBasProm,pdIvCivaSC,pdIvCreqSC);

                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Marks the activity result as cancelled and shows a notice; the screen stays open
            // unless db is null.
            setResult(RESULT_CANCELED);
            Aviso("(ERROR leyendo fichero ivas)");
        } finally {
            // br is closed whether parsing finished or failed; the next reader reassigns it.
            if (br != null)
                br.close();
        }
    }


    /**
     * Reads the ***Cobros section, which ends at the first line containing ***, turning each line
     * into a cobro row. It runs last: after the loop it writes both running totals formatted to
     * two decimals and builds the adapter over datos, which by then holds the document rows
     * followed by the cobro rows.
     */
    public void leerCobros(File dirCopias, File dirTrabajo, String pcFichero) throws IOException {

        try {
            fOrigen = new File(dirCopias, pcNomFich);
            br = new BufferedReader(new FileReader(fOrigen));
            Ivas = new ArrayList<>();

            String linea;
            while ((linea = br.readLine()) != null) {
                if (linea.equals("***Cobros")) {

                    while (!(linea = br.readLine()).contains("***")) {

                        // The document column is kept untrimmed; the client code is the first 10
                        // characters trimmed, used for the lookup below.
                        pcCobDocum = linea.substring(35, 74);
                        pcCobCliente = linea.substring(0,10).trim();
                        pdCobTotal = Float.parseFloat(linea.substring(138, 152).replace(",", "."));
                        pdCobCobrado = Float.parseFloat(linea.substring(92, 106).replace(",", "."));
                        pdCobEfectivo = Float.parseFloat(linea.substring(106, 120).replace(",", "."));

                        // The cobrado total adds what each cobro collected (pdCobCobrado).
                        pdTotalCobrado = pdTotalCobrado + pdCobCobrado;

                        // When the client is found its fiscal name replaces the code in
                        // pcCobCliente and its trade name goes to pcNomComer; otherwise the row
                        // shows the code and an empty trade name.
                        oCliente = gesCliente.BuscarCliente(pcCobCliente);
                        pcNomComer = "";
                        if (oCliente != null) {
                            pcCobCliente = oCliente.getNomFis();
                            pcNomComer = oCliente.getNomCom();
                        }
                        // Stored with type C, against D for the document records written by
                        // leerPedCab.
                        gesTmpReenvio.GrabaLinea(pcCobDocum, pdCobTotal, pdCobCobrado, pdCobEfectivo,"C");

                        // Clears the document-side fields so the cobro row carries no order key,
                        // fiscal name or document amounts; these fields stay cleared afterwards.
                        pcPedido = null;
                        pcNomFis = null;
                        pdTOTAL = 0;
                        pdFacCobrado = 0;
                        pdFacEfectivo = 0;

                        datos.add(new TmpReenvio(pcPedido, 0, "", 0, 0, 0.0F
                                , "", 0, pcNomFis, pcNomComer, pdTOTAL, pcCobDocum, pcCobCliente, pdCobTotal,pdCobCobrado,pdCobEfectivo,pdFacCobrado,pdFacEfectivo));

                    }
                }
            }

            // pdTotalDocu was summed in leerPedCab, so this value depends on that reader having
            // run first.
            etDocumentos.setText(MdShared.fFormataVer(pdTotalDocu, 2).toString());
            etCobrado.setText(MdShared.fFormataVer(pdTotalCobrado, 2).toString());
            // The adapter is only created here; if this method fails before this line, adapter
            // stays null and nothing is bound to the list.
            adapter = new ReenvioAdapter(this, datos, this);
            lvlista.setAdapter(adapter);



        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            Aviso("(ERROR leyendo fichero cobros)");
        } finally {
            if (br != null)
                br.close();
        }
    }

    /**
     * Reads the ***PedidosCab section up to ***PedidosLin, one order header per fixed-column line.
     * For each it parses the key fields, names and six amounts, gets the order total through
     * Totaliza, adds a row to datos and writes a type D record to TmpReenvio with that total and
     * the collected and cash amounts.
     */
    public void leerPedCab(File dirCopias, File dirTrabajo, String pcFichero) throws IOException {


        try {
            File fichero = new File(dirCopias, pcNomFich);
            br = new BufferedReader(new FileReader(fichero));
            // A new list is created on every call, so this reader starts the list that leerCobros
            // later completes.
            datos = new ArrayList<>();

            String linea;
            while ((linea = br.readLine()) != null) {
                if (linea.equals("***PedidosCab")) {
                    while (!(linea = br.readLine()).equals("***PedidosLin")) {

                        pcPedido = linea.substring(0, 39);
                        // Both name columns are kept untrimmed, with their fixed widths of 50 and
                        // 40 characters.
                        pcNomFis = linea.substring(110, 160);
                        pcNomComer = linea.substring(160, 200);
                        piEje = Integer.parseInt(linea.substring(40, 44));
                        pcSerie = linea.substring(44, 46);
                        piCentro = Integer.parseInt(linea.substring(46, 49));
                        piTermi = Integer.parseInt(linea.substring(49, 51));
                        pdNumero = Float.parseFloat(linea.substring(52, 65));
                        pcDos = linea.substring(66, 75);
                        pcCliente = linea.substring(82, 87);
                        piDE = Integer.parseInt(linea.substring(87, 90));
                        // Importes TOTALES
                        String pcFinImp = linea.substring(375, 389).replace(",", ".");
                        String pcFinCiva = linea.substring(405, 419).replace(",", ".");
                        // The widest column ends at offset 884, so each header line must be at
                        // least 884 characters long or substring throws and the section ends in
                        // the error notice.
                        String pcFinCreq = linea.substring(870, 884).replace(",", ".");
                        String pcFianza = linea.substring(461, 475).replace(",", ".");
                        String pcFacCobrado = linea.substring(704, 718).replace(",", ".");
                        String pcFacEfectivo = linea.substring(718, 732).replace(",", ".");


                        pdFinImp = Float.parseFloat(pcFinImp);
                        pdFinCiva = Float.parseFloat(pcFinCiva);
                        pdFinCreq = Float.parseFloat(pcFinCreq);
                        pdFianza = Float.parseFloat(pcFianza);
                        pdFacCobrado = Float.parseFloat(pcFacCobrado);
                        pdFacEfectivo = Float.parseFloat(pcFacEfectivo);

                        // Adds the collected amount, not pdTOTAL, to the document sum shown in
                        // etDocumentos.
                        pdTotalDocu = pdTotalDocu + pdFacCobrado;

                        // Sets pdTOTAL, which the row and the TmpReenvio record below both use.
                        Totaliza(pcPedido, piEje, pcSerie, piCentro, piTermi, pdNumero, pdFinImp, pdFinCiva,
                                pdFinCreq, pdFianza);

                        // The cobro fields passed here are whatever the shared fields hold, which
                        // is null and 0 during a normal load since leerCobros has not run yet.
                        datos.add(new TmpReenvio(pcPedido, piEje, pcSerie, piCentro, piTermi, pdNumero, pcCliente,
                                piDE, pcNomFis, pcNomComer, pdTOTAL, pcCobDocum, pcCobCliente, pdCobTotal, pdCobCobrado, pdCobEfectivo, pdFacCobrado, pdFacEfectivo));

                        // GRABA su linea en la tabla TMP Reenvio
                        gesTmpReenvio.GrabaLinea(pcPedido, pdTOTAL, pdFacCobrado,pdFacEfectivo,"D");
                    }
                }
            }

        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            Aviso("(ERROR leyendo fichero PedCab)");
        } finally {
            if (br != null)
                br.close();
        }

    }
    /**
     * Asks GestorTmpIvasTxt.TOTALIZA for the order total from the order key and its footer
     * amounts, then passes it through MdShared.Redondea with 2; the result is left in pdTOTAL
     * rather than returned.
     */
    private void Totaliza(String pcPedido,int piEje,String pcSerie,int piCentro,int piTermi,
                          float pdNumero, float pdFinImp, float pdFinCiva, float pdFinCreq, float pdFianza) {

        pdTOTAL = gesTmpivasTxt.TOTALIZA(pcPedido,piEje,pcSerie,piCentro,piTermi,pdNumero,
                pdFinImp,pdFinCiva,pdFinCreq,pdFianza);
        pdTOTAL = MdShared.Redondea(pdTOTAL,2);

    }

    public boolean AbrirBD()
    {
        try {
            // Instanciamos el Gestor de BD y lo abrimos
            myBDAdapter = new GestorBD(this);
            // Any failure while opening is reported and returns false. The caller then shows its
            // notice, whose Aceptar finishes the screen as db is null; the rest of onCreate
            // still runs.
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception ex)  {
            Aviso("Error apertura. No existe BD");
            return false;
        }
    }

    /**
     * Builds the three gestores on the open db, so it needs AbrirBD to have succeeded; onCreate
     * ignores its return value.
     */
    private boolean CargaGestores() {
        try {
            gesTmpivasTxt = new GestorTmpIvasTxt(db);
            gesCliente = new GestorCliente(db);
            gesTmpReenvio = new GestorTmpReenvios(db);

            return true;
        } catch(Exception ex) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The isOpen check keeps this from closing again after Salida has already closed db.
        if (db != null && db.isOpen()) {
            db.close();
            myBDAdapter.close();
        }
        super.onDestroy();
    }

    /**
     * Closes db and its helper before finishing; onDestroy then finds db closed and skips its own
     * close.
     */
    private void Salida() {
        // Cerrar la base de datos
        if (db!=null) {
            db.close();
            myBDAdapter.close();
        }
        finish();
    }

    /**
     * Shows a non-cancelable notice with one Aceptar button; pressing it closes the dialog and,
     * only when db is null, finishes the activity. show does not block, so the caller keeps
     * running.
     */
    public void Aviso(String com) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Ejemplo-)");
        builder.setMessage(com);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int id) {
                        Bundle b = new Bundle();
                        dialog.cancel();
                        dialog.dismiss();
                        if (db == null) finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Deletes every row of TmpReenvio and TmpIvasTxt; on failure it shows a notice and returns
     * false, a value onCreate ignores.
     */
    private boolean BorrarTabla(){

        try {
            db.execSQL("DELETE FROM TmpReenvio");
            db.execSQL("DELETE FROM TmpIvasTxt");
            return true;
        }catch (Exception e){
            Aviso("ERROR al borrar tabla");

        }
        return false;
    }
}
