package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorSerie;
import quaritix.bbdd.GestorTmpCalOfe;
import quaritix.bbdd.GestorTmpCalProm;
import quaritix.bbdd.GestorTmpImp;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.bbdd.GestorTmpNew;
import quaritix.bbdd.GestorTmpSel;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TabGesFac;
import quaritix.beans.TabLogi;
import quaritix.beans.TmpIvas;

/**
 * Computes order totals into the TmpIvas table: BaseTOTAL accumulates line bases per VAT type,
 * then BaseTOTALT adds discounts, logistics, fees, VAT and financing.
 */
public class FrmTotales extends Activity {
    private General oGeneral;
    private Agente oAgente;
    private TmpIvas oTmpIvas;
    private TabGesFac oTabGesFac;
    private TabLogi oTabLogi;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private String pcDos;
    private PedidosCab oPedidosCab;
    private int piShEjer;
    private String pcShSerie;
    private int piShCentro;
    private String pcShEmisor;
    private float pdShNumero;
    private int piDeciLin;
    private int piTivCli;
    private String pcTipoTRZ;
    private String pcShPedido;
    private float pdTOTALBases;
    private float pdTOTALREGA = 0;

    private float pdPieFianza = 0;
    private float pdPieLogi,pdPieLogPes=0,pdPieLogVol = 0, pdPieLogImp = 0;
    private int piPieLogTiva;
    private float pdPieGesFac;
    private int piPieGesTiva;
    private float pdFinan;
    private float pdPivaFin,pdCIVAFin;
    private float pdPreqFin,pdCREQFin;
    private float pdTamU,pdTamC;

    private GestorOfertas gestorOFERTA;private GestorTmpCalOfe gestorTMPOF;private GestorTmpCalProm gestorTMPROM;
    private GestorPromExt gestorPROMEXT;
    private GestorSerie gestorSERIE;
    private GestorCliente gestorCLI;
    private GestorNECli gestorNECLI;
    private GestorEntrega gestorENT;
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private GestorPedCAB gestorPEDCAB;
    private GestorResiduos gestorTR;
    private GestorPedLIN gestorPEDLIN;
    private GestorArt gestorART;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorTmpImp gestorIMP;
    private GestorTmpNew gestorTmpNew;
    private GestorTmpSel gestorTmpSel;
    private GestorPedLinTRZ gestorPEDLINTRZ;

    // Returns the number of rows of the query, or -1 on error
    public int ExecuteScalar(String sq){
        int iNumReg = 0;
        Cursor recordScalar = db.rawQuery(sq, null);
        try
        {
            // Rows are counted by walking the cursor, so cost grows with the result size.
            if (recordScalar.moveToFirst()) {
                do {
                    iNumReg = iNumReg + 1;
                } while (recordScalar.moveToNext()) ;
            }
            recordScalar.close();
        }
        catch (Exception ex){
            recordScalar.close();
            return -1;
        }

        return iNumReg;
    }
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorART = new GestorArt(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorTMPOF = new GestorTmpCalOfe(db);
            gestorTMPROM = new GestorTmpCalProm(db);
            gestorTR = new GestorResiduos(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorTMPIVAS = new GestorTmpIvas(db);
            gestorSERIE = new GestorSerie(db);
            gestorIMP = new GestorTmpImp(db);
            gestorCLI = new GestorCliente(db);
            gestorNECLI = new GestorNECli(db);
            gestorENT = new GestorEntrega(db);
            gestorTmpNew = new GestorTmpNew(db);
            gestorTmpSel = new GestorTmpSel(db);
            gestorPEDLINTRZ = new GestorPedLinTRZ(db);
        } catch (Exception err) {
            // A failed constructor leaves it and every later gestor null.
            Toast.makeText(getApplicationContext(), "" + err, Toast.LENGTH_SHORT).show();
        }
    }
    public boolean AbrirBD()
    {
        try{
            // Must run before CargaGestores, since every gestor is built on db.
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return  true;
        }
        catch(Exception e){
            Toast.makeText(FrmTotales.this,e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            // getFun must be at least 13 characters; a shorter value throws, and this method
            // returns false.
            pcTipoTRZ = oGeneral.getFun().substring(12,13);
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oAgente != null)return true; else return false;
    }

    private boolean leePedido(String pcPedido, int piEjer, String pcSerie, int piCentro, int piTer, float pdNumero) {
        try {
            oPedidosCab = gestorPEDCAB.leePedido(pcPedido, piEjer, pcSerie, piCentro, piTer, pdNumero);
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        if (oPedidosCab != null)return true; else return false;
    }

    private void fxTamC(String tSerie, float tTamU, float tTamC, float tTamR) {
        pdTamU = tTamU;
        if (pdTamU <= 0) pdTamU = 1;

        // A zero divisor, or serie "2", is replaced by 1 to avoid dividing by zero; e.g. 12 / 4
        // gives pdTamC 3.
        if (tTamC == 0 || tSerie.trim().equals("2")) tTamC = 1;
        pdTamC = pdTamU / tTamC;
        if (pdTamC <= 0) pdTamC = 1;

        // Serie "2" always ends with both sizes at 1.
        if (tSerie.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }

    private void BaseTOTAL() {

        int iTipoIVA;
        float pdTmpSubBA;
        float pdTmpBaDBA;float pdTmpVerVA;
        float pdTmpTERVA;float pdTmpTERBA;

        // piTivCli = -1 means no customer-specific VAT type; it stays -1 if the block below fails
        // before IniIVAS returns.
        pdPieFianza=0;pdPieLogPes=0;pdPieLogVol = 0;pdPieLogImp = 0;piTivCli=-1;
        try {
            String pSQL = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(0f, 0) +
                    " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(pSQL);

            gestorTMPIVAS.Acerado();
            piTivCli=gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(),oPedidosCab.getRegFis());
        }
        catch (Exception err) {
            // Errors here are reported but the line scan still runs.
            AvisoSale("ERROR (BaseTOTAL(1))",err.getMessage(),"");
        }
        try{
            // The column order here fixes every record.getX index below, e.g. 46 is fcArticulo and
            // 47 is fiPress.
            String pSQL = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, " +
                    "fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, " +
                    "fcEnvAlmCod, fiEnvAlmPrs, " +
                    "fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, fdEnvComCan, " +
                    "fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress" +
                    " FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = '" + pcShPedido + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = '" + pcShSerie + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0'" +
                    " ORDER BY fiLinea, fiSublinea ";

            Cursor record = db.rawQuery(pSQL, null);
            if (record.moveToFirst()) {
                do {
                    if (record.getString(0).trim().equals("0")) {
                        // Only articles with fcArtGrefu = "1" are totalled. A failed lookup
                        // returns -1, which passes this test like a match.
                        if (ExecuteScalar("SELECT fcArtGrefu FROM Articulos WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(record.getString(46),15) + "' AND Articulos.fiArtPrese = " + record.getInt(47) + " AND Articulos.fcArtGrefu = '1'") != 0) {


                            float pdImpArt1 = 0;
                            // Example: 3 units at 2.50 give 7.50; a "%" discount of 10 takes 0.75,
                            // while any other fcTDto takes a per-unit amount, so 0.50 × 3 takes
                            // 1.50.
                            float pdImpArt = record.getFloat(1) * record.getFloat(2);
                            float pdBase = MdShared.Redondea(pdImpArt, piDeciLin);

                            if (record.getFloat(3) != 0) {
                                if (record.getString(4).trim().equals("%")) {
                                    pdImpArt1 = pdBase * record.getFloat(3) / 100;
                                } else {
                                    pdImpArt1 = record.getFloat(3) * record.getFloat(1);
                                }
                            }

                            pdBase = MdShared.Redondea(pdBase - pdImpArt1, piDeciLin);



                            int iTiv = record.getInt(5);
                            // When pcDos is "1" and the second GesDOS character is "0", the line
                            // goes to VAT type 0 whatever fiTIVA holds.
                            if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                                iTiv = 0;
                            }

                            // With no TmpIvas row for this type, the line is booked under type 0
                            // and row 0 is re-read; if that read also returns null, the next line
                            // throws and the remaining order lines are not accumulated.
                            oTmpIvas = gestorTMPIVAS.LeeTmpIvas(iTiv);
                            if (oTmpIvas != null) {
                                iTipoIVA = iTiv;
                                pdTmpSubBA = oTmpIvas.getSub();
                                pdTmpBaDBA = oTmpIvas.getBaD();
                                pdTmpTERBA = oTmpIvas.getBasPV();
                                pdTmpVerVA = oTmpIvas.getBasTR();
                                pdTmpTERVA = oTmpIvas.getBasProm();

                            } else {
                                iTipoIVA = 0;
                                pdTmpTERVA = 0;
                                pdTmpVerVA = 0;
                                pdTmpBaDBA = 0;
                                pdTmpTERBA = 0;
                                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
                            }
                            // Every value sent to Acumula is the stored total plus this line's
                            // share, so each TmpIvas row carries a running sum.
                            pdTmpSubBA = oTmpIvas.getSub()+pdBase;

                            if (record.getString(6).trim().equals("1"))
                                pdTmpBaDBA = oTmpIvas.getBaD()+pdBase;

                            // fdIPV × quantity (0.10 × 3 = 0.30) goes into BasPV. With Verde "2"
                            // it is also taken back out of Sub, and out of BaD for non-fcFia
                            // lines.
                            if (!oGeneral.getVerde().trim().equals("0")) {
                                if (oPedidosCab.getPV().trim().equals("1")) {
                                    float FreVer = MdShared.Redondea(record.getFloat(7) * record.getFloat(1), piDeciLin);
                                    pdTmpTERBA = oTmpIvas.getBasPV()+FreVer;
                                    if (oGeneral.getVerde().trim().equals("2")) {
                                        pdTmpSubBA = pdTmpSubBA-FreVer;
                                        if (record.getString(6).trim().equals("1") && record.getString(8).trim().equals("0"))
                                            pdTmpBaDBA = pdTmpBaDBA-FreVer;
                                    }
                                }
                            }
                            if (!oGeneral.getResiduos().trim().equals("0")) {
                                if (record.getInt(9) != 0 && oPedidosCab.getTR().trim().equals("1")) {
                                    float pdBasTERService = 0;
                                    if (record.getInt(9) == 1) {
                                        if (oGeneral.getResiduos().trim().equals("1"))
                                            pdBasTERService = MdShared.Redondea(pdBase * record.getFloat(10) / 100, 2);
                                        else
                                            pdBasTERService = MdShared.Redondea(pdBase - (pdBase / ((100 + record.getFloat(10)) / 100)),2);

                                    } else {
                                        // Any fiTR other than 1 is a per-unit amount (fdITR ×
                                        // quantity), rounded to piDeciLin rather than 2 decimals.
                                        pdBasTERService = MdShared.Redondea(record.getFloat(10) * record.getFloat(1),piDeciLin);
                                    }

                                    pdTmpVerVA = oTmpIvas.getBasTR()+pdBasTERService;

                                    if (oGeneral.getResiduos().trim().equals("2") ) {
                                        pdTmpSubBA = pdTmpSubBA-pdBasTERService;

                                        if (record.getString(6).trim().equals("1") && record.getString(8).trim().equals("0"))
                                            pdTmpBaDBA = pdTmpBaDBA-pdBasTERService;

                                    }
                                }
                            }

                            // Only zero-priced lines add tariff price × quantity to BasProm.
                            if (oPedidosCab.getIvaProm() != 0) {
                                if (record.getFloat(2) == 0)
                                    pdTmpTERVA = oTmpIvas.getBasProm()+MdShared.Redondea(record.getFloat(11) * record.getFloat(1),2);
                            }


                            // fcFia lines stay in Sub and are also summed here, so pdPieFianza
                            // later adds to the financing base and the grand total.
                            if (record.getString(8).trim().equals("1"))
                                pdPieFianza = pdPieFianza+pdBase;

                            if (oPedidosCab.getFacLog().trim().equals("1")) {
                                // Article type "2" uses the consumption weight and volume per
                                // unit; other lines use the first non-zero of the alm, log and com
                                // quantities with that level's weight and volume, then fdCANCsm.
                                if (record.getString(12).trim().equals("2")) {
                                    pdPieLogPes = pdPieLogPes+(record.getFloat(13) * record.getFloat(1));
                                    pdPieLogVol = pdPieLogVol+(record.getFloat(14) * record.getFloat(1));
                                    pdPieLogImp = pdPieLogImp+pdBase;
                                } else {
                                    if (record.getFloat(15) != 0) {
                                        pdPieLogPes = pdPieLogPes+record.getFloat(15) * record.getFloat(16);
                                        pdPieLogVol = pdPieLogVol+record.getFloat(15) * record.getFloat(17);
                                    } else if (record.getFloat(18) != 0) {
                                        pdPieLogPes = pdPieLogPes+record.getFloat(18) * record.getFloat(19);
                                        pdPieLogVol = pdPieLogVol +record.getFloat(18) * record.getFloat(20);
                                    } else if (record.getFloat(21) != 0) {
                                        pdPieLogPes = pdPieLogPes+record.getFloat(21) * record.getFloat(22);
                                        pdPieLogVol = pdPieLogVol+record.getFloat(21) * record.getFloat(23);
                                    } else {
                                        pdPieLogPes = pdPieLogPes+record.getFloat(24) * record.getFloat(13);
                                        pdPieLogVol = pdPieLogVol+record.getFloat(24) * record.getFloat(14);
                                    }
                                    pdPieLogImp = pdPieLogImp+pdBase;
                                }
                            }
                            gestorTMPIVAS.Acumula(iTipoIVA, pdTmpSubBA,pdTmpBaDBA,pdTmpTERBA,pdTmpVerVA,pdTmpTERVA);
                        }
                    }
                } while (record.moveToNext());
            }
            record.close();
        }catch (Exception ex){AvisoSale("ERROR (BaseTOTAL(2))",ex.getMessage(),"");  }
    }

    private void BaseTOTALT() {
        float pdBaseTmpIva = 0;
        float pdTmpSubVA;float pdTmpFreVA = 0;
        float pdTmpBaDVA;
        float pdTmpReqVA;
        float pdTmpValorI;float pdSubTmpIva;

        try{
            String pSQLcur ;
            Cursor cursorTiva;
            pSQLcur = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
            cursorTiva = db.rawQuery(pSQLcur, null);

            float pdTTOFin = 0,pdBaseF=0;
            if (cursorTiva.moveToFirst()) {
                do {
                    pdSubTmpIva=cursorTiva.getFloat(1);
                    pdTmpValorI=0;
                    // Adds DtoQto percent of BaD to Sub: BaD 200 with DtoQto 5 adds 10.00.
                    if (oPedidosCab.getDtoQto() != 0) {
                        pdTmpValorI = MdShared.Redondea(cursorTiva.getFloat(2) * oPedidosCab.getDtoQto() / 100,2);
                        pdSubTmpIva = cursorTiva.getFloat(1)+pdTmpValorI;
                    }

                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2"))
                        pdSubTmpIva = pdSubTmpIva+cursorTiva.getFloat(3);

                    // BasTR is always added, while BasPV is added only when Verde is "1" or "2".
                    pdSubTmpIva = pdSubTmpIva+cursorTiva.getFloat(4);

                    pdTTOFin = pdTTOFin+pdSubTmpIva;

                    gestorTMPIVAS.AcumulaI(cursorTiva.getInt(0), pdTmpValorI, pdSubTmpIva);

                }while (cursorTiva.moveToNext());
            }
            else
                pdTTOFin = 0;

            cursorTiva.close();

            if (oPedidosCab.getFacLog().trim().equals("1")) {
                // With the fourth Plus character "0" and no goods total, no logistics charge is
                // made; with oTabLogi null the previous pdPieLogi is kept.
                if (oGeneral.getPlus().substring(3,4).trim().equals("0") && pdTTOFin== 0) {
                    pdPieLogi = 0;
                    piPieLogTiva = 0;
                } else {
                    if (oTabLogi != null ) {
                        pdPieLogi = CalcuLogi();

                        piPieLogTiva = oGeneral.getTivaLog();

                        // The customer VAT type overrides the general one, and the DOS rule below
                        // runs last, so type 0 wins over both.
                        if (piTivCli != -1) piPieLogTiva = piTivCli;

                        if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1,2).trim().equals("0"))
                            piPieLogTiva = 0;

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                        pdBaseTmpIva= oTmpIvas.getBas()+pdPieLogi;

                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, pdBaseTmpIva);

                        // Logistics is added before CalGes so the management fee is computed on
                        // goods plus logistics.
                        pdTTOFin = pdTTOFin+pdPieLogi;

                    }
                }
            }
            // Documents whose DocDoc is "Pedido" never carry the management fee.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")){
                if (oPedidosCab.getGesFac().trim().equals("1")){
                    if (oTabGesFac != null){
                        pdPieGesFac = CalGes(pdTTOFin);
                        piPieGesTiva = oGeneral.getTivaGF();

                        if (piTivCli != -1) piPieGesTiva = piTivCli;

                        if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(2,3).equals("0"))
                            piPieGesTiva = 0;

                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        pdBaseTmpIva= oTmpIvas.getBas()+pdPieGesFac;
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, pdBaseTmpIva);
                    }
                }
            }
            pdTOTALBases = 0;
            pSQLcur = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";
            cursorTiva = db.rawQuery(pSQLcur, null);
            if (cursorTiva.moveToFirst()) {
                float pdTmpBAR = 0,pdTmpEBAR = 0,pdTmpSIVA = 0,pdSI_REQ = 0;
                float pdTmpIVAR = 0,pdOV = 0,pdS_OV = 0;
                do {
                    // Type 0 rows get no VAT figures but still add their base to both totals.
                    if (cursorTiva.getInt(0) != 0) {
                        pdTmpBaDVA = MdShared.Redondea(cursorTiva.getFloat(1), 2);
                        pdTmpReqVA = MdShared.Redondea(cursorTiva.getFloat(3), 2);
                        pdTmpSubVA = MdShared.Redondea(cursorTiva.getFloat(2), 2);
                        // Despite the variable names, this is the row's base (fdTmpBas) times its
                        // VAT rate (fdTmpIva): base 100.00 at 21 gives 21.00.
                        pdTmpFreVA = MdShared.Redondea((pdTmpBaDVA * pdTmpSubVA / 100), 2);

                        if (pdTmpReqVA != 0) {
                            // With TivaProm 2 the VAT on fdTmpBasProm joins the row's VAT; with 1
                            // it is kept apart in pdTmpSIVA and never reaches pdBaseF.
                            if (oGeneral.getTivaProm() == 2) {
                                pdTmpFreVA = pdTmpFreVA + MdShared.Redondea((pdTmpReqVA * pdTmpSubVA / 100), 2);
                            }
                            if (oGeneral.getTivaProm() == 1) {
                                pdTmpSIVA = MdShared.Redondea((pdTmpReqVA * pdTmpSubVA / 100), 2);
                            }
                        }

                        pdTmpBAR = MdShared.Redondea(cursorTiva.getFloat(4) * cursorTiva.getFloat(2) / 100, 2);
                        pdTmpEBAR = MdShared.Redondea(cursorTiva.getFloat(5) * cursorTiva.getFloat(2) / 100, 2);

                        // The surcharge (fdTmpReq) is computed only when RegFisReq is "1".
                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            pdTmpIVAR = MdShared.Redondea(cursorTiva.getFloat(1) * cursorTiva.getFloat(6) / 100, 2);

                            if (cursorTiva.getFloat(3) != 0) {
                                if (oGeneral.getTivaProm() == 2) {
                                    pdTmpIVAR = pdTmpIVAR + MdShared.Redondea(cursorTiva.getFloat(3) * cursorTiva.getFloat(6) / 100, 2);
                                }

                                if (oGeneral.getTivaProm() == 1)
                                    pdOV = MdShared.Redondea(cursorTiva.getFloat(3) * cursorTiva.getFloat(6) / 100, 2);
                            }
                            pdS_OV = MdShared.Redondea(cursorTiva.getFloat(4) * cursorTiva.getFloat(6) / 100, 2);
                            pdSI_REQ = MdShared.Redondea(cursorTiva.getFloat(5) * cursorTiva.getFloat(6) / 100, 2);
                        }

                        gestorTMPIVAS.AcumulaIVAS(cursorTiva.getInt(0), pdTmpFreVA, pdTmpSIVA, pdTmpBAR, pdTmpEBAR, pdTmpIVAR, pdOV, pdS_OV, pdSI_REQ);
                    }
                    // pdBaseF holds bases plus VAT plus surcharge, while pdTOTALBases holds bases
                    // only.
                    pdBaseF = pdBaseF+cursorTiva.getFloat(1)+pdTmpFreVA+pdTmpIVAR;
                    pdTOTALBases = pdTOTALBases+cursorTiva.getFloat(1);

                }while (cursorTiva.moveToNext());
            }
            cursorTiva.close();

            float pdBaseF1 = pdBaseF+pdPieFianza;

            // Example: 121.00 plus 10.00 fianza at FinPorce 2 gives 2.62. When FinPorce is 0,
            // pdFinan keeps the value it already held.
            if (oPedidosCab.getFinPorce() != 0)
                pdFinan = MdShared.Redondea(oPedidosCab.getFinPorce() * (pdBaseF+pdPieFianza) / 100, 2);

            if (pdFinan < 0) pdFinan = 0;

            if (pdFinan != 0) {
                if (oPedidosCab.getFinIVA() != 0) {
                    oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                    pdPivaFin = oTmpIvas.getIVA();
                    // The VAT rate comes from the FinIVA type's row: 2.62 at 21 gives 0.55.
                    pdCIVAFin = MdShared.Redondea(pdFinan * oTmpIvas.getIVA() / 100, 2);

                    if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                        pdPreqFin = oTmpIvas.getREQ();
                        if (pdPreqFin != 0)
                            pdCREQFin = MdShared.Redondea(pdFinan * oTmpIvas.getREQ() / 100, 2);
                    }
                }

            }

            // Grand total: bases, their VAT and surcharge, fianza, financing and the financing's
            // VAT and surcharge, rounded to 2 decimals.
            pdTOTALREGA = MdShared.Redondea(pdBaseF1 + pdFinan + pdCIVAFin + pdCREQFin, 2);

        }catch (Exception ex){ AvisoSale("ERROR (fxOrdenaT)",ex.getMessage(),"");  }
    }
}
