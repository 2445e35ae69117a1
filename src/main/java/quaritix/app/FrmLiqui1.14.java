package quaritix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImp;
import quaritix.bbdd.GestorTmpW;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmLiqui1 extends Fragment {

    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorCliente gestorCliente;
    private GestorArt gestorART;
    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;
    private GestorTmpW gestorTMPW;
    public GestorAuditoria gestorAUDI;
    // Leidos de parametros
    private String pcShLicencia;
    private String pcShEmisor;
    private String pcShEmpresa;
    private String pcShDelegacion;
    private String pcShHttp;
    private String pcShHttpEX;
    // Leido de generales
    private General oGeneral;
    // Leido del agente
    private Agente oAgente;  
    private String  pcUsu;
    private Dialog customDialog=null;
    private boolean plResul;
    private Handler  handler = null;
    // Control movimiento a sacar por impresora
    private int piInd;
    private int piXXPapel;
    private int piXXCorte;
    private int piXXPieTinta;
    private int piXXCab;
    private int piXXLin;
    private int piXXPie;
    /**
     * Body lines per printed page, filled by TestOcupa; holds at most 50 pages, and a longer split
     * throws inside TestOcupa's silent catch.
     */
    private int[] piLinporPag = new int[50];
    private int piHueco = 0;
    
    
    

    /**
     * Writes the incidents block to TmpImp in the wide layout: a title row, then one row per
     * REGULIN entry with sign E or S, then one row per AUDITORIA entry with code 963 or 962.
     * Nothing is written when both tables have no such rows. piInd goes up by one before each row,
     * continuing the numbering left by earlier rows.
     */
    private void IncidenciasAgente() {
        Cursor c;      // Para solucionar el cursor que también usa la funcion
        boolean llInci = false;
        try {
            String sSQL = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA " +
                    "WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            c = db.rawQuery(sSQL, null);
            llInci = c.moveToFirst();
            // This first query only tests whether any 962/963 row exists; the cursor is closed
            // before the same query is reused for printing.
            c.close();    // Añades esta celda para que el cursor en primera instancia cierre bien.
            // Si no hay incidencias, miramos el regulin
            if (!llInci) {
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S')";
                c = db.rawQuery(sSql2, null);
                if (c.moveToFirst()) {
                    llInci = true;
                }

                c.close();
            }
            // hay incidencias
            if (llInci) {
                // Metemos una linea de <INCIDENCIAS>
                piInd = piInd + 1;
                String pcClave = "P";
                String pcCli = "";
                String pcLin = MdShared.Repite("=",17) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=",17);      // Para imprimir (valido para impresoras ESC-POS )
                String pcLin2 = "T";                                     // Para tareas especiales (TIPO TITULO)
                String pcLin3 = "INCIDENCIAS ESPECIALES";
                String pcLin4 = "";
                String pcLin5 = "";
                String pcLin6 = "";
                String pcLin7 = "";
                String pcLin8 = "";
                String pcLin9 = "";
                String pcLin10 = "";
                String pcLin11 = "";
                String pcLin12 = "";

                float pfImpo = 0;
                gestorIMP.GrabaTmp(pcClave, piInd,pcCli, pcLin, pcLin2, pcLin3, pcLin4,
                        pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);

                //  Ahora imprimimos el regulin
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S')";
                c = db.rawQuery(sSql2, null);
                if (c.moveToFirst()) {
                    do {
                        // Columns are read by position from SELECT *, so 57 (concept), 23
                        // (amount), 3 and 4 (article and sub-article) depend on the REGULIN column
                        // order. A REGULIN row whose concept has no CONCEPTOSMOV row is not
                        // printed.
                        String sSQL5 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + c.getInt(57);
                        Cursor c2 = db.rawQuery(sSQL5, null);
                        if (c2.moveToFirst()) {
                            String fcCovtes = c2.getString(0);
                            float lfImpo = c.getFloat(23);
                            String lcArtRazonSoc = c.getString(3);
                            int lcSubArt = c.getInt(4);

                            String lcABQDes = gestorART.leeDescripcion(lcArtRazonSoc, lcSubArt).trim();

                            // Full-width form, 30+1+50+1+10 = 92 characters, stored in the second
                            // text column; the printed form below is 30+1+20+1+8 = 60 characters.
                            String lcLin = MdShared.RPAD(fcCovtes,30) + " " +MdShared.RPAD(lcABQDes,50) + " " +
                                    MdShared.RPAD(String.valueOf(lfImpo).replace(",","."),10);
                            // Saldremos con 1 linea
                            if((lcABQDes).length() > 20) {
                                lcABQDes  = lcABQDes .trim().substring(0, 20);
                            }
                            String lcLin3 = MdShared.RPAD(fcCovtes,30) + " " +MdShared.RPAD(lcABQDes,20) + " " +
                                    MdShared.RPAD(String.valueOf(lfImpo).replace(",","."),8);
                            // Third text column left empty on detail rows so only the title row
                            // carries the heading text.
                            pcLin3 = "";

                            // Nueva linea de regulin (relleno TODO)
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp(pcClave, piInd,pcCli, lcLin3, lcLin,pcLin3, pcLin4,
                                    pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);
                        }

                    } while (c.moveToNext());
                }
                c.close();
                // Ahora el detalle de incidencias.
                sSQL = "SELECT " +
                        "fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA " +
                        "WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
                c = db.rawQuery(sSQL, null);
                if (c.moveToFirst()) {
                    String sMens;
                    do {
                        if (c.getInt(1) == 963) {
                            // 963 rows show the document and 962 rows the client, each padded to
                            // the 60-character printer width.
                            sMens = MdShared.RPAD("IMPORTE PAGADO ALTERADO - " + c.getString(0).trim(),60);
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp(pcClave, piInd, pcCli, sMens, "IMPORTE PAGADO ALTERADO - " + c.getString(0).trim(), "", pcLin4,
                                    pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11, pcLin12, pfImpo);
                        }
                        if (c.getInt(1) == 962) {
                            sMens = MdShared.RPAD("DOCUMENTO DESCARTADO " + c.getString(2),60);
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp(pcClave, piInd, pcCli, sMens, "DOCUMENTO DESCARTADO - " + c.getString(2), "", pcLin4,
                                    pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11, pcLin12, pfImpo);
                        }
                    } while (c.moveToNext());
                }

                c.close();

            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Narrow-paper layout of the same incidents block: 40-character title, shortened REGULIN rows,
     * and only the 963 audit rows; 962 rows make the block appear but are not listed.
     */
    private void IncidenciasAgente2() {

        Cursor c;      // Para solucionar el cursor que también usa la funcion
        boolean llInci = false;
        try {
            // Chequeo si hay incidencias
            String sSQL = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA " +
                    "WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            c = db.rawQuery(sSQL,null);
            llInci = c.moveToFirst();
            c.close();    // Añades esta celda para que el cursor en primera instancia cierre bien.

            // The REGULIN check runs only when AUDITORIA has no 962/963 rows; either source is
            // enough to print the block.
            if (!llInci ) {
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S')";
                c = db.rawQuery(sSql2,null);
                if (c.moveToFirst()  ) {
                    llInci = true;
                }

                c.close();

            }

            if (llInci) {
                piInd = piInd + 1;
                String pcClave = "P";
                String pcCli = "";
                // 7 '=' + 26-character text + 7 '=' = 40 characters for the narrow printer.
                String pcLin = MdShared.Repite("=",7) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=",7);      // Para imprimir (valido para impresoras ESC-POS )
                String pcLin2 = "T";                                     // Para tareas especiales (TIPO TITULO)
                String pcLin3 = "INCIDENCIAS ESPECIALES";
                String pcLin4 = "";
                String pcLin5 = "";
                String pcLin6 = "";
                String pcLin7 = "";
                String pcLin8 = "";
                String pcLin9 = "";
                String pcLin10 = "";
                String pcLin11 = "";
                String pcLin12 = "";

                float pfImpo = 0;
                gestorIMP.GrabaTmp(pcClave, piInd,pcCli, pcLin, pcLin2, pcLin3, pcLin4,
                        pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);

                //   Ahora imprimimos el regulin
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S') ";
                c = db.rawQuery(sSql2,null);
                if (c.moveToFirst()  ) {
                    do {
                        String sSQL5 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + c.getInt(57);
                        Cursor c2 = db.rawQuery(sSQL5,null);
                        if (c2.moveToFirst() ) {
                            String fcCovtes = c2.getString(0).trim();
                            String lcCovtesCorto = fcCovtes;
                            if (lcCovtesCorto.length() > 17) {
                                lcCovtesCorto = fcCovtes.substring(0,17);
                            }
                            float lfImpo = c.getFloat(23);
                            // Amount text is cut to 6 characters, for example 1234.56 prints as
                            // "1234.5".
                            String  lcImpo = String.valueOf(lfImpo).replace(",",".").trim();
                            if (lcImpo.length() > 6) {
                                lcImpo = lcImpo.substring(0, 6);
                            }
                            String lcArtRazonSoc = c.getString(3);
                            int lcSubArt = c.getInt(4);

                            String lcABQDes = gestorART.leeDescripcion(lcArtRazonSoc, lcSubArt).trim();

                            String lcLin = MdShared.RPAD(fcCovtes,30) + " " +MdShared.RPAD(lcABQDes,50) + " " +
                                    MdShared.RPAD(String.valueOf(lfImpo).replace(",","."),10);
                            // Saldremos con 1 linea
                            if((lcABQDes).length() > 17) {
                                lcABQDes  = lcABQDes .trim().substring(0, 17);
                            }
                            // Printed form is 17+1+17+1+6 = 42 characters; the untruncated lcLin
                            // goes in the second text column.
                            String lcLin3 = MdShared.RPAD(lcCovtesCorto,17) + " " +MdShared.RPAD(lcABQDes,17) + " " +
                                    MdShared.RPAD(lcImpo,6);
                            pcLin3 = "";

                            // Nueva linea de regulin (relleno TODO)
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp(pcClave, piInd,pcCli, lcLin3, lcLin,pcLin3, pcLin4,
                                    pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);
                        }

                    } while (c.moveToNext() );
                }
                c.close();
                sSQL = "SELECT fcAudDocu FROM AUDITORIA WHERE fiAudCodigo = 963";
                c = db.rawQuery(sSQL,null);
                if (c.moveToFirst()  ) {
                    String sMens;
                    do {
                        String lcDoc = c.getString(0).trim();
                        int liLon  = lcDoc.length();
                        // Nos quedamos con los ultimos 18 caracteres
                        if (liLon > 18) {
                            lcDoc = lcDoc.substring(liLon - 18,liLon);
                        }

                        sMens = MdShared.RPAD("IMP.PAGADO ALTERADO - " + lcDoc,40);
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp(pcClave, piInd,pcCli, sMens, "IMPORTE PAGADO ALTERADO - " + c.getString(0).trim(), "", pcLin4,
                                pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);
                    } while (c.moveToNext() );

                }
                c.close();



            }  // INCIDENCIAS

        } catch (Exception e) {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same output as IncidenciasAgente2, used for the Epson printer path.
     */
    private void IncidenciasAgenteEpson() {
        Cursor c;      // Para solucionar el cursor que también usa la funcion
        boolean llInci = false;
        try {
            // Chequeo si hay incidencias
            String sSQL = "SELECT fcAudDocu , fiAudCodigo, fcAudCliente  FROM AUDITORIA " +
                    "WHERE (fiAudCodigo = 963) OR (fiAudCodigo = 962 )";
            c = db.rawQuery(sSQL,null);
            llInci = c.moveToFirst();
            c.close();    // Añades esta celda para que el cursor en primera instancia cierre bien.

            if (!llInci ) {
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S')";
                c = db.rawQuery(sSql2,null);
                if (c.moveToFirst()  ) {
                    llInci = true;
                }

                c.close();

            }

            if (llInci) {
                piInd = piInd + 1;
                String pcClave = "P";
                String pcCli = "";
                String pcLin = MdShared.Repite("=",7) + " (INCIDENCIAS ESPECIALES) "+ MdShared.Repite("=",7);      // Para imprimir (valido para impresoras ESC-POS )
                String pcLin2 = "T";                                     // Para tareas especiales (TIPO TITULO)
                String pcLin3 = "INCIDENCIAS ESPECIALES";
                String pcLin4 = "";
                String pcLin5 = "";
                String pcLin6 = "";
                String pcLin7 = "";
                String pcLin8 = "";
                String pcLin9 = "";
                String pcLin10 = "";
                String pcLin11 = "";
                String pcLin12 = "";

                float pfImpo = 0;
                gestorIMP.GrabaTmp(pcClave, piInd,pcCli, pcLin, pcLin2, pcLin3, pcLin4,
                        pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);

                //   Ahora imprimimos el regulin
                String sSql2 = "SELECT * FROM REGULIN WHERE " +
                        "(TRIM(fcReguSigno) = 'E') OR " +
                        "(TRIM(fcReguSigno) = 'S') ";
                c = db.rawQuery(sSql2,null);
                if (c.moveToFirst()  ) {
                    do {
                        String sSQL5 = "SELECT fcCovTexto FROM CONCEPTOSMOV WHERE fiCovConcepto =" + c.getInt(57);
                        Cursor c2 = db.rawQuery(sSQL5,null);
                        if (c2.moveToFirst() ) {
                            String fcCovtes = c2.getString(0).trim();
                            String lcCovtesCorto = fcCovtes;
                            if (lcCovtesCorto.length() > 17) {
                                lcCovtesCorto = fcCovtes.substring(0,17);
                            }
                            float lfImpo = c.getFloat(23);
                            String  lcImpo = String.valueOf(lfImpo).replace(",",".").trim();
                            if (lcImpo.length() > 6) {
                                lcImpo = lcImpo.substring(0, 6);
                            }
                            String lcArtRazonSoc = c.getString(3);
                            int lcSubArt = c.getInt(4);

                            String lcABQDes = gestorART.leeDescripcion(lcArtRazonSoc, lcSubArt).trim();

                            String lcLin = MdShared.RPAD(fcCovtes,30) + " " +MdShared.RPAD(lcABQDes,50) + " " +
                                    MdShared.RPAD(String.valueOf(lfImpo).replace(",","."),10);
                            // Saldremos con 1 linea
                            if((lcABQDes).length() > 17) {
                                lcABQDes  = lcABQDes .trim().substring(0, 17);
                            }
                            String lcLin3 = MdShared.RPAD(lcCovtesCorto,17) + " " +MdShared.RPAD(lcABQDes,17) + " " +
                                    MdShared.RPAD(lcImpo,6);
                            pcLin3 = "";

                            // Nueva linea de regulin (relleno TODO)
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp(pcClave, piInd,pcCli, lcLin3, lcLin,pcLin3, pcLin4,
                                    pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);
                        }

                    } while (c.moveToNext() );
                }
                c.close();
                sSQL = "SELECT fcAudDocu FROM AUDITORIA WHERE fiAudCodigo = 963";
                c = db.rawQuery(sSQL,null);
                if (c.moveToFirst()  ) {
                    String sMens;
                    do {
                        String lcDoc = c.getString(0).trim();
                        int liLon  = lcDoc.length();
                        // Nos quedamos con los ultimos 18 caracteres
                        if (liLon > 18) {
                            lcDoc = lcDoc.substring(liLon - 18,liLon);
                        }

                        sMens = MdShared.RPAD("IMP.PAGADO ALTERADO - " + lcDoc,40);
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp(pcClave, piInd,pcCli, sMens, "IMPORTE PAGADO ALTERADO - " + c.getString(0).trim(), "", pcLin4,
                                pcLin5, pcLin6, pcLin7, pcLin8, pcLin9, pcLin10, pcLin11,pcLin12, pfImpo);
                    } while (c.moveToNext() );

                }
                c.close();



            }  // INCIDENCIAS

        } catch (Exception e) {
            Toast.makeText(getActivity(), "IncidenciasAgente() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }  // IncidenciasAgenteEpson()

    /**
     * Splits the TmpImp rows across printed pages. The counters add to whatever the fields already
     * hold, so they must start at zero. pcShLicencia must be loaded by leeParametros and oAgente
     * by CargaAgente first, or the exception is swallowed and nothing is computed.
     */
    private void TestOcupa() {

        try {
            // Ponemos valores fijos a los pies e informacion delimitadora
            piXXPapel = oAgente.getLinImp();                                        // Ocupa mi hoja

            // Fixed margin of 6 lines kept free at the end of the paper for the cut.
            piXXCorte = 6;                                                           // Dejamos hueco de corte por si acaso
            // Agente CML: necesita el pietinta
            if (pcShLicencia.trim().equals("CML")){
                piXXPieTinta = 3;
            } else {
                piXXPieTinta = 0;
            }

            //
            String sSql = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip" ;
            Cursor c = db.rawQuery(sSql, null);
            String sLin;
            if (c.moveToFirst() ) {
                do {
                    sLin = c.getString(0);
                    // Row type codes counted here: C and D are header rows, L, M, N, Q and R body
                    // rows, V footer rows; any other type takes no page space.
                    if (sLin.trim().equals("C")  || sLin.trim().equals("D")) {
                        piXXCab = piXXCab + 1;
                    }
                    if (sLin.trim().equals("L")  || sLin.trim().equals("M")
                            || sLin.trim().equals("N")  || sLin.trim().equals("Q")
                            || sLin.trim().equals("R")) {
                        piXXLin = piXXLin + 1;
                    }
                    if (sLin.trim().equals("V")) {
                        piXXPie = piXXPie + 1;
                    }

                } while (c.moveToNext() );
            }
            c.close();

            // Lines left for the body on each page once headers, footers, the extra footer and the
            // cut margin are reserved. Example: getLinImp() 60, 10 header rows, 5 footer rows,
            // licence CML (3) and cut 6 give 60-10-5-3-6 = 36.
            piHueco = piXXPapel - piXXCab - piXXPie - piXXPieTinta - piXXCorte;

            if (piXXLin <= piHueco) {        // TODO CABE EN UNA PAGINA
                piLinporPag[0] = piXXLin;
            } else {

                // Example with piHueco 36 and 80 body lines: 80/36 = 2 full pages, then 80%36 = 8
                // lines go on a third page, so piLinporPag starts 36, 36, 8. If piHueco is 0 this
                // division throws and the empty catch leaves piLinporPag only partly filled.
                int liPaginas = piXXLin / piHueco;        // NUMERO DE PAGINAS

                // Reached only when piHueco is negative, since this branch already means piXXLin >
                // piHueco.
                if ( liPaginas < 1 ) {                    // Algo raro !!!!!!!!
                    piLinporPag[0] = piHueco;
                    piLinporPag[1] = piXXLin - piHueco;
                } else {
                    int liInd = 0;
                    for (int liIndi = 0; liIndi < liPaginas ; liIndi++)  {    // hUECO X NUMERO DE VECES
                        piLinporPag[liIndi] = piHueco;
                        liInd = liInd + 1;
                    }
                    // Entero de los que faltan por imprimir (hueco1 + hueco2)
                    int liXXLinPaginaQueda = piXXLin % piHueco;
                    // 1 sola mas
                    if (liXXLinPaginaQueda > piHueco) {
                        piLinporPag[liInd] = piHueco;
                        piLinporPag[liInd+1] = liXXLinPaginaQueda - piHueco;
                    } else {
                        piLinporPag[liInd] = liXXLinPaginaQueda;
                    }
                }

            }

        } catch (Exception e) {

        }

    }

    /**
     * Encodes to ISO-8859-1, swaps two specific byte values for other single-byte values, then
     * rebuilds the text with the platform default charset. Characters outside ISO-8859-1 are
     * already replaced during getBytes.
     */
    private String ISOESP(String cadena) throws UnsupportedEncodingException {
        byte[] ListCodes = cadena.getBytes("ISO-8859-1");
        String newstr= "";

        for (int i=0; i < ListCodes.length; i++) {
            if (ListCodes[i] == -47)
            {
                ListCodes[i] = 78;
            }
            if (ListCodes[i] == -15)
            {
                ListCodes[i] = 110;
            }
        }
        newstr=new String(ListCodes);
        return newstr;
    }

    /**
     * Missing keys come back as empty strings, never null.
     */
    public void leeParametros() {
        SharedPreferences settingss = getActivity().getSharedPreferences("parametros", 0);
        pcShLicencia =  settingss.getString("licencia", "");
        pcShEmisor = settingss.getString("emisor", "");
        pcShEmpresa = settingss.getString("empresa", "");
        pcShDelegacion = settingss.getString("delegacion", "");
        pcShHttp = settingss.getString("conexion", "");
        pcShHttpEX = settingss.getString("externa", "");
    }

    /**
     * db and the helper are closed only if the database was opened; the activity is finished
     * either way.
     */
    private void Salida(){

        if (db != null) {
            db.close();
            myBDAdapter.close();
        }
        getActivity().finish();
    }

    public boolean AbrirBD () {

        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();

            return true;

        } catch (Exception es) {

            return false;
        }

    }

    /**
     * Needs db from AbrirBD; each manager gets the same open database.
     */
    private boolean CargaGestores() {

        try {

            gestorGEN = new GestorGeneral (db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImp(db);
            gestorTMPW = new GestorTmpW(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorCliente = new GestorCliente(db);
            gestorART = new GestorArt(db);

            return true;

        } catch (Exception ed) {
            return false;
        }

    }

    private boolean CargaGenerales()
    {
        boolean llOk = false;

        try {

            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null) {
                llOk = true;
            }

        } catch (Exception ed)
        {
            llOk = false;
        }


        return llOk;

    }

    private boolean CargaAgente()
    {
        boolean llOk = false;

        try {

            // Needs oGeneral from CargaGenerales; if it is null the exception is caught and false
            // is returned.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente != null) {
                llOk = true;
            }

        } catch (Exception ed)
        {
            llOk = false;
        }


        return llOk;

    }

    /**
     * The loop overwrites pcUsu on every row, so with several users for the agent the last row
     * read wins; with none, pcUsu keeps its previous value.
     */
    private void CargaUsuario() {


        String sSQL = "SELECT fcUsuCod FROM Usuarios " +
                "WHERE Usuarios.fiUsuAgente = " +  oGeneral.getAge();
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if  (c.moveToFirst()) {
                do {
                    pcUsu = c.getString(0);
                } while(c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            c.close();
            Toast.makeText(getActivity(), "CargaUsuario() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Fixed-width amount: integer part right-aligned in liTot, comma, liDec decimals, then a
     * trailing '-' or space for the sign. Example with liTot 7, liDec 2, -12.345 and Redondea
     * giving 0.35: "     12,35-". liDec must not exceed 5, the width the decimal string is padded
     * to.
     */
    private String fFormataImp (Float lfImporte, int  liTot, int liDec) {

        String pcCadImp = "";
        String pcCadImp2 = "";
        String lcAux;
        int llnega = 0;
        if (lfImporte < 0) {
            lfImporte = 0 - lfImporte;
            llnega = 1;
        }
        int piImpoEntero = lfImporte.intValue();

        // %7d gives at least 7 characters, so the substring keeps the whole number only when liTot
        // is 7 or more.
        lcAux = String.format(Locale.getDefault(), "%7d", piImpoEntero);
        lcAux = MdShared.RPAD(lcAux, liTot);
        lcAux = lcAux.substring(0, liTot);
        lcAux = lcAux.trim();
        lcAux =MdShared.LPAD(lcAux, liTot);
        pcCadImp = lcAux;
        // Parte decimales
        float piImpoDecima = MdShared.Redondea(lfImporte -  piImpoEntero, liDec);

        String pcCadImpDec;
        pcCadImpDec = String.format(Locale.getDefault(), "%.5f", piImpoDecima);
        // Drops the leading "0." or "0," so only the decimal digits remain, whichever separator
        // the default locale uses.
        pcCadImpDec = pcCadImpDec.substring(2, pcCadImpDec.length());
        pcCadImpDec = MdShared.RPAD(pcCadImpDec,5);
        pcCadImpDec = pcCadImpDec.substring(0, liDec);
        if (llnega == 1) {
            pcCadImpDec = pcCadImpDec.trim() + "-";
        } else {
            pcCadImpDec = pcCadImpDec.trim() + " ";
        }


        // With no decimals the sign marker is not added, so negatives lose their '-'.
        if (liDec != 0) {
            pcCadImp2 = pcCadImp + "," + pcCadImpDec;
        } else {
            pcCadImp2 = pcCadImp;
        }

        return pcCadImp2;
    }

    public void Aviso(String pcMens) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(pcMens);
        builder.setCancelable(false);             // No lo desactiva si se sale

        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();

        // Nested message loop so Aviso does not return while the dialog is up; it is left when a
        // RuntimeException escapes it, as thrown by the handler set in DialogoAviso.
        try {
            Looper.loop();
        } catch(RuntimeException e2){}

    }

    public void DialogoAviso(String lcAviAcci, String lcAviMensFijo, String lcAviMens, boolean llResp) {

        // Creamos el manejador de mensajes
        if (llResp) {
            // When a reply is wanted, the Yes/No buttons post a message whose handler throws; that
            // exception ends the nested Looper.loop below, so this method returns only after
            // plResul has been set.
            handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView textTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        textTitulo.setText(lcAviAcci);
        TextView textMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        textMsj1.setText(lcAviMensFijo);
        TextView textMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        textMsj2.setText(lcAviMens);
        LinearLayout liSiNo = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout liAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        textMsj1.setText(lcAviMensFijo);
        liSiNo.setVisibility(View.VISIBLE);
        liAcep.setVisibility(View.GONE);

        Button btnImg1 = (Button) customDialog.findViewById(R.id.btNo);
        btnImg1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                plResul = false;//if resposta
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }

        });


        Button btnImg2 = (Button) customDialog.findViewById(R.id.btSi);
        btnImg2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                plResul = true;//if resposta
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }

        });

        customDialog.show();
        // The nested loop blocks the caller while the dialog stays live; without it the method
        // would return before the user answers. It runs only when llResp is true.
        if (llResp) {
            try {
                Looper.loop();
            } catch(RuntimeException e2){}

        }

    }




    public static String getHoraActual() {

        String pattern = "HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();

        String rc = sdf.format(date);
        return rc;
    }

    public static String getFechaActual() {
        return  (new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
    }

    /**
     * Returns 0 when the text is not a whole number; replacing ',' with '.' makes "12,5" become
     * "12.5", which also fails and gives 0. A null argument throws, as it is not caught.
     */
    private  int StringToInteger(String psCadena) {

        int rc = 0;

        try {
            Integer mInt = Integer.parseInt(psCadena.trim().replace(",","."));
            rc = mInt.intValue();
        } catch (NumberFormatException ex) {

        }

        return rc;

    }


}
