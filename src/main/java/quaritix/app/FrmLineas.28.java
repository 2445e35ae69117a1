package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorTmpEnv;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TmpEnvase;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements
        ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener,
        DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    private int piDeciLin;
    private SQLiteDatabase db;
    private float pdPieFianza, pdPieLogPes, pdPieLogVol, pdPieLogImp;
    private TmpEnvase oTmpEnv;
    private Articulo oArticulo;
    private GestorArt gestorART;
    private GestorTmpEnv gestorTMPENV;
    private GestorTmpIvas gestorTMPIVAS;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private static int piShCentro, piShEjer;
    private static String pcShSerie, pcShPedido;
    private static String pcShEmisor;
    private static float pdShNumero;
    private int piTivCli;
    private int piEnvNum;

    /**
     * Recomputes the footer totals (deposit, logistics weight, volume and amount), the VAT
     * breakdown and the container entries from the lines of the current order.
     */
    private void fxOrdena() {

        String lcSql;
        float ldImpLinea, ldPrecio, ldCan;
        boolean lbFianza;
        float ldEntrada;
        Cursor oCursor;

        pdPieFianza = 0;
        pdPieLogPes = 0;
        pdPieLogVol = 0;
        pdPieLogImp = 0;
        // -1 marks "no client VAT type"; it stays so if the first block fails.
        piTivCli = -1;
        try {
            // Every container entry is zeroed so this pass rebuilds them from the current lines
            // through ActuEntradas.
            lcSql = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(0, 0) +
                    " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(lcSql);
            gestorTMPIVAS.Acerado();
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
        } catch (Exception e) {
            // A failure here is reported but the line pass still runs.
            AvisoYN("ERROR (fxOrdena(1))", e.getMessage(), getActivity());
        }
        try {
            // PedidosLin
            lcSql = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, " +
                    "fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, " +
                    "fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, " +
                    "fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, " +
                    "fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, " +
                    "fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, " +
                    "fcEnvComCod, fiEnvComPrs, fdEnvComCan, " +
                    "fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, " +
                    "fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcPelTipoIva, fcArticulo " +
                    "FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND " +
                    "PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " AND " +
                    "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + " AND PedidosLin.fcTeleventa = '0'" +
                    " ORDER BY fiLinea, fiSublinea ";
            // Only order and series are bound as parameters; year, centre, terminal and number are
            // written into the SQL text above.
            oCursor = db.rawQuery(lcSql, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (oCursor.moveToFirst()) {
                ldEntrada = 0;
                float ldEnvCan = 0;
                do {
                    // Lines that are not local (fcTeleventa other than "0") and lines whose
                    // article is "***" add nothing to totals or containers.
                    if (!oCursor.getString(0).trim().equals("0") || oCursor.getString(47).trim().equals("***"))
                        continue;

                    ldCan = oCursor.getFloat(1);
                    ldPrecio = oCursor.getFloat(2);
                    // The amount is quantity times price less the discount. A "%" discount is a
                    // percentage of the amount; any other type is a per-unit amount times
                    // quantity. For example, 3 × 2.50 = 7.50, so 10% gives 6.75 and 0.20 per unit
                    // gives 6.90.
                    ldImpLinea = MdShared.bMultiplica(ldCan, ldPrecio);
                    if (oCursor.getFloat(3) != 0) {
                        if (oCursor.getString(4).trim().equals("%"))
                            ldImpLinea = MdShared.bResta(ldImpLinea, MdShared.bPorcen(ldImpLinea, oCursor.getFloat(3)));
                        else
                            ldImpLinea = MdShared.bResta(ldImpLinea, MdShared.bMultiplica(ldCan, oCursor.getFloat(3)));
                    }
                    // The amount is rounded to the line decimals before it feeds the deposit, VAT
                    // and logistics totals, so all of them add the same value.
                    ldImpLinea = MdShared.Redondea(ldImpLinea, piDeciLin);
                    lbFianza = !oCursor.getString(8).trim().equals("0");
                    if (lbFianza)
                        pdPieFianza += ldImpLinea;
                    fxOrdenaDiva(lbFianza, ldImpLinea, oCursor.getString(46), oCursor.getString(6), ldCan, oCursor.getFloat(7), oCursor.getString(6), oCursor.getString(8), oCursor.getInt(9), oCursor.getFloat(10), oCursor.getFloat(2), oCursor.getFloat(11));
                    if (oPedidosCab.getFacLog().trim().equals("1")) {
                        // Type "2" articles use weight and volume per consumption unit times the
                        // ordered quantity. Other articles use the first non-zero quantity among
                        // warehouse, logistics and commercial units, falling back to consumption
                        // units.
                        if (oCursor.getString(12).trim().equals("2")) {
                            pdPieLogPes += oCursor.getFloat(13) * ldCan;
                            pdPieLogVol += oCursor.getFloat(14) * ldCan;
                            pdPieLogImp += ldImpLinea;
                        } else {
                            if (oCursor.getFloat(15) != 0) {
                                pdPieLogPes += oCursor.getFloat(15) * oCursor.getFloat(16);
                                pdPieLogVol += oCursor.getFloat(15) * oCursor.getFloat(17);
                            } else if (oCursor.getFloat(18) != 0) {
                                pdPieLogPes += oCursor.getFloat(18) * oCursor.getFloat(19);
                                pdPieLogVol += oCursor.getFloat(18) * oCursor.getFloat(20);
                            } else if (oCursor.getFloat(21) != 0) {
                                pdPieLogPes += oCursor.getFloat(21) * oCursor.getFloat(22);
                                pdPieLogVol += oCursor.getFloat(21) * oCursor.getFloat(23);
                            } else {
                                pdPieLogPes += oCursor.getFloat(24) * oCursor.getFloat(13);
                                pdPieLogVol += oCursor.getFloat(24) * oCursor.getFloat(14);
                            }
                            pdPieLogImp += ldImpLinea;
                        }
                    }
                    // Each case sets both the entry and the units per container, so nothing from
                    // the previous container carries over.
                    for (int j = 1; j < 7; j++) {
                        // Para cada envase: Alm, Bas, Log, Com, Csm y Pes.
                        String lcEnvCod;
                        int liEnvPrs;
                        boolean lbDesglose;

                        lbDesglose = false;
                        lcEnvCod = "";
                        liEnvPrs = 0;
                        switch (j) {
                            case 1:
                                lcEnvCod = oCursor.getString(25);
                                liEnvPrs = oCursor.getInt(26);
                                ldEntrada = oCursor.getFloat(15);
                                ldEnvCan = oCursor.getFloat(27);
                                break;
                            case 2:
                                lcEnvCod = oCursor.getString(28);
                                liEnvPrs = oCursor.getInt(29);
                                ldEntrada = oCursor.getFloat(30);
                                ldEnvCan = oCursor.getFloat(31);
                                break;
                            case 3:
                                lcEnvCod = oCursor.getString(32);
                                liEnvPrs = oCursor.getInt(33);
                                ldEntrada = oCursor.getFloat(18);
                                ldEnvCan = oCursor.getFloat(34);
                                break;
                            case 4:
                                lcEnvCod = oCursor.getString(35);
                                liEnvPrs = oCursor.getInt(36);
                                ldEntrada = oCursor.getFloat(21);
                                ldEnvCan = oCursor.getFloat(37);
                                break;
                            case 5:
                                lcEnvCod = oCursor.getString(38);
                                liEnvPrs = oCursor.getInt(39);
                                // Type "2" articles count consumption containers by fiUnd; others
                                // use the consumption quantity.
                                ldEntrada = oCursor.getString(12).trim().equals("2") ? oCursor.getInt(40) : oCursor.getFloat(24);
                                ldEnvCan = oCursor.getFloat(41);
                                break;
                            case 6:
                                lcEnvCod = oCursor.getString(42);
                                liEnvPrs = oCursor.getInt(43);
                                ldEntrada = oCursor.getFloat(1);
                                ldEnvCan = oCursor.getFloat(44);
                                lbDesglose = true;
                                break;
                        }
                        // A blank or "-1" code means the line has no container of this kind.
                        if (lcEnvCod.trim().equals("") || lcEnvCod.trim().equals("-1"))
                            continue;

                        oArticulo = gestorART.leeArt(lcEnvCod, String.format(Locale.getDefault(), "%03d", liEnvPrs), true);
                        if (oArticulo == null)
                            continue;

                        oTmpEnv = gestorTMPENV.lee(lcEnvCod, liEnvPrs);
                        if (oTmpEnv == null) {
                            float ldEnvTarCli;
                            ldEnvTarCli = 0;
                            // Only tariffs 1 to 6 pick a price; any other value leaves the client
                            // tariff at 0.
                            if (oPedidosCab.getTari() == 1)
                                ldEnvTarCli = oArticulo.getTar1();
                            if (oPedidosCab.getTari() == 2)
                                ldEnvTarCli = oArticulo.getTar2();
                            if (oPedidosCab.getTari() == 3)
                                ldEnvTarCli = oArticulo.getTar3();
                            if (oPedidosCab.getTari() == 4)
                                ldEnvTarCli = oArticulo.getTar4();
                            if (oPedidosCab.getTari() == 5)
                                ldEnvTarCli = oArticulo.getTar5();
                            if (oPedidosCab.getTari() == 6)
                                ldEnvTarCli = oArticulo.getTar6();

                            int liTiva = oArticulo.getTiva();
                            // A client VAT type found by IniIVAS overrides the article's own; -1
                            // means none.
                            if (piTivCli != -1)
                                liTiva = piTivCli;

                            lcSql = "INSERT INTO TmpEnvase(fiEnv_Ind, fcEnvCod, fiEnvPres, fcEnvDes, fcEnvTiV, fcEnvDtoPP, fcEnvSwDep, fdEnvEnt, fdEnvCamb, fdEnvDepo, fdEnvVenta, fdEnvPreci, fdEnvFianza, fdEnvImpo, fdEnvTarCli, fdEnvFianCli) "
                                    + "VALUES (" + (gestorTMPENV.siguienteID()) + ", ?,"
                                    + String.format(Locale.getDefault(), "%03d", liEnvPrs) + " ,?,' "
                                    + String.format(Locale.getDefault(), "%01d", liTiva) + "',?,?,"
                                    + MdShared.FloatToString(0, 0)
                                    + "," + MdShared.FloatToString(0, 0)
                                    + "," + MdShared.FloatToString(0, 0)
                                    + "," + MdShared.FloatToString(0, 0)
                                    + "," + MdShared.FloatToString(ldEnvTarCli, oGeneral.getDeciPre()) + " ,"
                                    + MdShared.FloatToString(oArticulo.getFi(), oGeneral.getDeciPre()) + ","
                                    + MdShared.FloatToString(0, 0) + ","
                                    + MdShared.FloatToString(ldEnvTarCli, oGeneral.getDeciPre()) + " ,"
                                    + MdShared.FloatToString(oArticulo.getFi(), oGeneral.getDeciPre()) + ")";
                            db.execSQL(lcSql, new Object[]{lcEnvCod, String.valueOf(oArticulo.getDes()),
                                    String.valueOf(oArticulo.getDtopp()), String.valueOf(oArticulo.getSwD())});
                            // The row is read back so oTmpEnv holds the record just inserted.
                            oTmpEnv = gestorTMPENV.lee(lcEnvCod, liEnvPrs);
                        }//tmpenv==null
                        // A zero units-per-container value is treated as 1 so the division below
                        // never divides by zero; the entry is then the unit count itself.
                        if (ldEnvCan == 0)
                            ldEnvCan = 1;
                        // Only the weight container (j = 6) is derived by fxEnvaPeso, which leaves
                        // its count in piEnvNum; that count replaces the entry.
                        if (lbDesglose) {
                            piEnvNum = 0;
                            fxEnvaPeso("N", oCursor.getFloat(45), ldEnvCan, ldEntrada, 0, 0);
                            ldEntrada = piEnvNum;
                        } else {
                            float ldTemp, lfEntero;
                            // Containers needed are rounded outward rather than to nearest. For
                            // example, 7 units at 3 per container gives 2.33, so 3 containers are
                            // booked. A quotient below its truncated value moves one whole unit
                            // lower instead.
                            ldTemp = ldEntrada / ldEnvCan;
                            lfEntero = TruncaENT(ldTemp);
                            if (ldTemp != lfEntero) {
                                if (ldTemp > lfEntero)
                                    lfEntero = lfEntero + 1;
                                else
                                    lfEntero = lfEntero - 1;
                            }
                            ldEntrada = lfEntero;
                        }
                        gestorTMPENV.ActuEntradas(lcEnvCod, liEnvPrs, ldEntrada, oGeneral.getDeciCan());

                    } // for j
                } while (oCursor.moveToNext());
            }  // if oCursor.moveToFirst
            oCursor.close();
        } catch (Exception e) {
            AvisoYN("ERROR (fxOrdena(2))", e.getMessage(), getActivity());
        }
    }
}
