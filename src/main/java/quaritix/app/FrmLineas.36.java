package quaritix.app;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorTmpXma;
import quaritix.bbdd.GestorTmpXml;
import quaritix.beans.Articulo;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TmpByRef;
import quaritix.beans.TmpXma;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoBarras.onSubmitListener,
        WSComprobarExiPed.AsyncResponse
{

    private SQLiteDatabase db;

    AutoCompleteTextView etArticulo;

    private Articulo oArticulo;
    private PedidosCab oPedidosCab;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorTmpXma gestorTMPXMA;
    private TmpXma oTmpXma;
    private GestorTmpXml gestorTMPXML;

    private static String pcShEmisor;
    private static String pcShSerie;
    private static String pcShPedido;
    private static int piShEjer;
    private static int piShCentro;
    private static float pdShNumero;
    private String pcBloqueo;

    private GestorAlmacenTRZ gestorALMATRZ;

    private String pcTipoTRZ;
    private int piDeciCan;
    private TmpByRef oByRef;

    /**
     * Accumulates into TmpXma, per article and presentation, what LineaTRZCompleta reports for
     * each traced line with fcRecu "R" and fcTeleventa "0". It returns true only if at least one
     * line was accumulated. Any exception is shown in a dialog, and the method then returns
     * whatever had been reached.
     */
    private boolean AcumDifeTRZ(boolean abBarajeo)
    {
        String lcSql;
        boolean llRetorno;
        Cursor cursor;
        float lnCan;
        int lnUnd;
        float lnUndLote;
        int lnSubLinea;

        float lnCanDif;
        int lnOfeTip;
        int lnPreTip;
        String lcClaveLp;

        boolean llMostrar;
        llRetorno = false;
        try
        {
            // Cleared so that a blocked-lot message from an earlier call cannot carry over into
            // this run.
            pcBloqueo="";
            gestorTMPXMA.Acerado();
            gestorTMPXML.Acerado();
            // %f follows the device locale, so on comma-decimal locales 12.5 comes out as
            // "12,500000"; replace(",", ".") turns it into the SQL literal "12.500000". Pedido and
            // serie are bound as parameters, and the numeric keys are written inline.
            lcSql = "SELECT fcArticulo, fiPress, fcRecu, fcTeleventa, fdCan, fiUnd, fiLinea, fiSubLinea, fdCANCsm, fcCOE, fiCoETip, fcOfe, fiOfeTip, " +
                    "fcPrE, fiPrETipo, fcClaveLP, fcSiUnd FROM PedidosLin " +
                    "WHERE PedidosLin.fcPed = ? " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " " +
                    " AND PedidosLin.fcSer = ? " +
                    "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " " +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) +
                    " " +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " ORDER BY PedidosLin.fiLinea , PedidosLin.fiSublinea";
            // Reopens the database if something closed it earlier, because rawQuery needs an open
            // connection.
            if (!db.isOpen()) AbrirBD();
            cursor = db.rawQuery(lcSql, new String[]{pcShPedido, pcShSerie});
            if (cursor.moveToFirst())
            {
                do
                {
                    // Presentation is padded to three digits for the lookup, so 5 becomes "005".
                    if (this.leeArt(cursor.getString(0), String.format(Locale.getDefault(), "%03d", cursor.getInt(1))))
                    {
                        // Rounded to piDeciCan decimals before the sign tests and before
                        // LineaTRZCompleta uses it.
                        lnCan = MdShared.Redondea(cursor.getFloat(4), piDeciCan);
                        lnUnd = cursor.getInt(5);
                        lnSubLinea = cursor.getInt(7);
                        if (oArticulo.getTrz().trim().equals("1") && cursor.getString(2).trim().equals("R") && cursor.getString(3).trim().equals("0"))
                        {
                            lcClaveLp = cursor.getString(15);
                            lnOfeTip = cursor.getInt(12);
                            lnPreTip = cursor.getInt(14);
                            llMostrar = false;
                            // On a "Pedido" document, only lines whose sign runs against the
                            // document type pass: D with a positive quantity, V with a negative
                            // one. Any other document lets every line through.
                            if (oPedidosCab.getDocDoc().trim().equals("Pedido"))
                            {
                                if ((oPedidosCab.getTipoDoc().trim().equals("D") && lnCan > 0) || (oPedidosCab.getTipoDoc().trim().equals("V") && lnCan < 0))
                                    llMostrar = true;
                            }
                            else
                                llMostrar = true;
                            if (llMostrar)
                            {
                                if (lnSubLinea == 0)
                                    llMostrar = true;
                                else
                                {
                                    //el registro es de palet
                                    //solo lo podremos mostrar cuando venga de oferta o precio especial
                                    llMostrar = false;
                                    if (lnOfeTip == 3 || lnOfeTip == 7)
                                        llMostrar = true;
                                    if (lnPreTip == 3 || lnPreTip == 7 || lnPreTip == 12)
                                        llMostrar = true;
                                    // Any one of these three conditions is enough to show a
                                    // sub-line; for example, an offer type of 3 with an empty
                                    // clave LP still passes.
                                    if (! lcClaveLp.trim().equals(""))
                                        llMostrar = true;
                                }
                            }
                            if (llMostrar)
                            {
                                oByRef = gestorPEDLINTRZ.LineaTRZCompleta(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
                                        cursor.getInt(6), cursor.getInt(7), lnCan, lnUnd, cursor.getFloat(8), oArticulo.getTipArt(), oArticulo.getMult(), cursor.getString(16));
                                if (oPedidosCab.getTipoDoc().trim().equals("V"))
                                {
                                    if (lnCan > 0)
                                    {
                                        //tenemos que comprobar si hay bloqueos
                                        if (pcBloqueo.trim().equals(""))
                                        {
                                            try
                                            {
                                                pcBloqueo = gestorPEDLINTRZ.LoteBloqueado(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
                                                        cursor.getInt(6), cursor.getInt(7), oArticulo.getCodigo(), oArticulo.getPrese());
                                            } catch (Exception e)
                                            {
                                                pcBloqueo = "";
                                            }
                                            if (pcBloqueo.trim().equals(""))
                                            {
                                                //todo bien
                                            } else
                                            {
                                                //es que hay algun bloqueo, reformulamos pcBloqueo
                                                pcBloqueo = "Lote " + pcBloqueo.trim() +
                                                        " del Articulo " + oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(),"%03d",  oArticulo.getPrese()) +
                                                        " bloqueado.";
                                            }
                                        }
                                    }
                                }
                                // When islValor1 is false, dValor1, dValor2 and dValor3 hold the
                                // quantity, the lot units and the difference used below.
                                if (!oByRef.islValor1())
                                {
                                    llRetorno = true; //siempre que haya un registro saldremos con true
                                    //tenemos un lote, para la linea en la tabla de traza y acumulamos en TmpXma
                                    lnCan = oByRef.getdValor1();
                                    lnUndLote = oByRef.getdValor2();
                                    lnCanDif = oByRef.getdValor3();
                                    // Quantity is stored as an absolute value, so sales and
                                    // returns add up the same way. Units and difference keep their
                                    // sign.
                                    if (lnCan < 0)
                                        lnCan = 0 - lnCan;
                                    //apuntamos lo que no tiene trza
                                    oTmpXma = gestorTMPXMA.Lee(oArticulo.getCodigo(), oArticulo.getPrese());
                                    // TmpXma holds one row per article and presentation. The first
                                    // line inserts that row with the next id, and later lines add
                                    // to it, so quantities of 3 and then 2 leave 5.
                                    if (oTmpXma == null)
                                    {
                                        lcSql = "INSERT INTO TmpXma(" +
                                                "fiXma_Ind, fcXmaCodigo, fiXmaPres, " +
                                                "fdXmaUnd, fdXmaCan, fdXmaSin)" +
                                                " VALUES (" + gestorTMPXMA.siguienteID() + ", " +
                                                "?," +
                                                String.format(Locale.getDefault(),"%03d",  oArticulo.getPrese()) + " ," +
                                                MdShared.FloatToString(lnUndLote, 0) + " ," +
                                                MdShared.FloatToString(lnCan, piDeciCan) + " ," +
                                                MdShared.FloatToString(lnCanDif, piDeciCan) + ")";
                                        db.execSQL(lcSql, new Object[]{oArticulo.getCodigo()});
                                    } else
                                    {
                                        lnCan = lnCan + oTmpXma.getCan();
                                        lnUndLote = lnUndLote + oTmpXma.getUnd();
                                        lnCanDif = lnCanDif + oTmpXma.getCanSin();
                                        lcSql = "UPDATE TmpXma SET " +
                                                "fdXmaUnd = " + MdShared.FloatToString(lnUndLote, 0) + " ," +
                                                "fdXmaCan = " + MdShared.FloatToString(lnCan, piDeciCan) + " ," +
                                                "fdXmaSin = " + MdShared.FloatToString(lnCanDif, piDeciCan) +
                                                " WHERE TmpXma.fcXmaCodigo = ? " +
                                                "AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(),"%03d",  oArticulo.getPrese());
                                        db.execSQL(lcSql, new Object[]{oArticulo.getCodigo()});
                                    }
                                }

                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e)
        {
            AvisoYN("ERROR (GrabaDocVenta)", e.getMessage(), getActivity());
        }
        return llRetorno;
    }


    /**
     * Marks the window's soft input as hidden and also hides any keyboard already showing for the
     * focused view. If nothing has focus, only the window mode changes.
     */
    public void OcultaTeclado()
    {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
    /**
     * etArticulo takes focus first so that getCurrentFocus returns it and the forced keyboard
     * opens for that field.
     */
    public void VerTeclado()
    {
        etArticulo.requestFocus();

        InputMethodManager conMgr = (InputMethodManager) getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);

        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            conMgr.toggleSoftInputFromWindow(view.getApplicationWindowToken(),
                    InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * For every traced line, this spreads the line's absolute quantity over the TmpXml lot rows of
     * the same article and presentation, in cursor order. It writes one PedLinTRZ row per lot used
     * and takes the used amount off TmpXml. If the lots do not cover the quantity, the line is
     * annulled in both PedidosLin and the lot store.
     */
    private void Barajea()
    {
        String lcLote;
        int lnUnd;
        String lcSql;
        Cursor cursXml;
        int lnXmlNum;
        float lnXmlCan;
        float lnCanUtilizada;
        float lnCanLote;
        float lnCanParte;
        float lnCanResto;
        String lcTemp;
        int lnId;
        float lnCanLiq;
        Cursor cursor;
        int lpiXmlInd;
        boolean llFin;
        float lnCanMov;
        float fnCan;
        String lcFCad;
        String lcFCon;
        String lcFEnv;
        String lcFFab;
        boolean llMostrar;

        try
        {
            gestorTMPXMA.Acerado();
            lcSql = "SELECT fcArticulo, fiPress, fcRecu, fcTeleventa, fdCan, fiUnd, fiLinea, fiSublinea, fdCANCsm FROM PedidosLin " +
                    "WHERE PedidosLin.fcPed = ? " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d", piShEjer) +
                    " " +
                    " AND PedidosLin.fcSer = ? " +
                    "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d", piShCentro) +
                    " " +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d", StringToInteger(pcShEmisor)) +
                    " " +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    "  ORDER BY PedidosLin.fiLinea, PedidosLin.fiSubLinea";
            cursor = db.rawQuery(lcSql, new String[]{pcShPedido, pcShSerie});
            if (cursor.moveToFirst())
            {
                do
                {
                    if (this.leeArt(cursor.getString(0), String.format(Locale.getDefault(),"%03d", cursor.getInt(1))))
                    {
                        if (oArticulo.getTrz().trim().equals("1"))
                        {
                            if (cursor.getString(2).trim().equals("R") && cursor.getString(3).trim().equals("0"))
                            {
                                llMostrar = false;
                                if (oPedidosCab.getDocDoc().trim().equals("Pedido"))
                                {
                                    if ((oPedidosCab.getTipoDoc().equals("D") && cursor.getFloat(4) > 0) || (oPedidosCab.getTipoDoc().equals("V") && cursor.getFloat(4) < 0))
                                        llMostrar = true;
                                }
                                else
                                    llMostrar = true;
                                if (llMostrar)
                                {
                                    oByRef = gestorPEDLINTRZ.LineaTRZCompleta(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
                                            cursor.getInt(6), cursor.getInt(7), cursor.getFloat(4), cursor.getFloat(5), cursor.getFloat(8), oArticulo.getTipArt(), oArticulo.getMult(), oArticulo.getGEsUnd());
                                    if (!oByRef.islValor1())
                                    {
                                        //tenemos un lote, para la linea en la tabla de traza y descontamos la cantidad de TmpXml
                                        fnCan = oByRef.getdValor1();
                                        // Rounded to piDeciCan decimals so the lot sums compare
                                        // against the same precision that is stored.
                                        fnCan = MdShared.Redondea(fnCan, piDeciCan);
                                        lcSql = "SELECT * FROM TmpXml " +
                                                "WHERE TmpXml.fcXmlCodigo  = ? " +
                                                " AND TmpXml.fiXmlPres = " + String.format(Locale.getDefault(),"%03d", oArticulo.getPrese());
                                        //cantidad a cubrir con lotes, en valor absoluto
                                        lnCanLiq = fnCan < 0 ? 0 - fnCan : fnCan;
                                        cursXml = db.rawQuery(lcSql, new String[]{oArticulo.getCodigo()});
                                        // Reset for each order line: lnId numbers the PedLinTRZ
                                        // rows of this line starting at 1, and lnCanUtilizada
                                        // counts what those rows cover.
                                        lnCanUtilizada = 0;
                                        lnId = 0;
                                        if (cursXml.moveToFirst())
                                        {
                                            llFin = false;
                                            do
                                            {
                                                lpiXmlInd = cursXml.getInt(0);
                                                // Once the needed quantity is covered, llFin ends
                                                // the loop. Lot rows with zero or negative quantity
                                                // are skipped without stopping it.
                                                if (lnCanUtilizada < lnCanLiq)
                                                {
                                                    // Columns are read by position from SELECT *, so
                                                    // these indexes depend on the column order of
                                                    // TmpXml.
                                                    lnCanLote = cursXml.getFloat(5);
                                                    //es que aún no hemos gastado toda la cantidad con lotes
                                                    if (lnCanLote > 0)
                                                    {
                                                        // Portion taken from this lot is the smaller of what
                                                        // the lot holds and what is still uncovered. For
                                                        // example, if 10 are needed and 4 are already used,
                                                        // a lot of 8 gives 6 and a lot of 5 gives 5.
                                                        lnCanParte = lnCanLote > lnCanLiq - lnCanUtilizada ? lnCanLiq - lnCanUtilizada : lnCanLote;
                                                        //grabamos un registro en PedLinTRZ
                                                        lnId = lnId + 1;
                                                        lcLote = cursXml.getString(6);
                                                        lcFCad = cursXml.getString(7);
                                                        lcFCon = cursXml.getString(8);
                                                        lcFEnv = cursXml.getString(9);
                                                        lcFFab = cursXml.getString(10);
                                                        lnXmlNum = cursXml.getInt(3);
                                                        lnXmlCan = cursXml.getFloat(4);
                                                        // Lot units take the sign of the line quantity, so a
                                                        // negative line records negative units.
                                                        lnXmlCan = fnCan < 0 ? 0 - lnXmlCan : lnXmlCan;
                                                        // Movement quantity follows the sign of fnCan: a
                                                        // line of -6 records -6 and a line of 6 records 6.
                                                        lnCanMov = oPedidosCab.getDocDoc().trim().equals("Pedido") && fnCan < 0 || fnCan < 0 ? 0 - lnCanParte : lnCanParte;
                                                        // fdTRZSin is always written as 0. Pedido, serie,
                                                        // lot and the four date strings are bound as
                                                        // parameters, and the rest is written inline.
                                                        lcSql = "INSERT INTO PedLinTRZ(" +
                                                                "fiTRZ_Ind, " +
                                                                "fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, " +
                                                                "fiTRZLin, fiTRZSub, fiTRZNum, " +
                                                                "fdTRZUnd, " +
                                                                "fdTRZSin, fdTRZCan, " +
                                                                "fcTRZLote, " +
                                                                "fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab)" +
                                                                " VALUES (" +
                                                                String.format(Locale.getDefault(), "%d", gestorPEDLINTRZ.siguienteID()) + "," +
                                                                "?," + String.format(Locale.getDefault(), "%04d", piShEjer) + "," +
                                                                "?," + String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                                                                String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + "," +
                                                                String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                                                String.format(Locale.getDefault(), "%03d", cursor.getInt(6)) + "," +
                                                                String.format(Locale.getDefault(), "%d", cursor.getInt(7)) + "," +
                                                                String.format(Locale.getDefault(), "%d", lnId) + "," +
                                                                MdShared.FloatToString(lnXmlCan, 0) + "," +
                                                                MdShared.FloatToString(0, 4) + "," +
                                                                FloatToString(lnCanMov, piDeciCan) + "," +
                                                                "?," +
                                                                "?," +
                                                                "?," +
                                                                "?," +
                                                                "?)";

                                                        db.execSQL(lcSql, new Object[]{pcShPedido, pcShSerie, lcLote, lcFCad, lcFCon, lcFEnv, lcFFab});
                                                        // Print order and stock are updated only when
                                                        // pcTipoTRZ is "1", the article is traced and the
                                                        // lot is not blank. The lot is left-padded to 20
                                                        // characters before the stock update.
                                                        if (pcTipoTRZ.trim().equals("1") && oArticulo.getTrz().trim().equals("1"))
                                                        {
                                                            if (!lcLote.trim().equals(""))
                                                            {
                                                                GrabaOrdenImp(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
                                                                        oArticulo.getCodigo(), oArticulo.getPrese(), lpiXmlInd);
                                                                // Units are truncated toward zero when converted to
                                                                // int, so 2.9 becomes 2.
                                                                lnUnd = (int) lnXmlCan;
                                                                ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), lnCanMov, lnUnd, "R",
                                                                        0, 0, "R", MdShared.LPAD(lcLote, 20), lcFCad, lcFCon, lcFEnv, lcFFab);
                                                            }
                                                        }
                                                        // aqui hacemos la actualización del xml, descontamos lo que hemos utilizado
                                                        lnCanResto = lnCanLote - lnCanParte;
                                                        if (lnCanResto == 0)
                                                        {
                                                            lcTemp = "DELETE FROM TmpXml WHERE fcXmlCodigo  = ? " +
                                                                    " AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) +
                                                                    " AND fiXmlNum = " + String.format(Locale.getDefault(), "%d", lnXmlNum) +
                                                                    " AND fcXmlLote = ?";
                                                        }
                                                        else
                                                        {
                                                            lcTemp = "UPDATE TmpXml SET " +
                                                                    " fdXmlCan = " + MdShared.FloatToString(lnCanResto, piDeciCan) +
                                                                    " WHERE TmpXml.fcXmlCodigo = ? " +
                                                                    " AND fiXmlPres = " + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) +
                                                                    " AND fiXmlNum = " + String.format(Locale.getDefault(), "%d", lnXmlNum) +
                                                                    " AND fcXmlLote = ?";
                                                        }
                                                        db.execSQL(lcTemp, new Object[]{oArticulo.getCodigo(), lcLote});
                                                        lnCanUtilizada += lnCanParte;
                                                    }

                                                }
                                                else
                                                {
                                                    llFin = true;
                                                }
                                            } while (cursXml.moveToNext() && !(llFin));
                                        }
                                        cursXml.close();
                                        // Shortfall is checked only after the TmpXml cursor is
                                        // closed. Rows already written for lots that were used
                                        // stay as they are at this point.
                                        if (lnCanUtilizada < lnCanLiq)
                                        {
                                            //no hay lotes suficientes: eliminamos las líneas que no tienen trazabilidad en PedidosLin
                                            gestorPEDLINTRZ.AnulaLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cursor.getInt(6), cursor.getInt(7));
                                            //eliminamos las líneas que no tienen trazabilidad en el almacén
                                            gestorALMATRZ.AnulaLineaLotes(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getTipoDoc(), cursor.getInt(6), cursor.getInt(7), piDeciCan);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e)
        {
            // Errors are shown in a dialog instead of being thrown, so the caller continues after
            // an exception.
            AvisoYN("ERROR Barajeando", e.getMessage(), getActivity());
        }
    }

    /**
     * Output always carries the six decimals of %f with a dot separator, so 2.5 becomes
     * "2.500000".
     */
    private String FloatToString(float fnValor, int nDec)
    {
        return String.format(Locale.getDefault(),"%f", fnValor).replace(",", ".");
    }

    /**
     * Keeps one TmpFicha row per article and presentation. An existing row has fdTmpFCan replaced,
     * not added to. A new row starts with all other quantities at 0.
     */
    private void GrabaCanFicha(String lcArt, int lnPres, float lnCan) {
        String lcSql;
        String lcPres;
        Cursor cur;
        int lnHay;
        lnHay = 0;
        lcPres = String.format(Locale.getDefault(),"%03d", lnPres);
        lcSql = "SELECT fdTmpFCan FROM TmpFicha " +
                "WHERE tmpFicha.fcTmpFArt = ? " +
                "AND tmpFicha.fiTmpFPress = " + lcPres;
        // Only the presence of a row matters here; the value read is not used.
        cur = db.rawQuery(lcSql, new String[]{lcArt});
        if (cur.moveToFirst())
        {
            lnHay = 1;
        }
        cur.close();
        if (lnHay == 1)
        {
            lcSql = "UPDATE TmpFicha SET " +
                    "fdTmpFCan = " + MdShared.FloatToString(lnCan, piDeciCan) + " " +
                    "WHERE  fcTmpFArt = ? " +
                    "AND fiTmpFPress = " + lcPres;
            db.execSQL(lcSql, new Object[]{lcArt});
        }
        else
        {
            lcSql = "SELECT MAX(fiTmpF_Ind) FROM TmpFicha";
            cur = db.rawQuery(lcSql, null);
            if (cur.moveToFirst()) {
                lnHay = cur.getInt(0);
            } else {
                lnHay = 0;
            }
            cur.close();
            lcSql = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan)" +
                    " VALUES (" + String.format(Locale.getDefault(), "%d", lnHay) + ","    +
                    "?,"    +
                    String.format(Locale.getDefault(),"%03d", StringToInteger(lcPres)) + ","    +
                    MdShared.FloatToString(0, 2) + ","    +
                    MdShared.FloatToString(0, 2) + ","    +
                    MdShared.FloatToString(0, 2) + ","    +
                    MdShared.FloatToString(0, 2) + ","    +
                    MdShared.FloatToString(0, 2) + ","    +
                    MdShared.FloatToString(lnCan, piDeciCan) + ")";
            db.execSQL(lcSql, new Object[]{lcArt});
        }

    }
}
