/*
 * Activity that lists the lines of one order, identified by the keys in the launching intent, that
 * carry an offer or promotion type, or every line except those marked fcTeleventa '1' when TOTALES
 * is set. onCreate opens the database, builds the managers on it, loads general settings, agent,
 * grouping names and customer, then CargarLineasPed reads PedidosLin joined with Articulos and the
 * default image, replacing article, presentation, description, quantity and image with any
 * TmpNewArt row for the same line and subline. A long press stores the chosen line in fields and
 * opens FrmConArtVenta. When it returns a different article or presentation, ValidaLinea writes
 * the TmpNewArt row keyed by offer type, kind and key, and the list is reloaded.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LinPedListAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorTmpNew;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.PedidosLin;
import quaritix.beans.TmpNewArt;

public class FrmLinOfe extends Activity {

	/**
	 * Together with piShEjercicio, piShCentro, pcShEmisor and pdShNumero, these identify the order
	 * whose lines are shown; all are set once in onCreate from the intent extras.
	 */
	private String pcShPedido, pcShSerie, pcCliente, pcProvNota;
	private int piShEjercicio, piShCentro, piDE;
	private float pdShNumero;
	private String pcShEmisor, pcShTipoDoc, pcCod, pcCodNew, pcDescNew, pcTipoTRZ;

	/**
	 * piPress, piLin, piSubLin, piOfeTip and piPrETip describe the line picked by the last long
	 * press and are read back by onActivityResult and ValidaLinea; the piAg fields are the default
	 * grouping codes from the general settings.
	 */
	private int piPress, piSubLin,piLin, piOfeTip, piPrETip, piPressNew, piAgAlm, piAgBas, piAgLog, piAgCom, piAgCsm;
	private float pdCanNew;
	private boolean plSimple, plTotales;
	/**
	 * piPosition and piOffset hold the scroll position captured at the long press, so a reload
	 * returns the user to the same place.
	 */
	private int piPosition, piOffset,piDeciPV, piDeciCan, piDeciDto, piDeciPre;
    private String pcOfeCla ,pcPrECla;

    private Agente oAgente;
	private General oGeneral;
	private Cliente oCliente;
	private PedidosLin oPedidosLin;
    private TmpNewArt oTmpNewArt;

	private ListView lvLinPed;

	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorCliente gestorCli;
    private GestorTmpNew gestorTmpNew;
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorArt gestorArti;
	private Button btnSalir, btnPlus, btninfo;
	private Button btDocActu;
	
	/**
	 * Cleared and refilled on every CargarLineasPed call.
	 */
	private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();

	/**
	 * Grouping names indexed by grouping code; CargaAgrupaciones allocates 100 slots, so only
	 * codes 0 to 99 fit.
	 */
	private String[] pcNomAgru;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.plSimple = false;

		setContentView(R.layout.pantalla_lineaspedido);
	    plTotales=false;

		Bundle bundle = this.getIntent().getExtras();
		pcShPedido = bundle.getString("Pedido");
		piShEjercicio = bundle.getInt("Ejercicio");
		pcShSerie = bundle.getString("Serie");
		piShCentro = bundle.getInt("Centro");
		pcShEmisor = bundle.getString("Terminal");
		pdShNumero = bundle.getFloat("Numero");
		pcShTipoDoc = bundle.getString("TipoDocu");
        pcCliente = bundle.getString("Cliente");
		piDE = bundle.getInt("DE");
        pcProvNota = bundle.getString("proveedor");
        // plTotales selects the query in CargarLineasPed, the label of btDocActu, and disables the
        // long press.
        plTotales = bundle.getBoolean("TOTALES");
		try {
			lvLinPed = (ListView) findViewById(R.id.lvlineasPed);
			btnSalir = (Button) findViewById(R.id.btnSalir);
			btDocActu = (Button)findViewById(R.id.btDocActual);
            if (plTotales) btDocActu.setText("Desglose venta final");
            else btDocActu.setText("Articulos en promocion");
            btninfo = (Button) findViewById(R.id.btninfo);
            btnPlus = (Button) findViewById(R.id.btnPlus);
			btnPlus.setVisibility(View.GONE);

		} catch (Exception e) {
			Aviso("Error cargando pantalla" + e.getMessage());
		}

		// The order matters: the managers need db, the agent code comes from the general settings,
		// and the grouping defaults and decimals read oGeneral; if a step fails an alert is shown
		// and Eventos never runs, so the buttons get no listeners.
		try {
			if (AbrirBD()) {
				cargaGestores();
				if (CargaGenerales()) {
					if (CargaAgente()) {
                        cargarNombreAgru();
						CargaAgrupaciones();
                        // The result is ignored, so oCliente may stay null; the long press checks
                        // it before reading the negotiation table.
                        CargarCliente();

						// One character at index 12 of getFun(); a shorter string throws, the
						// outer catch shows a toast and the lines are not loaded.
						pcTipoTRZ = oGeneral.getFun().substring(12, 13);

						// These decimal counts are passed into every PedidosLin built below.
						piDeciCan = oGeneral.getDeciCan();
						piDeciDto = oGeneral.getDeciDto();
						piDeciPre = oGeneral.getDeciPre();
                        piDeciPV = oGeneral.getDeciPV();

						CargarLineasPed();

						Eventos();

					} else
						Aviso("(FrmLinOfe) Error cargando Agente");
				} else
					Aviso("(FrmLinOfe) Error cargando Generales");

			} else
				Aviso("(FrmLinOfe) Error AbrirBD() ");
		} catch (Exception e) {
			Toast.makeText(FrmLinOfe.this, "(onCreate) " + e.getMessage(),
				Toast.LENGTH_SHORT).show();
		}
		// fin onCreate
	}

	@Override
	protected void onDestroy() {
		// db is still null when AbrirBD failed before getting the database.
		if (db != null) db.close();
		super.onDestroy();
	}

	private void Eventos() {
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// btDocActu and btninfo open the same FrmInfoCli screen with the customer code and DE,
		// whatever label btDocActu shows.
		btDocActu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), FrmInfoCli.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("CODIGO", pcCliente);
				mBundle.putInt("DE", piDE);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});

		btninfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), FrmInfoCli.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("CODIGO", pcCliente);
				mBundle.putInt("DE", piDE);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
	}

	private void CargarLineasPed() {
		String sql;
		try {

			// Totals mode takes every line of the order except fcTeleventa '1'; otherwise only
			// sublines (fiSubLinea not 0) with offer type 3 or 7 or promotion type 3, 7 or 12 are
			// taken.
			if (plTotales)
            {
                // The inner join drops lines whose article and presentation are not in Articulos,
                // and the left join leaves Img null when no default image exists. The getter
                // indexes below depend on this column order, e.g. 31 to 35 are grouping codes, 36
                // fcArtTrz, 37 Img. The year is padded to four digits (5 becomes "0005"), and the
                // number uses %f with comma turned to dot, so 12.0 becomes "12.000000" in any
                // locale.
                sql = 	"SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci," +
                        "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcClasesART, B.fcClaveAP, B.fdPrEExterna , B.fcPrERefeEsta, B.fiReserva " +
                        "FROM " +
                        "(Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "+
                        "WHERE B.fcPed = ? AND B.fiEje = "
                        + String.format(Locale.getDefault(), "%04d", piShEjercicio)
                        + "  AND B.fcSer = ? AND B.fiCen = "
                        + String.format(Locale.getDefault(), "%d", piShCentro)
                        + "  AND B.fiTer = "
                        + StringToInteger(pcShEmisor)
                        + "  AND B.fdNum = "
                        + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".")
                        + "  AND B.fcTeleventa <> '1' ORDER BY B.fiLinea ";

            }
            else
            {
                sql = 	"SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci," +
                        "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                        "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcClasesART,B.fcClaveAP, B.fdPrEExterna , B.fcPrERefeEsta, B.fiReserva " +
                        "FROM " +
                        "(Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) " +
                        "LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 "+
                        "WHERE B.fcPed = ? AND B.fiEje = "
                        + String.format(Locale.getDefault(), "%04d", piShEjercicio)
                        + "  AND B.fcSer = ? AND B.fiCen = "
                        + String.format(Locale.getDefault(), "%d", piShCentro)
                        + "  AND B.fiTer = "
                        + StringToInteger(pcShEmisor)
                        + "  AND B.fdNum = "
                        + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".")
                        + " AND fiSubLinea <> 0  AND (fiOfeTip =3 OR fiOfeTip = 7 OR fiPrETipo = 3 OR fiPrETipo = 7 OR fiPrETipo = 12)  "+
                        " ORDER BY B.fiLinea ";
            }
			// Only the order code and series are bound as parameters; the other keys are already
			// written into the SQL text.
			Cursor recordSet = db.rawQuery(sql, new String[] { String.valueOf(pcShPedido), String.valueOf(pcShSerie) });
			// Clearing first keeps a reload from duplicating lines.
			Lista_pedlin.clear();

				if (recordSet.moveToFirst()) {
					String pcAlm = "";
					String pcBas = "";
					String pcLog = "";
					String pcCom = "";
					String pcCsm = "";

					do {

						// Each unit label falls back from the article grouping to the general
						// default and then to the fixed text.
						pcAlm = NombreAgru(recordSet.getInt(31), piAgAlm, "Und.Alm");
						pcBas = NombreAgru(recordSet.getInt(32), piAgBas, "Und.Bas");
						pcLog = NombreAgru(recordSet.getInt(33), piAgLog, "Und.Log");
						pcCom = NombreAgru(recordSet.getInt(34), piAgCom, "Und.Com");
						pcCsm = NombreAgru(recordSet.getInt(35), piAgCsm, "Und.Csm");
						String pcLote = "0";
						// The batch lookup only runs when pcTipoTRZ is not "0" and the article
						// flag in column 36 is "1"; otherwise pcLote stays "0". One batch row
						// gives "LOTE(name)", several give "MAS" and none gives "1".
						if (!pcTipoTRZ.trim().equals("0")
								&& recordSet.getString(36).trim().equals("1")) {
							String sqlLote = "SELECT fcTRZLote ";
							sqlLote += "  FROM PedLinTRZ ";
							sqlLote += "  WHERE PedLinTRZ.fcTRZPedido = '"
									+ recordSet.getString(0)
									+ "' AND PedLinTRZ.fiTRZEje = "
									+ String.format(Locale.getDefault(), "%04d", recordSet.getInt(1));
							sqlLote += "  AND PedLinTRZ.fcTRZSerie = '"
									+ recordSet.getString(2)
									+ "' AND PedLinTRZ.fiTRZCentro = "
									+ String.format(Locale.getDefault(), "%d", recordSet.getInt(3));
							// The terminal is padded to two digits here (3 becomes "03"), while
							// the main query writes it unpadded through StringToInteger.
							sqlLote += "  AND PedLinTRZ.fiTRZTermi = "
									+ String.format(Locale.getDefault(), "%02d", recordSet.getInt(4));
							sqlLote += "  AND PedLinTRZ.fdTRZNumero = "
									+ String.format(Locale.getDefault(), "%f", recordSet.getFloat(5)).replace(",", ".");
							sqlLote += "  AND PedLinTRZ.fiTRZLin  = "
									+ String.format(Locale.getDefault(), "%d", recordSet.getInt(6));
							sqlLote += "  AND PedLinTRZ.fiTRZSub = "
									+ String.format(Locale.getDefault(), "%d", recordSet.getInt(7));

							Cursor recordLote = db.rawQuery(sqlLote, null);
							int nNumLotes = 0;
							String pcNombreLote = "";
							if (recordLote.moveToFirst()) {
								do {
									pcNombreLote = recordLote.getString(0);
									nNumLotes++;
								} while (recordLote.moveToNext());
							}
							recordLote.close();
							if (nNumLotes == 1)
								pcLote = "LOTE(" + pcNombreLote.trim() + ")";
							else if (nNumLotes != 0)
								pcLote = "MAS";
							else
								pcLote = "1";
						}
						// FIN DE LOTES
						// BUSCO SIGNO LINEA LP PERDIDA
						boolean plLP = false;
						// && binds before ||, so this reads (D and quantity > 0) or (V and
						// quantity < 0); for example a V document with quantity -2 sets plLP.
						if ((pcShTipoDoc.trim().equals("D")
								&& recordSet.getFloat(14) > 0 || (pcShTipoDoc
								.trim().equals("V") && recordSet.getFloat(14) < 0))) {
							plLP = true;
						}

                        // Defaults from the order line, replaced below when a temporary substitute
                        // exists.
                        String pcCod = recordSet.getString(8);
                        int pcPress =  recordSet.getInt(9);
                        String pcDesc =  recordSet.getString(10);
                        float pdCan = recordSet.getFloat(14);
                        String pcImg = recordSet.getString(37);
                        // The temporary row is matched on line and subline only, not on the order
                        // keys.
                        String sqlTmp = "SELECT * FROM TmpNewArt WHERE tmpNewArt.fiTmpLin = "
								+ String.format(Locale.getDefault(), "%d", recordSet.getInt(6))
								+ "  AND tmpNewArt.fiTmpSul = "
								+ String.format(Locale.getDefault(), "%d", recordSet.getInt(7));

						Cursor recorSetTmp  = db.rawQuery(sqlTmp, null);

						// With several matching rows the last one wins; its image is read again
						// for the substitute article, and a zero quantity falls back to the line's
						// own quantity.
						if (recorSetTmp.moveToFirst())
                        {
                            do {
                                pcCod = recorSetTmp.getString(5);
                                pcPress =  recorSetTmp.getInt(6);
                                pcDesc =  recorSetTmp.getString(3);
                                pdCan = recorSetTmp.getFloat(9);
                                pcImg = gestorArti.LeeIMGPredeterminada(pcCod,String.format(Locale.getDefault(), "%d", pcPress));
                                if(pdCan == 0) pdCan = recordSet.getFloat(14);
                            }while (recorSetTmp.moveToNext());
                        }

                        recorSetTmp.close();
						// pcCod, pcPress, pcDesc, pdCan and pcImg carry the substitute values when
						// a temporary row was found, and the order line values otherwise.
						oPedidosLin = new PedidosLin(recordSet.getString(0), recordSet.getInt(1), recordSet.getString(2),
                                recordSet.getInt(3), recordSet.getInt(4),recordSet.getFloat(5),
                                recordSet.getInt(6), recordSet.getInt(7),
                                pcCod,pcPress,
                                pcDesc, recordSet.getString(11),
                                recordSet.getString(12),0, pdCan,
                                recordSet.getInt(15),
                                recordSet.getFloat(16),
                                recordSet.getFloat(17),
                                recordSet.getString(18),
                                pcImg, piDeciCan,
                                piDeciPre, piDeciDto, piDeciPV,
                                recordSet.getString(19),
                                recordSet.getString(20),
                                recordSet.getInt(21),recordSet.getInt(22),recordSet.getInt(24) ,recordSet.getInt(23),"",pcLote,
                                recordSet.getFloat(26),recordSet.getFloat(27),recordSet.getFloat(28),recordSet.getFloat(29),
                                recordSet.getFloat(30),pcAlm, pcBas, pcLog, pcCom, pcCsm,plLP,recordSet.getString(38),
                                recordSet.getString(39),recordSet.getString(40),recordSet.getString(41),
                                recordSet.getString(42),recordSet.getFloat(43),  recordSet.getString(44) , recordSet.getInt(45));
                        Lista_pedlin.add(oPedidosLin);
					} while (recordSet.moveToNext());
				}
				recordSet.close();

            // setSelectionFromTop restores the position saved at the last long press; on first
            // load both values are 0.
            LinPedListAdapter adapterLinPed = new LinPedListAdapter(this,Lista_pedlin, plSimple,false);
            lvLinPed.setAdapter(adapterLinPed);
            lvLinPed.setSelectionFromTop(piPosition, piOffset);
            // The listener is registered again on every reload, replacing the previous one.
            lvLinPed.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                // In totals mode the press is consumed and nothing opens.
                if (plTotales) return true;

                piPosition = lvLinPed.getFirstVisiblePosition();
                View firstItemView = lvLinPed.getChildAt(0);
                piOffset = firstItemView != null ? firstItemView.getTop() : 0;
                LinPedListAdapter adapter = (LinPedListAdapter) parent.getAdapter();
                pcCod=adapter.getArticulo(position);
                piPress=adapter.getPress(position);
                piLin=adapter.getLinea(position);
                piSubLin=adapter.getSubLinea(position);
                piOfeTip=adapter.getOfeTip(position);
                piPrETip=adapter.getPrETip(position);
                pcOfeCla=adapter.getOfeCla(position);
                pcPrECla=adapter.getPrECla(position);
                // One character at index 34 of the agent VAR string is passed to FrmConArtVenta as
                // its offer filter.
                String pcFilterOFE = oAgente.getVAR().substring(34,35);

                // When both keys are filled, the promotion key wins because it is assigned last.
                String pcClavesNew = "";
                if(!pcOfeCla.trim().equals("")) pcClavesNew = pcOfeCla;
                if(!pcPrECla.trim().equals("")) pcClavesNew = pcPrECla;

                // Promotion type 12 only shows a message and opens nothing.
                if(piPrETip == 12 )
                    Toast.makeText(v.getContext(), "Gestionar desde oferta politica promocional", Toast.LENGTH_LONG).show();
                else {
                    Intent intent = new Intent(firstItemView.getContext(),FrmConArtVenta.class);
                    intent.putExtra("proveedor", pcProvNota);
                    intent.putExtra("agevar", oAgente.getVAR());
                    intent.putExtra("tipo",pcShTipoDoc);
                    intent.putExtra("decican",oGeneral.getDeciCan());
                    intent.putExtra("presentaciones","");
                    if (oCliente != null) intent.putExtra("Tabnego",oCliente.getTabNego());
                    intent.putExtra("LinOfe",true);
                    intent.putExtra("prETipo",piPrETip);
                    intent.putExtra("clave",pcClavesNew);
                    intent.putExtra("filtroOFE",pcFilterOFE);
                    // Request code 999 is matched in onActivityResult.
                    startActivityForResult(intent, 999);
                }

                return true;
            }
        });

			OcultaTeclado();

		} catch (Exception e) {
			Toast.makeText(FrmLinOfe.this, "(CargarLineasPed()) " + e.getMessage(),
				Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 999) {
			if (resultCode == RESULT_OK) {
				// A missing cantidad extra gives quantity 0, which ValidaLinea stores; after the
				// reload a 0 temporary quantity falls back to the line's own quantity.
				pcCodNew = data.getExtras().getString("NewCod");
				piPressNew = data.getExtras().getInt("prese");
				pcDescNew = data.getExtras().getString("descripcion");
                String pcCanNew = data.getExtras().getString("cantidad");
                if (pcCanNew != null)
                    pdCanNew = StringToFloat(pcCanNew);
                else
                    pdCanNew = 0f;

                // Nothing is written when the same article and presentation come back; pcCod is
                // the code saved at the long press.
                if(!pcCod.trim().equals(pcCodNew.trim()) || piPress != piPressNew) {
                    //grabar nueva linea temporal
                    ValidaLinea();

                    CargarLineasPed();
                }

			} else if (resultCode == RESULT_CANCELED) {
				// Cancelling clears the saved selection.
				pcCod="";
				piPress=-1;
				piLin=-1;
				piSubLin=-1;
			}
		}
	}

	/**
	 * Trims and turns comma into dot before parsing: "12" gives 12, while "1,5" becomes "1.5",
	 * fails as an integer and gives 0. A null argument throws NullPointerException, which is not
	 * caught here.
	 */
	private int StringToInteger(String pcCadena) {
		try {
            String pcClean=pcCadena.trim().replace(",",".");
			return Integer.parseInt(pcClean);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	  /**
	   * Same cleaning as StringToInteger, so "2,5" gives 2.5 and any text that is not a number
	   * gives 0.
	   */
	  private float StringToFloat(String pcCadena) {
	        try {
	        	 String pcClean=pcCadena.trim().replace(",",".");
	            return Float.parseFloat(pcClean);
	        } catch (NumberFormatException nfe) {
	            return 0.0f;
	        }
	    }

	/**
	 * On failure the message is toasted and false makes onCreate stop loading.
	 */
	public boolean AbrirBD() {
		try {
			myBDAdapter = new GestorBD(this); // crear el objeto con la base de
											// datos
			db = myBDAdapter.getWritableDatabase(); // obtener el acceso
													// ala base de datos

			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	/**
	 * A null result or any exception gives false with no message; onCreate shows the alert.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			return (oGeneral == null) ? false : true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean CargaAgente() {
		try {
			// The agent code comes from the general settings, so CargaGenerales must have
			// succeeded first.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
		} catch (Exception e) {
			Toast.makeText(FrmLinOfe.this, "CargaAgente() " + e.getMessage(),
				Toast.LENGTH_LONG).show();
			return false;
		}
		return (oAgente == null) ? false : true;
	}

    private boolean CargarCliente() {
        try {
            // The customer is looked up by code and by DE turned into text.
            oCliente = gestorCli.leeCliente(pcCliente, String.valueOf(piDE));
        } catch (Exception e) {
            Toast.makeText(FrmLinOfe.this, "CargarCliente() " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return (oCliente == null) ? false : true;
    }

	/**
	 * All managers share the one db; an exception is only toasted and onCreate carries on.
	 */
	private void cargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
            gestorCli = new GestorCliente(db);
            gestorTmpNew = new GestorTmpNew(db);
            gestorArti = new GestorArt(db);

		} catch (Exception e) {
			Toast.makeText(
				FrmLinOfe.this,
				"(CargaGestores) "+ e.getMessage() ,Toast.LENGTH_SHORT).show();

		}
	}

    /**
     * These defaults are used by NombreAgru when an article has grouping code 0.
     */
    private void cargarNombreAgru() {
        piAgAlm = oGeneral.getAgAlm();
        piAgBas = oGeneral.getAgBas();
        piAgLog = oGeneral.getAgLog();
        piAgCom = oGeneral.getAgCom();
        piAgCsm = oGeneral.getAgCsm();
    }

    /**
     * For example, with article code 0, default 4 and pcNomAgru[4] "Caja", the result is "Caja";
     * if both codes are 0, or the name is blank, null or out of the array, the fixed label pcDef
     * is returned and any exception is swallowed.
     */
    private String NombreAgru(int pnCodigo, int pnGen, String pcDef) {
        if (pnCodigo == 0)
            pnCodigo = pnGen;
        String res = pcDef;
        try {
            if (pnCodigo != 0)
                if (!pcNomAgru[pnCodigo].trim().equals(""))
                    res = pcNomAgru[pnCodigo];
        } catch (Exception e) {

        }
        return res;
    }

    private void CargaAgrupaciones() {
		try {
			String pcSql;

			// A fresh array on each call, so unused codes stay null.
			pcNomAgru = new String[100];
			pcSql = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";

			Cursor recordSet = db.rawQuery(pcSql, null);
			if (recordSet.moveToFirst()) {

				do {
					int i = recordSet.getInt(0);
					String s = recordSet.getString(1);
					// Codes of 100 or more are skipped; a negative code throws, and the empty
					// catch stops loading the remaining rows.
					if (i < 100)
						pcNomAgru[i] = s;

				} while (recordSet.moveToNext());
			}

			recordSet.close();

		} catch (Exception e) {

		}

	}

	/**
	 * Reads "simple" from the private "parametros" preferences, false by default.
	 */
	public void leerShared() {
		SharedPreferences preferencias = getSharedPreferences("parametros",
				Context.MODE_PRIVATE);
		plSimple = preferencias.getBoolean("simple", false);
	}

	/**
	 * Hides the keyboard both through the window mode and for the view that has focus, if any.
	 */
	public void OcultaTeclado() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Returns the number of rows the query yields, not a column value, or -1 if reading the cursor
	 * throws; an error in rawQuery itself is not caught here.
	 */
	public int ExecuteScalar(String psSQL) {
		boolean plLectura = false;
		Cursor recordSetS = db.rawQuery(psSQL, null);
		try {
			plLectura = recordSetS.moveToFirst();
			int res = 0;
			if (plLectura) {
				do {
					res++;
				} while (recordSetS.moveToNext());
			}
			recordSetS.close();
			return res;
		} catch (Exception e) {
			recordSetS.close();
			return -1;
		}
	}

	/**
	 * A modal alert that the back key cannot dismiss, with one button that closes it.
	 */
	public void Aviso(String Msg) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle("Teradroid (Vendisoft)");
		myAlertDialog.setMessage(Msg);
		myAlertDialog.setCancelable(false);
		myAlertDialog.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
		myAlertDialog.create().show();
	}

    /**
     * Prefixes the chosen description with the offer kind and stores the substitute article in
     * TmpNewArt.
     */
    private void ValidaLinea()
    {
        String pcDescNuevo = pcDescNew;

        String pcTipOf="";
        int pnTipOf=0;
        String pcNumOf="";

        // The promotion key overrides the offer key, as in the long press; with neither filled,
        // kind and prefix stay empty.
        if(!pcOfeCla.trim().equals("")) {pnTipOf = piOfeTip;pcTipOf = "O";pcNumOf = pcOfeCla;}
        if(!pcPrECla.trim().equals("")) {pnTipOf = piPrETip;pcTipOf = "P";pcNumOf = pcPrECla;}

        String pcOferta="";
        // Type 3 gives the OBSQ prefix and any other type PROM; for example pcPrECla filled with
        // piPrETip 7 gives kind "P", type 7 and a description beginning "(P-PROM)".
        if (pcTipOf.trim().equals("O"))
        {
            if (piOfeTip == 3) pcOferta="(A-OBSQ)";

            else pcOferta="(A-PROM)";
        }

        if (pcTipOf.trim().equals("P"))
        {
            if(piPrETip == 3) pcOferta="(P-OBSQ)";


            else pcOferta="(P-PROM)";
        }

        pcDescNuevo = pcOferta + pcDescNuevo;

        try {
            // There is one temporary row per type, kind and key: if none exists a new id is taken
            // and the row inserted, otherwise the row at the same index is rewritten. The row is
            // read again afterwards so oTmpNewArt matches what was stored.
            oTmpNewArt = gestorTmpNew.lee(pnTipOf,pcTipOf,pcNumOf);
            if(oTmpNewArt == null)
            {
                int nInd = gestorTmpNew.siguienteID();
                gestorTmpNew.GrabaTmp(nInd,pnTipOf,pcTipOf,pcDescNuevo,pcNumOf,pcCodNew,piPressNew,piLin,piSubLin,pdCanNew );
                oTmpNewArt = gestorTmpNew.lee(pnTipOf,pcTipOf,pcNumOf);
            }
            else
            {
                gestorTmpNew.ReGrabaTmp(oTmpNewArt.getiInd(),pnTipOf,pcTipOf,pcDescNuevo,pcNumOf,pcCodNew,piPressNew,piLin,piSubLin,pdCanNew );
                oTmpNewArt = gestorTmpNew.lee(pnTipOf,pcTipOf,pcNumOf);
            }
        } catch (Exception e) {
            Aviso("Error leyendo temporal" + e.getMessage());
        }
    }

}
