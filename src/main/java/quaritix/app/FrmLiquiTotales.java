/*
 * Builds an agent's settlement summary. It opens the local SQLite database, builds the data
 * managers on it, loads the general settings and the current agent, then sums the agent's document
 * totals, collections and daily incidents into float fields. Those sums are written, formatted to
 * two decimals, into the screen's text views. The steps in onCreate must run in that order,
 * because each one uses what the previous one stored (db, the managers, oGeneral, oAgente); the
 * first failure shows an alert and stops the rest. A second column of amounts, kept apart by each
 * row's dos flag, is hidden when unused or disabled.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPedIVA;
import quaritix.bbdd.GestorPenCobro;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmLiquiTotales extends Activity {
	
	//Branchs
	private LinearLayout lyImp2, lyCob2, lyTot2, lypenCob2;
	
	/**
	 * Single connection opened by AbrirBD; all four managers and every query on this screen use
	 * it.
	 */
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorPedIVA gesPedIVA;
	private GestorPenCobro gesPenCobr;
	
	private General oGeneral;
	private Agente oAgente;
	
	private Button btnSalir;
	
	/**
	 * Label and amount views; amount views whose ids end in 2 show the second column, filled from
	 * the sums whose names end in B.
	 */
	private TextView tvPV, tvPD, tvPNV, tvPND, tvFV, tvFD, tvAV, tvAD, tvNV, tvND,  
		tvIPV, tvIPD, tvIPNV, tvIPND, tvIFV, tvIFD, tvIAV, tvIAD, tvINV, tvIND, 
		tvIPV2, tvIPD2, tvIPNV2, tvIPND2, tvIFV2, tvIFD2, tvIAV2, tvIAD2, tvINV2, tvIND2, 
		   tvICV, tvICA, tvIGA,tvICV2, tvICA2, tvIGA2,tvITE, tvITNE, tvITOT, tvITE2, tvITNE2, tvITOT2,
		   tvPendCob;
	
	/**
	 * Running totals filled by Liquida and read by Pantalla. They start at zero as field defaults
	 * and are only ever added to, so Liquida must run once per activity instance or the sums
	 * double. Names ending in A, or with no letter, hold rows whose dos flag is 0, and names
	 * ending in B hold the rest. pdTPNV, pdTPND, pdTNV and pdTND have no B counterpart.
	 */
	private float pdTPVA, pdTPDA, pdTPNV, pdTPND, pdTFVA, pdTFDA, pdTAVA, pdTADA, pdTNV, pdTND,
					pdTPVB, pdTPDB, pdTFVB, pdTFDB, pdTAVB, pdTADB,
					pdPAGA, pdCOBA, pdEFEC, pdGAS, pdGASE,
					pdPAGAB, pdCOBB,pdEFECB, pdTotalPC, pdCOBEFEC;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pantalla_liquitotales);
        
        //Branchs
        
        lyImp2=(LinearLayout)findViewById(R.id.lyImp2);
        lyCob2=(LinearLayout)findViewById(R.id.lyCob2);
        lyTot2=(LinearLayout)findViewById(R.id.lyTot2);
        lypenCob2=(LinearLayout)findViewById(R.id.lypenCob2);
        
        
        tvPV=(TextView)findViewById(R.id.tvPV);
        tvPD=(TextView)findViewById(R.id.tvPD);
        tvPNV=(TextView)findViewById(R.id.tvPNV);
        tvPND=(TextView)findViewById(R.id.tvPND);
        tvFV=(TextView)findViewById(R.id.tvFV);
        tvFD=(TextView)findViewById(R.id.tvFD);
        tvAV=(TextView)findViewById(R.id.tvAV);
        tvAD=(TextView)findViewById(R.id.tvAD);
        tvNV=(TextView)findViewById(R.id.tvNV);
        tvND=(TextView)findViewById(R.id.tvND);
        
        tvIPV=(TextView)findViewById(R.id.tvIPV);
        tvIPD=(TextView)findViewById(R.id.tvIPD);
        tvIPNV=(TextView)findViewById(R.id.tvIPNV);
        tvIPND=(TextView)findViewById(R.id.tvIPND);
        tvIFV=(TextView)findViewById(R.id.tvIFV);
        tvIFD=(TextView)findViewById(R.id.tvIFD);
        tvIAV=(TextView)findViewById(R.id.tvIAV);
        tvIAD=(TextView)findViewById(R.id.tvIAD);
        tvINV=(TextView)findViewById(R.id.tvINV);
        tvIND=(TextView)findViewById(R.id.tvIND);
        
        tvIPV2=(TextView)findViewById(R.id.tvIPV2);
        tvIPD2=(TextView)findViewById(R.id.tvIPD2);
        tvIPNV2=(TextView)findViewById(R.id.tvIPNV2);
        tvIPND2=(TextView)findViewById(R.id.tvIPND2);
        tvIFV2=(TextView)findViewById(R.id.tvIFV2);
        tvIFD2=(TextView)findViewById(R.id.tvIFD2);
        tvIAV2=(TextView)findViewById(R.id.tvIAV2);
        tvIAD2=(TextView)findViewById(R.id.tvIAD2);
        tvINV2=(TextView)findViewById(R.id.tvINV2);
        tvIND2=(TextView)findViewById(R.id.tvIND2);
        
        tvICV=(TextView)findViewById(R.id.tvICV);
        tvICA=(TextView)findViewById(R.id.tvICA);
        tvIGA=(TextView)findViewById(R.id.tvIGA);
        tvICV2=(TextView)findViewById(R.id.tvICV2);
        tvICA2=(TextView)findViewById(R.id.tvICA2);
        tvIGA2=(TextView)findViewById(R.id.tvIGA2);
        
        tvITE=(TextView)findViewById(R.id.tvITE);
        tvITNE=(TextView)findViewById(R.id.tvITNE);
        tvITOT=(TextView)findViewById(R.id.tvITOT);
        tvITE2=(TextView)findViewById(R.id.tvITE2);
        tvITNE2=(TextView)findViewById(R.id.tvITNE2);
        tvITOT2=(TextView)findViewById(R.id.tvITOT2);
        
        tvPendCob=(TextView)findViewById(R.id.tvPendCob);
        
        btnSalir=(Button)findViewById(R.id.btnSalir);
        // Botón de Salida de la Pantalla
        btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Salida();
			}
		});
        
        // Each loader depends on the one before: the managers need db, CargaAgente reads the agent
        // code from oGeneral, and Liquida uses all of them. On a failure the views keep whatever
        // text the layout gives them.
        if (AbrirBD()) {
			if (CargaGestores()) {
				if (CargaGenerales()) {
					if (CargaAgente()) {
						Liquida();
						Pantalla();
					} else {
						Aviso("Error Cargando Agente");
					}
				} else {
					Aviso("Error Cargando Generales");
				}
			} else {
				Aviso("Error Cargando gestores");
			}
		} else {
			Aviso("Error apertura. No existe BD");
		}
        
    }
	
	/**
	 * Makes one pass over PedidosCab, then Cobros, then IncDay for the current agent, and finally
	 * reads the pending-collections total; every result is stored in the pd fields.
	 */
	private void Liquida() {
		
		String sql, lcSerie, lcPedido, lcTipoDoc, lcDocDoc, lcProveedor, lcDos;
		float lfPagado,lfEfec, lfTotal,
			  lfImp, lfCiva, lfCreq, lfFianza, lfNumero;
		int liEje, liCentro, liTermi;
		
		Cursor cur = null;
		
		try {
			// Rows whose fcDocDoc is exactly Anulado padded with spaces to ten characters are
			// skipped. The agent code is zero-padded to three digits, so agent 7 is written into
			// the SQL as 007.
			sql="SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fdFinImp, fdFinCiva, fdFinCreq," +
					"fdFianza, fcDocDoc, fcTipoDoc, fcProveedor, fdPagado, fdEfec " +
					"FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   ' AND PedidosCab.fiAge = " +
					String.format(Locale.getDefault(),"%03d", oGeneral.getAge());
		    cur = db.rawQuery(sql, null); 
		    if (cur.moveToFirst()) {
		    	do{
		    		
		    		lcPedido= cur.getString(0);
		    		liEje=cur.getInt(1);
		    		lcSerie=cur.getString(2);
		    		liCentro=cur.getInt(3);
		    		liTermi=cur.getInt(4);
		    		lfNumero=cur.getFloat(5);
		    		lfImp=cur.getFloat(7);
		    		lfCiva=cur.getFloat(8);
		    		lfCreq=cur.getFloat(9);
		    		lfFianza=cur.getFloat(10);
		    		lcDos=cur.getString(6);
		    		// fcDocDoc is trimmed once here so the document-type tests below compare
		    		// without padding; fcTipoDoc and fcDos are trimmed at each test instead.
		    		lcDocDoc=cur.getString(11).trim();
		    		lcTipoDoc=cur.getString(12);
		    		lcProveedor=cur.getString(13);
		    		lfPagado=cur.getFloat(14);
		    		lfEfec=cur.getFloat(15);
		    	    
		    		// The row total comes from the IVA manager, using the key fields and the
		    		// amounts from columns 7 to 10, and is rounded to two decimals before it is
		    		// added to any sum.
		    		lfTotal=MdShared.Redondea(gesPedIVA.TOTALIZA(lcPedido, liEje, lcSerie, liCentro, liTermi,lfNumero,lfImp,lfCiva,
							lfCreq,lfFianza),2);
		    		
		    		
		    		// Orders with a blank fcProveedor split by tipo V versus any other tipo, and
		    		// then by dos 0 versus any other value. Orders with a proveedor split only by
		    		// tipo, so they never reach the second column.
		    		if (lcDocDoc.equals("Pedido")) {
		    			if (lcProveedor.trim().equals("")) {
		    				if (lcTipoDoc.trim().equals("V")) {
		    					if (lcDos.trim().equals("0")) {
		    						pdTPVA=pdTPVA+lfTotal;
		    					} else {
		    						pdTPVB=pdTPVB+lfTotal;
		    					}
		    				} else {
		    					if (lcDos.trim().equals("0")) {
		    						pdTPDA=pdTPDA+lfTotal;
		    					} else {
		    						pdTPDB=pdTPDB+lfTotal;
		    					}
		    					
		    				}
		    			} else {
		    				if (lcTipoDoc.trim().equals("V")) {
		    					pdTPNV=pdTPNV+lfTotal;
		    				} else {
		    					pdTPND=pdTPND+lfTotal;
		    				}
		    			}
		    		}
		    		
		    		// Invoices always add their total, but their paid and cash amounts are added
		    		// for tipo V and subtracted for any other tipo. Example: a non-V invoice with
		    		// dos 0, total 50, paid 20 and cash 10 gives pdTFDA +50, pdPAGA -20 and pdEFEC
		    		// -10.
		    		if (lcDocDoc.equals("Factura")) {
		    			if (lcTipoDoc.trim().equals("V")) {
			    			if (lcDos.trim().equals("0")) {
		    					pdTFVA=pdTFVA+lfTotal;
		    					pdPAGA=pdPAGA+lfPagado;
		    					pdEFEC=pdEFEC+lfEfec;
		    				} else {
		    					pdTFVB=pdTFVB+lfTotal;
		    					pdPAGAB=pdPAGAB+lfPagado;
		    					pdEFECB=pdEFECB+lfEfec;
		    				}
		    			} else {
		    				if (lcDos.trim().equals("0")) {
		    					pdTFDA=pdTFDA+lfTotal;
		    					pdPAGA=pdPAGA-lfPagado;
		    					pdEFEC=pdEFEC-lfEfec;
		    				} else {
		    					pdTFDB=pdTFDB+lfTotal;
		    					pdPAGAB=pdPAGAB-lfPagado;
		    					pdEFECB=pdEFECB-lfEfec;
		    				}
		    			}
		    		}
		    		
		    		// Albaran rows follow the same rules as invoices and feed the same paid and
		    		// cash sums.
		    		if (lcDocDoc.equals("Albaran")) {
		    			if (lcTipoDoc.trim().equals("V")) {
			    			if (lcDos.trim().equals("0")) {
		    					pdTAVA=pdTAVA+lfTotal;
		    					pdPAGA=pdPAGA+lfPagado;
		    					pdEFEC=pdEFEC+lfEfec;
		    				} else {
		    					pdTAVB=pdTAVB+lfTotal;
		    					pdPAGAB=pdPAGAB+lfPagado;
		    					pdEFECB=pdEFECB+lfEfec;
		    				}
		    			} else {
		    				if (lcDos.trim().equals("0")) {
		    					pdTADA=pdTADA+lfTotal;
		    					pdPAGA=pdPAGA-lfPagado;
		    					pdEFEC=pdEFEC-lfEfec;
		    				} else {
		    					pdTADB=pdTADB+lfTotal;
		    					pdPAGAB=pdPAGAB-lfPagado;
		    					pdEFECB=pdEFECB-lfEfec;
		    				}
		    			}
		    		}
		    		
		    		// Nota Entrega rows ignore dos and the paid amounts; only their total is
		    		// summed, by tipo.
		    		if (lcDocDoc.equals("Nota Entrega")) {
		    			if (lcTipoDoc.trim().equals("V")) {
		    				pdTNV=pdTNV+lfTotal;
		    			} else {
		    				pdTND=pdTND+lfTotal;
		    			}
		    		}

		    	} while (cur.moveToNext());
		    }
		    
		    cur.close();
		    
		    
		    // The collected amount goes to pdCOBA or pdCOBB according to fcCobDos, while the cash
		    // column is added to pdCOBEFEC for every row, whatever its dos.
		    sql="SELECT fcCobDos, fdCobCobrado, fdCobEfectivo FROM Cobros WHERE fiCobAgente = " + 
		           String.format(Locale.getDefault(),"%03d", oGeneral.getAge());
		    cur = db.rawQuery(sql, null); 
		 
		    if (cur.moveToFirst()) {
		    	do{	
		    		if (cur.getString(0).trim().equals("0")) {
		    			pdCOBA=pdCOBA+cur.getFloat(1);
		    		} else {
		    			pdCOBB=pdCOBB+cur.getFloat(1);
		    		}
		    		pdCOBEFEC=pdCOBEFEC+cur.getFloat(2);
		    	} while (cur.moveToNext());
		    }
		    cur.close();
		    
		    // IncDay rows with sign 2 are subtracted from both incident sums, and any other sign
		    // adds them. For example, amounts 10 and 4 with sign 2 give pdGAS -10 and pdGASE -4.
		    sql="SELECT fdDayImp, fdDayEfe, fcDaySig FROM IncDay WHERE fiDayAge = " + 
		    		String.format(Locale.getDefault(),"%03d", oGeneral.getAge());
		    cur = db.rawQuery(sql, null); 
		    if (cur.moveToFirst()) {
		    	do{
		    		if (cur.getString(2).trim().equals("2")) {
		    			pdGAS=pdGAS-cur.getFloat(0);
		    			pdGASE=pdGASE-cur.getFloat(1);
		    		} else {
		    			pdGAS=pdGAS+cur.getFloat(0);
		    			pdGASE=pdGASE+cur.getFloat(1);
		    		} 
		    	} while (cur.moveToNext());
		    }
		    cur.close();
		    
		    // Read as a single total from GestorPenCobro; no agent code is passed to it.
		    pdTotalPC=gesPenCobr.TotalPendCob();
		    

		} catch (Exception e) {
			// Any failure closes the open cursor and shows an alert. Sums already added stay in
			// the fields, and onCreate still calls Pantalla afterwards, so the screen can show
			// partial totals.
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			Aviso("Error generando liquidacion");
		}
	}
	
	
	
	/**
	 * Copies the sums into the views, then hides rows and the second column according to the
	 * general settings and the agent's flags; needs oGeneral and oAgente loaded.
	 */
	private void Pantalla() {
		tvIPV.setText (MdShared.fFormataVer(pdTPVA, 2));
		tvIPD.setText (MdShared.fFormataVer(pdTPDA, 2));
		tvIPNV.setText (MdShared.fFormataVer(pdTPNV, 2));
		tvIPND.setText (MdShared.fFormataVer(pdTPND, 2));
		tvIFV.setText (MdShared.fFormataVer(pdTFVA, 2));
		tvIFD.setText (MdShared.fFormataVer(pdTFDA, 2));
		tvIAV.setText (MdShared.fFormataVer(pdTAVA, 2));
		tvIAD.setText (MdShared.fFormataVer(pdTADA, 2));
		tvINV.setText (MdShared.fFormataVer(pdTNV, 2));
		tvIND.setText (MdShared.fFormataVer(pdTND, 2));
		
		tvIPV2.setText (MdShared.fFormataVer(pdTPVB, 2));
		tvIPD2.setText (MdShared.fFormataVer(pdTPDB, 2));
		// Orders with a proveedor and Nota Entrega rows have no second-column sums, so their
		// second cells are blanked.
		tvIPNV2.setText ("");
		tvIPND2.setText ("");
		tvIFV2.setText (MdShared.fFormataVer(pdTFVB, 2));
		tvIFD2.setText (MdShared.fFormataVer(pdTFDB, 2));
		tvIAV2.setText (MdShared.fFormataVer(pdTAVB, 2));
		tvIAD2.setText (MdShared.fFormataVer(pdTADB, 2));
		tvINV2.setText ("");
		tvIND2.setText ("");
		
		tvICV.setText (MdShared.fFormataVer(pdPAGA, 2));
		tvICA.setText (MdShared.fFormataVer(pdCOBA, 2));
		tvIGA.setText (MdShared.fFormataVer(pdGAS, 2));
		tvICV2.setText (MdShared.fFormataVer(pdPAGAB, 2));
		tvICA2.setText (MdShared.fFormataVer(pdCOBB, 2));
		
		// The cash total adds cash from documents, collections and incidents. Example: pdEFEC 60,
		// pdCOBEFEC 20 and pdGASE 5 give 85; with pdPAGA 100, pdCOBA 30 and pdGAS 10 the non-cash
		// line is 140 - 85 = 55.
		tvITE.setText (MdShared.fFormataVer(pdEFEC+pdCOBEFEC+pdGASE, 2));
		tvITNE.setText (MdShared.fFormataVer((pdPAGA + pdCOBA + pdGAS) - (pdEFEC+pdCOBEFEC+pdGASE), 2));
		// The grand total adds both columns' paid and collected sums plus pdGAS; the second-column
		// total cells stay blank.
		tvITOT.setText (MdShared.fFormataVer(pdPAGA+pdCOBA+pdPAGAB+pdCOBB+pdGAS, 2));
		tvITE2.setText ("");
		tvITNE2.setText ("");
		tvITOT2.setText ("");
		
		tvPendCob.setText (MdShared.fFormataVer(pdTotalPC, 2));
		
		// The second column is enabled when the trimmed first character of gesDOS is 1; the string
		// needs at least one character, or substring throws.
		boolean gesDOSact=oGeneral.getGesDOS().substring(0, 1).trim().equals("1");
		// True only when every second-column sum is exactly zero; the float comparisons are exact,
		// so any leftover fraction keeps the column visible.
		boolean ocultoDOS=(
			pdTPVB==0f &&
			pdTPDB==0f &&
			pdTFVB==0f &&
			pdTFDB==0f &&
			pdTAVB==0f &&
			pdTADB==0f &&
			pdPAGAB==0f &&
			pdCOBB==0f );
		if (ocultoDOS || !gesDOSact) {
			lyImp2.setVisibility(View.GONE);
			lyCob2.setVisibility(View.GONE);
			lyTot2.setVisibility(View.GONE);
			lypenCob2.setVisibility(View.GONE);
		}
		
		// Agent flag strings are read by position. A 0 as PED's first character hides all order
		// rows, and a 0 as its sixth character hides only the proveedor order rows, so PED must
		// hold at least six characters.
		if (oAgente.getPED().substring(0, 1).equals("0")) {
			tvPV.setVisibility(View.GONE);
			tvPD.setVisibility(View.GONE);
			tvPNV.setVisibility(View.GONE);
			tvPND.setVisibility(View.GONE);
			tvIPV.setVisibility(View.GONE);
			tvIPD.setVisibility(View.GONE);
			tvIPV2.setVisibility(View.GONE);
			tvIPD2.setVisibility(View.GONE);
			tvIPNV.setVisibility(View.GONE);
			tvIPND.setVisibility(View.GONE);
			tvIPNV2.setVisibility(View.GONE);
			tvIPND2.setVisibility(View.GONE);
		}
		if (oAgente.getPED().substring(5, 6).equals("0")) {
			tvPNV.setVisibility(View.GONE);
			tvPND.setVisibility(View.GONE);
			tvIPNV.setVisibility(View.GONE);
			tvIPND.setVisibility(View.GONE);
			tvIPNV2.setVisibility(View.GONE);
			tvIPND2.setVisibility(View.GONE);
		}
		// A 0 as NE's first character hides the Nota Entrega rows.
		if (oAgente.getNE().substring(0, 1).equals("0")) {
			tvNV.setVisibility(View.GONE);
			tvND.setVisibility(View.GONE);
			tvINV.setVisibility(View.GONE);
			tvIND.setVisibility(View.GONE);
		}
		// A 0 as FAC's first character hides both the Factura and the Albaran rows, in both
		// columns.
		if (oAgente.getFAC().substring(0, 1).equals("0")) {
			tvFV.setVisibility(View.GONE);
			tvFD.setVisibility(View.GONE);
			tvAV.setVisibility(View.GONE);
			tvAD.setVisibility(View.GONE);
			tvIFV.setVisibility(View.GONE);
			tvIFD.setVisibility(View.GONE);
			tvIAV.setVisibility(View.GONE);
			tvIAD.setVisibility(View.GONE);
			tvIFV2.setVisibility(View.GONE);
			tvIFD2.setVisibility(View.GONE);
			tvIAV2.setVisibility(View.GONE);
			tvIAD2.setVisibility(View.GONE);
		}
			
	}
	
	/**
	 * Opens or creates the database through the helper; any exception gives false.
	 */
	public boolean AbrirBD () {
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	
	/**
	 * Closes the connection and the helper before finishing; onDestroy then finds db closed and
	 * skips closing it again.
	 */
	private void Salida() {
		if (db!=null) {
			db.close();
			myBDAdapter.close();
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		if (db!=null && db.isOpen()) {
			db.close();
			myBDAdapter.close();
		}
		super.onDestroy();
	}
	
	
	
	/**
	 * All four managers share the one db connection; any constructor exception gives false.
	 */
	private boolean CargaGestores() {
		boolean cargado=false;
		try {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gesPedIVA = new GestorPedIVA(db);
			gesPenCobr = new GestorPenCobro(db);
			cargado=true;
		} catch (Exception e) {
			
		}
		return cargado;
	}

	/**
	 * Succeeds only when leeGeneral returns a non-null record; exceptions are swallowed and
	 * reported as false.
	 */
	private boolean CargaGenerales() {
		boolean cargado=false;
		try {
		    oGeneral = gestorGEN.leeGeneral();
		    if (oGeneral != null) {
		    	cargado=true;
		    }
		} catch (Exception ex1) {
		}
		return cargado;
	}
	
	/**
	 * Needs oGeneral, because the agent is looked up by the agent code held in the general
	 * settings.
	 */
	private boolean CargaAgente() {
		boolean cargado=false;
		try {
		    oAgente=gestorAGE.leeAgente(oGeneral.getAge());
		    if (oAgente != null) {
		    	cargado=true;
		    }
		} catch (Exception ex1) {
		}
		return cargado;
	}
	
	/**
	 * Shows a non-cancelable message dialog whose only button closes it; every error on this
	 * screen goes through it.
	 */
	public void Aviso (String vcMen) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Teradroid (Ejemplo)");
		alert.setMessage(vcMen);
		alert.setCancelable(false);
		alert.setNeutralButton("Aceptar",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.cancel();
				
			    dialog.dismiss();
			}
		});
		alert.create().show();
	}

}
