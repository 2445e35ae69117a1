package quaritix.app;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.adapters.DepoCliVentasAdapter;
import quaritix.bbdd.GestorDepoCli;
import quaritix.bbdd.GestorNECli;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.DepoCli;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoInci;

public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener,
        WSEnvioCliente.AsyncResponse {

    AutoCompleteTextView etCliente;
    private TextView tvNombrefis;
    private TextView tvNombrecom;
    private EditText etDE;
    private EditText etFecha;
    private CheckBox chkDOS;
    private ListView lvDep;

    // Listas de depositos de clientes (ListView)
    private final ArrayList<DepoCli> Lista_depo = new ArrayList<>();

    private Agente oAgente;
    private General oGeneral;
    private DepoCli oDepoCli;
    private Cliente oCliente;

    private boolean plSiDialog = false;
    private boolean plSiDialogInven = false;
    private Dialog customDialog2 = null;
    private Handler handler = null;
    private boolean plSWFR = false; //CLIENTE NUEVO
    private String pcUsu;

    // Adaptadores para ListView
    DepoCliVentasAdapter adapter;

    private SQLiteDatabase db;

    private float pdShNumero;

    private boolean plSiDepositos = false;

    private GestorNECli gestorNECli;

    // Variables con los datos del pedido cuando se accede a coger artículos
    private String pcShEmisor;
    private String pcShDocDoc;
    private String pcShSerie;
    private String pcShPedido;
    private float pdPINumero;
    private String pcPICodCli;
    private String pcPIPedido;
    private String pcPISerie;

    private GestorDepoCli gestorDepoCli;

    private int piNumEncuesta = 0;

    private String pcShTipoDoc;

    private boolean plVienePedImp = false;
    private int piXXRuta, piShCentro, piPICentro, piPIEje, piPIDE, piPITermi;
    private String pcProvNota;

    /**
     * Counts the client's Pcob documents for the given DOS flag whose pending amount is zero once
     * their Cobros rows are added to haber. When the fourth character of the agent's COB is "1",
     * only documents of the current agent are read. Returns 0 if the query cannot be run; if a row
     * fails later, the count reached so far is returned.
     */
    private int NumDocuYaCob(String pcCodCli, String pcDos) {
        int NumRegCob = 0;
        Cursor c;
        try {
            // substring(3, 4) needs COB to have at least four characters; a shorter value throws
            // and the method returns 0.
            String CadQry0 =
                    (oAgente.getCOB().substring(3, 4).trim().equals("1")) ?
                            "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip  FROM Pcob WHERE "
                                    + "Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = "
                                    + String.format(Locale.getDefault(), "%d", oGeneral.getAge())
                                    + " AND fcPcoDOS = ? ORDER BY fcPcoDocum, fiPcoVto" :
                            "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip FROM Pcob WHERE "
                                    + "Pcob.fcPcoCod = ?  AND fcPcoDOS = ? "
                                    + "ORDER BY fcPcoDocum, fiPcoVto";
            c = db.rawQuery(CadQry0, new String[]{pcCodCli, pcDos});
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "NumDocuYaCob() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return 0;
        }
        try {
            if (c.moveToFirst()) {
                do {
                    float debe = c.getFloat(10);
                    float haber = c.getFloat(11);
                    float cobrado = 0;
                    // Matches Cobros by the same key as the Pcob row: client, year, series,
                    // centre, terminal, number, due index and document. The year is padded to four
                    // digits and the terminal and due index to two, so terminal 5 is written as
                    // 05.
                    String CadQry1 = "SELECT * FROM Cobros WHERE fcCobCod = ?"
                            + " AND fiCobEje = "
                            + String.format(Locale.getDefault(), "%04d", c.getInt(1)) + " AND fcCobSer = ?"
                            + " AND fiCobCen = "
                            + String.format(Locale.getDefault(), "%d", c.getInt(3)) + " AND fiCobTer = "
                            + String.format(Locale.getDefault(), "%02d", c.getInt(4))
                            + " AND fdCobNum = "
                            + String.format(Locale.getDefault(), "%f", c.getFloat(5)).replace(",", ".")
                            + " AND fiCobVto = "
                            + String.format(Locale.getDefault(), "%02d", c.getInt(9))
                            + " AND fcCobDocum = ?";
                    Cursor d = db.rawQuery(CadQry1, new String[]{c.getString(0), c.getString(2), c.getString(6)});
                    if (d.moveToFirst()) {
                        do {
                            // Column 12 of Cobros is summed as the collected amount, so this
                            // depends on that table's column order through SELECT *.
                            cobrado += d.getFloat(12);
                            d.getFloat(13);
                        } while (d.moveToNext());
                    }
                    d.close();
                    // pendiente = debe - (haber + cobrado). For example, debe 100, haber 40 and
                    // cobrado 60 give 0, so the document is counted.
                    float pendiente = MdShared.bResta(debe, MdShared.bSuma(haber, cobrado));
                    // A negative fdPcoDocImp forces pendiente to 0, so such documents always count
                    // as collected.
                    if (c.getFloat(8) < 0) pendiente = 0;
                    // Exact comparison; a document counts only when the helpers return exactly 0.
                    if (pendiente == 0)
                        NumRegCob++;
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            // Devuelve los documentos contados hasta el fallo
            try {
                c.close();
            } catch (Exception ex2) {
                Toast.makeText(getActivity(), "NumDocuYaCob() " + ex2.getMessage(), Toast.LENGTH_LONG).show();
                return 0;
            }
        }
        return NumRegCob;
    }

    private void EnlaceLineas() {
        try {
            // DOS is "1" only when the checkbox is both visible and checked; a hidden checked box
            // sends "0".
            String pcDos = (chkDOS.getVisibility() == View.VISIBLE && chkDOS.isChecked()) ? "1" : "0";

            Intent i = new Intent(getActivity(), FrmVPArtVenta.class);
            i.putExtra("Pedido", pcShPedido);
            i.putExtra("Ejercicio", oGeneral.getEje());
            i.putExtra("Serie", pcShSerie);
            i.putExtra("Centro", piShCentro);
            i.putExtra("Terminal", pcShEmisor);
            i.putExtra("Numero", pdShNumero);
            i.putExtra("Tipo", pcShTipoDoc);
            i.putExtra("DocDoc", pcShDocDoc);
            i.putExtra("Dos", pcDos);
            i.putExtra("SRCD", oAgente.getSRCD());
            i.putExtra("DeciCan", oGeneral.getDeciCan());
            i.putExtra("DeciPre", oGeneral.getDeciPre());
            i.putExtra("DeciDto", oGeneral.getDeciDto());
            i.putExtra("DeciPv", oGeneral.getDeciPV());
            i.putExtra("Modifica", "0");
            i.putExtra("Linea", 0);
            i.putExtra("SubLinea", 0);
            i.putExtra("PedImp", plVienePedImp);
            // The key of the imported order is sent only when plVienePedImp is set.
            if (plVienePedImp) {
                i.putExtra("TVPedido", pcPIPedido);
                i.putExtra("TVEjer", piPIEje);
                i.putExtra("TVSerie", pcPISerie);
                i.putExtra("TVCentro", piPICentro);
                i.putExtra("TVTerminal", piPITermi);
                i.putExtra("TVNumero", pdPINumero);
                i.putExtra("TVCli", pcPICodCli);
                i.putExtra("TVCliDE", piPIDE);
            }
            // For a new client there is no table code, so the fixed code "NUEVO CLIE", DE 0,
            // Tabnego 0 and the typed fiscal name are sent.
            if (!plSWFR) {
                i.putExtra("CodCli", oCliente.getCodigo());
                i.putExtra("DE", oCliente.getDE());
                // With a blank pcProvNota, the client's own Tabnego is sent. Otherwise Tabnego
                // comes from gestorNECli only when VinculadoCli returns non-zero. If it returns
                // zero, no Tabnego extra is put at all.
                if (pcProvNota.trim().equals("")) {
                    i.putExtra("Tabnego", oCliente.getTabNego());
                } else {
                    // DE is passed as three digits, so 7 becomes "007".
                    if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE())) != 0)
                        i.putExtra("Tabnego", gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE())));
                }
            } else {
                i.putExtra("Tabnego", 0);
                i.putExtra("CodCli", "NUEVO CLIE");
                i.putExtra("NomFis", tvNombrefis.getText().toString());
                i.putExtra("DE", 0);
            }
            startActivityForResult(i, 99);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "EnlaceLineas() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void consultaAvisos() {
        try {
            // Nothing is opened while the client field is blank.
            if (!etCliente.getText().toString().trim().equals("")) {
                Intent i = new Intent(getActivity(), FrmAvisosCli.class);
                String lcFecha = etFecha.getText().toString();
                // etFecha is read by position as DD/MM/YYYY and rearranged to YYYYMMDD. Text
                // shorter than ten characters throws and ends in the toast.
                String lcFechaYM = lcFecha.substring(6, 10) + lcFecha.substring(3, 5) + lcFecha.substring(0, 2);
                Bundle b = new Bundle();
                b.putString("Cliente", etCliente.getText().toString());
                b.putInt("DE", StringToInteger(etDE.getText().toString()));
                b.putString("NomF", tvNombrefis.getText().toString());
                b.putString("NomC", tvNombrecom.getText().toString());
                b.putInt("Ruta", piXXRuta);
                b.putBoolean("Linea", false);
                b.putString("fecha", lcFechaYM);
                i.putExtras(b);
                startActivity(i);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "consultaAvisos() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when any check finds something. All five checks run before the OR, and each check shows
     * its own error and returns false.
     */
    private boolean TestAvisos(String pcCli, int piDE) {
        try {
            // Test de PCOB
            boolean TienePCOB = TienePCOB(pcCli, piDE);
            // Test de CADUCADOS
            boolean TieneCADUCADOS = TieneCADUCADOS(pcCli, piDE);
            // Test de AVISOS
            boolean TieneAvisos = TieneAvisos(pcCli, piDE);
            // Test de OBJETIVOS
            boolean TieneObjetivos = TieneObjetivos();
            // Test de NOTAS
            boolean TieneNotas = TieneNotas(pcCli, piDE);
            return (TienePCOB || TieneAvisos || TieneCADUCADOS || TieneObjetivos || TieneNotas);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TestAvisos() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Rows come ordered by article, presentation and fcChagDia descending. An article counts when
     * a row with fcChagTipCad "1" is among its first two rows, and it counts at most once. Returns
     * true if any article counts.
     */
    private boolean TieneCADUCADOS(String ls_ClienteCad, int piDE) {
        int i = 0;
        try {
            String query = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes, FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad,  FG.fcChagCli, FG.fiChagDE FROM FichaGRE FG, Articulos  Art  WHERE FG.fcChagCli = ?"
                    + " AND FG.fiChagDE = "
                    + String.format(Locale.getDefault(), "%d", piDE)
                    + " AND TRIM(FG.fcChagArt) <> ''  AND FG.fcChagArt = Art.fcArtCodigo AND FG.fiChagPress = Art.fiArtPrese ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
            if (db == null || !db.isOpen())
                AbrirBD();
            Cursor c = db.rawQuery(query, new String[]{ls_ClienteCad});
            if (c.moveToFirst()) {
                String lcArt = "";
                boolean arr = false;
                int lifilArt = 0;
                do {
                    String cadTablas = c.getString(0);
                    // Only the trimmed article code resets the row counter, so presentations of
                    // the same article share it.
                    if (!lcArt.trim().equals(cadTablas.trim())) {
                        lcArt = cadTablas;
                        arr = true;
                        lifilArt = 0;
                    }
                    lifilArt++;
                    if (c.getString(7).trim().equals("1")) {
                        if (lifilArt < 3 && arr == true) {
                            i++;
                            arr = false;
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TieneCADUCADOS() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return (i != 0);
    }

    /**
     * Counts the notices dated on etFecha for this client and DE. It also counts general notices,
     * those with a blank client, for user pcUsu.
     */
    private boolean TieneAvisos(String ls_Cliente, int piDE) {
        int i = 0;
        try {
            String lcFecha = etFecha.getText().toString();
            String lcFechaYM = lcFecha.substring(6, 10) + lcFecha.substring(3, 5) + lcFecha.substring(0, 2);
            String query = "SELECT COUNT(*) FROM AVISOS WHERE ((FCAVICLI = ? AND fiAviDE = "
                    + String.format(Locale.getDefault(), "%03d", piDE) + ") OR ( trim(fcAviCli) = '' AND trim(fcAviUsu) = ?"
                    + ")) AND fcAviFecha = ?";
            if (db == null || !db.isOpen())
                AbrirBD();
            Cursor c = db.rawQuery(query, new String[]{ls_Cliente, pcUsu, lcFechaYM});
            // COUNT(*) yields a single row, so the loop just keeps that value.
            if (c.moveToFirst()) {
                do {
                    i = c.getInt(0);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TieneAvisos() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return (i != 0);
    }

    /**
     * Checked only when the fourth character of Varios is "1"; then it is true when OBJETIVOS has
     * any row. Any other flag or an error gives false.
     */
    private boolean TieneObjetivos() {
        try {
            if (oGeneral.getVarios().substring(3, 4).trim().equals("1")) {
                int i = 0;
                if (db == null || !db.isOpen())
                    AbrirBD();
                String query = "SELECT COUNT(*) FROM OBJETIVOS";
                Cursor c = db.rawQuery(query, null);
                if (c.moveToFirst()) {
                    do {
                        i = c.getInt(0);
                    } while (c.moveToNext());
                }
                c.close();
                return (i != 0);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TieneObjetivos() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Reloads the deposit list for the client and DE; the client code is left-padded to 10 before
     * matching. The image name comes from the default ARTIMG row and is null when there is none.
     * Rows with an empty article are skipped.
     */
    private void Depositos(String pcCodCliDep, String pcDE) {
        try {
            AbrirBD();
            String cadena = "SELECT DepoCli.fcDepArt, DepoCli.fiDepPress, DepoCli.fcDepNom, DepoCli.fdDepCan, DepoCli.fdDepFia, ARTIMG.fcArtImgFich FROM DepoCli LEFT OUTER JOIN ARTIMG ON DepoCli.fcDepArt = ARTIMG.fcArtImgCod and DepoCli.fiDepPress = ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE Depocli.fcDepCli = ?"
                    + " AND DepoCli.fiDepDE = ? AND DepoCli.fcDepArt <> '' ";
            Cursor c = db.rawQuery(cadena, new String[]{MdShared.LPAD(pcCodCliDep, 10), pcDE});
            // The list is cleared only after the query has run, so a failing query leaves the
            // previous list shown.
            Lista_depo.clear();
            if (c.moveToFirst()) {
                do {
                    oDepoCli = new DepoCli(c.getString(0), c.getInt(1), c.getString(2), c.getFloat(3), c.getFloat(4), c.getString(5), oGeneral.getDeciCan(), oGeneral.getDeciPre());
                    Lista_depo.add(oDepoCli);

                } while (c.moveToNext());
            }
            c.close();
            lvDep.setTextFilterEnabled(true);
            adapter = new DepoCliVentasAdapter(getActivity(), Lista_depo);
            lvDep.setAdapter(adapter);

        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Depositos() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the inventory prompt when LeeInventario reports true and no inventory dialog is up.
     */
    public void leeInventario(String pcCodCli, int piDE) {
        try {
            if (gestorDepoCli.LeeInventario(MdShared.LPAD(pcCodCli, 10), piDE)) {
                if (!plSiDialogInven) {
                    DialogoInven(oCliente.getNomFis(), "Realizar inventario de expositores", "", true, true, true);
                    plSiDepositos = true;
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "leeInventario() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the shared dialog without a title, and the back key does not close it. visible true
     * shows Cancelar/Aceptar; false shows the single accept button.
     */
    public void DialogoInven(String Titulo, String Msj1, String Msj2, boolean visible, boolean bCancel, boolean btNo) {
        // Set first so that leeInventario cannot open a second dialog. Cancel clears it, and so
        // does accept when plSiDialog is false.
        plSiDialogInven = true;
        if (visible) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog2.setCancelable(false);
        customDialog2.setContentView(R.layout.dialogo_comun);
        TextView txt;
        txt = customDialog2.findViewById(R.id.tvTitulo);
        txt.setText(Titulo);
        txt = customDialog2.findViewById(R.id.tvMsj1);
        txt.setText(Msj1);
        txt = customDialog2.findViewById(R.id.tvMsj2);
        txt.setText(Msj2);
        LinearLayout layout = customDialog2.findViewById(R.id.lyBtAcep);
        txt = customDialog2.findViewById(R.id.tvMsj1);
        txt.setText(Msj1);
        layout.setVisibility(View.VISIBLE);

        Button bt = customDialog2.findViewById(R.id.btAceptar);
        Button btNO = customDialog2.findViewById(R.id.btNo);
        Button btSI = customDialog2.findViewById(R.id.btSi);
        if (!visible) {
            bt.setVisibility(View.VISIBLE);
            btNO.setVisibility(View.GONE);
            btSI.setVisibility(View.GONE);
        } else {
            bt.setVisibility(View.GONE);
            btNO.setVisibility(View.VISIBLE);
            btNO.setText("Cancelar");

            btSI.setVisibility(View.VISIBLE);
            btSI.setText("Aceptar");
        }
        btNO.setBackgroundResource(R.drawable.degradado_verde);
        btSI.setBackgroundResource(R.drawable.degradado_verde);
        bt.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout linearlayout = customDialog2.findViewById(R.id.linearLayout2);
        linearlayout.setBackgroundResource(R.drawable.degradado_verde);

        btNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags lets a later call show the dialog again.
                plSiDialog = false;
                plSiDialogInven = false;
                customDialog2.dismiss();
                customDialog2 = null;
            }
        });

        btSI.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog2.dismiss();
                customDialog2 = null;
                // Deposits are regularized only while plSiDialog is false; otherwise
                // plSiDialogInven stays true and later inventory prompts are not shown.
                if (!plSiDialog) {
                    regularizaDepositos();
                    plSiDialogInven = false;
                }
            }
        });

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog2.dismiss();
                customDialog2 = null;
                if (!plSiDialog) {
                    regularizaDepositos();
                    plSiDialogInven = false;
                }
            }
        });

        customDialog2.show();
    }

    /**
     * Counts distinct survey responses not yet updated for the client, DE and route, and stores
     * the count in piNumEncuesta. Route 0 is resolved through RutaPelo. On error it returns 0 and
     * leaves piNumEncuesta unchanged.
     */
    private int TestEncuestas(String pcCliente, int piDE, int piRuta) {
        try {
            String cadena = "SELECT DISTINCT ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE FROM EncuestasResp ER WHERE ER.fcEncRCliente = ?"
                    + " AND ER.fiEncRDE = " + piDE +
                    " AND ER.fiEncRRuta = " + (piRuta == 0 ? RutaPelo(pcCliente, piDE) : piRuta) +
                    " AND ER.fiEncRActualizada = 0  ORDER BY ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE ";
            int i = 0;
            if (db == null || !db.isOpen())
                AbrirBD();
            Cursor c = db.rawQuery(cadena, new String[]{pcCliente});
            if (c.moveToFirst()) {
                do {
                    i++;
                } while (c.moveToNext());
            }
            c.close();
            piNumEncuesta = i;
            return piNumEncuesta;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "TestEncuestas() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return 0;
        }
    }

}
