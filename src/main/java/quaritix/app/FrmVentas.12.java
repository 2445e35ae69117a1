package quaritix.app;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.bbdd.GestorCliSerie;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedImpCab;
import quaritix.beans.Agente;
import quaritix.beans.CliSerie;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedImpCAB;
import quaritix.beans.Regimen;
import quaritix.uti.DialogoInci;

// This file is an excerpt of the FrmVentas class. It covers the validation of a sales or order
// entry and the saving of that entry into the order header table.
// Members used here and declared elsewhere in the class:
//   private int StringToInteger(String s)
//   public void Aviso(String s, String s1)
//   private void RutaActual()
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse {

    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorCliente gestorCLI;
    private GestorPedCAB gestorPEDCAB;
    private GestorCliSerie gestorCLISER;
    private GestorPedImpCab gestorPedImpCab;

    private General oGeneral;
    private Agente oAgente;
    private Combo oCombo;
    private Cliente oCliente;
    private CliSerie oCliSer;
    private Regimen oRegimen;

    AutoCompleteTextView etCliente;
    private EditText etFecha, etFechaSum, etDto;
    private CheckBox chkSub, chkFac, chkLogi, chkTR, chkPV;
    private Spinner spTipDoc, spAccion, spForpa;

    private boolean plSWFR;
    private CheckBox chkDOS;
    private String pcFRnomfis, pcFRnomcom, pcFRdirecc, pcFRcodpo, pcFRpobla, pcFRprovi, pcFRcif;
    private String pcFRsigla, pcFRnum, pcFRemail, pcFRtacto, pcFRTlf;
    private String pcFRfrecu, pcFRdias, pcFRCheck = "";
    private int piFRestab, piFRtari, piFRregi, piFRtipofac, piRutaRep, piRutaMov;
    private float pdFRLatitud, pdFRLongitud;
    private String pcHora;
    private int piFRIndice = -1;

    // shared
    private String pcShEmisor, pcShSerie, pcShTipoDoc, pcShDocDoc, pcShPedido, pcShLicencia;
    private int piShCentro;

    private String pcPIPedido, pcProvNota, pcPISerie;
    private int piPIEje, piPICentro, piPITermi;
    private float pdPINumero;
    private boolean plVienePedImp = false;
    private PedImpCAB oPedImpCab;


    // Duplica las comillas simples para poder insertar el texto en un literal SQL
    private String EscapaComillas(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    // Crea el Pedido (cabecera) para cualquiera de los procesos
    private boolean ValidaPedidoIII() {

        int viForPago, viSerie, viIvaBasesRET;
        String vcClasesCli, vcCodigoFactura, lcCodigo, vcForpa, vcWeek, vcFRFrec;
        String vcTipoFac, lcTipDoc, lcFac, lcAlb, lcPED, lcSerie, lcSubv, vcFac, vcLogi, lcPV, lcTR, vcDos;
        float vdDtoQto, vdFinan;
        boolean llGenerado;

        try {

            oGeneral = gestorGEN.leeGeneral();

            // Forma de Pago
            oCombo = (Combo) spForpa.getSelectedItem();
            viForPago = StringToInteger( oCombo.getCod() );

            piRutaMov = 0;piRutaRep = 0;
            RutaActual();

            if( plSWFR == false ) {
                lcCodigo = oCliente.getCodigo();
                viSerie = oCliente.getDE();
            } else {
                lcCodigo = MdShared.LPAD( "Nuevo", 10);
                viSerie=0;
            }

            vcForpa = oGeneral.getVerde();

            vcWeek = oGeneral.getResiduos();
            vdDtoQto = 0;

            String Aux;
            Aux = etDto.getText().toString();
            if (MdShared.isNumerico(Aux, oGeneral.getDeciDto() ) == true) {
                vdDtoQto = Float.parseFloat(etDto.getText().toString().replace(",","."));
            }

            pcShPedido = "";

            vcTipoFac = spTipDoc.getSelectedItem().toString();

            lcTipDoc = spAccion.getSelectedItem().toString();
            if (lcTipDoc.equals("Devolucion"))
                lcTipDoc = "D";
            else
                lcTipDoc = "V";

            // Son Series de la Ficha del Cliente
            llGenerado = false;
            if (plSWFR == false ) {
                try {
                    oCliSer = gestorCLISER.leeSerie(lcCodigo, String.valueOf(viSerie));
                } catch (SQLException ex) {
                    Aviso( "", ex.getMessage());
                }
                if (oCliSer != null)
                    llGenerado = true;
            }

            lcFac = "";
            if ( vcTipoFac.trim().equals("Factura") ) {
                if (llGenerado == false ) {
                    // Genera Factura con la del general
                    if (lcTipDoc.trim().equals("V"))
                        lcFac = oGeneral.getSerFV();
                    else
                        // D
                        lcFac = oGeneral.getSerFD();
                } else {
                    if (lcTipDoc.trim().equals("V"))
                        lcFac = oCliSer.getFV();
                    else
                        // D
                        lcFac = oCliSer.getFD();
                }
            }

            lcAlb = lcFac;
            if ( vcTipoFac.trim().equals("Albaran") ) {
                if (llGenerado == false ) {
                    // Genera Albaran con la del general
                    if (lcTipDoc.trim().equals("V"))
                        lcAlb = oGeneral.getSerAV();
                    else
                        // D
                        lcAlb = oGeneral.getSerAD();
                } else {
                    if (lcTipDoc.trim().equals("V"))
                        lcAlb = oCliSer.getAV();
                    else
                        // D
                        lcAlb = oCliSer.getAD();
                }
            }

            lcPED = lcAlb;
            if ( vcTipoFac.trim().equals("Pedido") ) {
                if (llGenerado == false ) {
                    // Genera Pedido con la del general
                    if (lcTipDoc.trim().equals("V"))
                        lcPED = oGeneral.getSerPV();
                    else
                        // D
                        lcPED = oGeneral.getSerPD();
                } else {
                    if (lcTipDoc.trim().equals("V"))
                        lcPED = oCliSer.getPV();
                    else
                        // D
                        lcPED = oCliSer.getPD();
                }
            }

            if ( vcTipoFac.trim().equals("Nota Entrega") ) {
                if (llGenerado == false ) {
                    // Genera Nota Entrega con la del general
                    if (lcTipDoc.trim().equals("V"))
                        lcPED = oGeneral.getSerNV();
                    else
                        // D
                        lcPED = oGeneral.getSerND();
                } else {
                    if (lcTipDoc.trim().equals("V"))
                        lcPED = oCliSer.getNV();
                    else
                        // D
                        lcPED = oCliSer.getND();
                }
            }

            lcSerie = lcPED;
            if ( lcSerie.trim().equals("") == true ) {
                Aviso("", "Serie de facturacion vacia");
                etCliente.requestFocus();
                return false;
            }

            // Boolean
            lcSubv = "0";
            if (chkSub.getVisibility() == View.VISIBLE)
                if (chkSub.isChecked())
                    lcSubv = "1";

            // Boolean
            vcFac = "0";
            if (chkFac.getVisibility() == View.VISIBLE)
                if (chkFac.isChecked())
                    vcFac = "1";

            // Boolean
            vcLogi = "0";
            if (chkLogi.getVisibility() == View.VISIBLE)
                if (chkLogi.isChecked())
                    vcLogi = "1";

            // Boolean
            lcPV = "0";
            if (chkPV.getVisibility() == View.VISIBLE)
                if (chkPV.isChecked())
                    lcPV = "1";

            // Boolean
            lcTR = "0";
            if (chkTR.getVisibility() == View.VISIBLE)
                if (chkTR.isChecked())
                    lcTR = "1";

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("es_ES"));
            String today = sdf.format(new Date());

            if (plSWFR == true ) {
                viIvaBasesRET = 1;
                if (pcShLicencia.trim().equals("GRE") ||  pcFRCheck.trim().equals("1") )
                    viIvaBasesRET = 9;

                oRegimen = gestorCLISER.leeRegimen( piFRregi );
                if (oRegimen == null) {
                    Aviso("", "Regimen fiscal no encontrado");
                    etCliente.requestFocus();
                    return false;
                }

                try {
                    pcShPedido= "";
                    pcShSerie = lcSerie;
                    piShCentro = oAgente.getCentro();
                    pcShTipoDoc = lcTipDoc;
                    pcShDocDoc = vcTipoFac;

                    if( etFechaSum.getVisibility() == View.VISIBLE) {
                        vcFRFrec = etFechaSum.getText().toString();
                    } else
                        vcFRFrec = "";

                    gestorPEDCAB.LimpiaBlanco();

                    vcCodigoFactura = String.format(Locale.getDefault(), "%d", gestorPEDCAB.siguienteID());

                    /** Salvar el Pedido */

                    String sql = "INSERT INTO PedidosCab("+
                            "fiPedCab_Ind, fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos,"+
                            "fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha , fcFechaSum, fcNomFis, fcNomCom, fcTacto, fcNIF,"+
                            " fdBasesIVA, fdCuotasIVA, fdCuotasREQ, fcFacLog, fdLogCPeso, fdLogCVolumen, fdLogCImporte, fdLogImporte, fiLogIva,"+
                            " fdFinPorce, fdFinImp, fiFinIVA, fdFinPorIva, fdFinCiva, fdBasesRET, fdPorRET, fdImpRET, fdFianza,"+
                            " fiAlma, fiAge, fiVen, fiCanal, fiEstab, fiAgencia, fiFide, fcFacTipologia, fiRegFis, fiRegFisTivaCli, fcRegFisReq,"+
                            " fdRegFisRete, fiRegFisBasRete, fiTari, fiForPago, fdDtoQto, fcTR, fcPV, fiSecc,"+
                            " fiTipoFac, fiRutRepa, fiRutMov, fcFSigla, fcFDom, fcFNum, fcFCodPo, fcFPob, fcFPed, fcFProv, fiIvaProm, fiTipoCli,"+
                            " fdPagado, fdEfec, fcGesFac, fdGesFacImp, fiIvaGesfac, fiDia1, fiDia2, fiDia3,"+
                            " fdBruto, fdPVBases, fcProveedor, fcFormaNum, fcAlbaranNE, fcPedidoNE, fcHoraMov, fcFechaMov,"+
                            " fdFinPorReq, fdFinCReq, fcTipoPV, fcTipoTR, fcQuin, fcHR, fcSubv, fcComodin, fcObs, fdFRLatEnt, fdFRLonEnt, fcFacRepYaServida, fcFacPenTRZ,"+
                            "fcFechaNE, fdDtoMer,fcClasesCli  ,fdFacAppsMovil , fdFacTarjeta , fdFacTalon , fdFacPagare , fdFacTransferencia , fdFacPicos ,fdFacOtros , fcFacPagareNum , fcFacPagaeVto ) " +
                            "VALUES ("+
                            vcCodigoFactura +",'',"+ String.format(Locale.getDefault(), "%04d", oGeneral.getEje() ) +  ",'"+ lcSerie +"',"+String.format(Locale.getDefault(), "%d", oAgente.getCentro() )+  ","+pcShEmisor +","+ String.format(Locale.getDefault(), "%f", 0.0).replace(",",".") +  ",";

                    sql = sql +"'"+ "0" +"','"+ vcTipoFac +"','"+lcTipDoc+"','NUEVO CLIE',"+String.format(Locale.getDefault(), "%03d", piFRIndice ) + ",'"+ EscapaComillas(etFecha.getText().toString()) +"','"+ EscapaComillas(vcFRFrec) +"','"+ EscapaComillas(pcFRnomfis) +"','"+ EscapaComillas(pcFRnomcom) +"','"+ EscapaComillas(pcFRtacto) +"','"+ EscapaComillas(pcFRcif) +"',";

                    sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  ",'" + vcLogi +"',";
                    sql = sql + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.3f", 0.0) .replace(",",".")+ "," + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaLog()) + ",";
                    sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0F, 2).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaFin())+ "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                    sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                    sql = sql + pcShEmisor + ",";
                    sql = sql + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + "," + String.format(Locale.getDefault(), "%d", oGeneral.getVen()) + "," + String.format(Locale.getDefault(), "%d",0) + ",";
                    sql = sql + String.format(Locale.getDefault(), "%d", piFRestab) + "," + String.format(Locale.getDefault(), "%d",0) + "," +String.format(Locale.getDefault(), "%d",0) +  ",'"+ "000" +"',";
                    sql = sql +  String.format(Locale.getDefault(), "%d", piFRregi) + "," + Integer.parseInt( oRegimen.getTipIva() ) + ",'";
                    sql = sql + oRegimen.getReca() + "'," + String.format(Locale.getDefault(), "%.2f", oRegimen.getRet() ).replace(",",".") + "," + "0,";
                    sql = sql +  String.format(Locale.getDefault(), "%d",  piFRtari ) + "," + String.format(Locale.getDefault(), "%d", viForPago ) + "," +String.format(Locale.getDefault(), "%.2f", vdDtoQto).replace(",",".") ;

                    sql = sql +",'"+  lcTR +"','"+  lcPV +"',";
                    sql = sql + 0 + "," + String.format(Locale.getDefault(), "%d", piFRtipofac) + "," + String.format(Locale.getDefault(), "%d", piRutaRep) + ","+String.format(Locale.getDefault(), "%d", piRutaMov) + ",";
                    sql = sql + "'" + EscapaComillas(pcFRsigla) + "','"+ EscapaComillas(pcFRdirecc) + "','";

                    sql = sql + EscapaComillas(pcFRnum) + "','" + EscapaComillas(pcFRcodpo) + "','" + EscapaComillas(pcFRpobla) + "','" + EscapaComillas(pcFRemail) + "','" + EscapaComillas(pcFRprovi)+ "'";
                    sql = sql + "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaProm()) + "," + String.format(Locale.getDefault(), "%d", viIvaBasesRET) + "," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +  "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") ;
                    sql = sql +  ",'" + vcFac+"'," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +"," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaGF()) + "," + String.format(Locale.getDefault(), "%d", 0) + "," + String.format(Locale.getDefault(), "%d", 0) +  "," + String.format(Locale.getDefault(), "%d", 0);
                    sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'','','" + EscapaComillas(pcFRfrecu) +"','"+ EscapaComillas(pcFRTlf) +"','"+ pcHora + "','"+ today + "'";
                    sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'"+ vcForpa +"','"+ vcWeek +"'";
                    sql = sql + ",'"+ EscapaComillas(pcFRdias) +"','','" + lcSubv +"','0','',";

                    sql = sql + String.format(Locale.getDefault(), "%.6f",pdFRLatitud).replace(",",".") + "," + String.format(Locale.getDefault(), "%.6f",pdFRLongitud).replace(",",".") + ",";
                    sql = sql + "'0','0','',0,'" + "" + "',";
                    sql = sql + 0.0F + "," + 0.0F + "," + 0.0F + "," + 0.0F  + "," + 0.0F + "," + 0.0F;
                    sql = sql + "," + 0.0F + ",'"+ "" + "','"+ "" + "' )";

                    db.execSQL(sql);

                } catch (SQLException ex) {
                    Aviso("", ex.getMessage());
                    etCliente.requestFocus();
                    return false;
                }

                return true;
            }

            if (plVienePedImp) {

                oPedImpCab = gestorPedImpCab.leePedImp( pcPIPedido, piPIEje , pcPISerie , piPICentro , piPITermi , pdPINumero);

                oRegimen = gestorCLISER.leeRegimen( oCliente.getRegimen() );
                if (oRegimen == null) {
                    Aviso("", "Regimen fiscal no encontrado");
                    etCliente.requestFocus();
                    return false;
                }

                vdFinan = oCliente.getFinan();

                // Boolean/entero
                vcDos = "0";
                if (chkDOS.getVisibility() == View.VISIBLE)
                    if (chkDOS.isChecked()) {
                        vdFinan = oCliente.getFinanDos();
                        vcDos = "1";
                    }

                try {

                    pcShPedido= "";
                    pcShSerie = lcSerie;
                    piShCentro = oAgente.getCentro();
                    pcShTipoDoc = lcTipDoc;
                    pcShDocDoc = vcTipoFac;

                    if( etFechaSum.getVisibility() == View.VISIBLE) {
                        vcFRFrec = etFechaSum.getText().toString();
                    } else
                        vcFRFrec = "";

                    gestorPEDCAB.LimpiaBlanco();

                    if( vcTipoFac.trim().equals("Nota Entrega")) {
                        if ( oPedImpCab.getcProveedor().trim().equals("")==true)
                            oPedImpCab.setcProveedor( pcProvNota );
                    }

                    vcClasesCli = gestorCLI.ClasesCliString( gestorCLI.ClasesCliente( lcCodigo , viSerie ));

                    vcCodigoFactura = String.format(Locale.getDefault(), "%d", gestorPEDCAB.siguienteID() );

                    /** Salvar el Pedido */
                    String sql = "INSERT INTO PedidosCab("+
                            "fiPedCab_Ind, fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos,"+
                            "fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha , fcFechaSum, fcNomFis, fcNomCom, fcTacto, fcNIF,"+
                            " fdBasesIVA, fdCuotasIVA, fdCuotasREQ, fcFacLog, fdLogCPeso, fdLogCVolumen, fdLogCImporte, fdLogImporte, fiLogIva,"+
                            " fdFinPorce, fdFinImp, fiFinIVA, fdFinPorIva, fdFinCiva, fdBasesRET, fdPorRET, fdImpRET, fdFianza,"+
                            " fiAlma, fiAge, fiVen, fiCanal, fiEstab, fiAgencia, fiFide, fcFacTipologia, fiRegFis, fiRegFisTivaCli, fcRegFisReq,"+
                            " fdRegFisRete, fiRegFisBasRete, fiTari, fiForPago, fdDtoQto, fcTR, fcPV, fiSecc,"+
                            " fiTipoFac, fiRutRepa, fiRutMov, fcFSigla, fcFDom, fcFNum, fcFCodPo, fcFPob, fcFPed, fcFProv, fiIvaProm, fiTipoCli,"+
                            " fdPagado, fdEfec, fcGesFac, fdGesFacImp, fiIvaGesfac, fiDia1, fiDia2, fiDia3,"+
                            " fdBruto, fdPVBases, fcProveedor, fcFormaNum, fcAlbaranNE, fcPedidoNE, fcHoraMov, fcFechaMov,"+
                            " fdFinPorReq, fdFinCReq, fcTipoPV, fcTipoTR, fcQuin, fcHR, fcSubv, fcComodin, fcObs, fdFRLatEnt, fdFRLonEnt, fcFacRepYaServida, fcFacPenTRZ,"+
                            " fiPIEje, fcPISerie, fiPICentro, fdPINumero, fcPINumero , fiPITermi, fcFechaNE, fdDtoMer,fcClasesCli  ,fdFacAppsMovil , fdFacTarjeta , fdFacTalon , fdFacPagare , fdFacTransferencia , fdFacPicos ,fdFacOtros , fcFacPagareNum , fcFacPagaeVto ) " +
                            "VALUES ("+
                            vcCodigoFactura +",'',"+ String.format(Locale.getDefault(), "%04d", oGeneral.getEje() ) +  ",'"+ lcSerie +"',"+String.format(Locale.getDefault(), "%d", oAgente.getCentro() )+  ","+pcShEmisor +","+ String.format(Locale.getDefault(), "%f", 0.0).replace(",",".") +  ",";

                    sql = sql +"'" +  vcDos +"','"+ vcTipoFac +"','"+lcTipDoc+"','"+ lcCodigo+"',"+String.format(Locale.getDefault(), "%03d", viSerie ) + ",'"+ EscapaComillas(etFecha.getText().toString()) +"','"+ EscapaComillas(vcFRFrec) +"','"+ EscapaComillas(oPedImpCab.getcNomFis()) +"','"+ EscapaComillas(oPedImpCab.getcNomCom()) +"','"+ EscapaComillas(oPedImpCab.getcTacto()) +"','"+ EscapaComillas(oPedImpCab.getcNIF())  +"',";

                    sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  ",'" + oPedImpCab.getcFacLog() +"',";
                    sql = sql + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.3f", 0.0) .replace(",",".")+ "," + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaLog()) + ",";
                    sql = sql + String.format(Locale.getDefault(), "%.2f", vdFinan, 2).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaFin())+ "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                    sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                    sql = sql + pcShEmisor + ",";
                    sql = sql + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + "," + String.format(Locale.getDefault(), "%d", oPedImpCab.getiVendedor() ) + "," + String.format(Locale.getDefault(), "%d", oPedImpCab.getiCanal()) + ",";
                    sql = sql + String.format(Locale.getDefault(), "%d", oPedImpCab.getiEstab() ) + "," + String.format(Locale.getDefault(), "%d", oPedImpCab.getiAgencia() ) +"," +String.format(Locale.getDefault(), "%d", oPedImpCab.getiFide() ) +  ",'" + oPedImpCab.getcFacTipologi()  + "',";
                    sql = sql + String.format(Locale.getDefault(), "%d", oPedImpCab.getiRegFis()) + "," + oPedImpCab.getiRegFisTivaCli() + ",'";
                    sql = sql + oPedImpCab.getcRegFisReq() + "'," + String.format(Locale.getDefault(), "%.2f", oPedImpCab.getdRegFisRete() ).replace(",",".") + "," + "0,";
                    sql = sql +  String.format(Locale.getDefault(), "%d", oPedImpCab.getiTari()) + "," + String.format(Locale.getDefault(), "%d", viForPago ) + "," +String.format(Locale.getDefault(), "%.2f", oPedImpCab.getdDtoQto() ).replace(",",".") ;

                    sql = sql +",'"+  lcTR +"','"+  lcPV +"',";
                    sql = sql + 0 + "," +String.format(Locale.getDefault(), "%d", oPedImpCab.getiTipoFac()) + "," + String.format(Locale.getDefault(), "%d", piRutaRep ) + ","+String.format(Locale.getDefault(), "%d", piRutaMov) + ",";
                    sql = sql + "'" +EscapaComillas(oPedImpCab.getcFSigla())+ "','"+ EscapaComillas(oPedImpCab.getcFDom()) + "','";

                    sql = sql + EscapaComillas(oPedImpCab.getcFNum()) + "','" + EscapaComillas(oPedImpCab.getcFCodPo()) + "','" + EscapaComillas(oPedImpCab.getcFPob()) + "','" + EscapaComillas(oPedImpCab.getcFPed()) + "','" + EscapaComillas(oPedImpCab.getcFProv())+ "'";
                    sql = sql + "," + String.format(Locale.getDefault(), "%d", oPedImpCab.getiIvaProm() ) + "," + String.format(Locale.getDefault(), "%d", oPedImpCab.getiTipoCli() ) + "," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +  "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") ;
                    sql = sql +  ",'" + vcFac+"'," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +"," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaGF()) + "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag1() ) + "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag2() ) +  "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag3() );
                    sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'"+ EscapaComillas(oPedImpCab.getcProveedor()) +"','','','','" + pcHora + "','"+ today + "'";
                    sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'"+ oPedImpCab.getcTipoPV()  +"','"+ oPedImpCab.getcTipoTR() +"'";
                    sql = sql + ",'','','" + lcSubv +"',";

                    sql = sql + "'0','',"+ String.format(Locale.getDefault(), "%.6f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.6f", 0.0).replace(",",".") + ",";
                    sql = sql + "'0','0',"+ String.format(Locale.getDefault(), "%04d", piPIEje ) + ",'" + pcPISerie + "',"+ String.format(Locale.getDefault(), "%d", piPICentro ) + "," + String.format(Locale.getDefault(), "%f", pdPINumero ).replace(",",".") + ",'" + pcPIPedido + "',"  + piPITermi + ", '',";
                    sql = sql + String.format(Locale.getDefault(), "%.2f", oPedImpCab.getdDtoMer()).replace(",",".") + ",'"+  vcClasesCli +"',";
                    sql = sql + 0.0F + "," + 0.0F + "," + 0.0F + "," + 0.0F  + "," + 0.0F + "," + 0.0F;
                    sql = sql + "," + 0.0F + ",'"+ "" + "','"+ "" + "' )";

                    db.execSQL(sql);

                } catch (SQLException ex) {
                    Aviso("", ex.getMessage());
                    etCliente.requestFocus();
                    return false;
                }

                return true;
            }

            // encabezado de pedido
            oRegimen = gestorCLISER.leeRegimen( oCliente.getRegimen() );
            if (oRegimen == null) {
                Aviso("", "Regimen fiscal no encontrado");
                etCliente.requestFocus();
                return false;
            }

            vdFinan = oCliente.getFinan();

            // Boolean/entero
            vcDos = "0";
            if (chkDOS.getVisibility() == View.VISIBLE)
                if (chkDOS.isChecked()) {
                    vdFinan = oCliente.getFinanDos();
                    vcDos = "1";
                }

            try {
                pcShPedido= "";
                pcShSerie = lcSerie;
                piShCentro = oAgente.getCentro();
                pcShTipoDoc= lcTipDoc;
                pcShDocDoc = vcTipoFac;

                if( etFechaSum.getVisibility() == View.VISIBLE) {
                    vcFRFrec = etFechaSum.getText().toString();
                } else
                    vcFRFrec = "";

                vcClasesCli = gestorCLI.ClasesCliString( gestorCLI.ClasesCliente( lcCodigo , viSerie ));
                gestorPEDCAB.LimpiaBlanco();

                vcCodigoFactura = String.format(Locale.getDefault(), "%d", gestorPEDCAB.siguienteID());

                /** Salvar el Pedido */

                String sql = "INSERT INTO PedidosCab("+
                        "fiPedCab_Ind, fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos,"+
                        "fcDocDoc, fcTipoDoc, fcCliente, fiDE, fcFecha , fcFechaSum, fcNomFis, fcNomCom, fcTacto, fcNIF,"+
                        " fdBasesIVA, fdCuotasIVA, fdCuotasREQ, fcFacLog, fdLogCPeso, fdLogCVolumen, fdLogCImporte, fdLogImporte, fiLogIva,"+
                        " fdFinPorce, fdFinImp, fiFinIVA, fdFinPorIva, fdFinCiva, fdBasesRET, fdPorRET, fdImpRET, fdFianza,"+
                        " fiAlma, fiAge, fiVen, fiCanal, fiEstab, fiAgencia, fiFide, fcFacTipologia, fiRegFis, fiRegFisTivaCli, fcRegFisReq,"+
                        " fdRegFisRete, fiRegFisBasRete, fiTari, fiForPago, fdDtoQto, fcTR, fcPV, fiSecc,"+
                        " fiTipoFac, fiRutRepa, fiRutMov, fcFSigla, fcFDom, fcFNum, fcFCodPo, fcFPob, fcFPed, fcFProv, fiIvaProm, fiTipoCli,"+
                        " fdPagado, fdEfec, fcGesFac, fdGesFacImp, fiIvaGesfac, fiDia1, fiDia2, fiDia3,"+
                        " fdBruto, fdPVBases, fcProveedor, fcFormaNum, fcAlbaranNE, fcPedidoNE, fcHoraMov, fcFechaMov,"+
                        " fdFinPorReq, fdFinCReq, fcTipoPV, fcTipoTR, fcQuin, fcHR, fcSubv, fcComodin, fcObs, fdFRLatEnt, fdFRLonEnt, fcFacRepYaServida, fcFacPenTRZ,"+
                        " fcFechaNE, fdDtoMer,fcClasesCli, fdFacAppsMovil , fdFacTarjeta , fdFacTalon ,fdFacPagare , fdFacTransferencia , fdFacPicos ,fdFacOtros , fcFacPagareNum , fcFacPagaeVto ) " +
                        "VALUES ("+
                        vcCodigoFactura +",'',"+ String.format(Locale.getDefault(), "%04d", oGeneral.getEje() ) +  ",'"+ lcSerie +"',"+String.format(Locale.getDefault(), "%d", oAgente.getCentro() )+  ","+pcShEmisor +","+ String.format(Locale.getDefault(), "%f", 0.0).replace(",",".") +  ",";

                sql = sql +"'" +  vcDos +"','"+ vcTipoFac +"','"+lcTipDoc+"','"+ lcCodigo+"',"+String.format(Locale.getDefault(), "%03d", viSerie ) + ",'"+ EscapaComillas(etFecha.getText().toString()) +"','"+ EscapaComillas(vcFRFrec) +"','"+ EscapaComillas(oCliente.getNomFis()) +"','"+ EscapaComillas(oCliente.getNomCom()) +"','"+ EscapaComillas(oCliente.getPersona()) +"','"+ EscapaComillas(oCliente.getCif())  +"',";

                sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  ",'" + vcLogi +"',";
                sql = sql + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.3f", 0.0) .replace(",",".")+ "," + String.format(Locale.getDefault(), "%.3f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") +  "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaLog()) + ",";
                sql = sql + String.format(Locale.getDefault(), "%.2f", vdFinan, 2).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaFin())+ "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                sql = sql + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",";

                sql = sql + pcShEmisor + ",";
                sql = sql + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + "," + String.format(Locale.getDefault(), "%d", oGeneral.getVen()) + "," + String.format(Locale.getDefault(), "%d", oCliente.getCanal()) + ",";
                sql = sql + String.format(Locale.getDefault(), "%d", oCliente.getEstab()) + "," + String.format(Locale.getDefault(), "%d", oCliente.getAgencia()) +"," +String.format(Locale.getDefault(), "%d", oCliente.getFideliza()) + ",'"+ EscapaComillas(oCliente.getTipologia()) +"',";
                sql = sql + String.format(Locale.getDefault(), "%d",  oCliente.getRegimen()) + "," + Integer.parseInt( oRegimen.getTipIva() ) + ",'" ;
                sql = sql + oRegimen.getReca()+ "'," + String.format(Locale.getDefault(), "%.2f", oRegimen.getRet() ).replace(",",".") + "," + "0,";
                sql = sql +  String.format(Locale.getDefault(), "%d", oCliente.getTarifa()) + "," + String.format(Locale.getDefault(), "%d", viForPago ) + "," +String.format(Locale.getDefault(), "%.2f", vdDtoQto).replace(",",".") ;

                sql = sql +",'"+  lcTR +"','"+  lcPV +"',";
                sql = sql + 0 + "," + String.format(Locale.getDefault(), "%d", oCliente.getTipoFac()) + "," + String.format(Locale.getDefault(), "%d", piRutaRep ) + ","+String.format(Locale.getDefault(), "%d", piRutaMov) + ",";
                sql = sql + "'" +EscapaComillas(oCliente.getSigla())+ "','"+ EscapaComillas(oCliente.getDomicilio()) + "','";

                sql = sql + EscapaComillas(oCliente.getNumero()) + "','" + EscapaComillas(oCliente.getCodPos()) + "','" + EscapaComillas(oCliente.getPoblacion()) + "','" + EscapaComillas(oCliente.getPedania()) + "','" + EscapaComillas(oCliente.getProvincia())+ "'";
                sql = sql + "," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaProm() ) + "," + String.format(Locale.getDefault(), "%d", oCliente.getTipoCli() ) + "," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +  "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") ;
                sql = sql +  ",'" + vcFac+"'," + String.format(Locale.getDefault(), "%.2f", 0.0 ).replace(",",".") +"," + String.format(Locale.getDefault(), "%d", oGeneral.getTivaGF()) + "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag1() ) + "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag2() ) +  "," + String.format(Locale.getDefault(), "%d", oCliente.getDiaPag3() );
                sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'"+ EscapaComillas(pcProvNota) +"','','','','" + pcHora + "','"+ today + "'";
                sql = sql + "," + String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ","+ String.format(Locale.getDefault(), "%.2f", 0.0).replace(",",".") + ",'"+ vcForpa +"','"+ vcWeek +"'";
                sql = sql + ",'','','" + lcSubv +"','0',";
                sql = sql + "'',"+ String.format(Locale.getDefault(), "%.6f", 0.0).replace(",",".") + "," + String.format(Locale.getDefault(), "%.6f", 0.0).replace(",",".") + ",";
                sql = sql + "'0','0','',"+ String.format(Locale.getDefault(), "%.2f", oCliente.getdCliDtoMer()).replace(",",".") + ",'"+  vcClasesCli +"',";
                sql = sql + 0.0F + "," + 0.0F + "," + 0.0F + "," + 0.0F  + "," + 0.0F + "," + 0.0F;
                sql = sql + "," + 0.0F + ",'"+ "" + "','"+ "" + "')";


                db.execSQL(sql);

            } catch (SQLException ex) {
                Aviso("", ex.getMessage());
                etCliente.requestFocus();
                return false;
            }

            return true;

        } catch (Exception ex) {
            Toast toast = Toast.makeText(getActivity(), "ValidaPedidoIII() " + ex.getMessage(), Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
    }
}
