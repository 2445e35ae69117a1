/*
 * Lets the user look up articles in the local SQLite catalogue and hands the chosen code,
 * presentation and description back to the calling screen through setResult before finishing.
 * onCreate reads the intent extras, wires the widgets and listeners, opens the database, and ends
 * with PrimeraCarga, whose first query also fills a snapshot list that the text watcher filters in
 * memory as the user types. Every search trigger picks one of four SQL builders by match mode and
 * by whether stock is shown, or goes through Negociados, which adds join clauses line by line.
 * Shared flags such as plPrimera, plNegociados and plEdittext decide whether each query clears,
 * appends to or snapshots the result lists.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import quaritix.adapters.ArtListAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;



/**
 * Screen state lives entirely in fields, so the many listeners created in onCreate and eventosEDIT
 * read and write the same flags and lists rather than passing values around.
 */
public class FrmConArtVenta extends Activity {

	private LinearLayout lyBus;
	private EditText etbusqueda;
	private ListView lvArt;
	private RadioButton rbcontiene, rbempieza, rbnegociados;
	private Button btnbuscar, btnCancelar, btnVer, btnFiltros, btnFiltroOFE;
	/**
	 * Opened in AbrirBD and shared with the two gestores; Salida and onDestroy both close it, and
	 * onDestroy checks isOpen so a second close is skipped.
	 */
	private SQLiteDatabase db;
	private ArtListAdapter adapter;
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;

	/**
	 * Request code passed to startActivityForResult in consultaCatalogo; onActivityResult in this
	 * class does nothing with the reply.
	 */
	private int icodResp = 1;
	private General oGeneral;
	private Agente oAgente;
	private Articulo oArticulo;

	/**
	 * plExi makes the search use the P variants, which join a stock table and show a quantity per
	 * article. It is set from the agent string and document type, can be forced true for prETipo
	 * 12, and TestExistencias can set it back to false.
	 */
	private boolean plShComienza, plShResum, plShDesArt, plShFam, plShCodArt, plShRecordar, plExi, plSimple;
	/**
	 * cbusqueda is a column name spliced straight into the LIKE clause (fcArtRes or fcArtDes);
	 * pcClave is a fixed-width string whose character ranges are parsed as numeric filters;
	 * pcOrden is the order label stored in each Articulo built.
	 */
	private String cbusqueda, pcRecordar, pcClave, cQuery, pcFiltroOFe, pcOrden;

	private GestorBD myBDAdapter;
	/**
	 * When false, each query method calls Oculta(true) before running, which hides the search bar
	 * and shows btnVer; every search trigger sets it false first.
	 */
	private Boolean plEdittext = false;
	/**
	 * Single cursor field reused by all four query methods; each one reassigns it, reads it to the
	 * end and closes it before building the adapter.
	 */
	private Cursor crART;
	private Button btDes, btCod, btFam;

	/**
	 * Snapshot of the first query's rows, used by the text watcher to filter without touching the
	 * database. Only queries that run while plPrimera is true add to it.
	 */
	private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
	/**
	 * Rows of the most recent query; cleared at the start of each query unless plNegociados is
	 * true, in which case Negociados accumulates several queries into it.
	 */
	private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
	/**
	 * Subset of the snapshot that matches the typed text and state filter, rebuilt on every
	 * keystroke and shown through listviewnew.
	 */
	private ArrayList<Articulo> Lista_articulo2 = new ArrayList<Articulo>();
	private Spinner spBusArt, spEstadoCli;
	/**
	 * These labels are both the spinner entries and the literal strings the query methods compare
	 * against, so renaming one means changing every equals() that checks it.
	 */
	private String[] Orden = {"Descripcion", "Codigo", "Familia"};
	private String[] Estado = {"Todos", "Activos", "Inactivos"};

	private ArrayList<String> ArrOrden = new ArrayList<String>();
	private ArrayList<String> ArrEstado = new ArrayList<String>();

	/**
	 * pcArtiPress, when not blank, restricts every query to rows whose trimmed article code equals
	 * it; pcProvNE, when not blank, adds a join that keeps only articles linked to that supplier.
	 */
	private String pcArtiPress, pcProvNE, pcAgeVAR, pcDocDoc;
	private int piDeciCan, piTabNego, piTipoPrE;
	/**
	 * Android calls onItemSelected once when a spinner first gets its adapter; these flags start
	 * false so that first call is ignored and only later user choices rerun the query.
	 */
	private Boolean lspinner, lspinnerEs;
	/**
	 * plSiFiltro decides whether the numeric filters cut from pcClave are added to the WHERE
	 * clause; the lock button toggles it. plExiAviso is passed to every ArtListAdapter built here.
	 */
	private boolean plLinOfe = false, plSiFiltro = false, plExiAviso = false;
	private ArrayAdapter<String> OrdenAdapter, EstadoAdapter;
	private RadioGroup RG;
	/**
	 * While plNegociados is true, the query methods append to Lista_articulo instead of clearing
	 * it; Negociados sets it for types 2 to 8 and resets it when its loop ends.
	 */
	private boolean plCata, plNegociados = false;
	/**
	 * Static handle to the running instance, assigned in onCreate.
	 */
	public static Activity Consulta;
	/**
	 * Length of the search text as typed, untrimmed, updated on each change; the starts-with
	 * filter uses it as the prefix length.
	 */
	int textlength = 0;
	/**
	 * True only until a query finishes; while true, each built Articulo is also added to
	 * Lista_articuloPrime. PrimeraCarga and Negociados set it back to true before querying.
	 */
	private boolean plPrimera = true;


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	public static FrmConArtVenta newInstance() {
		return new FrmConArtVenta();
	}

	/**
	 * Setup order matters: extras first, then layout and widgets, then preferences and default
	 * selections, then listeners, database, agent flags and finally the first load. Radio buttons
	 * and spinners are set before eventosEDIT registers their listeners, and the remembered text
	 * is set before the text watcher is added, so none of these initial changes starts a query or
	 * a filter on its own.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must supply extras; a missing bundle or a missing string key leaves a null
		// that the trim() and substring calls below throw on.
		Bundle extras = getIntent().getExtras();
		pcProvNE = extras.getString("proveedor");
		pcAgeVAR = extras.getString("agevar");
		pcDocDoc = extras.getString("tipo");
		piDeciCan = extras.getInt("decican");
		pcArtiPress = extras.getString("presentaciones");
		piTabNego = extras.getInt("Tabnego");
		plLinOfe = extras.getBoolean("LinOfe");
		piTipoPrE = extras.getInt("prETipo");
		pcClave = extras.getString("clave");
		pcFiltroOFe = extras.getString("filtroOFE");
		// The 13th character of agevar (index 12) must be "1" and the document type must be
		// "Pedido" to enable stock; agevar therefore needs at least 13 characters. Example: agevar
		// "000000000000100" with tipo "Pedido " gives plExi true.
		if (pcAgeVAR.substring(12, 13).trim().equals("1") && pcDocDoc.trim().equals("Pedido")) {
			plExi = true;
		}

		setContentView(R.layout.pantalla_consultart);
		setTitle("Buscar Articulo");
		// Column-choice and option flags come from static fields on FrmStart, so that screen must
		// have set them before this one starts.
		plShDesArt = FrmStart.lshDescripcion;
		Consulta = this;
		plShCodArt = FrmStart.lshCodigo;
		plShFam = FrmStart.lshFamilia;
		plShResum = FrmStart.lshResumida;
		plShRecordar = FrmStart.lshRecordar;
		lyBus = (LinearLayout) findViewById(R.id.lyBus);
		etbusqueda = (EditText) findViewById(R.id.etbusqueda);
		lvArt = (ListView) findViewById(R.id.lvart);
		rbcontiene = (RadioButton) findViewById(R.id.rbContiene);
		rbempieza = (RadioButton) findViewById(R.id.rbEmpieza);
		btnbuscar = (Button) findViewById(R.id.btnBuscarArt);
		btnCancelar = (Button) findViewById(R.id.btnCancelarLP);
		btnVer = (Button) findViewById(R.id.btnVer);
		// Hidden at start; Oculta swaps it with the search bar lyBus, so exactly one of the two is
		// visible after each query or tap.
		btnVer.setVisibility(View.GONE);
		btnFiltros = (Button) findViewById(R.id.button1);
		// The catalogue filter button is not offered when picking for an offer line.
		if (plLinOfe) {
			btnFiltros.setVisibility(View.GONE);
		}
		spBusArt = (Spinner) findViewById(R.id.spBusArt);
		spEstadoCli = (Spinner) findViewById(R.id.spEstado);

		btDes = (Button) findViewById(R.id.btDes);

		btCod = (Button) findViewById(R.id.btCod);

		btFam = (Button) findViewById(R.id.btFam);

		RG = (RadioGroup) findViewById(R.id.radioGroup1);
		rbnegociados = (RadioButton) findViewById(R.id.RbNegociados);
		// A nonzero negotiation table number shows the negotiated-only radio and checks it; with
		// zero the radio is hidden and no query goes through Negociados.
		if (piTabNego != 0) {
			rbnegociados.setVisibility(View.VISIBLE);
			rbnegociados.setChecked(true);
		} else {
			rbnegociados.setVisibility(View.GONE);
		}

		// The spinner adapters wrap ArrayLists copied from the label arrays, so getPosition below
		// finds entries by their exact text.
		ArrOrden.addAll(Arrays.asList(Orden));

		OrdenAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrOrden);
		OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBusArt.setAdapter(OrdenAdapter);

		ArrEstado.addAll(Arrays.asList(Estado));

		EstadoAdapter = new ArrayAdapter<String>(this, R.layout.item_spventa, ArrEstado);
		EstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spEstadoCli.setAdapter(EstadoAdapter);

		btnFiltroOFE = (Button) findViewById(R.id.btnfiltro);
		// Outside offer-line mode the key filters are off and the lock button is hidden. In
		// offer-line mode they start on either way, but the lock button is shown, closed, only
		// when filtroOFE trims to "1"; that extra must then be non-null.
		if (plLinOfe == false) {
			plSiFiltro = false;
			btnFiltroOFE.setVisibility(View.GONE);
		} else {
			if (pcFiltroOFe.trim().equals("1")) {
				plSiFiltro = true;
				btnFiltroOFE.setBackgroundResource(R.drawable.candado_cerrado);
				btnFiltroOFE.setVisibility(View.VISIBLE);
			} else {
				plSiFiltro = true;
				btnFiltroOFE.setVisibility(View.GONE);
			}
		}

		// The lock toggles plSiFiltro, swaps the open and closed drawables, then reruns the
		// current search so the key filters are added or removed at once.
		btnFiltroOFE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (plSiFiltro) {
					btnFiltroOFE.setBackgroundResource(R.drawable.candado_abierto);
					plSiFiltro = false;
				} else {
					btnFiltroOFE.setBackgroundResource(R.drawable.candado_cerrado);
					plSiFiltro = true;
				}

				plEdittext = false;
				if (plShRecordar) {
					guardarRecordar(etbusqueda.getText().toString());
				}
				// Same dispatch as every other trigger: the contains or starts-with radio picks
				// the match mode, a nonzero negotiation table routes through Negociados, otherwise
				// plExi picks the P variant that also reads stock. If neither radio is checked,
				// nothing is queried.
				if (rbcontiene.isChecked()) {
					if (plExi) {
						if (piTabNego != 0) {
							Negociados(plExi, true, false);
						} else {
							consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
						}
					} else {
						if (piTabNego != 0) {
							Negociados(plExi, true, false);
						} else {
							consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
						}
					}
				} else {
					if (rbempieza.isChecked()) {
						if (plExi) {
							if (piTabNego != 0) {
								Negociados(plExi, false, true);
							} else {
								consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
							}
						} else {
							if (piTabNego != 0) {
								Negociados(plExi, false, true);
							} else {
								consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
							}
						}
					}
				}

				// Hides the keyboard after searching; it is requested on the search field's window
				// token.
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);

			}
		});

		// Must run before the radio default is chosen, because plShComienza is read from
		// preferences here; plSimple is also loaded here and later passed to each Articulo.
		leerShared();
		if (plShComienza) {
			rbempieza.setChecked(true);
		} else {
			rbcontiene.setChecked(true);
		}
		// The short or long description column becomes the field used in every LIKE clause;
		// cbusqueda is never null after this point.
		if (plShResum) {
			cbusqueda = "fcArtRes";
		} else {
			cbusqueda = "fcArtDes";
		}
		// Puts the last remembered search text back into the field; at this point the text watcher
		// is not yet attached, so no local filtering happens.
		if (plShRecordar) {
			leerRecordar();
			etbusqueda.setText(pcRecordar);
		}
		// The first assignment is always replaced when one of the flags is set; with none set, the
		// spinner keeps its default first entry.
		int x;
		x = OrdenAdapter.getPosition("Descripcion");
		if (plShDesArt) {
			x = OrdenAdapter.getPosition("Descripcion");
			spBusArt.setSelection(x);
		} else {
			if (plShCodArt) {
				x = OrdenAdapter.getPosition("Codigo");
				spBusArt.setSelection(x);
			} else {
				if (plShFam) {
					x = OrdenAdapter.getPosition("Familia");
					spBusArt.setSelection(x);
				}
			}
		}

		// In offer-line mode cancel returns RESULT_CANCELED at once; otherwise Cancelar first
		// clears a non-empty search and only exits on a second press.
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (plLinOfe == true) {
					View focusActual = view;
					focusActual.clearFocus();
					if (focusActual != null) {
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(focusActual.getWindowToken(), 0);
					}
					setResult(RESULT_CANCELED);
					finish();
				} else {
					Cancelar();
				}
			}
		});

		// Brings the search bar back after a query has hidden it and focuses the field, which in
		// turn shows the keyboard through the focus listener.
		btnVer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Oculta(false);
				etbusqueda.requestFocus();
			}
		});
		// Explicit search: remembers the typed text when that option is on, then runs the standard
		// dispatch.
		btnbuscar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				plEdittext = false;

				if (plShRecordar) {
					guardarRecordar(etbusqueda.getText().toString());
				}
				if (rbcontiene.isChecked()) {
					if (plExi) {
						if (piTabNego != 0) {
							Negociados(plExi, true, false);
						} else {
							consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
						}
					} else {
						if (piTabNego != 0) {
							Negociados(plExi, true, false);
						} else {
							consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
						}
					}
				} else {
					if (rbempieza.isChecked()) {
						if (plExi) {
							if (piTabNego != 0) {
								Negociados(plExi, false, true);
							} else {
								consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
							}
						} else {
							if (piTabNego != 0) {
								Negociados(plExi, false, true);
							} else {
								consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
							}
						}

					}
				}

				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// getSystemService can return null, so the keyboard hide is guarded here.
				if (im != null) {
					im.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
				}
			}

		});

		// Each of these three buttons only moves the order spinner; when the selection actually
		// changes, the spinner listener reruns the query with the new ORDER BY.
		btDes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int x;
				OrdenAdapter.getPosition("Descripcion");
				x = OrdenAdapter.getPosition("Descripcion");
				spBusArt.setSelection(x);

			}
		});

		btCod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int x;
				OrdenAdapter.getPosition("Descripcion");
				x = OrdenAdapter.getPosition("Codigo");
				spBusArt.setSelection(x);

			}
		});

		btFam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int x;
				OrdenAdapter.getPosition("Descripcion");
				x = OrdenAdapter.getPosition("Familia");
				spBusArt.setSelection(x);

			}
		});

		// Filters in memory against the snapshot from the first load, not against the database, so
		// results reflect that first query's rows only and update on every keystroke.
		etbusqueda.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				textlength = etbusqueda.getText().length();
				Lista_articulo2.clear();
				String cacticli;

				cacticli = spEstadoCli.getSelectedItem().toString().trim();
				String orden = spBusArt.getSelectedItem().toString();
				// Maps the order label to the value stored in each Articulo: Descripcion stays
				// Descripcion, Codigo becomes lowercase codigo, Familia stays Familia, matching
				// pcOrden in the query methods.
				String Cori = "Descripcion";
				if (!orden.equals("Descripcion")) {
					Cori = "Codigo";
				}
				if (orden.equals("Codigo")) {
					Cori = "codigo";
				}
				if (orden.equals("Familia")) {
					Cori = "Familia";
				}
				// Contains mode: skips descriptions shorter than the typed text, then does a
				// case-insensitive substring test against the trimmed input. Example: typed "Tor"
				// matches "Tornillo M6" and "Motor".
				if (rbcontiene.isChecked()) {
					for (int i = 0; i < Lista_articuloPrime.size(); i++) {
						if (textlength <= Lista_articuloPrime.get(i).getDes().length()) {
							if (Lista_articuloPrime.get(i).getDes().toLowerCase()
									.contains(etbusqueda.getText().toString().toLowerCase().trim())) {
								// setOr changes the shared Articulo objects, which are the same
								// instances held in the result lists.
								Lista_articuloPrime.get(i).setOr(Cori);
								if (cacticli.trim().equals("Todos")) {
									Lista_articulo2.add(Lista_articuloPrime.get(i));
								} else if (cacticli.trim().equals("Activos")) {
									// Situacion 1 is kept for Activos and 0 for Inactivos, the
									// same values the SQL state filter uses.
									if (Lista_articuloPrime.get(i).getSituacion() == 1) {
										Lista_articulo2.add(Lista_articuloPrime.get(i));
									}
								} else if (cacticli.trim().equals("Inactivos")) {
									if (Lista_articuloPrime.get(i).getSituacion() == 0) {
										Lista_articulo2.add(Lista_articuloPrime.get(i));
									}
								}
							}
						}
					}
				} else {
					// Starts-with mode takes the first textlength characters of the trimmed
					// description and tests whether they contain the trimmed input. Example: typed
					// "ab " has length 3, so description "abcd" gives prefix "abc", which contains
					// "ab" and matches.
					for (int i = 0; i < Lista_articuloPrime.size(); i++) {
						if (textlength <= Lista_articuloPrime.get(i).getDes().trim().length()) {
							if (Lista_articuloPrime.get(i).getDes().trim().substring(0, textlength).toLowerCase()
									.contains(etbusqueda.getText().toString().toLowerCase().trim())) {
								Lista_articuloPrime.get(i).setOr(Cori);
								if (cacticli.trim().equals("Todos")) {
									Lista_articulo2.add(Lista_articuloPrime.get(i));
								} else if (cacticli.trim().equals("Activos")) {
									if (Lista_articuloPrime.get(i).getSituacion() == 1) {
										Lista_articulo2.add(Lista_articuloPrime.get(i));
									}
								} else if (cacticli.trim().equals("Inactivos")) {
									if (Lista_articuloPrime.get(i).getSituacion() == 0) {
										Lista_articulo2.add(Lista_articuloPrime.get(i));
									}
								}
							}
						}
					}
				}
				// Collections.sort uses the natural order of Articulo, so that class must be
				// Comparable; the order label set above is stored on each item before sorting.
				Collections.sort(Lista_articulo2);
				// Only swaps the adapter; the item click listener set by the last query stays on
				// the list and reads values from whatever adapter is current.
				listviewnew();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Both spinner guards start false before the listeners are attached, so the first
		// automatic selection callback of each spinner is absorbed.
		lspinner = false;
		lspinnerEs = false;
		// Listeners first, then the database, then the gestores, which need the open db, then the
		// general record, which the agent lookup needs for its code.
		eventosEDIT();
		AbrirBD();
		CargaGestores();
		if (CargaGenerales()) {
			if (CargaAgente()) {
				// Character index 31 of the agent's VAR string set to "1" turns on plExiAviso;
				// that string needs at least 32 characters, and a shorter one throws here.
				if (oAgente.getVAR().substring(31, 32).trim().equals("1")) {
					plExiAviso = true;
				}
			}
		}

		// prETipo 12 forces offer-line and stock mode and runs a search at once. The filter
		// buttons' visibility was already chosen from the original LinOfe extra above.
		if (piTipoPrE == 12) {
			plLinOfe = true;
			plExi = true;
			btnbuscar.performClick();
		}
		// Only when stock is wanted and the mode is not 12: TestExistencias turns plExi off when
		// the stock table has no rows or cannot be read.
		if (plExi && piTipoPrE != 12) {
			TestExistencias();
		}

		// With a fixed article code, a contains query runs first; its rows are filtered in the
		// loop down to that code.
		if (!pcArtiPress.trim().equals("")) {
			plEdittext = false;
			consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
		}


		// The load that fills the snapshot. It clears Lista_articuloPrime first, so any rows added
		// by the earlier queries above are dropped and rebuilt here.
		PrimeraCarga();


		// Focusing the field triggers the focus listener, which posts a request to show the
		// keyboard.
		etbusqueda.requestFocus();
	}

	/**
	 * Rebuilds the adapter on each keystroke from the filtered list; the list and flag are passed
	 * as they stand.
	 */
	private void listviewnew() {
		adapter = new ArtListAdapter(this, Lista_articulo2, plExiAviso);
		lvArt.setAdapter(adapter);
	}

	/**
	 * Probes ARTIDAT for at least one row; an empty table or any exception, such as the table
	 * missing, leaves plExi false, and the P queries are then skipped.
	 */
	private void TestExistencias() {
		boolean existe;
		try {
			Cursor cursor = db.rawQuery("SELECT fdDATCan, fdDATPreU, fdDATPreC FROM ArtiDAT ", null);
			existe = cursor.moveToFirst();
			cursor.close();
		} catch (Exception ex) {
			existe = false;
		}
		plExi = existe;
	}

	/**
	 * Hides the keyboard for the focused view, closes the database and helper, then finishes. Any
	 * exception still ends in finish(), so the screen always closes.
	 */
	private void Salida() {
		try {
			View focusActual = this.getCurrentFocus();
			if (focusActual != null) {
				focusActual.clearFocus();
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(focusActual.getWindowToken(), 0);
			}
			if (db != null) db.close();
			myBDAdapter.close();
			finish();
		} catch (Exception error) {
			finish();
		}
	}

	/**
	 * Registers the listeners that rerun queries: keyboard enter, both spinners and the radio
	 * group, plus focus handling and the catalogue button. Called once from onCreate after the
	 * defaults are set.
	 */
	public void eventosEDIT() {
		etbusqueda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Posting defers the show request until the focus change has been processed, so
				// the keyboard appears for the field that just gained focus.
				etbusqueda.post(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(etbusqueda, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
		// Returns false so the EditText still receives every key. Only the ENTER key on its
		// release runs a search, so a single press triggers one query, not two.
		etbusqueda.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				plEdittext = false;
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (rbcontiene.isChecked()) {
							if (plExi) {
								if (piTabNego != 0) {
									Negociados(plExi, true, false);
								} else {
									consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
								}
							} else {
								if (piTabNego != 0) {
									Negociados(plExi, true, false);
								} else {
									consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
								}
							}
						} else {
							if (rbempieza.isChecked()) {
								if (plExi) {
									if (piTabNego != 0) {
										Negociados(plExi, false, true);
									} else {
										consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
									}
								} else {
									if (piTabNego != 0) {
										Negociados(plExi, false, true);
									} else {
										consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
									}
								}
							}
						}
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
					}
				}
				return false;
			}
		});

		spBusArt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				plEdittext = false;
				// The first callback, fired when the adapter is attached, is skipped; from then on
				// every change of order reruns the query with the matching ORDER BY.
				if (lspinner) {

					if (rbcontiene.isChecked()) {
						if (plExi) {
							if (piTabNego != 0) {
								Negociados(plExi, true, false);
							} else {
								consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
							}
						} else {
							if (piTabNego != 0) {
								Negociados(plExi, true, false);
							} else {
								consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
							}
						}
					} else {
						if (rbempieza.isChecked()) {
							if (plExi) {
								if (piTabNego != 0) {
									Negociados(plExi, false, true);
								} else {
									consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
								}
							} else {
								if (piTabNego != 0) {
									Negociados(plExi, false, true);
								} else {
									consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
								}
							}

						}
					}
				}
				// Flipped after the first callback so every later selection is acted on.
				lspinner = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spEstadoCli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				plEdittext = false;
				// Same guard pattern as the order spinner; a state change reruns the query with
				// the matching situacion filter.
				if (lspinnerEs) {

					if (rbcontiene.isChecked()) {
						if (plExi) {
							if (piTabNego != 0) {
								Negociados(plExi, true, false);
							} else {
								consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
							}
						} else {
							if (piTabNego != 0) {
								Negociados(plExi, true, false);
							} else {
								consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
							}
						}
					} else {
						if (rbempieza.isChecked()) {
							if (plExi) {
								if (piTabNego != 0) {
									Negociados(plExi, false, true);
								} else {
									consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
								}
							} else {
								if (piTabNego != 0) {
									Negociados(plExi, false, true);
								} else {
									consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
								}
							}

						}
					}
				}
				lspinnerEs = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Fires whenever the checked radio changes; each rerun uses the newly checked match mode.
		// The initial checks in onCreate happen before this listener exists.
		RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				plEdittext = false;
				if (rbcontiene.isChecked()) {
					if (plExi) {
						if (piTabNego != 0) {
							Negociados(plExi, true, false);
						} else {
							consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
						}
					} else {
						if (piTabNego != 0) {
							Negociados(plExi, true, false);
						} else {
							consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
						}
					}
				} else {
					if (rbempieza.isChecked()) {
						if (plExi) {
							if (piTabNego != 0) {
								Negociados(plExi, false, true);
							} else {
								consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
							}
						} else {
							if (piTabNego != 0) {
								Negociados(plExi, false, true);
							} else {
								consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
							}
						}

					}
				}
			}
		});

		btnFiltros.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consultaCatalogo();

			}
		});

	}

	/**
	 * Stores two preference flags, siCata false and filtros true, then opens FrmCatalogo with
	 * CODIGO and filtro both 1. The reply arrives in onActivityResult, which does nothing with it.
	 * Errors are shown as a toast.
	 */
	public void consultaCatalogo() {
		try {
			plCata = true;
			getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putBoolean("siCata", false).putBoolean("filtros", true).commit();
			Intent i = new Intent(FrmConArtVenta.this, FrmCatalogo.class);
			Bundle bundle = new Bundle();
			bundle.putInt("CODIGO", 1);
			bundle.putInt("filtro", 1);
			i.putExtras(bundle);
			startActivityForResult(i, icodResp);
		} catch (Exception fFiltros) {
			Toast.makeText(this, fFiltros.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the helper and a writable database; on failure db stays null and a toast shows the
	 * message, and later queries then fail and show the error dialog.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception aBD) {
			Toast.makeText(this, aBD.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Builds a LIKE '%text%' query on the cbusqueda column, adds the state, key, supplier and
	 * negotiation clauses, runs it, and rebuilds the list with a click listener that returns the
	 * chosen row. strNego is a join fragment from Negociados and is dropped when there is no
	 * negotiation table.
	 */
	public void consultaContiene(String clave, String campo, String strNego) {
		String cacticli, strWhere = "", WhereClave = "", strProveedores = "";
		cacticli = spEstadoCli.getSelectedItem().toString().trim();
		String orden = spBusArt.getSelectedItem().toString();


		int iFam, iSubf, iDiv, iGru, iFab, iSecc, iMar;
		try {
			// Escape single quotes for the SQL literal
			clave = clave.replace("'", "''");

			// Collapses the search bar before querying; PrimeraCarga reopens it afterwards.
			if (!plEdittext) {
				Oculta(true);
			}

			// With no search text the state filter opens the WHERE clause; with text, the LIKE
			// clause already opens it, so the filter starts with And. Example: Activos with empty
			// text gives " Where ARTICULOS.fiArtSituacion = '1'".
			if (clave.equals("")) {
				{
					if (cacticli.trim().equals("Todos")) {
						strWhere = "";
					} else if (cacticli.trim().equals("Activos")) {
						strWhere = " Where ARTICULOS.fiArtSituacion = '1'";
					} else if (cacticli.trim().equals("Inactivos")) {
						strWhere = " Where ARTICULOS.fiArtSituacion = '0'";
					}
				}
			} else {
				if (cacticli.trim().equals("Todos")) {
					strWhere = "";
				} else if (cacticli.trim().equals("Activos")) {
					strWhere = " And ARTICULOS.fiArtSituacion = '1'";
				} else if (cacticli.trim().equals("Inactivos")) {
					strWhere = " And ARTICULOS.fiArtSituacion = '0'";
				}
			}
			// Each non-zero filter of the key replaces the previous one
			if (plLinOfe) {
				// The key must be at least 41 characters long when it is not blank; a shorter one
				// makes substring throw, which shows the error dialog and closes the screen.
				if (!pcClave.trim().equals("")) {
					if (plSiFiltro) {
						// Characters 19 to 21 are parsed as a number and compared with fiArtDiv;
						// zero or text that does not parse adds no condition.
						iDiv = StringToInteger(pcClave.substring(19, 22));
						if (iDiv != 0) {
							// WHERE is used only when neither a LIKE clause nor a state filter has
							// opened one; otherwise the key filter is added with AND.
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " Where ARTICULOS.fiArtDiv = " + iDiv;
							} else {
								WhereClave = " AND ARTICULOS.fiArtDiv = " + iDiv;
							}
						}
						iFam = StringToInteger(pcClave.substring(22, 26));
						if (iFam != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " WHERE ARTICULOS.fiArtFam = " + iFam;
								// Characters 26 to 28 are compared with fiArtSubf only together
								// with a nonzero family; a subfamily alone adds nothing.
								iSubf = StringToInteger(pcClave.substring(26, 29));
								if (iSubf != 0) {
									WhereClave = WhereClave + " AND ARTICULOS.fiArtSubf = " + iSubf;
								}
							} else {
								WhereClave = " AND ARTICULOS.fiArtFam = " + iFam;
								iSubf = StringToInteger(pcClave.substring(26, 29));
								if (iSubf != 0) {
									WhereClave = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubf;
								}
							}

						}
						iGru = StringToInteger(pcClave.substring(29, 32));
						if (iGru != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " Where ARTICULOS.fiArtGru = " + iGru;
							} else {
								WhereClave = " AND ARTICULOS.fiArtGru = " + iGru;
							}
						}
						iSecc = StringToInteger(pcClave.substring(32, 35));
						if (iSecc != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtSecc = " + iSecc;
							} else {
								WhereClave = " AND ARTICULOS.fiArtSecc = " + iSecc;
							}
						}
						iFab = StringToInteger(pcClave.substring(35, 38));
						if (iFab != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtFab = " + iFab;
							} else {
								WhereClave = " AND ARTICULOS.fiArtFab = " + iFab;
							}
						}
						iMar = StringToInteger(pcClave.substring(38, 41));
						if (iMar != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtMar = " + iMar;
							} else {
								WhereClave = " AND ARTICULOS.fiArtMar = " + iMar;
							}
						}
					}
				}
			}
			// The supplier value is quoted with sqlEscapeString, so it is added as a SQL string
			// literal.
			if (pcProvNE.trim().equals("")) {
				strProveedores = "";
			} else {
				strProveedores = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = " + DatabaseUtils.sqlEscapeString(pcProvNE) + ")) ";
			}

			// Without a negotiation table, any join text passed in is dropped.
			if (piTabNego == 0) {
				strNego = "";
			}
			// The order label chooses the ORDER BY and the pcOrden stored on each Articulo; an
			// order label matching none of the three leaves cQuery and crART as they were.
			if (orden.equals("Descripcion")) {
				pcOrden = "Descripcion";
				if (clave.equals("")) {
					// ARTIMG is joined on code, presentation and the default-image flag so each
					// article gets at most its default picture; grouping by code and presentation
					// then gives one row per pair. Joins come before strWhere and WhereClave so
					// that the WHERE text lands after every JOIN.
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion " + " FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
					crART = db.rawQuery(cQuery, null);
				} else {
					// Both the lowercase and uppercase forms are compared so the search ignores
					// case. The text is already quote-escaped above; the column name comes from
					// cbusqueda.
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion " + " FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '%" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '%" + clave.toUpperCase() + "%') )" + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
					crART = db.rawQuery(cQuery, null);
				}
			} else if (orden.equals("Codigo")) {
				pcOrden = "codigo";
				if (clave.equals("")) {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					crART = db.rawQuery(cQuery, null);
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion " + " FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '%" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '%" + clave.toUpperCase() + "%') )" + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					crART = db.rawQuery(cQuery, null);
				}
			} else if (orden.equals("Familia")) {
				pcOrden = "Familia";
				if (clave.equals("")) {
					// Familia with no search text orders by the short description; with text it
					// orders by family, then subfamily.
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
					crART = db.rawQuery(cQuery, null);
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '%" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '%" + clave.toUpperCase() + "%') ) " + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
					crART = db.rawQuery(cQuery, null);
				}
			}

			// Keeps earlier rows while Negociados is accumulating several queries; otherwise each
			// query replaces the list.
			if (!plNegociados) {
				Lista_articulo.clear();
			}
			if (crART.moveToFirst()) {
				do {


					// With a fixed article code only rows whose trimmed code equals it are kept;
					// with a blank code every row is kept.
					if (pcArtiPress.trim().equals("") || crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())) {
						String codremp = crART.getString(crART.getColumnIndex("fcArtCodigo"));
						int artiPrese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
						String desemp = crART.getString(crART.getColumnIndex("fcArtDes"));
						String resemp = crART.getString(crART.getColumnIndex("fcArtRes"));
						String ImagenUrl = crART.getString(crART.getColumnIndex("fcArtImgFich"));
						String TArt = crART.getString(crART.getColumnIndex("fcArtTipArt"));
						int iSitua = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
						// This non-stock variant stores an empty quantity string; plSimple and
						// pcOrden are passed through to the adapter's items.
						oArticulo = new Articulo(codremp, artiPrese, desemp, resemp, ImagenUrl, TArt, "", plSimple, pcOrden, iSitua);
						Lista_articulo.add(oArticulo);
						// The same object goes into both lists while plPrimera is true, so the
						// text watcher later filters these very instances.
						if (plPrimera) {
							Lista_articuloPrime.add(oArticulo);
						}
					}
				} while (crART.moveToNext());
			}
			// Results accumulated from several negotiation queries are sorted together; a single
			// plain query keeps the SQL order.
			crART.close();
			if (piTabNego != 0) {
				Collections.sort(Lista_articulo);
			}

			// A new adapter and click listener are installed on every query; the listener reads
			// from the list's current adapter at click time.
			adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
			lvArt.setAdapter(adapter);
			lvArt.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ArtListAdapter adapter = (ArtListAdapter) parent.getAdapter();
					String selectedItem = adapter.getCodigo(position);
					String desArt = adapter.getDescripcion(position);
					int artiPres = adapter.getPress(position);
					String artiRes = adapter.getRes(position);
					// Remembers the current search text when that option is on, so it is restored
					// next time the screen opens.
					if (plShRecordar) {
						guardarRecordar(etbusqueda.getText().toString());
					}

					View focusActual = view;
					focusActual.clearFocus();
					if (focusActual != null) {
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(focusActual.getWindowToken(), 0);
					}

					// Offer-line callers receive the code under NewCod; other callers receive it
					// under codigo plus the short description under res. Both then finish with
					// RESULT_OK.
					if (plLinOfe) {
						Intent intent = new Intent();
						intent.putExtra("NewCod", selectedItem);
						intent.putExtra("prese", artiPres);
						intent.putExtra("descripcion", desArt);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("codigo", selectedItem);
						intent.putExtra("prese", artiPres);
						intent.putExtra("descripcion", desArt);
						intent.putExtra("res", artiRes);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

			// After the first finished query the snapshot stops growing; both the normal end and
			// the catch clear the flag.
			plPrimera = false;
		} catch (Exception myError) {
			// Aviso shows a dialog whose only button finishes the activity, so any failure while
			// building or running the query closes the screen.
			Aviso("Error al cargar articulos");
			plPrimera = false;
		}
	}

	/**
	 * Same steps as consultaContiene, but the LIKE pattern is anchored at the start: 'text%'.
	 * Example: "tor" matches "Tornillo" but not "Motor".
	 */
	public void consultaEmpieza(String clave, String campo, String strNego) {

		String orden = spBusArt.getSelectedItem().toString();
		String strWhere = "", WhereClave = "", strProveedores = "";
		int iFam, iSubf, iDiv, iGru, iFab, iSecc, iMar;
		String cacticli;
		cacticli = spEstadoCli.getSelectedItem().toString().trim();
		try {
			// Escape single quotes for the SQL literal
			clave = clave.replace("'", "''");
			if (!plEdittext) {
				Oculta(true);
			}
			// Same rule as the contains variant: the state filter opens WHERE only when there is
			// no search text.
			if (clave.equals("")) {
				{
					if (cacticli.trim().equals("Todos")) {
						strWhere = "";
					} else if (cacticli.trim().equals("Activos")) {
						strWhere = " Where ARTICULOS.fiArtSituacion = '1'";
					} else if (cacticli.trim().equals("Inactivos")) {
						strWhere = " Where ARTICULOS.fiArtSituacion = '0'";
					}
				}
			} else {
				if (cacticli.trim().equals("Todos")) {
					strWhere = "";
				} else if (cacticli.trim().equals("Activos")) {
					strWhere = " And ARTICULOS.fiArtSituacion = '1'";
				} else if (cacticli.trim().equals("Inactivos")) {
					strWhere = " And ARTICULOS.fiArtSituacion = '0'";
				}
			}
			// Each non-zero filter of the key replaces the previous one
			if (plLinOfe) {
				// The key filters are cut from the same fixed positions as in the contains
				// variant, with the same 41-character minimum.
				if (!pcClave.trim().equals("")) {
					if (plSiFiltro) {
						iDiv = StringToInteger(pcClave.substring(19, 22));
						if (iDiv != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " Where ARTICULOS.fiArtDiv = " + iDiv;
							} else {
								WhereClave = " AND ARTICULOS.fiArtDiv = " + iDiv;
							}
						}
						iFam = StringToInteger(pcClave.substring(22, 26));
						if (iFam != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " WHERE ARTICULOS.fiArtFam = " + iFam;
								iSubf = StringToInteger(pcClave.substring(26, 29));
								if (iSubf != 0) {
									WhereClave = WhereClave + " AND ARTICULOS.fiArtSubf = " + iSubf;
								}
							} else {
								WhereClave = " AND ARTICULOS.fiArtFam = " + iFam;
								iSubf = StringToInteger(pcClave.substring(26, 29));
								if (iSubf != 0) {
									WhereClave = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubf;
								}
							}

						}
						iGru = StringToInteger(pcClave.substring(29, 32));
						if (iGru != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " Where ARTICULOS.fiArtGru = " + iGru;
							} else {
								WhereClave = " AND ARTICULOS.fiArtGru = " + iGru;
							}
						}
						iSecc = StringToInteger(pcClave.substring(32, 35));
						if (iSecc != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtSecc = " + iSecc;
							} else {
								WhereClave = " AND ARTICULOS.fiArtSecc = " + iSecc;
							}
						}
						iFab = StringToInteger(pcClave.substring(35, 38));
						if (iFab != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtFab = " + iFab;
							} else {
								WhereClave = " AND ARTICULOS.fiArtFab = " + iFab;
							}
						}
						iMar = StringToInteger(pcClave.substring(38, 41));
						if (iMar != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtMar = " + iMar;
							} else {
								WhereClave = " AND ARTICULOS.fiArtMar = " + iMar;
							}
						}
					}
				}
			}
			if (pcProvNE.trim().equals("")) {
				strProveedores = "";
			} else {
				strProveedores = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = " + DatabaseUtils.sqlEscapeString(pcProvNE) + ")) ";
			}

			if (piTabNego == 0) {
				strNego = "";
			}
			// Order label to ORDER BY: Descripcion sorts by fcArtDes, Codigo by fcArtCodigo,
			// Familia by short description without text or by family and subfamily with text.
			if (orden.equals("Descripcion")) {
				pcOrden = "Descripcion";
				if (clave.equals("")) {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes";
					crART = db.rawQuery(cQuery, null);
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '" + clave.toUpperCase() + "%') )" + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
					crART = db.rawQuery(cQuery, null);
				}
			} else if (orden.equals("Codigo")) {
				pcOrden = "codigo";
				if (clave.equals("")) {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					crART = db.rawQuery(cQuery, null);
				} else {
					// The anchored pattern is built from the quote-escaped text; the grouping by
					// code and presentation still keeps one row per pair.
					cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '" + clave.toUpperCase() + "%') )" + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					crART = db.rawQuery(cQuery, null);
				}
			} else if (orden.equals("Familia")) {
				pcOrden = "Familia";
				if (clave.equals("")) {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
					crART = db.rawQuery(cQuery, null);
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '" + clave.toUpperCase() + "%') )" + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
					crART = db.rawQuery(cQuery, null);
				}
			}

			// Cleared unless Negociados is accumulating, same as in the other three builders.
			if (!plNegociados) {
				Lista_articulo.clear();
			}

			if (crART.moveToFirst()) {
				do {
					// The fixed-code filter and the snapshot rule are the same as in
					// consultaContiene, so both builders feed the text watcher alike.
					if (pcArtiPress.trim().equals("") || crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())) {
						String codremp = crART.getString(crART.getColumnIndex("fcArtCodigo"));
						int artiPrese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
						String desemp = crART.getString(crART.getColumnIndex("fcArtDes"));
						String resemp = crART.getString(crART.getColumnIndex("fcArtRes"));
						String ImagenUrl = crART.getString(crART.getColumnIndex("fcArtImgFich"));
						String TArt = crART.getString(crART.getColumnIndex("fcArtTipArt"));
						int iSitua = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
						oArticulo = new Articulo(codremp, artiPrese, desemp, resemp, ImagenUrl, TArt, "", plSimple, pcOrden, iSitua);
						Lista_articulo.add(oArticulo);
						if (plPrimera) {
							Lista_articuloPrime.add(oArticulo);
						}
					}
				} while (crART.moveToNext());
			}

			crART.close();
			// Sorted only when negotiation queries may have added rows from several runs.
			if (piTabNego != 0) {
				Collections.sort(Lista_articulo);
			}

			// The click listener here returns the same extras as consultaContiene; no quantity is
			// sent in this non-stock variant.
			adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
			lvArt.setAdapter(adapter);
			lvArt.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ArtListAdapter adapter = (ArtListAdapter) parent.getAdapter();
					String selectedItem = adapter.getCodigo(position);
					String desArt = adapter.getDescripcion(position);
					int artiPres = adapter.getPress(position);
					String artiRes = adapter.getRes(position);
					if (plShRecordar) {
						guardarRecordar(etbusqueda.getText().toString());
					}

					View focusActual = view;
					focusActual.clearFocus();
					if (focusActual != null) {
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(focusActual.getWindowToken(), 0);
					}

					if (plLinOfe) {
						Intent intent = new Intent();
						intent.putExtra("NewCod", selectedItem);
						intent.putExtra("prese", artiPres);
						intent.putExtra("descripcion", desArt);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("codigo", selectedItem);
						intent.putExtra("prese", artiPres);
						intent.putExtra("descripcion", desArt);
						intent.putExtra("res", artiRes);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

			// Ends snapshot filling, as in the other builders.
			plPrimera = false;
		} catch (Exception myError) {
			Aviso("Error al cargar articulos");
			plPrimera = false;
		}
	}

	/**
	 * Contains search like consultaContiene, plus a stock column: strJoin2 adds the quantity
	 * column to the SELECT list and strJoin adds the table that supplies it. Each row's quantity
	 * is formatted and stored on the Articulo, and offer-line callers also receive it as cantidad.
	 */
	public void consultaPContiene(String clave, String campo, String strNego) {

		String strJoin = "", strJoin2 = "", strWhere = "", WhereClave = "", strProveedores = "", cacticli;
		int iFam, iSubf, iDiv, iGru, iFab, iSecc, iMar;
		cacticli = spEstadoCli.getSelectedItem().toString().trim();
		String orden = spBusArt.getSelectedItem().toString();
		try {
			// Escape single quotes for the SQL literal
			clave = clave.replace("'", "''");

			if (!plEdittext) {
				Oculta(true);
			}
			if (plExi) {
				// In mode 12 the INNER JOIN on TmpSelAs keeps only articles present in that table;
				// otherwise the LEFT OUTER JOIN on ARTIDAT keeps every article, with or without a
				// stock row.
				if (piTipoPrE == 12) {
					strJoin2 = ",TmpSelAs.fdSelCan ";
					strJoin = "INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
				} else {
					strJoin2 = ",ARTIDAT.fdDATCan ";
					strJoin = "LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
				}
			}
			// Same state-filter rule as the plain builders: WHERE when there is no search text,
			// And otherwise.
			if (clave.equals("")) {
				{
					if (cacticli.trim().equals("Todos")) {
						strWhere = "";
					} else if (cacticli.trim().equals("Activos")) {
						strWhere = " Where ARTICULOS.fiArtSituacion = '1'";
					} else if (cacticli.trim().equals("Inactivos")) {
						strWhere = " Where ARTICULOS.fiArtSituacion = '0'";
					}
				}
			} else {
				if (cacticli.trim().equals("Todos")) {
					strWhere = "";
				} else if (cacticli.trim().equals("Activos")) {
					strWhere = " And ARTICULOS.fiArtSituacion = '1'";
				} else if (cacticli.trim().equals("Inactivos")) {
					strWhere = " And ARTICULOS.fiArtSituacion = '0'";
				}
			}
			// Each non-zero filter of the key replaces the previous one
			if (plLinOfe) {
				// Key filters cut from pcClave at the same positions, and only while plSiFiltro is
				// on.
				if (!pcClave.trim().equals("")) {
					if (plSiFiltro) {
						iDiv = StringToInteger(pcClave.substring(19, 22));
						if (iDiv != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " Where ARTICULOS.fiArtDiv = " + iDiv;
							} else {
								WhereClave = " AND ARTICULOS.fiArtDiv = " + iDiv;
							}
						}
						iFam = StringToInteger(pcClave.substring(22, 26));
						if (iFam != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " WHERE ARTICULOS.fiArtFam = " + iFam;
								iSubf = StringToInteger(pcClave.substring(26, 29));
								if (iSubf != 0) {
									WhereClave = WhereClave + " AND ARTICULOS.fiArtSubf = " + iSubf;
								}
							} else {
								WhereClave = " AND ARTICULOS.fiArtFam = " + iFam;
								iSubf = StringToInteger(pcClave.substring(26, 29));
								if (iSubf != 0) {
									WhereClave = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubf;
								}
							}

						}
						iGru = StringToInteger(pcClave.substring(29, 32));
						if (iGru != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " Where ARTICULOS.fiArtGru = " + iGru;
							} else {
								WhereClave = " AND ARTICULOS.fiArtGru = " + iGru;
							}
						}
						iSecc = StringToInteger(pcClave.substring(32, 35));
						if (iSecc != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtSecc = " + iSecc;
							} else {
								WhereClave = " AND ARTICULOS.fiArtSecc = " + iSecc;
							}
						}
						iFab = StringToInteger(pcClave.substring(35, 38));
						if (iFab != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtFab = " + iFab;
							} else {
								WhereClave = " AND ARTICULOS.fiArtFab = " + iFab;
							}
						}
						iMar = StringToInteger(pcClave.substring(38, 41));
						if (iMar != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtMar = " + iMar;
							} else {
								WhereClave = " AND ARTICULOS.fiArtMar = " + iMar;
							}
						}
					}
				}
			}
			if (pcProvNE.trim().equals("")) {
				strProveedores = "";
			} else {
				strProveedores = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = " + DatabaseUtils.sqlEscapeString(pcProvNE) + ")) ";
			}

			if (piTabNego == 0) {
				strNego = "";
			}

			// strJoin2 starts with a comma and is placed right after the last SELECT column,
			// before "from"; strJoin comes right after the image join and before the supplier and
			// negotiation joins.
			if (orden.equals("Descripcion")) {
				pcOrden = "Descripcion";
				if (clave.equals("")) {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
					crART = db.rawQuery(cQuery, null);
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '%" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '%" + clave.toUpperCase() + "%') )" + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
					crART = db.rawQuery(cQuery, null);
				}
			} else if (orden.equals("Codigo")) {
				pcOrden = "codigo";
				if (clave.equals("")) {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					crART = db.rawQuery(cQuery, null);
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '%" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '%" + clave.toUpperCase() + "%') )" + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					crART = db.rawQuery(cQuery, null);
				}
			} else if (orden.equals("Familia")) {
				pcOrden = "Familia";
				if (clave.equals("")) {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
					crART = db.rawQuery(cQuery, null);
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '%" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '%" + clave.toUpperCase() + "%') ) " + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
					crART = db.rawQuery(cQuery, null);
				}
			}
			if (!plNegociados) {
				Lista_articulo.clear();
			}
			if (crART.moveToFirst()) {
				do {
					if (pcArtiPress.trim().equals("") || crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())) {
						String codremp = crART.getString(crART.getColumnIndex("fcArtCodigo"));
						float cexis;
						String exiAlm = "";
						// The column read matches the join chosen above: fdSelCan in mode 12,
						// fdDATCan otherwise. A zero quantity becomes an empty string; any other
						// value is formatted with decican decimals by MdShared.fFormataVer.
						if (plExi) {
							if (piTipoPrE == 12) {
								cexis = crART.getFloat(crART.getColumnIndex("fdSelCan"));
								if (cexis != 0) {
									exiAlm = MdShared.fFormataVer(cexis, piDeciCan);
								} else {
									exiAlm = "";
								}
							} else {
								cexis = crART.getFloat(crART.getColumnIndex("fdDATCan"));
								if (cexis != 0) {
									exiAlm = MdShared.fFormataVer(cexis, piDeciCan);
								} else {
									exiAlm = "";
								}
							}
						}
						int artiPrese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
						String desemp = crART.getString(crART.getColumnIndex("fcArtDes"));
						String resemp = crART.getString(crART.getColumnIndex("fcArtRes"));
						String ImagenUrl = crART.getString(crART.getColumnIndex("fcArtImgFich"));
						String TArt = crART.getString(crART.getColumnIndex("fcArtTipArt"));
						int iSitua = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
						// The formatted quantity goes into the Articulo so the adapter can return
						// it through getExiAlm when a row is tapped.
						oArticulo = new Articulo(codremp, artiPrese, desemp, resemp, ImagenUrl, TArt, exiAlm, plSimple, pcOrden, iSitua);
						Lista_articulo.add(oArticulo);
						if (plPrimera) {
							Lista_articuloPrime.add(oArticulo);
						}
					}
				} while (crART.moveToNext());
			}

			crART.close();
			// Sorted only when negotiation queries may have appended rows from several runs.
			if (piTabNego != 0) {
				Collections.sort(Lista_articulo);
			}

			adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
			lvArt.setAdapter(adapter);
			lvArt.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ArtListAdapter adapter = (ArtListAdapter) parent.getAdapter();
					String selectedItem = adapter.getCodigo(position);
					String desArt = adapter.getDescripcion(position);
					int artiPres = adapter.getPress(position);
					String artiRes = adapter.getRes(position);
					// The stored quantity string is read back from the adapter for the tapped row.
					String exiArt = adapter.getExiAlm(position);
					if (plShRecordar) {
						guardarRecordar(etbusqueda.getText().toString());
					}

					View focusActual = view;
					focusActual.clearFocus();
					if (focusActual != null) {
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(focusActual.getWindowToken(), 0);
					}

					if (plLinOfe) {
						Intent intent = new Intent();
						intent.putExtra("NewCod", selectedItem);
						intent.putExtra("prese", artiPres);
						intent.putExtra("descripcion", desArt);
						// Only offer-line callers get the quantity, as a string under cantidad;
						// other callers get the same extras as the non-stock builders.
						intent.putExtra("cantidad", exiArt);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("codigo", selectedItem);
						intent.putExtra("prese", artiPres);
						intent.putExtra("descripcion", desArt);
						intent.putExtra("res", artiRes);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

			plPrimera = false;
		} catch (Exception myError) {
			Aviso("Error al cargar articulos");
			plPrimera = false;
		}
	}

	/**
	 * Starts-with counterpart of consultaPContiene: same stock joins and quantity handling, with
	 * the LIKE pattern anchored as 'text%'.
	 */
	public void consultaPEmpieza(String clave, String campo, String strNego) {
		String orden = spBusArt.getSelectedItem().toString();
		String strWhere = "", WhereClave = "", strProveedores = "", strJoin = "", strJoin2 = "", cacticli;
		int iFam, iSubf, iDiv, iGru, iFab, iSecc, iMar;
		cacticli = spEstadoCli.getSelectedItem().toString().trim();
		try {
			// Escape single quotes for the SQL literal
			clave = clave.replace("'", "''");

			if (!plEdittext) {
				Oculta(true);
			}
			// The join choice is the same as in consultaPContiene: TmpSelAs as an inner join in
			// mode 12, ARTIDAT as an outer join otherwise.
			if (plExi) {
				if (piTipoPrE == 12) {
					strJoin2 = ",TmpSelAs.fdSelCan ";
					strJoin = "INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
				} else {
					strJoin2 = ",ARTIDAT.fdDATCan ";
					strJoin = "LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
				}
			}
			if (clave.equals("")) {
				{
					if (cacticli.trim().equals("Todos")) {
						strWhere = "";
					} else if (cacticli.trim().equals("Activos")) {
						strWhere = " Where ARTICULOS.fiArtSituacion = '1'";
					} else if (cacticli.trim().equals("Inactivos")) {
						strWhere = " Where ARTICULOS.fiArtSituacion = '0'";
					}
				}
			} else {
				if (cacticli.trim().equals("Todos")) {
					strWhere = "";
				} else if (cacticli.trim().equals("Activos")) {
					strWhere = " And ARTICULOS.fiArtSituacion = '1'";
				} else if (cacticli.trim().equals("Inactivos")) {
					strWhere = " And ARTICULOS.fiArtSituacion = '0'";
				}
			}
			// Each non-zero filter of the key replaces the previous one
			if (plLinOfe) {
				// Same key layout and 41-character minimum as in the other three builders.
				if (!pcClave.trim().equals("")) {
					if (plSiFiltro) {
						iDiv = StringToInteger(pcClave.substring(19, 22));
						if (iDiv != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " Where ARTICULOS.fiArtDiv = " + iDiv;
							} else {
								WhereClave = " AND ARTICULOS.fiArtDiv = " + iDiv;
							}
						}
						iFam = StringToInteger(pcClave.substring(22, 26));
						if (iFam != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " WHERE ARTICULOS.fiArtFam = " + iFam;
								iSubf = StringToInteger(pcClave.substring(26, 29));
								if (iSubf != 0) {
									WhereClave = WhereClave + " AND ARTICULOS.fiArtSubf = " + iSubf;
								}
							} else {
								WhereClave = " AND ARTICULOS.fiArtFam = " + iFam;
								iSubf = StringToInteger(pcClave.substring(26, 29));
								if (iSubf != 0) {
									WhereClave = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubf;
								}
							}

						}
						iGru = StringToInteger(pcClave.substring(29, 32));
						if (iGru != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " Where ARTICULOS.fiArtGru = " + iGru;
							} else {
								WhereClave = " AND ARTICULOS.fiArtGru = " + iGru;
							}
						}
						iSecc = StringToInteger(pcClave.substring(32, 35));
						if (iSecc != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtSecc = " + iSecc;
							} else {
								WhereClave = " AND ARTICULOS.fiArtSecc = " + iSecc;
							}
						}
						iFab = StringToInteger(pcClave.substring(35, 38));
						if (iFab != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtFab = " + iFab;
							} else {
								WhereClave = " AND ARTICULOS.fiArtFab = " + iFab;
							}
						}
						iMar = StringToInteger(pcClave.substring(38, 41));
						if (iMar != 0) {
							if (clave.equals("") && strWhere.trim().equals("")) {
								WhereClave = " where ARTICULOS.fiArtMar = " + iMar;
							} else {
								WhereClave = " AND ARTICULOS.fiArtMar = " + iMar;
							}
						}
					}
				}
			}
			if (pcProvNE.trim().equals("")) {
				strProveedores = "";
			} else {
				strProveedores = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = " + DatabaseUtils.sqlEscapeString(pcProvNE) + ")) ";
			}

			if (piTabNego == 0) {
				strNego = "";
			}
			if (orden.equals("Descripcion")) {
				pcOrden = "Descripcion";
				if (clave.equals("")) {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes";
					crART = db.rawQuery(cQuery, null);
				} else {
					// Prefix match on the chosen column; the quantity column from strJoin2 follows
					// the fixed columns in the SELECT list.
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich , ARTICULOS.fiArtSituacion " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '" + clave.toUpperCase() + "%') )" + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
					crART = db.rawQuery(cQuery, null);
				}
			} else if (orden.equals("Codigo")) {
				pcOrden = "codigo";
				if (clave.equals("")) {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					crART = db.rawQuery(cQuery, null);
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '" + clave.toUpperCase() + "%') )" + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					crART = db.rawQuery(cQuery, null);
				}
			} else if (orden.equals("Familia")) {
				pcOrden = "Familia";
				if (clave.equals("")) {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
					crART = db.rawQuery(cQuery, null);
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion  " + strJoin2 + "from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + strJoin + strProveedores + strNego + " where ( (LOWER(ARTICULOS." + campo + ") like '" + clave.toLowerCase() + "%') or (UPPER(ARTICULOS." + campo + ") like '" + clave.toUpperCase() + "%') )" + strWhere + WhereClave + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
					crART = db.rawQuery(cQuery, null);
				}
			}

			if (!plNegociados) {
				Lista_articulo.clear();
			}
			if (crART.moveToFirst()) {
				do {
					if (pcArtiPress.trim().equals("") || crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())) {
						String codremp = crART.getString(crART.getColumnIndex("fcArtCodigo"));
						float cexis;
						String exiAlm = "";
						// Zero quantities are shown as empty text; nonzero ones are formatted with
						// the caller's number of decimals.
						if (plExi) {
							if (piTipoPrE == 12) {
								cexis = crART.getFloat(crART.getColumnIndex("fdSelCan"));
								if (cexis != 0) {
									exiAlm = MdShared.fFormataVer(cexis, piDeciCan);
								} else {
									exiAlm = "";
								}
							} else {
								cexis = crART.getFloat(crART.getColumnIndex("fdDATCan"));
								if (cexis != 0) {
									exiAlm = MdShared.fFormataVer(cexis, piDeciCan);
								} else {
									exiAlm = "";
								}
							}
						}

						int artiPrese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
						String desemp = crART.getString(crART.getColumnIndex("fcArtDes"));
						String resemp = crART.getString(crART.getColumnIndex("fcArtRes"));
						String ImagenUrl = crART.getString(crART.getColumnIndex("fcArtImgFich"));
						String TArt = crART.getString(crART.getColumnIndex("fcArtTipArt"));
						int iSitua = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
						oArticulo = new Articulo(codremp, artiPrese, desemp, resemp, ImagenUrl, TArt, exiAlm, plSimple, pcOrden, iSitua);
						Lista_articulo.add(oArticulo);
						if (plPrimera) {
							Lista_articuloPrime.add(oArticulo);
						}
					}
				} while (crART.moveToNext());
			}
			crART.close();

			// Sorted only when negotiation queries may have appended rows from several runs.
			if (piTabNego != 0) {
				Collections.sort(Lista_articulo);
			}

			adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
			lvArt.setAdapter(adapter);
			lvArt.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ArtListAdapter adapter = (ArtListAdapter) parent.getAdapter();
					String selectedItem = adapter.getCodigo(position);
					String desArt = adapter.getDescripcion(position);
					int artiPres = adapter.getPress(position);
					String exiArt = adapter.getExiAlm(position);
					String artiRes = adapter.getRes(position);
					if (plShRecordar) {
						guardarRecordar(etbusqueda.getText().toString());
					}

					View focusActual = view;
					focusActual.clearFocus();
					if (focusActual != null) {
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(focusActual.getWindowToken(), 0);
					}

					// Offer-line result includes the quantity string; the other branch returns
					// code, presentation, description and short description.
					if (plLinOfe) {
						Intent intent = new Intent();
						intent.putExtra("NewCod", selectedItem);
						intent.putExtra("prese", artiPres);
						intent.putExtra("descripcion", desArt);
						intent.putExtra("cantidad", exiArt);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("codigo", selectedItem);
						intent.putExtra("prese", artiPres);
						intent.putExtra("descripcion", desArt);
						intent.putExtra("res", artiRes);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

			plPrimera = false;
		} catch (Exception myError) {
			Aviso("Error al cargar articulos");
			plPrimera = false;
		}
	}

	/**
	 * Reads the last saved search text under ultinom, or an empty string if none was saved, so
	 * pcRecordar is never null afterwards.
	 */
	public void leerRecordar() {
		SharedPreferences ashared = this.getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcRecordar = ashared.getString("ultinom", "");
	}

	/**
	 * Reads the simple-view flag and the starts-with default, both false when absent.
	 */
	public void leerShared() {
		SharedPreferences ashared = this.getSharedPreferences("parametros", Context.MODE_PRIVATE);
		plSimple = ashared.getBoolean("simple", false);
		plShComienza = ashared.getBoolean("comienza", false);
	}

	/**
	 * commit() writes synchronously, so the text is stored before the screen finishes on a row
	 * tap.
	 */
	public void guardarRecordar(String usuario) {
		getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().putString("ultinom", usuario).commit();
	}

	/**
	 * First press with text present and the search bar visible (btnVer hidden) clears the field,
	 * and the text watcher then refills the list from the snapshot; otherwise the screen exits
	 * through Salida.
	 */
	private void Cancelar() {
		if (etbusqueda.getText().toString().trim().equals("") == false && btnVer.getVisibility() != View.VISIBLE) {
			etbusqueda.setText("");
			Lista_articulo.clear();
		} else {
			Salida();
		}
	}

	/**
	 * true hides the search bar and keyboard and shows btnVer; false restores the bar and hides
	 * btnVer.
	 */
	private void Oculta(boolean ocu) {
		if (ocu) {
			btnVer.setVisibility(View.VISIBLE);
			lyBus.setVisibility(View.GONE);
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (im != null) {
				im.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
			}
		} else {
			lyBus.setVisibility(View.VISIBLE);
			btnVer.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads every line of the negotiation table piTabNego, turns each line's type into a join
	 * clause on NEGOLIN, optionally excluding codes listed in NEGOEXC, and runs the chosen query
	 * builder with it. Rows from several lines accumulate in Lista_articulo because plNegociados
	 * is set for types 2 to 8.
	 */
	private void Negociados(boolean plExiArg, boolean plContiene, boolean plEmpieza) {
		String strNego = "";
		// The first line always runs a query; later lines only when they set a new join
		boolean iExit = true;
		// Starts from an empty result list, since the builders append while plNegociados is true.
		Lista_articulo.clear();
		try {

			// Set again before each line so every query in the loop also adds its rows to the
			// snapshot list.
			plPrimera = true;

			// The table number is an int, so concatenating it keeps the SQL numeric. Lines are
			// read in fiNegNiv order within the table.
			String sqlNeg = "Select * from NEGOliN where fiNegNum = " + piTabNego + " Order by fiNegNum ,fiNegNiv";
			Cursor crNeg = db.rawQuery(sqlNeg, null);
			int iTipo = 0, iTipoAux = 0;
			int iDivisionT, iSeccT, iFamiliaT, iSubfamiliaT, iGrupoT, iFabriT, iMaernT, iNivel, iNeg;
			String cClaveT;

			if (crNeg.moveToFirst()) {

				do {
					plPrimera = true;
					iNeg = piTabNego;
					// Columns are read by position, so this depends on NEGOLIN's column order: 1
					// type, 3 level, 4 to 10 the group, family, subfamily, division, section,
					// manufacturer and brand ids, 11 the exclusion key.
					iTipo = crNeg.getInt(1);
					iNivel = crNeg.getInt(3);
					iGrupoT = crNeg.getInt(4);
					iFamiliaT = crNeg.getInt(5);
					iSubfamiliaT = crNeg.getInt(6);
					iDivisionT = crNeg.getInt(7);
					iSeccT = crNeg.getInt(8);
					iFabriT = crNeg.getInt(9);
					iMaernT = crNeg.getInt(10);
					cClaveT = crNeg.getString(11);

					// Type 1 joins NEGOLIN by article code, also by presentation unless the level
					// is 1000. It is built only when the previous line was not type 1, and it does
					// not set iExit, so it triggers a query only as the first line.
					if (iTipo == 1) {
						if (iTipoAux != 1) {
							if (iNivel != 1000) {
								strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt AND ARTICULOS.fiArtPrese=NEGOLIN.fiNegPres AND NEGOLIN.fiNegNum = " + piTabNego + ")) ";
							} else {
								strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fcArtCodigo=NEGOLIN.fcNegArt and NEGOLIN.fiNegNum = " + piTabNego + ")) ";
							}

						}
					}

					if (iTipo == 2) {
						plNegociados = true;
						// An exclusion key of "0" means no exclusion join; any other key also
						// joins NEGOEXC rows with that key whose code differs from the article's.
						if (cClaveT.equals("0")) {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv AND  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegDiv = " + iDivisionT + "))";
						} else {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtDiv=NEGOLIN.fiNegDiv AND  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegDiv = " + iDivisionT + "))";
							strNego = strNego + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo  and NEGOEXC.fcNegExcClave = " + DatabaseUtils.sqlEscapeString(cClaveT) + "))";
						}

						iExit = true;
					}

					// Type 3 matches on both family and subfamily of the line; type 4 below
					// matches on family only.
					if (iTipo == 3) {
						plNegociados = true;
						if (cClaveT.equals("0")) {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegFam = " + iFamiliaT + " and NEGOLIN.fiNegSub = " + iSubfamiliaT + " )) ";
						} else {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam AND ARTICULOS.fiArtSubf=NEGOLIN.fiNegSub and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegFam = " + iFamiliaT + " and NEGOLIN.fiNegSub = " + iSubfamiliaT + " )) ";
							strNego = strNego + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo and  NEGOEXC.fcNegExcClave = " + DatabaseUtils.sqlEscapeString(cClaveT) + "))";
						}

						iExit = true;
					}

					if (iTipo == 4) {
						plNegociados = true;
						if (cClaveT.equals("0")) {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegFam = " + iFamiliaT + ")) ";
						} else {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFam=NEGOLIN.fiNegFam and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegFam = " + iFamiliaT + ")) ";
							strNego = strNego + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo and NEGOEXC.fcNegExcClave = " + DatabaseUtils.sqlEscapeString(cClaveT) + "))";
						}

						iExit = true;
					}

					// Types 5 to 8 follow the same pattern on group, section, manufacturer and
					// brand, each with the optional NEGOEXC join.
					if (iTipo == 5) {
						plNegociados = true;
						if (cClaveT.equals("0")) {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegGru = " + iGrupoT + " )) ";
						} else {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtGru=NEGOLIN.fiNegGru and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegGru = " + iGrupoT + " )) ";
							strNego = strNego + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo and  NEGOEXC.fcNegExcClave = " + DatabaseUtils.sqlEscapeString(cClaveT) + "))";
						}

						iExit = true;
					}

					if (iTipo == 6) {
						plNegociados = true;
						if (cClaveT.equals("0")) {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegSecc = " + iSeccT + " )) ";
						} else {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtSecc=NEGOLIN.fiNegSecc and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegSecc = " + iSeccT + " )) ";
							strNego = strNego + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo  and NEGOEXC.fcNegExcClave = " + DatabaseUtils.sqlEscapeString(cClaveT) + "))";
						}

						iExit = true;
					}
					if (iTipo == 7) {
						plNegociados = true;
						if (cClaveT.equals("0")) {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegFab = " + iFabriT + " )) ";
						} else {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtFab=NEGOLIN.fiNegFab and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegFab = " + iFabriT + " )) ";
							strNego = strNego + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo  and NEGOEXC.fcNegExcClave = " + DatabaseUtils.sqlEscapeString(cClaveT) + "))";
						}

						iExit = true;
					}
					if (iTipo == 8) {
						plNegociados = true;
						if (cClaveT.equals("0")) {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegMar = " + iMaernT + ")) ";
						} else {
							strNego = "INNER JOIN NEGOLIN ON ((ARTICULOS.fiArtMar=NEGOLIN.fiNegMar and  NEGOLIN.fiNegNum = " + iNeg + " and NEGOLIN.fiNegMar = " + iMaernT + ")) ";
							strNego = strNego + "INNER JOIN NEGOEXC ON ((ARTICULOS.fcArtCodigo <> NEGOEXC.fcNegExcCodigo  and NEGOEXC.fcNegExcClave = " + DatabaseUtils.sqlEscapeString(cClaveT) + "))";
						}

						iExit = true;
					}

					// Runs a query for this line's join. Contains lines call the stock or plain
					// builder by plExiArg; starts-with lines call consultaPEmpieza whatever
					// plExiArg is. Clearing iExit stops the next line from querying unless it sets
					// a new join.
					if (iExit) {
						if (plContiene) {
							if (plExiArg) {
								consultaPContiene(etbusqueda.getText().toString(), cbusqueda, strNego);
							} else {
								consultaContiene(etbusqueda.getText().toString(), cbusqueda, strNego);
							}
						} else {
							if (plEmpieza) {
								if (plExiArg) {
									consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, strNego);
								} else {
									consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, strNego);
								}
							}
						}
						iExit = false;
					}
					// Remembers this line's type so consecutive type-1 lines do not rebuild the
					// code join.
					iTipoAux = iTipo;

				} while (crNeg.moveToNext());
			}
			// Reset after the loop so the next plain search clears the list again.
			plNegociados = false;
			crNeg.close();
		} catch (Exception myError) {

			Aviso("Error al cargar articulos negociados");
		}
	}


	/**
	 * Builds a non-cancelable dialog with a single button; pressing it closes the dialog and
	 * finishes the activity, so every caller's error ends the screen.
	 */
	public void Aviso(String cadena) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle("Teradroid (Madinsa)");
		ad.setMessage(cadena);
		ad.setCancelable(false);

		ad.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog alertaux = ad.create();
		alertaux.show();
	}

	/**
	 * Replaces commas with dots and parses an int; anything that does not parse as a whole number,
	 * blanks included, gives 0. Example: " 012" gives 12, while "1,5" becomes "1.5" and gives 0.
	 */
	private int StringToInteger(String ctexto) {
		int iRet;
		try {
			iRet = Integer.parseInt(ctexto.trim().replace(",", "."));
		} catch (NumberFormatException e) {
			iRet = 0;
		}
		return iRet;
	}

	/**
	 * Loads the general record into oGeneral; on failure a toast appears and false stops the agent
	 * lookup in onCreate.
	 */
	private boolean CargaGenerales() {
		try {
			this.oGeneral = this.gestorGEN.leeGeneral();
		} catch (Exception e) {
			Toast.makeText(this, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Looks up the agent whose code comes from the general record; returns false on an exception
	 * or when no agent is found, and plExiAviso then stays false.
	 */
	private boolean CargaAgente() {
		try {
			this.oAgente = this.gestorAGE.leeAgente(this.oGeneral.getAge());
		} catch (Exception e) {
			Toast.makeText(this, "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return this.oAgente != null;
	}

	/**
	 * Both gestores share the db opened in AbrirBD, so this must run after it.
	 */
	private void CargaGestores() {
		try {
			this.gestorGEN = new GestorGeneral(this.db);
			this.gestorAGE = new GestorAgente(this.db);
		} catch (Exception e) {
			Toast.makeText(this, "CargaGestores()" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Overridden with an empty body, so replies from FrmCatalogo or any other started screen
	 * change nothing here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onDestroy() {
		// The checks allow for Salida having closed the database already, or AbrirBD having
		// failed.
		if (db != null && db.isOpen()) db.close();
		if (myBDAdapter != null) myBDAdapter.close();
		super.onDestroy();
	}

	/**
	 * Clears the snapshot and sets plPrimera so the query run here repopulates it; the text
	 * watcher depends on this. Afterwards Oculta(false) shows the search bar again, undoing the
	 * Oculta(true) done inside the query.
	 */
	private void PrimeraCarga() {
		plEdittext = false;
		plPrimera = true;
		Lista_articuloPrime.clear();
		// Saves the restored text back to preferences when remembering is on, matching the other
		// search triggers.
		if (plShRecordar) {
			guardarRecordar(etbusqueda.getText().toString());
		}
		if (rbcontiene.isChecked()) {
			if (plExi) {
				if (piTabNego != 0) {
					Negociados(plExi, true, false);
				} else {
					consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
				}
			} else {
				if (piTabNego != 0) {
					Negociados(plExi, true, false);
				} else {
					consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
				}
			}
		} else {
			if (rbempieza.isChecked()) {
				if (plExi) {
					if (piTabNego != 0) {
						Negociados(plExi, false, true);
					} else {
						consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
					}
				} else {
					if (piTabNego != 0) {
						Negociados(plExi, false, true);
					} else {
						consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
					}
				}

			}
		}

		// Guarded because getSystemService can return null; the keyboard is hidden even though the
		// search bar is shown again just after.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im != null) {
			im.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
		}
		Oculta(false);

	}
}
