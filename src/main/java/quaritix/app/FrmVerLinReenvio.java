/*
 * Shows the lines of one order read from a saved copy of an order file, and can query a SOAP web
 * service to update those lines. onCreate runs a fixed chain: open the SQLite database, read the
 * preferences (which also build the service URL), create GestorGeneral, load the General settings,
 * load the grouping names, then read the file. A step runs only if the database opened and the
 * settings loaded. leerLineas parses fixed-width records into PedidosLin objects, adds the image
 * name and unit labels from local tables, and binds them to the ListView. The nested AsyncTasks
 * use ksoap2 and share the request, envelope, transport and error-flag fields with the activity.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.adapters.LinPedListAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.ArtImg;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;

/**
 * Fields are filled in onCreate order and read later by the parser and the background tasks, so
 * most of them are only valid once the matching load step has succeeded.
 */
public class FrmVerLinReenvio extends Activity {
        /**
         * db is opened once in AbrirBD and then used by GestorGeneral and by the raw queries in
         * TieneIMG, DatosArt and CargaAgrupaciones.
         */
        private GestorBD myBDAdapter;
        private SQLiteDatabase db;

        private ListView lvLinPed;
        private LinearLayout lyIni, lybarra;
        /**
         * pcPedido is the key matched against the first 40 characters of each file line, after
         * trimming both. pcNomFich names the file inside the Copias folder.
         */
        private String pcPedido, pcCliente, pcNomFich,pcSerie;
        /**
         * The intent values are sent as parameters of pWSLeeLinPed. The piAg* values are reloaded
         * from General for every parsed line and act as default grouping codes.
         */
        private int piTermi,piDe,piCentro, piAgAlm, piAgBas, piAgLog, piAgCom, piAgCsm,piEjer;
        private Float pcCantidad,pcPrecio;
        private Button btninfo, btnSalir, btnPlus,btDocActual;
        /**
         * The reader is kept in a field so the finally block in leerLineas can close it after a
         * parse error.
         */
        BufferedReader br ;
        File dir,dirwork, fOrigen;
        /**
         * The order number arrives as a float and is cut to an int before it is sent to the
         * service.
         */
        private float pdNum;

        //Conf
        private String pcShLicencia, pcShEmisor, pcShEmpresa, pcShDelegacion;

        //Gestores
        private GestorGeneral gestorGEN;


        //Beans
        private  General oGeneral;
        private Articulo oArticulo;
        private PedidosLin oPedidosLin;
        private ArtImg oArtImg;
        /**
         * pcNomAgru maps grouping codes 0 to 99 to display names. pcErrWS holds the last
         * web-service error text for the dialog in onPostExecute.
         */
        private String pcShURL,pcErrWS,pcNomAgru[],pcDescrip;
        /**
         * plErrWS is set on the background thread and checked and reset on the UI thread in
         * onPostExecute.
         */
        private boolean  plErrWS, plSD;


        /**
         * These three fields are reassigned at the start of each task's doInBackground, so each
         * call builds its own request, envelope and transport before using them.
         */
        SoapObject request = null;
        SoapSerializationEnvelope envelope = null;
        HttpTransportSE androidHttpTransport = null;
        boolean plErrorDgExiWS = false;
        /**
         * Becomes true when a response body is a SoapFault. After that, a later exception in any
         * task stores its message but no longer sets plErrWS, so no error dialog appears for it.
         */
        private boolean plTiempo = false;
        private String cArtCod,cLote;
        ProgressDialog dialogAs;

        /**
         * Built by leerLineas and shown through adapter. The service tasks change quantities in
         * these same objects, and the adapter is then notified.
         */
        ArrayList<PedidosLin> ArrLinReenvio;
        LinPedListAdapter adapter;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.pantalla_lineaspedido);
                // Copied from a static flag in FrmStart at creation time, so later changes to that
                // flag are not seen here.
                plSD =	FrmStart.lshSdBD;

                Intent i = getIntent();
                pcPedido = i.getStringExtra("Pedido");
            pcNomFich = i.getStringExtra("Fichero");
            piEjer = i.getIntExtra("iEjer", 0);
            pcSerie = i.getStringExtra("cSer");
            piCentro = i.getIntExtra("iCentro", 0);
            piTermi = i.getIntExtra("iTer", 0 );
            // A missing extra gives 0, which the service tasks send as order number 0.
            pdNum = i.getFloatExtra("dNum", 0);
            pcCliente=i.getStringExtra("cCliente");
            piDe=i.getIntExtra("piDE",0);

                // The info button is hidden here. Its click listener is still attached further
                // down, so making it visible is all that is needed to start AsyncStrock.
                btninfo = (Button)findViewById(R.id.btninfo);btninfo.setVisibility(View.GONE);
            btDocActual = (Button)findViewById(R.id.btDocActual);btDocActual.setBackgroundResource(R.drawable.degradado_azul);
            lvLinPed = (ListView)findViewById(R.id.lvlineasPed);
            lyIni   = (LinearLayout) findViewById(R.id.lyIni);
            lybarra   = (LinearLayout) findViewById(R.id.lybarra);
            lyIni.setBackgroundResource(R.drawable.degradado_azul);
            lybarra.setBackgroundResource(R.drawable.degradado_azul);

            btnPlus=(Button)findViewById(R.id.btnPlus);btnPlus.setVisibility(View.GONE);

                btnSalir = (Button)findViewById(R.id.btnSalir);
                btnSalir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Closes the screen without setting a result.
                                finish();
                        }
                });


                //Abro Conexion a BBDD
                if (AbrirBD() == true ) {
                        //recojo los parametros-configuracion
                        leeParametros();
                        //Instancio gestores
                        CargaGestores();
                        //Instancio Generales
                        if (CargaGenerales() == true ) {
                                // Must run before cargarDirectorio, because NombreAgru, called for
                                // each parsed line, reads pcNomAgru.
                                CargaAgrupaciones();
                                cargarDirectorio();

                                btninfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A new task object is made on every tap, because an
                                        // AsyncTask instance can be executed only once.
                                        new AsyncStrock().execute();

                                    }
                                });

                        }

                }



        }

    /**
     * Builds the Copias folder path under the app's external files directory and reads the order
     * file from it. Any exception thrown here is shown as a long Toast.
     */
    public void cargarDirectorio(){
        try {
            dir = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/Copias/");
            dirwork = new File(getExternalFilesDir(null) + "/MiBaseDeDatos/");
            // Creating the folder does not create the file. On a first run the FileReader in
            // leerLineas throws FileNotFoundException, which becomes the "(ERROR leyendo Lineas)"
            // dialog.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            leerLineas(dir, dirwork, pcNomFich);
        }catch(Exception e){
            Toast.makeText(FrmVerLinReenvio.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the file named by pcNomFich inside dir and scans it line by line. Each section that
     * starts with "***PedidosLin" is read up to the line containing "***PedidosIva". Every line in
     * it whose first 40 characters, trimmed, equal the trimmed pcPedido becomes one PedidosLin.
     * The list is bound to the ListView only after the whole file has been read.
     */
    public void leerLineas(File dir, File dirwork, String fichero) throws IOException {
        String pcLinea;
        try{
            File fichOrigen = new File(dir,pcNomFich);
            br = new BufferedReader(new FileReader(fichOrigen));
            // A new list is made on every call, so reading again replaces the previous lines
            // instead of adding to them.
            ArrLinReenvio= new ArrayList<PedidosLin>(); 

            // The outer loop continues after each section ends, so lines from several PedidosLin
            // sections in one file are all collected.
            while ((pcLinea = br.readLine())!=null){
                // The section start must match exactly. The section end only needs to be contained
                // in the line.
                if(pcLinea.equals("***PedidosLin")){
                    // La seccion de lineas debe terminar en ***PedidosIva
                    while (true)
                    {
                        pcLinea = br.readLine();
                        // If the file ends before the closing marker, readLine returns null and
                        // this call throws. The outer catch then cancels the result and shows the
                        // error dialog, and the list is never bound.
                        if(pcLinea.contains("***PedidosIva")){
                            break;
                        } else if ((pcLinea.substring(0, 40).trim().equals(pcPedido.trim()) == true))  {
                            try {
                                // Fields sit at fixed columns, and substring end indexes are
                                // exclusive, so (91, 141) takes 50 characters. A line must reach
                                // column 1500, because of the read at 1475–1500, or the per-line
                                // catch skips it.
                                pcDescrip = pcLinea.substring(91, 141);
                                String pcArticulo, fcLineaProm, fcIncidencia, fcArtLtUd, fcEntrada, fcImgFich,
                                        pcLinPedCliExt, fcTipoExt, fcUserFirma, fcUserEntrega;
                                float pcCan, pcTotalLinea, pcTotalIva, pcLitros, pcPreOfe;
                                int   pcPresentacion, piInicial, piAleman,
                                        piPedEje, piPedCen, piSubPedNum, piPlanificado, piNumDec, piNumDecPre,
                                        piCenNumDecDto,piCenNumDecPV, piDeLinea;
                                float pfPVP,pfPVPSIva,pfDto1,pfDto2,pfDto3;
                                int piTipoIva,piImpreso,piIncidenciaLinea;

                                ArtImg artImg;

                                // Integer.parseInt rejects spaces, so each integer field must be
                                // zero-padded or fully filled with digits. Otherwise the line is
                                // skipped with an error dialog.
                                piPedEje = Integer.parseInt(pcLinea.substring(40, 44));
                                fcEntrada = pcLinea.substring(44, 46);
                                piPedCen = Integer.parseInt(pcLinea.substring(46, 49));
                                piSubPedNum = Integer.parseInt(pcLinea.substring(49, 51));
                                // Float.parseFloat ignores surrounding spaces, and the comma is
                                // turned into a dot first. For example, "        12,500" becomes
                                // 12.5.
                                pcCan = Float.parseFloat(pcLinea.substring(51, 65).replace(",", "."));
                                piNumDec = Integer.parseInt(pcLinea.substring(65, 68));
                                piNumDecPre = Integer.parseInt(pcLinea.substring(68, 71));
                                // The article code is 15 characters, padding kept. It is used
                                // as-is in the database lookups and in the service matching.
                                pcArticulo = pcLinea.substring(71, 86);
                                pcPresentacion = Integer.parseInt(pcLinea.substring(86, 89));
                                fcTipoExt = pcLinea.substring(143,144);
                                pcLinPedCliExt = pcLinea.substring(1362,1363);
                                pcTotalLinea = Float.parseFloat(pcLinea.substring(291, 305).replace(",", "."));
                                pcTotalIva = Float.parseFloat(pcLinea.substring(333, 347).replace(",", "."));
                                piDeLinea = Integer.parseInt(pcLinea.substring(254, 263));
                                pcLitros = Float.parseFloat(pcLinea.substring(643, 657).replace(",", "."));
                                pcPreOfe = Float.parseFloat(pcLinea.substring(658, 672).replace(",", "."));
                                // The one-character incidence flag sits between the litres field
                                // (643–657) and the offer price (658–672).
                                fcIncidencia= pcLinea.substring(657, 658);
                                // TieneIMG also stores the found image in oArtImg, so reading the
                                // field on the next line gives the same object it returned.
                                artImg=TieneIMG(pcArticulo,pcPresentacion);
                                if (artImg!=null){
                                    fcImgFich=oArtImg.getFcArtImgFich();
                                }else
                                    fcImgFich="";

                                // Decimal counts come from the General settings and are the same
                                // for every line of the file.
                                piInicial = oGeneral.getDeciCan();
                                piAleman = oGeneral.getDeciPre();
                                piCenNumDecDto = oGeneral.getDeciDto();
                                piCenNumDecPV = oGeneral.getDeciPV();
                                // Both the promotion flag and the user names are constants, not
                                // read from the record.
                                fcLineaProm = "0";
                                fcArtLtUd   = pcLinea.substring(1475,1500);
                                piImpreso   = Integer.parseInt(pcLinea.substring(836, 837));
                                piIncidenciaLinea = Integer.parseInt(pcLinea.substring(1135, 1137));
                                piPlanificado = Integer.parseInt(pcLinea.substring(939, 941));
                                piTipoIva = Integer.parseInt(pcLinea.substring(1331, 1333));
                                fcUserFirma = "";
                                fcUserEntrega = "";
                                pfPVP = Float.parseFloat(pcLinea.substring(170, 184).replace(",", "."));
                                // The price without tax is not read from the record and is always
                                // stored as 0.
                                pfPVPSIva =0.0f;
                                pfDto1 = Float.parseFloat(pcLinea.substring(184, 198).replace(",", "."));
                                pfDto2 = Float.parseFloat(pcLinea.substring(198, 212).replace(",", "."));
                                pfDto3 = Float.parseFloat(pcLinea.substring(240, 254).replace(",", "."));

                                // The unit names below read oArticulo, which starts blank (every
                                // grouping 0, so the General defaults are used) and is filled by
                                // DatosArt when a matching article row exists.
                                oArticulo = new Articulo();
                                DatosArt(pcArticulo,pcPresentacion);
                                // The default grouping codes are fetched again for each line. An
                                // article's own grouping overrides them inside NombreAgru when it
                                // is non-zero.
                                piAgAlm = oGeneral.getAgAlm();
                                piAgBas = oGeneral.getAgBas();
                                piAgLog = oGeneral.getAgLog();
                                piAgCom = oGeneral.getAgCom();
                                piAgCsm = oGeneral.getAgCsm();
                                String pcUndCsm,pcUndCom,pcUndLog,pcUndAlm,pcUndBas;
                                // A "***" article code, after trimming, gets empty unit labels and
                                // skips the lookup of grouping names.
                                if (pcArticulo.trim().equals("***") == false) {
                                    pcUndAlm = NombreAgru(oArticulo.getAgAlm(), piAgAlm, "Und.Alm");
                                    pcUndBas = NombreAgru(oArticulo.getAgBas(), piAgBas, "Und.Bas");
                                    pcUndLog = NombreAgru(oArticulo.getAgLog(), piAgLog, "Und.Log");
                                    pcUndCom = NombreAgru(oArticulo.getAgCom(), piAgCom, "Und.Com");
                                    pcUndCsm = NombreAgru(oArticulo.getAgCsm(), piAgCsm, "Und.Csm");
                                }else{
                                    pcUndAlm = "";
                                    pcUndBas = "";
                                    pcUndLog = "";
                                    pcUndCom = "";
                                    pcUndCsm = "";
                                }


                                //Añado el objeto lineas
                                oPedidosLin = new PedidosLin(pcPedido, piPedEje, fcEntrada, piPedCen, piSubPedNum, pcCan, piNumDec, piNumDecPre,
                                        pcArticulo, pcPresentacion, pcDescrip, fcTipoExt,pcLinPedCliExt, pcTotalLinea, pcTotalIva,
                                        piDeLinea, pcLitros, pcPreOfe, fcIncidencia, fcImgFich, piInicial, piAleman, piCenNumDecDto, piCenNumDecPV,
                                        fcLineaProm, fcArtLtUd, piImpreso, piIncidenciaLinea, piPlanificado, piTipoIva, fcUserFirma,
                                        fcUserEntrega, pfPVP, pfPVPSIva, pfDto1, pfDto2, pfDto3, pcUndAlm, pcUndBas, pcUndLog, pcUndCom,
                                        pcUndCsm,false,"","","","","",0.0f,"",0);

                                // Only lines whose every field parsed are added. A failure leaves
                                // the list without that line.
                                ArrLinReenvio.add(oPedidosLin);
                            }
                            catch (Exception err) {
                                // One dialog is shown per failing line, and scanning continues
                                // with the next line.
                                Aviso("Error al cargar Lineas");
                            }
                        }
                    }
                }
            }// for principal

            // The adapter is created in mode 1 and set only when the whole file was read without
            // an outer error.
            adapter = new LinPedListAdapter(this, ArrLinReenvio,1);
            lvLinPed.setAdapter(adapter);

        }catch (Exception err) {
            // Marks the screen as cancelled for any caller that started it for a result, and the
            // list stays unbound.
            setResult(RESULT_CANCELED);
            Aviso("(ERROR leyendo Lineas)");
        } finally {
            // br is only null here if no file was ever opened by this activity.
            if (br != null) {
                br.close();
            }
        }
    }




        /**
         * Loads the General settings through GestorGeneral. Any exception makes it return false,
         * which stops the rest of onCreate.
         */
        private boolean CargaGenerales()
        {
                try {
                        oGeneral = gestorGEN.leeGeneral();
                        return true;
                } catch (Exception err) {
                        return false;
                }
        }

        /**
         * Must run after AbrirBD, since the gestor is built on the open db handle.
         */
        private void CargaGestores() {
                gestorGEN = new GestorGeneral(db);
                }

        /**
         * Returns true only when a writable database was obtained. On failure it shows the
         * exception text and returns false.
         */
        private boolean AbrirBD() {
                try {
                        myBDAdapter = new GestorBD(this);
                        db = myBDAdapter.getWritableDatabase();
                        return true;
                } catch (Exception err) {
                        Toast toast = Toast.makeText(this,err.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                }
                return false;
        }

        public void leeParametros() {
                SharedPreferences preferences = getSharedPreferences("parametros",	Context.MODE_PRIVATE);
                pcShLicencia = preferences.getString("licencia", "");
                pcShEmisor = preferences.getString("emisor", "");
                pcShEmpresa = preferences.getString("empresa", "");
                pcShDelegacion = preferences.getString("delegacion", "");
                pcShURL = "http://" + preferences.getString("externa", "")+":"+ preferences.getString("puertoWS", "") + "/wsa/wsa1";

        }

        /**
         * Finds the default image (fcArtImgPredet '1') for an article and presentation, joined to
         * Articulos so that only codes present there match. The code goes through MdShared.LPAD
         * with width 15, and the presentation is appended as an int. It returns the first row as a
         * new ArtImg, also stored in oArtImg, or null when there is no row.
         */
        public ArtImg TieneIMG(String pcArticulo, int pcPresentacion) {
                String queryArt = "Select B.fcArtImgFich from ArTIMG as B " +
                        "INNER JOIN Articulos as A On A.fcArtCodigo = B.fcArtImgCod " +
                        " WHERE fcArtImgCod = ?" +
                        " and fiArtImgPrese = " + pcPresentacion +
                        " and fcArtImgPredet = '1'";
                Cursor cursor = db.rawQuery(queryArt, new String[]{MdShared.LPAD(pcArticulo, 15)});
                if (cursor.moveToFirst()) {
                        oArtImg = new ArtImg(cursor.getString(0));
                        cursor.close();
                        return oArtImg;
                } else {
                        cursor.close();
                }
                return null;
        }
        /**
         * Reads multiplier, unit and grouping columns for one article and presentation, builds an
         * Articulo from the first row and stores it in oArticulo. When no row matches it returns
         * null and leaves oArticulo as it was, which the caller has just reset to a blank
         * Articulo.
         */
        public Articulo DatosArt(String pcArticulo,int pcPresentacion){
                String queryArt = "Select fdArtMult,fdArtUndCsm, " +
                        "fdArtUndCom, fdArtUndLog, fdArtUndAlm," +
                        "fiArtAgBas,fiArtAgLog ,fiArtAgCom ,fiArtAgCsM " +
                        " from Articulos WHERE fcArtCodigo = ?" +
                        " and fiArtPrese = " + pcPresentacion;
                Cursor cursor = db.rawQuery(queryArt, new String[]{MdShared.LPAD(pcArticulo, 15)});
                if (cursor.moveToFirst()) {
                        oArticulo= new Articulo (cursor.getFloat(0), cursor.getFloat(1), cursor.getFloat(2),
                                cursor.getFloat(3), cursor.getInt(4), cursor.getInt(5),
                                cursor.getInt(6), cursor.getInt(7));
                        cursor.close();
                        return oArticulo;
                } else {
                        cursor.close();
                }
                return null;

        }

        /**
         * Picks the article's grouping code if it is non-zero, else the default. It returns the
         * stored name when that code is non-zero and its slot is not blank, and the given label
         * otherwise. Example: article code 0, default 3, pcNomAgru[3] = "Caja" gives "Caja". An
         * empty slot (null) or a code of 100 or more throws, the exception is swallowed, and the
         * label is returned.
         */
        private String NombreAgru(int Articulo_Agr, int Agr_Prog_TRS,
                                  String Nombre_Agru) {
                int Agr_Prog;
                if (Articulo_Agr != 0)
                        Agr_Prog = Articulo_Agr;
                else
                        Agr_Prog = Agr_Prog_TRS;

                try {
                        if (Agr_Prog != 0)
                                if (pcNomAgru[Agr_Prog].trim().equals("") == false)
                                        Nombre_Agru = pcNomAgru[Agr_Prog];
                }
                catch(Exception err){}

                return Nombre_Agru;
        }



        /**
         * Fills a 100-slot array indexed by grouping code. Codes of 100 or more are skipped, and
         * for duplicate codes the last row read wins. Any exception leaves the array partly
         * filled, and it is ignored.
         */
        private void CargaAgrupaciones(){
                try {
                        //Cargo el vector con las Agrupaciones.
                        pcNomAgru = new String[100];

                        Cursor cursor = db.rawQuery("SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones", null);
                        int Codigo;
                        if (cursor.moveToFirst()) {
                                do {
                                        Codigo = cursor.getInt(0);
                                        if (Codigo < 100)
                                                pcNomAgru[Codigo] = cursor.getString(1);
                                }
                                while (cursor.moveToNext());
                        }
                        cursor.close();
                }
                catch (Exception err) {}
        }

        /**
         * Shows a modal dialog that cannot be dismissed by Back or by touching outside. Its single
         * button closes it.
         */
        public void Aviso(String mensaje) {
                AlertDialog.Builder mensage = new AlertDialog.Builder(this);
                mensage.setTitle("Teradroid (Examplesoft-)");
                mensage.setMessage(mensaje);
                mensage.setCancelable(false);
                mensage.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface diag, int id) {
                                Bundle bundle = new Bundle();

                                diag.cancel();
                                diag.dismiss();
                        }
                });
                AlertDialog alert = mensage.create();
                alert.show();
        }





        /**
         * Calls the pWSTabla operation with a fixed table description. The response is only
         * checked for its type. The task changes no lines and, in onPostExecute, only reports an
         * error when one was flagged.
         */
        private class AsyncStrock extends AsyncTask<String, Integer, Integer> {


            @Override
            protected Integer doInBackground(String... params) {

                String[] strTabla = new String[]{"BT-PTR", "BT-200",
                        "BT-100", "BT230", "BT220","XXXXJ",
                        "Mobile Printer", "MOVILGES RV003141", "PANBT260-V2", "PANBT260"};
                List<String[]> arrTabla = new ArrayList<String[]>();
                arrTabla.add(strTabla);
                Gson gson = new Gson();
                gson.toJson(new String[]{"1","BT","1"});


                // The request carries one property whose value is a fixed text, not data from this
                // screen.
                request = new SoapObject(MdShared.NAMESPACE, "pWSTabla");
                request.addProperty("tmpLinPed", " {tmpLinPedRow={tmpcAlbSer=pv; tmpiAlbEje=1; tmpialbCen=0}}");

                int locf = request.getPropertyCount();


                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // bodyIn is set to a placeholder here, and the transport call replaces it with the
                // parsed response.
                envelope.dotNet = false;
                envelope.bodyIn = true;
                envelope.setOutputSoapObject(request);
                // The endpoint comes from leeParametros, and the SOAP action is
                // MdShared.SOAP_ACTION followed by the operation name.
                androidHttpTransport = new HttpTransportSE(pcShURL);
                androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                androidHttpTransport.debug = false;
                try {
                    androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSTabla",
                            envelope);

                    // A fault returned in the body sets only plTiempo. No error flag is raised, so
                    // no dialog follows.
                    if (envelope.bodyIn instanceof SoapFault) {

                        String str = ((SoapFault) envelope.bodyIn).faultstring;
                        envelope.setAddAdornments(false);
                        plTiempo = true;
                    } else {
                        SoapObject resultado = (SoapObject) envelope.bodyIn;

                    /* Si la respuesta a nuestra llamada no es un SoapObject */
                        if (resultado.getClass() != SoapObject.class) {
                            plErrWS = true;
                            pcErrWS = "SoapEnvelope Error";
                        }
                    }
                } catch (SoapFault e) {
                    plErrWS = true;
                    pcErrWS = e.getMessage().toString();
                    e.printStackTrace();
                } catch (Exception e) {
                    // Network and parse errors raise the error flag only while plTiempo is still
                    // false. The message is stored either way.
                    if (plTiempo == false)
                        plErrWS = true;
                    pcErrWS = String.valueOf(e.getMessage());
                    e.printStackTrace();
                }


                // Resets the transport's state once the call is finished, on success or failure.
                androidHttpTransport.reset();
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                int progreso = values[0].intValue();

                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer bytes) {

                // Runs on the UI thread, so the dialog can be shown here. The flag is cleared
                // first so the next run starts without an error.
                if (plErrWS == true) {
                    plErrWS = false;
                    Aviso("(Error Web-Service)" + pcErrWS);
                }


            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }


            }
        /**
         * Blocks the calling thread for the given number of seconds. It is called from
         * doInBackground, so the UI thread is not held. An interrupt ends the wait early and sets
         * the thread's interrupt flag again.
         */
        private void esperarXsegundos(int segundos)
        {
                try {             Thread.sleep(segundos * 1000);         } catch (InterruptedException e) {             Thread.currentThread().interrupt();  	    }
        }

        /**
         * Calls pWSPRUEBA with fixed parameter values and walks the returned rows. For each row it
         * sets the quantity of the first line whose article code matches, then refreshes the list
         * on the UI thread.
         */
        private class AsyncExisFuturo3 extends AsyncTask<String, Integer, Integer> {


            @Override
            protected Integer doInBackground(String... params) {

                request = new SoapObject(MdShared.NAMESPACE, "pWSPRUEBA");
                esperarXsegundos(1);
                int numped = new Double(pdNum).intValue();
                request.addProperty("pcWS", "2621");
                request.addProperty("piEmp", 1);
                request.addProperty("piDel", 0);
                request.addProperty("piEje", 2020);
                request.addProperty("piAlma", 1);

                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = false;
                envelope.bodyIn = true;

                envelope.setOutputSoapObject(request);
                androidHttpTransport = new HttpTransportSE(pcShURL);
                androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                androidHttpTransport.debug = false;
                try {
                    androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSPRUEBA",
                            envelope);

                    if (envelope.bodyIn instanceof SoapFault) {

                        String str = ((SoapFault) envelope.bodyIn).faultstring;
                        envelope.setAddAdornments(false);
                        plTiempo = true;
                    } else {
                        SoapObject resultado = (SoapObject) envelope.bodyIn;
                /* Si la respuesta a nuestra llamada, tiene información */
                        if (resultado.getClass() == SoapObject.class) {


                            // Property 1 of the response holds the array of rows. Each row is
                            // expected to have at least 36 properties, indexes 0 to 35.
                            SoapObject ope = (SoapObject) resultado.getProperty(1); /* 1 retorna el array */
                            int oope = ope.getPropertyCount();


                            Cliente[] _Cliente;
                            _Cliente = new Cliente[oope];
                            for (int i = 0; i < oope; i++) {
                                SoapObject op = (SoapObject) ope.getProperty(i);

                                String pcNomArticulo, pcDescrip, fcUndAlb, fcSerie;
                                int piNumDec, piPresentar, piStock, piTieProvi, piVenta;
                                float pfPVP, pcKilos, piCodIncidencia;

                                // Values parsed here and then discarded still throw on a bad
                                // format. A bad row ends the loop through the outer catch, while
                                // lines already updated keep their new quantities.
                                Integer.parseInt(op.getProperty(0).toString());
                                op.getProperty(1).toString().contains("anyType");
                                piNumDec  = Integer.parseInt(op.getProperty(2).toString());
                                piPresentar  = Integer.parseInt(op.getProperty(3).toString());

                                pfPVP = Float.parseFloat(op.getProperty(4).toString());
                                piStock   =	Integer.parseInt(op.getProperty(5).toString());
                                piTieProvi = Integer.parseInt(op.getProperty(6).toString());
                                pcNomArticulo     = op.getProperty(7).toString();
                                // A string containing "anyType", as ksoap2 prints an empty
                                // element, is treated as an empty value.
                                pcNomArticulo   =   pcNomArticulo.contains("anyType") ? "" : pcNomArticulo;

                                piVenta  = Integer.parseInt(op.getProperty(8).toString());
                                pcDescrip  = op.getProperty(9).toString();
                                pcDescrip   =   pcDescrip.contains("anyType") ?   "" : pcDescrip;

                                fcUndAlb    = op.getProperty(10).toString();
                                fcUndAlb  =     fcUndAlb.contains("anyType") ?    "" : fcUndAlb;

                                fcSerie    = op.getProperty(11).toString();
                                fcSerie  =     fcSerie.contains("anyType") ?    "" : fcSerie;

                                pcKilos  = Float.parseFloat(op.getProperty(12).toString());
                                piCodIncidencia   =	Float.parseFloat(op.getProperty(13).toString());
                                Integer.parseInt(op.getProperty(14).toString());
                                Float.parseFloat(op.getProperty(15).toString());
                                Float.parseFloat(op.getProperty(16).toString());
                                op.getProperty(17).toString().contains("anyType");
                                op.getProperty(18).toString().contains("anyType");
                                op.getProperty(19).toString().contains("anyType");
                                Integer.parseInt(op.getProperty(20).toString());
                                Integer.parseInt(op.getProperty(21).toString());
                                Integer.parseInt(op.getProperty(22).toString());
                                Integer.parseInt(op.getProperty(23).toString());
                                op.getProperty(24).toString().contains("anyType");
                                op.getProperty(25).toString().contains("anyType");
                                Float.parseFloat(op.getProperty(26).toString());
                                Float.parseFloat(op.getProperty(27).toString());
                                Float.parseFloat(op.getProperty(28).toString());
                                Float.parseFloat(op.getProperty(29).toString());
                                Float.parseFloat(op.getProperty(30).toString());
                                op.getProperty(31).toString().contains("anyType");
                                op.getProperty(32).toString().contains("anyType");
                                op.getProperty(33).toString().contains("anyType");
                                op.getProperty(34).toString().contains("anyType");
                                op.getProperty(35).toString().contains("anyType");

                                // Compares the whole padded code from the file with the service
                                // value using exact equals, without trimming. Only the first
                                // matching line is changed, to the value of property 13.
                                for(int y = 0; y < ArrLinReenvio.size(); y++) {
                                    PedidosLin linPedidos =  ArrLinReenvio.get(y);

                                    if(linPedidos.getArticulo().equals(pcNomArticulo)){
                                        ArrLinReenvio.get(y).setCan(piCodIncidencia);
                                        break;
                                    }
                                }

                            }

                        } else {
                            plErrWS = true;
                            pcErrWS = "SoapEnvelope Error";
                        }
                        }


                } catch (SoapFault e) {
                    plErrWS = true;
                    pcErrWS = e.getMessage().toString();
                    e.printStackTrace();
                } catch (Exception e) {
                    if (plTiempo == false)
                        plErrWS = true;
                    pcErrWS = String.valueOf(e.getMessage());
                    e.printStackTrace();
                }


                androidHttpTransport.reset();
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                int progreso = values[0].intValue();

                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer bytes) {
                // "OK" is shown together with pcErrWS on every run, so a first successful run
                // shows "OKnull". The list is then refreshed to show the new quantities, and any
                // flagged error is shown in a second dialog.
                Aviso("OK"+ pcErrWS);
                adapter.notifyDataSetChanged();
                if (plErrWS == true) {
                    plErrWS = false;
                    Aviso("(Error Web-Service)" + pcErrWS);
                }
            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }


        }

        /**
         * Sends this screen's order key (company, branch, year, series, centre, number, terminal,
         * customer, piDe) to pWSLeeLinPed. It applies the returned rows to the matching lines in
         * the same way as AsyncExisFuturo3.
         */
        private class AsyncExisFuturo extends AsyncTask<String, Integer, Integer> {


            @Override
            protected Integer doInBackground(String... params) {

                request = new SoapObject(MdShared.NAMESPACE, "pWSLeeLinPed");
                // Waits one second on the background thread before building and sending the
                // request.
                esperarXsegundos(1);
                // The float order number is truncated toward zero, so 1234.0 becomes 1234 and 12.9
                // becomes 12.
                int numped = new Double(pdNum).intValue();
                // These parses run before the try block, so the preferences must hold integer text
                // for the request to be built.
                request.addProperty("piEmp", Integer.parseInt(pcShEmpresa));
                request.addProperty("piDel", Integer.parseInt(pcShDelegacion));
                request.addProperty("piPedEje", piEjer);
                request.addProperty("pcPedSer", pcSerie);
                request.addProperty("piPedCen", piCentro);
                request.addProperty("pdPedNum", numped);
                request.addProperty("piPedTer", piTermi);
                request.addProperty("pcCliente", pcCliente);
                request.addProperty("pcDE", piDe);

                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = false;
                envelope.bodyIn = true;

                envelope.setOutputSoapObject(request);
                androidHttpTransport = new HttpTransportSE(pcShURL);
                androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                androidHttpTransport.debug = false;
                try {
                    androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSLeeLinPed",
                            envelope);

                    if (envelope.bodyIn instanceof SoapFault) {

                        String str = ((SoapFault) envelope.bodyIn).faultstring;
                        envelope.setAddAdornments(false);
                        plTiempo = true;
                    } else {
                        SoapObject resultado = (SoapObject) envelope.bodyIn;
                /* Si la respuesta a nuestra llamada, tiene información */
                        if (resultado.getClass() == SoapObject.class) {


                            // Uses the same response layout as AsyncExisFuturo3: the rows are in
                            // property 1, and each row is read by fixed index.
                            SoapObject ope = (SoapObject) resultado.getProperty(1); /* 1 retorna el array */
                            int oope = ope.getPropertyCount();


                            Cliente[] _Cliente;
                            _Cliente = new Cliente[oope];
                            for (int i = 0; i < oope; i++) {
                                SoapObject op = (SoapObject) ope.getProperty(i);

                                String pcNomArticulo, pcDescrip, fcUndAlb, fcSerie;
                                int piNumDec, piPresentar, piStock, piTieProvi, piVenta;
                                float pfPVP, pcKilos, piCodIncidencia;

                                Integer.parseInt(op.getProperty(0).toString());
                                op.getProperty(1).toString().contains("anyType");
                                piNumDec  = Integer.parseInt(op.getProperty(2).toString());
                                piPresentar  = Integer.parseInt(op.getProperty(3).toString());

                                pfPVP = Float.parseFloat(op.getProperty(4).toString());
                                piStock   =	Integer.parseInt(op.getProperty(5).toString());
                                piTieProvi = Integer.parseInt(op.getProperty(6).toString());
                                pcNomArticulo     = op.getProperty(7).toString();
                                pcNomArticulo   =   pcNomArticulo.contains("anyType") ? "" : pcNomArticulo;

                                piVenta  = Integer.parseInt(op.getProperty(8).toString());
                                pcDescrip  = op.getProperty(9).toString();
                                pcDescrip   =   pcDescrip.contains("anyType") ?   "" : pcDescrip;

                                fcUndAlb    = op.getProperty(10).toString();
                                fcUndAlb  =     fcUndAlb.contains("anyType") ?    "" : fcUndAlb;

                                fcSerie    = op.getProperty(11).toString();
                                fcSerie  =     fcSerie.contains("anyType") ?    "" : fcSerie;

                                pcKilos  = Float.parseFloat(op.getProperty(12).toString());
                                // Property 13 is the value written into the quantity of the
                                // matching line below.
                                piCodIncidencia   =	Float.parseFloat(op.getProperty(13).toString());
                                Integer.parseInt(op.getProperty(14).toString());
                                Float.parseFloat(op.getProperty(15).toString());
                                Float.parseFloat(op.getProperty(16).toString());
                                op.getProperty(17).toString().contains("anyType");
                                op.getProperty(18).toString().contains("anyType");
                                op.getProperty(19).toString().contains("anyType");
                                Integer.parseInt(op.getProperty(20).toString());
                                Integer.parseInt(op.getProperty(21).toString());
                                Integer.parseInt(op.getProperty(22).toString());
                                Integer.parseInt(op.getProperty(23).toString());
                                op.getProperty(24).toString().contains("anyType");
                                op.getProperty(25).toString().contains("anyType");
                                Float.parseFloat(op.getProperty(26).toString());
                                Float.parseFloat(op.getProperty(27).toString());
                                Float.parseFloat(op.getProperty(28).toString());
                                Float.parseFloat(op.getProperty(29).toString());
                                Float.parseFloat(op.getProperty(30).toString());
                                op.getProperty(31).toString().contains("anyType");
                                op.getProperty(32).toString().contains("anyType");
                                op.getProperty(33).toString().contains("anyType");
                                op.getProperty(34).toString().contains("anyType");
                                op.getProperty(35).toString().contains("anyType");

                                // The match is exact against the 15-character code taken from the
                                // file, and only the first matching line is updated.
                                for(int y = 0; y < ArrLinReenvio.size(); y++) {
                                    PedidosLin linPedidos =  ArrLinReenvio.get(y);

                                    if(linPedidos.getArticulo().equals(pcNomArticulo)){
                                        ArrLinReenvio.get(y).setCan(piCodIncidencia);
                                        break;
                                    }
                                }

                            }

                        } else {
                            plErrWS = true;
                            pcErrWS = "SoapEnvelope Error";
                        }
                        }


                } catch (SoapFault e) {
                    plErrWS = true;
                    pcErrWS = e.getMessage().toString();
                    e.printStackTrace();
                } catch (Exception e) {
                    if (plTiempo == false)
                        plErrWS = true;
                    pcErrWS = String.valueOf(e.getMessage());
                    e.printStackTrace();
                }


                androidHttpTransport.reset();
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                int progreso = values[0].intValue();

                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer bytes) {
                // Notifying the adapter here, on the UI thread, makes the quantities changed in
                // the background visible in the list.
                Aviso("OK"+ pcErrWS);
                adapter.notifyDataSetChanged();
                if (plErrWS == true) {
                    plErrWS = false;
                    Aviso("(Error Web-Service)" + pcErrWS);
                }
            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }


        }


        }
