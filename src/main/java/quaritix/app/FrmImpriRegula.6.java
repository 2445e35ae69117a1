package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Impresion del listado de Regularizacion
 *
 */
public class FrmImpriRegula extends Activity {

    private ESCPOSPrinter escposPrinter;  //Impresora

    private String pcFechaRegularizacion;//Fecha de la regularizacion
    private int piRetardoBT;          //Tiempo de retardo de envio de comandos generales de preparar y finalizar linea (en mseg)
    private int piRetardoBTli;        //Tiempo de retardo de envio de todas las linea de impresion (en mseg)
    private Integer piERROR_CODE = 0;// Declaracion Codigo de error     (	0  = No hay error
    private String pcERROR_MENS = ""; //Declaracion Mensaje de error
    private String pcIDes;            //Indicador de presencia de descripcion
    private String pcIExi;            //Indicador de presencia de existencias
    private String pcIAgr;            //Indicador de presencia de agregado
    private String pcIRes;            //Indicador de presencia de reservado
    private String pcITar;            //Indicador de presencia de tarifa
    private String pcIImp;            //Indicador de presencia de importe
    private String pcIUnd;            //Indicador de presencia de unidades
    private String pcWTITU = "";      //Titulo de las columnas

    /**
     * Entries are used in pairs: an even index holds a column width, and the next odd index, when
     * non-zero, adds one separating space. The pairs are 0/1 movement, 2/3 description, 4/5
     * existencias, 6/7 agregado, 8/9 reservado, 10/11 tarifa, 12/13 importe and 14/15 unidades.
     * Only 0 to 15 are read here.
     */
    private int[] piWLIN = new int[50];                                 //Dimensiones de las columnas de impresion
    private ProgressDialog progress;                                    //Mensaje de proceso en segundo plano
    private int piUSUImp;            //Numero de decimales de importe del usuario
    private boolean plImprimiendo = false;                   //Control de reimpresion o impresion por primera vez


    /**
     * Prints the regularization listing in the background from the TmpImp rows. The progress
     * dialog must exist before execute, because onPreExecute shows it.
     */
    private class ImprimiendoBT3 extends AsyncTask<String, Integer, Integer> {

        private SQLiteDatabase dbT;                  //Acceso a base de datos
        private GestorBD myBBTAdapter;                     //Adaptador de base de datos

        @Override
        protected void onPreExecute() {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {// *** Impresion en segundo plano ***
            String lcLinea = "";
            float fTotal = 0;
            boolean primerregsitro = true;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();


            escposPrinter = new ESCPOSPrinter();


            try {

                // A message left by an earlier step stops the job before anything is sent, and
                // onPostExecute then shows that message.
                if (!pcERROR_MENS.trim().equals("")) {
                    return null;
                }

                Retardo(piRetardoBT);

                CargaCABEBT2();

                String lwnuReal = "";
                String lwdnAcur = "";


                // Later reads use positions in this select list: 2 is fcImpCond, 3 is fcImpTx, 4
                // to 11 are fcImpT1, T2, T4, T5, T6, T7, T8, T9, and 12 is fdImpo. Reordering or
                // adding columns shifts every getString index below.
                Cursor cCabe = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin"
                        , null);

                if (cCabe.moveToFirst()) {
                    do {

                        // The heading goes out with the first row only. An empty query therefore
                        // prints no heading and no total, yet the blank lines and paper cut below
                        // still run. Each heading line is 48 wide: 13 + 22 + 13 for the title, 47
                        // + 1 for the date and 1 + 46 + 1 for the rules.
                        if (primerregsitro) {
                            lcLinea = MdShared.Repite(" ", 13) + "LISTADO REGULARIZACION" + MdShared.Repite(" ", 13);
                            escposPrinter.printNormal(lcLinea +"\n");  //TITULO ***********************
                            lcLinea =MdShared.LPAD("Fecha :" + pcFechaRegularizacion.trim(), 47)+" ";
                            escposPrinter.printNormal(lcLinea +"\n");
                            lcLinea = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(lcLinea +"\n");
                            lcLinea=pcWTITU;
                            escposPrinter.printNormal(lcLinea +"\n");
                            lcLinea = " " + MdShared.Repite("-", 46) + " ";
                            escposPrinter.printNormal(lcLinea +"\n");

                            primerregsitro = false;
                            // The per-line delay runs only when non-zero, while the general delay
                            // at the start and before the feed is always called.
                            if (piRetardoBTli != 0) {
                                Retardo(piRetardoBTli);
                            }
                        }



                        // The lot layout is chosen by fcImpCond (index 2) holding TZ, not by
                        // fcImpTip. A TZ row still falls through to the quantity columns below, so
                        // indexes 10 and 11 appear both in the lot text and as tarifa and importe.
                        if (cCabe.getString(2).trim().equals("TZ")) //Totaliza palets para Tarjeta
                        {
                            // On lot rows the movement column is blank but keeps its width, so the
                            // lot text starts where the description would. Here the description
                            // column is filled whatever pcIDes holds.
                            if (piWLIN[0] != 0) {
                                lcLinea = MdShared.Repite(" ", piWLIN[0]);
                            } else {
                                lcLinea = "";
                            } //Inicio (tabulaciones en blanco)
                            if (piWLIN[1] != 0) {
                                lcLinea = lcLinea + " ";
                            }


                            // Labels are added only for non-empty parts, then the whole text is
                            // cut or padded to piWLIN[2]. With a width of 12, LOTE:A1 Cad:0125 (16
                            // characters) prints as LOTE:A1 Cad: .
                            lwdnAcur = "LOTE:" + cCabe.getString(3).trim();

                            if (!cCabe.getString(4).trim().equals("")) {
                                lwdnAcur = lwdnAcur + " Cad:" + cCabe.getString(4).trim();
                            }
                            if (!cCabe.getString(5).trim().equals("")) {
                                lwdnAcur = lwdnAcur + " Con:" + cCabe.getString(5).trim();
                            }
                            if (!cCabe.getString(10).trim().equals("")) {
                                lwdnAcur = lwdnAcur + " Env:" + cCabe.getString(10).trim();
                            }
                            if (!cCabe.getString(11).trim().equals("")) {
                                lwdnAcur = lwdnAcur + " Fab:" + cCabe.getString(11).trim();
                            }


                            if (lwdnAcur.length() > piWLIN[2]) {
                                lcLinea = lcLinea + lwdnAcur.substring(0, piWLIN[2]);
                            } else {
                                lcLinea = lcLinea + MdShared.RPAD(lwdnAcur, piWLIN[2]);
                            }
                            if (piWLIN[3] != 0) {
                                lcLinea = lcLinea + " ";
                            }


                        } else {

                            //---------- Texto del Movimiento ---------------
                            if (piWLIN[0] != 0) {
                                // Android's getString returns null for a NULL column, and trim on
                                // it throws. Any NULL in a column read here ends the job with code
                                // 7 after part of the listing has already printed.
                                lwnuReal = cCabe.getString(4).trim();
                                if (lwnuReal.length() > piWLIN[0]) {
                                    lcLinea = lwnuReal.substring(0, piWLIN[0]);
                                } else {
                                    lcLinea = MdShared.RPAD(lwnuReal, piWLIN[0]);
                                }
                            } else {
                                lcLinea = "";
                            }
                            if (piWLIN[1] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                            //---------- Texto de la Observacion ------------
                            if (pcIDes.trim().equals("1")) {
                                lwdnAcur = cCabe.getString(5).trim();

                                if (lwdnAcur.length() > piWLIN[2]) {
                                    lcLinea = lcLinea + lwdnAcur.substring(0, piWLIN[2]);
                                } else {
                                    lcLinea = lcLinea + MdShared.RPAD(lwdnAcur, piWLIN[2]);
                                }
                                if (piWLIN[3] != 0) {
                                    lcLinea = lcLinea + " ";
                                }
                            }
                        }

                        //---------- Texto de las Existencias  --------
                        if (pcIExi.trim().equals("1")) {
                            // Numeric columns are right aligned and cut from the right when too
                            // long, so with a width of 6 the value 12345.67 prints as 12345. and
                            // loses its last digits.
                            lwnuReal = cCabe.getString(6).trim();
                            if (lwnuReal.length() > piWLIN[4]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[4]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[4]);
                            }
                            if (piWLIN[5] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //---------- Texto del Agregado  --------------------
                        if (pcIAgr.trim().equals("1")) {
                            lwnuReal = cCabe.getString(8).trim();
                            if (lwnuReal.length() > piWLIN[6]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[6]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[6]);
                            }
                            if (piWLIN[7] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //---------- Texto del Reservado  --------------------
                        if (pcIRes.trim().equals("1")) {
                            lwnuReal = cCabe.getString(9).trim();
                            if (lwnuReal.length() > piWLIN[8]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[8]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[8]);
                            }
                            if (piWLIN[9] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //----------- Texto de la Tarifa ----------------------
                        if (pcITar.trim().equals("1")) {
                            lwnuReal = cCabe.getString(10).trim();
                            if (lwnuReal.length() > piWLIN[10]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[10]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[10]);
                            }
                            if (piWLIN[11] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //----------- Texto del Importe -----------------------
                        if (pcIImp.trim().equals("1")) {
                            lwnuReal = cCabe.getString(11).trim();

                            if (lwnuReal.length() > piWLIN[12]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[12]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[12]);
                            }
                            if (piWLIN[13] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //----------- Texto de la Unidades --------------------
                        if (pcIUnd.trim().equals("1")) {
                            lwnuReal = cCabe.getString(7).trim();
                            if (lwnuReal.length() > piWLIN[14]) {
                                lcLinea = lcLinea + lwnuReal.substring(0, piWLIN[14]);
                            } else {
                                lcLinea = lcLinea + MdShared.LPAD(lwnuReal, piWLIN[14]);
                            }
                            if (piWLIN[15] != 0) {
                                lcLinea = lcLinea + " ";
                            }
                        }
                        //------------ Preparo listado --------------------------

                        //Formata la linea de impresion a 48 caracteres
                        if (lcLinea.length() > 48) {
                            lcLinea = lcLinea.substring(0, 48);
                        } else {
                            lcLinea = MdShared.RPAD(lcLinea, 48);
                        }

                        escposPrinter.printNormal(lcLinea +"\n");


                        //Totalizar importes
                        fTotal = fTotal + cCabe.getFloat(12);


                        //LIBERAR BUFFER DE LA IMPRESORA-----------
                        if (piRetardoBTli != 0) {
                            Retardo(piRetardoBTli);
                        }

                    }//Bucle do while
                    while (cCabe.moveToNext());


                }//Cierre control if moveToFirst

                cCabe.close();

                //Imprime el total de la regularizacion
                if (fTotal != 0) {
                    lcLinea = " TOTAL REGULARIZACION " + fFormataImp(fTotal, piUSUImp, 2);
                    lcLinea = MdShared.LPAD(lcLinea, 47)+" ";
                    escposPrinter.printNormal(lcLinea +"\n");
                }

                Retardo(piRetardoBT);  //Preparar para Limpiar buffer de impresion y procedemos a imprimir lineas en blanco).

                //Enviar LineFeeds (Avance)---------------------------------------------------------------------------------
                lcLinea = " " + MdShared.Repite(" ", 46) + " ";
                escposPrinter.printNormal(lcLinea +"\n");
                escposPrinter.printNormal(lcLinea +"\n");
                escposPrinter.printNormal(lcLinea +"\n");
                escposPrinter.printNormal(lcLinea +"\n");
                escposPrinter.printNormal(lcLinea +"\n");

                //Avance y corte del papel-------------------------------------------------
                escposPrinter.lineFeed(4);
                escposPrinter.cutPaper();
                // This is set only after the paper cut, so any exception leaves it unchanged.
                plImprimiendo=true;

            }//Fin Transaccion
             catch (NullPointerException e) {
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();

                return null;
            } catch (Exception e) {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo " + e.getMessage();
                return null;
            }

            // The result is always null. The outcome is carried by piERROR_CODE and pcERROR_MENS.
            return null;
        }//Procedimiento doInBackground


        @Override
        protected void onPostExecute(Integer result) {// *** Fin de la impresion en segundo plano  ***
            String lcTxteCor = "";
            progress.dismiss();
            switch (piERROR_CODE) {
                case 3:
                case 4:
                    lcTxteCor = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lcTxteCor = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lcTxteCor = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lcTxteCor = "(Cerrando dispositivo)";
                    break;

            }
            //Preguntar al usuario si ha finalizado la impresion o avisar del error
            if (pcERROR_MENS.trim().equals("")) {
               DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);

            } else {
                AvisoSale("ERROR IMPRESION", lcTxteCor, pcERROR_MENS);

            }
        }

    }//Impresion Bluetooth por Segundo plano

}//Principal
