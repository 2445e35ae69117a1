package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Activity that prints the recharge listing over a Bluetooth socket. Every write is 48 characters
 * wide and carries no line break.
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener
{
    private Integer   piERROR_CODE          = 0;                      // codigo del error
    private String    pcERROR_MENS          = "";                     // mensaje del error
    OutputStream      mmOutputStream;
    BluetoothSocket   mmSocket;
    private ProgressDialog progress;

    int                 piRecarga;
    private int         piAge;
    private int         piUSUImp;
    private String      pcIExi;
    private String      pcIAgr;
    private String      pcITar;
    private String      pcIImp;
    private String      pcIUnd;
    private String      pcIDes;
    private String      pcIRes;
    private String      pcShEmisor;
    private String      pcFechaRecarga;
    private String      pcHoraRecarga;

    private int         piRetardoBT;
    private int         piRetardoBTli;

    private boolean     plEmpieza     = false;
    private boolean     plImprimiendo = false;
    private String      pcWTITU;
    /**
     * Column layout in pairs: an even index holds a column width, and the odd index after it adds
     * one separator space when non-zero. For example, {10,1,...} gives a 10-character first column
     * followed by a space.
     */
    private final int[] piWLIN;
    private String      pcAccion;

    /**
     * Background task that prints the listing from TmpImp. Errors are reported through
     * piERROR_CODE and pcERROR_MENS rather than through the result, which is always null.
     */
    private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer>
    {
        private GestorBD        myBBTAdapter;                // clase de BBDD
        private SQLiteDatabase  dbT;                         // BBDD

        @Override
        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo relación de carga....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            float   lfAcu;
            String  sql;
            int     li;
            int     lVez;
            int     lPos2;
            int     lLin ;
            int     CLEN;
            String CADMAND;
            String lsGes;
            String lsCad1;
            String lsCad2;
            String lsCad4;
            String lsCad5;
            String lsCad6;
            String lsCad7;
            String lsCad8;
            String lsCad9;

            lPos2 = 0;

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();

            try
            {
                // An earlier step leaves a message here when it fails. In that case nothing is
                // printed, and onPostExecute shows that message.
                if (pcERROR_MENS.trim().equals("")) // No hubo errores
                {
                    Retardo(piRetardoBT);
                    CargaCABEBT2 (); // Carga cabeceras impresión
                    // Vamos acumulando todo el contenido del listado
                    sql = "SELECT fcImpTip, fiImpLin, "+
                            "fcImpCond, fcImpTx, "+
                            "fcImpT1, fcImpT2, "+
                            "fcImpT4, fcImpT5, "+
                            "fcImpT6, fcImpT7, "+
                            "fcImpT8, fcImpT9, "+
                            "fdImpo "+
                            "FROM TmpImp "+
                            "WHERE ";
                    // The getString/getInt indexes below depend on the order of this SELECT list:
                    // 1 is the line number, 2 the condition, 4 to 11 fcImpT1 to fcImpT9, and 12
                    // the amount.
                    sql+="TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";

                    sql+="ORDER BY fcImpTip, fiImpLin";
                    Cursor cursor = dbT.rawQuery(sql, null);

                    lfAcu=0;
                    if (cursor.moveToFirst())
                    {
                        lVez   = 1;
                        // sql is reused from here on as a prefix for the next printed line. It is
                        // empty normally and "Reconnect" right after a reconnection.
                        sql="";
                        do
                        {
                            // The header is printed only once, before the first row. It is never
                            // printed when the query returns no rows.
                            if(lVez==1)
                            {
                                // Cabecera
                                lsGes=pcWTITU;
                                // Zero-padded to three digits, so recharge 7 prints as "007".
                                lsCad1    = "LISTADO RECARGA("+String.format(Locale.getDefault(), "%03d", piRecarga)+")";
                                lsCad2    = lsCad1 + MdShared.Repite(" ",3)+
                                        "Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")";
                                lsCad4    = lsCad2 + MdShared.Repite(" ",2)+
                                        "Emisor("+pcShEmisor+") ";
                                // Header lines are 48 characters: 48 here, 47 plus a space below,
                                // and the dashed rules are 1+46+1.
                                CLEN      = 48;
                                CADMAND   = MdShared.LPAD(lsCad4,CLEN);

                                mmOutputStream.write(CADMAND.getBytes());

                                lsCad6="Fecha :"+pcFechaRecarga.trim()+"  "+pcHoraRecarga.trim();
                                CLEN      = 47;
                                CADMAND   = MdShared.LPAD(lsCad6,CLEN)+" ";
                                mmOutputStream.write(CADMAND.getBytes());

                                CADMAND   = " "+MdShared.Repite("-",46)+" ";
                                mmOutputStream.write(CADMAND.getBytes());

                                mmOutputStream.write(lsGes.getBytes());

                                CADMAND   = " "+MdShared.Repite("-",46)+" ";
                                mmOutputStream.write(CADMAND.getBytes());

                                if(piRetardoBTli!=0)
                                    Retardo(piRetardoBTli);

                                lVez      = 0;
                            }
                            // This tests the condition column, not fcImpTip. A NULL in any text
                            // column read here makes trim() throw NullPointerException, which ends
                            // printing with code 7.
                            lsGes=cursor.getString(2).trim(); // Condición (TZ->lotes)
                            if(lsGes.equals("TZ"))
                            {
                                // On lot lines the first column is left blank at its normal width,
                                // so the lot text lines up under the description column.
                                if (piWLIN[0]!=0)
                                {
                                    lsCad1 = MdShared.Repite(" ",piWLIN[0]);
                                }
                                else
                                {
                                    lsCad1 = "";
                                }
                                if (piWLIN[1]!=0)
                                {
                                    lsCad1 = lsCad1 + " ";
                                }
                                lsCad2="LOTE:"+cursor.getString(3).trim();
                                if(!cursor.getString(4).trim().equals(""))
                                {
                                    lsCad2 = lsCad2+" Cad:"+cursor.getString(4).trim();
                                }
                                if(!cursor.getString(5).trim().equals(""))
                                {
                                    lsCad2 = lsCad2+" Con:"+cursor.getString(5).trim();
                                }
                                if(!cursor.getString(10).trim().equals(""))
                                {
                                    lsCad2 = lsCad2+" Env:"+cursor.getString(10).trim();
                                }
                                if(!cursor.getString(11).trim().equals(""))
                                {
                                    lsCad2 = lsCad2+" Fab:"+cursor.getString(11).trim();
                                }
                                // Lot text is cut or padded to the description width. Extra fields
                                // past that width are dropped.
                                if (lsCad2.length() > piWLIN[2])
                                {
                                    lsCad2 = lsCad2.substring(0, piWLIN[2]);
                                }
                                else
                                {
                                    lsCad2 = MdShared.RPAD(lsCad2,piWLIN[2]);
                                }
                                if (piWLIN[3]!=0)
                                {
                                    lsCad2 = lsCad2 + " ";
                                }
                            }
                            else
                            {
                                if (piWLIN[0]!=0)
                                {
                                    lsCad1 = cursor.getString(4).trim();
                                    if (lsCad1.length() > piWLIN[0])
                                    {
                                        lsCad1 = lsCad1.substring(0, piWLIN[0]);
                                    }
                                    else
                                    {
                                        lsCad1 = MdShared.RPAD(lsCad1,piWLIN[0]);
                                    }
                                }
                                else
                                {
                                    lsCad1 = "";
                                }
                                if (piWLIN[1]!=0)
                                {
                                    lsCad1 = lsCad1 + " ";
                                }
                                // Each optional column below is printed only when its flag is "1".
                                // It is cut to its width, or padded with LPAD, so the columns stay
                                // aligned.
                                if (pcIDes.trim().equals("1"))
                                {
                                    lsCad2 = cursor.getString(5).trim();
                                    if (lsCad2.length() > piWLIN[2])
                                    {
                                        lsCad2 = lsCad2.substring(0, piWLIN[2]);
                                    }
                                    else
                                    {
                                        lsCad2 = MdShared.RPAD(lsCad2,piWLIN[2]);
                                    }
                                    if (piWLIN[3]!=0)
                                    {
                                        lsCad2 = lsCad2 + " ";
                                    }
                                }
                                else
                                {
                                    lsCad2 = "";
                                }
                            }
                            // Print order differs from column order: stock 6, then 8, 9, 10, 11,
                            // and units (7) last.
                            if (pcIExi.trim().equals("1"))
                            {
                                lsCad4 = cursor.getString(6).trim();
                                if (lsCad4.length() > piWLIN[4])
                                {
                                    lsCad4 = lsCad4.substring(0, piWLIN[4]);
                                }
                                else
                                {
                                    lsCad4 = MdShared.LPAD(lsCad4,piWLIN[4]);
                                }
                                if (piWLIN[5]!=0)
                                {
                                    lsCad4 = lsCad4 + " ";
                                }
                            }
                            else
                            {
                                lsCad4 = "";
                            }
                            if (pcIAgr.trim().equals("1"))
                            {
                                lsCad5 = cursor.getString(8).trim();
                                if (lsCad5.length() > piWLIN[6])
                                {
                                    lsCad5 = lsCad5.substring(0, piWLIN[6]);
                                }
                                else
                                {
                                    lsCad5 = MdShared.LPAD(lsCad5,piWLIN[6]);
                                }
                                if (piWLIN[7]!=0)
                                {
                                    lsCad5 = lsCad5 + " ";
                                }
                            }
                            else
                            {
                                lsCad5 = "";
                            }
                            if (pcIRes.trim().equals("1"))
                            {
                                lsCad6 = cursor.getString(9).trim();
                                if (lsCad6.length() > piWLIN[8])
                                {
                                    lsCad6 = lsCad6.substring(0, piWLIN[8]);
                                }
                                else
                                {
                                    lsCad6 = MdShared.LPAD(lsCad6,piWLIN[8]);
                                }
                                if (piWLIN[9]!=0)
                                {
                                    lsCad6 = lsCad6 + " ";
                                }
                            }
                            else
                            {
                                lsCad6 = "";
                            }
                            if (pcITar.trim().equals("1"))
                            {
                                lsCad7 = cursor.getString(10).trim();
                                if (lsCad7.length() > piWLIN[10])
                                {
                                    lsCad7 = lsCad7.substring(0, piWLIN[10]);
                                }
                                else
                                {
                                    lsCad7 = MdShared.LPAD(lsCad7,piWLIN[10]);
                                }
                                if (piWLIN[11]!=0)
                                {
                                    lsCad7 = lsCad7 + " ";
                                }
                            }
                            else
                            {
                                lsCad7 = "";
                            }
                            if (pcIImp.trim().equals("1"))
                            {
                                lsCad8 = cursor.getString(11).trim();
                                if (lsCad8.length() > piWLIN[12])
                                {
                                    lsCad8 = lsCad8.substring(0, piWLIN[12]);
                                }
                                else
                                {
                                    lsCad8 = MdShared.LPAD(lsCad8,piWLIN[12]);
                                }
                                if (piWLIN[13]!=0)
                                {
                                    lsCad8 = lsCad8 + " ";
                                }
                            }
                            else
                            {
                                lsCad8 = "";
                            }
                            if (pcIUnd.trim().equals("1"))
                            {
                                lsCad9 = cursor.getString(7).trim();
                                if (lsCad9.length() > piWLIN[14])
                                {
                                    lsCad9 = lsCad9.substring(0, piWLIN[14]);
                                }
                                else
                                {
                                    lsCad9 = MdShared.LPAD(lsCad9,piWLIN[14]);
                                }
                                if (piWLIN[15]!=0)
                                {
                                    lsCad9 = lsCad9 + " ";
                                }
                            }
                            else
                            {
                                lsCad9 = "";
                            }

                            // The whole line, including any "Reconnect" prefix, is cut or padded
                            // to exactly 48 characters.
                            CADMAND= sql+lsCad1+lsCad2+lsCad4+lsCad5+lsCad6+lsCad7+lsCad8+lsCad9;

                            // Rellena si es necesario hasta 48
                            if(CADMAND.length() > 48)
                                CADMAND = CADMAND.substring(0,48);
                            else
                                CADMAND = MdShared.RPAD(CADMAND,48);
                            // lLin stays 0 unless a reconnection happens. A value of 1 makes this
                            // row skip the amount sum and the per-line delay.
                            lLin    = 0;
                            try
                            {
                                mmOutputStream.write(CADMAND.getBytes());

                                // Último renglón grabado
                                lPos2 = cursor.getInt(1);
                                sql="";
                                lLin = 0;
                            }
                            catch (Exception e)
                            {
                                // If connect() fails, the exception leaves this catch and the
                                // outer handler records code 8.
                                mmSocket.connect();
                                cursor.close();
                                // Ahora reposiciono el cursor al último renglón grabado e intentamos seguir

                                sql = "SELECT fcImpTip, fiImpLin, "+
                                        "fcImpCond, fcImpTx, "+
                                        "fcImpT1, fcImpT2, "+
                                        "fcImpT4, fcImpT5, "+
                                        "fcImpT6, fcImpT7, "+
                                        "fcImpT8, fcImpT9, "+
                                        "fdImpo "+
                                        "FROM TmpImp "+
                                        "WHERE ";
                                sql+="TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'";

                                sql +="ORDER BY fcImpTip, fiImpLin";
                                cursor = dbT.rawQuery(sql, null);

                                if (cursor.moveToFirst())
                                {
                                    lLin = 0;
                                    do
                                    {
                                        li=cursor.getInt(1);
                                        if(li == lPos2-3)
                                            lLin = 1;
                                    } while (cursor.moveToNext() && lLin == 0);
                                    // Marks the first line printed after reconnecting.
                                    sql = "Reconnect";
                                }
                                else
                                {
                                    sql = "Reconnect";
                                    lLin = 0;
                                }
                            }
                            // Amounts are summed from the cursor's current row, which after a
                            // reconnection is the row the scan left it on.
                            if (lLin == 0)
                            {
                                // Sumo lo acumulado
                                lfAcu += cursor.getFloat(12);
                                // Si tiene retardo , aplico el retardo
                                if(piRetardoBTli!=0)
                                    Retardo(piRetardoBTli);
                            }
                            // Always advances here, including after a reconnection. That is why
                            // the scan leaves the cursor one row before the next line to print.
                            if (!cursor.moveToNext())
                            {
                                break;
                            }
                        } while (true);
                    }
                    cursor.close();

                    // The total line is skipped when the amounts add up to exactly zero, including
                    // when there were no rows.
                    if (lfAcu!=0)
                    {
                        // Imprimo total importe
                        lsCad4 = " TOTAL RECARGA "+ fFormataImp(lfAcu, piUSUImp, 2);
                        lsCad1 = MdShared.LPAD(lsCad4,47);
                        CADMAND   = lsCad1+" ";
                        mmOutputStream.write(CADMAND.getBytes());
                    }
                    // Four blank 48-character lines follow: one as a separator and three to end
                    // the form.
                    Retardo(piRetardoBT);
                    // linea blanco
                    CADMAND = MdShared.Repite(" ",48);
                    mmOutputStream.write(CADMAND.getBytes());
                    // 3 lineas final formulario
                    mmOutputStream.write(CADMAND.getBytes());
                    mmOutputStream.write(CADMAND.getBytes());
                    mmOutputStream.write(CADMAND.getBytes());

                    // Set only when the listing reached the end without an exception.
                    plEmpieza   = true;
                    plImprimiendo = true;
                }
            }
            catch (NullPointerException e)
            {
                // Code 7 covers NullPointerException and code 8 any other exception. Both map to
                // the printing phase in onPostExecute.
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo "+ e.getMessage();
            }
            catch (Exception e)
            {
                piERROR_CODE = 8;
                pcERROR_MENS = "Imprimiendo "+ e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            String lsMens;
            String lsFase;

            // Delay before showing the result, so the printer can finish receiving the data.
            Retardo(piRetardoBT);
            lsMens = pcERROR_MENS;
            // Fase en la que se produjo el error
            switch (piERROR_CODE)
            {
                case 3:
                case 4:
                    lsFase = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    lsFase = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    lsFase = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    lsFase = "(Cerrando dispositivo)";
                    break;
                default:
                    lsFase = "";
                    break;
            }
            // The outcome depends on the message, not the code. A non-empty message always shows
            // the error. Otherwise the user is asked to confirm that printing finished, with
            // pcAccion set to "Salir".
            if (!lsMens.trim().equals(""))
            {
                AvisoSale("ERROR IMPRESION", lsFase, lsMens);
            }
            else
            {
                pcAccion = "Salir";
                DialogoAviso("Impresion", "\u00bfConfirma que ha finalizado la impresion?", "",
                        true, true, true);
            }
        }
    }
}
