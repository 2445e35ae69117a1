/*
 * Lists the lines of one recharge, picked by the launch extras, with each quantity split into
 * whole groupings and a remainder, a price from the chosen tariff and a line amount. onCreate
 * reads the extras, opens the database, builds the managers, then loads the general settings and
 * the agent, and calls Listado only when every step succeeds and the agent number is non-zero.
 * Listado queries the articles joined with the recharge lines, turns each row into a TmpINV for
 * LinInvAdapter, and adds up the total that is shown when the Camp flags ask for amounts. Aviso
 * shows blocking alerts and closes the screen when no database was opened.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LinInvAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTrasLinTRZ;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpINV;

public class FrmListaRecarga extends Activity {
	/**
	 * Rows built by Listado; it is cleared before each fill so a refill does not duplicate lines.
	 */
	private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();

	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	private ListView lv;
	
	private TextView tvTitu, tvTotal;
	private Button btnSalir;

	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorTrasLinTRZ gestorTRASLINTRZ;

	private int piRecarga, piDeciCan, piDeciPre, piAge;
	
	/**
	 * pcIAgr and pcIImp are single-character flags cut from pcCampos: "1" enables the grouping
	 * breakdown and the displayed total respectively.
	 */
	private String pcOrd, pcVal, pcAgru, pcVerTRZ, pcCampos, pcIAgr, pcIImp, pcTipoTRZ;
	/**
	 * pdTOTAL sums the rounded line amounts across Listado and is the only one of these two that
	 * is displayed.
	 */
	private float pdTOTAL, pdTOTLI;
	
	private General oGeneral = null;
	private Agente oAgente = null;
	private TmpINV oTmpINV = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_listareca);

		Bundle recogerDatos = getIntent().getExtras();
		piRecarga = recogerDatos.getInt("Recarga");
		pcOrd = recogerDatos.getString("Ord");
		pcVal = recogerDatos.getString("Val");
		pcAgru = recogerDatos.getString("Agru");
		pcVerTRZ = recogerDatos.getString("TRZ");
		pcCampos = recogerDatos.getString("Camp");
		// Camp must hold at least seven characters, otherwise substring throws before the screen
		// is built.
		pcIAgr = pcCampos.substring(3,4);
		pcIImp = pcCampos.substring(6,7);

		tvTitu = (TextView) findViewById(R.id.tvTitulo);
		if (pcVerTRZ.trim().equals("1")) {
			// %03d pads the number to three digits, so recharge 7 reads "Recarga (007)".
			tvTitu.setText("Recarga (" + String.format(Locale.getDefault(), "%03d", piRecarga) + ") (Desglose lotes)");
		} else {
			tvTitu.setText("Recarga (" + String.format(Locale.getDefault(), "%03d", piRecarga) + ")");	
		}
		
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		// Hidden until Listado decides, from pcIImp, whether a total is shown.
		tvTotal.setVisibility(View.GONE);
		
		lv = (ListView) findViewById(R.id.listView1);
		
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (AbrirBD()) {
			CargaGestores();
			if (CargaGenerales()) {
				piDeciCan = oGeneral.getDeciCan();
				piDeciPre = oGeneral.getDeciPre();
				// The 13th character of getFun is the traceability type; a "0" later skips the
				// per-line lot lookup.
				pcTipoTRZ = oGeneral.getFun().substring(12,13);
				// The agent number is stored in piAge inside the test; an agent of 0 skips the
				// listing without any alert.
				if ((piAge = oGeneral.getAge()) != 0 && CargaAgente()) {
					Listado();
				}
			} else {
				Aviso("Inicio listado recarga", "Error generales");
			}
		} else {
			Aviso("No existe Base de Datos","");
		}

	}

	private void Listado() {
		String lcCampos = "", zcUnMed;
		int zi = 0;
		float zn, zn2; // Multiplo
		float ldUnidad = 0; // Unidades Comercial
		float ldUnidad2 = 0; // Unidades Logistica
		float ldUnidad3 = 0; // Unidades Almacenaje
		float ldUniCsm = 0; // Unidades de la linea
		float ldCant = 0, ldCant2 = 0, ldPres = 0; // Cantidad, agrupaciones y resto
		boolean zl;
		float lnPrecio = 0;
		float lnImpo = 0;
		int lnDeci = 0;

		// Ord picks the sort: "2" by name (short name if the agent prefers it), "3" by family and
		// subfamily, "4" by line number, "5" by group, anything else by code and presentation.
		if (pcOrd.trim().equals("2")) {
			if (oAgente.getNomArt().trim().equals("1")) {
				lcCampos = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
			} else {
				lcCampos = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
			}
		} else if (pcOrd.trim().equals("3")) {
			lcCampos = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
		} else if (pcOrd.trim().equals("4")) {
			lcCampos = "B.fiTralLin";
		} else if (pcOrd.trim().equals("5")) {
			lcCampos = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
		} else {
			lcCampos = "A.fcArtCodigo, A.fiArtPrese";
		}
		Cursor c = null;
		try {
			// Column indexes read below follow this SELECT order. The left join keeps lines that
			// have no default image.
			String sql = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, " // a,b,c,d,e
					+ "B.fcTralArti, B.fiTralPress,B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, " // f,g,h,i,j
					+ "B.fdTralUnd,"              // k
					+ "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," // l,m,n,o,p
					+ "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, " // q,r,s,t,u
					+ "A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, "   // v,w,x,y,z
					+ "A.fdArtTar5, A.fdArtTar6, C.fcArtImgFich as Img " // a2,b2,c2
					+ "FROM (Articulos as A INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) "
							+ "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "
							+ "WHERE fiTralNum = " + piRecarga + " " + "ORDER BY " + lcCampos;

			c = db.rawQuery(sql, null);
			Lista_inv.clear();
			if (c.moveToFirst()) {
				do {
					zcUnMed = c.getString(21); // Tipo de articulo
					zn = c.getFloat(11); // Multiplo
					ldUnidad = c.getFloat(13); // Unidades Comercial
					ldUnidad2 = c.getFloat(14); // Unidades Logistica
					ldUnidad3 = c.getFloat(15); // Unidades Almacenaje
					ldCant = c.getFloat(9); // Cantidad
					ldUniCsm = c.getFloat(10); // Unidades de la linea
					String lcCod_art = c.getString(5);
					int lnPres = c.getInt(6);
					String lcResu = c.getString(1);
					String lcNombre = c.getString(0);

					// A zero multiple, or article type "2", counts as 1; type "2" articles never
					// get a grouping breakdown.
					if (zn == 0 || zcUnMed.trim().equals("2")) {zn = 1;};
					zn2 = zn;
					zl = false;
					if (!zcUnMed.trim().equals("2")) {
						// The group size is the multiple times the units of each level up to the
						// chosen one. With multiple 1, commercial 6, logistic 4 and Agru
						// "Logistica", zn2 is 24, so a quantity of 50 gives 2 groups and a rest of
						// 2. An unrecognised Agru leaves zn2 at 0 and no breakdown.
						if (pcIAgr.trim().equals("1")) {
							zn2 = 0;
							if (pcAgru.trim().equals("Consumo")) {zn2 = zn;}
							if (pcAgru.trim().equals("Comercial")) {zn2 = zn * ldUnidad;}
							if (pcAgru.trim().equals("Logistica")) {zn2 = zn * ldUnidad * ldUnidad2;}
							if (pcAgru.trim().equals("Almacenaje")) {zn2 = zn * ldUnidad * ldUnidad2 * ldUnidad3;}
		
							if (zn2 == 0) {
								ldCant2 = 0;
								ldPres = 0;
							} else {
								zl = false;
								// A negative quantity is worked on as positive, then all three
								// signs are restored, so -50 gives -2 groups and a rest of -2; zl
								// also flags the line as negative for the adapter.
								if (ldCant < 0) {ldCant *= -1;zl=true;}
								ldCant2 = Trunca(0,ldCant/zn2);
								ldPres = ldCant % zn2;
								if (zl) {
									ldCant *= -1;
									ldCant2 *= -1;
									ldPres *= -1;
								}
							}
						} else {
							ldCant2 = 0;
							ldPres = 0;
						}
					} else {
						ldCant2 = 0;
						ldPres = 0;
					}
					
					lnPrecio = 0;
					// Only "Tarifa-1" to "Tarifa-6" pick a price from columns 22 to 27; any other
					// value leaves the price at 0.
					if (pcVal.trim().equals("Tarifa-1")) {lnPrecio = c.getFloat(22);}
					if (pcVal.trim().equals("Tarifa-2")) {lnPrecio = c.getFloat(23);}
					if (pcVal.trim().equals("Tarifa-3")) {lnPrecio = c.getFloat(24);}
					if (pcVal.trim().equals("Tarifa-4")) {lnPrecio = c.getFloat(25);}
					if (pcVal.trim().equals("Tarifa-5")) {lnPrecio = c.getFloat(26);}
					if (pcVal.trim().equals("Tarifa-6")) {lnPrecio = c.getFloat(27);}
					
					lnDeci = piDeciPre;
					
					// The amount uses the signed quantity and is rounded to two decimals before it
					// is added to the total.
					lnImpo = MdShared.Redondea((ldCant * lnPrecio), 2);
					pdTOTAL = pdTOTAL + lnImpo;
					pdTOTLI = pdTOTLI + 1;
					String pcHayTRZ = "0";
					// Lots are looked up only when the lot breakdown was requested and the
					// traceability type is not "0"; the lookup is keyed by recharge and line
					// number from column 4.
					if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
						if (gestorTRASLINTRZ.HayTRZ(piRecarga, c.getInt(4))) {
							pcHayTRZ = "1";	
						};
					}
					String pcPCan = MdShared.fFormataVer(ldCant, piDeciCan); // Cantidad
					String pcPCan1 = MdShared.fFormataVer(ldUniCsm, 0); // Unidades de la linea
					String pcPCan2 = MdShared.fFormataVer(ldCant2, 0); // Cantidad2(Agrupaciones)
					// With no whole group, the remainder is zeroed both for display and for the
					// value passed to TmpINV.
					if (ldCant2 == 0) {ldPres = 0;};
					String pcPCan3 = MdShared.fFormataVer(ldPres, piDeciCan); // Cantidad3(Resto)
					String lcPrecio = MdShared.fFormataVer(lnPrecio, lnDeci); // Precio
					String lcImpo = MdShared.fFormataVer(lnImpo, 2); // Importe
					// When the agent prefers short names, a non-blank short name replaces the
					// description.
					if (oAgente.getNomArt().trim().equals("1")) {
						if (!lcResu.trim().equals("")) {
							lcNombre = lcResu;
						}
					}
					
					String lcNeg = "0";
					if (zl) {lcNeg = "1";};
					
					oTmpINV = new TmpINV(lcCod_art, lnPres, lcNombre, lcResu, pcPCan, pcPCan1, pcPCan2,
							pcPCan3, lcPrecio, lcImpo, pcHayTRZ, pcCampos, zcUnMed,lcNeg,ldPres,(int)ldCant2,
							piDeciCan,pcAgru,piRecarga,c.getInt(4));
					
					zi=zi+1;
					
					Lista_inv.add(oTmpINV);
				} while (c.moveToNext());
			}

			// Closed here on success; the catch below closes it when a step fails midway.
			c.close();
			lv.setTextFilterEnabled(true);
			LinInvAdapter adapter = new LinInvAdapter(this, Lista_inv);
			lv.setAdapter(adapter);

			// zi counts the rows read, so an empty result raises an alert after the empty adapter
			// is set.
			if (zi==0) {
				Aviso("Listado recarga","No existen datos en las acotaciones");
			};
			
			if (pcIImp.trim().equals("1")) {
				tvTotal.setVisibility(View.VISIBLE);
				tvTotal.setText("Total recarga " + MdShared.fFormataVer(pdTOTAL,2));
			}
		} catch (Exception e) {
			// Any failure is only shown as a toast; the list keeps whatever adapter it had.
			if (c != null && !c.isClosed()) {
				c.close();
			}
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onDestroy() {
		// Releases the helper that holds the database opened in AbrirBD.
		if (myBDAdapter != null) {
			myBDAdapter.close();
		}
		super.onDestroy();
	}

	/**
	 * A failure shows a toast and returns false, so onCreate reports that no database exists.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * onCreate ignores this result, so a failure here shows up later when the managers are used.
	 */
	private boolean CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorTRASLINTRZ = new GestorTrasLinTRZ(db);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A null record counts as failure, the same as an exception.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	private boolean CargaAgente() {
		try {
			// Reads the agent named in the general settings, the same number onCreate stored in
			// piAge.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A blank title falls back to a fixed one. The dialog cannot be cancelled, so the user must
	 * press Aceptar, which closes the activity only when no database was opened.
	 */
	public void Aviso(String titulo, String mensaje) {
		AlertDialog.Builder ald = new AlertDialog.Builder(this);
		if (titulo.trim().equals("")) {
			ald.setTitle("Teradroid (Examplesoft)");
		} else {
			ald.setTitle(titulo);
		}
		ald.setMessage(mensaje);
		ald.setCancelable(false);
		ald.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
						if (db == null) finish();
					}
				});
		ald.create().show();
	}

	/**
	 * Truncates toward zero to pnDeci decimals by scaling, casting to int and scaling back:
	 * Trunca(2, 3.149f) gives 314 / 100 = 3.14. With 0 decimals it just casts, so 2.08 gives 2.
	 */
	public float Trunca(int pnDeci, float pnValor) {
		if (pnDeci == 0) {
			return (int) pnValor;
		}
		int lnQuita = 1;
		for (int i = 0; i < pnDeci; i++) {
			lnQuita = lnQuita * 10;
		}
		float lnAux = lnQuita;
		lnAux = (int) (pnValor * lnAux); // Trunco
		lnAux = lnAux / lnQuita; // Restauro los decimales
		return lnAux;
	}
	
}
