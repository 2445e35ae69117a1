package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import quaritix.WeService.WSEnviaFichero;
import quaritix.bbdd.GestorNuevoCli;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPenCobro;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PenCobro;

/**
 * Screen that turns pending data from the local SQLite database into a fixed-width text file for
 * sending. It also receives the upload result as a WSEnviaFichero.AsyncResponse.
 */
public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {

    //region Declaracion objetos y variables
    Button btAccion;                                                    // Botón de acción de esta pantalla
    private SQLiteDatabase db;                                          //Base de datos SQLite
    private GestorPenCobro gestorPENCOB;                                //Clase de gestión de la tabla Pdte.Cobro
    private GestorNuevoCli gestorNuevoCli;                              //Clase de gestión de la tabla NuevoCli
    private GestorOrdRutas gestorORDRUTAS;                              //Gestión tabla OrdRutas
    private General oGeneral;                                           // Leer variables generales
    private PenCobro oPCobro;                                           // Pendiente de cobro
    /**
     * Indexed directly by transfer number, and must be longer than the highest one. A non-zero
     * entry means the transfer is sent when plSOLORECA is set.
     */
    private int[] iOKRecargas;                                          // Array pedidos recargas
    private File fEnvio = null;                                         // fichero a enviar
    private Integer piRecaERR;                                          // Contador recargas con diferencias
    /**
     * "0" turns off the traceability checks and the open-document block.
     */
    private String pcTipoTRZ;                                           // Tipo de trazabilidad
    /**
     * When true, the PenCobro, DepoCli and OrdenDia updates and the temporary-table clearing are
     * skipped, and the file is uploaded as a backup.
     */
    private boolean plCopiasGD;                                         // Generando copias de seguridad
    /**
     * The backup upload uses this number plus one.
     */
    private int piUltimaCopia;                                          // Número de la última copia
    private String pcNomFicCop;                                         // El nombre del archivo a copiar
    private boolean plEnvAuto;                                          // Si el envio es automatico o no
    private String pcFichEnvioPDA;                                      // Nombre del fichero de envío
    private String pcShLicencia;                                        // Licencia
    private String pcShURLMDI;                                          // URL del servicio
    private int piAlmaCentral;                                          // Almacén central
    private boolean plDifFeDoc;                                         // Documentos con fecha distinta a la del sistema
    private boolean plERROR;                                            // Error al generar
    /**
     * Dismissed before the automatic send continues; may be null.
     */
    private Dialog customDialog2 = null;
    private boolean plYaAccion;                                         // Acción en curso
    /**
     * Boolean object unboxed in conditions; it must be set before ConvertirBDTXT runs.
     */
    private Boolean plHayInventario;                                    // Se envía inventario
    /**
     * Only ever set to true in ConvertirBDTXT; it must not be null when the inventory branch reads
     * it.
     */
    private Boolean plINVCEN;                                           // Inventario de almacén central
    /**
     * Unboxed for every transfer row; it must not be null while TrasCab, TrasLin, TrasTrz and
     * TrasEnv are written.
     */
    private Boolean plSOLORECA;                                         // Solo se envían traspasos de recargas
    //endregion

    //region // Realizar PROCESO de: Generacion BBDD -> TXT
    private void ConvertirBDTXT() {
        // Reset on every run, so the count in the message covers only this generation.
        piRecaERR = 0;
        boolean plContinua = true;
        try {
            // Each of the three checks runs in its own try, and a failure does not skip the next
            // one. Several can fail and each shows its own AvisoVOLVER, and any one failing stops
            // generation. piRecaERR is shown in 3 digits, so 7 becomes "007", while %03d does not
            // truncate and 1000 stays "1000". DatosEnviar is evaluated first, so a null pcTipoTRZ
            // only throws when there is data to check.
            if (DatosEnviar(4) && !pcTipoTRZ.trim().equals("0")) {
                if (AcumDifeTRZ("1")) {
                    plContinua = false;
                    plYaAccion = false;
                    AvisoVOLVER("Generar fichero a enviar", "Diferencias trazabilidad RECARGA("
                            + String.format(Locale.getDefault(), "%03d", piRecaERR) + ")", "", "EXIT");
                }
            }
        } catch (Exception e) {
            plContinua = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad RECARGAS", "", "EXIT");
        }
        try {
            if (DatosEnviar(7) && !pcTipoTRZ.trim().equals("0")) {
                if (AcumDifeTRZ("2")) {
                    plContinua = false;
                    plYaAccion = false;
                    AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
                }
            }
        } catch (Exception e) {
            plContinua = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
        }
        try {
            // Open documents only block generation when pcTipoTRZ is not "0". With "0", generation
            // continues.
            if (TestAbiertos()) {
                if (!pcTipoTRZ.trim().equals("0")) {
                    plContinua = false;
                    plYaAccion = false;
                    AvisoVOLVER("Generar fichero a enviar", "Existen documentos ABIERTOS", "", "EXIT");
                }
            }
        } catch (Exception e) {
            plContinua = false;
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "Diferencias en trazabilidad REGULARIZACIONES", "", "EXIT");
        }
        boolean plImportado = false;
        if (plContinua) {
            try {
                // createNewFile returns false when the file already exists. A file left from an
                // earlier run therefore stops generation with the "No ha creado fichero" notice
                // instead of being overwritten.
                plImportado = fEnvio.createNewFile();
                // The in-progress flag is cleared here, before any record is written, not at the
                // end of the writing.
                plYaAccion = false;
            } catch (IOException e) {
                plYaAccion = false;
                AvisoVOLVER("Generar fichero a enviar", e.getMessage(), "", "EXIT");
                plContinua = false;
            }
        }
        if (plContinua && !plImportado) {
            plYaAccion = false;
            AvisoVOLVER("Generar fichero a enviar", "No ha creado fichero "
                    + fEnvio.getPath(), "", "EXIT");
            plContinua = false;
        }
        if (plContinua) {
            try {
                FileWriter fileWriter;
                BufferedWriter fbw;
                PrintWriter pw;                             // Escritura del fichero a enviar
                int i;
                String FieldDoc;
                String pcTexto;
                int piHayLinExcel = 0;

                // The backup upload at the end sends the file under this name.
                pcNomFicCop = pcFichEnvioPDA;
                fileWriter = new FileWriter(fEnvio);
                fbw = new BufferedWriter(fileWriter);
                pw = new PrintWriter(fbw);

                piAlmaCentral = 1;
                // A "1" in Plus character 10 (index 9) selects a central-store inventory, with the
                // store number taken from getAlm; otherwise the number stays 1. For example,
                // getAlm 12 gives the header "***Invcent012". getPlus must be at least 10
                // characters, or substring throws into the outer catch. plINVCEN is only ever set
                // to true here, so it keeps whatever value it had before. It is a Boolean and must
                // not be null when the inventory branch reads it.
                if (oGeneral.getPlus().substring(9, 10).trim().equals("1")) {
                    plINVCEN = true;
                    piAlmaCentral = oGeneral.getAlm();
                }

                // Every record ends in an explicit "\r\n" instead of a platform separator, so the
                // file always has CRLF line endings. The header strings, including their exact
                // number of asterisks, mark the sections and must be kept character for character.
                pw.write("***Generales" + "\r\n");
                // The general record is SelCli followed by agent and Eje as three digits each.
                // Agent 7 and Eje 24 give "007024" after the SelCli part. %03d pads but never
                // truncates, so a value above 999 widens the record and shifts every later field;
                // this holds for every %0Nd in this method.
                pcTexto = MdShared.LPAD(oGeneral.getSelCli(), 1) +
                        String.format(Locale.getDefault(), "%03d", oGeneral.getAge()) +
                        String.format(Locale.getDefault(), "%03d", oGeneral.getEje());
                pw.write(pcTexto + "\r\n");
                // plHayInventario chooses between two exclusive layouts: inventory only, or every
                // document and movement section. Both layouts end with "***Final". It is a Boolean
                // unboxed here, so a null value throws.
                if (plHayInventario) {
                    if (plINVCEN)
                        pw.write("***Invcent" + String.format(Locale.getDefault(), "%03d", piAlmaCentral) + "\r\n");
                    else
                        pw.write("***Inventario" + "\r\n");
                    Cursor c1;
                    // Only items with fiSiInven = 1 are sent. Columns are read by position from
                    // SELECT *, so inserting or reordering table columns changes the file without
                    // any error. The same holds for every SELECT * below.
                    c1 = db.rawQuery("SELECT * FROM Inventa where fiSiInven = 1", null);
                    if (c1.moveToFirst()) {
                        do {
                            pcTexto = MdShared.LPAD(c1.getString(1), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(2));
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(3), 0);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(4), oGeneral.getDeciCan());
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(5), 10);
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();
                    // Any Fun character 13 (index 12) other than "0" adds the traceability
                    // inventory. getFun must be at least 13 characters long.
                    if (!oGeneral.getFun().substring(12, 13).trim().equals("0")) {
                        if (plINVCEN)
                            pw.write("***InvcTRZ" +
                                    String.format(Locale.getDefault(), "%03d", piAlmaCentral) + "\r\n");
                        else
                            pw.write("***InventaTRZ" + "\r\n");
                        Cursor c2;
                        // No filter here, so every InvTrz row is sent, unlike the fiSiInven filter
                        // on Inventa.
                        c2 = db.rawQuery("SELECT * FROM InvTrz", null);
                        if (c2.moveToFirst()) {
                            do {
                                pcTexto = MdShared.LPAD(c2.getString(1), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c2.getInt(2));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%05d", c2.getInt(3));
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(4), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(5), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(6), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(7), 20);
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(8), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(9), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(10), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(11), 10);
                                pw.write(pcTexto + "\r\n");
                            } while (c2.moveToNext());
                        }
                        c2.close();
                    }
                } else {
                    pw.write("***PedidosCab" + "\r\n");
                    Cursor c1;
                    c1 = db.rawQuery("SELECT * FROM PedidosCab", null);
                    if (c1.moveToFirst()) {
                        do {
                            // "Nota Entrega" has 12 characters and the document-type field is 10
                            // wide, so it is sent as the 9-character "N.Entrega".
                            FieldDoc = c1.getString(8);
                            if (FieldDoc.trim().equals("Nota Entrega"))
                                FieldDoc = "N.Entrega";

                            // Rows with a blank column 1 are skipped, and a null column 1 throws.
                            // PedidosLin, PedidosIVA and PedLinTRZ use the same filter.
                            if (!c1.getString(1).trim().equals("")) {
                                pcTexto = MdShared.RPAD(c1.getString(1), 40) +
                                        String.format(Locale.getDefault(), "%04d", c1.getInt(2));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(3), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(4));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(5));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(6), 0);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(7), 1);
                                pcTexto = pcTexto + MdShared.RPAD(FieldDoc, 10);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(9), 1);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(10), 10);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(11));
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(12), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(13), 10);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(14)), 50);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(15)), 40);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(16)), 40);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(17), 20);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(18), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(19), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(20), 2);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(21), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(22), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(23), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(24), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(25), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(26));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(27), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(28), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(29));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(30), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(31), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(32), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(33), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(34), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(35), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(36));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(37));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(38));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(39));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(40));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(41));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(42));
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(43), 3);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(44));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(45));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(46), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(47), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(48));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(49));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(50));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(51), oGeneral.getDeciDto());
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(52), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(53), 1);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(54));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(55));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(56));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(57));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(58), 2);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(59)), 50);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(60), 8);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(61), 6);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(62)), 30);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(63)), 30);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(64)), 25);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(65));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(66));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(67), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(68), 2);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(69), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(70), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(71));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(72));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(73));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(74));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(75), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(76), 2);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(77), 10);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(78), 15);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(79), 15);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(80), 15);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(81), 8);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(82), 10);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(83), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(84), 2);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(85), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(86), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(87), 20);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(88), 20);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(89), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(90), 1);
                                pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(91)), 160);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(92), 8);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(93), 8);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(94), 1);
                                // Column 95 is not written; the record goes from 94 straight to
                                // 96. Field order follows the file layout, not the table, so a new
                                // column is only sent if it is added here at its place in the
                                // layout.
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(96));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(97), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(98));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(99), 0);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(100), 40);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(101));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(102), 10);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(103), oGeneral.getDeciDto());
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(104), 120);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(105), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(106), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(107), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(108), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(109), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(110), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(111), 2);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(112), 15);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(113), 10);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(114));
                                pw.write(pcTexto + "\r\n");

                            }
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    pw.write("***PedidosLin" + "\r\n");
                    // c1 is reused for several queries. Each cursor is closed before the variable
                    // is reassigned, otherwise the earlier one stays open. Ordering by fcPed,
                    // fiLinea and fiSubLinea keeps each document's lines together and in sequence.
                    c1 = db.rawQuery("SELECT * FROM PedidosLin ORDER BY fcPed, fiLinea, fiSubLinea", null);
                    if (c1.moveToFirst()) {
                        do {
                            String fc0215;
                            String fc0216;
                            String fc0217;
                            // Textos ajustados a 120 caracteres
                            fc0215 = c1.getString(92);
                            if (fc0215.length() > 120)
                                fc0215 = fc0215.substring(0, 120);
                            else {
                                // piHayLinExcel only counts padding spaces here, for example 120 -
                                // 30 = 90. The same variable is reused for all three texts.
                                piHayLinExcel = 120 - fc0215.length();
                                for (i = 0; i < piHayLinExcel; i++) {
                                    fc0215 = fc0215 + " ";
                                }
                            }
                            fc0216 = c1.getString(102);
                            if (fc0216.length() > 120)
                                fc0216 = fc0216.substring(0, 120);
                            else {
                                piHayLinExcel = 120 - fc0216.length();
                                for (i = 0; i < piHayLinExcel; i++) {
                                    fc0216 = fc0216 + " ";
                                }
                            }
                            fc0217 = c1.getString(112);
                            if (fc0217.length() > 120)
                                fc0217 = fc0217.substring(0, 120);
                            else {
                                piHayLinExcel = 120 - fc0217.length();
                                for (i = 0; i < piHayLinExcel; i++) {
                                    fc0217 = fc0217 + " ";
                                }
                            }
                            if (!c1.getString(1).trim().equals("")) {
                                pcTexto = MdShared.RPAD(c1.getString(1), 40);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(2));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(3), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(4));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(5));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(6), 0);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(7));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(8));
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(9), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(10));
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(11), 1);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(12), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(13), 50);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(14));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(15), 1);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(16));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(17));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(18));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(19));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(20));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(21));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(22));
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(23), 1);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(24));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(25), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(26), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(27), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(28), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(29), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(30), 3);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%09d", c1.getInt(31), "000000000");
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(32), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(33), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(34), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(35), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(36), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(37), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(38), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(39));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(40), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(41), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(42), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(43), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(44));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(45), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(46), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(47), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(48), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(49));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(50), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(51), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(52), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(53), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(54), "000");
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(55), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(56), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(57), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(58), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(59));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(60), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(61), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(62), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(63), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(64));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(65), 3);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(66), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(67), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(68), 3);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(69), oGeneral.getDeciPre());
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(70), 1);     // Tipo cálculo
                                // Con tipo de cálculo "I" el descuento va con los decimales de precio
                                if (MdShared.RPAD(c1.getString(70), 1).trim().equals("I"))
                                    pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(71), oGeneral.getDeciPre());
                                else
                                    pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(71), oGeneral.getDeciDto());
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(72), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(73), oGeneral.getDeciPV());
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(74));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(75));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(76), 2);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(77), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(78), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(79), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(80), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(81), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(82), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(83), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(84), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(85), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(86), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(87), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(88), 5);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(89));
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(90), 1);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(91), 1);
                                pcTexto = pcTexto + fc0215.substring(0, 100);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(93));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(94), 5);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(95));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(96), 5);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(97), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(98), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(99), 5);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(100), 35);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(101), 1);
                                pcTexto = pcTexto + fc0216.substring(0, 100);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(103));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(104), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(105), 5);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(106));
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(107), 5);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(108), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(109), 5);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(110), 35);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(111), 1);
                                pcTexto = pcTexto + fc0217.substring(0, 100);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(113), "00");
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(114), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(115), 5);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(116), 1);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(117), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(118), 15);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(119), 5);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(120), 3);
                                pcTexto = pcTexto + MdShared.LPAD(c1.getString(121), 10);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(122), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(123), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(124), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(125), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(126), 5);
                                // Columns 127, 129 and 130 are not written; 128 and 131 follow 126
                                // directly.
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(128), 25);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(131), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(132), 1);

                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(133), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(134), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(135), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(136), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(137), 5);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(138), 5);
                                // Resto de los tres textos (100-120)
                                pcTexto = pcTexto + fc0215.substring(100, 120);
                                pcTexto = pcTexto + fc0216.substring(100, 120);
                                pcTexto = pcTexto + fc0217.substring(100, 120);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(139), 100);
                                // Columns 140 and 141 are not written.
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(142), 40);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(143), 120);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(144), 25);
                                pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(145), 5);
                                pcTexto = pcTexto + MdShared.RPAD(c1.getString(146), 8);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(147));

                                pw.write(pcTexto + "\r\n");
                            }
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    pw.write("***PedidosIva" + "\r\n");
                    Cursor c1x;
                    c1x = db.rawQuery("SELECT * FROM PedidosIVA ORDER BY fcIvPed", null);
                    if (c1x.moveToFirst()) {
                        do {
                            if (!c1x.getString(1).trim().equals("")) {
                                pcTexto = MdShared.RPAD(c1x.getString(1), 40);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1x.getInt(2));
                                pcTexto = pcTexto + MdShared.RPAD(c1x.getString(3), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1x.getInt(4));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1x.getInt(5));
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(6), 0);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1x.getInt(7));
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(8), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(9), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(10), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(11), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(12), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(13), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(14), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(15), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(16), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(17), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(18), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(19), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(20), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(21), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(22), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(23), 2);
                                pcTexto = pcTexto + MdShared.DASENV(c1x.getFloat(24), 2);
                                pw.write(pcTexto + "\r\n");
                            }
                        } while (c1x.moveToNext());
                    }
                    c1x.close();

                    pw.write("***PedLinTRZ" + "\r\n");
                    Cursor c1trz;
                    // Ordered by document, line and subline, the same order as PedidosLin.
                    c1trz = db.rawQuery("SELECT * FROM PedLinTRZ ORDER BY fcTRZPedido, fiTRZLin, fiTRZSub", null);
                    if (c1trz.moveToFirst()) {
                        do {
                            if (!c1trz.getString(1).trim().equals("")) {
                                pcTexto = MdShared.RPAD(c1trz.getString(1), 40);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1trz.getInt(2));
                                pcTexto = pcTexto + MdShared.RPAD(c1trz.getString(3), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1trz.getInt(4));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1trz.getInt(5));
                                pcTexto = pcTexto + MdShared.DASENV(c1trz.getFloat(6), 0);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1trz.getInt(7));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1trz.getInt(8));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1trz.getInt(9));
                                pcTexto = pcTexto + MdShared.DASENV(c1trz.getFloat(10), 0);
                                pcTexto = pcTexto + MdShared.DASENV(c1trz.getFloat(11), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c1trz.getFloat(12), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.LPAD(c1trz.getString(13), 20);
                                pcTexto = pcTexto + MdShared.LPAD(c1trz.getString(14), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c1trz.getString(15), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c1trz.getString(16), 10);
                                pcTexto = pcTexto + MdShared.LPAD(c1trz.getString(17), 10);
                                pw.write(pcTexto + "\r\n");
                            }
                        } while (c1trz.moveToNext());
                    }
                    c1trz.close();

                    // 0 => No hay
                    if (!oGeneral.getEnvases().trim().equals("0")) {
                        // Unlike PedidosCab, this header is written only when the setting is not
                        // "0", so the whole section can be missing from the file.
                        pw.write("***LinEnvase" + "\r\n");
                        Cursor c2;
                        c2 = db.rawQuery("SELECT * FROM EnvaseLin ORDER BY fcLevPedido", null);
                        if (c2.moveToFirst()) {
                            do {
                                // Shortened to "N.Entrega" for the same 10-character field as in
                                // PedidosCab.
                                FieldDoc = c2.getString(7);
                                if (FieldDoc.trim().equals("Nota Entrega"))
                                    FieldDoc = "N.Entrega";
                                pcTexto = MdShared.RPAD(c2.getString(1), 40);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c2.getInt(2));
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(3), 2);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c2.getInt(4));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c2.getInt(5));
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(6), 0);
                                pcTexto = pcTexto + MdShared.RPAD(FieldDoc, 10);
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(8), 1);
                                pcTexto = pcTexto + MdShared.LPAD(c2.getString(9), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c2.getInt(10));
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(11), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(12), 50);
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(13), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(14), 1);
                                pcTexto = pcTexto + MdShared.RPAD(c2.getString(15), 1);
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(16), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(17), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(18), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(19), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(20), oGeneral.getDeciPre());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(21), oGeneral.getDeciPre());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(22), oGeneral.getDeciPre());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(23), oGeneral.getDeciPre());
                                pcTexto = pcTexto + MdShared.DASENV(c2.getFloat(24), oGeneral.getDeciPre());
                                pw.write(pcTexto + "\r\n");
                            } while (c2.moveToNext());
                        }
                        c2.close();
                    }

                    pw.write("***Cobros" + "\r\n");
                    c1 = db.rawQuery("SELECT * FROM Cobros", null);
                    if (c1.moveToFirst()) {
                        do {
                            // Fecha AAAAMMDD -> DD/MM/AAAA
                            FieldDoc = c1.getString(14).trim();
                            // The date stored as 8 digits, year-month-day, is rewritten as
                            // DD/MM/YYYY. Characters 6-7 are the day, 4-5 the month and 0-3 the
                            // year. That gives 2+1+2+1+4 = 10 characters, matching the 10-wide
                            // field. A blank date stays blank, and a non-blank value shorter than
                            // 8 characters throws.
                            if (!FieldDoc.trim().equals(""))
                                FieldDoc = FieldDoc.substring(6, 8) + "/" + FieldDoc.substring(4, 6) + "/" + FieldDoc.substring(0, 4);

                            pcTexto = MdShared.LPAD(c1.getString(1), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(2));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(3), 2);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(4));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(5));
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(6), 0);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(7), 40);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(8));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(9), 1);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(10));
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(11), 10);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(12), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(13), 2);
                            pcTexto = pcTexto + MdShared.LPAD(FieldDoc, 10);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(15), 8);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(16), 2);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(17), 15);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(18), 10);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(19), 2);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(20), 1);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(21));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%06d", c1.getInt(22));
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(23), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(24), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(25), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(26), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(27), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(28), 2);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(29), 2);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(30), 15);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(31), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(32));
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    // Pending balances are updated only on a real generation; a backup copy leaves
                    // PenCobro unchanged. The new balance is Deb rounded to 2 decimals, minus Hab
                    // rounded, minus the collected column 12 rounded. For example, Deb 100.00, Hab
                    // 20.00 and collected 30.00 give 50.00. Rows with no matching PenCobro are
                    // skipped. This loop reads the same Cobros rows that were just written to the
                    // file.
                    if (!plCopiasGD) {
                        //Si no estoy generando copias de seguridad actualizo el PdteCobro
                        c1 = db.rawQuery("SELECT * FROM Cobros", null);
                        if (c1.moveToFirst()) {
                            do {
                                float f12 = MdShared.Redondea(c1.getFloat(12), 2);
                                // The key is passed as columns 1 to 6, then 8 before 7, then 21.
                                // ActuCobroEnv below receives the key in the same order, and the
                                // two calls must stay aligned.
                                oPCobro = gestorPENCOB.Lee(c1.getString(1), c1.getInt(2), c1.getString(3), c1.getInt(4), c1.getInt(5), c1.getFloat(6)
                                        , c1.getInt(8), c1.getString(7), c1.getInt(21));
                                if (oPCobro != null) {
                                    float f1 = oPCobro.getDeb();
                                    float f2 = oPCobro.getHab();
                                    float fNueva = MdShared.Redondea(f1, 2) - MdShared.Redondea(f2, 2) - f12;
                                    gestorPENCOB.ActuCobroEnv(c1.getString(1), c1.getInt(2), c1.getString(3), c1.getInt(4), c1.getInt(5), c1.getFloat(6)
                                            , c1.getInt(8), c1.getString(7), fNueva, c1.getInt(21));
                                }
                            } while (c1.moveToNext());
                        }
                        c1.close();
                    }

                    // Pagarés
                    Cursor c1Pagares;
                    c1Pagares = db.rawQuery("SELECT * FROM Pagares", null);
                    if (c1Pagares.moveToFirst()) {
                        // Pagares, ModCli, NuevoCli, DepoCli, DiaVis, ObjPerso, AlbCirCab,
                        // AlbCirLin, Avisos, Encuestas and Oportun write their header only when
                        // the table has at least one row. The other sections always write their
                        // header, even with no data.
                        boolean plPrimera = false;
                        do {
                            if (!plPrimera) {
                                pw.write("*****Pagares" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = String.format(Locale.getDefault(), "%06d", c1Pagares.getInt(1));
                            pcTexto = pcTexto + MdShared.RPAD(c1Pagares.getString(2), 15);
                            pcTexto = pcTexto + MdShared.RPAD(c1Pagares.getString(3), 10);
                            pcTexto = pcTexto + MdShared.DASENV(c1Pagares.getFloat(4), 2);
                            pw.write(pcTexto + "\r\n");
                        } while (c1Pagares.moveToNext());
                    }
                    c1Pagares.close();

                    // Clientes modificados
                    boolean plPrimera = false;
                    c1 = db.rawQuery("SELECT * FROM CliMODF", null);
                    if (c1.moveToFirst()) {
                        do {
                            if (!plPrimera) {
                                pw.write("******ModCli" + "\r\n");
                                plPrimera = true;
                            }
                            // CliMODF columns go out in the order 1, 2, 20-25, 6, 7, 8, 10 and so
                            // on. That follows the file layout, not the table order.
                            pcTexto = MdShared.LPAD(c1.getString(1), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(2));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(20));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(21));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(22));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(23), 7);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(24), 6);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(25));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(6), 9);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(7), 2);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(8), 8);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(10), 6);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(16), 8);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(17), 8);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(15), 1);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(18), 3);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(19), 10);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(14), 13);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(3)), 40);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(4)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(5)), 25);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(9)), 50);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(11)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(12)), 25);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(26)), 100);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(27), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(28), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(29), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(30), 4);
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    // Alta clientes
                    gestorNuevoCli.DeleteBlancos();
                    c1 = db.rawQuery("SELECT * FROM NUEVOCLI", null);
                    if (c1.moveToFirst()) {
                        plPrimera = false;
                        int piRutCli;
                        do {
                            if (!plPrimera) {
                                pw.write("******NuevoCli" + "\r\n");
                                plPrimera = true;
                            }
                            // The 3-digit route comes from column 0 when column 1 is blank, and
                            // from column 4 otherwise.
                            if (c1.getString(1).trim().equals(""))
                                piRutCli = c1.getInt(0);
                            else
                                piRutCli = c1.getInt(4);

                            pcTexto = MdShared.RPAD(c1.getString(1), 40);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(2));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(3), 2);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", piRutCli);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(5));
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(6), 0);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(7), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(8));
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(9)), 40);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(10)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(11)), 25);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(12), 9);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(13), 2);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(14), 8);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(15)), 50);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(16), 6);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(17)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(18)), 25);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(19), 13);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(c1.getString(20)), 100);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", c1.getInt(21));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(22));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%01d", c1.getInt(23));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(24));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(25));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(26));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(27), 7);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(28), 6);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(29), 8);
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(30), 8);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(31), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(32), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(33), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(34), 4);
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(35), 3);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(36), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(37));
                            pcTexto = pcTexto + MdShared.RPAD(c1.getString(38), 10);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(39), 1);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(40));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(41));
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(42), 1);
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(43), 1);
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    // Cantidades depositadas cliente
                    plPrimera = false;
                    // Only regularized deposits not yet sent are selected. A NULL fiDepEnviado
                    // counts as unsent, because in SQL "<> 1" alone is not true for NULL.
                    c1 = db.rawQuery("SELECT * FROM DepoCli WHERE fiDepRegularizado = 1 AND (fiDepEnviado <> 1 OR fiDepEnviado IS NULL)", null);
                    if (c1.moveToFirst()) {
                        do {
                            if (!plPrimera) {
                                pw.write("*****DepoCli" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = MdShared.LPAD(c1.getString(1), 10);

                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(2));

                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(3), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(4));
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(6), oGeneral.getDeciCan());
                            pcTexto = pcTexto + MdShared.DASENV(c1.getFloat(8), oGeneral.getDeciCan());
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(10), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(12));
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(14), 1);
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    // Marcamos como enviados los depósitos regularizados
                    if (!plCopiasGD) {
                        // This must run after the select above. If moved before it, these rows
                        // would already have fiDepEnviado = 1 and would be left out of the file.
                        // It is skipped for backup copies so that a later real generation still
                        // sends them.
                        db.execSQL("UPDATE DepoCli SET fiDepEnviado =  1  WHERE fiDepRegularizado = 1 ");
                    }

                    plPrimera = false;
                    // The modified flag is compared as the text '1', not as a number.
                    c1 = db.rawQuery("SELECT * FROM OrdenDia WHERE fcOrdDiaModificado = '1'", null);
                    if (c1.moveToFirst()) {
                        do {
                            if (!plPrimera) {
                                pw.write("******DiaVis" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = String.format(Locale.getDefault(), "%03d", c1.getInt(0));
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(1), 1);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", c1.getInt(2));
                            pcTexto = pcTexto + MdShared.LPAD(c1.getString(3), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", c1.getInt(4));
                            pw.write(pcTexto + "\r\n");
                        } while (c1.moveToNext());
                    }
                    c1.close();

                    // Quitamos la marca de modificado
                    if (!plCopiasGD) {
                        // Same ordering rule as DepoCli: the mark is cleared only after the
                        // modified rows were written, and never for a backup copy.
                        db.execSQL("UPDATE OrdenDia SET fcOrdDiaModificado =  '0' WHERE fcOrdDiaModificado = '1'");
                    }

                    // Envio Auditoria
                    pw.write("***Auditoria" + "\r\n");
                    Cursor cAud;
                    // Explicit column list, so indices 0-16 follow this list rather than the
                    // table, and new Auditoria columns do not shift this record. Rows are ordered
                    // by date, then time.
                    cAud = db.rawQuery("SELECT " +
                            "fiAudCodigo," +
                            "fcAudCliente," +
                            "fiAudDirecc," +
                            "fiAudRuta," +
                            "fiAudOrden," +
                            "fcAudDocu," +
                            "fcAudSer," +
                            "fiAudCen," +
                            "fiAudTer," +
                            "fdAudNum," +
                            "fiAudAge," +
                            "fcAudFecha," +
                            "fcAudHora," +
                            "fdAudImp," +
                            "fcAudCom," +
                            "fdAudGPSLat," +
                            "fdAudGPSLong" +
                            " FROM Auditoria ORDER BY fcAudFecha, fcAudHora", null);
                    if (cAud.moveToFirst()) {
                        do {
                            pcTexto = String.format(Locale.getDefault(), "%03d", cAud.getInt(0));
                            pcTexto = pcTexto + MdShared.LPAD(cAud.getString(1), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAud.getInt(2));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAud.getInt(3));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", cAud.getInt(4));
                            pcTexto = pcTexto + MdShared.RPAD(cAud.getString(5), 40);
                            pcTexto = pcTexto + MdShared.RPAD(cAud.getString(6), 2);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAud.getInt(7));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", cAud.getInt(8));
                            pcTexto = pcTexto + MdShared.DASENV(cAud.getFloat(9), 0);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAud.getInt(10));
                            pcTexto = pcTexto + MdShared.LPAD(cAud.getString(11), 10);
                            pcTexto = pcTexto + MdShared.LPAD(cAud.getString(12), 8);
                            pcTexto = pcTexto + MdShared.DASENV(cAud.getFloat(13), 2);
                            pcTexto = pcTexto + MdShared.RPAD(cAud.getString(14), 40);
                            pcTexto = pcTexto + MdShared.DASENV(cAud.getFloat(15), 8);
                            pcTexto = pcTexto + MdShared.DASENV(cAud.getFloat(16), 8);
                            pw.write(pcTexto + "\r\n");
                        } while (cAud.moveToNext());
                    }
                    cAud.close();

                    // Envio Incidencias
                    pw.write("***InciLiqui" + "\r\n");
                    Cursor cInc;
                    cInc = db.rawQuery("SELECT * FROM IncDay ORDER BY fiDayOrd", null);
                    if (cInc.moveToFirst()) {
                        do {
                            pcTexto = String.format(Locale.getDefault(), "%04d", cInc.getInt(0));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cInc.getInt(1));
                            pcTexto = pcTexto + MdShared.LPAD(cInc.getString(2), 30);
                            pcTexto = pcTexto + MdShared.LPAD(cInc.getString(3), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cInc.getFloat(4), 2);
                            pcTexto = pcTexto + MdShared.DASENV(cInc.getFloat(5), 2);
                            pcTexto = pcTexto + MdShared.LPAD(cInc.getString(6), 10);
                            pcTexto = pcTexto + MdShared.LPAD(cInc.getString(7), 8);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cInc.getInt(8));
                            pw.write(pcTexto + "\r\n");
                        } while (cInc.moveToNext());
                    }
                    cInc.close();

                    // Envio Objeciones Personalizadas
                    Cursor cObjPS;
                    // Only objections with fcObjPSOk = '1' are sent; columns 3 and 4 are not
                    // written.
                    cObjPS = db.rawQuery("SELECT * FROM OBJEPS WHERE fcObjPSOk = '1'", null);
                    if (cObjPS.moveToFirst()) {
                        pw.write("***ObjPerso" + "\r\n");
                        do {
                            pcTexto = String.format(Locale.getDefault(), "%03d", cObjPS.getInt(0));
                            pcTexto = pcTexto + MdShared.LPAD(cObjPS.getString(1), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cObjPS.getInt(2));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", cObjPS.getInt(5));
                            pw.write(pcTexto + "\r\n");
                        } while (cObjPS.moveToNext());
                    }
                    cObjPS.close();

                    // Traspasos
                    pw.write("*****TrasCab" + "\r\n");
                    Cursor cTraCab;
                    cTraCab = db.rawQuery("SELECT * FROM TrasCab ORDER BY fiTrasNum", null);
                    if (cTraCab.moveToFirst()) {
                        do {
                            //
                            boolean plEnviar = true;
                            //****************
                            //* Si NO enviamos traspasos salvo recargas, comprobamos que sea o no
                            //****************
                            if (plSOLORECA) {
                                plEnviar = false;
                                if (iOKRecargas[cTraCab.getInt(0)] != 0)
                                    plEnviar = true;
                            }
                            //
                            if (plEnviar) {
                                // The transfer number is written in 2 digits; %02d does not
                                // truncate, so 100 and above widen the record.
                                pcTexto = String.format(Locale.getDefault(), "%02d", cTraCab.getInt(0));
                                pcTexto = pcTexto + MdShared.LPAD(cTraCab.getString(1), 10);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraCab.getInt(2));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraCab.getInt(3));
                                pcTexto = pcTexto + MdShared.LPAD(cTraCab.getString(4), 8);
                                pw.write(pcTexto + "\r\n");
                            }
                        } while (cTraCab.moveToNext());
                    }
                    cTraCab.close();
                    //
                    pw.write("*****TrasLin" + "\r\n");
                    Cursor cTraLin;
                    cTraLin = db.rawQuery("SELECT * FROM TrasLin ORDER BY fiTralNum, fiTralLin", null);
                    if (cTraLin.moveToFirst()) {
                        do {
                            //
                            boolean plEnviar = true;
                            //****************
                            //* Si NO enviamos traspasos salvo recargas, comprobamos que sea o no
                            //****************
                            if (plSOLORECA) {
                                plEnviar = false;
                                // In TrasLin the transfer number is column 1, not column 0 as in
                                // TrasCab, TrasLinTRZ and TrasEnv. The filter uses the same column
                                // that is written first in the record.
                                if (iOKRecargas[cTraLin.getInt(1)] != 0)
                                    plEnviar = true;
                            }
                            //
                            if (plEnviar) {
                                pcTexto = String.format(Locale.getDefault(), "%02d", cTraLin.getInt(1));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(2));
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(3), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(4));
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(5), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(6), 5);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(7), 5);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(8));
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(9), 5);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(10), 5);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(11), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(12), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(13), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(14), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(15), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(16), 3);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(17), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(18), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(19), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(20), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(21), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(22), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(23), oGeneral.getDeciCan());

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(24), 3);

                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(25), 1);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(26), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(27));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(28), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(29), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(30), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(31), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(32));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(33), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(34), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(35), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(36), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(37));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(38), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(39), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(40), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(41), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(42));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(43), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(44), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(45), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(46), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(47));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(48), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(49), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(50), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(51), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraLin.getInt(52));

                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(53), 3);
                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(54), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraLin.getFloat(55), 3);

                                pcTexto = pcTexto + MdShared.LPAD(cTraLin.getString(56), 1);

                                pw.write(pcTexto + "\r\n");
                            }
                        } while (cTraLin.moveToNext());
                    }
                    cTraLin.close();
                    //
                    pw.write("*****TrasTrz" + "\r\n");
                    Cursor cTraTrz;
                    cTraTrz = db.rawQuery("SELECT * FROM TrasLinTRZ", null);
                    if (cTraTrz.moveToFirst()) {
                        do {
                            //
                            boolean plEnviar = true;
                            //****************
                            //* Si NO enviamos traspasos salvo recargas, comprobamos que sea o no
                            //****************
                            if (plSOLORECA) {
                                plEnviar = false;
                                if (iOKRecargas[cTraTrz.getInt(0)] != 0)
                                    plEnviar = true;
                            }
                            //
                            if (plEnviar) {
                                pcTexto = String.format(Locale.getDefault(), "%02d", cTraTrz.getInt(0));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraTrz.getInt(1));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraTrz.getInt(2));
                                pcTexto = pcTexto + MdShared.DASENV(cTraTrz.getFloat(3), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraTrz.getFloat(4), 2);
                                pcTexto = pcTexto + MdShared.DASENV(cTraTrz.getFloat(5), oGeneral.getDeciCan());
                                pcTexto = pcTexto + MdShared.LPAD(cTraTrz.getString(6), 20);
                                pcTexto = pcTexto + MdShared.LPAD(cTraTrz.getString(7), 10);
                                pcTexto = pcTexto + MdShared.LPAD(cTraTrz.getString(8), 10);
                                pcTexto = pcTexto + MdShared.LPAD(cTraTrz.getString(9), 10);
                                pcTexto = pcTexto + MdShared.LPAD(cTraTrz.getString(10), 10);
                                pw.write(pcTexto + "\r\n");
                            }
                        } while (cTraTrz.moveToNext());
                    }
                    cTraTrz.close();
                    //
                    pw.write("*****TrasEnv" + "\r\n");
                    Cursor cTraEnv;
                    cTraEnv = db.rawQuery("SELECT * FROM TrasEnv", null);
                    if (cTraEnv.moveToFirst()) {
                        do {
                            //
                            boolean plEnviar = true;
                            //****************
                            //* Si NO enviamos traspasos salvo recargas, comprobamos que sea o no
                            //****************
                            if (plSOLORECA) {
                                plEnviar = false;
                                if (iOKRecargas[cTraEnv.getInt(0)] != 0)
                                    plEnviar = true;
                            }
                            //
                            if (plEnviar) {
                                pcTexto = String.format(Locale.getDefault(), "%02d", cTraEnv.getInt(0));
                                pcTexto = pcTexto + MdShared.LPAD(cTraEnv.getString(1), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cTraEnv.getInt(2));
                                pcTexto = pcTexto + MdShared.LPAD(cTraEnv.getString(3), 1);
                                pcTexto = pcTexto + MdShared.RPAD(cTraEnv.getString(4), 50);
                                pcTexto = pcTexto + MdShared.RPAD(cTraEnv.getString(5), 1);
                                pcTexto = pcTexto + MdShared.DASENV(cTraEnv.getFloat(6), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraEnv.getFloat(7), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraEnv.getFloat(8), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraEnv.getFloat(9), 0);
                                pcTexto = pcTexto + MdShared.DASENV(cTraEnv.getFloat(10), 0);
                                pw.write(pcTexto + "\r\n");
                            }
                        } while (cTraEnv.moveToNext());
                    }
                    cTraEnv.close();

                    // Albaranes circulares
                    if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                        Cursor cAlbiCab;
                        cAlbiCab = db.rawQuery("SELECT * FROM AlbCirCab ORDER BY fdAbcNumero", null);
                        if (cAlbiCab.moveToFirst()) {
                            pw.write("***AlbCirCab" + "\r\n");
                            do {
                                pcTexto = MdShared.RPAD(cAlbiCab.getString(1), 20);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", cAlbiCab.getInt(2));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", cAlbiCab.getInt(3));
                                pcTexto = pcTexto + MdShared.DASENV(cAlbiCab.getFloat(4), 0);
                                pcTexto = pcTexto + MdShared.LPAD(cAlbiCab.getString(5), 1);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAlbiCab.getInt(6));
                                pcTexto = pcTexto + MdShared.LPAD(cAlbiCab.getString(7), 10);
                                pcTexto = pcTexto + MdShared.DASENV(cAlbiCab.getFloat(8), 0);
                                pw.write(pcTexto + "\r\n");
                            } while (cAlbiCab.moveToNext());
                        }
                        cAlbiCab.close();

                        // Albaranes circulares, lineas
                        Cursor cAlbiLin;
                        cAlbiLin = db.rawQuery("SELECT * FROM AlbCirLin", null);
                        if (cAlbiLin.moveToFirst()) {
                            pw.write("***AlbCirLin" + "\r\n");
                            do {
                                pcTexto = MdShared.RPAD(cAlbiLin.getString(1), 20);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%04d", cAlbiLin.getInt(2));
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", cAlbiLin.getInt(3));
                                pcTexto = pcTexto + MdShared.DASENV(cAlbiLin.getFloat(4), 0);
                                pcTexto = pcTexto + MdShared.LPAD(cAlbiLin.getString(5), 15);
                                pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cAlbiLin.getInt(6));
                                // Column 7 is not written.
                                pcTexto = pcTexto + MdShared.DASENV(cAlbiLin.getFloat(8), 0);
                                pcTexto = pcTexto + MdShared.LPAD(cAlbiLin.getString(9), 21);
                                pcTexto = pcTexto + MdShared.LPAD(cAlbiLin.getString(10), 1);
                                pw.write(pcTexto + "\r\n");
                            } while (cAlbiLin.moveToNext());
                        }
                        cAlbiLin.close();
                    }

                    // Regularizaciones
                    pw.write("*****ReguLin" + "\r\n");
                    Cursor cReguLin;
                    cReguLin = db.rawQuery("SELECT * FROM ReguLin ORDER BY fiReguLin", null);
                    if (cReguLin.moveToFirst()) {
                        do {
                            // Column 0 of ReguLin is not written, and the plSOLORECA filter does
                            // not apply to regularizations.
                            pcTexto = String.format(Locale.getDefault(), "%02d", cReguLin.getInt(1));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(2));
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(3), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(4));
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(5), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(6), 5);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(7), 5);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(8));
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(9), 5);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(10), 5);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(11), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(12), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(13), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(14), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(15), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(16), 3);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(17), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(18), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(19), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(20), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(21), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(22), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(23), oGeneral.getDeciCan());

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(24), 3);

                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(25), 1);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(26), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(27));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(28), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(29), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(30), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(31), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(32));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(33), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(34), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(35), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(36), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(37));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(38), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(39), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(40), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(41), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(42));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(43), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(44), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(45), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(46), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(47));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(48), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(49), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(50), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(51), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(52));

                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(53), 3);
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(54), 1);
                            pcTexto = pcTexto + MdShared.DASENV(cReguLin.getFloat(55), 3);

                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(56), 1);

                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguLin.getInt(57));
                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(58), 1);

                            pcTexto = pcTexto + MdShared.LPAD(cReguLin.getString(59), 10);

                            pw.write(pcTexto + "\r\n");
                        } while (cReguLin.moveToNext());
                    }
                    cReguLin.close();
                    //
                    pw.write("*****ReguTrz" + "\r\n");
                    Cursor cReguTrz;
                    cReguTrz = db.rawQuery("SELECT * FROM ReguLinTRZ", null);
                    if (cReguTrz.moveToFirst()) {
                        do {
                            pcTexto = String.format(Locale.getDefault(), "%02d", cReguTrz.getInt(0));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguTrz.getInt(1));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cReguTrz.getInt(2));
                            pcTexto = pcTexto + MdShared.DASENV(cReguTrz.getFloat(3), 0);
                            pcTexto = pcTexto + MdShared.DASENV(cReguTrz.getFloat(4), 2);
                            pcTexto = pcTexto + MdShared.DASENV(cReguTrz.getFloat(5), oGeneral.getDeciCan());
                            pcTexto = pcTexto + MdShared.LPAD(cReguTrz.getString(6), 20);
                            pcTexto = pcTexto + MdShared.LPAD(cReguTrz.getString(7), 10);
                            pcTexto = pcTexto + MdShared.LPAD(cReguTrz.getString(8), 10);
                            pcTexto = pcTexto + MdShared.LPAD(cReguTrz.getString(9), 10);
                            pcTexto = pcTexto + MdShared.LPAD(cReguTrz.getString(10), 10);
                            pw.write(pcTexto + "\r\n");

                        } while (cReguTrz.moveToNext());
                    }
                    cReguTrz.close();

                    // WEBNOTAS
                    Cursor cWebNotas;
                    cWebNotas = db.rawQuery("SELECT * FROM WebNotas", null);
                    if (cWebNotas.moveToFirst()) {
                        plPrimera = false;
                        do {
                            if (!plPrimera) {
                                pw.write("******Avisos" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = String.format(Locale.getDefault(), "%03d", cWebNotas.getInt(0));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%02d", cWebNotas.getInt(1));
                            pcTexto = pcTexto + MdShared.RPAD(cWebNotas.getString(2), 20);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(3), 8);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(4), 6);
                            // The note text is padded to 512, the widest field in this file.
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cWebNotas.getString(5)), 512);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(6), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cWebNotas.getInt(7));
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(8), 30);
                            pcTexto = pcTexto + MdShared.RPAD(cWebNotas.getString(9), 20);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(10), 8);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(11), 6);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(12), 1);
                            pcTexto = pcTexto + MdShared.RPAD(cWebNotas.getString(13), 100);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%05d", cWebNotas.getInt(14));
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(15), 1);
                            pcTexto = pcTexto + MdShared.LPAD(cWebNotas.getString(16), 1);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%05d", cWebNotas.getInt(17));
                            pw.write(pcTexto + "\r\n");
                        } while (cWebNotas.moveToNext());
                    }
                    cWebNotas.close();

                    // Encuestas respuestas
                    Cursor cEncuestas;
                    // Only answers with fiEncRActualizada = 1 are sent. The tab inside the SQL is
                    // only whitespace. Columns 5 to 19 become fifteen 30-character fields.
                    cEncuestas = db.rawQuery(" SELECT fiEncRCodigo, fcEncRNombre, fiEncRRuta, fcEncRCliente, fiEncRDE, " +
                            "fcEncRPreg1Resp1, fcEncRPreg1Resp2, fcEncRPreg1Resp3, fcEncRPreg1Resp4, fcEncRPreg1Resp5, " +
                            "fcEncRPreg2Resp1, fcEncRPreg2Resp2, fcEncRPreg2Resp3, fcEncRPreg2Resp4, fcEncRPreg2Resp5, " +
                            "fcEncRPreg3Resp1, fcEncRPreg3Resp2, fcEncRPreg3Resp3, fcEncRPreg3Resp4, fcEncRPreg3Resp5 " +
                            " FROM EncuestasResp \tWHERE fiEncRActualizada = 1 ", null);
                    if (cEncuestas.moveToFirst()) {
                        plPrimera = false;
                        do {
                            if (!plPrimera) {
                                pw.write("******Encuestas" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = String.format(Locale.getDefault(), "%06d", cEncuestas.getInt(0));
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(1)), 50);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cEncuestas.getInt(2));
                            pcTexto = pcTexto + MdShared.LPAD(cEncuestas.getString(3), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cEncuestas.getInt(4));
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(5)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(6)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(7)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(8)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(9)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(10)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(11)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(12)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(13)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(14)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(15)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(16)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(17)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(18)), 30);
                            pcTexto = pcTexto + MdShared.RPAD(Filtro(cEncuestas.getString(19)), 30);
                            pw.write(pcTexto + "\r\n");
                        } while (cEncuestas.moveToNext());
                    }
                    cEncuestas.close();

                    // Oportunidades Establecimientos
                    Cursor cOportunidades;
                    // Only rows with fcEEOpMatado = '1' are sent.
                    cOportunidades = db.rawQuery(" " +
                            "SELECT " +
                            "fcEEOpTipo ," +
                            "fiEEOpID," +
                            "fcEEOpCliente , " +
                            "fiEEOpDE ," +
                            "fcEEOpArticulo ," +
                            "fiEEOpPress , " +
                            "fiEEOpLotProm ," +
                            "fcEEOpAgru" +
                            " FROM EEOportunidades " +
                            "\tWHERE fcEEOpMatado = '1' ", null);
                    if (cOportunidades.moveToFirst()) {
                        plPrimera = false;
                        do {
                            if (!plPrimera) {
                                pw.write("*****Oportun" + "\r\n");
                                plPrimera = true;
                            }
                            pcTexto = MdShared.RPAD(Filtro(cOportunidades.getString(0)), 2);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%06d", cOportunidades.getInt(1));
                            pcTexto = pcTexto + MdShared.LPAD(cOportunidades.getString(2), 10);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cOportunidades.getInt(3));
                            pcTexto = pcTexto + MdShared.LPAD(cOportunidades.getString(4), 15);
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%03d", cOportunidades.getInt(5));
                            pcTexto = pcTexto + String.format(Locale.getDefault(), "%06d", cOportunidades.getInt(6));
                            pcTexto = pcTexto + MdShared.RPAD(cOportunidades.getString(7), 8);
                            pw.write(pcTexto + "\r\n");
                        } while (cOportunidades.moveToNext());
                    }
                    cOportunidades.close();

                    // OrdenVisi
                    if (oGeneral.getSelCli().trim().equals("3") && oGeneral.getFun().substring(2, 3).trim().equals("1") &&
                            !oGeneral.getFecWork().trim().equals("")) {
                        pw.write("***OrdenVisi" + "\r\n");

                        Cursor cOrdRut;
                        // Days 1 to 7 inclusive, each one only when DiaGestionado returns true.
                        // fcOrdDiaSem is compared as text, for example '3'.
                        for (int iDiaObs = 1; iDiaObs < 8; iDiaObs++) {
                            if (gestorORDRUTAS.DiaGestionado(iDiaObs)) {
                                boolean plProcesar;
                                String lsSQL = "SELECT * FROM ORDRUT WHERE ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d",
                                        iDiaObs) + "' ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind ";
                                cOrdRut = db.rawQuery(lsSQL, null);
                                if (cOrdRut.moveToFirst()) {
                                    do {
                                        plProcesar = true;
                                        // A "1" in Varios character 9 (index 8) turns on the shift
                                        // filter. Then a "0" in character 10 drops "QP" rows and a
                                        // "0" in character 11 drops "QI" rows. getVarios must be
                                        // at least 11 characters long.
                                        if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {

                                            //Filtramos por turno
                                            if (oGeneral.getVarios().substring(9, 10).trim().equals("0")) {
                                                if (cOrdRut.getString(6).trim().equals("QP"))
                                                    plProcesar = false;
                                            }
                                            if (oGeneral.getVarios().substring(10, 11).trim().equals("0")) {
                                                if (cOrdRut.getString(6).trim().equals("QI"))
                                                    plProcesar = false;
                                            }
                                        }
                                        if (plProcesar) {
                                            FieldDoc = MdShared.LPAD(cOrdRut.getString(7), 1);
                                            // Column 8 is sent as 6 digits when numeric and as
                                            // 000000 otherwise, so a non-numeric value never
                                            // reaches the conversion.
                                            FieldDoc = FieldDoc + String.format(Locale.getDefault(), "%06d", MdShared.isNumerico(cOrdRut.getString(8), 0) ? StringToInteger(cOrdRut.getString(8)) : 0);
                                            FieldDoc = FieldDoc + String.format(Locale.getDefault(), "%03d", cOrdRut.getInt(1));
                                            FieldDoc = FieldDoc + String.format(Locale.getDefault(), "%04d", cOrdRut.getInt(2));
                                            FieldDoc = FieldDoc + MdShared.LPAD(cOrdRut.getString(3), 10);
                                            FieldDoc = FieldDoc + String.format(Locale.getDefault(), "%03d", cOrdRut.getInt(4));
                                            FieldDoc = FieldDoc + MdShared.LPAD(cOrdRut.getString(10), 10);

                                            //Días de visita
                                            FieldDoc = FieldDoc + cOrdRut.getString(9).substring(4, 5);
                                            // With the character appended just above, the visit
                                            // days go out as column 9 character 4, a fixed "0",
                                            // then characters 1, 2 and 0. For example "ABCDE"
                                            // becomes "E0BCA". Column 9 must be at least 5
                                            // characters long.
                                            FieldDoc = FieldDoc + "0";
                                            FieldDoc = FieldDoc + cOrdRut.getString(9).substring(1, 2);
                                            FieldDoc = FieldDoc + cOrdRut.getString(9).substring(2, 3);
                                            FieldDoc = FieldDoc + cOrdRut.getString(9).substring(0, 1);

                                            FieldDoc = FieldDoc + String.format(Locale.getDefault(), "%03d", oGeneral.getAge());  //Agente
                                            pw.write(FieldDoc + "\r\n");
                                            //Marcamos como enviados
                                            if (cOrdRut.getString(9).substring(0, 1).trim().equals("1") ||
                                                    cOrdRut.getString(9).substring(1, 2).trim().equals("1") ||
                                                    cOrdRut.getString(9).substring(2, 3).trim().equals("1")) {
                                                // Only rows with a "1" among the first three visit
                                                // characters are marked as sent. Rows dropped by the
                                                // shift filter are never marked. The marking also
                                                // runs for backup copies.
                                                gestorORDRUTAS.MarcaEnviado(cOrdRut.getString(3), cOrdRut.getInt(4), iDiaObs);
                                            }
                                        }
                                    } while (cOrdRut.moveToNext());
                                }
                                cOrdRut.close();
                            }
                        }
                    } else {
                        Cursor c1aux;
                        c1aux = db.rawQuery("SELECT * FROM ORDRUT", null);
                        if (c1aux.moveToFirst()) {
                            do {
                                // Same test on the first three characters as in the OrdenVisi
                                // branch, but marked through MarcaEnviado2 with no day.
                                if (c1aux.getString(9).substring(0, 1).trim().equals("1") ||
                                        c1aux.getString(9).substring(1, 2).trim().equals("1") ||
                                        c1aux.getString(9).substring(2, 3).trim().equals("1")) {
                                    gestorORDRUTAS.MarcaEnviado2(c1aux.getString(3), c1aux.getInt(4));
                                }
                            } while (c1aux.moveToNext());
                        }
                        c1aux.close();
                    }

                }

                pw.write("***Final" + "\r\n"); // marca de final de proceso
                // Cerramos el fichero
                pw.close();
                // pw.close() has already closed fbw through the writer chain; closing it again has
                // no effect.
                fbw.close();
                // Copias locales del trabajo
                crearcopiasWork();

                if (plCopiasGD) {
                    // Sumamos al numero de la ultima creada.
                    String weNombreFicWS = pcNomFicCop;
                    // Backup copies are numbered one past the last one, so piUltimaCopia 4 uploads
                    // copy 5. The result comes back through the delegate, which is this activity.
                    int weNumeroCopia = piUltimaCopia + 1;
                    WSEnviaFichero enviaFichero = new WSEnviaFichero(pcShURLMDI, this, weNombreFicWS, weNumeroCopia, pcShLicencia);
                    enviaFichero.delegate = this;
                    enviaFichero.execute();
                }

                // BORRAR TABLAS PROVISIONALES
                if (!plCopiasGD) {
                    // Temporary tables are cleared only on a real generation, and only after the
                    // file is closed and copied. BorraUSBworkTXT and the closing notices depend on
                    // BorrarTablas returning true; when it returns false nothing further is shown.
                    if (BorrarTablas()) {
                        BorraUSBworkTXT();
                        if (plDifFeDoc)
                            AvisoChulo("Documentos", "Existen documentos con fechas diferentes a la fecha del sistema", "");
                        // En el envio automatico se continua pulsando el botón de acción
                        if (!plEnvAuto) {
                            AvisoVOLVER("", "Fichero generado CORRECTAMENTE", "", "GENERADO");
                        } else {
                            // In automatic mode the dialog is dismissed if present. The action
                            // button is then clicked in code to go on to the next step instead of
                            // showing the success notice.
                            if (customDialog2 != null) {
                                customDialog2.dismiss();
                            }
                            AccionEnvAuto("GENERADO");
                            btAccion.performClick();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while writing sets plERROR and reports the message. The file keeps
                // whatever was written so far, without the "***Final" marker.
                plYaAccion = false;
                plERROR = true;
                AvisoVOLVER("ERROR al generar fichero", e.getMessage(), "", "1**");
                e.printStackTrace();
            }
        }
        // Cleared on every path, including the ones where an early check set plContinua to false.
        plYaAccion = false;
    }
    //endregion

}
