/*
 * Builds the options screen for a regularization listing. It reads a regularization number from
 * the launching intent and opens the database through GestorBD. It loads the general record and,
 * when its agent number is non-zero, the agent record, whose fixed-position characters decide
 * whether the code column is offered. The user picks screen or printer, an order, the columns and
 * optional price and grouping filters; the last confirmed choices are saved in the "regula" shared
 * preferences and restored, locked, on the next visit. On confirmation the choices go as extras to
 * FrmListaRegula or FrmImpriRegula, and the confirmation dialog blocks by nesting the main looper.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.General;

public class FrmAcotaRegula extends Activity {

	/**
	 * Regularization number from the launching intent, passed on unchanged to the listing screen
	 * under the same "Regularizacion" key.
	 */
	private int piRegularizacion = 0;
	
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private General oGeneral;
	private Agente oAgente;

	private TextView lblTitulo, lblPI;
	private LinearLayout lyTrz;
	private Button btnSalir, btnOK, btnParam;
	private RadioButton rbPan, rbImp, rbCod, rbDes, rbFam, rbEnt;
	private RadioGroup rgPI;
	private CheckBox chkICod, chkIDes, chkIExi, chkITar, chkIResto, chkIUnd,
			chkIImp, chkIAgru, chkVal, chkAgru, chkTrz;

	Spinner spVal, spAgru;

	/**
	 * piCuerpo is a running total kept by PulsaCheck; piUSUCod and plUSUImpPress set how much the
	 * code column adds, and stay 0 and false unless InicioPantalla finds the code column enabled
	 * for the agent.
	 */
	private int piAge, piUSUCod, piCuerpo;
	private boolean plUSUImpPress;
	/**
	 * One character of the general record; "0" keeps lyTrz hidden.
	 */
	private String pcTipoTRZ;
	
	private Dialog customDialog = null;
	private Handler handler = null;
	/**
	 * Answer of the last yes/no dialog: true for the Si button, false for No, read right after
	 * DialogoAviso returns.
	 */
	private boolean plResul;
	
	/**
	 * Snapshot of the saved choices filled by LeeParamShared and applied to the controls in
	 * InicioPantalla.
	 */
	private boolean plSSICod, plSSIDes, plSSIExi, plSSIAgru, plSSIResto, 
					plSSITar, plSSIImp, plSSIUnd, plSSVal, plSSAgru, plSSTrz;
	private int piSSpVal, piSSpAgru;
	private String pcSSOrden;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_acotaregula);

		Bundle extras = getIntent().getExtras();
		piRegularizacion = extras.getInt("Regularizacion");
		
		// Ocultamos el teclado al iniciar la pantalla de Regularizacion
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
			chkICod = (CheckBox) findViewById(R.id.chkICod);
			chkIDes = (CheckBox) findViewById(R.id.chkIDes);
			chkIExi = (CheckBox) findViewById(R.id.chkIExi);
			chkIAgru = (CheckBox) findViewById(R.id.chkIAgru);
			chkIResto = (CheckBox) findViewById(R.id.chkIResto);
			chkITar = (CheckBox) findViewById(R.id.chkITar);
			chkIImp = (CheckBox) findViewById(R.id.chkIImp);
			chkIUnd = (CheckBox) findViewById(R.id.chkIUnd);
			chkTrz = (CheckBox) findViewById(R.id.chkTrz);
			chkVal = (CheckBox) findViewById(R.id.chkVal);
			chkAgru = (CheckBox) findViewById(R.id.chkAgru);

			// Definicion de los Botones
			btnSalir = (Button) findViewById(R.id.btnSalir);
			btnSalir.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Salida();
				}
			});

			btnOK = (Button) findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RegularizacionLis();
				}
			});

			// Definicion de los CheckBox
			chkICod.setOnCheckedChangeListener(new PulsaCheck());
			chkIDes.setOnCheckedChangeListener(new PulsaCheck());
			chkIExi.setOnCheckedChangeListener(new PulsaCheck());
			chkIAgru.setOnCheckedChangeListener(new PulsaCheck());
			chkIResto.setOnCheckedChangeListener(new PulsaCheck());
			chkITar.setOnCheckedChangeListener(new PulsaCheck());
			chkIImp.setOnCheckedChangeListener(new PulsaCheck());
			chkIUnd.setOnCheckedChangeListener(new PulsaCheck());

			// Checking chkVal enables the price spinner and checks both price columns, which
			// PulsaCheck adds as 7 and 8 to piCuerpo; unchecking removes them first and then
			// disables them. This reacts to taps only, since setChecked from code does not fire an
			// OnClickListener.
			chkVal.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Is the view now checked?
					boolean checked = ((CheckBox) v).isChecked();

					if (checked) {
						spVal.setEnabled(true);

						chkITar.setEnabled(true);
						chkIImp.setEnabled(true);
						chkITar.setChecked(true);
						chkIImp.setChecked(true);
					} else {
						spVal.setEnabled(false);

						chkITar.setChecked(false);
						chkIImp.setChecked(false);
						chkITar.setEnabled(false);
						chkIImp.setEnabled(false);
					}
				}
			});

			// Same pattern for grouping: spAgru plus the chkIAgru and chkIResto columns, worth 4
			// and 7 in piCuerpo.
			chkAgru.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Is the view now checked?
					boolean checked = ((CheckBox) v).isChecked();

					if (checked) {
						spAgru.setEnabled(true);

						chkIAgru.setEnabled(true);
						chkIResto.setEnabled(true);
						chkIAgru.setChecked(true);
						chkIResto.setChecked(true);
					} else {
						spAgru.setEnabled(false);

						chkIAgru.setChecked(false);
						chkIResto.setChecked(false);
						chkIAgru.setEnabled(false);
						chkIResto.setEnabled(false);
					}
				}
			});

			lblTitulo.setText("Regularización");

			EnventosCheck();

			btnParam = (Button) findViewById(R.id.btnParam);
			btnParam.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Filtros(true);
				}
			});
			
			// CargaSpinnerVal and CargaSpinnerAgru assign spVal and spAgru, which InicioPantalla,
			// Filtros and the chkVal and chkAgru listeners use, so they run before InicioPantalla.
			if (AbrirBD()) {
				
				CargaGestores();

				if (CargaGenerales()) {
					piAge = oGeneral.getAge();
					
					CargaSpinnerVal();
					CargaSpinnerAgru();

					// Takes the single character at index 12 of the general record's getFun()
					// string; a shorter string throws and is reported by the catch below.
					pcTipoTRZ = oGeneral.getFun().substring(12,13);

					// With agent 0 no agent or initial state is loaded, and the screen
					// stays as laid out.
					if (piAge != 0) {
					
						if (CargaAgente()) {
							InicioPantalla();
						} else {
							// With pbDialogo false the dialog does not block, and because pbSalir
							// is true its only button closes the screen through Salida.
							DialogoAviso("Listado Regularización","Error cargando agentes","",false,true,true);
						}
					}
				} else {
					DialogoAviso("Listado Regularización","Error leyendo generales","",false,true,true);
				}
			} else {
				DialogoAviso("Listado Regularización","No existe Base de Datos","",false,true,true);
			}
		} catch (Exception e) {
			DialogoAviso("Listado Regularización","Error cargando agentes",e.getMessage(),false,true,true);
		}
	}

	/**
	 * Sets defaults first, then overlays the saved choices if there are any; the order matters
	 * because the later setChecked calls override the defaults.
	 */
	private void InicioPantalla() {
		rbPan.setChecked(true);
		chkTrz.setChecked(false);
		
		rbCod.setChecked(true);
		
		chkAgru.setChecked(false);
		spAgru.setEnabled(false);
		
		chkVal.setChecked(false);
		spVal.setEnabled(false);
		chkICod.setEnabled(false);
		// piCuerpo restarts at 0 here; each later setChecked that changes a column box runs
		// PulsaCheck and adjusts it.
		piCuerpo = 0;

		// The code column is offered when character 12 of getIMP() is "1". Example: getLIN()
		// starting "08" with character 20 "0" gives piUSUCod 8 and piCuerpo 9; with character 20
		// "1" it gives 13.
		if (oAgente.getIMP().substring(12, 13).trim().equals("1")) {
			piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
			if (oAgente.getLIN().substring(20, 21).equals("1")) {
				plUSUImpPress = true;
			}

			if (plUSUImpPress == false) {
				piCuerpo = piUSUCod + 1;
			} else {
				piCuerpo = piUSUCod + 5;
			}
			chkICod.setEnabled(true);
			// The code width is already counted above, so the box is checked without the listener.
			chkICod.setOnCheckedChangeListener(null);
			chkICod.setChecked(true);
			chkICod.setOnCheckedChangeListener(new PulsaCheck());
		} else {
			chkICod.setChecked(false);
		}
		// When these calls change the state they run PulsaCheck: from 9 above, checking both gives
		// 9 + 21 + 8 = 38.
		chkIDes.setChecked(true);
		chkIExi.setChecked(true);
		
		if (pcTipoTRZ.trim().equals("0")) {
			lyTrz.setVisibility(LinearLayout.GONE);
		}
		
		// The price and grouping columns start disabled, matching the unchecked chkVal and
		// chkAgru.
		chkITar.setEnabled(false);
		chkIImp.setEnabled(false);
		chkIAgru.setEnabled(false);
		chkIResto.setEnabled(false);
		
		// Saved choices are restored only if at least one saved box was true; the controls are
		// then locked until btnParam calls Filtros(true).
		if (LeeParamShared() == true) {
			
			// Codes "1" to "4" select rbCod, rbDes, rbFam and rbEnt, the same mapping
			// GrabaParamShared writes; any other value falls back to rbCod.
			if (pcSSOrden.trim().equals("1")) {
				rbCod.setChecked(true);
			} else if (pcSSOrden.trim().equals("2")) {
				rbDes.setChecked(true);
				// rbCod was checked earlier in this method, so it is cleared explicitly.
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("3")) {
				rbFam.setChecked(true);
				rbCod.setChecked(false);
			} else if (pcSSOrden.trim().equals("4")) {
				rbEnt.setChecked(true);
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
			// setChecked does not fire the OnClickListener on chkVal or chkAgru, so the dependent
			// boxes keep the states restored just above; Filtros then decides whether they are
			// enabled.
			chkVal.setChecked(plSSVal);
			if (chkVal.isChecked()) {
				// Stored spinner position, 1 by default from LeeParamShared.
				spVal.setSelection(piSSpVal);
			}
			chkAgru.setChecked(plSSAgru);
			if (chkAgru.isChecked()) {
				spAgru.setSelection(piSSpAgru);
			}
			chkTrz.setChecked(plSSTrz);
			
			// Deshabilitar los filtros
			this.Filtros(false);
		} else {
			// Habilitar los filtros
			this.Filtros(true); 
			// With no saved choices, the code box stays usable only when InicioPantalla checked it
			// for the agent.
			chkICod.setEnabled(chkICod.isChecked());
		}
	}

	/**
	 * Only the label text changes; the destination itself is read from rbImp in RegularizacionLis.
	 */
	private void Pantalla(boolean plPan) {
		if (plPan == true) {
			lblPI.setText("Pantalla");
		} else {
			lblPI.setText("Impresora");
		}
	}

	/**
	 * Six fixed price entries; RegularizacionLis sends the selected text, for example "Tarifa-3",
	 * while GrabaParamShared stores its position, 0 to 5.
	 */
	private void CargaSpinnerVal() {
		try {
			spVal = (Spinner) findViewById(R.id.spval);
			List<String> dataVal = new ArrayList<String>();
			dataVal.add("Tarifa-1");
			dataVal.add("Tarifa-2");
			dataVal.add("Tarifa-3");
			dataVal.add("Tarifa-4");
			dataVal.add("Tarifa-5");
			dataVal.add("Tarifa-6");

			ArrayAdapter<String> spnAdapterVal = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, dataVal);
			spnAdapterVal
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spVal.setAdapter(spnAdapterVal);
		} catch (Exception e) {
			DialogoAviso("Listado Regularización", "Error cargando spinnerVal", e.getMessage(),false,true,true);
		}
	}

	/**
	 * Four fixed grouping entries, stored by position 0 to 3.
	 */
	private void CargaSpinnerAgru() {
		try {
			spAgru = (Spinner) findViewById(R.id.spagru);
			List<String> dataAgru = new ArrayList<String>();
			dataAgru.add("Consumo");
			dataAgru.add("Comercial");
			dataAgru.add("Logistica");
			dataAgru.add("Almacenaje");

			ArrayAdapter<String> spnAdapterAgru = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, dataAgru);
			spnAdapterAgru
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spAgru.setAdapter(spnAdapterAgru);
		} catch (Exception e) {
			DialogoAviso("Listado Regularización", "Error cargando spinnerAgru", e.getMessage(),false,true,true);
		}
	}

	/**
	 * Keeps lblPI in step with the screen/printer radio group; lyTrz is hidden again on each
	 * change when pcTipoTRZ is "0".
	 */
	private void EnventosCheck() {
		rgPI.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rbPan.isChecked()) {
					Pantalla(true);
					if (pcTipoTRZ.trim().equals("0")) {
						lyTrz.setVisibility(LinearLayout.GONE);
					}
				} else if (rbImp.isChecked()) {
					Pantalla(false);
					if (pcTipoTRZ.trim().equals("0")) {
						lyTrz.setVisibility(LinearLayout.GONE);
					}
				}
			}
		});
	}

	private void RegularizacionLis() {
		String cOrden = "1";

		if (rbCod.isChecked()) {
			cOrden = "1";
		} else if (rbDes.isChecked()) {
			cOrden = "2";
		} else if (rbFam.isChecked()) {
			cOrden = "3";
		} else if (rbEnt.isChecked()) {
			cOrden = "4";
		} else {
			// "0" is sent when no order button is checked.
			cOrden = "0";
		}

		// "0" means no price filter; otherwise the spinner text itself is sent.
		String cVal = "0";

		if (chkVal.isChecked()) {
			cVal = spVal.getSelectedItem().toString().trim();
		}

		String cAgru = spAgru.getSelectedItem().toString().trim();
		String cTrz = chkTrz.isChecked() ? "1" : "0";

		// One "1" or "0" per column in the fixed order chkICod, chkIDes, chkIExi, chkIAgru,
		// chkIResto, chkITar, chkIImp, chkIUnd; with only the first three checked the result is
		// "11100000". Reordering these lines changes the meaning of every later position.
		String cCamp = "";
		cCamp = chkICod.isChecked() ? "1" : "0";
		cCamp += chkIDes.isChecked() ? "1" : "0";
		cCamp += chkIExi.isChecked() ? "1" : "0";
		cCamp += chkIAgru.isChecked() ? "1" : "0";
		cCamp += chkIResto.isChecked() ? "1" : "0";
		cCamp += chkITar.isChecked() ? "1" : "0";
		cCamp += chkIImp.isChecked() ? "1" : "0";
		cCamp += chkIUnd.isChecked() ? "1" : "0";

		if (rbImp.isChecked()) {
			// Imprimir
			DialogoAviso("Regularización IMPRESORA","","¿Confirma listado?",true,true,false);
			if (plResul) {
				// Saved only on confirmation, so a cancelled listing keeps the previous choices.
				GrabaParamShared();
				// Listar la Regularizacion segun los Parametros Seleccionados
				Intent intent = new Intent(this, FrmImpriRegula.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Regularizacion", piRegularizacion);
				bundle.putString("Ord", cOrden);
				bundle.putString("Val", cVal);
				bundle.putString("Agru", cAgru);
				bundle.putString("TRZ", cTrz);
				bundle.putString("Camp", cCamp);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			// Pantalla
			DialogoAviso("Regularización PANTALLA","","¿Confirma listado?",true,true,false);
			if (plResul) {
				GrabaParamShared();
				// Listar la Regularizacion segun los Parametros Seleccionados
				Intent intent = new Intent(this, FrmListaRegula.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Regularizacion", piRegularizacion);
				bundle.putString("Ord", cOrden);
				bundle.putString("Val", cVal);
				bundle.putString("Agru", cAgru);
				bundle.putString("TRZ", cTrz);
				bundle.putString("Camp", cCamp);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * Any exception from GestorBD or getWritableDatabase gives false, and onCreate then shows an
	 * error dialog that closes the screen.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Both managers share the one db handle, which stays open until Salida or onDestroy.
	 */
	private boolean CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean CargaGenerales() {
		// This local plResul shadows the field, so the dialog answer is left untouched.
		boolean plResul = false;

		try {
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral != null) {
				plResul = true;
			}
		} catch (Exception e) {
		}

		return plResul;
	}

	private boolean CargaAgente() {
		boolean plResul = false;

		try {
			// Looks up the agent by the general record's agent number, which onCreate has already
			// checked is non-zero.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente != null) {
				plResul = true;
			}
		} catch (Exception e) {
		}

		return plResul;
	}

	@Override
	protected void onDestroy() {
		// After Salida has closed db, isOpen is false, so nothing is closed twice.
		if (db != null && db.isOpen()) {
			db.close();
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	// Button Salir
	private void Salida() {
		// Closes before finish, so the later onDestroy finds db already closed.
		if (db != null) {
			db.close();
			myBDAdapter.close();
		}
		setResult(RESULT_OK);
		this.finish();
	}

	/**
	 * Trims and parses; text that is not an integer, such as "ab", gives 0 instead of throwing.
	 */
	private int StringToInteger(String cCodigo) {
		try {
			return Integer.parseInt(cCodigo.trim().replace(",", "."));
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}
	
	/**
	 * Shows a modal message box. With pbSalida and pbDialogo true it blocks the caller by running a nested
	 * Looper.loop() until a handler message ends it, so the caller can read plResul right after
	 * this returns. pbSalir makes the Aceptar button also close the screen.
	 */
	public void DialogoAviso(String cTit, String cMens1, String cMens2,boolean pbDialogo, boolean pbSalida, final boolean pbSalir) {
		if (pbDialogo) {
			// Each blocking dialog gets a new Handler on the calling thread's looper; its callback
			// throws so that the exception unwinds out of the Looper.loop() started below.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}
		
		customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the back key and outside touches do not close it; only its buttons
		// do.
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tv = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tv.setText(cTit);
		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(cMens1);
		tv = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tv.setText(cMens2);

		LinearLayout lyND = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lySO = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMsj1.setText(cMens1);
		Button btnCanc = (Button) customDialog.findViewById(R.id.btNo);
		Button btnOK = (Button) customDialog.findViewById(R.id.btSi);
		Button btnAce = (Button) customDialog.findViewById(R.id.btAceptar);
		btnCanc.setBackgroundResource(R.drawable.degradado_verde);
		btnOK.setBackgroundResource(R.drawable.degradado_verde);
		btnAce.setBackgroundResource(R.drawable.degradado_verde);
		LinearLayout ly = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		ly.setBackgroundResource(R.drawable.degradado_verde);
		
		// Message-only dialogs show the single Aceptar button; confirmation dialogs show the Si
		// and No pair.
		if (!pbDialogo) {
			lyND.setVisibility(LinearLayout.GONE);
			lySO.setVisibility(LinearLayout.VISIBLE);
		} else {
			lyND.setVisibility(LinearLayout.VISIBLE);
			lySO.setVisibility(LinearLayout.GONE);
		}
		
		// Boton CANCELAR
		btnCanc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				plResul = false;
				// The message is handled on the next pass of the nested loop, where the callback
				// throws and ends it.
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		// Boton ACEPTAR
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		
		// Boton OK Dialogo
		btnAce.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This button sends no message, and it is shown only on non-blocking dialogs.
				customDialog.dismiss();
				if (pbSalir) {
					Salida();
				}
			}
		});
		
		customDialog.show();
		
		// With pbDialogo false no loop runs and the method returns as soon as the dialog is shown.
		if (pbSalida && pbDialogo) {
			// The RuntimeException from the handler callback lands in this catch, which returns
			// control to the caller.
			try {
				// Lanzamos el dialog
				Looper.loop();
			} catch (RuntimeException e2) {
			}
		}
	}
	
	private void OcultaTeclado() {
		// Keeps the soft keyboard hidden for this window; the explicit hide below acts only if a
		// view already has focus.
		this.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Ocultamos el teclado
		final InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		View v = this.getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	/**
	 * Enables or disables all order, column and filter controls, spinners included, as one group;
	 * the spinners and the boxes that follow chkVal or chkAgru are enabled only while that box is checked.
	 */
	private void Filtros(boolean plAct) {
		rbDes.setEnabled(plAct);
		rbCod.setEnabled(plAct);
		rbFam.setEnabled(plAct);
		rbEnt.setEnabled(plAct);
		chkICod.setEnabled(plAct);
		chkIDes.setEnabled(plAct);
		chkIExi.setEnabled(plAct);
		chkIAgru.setEnabled(plAct && chkAgru.isChecked());
		chkIResto.setEnabled(plAct && chkAgru.isChecked());
		chkITar.setEnabled(plAct && chkVal.isChecked());
		chkIImp.setEnabled(plAct && chkVal.isChecked());
		chkIUnd.setEnabled(plAct);
		chkVal.setEnabled(plAct);
		chkAgru.setEnabled(plAct);
		chkTrz.setEnabled(plAct);
		spVal.setEnabled(plAct && chkVal.isChecked());
		spAgru.setEnabled(plAct && chkAgru.isChecked());
	}
	
	/**
	 * Fills the plSS fields, piSSpVal, piSSpAgru and pcSSOrden from the "regula" preferences.
	 * Returns true only when at least one saved box is true, so a store whose boxes are all false
	 * counts as empty whatever order and positions it holds.
	 */
	private boolean LeeParamShared() {
		boolean plResul = false;

		try {
			SharedPreferences prefs = getSharedPreferences("regula", Context.MODE_PRIVATE);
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

			// Default position 1 selects the second entry when nothing is stored.
			piSSpVal = prefs.getInt("spVal", 1);
			piSSpAgru = prefs.getInt("spAgru", 1);

			pcSSOrden = prefs.getString("orden", "1");

			if (plSSICod||plSSIDes||plSSIExi||plSSIAgru||
					plSSIResto||plSSITar||plSSIImp||plSSIUnd||plSSVal||plSSAgru||plSSTrz) {
				plResul = true;
			} else {
				plResul = false;
			}
		} catch (Exception e) {
			plResul = false;
		}

		return plResul;
	}
	
	/**
	 * Writes the current choices synchronously with commit; any exception is ignored.
	 */
	private void GrabaParamShared() {
		try {
			// Unlike RegularizacionLis, which sends "0" when no order button is checked, this
			// stores "1" in that case.
			String cOrden = "1";

			if (rbCod.isChecked()) {
				cOrden = "1";
			} else if (rbDes.isChecked()) {
				cOrden = "2";
			} else if (rbFam.isChecked()) {
				cOrden = "3";
			} else if (rbEnt.isChecked()) {
				cOrden = "4";
			}
			
			SharedPreferences regula = getSharedPreferences("regula",Context.MODE_PRIVATE);
			regula.edit()
			.putBoolean("chkICod", chkICod.isChecked())
			.putBoolean("chkIDes", chkIDes.isChecked())
			.putBoolean("chkIExi", chkIExi.isChecked())
			.putBoolean("chkIAgru", chkIAgru.isChecked())
			.putBoolean("chkIResto", chkIResto.isChecked())
			.putBoolean("chkITar", chkITar.isChecked())
			.putBoolean("chkIImp", chkIImp.isChecked())
			.putBoolean("chkIUnd", chkIUnd.isChecked())
			.putBoolean("chkVal", chkVal.isChecked())
			.putBoolean("chkAgru", chkAgru.isChecked())
			.putBoolean("chkTrz", chkTrz.isChecked())
			.putInt("spVal", spVal.getSelectedItemPosition())
			.putInt("spAgru", spAgru.getSelectedItemPosition())
			.putString("orden", cOrden).commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a column's amount to piCuerpo when its box is checked and subtracts it when unchecked:
	 * code piUSUCod + 1, or + 5 with plUSUImpPress; description 21, chkIExi 8, chkIAgru 4,
	 * chkIResto 7, chkITar 7, chkIImp 8, chkIUnd 4. Because adding and subtracting are symmetric,
	 * piCuerpo equals the sum over the checked boxes only if every change to those boxes passes
	 * through this listener.
	 */
	class PulsaCheck implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

			// Codigo
			if (checkBox == chkICod) {
				// Example with piUSUCod 8 and plUSUImpPress false: checking the code box adds 9
				// and unchecking removes 9.
				if (plUSUImpPress == false) {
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

			// Descripcion
			if (checkBox == chkIDes) {
				if (isChecked) {
					piCuerpo = piCuerpo + 21;
				} else {
					piCuerpo = piCuerpo - 21;
				}
			}

			// Existencias
			if (checkBox == chkIExi) {
				if (isChecked) {
					piCuerpo = piCuerpo + 8;
				} else {
					piCuerpo = piCuerpo - 8;
				}
			}

			// Agrupacion
			if (checkBox == chkIAgru) {
				if (isChecked) {
					piCuerpo = piCuerpo + 4;
				} else {
					piCuerpo = piCuerpo - 4;
				}
			}

			// Resto
			if (checkBox == chkIResto) {
				if (isChecked) {
					piCuerpo = piCuerpo + 7;
				} else {
					piCuerpo = piCuerpo - 7;
				}
			}

			// Tarifa de Precio
			if (checkBox == chkITar) {
				if (isChecked) {
					piCuerpo = piCuerpo + 7;
				} else {
					piCuerpo = piCuerpo - 7;
				}
			}

			// Importe valorado a tarifa
			if (checkBox == chkIImp) {
				if (isChecked) {
					piCuerpo = piCuerpo + 8;
				} else {
					piCuerpo = piCuerpo - 8;
				}
			}

			// Unidades
			if (checkBox == chkIUnd) {
				if (isChecked) {
					piCuerpo = piCuerpo + 4;
				} else {
					piCuerpo = piCuerpo - 4;
				}
			}

		}
	}
}
