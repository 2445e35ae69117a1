/*
 * Builds a one-page catalogue record for an article as a PDF, then either opens it in a viewer or
 * offers it as an e-mail attachment. onCreate reads the article's texts and the section switches
 * from the intent extras, opens the database, and loads the general record and, when that record
 * names one, the agent. Either icon first fixes the output path in CargaPath, then runs
 * CreandoPDF, which sets the fonts, writes the file off the UI thread and in onPostExecute passes
 * it to AbrirPDF or to the e-mail panel, whose Aceptar button calls SendEmail. Start-up errors go
 * through AvisoSale, which blocks in a nested message loop and closes the screen once accepted.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoEmailCli;

public class FrmImpriFichaCata extends Activity {

    // bases de datos
    private GestorBD myBDAdapter;
    /**
     * Opened once in AbrirBD and shared by the three gestores and by the client e-mail dialog;
     * Salida closes it together with myBDAdapter.
     */
    private SQLiteDatabase db;
    /**
     * Agent code taken from the general record; 0 means no agent is loaded, and oAgente then stays
     * null.
     */
    private int piAge;
    private boolean plSD;

    // Gestores
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    /**
     * Used only by CargaParametros; all three gestores wrap the same db handle.
     */
    private GestorTmpImpInv gestorIMP;

    // REGISTROS de Base de datos principal
    private General oGeneral;
    /**
     * Stays null when the general record names agent 0 or the lookup fails; TipoDocu then prints
     * the bare agent label, and CargaDatos is not reached.
     */
    private Agente oAgente;

    /**
     * Created in onCreate; CreandoPDF shows it before the build and dismisses it afterwards.
     */
    private ProgressDialog progress;

    // Bluetooth
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    volatile boolean stopWorker;

    // Variables para envio lista
    private boolean plAbrirPDF = false;
    /**
     * plAbrirPDF above decides what onPostExecute does: true opens the file, false shows the
     * e-mail panel. pcNomFichero is static, so every instance of this screen shares its value;
     * onCreate resets it to the base name before any path is built.
     */
    private static String pcNomFichero;
    /**
     * Null until CargaPath runs from an icon press; the PDF writer, AbrirPDF and SendEmail all
     * read pcNomFac after that.
     */
    private String pcNomFac, pcNomLogo;
    /**
     * Location of the article picture, taken from the extras and loaded by TipoDocuImg for the
     * left side of the header.
     */
    private String pcImgArticulo;

    // Variables para PDF
    private com.itextpdf.text.Font arial, arialBlanco, arialRojo;
    /**
     * Bold Arial in 6, 8, 15 and 20 points, each in plain, white and gray; all of them stay null
     * until doInBackground fills them.
     */
    private com.itextpdf.text.Font arialSmall, arialSmallBlanco, arialSmallRojo;
    private com.itextpdf.text.Font arial15, arial15Blanco, arial15Rojo;
    private com.itextpdf.text.Font arial20, arial20Blanco, arial20Rojo;

    // Variables de datos
    private String pcCodPres = "", pcDes = "";
    /**
     * Texts printed in the PDF, copied from the intent extras in onCreate. A missing extra leaves
     * its field null, and a later trim on it throws inside CreandoPDF, where the generic catch
     * shows the message through Aviso.
     */
    private String pcDiv = "", pcFam = "", pcSubf = "", pcGru = "", pcSecc = "";
    private String pcFab = "", pcMar = "";
    private String pcAgru1 = "", pcAgruD1 = "", pcAgru11 = "";
    private String pcAgru2 = "", pcAgruD2 = "", pcAgru22 = "";
    private String pcAgru3 = "", pcAgruD3 = "", pcAgru33 = "";
    private String pcAgru41 = "", pcAgru42 = "", pcAgru43 = "", pcAgru44 = "";
    private String pcTar1 = "", pcTar2 = "", pcTar3 = "", pcTar4 = "", pcTar5 = "", pcTar6 = "";
    private String pcSituacion = "", pcIva = "", pcTipoArt = "";
    private String pcEmail = "";
    /**
     * Section switches, overwritten from the extras; Bundle.getBoolean returns false for a missing
     * key, so an absent switch hides its section despite these initial true values.
     */
    private boolean plVerAgrupaciones = true, plVerTarifas = true, plVerAsignaciones = true;
    private boolean plVerIVA = true, plVerSituacion = true, plVerTipoArticulo = true, plVerCapas = true;
    private boolean plVerTar1 = true, plVerTar2 = true, plVerTar3 = true, plVerTar4 = true, plVerTar5 = true, plVerTar6 = true;


    // Controles
    private LinearLayout lyEmail;
    private EditText etReceptor, etAsunto, etMensaje;
    /**
     * Holds the dialog last built by AvisoSale so that its Aceptar listener can dismiss it.
     */
    private Dialog customDialog = null;

    public Activity actividad = this;

    // Controles
    private ImageButton imgPDF;
    private ImageButton imgEmail;
    private Button btnSalir, btAceptar, btnBuscarEmail;

    // API COMUN
    public int piNumCamposMinimo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_imprifichacata);

        progress = new ProgressDialog(this);

        // getExtras is used without a null check, so this screen must be started with an extras
        // bundle.
        Bundle bundle = this.getIntent().getExtras();
        plVerAgrupaciones = bundle.getBoolean("VerAgrupaciones");
        plVerTarifas = bundle.getBoolean("VerTarifas");
        plVerAsignaciones = bundle.getBoolean("VerAsignaciones");
        plVerIVA = bundle.getBoolean("VerIVA");
        plVerSituacion = bundle.getBoolean("VerSituacion");
        plVerTipoArticulo = bundle.getBoolean("VerTipoArticulo");
        plVerCapas = bundle.getBoolean("VerCapas");
        pcCodPres = bundle.getString("tvCodPres");
        pcDes = bundle.getString("tvDes");
        pcDiv = bundle.getString("tvDiv");
        pcFam = bundle.getString("tvFam");
        pcSubf = bundle.getString("tvSubf");
        pcGru = bundle.getString("tvGru");
        pcSecc = bundle.getString("tvSecc");
        pcFab = bundle.getString("tvFab");
        pcMar = bundle.getString("tvMar");
        pcAgru1 = bundle.getString("lblA1");
        pcAgruD1 = bundle.getString("tvA1");
        pcAgru11 = bundle.getString("lblA11");
        pcAgru2 = bundle.getString("lblA2");
        pcAgruD2 = bundle.getString("tvA2");
        pcAgru22 = bundle.getString("lblA22");
        pcAgru3 = bundle.getString("lblA3");
        pcAgruD3 = bundle.getString("tvA3");
        pcAgru33 = bundle.getString("lblA33");
        pcAgru41 = bundle.getString("lblA4");
        pcAgru42 = bundle.getString("tvA4");
        pcAgru43 = bundle.getString("tvA4x");
        pcAgru44 = bundle.getString("tvA44");
        plVerTar1 = bundle.getBoolean("plAgeTar1");
        plVerTar2 = bundle.getBoolean("plAgeTar2");
        plVerTar3 = bundle.getBoolean("plAgeTar3");
        plVerTar4 = bundle.getBoolean("plAgeTar4");
        plVerTar5 = bundle.getBoolean("plAgeTar5");
        plVerTar6 = bundle.getBoolean("plAgeTar6");
        pcTar1 = bundle.getString("tvTar1");
        pcTar2 = bundle.getString("tvTar2");
        pcTar3 = bundle.getString("tvTar3");
        pcTar4 = bundle.getString("tvTar4");
        pcTar5 = bundle.getString("tvTar5");
        pcTar6 = bundle.getString("tvTar6");
        pcSituacion = bundle.getString("tvSituacion");
        pcIva = bundle.getString("tvIva");
        pcTipoArt = bundle.getString("tvTipoArt");
        pcImgArticulo = bundle.getString("ImgArticulo");

        // Base name only; CargaPath appends the date and the .pdf suffix.
        pcNomFichero = "FichaCatalogo";

        btnSalir = findViewById(R.id.btnSalir);

        btnSalir.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        imgPDF = findViewById(R.id.imgBt);

        // The path must be fixed before the task starts, because doInBackground writes to
        // pcNomFac. The other icon is hidden and this one disabled, and neither is made usable
        // again anywhere, so one PDF is produced per visit to the screen.
        imgPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CargaPath()) {
                    imgEmail.setVisibility(View.GONE);
                    imgPDF.setEnabled(false);
                    plAbrirPDF = true;
                    FrmImpriFichaCata.CreandoPDF createPDF = new FrmImpriFichaCata.CreandoPDF();
                    createPDF.execute();
                } else {
                    AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
                }
            }
        });

        imgEmail = findViewById(R.id.imgmail);

        // Same start as the PDF icon but with plAbrirPDF false, so the finished file leads to the
        // e-mail panel instead of a viewer.
        imgEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CargaPath()) {
                    imgPDF.setVisibility(View.GONE);
                    imgEmail.setEnabled(false);
                    plAbrirPDF = false;
                   FrmImpriFichaCata.CreandoPDF createPDF = new FrmImpriFichaCata.CreandoPDF();
                    createPDF.execute();
                } else {
                    AvisoSale("Creacion PDF", "ERROR: No puedo crear fichero.", "");
                }
            }
        });

        btAceptar = findViewById(R.id.btAceptar);

        // SendEmail starts the chooser before finish runs, so the mail app is launched and this
        // screen then closes.
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendEmail();
                finish();
            }
        });


        lyEmail = findViewById(R.id.lyEmail);

        btnBuscarEmail = findViewById(R.id.btnBuscarEmail);

        btnBuscarEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuscarEmailCli();
            }
        });

        etReceptor = findViewById(R.id.etreceptor);
        etAsunto = findViewById(R.id.etasunto);
        etMensaje = findViewById(R.id.etMensaje);

        // The e-mail panel stays hidden until EnviarEmail shows it after an e-mail build.
        lyEmail.setVisibility(View.GONE);

        // Callback for DialogoEmailCli. When plModo is true and the chosen address differs from
        // the current one after trimming, it replaces pcEmail and the recipient field. Any
        // exception, such as one from a null pZona, is swallowed.
        myListener = new DialogoEmailCli.Acotaciones() {
            @Override
            public void finDialogoCC(String pZona, boolean plModo) {
                try {
                    if (plModo) {
                        if (!pcEmail.trim().equals(pZona.trim())) {
                            pcEmail = pZona;
                            etReceptor.setText(pcEmail.trim());
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        };

        // Runs before the database steps, so pcEmail holds the stored client address before
        // EnviarEmail or the dialog callback use it.
        leeParametros();

        // Each load runs only if the previous one succeeded. With agent 0 nothing after
        // CargaGenerales runs, so CargaParametros and CargaDatos are skipped and oAgente stays
        // null. A failed CargaAgente shows nothing here beyond any toast it shows itself.
        if (AbrirBD()) {
            CargaGestores();
            if (CargaGenerales() == true) {
                piAge = oGeneral.getAge();
                if (piAge != 0) {
                    if (CargaAgente()) {
                        CargaParametros();
                        CargaDatos();
                    }
                }
            } else {
                // AvisoSale closes the screen when accepted, so nothing more loads after a failed
                // general record.
                AvisoSale("Inicio inventario", "Error generales", "");
            }
        } else {
            AvisoSale("Inicio inventario", "No existe Base de Datos", "");
            // AvisoSale already runs Salida, which finishes the screen, when its dialog is
            // accepted; this finish is called again after the nested loop returns.
            finish();
        }
    }

    /**
     * Shows the client e-mail picker on a transparent window and hands it this screen's database
     * through its db field before show; the choice comes back through myListener.
     */
    protected void BuscarEmailCli() {
        DialogoEmailCli cdd = new DialogoEmailCli(actividad, myListener);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.db = db;
        cdd.show();
    }

    /**
     * Any failure in gestorIMP.Acera is shown with AvisoSale, which closes the screen when
     * accepted.
     */
    private void CargaParametros() {
        try {
            gestorIMP.Acera();
        } catch (Exception ex) {
            AvisoSale("Error en CargaParametros", ex.getMessage(), "");
        }
    }

    /**
     * Only an agent whose printer type is 1 runs the three load steps; the first step that returns
     * false stops the chain with its own message.
     */
    private void CargaDatos() {
        try {
            if (oAgente.getImpresora() == 1) {
                if (CargaCABE1() == true) {
                    if (CargaCUERPO1() == true) {
                        if (CargaPIE1() == false) {
                            AvisoSale("Error cargando Pie", "", "");
                        }
                    } else {
                        AvisoSale("Error cargando Cuerpo", "", "");
                    }
                } else {
                    AvisoSale("Error cargando Cabecera", "", "");
                }
            }
        } catch (Exception ex) {
            AvisoSale("Error cargando Datos", "", "");
        }
    }

    /**
     * setFlags replaces all flags, so after the second call only NEW_TASK is set; addFlags then
     * adds the read grant that lets the viewer open the content URI.
     */
    private void AbrirPDF() {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final Uri uri;
        try {
            File files = new File(pcNomFac);
            // FileProvider turns the file path into a content URI under this authority.
            // getUriForFile throws if the file lies outside the paths configured for it, and that,
            // like a device with no PDF viewer, ends in the long Error toast.
            uri = FileProvider.getUriForFile(this,
                    "quaritix.app.provider", files);
            i.setDataAndType(uri, "application/pdf");
            startActivity(i);

        } catch (final Exception ex) {
            Toast t = Toast.makeText(this, "Error", Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * Only fills the panel; nothing is sent until the user presses Aceptar, which calls SendEmail.
     * The recipient starts as the address from preferences or the one picked in the dialog.
     */
    private void EnviarEmail() {
        lyEmail.setVisibility(View.VISIBLE);
        etReceptor.setText(pcEmail.trim());
        etAsunto.setText("Ficha catálogo " + "");
        etMensaje.setText("Documento contenido en fichero adjunto.");
    }

    protected void SendEmail() {
        // The recipient field becomes a single-entry array, so several addresses typed into it
        // reach the mail app as one string.
        String[] TO = {etReceptor.getText().toString()};

        String mensaje = etMensaje.getText().toString();
        String asunto = etAsunto.getText().toString();

        // message/rfc822 steers the chooser towards e-mail apps, and the read grant lets the
        // chosen app open the attached content URI.
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, TO);
        intent.putExtra(Intent.EXTRA_SUBJECT, asunto);
        intent.putExtra(Intent.EXTRA_TEXT, mensaje);

        final Uri uri;
        File files = new File(pcNomFac);
        uri = FileProvider.getUriForFile(this,
                "quaritix.app.provider", files);

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            startActivity(Intent.createChooser(intent, "Seleccione gestor email ..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one full-width row as a borderless table of numCampos cells, holding pcc, pcd, pcx
     * and pcxx from left to right. plMultiColor, plBorde, plSangria and plNegrita each switch one
     * cell, in that order, from arial to the gray arialRojo font. plAltByN shades every cell of
     * the row. With 0 or fewer fields no cell is added; with 5 the two-column fallback receives
     * four cells, which fill two rows.
     */
    private Element LINEAPDF(int numCampos, String pcc, String pcd, String pcx, String pcxx, boolean plMultiColor, boolean plBorde, boolean plSangria, boolean plNegrita, boolean plAltByN) {
        float[] columnWidths;

        // Relative widths: 2 fields give a 15/85 label and value split, 3 give 10/10/80, 4 give
        // 10/5/5/80, and any other count falls back to 15/85.
        switch (numCampos) {
            case 1:
                columnWidths = new float[]{5f};
                break;
            case 2:
                columnWidths = new float[]{15f, 85f};
                break;
            case 3:
                columnWidths = new float[]{10f, 10f, 80f};
                break;
            case 4:
                columnWidths = new float[]{10f, 5f, 5f, 80f};
                break;
            default:
                columnWidths = new float[]{15f, 85f};
                break;
        }

        // setWidthPercentage 100 stretches the table across the text area, so the single {5f}
        // column for one field still fills the whole row.
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100);

        if (numCampos > 0) {
            PdfPCell cell = null;
            if (plMultiColor) {
                cell = new PdfPCell(new Paragraph(pcc, arialRojo));
            } else {
                cell = new PdfPCell(new Paragraph(pcc, arial));
            }
            // Gray level 0.85 is a light background, the same shade as the Tipo documento caption
            // in TipoDocu.
            if (plAltByN) cell.setGrayFill(0.85f);
            // Zero width on every side leaves the row borderless, so stacked rows read as one
            // list.
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);
        }

        if (numCampos > 1) {
            PdfPCell cell = null;
            if (plBorde) {
                cell = new PdfPCell(new Paragraph(pcd, arialRojo));
            } else {
                cell = new PdfPCell(new Paragraph(pcd, arial));
            }
            if (plAltByN) cell.setGrayFill(0.85f);
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);
        }

        if (numCampos > 2) {
            PdfPCell cell = null;
            if (plSangria) {
                cell = new PdfPCell(new Paragraph(pcx, arialRojo));
            } else {
                cell = new PdfPCell(new Paragraph(pcx, arial));
            }
            if (plAltByN) cell.setGrayFill(0.85f);
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);
        }

        if (numCampos > 3) {
            PdfPCell cell = null;
            if (plNegrita) {
                cell = new PdfPCell(new Paragraph(pcxx, arialRojo));
            } else {
                cell = new PdfPCell(new Paragraph(pcxx, arial));
            }
            if (plAltByN) cell.setGrayFill(0.85f);
            cell.setBorderWidth(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthBottom(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(cell);
        }
        return table;
    }

    /**
     * Header band: a 15/85 table whose left cell holds the article image from TipoDocuImg and
     * whose right cell holds TipoDocu's text block; the page number is passed through to TipoDocu.
     * The right cell is made with rowspan 2 by createCell(1, 2).
     */
    private Element CABPDF(int piPagina) {
        PdfPTable table = new PdfPTable(new float[]{15f, 85f});
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0.5f);
        PdfPCell cell = null;

        Element table2 = TipoDocuImg(piPagina);
        cell = createCell(1, 1);
        cell.addElement(table2);
        table.addCell(cell);

        Element table4 = TipoDocu(piPagina);
        cell = createCell(1, 2);
        cell.addElement(table4);
        table.addCell(cell);

        return table;
    }

    /**
     * One-column table: a shaded small caption, then a cell 72 points (one inch) high with four
     * lines: catalogue code and today's date, the description, the agent and the page number.
     */
    private Element TipoDocu(int piPagina) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill(0.85f);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);

        cell = new PdfPCell();

        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72);
        String cad1 = "Ficha de catálogo:    " + pcCodPres + "   " + getFechaActual();
        // The leading spaces indent the description on its own line, in the same 15-point font as
        // the code line above.
        String cad2 = "                                   " + pcDes;
        // %3d right-aligns the agent code in three characters, so 7 prints as "  7". With agent 0
        // no agent is loaded, and the label stands alone.
        String cad3 = "Agente: " + (oAgente == null ? "" : String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom());
        cad3 = MdShared.RPAD(cad3, 195);
        // %3d pads the page number to three characters as well, so page 1 prints as "Página:   1".
        String cad4 = "Página: " + String.format(Locale.getDefault(), "%3d", piPagina);

        Paragraph p = new Paragraph();
        p.add(new Phrase(cad1 + "\n", arial15));
        p.add(new Phrase(cad2 + "\n", arial15));
        p.add(new Phrase(cad3 + "\n", arial));
        p.add(new Phrase(cad4 + "\n", arial));

        cell.addElement(p);
        table.addCell(cell);
        return table;
    }

    /**
     * Loads the article image from pcImgArticulo. A load failure is only printed, and the returned
     * table then has no cell, which leaves the header's left side empty. A loaded image goes into
     * a 72-point cell as a Chunk; its last argument, true, lets the line leading grow to fit the
     * image.
     */
    private Element TipoDocuImg(int piPagina) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = null;

        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72);
        Image img = null;

        try {
            img = Image.getInstance(pcImgArticulo);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (img != null) {
            // x and y are half the space left when the image's scaled size is subtracted from the
            // POSTCARD page size, which would centre it on a page of that size.
            float x = (PageSize.POSTCARD.getWidth() - img.getScaledWidth()) / 2;
            float y = (PageSize.POSTCARD.getHeight() - img.getScaledHeight()) / 2;
            img.setAbsolutePosition(x, y);

            Paragraph p = new Paragraph();

            Chunk chunk = new Chunk(img, 0, 0, true);
            p.add(chunk);

            cell.addElement(p);
            table.addCell(cell);
        }

        return table;
    }

    /**
     * Section heading: one full-width cell with small white bold text on red, placed before each
     * group of rows.
     */
    private Element TituLin(String pcT) {
        float[] columnWidths;

        columnWidths = new float[]{35f};

        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(100);
        PdfPCell cell = null;

        cell = new PdfPCell(new Paragraph(pcT, arialSmallBlanco));
        cell.setPadding(2);
        cell.setBorderWidth(0.3f);
        cell.setBackgroundColor(BaseColor.RED);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        return table;
    }

    /**
     * Container cell with no padding and a thin 0.3 border; CABPDF puts a nested table into it
     * with addElement.
     */
    private PdfPCell createCell(int colspan, int rowspan) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0);
        cell.setBorderWidth(0.3f);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        return cell;
    }

    /**
     * Builds the paths used by the writer and the viewers: the folder MiBaseDeDatos under the
     * app's external files directory, created if missing, then base-yyyy_MM_dd.pdf and logo.jpg
     * inside it. The name carries only the date, so a second PDF made the same day overwrites the
     * first. Returns false only when building the paths throws. If mkdirs cannot create the
     * folder, the failure appears later, when FileOutputStream throws in doInBackground and Aviso
     * shows it.
     */
    private boolean CargaPath() {
        String nombreFichero = pcNomFichero.trim();

        try {
            // If formatting the date throws, the name stays the bare base name.
            SimpleDateFormat h = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            Date fecha = new Date();
            nombreFichero = pcNomFichero.trim() + "-" + h.format(fecha);
        } catch (Exception ignored) {
        }

        try {
            File root = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/");
            boolean isCreate = root.exists();

            if (!isCreate) {
                System.out.println("creando directorio: " + "MiBaseDeDatos");
                root.mkdirs();
            }
            pcNomFac = root.getAbsolutePath() + "/" + nombreFichero + ".pdf";
            pcNomLogo = root.getAbsolutePath() + "/" + "logo.jpg";
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean CargaCABE1() {
        return true;
    }

    private boolean CargaCUERPO1() {
        return true;
    }

    private boolean CargaPIE1() {
        return true;
    }

    /**
     * Runs the build off the UI thread between a modal progress dialog and the follow-up action.
     * It reads and writes the outer activity's fields, so the icon handlers set pcNomFac and
     * plAbrirPDF before execute.
     */
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
        private GestorBD myBBDAdapter;
        /**
         * This task's own database handle, opened in doInBackground and closed in onPostExecute.
         */
        private SQLiteDatabase dbb;

        protected void onPreExecute() {
            progress.setTitle("Generando pdf....");
            progress.setMessage("Por favor espere.......");
            // Not cancelable and indeterminate, so the user waits until onPostExecute dismisses
            // it.
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            this.myBBDAdapter = new GestorBD(getApplicationContext());
            dbb = this.myBBDAdapter.getWritableDatabase();

            try {
                // The fonts are assigned here, before any builder that uses them runs. LINEAPDF,
                // TituLin and TipoDocu need this order. The "Rojo" fonts are
                // coloured gray.
                arial = FontFactory.getFont("Arial", 8);
                arial.setStyle(Font.BOLD);

                arialSmall = FontFactory.getFont("Arial", 6);
                arialSmall.setStyle(Font.BOLD);

                arial15 = FontFactory.getFont("Arial", 15);
                arial15.setStyle(Font.BOLD);

                arial20 = FontFactory.getFont("Arial", 20);
                arial20.setStyle(Font.BOLD);

                arialBlanco = FontFactory.getFont("Arial", 8);
                arialBlanco.setColor(BaseColor.WHITE);
                arialBlanco.setStyle(Font.BOLD);

                arialSmallBlanco = FontFactory.getFont("Arial", 6);
                arialSmallBlanco.setColor(BaseColor.WHITE);
                arialSmallBlanco.setStyle(Font.BOLD);

                arial15Blanco = FontFactory.getFont("Arial", 15);
                arial15Blanco.setColor(BaseColor.WHITE);
                arial15Blanco.setStyle(Font.BOLD);

                arial20Blanco = FontFactory.getFont("Arial", 20);
                arial20Blanco.setColor(BaseColor.WHITE);
                arial20Blanco.setStyle(Font.BOLD);

                arialRojo = FontFactory.getFont("Arial", 8);
                arialRojo.setColor(BaseColor.GRAY);
                arialRojo.setStyle(Font.BOLD);

                arialSmallRojo = FontFactory.getFont("Arial", 6);
                arialSmallRojo.setColor(BaseColor.GRAY);
                arialSmallRojo.setStyle(Font.BOLD);

                arial15Rojo = FontFactory.getFont("Arial", 15);
                arial15Rojo.setColor(BaseColor.GRAY);
                arial15Rojo.setStyle(Font.BOLD);

                arial20Rojo = FontFactory.getFont("Arial", 20);
                arial20Rojo.setColor(BaseColor.GRAY);
                arial20Rojo.setStyle(Font.BOLD);

                // --------------------------------------------------------
                Document document = new Document(PageSize.LETTER);

                int frm = 36;
                document.setMargins(frm, frm, frm, frm);
                // The writer must be attached before open. FileOutputStream creates the file at
                // pcNomFac or truncates it, and a path that cannot be opened throws
                // FileNotFoundException into the first catch.
                PdfWriter.getInstance(document, new FileOutputStream(pcNomFac));
                document.open();

                // PDF ---------------------------------------------
                document.newPage();

                try {
                    // The logo is stretched to 540 by 75 points, exactly the text width, without
                    // keeping its aspect ratio. A FileNotFoundException only leaves the logo out;
                    // any other failure here ends the whole document through the outer catches.
                    Image img = Image.getInstance(pcNomLogo);
                    img.scaleAbsolute(540, 75);
                    document.add(img);
                } catch (FileNotFoundException ignored) {
                }

                // A paragraph of spaces puts one blank line between the logo and the header.
                document.add(new Paragraph("     "));
                document.add(CABPDF(1));

                // Each written row flips plAltByN, so within a group the first row is gray and the
                // next white. For example, with División and Familia set and Subfamilia empty,
                // División is gray, Familia white and Grupo gray, because skipped rows do not flip
                // it.
                boolean plAltByN = true;


                if (plVerAsignaciones) {
                    document.add(TituLin("Asignaciones"));
                    plAltByN = true;

                    // Blank values skip their row in this group; the label is fixed text, and the
                    // value uses the gray font because plBorde is true.
                    if (!pcDiv.trim().equals("")) {
                        document.add(LINEAPDF(2, "División:", pcDiv, "", "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    if (!pcFam.trim().equals("")) {
                        document.add(LINEAPDF(2, "Familia:", pcFam, "", "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    if (!pcSubf.trim().equals("")) {
                        document.add(LINEAPDF(2, "Subfamilia:", pcSubf, "", "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    if (!pcGru.trim().equals("")) {
                        document.add(LINEAPDF(2, "Grupo:", pcGru, "", "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }


                    if (!pcSecc.trim().equals("")) {
                        document.add(LINEAPDF(2, "Sección:", pcSecc, "", "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    if (!pcFab.trim().equals("")) {
                        document.add(LINEAPDF(2, "Fabricante:", pcFab, "", "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    if (!pcMar.trim().equals("")) {
                        document.add(LINEAPDF(2, "Marca:", pcMar, "", "", false, true, false, false, plAltByN));
                    }
                }

                plAltByN = true;
                if (plVerAgrupaciones) {
                    document.add(TituLin("Agrupaciones"));

                    // In this group a description of XX, not an empty value, hides the row; the
                    // label and the third text come from the extras.
                    if (!pcAgruD1.trim().equals("XX")) {
                        document.add(LINEAPDF(3, pcAgru1, pcAgruD1, pcAgru11, "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    if (!pcAgruD2.trim().equals("XX")) {
                        document.add(LINEAPDF(3, pcAgru2, pcAgruD2, pcAgru22, "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    if (!pcAgruD3.trim().equals("XX")) {
                        document.add(LINEAPDF(3, pcAgru3, pcAgruD3, pcAgru33, "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    // The layers row has four cells at 10/5/5/80; because plBorde and plNegrita
                    // are true, its second and fourth cells use the gray font.
                    if (plVerCapas) {
                        document.add(LINEAPDF(4, pcAgru41, pcAgru42, pcAgru43, pcAgru44, false, true, false, true, plAltByN));
                    }
                }

                // el sombreado de tarifas sigue el de agrupaciones
                if (plVerTarifas) {
                    document.add(TituLin("Tarifas"));
                    // Each tariff row is governed by its own plVerTarN switch, not by whether its
                    // text is empty.
                    if (plVerTar1) {
                        document.add(LINEAPDF(2, "Tarifa 1:", pcTar1, "", "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    if (plVerTar2) {
                        document.add(LINEAPDF(2, "Tarifa 2:", pcTar2, "", "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    if (plVerTar3) {
                        document.add(LINEAPDF(2, "Tarifa 3:", pcTar3, "", "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    if (plVerTar4) {
                        document.add(LINEAPDF(2, "Tarifa 4:", pcTar4, "", "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }

                    if (plVerTar5) {
                        document.add(LINEAPDF(2, "Tarifa 5:", pcTar5, "", "", false, true, false, false, plAltByN));
                        plAltByN = !plAltByN;
                    }


                    if (plVerTar6) {
                        document.add(LINEAPDF(2, "Tarifa 6:", pcTar6, "", "", false, true, false, false, plAltByN));
                    }
                }

                // Each of the last three groups has one row, so resetting the flag makes every one
                // of those rows gray.
                plAltByN = true;
                if (plVerSituacion) {
                    document.add(TituLin("Situación"));
                    document.add(LINEAPDF(2, "Situación:", pcSituacion, "", "", false, true, false, false, plAltByN));
                }

                plAltByN = true;
                if (plVerIVA) {
                    document.add(TituLin("Tipo IVA"));
                    document.add(LINEAPDF(2, "Tipo IVA:", pcIva, "", "", false, true, false, false, plAltByN));
                }

                plAltByN = true;
                if (plVerTipoArticulo) {
                    document.add(TituLin("Tipo de artículo"));
                    document.add(LINEAPDF(2, "Tipo de artículo:", pcTipoArt, "", "", false, true, false, false, plAltByN));
                }

                // Closing the document finishes the file on disk; the result 0 tells onPostExecute
                // it may use it.
                document.close();
                return 0;

            } catch (FileNotFoundException e) {
                // Each catch passes the message to Aviso through runOnUiThread, because the dialog
                // must be built on the UI thread. The anonymous Runnable can capture e because a
                // catch parameter that is never reassigned counts as effectively final.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Aviso(e.getMessage());
                    }
                });
            } catch (DocumentException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Aviso(e.getMessage());
                    }
                });
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Aviso(e.getMessage());
                    }
                });
            }

            // The result is null only after a failure, which is posted to Aviso on the UI thread;
            // onPostExecute then neither opens nor offers the unfinished PDF.
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            // Releases the progress dialog and this task's database handle before deciding what to
            // do with the file.
            progress.dismiss();
            dbb.close();

            // This runs whether or not the document was written; only a written one (result 0) is
            // opened or offered by e-mail, using the file path chosen in CargaPath.
            if (bytes == null) return;
            if (plAbrirPDF) {
                AbrirPDF();
            } else {
                EnviarEmail();
            }
        }
    }

    /**
     * All three gestores are built on the same db handle. If one constructor throws, a short toast
     * appears and the gestores not yet built stay null, so later calls on them throw into their
     * callers' catches.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorIMP = new GestorTmpImpInv(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the main database through GestorBD. Any exception appears as a long toast and returns
     * false, which makes onCreate show AvisoSale.
     */
    public boolean AbrirBD() {
        try {
            this.myBDAdapter = new GestorBD(this);
            this.db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast ohSnap = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
            ohSnap.show();
            return false;
        }
    }

    /**
     * instanceof is false for null, so a missing general record returns false without a toast,
     * while an exception returns false after showing its message.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral instanceof General) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast ohSnap = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
            ohSnap.show();
            return false;
        }
    }

    /**
     * Looks up the agent named in the general record, with the same null and exception rules as
     * CargaGenerales.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            if (oAgente instanceof Agente) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast ohSnap = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
            ohSnap.show();
            return false;
        }
    }

    /**
     * Reads the private preferences file "parametros"; pcEmail defaults to the empty string when
     * the key is absent, so the trims in EnviarEmail and the dialog callback have a value to work
     * on.
     */
    public void leeParametros() {
        SharedPreferences prefs = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        plSD = prefs.getBoolean("sdBD", false);
        pcEmail = prefs.getString("emailCliente", "");
    }

    /**
     * Closes the main database and its adapter, then ends the activity; AvisoSale calls it when
     * its dialog is accepted.
     */
    private void Salida() {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        finish();
    }

    /**
     * Shows a modal message with one Aceptar button and does not return until that button is
     * pressed. After show, Looper.loop runs the UI message queue inside this call. Aceptar
     * dismisses the dialog, runs Salida to close the database and finish the screen, then posts a
     * message whose handler throws. The throw leaves the nested loop, is caught below, and lets
     * the caller continue.
     */
    public void AvisoSale(String titulo, String men1, String men2) {
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView adv = customDialog.findViewById(R.id.tvTitulo);
        adv.setText(titulo);
        adv = customDialog.findViewById(R.id.tvMsj1);
        adv.setText(men1);
        adv = customDialog.findViewById(R.id.tvMsj2);
        adv.setText(men2);

        LinearLayout lyBT1 = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBT2 = customDialog.findViewById(R.id.lyBtAcep);

        TextView tvMSJ = customDialog.findViewById(R.id.tvMsj1);
        tvMSJ.setText(men1);

        // Only the single-button row of the shared layout is shown; the yes/no row is hidden.
        lyBT1.setVisibility(View.GONE);
        lyBT2.setVisibility(View.VISIBLE);

        Button btAceptar = customDialog.findViewById(R.id.btAceptar);

        // This handler exists only to throw, so that the message posted by Aceptar breaks the
        // nested Looper.loop below.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }
        });

        btAceptar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        Salida();
                        // The message is sent last, so dismiss and Salida have both run before the
                        // nested loop is left.
                        handler.sendMessage(handler.obtainMessage());
                    }
                }
        );

        customDialog.show();
        // bloquea hasta que se cierre el dialogo
        try {
            Looper.loop();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Plain error dialog for failures in the PDF build; unlike AvisoSale it neither blocks nor
     * closes the screen, and Aceptar only dismisses it.
     */
    public void Aviso(String strMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("ERROR");
        alertDialog.setMessage(strMessage);
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton(
                "Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Today's date as day/month/year in the default locale, for the header's first line.
     */
    public static String getFechaActual() {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date fechaActual = new Date();
        return formato.format(fechaActual);
    }

     /**
      * Assigned in onCreate before any button can open DialogoEmailCli, which reports the chosen
      * address through it.
      */
     public DialogoEmailCli.Acotaciones myListener;

}
