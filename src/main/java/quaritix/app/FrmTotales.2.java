package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import java.util.Locale;
import quaritix.bbdd.GestorGesFac;
import quaritix.bbdd.GestorLogi;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TabGesFac;
import quaritix.beans.TabLogi;

public class FrmTotales extends Activity {
    //Variables de la clase
    private SQLiteDatabase db;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorTmpIvas gestorTMPIVAS;
    private int piDeciCan, piDeciDto, piDeciPre, piDeciLin;
    private boolean plSWFR;
    private float pdPieFianza, pdPieLogPes, pdPieLogVol, pdPieLogImp;
    private GestorLogi gestorTABLOGI;
    private TabLogi oTabLogi;
    private GestorGesFac gestorGESFAC;
    private TabGesFac oTabGesFac;
    private String pcDocReco, pcTipoTRZ, pcProvNota, pcDos;
    private int piTivCli;
    private String[] arrTip = new String[4];
    private String[] arrSub = new String[4];
    private String[] arrDto = new String[4];
    private String[] arrBas = new String[4];
    private String[] arrIva = new String[4];
    private String[] arrCIva = new String[4];
    private String[] arrReq = new String[4];
    private String[] arrCReq = new String[4];
    private float pdBas0, pdBas1, pdBas2, pdBas3;
    private String pcShPedido;
    private String pcShSerie;
    private String pcShEmisor;
    private String pcShDocDoc;
    private float pdShNumero;
    private int piShEjer;
    private int piShCentro;
    private TextView tvTip, tvDoc, tvTip11, tvSub1;
    private TextView tvDto1, tvBas1, tvIva1, tvcIva1;
    private TextView tvReq1, tvcReq1, tvFinan1;
    private TextView tvTip12, tvSub2, tvDto2, tvBas2;
    private TextView tvIva2, tvcIva2, tvReq2, tvcReq2;
    private TextView tvTip13, tvSub3, tvDto3, tvBas3;
    private TextView tvIva3, tvcIva3, tvReq3, tvcReq3;
    private TextView tvTip14, tvSub4, tvDto4, tvBas4;
    private TextView tvIva4, tvcIva4, tvReq4, tvcReq4;
    private TextView tvTip21, tvTip22, tvTip23, tvTip24;
    private TextView tvPV, tvTR;
    private TextView tvGesFac, tvLog, tvTOT, tvPAG, tvEFE;
    private TextView lblPAG, lblEFE;
    private float pdPV, pdTR, pdFinan1;
    private float pdGesFac, pdLog;
    private float pdTOT, pdPAG, pdEFE;

    //-----------------------------------------------------------
//    Rutinas de Tratamiento
//    -----------------------------------------------------------
    private void Pantalla() {
        tvTip.setText(pcShDocDoc);
        tvDoc.setText(pcShPedido);
        // Each of the four VAT slots is filled only when its base is non-zero; otherwise its views
        // keep their layout text.
        if (pdBas0 != 0) {
            tvTip11.setText(arrTip[0]);
            tvSub1.setText(arrSub[0]);
            tvDto1.setText(arrDto[0]);
            tvBas1.setText(arrBas[0]);

            tvTip21.setText(arrTip[0]);
            tvIva1.setText(arrIva[0]);
            tvcIva1.setText(arrCIva[0]);
            tvReq1.setText(arrReq[0]);
            tvcReq1.setText(arrCReq[0]);
        }

        if (pdBas1 != 0) {
            tvTip12.setText(arrTip[1]);
            tvSub2.setText(arrSub[1]);
            tvDto2.setText(arrDto[1]);
            tvBas2.setText(arrBas[1]);

            tvTip22.setText(arrTip[1]);
            tvIva2.setText(arrIva[1]);
            tvcIva2.setText(arrCIva[1]);
            tvReq2.setText(arrReq[1]);
            tvcReq2.setText(arrCReq[1]);
        }

        if (pdBas2 != 0) {
            tvTip13.setText(arrTip[2]);
            tvSub3.setText(arrSub[2]);
            tvDto3.setText(arrDto[2]);
            tvBas3.setText(arrBas[2]);

            tvTip23.setText(arrTip[2]);
            tvIva3.setText(arrIva[2]);
            tvcIva3.setText(arrCIva[2]);
            tvReq3.setText(arrReq[2]);
            tvcReq3.setText(arrCReq[2]);
        }

        if (pdBas3 != 0) {
            tvTip14.setText(arrTip[3]);
            tvSub4.setText(arrSub[3]);
            tvDto4.setText(arrDto[3]);
            tvBas4.setText(arrBas[3]);

            tvTip24.setText(arrTip[3]);
            tvIva4.setText(arrIva[3]);
            tvcIva4.setText(arrCIva[3]);
            tvReq4.setText(arrReq[3]);
            tvcReq4.setText(arrCReq[3]);
        }

        // Zero amounts leave their field untouched; the total below is always written.
        if (pdPV != 0) tvPV.setText(MdShared.fFormataVer(pdPV, 2));

        if (pdTR != 0) tvTR.setText(MdShared.fFormataVer(pdTR, 2));

        if (pdFinan1 != 0) tvFinan1.setText(MdShared.fFormataVer(pdFinan1, 2));

        if (pdGesFac != 0) tvGesFac.setText(MdShared.fFormataVer(pdGesFac, 2));

        if (pdLog != 0) tvLog.setText(MdShared.fFormataVer(pdLog, 2));

        tvTOT.setText(MdShared.fFormataVer(pdTOT, 2));
        
        // Orders hide the paid and cash fields and their labels; other documents show both
        // amounts.
        if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
            tvPAG.setVisibility(View.GONE);
            tvEFE.setVisibility(View.GONE);
            lblPAG.setVisibility(View.GONE);
            lblEFE.setVisibility(View.GONE);
        } else {
            tvPAG.setText(MdShared.fFormataVer(pdPAG, 2));
            tvEFE.setText(MdShared.fFormataVer(pdEFE, 2));
        }
    }


//    -----------------------------------------------------------
//    Rutinas de Finalizacion
//    -----------------------------------------------------------

    private void Salida() {
        // When pcDocReco is not "1", sublines are removed through BorraSubLineas with 99999;
        // traceability sublines are removed only when pcTipoTRZ is not "0".
        if (!pcDocReco.trim().equals("1")) {
            gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
                    StringToInteger(pcShEmisor), pdShNumero, 99999);

            if (!pcTipoTRZ.trim().equals("0")) {
                gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
                        StringToInteger(pcShEmisor), pdShNumero, 99999);
            }
        }
        // The database is closed before finish() ends the activity.
        if (db != null) db.close();
        finish();
    }

//    -----------------------------------------------------------
//    Rutinas de Inicializacion
//    -----------------------------------------------------------

    private void CargaDatos() {
        piDeciCan = oGeneral.getDeciCan();
        piDeciDto = oGeneral.getDeciDto();
        piDeciPre = oGeneral.getDeciPre();
        // Takes the 31st character of Varios, so Varios must be at least 31 characters long or
        // substring throws.
        piDeciLin = StringToInteger(oGeneral.getVarios().substring(30, 31));
        // Line amounts are never rounded to fewer than 2 decimals.
        if (piDeciLin < 2) piDeciLin = 2;
        plSWFR = false;
        // oTabLogi is only read when FacLog is "1" and stays null otherwise.
        if (oPedidosCab.getFacLog().trim().equals("1")) {
            gestorTABLOGI = new GestorLogi(db);
            oTabLogi = gestorTABLOGI.leelogi();
        }
        // The GesFac table is never read for "Pedido" documents.
        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
            if (oPedidosCab.getGesFac().trim().equals("1")) {
                gestorGESFAC = new GestorGesFac(db);
                oTabGesFac = gestorGESFAC.leeGesFac();
            }
        }
        // plSWFR makes CalcularPie skip fxCOfe, fxCPrE and fxPxE for this client.
        if (oPedidosCab.getCliente().trim().equals("NUEVO CLIE")) {
            plSWFR = true;
        }
        pcProvNota = oPedidosCab.getProveedor();
        pcDos = oPedidosCab.getDos();
    }

    /**
     * fxOrdena must run before fxOrdenaT; the optional steps before them are skipped when
     * pcDocReco is "1".
     */
    private void CalcularPie() {
        if (!pcDocReco.trim().equals("1")) {
            // Seventh character of Fun; fxCOfe also needs an empty pcProvNota.
            if (oGeneral.getFun().substring(6, 7).equals("1")) {
                if (pcProvNota.trim().equals("") && !plSWFR) {
                    fxCOfe();
                }
            }

            // Eighth character of Plus.
            if (oGeneral.getPlus().substring(7, 8).trim().equals("1") && !plSWFR) {
                fxCPrE();
                fxPxE();
            }
        }

        fxOrdena();
        fxOrdenaT();
    }

    private void fxOrdena() {
        String lcFecha = "";
        float tArt, tPes, tVol, tValor, tImp, tImpNeto;
        // Reset on every run so a repeated call does not add the same lines twice.
        pdPieFianza = 0;
        pdPieLogPes = 0;
        pdPieLogVol = 0;
        pdPieLogImp = 0;
        try {
            gestorTMPIVAS.Acerado();
            lcFecha = oPedidosCab.getFecha();
            piTivCli = gestorTMPIVAS.IniIVAS(lcFecha, oPedidosCab.getRegFis());
        } catch (Exception e) {
            Aviso("ERROR (fxOrdena(1))");
        }
        // Analizando las lineas, una por una
        // ----------------------------------------------------
        try {
            String cSql = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, " +
                    "fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, " +
                    "fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, " +
                    "fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, " +  //15-19
                    "fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, " + //20-24
                    "fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, " + //25-27
                    "fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, " + //28-31
                    "fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, " + //32-34
                    "fcEnvComCod, fiEnvComPrs, fdEnvComCan, " + //35-37
                    "fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, " + //38-41
                    "fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, " + //42-45
                    "fcPelTipoIva, fcArticulo " + //46-47
                    " FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " ORDER BY fiLinea, fiSublinea ";

            // Pedido and serie are bound as parameters; the numeric keys are written into the SQL
            // text above.
            Cursor c1 = db.rawQuery(cSql, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});

            if (c1.moveToFirst()) {
                do {
                    // The WHERE clause already keeps only fcTeleventa '0'; this check repeats it,
                    // and lines whose fcArticulo is "***" add nothing to any total, pledge or
                    // logistics sum.
                    if (c1.getString(0).trim().equals("0") && !c1.getString(47).trim().equals("***")) { // fcTeleventa
                        tArt = c1.getFloat(1); // CANTIDAD fdCan
                        tImp = MdShared.bMultiplica(tArt, (c1.getFloat(2)));  //PRECIO

                        // A "%" type takes the discount through bPorcen on the gross amount; any
                        // other type is an amount per unit, e.g. 10 units with discount 0.5
                        // subtract 5.
                        if (c1.getFloat(3) != 0) { // DESCUENTO
                            if (c1.getString(4).trim().equals("%")) { //fcTDto
                                tValor = MdShared.bPorcen(tImp, c1.getFloat(3));
                                tImpNeto = MdShared.bResta(tImp, tValor);
                            } else {
                                tValor = MdShared.bMultiplica(tArt, (c1.getFloat(3)));
                                tImpNeto = MdShared.bResta(tImp, tValor);
                            }
                            tImp = tImpNeto;
                        }

                        // The line amount is rounded to piDeciLin decimals (at least 2) once, so
                        // the pledge sum, the VAT breakdown and the logistics import all use the
                        // same figure.
                        tImp = MdShared.Redondea(tImp, piDeciLin);
                        boolean plSwFianza;
                        if (c1.getString(8).trim().equals("0")) {
                            plSwFianza = false;
                        } else {
                            // Pledge lines are summed here and are still passed on to
                            // fxOrdenaDiva, flagged true.
                            pdPieFianza = pdPieFianza + tImp; //acumula las fianzas     fcFia
                            plSwFianza = true;
                        }

                        fxOrdenaDiva(plSwFianza, tImp, c1.getString(46), c1.getString(6), tArt, c1.getFloat(7), c1.getString(6), c1.getString(8), c1.getInt(9), c1.getFloat(10), c1.getFloat(2), c1.getFloat(11));

                        // Cargas logisticas
                        if (oPedidosCab.getFacLog().trim().equals("1")) {
                            if (c1.getString(12).trim().equals("2")) { //simple fcTipArt
                                // Simple articles use the line quantity fdCan times the
                                // consumption weight and volume.
                                pdPieLogPes = pdPieLogPes + tArt * c1.getFloat(13); //fdPesCsm
                                pdPieLogVol = pdPieLogVol + tArt * c1.getFloat(14); //fdVolCsm
                                pdPieLogImp = pdPieLogImp + tImp;
                            } else {
                                //Operativa de los PES
                                if (c1.getFloat(15) != 0) { //fdCANAlm
                                    tPes = c1.getFloat(15) * c1.getFloat(16);
                                    tVol = c1.getFloat(15) * c1.getFloat(17);
                                } else { //fdCANLog
                                    if (c1.getFloat(18) != 0) {
                                        tPes = c1.getFloat(18) * c1.getFloat(19);
                                        tVol = c1.getFloat(18) * c1.getFloat(20);
                                    } else { //fdCANCom
                                        if (c1.getFloat(21) != 0) {
                                            tPes = c1.getFloat(21) * c1.getFloat(22);
                                            tVol = c1.getFloat(21) * c1.getFloat(23);
                                        } else { //fdCANCsm
                                            tPes = c1.getFloat(24) * c1.getFloat(13); //fdPesCsm
                                            tVol = c1.getFloat(24) * c1.getFloat(14); //fdVolCsm
                                        }
                                    }
                                }
                                pdPieLogPes = pdPieLogPes + tPes;
                                pdPieLogVol = pdPieLogVol + tVol;
                                pdPieLogImp = pdPieLogImp + tImp;
                            }
                        }
                    }
                } while (c1.moveToNext());
            }
            c1.close();
        } catch (Exception e) {
            Aviso("ERROR (fxOrdena(2))");
        }
    }

}
