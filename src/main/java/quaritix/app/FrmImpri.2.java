package quaritix.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import quaritix.bbdd.GestorPedIVA;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.NEClientes;
import quaritix.beans.PedidosCab;

/**
 * This Activity builds the print data for a sales document and sends it over Bluetooth. The
 * printer model comes from oAgente.getImpresora(): 1, 2, 3 (Dravalor) or 4 (Epson). PDF and WhatsApp
 * output follow the printer-1 loading path.
 */
public class FrmImpri extends Activity implements ReceiveListener {

    private static int piCentro;
    private static int piEjer;
    private static float pdNumero;
    private static String pcSerie;
    private static String pcPedido;
    private static String pcEmisor;
    /**
     * A paired device is chosen when its name contains any of these entries, and the first bonded
     * device that matches is the one used. Separately, "K419_6688" sets plK419 and "SW_" sets
     * plDravalorGrande; findBT checks both against the device name on their own, so moving entries
     * within the array does not change those flags.
     */
    private static String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer",
            "MOVILGES RV003141", "PANBT260-V2", "PANBT260", "PANBT", "TM-P20", "SW_", "K419_6688"};
    private String pcCli;

    /**
     * This delay is passed to Retardo before each Bluetooth step in findBT and openBT.
     * piRetardoBTli is loaded alongside it.
     */
    private Integer piRetardoBT;
    private Integer piRetardoBTli;

    private GestorTmpImp gestorIMP;
    private GestorPedIVA gesPedIVA;

    private Agente oAgente;
    private Cliente oCliente;
    private General oGeneral;
    private NEClientes oNECli;
    private PedidosCab oPedCab;

    private String pcShLicencia;
    private String pcTipoTRZ;
    private float pdDtoG;
    private float pdTOTAL;
    private int piDE;
    private boolean plPropios;
    private TextView tvPedido;
    private TextView tvTitu;

    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private String pcFValorada = "1";
    private String pcDos = "0";
    private String pcDocuCAB = "";
    private String pcTipoDoc = "";
    private boolean plSWFR = false;

    private boolean plResul = false;
    private int iImpresora = 0;
    private boolean plFind = false;
    private boolean plOpen = false;

    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;

    private BluetoothPort bluetoothPort;

    OutputStream mmOutputStream;
    InputStream mmInputStream;
    private Thread hThread;

    private boolean plK419 = false;
    private boolean plDravalorGrande = false;
    private boolean plPDF = false;
    private boolean plAlbaranCIR = false;
    private boolean plPrimeracopia = false;
    private boolean plWhatsapp = false;

    private Handler handler = null;

    private String pcDirEpson = "";

    /**
     * Carga los retardos configurados para la impresion bluetooth
     * */
    public void CargaRetardoBT() {
        // Keys that are missing from "parametros" give 0, which means no delay.
        SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        piRetardoBT = prefs.getInt("retardobt",0);

        piRetardoBTli = prefs.getInt("retardobtli",0);

        return;
    }

    private void CargaDatos() {

        try {
            String tmpPais;

            // getcVar2() must be at least 43 characters long. A shorter value throws here, and the
            // catch reports "Error cargando Datos".
            tmpPais = oGeneral.getcVar2().substring(42, 43);

            if (tmpPais.equals("1")) {
                pdDtoG = 0;
                DtoGlobal();
            }

            // Each chain loads Cabecera, then Cuerpo, then Pie, and stops at the first failure,
            // reporting the stage that failed. TestOcupa is reached only after all three load.
            // When plAlbaranCIR is set, loading is skipped and TestOcupa runs directly. A printer
            // value outside 1 to 4 without PDF or WhatsApp does nothing.
            if ((oAgente.getImpresora() == 1) || plPDF || plWhatsapp) {

                if (plAlbaranCIR) {
                    TestOcupa();
                } else {
                    if (pcShLicencia.trim().equals("HIE")) {
                        if (CargaCABEEpson()) {

                            if (CargaCUERPOEpson()) {

                                if (CargaPIEEpson()) {

                                    TestOcupa();

                                } else {

                                    AvisoSale("Error cargando Pie", "", "");

                                }

                            } else {

                                AvisoSale("Error cargando Cuerpo", "", "");

                            }

                        } else {

                            AvisoSale("Error cargando Cabecera", "", "");

                        }
                    } else {

                        if (CargaCABE1()) {

                            if (CargaCUERPO1()) {

                                if (CargaPIE1()) {

                                    TestOcupa();

                                } else {

                                    AvisoSale("Error cargando Pie", "", "");

                                }

                            } else {

                                AvisoSale("Error cargando Cuerpo", "", "");

                            }

                        } else {

                            AvisoSale("Error cargando Cabecera", "", "");

                        }
                    }
                }

            } else if ((oAgente.getImpresora() == 2) || (oAgente.getImpresora() == 3)) {

                // findBT sets plDravalorGrande only when printer is 3. Printer 2 therefore keeps its
                // initial false and takes the CargaCABE2 chain.
                if (plDravalorGrande) {
                    if(CargaCABE1()) {

                        if (CargaCUERPO1()) {

                            if (CargaPIE1()) {

                                TestOcupa();

                            } else {

                                AvisoSale("Error cargando Pie", "", "");

                            }

                        } else {

                            AvisoSale("Error cargando Cuerpo", "", "");

                        }

                    } else {

                        AvisoSale("Error cargando Cabecera", "", "");

                    }
                } else {
                    if (CargaCABE2()) {

                        if (CargaCUERPO2()) {

                            if (CargaPIE2()) {

                                TestOcupa();

                            } else {

                                AvisoSale("Error cargando Pie", "", "");

                            }

                        } else {

                            AvisoSale("Error cargando Cuerpo", "", "");

                        }

                    } else {

                        AvisoSale("Error cargando Cabecera", "", "");

                    }
                }

            } else if (oAgente.getImpresora() == 4) {

                if (CargaCABEEpson()) {

                    if (CargaCUERPOEpson()) {

                        if (CargaPIEEpson()) {

                            TestOcupa();

                        } else {

                            AvisoSale("Error cargando Pie", "", "");

                        }

                    } else {

                        AvisoSale("Error cargando Cuerpo", "", "");

                    }

                } else {

                    AvisoSale("Error cargando Cabecera", "", "");

                }
            }

        } catch (Exception e) {

            AvisoSale("Error cargando Datos", "", "");

        }

        return;
    }

    /**
     * Muestra tipo y numero del documento a imprimir y prepara los datos de cabecera y el total
     * */
    private void Pantalla(){
        String docDoc;

        try {
            docDoc = oPedCab.getDocDoc();

            if(oPedCab.getTipoDoc().trim().equals("V")){
                docDoc = docDoc + " Venta";
            } else {
                docDoc = docDoc + " Devolucion";
            }

            tvTitu.setText(docDoc);
            tvPedido.setText(oPedCab.getPedido());

            // getFun() must be at least 13 characters long, otherwise the catch reports "Error
            // cargando documento".
            pcTipoTRZ = oGeneral.getFun().substring(12,13);

            if(oPedCab.getDos().trim().equals("1")){
                pcDos = "1";
            }

            // "NUEVO CLIE" marks a client that is not on file. plSWFR then skips TienePropios and
            // the per-client flags read from getCliSW, so pcFValorada stays "1" for Albaran and
            // Pedido.
            if (oPedCab.getCliente().trim().equals("NUEVO CLIE")) {
                plSWFR=true;
            }

            if ((!plSWFR)) {
                plPropios = TienePropios(pcCli,piDE);
            }

            // POR DOCUMENTO
            if(oPedCab.getDocDoc().trim().equals("Factura")){
                pcFValorada = "1";
                pcDocuCAB = "FAC.VENTA";
                if(oPedCab.getTipoDoc().trim().equals("D"))
                    pcDocuCAB = "FAC.DEVOL";
            }
            if(oPedCab.getDocDoc().trim().equals("Albaran")){
                pcFValorada = "1";
                if (!plSWFR) {
                    // The Albaran flag is read from getCliSW index 10, or index 11 when pcDos is
                    // "1". Pedido uses indexes 12 and 13 in the same way.
                    pcFValorada = oCliente.getCliSW().substring(10,11);
                    if (pcDos.trim().equals("1")) {
                        pcFValorada = oCliente.getCliSW().substring(11,12);
                    }
                }
                pcDocuCAB = "ALB.VENTA";
                if(oPedCab.getTipoDoc().trim().equals("D"))
                    pcDocuCAB = "ALB.DEVOL";
            }
            if(oPedCab.getDocDoc().trim().equals("Nota Entrega")){
                pcFValorada = "0";
                pcFValorada = oNECli.getImpValorada();
                pcDocuCAB = "N.ENTREGA";
                if(oPedCab.getTipoDoc().trim().equals("D"))
                    pcDocuCAB = "N.DEVOLUC";
            }

            // A Pedido with an empty proveedor is a client order. Otherwise it is printed as
            // PED.NOTA and its valued flag comes from oNECli.
            if(oPedCab.getDocDoc().trim().equals("Pedido")){
                if(oPedCab.getProveedor().trim().equals("")) {
                    pcFValorada = "1";
                    if (!plSWFR) {
                        pcFValorada = oCliente.getCliSW().substring(12,13);

                        if ((pcShLicencia.trim().equals("MOR")) && (pcEmisor.trim().equals("99"))){
                            pcFValorada = "1";
                        }

                        // This check runs after the MOR/99 override, so a pcDos of "1" takes
                        // precedence over the forced "1".
                        if (pcDos.trim().equals("1")) {
                            pcFValorada = oCliente.getCliSW().substring(13,14);
                        }
                    }
                    // Every pcDocuCAB value is exactly 9 characters, with trailing spaces where
                    // needed, so a new value should keep that width.
                    pcDocuCAB = "PEDIDO   ";
                    if(oPedCab.getTipoDoc().trim().equals("D"))
                        pcDocuCAB = "PED.DEVOL";

                } else {
                    pcFValorada = "0";
                    pcFValorada = oNECli.getImpValorada();
                    pcDocuCAB = "PED.NOTA ";

                }
            }

            // The total is rounded to 2 decimals right after TOTALIZA, so everything printed uses
            // the rounded figure.
            pdTOTAL = gesPedIVA.TOTALIZA(pcPedido,piEjer,pcSerie,piCentro,StringToInteger(pcEmisor),pdNumero,oPedCab.getdFinImp(),oPedCab.getFinCiva(),oPedCab.getFinCreq(),oPedCab.getFianza());
            pdTOTAL = MdShared.Redondea(pdTOTAL,2);
        } catch (Exception e) {
            AvisoSale("Error cargando documento", "", "");
        }

        return ;
    }

    private void CargaParametros() {

        try {

            // gestorIMP.Acera runs only when plAlbaranCIR is false, in every branch that calls it.
            if (oAgente.getImpresora() == 1) {

                if (pcShLicencia.trim().equals("HIE")) {
                    CargaParamCAB2();
                    CargaParamUSU();
                    CargaParamLIN();
                    if (!plAlbaranCIR) {
                        gestorIMP.Acera();
                    }
                } else {
                    if (!plAlbaranCIR) {
                        CargaParamCAB();
                    }
                    CargaParamUSU();
                    CargaParamLIN();
                    if (!plAlbaranCIR) {
                        gestorIMP.Acera();
                    }
                }

            } else if (((oAgente.getImpresora() != 2) && (oAgente.getImpresora() != 3) && (oAgente.getImpresora() != 4))
                    || (plPDF && plWhatsapp)) {

                if ((oAgente.getImpresora() == 2) || ((oAgente.getImpresora() == 3) && (plPDF || plWhatsapp))) {
                    CargaParamCAB();
                    CargaParamUSU();
                    CargaParamLIN();
                    if (!plAlbaranCIR) {
                        gestorIMP.Acera();
                    }
                }

            } else {

                // plDravalorGrande selects CargaParamCAB for the device whose name contains "SW_" and
                // CargaParamCAB2 for the other Dravalor models.
                if (plDravalorGrande) {
                    if (!plAlbaranCIR) {
                        CargaParamCAB();
                    }
                    CargaParamUSU();
                    CargaParamLIN();
                } else {
                    if (!plAlbaranCIR) {
                        CargaParamCAB2();
                    }
                    CargaParamUSU();
                    CargaParamLIN();
                }

                if (!plAlbaranCIR) {
                    gestorIMP.Acera();
                }

            }

        } catch (Exception e) {
            AvisoSale("Error cargando ParamCABUSULIN","","");
        }

        return;
    }

    private void ImpresionBT() {

        try{
            piERROR_CODE = 0;

            piERROR_CODE = 0;

            pcERROR_MENS = "";

            if(!TestPlof()){
                // findBT and openBT must already have set plFind and plOpen. If either is false,
                // nothing is sent and nothing is shown here; the reason stays in piERROR_CODE and
                // pcERROR_MENS.
                if(plFind && plOpen){
                    // INICIAR LA "RECEPCION" DE DATOS ENVIADOS AL MOVIL DESDE LA IMPRESORA
                    if(oAgente.getImpresora() != 3){
                        beginListenForData();
                    }
                    if(oAgente.getImpresora() == 1){
                        // The "HIE" licence sends through runPrintReceiptSequence even on printer
                        // 1. This matches CargaDatos, which loads Epson-format data for that
                        // licence.
                        if (pcShLicencia.trim().equals("HIE")) {
                            runPrintReceiptSequence();
                        } else if (plAlbaranCIR) {
                            new ImpriALBBT().execute();
                        } else {
                            if (plK419) {
                                new ImprimiendoBT_1().execute();
                            }else{
                                new ImprimiendoBT().execute();
                            }
                        }
                    }else if(oAgente.getImpresora() == 2){
                        new ImprimiendoBT2().execute();
                        // iImpresora records the printer type so copias() relaunches the same
                        // print task for each copy.
                        iImpresora = 2;
                        copias();
                    }else if(oAgente.getImpresora() == 3){ // Dravalor
                        if (plDravalorGrande) {
                            new ImprimiendoBT3_1().execute();
                            iImpresora = 3;
                            copias();
                        } else {
                            new ImprimiendoBT3().execute();
                            iImpresora = 3;
                            copias();
                        }
                    }else if(oAgente.getImpresora() == 4){ // EPSON
                        runPrintReceiptSequence();
                    }
                }
            }else{
                AvisoSale("((((ERROR GRABACION DOCUMENTO )))","Modifique documento","desde Documentos recogidos");
            }

        }catch (Exception e) {
            Toast.makeText(FrmImpri.this, "Error al conectar con la impresora",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The copy count is one digit of oAgente.getCOP(): index 0 for Pedido, 1 for Factura and
     * Albaran, 2 for Nota Entrega. For example, COP "213" gives 2 copies of a Pedido, 1 of a
     * Factura or Albaran, and 3 of a Nota Entrega. A non-digit makes parseInt throw, which ends in
     * "Error en Copias". An empty or unmatched pcTipoDoc gives 0 copies, so the loop is skipped
     * and only the final dialog appears.
     */
    private void copias() {

        try {

            Integer ziCOP = 0;
            String zcCOP = "";

            plPrimeracopia = true;

            if (!pcTipoDoc.equals("")) {

                if(pcTipoDoc.equals("Pedido")){
                    zcCOP = oAgente.getCOP().substring(0,1);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Factura")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Albaran")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Nota Entrega")){
                    zcCOP = oAgente.getCOP().substring(2,3);
                    ziCOP = Integer.parseInt(zcCOP);
                }

            } else {

                ziCOP = 0;

            }

            // piresto starts at the full count and drops by one per pass, so each dialog is told
            // how many copies remain.
            int piresto = ziCOP;
            boolean plsalecopias = false;

            for (int i = 0; i < ziCOP; i++) {

                DialogoCopias("Copias","¿Desea imprimir copia?","",true,true,true,piresto);

                if (plResul == true) {

                    if (iImpresora == 1) {

                        if(plK419){
                            new ImprimiendoBT_1().execute();
                        }else{
                            new ImprimiendoBT().execute();
                        }
                    }

                    if (iImpresora == 2) {
                        new ImprimiendoBT2().execute();
                    }

                    if (iImpresora == 3) {
                        if (plDravalorGrande) {
                            new ImprimiendoBT3_1().execute();
                        } else {
                            new ImprimiendoBT3().execute();
                        }
                    }

                } else {
                    plsalecopias = true;
                    // Setting i to ziCOP ends the loop after this pass. plsalecopias then stops
                    // the final dialog from being shown a second time.
                    i = ziCOP;
                    DialogoAviso("Fin Impresion","¿Impresion correcta?","",true,true,true);
                }

                piresto = piresto - 1;
            }

            if (plsalecopias == false) {
                DialogoAviso("Fin Impresion","¿Impresion correcta?","",true,true,true);
            }

        } catch (Exception e) {
            Toast.makeText(FrmImpri.this,"Error en Copias",Toast.LENGTH_LONG).show();

        }

    }

    private void copias1() {

        try {

            Integer ziCOP = 0;
            String zcCOP = "";

            plPrimeracopia = true;

            if (!pcTipoDoc.equals("")) {

                if(pcTipoDoc.equals("Pedido")){
                    zcCOP = oAgente.getCOP().substring(0,1);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Factura")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Albaran")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Nota Entrega")){
                    zcCOP = oAgente.getCOP().substring(2,3);
                    ziCOP = Integer.parseInt(zcCOP);
                }

            } else {

                ziCOP = 0;

            }

            if (ziCOP > 0) {

                int piresto = ziCOP;
                boolean plsalecopias = false;

                for (int i = 0; i < ziCOP; i++) {

                    DialogoCopias("Copias","¿Desea imprimir copia?","",true,true,true,piresto);

                    if (plResul == true) {

                        // Each copy closes the streams and the socket and then finds and opens the
                        // device again, so every copy is sent over a fresh connection.
                        if (mmOutputStream != null) {
                            mmOutputStream.flush();
                            mmOutputStream.close();
                        }

                        if (mmInputStream != null) {
                            mmInputStream.close();
                        }

                        if (mmSocket != null) {
                            mmSocket.close();
                        }

                        // From here on, every Bluetooth step in this activity runs with no delay,
                        // including later findBT and openBT calls.
                        piRetardoBT = 0;

                        plFind = findBT();

                        if(plFind){

                            plOpen = openBT();

                            if(plOpen){
                                beginListenForData();
                                new ImprimiendoBT().execute();
                            }else{
                                AvisoSale("ERROR IMPRESION", "No puede establecer conexion", "");
                            }

                        }else{
                            AvisoSale("ERROR IMPRESION", "No se encuentra dispositivo", "");
                        }

                    } else {
                        plsalecopias = true;
                        i = ziCOP;
                        // Declining a copy here goes to Salida instead of the "Impresion correcta"
                        // dialog.
                        Salida();
                    }

                    piresto = piresto - 1;
                }

                if (plsalecopias == false) {
                    DialogoAviso("Fin Impresion","¿Impresion correcta?","",true,true,true);
                }

            } else {
                DialogoAviso("Fin Impresion","¿ Impresion correcta?","",true,true,true);
            }

        } catch (Exception e) {
            Toast.makeText(FrmImpri.this,"Error en Copias",Toast.LENGTH_LONG).show();

        }

    }

    private void copiasDravalor() {

        try {

            Integer ziCOP = 0;
            String zcCOP = "";

            plPrimeracopia = true;

            if (!pcTipoDoc.equals("")) {

                if(pcTipoDoc.equals("Pedido")){
                    zcCOP = oAgente.getCOP().substring(0,1);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Factura")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Albaran")){
                    zcCOP = oAgente.getCOP().substring(1,2);
                    ziCOP = Integer.parseInt(zcCOP);
                }

                if(pcTipoDoc.equals("Nota Entrega")){
                    zcCOP = oAgente.getCOP().substring(2,3);
                    ziCOP = Integer.parseInt(zcCOP);
                }

            }

            // Se ofrece una sola copia
            ziCOP = 1;

            int piresto = ziCOP;
            boolean plsalecopias = false;

            for (int i = 0; i < ziCOP; i++) {

                DialogoCopias("Copias","¿Desea imprimir copia?","",true,true,true,piresto);

                if (plResul == true) {

                    if (mmOutputStream != null) {
                        mmOutputStream.flush();
                        mmOutputStream.close();
                    }

                    if (mmInputStream != null) {
                        mmInputStream.close();
                    }

                    if (mmSocket != null) {
                        mmSocket.close();
                    }

                    // Besides the RFCOMM socket, the Dravalor port is also disconnected before
                    // reconnecting.
                    if (bluetoothPort != null) {
                        bluetoothPort.disconnect();
                    }

                    piRetardoBT = 0;

                    plFind = findBT();

                    if(plFind){

                        plOpen = openBT();

                        if(plOpen){
                            beginListenForData();
                            new ImprimiendoBT3_1().execute();
                        }else{
                            AvisoSale("ERROR IMPRESION", "No puede establecer conexion", "");
                        }

                    }else{
                        AvisoSale("ERROR IMPRESION", "No se encuentra dispositivo", "");
                    }
                } else {
                    plsalecopias = true;
                    i = ziCOP;
                    Salida();
                }

                piresto = piresto - 1;
            }

            if (plsalecopias == false) {
                DialogoAviso("Fin Impresion","¿Impresion correcta?","",true,true,true);
            }

        } catch (Exception e) {
            Toast.makeText(FrmImpri.this,"Error en Copias",Toast.LENGTH_LONG).show();
        }

    }

    private boolean findBT() {

        boolean llEncontrado = false;

        try {

            Retardo(piRetardoBT);

            if ((oAgente.getImpresora() == 3)) {
                bluetoothPort = BluetoothPort.getInstance();
            }

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {
                piERROR_CODE = 1;

                pcERROR_MENS = "No bluetooth adapter available";

            } else {

                // startActivityForResult does not wait for the user. The bonded-device list is
                // read right away with whatever state the adapter has at that moment.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBluetooth = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }

                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                        .getBondedDevices();

                Retardo(piRetardoBT);

                // With no bonded devices this returns false and leaves piERROR_CODE unchanged.
                // Code 2 is set only when bonded devices exist but none match. The codes here are
                // 1 (no adapter), 2 (no match), 3 (null, for example a device with no name) and 4
                // (anything else); openBT continues with 5 and 6.
                if (pairedDevices.size() > 0) {

                    for (BluetoothDevice device : pairedDevices) {
                        device.getName();

                        if (!llEncontrado) {

                            for (int i = 0; i < pcTiposBT.length; i++) {

                                Retardo(piRetardoBT);

                                String pcDispositivo = pcTiposBT[i];

                                if (device.getName().indexOf(pcDispositivo) != -1) {
                                    mmDevice = device;

                                    // BluetoothDevice.toString() returns the device's hardware
                                    // address, so this builds "BT:" followed by that address, the
                                    // connection target used for the Epson path.
                                    pcDirEpson = "BT:" + mmDevice + "";

                                    if (device.getName().indexOf("K419_6688") != -1) {
                                        plK419 = true;
                                    } else {
                                        plK419 = false;
                                    }
                                    // For printer 3 the parameters are loaded and the Dravalor port
                                    // is connected as soon as a device matches, before openBT
                                    // runs. CargaParametros comes after plDravalorGrande is set, so
                                    // its branch reflects the device just found.
                                    if ((oAgente.getImpresora() == 3)) {
                                        if (device.getName().indexOf("SW_") != -1) {
                                            plDravalorGrande = true;
                                        } else {
                                            plDravalorGrande = false;
                                        }
                                        CargaParametros();
                                        bluetoothPort.connect(mmDevice);
                                    }
                                    llEncontrado = true;
                                    break;
                                }

                            }

                        }

                    }

                    if (!llEncontrado) {
                        piERROR_CODE = 2;
                        pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
                    }

                    // This thread starts whenever printer is 3 and there is at least one bonded
                    // device, even if none of them matched.
                    if ((oAgente.getImpresora() == 3)) {
                        RequestHandler rh = new RequestHandler();
                        hThread = new Thread(rh);
                        hThread.start();
                    }
                }

            }

        } catch (NullPointerException e) {

            piERROR_CODE = 3;

            pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();

        } catch (Exception e) {

            piERROR_CODE = 4;

            pcERROR_MENS = "Buscando Dispositivo " + e.getMessage();

        }

        return llEncontrado;

    }

    private boolean openBT() {

        try {

            Retardo(piRetardoBT);

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // Standard SerialPortService ID

            // ABRE EL SOCKET
            try {
                // If creation throws, mmSocket keeps its previous value. If that value is null,
                // isConnected throws below and the method returns false with code 5.
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception e) {

            }

            Retardo(piRetardoBT);

            // A socket that is still connected is closed first, so connect() always starts from a
            // closed socket.
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }

            // Connect the device through the socket.
            // This will block
            // until it succeeds or throws an exception
            try {

                mmSocket.connect();

                // ESTABLECER EL FLUJO DE DATOS. ENVIAR Y RECIBIR.
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
            } catch (IOException firstE) {
                try {
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();

                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                } catch (Exception e) {
                    pcERROR_MENS = "Abriendo Dispositivo " + firstE.getMessage();
                    return false;
                }
            }

            return true;

        } catch (NullPointerException e) {

            piERROR_CODE = 5;

            pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();

            return false;

        } catch (Exception e) {

            piERROR_CODE = 6;

            pcERROR_MENS = "Abriendo Dispositivo " + e.getMessage();

            return false;

        }

    }

}
