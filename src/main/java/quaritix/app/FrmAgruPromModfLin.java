/*
 * Shows the candidate articles for one line (sale or gift) of a promotional grouping, lets the
 * user set a quantity per article and stores those quantities in the TmpAP temporary table.
 * onCreate reads the grouping, line, type and negotiation table from the intent, opens the
 * database in AbrirBD, builds the article and TmpAP managers in CargaGenerales, and then
 * ConsultaArticulosVENTA expands each promotion row into individual articles. That expansion
 * filters by negotiation (SiNegociado), exclusions (Excluido) and duplicates, and prefills saved
 * quantities (BuscarEnTmpAP). A long press opens DialogoCan to edit a quantity, CalculoResto keeps
 * the remaining amount current, and Aceptar runs ActualizaDatos, which rewrites TmpAP for this
 * line and closes the screen.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.AdaptadorAgruProm;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpAP;
import quaritix.beans.Agente;
import quaritix.beans.AgruPromLin;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;

/**
 * The list, the adapter and the open database are shared by all the methods below. AbrirBD must
 * succeed before CargaGenerales, and CargaGenerales before any article query, because each step
 * creates the objects the next one uses.
 */
public class FrmAgruPromModfLin extends Activity {

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorArt gestorArt;
	private GestorTmpAP gestotTmpAP;

	private General oGeneral;
	private Agente oAgente;

	/**
	 * Candidate articles in display order. Positions here match the adapter positions that
	 * CalculoResto and ActualizaDatos read back.
	 */
	private ArrayList<AgruPromLin> Lista_AgPromLin = new ArrayList<AgruPromLin>();
	/**
	 * Last article read by gestorArt. NombreAgru and fxTamC take their grouping codes and sizes
	 * from it, so it must be loaded before they run.
	 */
	private Articulo oArt;
	private AgruPromLin oAgruPLin;

	/**
	 * Adapter that owns the editable quantities. The list is rebuilt into it once the loading
	 * query ends.
	 */
	private AdaptadorAgruProm adapAgProm;
	/**
	 * Adapter taken from the long-pressed list. DialogoCan reads the mandatory quantity from it
	 * and writes the new quantity into it.
	 */
	private AdaptadorAgruProm adapAgPromSelec;
	private AgruPromLin oAgruPLinSelec;

	private Button btnSalir;
	private Button btnAceptar;
	private Button btnInfo;
	private TextView tvTitulo;
	private TextView tvCantTot;
	private EditText etCan;
	private EditText etResto;
	private ListView lvLinAG;

	/**
	 * Promotion line number received in the intent extra "lin".
	 */
	private int piLin;
	private String pcAgCod;
	/**
	 * Line type received in the extra "tipo"; "V" is treated as sales and anything else as gifts.
	 */
	private String pcTipoLinea;
	/**
	 * Size factor written by fxTamC and read back by NombreAgru(8).
	 */
	private float pdTamC;
	/**
	 * Negotiation table number. Zero skips the SiNegociado check, so every article passes that
	 * filter.
	 */
	private int piTabNego;

	private Dialog customDialog = null;

	/**
	 * Reset to 0 when the quantity dialog is cancelled.
	 */
	float pdCantSelec = 0;
	/**
	 * Total quantity of the promotion line, taken from the row whose sub-line is 1. CalculoResto
	 * subtracts the entered quantities from it.
	 */
	float pdCantTOtal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_apmodflin);
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnAceptar = (Button) findViewById(R.id.btnAceptar);
		tvTitulo = (TextView) findViewById(R.id.tvTitulo);
		etResto = (EditText) findViewById(R.id.etResto);
		lvLinAG = (ListView) findViewById(R.id.listView1);
		tvCantTot = (TextView) findViewById(R.id.tvCantTot);
		btnInfo = (Button) findViewById(R.id.btnInfo);

		// ********************************************************
		// Cargar datos recibidos
		Bundle bundle = getIntent().getExtras();
		// The trim throws if the "AgCod" extra is missing, so callers must always supply it.
		pcAgCod = bundle.getString("AgCod").trim();
		piTabNego = bundle.getInt("tabnego");
		piLin = bundle.getInt("lin");
		pcTipoLinea = bundle.getString("tipo");

		// The type is trimmed before comparing, so a padded "V " still selects the sales title.
		if (pcTipoLinea.trim().equals("V"))
			tvTitulo.setText("Posibles VENTAS (linea " + piLin + ")");
		else
			tvTitulo.setText("Posibles REGALOS (linea " + piLin + ")");

		// Loading is attempted only if the database opens and the general data loads. On failure a
		// toast is shown and the list stays empty.
		if (AbrirBD()) {
			if (CargaGenerales()) {

				ConsultaArticulosVENTA();
			} else
				Toast.makeText(
						this,
						"FrmAgruPromModfLin - " + "Error Cargando generales",
						Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(this, "FrmAgruPromModfLin - " + "Error Abrir BD",
					Toast.LENGTH_SHORT).show();
		}
		// Listeners are attached even when loading failed, so the exit button still works.
		Eventos();
	}

	private void Eventos() {

		// EVENTOS CONTROLES => INICIO

		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salida();
			}
		});

		// Plain taps do nothing; editing happens only through a long press.
		lvLinAG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int posicion,
					long id) {

			}
		});

		lvLinAG.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int posicion, long id) {
				adapAgPromSelec = (AdaptadorAgruProm) parent.getAdapter();
				DialogoCan(adapAgPromSelec.getCan(posicion), posicion);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActualizaDatos();
			}
		});
		// Opens the grouping information screen for the same grouping and line type; this screen
		// stays open underneath.
		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), FrmAgruProm.class);
				intent.putExtra("btninfo", true);
				intent.putExtra("Agru", pcAgCod);
				intent.putExtra("tipo", pcTipoLinea);
				startActivity(intent);// abrir la activity
			}
		});

		// EVENTOS CONTROLES => FIN

	}

	// VOLVER
	private void Salida() {

		// The database is closed before its helper, and only then does the activity finish.
		if (db != null)
			db.close();
		myBDAdapter.close();
		finish();
	}

	/**
	 * Needs gestorGEN, gestorAGE and db from AbrirBD. It creates gestorArt and gestotTmpAP, which
	 * every later article query and the save step rely on. Any exception becomes a toast and a
	 * false result.
	 */
	private boolean CargaGenerales() {
		try {// generales y agente del usuario actual
			oGeneral = gestorGEN.leeGeneral();
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			gestorArt = new GestorArt(db);
			gestotTmpAP = new GestorTmpAP(db, this);
			return true;
		} catch (Exception e) {
			Toast.makeText(this, "CargaGenerales() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return false;
	}

	// BBDD
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			return true;

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return false;
	}

	// Devuelve el numero de filas de la consulta, -1 si falla al recorrerla
	public int ExecuteScalar(String consulta) {

		// Counts rows by stepping through the cursor. For example, three matching rows give 3 and
		// none give 0. A failure while stepping gives -1, but an exception from rawQuery itself
		// reaches the caller.
		int resultado = 0;
		Cursor c = db.rawQuery(consulta, null);

		try {
			if (c.moveToFirst()) {
				do {
					resultado = resultado + 1;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			resultado = -1;
			c.close();
		}

		return resultado;

	}

	/**
	 * Blocking message box that only the ACEPTAR button closes. A blank title is replaced by a
	 * fixed default title.
	 */
	public void Aviso(String des, String mensaje) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		if (des.trim().equals(""))
			alertDialog.setTitle("Teradroid (Acme)");
		else
			alertDialog.setTitle(des);

		alertDialog.setMessage(mensaje);
		alertDialog.setCancelable(false);

		alertDialog.setNeutralButton("ACEPTAR",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				});

		AlertDialog alert2 = alertDialog.create();
		alert2.show();
	}

	/**
	 * Builds the list from the tmpART temporary table for the current line type and line. Column 1
	 * holds the grouping, 2 the line, 3 the code, 4 the presentation and 5 the value passed as
	 * "mas". Descriptions and images come from gestorArt. Items are numbered 1, 2, 3 in read order
	 * and appended to the shared list before the adapter is set.
	 */
	private void ArticulosLINEA() {

				try {

					// ARTICULOS DE LA TABLA TEMPORAL tmpART
					String select = "SELECT * FROM tmpART as B WHERE TRIM(fcTmpATip) = ? AND fiTmpALin = " + piLin;
					Cursor cursor = db.rawQuery(select, new String[] { pcTipoLinea });// Select que extrae datos del cursor

					if (cursor.moveToFirst()) {
						int orden = 0;
						do {
							String agru = cursor.getString(1);

							int lin = cursor.getInt(2);
							String cod = cursor.getString(3).trim();
							int pres = cursor.getInt(4);
							int mas = cursor.getInt(5);

							String Des =  gestorArt.leeDescripcion(cod, pres);
							String imagen = gestorArt.LeeIMGPredeterminada(cod, String.valueOf(pres));

							orden = orden + 1;
							oAgruPLin = new AgruPromLin(orden,agru,lin,mas,cod,pres,Des,imagen);
							Lista_AgPromLin.add(oAgruPLin);

						} while (cursor.moveToNext());

					}
					cursor.close();
					adapAgProm = new AdaptadorAgruProm(this, Lista_AgPromLin, false);
					lvLinAG.setAdapter(adapAgProm);

				} catch (Exception e) {
					Toast.makeText(this, "Error cargando lineas de venta " + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}


	}


	/**
	 * Reads every AGPROMOSLINS row for this grouping, type and line, and turns each row into one
	 * or more list items according to its kind in column 5. ART adds a single article. FAM, GRU,
	 * SEC, FAB and MAR add every article whose family, group, section, manufacturer or brand
	 * number equals the row code. CLA adds the articles linked to a class in VINCLASES. Every
	 * candidate must pass the negotiation, duplicate and exclusion checks before it is appended.
	 */
	private void ConsultaArticulosVENTA() {
		// LOS ARTICULOS DE VENTA
		Cursor cursor = null;
		Cursor Tcursor = null;

		try {
			String select = "SELECT * FROM AGPROMOSLINS as B WHERE TRIM(B.FCAGPLSAGRUPACION) = ?"
					+ "  AND TRIM(B.FCAGPLSTIPOLINEA) = ? AND B.FIAGPLSLINEA = " + piLin;

			// The grouping is already trimmed and the type is trimmed here, matching the TRIM
			// applied to both columns in the query.
			cursor = db.rawQuery(select, new String[] { pcAgCod, pcTipoLinea.trim() });// Select que extrae datos del cursor

			if (cursor.moveToFirst()) {
				String udsDes = "";
				// orden grows only when an item is actually added, so items are numbered 1..n with
				// no gaps across all rows. For example, if the second of three candidates is
				// excluded, the two added items get 1 and 2.
				int orden = 0;
				boolean negociado = true;
				do {
					// INSERTAR EN LISTVIEW CADA MOVIMIENTO DE LA LINEA
					String agru = cursor.getString(1);
					String TipoLinea = cursor.getString(2);
					int lin = cursor.getInt(3);
					int suLin = cursor.getInt(4);
					String tip = cursor.getString(5).trim();
					String cod = cursor.getString(6).trim();
					int pres = cursor.getInt(7);
					String uds = cursor.getString(8).trim();
					float cantDian = cursor.getFloat(9);

					String tipl = pcTipoLinea.trim();
					// Quantity already saved in TmpAP for this article, line and sub-line, or 0 if
					// none. It prefills the editable quantity.
					float cantA =  BuscarEnTmpAP(cod, pres, lin, suLin, tipl);
					float canOblig = cursor.getFloat(10);

					if (suLin == 1) {

						if (uds.trim().equals("C"))
							udsDes = "Unidades Comerciales";
						if (uds.trim().equals("U"))
							udsDes = "Unidades Consumo";
						if (uds.trim().equals("L"))
							udsDes = "Unidades Logisticas";
						if (uds.trim().equals("A"))
							udsDes = "Unidades Amacenaje";
						if (uds.trim().equals("B"))
							udsDes = "Bases";

						pdCantTOtal = cursor.getFloat(9);
						tvCantTot.setText(MdShared.fFormataVer(pdCantTOtal, oGeneral.getDeciCan()) + " " + udsDes);
					}

					// A single-article row: it reads the article by code and presentation, then
					// applies the filters that are shared with the other row kinds.
					if (tip.equals("ART")) {

						oArt = gestorArt.leeArt(cod, String.valueOf(pres), true);
						String Des = oArt.getDes();
						String imagen = gestorArt.LeeIMGPredeterminada(cod, String.valueOf(pres));
						negociado = true;
						// The presentation is padded to three digits, so 5 becomes "005", before
						// the negotiation check.
						if (piTabNego != 0)
							negociado = SiNegociado(cod, String.format(Locale.getDefault(), "%03d", pres));

						// The unit code is swapped for a display name through NombreAgru, which
						// uses the groupings of the article just read into oArt. The mapping is C
						// to 6, U to 7, L to 5, A to 3 and B to 4.
						if (uds.trim().equals("C"))
							uds = NombreAgru(6);
						if (uds.trim().equals("U"))
							uds = NombreAgru(7);
						if (uds.trim().equals("L"))
							uds = NombreAgru(5);
						if (uds.trim().equals("A"))
							uds = NombreAgru(3);
						if (uds.trim().equals("B"))
							uds = NombreAgru(4);

						// YA INCLUIDOS EN LA LISTA
						for (int i = 0; i < Lista_AgPromLin.size(); i++) {
							AgruPromLin o = Lista_AgPromLin.get(i);
							String cod2 = o.getcCodigo();
							int pres2 = o.getiMas();
							if (cod.trim().equals(cod2.trim()) && pres == pres2)
								negociado = false;
						}

						// An item is added only if it is negotiated (or no negotiation table is
						// set) and AGPROMOSEXC has no exclusion for it.
						if (negociado) {
							if (!Excluido(agru, TipoLinea, lin, cod, pres)) {
								orden = orden + 1;
								oAgruPLin = new AgruPromLin(orden, agru, TipoLinea, lin, suLin, tip, cod, pres, uds,
										cantA, canOblig, Des, imagen);
								Lista_AgPromLin.add(oAgruPLin);
							}
						}

					}

					if (tip.equals("FAM")) {
						// The row code is converted to an integer and compared with the article
						// family number. Each matching article goes through the same steps as the
						// ART case.
						String T = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS  WHERE fiArtFam = "
								+ MdShared.StringToInteger(cod);
						Tcursor = db.rawQuery(T, null);
						if (Tcursor.moveToFirst()) {
							do {

								// The negotiation check runs on the cursor's code and presentation
								// before cod and pres are overwritten with them.
								negociado = true;
								if (piTabNego != 0)
									negociado = SiNegociado(Tcursor.getString(0),
											String.format(Locale.getDefault(), "%03d", Tcursor.getInt(1)));

								// From here on, cod and pres refer to the expanded article, not
								// the promotion row, for the rest of this row's processing.
								cod = Tcursor.getString(0);
								pres = Tcursor.getInt(1);

								oArt = gestorArt.leeArt(cod, String.valueOf(pres), true);
								String Des = oArt.getDes();
								cantA =  BuscarEnTmpAP(cod, pres, lin, suLin,
										pcTipoLinea.trim());

								String imagen = gestorArt.LeeIMGPredeterminada(cod, String.valueOf(pres));

								if (uds.trim().equals("C"))
									uds = NombreAgru(6);
								if (uds.trim().equals("U"))
									uds = NombreAgru(7);
								if (uds.trim().equals("L"))
									uds = NombreAgru(5);
								if (uds.trim().equals("A"))
									uds = NombreAgru(3);
								if (uds.trim().equals("B"))
									uds = NombreAgru(4);

								// YA INCLUIDOS EN LA LISTA
								for (int i = 0; i < Lista_AgPromLin.size(); i++) {
									AgruPromLin o = Lista_AgPromLin.get(i);
									String cod2 = o.getcCodigo();
									int pres2 = o.getiMas();
									if (cod.trim().equals(cod2.trim()) && pres == pres2)
										negociado = false;
								}

								if (negociado) {
									if (!Excluido(agru, TipoLinea, lin, cod, pres)) {
										orden = orden + 1;
										oAgruPLin = new AgruPromLin(orden, agru, TipoLinea, lin, suLin, tip, cod, pres,
												uds, cantA, canOblig, Des, imagen);
										Lista_AgPromLin.add(oAgruPLin);
									}
								}
							} while (Tcursor.moveToNext());
						} else
							negociado = true;

						Tcursor.close();
					}

					// Same expansion as FAM, but matched on the article group number.
					if (tip.equals("GRU")) {
						String T = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS  WHERE fiArtGru = "
								+ MdShared.StringToInteger(cod);
						Tcursor = db.rawQuery(T, null);
						if (Tcursor.moveToFirst()) {
							do {

								negociado = true;
								if (piTabNego != 0)
									negociado = SiNegociado(Tcursor.getString(0),
											String.format(Locale.getDefault(), "%03d", Tcursor.getInt(1)));

								cod = Tcursor.getString(0);
								pres = Tcursor.getInt(1);

								oArt = gestorArt.leeArt(cod, String.valueOf(pres), true);
								String Des = oArt.getDes();
								cantA = BuscarEnTmpAP(cod, pres, lin, suLin,
										pcTipoLinea.trim());
								if (uds.trim().equals("C"))
									uds = NombreAgru(6);
								if (uds.trim().equals("U"))
									uds = NombreAgru(7);
								if (uds.trim().equals("L"))
									uds = NombreAgru(5);
								if (uds.trim().equals("A"))
									uds = NombreAgru(3);
								if (uds.trim().equals("B"))
									uds = NombreAgru(4);

								String imagen = gestorArt.LeeIMGPredeterminada(cod, String.valueOf(pres));

								// YA INCLUIDOS EN LA LISTA
								for (int i = 0; i < Lista_AgPromLin.size(); i++) {
									AgruPromLin o = Lista_AgPromLin.get(i);
									String cod2 = o.getcCodigo();
									int pres2 = o.getiMas();
									if (cod.trim().equals(cod2.trim()) && pres == pres2)
										negociado = false;
								}

								if (negociado) {
									if (!Excluido(agru, TipoLinea, lin, cod, pres)) {
										orden = orden + 1;
										oAgruPLin = new AgruPromLin(orden, agru, TipoLinea, lin, suLin, tip, cod, pres,
												uds, cantA, canOblig, Des, imagen);
										Lista_AgPromLin.add(oAgruPLin);
									}
								}
							} while (Tcursor.moveToNext());
						} else
							negociado = true;

						Tcursor.close();
					}

					// Same expansion as FAM, but matched on the article section number.
					if (tip.equals("SEC")) {
						String T = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS   "
								+ "WHERE fiArtSecc = " + MdShared.StringToInteger(cod);
						Tcursor = db.rawQuery(T, null);
						if (Tcursor.moveToFirst()) {
							do {

								negociado = true;
								if (piTabNego != 0)
									negociado = SiNegociado(Tcursor.getString(0),
											String.format(Locale.getDefault(), "%03d", Tcursor.getInt(1)));

								cod = Tcursor.getString(0);
								pres = Tcursor.getInt(1);
								oArt = gestorArt.leeArt(cod, String.valueOf(pres), true);
								String Des = oArt.getDes();
								cantA =  BuscarEnTmpAP(cod, pres, lin, suLin,
										pcTipoLinea.trim());

								if (uds.trim().equals("C"))
									uds = NombreAgru(6);
								if (uds.trim().equals("U"))
									uds = NombreAgru(7);
								if (uds.trim().equals("L"))
									uds = NombreAgru(5);
								if (uds.trim().equals("A"))
									uds = NombreAgru(3);
								if (uds.trim().equals("B"))
									uds = NombreAgru(4);

								String imagen = gestorArt.LeeIMGPredeterminada(cod, String.valueOf(pres));

								// YA INCLUIDOS EN LA LISTA
								for (int i = 0; i < Lista_AgPromLin.size(); i++) {
									AgruPromLin o = Lista_AgPromLin.get(i);
									String cod2 = o.getcCodigo();
									int pres2 = o.getiMas();
									if (cod.trim().equals(cod2.trim()) && pres == pres2)
										negociado = false;
								}

								if (negociado) {
									if (!Excluido(agru, TipoLinea, lin, cod, pres)) {
										orden = orden + 1;
										oAgruPLin = new AgruPromLin(orden, agru, TipoLinea, lin, suLin, tip, cod, pres,
												uds, cantA, canOblig, Des, imagen);
										Lista_AgPromLin.add(oAgruPLin);
									}
								}
							} while (Tcursor.moveToNext());
						} else
							negociado = true;

						Tcursor.close();
					}

					// Same expansion as FAM, but matched on the article manufacturer number.
					if (tip.equals("FAB")) {
						String T = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS  "
								+ "WHERE fiArtFab = " + MdShared.StringToInteger(cod);
						Tcursor = db.rawQuery(T, null);
						if (Tcursor.moveToFirst()) {
							do {

								negociado = true;
								if (piTabNego != 0)
									negociado = SiNegociado(Tcursor.getString(0),
											String.format(Locale.getDefault(), "%03d", Tcursor.getInt(1)));

								cod = Tcursor.getString(0);
								pres = Tcursor.getInt(1);
								oArt = gestorArt.leeArt(cod, String.valueOf(pres), true);
								String Des = oArt.getDes();
								cantA = BuscarEnTmpAP(cod, pres, lin, suLin,
										pcTipoLinea.trim());
								if (uds.trim().equals("C"))
									uds = NombreAgru(6);
								if (uds.trim().equals("U"))
									uds = NombreAgru(7);
								if (uds.trim().equals("L"))
									uds = NombreAgru(5);
								if (uds.trim().equals("A"))
									uds = NombreAgru(3);
								if (uds.trim().equals("B"))
									uds = NombreAgru(4);
								String imagen = gestorArt.LeeIMGPredeterminada(cod, String.valueOf(pres));

								// YA INCLUIDOS EN LA LISTA
								for (int i = 0; i < Lista_AgPromLin.size(); i++) {
									AgruPromLin o = Lista_AgPromLin.get(i);
									String cod2 = o.getcCodigo();
									int pres2 = o.getiMas();
									if (cod.trim().equals(cod2.trim()) && pres == pres2)
										negociado = false;
								}
								if (negociado) {
									if (!Excluido(agru, TipoLinea, lin, cod, pres)) {
										orden = orden + 1;
										oAgruPLin = new AgruPromLin(orden, agru, TipoLinea, lin, suLin, tip, cod, pres,
												uds, cantA, canOblig, Des, imagen);
										Lista_AgPromLin.add(oAgruPLin);
									}

								}
							} while (Tcursor.moveToNext());
						} else
							negociado = true;

						Tcursor.close();

					}

					// Same expansion as FAM, but matched on the article brand number.
					if (tip.equals("MAR")) {

						String T = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS   "
								+ "WHERE fiArtMar = " + MdShared.StringToInteger(cod);

						Tcursor = db.rawQuery(T, null);
						if (Tcursor.moveToFirst()) {

							do {

								negociado = true;
								if (piTabNego != 0)
									negociado = SiNegociado(Tcursor.getString(0),
											String.format(Locale.getDefault(), "%03d", Tcursor.getInt(1)));

								cod = Tcursor.getString(0);
								pres = Tcursor.getInt(1);
								oArt = gestorArt.leeArt(cod, String.valueOf(pres), true);
								String Des = oArt.getDes();
								cantA = BuscarEnTmpAP(cod, pres, lin, suLin,
										pcTipoLinea.trim());
								if (uds.trim().equals("C"))
									uds = NombreAgru(6);
								if (uds.trim().equals("U"))
									uds = NombreAgru(7);
								if (uds.trim().equals("L"))
									uds = NombreAgru(5);
								if (uds.trim().equals("A"))
									uds = NombreAgru(3);
								if (uds.trim().equals("B"))
									uds = NombreAgru(4);
								String imagen = gestorArt.LeeIMGPredeterminada(cod, String.valueOf(pres));

								// YA INCLUIDOS EN LA LISTA
								for (int i = 0; i < Lista_AgPromLin.size(); i++) {
									AgruPromLin o = Lista_AgPromLin.get(i);
									String cod2 = o.getcCodigo();
									int pres2 = o.getiMas();
									if (cod.trim().equals(cod2.trim()) && pres == pres2)
										negociado = false;
								}
								if (negociado) {
									if (!Excluido(agru, TipoLinea, lin, cod, pres)) {
										orden = orden + 1;
										oAgruPLin = new AgruPromLin(orden, agru, TipoLinea, lin, suLin, tip, cod, pres,
												uds, cantA, canOblig, Des, imagen);
										Lista_AgPromLin.add(oAgruPLin);
									}

								}
							} while (Tcursor.moveToNext());
						} else
							negociado = true;

						Tcursor.close();
					}

					// A class row: the class code is right-padded to 8 characters and matched
					// against article links of type 'ART' in VINCLASES. Column 0 gives the article
					// code and column 1 its presentation.
					if (tip.equals("CLA")) {

						String T = "SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES    "
								+ "WHERE fcVClaTipo = 'ART' " + " AND fcVClaClase = '" + MdShared.RPAD(cod, 8) + "' ";
						Tcursor = db.rawQuery(T, null);
						if (Tcursor.moveToFirst()) {
							do {

								negociado = true;
								if (piTabNego != 0)
									negociado = SiNegociado(Tcursor.getString(0),
											String.format(Locale.getDefault(), "%03d", Tcursor.getInt(1)));

								cod = Tcursor.getString(0);

								pres = Tcursor.getInt(1);
								oArt = gestorArt.leeArt(cod, String.valueOf(pres), true);
								String Des = oArt.getDes();
								cantA = BuscarEnTmpAP(cod, pres, lin, suLin,
										pcTipoLinea.trim());

								if (uds.trim().equals("C"))
									uds = NombreAgru(6);
								if (uds.trim().equals("U"))
									uds = NombreAgru(7);
								if (uds.trim().equals("L"))
									uds = NombreAgru(5);
								if (uds.trim().equals("A"))
									uds = NombreAgru(3);
								if (uds.trim().equals("B"))
									uds = NombreAgru(4);
								String imagen = gestorArt.LeeIMGPredeterminada(cod, String.valueOf(pres));

								// YA INCLUIDOS EN LA LISTA
								for (int i = 0; i < Lista_AgPromLin.size(); i++) {
									AgruPromLin o = Lista_AgPromLin.get(i);
									String cod2 = o.getcCodigo();
									int pres2 = o.getiMas();
									if (cod.trim().equals(cod2.trim()) && pres == pres2)
										negociado = false;
								}
								if (negociado) {
									if (!Excluido(agru, TipoLinea, lin, cod, pres)) {
										orden = orden + 1;
										oAgruPLin = new AgruPromLin(orden, agru, TipoLinea, lin, suLin, tip, cod, pres,
												uds, cantA, canOblig, Des, imagen);
										Lista_AgPromLin.add(oAgruPLin);
									}

								}
							} while (Tcursor.moveToNext());
						} else
							negociado = true;

						Tcursor.close();
					}

				} while (cursor.moveToNext());
 
			}
			// The adapter is built only after all rows are expanded, and the remaining amount is
			// then computed from the prefilled quantities.
			cursor.close();
			adapAgProm = new AdaptadorAgruProm(this, Lista_AgPromLin, false);
			lvLinAG.setAdapter(adapAgProm);
			CalculoResto();
		} catch (Exception e) {
			// Either cursor may be open when an exception happens mid-loop, so both are checked
			// before closing.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (Tcursor != null && !Tcursor.isClosed())
				Tcursor.close();
			Toast.makeText(this, "Error cargando lineas de venta " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reports whether AGPROMOSEXC has an exclusion for this grouping, line type, line, code and
	 * presentation. Any non-zero result from ExecuteScalar counts as excluded, including -1 from a
	 * failed read.
	 */
	private boolean Excluido(String agrupa, String tipolin, int lin, String cod, int pres) {
		boolean res = false;

		// Line and presentation are formatted with "%3d", which pads with spaces (5 becomes "
		// 5"). SQLite still compares them as numbers.
		String consulta = "SELECT * FROM AGPROMOSEXC WHERE TRIM(fcAgExcAgrupacion) ='"+agrupa.trim()+"'  AND TRIM(fcAgExcTipoLinea) = '"+ tipolin.trim() + "' AND " +
				" fiAgExcLinea = " + String.format(Locale.getDefault(), "%3d", lin) + " AND TRIM(fcAgExcCodigo) = '" + cod.trim() + "' AND fiAgExcMas = " + String.format(Locale.getDefault(), "%3d", pres);


		if (ExecuteScalar(consulta) != 0)
			res = true;
		return res;
	}

	// HAY QUE VER SI ESTA EN TEMPORAL TMPAP
	private float BuscarEnTmpAP(String cCod, int iPr, int aLin, int sLin, String tip) {
		// Returns fdTmpAPCan from the first TmpAP row matching the line, trimmed code,
		// presentation and trimmed line type, or 0 when no row matches.
		float canti = 0;
		String consulta = "SELECT * FROM TmpAP  WHERE fiTmpAPLin = " + aLin + " AND  TRIM(fcTmpAPCod) = ?"
				+ " AND fiTmpAPPress = " + iPr + " AND  TRIM(fcTmpAPTiL) = ?";
		Cursor TempCur = db.rawQuery(consulta, new String[] { cCod.trim(), tip.trim() });

		if (TempCur.moveToFirst()) {
			canti = TempCur.getFloat(TempCur.getColumnIndex("fdTmpAPCan"));
		}
		TempCur.close();
		return canti;
	}

	/**
	 * Decides whether an article belongs to negotiation table piTabNego. It reads the article's
	 * hierarchy, then tries NegoLin levels from the most specific to the most general and keeps
	 * the first match. The levels are: 1 for the article with its own presentation, 1 again with
	 * presentation 1000, 2 for division, 3 for family plus subfamily, 4 for family, 5 for group, 6
	 * for section, 7 for manufacturer and 8 for brand. A matching NegoExc exception then cancels
	 * the result. Returns false when the article is missing or a query throws.
	 */
	private boolean SiNegociado(String Codigo, String Pres) {

		int Familia = 0;
		int SubFamilia = 0;
		int Grupo = 0;
		int Marca = 0;
		int Fabricante = 0;
		int Seccion = 0;
		int Division = 0;
		int Presentacion = 0;

		String ClaveSubFamilia;
		String sql;
		Cursor cursor;
		boolean sw = false;
		boolean sw2 = false;

		try {
			// The article code is left-padded to 15 characters for every lookup in this method. If
			// several article rows match, the last one's values are kept.
			Presentacion = MdShared.StringToInteger(Pres);
			sql = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos "
					+ "WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(Codigo, 15) + "' "
					+ "AND Articulos.fiArtPrese = " + Pres;
			cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				do {
					Division = cursor.getInt(2);
					Familia = cursor.getInt(0);
					SubFamilia = cursor.getInt(1);
					Grupo = cursor.getInt(3);
					Marca = cursor.getInt(5);
					Fabricante = cursor.getInt(4);
					Seccion = cursor.getInt(6);
				} while (cursor.moveToNext());
				sw = true;
			}
			cursor.close();

		} catch (Exception e) {
			Toast.makeText(this, "SiNegociados() " + e.getMessage(), Toast.LENGTH_LONG).show();
			sw = false;
		}

		if (sw) {
			try {

				// The 80-character key identifies the matched level. Each level fills spaces
				// around its own fields at fixed offsets.
				ClaveSubFamilia = MdShared.Repite(" ", 80);
				int Resultado;
				boolean hayNEGOLIN = false;

				// Level 1 key: the 15-character code, then the presentation as four digits, then
				// 61 spaces. For example, presentation 5 gives code + "0005" + 61 spaces, 80
				// characters in total.
				sql = "SELECT * " + "FROM NegoLin " + "WHERE Negolin.fiNegNum = "
						+ String.format(Locale.getDefault(), "%d", piTabNego) + " AND " + "NegoLin.fiNegNiv = 1 AND "
						+ "NegoLin.fcNegArt = '" + MdShared.LPAD(Codigo, 15) + "' AND " + "NegoLin.fiNegPres = " + Pres;

				Resultado = ExecuteScalar(sql);

				if (Resultado > 0) {
					// Codigo
					ClaveSubFamilia = MdShared.LPAD(Codigo, 15);
					// Presentacion
					ClaveSubFamilia += String.format(Locale.getDefault(), "%04d", Presentacion);

					ClaveSubFamilia += MdShared.Repite(" ", 61);
					hayNEGOLIN = true;
				}

				// Level 1 is tried again with presentation 1000, which appears in the key as
				// "1000".
				if (!hayNEGOLIN) {
					sql = "SELECT * " + "FROM NegoLin " + "WHERE Negolin.fiNegNum = "
							+ String.format(Locale.getDefault(), "%d", piTabNego) + " AND " + "NegoLin.fiNegNiv = 1 AND "
							+ "NegoLin.fcNegArt = '" + MdShared.LPAD(Codigo, 15) + "' AND "
							+ "NegoLin.fiNegPres = 1000";

					Resultado = ExecuteScalar(sql);

					if (Resultado > 0) {
						// Codigo
						ClaveSubFamilia = MdShared.LPAD(Codigo, 15);
						ClaveSubFamilia += "1000";

						ClaveSubFamilia += MdShared.Repite(" ", 61);
						hayNEGOLIN = true;
					}

				}

				// Division level: 19 spaces, the division as three digits, then 58 spaces.
				if (!hayNEGOLIN) {
					sql = "SELECT * " + "FROM NegoLin " + "WHERE Negolin.fiNegNum = "
							+ String.format(Locale.getDefault(), "%d", piTabNego) + " AND " + "NegoLin.fiNegNiv = 2 AND "
							+ "NegoLin.fiNegDiv = " + String.format(Locale.getDefault(), "%d", Division);

					Resultado = ExecuteScalar(sql);

					if (Resultado > 0) {
						ClaveSubFamilia = MdShared.Repite(" ", 19);
						ClaveSubFamilia += String.format(Locale.getDefault(), "%03d", Division);
						ClaveSubFamilia += MdShared.Repite(" ", 58);
						hayNEGOLIN = true;
					}
				}

				// Family and subfamily level: 22 spaces, the family as four digits, the subfamily
				// as three digits, then 51 spaces.
				if (!hayNEGOLIN) {
					sql = "SELECT * " + "FROM NegoLin " + "WHERE Negolin.fiNegNum = "
							+ String.format(Locale.getDefault(), "%d", piTabNego) + " AND " + "NegoLin.fiNegNiv = 3 AND "
							+ "NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", Familia) + " AND "
							+ "NegoLin.fiNegSub = " + String.format(Locale.getDefault(), "%d", SubFamilia);

					Resultado = ExecuteScalar(sql);

					if (Resultado > 0) {
						ClaveSubFamilia = MdShared.Repite(" ", 22);
						ClaveSubFamilia += String.format(Locale.getDefault(), "%04d", Familia);
						ClaveSubFamilia += String.format(Locale.getDefault(), "%03d", SubFamilia);
						ClaveSubFamilia += MdShared.Repite(" ", 51);
						hayNEGOLIN = true;
					}
				}

				// Family-only level: 22 spaces, the family as four digits, then 54 spaces.
				if (!hayNEGOLIN) {
					sql = "SELECT * " + "FROM NegoLin " + "WHERE Negolin.fiNegNum = "
							+ String.format(Locale.getDefault(), "%d", piTabNego) + " AND " + "NegoLin.fiNegNiv = 4 AND "
							+ "NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", Familia);

					Resultado = ExecuteScalar(sql);

					if (Resultado > 0) {
						ClaveSubFamilia = MdShared.Repite(" ", 22);
						ClaveSubFamilia += String.format(Locale.getDefault(), "%04d", Familia);
						ClaveSubFamilia += MdShared.Repite(" ", 54);
						hayNEGOLIN = true;
					}
				}
				// Group level: 29 spaces, the group as three digits, then 48 spaces.
				if (!hayNEGOLIN) {

					sql = "SELECT * " + "FROM NegoLin " + "WHERE Negolin.fiNegNum = "
							+ String.format(Locale.getDefault(), "%d", piTabNego) + " AND " + "NegoLin.fiNegNiv = 5 AND "
							+ "NegoLin.fiNegGru = " + String.format(Locale.getDefault(), "%d", Grupo);

					Resultado = ExecuteScalar(sql);

					if (Resultado > 0) {
						ClaveSubFamilia = MdShared.Repite(" ", 29);
						ClaveSubFamilia += String.format(Locale.getDefault(), "%03d", Grupo);
						ClaveSubFamilia += MdShared.Repite(" ", 48);
						hayNEGOLIN = true;
					}
				}

				// Section level: 32 spaces, the section as three digits, then 45 spaces.
				if (!hayNEGOLIN) {
					sql = "SELECT * " + "FROM NegoLin " + "WHERE Negolin.fiNegNum = "
							+ String.format(Locale.getDefault(), "%d", piTabNego) + " AND " + "NegoLin.fiNegNiv = 6 AND "
							+ "NegoLin.fiNegSecc = " + String.format(Locale.getDefault(), "%d", Seccion);

					Resultado = ExecuteScalar(sql);

					if (Resultado > 0) {
						ClaveSubFamilia = MdShared.Repite(" ", 32);
						ClaveSubFamilia += String.format(Locale.getDefault(), "%03d", Seccion);
						ClaveSubFamilia += MdShared.Repite(" ", 45);
						hayNEGOLIN = true;
					}
				}

				// Manufacturer level: 35 spaces, the manufacturer as four digits, then 42 spaces.
				if (!hayNEGOLIN) {
					sql = "SELECT * " + "FROM NegoLin " + "WHERE Negolin.fiNegNum = "
							+ String.format(Locale.getDefault(), "%d", piTabNego) + " AND " + "NegoLin.fiNegNiv = 7 AND "
							+ "NegoLin.fiNegFab = " + String.format(Locale.getDefault(), "%d", Fabricante);

					Resultado = ExecuteScalar(sql);

					if (Resultado > 0) {
						ClaveSubFamilia = MdShared.Repite(" ", 35);
						ClaveSubFamilia += String.format(Locale.getDefault(), "%04d", Fabricante);
						ClaveSubFamilia += MdShared.Repite(" ", 42);
						hayNEGOLIN = true;
					}

				}

				// Brand level: 38 spaces, the brand as three digits, then 39 spaces.
				if (!hayNEGOLIN) {

					sql = "SELECT * " + "FROM NegoLin " + "WHERE Negolin.fiNegNum = "
							+ String.format(Locale.getDefault(), "%d", piTabNego) + " AND " + "NegoLin.fiNegNiv = 8 AND "
							+ "NegoLin.fiNegMar = " + String.format(Locale.getDefault(), "%d", Marca);

					Resultado = ExecuteScalar(sql);

					if (Resultado > 0) {
						ClaveSubFamilia = MdShared.Repite(" ", 38);
						ClaveSubFamilia += String.format(Locale.getDefault(), "%03d", Marca);
						ClaveSubFamilia += MdShared.Repite(" ", 39);
						hayNEGOLIN = true;
					}
				}

				// If no level matched, the result is false and the exception check is skipped.
				sw2 = hayNEGOLIN;

				// Tiene Excepciones?
				if (sw2) {
					// The exception key is "A" followed by the first 79 characters of the level
					// key, checked together with the padded code and the presentation as four
					// digits.
					sql = "SELECT * " + "FROM NegoExc " + "WHERE NegoExc.fcNegExcClave = 'A"
							+ ClaveSubFamilia.substring(0, 0 + 79) + "' AND " + "NegoExc.fcNegExcCodigo = '"
							+ MdShared.LPAD(Codigo, 15) + "' AND " + "NegoExc.fiNegExcDE = "
							+ String.format(Locale.getDefault(), "%04d", Presentacion);

					if (ExecuteScalar(sql) > 0) {

						sw2 = false;

					}
				}

			} catch (Exception e) {
				Toast.makeText(this, "SiNegociado() " + e.getMessage(), Toast.LENGTH_LONG).show();
				return false;
			}

			return sw2;

		} else {
			return false;
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// INICIO DIALOGO
	public void DialogoCan(float cant, final int posi) {

		// Builds a modal quantity dialog without a title bar. The field shows the current quantity
		// with zero decimals.
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_cantidad);

		TextView titulo = (TextView) customDialog.findViewById(R.id.tvTitu);
		TextView titu2 = (TextView) customDialog.findViewById(R.id.tvTitu2);
		etCan = (EditText) customDialog.findViewById(R.id.editText1);

		titulo.setText("");
		titu2.setText("Cantidad");
		etCan.setText(MdShared.fFormataVer(cant, 0));
		Button dialogButton1 = (Button) customDialog.findViewById(R.id.btNo);
		dialogButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling leaves the item's quantity unchanged.
				pdCantSelec = 0;
				customDialog.dismiss();
			}
		});

		Button dialogButton2 = (Button) customDialog.findViewById(R.id.btSi);
		dialogButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or non-numeric entry is ignored and keeps the dialog open. A value below
				// the mandatory quantity shows a warning and keeps the dialog open.
				float valor;
				try {
					valor = Float.parseFloat(etCan.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				if (valor < adapAgPromSelec.getCanObli(posi)) {
					Aviso("CANTIDAD OBLIGATORIA",
							"LA CANTIDAD OBLIGATORIA DE ESTA REFERENCIA ES: " + adapAgPromSelec.getCanObli(posi));
				} else {
					adapAgPromSelec.setCan(posi, valor);
					adapAgProm.notifyDataSetChanged();
					customDialog.dismiss();
					CalculoResto();
				}
			}
		});
		customDialog.show();

	}

	/**
	 * Returns a display label for a unit kind: 3 storage, 4 base, 5 logistic, 6 commercial, 7
	 * consumption, 8 measure. Any other value returns an empty string.
	 */
	private String NombreAgru(int tipo) {

		String res = "";
		String sql;

		// Each grouping kind starts from a fixed abbreviation. It uses the article's grouping code
		// if it is non-zero, otherwise the general one, and replaces the label with the name found
		// in Agrupaciones. If both codes are 0, or no name is found, the abbreviation stays.
		if (tipo == 3) {
			res = "Und.Alm";
			if (oArt.getAgAlm() != 0 || oGeneral.getAgAlm() != 0) {
				int agrupa = 0;

				if (oArt.getAgAlm() != 0)
					agrupa = oArt.getAgAlm();
				else
					agrupa = oGeneral.getAgAlm();

				sql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + agrupa;

				Cursor cursor = db.rawQuery(sql, null);

				// If several rows match, the last one's name is used.
				if (cursor.moveToFirst()) {
					do {
						res = cursor.getString(0);
					} while (cursor.moveToNext());
				}
				cursor.close();

			}
		}

		if (tipo == 4) {
			res = "Und.Bas";
			if (oArt.getAgBas() != 0 || oGeneral.getAgBas() != 0) {
				int agrupa = 0;

				if (oArt.getAgBas() != 0)
					agrupa = oArt.getAgBas();
				else
					agrupa = oGeneral.getAgBas();

				sql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + agrupa;

				Cursor cursor = db.rawQuery(sql, null);

				if (cursor.moveToFirst()) {
					do {
						res = cursor.getString(0);
					} while (cursor.moveToNext());
				}
				cursor.close();

			}
		}

		if (tipo == 5) {
			res = "Und.Log";
			if (oArt.getAgLog() != 0 || oGeneral.getAgLog() != 0) {
				int agrupa = 0;

				if (oArt.getAgLog() != 0)
					agrupa = oArt.getAgLog();
				else
					agrupa = oGeneral.getAgLog();

				sql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + agrupa;

				Cursor cursor = db.rawQuery(sql, null);

				if (cursor.moveToFirst()) {
					do {
						res = cursor.getString(0);
					} while (cursor.moveToNext());
				}
				cursor.close();

			}
		}

		if (tipo == 6) {
			res = "Und.Com";
			if (oArt.getAgCom() != 0 || oGeneral.getAgCom() != 0) {
				int agrupa = 0;

				if (oArt.getAgCom() != 0)
					agrupa = oArt.getAgCom();
				else
					agrupa = oGeneral.getAgCom();

				sql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + agrupa;

				Cursor cursor = db.rawQuery(sql, null);

				if (cursor.moveToFirst()) {
					do {
						res = cursor.getString(0);
					} while (cursor.moveToNext());
				}
				cursor.close();

			}
		}

		if (tipo == 7) {
			res = "Und.Csm";
			if (oArt.getAgCsm() != 0 || oGeneral.getAgCsm() != 0) {
				int agrupa = 0;

				if (oArt.getAgCsm() != 0)
					agrupa = oArt.getAgCsm();
				else
					agrupa = oGeneral.getAgCsm();

				sql = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + agrupa;

				Cursor cursor = db.rawQuery(sql, null);

				if (cursor.moveToFirst()) {
					do {
						res = cursor.getString(0);
					} while (cursor.moveToNext());
				}
				cursor.close();

			}
		}

		// Measure-based label: article type "2", or a size factor of exactly 1, gives the measure
		// unit name from fxLabCan; otherwise it gives "Cantidad".
		if (tipo == 8) {
			pdTamC = 0;
			fxTamC(oArt.getTipArt(), oArt.getSumTam(), oArt.getMult(), oArt.getUndCsm());
			if (oArt.getTipArt().trim().equals("2") || pdTamC == 1)
				res = fxLabCan(oArt.getMed(), false);
			else
				res = "Cantidad";

		}

		return res;
	}

	/**
	 * Computes pdTamC as the sum size divided by the multiplier. A sum size of 0 or less counts as
	 * 1, and a multiplier of 0 or article type "2" counts as 1.
	 */
	private void fxTamC(String fcArtTip, float fdArtSumTam, float fdArtMult, float fcArtUndCsm) {
		float cantsum = 0;
		cantsum = fdArtSumTam;
		if (cantsum <= 0)
			cantsum = 1;
		float mult = fdArtMult;
		if (mult == 0 || fcArtTip.trim().equals("2"))
			mult = 1;

		// For example, sum size 6 and multiplier 2 give 3. Sum size 0 and multiplier 4 give 0.25.
		// Type "2" always ends at 1.
		pdTamC = cantsum / mult;
		if (pdTamC <= 0)
			pdTamC = 1;
		if (fcArtTip.trim().equals("2"))
			pdTamC = 1;

	}

	/**
	 * Maps a numeric measure code to a unit label; bLargo selects the alternative spelling. A
	 * blank or non-numeric code, or any code outside 1–5 and 7–11 (6 included), gives "Unidades"
	 * or "Unds".
	 */
	private String fxLabCan(String pcA, boolean bLargo) {

		String res = "Unidades";
		int wnum = 0;
		if (MdShared.isNumerico(pcA, 0))
			wnum = Integer.parseInt(pcA.trim());
		switch (wnum) {

		case 1:// Kilos
			res = "Kgms";
			if (bLargo)
				res = "Kgms";
			break;

		case 2:// Litros
			res = "Litrs";
			if (bLargo)
				res = "Ltrs";

			break;
		case 3:// Metros
			res = "Metrs";
			if (bLargo)
				res = "Mtrs";

			break;
		case 4:// Metros2
			res = "Metrs2";
			if (bLargo)
				res = "Mtrs2";

			break;
		case 5:// Metros3
			res = "Metrs3";
			if (bLargo)
				res = "Mtrs3";
			break;
		case 7:// Docenas
			res = "Docenas";
			if (bLargo)
				res = "Docs";
			break;
		case 8:// Und. 100 Grms
			res = "Und.100g";
			if (bLargo)
				res = "U100g";
			break;
		case 9:// Und. 100 Ml
			res = "Und.100ml";
			if (bLargo)
				res = "U100ml";
			break;
		case 10:// lavados
			res = "Lavados";
			if (bLargo)
				res = "Lvds";
			break;
		case 11:// Toneladas
			res = "Toneladas";
			if (bLargo)
				res = "Tnms";
			break;
		default:
			res = "Unidades";
			if (bLargo)
				res = "Unds";
			break;
		}

		return res;
	}

	/**
	 * Shows the line total minus the sum of all entered quantities. For example, a total of 10
	 * with quantities 3 and 4 shows 3. With an empty list the loop never runs and 0 is shown
	 * instead of the total.
	 */
	private void CalculoResto() {

		float rest = 0;
		float can = 0;

		for (int i = 0; i < Lista_AgPromLin.size(); i++) {
			can = can + adapAgProm.getCan(i);
			rest = pdCantTOtal - can;
		}

		etResto.setText(MdShared.fFormataVer(rest, oGeneral.getDeciCan()));

	}

	/**
	 * Replaces this line's TmpAP rows with the current list. It first deletes all rows for the
	 * line and type, then inserts one row per item whose quantity is above zero, and finally
	 * closes the screen. On an exception a toast is shown and the screen stays open.
	 */
	private void ActualizaDatos() {

		try {
			String consulta = "DELETE FROM TmpAP WHERE fiTmpAPLin = " + piLin + " AND fcTmpAPTiL = ?";
			db.execSQL(consulta, new Object[] { pcTipoLinea });

			// Recorrido a la lista de articulos
			// Los que tienen cantidad se insertan en base datos
			for (int i = 0; i < Lista_AgPromLin.size(); i++) {

				float can = 0;
				String cod = "";
				int pres = 0;
				int li = 0;
				int sLi = 0;
				String uni = "";

				can = adapAgProm.getCan(i);
				cod = MdShared.LPAD(adapAgProm.getCodigo(i), 15);
				pres = adapAgProm.getPres(i);
				li = adapAgProm.getLinea(i);
				sLi = adapAgProm.getSubLinea(i);

				// The unit code (column 8) is read again from the promotion row for the item's
				// line and sub-line. It stays empty if that row is not found.
				String select = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ? "
						+ " AND TRIM(FCAGPLSTIPOLINEA) = ?" + " AND fiAgPLsLinea = " + li
						+ " AND fiAgPLsSublinea = " + sLi;
				Cursor cursor = db.rawQuery(select, new String[] { pcAgCod.trim(), pcTipoLinea.trim() });
				if (cursor.moveToFirst()) {
					uni = cursor.getString(8).trim();
				}
				cursor.close();

				// Items with zero quantity are not written, so clearing a quantity removes it from
				// TmpAP. Each inserted row gets a new id from siguienteID.
				if (can > 0) {
					int desc = gestotTmpAP.siguienteID();
					gestotTmpAP.ActualizaTmpAP(desc, pcTipoLinea, li, sLi, cod, pres, uni, can,
							adapAgProm.getCanObli(i));
				}
			}
			// Closing the database and finishing happen only after every row is written.
			Salida();

		} catch (Exception e) {
			Toast.makeText(this, "ActualizaDatos - " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

}
