/*
 * Android screen that lists suggested articles for a customer's current order and returns the one
 * the user confirms. onCreate reads the order and customer keys from the launching intent and
 * opens the database. Sugeridos then finds the customer's suggestion table, loads its lines, drops
 * articles the negotiation table does not allow (SiNegociado) or that are already on the order,
 * and binds the rest to a SugeAdapter. A long press stores the row in fields and DialogPegar asks
 * for confirmation; the OK and exit buttons instead return result code 8 with no article. The
 * database is opened once and closed in onDestroy.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.SugeAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;
import quaritix.beans.Sugeridos;

public class FrmSugeridos extends Activity {
	private GestorBD myBDAdapter;
	/**
	 * These order key parts are static, so all instances share them and each onCreate overwrites
	 * them with the latest intent's values.
	 */
	private static int piEjer;
	private static int piCentro;
	private static String pcEmisor;
	private static float pdNumero;
	private static String pcPedido;
	private static String pcSerie;
	/**
	 * The customer code and piDE together select the CLIENTES row that holds the suggestion table
	 * number.
	 */
	private String pcCli;
	private int piDE;
	private String pcNomF;
	/**
	 * Negotiation table number; 0 turns off negotiation filtering in Sugeridos.
	 */
	private int piTabNego;
	/**
	 * When true, the OK and exit buttons return CONTINUA or FIN instead of an empty code.
	 */
	private boolean plFinalizando;
	private SQLiteDatabase db;
	private String cQuery;
	private TextView tv2;
	/**
	 * pcDes, pcArt and piPress are set by the long-press listener and read later by the Yes button
	 * in DialogPegar.
	 */
	private String pcDes;
	private String pcArt;
	private int piPress;
	private Dialog customDialog = null;
	private ListView lvSug;
	private Sugeridos oSugeridos;
	/**
	 * Cleared at the start of each Sugeridos run before rows are added.
	 */
	private ArrayList<Sugeridos> Lista_suge = new ArrayList<Sugeridos>();
	private Button btnOk;
	private Button btnSalir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_sugeridos);
		tv2 = (TextView) findViewById(R.id.textView27);
		lvSug = (ListView) findViewById(R.id.listView1);
		btnOk = (Button) findViewById(R.id.btnOK);
		// Returns result code 8 with prese 0 and an empty description, so the caller can tell it
		// apart from an article chosen with RESULT_OK.
		btnOk.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (plFinalizando) {
					Intent data = new Intent();
					data.putExtra("codigo", "CONTINUA");
					data.putExtra("prese", 0);
					data.putExtra("descripcion", "");
					setResult(8, data);
					finish();
				} else {
					Intent data = new Intent();
					data.putExtra("codigo", "");
					data.putExtra("prese", 0);
					data.putExtra("descripcion", "");
					setResult(8, data);
					finish();
				}
			}
		});
		btnSalir = (Button) findViewById(R.id.btnSalir);
		// Same shape as the OK result, but a finishing order gets FIN rather than CONTINUA.
		btnSalir.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (plFinalizando) {
					Intent data = new Intent();
					data.putExtra("codigo", "FIN");
					data.putExtra("prese", 0);
					data.putExtra("descripcion", "");
					setResult(8, data);
					finish();
				} else {
					Intent data = new Intent();
					data.putExtra("codigo", "");
					data.putExtra("prese", 0);
					data.putExtra("descripcion", "");
					setResult(8, data);
					finish();
				}
			}
		});

		// The launching intent must carry these extras; getExtras returns null when there are
		// none.
		Bundle bundle = getIntent().getExtras();
		pcPedido =bundle.getString("Pedido");
		piEjer = bundle.getInt("Ejercicio");
		pcSerie = bundle.getString("Serie");
		piCentro = bundle.getInt("Centro");
		pcEmisor = bundle.getString("Terminal");
		// The order number is a float and is later formatted with %f to match PedidosLin.fdNum.
		pdNumero= bundle.getFloat("Numero");
		pcCli= bundle.getString("Cliente");
		piDE= bundle.getInt("DE");
		pcNomF= bundle.getString("NomF");
		piTabNego= bundle.getInt("Nego");
		plFinalizando= bundle.getBoolean("Finalizando");
		tv2.setText(pcNomF);
		Eventos();
		OcultaTeclado();

		// If the database cannot be opened, the screen closes without setting a result.
		if  (AbrirBD()) {
			Sugeridos();
		}
		else{
			Toast.makeText(this, "No existe Base de Datos", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (db != null)
			db.close();
		super.onDestroy();
	}

	private void Eventos() {
		// Reads the row's values through SugeAdapter's getters by position; returning true
		// consumes the long press.
		lvSug.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				SugeAdapter Data = (SugeAdapter)parent.getAdapter();
				pcArt= Data.getArt(position);
				piPress= Data.getPress(position);
				pcDes= Data.getDescripcion(position);
				DialogPegar();
				return true;
			}
		});
	}

	/**
	 * An exception thrown before setAdapter is swallowed and leaves the list view without data or
	 * a message.
	 */
	private void Sugeridos() {
		try {

			int liSugNum;

			// If several rows match, the last one read wins; no row leaves liSugNum at 0.
			this.cQuery = "Select fiCliTabSuge From CLIENTES where fcCliCod = '" + EscapaSQL(pcCli) + "' and fiCliDE = " + piDE;
			Cursor cursor = db.rawQuery(this.cQuery, null);
			liSugNum=0;
			if (cursor.moveToFirst()) {
				do {
					liSugNum=cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			Lista_suge.clear();

			// A suggestion table number of 0 means the customer has none, and no adapter is bound.
			if (liSugNum != 0 ) {
				// The inner join keeps only suggestion lines whose article and presentation exist
				// in Articulos. The left join adds the image flagged as default, so Img is null
				// when there is none.
				this.cQuery = "SELECT A.fcArtDes as Des, A.fcArtRes as Res, B.fcSugArt as Art, B.fiSugPres as Pre, C.fcArtImgFich as Img" +
						" FROM (Articulos as A INNER JOIN Sugelin as B On A.fcArtCodigo = B.fcSugArt AND A.fiArtPrese = B.fiSugPres)" +
						" LEFT OUTER JOIN ARTIMG AS C ON B.fcSugArt = C.fcArtImgCod AND B.fiSugPres = C.fiArtImgPrese AND C.fcArtImgPredet=1" +
						" WHERE B.fiSugNum = " + String.format(Locale.getDefault(),"%d", liSugNum);
				Cursor cursorLin = this.db.rawQuery(this.cQuery, null);
				if (cursorLin.moveToFirst()) {
					do {
						String lcDes =cursorLin.getString(0);
						String lcRes =cursorLin.getString(1);
						String lcArt =cursorLin.getString(2);
						int lcPres =cursorLin.getInt(3);
						String lcImg = cursorLin.getString(4);

						// Sin tabla de negociación se admiten todos; con ella, sólo los negociados
						boolean llNegociado = (piTabNego == 0) || SiNegociado(lcArt, String.format(Locale.getDefault(),"%03d", lcPres));

						// Se omiten los artículos que ya están en las líneas del pedido
						if (llNegociado && ExecuteScalar(this.cQuery = "SELECT fiLinea FROM PedidosLin WHERE PedidosLin.fcPed = '" + EscapaSQL(pcPedido) + "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d",piEjer) +
								" AND PedidosLin.fcSer = '" + EscapaSQL(pcSerie) + "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piCentro) +
								" AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcEmisor)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f",pdNumero).replace(",",".")+
								" AND PedidosLin.fcArticulo = '" + EscapaSQL(lcArt) + "' AND PedidosLin.fiPress = " + String.format(Locale.getDefault(), "%d",lcPres) + " AND PedidosLin.fcTeleventa = '0'") <= 0) {
							// Reached when ExecuteScalar counts 0 matching order lines, or returns
							// -1 because stepping the cursor failed. In the order-line query the
							// year is padded to four digits and the terminal to two. The number
							// uses %f with a comma turned into a dot, so a comma-decimal locale
							// still gives a numeric literal, e.g. 12.5 gives 12.500000. Only lines
							// with fcTeleventa '0' count as already present.
							oSugeridos = new Sugeridos(lcArt, lcPres, lcDes, lcRes, lcImg);
							Lista_suge.add(oSugeridos);
						}
					} while (cursorLin.moveToNext());
				}
				cursorLin.close();

				// Enables the list view's type-to-filter behaviour.
				lvSug.setTextFilterEnabled(true);

				SugeAdapter adapter = new SugeAdapter(this, Lista_suge);
				lvSug.setAdapter(adapter);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * First loads the article's classification codes; with no Articulos row the result is false.
	 * It then tests negotiation levels 1 to 8 in order. The first level with a NegoLin line wins
	 * and builds an 80-character key of spaces holding that level's codes at its own offset. For
	 * example, level 2 with division 7 gives 19 spaces, 007, then 58 spaces. Finally a NegoExc row
	 * for "A" plus the first 79 characters of that key, the article and the presentation turns the
	 * result back to false. Errors show a Toast and return false.
	 */
	@SuppressWarnings({ "unused", "static-access" })
	private boolean SiNegociado(String pcArt, String pcPress) {
		// Comprueba si el artículo-presentación está en la tabla de negociación (niveles 1 a 8)
		// y no figura en el fichero de excepciones

		int lInDiv = 0;
		int lInFam = 0;
		int lInSub = 0;
		int lInGru = 0;
		int lInFab = 0;
		int lInMar = 0;
		int lInSecc = 0;
		int lInPres = 0;

		boolean llEncontrado = false;

		try {
			// The presentation arrives as text such as 005, which parses to 5 and is later printed
			// as 0005.
			lInPres = StringToInteger(pcPress);
			String lcSQL = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc" +
					" FROM Articulos WHERE Articulos.fcArtCodigo = '" + EscapaSQL(MdShared.LPAD(pcArt,15)) + "' AND Articulos.fiArtPrese = " +pcPress;

			Cursor cursor = this.db.rawQuery(lcSQL, null);
			// If several rows match, the codes of the last row are kept.
			if (cursor.moveToFirst()) {
				do {
					lInDiv = (cursor.getInt(2));
					lInFam = (cursor.getInt(0));
					lInSub = (cursor.getInt(1));
					lInGru = (cursor.getInt(3));
					lInMar = (cursor.getInt(5));
					lInFab = (cursor.getInt(4));
					lInSecc = (cursor.getInt(6));
				} while (cursor.moveToNext());
				llEncontrado = true;
			}

			cursor.close();

		}
		catch(Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			llEncontrado = false;
		}

		if (llEncontrado) {
			try {
				String lcSQL = MdShared.Repite(" ", 80);
				llEncontrado = false;
				// This loop never repeats; it exists so each level can break out as soon as it
				// matches.
				while (llEncontrado == false) {
					if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + EscapaSQL(MdShared.LPAD(pcArt,15)) + "' AND NegoLin.fiNegPres = " + pcPress) > 0) {
						// NIVEL 1
						lcSQL = MdShared.LPAD(pcArt,15) + String.format(Locale.getDefault(), "%04d", lInPres) + MdShared.Repite(" ",61);
						llEncontrado = true;
						break;
					}

					// A level 1 line stored with presentation 1000 also matches the article, and
					// the key then carries 1000 in place of the article's own presentation.
					if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + EscapaSQL(MdShared.LPAD(pcArt,15)) + "' AND NegoLin.fiNegPres = 1000") > 0) {
						// NIVEL 1
						lcSQL = MdShared.LPAD(pcArt,15) + "1000" + MdShared.Repite(" ",61);
						llEncontrado = true;
						break;
					}

					if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " + String.format(Locale.getDefault(), "%d", lInDiv)) > 0) {
						// NIVEL 2
						lcSQL = MdShared.Repite(" ",19) + String.format(Locale.getDefault(), "%03d", lInDiv) + MdShared.Repite(" ",58);
						llEncontrado = true;
						break;
					}

					if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) +" AND NegoLin.fiNegNiv = 3 " +
							"AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", lInFam) + " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(), "%d", lInSub)) > 0) {
						// NIVEL 3
						lcSQL = MdShared.Repite(" ",22) + String.format(Locale.getDefault(), "%04d", lInFam) + String.format(Locale.getDefault(), "%03d", lInSub) + MdShared.Repite(" ",51);
						llEncontrado = true;
						break;
					}

					if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", lInFam) ) > 0) {
						// NIVEL 4
						lcSQL = MdShared.Repite(" ",22) + String.format(Locale.getDefault(), "%04d", lInFam) + MdShared.Repite(" ",54);
						llEncontrado = true;
						break;
					}

					if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(), "%d", lInGru) ) > 0) {
						// NIVEL 5
						lcSQL = MdShared.Repite(" ",29) + String.format(Locale.getDefault(), "%03d", lInGru) + MdShared.Repite(" ",48);
						llEncontrado = true;
						break;
					}

					if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(), "%d", lInSecc) ) > 0) {
						// NIVEL 6
						lcSQL = MdShared.Repite(" ",32) + String.format(Locale.getDefault(), "%03d", lInSecc) + MdShared.Repite(" ",45);
						llEncontrado = true;
						break;
					}

					if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(), "%d", lInFab) ) > 0) {
						// NIVEL 7
						lcSQL = MdShared.Repite(" ",35) + String.format(Locale.getDefault(), "%04d", lInFab) + MdShared.Repite(" ",42);
						llEncontrado = true;
						break;
					}

					if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(), "%d", lInMar) ) > 0) {
						// NIVEL 8
						lcSQL = MdShared.Repite(" ",38) + String.format(Locale.getDefault(), "%03d", lInMar) + MdShared.Repite(" ",39);
						llEncontrado = true;
						break;
					}

					break;

				}

				// The exception check runs only when some level matched, so an article that
				// matches no level is rejected without consulting NegoExc.
				if (llEncontrado) {
					// Comprobamos si está en el fichero de excepciones
					if (ExecuteScalar("SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = '" + "A" + EscapaSQL(lcSQL.substring(0, 79)) +
							"' AND NegoExc.fcNegExcCodigo = '" + EscapaSQL(MdShared.LPAD(pcArt,15)) + "' AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(), "%04d", lInPres) ) > 0) {
						llEncontrado = false;
					}
				}
			}
			catch(Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				llEncontrado = false;
			}
		}

		return llEncontrado;
	}

	/**
	 * Sets the window to keep the soft keyboard hidden, and also hides it from the focused view
	 * when one exists. At onCreate there may be no focus yet, so only the window mode applies.
	 */
	public void OcultaTeclado(){
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus=getCurrentFocus();
		if (focus!=null)
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * Any exception while creating GestorBD or getting the writable database is shown as a Toast
	 * and reported as false.
	 */
	public boolean AbrirBD() {
		try
		{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		}
		catch(Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Reuses the dialogo_anularlin layout with its texts replaced. The dialog is not cancelable,
	 * so only No or Yes closes it.
	 */
	public void DialogPegar() {
		customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_anularlin);
		TextView txt4 = (TextView) customDialog.findViewById(R.id.textView6);
		TextView tt1 = (TextView) customDialog.findViewById(R.id.tv1);
		tt1.setText(pcDes);
		txt4.setText("¿Incorporamos a documento?");

		Button bt2 = (Button) customDialog.findViewById(R.id.btNo);
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { customDialog.dismiss();}
		});

		Button bt3 = (Button) customDialog.findViewById(R.id.btSi);
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the article, presentation and description chosen by the last long press
				// with RESULT_OK. The dialog is dismissed after finish is called.
				Intent data = new Intent();
				data.putExtra("codigo", pcArt);
				data.putExtra("prese", piPress);
				data.putExtra("descripcion", pcDes);
				setResult(RESULT_OK, data);
				finish();
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	/**
	 * Trims the text and turns commas into dots, so " 12 " gives 12, while "1,5" becomes "1.5",
	 * which parseInt rejects and yields 0. A null argument throws NullPointerException, which is
	 * not caught here.
	 */
	private int StringToInteger(String cString){
		try{return Integer.parseInt(cString.trim().replace(",","."));
		}
		catch(NumberFormatException n)
		{return 0;}
	}

	// Duplica las comillas simples para poder incluir el texto en un literal SQL
	private static String EscapaSQL(String cTexto){
		// String.valueOf turns a null argument into the text null instead of throwing; e.g. ab'c
		// becomes ab''c.
		return String.valueOf(cTexto).replace("'", "''");
	}

	/**
	 * Counts result rows by stepping the cursor instead of reading a value, so callers compare the
	 * count with 0. It returns -1 if stepping fails. An error raised by rawQuery itself happens
	 * before the try, so it reaches the caller.
	 */
	public int ExecuteScalar(String sql){
		Cursor cursor = this.db.rawQuery(sql, null);
		int n=0;
		try
		{
			if (cursor.moveToFirst()) {
				do {
					n++;
				} while (cursor.moveToNext());
			}cursor.close();
			return n;
		}
		catch (Exception e)
		{cursor.close();
			return -1;
		}
	}

}
