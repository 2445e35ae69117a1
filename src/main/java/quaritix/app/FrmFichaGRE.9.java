package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorResiduos;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.Residuos;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

/**
 * Order line screen fragment. It also receives clicks, scroll events and the article dialog
 * result.
 */
public class FrmFichaGRE extends Fragment
        implements View.OnClickListener,
        ScrollViewListener,
        ArtiDialogFragment.onSubmitListener {

    private Articulo oArticulo;
    private Articulo oArtEnv;
    private Agente oAgente;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private Residuos oResiduos;

    private String pcTipoTRZ;
    /**
     * Static, so shared by every instance. When empty, lot stock is reversed through
     * gestorALMAWWTRZ; otherwise through gestorALMATRZ.
     */
    private static String pcShPedido;

    private int piDeciCan;
    private int piDeciPre;
    private int piDeciDto;

    private GestorResiduos gestorTR;
    private GestorArt gestorART;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorPedLinTRZ gestorPEDLINTRZ;

    private SQLiteDatabase db;

    /**
     * Line values before the edit. They are used for the stock adjustment at the end, so they must
     * be loaded before this method is called.
     */
    int piUndAntes;
    float pdCanAntes;
    String pcRecuAntes;

    /**
     * Returns true when the steps finish without an exception, even if no matching line was found
     * to update.
     */
    private boolean RegrabaLinea(PedidosLin oPedidosLin) {
        // Regraba los datos de la línea pedido que se acaba de actualizar.
        // Le añade el importe del residuo, si lo hubiera, y regraba la línea.

        try {

            int iTipoTR = 0;
            int iGTR = 0;
            float fImporteTR = 0;
            String pcIDEnvasesAlm = "", pcIDEnvasesBas = "", pcIDEnvasesLog = "", pcIDEnvasesCom = "", pcIDEnvasesCsm = "", pcIDEnvasesPes = "";
            float pdTarEnvAlmModi = 0, pdTarEnvBasModi = 0, pdTarEnvLogModi = 0, pdTarEnvComModi = 0, pdTarEnvCsmModi = 0, pdTarEnvPesModi = 0;

            // Takes the ninth character of CAM, which throws if CAM is shorter than nine
            // characters; the catch below turns that into a false return. The residue is read when
            // that character is "0", or when neither TipoTR nor TR in the header is "0". Otherwise
            // iGTR, iTipoTR and fImporteTR stay 0 and are written as 0.
            if (oAgente.getCAM().substring(8, 9).trim().equals("0") || !(oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {

                // Buscamos el importe del residuo.
                iGTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(iGTR);
                if (oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    fImporteTR = oResiduos.getImporte();
                }
            }

            // For "Pedido" documents, or when containers are switched off in General, every
            // container ID is "0" and every tare stays 0.
            if (oPedidosCab.getDocDoc().trim().equals("Pedido") || oGeneral.getEnvases().trim().equals("0")) {
                pcIDEnvasesAlm = "0";
                pcIDEnvasesBas = "0";
                pcIDEnvasesLog = "0";
                pcIDEnvasesCom = "0";
                pcIDEnvasesCsm = "0";
                pcIDEnvasesPes = "0";
            } else {

                // A container slot is used only when its code is not empty, not "-1", and the
                // leeArt check passes. The presentation is padded to three digits, for example 7
                // becomes "007". Only then is the container article read to get its tare and tare
                // ID.
                if (!oArticulo.getEAlm().trim().equals("") && ( !oArticulo.getEAlm().trim().equals("-1") )
                        && leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), true);
                    pdTarEnvAlmModi = oArtEnv.getTara();
                    pcIDEnvasesAlm = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesAlm = "0";
                }

                if (!oArticulo.getEBas().trim().equals("") && ( !oArticulo.getEBas().trim().equals("-1") )
                        && leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), true);
                    pdTarEnvBasModi = oArtEnv.getTara();
                    pcIDEnvasesBas = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesBas = "0";
                }

                if (!oArticulo.getELog().trim().equals("") && ( !oArticulo.getELog().trim().equals("-1") )
                        && leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), true);
                    pdTarEnvLogModi = oArtEnv.getTara();
                    pcIDEnvasesLog = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesLog = "0";
                }

                if (!oArticulo.getECom().trim().equals("") && ( !oArticulo.getECom().trim().equals("-1") )
                        && leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), true);
                    pdTarEnvComModi = oArtEnv.getTara();
                    pcIDEnvasesCom = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesCom = "0";
                }

                if (!oArticulo.getECsm().trim().equals("") && ( !oArticulo.getECsm().trim().equals("-1") )
                        && leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), true);
                    pdTarEnvCsmModi = oArtEnv.getTara();
                    pcIDEnvasesCsm = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesCsm = "0";
                }

                if (!oArticulo.getEPes().trim().equals("") && ( !oArticulo.getEPes().trim().equals("-1") )
                        && leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                    oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), true);
                    pdTarEnvPesModi = oArtEnv.getTara();
                    pcIDEnvasesPes = oArtEnv.getVArTara();
                } else {
                    pcIDEnvasesPes = "0";
                }
            }

            // Actualizamos los envases
            oPedidosLin.setEnvAlmTar(pdTarEnvAlmModi);
            oPedidosLin.setEnvBasTar(pdTarEnvBasModi);
            oPedidosLin.setEnvLogTar(pdTarEnvLogModi);
            oPedidosLin.setEnvComTar(pdTarEnvComModi);
            oPedidosLin.setEnvCsmTar(pdTarEnvCsmModi);
            oPedidosLin.setEnvPesTar(pdTarEnvPesModi);
            oPedidosLin.setEnvAlmTaV(pcIDEnvasesAlm);
            oPedidosLin.setEnvBasTaV(pcIDEnvasesBas);
            oPedidosLin.setEnvLogTaV(pcIDEnvasesLog);
            oPedidosLin.setEnvComTaV(pcIDEnvasesCom);
            oPedidosLin.setEnvCsmTaV(pcIDEnvasesCsm);
            oPedidosLin.setEnvPesTaV(pcIDEnvasesPes);

            // Dto. Merc. Solo si v.var. no vacio y es <> 0
            if (!oGeneral.getcVar2().substring(6, 7).trim().equals("0")) {
                // Encontrado la variable de Dto. Mer.
                // Dto. comercial en cabecera <> 0 y la línea no está procesada en oferta, promoción o descuentos personalizados
                if (oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0") && (oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0")) && (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0")) && (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0")) &&
                        (oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan() < 0 || !(oPedidosCab.getTipoDoc().trim().equals("V")) && oPedidosLin.getCan() > 0) && oPedidosLin.getDto() == 0 && oPedidosLin.getProm() == 0 && oPedidosCab.getProveedor().trim().equals("")) {
                    oPedidosLin.setTDto("%");
                    oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                    oPedidosLin.setProm(0);
                    // With "2", the line is marked as prom 4. This happens before the UPDATE,
                    // which writes fcTDto, fdDto and fiProm from the line.
                    if ((oGeneral.getcVar2().substring(6, 7)).trim().equals("2")) {
                        oPedidosLin.setProm(4);
                    }
                }
            }


            // Uses the same eight-field key as the UPDATE WHERE. The line is rewritten only when
            // this returns more than 0. If it does not, nothing is updated, but lots and stock
            // below are still processed and the method returns true.
            int i_Registros = ExecuteScalar("SELECT fcArticulo " +
                    "FROM PedidosLin " +
                    "WHERE PedidosLin.fcPed = '" + oPedidosLin.getPed() + "' AND " +
                    "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND " +
                    "PedidosLin.fcSer = '" + oPedidosLin.getSer() + "' AND " +
                    "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND " +
                    "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND " +
                    "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + " AND " +
                    "PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND " +
                    "fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea()));

            if (i_Registros > 0) {
                // The per-unit quantities are written with 2 decimals and fdCan with the
                // configured quantity decimals.
                String pcComando = "UPDATE PedidosLin " +
                        "SET fiUnd = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) + ", " +
                        "fdCANAlm = " + FloatToString(oPedidosLin.getCANAlm(), 2) + ", " +
                        "fdCANBas = " + FloatToString(oPedidosLin.getCANBas(), 2) + ", " +
                        "fdCANLog = " + FloatToString(oPedidosLin.getCANLog(), 2) + ", " +
                        "fdCANCom = " + FloatToString(oPedidosLin.getCANCom(), 2) + ", " +
                        "fdCANCsm = " + FloatToString(oPedidosLin.getCANCsm(), 2) + ", " +
                        "fdCan = " + FloatToString(oPedidosLin.getCan(), piDeciCan);

                // A discount of type "I" is written with price decimals, any other type with
                // discount decimals.
                String cDato = oPedidosLin.getTDto().trim().equals("I") ? FloatToString(oPedidosLin.getDto(), piDeciPre) : FloatToString(oPedidosLin.getDto(), piDeciDto);
                pcComando = pcComando +
                        ", fdTara = " + FloatToString(oPedidosLin.getTara(), piDeciCan) +
                        ", fdPrecio = " + FloatToString(oPedidosLin.getPrecio(), piDeciCan) +
                        ", fcTDto = ?, fdDto = " + cDato +
                        ", fcDtoPP = ?, fdIPV = " + FloatToString(oPedidosLin.getIPV(), 6) +
                        ", fiGTR = " + String.format(Locale.getDefault(), "%d", iGTR) + ", fiTR = " + String.format(Locale.getDefault(), "%d", iTipoTR) +
                        ", fdITR = " + FloatToString(fImporteTR, 6) +
                        ", fcEsEnv = ?, fcDep = ?, fcFia = ?, fdFia = " + FloatToString(oPedidosLin.getFianza(), 2);

                pcComando = pcComando +
                        ", fdPesAlm = " + FloatToString(oPedidosLin.getPesAlm(), 3) +
                        ", fdPesLog = " + FloatToString(oPedidosLin.getPesLog(), 3) +
                        ", fdPesCom = " + FloatToString(oPedidosLin.getPesCom(), 3) +
                        ", fdPesCsm = " + FloatToString(oPedidosLin.getPesCsm(), 3) +
                        ", fdVolAlm = " + FloatToString(oPedidosLin.getVolAlm(), 3) +
                        ", fdVolLog = " + FloatToString(oPedidosLin.getVolLog(), 3) +
                        ", fdVolCom = " + FloatToString(oPedidosLin.getVolCom(), 3) +
                        ", fdVolCsm = " + FloatToString(oPedidosLin.getVolCsm(), 3) +
                        ", fiProm = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) + ", fcRet = ?" +
                        ", fcCoE = ?, fcCoECla = ?, fiCoETip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip()) + "" +
                        ", fdCoEVal = " + FloatToString(oPedidosLin.getCoEVal(), 3) + ", fiCoEApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) + ", fdCoEPreRES = " + FloatToString(oPedidosLin.getCoEPreRES(), 3) +
                        ", fcCoETipRES = ?, fdCoEDtoRES = " + FloatToString(oPedidosLin.getCoEDtoRES(), 3) + "" +
                        ", fdCoEPreAJU = " + FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) + ", fcCoELab = ? " +
                        ", fcOfe = ?, fcOfeCla = ?, fiOfeTip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) + "" +
                        ", fdOfeValor = " + FloatToString(oPedidosLin.getOfeValor(), 3) + ", fdOfeAdi = " + FloatToString(oPedidosLin.getOfeAdi(), 3) + ", fiOfeApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) + "" +
                        ", fdOfePreRES = " + FloatToString(oPedidosLin.getOfePreRES(), 3) + ", fcOfeTipRES = ?, fdOfeDtoRES = " + FloatToString(oPedidosLin.getOfeDtoRES(), 3) + ", fcOfeLabel = ?" +
                        ", fcPrE = ?, fcPrECla = ?, fiPrETipo = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) + ", fdPrEVal = " + FloatToString(oPedidosLin.getPrEVal(), 3) + ", fdPrEAdi = " + FloatToString(oPedidosLin.getPrEAdi(), 3) + "" +
                        ", fcTrz = ?, fcRecu = ?, fcForNum = ?, fcInci = ?, fdUndCan = " + FloatToString(oPedidosLin.getUndCan(), 4) +
                        ", fdUndTol = " + FloatToString(oPedidosLin.getUndTol(), 4) + ", fdTamU = " + FloatToString(oPedidosLin.getTamU(), 6) + ", fdTamC = " + FloatToString(oPedidosLin.getTamC(), 6) +
                        ",fdPrAju = " + FloatToString(oPedidosLin.getPrAju(), piDeciPre) +
                        ", fcTeleventa = '0' , fcPrEApliFra = ?, fcDesc1 = ? " + ", fcClasesART = ?"
                        + ", fcClaveAP = ?"
                        + ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5)
                        + ", fcPrERefeEsta = ?"
                        + ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5)
                        + ", fcPrERefeEsta = ?"
                        + ", fiReserva = " + oPedidosLin.getiReserva();
                pcComando = pcComando + " WHERE PedidosLin.fcPed = ? AND " +
                        "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + " AND " +
                        "PedidosLin.fcSer = ? AND " +
                        "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + " AND " +
                        "PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) + " AND " +
                        "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + " AND " +
                        "PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) + " AND " +
                        "fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
                // Regraba la línea.
                db.execSQL(pcComando, new Object[]{
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(),
                        oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(),
                        oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(),
                        oPedidosLin.getOfe(), oPedidosLin.getOfeCla(),
                        oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(),
                        oPedidosLin.getPrE(), oPedidosLin.getPrECla(),
                        oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(),
                        oPedidosLin.getcPrEApliFra(), oPedidosLin.getDesc1(), oPedidosLin.getFcClasesART(),
                        oPedidosLin.getFcClaveAP(),
                        oPedidosLin.getcPrERefeEsta(),
                        oPedidosLin.getcPrERefeEsta(),
                        oPedidosLin.getPed(), oPedidosLin.getSer()});
            }



            // Lots are rebuilt only when the article, the traceability type and the line all have
            // traceability on.
            if (oArticulo.getTrz().trim().equals("1")) {
                if (!(pcTipoTRZ.trim().equals("0"))) {
                    if (oPedidosLin.getTrz().trim().equals("1")) {
                        // TRAZABILIDAD
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !(oArticulo.getCodigo().trim().equals("***"))) {
                            if (pcShPedido.trim().equals("")) {
                                gestorALMAWWTRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                        oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                            } else {
                                gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                        oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(), oGeneral.getDeciCan());
                            }
                        }
                        // Borrar los lotes que estuvieran asociados a esa línea de pedido.
                        gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
                                oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea());

                        // Regrabamos todos los lotes de la tabla temporal.
                        Cursor ca = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);
                        if (ca.moveToFirst()) {
                            do {
                                // The ID and the next sub-line number are fetched again for every
                                // lot row.
                                int iContLotes = gestorPEDLINTRZ.siguienteID();
                                int siLinea = gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());

                                String pcComandoSQL = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, " +
                                        "fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (" + String.format(Locale.getDefault(), "%d", iContLotes) +
                                        ",?," + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?," + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                                        "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") +
                                        "," + String.format(Locale.getDefault(), "%03d", oPedidosLin.getLinea()) + "," + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea()) + "," + String.format(Locale.getDefault(), "%d", siLinea) +
                                        "," + FloatToString(ca.getInt(12), 0) + "," + FloatToString(0f, 4) + "," + FloatToString(ca.getFloat(11), piDeciCan) + ",?,?" +
                                        ",?,?,?)";
                                db.execSQL(pcComandoSQL, new Object[]{
                                        oPedidosLin.getPed(), oPedidosLin.getSer(),
                                        MdShared.LPAD(ca.getString(4).trim(), 20), ca.getString(5),
                                        ca.getString(6), ca.getString(7), ca.getString(8)});

                                // For documents other than "Pedido", each lot also records the
                                // order and updates that lot's stock. "R" and zero previous
                                // amounts are passed, so the whole lot quantity is applied.
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                    // Graba la orden y actualiza las existencias del lote.
                                    GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());
                                    ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), ca.getFloat(11), ca.getInt(12), oPedidosLin.getRecu(), 0, 0, "R", ca.getString(4), ca.getString(5), ca.getString(6), ca.getString(7), ca.getString(8));
                                }
                            } while (ca.moveToNext());
                        }
                        ca.close();

                        // Limpiar la Temporal.
                        db.delete("TmpONE", null, null);
                    }
                }
            }

            // Solo reponemos existencias si no es un pedido
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                // Stock is never touched for "Pedido" documents. A televenta line passes zero
                // previous amounts with "R", so its full quantity is applied. Other lines pass the
                // before-edit values so that only the difference is applied.
                if (oPedidosLin.getTeleventa().trim().equals("1")) {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), 0, 0, "R");
                } else {
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);
                }
            }
        } catch (Exception exError) {
            AvisoChulo("ERROR (RegrabaLinea)", exError.getMessage(), "");
            return false;
        }

        return true;
    }
}
