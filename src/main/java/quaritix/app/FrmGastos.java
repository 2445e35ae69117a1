/*
 * Provides a screen for entering an expense line. The user picks an incidence from a spinner
 * filled with INCIDENCIAS rows of type 'G', types a paid amount and a cash amount, and adds free
 * text when the chosen incidence's flag asks for it. onCreateView opens the database, builds the
 * gestores on that shared handle, fills the spinner, then loads the general record and its agent;
 * if any of these fails, the host activity is closed. PulsaOK validates both amounts and then
 * either inserts a new IncDay row or, after Modifica has loaded a row, updates that row. After
 * that it asks the host, through PintarListener, to repaint. The db handle, plYaGrabada/piModOrd
 * (set by Modifica, reset by Cancelar) and piFoco are shared by all these paths.
 */
package quaritix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.IncilinAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorIncDay;
import quaritix.beans.Agente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.IncDay;
import quaritix.beans.MdShared;

/**
 * The host activity must implement PintarListener, which onAttach enforces; every repaint request
 * after a save goes through that callback.
 */
public class FrmGastos extends Fragment {

	private GestorBD myBDAdapter;
	/**
	 * Opened in AbrirBD and closed in onDestroyView; onActivityResult reopens it if it finds it
	 * closed.
	 */
	private SQLiteDatabase db;
	private EditText etPagado, etEfectivo, etTexto;
	private Button btnOK, btnCancelar, btnMenos;
	private General oGeneral;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private Agente oAgente;
	/**
	 * pdPiePag and pdPieEfe hold the last paid and cash values parsed by TestPagado and
	 * TestEfectivo; pdEfectivo is only read to decide whether the paid amount is copied into a
	 * zero cash field.
	 */
	private float pdEfectivo, pdPiePag, pdPieEfe;
	/**
	 * plModEfe is set only when a '#' is converted in the cash field, and from then on stops
	 * TestPagado copying paid into cash. plResul carries the answer of the yes/no dialogs. plSemi
	 * records whether the selected incidence asks for free text.
	 */
	private boolean plModEfe, plResul, plSemi;
	/**
	 * 1 = paid field, 2 = cash field, 3 = text field; the focus listeners set it, and PonerFoco
	 * and the minus button read it.
	 */
	private int piFoco;
	PintarListener mCallback;
	private GestorIncDay gestorINCDAY;
	private IncDay oIncDay;

	Spinner spInci;
	private ArrayList<Combo> arrInci = new ArrayList<Combo>();
	private Combo oCombo;
	private IncilinAdapter adapInc;
	/**
	 * True after Modifica has loaded an existing line, so PulsaOK updates row piModOrd instead of
	 * inserting; Cancelar resets it.
	 */
	private boolean plYaGrabada = false;
	private int piModOrd = 0;
	/**
	 * Set once Cancelar has finished the activity, so the focus listeners stop touching the soft
	 * keyboard while the screen goes away.
	 */
	private boolean plYaFuera = false;

	// ****************
	private Handler handler = null;
	private Dialog customDialog = null;

	// ****************

	public interface PintarListener {
		/**
		 * Receives a code and the open database; this fragment passes 88 after an insert, 999
		 * after an update and 111 when request code 3 returns.
		 */
		void PintamosLinea(int vpa, SQLiteDatabase xdb);

		void MoveraSRCD();
	}

	// ****************************** ANULACIONES
	@Override
	public void onAttach(Context c) {
		super.onAttach(c);
		try {
			if (c instanceof PintarListener) {
				mCallback = (PintarListener) c;
			} else {
				throw new RuntimeException(c.toString() + " must implement OnFragmentInteractionListener");
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(c.toString() + " se debe implementar PintarListener");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroyView() {
		// The handle is released with the view; onActivityResult reopens it if it is needed again.
		if (db != null && db.isOpen())
			db.close();
		super.onDestroyView();
	}

	// ****************************** Fin de anulaciones
	public FrmGastos() {
	}

	public static FrmGastos newInstance(int vpi) {
		return new FrmGastos();
	}

	/**
	 * Routes back presses through Cancelar, so when any amount is non-zero the first press only
	 * clears the form.
	 */
	public void backButtonWasPressed() {
		Cancelar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pantalla_gastos, container, false);
		// Keeps the soft keyboard shown, since all input on this screen is typed.
		if (getActivity() != null)
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// 1. Take references to the EditText gadgets. . .
		etPagado = (EditText) rootView.findViewById(R.id.editText1);
		etEfectivo = (EditText) rootView.findViewById(R.id.editText3);
		btnOK = (Button) rootView.findViewById(R.id.btnAceptar);
		btnCancelar = (Button) rootView.findViewById(R.id.btnCancelar);
		btnMenos = (Button) rootView.findViewById(R.id.btnMenos);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PulsaOK();
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cancelar();
			}
		});

		// Negates the amount in whichever field last had focus, and only when MdShared.isNumerico
		// accepts it, e.g. 12.50 becomes -12.50, formatted back by fFormataVer.
		btnMenos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (piFoco == 1) {
					if (MdShared.isNumerico((etPagado.getText().toString().trim()), 2)) {
						float vnNum = MdShared.StringToFloat((etPagado.getText().toString()));
						vnNum = 0 - vnNum;
						etPagado.setText(MdShared.fFormataVer(vnNum, 2));
					}
				}
				if (piFoco == 2) {
					if (MdShared.isNumerico((etEfectivo.getText().toString().trim()), 2)) {
						float vnNum = MdShared.StringToFloat((etEfectivo.getText().toString()));
						vnNum = 0 - vnNum;
						etEfectivo.setText(MdShared.fFormataVer(vnNum, 2));
					}
				}
			}
		});
		etTexto = (EditText) rootView.findViewById(R.id.editTexto);
		etTexto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Once the screen is exiting, focus changes are ignored.
				if (plYaFuera)
					return;
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etTexto.getWindowToken(), 0);
				} else {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(etTexto, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		// Ponemos combo incidencias
		spInci = (Spinner) rootView.findViewById(R.id.spInci);
		// Code "000" is the placeholder and never asks for text; any other code asks InciSemi.
		// When text is not required, the field is emptied and hidden, and PulsaOK only reads it
		// while it is visible.
		spInci.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				String selectedText;
				oCombo = (Combo) spInci.getSelectedItem();
				selectedText = oCombo.getCod();
				if (selectedText.trim().equals("000"))
					plSemi = false;
				else
					plSemi = InciSemi(selectedText);
				if (plSemi) {
					etTexto.setVisibility(View.VISIBLE);
					etTexto.requestFocus();
				} else {
					etTexto.setText("");
					etTexto.setVisibility(View.GONE);
					spInci.requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				spInci.requestFocus();
			}
		});

		eventosEDIT();

		// Ahora vienen las operaciones a realizar
		if (AbrirBD()) {
			CargaGestores();
            CargaSpInci();
			if (CargaGenerales()) {
				if (CargaAgente()) {
					Limpia();
				} else {
					CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
				}
			} else {
				CerrarActivity("ERROR en tabla GENERALES");
			}
		} else {
			CerrarActivity("No existe BD");
		}
		return rootView;
	}

    /**
     * The spinner's first item is always the "000" placeholder, followed by type 'G' rows with
     * codes below 951 in code order. Column 0 is padded to three digits, e.g. 7 becomes "007", so
     * codes compare as text with the placeholder and with Modifica's search. Errors show a notice.
     */
    private void CargaSpInci() {
        try {
            String xcod, xdes;

            oCombo = new Combo("000", "Sin incidencia");
            arrInci.add(oCombo);

            String aQuery = "SELECT * FROM INCIDENCIAS WHERE fcIncTipo = 'G' AND fiIncCod < 951 ORDER BY fiIncCod";
            Cursor c = db.rawQuery(aQuery, null);
            if (c.moveToFirst()) {
                do {
                    xcod = String.format(Locale.getDefault(),"%03d",c.getInt(0));
                    xdes = c.getString(1);
                    oCombo = new Combo(xcod, xdes);
                    arrInci.add(oCombo);
                } while (c.moveToNext());
            }
            c.close();
            adapInc = new IncilinAdapter(getActivity(), arrInci);
            spInci.setAdapter(adapInc);
            spInci.setSelection(0);
        } catch (Exception e) {
            Aviso("Error cargando incidencias", "");
        }
    }

    /**
     * Returns true if any row for the code has "S" in column index 4 after trimming; the padded
     * code is placed directly in the SQL text as a number.
     */
    private boolean InciSemi(String xCod) {
		String xtexto;
		boolean xok = false;

		String aQuery = "SELECT * FROM INCIDENCIAS WHERE fiIncCod = " + xCod;
		Cursor c = db.rawQuery(aQuery, null);
		if (c.moveToFirst()) {
			do {
				xtexto = c.getString(4).trim();
				if (xtexto.equals("S"))
					xok = true;
			} while (c.moveToNext());
		}
		c.close();
		return xok;
	}

	public void eventosEDIT() {
		// METEMOS EVENTO AL EDIT DE PAGADO
		etPagado.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on a non-empty paid field validates it and consumes the key; on an empty
				// field the key passes through.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (!etPagado.getText().toString().trim().equals("")) {
						TestPagado();
						return true;
					}
				}
				return false;
			}
		});

		etPagado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (plYaFuera)
					return;
				// Posting defers the keyboard request until the view's queue runs it, after the
				// focus change has been handled.
				etPagado.post(new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(etPagado, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				if (hasFocus) {
					piFoco = 1;
					etPagado.setRawInputType(Configuration.KEYBOARD_12KEY);
				}
			}
		});

		// Si el ultimo caracter tecleado es '#', se sustituye por un punto.
		etPagado.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable ss) {
				if (etPagado.getText().toString().trim().length() > 0) {
					// Replaces a trailing '#' with '.', e.g. "12#" becomes "12.". The setText call
					// fires this watcher again, but the last character is then '.', so it does not
					// repeat; the cursor is moved back to the end because setText resets it.
					if (etPagado.getText().toString().charAt(ss.length() - 1) == '#') {
						String original = ss.toString();
						String truncated = original.substring(0, original.length() - 1) + ".";
						etPagado.setText(truncated);
						// set cursor at last character
						etPagado.setSelection(etPagado.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// METEMOS EVENTO AL EDIT DE EFECTIVO
		etEfectivo.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Acts only when the paid field is not empty; it validates cash and then
					// returns focus to the paid field.
					if (!etPagado.getText().toString().trim().equals("")) {
						TestEfectivo();
						piFoco = 1;
						PonerFoco();
						return true;
					}
				}
				return false;
			}
		});

		etEfectivo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (plYaFuera)
					return;
				etEfectivo.post(new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(etEfectivo, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				if (hasFocus) {
					piFoco = 2;
					etEfectivo.setRawInputType(Configuration.KEYBOARD_12KEY);
				}
			}
		});

		// Si el ultimo caracter tecleado es '#', se sustituye por un punto.
		etEfectivo.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable ss) {
				if (etEfectivo.getText().toString().trim().length() > 0) {
					if (etEfectivo.getText().toString().charAt(ss.length() - 1) == '#') {
						String original = ss.toString();
						String truncated = original.substring(0, original.length() - 1) + ".";
						etEfectivo.setText(truncated);
						// set cursor at last character
						etEfectivo.setSelection(etEfectivo.length());
						plModEfe = true;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

	}

	/**
	 * When a comma is present, dots are treated as thousands separators and removed, e.g.
	 * "1.234,50" becomes "1234,50". A parsed value is reformatted and, if cash is numerically zero
	 * and has not been set through '#', copied into cash. Otherwise a notice is shown and false is
	 * returned.
	 */
	private boolean TestPagado() {
		boolean xk = false;
		String aux = etPagado.getText().toString().trim();
		if (aux.indexOf(",") != -1) {
			aux = aux.replace(".", "");
			etPagado.setText(aux);
		}
		if (MdShared.isNumerico((etPagado.getText().toString().trim()), 2)) {
			pdPiePag = MdShared.StringToFloat((etPagado.getText().toString()));
			xk = true;
		}
		if (xk) {
			etPagado.setText(MdShared.fFormataVer(pdPiePag, 2));
			if (MdShared.isNumerico((etEfectivo.getText().toString().trim()), 2)) {
				pdEfectivo = MdShared.StringToFloat((etEfectivo.getText().toString()));
				if ((pdEfectivo == 0) && (!plModEfe))
					etEfectivo.setText(MdShared.fFormataVer(pdPiePag, 2));
			}
		} else
			Aviso("", "Importe PAGADO erróneo");
		return xk;
	}

	/**
	 * A positive paid amount requires cash between 0 and paid; a paid amount of zero or less
	 * requires cash between paid and 0. For example, paid 50 with cash 60 fails, and paid -20 with
	 * cash -10 passes. Non-numeric cash leaves xk false, so the error notice is shown.
	 */
	private boolean TestEfectivo() {
		boolean xk = false;
		String aux = "";
		aux = etEfectivo.getText().toString().trim();
		if (aux.indexOf(",") != -1) {
			aux = aux.replace(".", "");
			etEfectivo.setText(aux);
		}
		if (MdShared.isNumerico((etEfectivo.getText().toString().trim()), 2)) {
			pdPieEfe = MdShared.StringToFloat((etEfectivo.getText().toString()));
			// Dots are stripped from the paid text only when a comma is present, so
			// "1.234,50" is read as "1234,50".
			aux = etPagado.getText().toString().trim();
			if (aux.indexOf(",") != -1)
				aux = aux.replace(".", "");
			if (MdShared.isNumerico((aux), 2)) {
				pdPiePag = MdShared.StringToFloat((aux));
			} else
				pdPiePag = 0;
			if (pdPiePag > 0) {
				xk = true;
				if (pdPieEfe < 0)
					xk = false;
				if (pdPieEfe > pdPiePag)
					xk = false;
			} else {
				xk = true;
				if (pdPieEfe > 0)
					xk = false;
				if (pdPieEfe < pdPiePag)
					xk = false;
			}
		}
		if (xk) {
			etEfectivo.setText(MdShared.fFormataVer(pdPieEfe, 2));
			return xk;
		} else {
			Aviso("", "Importe EFECTIVO erróneo");
			return xk;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onDestroyView may have closed the handle, so it is reopened before being handed to the
		// host.
		if (!db.isOpen())
			AbrirBD();
		if (requestCode == 3)
			mCallback.PintamosLinea(111, db);
	}

	/**
	 * Selecting the placeholder makes the spinner listener hide and empty the text field.
	 */
	public void Limpia() {
		spInci.setSelection(0);
		etPagado.setText(MdShared.fFormataVer(0, 2));
		etEfectivo.setText(MdShared.fFormataVer(0, 2));
		etTexto.setText("");
	}

	/**
	 * Counts the rows the query returns rather than reading a value, and returns -1 if iterating
	 * throws; RegrabaLinea uses it as an existence check.
	 */
	public int ExecuteScalar(String xq) {
		int xret = 0;
		Cursor cc = db.rawQuery(xq, null);
		try {
			if (cc.moveToFirst()) {
				do {
					xret++;
				} while (cc.moveToNext());
			}
			cc.close();
			return xret;
		} catch (Exception e) {
			cc.close();
			return -1;
		}
	}

	/**
	 * Checks run in order: a real incidence, at least one non-zero amount, then TestPagado and
	 * TestEfectivo (because of &&, cash is not checked once paid fails). Only a successful write
	 * repaints and calls Cancelar.
	 */
	private void PulsaOK() {
		String selectedText = "";
		oCombo = (Combo) spInci.getSelectedItem();
		selectedText = oCombo.getCod();
		String xdes = "";
		if (etTexto.getVisibility() == View.VISIBLE)
			xdes = Filtro(etTexto.getText().toString());
		if (selectedText.trim().equals("000"))
			Aviso("Sin Incidencia", "");
		else {
			int vnCod = StringToInteger(selectedText);
			float xpag = 0, xefe = 0;
			if (MdShared.isNumerico((etPagado.getText().toString().trim()), 2))
				xpag = MdShared.StringToFloat((etPagado.getText().toString()));
			if (MdShared.isNumerico((etEfectivo.getText().toString().trim()), 2))
				xefe = MdShared.StringToFloat((etEfectivo.getText().toString()));
			if ((xpag == 0) && (xefe == 0))
				Aviso("Sin Importes", "");
			else {
				if (TestPagado() && TestEfectivo()) {
					String xsig = "";
					Cursor c;
					String aQuery = "SELECT fcIncNombre, fcIncSigno FROM INCIDENCIAS WHERE fiIncCod = " + vnCod;
					c = db.rawQuery(aQuery, null);
					// The description typed by the user wins; otherwise fcIncNombre is used. The
					// sign is always taken from the row, and if several rows match, the last one's
					// values remain.
					if (c.moveToFirst()) {
						do {
							if (xdes.trim().equals(""))
								xdes = c.getString(0);
							xsig = c.getString(1);
						} while (c.moveToNext());
					}
					c.close();
					if (!plYaGrabada) {
						if (NuevaLinea(vnCod, xsig, xdes, xpag, xefe)) {
							mCallback.PintamosLinea(88, db);
							// The amounts are still on screen, so Cancelar clears the form and
							// stays open for another line instead of leaving.
							Cancelar();
						}
					} else {
						if (RegrabaLinea(vnCod, xsig, xdes, xpag, xefe)) {
							mCallback.PintamosLinea(999, db);
							Cancelar();
						}
					}
				}
			}
		}
	}

	/**
	 * Incluir una nueva linea de otros gastos
	 **/

	private boolean NuevaLinea(int vcod, String xsig, String xdes, float xpag, float xefe) {
		boolean xok = false;
		try {
			// The value from siguienteID becomes fiDayOrd; anything above 999 is refused before
			// writing.
			int nue = gestorINCDAY.siguienteID();
			if (nue > 999) {
				Aviso("", "Máximo numero de lineas ya grabadas");
				return xok;
			}
			xpag = MdShared.Redondea(xpag, 2);
			xefe = MdShared.Redondea(xefe, 2);

			// Text values are wrapped in single quotes, the date and time come from the dd/MM/yyyy
			// and HH:mm:ss helpers, and the agent code is padded to three digits, e.g. 5 becomes
			// "005".
			String aux = String.format(Locale.getDefault(), "%d", nue) + ","
					+ String.format(Locale.getDefault(), "%d", vcod) + ",'" + xdes + "','" + xsig + "',"
					+ MdShared.FloatToString(xpag, 2) + "," + MdShared.FloatToString(xefe, 2) + ",'"
					+ getFechaActual() + "','" + getHoraActual() + "',"
					+ String.format(Locale.getDefault(), "%03d", oAgente.getCodigo()) + ")";
			String sSQL = "INSERT INTO IncDay(fiDayOrd, fiDayInc, fcDayDes, fcDaySig, fdDayImp, fdDayEfe, fcDayFec, fcDayHora, fiDayAge) VALUES ("
					+ aux;
			db.execSQL(sSQL);
			xok = true;
		} catch (Exception e) {
			// AvisoYN waits for an answer, but the answer is not used; the method returns false.
			AvisoYN("ERROR (NuevaLinea)", e.getMessage(), getActivity());
		}
		return xok;
	}

	/**
	 * Regrabar linea
	 **/

	private boolean RegrabaLinea(int vcod, String xsig, String xdes, float xpag, float xefe) {
		boolean xok = false;
		try {
			xpag = MdShared.Redondea(xpag, 2);
			xefe = MdShared.Redondea(xefe, 2);
			// Updates only when row piModOrd exists; when it does not, nothing is written, yet xok
			// is still true, so the caller repaints and clears anyway.
			int nr = ExecuteScalar("SELECT * FROM IncDay WHERE IncDay.fiDayOrd  = " + piModOrd);
			if (nr > 0) {
				// The date and time are overwritten with the current ones; the agent column is
				// left as stored.
				String sSQL = "UPDATE IncDay SET fiDayInc = "
						+ String.format(Locale.getDefault(), "%03d", vcod) + ", fcDayDes = '" + xdes
						+ "', fcDaySig = '" + xsig + "', fdDayImp = "
						+ MdShared.FloatToString(xpag, 2) + ", fdDayEfe = " + MdShared.FloatToString(xefe, 2)
						+ ", fcDayFec = '" + getFechaActual() + "', fcDayHora = '" + getHoraActual()
						+ "'";
				sSQL = sSQL + " WHERE IncDay.fiDayOrd  = " + piModOrd;
				db.execSQL(sSQL);
			}
			xok = true;
		} catch (Exception e) {
			AvisoYN("ERROR (RegrabaLinea)", e.getMessage(), getActivity());
		}
		return xok;
	}

	/**
	 * When both amounts are zero or non-numeric, the activity finishes; otherwise the form is
	 * cleared and the paid field focused, so a filled form needs two presses to leave. Either way,
	 * modify mode ends.
	 */
	private void Cancelar() {
		plYaGrabada = false;
		float xpag = 0, xefe = 0;
		if (MdShared.isNumerico((etPagado.getText().toString().trim()), 2))
			xpag = MdShared.StringToFloat((etPagado.getText().toString()));
		if (MdShared.isNumerico((etEfectivo.getText().toString().trim()), 2))
			xefe = MdShared.StringToFloat((etEfectivo.getText().toString()));
		if ((xpag == 0) && (xefe == 0)) {
			Salida();
			plYaFuera = true;
		} else {
			piFoco = 1;
			Limpia();
			PonerFoco();
		}
	}

	/**
	 * All three gestores share the one db handle opened by AbrirBD.
	 */
	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorINCDAY = new GestorIncDay(db);
	}

	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private boolean CargaAgente() {
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		// Returns false both on an exception and when no agent is found.
		return (oAgente != null);
	}

	public static String getHoraActual() {
		Date ahora = new Date();
		// A new formatter with the default locale is built on each call.
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss");
		return formateador.format(ahora);
	}

	public static String getFechaActual() {
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
		return formateador.format(ahora);
	}

	/**
	 * Maps character by character: ç/Ç to c, apostrophe and acute accent to "-", ñ/Ñ to N, and
	 * accented vowels to plain vowels of the same case; everything else, spaces included, is
	 * copied. For example, "Peña's" becomes "PeNa-s".
	 */
	private String Filtro(String xTexto) {
		String xret = "", l = "", xcar = "";
		for (int k = 0; k < xTexto.length(); k++) {
			l = xTexto.substring(k, k + 1);
			xcar = "";
			if (l.trim().equals("ç") || l.trim().equals("Ç"))
				xcar = "c";
			if (l.trim().equals("'") || l.trim().equals("´"))
				xcar = "-";
			if (l.trim().equals("Ñ") || l.trim().equals("ñ"))
				xcar = "N";
			if (l.trim().equals("á") || l.trim().equals("à"))
				xcar = "a";
			if (l.trim().equals("é") || l.trim().equals("è"))
				xcar = "e";
			if (l.trim().equals("í") || l.trim().equals("ì"))
				xcar = "i";
			if (l.trim().equals("ó") || l.trim().equals("ò"))
				xcar = "o";
			if (l.trim().equals("ú") || l.trim().equals("ù"))
				xcar = "u";
			if (l.trim().equals("Á") || l.trim().equals("À"))
				xcar = "A";
			if (l.trim().equals("É") || l.trim().equals("È"))
				xcar = "E";
			if (l.trim().equals("Í") || l.trim().equals("Ì"))
				xcar = "I";
			if (l.trim().equals("Ó") || l.trim().equals("Ò"))
				xcar = "O";
			if (l.trim().equals("Ú") || l.trim().equals("Ù"))
				xcar = "U";
			if (xcar.trim().equals(""))
				xret = xret + xTexto.substring(k, k + 1);
			else
				xret = xret + xcar;
		}
		return xret;
	}

	/**
	 * In yes/no mode it shows the Si/No buttons and then blocks in a nested Looper.loop until a
	 * button's message makes the handler throw; the answer is left in plResul. Otherwise only
	 * Aceptar is shown, which dismisses the dialog and restores focus.
	 */
	public void DialogoAviso(String xTit, String xPre, String xDes, boolean xYorN) {
		try {
			if (xYorN) {
				handler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						throw new RuntimeException();
					}
				});
			}
			customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the dialog closes only through its buttons.
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);
			TextView tit = (TextView) customDialog.findViewById(R.id.tvTitulo);
			tit.setText(xTit);
			TextView comen = (TextView) customDialog.findViewById(R.id.tvMsj1);
			comen.setText(xPre);
			TextView des = (TextView) customDialog.findViewById(R.id.tvMsj2);
			des.setText(xDes);
			LinearLayout llYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
			LinearLayout llAce = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
			comen.setText(xPre);
			if (!xYorN) {
				llYN.setVisibility(View.GONE);
				llAce.setVisibility(View.VISIBLE);
			} else {
				llYN.setVisibility(View.VISIBLE);
				llAce.setVisibility(View.GONE);
			}
			Button btNo = (Button) customDialog.findViewById(R.id.btNo);
			btNo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					plResul = false;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});
			Button btSi = (Button) customDialog.findViewById(R.id.btSi);
			btSi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					plResul = true;
					handler.sendMessage(handler.obtainMessage());
					customDialog.dismiss();
				}
			});
			Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
			btAceptar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					customDialog.dismiss();
					PonerFoco();
				}
			});
			customDialog.show();
			// Only yes/no mode waits; the accept mode returns as soon as the dialog is shown.
			if (xYorN){
				try {
					Looper.loop();
				} catch (RuntimeException e2) {
					customDialog.dismiss();
				}
			}
		} catch (Exception e) {
			customDialog.dismiss();
		}
	}

	/**
	 * Uses a default title when vtitulo is blank. The call does not block, and ACEPTAR restores
	 * focus through PonerFoco.
	 */
	public void Aviso(String vtitulo, String vms) {
		AlertDialog.Builder a_builder = new AlertDialog.Builder(getActivity());
		if (vtitulo.trim().equals(""))
			a_builder.setTitle("Teradroid (Empresa Ejemplo)");
		else
			a_builder.setTitle(vtitulo);
		a_builder.setMessage(vms).setCancelable(false).setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
						PonerFoco();
					}
				});
		AlertDialog alert = a_builder.create();
		alert.show();
	}

	/**
	 * Same waiting technique as DialogoAviso, but with an AlertDialog and a local handler that
	 * hides the field of the same name.
	 */
	public boolean AvisoYN(String xTit, String xPreg, Context xCon) {
		// Al recibir el mensaje se sale del bucle de Looper.loop()
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				throw new RuntimeException();
			}
		};
		AlertDialog.Builder dialog = new AlertDialog.Builder(xCon);
		dialog.setTitle(xTit);
		dialog.setMessage(xPreg);
		dialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
			}
		});
		dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
			}
		});
		dialog.show();
		try {
			// Runs until a button's message makes handleMessage throw; catching that ends the
			// wait, and plResul then holds the answer.
			Looper.loop();
		} catch (RuntimeException e2) {
			;
		}
		return plResul;
	}

	private void CerrarActivity(String xTxt) {
		Aviso("", xTxt);
		// Aviso does not block, so finish runs right after the notice is shown.
		getActivity().finish();
	}

	/**
	 * Any value other than 2 or 3 focuses the paid field.
	 */
	private void PonerFoco() {
		switch (piFoco) {
		case 1:
			etPagado.requestFocus();
			break;
		case 2:
			etEfectivo.requestFocus();
			break;
		case 3:
			etTexto.requestFocus();
			break;
		default:
			etPagado.requestFocus();
			break;
		}
	}

	public boolean AbrirBD() {
		try {
			// Builds a new GestorBD each time, including when onActivityResult reopens the
			// database.
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Non-integers give 0, e.g. "007" gives 7 and "abc" gives 0; a comma turns into a dot, which
	 * parseInt also rejects.
	 */
	private int StringToInteger(String cadena) {
		int num;
		try {
			num = Integer.parseInt(cadena.trim().replace(",", "."));
		} catch (NumberFormatException e) {
			num = 0;
		}
		return num;
	}

	/**
	 * Loads row vpOrden, selects its incidence, shows the stored text when fcIncAuto is "S", and
	 * fills both amounts. It then records piModOrd and plYaGrabada so that the next PulsaOK
	 * updates this row. A missing row shows a notice and calls Cancelar.
	 */
	public void Modifica(int vpOrden) {
		try {
			int xinc;
            boolean xauto = false;
			oIncDay = gestorINCDAY.leeIncDay(vpOrden);
			if (oIncDay != null) {
				xinc = oIncDay.getiInci();
				int select = 0;
				// Each item is selected in turn and compared by its padded code; when nothing
				// matches, select stays 0, the placeholder.
				for (int k = 0; k < spInci.getCount(); k++) {
					spInci.setSelection(k);
					oCombo = (Combo) spInci.getSelectedItem();
					if (oCombo.getCod().trim().equals(String.format(Locale.getDefault(), "%03d", xinc)))
						select = k;
				}
				spInci.setSelection(select);

				String aQuery = "SELECT fcIncAuto FROM INCIDENCIAS WHERE fiIncCod = "+xinc;
				Cursor c = db.rawQuery(aQuery, null);
				if (c.moveToFirst()) {
					do {
						if(c.getString(0).trim().equals("S"))
							xauto = true;
					}while (c.moveToNext());
				}
				c.close();

				if (xauto) {
					etTexto.setVisibility(View.VISIBLE);
					etTexto.setText(oIncDay.getcDes());
				}
				etPagado.setText(MdShared.fFormataVer(oIncDay.getdPagado(), 2));
				etEfectivo.setText(MdShared.fFormataVer(oIncDay.getdEfec(), 2));
				piModOrd = vpOrden;
				plYaGrabada = true;
			} else {
				Aviso("Modificación de linea", "Objeto Linea erróneo");
				Cancelar();
			}
		} catch (Exception e) {
			Aviso("Error", e.getMessage());
		}
	}

	/**
	 * Finishes the host activity; Cancelar calls this only when both amounts are zero.
	 */
	private void Salida() {
		getActivity().finish();
	}

	public void ArrasTrado(boolean xtrado) {
	}

	public static void onBackPressed() {
	}

}
