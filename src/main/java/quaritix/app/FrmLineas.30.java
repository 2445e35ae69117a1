package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorForPago;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorSerie;
import quaritix.bbdd.GestorTmpXml;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.ForPago;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.NEClientes;
import quaritix.beans.PedidosCab;
import quaritix.beans.Series;
import quaritix.beans.TabLogi;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

/**
 * Fragment for the lines of a document. It takes the replies of the article, finish, EAN and
 * barcode dialogs and of the order-existence check.
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener,
        WSComprobarExiPed.AsyncResponse {

    private SQLiteDatabase db;
    private String pcShLicencia;
    /**
     * These key fields are static, so the document key is shared by every instance of this
     * fragment.
     */
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private String pcDos;
    private int piDeciCan;
    private int piDeciLin;
    private boolean plResul;
    private String pcTipoTRZ;
    private Cliente oCliente;
    private NEClientes oNECli;
    private Series oSerie;
    private PedidosCab oPedidosCab;
    private ForPago oForPago;
    private Agente oAgente;
    private General oGeneral;
    private TabLogi oTabLogi;
    private boolean plSWFR;
    private String pcProvNota;
    private String pcNEAlb;
    private String pcNEPed;
    private String pcNEFec;
    private String pcCash;
    private String pcServido;
    private float pdPiePag;
    private float pdPieEfe;
    private String pcPagareNUM;
    private String pcPagareVto;
    private float pdAppsMovil;
    private float pdTarjeta;
    private float pdTalon;
    private float pdPagare;
    private float pdTransferencia;
    private float pdPicos;
    private float pdOtros;
    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorTmpXml gestorTMPXML;
    private GestorSerie gestorSERIE;
    private GestorForPago gestorFORPAGO;
    private float pdTOTAL;
    private float pdXXBase;
    private String pcClaTramo;
    private int piSigTramo;
    private int piOkTramo;
    private float pdTOTALREGA;
    private boolean plRegalo;
    private int piNumArtOkTramo;
    FinDialogoFragment FinDialogo;
    private boolean plCancela;
    Button btnFicha;       /* Ficha */
    Button btnEstad;       /* Estadisticas */
    Button btnLotProm;     /* Consulta Lotes - Promociones */
    private float pdPieLogPes;// PESO TOTAL
    private float pdPieLogVol;// VOLUMEN
    private float pdPieLogImp;// IMPORTE


    /* **************        Calcular logistica    ************** */
    private float CalcuLogi() {
        // Returns the logistics charge for the document totals, chosen from the tiers in oTabLogi.
        String pcTipo = "";
        float pdValor = 0, pdVOLUMEN = 0;
        boolean plNeg = false;

        // The sign of the result follows the weight total only. The weight is made positive here
        // and the final value is negated back, so a total of -12.5 is looked up as 12.5.
        if (pdPieLogPes < 0) {/* En devoluciones por ejemplo */
            plNeg = true;
            pdPieLogPes = 0 - pdPieLogPes;
        }
        // Any Acum value other than 1, 2 or 3 leaves the total at 0, which matches tier 1 whenever
        // its limit is not negative.
        if (oTabLogi.getAcum().trim().equals("1")) {/* Peso */
            pdVOLUMEN = pdPieLogPes;
        }
        if (oTabLogi.getAcum().trim().equals("2")) {/* Volumen */
            pdVOLUMEN = pdPieLogVol;
        }
        if (oTabLogi.getAcum().trim().equals("3")) {/* Importe */
            pdVOLUMEN = pdPieLogImp;
        }

        boolean plAbono = true;
        if (oPedidosCab.getTipoDoc().trim().equals("D")) {
            // For returns with Devol "0" no tier is taken, so pcTipo stays empty and the charge is
            // 0.
            if (oTabLogi.getDevol().trim().equals("0")) {//NO ABONO LOGISTICA POR DEVOLUCIONES
                plAbono = false;
            }
        }
        if (plAbono) {
            boolean plABONO = false;/* Que sea cero no quiere decir NO ABONO!!!! */
            // Tiers are tried in order from 1 to 10, and the first whose limit reaches the total
            // wins. A limit of 0 means no upper bound, so that tier catches everything and later
            // tiers are never reached. With Hasta1=100 and Hasta2=500, a total of 250 takes tier
            // 2.
            if (pdVOLUMEN <= oTabLogi.getHasta1() || oTabLogi.getHasta1() == 0) {
                pcTipo = oTabLogi.getTipo1();
                pdValor = oTabLogi.getValor1();
                plABONO = true;
            }
            if (!plABONO) {
                if (pdVOLUMEN <= oTabLogi.getHasta2() || oTabLogi.getHasta2() == 0) {
                    pcTipo = oTabLogi.getTipo2();
                    pdValor = oTabLogi.getValor2();
                    plABONO = true;
                }
            }
            if (!plABONO) {
                if (pdVOLUMEN <= oTabLogi.getHasta3() || oTabLogi.getHasta3() == 0) {
                    pcTipo = oTabLogi.getTipo3();
                    pdValor = oTabLogi.getValor3();
                    plABONO = true;
                }
            }
            if (!plABONO) {
                if (pdVOLUMEN <= oTabLogi.getHasta4() || oTabLogi.getHasta4() == 0) {
                    pcTipo = oTabLogi.getTipo4();
                    pdValor = oTabLogi.getValor4();
                    plABONO = true;
                }
            }
            if (!plABONO) {
                if (pdVOLUMEN <= oTabLogi.getHasta5() || oTabLogi.getHasta5() == 0) {
                    pcTipo = oTabLogi.getTipo5();
                    pdValor = oTabLogi.getValor5();
                    plABONO = true;
                }
            }
            if (!plABONO) {
                if (pdVOLUMEN <= oTabLogi.getHasta6() || oTabLogi.getHasta6() == 0) {
                    pcTipo = oTabLogi.getTipo6();
                    pdValor = oTabLogi.getValor6();
                    plABONO = true;
                }
            }
            if (!plABONO) {
                if (pdVOLUMEN <= oTabLogi.getHasta7() || oTabLogi.getHasta7() == 0) {
                    pcTipo = oTabLogi.getTipo7();
                    pdValor = oTabLogi.getValor7();
                    plABONO = true;
                }
            }
            if (!plABONO) {
                if (pdVOLUMEN <= oTabLogi.getHasta8() || oTabLogi.getHasta8() == 0) {
                    pcTipo = oTabLogi.getTipo8();
                    pdValor = oTabLogi.getValor8();
                    plABONO = true;
                }
            }
            if (!plABONO) {
                if (pdVOLUMEN <= oTabLogi.getHasta9() || oTabLogi.getHasta9() == 0) {
                    pcTipo = oTabLogi.getTipo9();
                    pdValor = oTabLogi.getValor9();
                    plABONO = true;
                }
            }
            // If no tier matches, pcTipo stays empty and the charge comes out as 0.
            if (!plABONO) {
                if (pdVOLUMEN <= oTabLogi.getHasta10() || oTabLogi.getHasta10() == 0) {
                    pcTipo = oTabLogi.getTipo10();
                    pdValor = oTabLogi.getValor10();
                }
            }
        }
        if (pcTipo.trim().equals("")) {
            pdValor = 0;
        } else if (pcTipo.trim().equals("I")) {/* IMPORTE */
        } else if (pcTipo.trim().equals("P")) {/* POR CONCEPTO */
            pdValor = (pdValor * pdVOLUMEN);
        } else {/* POR BLOQUE */
        }
        // The value is rounded to the line decimals before the sign is restored.
        pdValor = MdShared.Redondea(pdValor, piDeciLin);
        if (plNeg) {
            pdValor = 0 - pdValor;
        }
        return pdValor;
    }

    /* **************        Opciones al finalizar    ************** */
    @Override
    public void setOnFINSubmitListener(String data, float dP, float dE, String ALB, String PED, String CAS, String SER,
                                       String TBA, String FEC, float dAPPS, float dTAR, float dTAL, float dPAG, float dTRF, float dPIC, float dOTR, String PagNUM, String PagVTO) {
        /* Desbloquea botones */
        btnFicha.setEnabled(true);
        // Buttons are re-enabled for every reply, including unknown values of data, which do
        // nothing else.
        btnEstad.setEnabled(true);
        btnLotProm.setEnabled(true);
        if (data.trim().equals("NO")) {//abandona
            // Only an unsaved document, with an empty pcShPedido, can be abandoned and deleted. A
            // saved one just closes the dialog.
            if (pcShPedido.trim().equals("")) {/* Solo si no estaba guardado */
                FinDialogo.dismiss();
                DialogoAviso("Abandona documento", "Perderemos todas las lineas recogidas", "\u00ef\u00bf\u00bdConfirma abandonar?", true);
                // Nothing is deleted unless plResul is true after the confirmation prompt.
                // Otherwise the document goes back through Cancelar.
                if (plResul) {
                    gestorPEDCAB.BorraPedidosCab(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                    gestorPEDLIN.BorraLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                    // Traceability lines exist only when pcTipoTRZ is not "0", so they and the
                    // temporary XML are cleared only then.
                    if (!pcTipoTRZ.trim().equals("0")) {
                        gestorPEDLINTRZ.BorraLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                        gestorTMPXML.AceraCopia();
                    }
                    if (pcShLicencia.trim().equals("LZA")
                            || pcShLicencia.trim().equals("GEV")) {
                        GrabaAuditoria(962);
                    }
                    Salida();
                } else {
                    Cancelar();
                }
            } else {
                FinDialogo.dismiss();
            }
        } else if (data.trim().equals("Cancelar")) {//cancela
            /* Actualiza almacen */
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                // The stock adjustment runs before the sublines are deleted, while they still
                // exist. Unsaved documents use the WW store and saved ones the main store.
                // Documents of type Pedido never touch stock.
                if (pcShPedido.trim().equals("")) {
                    gestorALMAWW.SubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
                            StringToInteger(pcShEmisor), pdShNumero, "-",
                            oPedidosCab.getTipoDoc(), pcDos, piDeciCan);
                } else {
                    gestorALMA.SubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
                            StringToInteger(pcShEmisor), pdShNumero, "-",
                            oPedidosCab.getTipoDoc(), pcDos, piDeciCan);
                }
            }
            /* Borra lineas */
            gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
                    StringToInteger(pcShEmisor), pdShNumero, 99999);
            if (!pcTipoTRZ.trim().equals("0")) {
                gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro,
                        StringToInteger(pcShEmisor), pdShNumero, 99999);
            }
            FinDialogo.dismiss();
        } else if (data.trim().equals("SI")) {//ok
            // Payment totals and note data are stored in fields before OpenClose and YesFinal run.
            pdPiePag = dP;
            pdPieEfe = dE;
            pdAppsMovil = dAPPS;
            pdTarjeta = dTAR;
            pdTalon = dTAL;
            pdPagare = dPAG;
            pdTransferencia = dTRF;
            pdPicos = dPIC;
            pdOtros = dOTR;
            pcPagareNUM = PagNUM;
            pcPagareVto = PagVTO;
            /* Albaran */
            pcNEAlb = ALB;
            /* Pedido */
            pcNEPed = PED;
            /* Fecha */
            pcNEFec = FEC;
            /* Cash */
            pcCash = CAS;
            /* Servido */
            pcServido = SER;
            OpenClose(TBA);
            YesFinal();
            FinDialogo.dismiss();
        } else if (data.trim().equals("Atipico")) {
            plCancela = true;
            Cancelar();
            FinDialogo.dismiss();
        }
    }

    /* **************        Dialogo al finalizar    ************** */
    private void DialogoFIN() {
        // Builds and shows the finishing dialog from the header, client, agent and general
        // settings.
        String cRiesCero, cRiguroso = "0";
        float pdDTOTER = 0;
        // For risk control, a client with RieCero "1" skips the payment-form lookup, leaving
        // cRiguroso as "0". With plSWFR set, risk is not controlled, but the payment form is still
        // read.
        if (!plSWFR) {
            cRiesCero = oCliente.getRieCero();
            if (!cRiesCero.trim().equals("1")) {
                oForPago = gestorFORPAGO.LeeForPago(oPedidosCab.getForPago());
                if (oForPago != null) {
                    cRiguroso = oForPago.getRigu();
                }
            }
        } else {
            cRiesCero = "0";//no controla
            oForPago = gestorFORPAGO.LeeForPago(oPedidosCab.getForPago());
            if (oForPago != null) {
                cRiguroso = oForPago.getRigu();
            }
        }
        String pcNomSerie = "";
        oSerie = gestorSERIE.LeeSerie(oPedidosCab.getCentro(), oPedidosCab.getSerie());
        if (oSerie != null) {
            if (pcDos.trim().equals("1")) {//segunda
                pcNomSerie = oSerie.getNom2();
            } else {
                pcNomSerie = oSerie.getNom();
            }
        }
        // This needs getcVar2 to have at least 7 characters. The base is computed only when that
        // flag is not "0", the header has a merchandise discount, Dos is "0" and there is no
        // provider; otherwise 0 is passed.
        if (!oGeneral.getcVar2().substring(6, 7).trim().equals("0")//No bases
                && oPedidosCab.getdDtoMer() != 0
                && oPedidosCab.getDos().trim().equals("0")
                && oPedidosCab.getProveedor().trim().equals("")) {
            pdDTOTER = BaseDTOMER();
        }
        // Any earlier dialog is dismissed first so only one is open. The new one is not
        // cancelable, so it closes only through the listener reply.
        if (FinDialogo != null) {
            FinDialogo.dismiss();
        }
        FinDialogo = new FinDialogoFragment();
        FinDialogo.mListener = this;
        FinDialogo.setCancelable(false);
        FinDialogo.db = db;
        FinDialogo.pcShPedido = pcShPedido;
        FinDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
        FinDialogo.pcDocDoc = oPedidosCab.getDocDoc();
        FinDialogo.pcDos = oPedidosCab.getDos();
        FinDialogo.pdTotal = pdTOTAL;
        FinDialogo.pdPagado = oPedidosCab.getPagado();
        FinDialogo.pdEfectivo = oPedidosCab.getEfec();
        FinDialogo.pdAppsMovil = oPedidosCab.getdAppsMovil();
        FinDialogo.pdTarjeta = oPedidosCab.getdTarjeta();
        FinDialogo.pdTalon = oPedidosCab.getdTalon();
        FinDialogo.pdPagare = oPedidosCab.getdPagare();
        FinDialogo.pdTransferencia = oPedidosCab.getdTransferencia();
        FinDialogo.pdPicos = oPedidosCab.getdPicos();
        FinDialogo.pdOtros = oPedidosCab.getdOtros();
        FinDialogo.pcPagareNUM = oPedidosCab.getcPagareNum();
        FinDialogo.pcPagareVto = oPedidosCab.getcPagaeVto();
        FinDialogo.pcProvNota = pcProvNota;
        FinDialogo.pcRiesCero = cRiesCero;
        FinDialogo.pcRiguroso = cRiguroso;
        FinDialogo.pcNomSerie = oPedidosCab.getDocDoc();
        FinDialogo.pdBaseDTOMER = pdDTOTER;
        FinDialogo.pdXXBase = pdXXBase;

		/* Nota recepcion - Albaran/Pedido */
        if (!pcProvNota.trim().equals("")) {
            FinDialogo.pcNESiAlba = oNECli.getAlbaran();
            FinDialogo.pcNESiPedi = oNECli.getPedido();
            FinDialogo.pcNESiFec = oNECli.getcFecha();
            FinDialogo.pcAlbaNE = oPedidosCab.getAlbaranNE();
            FinDialogo.pcPediNE = oPedidosCab.getPedidoNE();
            FinDialogo.pcFecNE = oPedidosCab.getFechaNE();
            FinDialogo.pcPediObli = oNECli.getcPediObli();
            FinDialogo.pcFecObli = oNECli.getcFechaObli();
        } else {
            FinDialogo.pcNESiAlba = "";
            FinDialogo.pcNESiPedi = "";
            FinDialogo.pcNESiFec = "";
            // Without a provider note the NE flags are sent as "0", and the obligatory flags keep
            // the dialog's own defaults.
            FinDialogo.pcAlbaNE = "0";
            FinDialogo.pcPediNE = "0";
            FinDialogo.pcFecNE = "0";
        }
        FinDialogo.pcMasPagado = oGeneral.getMasPag();
        FinDialogo.pdMaxEfec = oGeneral.getMaxEfe();
        // This requires an Agente VAR of at least 6 characters and a GesDOS of at least 5.
        FinDialogo.pcAgeMaxEfe = oAgente.getVAR().substring(5, 6);
        FinDialogo.pcGenCash = oGeneral.getGesDOS().substring(4, 5);
        FinDialogo.pcYaCash = oPedidosCab.getComodin();
        FinDialogo.pcYaServido = oPedidosCab.getServido();
        FinDialogo.pcGenPlus = oGeneral.getPlus();
        FinDialogo.pcGenVarios = oGeneral.getVarios();
        FinDialogo.pcEstado = oPedidosCab.getPenTRZ();
        FinDialogo.pcTipoTRZ = pcTipoTRZ;
        /* Tramos */
        FinDialogo.plRegalo = plRegalo;
        FinDialogo.piSigTramo = piSigTramo;
        FinDialogo.piOkTramo = piOkTramo;
        FinDialogo.piNumArtOkTramo = piNumArtOkTramo;
        FinDialogo.pcClaTramo = pcClaTramo;
        // The tier base is passed only when a tier is reached or pending.
        if ((piOkTramo != 0) || (piSigTramo != 0)) {
            FinDialogo.pdTOTBAS = pdTOTALREGA;
        }
        //Auditoria
        FinDialogo.piShEjercicio = oGeneral.getEje();
        FinDialogo.pcShSerie = pcShSerie;
        FinDialogo.piShCentro = piShCentro;
        FinDialogo.pcShEmisor = pcShEmisor;
        FinDialogo.pdShNumero = pdShNumero;

        if (plSWFR) {
            FinDialogo.pcCliente = "";
            FinDialogo.piDE = 0;
        } else {
            FinDialogo.pcCliente = oCliente.getCodigo();
            FinDialogo.piDE = oCliente.getDE();
        }
        // The served control applies only to Factura, Albaran and Nota Entrega with a client. It
        // needs an Agente VAR of at least 24 characters.
        if (oPedidosCab.getDocDoc().trim().equals("Factura")
                || oPedidosCab.getDocDoc().trim().equals("Albaran")
                || oPedidosCab.getDocDoc().trim().equals("Nota Entrega")) {
            if (!plSWFR) {
                FinDialogo.pcParAgeServido = oAgente.getVAR().substring(23, 24);
            } else {
                FinDialogo.pcParAgeServido = "0";//no controla
            }
        } else {
            FinDialogo.pcParAgeServido = "0";//no controla
        }
        FinDialogo.show(getFragmentManager(), "");

    }

    /* **************        Recupera Base DTO-MER    ************** */
    private float BaseDTOMER() {
        // Returns the merchandise discount over plain sales lines only: main lines without
        // televenta, discount, offer, special promotion or client price.
        float pdBaseD = 0;
        boolean plCorrecto;
        try {
            // Text keys are bound as parameters, while numbers are formatted into the SQL. A
            // non-numeric emisor makes parseInt throw, which lands in the catch below.
            String cSqlSentFre = "SELECT fiLinea, fiSubLinea, fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fcArticulo, " +
                    "fiPress, fcOfe ,fcOfeCla, fcPrE , fcPrECla ," +
                    "fcCoE , fcCoECla FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " ORDER BY fiLinea, fiSublinea ";
            // %f follows the default locale, which may write a comma as the decimal separator. The
            // replace above keeps the literal valid SQL.
            Cursor c = db.rawQuery(cSqlSentFre, new String[]{pcShPedido, pcShSerie});
            // Column indexes below follow the SELECT order, so changing that list means
            // renumbering every getter call.
            if (c.moveToFirst()) {
                do {
                    plCorrecto = true;
                    if (!c.getString(2).trim().equals("0")) {//Televenta, se ignora
                        plCorrecto = false;
                    }
                    if (plCorrecto) {
                        if (c.getInt(1) != 0) {//Se ignoran las sublineas
                            plCorrecto = false;
                        }
                    }
                    if (plCorrecto) {
                        if (c.getFloat(5) != 0) {//se ignoran lineas con dto
                            plCorrecto = false;
                        }
                    }
                    if (plCorrecto) {
                        if (!c.getString(10).trim().equals("")) {//se ignoran lineas que permiten oferta
                            plCorrecto = false;
                        }
                    }
                    if (plCorrecto) {
                        if (c.getString(9).trim().equals("1")) {//se ignoran lineas que crea oferta
                            plCorrecto = false;
                        }
                    }
                    if (plCorrecto) {
                        if (!c.getString(12).trim().equals("")) {//se ignoran lineas que permiten promo especial
                            plCorrecto = false;
                        }
                    }
                    if (plCorrecto) {
                        if (c.getString(11).trim().equals("1")) {//se ignoran lineas que crea promo especial
                            plCorrecto = false;
                        }
                    }
                    if (plCorrecto) {
                        if (!c.getString(14).trim().equals("")) {//se ignoran lineas que permiten pvp cliente
                            plCorrecto = false;
                        }
                    }
                    if (plCorrecto) {
                        if (c.getString(13).trim().equals("1")) {//se ignoran lineas que crea pvp cliente
                            plCorrecto = false;
                        }
                    }
                    if (plCorrecto) {
                        float pdCantidad = c.getFloat(3);
                        float pdPrecio = c.getFloat(4);
                        float pdDtoLin = c.getFloat(5);
                        float pdImporte = pdPrecio * pdCantidad;
                        if (pdDtoLin != 0) {
                            if (c.getString(6).trim().equals("%")) {
                                pdImporte = pdImporte - ((pdDtoLin * pdImporte) / 100);
                            } else {
                                pdImporte = pdImporte - (pdCantidad * pdDtoLin);
                            }
                        }
                        pdImporte = MdShared.Redondea(pdImporte, piDeciLin);
                        /* Base */
                        if (oPedidosCab.getTipoDoc().trim().equals("V")) {// Ventas
                            if (pdImporte > 0) {
                                pdBaseD = pdBaseD + pdImporte;
                            }
                        }

                    }
                } while (c.moveToNext());
            }
            c.close();
            // pdXXBase keeps the raw base, before the quebranto and merchandise discounts are
            // applied.
            pdXXBase = pdBaseD;
			/* dto por quebranto */
            if ((oPedidosCab.getDtoQto() != 0) && pdBaseD != 0) {
                // Quebranto raises the base: 200 with DtoQto 5 becomes 210.
                pdBaseD = MdShared.Redondea(((oPedidosCab.getDtoQto() * pdBaseD) / 100) + pdBaseD, 2);
            }
            // The result is the merchandise discount on that base, rounded to 2 decimals: 210 with
            // DtoMer 3 gives 6.30.
            pdBaseD = MdShared.Redondea(((oPedidosCab.getdDtoMer() * pdBaseD) / 100), 2);
        } catch (Exception e) {
            // On error, the part of the base gathered so far is returned.
            AvisoYN("ERROR (" + "BaseDTOMER" + ")", e.getMessage(), getActivity());
        }
        return pdBaseD;
    }

}
