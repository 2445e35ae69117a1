package quaritix.app;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorResiduos;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.Residuos;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;
import quaritix.uti.ServicioGPS;

/**
 * Line editing screen. It is also the callback for the article, end, EAN and barcode dialogs and
 * for the order existence check.
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    // CONTROL Y LINEAS DE PEDIDO
    private SQLiteDatabase db;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    public ServicioGPS ServGPS;
    private boolean plshServicioGPS;

    private String pcTipoTRZ;

    // DATOS DEL PEDIDO EN EDICION
    private static String pcShEmisor, pcShPedido, pcShSerie;
    /**
     * Static, so the data of the document being edited is shared by every instance of this
     * fragment.
     */
    private static float pdShNumero;
    private static int piShCentro;

    private int piDeciCan, piDeciPre, piDeciDto;

    private boolean plSRCD;

    // ENVASES Y ARTICULO ACTUAL
    private Articulo oArticulo, oArtEnv;

    private Residuos oResiduos;
    private GestorResiduos gestorTR;

    // PEDIDOS_CAB
    private PedidosCab oPedidosCab;

    // DATOS DEL AGENTE
    private Agente oAgente;

    // DATOS GENERALES
    private General oGeneral;

    /**
     * The values of the line before editing. They must be set before RegrabaLinea, which uses them
     * for the audit texts and for the stock change.
     */
    int piUndAntes;

    // VALORES INICIALES DE LA LINEA
    float pdCanAntes;
    String pcRecuAntes;
    float pdDtoAntes;
    float pdPreAntes;

    // PARAMETROS DE RUTA Y ORDEN
    private int piXXRuta, piXXOrden;

    /**
     * Rewrites an existing order line. In turn it sets the residue and container values, may apply
     * the header discount, audits televenta changes, updates the row, rebuilds the traceability
     * lots, moves stock and updates the ficha. It returns true only if every step ran without an
     * exception. Any exception shows a dialog and returns false, and steps that had already run
     * stay done.
     */
    private boolean RegrabaLinea(PedidosLin oPedLin)  {

        boolean plEnv; int total;

        plEnv = false;

        try {

            int i, tipoTR;

            String sql;
            int grupoTR;
            float importe;

            // substring(8, 9) needs CAM to be at least 9 characters long. A shorter value throws,
            // is caught below, and the method returns false. When that character is not "0" and
            // the header has TipoTR or TR equal to "0", the line is stored with no residue group,
            // type or amount.
            if (!oAgente.getCAM().substring(8, 9).trim().equals("0") &&
                    (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0")) ) {
                grupoTR=0; tipoTR=0; importe=0;
            }
            else {

                grupoTR = oPedLin.getGTR();
                // When the group is not found, type and amount are stored as 0, but the group
                // number is still kept.
                oResiduos = gestorTR.leeGrupoTR(grupoTR);

                if (oResiduos!=null) {
                    tipoTR  = StringToInteger(oResiduos.getTipo());
                    importe = oResiduos.getImporte();
                }
                else {
                    tipoTR=0; importe=0;
                }
            }

            String pcEnvAlm, pcEnvBas, pcEnvLog, pcEnvCom, pcEnvCsm, pcEnvPes;
            float pdEnvAlm, pdEnvBas, pdEnvLog, pdEnvCom, pdEnvCsm, pdEnvPes;

            // Orders, or a setup with containers disabled, store all six container taras as zero.
            if ( oPedidosCab.getDocDoc().trim().equals("Pedido") || oGeneral.getEnvases().trim().equals("0") ) {
                pcEnvAlm="0"; pcEnvBas="0"; pcEnvLog="0"; pcEnvCom="0"; pcEnvCsm="0"; pcEnvPes="0";
                pdEnvAlm=0;   pdEnvBas=0;   pdEnvLog=0;   pdEnvCom=0;   pdEnvCsm=0;  pdEnvPes=0;
            }
            else {

                // A blank or "-1" container code skips the lookup entirely, because of the
                // short-circuit. The presentation is zero-padded to three digits, so 5 becomes
                // "005". The tara is taken from oArtEnv straight after the lookup that succeeded,
                // before the next container is looked up.
                if (oArticulo.getEAlm().trim().equals("") || oArticulo.getEAlm().trim().equals("-1") ||
                        !leeArtEnv(oArticulo.getEAlm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                    pcEnvAlm="0"; pdEnvAlm=0;
                }
                else {
                    pdEnvAlm=oArtEnv.getTara(); pcEnvAlm=oArtEnv.getVArTara();
                }

                if (oArticulo.getEBas().trim().equals("") || oArticulo.getEBas().trim().equals("-1") ||
                        !leeArtEnv(oArticulo.getEBas(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                    pcEnvBas="0"; pdEnvBas=0;
                }
                else {
                    pdEnvBas=oArtEnv.getTara(); pcEnvBas=oArtEnv.getVArTara();
                }
                if (oArticulo.getELog().trim().equals("") || oArticulo.getELog().trim().equals("-1") ||
                        !leeArtEnv(oArticulo.getELog(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                    pcEnvLog="0"; pdEnvLog=0;
                }
                else {
                    pdEnvLog=oArtEnv.getTara(); pcEnvLog=oArtEnv.getVArTara();
                }
                if (oArticulo.getECom().trim().equals("") || oArticulo.getECom().trim().equals("-1") ||
                        !leeArtEnv(oArticulo.getECom(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                    pcEnvCom="0"; pdEnvCom=0;
                }
                else {
                    pdEnvCom=oArtEnv.getTara(); pcEnvCom=oArtEnv.getVArTara();
                }
                if (oArticulo.getECsm().trim().equals("") || oArticulo.getECsm().trim().equals("-1") ||
                        !leeArtEnv(oArticulo.getECsm(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                    pcEnvCsm="0"; pdEnvCsm=0;
                }
                else {
                    pdEnvCsm=oArtEnv.getTara(); pcEnvCsm=oArtEnv.getVArTara();
                }
                if (oArticulo.getEPes().trim().equals("") || oArticulo.getEPes().trim().equals("-1") ||
                        !leeArtEnv(oArticulo.getEPes(),String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                    pcEnvPes="0"; pdEnvPes=0;
                }
                else {
                    pdEnvPes=oArtEnv.getTara(); pcEnvPes=oArtEnv.getVArTara();
                }
            }

            oPedLin.setEnvAlmTar(pdEnvAlm); oPedLin.setEnvBasTar(pdEnvBas); oPedLin.setEnvLogTar(pdEnvLog);
            oPedLin.setEnvComTar(pdEnvCom); oPedLin.setEnvCsmTar(pdEnvCsm); oPedLin.setEnvPesTar(pdEnvPes);

            oPedLin.setEnvAlmTaV(pcEnvAlm); oPedLin.setEnvBasTaV(pcEnvBas); oPedLin.setEnvLogTaV(pcEnvLog);
            oPedLin.setEnvComTaV(pcEnvCom); oPedLin.setEnvCsmTaV(pcEnvCsm); oPedLin.setEnvPesTaV(pcEnvPes);

            // LINEA SIN OFERTA NI DESCUENTO: APLICA EL DESCUENTO DE MERCANCIA DE LA CABECERA
            if (!oGeneral.getcVar2().substring(6,7).trim().equals("0") && oPedidosCab.getdDtoMer()!=0 && oPedidosCab.getDos().trim().equals("0"))  {

                if ( ( oPedLin.getOfeCla().trim().equals("") || oPedLin.getOfe().trim().equals("0") ) &&
                        ( oPedLin.getPrECla().trim().equals("") || oPedLin.getPrE().trim().equals("0") ) &&
                        ( oPedLin.getCoECla().trim().equals("") || oPedLin.getCoE().trim().equals("0") ) &&
                        ( ( oPedidosCab.getTipoDoc().trim().equals("V") && oPedLin.getCan()<0 )  || ( !oPedidosCab.getTipoDoc().trim().equals("V") && oPedLin.getCan()>0 ) ) ) {
                    // The header discount never overwrites a line that already has a discount or
                    // promotion, or one whose header has a supplier. An option value of "2" also
                    // marks the line with promotion 4.
                    if (oPedLin.getDto()==0 && oPedLin.getProm()==0 && oPedidosCab.getProveedor().trim().equals("")) {
                        oPedLin.setTDto("%");
                        oPedLin.setDto(oPedidosCab.getdDtoMer());
                        oPedLin.setProm(0);
                        if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) oPedLin.setProm(4);
                    }
                }
            }

            // The key must match the one used in the UPDATE WHERE clause. fdNum is formatted with
            // %f in the default locale and commas are then turned into dots, so a decimal-comma
            // locale still gives a valid literal: 123.0 becomes "123,000000" and then
            // "123.000000".
            String Select="SELECT fcArticulo FROM PedidosLin " +
                    "WHERE PedidosLin.fcPed = " + DatabaseUtils.sqlEscapeString(oPedLin.getPed()) + " " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedLin.getEje()) + " " +
                    "AND PedidosLin.fcSer = " + DatabaseUtils.sqlEscapeString(oPedLin.getSer()) + " " +
                    "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedLin.getCen()) + " " +
                    "AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedLin.getTer()) + " " +
                    "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedLin.getNum()).replace(",",".") + " " +
                    "AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedLin.getLinea()) + " " +
                    "AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedLin.getSubLinea());

            // The UPDATE and the audit only run when this count is positive. Otherwise the row is
            // left as it is, but traceability, stock and the ficha are still processed and the
            // method returns true.
            total=ExecuteScalar(Select);

            if (total>0) {

                // Audit entries are written only for televenta lines under plSRCD whose original
                // quantity was non-zero. Quantity and discount are compared exactly as floats, and
                // price after rounding.
                if (oPedLin.getTeleventa().trim().equals("1") && plSRCD && pdCanAntes != 0) {

                    if (oPedLin.getCan() != pdCanAntes) {

                        String Sms="Lin:"+String.format(Locale.getDefault(), "%03d", oPedLin.getLinea())+" " +
                                "Art:"+oPedLin.getArticulo().trim()+"/"+String.format(Locale.getDefault(), "%03d", oPedLin.getPress())+" "+
                                "Can:"+MdShared.fFormataVer(pdCanAntes,piDeciCan).trim()+"/"+MdShared.fFormataVer(oPedLin.getCan(),piDeciCan).trim();
                        // Padding to 40 and then cutting to 40 makes every audit text exactly 40
                        // characters long.
                        Sms = MdShared.RPAD(Sms,40);

                        if (Sms.length()>40) Sms=Sms.substring(0, 40); // Corto la indicacion a 40 caracteres

                        // A new ServicioGPS is created for each audit entry and stopped right
                        // after. With GPS disabled or no location available, the entry is written
                        // without coordinates.
                        ServGPS = null; if (plshServicioGPS) ServGPS = new ServicioGPS(getActivity());
                        if (ServGPS != null && ServGPS.canGetLocation()) {
                            gestorAUDIGPS.Graba(988, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, Sms, ServGPS.getLatitude(), ServGPS.getLongitude());
                        }
                        else {
                            gestorAUDI.Graba(988, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, Sms);
                        }
                        if (ServGPS!=null) ServGPS.stopUsingGPS();


                    }
                    if (oPedLin.getDto() != pdDtoAntes) {

                        String Sms="Lin:"+String.format(Locale.getDefault(), "%03d", oPedLin.getLinea())+" " +
                                "Art:"+oPedLin.getArticulo().trim()+"/"+String.format(Locale.getDefault(), "%03d", oPedLin.getPress())+" "+
                                "Dto:"+MdShared.fFormataVer(pdDtoAntes,piDeciPre).trim()+"/"+MdShared.fFormataVer(oPedLin.getDto(),piDeciDto).trim();
                        Sms = MdShared.RPAD(Sms,40);

                        if (Sms.length()>40) Sms=Sms.substring(0, 40); // Corto la indicacion a 40 caracteres

                        ServGPS = null; if (plshServicioGPS) ServGPS = new ServicioGPS(getActivity());
                        if (ServGPS != null && ServGPS.canGetLocation()) {
                            gestorAUDIGPS.Graba(986, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, Sms, ServGPS.getLatitude(), ServGPS.getLongitude());
                        }
                        else {
                            gestorAUDI.Graba(986, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, Sms);
                        }
                        if (ServGPS!=null) ServGPS.stopUsingGPS();

                    }

                    // COMPARA LOS PRECIOS YA REDONDEADOS
                    if (MdShared.Redondea(oPedLin.getPrecio(),piDeciPre) != MdShared.Redondea(pdPreAntes,piDeciPre)) {
                        String Sms="Lin:"+String.format(Locale.getDefault(), "%03d", oPedLin.getLinea())+" " +
                                "Art:"+oPedLin.getArticulo().trim()+"/"+String.format(Locale.getDefault(), "%03d", oPedLin.getPress())+" "+
                                "Pre:"+MdShared.fFormataVer(pdPreAntes,piDeciPre).trim()+"/"+MdShared.fFormataVer(oPedLin.getPrecio(),piDeciPre).trim();
                        Sms = MdShared.RPAD(Sms,40);

                        if (Sms.length()>40) Sms=Sms.substring(0, 40); // Corto la indicacion a 40 caracteres

                        ServGPS = null; if (plshServicioGPS) ServGPS = new ServicioGPS(getActivity());
                        if (ServGPS != null && ServGPS.canGetLocation()) {
                            gestorAUDIGPS.Graba(989, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, Sms, ServGPS.getLatitude(), ServGPS.getLongitude());
                        }
                        else {
                            gestorAUDI.Graba(989, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, Sms);
                        }
                        if (ServGPS!=null) ServGPS.stopUsingGPS();

                    }
                }

                //noinspection SpellCheckingInspection
                sql = "UPDATE PedidosLin " +
                     "SET fiUnd = " + String.format(Locale.getDefault(), "%d", oPedLin.getUnd()) + "," +
                    " fdCANAlm = " + MdShared.FloatToString(oPedLin.getCANAlm(), 2) + "," +
                    " fdCANBas = " + MdShared.FloatToString(oPedLin.getCANBas(), 2) + "," +
                    " fdCANLog = " + MdShared.FloatToString(oPedLin.getCANLog(), 2) + "," +
                    " fdCANCom = " + MdShared.FloatToString(oPedLin.getCANCom(), 2) + "," +
                    " fdCANCsm = " + MdShared.FloatToString(oPedLin.getCANCsm(), 2) + "," +
                    " fdCan = "    + MdShared.FloatToString(oPedLin.getCan(), piDeciCan);

                // An "I" discount is written with the price decimals, and any other type with the
                // discount decimals.
                String pcDto = oPedLin.getTDto().trim().equals("I") ? MdShared.FloatToString(oPedLin.getDto(), piDeciPre) : MdShared.FloatToString(oPedLin.getDto(), piDeciDto);

                // Numeric columns are written straight into the SQL text and text columns go
                // through placeholders. fcTeleventa is always reset to '0' on the stored row,
                // whatever the bean holds.
                sql = sql +
                    ", fdTara = "              + MdShared.FloatToString(oPedLin.getTara(), piDeciCan)                 + "," +
                    " fdPrecio = "             + MdShared.FloatToString(oPedLin.getPrecio(), piDeciPre)               + "," +
                    " fcTDto = ?," +
                    " fdDto = "                + pcDto                                                                + "," +
                    " fcDtoPP = ?," +
                    " fdIPV = "                + MdShared.FloatToString(oPedLin.getIPV(),6)                           + "," +
                    " fiGTR = "                + String.format(Locale.getDefault(), "%d", grupoTR)                    + "," +
                    " fiTR = "                 + String.format(Locale.getDefault(), "%d", tipoTR)                     + "," +
                    " fdITR = "                + MdShared.FloatToString(importe,6)                                    + "," +
                    " fcEsEnv = ?," +
                    " fcDep = ?," +
                    " fcFia = ?," +
                    " fdFia = "                + MdShared.FloatToString(oPedLin.getFianza(),2)                        + "," +

                    " fdPesAlm = "             + MdShared.FloatToString(oPedLin.getPesAlm(),3)                        + "," +
                    " fdPesLog = "             + MdShared.FloatToString(oPedLin.getPesLog(),3)                        + "," +
                    " fdPesCom = "             + MdShared.FloatToString(oPedLin.getPesCom(),3)                        + "," +
                    " fdPesCsm = "             + MdShared.FloatToString(oPedLin.getPesCsm(),3)                        + "," +

                    " fdVolAlm = "             + MdShared.FloatToString(oPedLin.getVolAlm(),3)                        + "," +
                    " fdVolLog = "             + MdShared.FloatToString(oPedLin.getVolLog(),3)                        + "," +
                    " fdVolCom = "             + MdShared.FloatToString(oPedLin.getVolCom(),3)                        + "," +
                    " fdVolCsm = "             + MdShared.FloatToString(oPedLin.getVolCsm(),3)                        + "," +

                    " fiProm = "               + String.format(Locale.getDefault(), "%d", oPedLin.getProm())          + "," +
                    " fcRet = ?," +

                    " fcCoE = ?," +
                    " fcCoECla = ?," +
                    " fiCoETip = "             + String.format(Locale.getDefault(), "%d", oPedLin.getCoETip())        + "," +
                    " fdCoEVal = "             + MdShared.FloatToString(oPedLin.getCoEVal(),3)                        + "," +
                    " fiCoEApli = "            + String.format(Locale.getDefault(), "%d", oPedLin.getCoEApli())       + "," +
                    " fdCoEPreRES = "          + MdShared.FloatToString(oPedLin.getCoEPreRES(), piDeciPre)            + "," +
                    " fcCoETipRES = ?," +

                    " fdCoEDtoRES = "          + MdShared.FloatToString(oPedLin.getCoEDtoRES(),3)                     + "," +
                    " fdCoEPreAJU = "          + MdShared.FloatToString(oPedLin.getCoEPreAJU(), piDeciPre)            + "," +
                    " fcCoELab = ? ," +


                    " fcOfe = ?," +
                    " fcOfeCla = ?," +
                    " fiOfeTip = "             + String.format(Locale.getDefault(), "%d", oPedLin.getOfeTip())        + "," +
                    " fdOfeValor = "           + MdShared.FloatToString(oPedLin.getOfeValor(),3)                      + "," +
                    " fdOfeAdi = "             + MdShared.FloatToString(oPedLin.getOfeAdi(),3)                        + "," +
                    " fiOfeApli = "            + String.format(Locale.getDefault(), "%d", oPedLin.getOfeApli())       + "," +
                    " fdOfePreRES = "          + MdShared.FloatToString(oPedLin.getOfePreRES(), piDeciPre)            + "," +
                    " fcOfeTipRES = ?," +
                    " fdOfeDtoRES = "          + MdShared.FloatToString(oPedLin.getOfeDtoRES(),3)                     + "," +
                    " fcOfeLabel = ?," +
                    " fcPrE = ?," +
                    " fcPrECla = ?," +
                    " fiPrETipo = "            + String.format(Locale.getDefault(), "%d", oPedLin.getPrETipo())       + "," +
                    " fdPrEVal = "             + MdShared.FloatToString(oPedLin.getPrEVal(),3)                        + "," +
                    " fdPrEAdi = "             + MdShared.FloatToString(oPedLin.getPrEAdi(),3)                        + "," +

                    " fcTrz = ?," +
                    " fcRecu = ?," +
                    " fcForNum = ?," +
                    " fcInci = ?," +

                    " fdUndCan = "             + MdShared.FloatToString(oPedLin.getUndCan(),4)                        + "," +
                    " fdUndTol = "             + MdShared.FloatToString(oPedLin.getUndTol(),4)                        + "," +
                    " fdTamU = "               + MdShared.FloatToString(oPedLin.getTamU(),6)                          + "," +
                    " fdTamC = "               + MdShared.FloatToString(oPedLin.getTamC(),6)                          + "," +
                    "fdPrAju = "               + MdShared.FloatToString(oPedLin.getPrAju(), piDeciPre)                + ", fcTeleventa = '0'" +

                    ", fcDesc1 = ?, fcPrEApliFra = ?" +
                    ", fcClasesART = ?, fcClaveAP = ? " +
                    ", fdPrEExterna = " + oPedLin.getdPrEExterna() + " ," +
                    "  fcPrERefeEsta = ?,  fiReserva = " +oPedLin.getiReserva()+

                    " WHERE PedidosLin.fcPed = ? " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedLin.getEje()) + " " +
                    "AND PedidosLin.fcSer = ? " +
                    "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedLin.getCen()) + " " +
                    "AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedLin.getTer()) + " " +
                    "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedLin.getNum()).replace(",",".") + " " +
                    "AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedLin.getLinea()) + " " +
                    "AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedLin.getSubLinea());

                    // The values bind to the "?" markers in the order they appear in the UPDATE.
                    // There are 25 text columns, from fcTDto to fcPrERefeEsta, followed by fcPed
                    // and fcSer for the WHERE clause. Adding or moving a "?" column means
                    // inserting its getter at the same position here, or every later column is
                    // written with its neighbour's value.
                    db.execSQL(sql, new Object[] {
                            oPedLin.getTDto(), oPedLin.getDtoPP(), oPedLin.getEsEnv(), oPedLin.getDep(), oPedLin.getFia(),
                            oPedLin.getRet(), oPedLin.getCoE(), oPedLin.getCoECla(), oPedLin.getCoETipRES(), oPedLin.getCoELab(),
                            oPedLin.getOfe(), oPedLin.getOfeCla(), oPedLin.getOfeTipRES(), oPedLin.getOfeLabel(),
                            oPedLin.getPrE(), oPedLin.getPrECla(),
                            oPedLin.getTrz(), oPedLin.getRecu(), oPedLin.getForNum(), oPedLin.getInci(),
                            oPedLin.getDesc1(), oPedLin.getcPrEApliFra(), oPedLin.getFcClasesART(), oPedLin.getFcClaveAP(),
                            oPedLin.getcPrERefeEsta(),
                            oPedLin.getPed(), oPedLin.getSer()
                    });
            }

            if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0") && oPedLin.getTrz().trim().equals("1")) {

                float unidad, cantidad;

                if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oArticulo.getCodigo().trim().equals("***")) {
                    // For documents other than "Pedido", the lot stock of the line is reversed
                    // first, unless the article code is "***". The ALMATRZ manager is used when
                    // pcShPedido is not blank, and the ALMAWWTRZ manager otherwise.
                    if (!pcShPedido.trim().equals("")) gestorALMATRZ.AnulaLineaLotes(oPedLin.getPed(), oPedLin.getEje(), oPedLin.getSer(), oPedLin.getCen(), oPedLin.getTer(), oPedLin.getNum(), oPedidosCab.getTipoDoc(), oPedLin.getLinea(), oPedLin.getSubLinea(), oGeneral.getDeciCan());
                    else gestorALMAWWTRZ.AnulaLineaLotes(oPedLin.getPed(), oPedLin.getEje(), oPedLin.getSer(), oPedLin.getCen(), oPedLin.getTer(), oPedLin.getNum(), oPedidosCab.getTipoDoc(), oPedLin.getLinea(), oPedLin.getSubLinea(), oGeneral.getDeciCan());
                }

                // All traceability rows of this line are removed before the rows from TmpONE are
                // inserted. Without this step, a rewrite would keep the old lots and add the new
                // ones on top.
                gestorPEDLINTRZ.AnulaLinea(oPedLin.getPed(), oPedLin.getEje(), oPedLin.getSer(), oPedLin.getCen(), oPedLin.getTer(), oPedLin.getNum(), oPedLin.getLinea(), oPedLin.getSubLinea());

                // The columns are read by position (4 lot, 5 to 8 the four date texts, 11
                // quantity, 12 units), so the column order of TmpONE must not change. Rows are
                // inserted in fiONE_ind order.
                Cursor cur = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);

                if (cur.moveToFirst()) {
                    do {

                        // A new ID and the next traceability number are fetched for every row,
                        // after the previous insert, so each lot row gets its own values.
                        i = gestorPEDLINTRZ.siguienteID(); unidad = cur.getInt(12); cantidad = cur.getFloat(11);

                        int fiLineaTRZ = gestorPEDLINTRZ.LineaNEXT(oPedLin.getPed(), oPedLin.getEje(), oPedLin.getSer(), oPedLin.getCen(), oPedLin.getTer(), oPedLin.getNum());

                        sql = String.format(Locale.getDefault(), "%d", i) + ",?,";
                        sql = sql + String.format(Locale.getDefault(), "%04d", oPedLin.getEje()) + ",?,";
                        sql = sql + String.format(Locale.getDefault(), "%d", oPedLin.getCen()) + "," + String.format(Locale.getDefault(), "%d", oPedLin.getTer()) + ",";
                        sql = sql + String.format(Locale.getDefault(), "%f", oPedLin.getNum()).replace(",", ".") + ",";
                        // The line number is zero-padded, but as an unquoted literal it is stored
                        // as a plain number (5 rather than "005").
                        sql = sql + String.format(Locale.getDefault(), "%03d", oPedLin.getLinea()) + ",";
                        sql = sql + String.format(Locale.getDefault(), "%d", oPedLin.getSubLinea()) + ",";
                        sql = sql + String.format(Locale.getDefault(), "%d", fiLineaTRZ) + ",";
                        // Units are written without decimals and fdTRZSin is always 0.
                        sql = sql + MdShared.FloatToString(unidad,0) + "," + MdShared.FloatToString(0,4) + "," + MdShared.FloatToString(cantidad,piDeciCan) + ",";
                        sql = sql + "?,";
                        sql = sql + "?,";
                        sql = sql + "?,";
                        sql = sql + "?,";
                        sql = sql + "?)";
                        sql = "INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) " +
                                "VALUES (" + sql;

                        // The lot text is left-padded to 20 characters.
                        db.execSQL(sql, new Object[] {
                                oPedLin.getPed(), oPedLin.getSer(),
                                MdShared.LPAD(cur.getString(4).trim(), 20),
                                cur.getString(5), cur.getString(6), cur.getString(7), cur.getString(8)
                        });

                        // Each lot's stock is applied with previous quantity 0, units 0 and "R",
                        // so the full lot quantity is counted. Only the lot reversal above offsets
                        // the old values.
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                            GrabaOrdenImp(oPedLin.getPed(), oPedLin.getEje(), oPedLin.getSer(), oPedLin.getCen(), oPedLin.getTer(), oPedLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese(), 0);
                            ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), cur.getFloat(11), cur.getInt(12), oPedLin.getRecu(), 0, 0, "R", cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(7), cur.getString(8));
                        }

                    } while (cur.moveToNext());
                }

                // TmpONE is emptied after use, so the next line starts with no lots.
                cur.close(); db.delete("TmpONE", null, null);

            }

            // Only documents other than "Pedido" move stock. A televenta line under plSRCD is
            // cleared on the bean and applied with previous values 0, 0 and "R", so its whole
            // quantity counts as new. Any other line is applied as a change from the values it had
            // before editing.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {

                if (oPedLin.getTeleventa().trim().equals("1") && plSRCD ) {
                   oPedLin.setTeleventa("0");
                   ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedLin.getCan(), oPedLin.getUnd(), oPedLin.getRecu(), 0, 0, "R");
                }
                else ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedLin.getCan(), oPedLin.getUnd(), oPedLin.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);

            }

            // The new quantity is also written to the ficha whenever one is open.
            if (FichaIniciada())  {

                GrabaCanFicha(oPedLin.getArticulo(),oPedLin.getPress(),oPedLin.getCan());


            }

            plEnv = true;

        } catch (Exception e) {
            AvisoYN("ERROR (RegrabaLinea)",e.getMessage(),getActivity());
            plEnv = false;
        }

        return plEnv;

    }


}
