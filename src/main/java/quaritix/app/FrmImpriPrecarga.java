package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmImpriPrecarga extends Activity {
    private Thread hThread;
    private LinearLayout lyEmail;
    private Button btnEmail;
    private Button btnSalir;
    private ImageButton imgPDF;
    private ImageButton imgBT;
    private android.database.sqlite.SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorAlmacenTRZ gestorALMTRZ;
    private GestorTmpImpInv gestorIMP;
    private Integer piERROR_CODE = 0;
     private String pcERROR_MENS = "";
    private General oGeneral;
    private Agente oAgente;
     private int piAge;
    private int piDeciCan;
    private int piDeciPre;
    private int piUSUAgru;
    private int piUSULot;
    private int piUSUCod;
    private int piUSUDes;
    private int piUSUPre;
    private int piUSUDto;
    private int piUSUCan;
    private int piUSUTip;
    private int piUSUImp;
    private int piUSUTipAgru;
    private int piRetardoBT;
    private int piRetardoBTli;
    private boolean plUSUSepLog;
    private boolean plUSUSepCod;
    private boolean plUSUSepDes;
    private boolean plUSUSepDto;
    private boolean plUSUSepCan;
    private boolean plUSUSepPre;
    private boolean plUSUSepTip;
    private boolean plUSUSepImp;
    private boolean plUSUDto;
    private boolean plUSUImpPress;
    private String pcIRes;
    private String pcITar;
    private String pcIAgr;
    private String pcIImp;
    private String pcIUnd;
    private String pcICod;
    private String pcIDes;
    private String pcIExi;
    private float pdTOTLI;
    private float pdTOTAL;
    private String pcOrd;
    private String pcVal;
    private String pcAgru;
    private String pcCampos;
     private int piXXCab;
    private int piXXPapel;
    private int piXXLin;
    private int piXXPie;
    private int piXXLibre;
    private int piXXCorte;
    /**
     * Static, so the value is shared by all instances of this screen.
     */
    private static String pcNomFichero;
    private boolean plSD;
    private static String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ", "Mobile Printer", "MOVILGES RV003141","PANBT260-V2","PANBT260","PANBT","SW_","K419_6688"};
     private String pcShLicencia;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    volatile boolean stopWorker;
    private ProgressDialog progress;
    private ProgressDialog progress2;
    // para la Impresion de Bluetooth
    private ESCPOSPrinter escposPrinter;
    private BluetoothPort bluetoothPort;
    private boolean plEmpieza = false;
    private boolean plImprimiendo = false;
     private boolean plFind = false;
    private boolean plOpen = false;
    private boolean plBT = false;
    private boolean plPDF = false;
    private boolean plDravalorGrande = false;
    private boolean plK419 = false;
     private String pcNomFac;
     private String pcNomLogo;
    private String pcTipoTRZ;
     private TextView tvTitu;
    private Font arial15;
    private Font arialSmall;
    private Font arial20;
    private Font arial;
    private int[] piLinporPag = new int[50];
    private int piHuecoP = 0;
    private int piHuecoG = 0;
     private Dialog customDialog = null;
    private Handler handler = null;
    private String pcFValorada = "1";
     private String pcWTITU = "";
    private String[] pcWL = new String[50];
    private int[] piWLIN = new int[50];
     private String[] listaCampos = new String[9];
    public int piNumCamposMinimo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_impri_precarga);

        progress = new ProgressDialog(FrmImpriPrecarga.this);
        progress2 = new ProgressDialog(FrmImpriPrecarga.this);

        // Recojo parametros de la llamada
        Bundle bundle = getIntent().getExtras();
         pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcAgru = bundle.getString("Agru");
        pcCampos = bundle.getString("Camp");

        pcNomFichero = "Precarga";
        // pcCampos must hold at least eight characters, one flag per position in the order Cod,
        // Des, Exi, Agr, Res, Tar, Imp, Und; a shorter string throws
        // StringIndexOutOfBoundsException here.
        pcICod = pcCampos.substring(0, 1);
        pcIDes = pcCampos.substring(1, 2);
        pcIExi = pcCampos.substring(2, 3);
        pcIAgr = pcCampos.substring(3, 4);
        pcIRes = pcCampos.substring(4, 5);
        pcITar = pcCampos.substring(5, 6);
        pcIImp = pcCampos.substring(6, 7);
        pcIUnd = pcCampos.substring(7, 8);
        piNumCamposMinimo = 3; // Por lo menos siempre hay 3 campo (Cod-Des-Exi)
        listaCampos[1] = " Articulo"; //Codigo
        listaCampos[2] = " Descripción"; //Descripcion
        listaCampos[3] = " Existencia"; // ETIQUETA EXISTENCIA
        // Optional headings are appended after the three fixed ones in this fixed order, and index
        // 0 stays unused. With Agr and Imp set, they land at indices 4 and 5 and piNumCamposMinimo
        // ends at 5. The nine slots fit exactly 3 fixed plus all 5 optional.
        if (pcIAgr.trim().equals("1"))
            listaCampos[++piNumCamposMinimo] = " Agrupación";
        if (pcIRes.trim().equals("1"))
            listaCampos[++piNumCamposMinimo] = " Resto";
        if (pcITar.trim().equals("1"))
            listaCampos[++piNumCamposMinimo] = " Valor";
        if (pcIImp.trim().equals("1"))
            listaCampos[++piNumCamposMinimo] = " Importe";
        if (pcIUnd.trim().equals("1"))
            listaCampos[++piNumCamposMinimo] = " Unid.";

        // Titulo
        tvTitu = (TextView) findViewById(R.id.tvTitu);
        tvTitu.setText("Precarga");

        btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While printing is in progress, leaving needs confirmation so the job is not cut
                // off.
                if (plImprimiendo) {
                    DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
                } else {
                    Salida();
                }
            }
        });
 
        imgBT = findViewById(R.id.imgBt);
        imgBT.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                // Choosing Bluetooth hides the PDF option so both outputs cannot run in the same
                // screen.
                imgPDF.setVisibility(View.GONE);
                plBT = true;
                CargaParametros();
                new Hilo().execute();

            }
        });
        imgPDF = findViewById(R.id.imgmail);
        imgPDF.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                plPDF = true;
                if (CargaPath()) {
                    imgBT.setVisibility(View.GONE);
                    // Disabled so that a second tap cannot start another PDF build on top of the
                    // first.
                    imgPDF.setEnabled(false);
                    CargaParametros();
                    new FrmImpriPrecarga.Hilo().execute();
                } else
                    AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
            }
        });
        btnEmail = findViewById(R.id.btAceptar);
        btnEmail.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendEmail();
                // The screen closes right after the mail intent is launched.
                finish();
            }
        });
        lyEmail = findViewById(R.id.lyEmail);
        lyEmail.setVisibility(View.GONE);


        leeParametros();
        if (AbrirBD()) {
            CargaGestores();
            CargaRetardoBT();
            if (CargaGenerales()) {
                // Recojo datos generales
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre = oGeneral.getDeciPre();
                // getFun() must be at least 13 characters long; the TRZ type is the single
                // character at index 12.
                pcTipoTRZ = oGeneral.getFun().substring(12, 13);
                // Recojo datos agente
                piAge = oGeneral.getAge();
                if (piAge != 0) {
                    if (CargaAgente()) {
                        // When an agent loads and FrmStart.lshSiPDF is false, Bluetooth printing
                        // starts by itself without a tap.
                        if (!FrmStart.lshSiPDF)
                            imgBT.performClick();
                    }
                }
            } else AvisoSale("Impresion precarga", "Error generales", "");
        } else {
            AvisoSale("Impresion precarga", "No existe Base de Datos", "");
            finish();
        }
    }

    public void CargaRetardoBT() {
            SharedPreferences prefs =
                getSharedPreferences("parametros", Context.MODE_PRIVATE);
            // Both delays default to 0 ms when the preference was never saved.
            piRetardoBT = prefs.getInt("retardobt", 0);
            piRetardoBTli = prefs.getInt("retardobtli", 0);
    }

    private void CargaParametros() {
        try {
            // Every branch runs the same three steps. Only printer types 1, 2 and 3 reach them;
            // any other value loads nothing. A null oAgente ends in the generic catch.
            if (oAgente.getImpresora() == 1) {
                CargaParamUSU();
                CargaParamLIN();
                gestorIMP.Acera();
            } else {
                if (oAgente.getImpresora() == 2 || (oAgente.getImpresora() == 3 && plPDF)) {
                    CargaParamUSU();
                    CargaParamLIN();
                    gestorIMP.Acera();
                } else {
                    if (oAgente.getImpresora() == 3 && !plPDF) {
                        CargaParamUSU();
                        CargaParamLIN();
                        gestorIMP.Acera();
                    }
                }
            }
        } catch (Exception ex) {
            AvisoSale("Error cargando ParamCABUSULIN", "", "");
        }
    }

    private void CargaDatos() {
        try {
            // Layout 1 is used for printer type 1, for PDF, and for types 2 or 3 with the large
            // Dravalor printer. Otherwise layout 2 is used. Each stage runs only if the previous one
            // succeeded, and TestOcupa runs only after all three.
            if (oAgente.getImpresora() == 1 || plPDF) {
                if (CargaCABE1()) {
                    if (CargaCUERPO1()) {
                        if (CargaPIE1())
                            TestOcupa();
                        else AvisoSale("Error cargando Pie", "", "");
                    } else AvisoSale("Error cargando Cuerpo", "", "");
                } else AvisoSale("Error cargando Cabecera", "", "");
            } else {
                if (oAgente.getImpresora() == 2 || oAgente.getImpresora() == 3) {
                    if (plDravalorGrande) {
                        if (CargaCABE1()) {
                            if (CargaCUERPO1()) {
                                if (CargaPIE1())
                                    TestOcupa();
                                else AvisoSale("Error cargando Pie", "", "");
                            } else AvisoSale("Error cargando Cuerpo", "", "");
                        } else AvisoSale("Error cargando Cabecera", "", "");
                    } else {
                        if (CargaCABE2()) {
                            if (CargaCUERPO2()) {
                                if (CargaPIE2())
                                    TestOcupa();
                                else AvisoSale("Error cargando Pie", "", "");
                            } else AvisoSale("Error cargando Cuerpo", "", "");
                        } else AvisoSale("Error cargando Cabecera", "", "");
                    }
                }
            }
        } catch (Exception ex) {
            AvisoSale("Error cargando Datos", "", "");
        }
    }

    private void ImpresionBT() {
        piERROR_CODE = 0;
        pcERROR_MENS = "";
        // Printing needs both a found device and an open socket. Type 3 skips the raw-socket
        // reader because it prints through BluetoothPort.
        if (plFind && plOpen) {
            if (oAgente.getImpresora() != 3)
                beginListenForData();
            //Imprime
            if (oAgente.getImpresora() == 1) {
                // The K419 printer, recognised by name in findBT, uses its own print task.
                if (plK419)
                    new ImprimiendoBT_1().execute();
                else new ImprimiendoBT().execute();
            } else {
                if (oAgente.getImpresora() == 2) {
                    new ImprimiendoBT2().execute();
                } else {
                    if (oAgente.getImpresora() == 3) {
                        if (plDravalorGrande)
                            new ImprimiendoBT3_1().execute();
                        else new ImprimiendoBT3().execute();
                    }
                }
            }
        }
    }

    private boolean findBT() {
        boolean bFind = false;
        try {
            Retardo(piRetardoBT);
            if (oAgente.getImpresora() == 3) {
                bluetoothPort = BluetoothPort.getInstance();
            }
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                piERROR_CODE = 1;
                pcERROR_MENS = "No bluetooth adapter available";
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    // startActivityForResult returns at once, so the bonded list below is read
                    // before the user answers the enable request.
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 0);
                }
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                Retardo(piRetardoBT);
                // With no paired devices, no error code is set and findBT simply returns false.
                if (pairedDevices.size() > 0) {
                    Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
                    while (iterator.hasNext()) {
                        BluetoothDevice device = iterator.next();
                        if (!bFind) {
                            // Each paired device is tested against every name in pcTiposBT, with a
                            // Retardo before each test. With piRetardoBT = 100 ms, a device that
                            // matches nothing costs 13 × 100 = 1.3 s. The first device whose name
                            // contains any entry wins.
                            for (int iRec = 0, iTope = pcTiposBT.length; iRec < iTope; iRec++) {
                                Retardo(piRetardoBT);
                                String val = pcTiposBT[iRec];
                                if ((device.getName().indexOf(val)) != -1) {
                                    mmDevice = device;
                                    if ((device.getName().indexOf("K419_6688")) != -1) {
                                        plK419 = true;
                                    } else {
                                        plK419 = false;
                                    }
                                    // Only printer type 3 uses BluetoothPort, and it connects here
                                    // during the search. "SW_" selects the large layout only for
                                    // that type.
                                    if (oAgente.getImpresora() == 3) {
                                        if ((device.getName().indexOf("SW_")) != -1) {
                                            plDravalorGrande = true;
                                        } else {
                                            plDravalorGrande = false;
                                        }
                                        bluetoothPort.connect(mmDevice);
                                    }
                                    bFind = true;
                                    break;
                                }
                            }

                        }
                    }
                    // Error codes: 1 means no adapter, 2 means no matching name, 3 and 4 mean an
                    // exception during the search. These go to piERROR_CODE and pcERROR_MENS.
                    if (!bFind) {
                        piERROR_CODE = 2;
                        pcERROR_MENS = "Modelos (BT-PTR/BT-200/BT230) no encontrados";
                    }
                    // The RequestHandler thread starts for type 3 whenever there are paired
                    // devices, whether or not a match was found.
                    if (oAgente.getImpresora() == 3) {
                        RequestHandler rh = new RequestHandler();
                        hThread = new Thread(rh);
                        hThread.start();
                    }

                }
            }
        } catch (NullPointerException ex) {
            piERROR_CODE = 3;
            pcERROR_MENS = "Buscando Dispositivo " + ex.getMessage();
        } catch (Exception ex) {
            piERROR_CODE = 4;
            pcERROR_MENS = "Buscando Dispositivo " + ex.getMessage();
        }
        return bFind;
    }

    private boolean openBT() {
        try {
            Retardo(piRetardoBT);
            //Standard SerialPortService ID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // A failure to create the socket is swallowed. mmSocket then stays as before, and if
            // it is null the next line raises the NullPointerException reported as code 5.
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception e124) {
            }
            Retardo(piRetardoBT);
            // An already connected socket is closed first so that connect() below starts from a
            // fresh state.
            if (mmSocket.isConnected()) {
                mmSocket.close();
            }

            try {
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
            } catch (IOException IOException) {
                // One retry with a new socket. If it also fails, the message carries the first
                // failure's text and piERROR_CODE is left unchanged.
                try {
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                    mmInputStream = mmSocket.getInputStream();
                } catch (Exception ex) {
                    pcERROR_MENS = "Abriendo Dispositivo " + IOException.getMessage();
                    return false;
                }
            }
            return true;
        } catch (NullPointerException ex) {
            piERROR_CODE = 5;
            pcERROR_MENS = "Abriendo Dispositivo " + ex.getMessage();
            return false;
        } catch (Exception ex) {
            piERROR_CODE = 6;
            pcERROR_MENS = "Abriendo Dispositivo " + ex.getMessage();
            return false;
        }
    }

    // Close the connection to bluetooth printer.
    void closeBT() throws IOException {
        try {
            // stopWorker is set before the streams close so the reader loop in beginListenForData
            // stops polling them. Null streams or socket end up in the NullPointerException
            // handler.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void pSUBRASI() throws IOException {
        // Same sequence as pSUBRANO except for the last byte, 1 here and 0 there; the two are
        // meant to be used as a pair.
        mmOutputStream.write(27);
        mmOutputStream.write(0x2d);
        mmOutputStream.write(1);
    }

    public void pSUBRANO() throws IOException {
        mmOutputStream.write(27);
        mmOutputStream.write(0x2d);
        mmOutputStream.write(0);
    }

    public void pDOBLESI() throws IOException {
        mmOutputStream.write(0x0E);
    }

    public void pDOBLENO() throws IOException {
        mmOutputStream.write(0x14);
    }

    public void pSALTA(int pcNumSaltos) throws IOException {
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        // OutputStream.write(int) sends only the low 8 bits, so counts above 255 wrap around. For
        // example, 300 is sent as 44.
        mmOutputStream.write((char) pcNumSaltos);
    }

    public void pSALTAFINAL(int pcNumSaltos) throws IOException {
        mmOutputStream.write(27);
        mmOutputStream.write(97);
        mmOutputStream.write((char) pcNumSaltos);
        // Same three bytes as pSALTA, followed by 60 spaces.
        String pcTXT = MdShared.Repite(" ", 60);
        mmOutputStream.write(pcTXT.getBytes());
    }

    void beginListenForData() {
        try {

            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character
            stopWorker = false;
            readBufferPosition = 0;
            // Bytes are gathered here until a newline (10). The buffer holds up to 1024 bytes
            // between newlines, and a completed line is posted as an empty Runnable, so its
            // content is dropped.
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            } else {
                                // Once printing has started (plEmpieza) and the printer has
                                // nothing more to send, the loop ends, the output is flushed and
                                // the progress dialog is closed.
                                if (plEmpieza) {
                                    stopWorker = true;
                                    mmOutputStream.flush();
                                    progress.dismiss();
                                }
                            }
                        } catch (IOException ex) {
                            // Any read error ends the loop for good; a new call to
                            // beginListenForData is needed to listen again.
                            stopWorker = true;
                        }

                    }
                }
            });
            workerThread.start();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void Retardo(int iDELAY) {
        try {
            // Zero means no wait. A negative value makes sleep throw, and the exception is
            // swallowed, so it behaves like zero. An interruption also ends the wait silently.
            Thread.sleep(iDELAY);
        } catch (Exception ex) {
        }
    }

    private void AbrirPDF() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The viewer needs read permission on the content URI. getUriForFile throws
        // IllegalArgumentException if pcNomFac lies outside the paths configured for this provider
        // authority.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProvider.getUriForFile(FrmImpriPrecarga.this, "quaritix.app.provider", new File(pcNomFac)),
                "application/pdf");
        startActivity(intent);
    }


    private Element CABPDF(int iTIPO) {
        // A one-column outer table: the first cell holds the document-type element, the second
        // holds the nested line-title table.
        PdfPTable tabla = new PdfPTable(1); // numero Columnas
        tabla.setWidthPercentage(100);
        tabla.getDefaultCell().setBorderWidth(0.5f);
        Element TegidoDocu = TipoDocu(iTIPO);
        PdfPCell columnTITU = createCell(1, 1);
        columnTITU.addElement(TegidoDocu);
        tabla.addCell(columnTITU);
        PdfPTable TituLin = (PdfPTable) TituLin();
        columnTITU = new PdfPCell(TituLin);
        columnTITU.setColspan(2);
        columnTITU.setBorderWidth(0.3f);
        tabla.addCell(columnTITU);
        return tabla;
    }

}
