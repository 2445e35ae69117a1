package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.adapters.DepoCliVentasAdapter;
import quaritix.adapters.ProveedoresAdapter;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorNEProv;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.DepoCli;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.NEProveedores;
import quaritix.uti.DialogoInci;

public class FrmVentas extends Fragment  implements DialogoInci.onSubmitListener,WSEnvioCliente.AsyncResponse {

    llamadasActivity mllamar;

    private CheckBox chkDOS, chkTR, chkLogi, chkFac, chkNE,chkPV;
    private LinearLayout lyIni;
    AutoCompleteTextView etCliente;
    private EditText etDE, etFecha,etDto,etFechaSum;
    private TextView lblDto,tvDia,tvFecSum;
    private Spinner spTipDoc, spAccion, spForpa,spProv;
    private ArrayAdapter<String> tipDocAdapter, AccionAdapter;
    private final String[] dias = new String[]{"Domingo", "Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado"};
    private TextView tvNombrecom,tvNombrefis,tvtlf,tvHora,tvFreq,tvTacto,tvgui, tvtlf2;
    private ImageButton ptbPenCob;
    private Button btnOK, btnFecha;
    private General oGeneral;
    private Agente oAgente;
    private Cliente oCliente;
    private GestorNECli gestorNECli;
    private GestorNEProv gestorNEProv;
    private NEProveedores oNEProveedores;
    private SQLiteDatabase db;
    private final ArrayList<NEProveedores> Lista_proveedores= new ArrayList<>();
    private final Calendar calendario = Calendar.getInstance();
    private boolean plYaCli,plShOrden,plSWFR,plSeguido=false,plYaDE=false,plVienePedImp=false;
    private String pcProvNota,pcFRnomfis,pcFRnomcom,pcFRdirecc
            ,pcFRpobla,pcFRcodpo,pcFRprovi,pcFRcif,pcFRTlf,pcFRdias
            ,pcFRfrecu,pcFRCod,pcYaLeida="",pcCodCli,pcFRsigla,pcFRemail,pcFRnum,pcFRCheck="",pcShLicencia,pcFRMotivo
            ,pcFRMAper,pcFRMCier,pcFRTAper,pcFRTCier,pcFRtacto;
    private int piFRIndice=-1;
    private int piFRregi,piFRtari,piFRtipofac,piFRruta,piFRestab,piXXRuta,piXXOrden,piFRDe;
    private float pdFRLatitud,pdFRLongitud;
    private final ArrayList<DepoCli> Lista_depo = new ArrayList<>();
    DepoCliVentasAdapter adapter;

    private String TieneMensa(String code, int type) {
        String Texto = "";
        try {
            // The database is reopened if it was never opened or has been closed since.
            if (db == null || !db.isOpen()) {
                AbrirBD();
            }

            // The code is passed as a bound argument. The direction is an int, so %d can only
            // insert digits.
            String sql = "SELECT fcMensaje FROM Mensajes WHERE Mensajes.fcMenCodigo = ? AND Mensajes.fiMenDirecc = " + String.format(Locale.getDefault(), "%d", type);
            Cursor DS = db.rawQuery(sql, new String[]{String.valueOf(code)});
            try {
                // When several messages match, the last row read wins. The result is "" when none
                // match or the query fails.
                if (DS.moveToFirst()) {
                    do {
                        Texto = DS.getString(0);

                    } while (DS.moveToNext());
                }
                DS.close();
            } catch (Exception e) {
                DS.close();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "TieneMensa() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return Texto;
    }

    private boolean TieneNotas(String cod, int de) {
        boolean Si = false;
        int iNumAvi = 0;
        try {
            if (db == null || !db.isOpen()) {
                AbrirBD();
            }

            // Only notices whose fcSiAviso is '0' are counted, and any count above 0 returns true.
            // A failed query returns false after a Toast.
            String Sql = "SELECT COUNT(fcSiAviso) FROM Avisos WHERE Avisos.fcAviCli = ? AND Avisos.fiAviDE = " + String.format(Locale.getDefault(), "%d", de) + " AND Avisos.fcSiAviso = '0'";
            Cursor DS = db.rawQuery(Sql, new String[]{String.valueOf(cod)});
            try {
                if (DS.moveToFirst()) {
                    do {
                        iNumAvi = DS.getInt(0);

                    } while (DS.moveToNext());
                }
                DS.close();
                if (iNumAvi == 0) {
                    Si = false;
                } else {
                    Si = true;
                }

            } catch (Exception e) {
                DS.close();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "TieneNotas() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return Si;
    }

    public void SegunDocumento(String tipo) {
        boolean SiDos = true;
        int iPos;
        try {
            // Nothing changes while the client field is blank.
            if (!etCliente.getText().toString().trim().equals("")) {
                chkDOS.setChecked(false);
                chkDOS.setVisibility(View.GONE);

                if (etCliente.getText().toString().trim().equals(""))
                    etCliente.setText(pcCodCli);


                String codCli = etCliente.getText().toString();
                String codDE = etDE.getText().toString();
                if (!codCli.trim().equals("")) {
                    if (tipo.equals("Factura") || tipo.equals("Albaran")) {
                        VerCheck(true);
                        iPos = AccionAdapter.getPosition("Devolucion");
                        // Flag strings are read by character position. getFAC position 1 at '0'
                        // removes "Devolucion" from the action list, and any other value restores
                        // it once. A string shorter than the position read throws, which the outer
                        // catch reports as a Toast.
                        if (oAgente.getFAC().substring(1, 2).equals("0")) {
                            if (iPos != -1) {
                                AccionAdapter.remove("Devolucion");
                                AccionAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (iPos == -1) {
                                AccionAdapter.add("Devolucion");
                                AccionAdapter.notifyDataSetChanged();
                            }
                        }


                        chkNE.setChecked(false);
                        chkNE.setVisibility(View.GONE);
                        spProv.setVisibility(View.GONE);
                        pcProvNota = "";
                        tvFecSum.setVisibility(View.GONE);
                        etFechaSum.setVisibility(View.GONE);
                        tvDia.setVisibility(View.GONE);

                        if (!etCliente.getText().toString().trim().equals("") || !plSWFR) {

                            // chkDOS is shown only when all three flags allow it: GesDOS position
                            // 0, the agent's document string position 4 and the client's CliSW
                            // position 0 must each be '1'.
                            SiDos = (oGeneral.getGesDOS().substring(0, 1).trim().equals("1"));
                            if (oAgente.getFAC().substring(4, 5).trim().equals("1") == false)
                                SiDos = false;

                            if (oCliente.getCliSW().substring(0, 1).trim().equals("1") == false)
                                SiDos = false;

                            if (SiDos == true)
                                chkDOS.setVisibility(View.VISIBLE);

                        }

                    } else {
                        if (tipo.equals("Pedido")) {
                            VerCheck(true);
                            iPos = AccionAdapter.getPosition("Devolucion");
                            // For orders, "Devolucion" is also removed while plSWFR is set,
                            // whatever the PED flag says.
                            if (oAgente.getPED().substring(1, 2).equals("0") || plSWFR) {
                                if (iPos != -1) {
                                    AccionAdapter.remove("Devolucion");
                                    AccionAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (iPos == -1) {
                                    AccionAdapter.add("Devolucion");
                                    AccionAdapter.notifyDataSetChanged();
                                }

                            }


                            chkNE.setChecked(false);
                            chkNE.setVisibility(View.GONE);
                            spProv.setVisibility(View.GONE);
                            pcProvNota = "";
                            tvFecSum.setVisibility(View.VISIBLE);
                            etFechaSum.setVisibility(View.VISIBLE);
                            tvDia.setVisibility(View.VISIBLE);

                            // Delivery notes are preselected only when PED position 5 is not '0',
                            // plSWFR is off and the client is linked to at least one provider.
                            // When that happens, DOS is turned off and hidden.
                            if (!oAgente.getPED().substring(5, 6).equals("0") && !plSWFR && !(codCli.trim().equals(""))) {

                                if (gestorNECli.VinculadoCli(codCli, codDE) != 0) {
                                    chkNE.setVisibility(View.VISIBLE);
                                    chkNE.setChecked(true);
                                    spProv.setVisibility(View.VISIBLE);
                                    CargaProvNE(codCli, codDE);
                                    // Plus position 2 at '0' means logistics cannot be combined
                                    // with a delivery note, so chkLogi is cleared.
                                    if (oGeneral.getPlus().substring(2, 3).equals("0"))
                                        chkLogi.setChecked(false);

                                    chkDOS.setChecked(false);
                                    chkDOS.setVisibility(View.GONE);
                                    if (oGeneral.getPlus().substring(2, 3).trim().equals("0"))
                                        if (chkLogi.isChecked())
                                            chkLogi.setChecked(false);
                                }

                            }

                            if (!etCliente.getText().toString().trim().equals("")) {

                                if (!plSWFR) {

                                    SiDos = (oGeneral.getGesDOS().substring(0, 1).trim().equals("1"));
                                    if (oAgente.getPED().substring(4, 5).trim().equals("1") == false)
                                        SiDos = false;

                                    if (oCliente.getCliSW().substring(0, 1).trim().equals("1") == false)
                                        SiDos = false;

                                    if (SiDos == true)
                                        chkDOS.setVisibility(View.VISIBLE);

                                }
                            }

                        } else {
                            if (tipo.equals("Nota Entrega")) {
                                // With plSWFR set, choosing "Nota Entrega" changes none of the
                                // controls here.
                                if (!plSWFR) {
                                    chkDOS.setVisibility(View.GONE);
                                    chkDOS.setChecked(false);
                                    VerCheck(false);

                                    iPos = AccionAdapter.getPosition("Devolucion");
                                    if (oAgente.getNE().substring(1, 2).equals("0")) {
                                        if (iPos != -1) {
                                            AccionAdapter.remove("Devolucion");
                                            AccionAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        if (iPos == -1) {
                                            AccionAdapter.add("Devolucion");
                                            AccionAdapter.notifyDataSetChanged();
                                        }
                                    }


                                    chkNE.setChecked(false);
                                    chkNE.setVisibility(View.GONE);
                                    spProv.setVisibility(View.VISIBLE);
                                    pcProvNota = "";
                                    tvFecSum.setVisibility(View.GONE);
                                    etFechaSum.setVisibility(View.GONE);
                                    tvDia.setVisibility(View.GONE);

                                    // The provider spinner is shown and filled even when the
                                    // client has no linked providers; it then stays empty and
                                    // pcProvNota stays "".
                                    CargaProvNE(codCli, codDE);

                                }

                            }


                        }
                    }
                    // Screen fields are enabled for any document type once a client code is
                    // present.
                    ActiPanta(true);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "SegunDocumento() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only visibility changes here; the ticked state of the four checkboxes is left as it was.
     */
    public void VerCheck(boolean visi) {
        try {
            if (visi) {
                chkFac.setVisibility(View.VISIBLE);
                chkTR.setVisibility(View.VISIBLE);
                chkLogi.setVisibility(View.VISIBLE);
                chkPV.setVisibility(View.VISIBLE);
            } else {
                chkFac.setVisibility(View.GONE);
                chkTR.setVisibility(View.GONE);
                chkLogi.setVisibility(View.GONE);
                chkPV.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "VerCheck() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CheckNota() {
        boolean SiDos = true;
        try {
            pcProvNota = "";
            String codCli = etCliente.getText().toString();
            String codDE = etDE.getText().toString();

            // A VinculadoCli result of 0 means no provider is linked to this client and delivery
            // point, so the note option is withdrawn and the user is warned.
            if (gestorNECli.VinculadoCli(codCli, codDE) == 0) {
                chkNE.setChecked(false);
                chkNE.setVisibility(View.GONE);
                spProv.setVisibility(View.GONE);
                DialogoAviso("", "Cliente no vinculado", "", false);
            } else {
                if (chkNE.isChecked()) {
                    spProv.setVisibility(View.VISIBLE);
                    CargaProvNE(codCli, codDE);
                    if (oGeneral.getPlus().substring(2, 3).equals("0"))
                        chkLogi.setChecked(false);

                    chkDOS.setChecked(false);
                    chkDOS.setVisibility(View.GONE);
                    if (oGeneral.getPlus().substring(2, 3).trim().equals("0"))
                        if (chkLogi.isChecked())
                            chkLogi.setChecked(false);

                } else {
                    pcProvNota = "";

                    chkNE.setChecked(false);
                    spProv.setVisibility(View.GONE);

                    if (!etCliente.getText().toString().trim().equals("")) {


                        // Unticking the note restores chkDOS under the same three-flag rule as
                        // orders, using the PED flags.
                        SiDos = (oGeneral.getGesDOS().substring(0, 1).trim().equals("1"));
                        if (oAgente.getPED().substring(4, 5).trim().equals("1") == false)
                            SiDos = false;

                        if (oCliente.getCliSW().substring(0, 1).trim().equals("1") == false)
                            SiDos = false;

                        if (SiDos == true)
                            chkDOS.setVisibility(View.VISIBLE);

                    }


                    // CliSW position 6 sets the default logistics tick once the note option is
                    // off.
                    if (oCliente.getCliSW().substring(6, 7).trim().equals("0"))
                        chkLogi.setChecked(false);
                    else {
                        chkLogi.setChecked(true);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CheckNota() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaProvNE(String codCli, String codDE) {


        try {
            // The list is cleared first so repeated calls do not duplicate providers.
            Lista_proveedores.clear();

            Cursor dc = gestorNEProv.ProvCliNE(codCli, codDE);
            if (dc.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros

                do {

                    // Callers reset pcProvNota to "" before calling, so the first row's column 1
                    // becomes the default provider until the user picks one.
                    if (pcProvNota.trim().equals(""))
                        pcProvNota = dc.getString(1);

                    // Cursor columns 0..14 must stay in the order the NEProveedores constructor
                    // expects.
                    oNEProveedores = new NEProveedores(dc.getInt(0), dc.getString(1),
                            dc.getString(2), dc.getString(3),
                            dc.getString(4), dc.getString(5),
                            dc.getString(6), dc.getString(7),
                            dc.getString(8), dc.getString(9),
                            dc.getString(10), dc.getString(11),
                            dc.getString(12), dc.getString(13),
                            dc.getString(14));

                    Lista_proveedores.add(oNEProveedores);


                } while (dc.moveToNext());
            }
            ProveedoresAdapter al = new ProveedoresAdapter(getActivity(), Lista_proveedores);
            spProv.setAdapter(al);

            dc.close();

            // The listener replaces the default with the code of the provider the user selects.
            spProv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v,
                                           int position, long id) {
                    ProveedoresAdapter ad = (ProveedoresAdapter) adapter
                            .getAdapter();
                    pcProvNota = ad.getCodProv(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });


        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargaProvNE() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the form to its no-client state, with delivery point "000" and the screen disabled.
     */
    public void NoHayVisita() {
        try {
            etCliente.setText("");
            etDE.setText("000");
            tvNombrefis.setText("");
            tvFreq.setText("");
            tvNombrecom.setText("");
            tvTacto.setText("");
            plShOrden = false;

            pcProvNota = "";

            ActiPanta(false);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "NoHayVisita() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void Cancelar() {
        try {

            SimpleDateFormat fFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            // Cancel works in two steps. With a client entered or plShOrden set, it clears the
            // form and stays; with nothing loaded, it leaves through Salida().
            if (!etCliente.getText().toString().trim().equals("") || plShOrden) {


                TestMENU("", 0);

                etCliente.setText("");
                etDE.setText("000");

                tvNombrefis.setText("");
                tvNombrecom.setText("");
                tvtlf.setText("");
                tvHora.setText("");
                tvFreq.setText("");

				Lista_depo.clear();
				if (adapter!=null)
						adapter.notifyDataSetChanged();
                tvtlf2.setText("");
                tvgui.setVisibility(View.GONE);
                tvTacto.setText("");
                ptbPenCob.setVisibility(View.GONE);


                etFecha.setText(fFecha.format(new Date()));

                plSWFR = false;
                pcFRnomfis = "";
                pcFRnomcom = "";
                pcFRdirecc = "";
                pcFRpobla = "";
                pcFRcodpo = "";
                pcFRprovi = "";
                pcFRcif = "";
                pcFRTlf = "";
                pcFRtacto = "";
                piFRregi = 0;
                piFRtari = 0;
                piFRtipofac = 0;
                piFRruta = 0;
                // Seven characters, one per weekday, all cleared.
                pcFRdias = "0000000";
                pcFRfrecu = "";
                piFRestab = 0;
                pcFRsigla = "";
                pcFRemail = "";

                pcFRnum = "";
                pdFRLatitud = 0;
                pdFRLongitud = 0;
                pcFRMotivo = "";
                pcFRMAper = "";
                pcFRMCier = "";
                pcFRTAper = "";
                pcFRTCier = "";
                piFRIndice= 0;
                pcFRCod = "";
                piFRDe= 0;


                pcFRCheck = "";

                btnOK.setEnabled(true);
                plSeguido = false;
                pcYaLeida = "";
                plYaDE = false;


                if (etFechaSum.getVisibility() == View.VISIBLE) {
                    etFechaSum.setText(fFecha.format(new Date()));

                    if (pcShLicencia.trim().equals("GRE")) {
                        oGeneral.getVarios().substring(40, 44).trim().equals("0000");
                    }

                    // With getDias() at 0, the supply field keeps today's date and tvDia is not
                    // updated.
                    if (oGeneral.getDias() != 0) {
                        try {
                            calendario.setTime(fFecha.parse(fFecha.format(new Date())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The supply date is today plus getDias() days. Parsing the formatted date
                        // first drops the time of day, so only whole days are added.
                        calendario.add(Calendar.DAY_OF_MONTH, oGeneral.getDias());

                        int dia = calendario.get(Calendar.DAY_OF_WEEK);
                        // Calendar.DAY_OF_WEEK counts Sunday as 1 and Saturday as 7. A Sunday
                        // result moves to Monday when Varios position 45 is '0'.
                        if (dia == 1) {
                            if (oGeneral.getVarios().substring(45, 46).trim().equals("0"))
                                calendario.add(Calendar.DAY_OF_MONTH, 1);
                        } else if (dia == 7) {
                            // A Saturday result moves on only when Varios position 44 is '0': two
                            // days to Monday if Sunday is also excluded, otherwise one day to
                            // Sunday. For example, a Thursday with getDias() = 2 lands on Saturday
                            // and, with both flags '0', ends on Monday.
                            if (oGeneral.getVarios().substring(44, 45).trim().equals("0")) {
                                if (oGeneral.getVarios().substring(45, 46).trim().equals("0")) {
                                    calendario.add(Calendar.DAY_OF_MONTH, 2);
                                } else {
                                    calendario.add(Calendar.DAY_OF_MONTH, 1);
                                }
                            }
                        }
                        if (etFechaSum.getVisibility() == View.VISIBLE) {
                            etFechaSum.setText(fFecha.format(calendario.getTime()));
                            // DAY_OF_WEEK runs 1..7 from Sunday, so subtracting 1 indexes dias,
                            // which also starts at Sunday.
                            tvDia.setText(dias[calendario.get(Calendar.DAY_OF_WEEK) - 1]);
                        }
                    }
                }
                // The discount resets to zero, shown with the number of decimals set in
                // getDeciDto().
                etDto.setText(MdShared.fFormataVer(0.0F, oGeneral.getDeciDto()));
                lblDto.setText("% Descuento:");
                plShOrden = false;
                pcProvNota = "";
                plYaCli = false;

                piXXRuta = 0;
                piXXOrden = 0;

                PintaRuta("", 0);


                if (tipDocAdapter.getPosition("Albaran") == 0) {
                    tipDocAdapter.add("Albaran");
                    tipDocAdapter.notifyDataSetChanged();
                }
                if (tipDocAdapter.getPosition("Nota Entrega") == 0) {
                    tipDocAdapter.add("Nota Entrega");
                    tipDocAdapter.notifyDataSetChanged();
                }
                spForpa.setSelection(0);
                spAccion.setSelection(0);
                etCliente.requestFocus();
                chkNE.setChecked(false);
                spProv.setVisibility(View.GONE);
                chkDOS.setChecked(false);
                chkDOS.setVisibility(View.GONE);
                // Ventas2 is told that no sale is in progress any more.
                mllamar.MandaMarcaVentas2(false);
                chkFac.setChecked(false);
                chkLogi.setChecked(false);
                chkTR.setChecked(false);
                chkPV.setChecked(false);
                VerCheck(true);

                ActiPanta(false);

                plVienePedImp=false;
            } else {
                Salida();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Cancelar() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void ActiPanta(boolean Sino) {


        try {
            // The order date is enabled or disabled only when VAR position 22 is '1'; otherwise it
            // keeps its current state.
            if (oAgente.getVAR().substring(22, 23).trim().equals("1") == true) {
                etFecha.setEnabled(Sino);
                btnFecha.setEnabled(Sino);
            }
            if (etFechaSum.getVisibility() == View.VISIBLE) {
                etFechaSum.setEnabled(Sino);
                btnFecha.setEnabled(Sino);
            }

            boolean LaFecha = false;
            boolean LaFechaPro = false;
            if (etFecha.isEnabled() == true)
                LaFecha = true;

            if (etFechaSum.isEnabled() == true && etFechaSum.getVisibility() == View.VISIBLE)
                LaFechaPro = true;

            // btnFecha ends up enabled if at least one date field is usable, overriding the
            // settings made just above.
            if (LaFecha == false && LaFechaPro == false)
                btnFecha.setEnabled(false);
            else
                btnFecha.setEnabled(true);


            // Document type and the note checkbox start disabled and follow Sino only when CAM
            // position 10 is not '0'.
            spTipDoc.setEnabled(false);
            chkNE.setEnabled(false);
            if (oAgente.getCAM().substring(10, 11).equals("0") == false) {
                spTipDoc.setEnabled(Sino);
                chkNE.setEnabled(Sino);
            }

            spAccion.setEnabled(Sino);

            spForpa.setEnabled(false);
            if (oAgente.getCAM().substring(5, 6).equals("0") == false)
                spForpa.setEnabled(Sino);


            // etDto is touched only when CAM position 0 allows it; otherwise it keeps its previous
            // enabled state.
            if (oAgente.getCAM().substring(0, 1).equals("0") == false)
                etDto.setEnabled(Sino);


            // The green background is applied whether the screen is being enabled or disabled.
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado_verde));

        } catch (Exception e) {
            Toast.makeText(getActivity(), "ActiPanta() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
