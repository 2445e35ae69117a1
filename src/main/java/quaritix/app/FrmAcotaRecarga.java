/*
 * Lets the user choose the sort order, the columns and the tariff and grouping options for listing
 * one recarga, then opens either a screen list or a print activity with those choices as intent
 * extras. onCreate opens the database, reads the general record and its agent, and fills both
 * spinners. It then calls InicioPantalla, which sets defaults from the agent's layout strings and
 * restores the last choices saved in the "recarga" preferences. RecargaLis turns the widgets into
 * codes, saves them through GrabaParamShared and starts the next activity; on the screen path it
 * first waits on a modal yes/no dialog. PulsaCheck keeps piCuerpo, a running body width, in step
 * with each column checkbox.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.General;

// Selección de orden, campos y parámetros para el listado de una recarga
public class FrmAcotaRecarga extends Activity {

	/**
	 * Database helper, kept so that Salida and onDestroy can close it together with db.
	 */
	private GestorBD myBDAdapter;
	/**
	 * Writable database opened by AbrirBD and shared by both gestor objects built in
	 * CargaGestores.
	 */
	private SQLiteDatabase db ;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;

	/**
	 * Agent record whose IMP and LIN strings decide in InicioPantalla whether the code column is
	 * offered and how wide it is.
	 */
	private Agente oAgente;
	/**
	 * General record; it supplies the agent number and the Fun string whose character at index 12
	 * becomes pcTipoTRZ.
	 */
	private General oGeneral;
	// --------------------------------------------- Datos ---------------------------------------------

	private boolean plUSUImpPress;
	/**
	 * Code width read from the first two characters of the agent's LIN string, or 0 when they are
	 * not a plain integer. Together with plUSUImpPress (LIN character 20 equal to "1") it sets
	 * what the code column adds to piCuerpo: piUSUCod + 1, or piUSUCod + 5 when that flag is set.
	 */
	private int piUSUCod;
	/**
	 * Running body width. InicioPantalla seeds it from the code column, and PulsaCheck adds or
	 * subtracts each column's width as boxes change, including changes made by setChecked in code.
	 */
	private int piCuerpo;
	private int piRecarga; // Recarga a listar
	/**
	 * One-character flag from the general Fun string; "0" hides the traceability row lyTrz.
	 */
	private String pcTipoTRZ;

	/**
	 * Values restored by LeeParamShared, one per checkbox, under keys named after that checkbox;
	 * InicioPantalla copies them back onto the widgets.
	 */
	private boolean plSSICod;
	private boolean plSSIDes;
	private boolean plSSIExi;
	private boolean plSSIAgru;
	private boolean plSSIResto;
	private boolean plSSITar;
	private boolean plSSIImp;
	private boolean plSSIUnd;
	private boolean plSSVal;
	private boolean plSSAgru;
	private boolean plSSTrz;

	/**
	 * Saved spinner positions, applied only when the matching checkbox is restored as checked; a
	 * missing key defaults to position 1.
	 */
	private int piSSpVal;
	private int piSSpAgru;
	/**
	 * Saved order code "1" to "5", matching the five order radio buttons; any other value falls
	 * back to code order.
	 */
	private String pcSSOrden;
	//
	// --------------------------------------------- Variables manejo pantalla
	// ----------------------
	//
	private TextView lblTitulo;
	/**
	 * Row holding the traceability checkbox, hidden when pcTipoTRZ is "0".
	 */
	private LinearLayout lyTrz;

	/**
	 * Shows whether output goes to screen or printer; only Pantalla changes its text.
	 */
	private TextView lblPI;
	private RadioButton rbPan;
	private RadioButton rbImp;
	private RadioGroup rgPI;

	/**
	 * Order radio buttons; RecargaLis and GrabaParamShared map them, in this order, to the codes
	 * "1" to "5".
	 */
	private RadioButton rbCod;
	private RadioButton rbDes;
	private RadioButton rbFam;
	private RadioButton rbEnt;
	private RadioButton rbGrup;

	/**
	 * Column checkboxes; RecargaLis reads them in this order into the eight-character Camp flag
	 * string.
	 */
	private CheckBox chkICod;
	private CheckBox chkIDes;
	private CheckBox chkIExi;
	private CheckBox chkIAgru;
	private CheckBox chkIResto;
	private CheckBox chkITar;
	private CheckBox chkIImp;
	private CheckBox chkIUnd;
	/**
	 * chkVal and chkAgru each gate a spinner plus the two column boxes that depend on it.
	 */
	private CheckBox chkVal;
	private CheckBox chkAgru;
	private CheckBox chkTrz;

	// Spinner
	Spinner spVal;
	Spinner spAgru;
	private Button btnParam;
	private Button btnSalir;
	private Button btnOK;

	// --------------------------------------------------------------------------------------------

	private boolean plResul;
	/**
	 * Agent number from the general record; 0 is treated the same as a failed agent read.
	 */
	private int piAge;
	/**
	 * Created by DialogoAviso for yes/no questions. Its callback ends the nested message loop that
	 * makes the dialog wait, and the Sí/No buttons leave their answer in plResul.
	 */
	private Handler handler = null;
	/**
	 * Dialog most recently built by DialogoAviso; each of its button listeners dismisses it.
	 */
	private Dialog customDialog = null;

	// --------------------------------------------- Inicio ---------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_acotarecarga);

		// The extras must carry the int "Recarga", the number of the recarga to list.
		Bundle bParam = getIntent().getExtras(); // Recojo parametros recibidos
		// con la llamada
		piRecarga = bParam.getInt("Recarga"); //

		OcultaTeclado();

		try {
			lblTitulo = (TextView) findViewById(R.id.tvTip);
			lyTrz = (LinearLayout) findViewById(R.id.lytrz);

			lblPI = (TextView) findViewById(R.id.lblPI);
			rbPan = (RadioButton) findViewById(R.id.rbPantalla);
			rbImp = (RadioButton) findViewById(R.id.rbImpresora);
			rgPI = (RadioGroup) findViewById(R.id.radioGroup1);

			rbCod = (RadioButton) findViewById(R.id.rbCod);
			rbDes = (RadioButton) findViewById(R.id.rbDes);
			rbFam = (RadioButton) findViewById(R.id.rbFam);
			rbEnt = (RadioButton) findViewById(R.id.rbEnt);
			rbGrup = (RadioButton) findViewById(R.id.rbGrup);

			chkICod = (CheckBox) findViewById(R.id.chkICod);
			// Each column box gets its own PulsaCheck, which runs on both user and programmatic
			// state changes and moves piCuerpo by that column's width.
			chkICod.setOnCheckedChangeListener(new PulsaCheck());

			chkIDes = (CheckBox) findViewById(R.id.chkIDes);
			chkIDes.setOnCheckedChangeListener(new PulsaCheck());

			chkIExi = (CheckBox) findViewById(R.id.chkIExi);
			chkIExi.setOnCheckedChangeListener(new PulsaCheck());

			chkIAgru = (CheckBox) findViewById(R.id.chkIAgru);
			chkIAgru.setOnCheckedChangeListener(new PulsaCheck());

			chkIResto = (CheckBox) findViewById(R.id.chkIResto);
			chkIResto.setOnCheckedChangeListener(new PulsaCheck());

			chkITar = (CheckBox) findViewById(R.id.chkITar);
			chkITar.setOnCheckedChangeListener(new PulsaCheck());

			chkIImp = (CheckBox) findViewById(R.id.chkIImp);
			chkIImp.setOnCheckedChangeListener(new PulsaCheck());

			chkIUnd = (CheckBox) findViewById(R.id.chkIUnd);
			chkIUnd.setOnCheckedChangeListener(new PulsaCheck());

			chkTrz = (CheckBox) findViewById(R.id.chkTrz);

			chkVal = (CheckBox) findViewById(R.id.chkVal);
			// A click listener runs only on user clicks, so the setChecked calls in InicioPantalla
			// do not cascade into the dependent boxes. Enabling comes before checking, and
			// unchecking before disabling, so the dependent boxes always end in a matching state.
			chkVal.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CheckBox checkbox = (CheckBox) v;
					if (checkbox.isChecked()) {
						spVal.setEnabled(true);

						// HAY QUE MARCAR TODOS LOS CHECKBOX QUE DEPENDAN DE CHKVAL
						chkITar.setEnabled(true);
						chkIImp.setEnabled(true);

						chkITar.setChecked(true);
						chkIImp.setChecked(true);

					}

					else {
						spVal.setEnabled(false);

						// HAY QUE DESMARCAR TODOS LOS CHECKBOX QUE DEPENDAN DE CHKVAL
						chkITar.setChecked(false);
						chkIImp.setChecked(false);

						chkITar.setEnabled(false);
						chkIImp.setEnabled(false);

					}
				}
			});

			chkAgru = (CheckBox) findViewById(R.id.chkAgru);
			// Same pattern as chkVal, applied to the grouping spinner and the agrupación and resto
			// columns.
			chkAgru.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CheckBox checkbox = (CheckBox) v;
					if (checkbox.isChecked()) {
						spAgru.setEnabled(true);

						// HAY QUE MARCAR TODOS LOS CHECKBOX QUE DEPENDAN DE CHKAGRU

						chkIAgru.setEnabled(true);
						chkIResto.setEnabled(true);

						chkIAgru.setChecked(true);
						chkIResto.setChecked(true);

					} else {
						spAgru.setEnabled(false);

						// HAY QUE DESMARCAR TODOS LOS CHECKBOX QUE DEPENDAN DE CHKAGRU

						chkIAgru.setChecked(false);
						chkIResto.setChecked(false);

						chkIAgru.setEnabled(false);
						chkIResto.setEnabled(false);

					}
				}
			});

			btnSalir = (Button) findViewById(R.id.btnSalir);
			btnSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Salida();
				}
			});

			btnOK = (Button) findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The extras are built from the widgets as they stand at the moment of the
					// click.
					RecargaLis();
				}
			});

			// Pads the number to three digits; for example, 7 shows as "Recarga (007)".
			lblTitulo.setText("Recarga (" + String.format(Locale.getDefault(),"%03d",piRecarga) + ")");

			// _________________________________________________________________________________________
			EnventosCheck();

			btnParam = (Button) findViewById(R.id.btnParam);
			btnParam.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Re-enables the filter widgets, which InicioPantalla leaves locked when saved
					// choices were restored.
					Filtros(true);
				}
			});

			// Each step needs the one before it: the gestores need db, and the agent lookup needs
			// the general record. The spinners must exist before InicioPantalla enables or selects
			// them. pcTipoTRZ must be set before InicioPantalla checks rbPan, because that fires
			// the radio group listener registered by EnventosCheck, which reads pcTipoTRZ.
			if (AbrirBD()) {

				CargaGestores();

				if (CargaGenerales()) {

					piAge = oGeneral.getAge();
					if (piAge != 0) {

						if (CargaAgente()) {

							CargaSpinnerVal();
							CargaSpinnerAgru();

							// Takes the single character at index 12, so Fun needs at least 13
							// characters or substring throws into the catch below.
							pcTipoTRZ = oGeneral.getFun().substring(12, 13);

							InicioPantalla();
						} else {
							// Error dialogs pass lSalida true, so pressing Aceptar closes the
							// activity through Salida.
							DialogoAviso("Listado recarga", "Error leyendo agente", "", false, true, true);
						}
					} else {
						DialogoAviso("Listado recarga", "Error leyendo agente", "", false, true, true);
					}

				} else {
					DialogoAviso("Listado recarga", "Error leyendo generales", "", false, true, true);
				}
			} else {
				DialogoAviso("Listado recarga", "No existe Base de Datos", "", false, true, true);
			}

		} catch (Exception e) {
			// Any exception during setup, including a too-short agent or general string, lands
			// here and also closes the screen on Aceptar.
			DialogoAviso("Listado recarga", "Error cargando agentes", e.getMessage(), false, true, true);
		}
	}

	// =============================================== INICIALIZAR
	// ================================================
	//
	private void InicioPantalla() {

		// Checking rbPan fires the radio group listener, which sets the label to "Pantalla" and
		// hides lyTrz when pcTipoTRZ is "0".
		rbPan.setChecked(true);
		chkTrz.setChecked(false);

		rbCod.setChecked(true);

		chkAgru.setChecked(false);
		spAgru.setEnabled(false);

		chkVal.setChecked(false);
		spVal.setEnabled(false);

		// The code box stays disabled unless the agent's IMP string enables the code column below.
		chkICod.setEnabled(false);

		// *************************** Recoger campos ***************************

		piCuerpo = 0;

		// Campo Código de Articulo
		if (oAgente.getIMP().substring(12, 13).trim().equals("1")) {

			// Example: a LIN string starting "10" whose character 20 is "1" gives piUSUCod 10,
			// plUSUImpPress true and piCuerpo 15; without that flag piCuerpo would be 11.
			piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));

			if (oAgente.getLIN().substring(20, 21).equals("1")) {
				plUSUImpPress = true;
			}

			if (!plUSUImpPress) {
				piCuerpo = piUSUCod + 1;
			} else {
				piCuerpo = piUSUCod + 5;
			}

			chkICod.setEnabled(true);
			chkICod.setChecked(true);

		} else {
			chkICod.setChecked(false);
		}

		// Description and existencias are on by default; when their state changes, PulsaCheck adds
		// 21 and 8 to piCuerpo.
		chkIDes.setChecked(true);
		chkIExi.setChecked(true);

		if (pcTipoTRZ.trim().equals("0")) {
			lyTrz.setVisibility(View.GONE); // Ocultar campo
		}

		// The dependent boxes start disabled because chkVal and chkAgru were just unchecked; only
		// their click listeners or Filtros enable them.
		chkITar.setEnabled(false);
		chkIImp.setEnabled(false);

		chkIAgru.setEnabled(false);
		chkIResto.setEnabled(false);

		// ========================== RECUPERAR PARÁMETROS GUARDADOS
		// ==========================

		if (LeeParamShared()) {
			// Selección Orden
			if (pcSSOrden.trim().equals("1")) {
				// LeeParamShared returns true only when at least one saved checkbox value is true.
				// A saved order of "1", or any unknown code, keeps code order.
				rbCod.setChecked(true);
			} else if (pcSSOrden.trim().equals("2")) {
				rbDes.setChecked(true);
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("3")) {
				rbFam.setChecked(true);
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("4")) {
				rbEnt.setChecked(true);
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("5")) {
				rbGrup.setChecked(true);
				rbCod.setChecked(false);
			} else {
				rbCod.setChecked(true);
			}

			chkICod.setChecked(plSSICod);
			chkIDes.setChecked(plSSIDes);
			chkIExi.setChecked(plSSIExi);

			chkIAgru.setChecked(plSSIAgru);
			chkIResto.setChecked(plSSIResto);

			chkITar.setChecked(plSSITar);
			chkIImp.setChecked(plSSIImp);

			chkIUnd.setChecked(plSSIUnd);
			// These setChecked calls do not trigger the chkVal and chkAgru click listeners, so
			// enabling the spinners and dependent boxes is left to Filtros below.
			chkVal.setChecked(plSSVal);

			if (chkVal.isChecked()) {
				// The position indexes the spinner labels; for example, 2 selects "Tarifa-3".
				spVal.setSelection(piSSpVal);
			}

			chkAgru.setChecked(plSSAgru);

			if (chkAgru.isChecked()) {
				spAgru.setSelection(piSSpAgru);
			}

			chkTrz.setChecked(plSSTrz);

			// Restored choices start locked; btnParam calls Filtros(true) to unlock them.
			Filtros(false);
		} else {
			// Parametros a vacio la primera vez
			Filtros(true);
			chkICod.setEnabled(chkICod.isChecked());
		}

	}

	// ===================================================
	//
	private void Pantalla(boolean lPantalla) {
		// Only the label changes; RecargaLis reads rbImp to decide the output.
		if (lPantalla) {
			lblPI.setText("Pantalla");
		} else {
			lblPI.setText("Impresora");
		}
	}

	// =============================================== CARGAR SPINNER Val
	// =====================================================
	private void CargaSpinnerVal() {
		try {
			// RecargaLis sends the selected label text itself, for example "Tarifa-2", as the Val
			// extra, so renaming these labels changes what the next activity receives.
			spVal = (Spinner) findViewById(R.id.spval);

			List<String> lables = new ArrayList<String>();
			lables.add("Tarifa-1");
			lables.add("Tarifa-2");
			lables.add("Tarifa-3");
			lables.add("Tarifa-4");
			lables.add("Tarifa-5");
			lables.add("Tarifa-6");

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spVal.setAdapter(adapter);

		} catch (Exception e) {
			DialogoAviso("Listado recarga", "Error cargando spinnerVal", e.getMessage(), false, true, true);
		}
	}

	// =============================================== CARGAR SPINNER Agru
	// =====================================================
	private void CargaSpinnerAgru() {
		try {
			// The selected text, for example "Consumo", becomes the Agru extra in RecargaLis.
			spAgru = (Spinner) findViewById(R.id.spagru);

			List<String> lables = new ArrayList<String>();
			lables.add("Consumo");
			lables.add("Comercial");
			lables.add("Logistica");
			lables.add("Almacenaje");

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spAgru.setAdapter(adapter);

		} catch (Exception e) {
			DialogoAviso("Listado recarga", "Error cargando spinnerAgru", e.getMessage(), false, true, true);
		}
	}

	private void EnventosCheck() {

		// Both branches apply the same lyTrz rule, and nothing here makes the row visible again.
		// The listener reads pcTipoTRZ, so that field must be set before any radio button in this
		// group is checked from code.
		rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Al cambiar entre Pantalla e Impresora se actualiza la etiqueta
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rbPan.isChecked()) {
					Pantalla(true);

					if (pcTipoTRZ.trim().equals("0")) {
						lyTrz.setVisibility(View.GONE); // Ocultar campo
					}

				} else if (rbImp.isChecked()) {

					Pantalla(false);

					if (pcTipoTRZ.trim().equals("0")) {
						lyTrz.setVisibility(View.GONE); // Ocultar campo
					}

				}
			}

		});
	}

	// =============================================== recarga LIS
	// =======================================================
	private void RecargaLis() {

		Intent MyIntent;
		Bundle bundle = new Bundle();

		// All codes start at "0"; if no order radio is checked, the Ord extra stays "0".
		String pcOrden = "0";
		String pcVal = "0";
		String pcAgru = "0";
		String pcTrz = "0";

		// Gets one flag per column in this fixed order: code, description, existencias,
		// agrupación, resto, tarifa, importe, unidades. For example, with only the first three
		// checked it becomes "11100000".
		String pcCamp = "";

		if (rbCod.isChecked()) {
			pcOrden = "1";
		} else if (rbDes.isChecked()) {
			pcOrden = "2";
		} else if (rbFam.isChecked()) {
			pcOrden = "3";
		} else if (rbEnt.isChecked()) {
			pcOrden = "4";
		} else if (rbGrup.isChecked()) {
			pcOrden = "5";
		}

		// Selección de Tarifa (Val)
		if (chkVal.isChecked()) {
			// Val carries the spinner label rather than an index, or "0" when tariffs are off.
			pcVal = spVal.getSelectedItem().toString().trim();
		} else {
			pcVal = "0";
		}

		// Selección de Agrupación (Agru)
		pcAgru = spAgru.getSelectedItem().toString().trim();

		// INCLUIR Campo Trazabilidad
		if (chkTrz.isChecked()) {
			pcTrz = "1";
		} else {
			pcTrz = "0";
		}

		// ********************** Leer campos a mostrar **********************

		if (chkICod.isChecked()) {
			pcCamp = pcCamp + "1";
		} else {
			pcCamp = pcCamp + "0";
		}

		if (chkIDes.isChecked()) {
			pcCamp = pcCamp + "1";
		} else {
			pcCamp = pcCamp + "0";
		}

		if (chkIExi.isChecked()) {
			pcCamp = pcCamp + "1";
		} else {
			pcCamp = pcCamp + "0";
		}

		if (chkIAgru.isChecked()) {
			pcCamp = pcCamp + "1";
		} else {
			pcCamp = pcCamp + "0";
		}

		if (chkIResto.isChecked()) {
			pcCamp = pcCamp + "1";
		} else {
			pcCamp = pcCamp + "0";
		}

		if (chkITar.isChecked()) {
			pcCamp = pcCamp + "1";
		} else {
			pcCamp = pcCamp + "0";
		}

		if (chkIImp.isChecked()) {
			pcCamp = pcCamp + "1";
		} else {
			pcCamp = pcCamp + "0";
		}

		if (chkIUnd.isChecked()) {
			pcCamp = pcCamp + "1";
		} else {
			pcCamp = pcCamp + "0";
		}

		// ********************** Leer campos a mostrar FIN **********************

		if (rbImp.isChecked()) { // -------------------- IMPRESORA
			// The printer path starts at once without confirmation; the choices are saved first so
			// the next visit restores them.
			GrabaParamShared();
			MyIntent = new Intent(this, FrmImpriRecarga.class);
			bundle.putInt("Recarga", piRecarga);
			bundle.putString("Ord", pcOrden);
			bundle.putString("Val", pcVal);
			bundle.putString("Agru", pcAgru);
			bundle.putString("TRZ", pcTrz);
			bundle.putString("Camp", pcCamp);

			MyIntent.putExtras(bundle);
			startActivity(MyIntent);
		} else { // -------------------- PANTALLA

			// With lSiNo and lModal both true, this call returns only after Sí or No is pressed,
			// and plResul then holds the answer.
			DialogoAviso("Recarga PANTALLA", "", "¿Confirma listado?", true, true, false);

			// A No answer leaves the saved preferences unchanged and stays on this screen.
			if (plResul) {

				GrabaParamShared();
				MyIntent = new Intent(this, FrmListaRecarga.class);
				bundle.putInt("Recarga", piRecarga);
				bundle.putString("Ord", pcOrden);
				bundle.putString("Val", pcVal);
				bundle.putString("Agru", pcAgru);
				bundle.putString("TRZ", pcTrz);
				bundle.putString("Camp", pcCamp);

				MyIntent.putExtras(bundle);
				startActivity(MyIntent);
			}
		}
	}

	public boolean AbrirBD() {
		boolean lPrimera;
		lPrimera = false;
		// Connect DDBB
		try {

			myBDAdapter = new GestorBD(this);
			// Any failure opening the writable database returns false, which onCreate reports as a
			// missing database.
			db = myBDAdapter.getWritableDatabase();
			lPrimera = true;
		} catch (Exception e) {
			lPrimera = false;
		}
		return (lPrimera);
	}

	private boolean CargaGestores() {

		boolean lPrimera;
		lPrimera = false;
		try {
			// Both gestores share the one db handle, so AbrirBD must have succeeded first.
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			lPrimera = true;
		} catch (Exception e) {
			lPrimera = false;
		}
		return (lPrimera);
	}

	private boolean CargaGenerales() {
		boolean lPrimera = false;
		try {
			oGeneral = gestorGEN.leeGeneral();
			// A null record counts as failure, the same as an exception.
			lPrimera = oGeneral != null;
		} catch (Exception e) {
			lPrimera = false;
		}
		return (lPrimera);
	}

	private boolean CargaAgente() {
		boolean lPrimera = false;
		try {
			// Looks the agent up by the number stored in the general record.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			lPrimera = oAgente != null;
		} catch (Exception e) {
			lPrimera = false;
		}
		return (lPrimera);
	}

	// =============================================== Salida =====================================================
	private void Salida() {

		// db is null when AbrirBD failed, leaving nothing to close.
		if (db != null) {
			db.close();
			myBDAdapter.close();
		}

		finish();

		setResult(RESULT_OK);

		finish();

	}

	@Override
	protected void onDestroy() {
		// The isOpen check skips the close when Salida already closed the database before
		// finishing.
		if (db != null && db.isOpen()) {
			db.close();
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	// ================================================ String to Integer =========================================
	private int StringToInteger(String pcStgNum) {

		int piRetorno = 0;

		try {
			// Trims first and turns commas into dots, so " 8" gives 8, while "1,5" becomes "1.5",
			// fails to parse as an integer and gives 0, as does any non-numeric text.
			piRetorno = Integer.parseInt(pcStgNum.trim().replace(",", "."));
		} catch (NumberFormatException e) {
			piRetorno = 0;
		}

		return piRetorno;
	}

	// ===================================================
	//

	public void DialogoAviso(String MsjTitulo, String MsjTexto, String MsjTexto2, boolean lSiNo,
	                         boolean lModal, final boolean lSalida) {
		// =======================================================================

		final boolean lSalidaAux;

		lSalidaAux = lSalida;

		// Only yes/no dialogs create the handler, and they are the only ones whose Sí and No
		// buttons are visible. The callback throws so that the exception unwinds out of the nested
		// Looper.loop below.
		if (lSiNo) { // ¿Está preguntando SI o NO?
			// A Handler built without a Looper binds to the calling thread's looper, here the main
			// thread that runs the nested loop.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Rompe el bucle modal de Looper.loop()
					throw new RuntimeException();
				}
			});
		}

		LinearLayout lyBtAcep;
		LinearLayout lyBtYN;

		// The dialog cannot be cancelled, so its buttons are the only way out; for a modal
		// question this ensures a button sends the message that ends the wait.
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);

		// Quitar el título por defecto
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// No se puede cancelar el diálogo
		customDialog.setCancelable(false);

		// Establecer el contenido de la ventana
		customDialog.setContentView(R.layout.dialogo_comun);

		// elementos de la pantalla
		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(MsjTitulo);

		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(MsjTexto);

		TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMsj2.setText(MsjTexto2);

		lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMsj1.setText(MsjTexto);

		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);

		LinearLayout lyVentana = (LinearLayout) customDialog
				.findViewById(R.id.linearLayout2);
		lyVentana.setBackgroundResource(R.drawable.degradado_verde);

		// *********************************************************************
		// Aviso
		if (!lSiNo) { // No está preguntando SI o NO
			// Notice mode shows only Aceptar; question mode shows only Sí and No.
			lyBtYN.setVisibility(View.GONE);
			lyBtAcep.setVisibility(View.VISIBLE);
		} else {
			lyBtYN.setVisibility(View.VISIBLE);
			lyBtAcep.setVisibility(View.GONE);
		}
		// *********************************************************************

		btNo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				plResul = false;
				// The nested loop dispatches this message after the click returns, and the
				// callback's exception then ends that loop.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();

			}
		});

		btSi.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();

			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View vista) {

				// Aceptar never uses the handler; with lSalida true it also closes the activity.
				customDialog.dismiss();

				// Si se solicita al salir.....
				if (lSalidaAux) {
					Salida();
				}

			}
		});

		// Mostrar el diálogo en pantalla

		customDialog.show();

		// Hasta que no se reciba mensaje del manejador no seguir...
		if (lModal && lSiNo) {
			// Blocks the caller while still dispatching UI events; the RuntimeException thrown by
			// the handler callback is swallowed here, and the caller carries on with plResul set.
			try {
				Looper.loop();
			} catch (RuntimeException e2) {
			}
		}

		// -----------------------------------------------------------------------------------------------------------
	}

	private void OcultaTeclado() {

		InputMethodManager imm;

		// Teclado SOFTINPUT siempre oculto
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Ocultar teclado de forma obligada y directa
		imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only if a view already has focus.
		View view = this.getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// =====================================================================

	// =============================================== FILTROS seleccionables =====================================================
	private void Filtros(boolean lHabilitar) {

		// false locks every filter widget; true unlocks them, with the dependent boxes and
		// spinners following chkVal and chkAgru.
		rbDes.setEnabled(lHabilitar);
		rbCod.setEnabled(lHabilitar);
		rbFam.setEnabled(lHabilitar);
		rbEnt.setEnabled(lHabilitar);
		rbGrup.setEnabled(lHabilitar);

		chkICod.setEnabled(lHabilitar);
		chkIDes.setEnabled(lHabilitar);
		chkIExi.setEnabled(lHabilitar);
		chkIAgru.setEnabled(lHabilitar && chkAgru.isChecked());
		chkIResto.setEnabled(lHabilitar && chkAgru.isChecked());

		chkITar.setEnabled(lHabilitar && chkVal.isChecked());
		chkIImp.setEnabled(lHabilitar && chkVal.isChecked());
		chkIUnd.setEnabled(lHabilitar);
		chkVal.setEnabled(lHabilitar);
		chkAgru.setEnabled(lHabilitar);
		chkTrz.setEnabled(lHabilitar);
		// Needs both spinners loaded, so it is only called after CargaSpinnerVal and
		// CargaSpinnerAgru have run.
		spVal.setEnabled(lHabilitar && chkVal.isChecked());
		spAgru.setEnabled(lHabilitar && chkAgru.isChecked());

	}


	// =============================================== checkbox LIS
	// =======================================================
	// Ajusta el ancho del cuerpo (piCuerpo) según los campos incluidos
	class PulsaCheck implements CompoundButton.OnCheckedChangeListener {

		/**
		 * Each column has a fixed width: description 21, existencias 8, agrupación 4, resto 7,
		 * tarifa 7, importe 8, unidades 4. The code column is piUSUCod + 1, or + 5 with
		 * plUSUImpPress. Checking adds the width and unchecking subtracts it; for example, with
		 * piUSUCod 10 and no press flag, unchecking code subtracts 11.
		 */
		@Override
		public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {

			if (checkbox == chkICod) {

				if (!plUSUImpPress) {
					if (isChecked) {
						piCuerpo = piCuerpo + piUSUCod + 1;
					} else {
						piCuerpo = piCuerpo - (piUSUCod + 1);
					}
				} else {
					if (isChecked) {
						piCuerpo = piCuerpo + piUSUCod + 5;
					} else {
						piCuerpo = piCuerpo - (piUSUCod + 5);
					}
				}
			}

			if (checkbox == chkIDes) { // Incluir Descripción
				if (isChecked) {
					piCuerpo += 21;
				} else {
					piCuerpo -= 21;
				}
			}

			if (checkbox == chkIExi) { // Incluir Existencias
				if (isChecked) {
					piCuerpo += 8;
				} else {
					piCuerpo -= 8;
				}
			}

			if (checkbox == chkIAgru) { // Incluir Agrupación
				if (isChecked) {
					piCuerpo += 4;
				} else {
					piCuerpo -= 4;
				}
			}

			if (checkbox == chkIResto) { // Incluir Resto
				if (isChecked) {
					piCuerpo = piCuerpo + 7;
				} else {
					piCuerpo = piCuerpo - 7;
				}
			}

			if (checkbox == chkITar) { // Incluir Tarifa
				if (isChecked) {
					piCuerpo = piCuerpo + 7;
				} else {
					piCuerpo = piCuerpo - 7;
				}
			}

			if (checkbox == chkIImp) { // Incluir Importe
				if (isChecked) {
					piCuerpo = piCuerpo + 8;
				} else {
					piCuerpo = piCuerpo - 8;
				}
			}

			if (checkbox == chkIUnd) { // Incluir Unidades
				if (isChecked) {
					piCuerpo = piCuerpo + 4;
				} else {
					piCuerpo = piCuerpo - 4;
				}
			}
		}
	}

	// =============================================== Recupero parametros del shared =====================================================
	private boolean LeeParamShared() {
		boolean lhayDatos = false;
		try {

			// Reads the same "recarga" file and keys that GrabaParamShared writes.
			SharedPreferences prefs =
					getSharedPreferences("recarga",
							Context.MODE_PRIVATE);

			plSSICod = prefs.getBoolean("chkICod", false);
			plSSIDes = prefs.getBoolean("chkIDes", false);
			plSSIExi = prefs.getBoolean("chkIExi", false);
			plSSIAgru = prefs.getBoolean("chkIAgru", false);
			plSSIResto = prefs.getBoolean("chkIResto", false);
			plSSITar = prefs.getBoolean("chkITar", false);
			plSSIImp = prefs.getBoolean("chkIImp", false);
			plSSIUnd = prefs.getBoolean("chkIUnd", false);
			plSSVal = prefs.getBoolean("chkVal", false);
			plSSAgru = prefs.getBoolean("chkAgru", false);
			plSSTrz = prefs.getBoolean("chkTrz", false);

			// The default 1 selects the second label when a key is missing.
			piSSpVal = prefs.getInt("spVal", 1);
			piSSpAgru = prefs.getInt("spAgru", 1);

			pcSSOrden = prefs.getString("orden", "1");

			// Only the checkboxes decide whether saved data exists; saved order and spinner
			// positions alone do not count.
			if (plSSICod || plSSIDes || plSSIExi || plSSIAgru || plSSIResto || plSSITar || plSSIImp ||
					plSSIUnd || plSSVal || plSSAgru || plSSTrz) {
				lhayDatos = true;
			}

		} catch (Exception e) {
		}
		// An exception leaves the result false, so the first-run defaults apply.
		return lhayDatos;
	}

	// =============================================== Grabo parametros en el shared =====================================================
	private void GrabaParamShared() {
		try {
			// The order code defaults to "1" when no radio is checked, while RecargaLis sends "0"
			// in that case.
			String pcOrden = "1";
			if (rbCod.isChecked()) {
				pcOrden = "1";
			} else if (rbDes.isChecked()) {
				pcOrden = "2";
			} else if (rbFam.isChecked()) {
				pcOrden = "3";
			} else if (rbEnt.isChecked()) {
				pcOrden = "4";
			} else if (rbGrup.isChecked()) {
				pcOrden = "5";
			}

			SharedPreferences prefs =
					getSharedPreferences("recarga",
							Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("chkICod", chkICod.isChecked());
			editor.putBoolean("chkIDes", chkIDes.isChecked());
			editor.putBoolean("chkIExi", chkIExi.isChecked());
			editor.putBoolean("chkIAgru", chkIAgru.isChecked());
			editor.putBoolean("chkIResto", chkIResto.isChecked());
			editor.putBoolean("chkITar", chkITar.isChecked());
			editor.putBoolean("chkIImp", chkIImp.isChecked());
			editor.putBoolean("chkIUnd", chkIUnd.isChecked());
			editor.putBoolean("chkVal", chkVal.isChecked());
			editor.putBoolean("chkAgru", chkAgru.isChecked());
			editor.putBoolean("chkTrz", chkTrz.isChecked());

			// Positions are saved even when the matching checkbox is off, but InicioPantalla
			// applies them only when it is on.
			editor.putInt("spVal", spVal.getSelectedItemPosition());
			editor.putInt("spAgru", spAgru.getSelectedItemPosition());

			editor.putString("orden",pcOrden);

			// commit writes synchronously, before the next activity starts; any failure is
			// ignored.
			editor.commit();

		} catch (Exception e) {
		}
	}

	// =============================================== Fin Recupero parametros del shared =====================================================

}
