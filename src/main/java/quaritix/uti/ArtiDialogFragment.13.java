package quaritix.uti;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import quaritix.adapters.ComboAdapter;
import quaritix.adapters.ListViewPromAdapter;
import quaritix.app.R;
import quaritix.beans.Articulo;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.PedidosLin;
import quaritix.beans.PromoDirRefes;

/**
 * Dialog fragment that offers a choice among internal and external promotions and collects the
 * chosen external reference and its percentage.
 */
public class ArtiDialogFragment extends DialogFragment
        implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

    // ── Referencias a componentes del layout host ────────────────────────────
    Spinner      spReferen;
    ComboAdapter adap;

    ListViewPromAdapter adapterprom;
    /**
     * Only the false default is set in this class, so the spinner layout is used unless something
     * else sets it.
     */
    private boolean plConsciente = false;
    private RadioGroup rdgGrupo;
    private RadioButton rb1, rb2, rb3, rb4;
    private ListView    lvPromociones;
    private Button      btnAceptar;
    private ScrollView  svPromo;
    private Dialog      dialogoOpcionProm;
    /**
     * Selection state: -1 means a reference is required but none has been tapped yet, and -2 means
     * cargaLvRefe returned false so Accept is allowed without a row. Any other value is the list
     * position of the tapped row.
     */
    private int         piSeleccionado = -1;
    private View        vAnterior;
    private PromoDirRefes oPromRefe;
    private Combo       oComboRefe;
    private String      pcOpci;

    /**
     * Outputs of the Accept handlers, set just before PromocionII is called; empty and 0 mean no
     * external reference.
     */
    private float  pdPreEPorc = 0f;
    private String pcPreERefe = "";
    Button btAceptar;

    public General oGeneral;
    public Articulo oArticulo;
    public String pcF10PromExt;
    public String pcF10PromInt;
    public String pcPromExt;
    public String pcUsuFUN;

    /**
     * Callback that receives the chosen value, the order line and two flags.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String valor, PedidosLin linea, boolean primeraMarca, boolean segundaMarca);
    }

    /**
     * Builds and shows the promotion choice dialog. It uses either the list layout or the spinner
     * layout, depending on plConsciente. pcUsuFUN must hold at least 5 characters and the trimmed
     * cVarios at least 3, or substring throws.
     */
    public void DialogoOpcion(String titulo, String texto) {
        // setCancelable(false) below means the dialog only closes through the Accept or Exit
        // buttons.
        dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogoOpcionProm.dismiss();
        dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialogoOpcionProm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoOpcionProm.setCancelable(false);

        if (plConsciente) {
            dialogoOpcionProm.setContentView(R.layout.dialogo_opcion_prom);
            lvPromociones = (ListView) dialogoOpcionProm.findViewById(R.id.lvPromociones);
            lvPromociones.setVisibility(View.GONE);
            svPromo       = (ScrollView) dialogoOpcionProm.findViewById(R.id.svPromo);
            svPromo.setVisibility(View.GONE);
            btnAceptar    = (Button) dialogoOpcionProm.findViewById(R.id.btnaceptar);
            btnAceptar.setVisibility(View.GONE);

            lvPromociones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first tap highlights the row. Later taps restore the previous row's
                    // colour before highlighting the new one.
                    if (piSeleccionado == -1) {
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        vAnterior = view;
                    } else {
                        vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                        vAnterior = view;
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    }
                    piSeleccionado = position;
                    // Any row tap makes Accept available.
                    btnAceptar.setVisibility(View.VISIBLE);
                }
            });
        } else {
            dialogoOpcionProm.setContentView(R.layout.dialogo_opcion);
            spReferen = (Spinner) dialogoOpcionProm.findViewById(R.id.spRefe);
            // El spinner se muestra/oculta según el RadioButton seleccionado
            spReferen.setVisibility(View.GONE);
        }

        // ── Textos de cabecera ──────────────────────────────────────────────
        TextView tvTitulo = (TextView) dialogoOpcionProm.findViewById(R.id.tvTitulo);
        tvTitulo.setText(titulo);

        rdgGrupo = (RadioGroup) dialogoOpcionProm.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Sin acción: cada RadioButton tiene su propio listener
            }
        });

        // ── Configuración de RadioButtons según opciones disponibles ────────
        if (titulo.trim().equals("PROMOCION")) {
            // rb1-rb4 are only looked up inside this branch, but the code after it uses them for
            // every title.
            rb1 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb1);
            rb2 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb2);
            rb3 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb3);
            rb4 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb4);

            rb1.setText("Promocion interna");
            rb2.setText("Promocion externa");
            rb3.setText("Promocion externa importe");
            rb4.setText("Promocion externa porcentaje");

            // RB1 – Promoción interna (depende de campo y permiso FUN posición 4)
            if (pcF10PromInt.trim().equals("1")
                    && pcUsuFUN.substring(3, 4).trim().equals("1")) {
                rb1.setChecked(true);
                // btnAceptar is only looked up in the list layout, so it can be null on the
                // spinner path.
                if (btnAceptar != null) {
                    btnAceptar.setVisibility(View.VISIBLE);
                }
            } else {
                rb1.setEnabled(false);
            }

            // RB2-4 – Promoción externa (requieren promoción externa activa + permiso FUN posición 5)
            if (!pcPromExt.trim().equals("1")
                    || !pcF10PromExt.trim().equals("1")
                    || !pcUsuFUN.substring(4, 5).trim().equals("1")) {
                rb2.setEnabled(false);
                rb3.setEnabled(false);
                rb4.setEnabled(false);
            }

            // Si la promoción por defecto es la externa y está disponible, seleccionar RB2
            if (oGeneral.getPrDef().trim().equals("1") && rb2.isEnabled()) {
                rb1.setChecked(false);
                rb2.setChecked(true);
                if (plConsciente) {
                    if (!cargaLvRefe(lvPromociones)) {
                        piSeleccionado = -2;
                        if (btnAceptar != null) btnAceptar.setVisibility(View.VISIBLE);
                    } else {
                        piSeleccionado = -1;
                        if (btnAceptar != null) btnAceptar.setVisibility(View.GONE);
                    }
                } else {
                    cargaSpRefe(spReferen);
                }
            } else {
                // Selección por defecto: la opción más prioritaria que esté habilitada
                if (rb1.isEnabled()) {
                    rb1.setChecked(true);
                } else {
                    // If rb2 is disabled too, nothing is checked, but references are still loaded.
                    if (rb2.isEnabled()) rb2.setChecked(true);
                    // Cargar lista/spinner de referencias para RB2
                    if (plConsciente) {
                        if (!cargaLvRefe(lvPromociones)) {
                            piSeleccionado = -2;
                            if (btnAceptar != null) btnAceptar.setVisibility(View.VISIBLE);
                        } else {
                            piSeleccionado = -1;
                            if (btnAceptar != null) btnAceptar.setVisibility(View.GONE);
                        }
                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }

            // Atenuar color de texto si el RB está deshabilitado
            if (!rb1.isEnabled()) rb1.setTextColor(getResources().getColor(R.color.gray));
            if (!rb2.isEnabled()) rb2.setTextColor(getResources().getColor(R.color.gray));
            if (!rb3.isEnabled()) rb3.setTextColor(getResources().getColor(R.color.gray));
            if (!rb4.isEnabled()) rb4.setTextColor(getResources().getColor(R.color.gray));
        }

        // ── Visibilidad de RBs según el campo cVarios del artículo ──────────
        if (oArticulo.getcVarios().trim().substring(1, 2).equals("0")) {
            rb2.setVisibility(View.GONE);
            rb3.setVisibility(View.GONE);
            rb4.setVisibility(View.GONE);
        }
        // This runs before the listeners below are attached, so checking rb2 here does not load
        // references. A checked but disabled rb2 still leaves pcOpci at "0" on Accept, because the
        // handlers also require isEnabled.
        if (oArticulo.getcVarios().trim().substring(2, 3).equals("0")) {
            rb1.setVisibility(View.GONE);
            rb2.setChecked(true);
        }

        // ── Listeners de cambio de selección ────────────────────────────────
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        // Internal promotion needs no reference, so the selection is reset, the
                        // list is hidden, and Accept is always shown.
                        piSeleccionado = -1;
                        svPromo.setVisibility(View.GONE);
                        lvPromociones.setVisibility(View.GONE);
                        btnAceptar.setVisibility(View.VISIBLE);
                    } else {
                        spReferen.setVisibility(View.GONE);
                    }
                }
            }
        });

        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        // When references load, a row must be picked before Accept appears. When
                        // they do not, -2 lets Accept go through without one.
                        if (cargaLvRefe(lvPromociones)) {
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });

        rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        if (cargaLvRefe(lvPromociones)) {
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });

        rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (plConsciente) {
                        if (cargaLvRefe(lvPromociones)) {
                            piSeleccionado = -1;
                            btnAceptar.setVisibility(View.GONE);
                        } else {
                            piSeleccionado = -2;
                            btnAceptar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cargaSpRefe(spReferen);
                    }
                }
            }
        });

        // The Accept row is shown in both layouts.
        LinearLayout lyBtAcep = (LinearLayout) dialogoOpcionProm.findViewById(R.id.lyBtAcep);
        lyBtAcep.setVisibility(View.VISIBLE);

        // ── Botón Aceptar – Lógica de promociones ───────────────────────────
        if (plConsciente) {
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "0" is the result when no enabled option is checked. Each branch below
                    // overwrites it with "1" to "4".
                    pcOpci = "0";

                    // RB1 – Promoción interna (sin referencia externa)
                    if (rb1.isChecked() && rb1.isEnabled()) {
                        pcOpci       = "1";
                        pcPreERefe   = "";
                        pdPreEPorc   = 0f;
                        dialogoOpcionProm.dismiss();
                        PromocionII();
                    } else if (piSeleccionado == -1) {
                        DialogoAviso("AVISO",
                                "Debe de seleccionar primero que promoción externa se va a aplicar", "", false);
                    } else {
                        // RB2 – Promoción externa estándar
                        if (rb2.isChecked() && rb2.isEnabled()) {
                            pcOpci = "2";
                            if (oComboRefe != null) {
                                // getCodigo must return a numeric string, otherwise parseInt
                                // throws. The lookup only happens when oComboRefe is non-null;
                                // otherwise the outputs are cleared.
                                oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                if (oPromRefe != null) {
                                    pcPreERefe = oPromRefe.getcReferencia();
                                    pdPreEPorc = oPromRefe.getdExterna();
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0f;
                                }
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        }

                        // RB3 – Promoción externa por importe
                        if (rb3.isChecked() && rb3.isEnabled()) {
                            pcOpci = "3";
                            if (oComboRefe != null) {
                                oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                if (oPromRefe != null) {
                                    pcPreERefe = oPromRefe.getcReferencia();
                                    pdPreEPorc = oPromRefe.getdExterna();
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0f;
                                }
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        }

                        // RB4 – Promoción externa por porcentaje
                        if (rb4.isChecked() && rb4.isEnabled()) {
                            pcOpci = "4";
                            if (oComboRefe != null) {
                                oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
                                if (oPromRefe != null) {
                                    pcPreERefe = oPromRefe.getcReferencia();
                                    pdPreEPorc = oPromRefe.getdExterna();
                                } else {
                                    pcPreERefe = "";
                                    pdPreEPorc = 0f;
                                }
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        }

                        dialogoOpcionProm.dismiss();
                        PromocionII();
                    }
                }
            });
        } else {
            // This local shadows the btAceptar field, so the field is never assigned here.
            Button btAceptar = (Button) dialogoOpcionProm.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These checks are independent ifs, but the RadioGroup allows one checked
                    // button, so only one of them applies.
                    pcOpci = "0";

                    // RB1 – Promoción interna
                    if (rb1.isChecked() && rb1.isEnabled()) {
                        pcOpci = "1";
                        pcPreERefe = "";
                        pdPreEPorc = 0f;
                    }

                    // RB2 – Promoción externa estándar
                    if (rb2.isChecked() && rb2.isEnabled()) {
                        pcOpci = "2";
                        if (oComboRefe != null) {
                            // The code is read from the spinner's current position, so the spinner
                            // must hold the adapter adap.
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0f;
                        }
                    }

                    // RB3 – Promoción externa por importe
                    if (rb3.isChecked() && rb3.isEnabled()) {
                        pcOpci = "3";
                        if (oComboRefe != null) {
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0f;
                        }
                    }

                    // RB4 – Promoción externa por porcentaje
                    if (rb4.isChecked() && rb4.isEnabled()) {
                        pcOpci = "4";
                        if (oComboRefe != null) {
                            oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
                            if (oPromRefe != null) {
                                pcPreERefe = oPromRefe.getcReferencia();
                                pdPreEPorc = oPromRefe.getdExterna();
                            } else {
                                pcPreERefe = "";
                                pdPreEPorc = 0f;
                            }
                        } else {
                            pcPreERefe = "";
                            pdPreEPorc = 0f;
                        }
                    }

                    dialogoOpcionProm.dismiss();
                    PromocionII();
                }
            });
        }

        // Leaving still calls PromocionII, with pcOpci "0", so PromocionII runs on every way out
        // of the dialog.
        Button btSalir = (Button) dialogoOpcionProm.findViewById(R.id.btSalir);
        btSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pcOpci = "0";
                dialogoOpcionProm.dismiss();
                PromocionII();
            }
        });

        // Focus is requested after show so that it lands on the first enabled option.
        dialogoOpcionProm.show();

        // Foco inicial según disponibilidad
        if      (rb1.isEnabled()) rb1.requestFocus();
        else if (rb2.isEnabled()) rb2.requestFocus();
        else if (rb3.isEnabled()) rb3.requestFocus();
        else if (rb4.isEnabled()) rb4.requestFocus();
    }

}
