package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Activity that prints the inventory listing to a Bluetooth printer through mmOutputStream. It
 * writes plain text, with no line breaks, in lines of exactly 48 characters.
 */
public class FrmImpriInven extends Activity implements ReceiveListener{
    OutputStream mmOutputStream;
    BluetoothSocket mmSocket;
    private String pcIAgr;
    private String pcIDes;          //Mostrar descripción
    private String pcIExi;          //Mostrar existencias
    private String pcIImp;          //Mostrar importe del stock
    private String pcIRes;
    private String pcITar;
    private String pcIUnd;          //Mostrar unidades
    private int    piRetardoBT;     //Retardo para vencer tiempo repuesta bluetooth
    private int    piRetardoBTli;   //Retardo entre lineas para vencer tiempo repuesta bluetooth
    private int piUSUImp;     //Indicador de definicion del usuario para el numero de decimales en impresion de precios (Ej: 12,95 o 12.95)
    private ProgressDialog progress;
    private String	pcAdemas="";
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
    private String pcWTITU;
    /**
     * Column layout, read in pairs: an even index is a column width, and the odd index after it,
     * when non-zero, adds one separating space. Index 0 is the product column, 2 the description,
     * 4 the stock, and so on up to 14 for the units.
     */
    private final int[] piWLIN;

    /**
     * Sends the listing in the background. The result is always null, so the outcome reaches
     * onPostExecute only through piERROR_CODE and pcERROR_MENS.
     */
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... paths) {
            Cursor  pCursor;

            myBBTAdapter=new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
            try {
                // An error recorded by an earlier step skips printing, and onPostExecute then
                // shows that message.
                if ( !pcERROR_MENS.trim().equals("") ) {
                    return null;
                }

                float	        ldTotal=0;
                String          lcCadeTLITU="";

                /*Pausa inicial antes de los comandos bluetooth.*/
                Retardo(piRetardoBT);
                CargaCABEBT2();
                // Rows of type L, M and TZ, ordered by type and then by line number. The getString
                // indexes below follow this column order: 2 is fcImpCond, 4 is fcImpT1, and so on
                // up to 12 for fdImpo.
                pCursor = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);
                if (pCursor.moveToFirst()) {
                    // The header is written only once, before the first row, and only when the
                    // query returns rows.
                    boolean lCabecera = true;
                    int     liLineaAux = 0;

                    do {
                        //Cabecera solo en la primera linea
                        if (lCabecera) {
                            String  lcLinea = "";
                            // 15 + 18 + 15 = 48 characters, the full line width.
                            lcLinea = lcLinea + MdShared.Repite(" ", 15) + "LISTADO INVENTARIO" + MdShared.Repite(" ", 15);
                            mmOutputStream.write(lcLinea.getBytes());

                            lcLinea = "Fecha :" + getFechaActual() + "  " + getHoraActual();     //Formatear el contenido de la cadena
                            // The line is padded to 47 plus a trailing space, giving 48 like every
                            // other line.
                            lcLinea = MdShared.LPAD(lcLinea, 47) + " ";
                            mmOutputStream.write(lcLinea.getBytes());

                            lcCadeTLITU = pcWTITU;
                            lcLinea = " " + MdShared.Repite("-", 46) + " ";
                            mmOutputStream.write(lcLinea.getBytes());

                            mmOutputStream.write(lcCadeTLITU.getBytes());

                            lcLinea = " " + MdShared.Repite("-", 46) + " ";
                            mmOutputStream.write(lcLinea.getBytes());

                            if ( piRetardoBTli != 0 )
                                Retardo(piRetardoBTli);
                            lCabecera = false;
                        }

                        String  lcPropio;
                        String  lcLinea = pcAdemas;
                        // The traceability layout depends on fcImpCond, not on the row type.
                        if (pCursor.getString(2).trim().equals("TZ")) {
                            if (  piWLIN[0] != 0 ) {
                                int    NumCar = piWLIN[0];
                                // The product column is left blank, so the lot text starts under
                                // the description column.
                                lcLinea += MdShared.Repite(" ", NumCar);
                            }
                            if (  piWLIN[1] != 0 ) {
                                lcLinea += " ";
                            }

                            //TRAZABILIDAD
                            lcPropio = "LOTE:" + pCursor.getString(3).trim();
                            if (!pCursor.getString(4).trim().equals("")) {
                                lcPropio = lcPropio + " Cad:" + pCursor.getString(4).trim();
                            }
                            if (!pCursor.getString(5).trim().equals("")) {
                                lcPropio = lcPropio + " Con:" + pCursor.getString(5).trim();
                            }
                            // Env and Fab come from the same columns (10 and 11) that other rows
                            // print as tariff and amount.
                            if (!pCursor.getString(10).trim().equals("")) {
                                lcPropio = lcPropio + " Env:" + pCursor.getString(10).trim();
                            }
                            if (!pCursor.getString(11).trim().equals("")) {
                                lcPropio = lcPropio + " Fab:" + pCursor.getString(11).trim();
                            }
                            // The lot text is cut or padded to the description width. With width
                            // 20, "LOTE:A1 Cad:010125" gets two trailing spaces.
                            if ( lcPropio.length() > piWLIN[2] ){
                                lcLinea += lcPropio.substring(0,piWLIN[2]);
                            }
                            else {
                                lcLinea += MdShared.RPAD(lcPropio, piWLIN[2]);
                            }
                            if (  piWLIN[3] != 0 ) {
                                lcLinea += " ";
                            }
                        }
                        else {
                            if (  piWLIN[0] != 0 ) {
                                //PRODUCTO
                                lcPropio = pCursor.getString(4).trim();
                                if ( lcPropio.length() > piWLIN[0] )
                                    lcLinea += lcPropio.substring(0,piWLIN[0]);
                                else
                                    lcLinea += MdShared.RPAD(lcPropio, piWLIN[0]);
                            }
                            if (  piWLIN[1] != 0 ) {
                                lcLinea += " ";
                            }

                            //DESCRIPCION
                            if ( pcIDes.trim().equals("1") ) {
                                lcPropio = pCursor.getString(5).trim();
                                if ( lcPropio.length() > piWLIN[2] )
                                    lcLinea += lcPropio.substring(0,piWLIN[2]);
                                else
                                    lcLinea += MdShared.RPAD(lcPropio, piWLIN[2]);
                                if (  piWLIN[3] != 0 ) {
                                    lcLinea += " ";
                                }
                            }
                        }

                        //STOCK
                        if ( pcIExi.trim().equals("1") ) {
                            // Numeric columns are left-padded so they line up on the right. Text
                            // columns are right-padded.
                            lcPropio = pCursor.getString(6).trim();
                            if ( lcPropio.length() > piWLIN[4] )
                                lcLinea += lcPropio.substring(0,piWLIN[4]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[4]);
                            if (  piWLIN[5] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        if ( pcIAgr.trim().equals("1") ) {
                            lcPropio = pCursor.getString(8).trim();
                            if ( lcPropio.length() > piWLIN[6] )
                                lcLinea += lcPropio.substring(0,piWLIN[6]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[6]);
                            if (  piWLIN[7] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        if ( pcIRes.trim().equals("1") ) {
                            lcPropio = pCursor.getString(9).trim();
                            if ( lcPropio.length() > piWLIN[8] )
                                lcLinea += lcPropio.substring(0,piWLIN[8]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[8]);
                            if (  piWLIN[9] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        if ( pcITar.trim().equals("1") ) {
                            lcPropio = pCursor.getString(10).trim();
                            if ( lcPropio.length() > piWLIN[10] )
                                lcLinea += lcPropio.substring(0,piWLIN[10]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[10]);
                            if (  piWLIN[11] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        //IMPORTE
                        if ( pcIImp.trim().equals("1") ) {
                            lcPropio = pCursor.getString(11).trim();
                            if ( lcPropio.length() > piWLIN[12] )
                                lcLinea += lcPropio.substring(0,piWLIN[12]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[12]);
                            if (  piWLIN[13] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        //UNIDADES
                        if ( pcIUnd.trim().equals("1") ) {
                            lcPropio = pCursor.getString(7).trim();
                            if ( lcPropio.length() > piWLIN[14] )
                                lcLinea += lcPropio.substring(0,piWLIN[14]);
                            else
                                lcLinea += MdShared.LPAD(lcPropio, piWLIN[14]);
                            if (  piWLIN[15] != 0 ) {
                                lcLinea += " ";
                            }
                        }

                        //ENVIAR LINEA
                        if ( lcLinea.length() > 48){
                            lcLinea = lcLinea.substring(0,48);
                        }
                        else {
                            lcLinea = MdShared.RPAD(lcLinea, 48);
                        }
                        boolean vErrorOp;
                        try {
                            mmOutputStream.write(lcLinea.getBytes());
                            // The line number is saved only after a successful write, so a
                            // reconnect can search relative to it.
                            liLineaAux = pCursor.getInt(1);
                            pcAdemas = "";
                            vErrorOp = false;
                        }
                        catch ( Exception e ){
                            //Reconectar y buscar la linea tres posiciones antes de la ultima enviada
                            pcAdemas = "Reconnect";
                            mmSocket.connect();
                            pCursor.close();
                            pCursor = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);
                            vErrorOp = false;
                            if (pCursor.moveToFirst()) {
                                do {
                                    if ( pCursor.getInt(1)==liLineaAux-3 ){
                                        vErrorOp = true;
                                    }
                                }
                                while (pCursor.moveToNext());
                            }
                        }
                        // The row amount counts towards the total only when vErrorOp is false.
                        if ( !vErrorOp ) {
                            ldTotal += pCursor.getFloat(12);
                            if ( piRetardoBTli != 0 ){
                                Retardo(piRetardoBTli);
                            }
                        }
                    }
                    while (pCursor.moveToNext());
                }
                pCursor.close();

                // With a total of zero, the total line is left out entirely.
                if ( ldTotal!=0 ) {
                    String  lcLinea =  MdShared.LPAD(" TOTAL INVENTARIO "+fFormataImp(ldTotal, piUSUImp, 2), 47)+" ";
                    mmOutputStream.write(lcLinea.getBytes());
                }

                if ( piRetardoBTli != 0 ){
                    Retardo(piRetardoBTli);
                }
                // Three blank full-width lines follow the listing.
                String	lcLinea = MdShared.LPAD(" ", 47)+" ";
                mmOutputStream.write(lcLinea.getBytes());

                lcLinea = MdShared.LPAD(" ", 47)+" ";
                mmOutputStream.write(lcLinea.getBytes());

                lcLinea = MdShared.LPAD(" ", 47)+" ";
                mmOutputStream.write(lcLinea.getBytes());
                // Set only after the whole listing is sent. Either exception path leaves them
                // false.
                plEmpieza=true;
                plImprimiendo=true;
            }
            catch(NullPointerException e) {
                // A null value anywhere in the printing path gives code 7, and any other failure
                // gives 8. Both show the same "printing" title.
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo "+e.getMessage();
            }
            catch (Exception ex) {
                // Handle communications error here.
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo "+ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The same Bluetooth pause is applied before the result is shown.
            Retardo(piRetardoBT);
            String  lcLinea= pcERROR_MENS;
            String  lcTitu="";

            // Codes 3 to 9 name the phase that failed. Any other code leaves the title empty.
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcTitu="(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcTitu="(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcTitu="(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTitu="(Cerrando dispositivo)";
                    break;
            }
            // The message, not the code, decides: any non-blank message shows the error. Otherwise
            // the user is asked to confirm the printout.
            if ( !lcLinea.trim().equals("") ) {
                AvisoSale("ERROR IMPRESION", lcTitu, lcLinea);
            }
            else {
                DialogoAviso("Impresion", "\u00bfConfirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
    }

 }
