/*
 * Shows a client's risk breakdown: it opens the local SQLite database, reads the general settings
 * and the client named by the "Cliente" and "DE" extras, fills the amount and day rows, and marks
 * any excess over the client's limits. RiesDias then matches the client's open Pcob entries
 * against Cobros and collects those unpaid beyond the client's maximum days into lista_pendcob,
 * which the info button hands to FrmListaPcob. The one db handle serves every query and is closed
 * by Salida or onDestroy.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PenCobro;

public class FrmRiesgos extends Activity {

	private TextView tvFis, tvCom, tvCod, tvDE, tvI1, tvI2, tvI4, tvI5,
			tvI6, tvI7, tvD3, tvD4, tvD5, tvD6, tvD7, tvD8, tvI8 , tvRi, tvDias;
	private Button btnSalir, btnInfo;
	private String pcCodCli, pcMensaERR;
	private int piDE;
	/**
	 * Set only by the Yes and No buttons of AvisoYN; LoadFrm and CargaGenerales declare locals of
	 * the same name, which never touch this field.
	 */
	private boolean plResul;
	/**
	 * Filled by RiesDias with overdue pending entries and passed whole to FrmListaPcob; while it
	 * stays empty the info button stays hidden.
	 */
	private ArrayList<PenCobro> lista_pendcob = new ArrayList<PenCobro>();
	private PenCobro oPenCobro;
	//Gestor Base de Datos
	private GestorBD myBDAdapter;
		
	//Objetos de mis gestores
	private GestorGeneral gestorGEN;
	private GestorCliente gestorCLI;
	//Base de datos
	private SQLiteDatabase db;
	
	//Beans
	private General oGeneral;
	private Cliente oCliente;

	
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_riesgos);

		setTitle("Desglose de riesgo");

		Bundle bundle = getIntent().getExtras();
		pcCodCli = bundle.getString("Cliente");
		piDE     = bundle.getInt("DE");
		
		tvFis  = (TextView) findViewById(R.id.textView26);
		tvCom  = (TextView) findViewById(R.id.textView6);
		tvCod  = (TextView) findViewById(R.id.textView2);
		tvDE   = (TextView) findViewById(R.id.textView4);
		tvRi   = (TextView) findViewById(R.id.tvlblExce);
		
		tvI1   = (TextView) findViewById(R.id.text1);
		tvI2   = (TextView) findViewById(R.id.text);
		tvI4   = (TextView) findViewById(R.id.text7);
		tvI5   = (TextView) findViewById(R.id.text9);
		tvI6   = (TextView) findViewById(R.id.text11);
		tvI7   = (TextView) findViewById(R.id.text13);
		tvI8   = (TextView) findViewById(R.id.text15);

		tvD3   = (TextView) findViewById(R.id.text6);
		tvD4   = (TextView) findViewById(R.id.text8);
		tvD5   = (TextView) findViewById(R.id.text10);
		tvD6   = (TextView) findViewById(R.id.text12);
		tvD7   = (TextView) findViewById(R.id.text14);
		tvD8   = (TextView) findViewById(R.id.text16);
		tvDias = (TextView) findViewById(R.id.text17);
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnSalir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Salida();

			}
		});

		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent myIntent = new Intent(v.getContext(), FrmListaPcob.class);
				myIntent.putExtra("arr", "");
				myIntent.putExtra("arrapcob", lista_pendcob);

				startActivity(myIntent);

			}
		});
		
		// On failure the error text becomes the dialog title; AvisoYN blocks until Yes or No is
		// pressed, and only Yes closes the screen.
		if (!LoadFrm()){
			AvisoYN(pcMensaERR, "Abandonamos recogida de cobros", FrmRiesgos.this);
			if ( plResul  ){
				Salida();
			}
		}else{
			try {
				Riesgos();				
			}catch (Exception e) {
				pcMensaERR = "Error al cargar vista";
			}
			

		}
						
	}

	/**
	 * Runs the loading steps in order, each only if the previous one succeeded, and leaves the
	 * first failure's text in pcMensaERR.
	 */
	private boolean LoadFrm() {
		
		boolean plResul = false;
		
		pcMensaERR = "";
		if (!AbrirBD()) {
			pcMensaERR = "No existe BD";
		} else {

			CargaGestores();
			
			//leemos la General
			if (!CargaGenerales()){
				pcMensaERR = "ERROR en tabla GENERALES";
			
			}else{
				//Leemos el cliente
				if (!CargaCliente(pcCodCli,String.format(Locale.getDefault(), "%d", piDE))){
					pcMensaERR = "ERROR en lectura CLIENTE";
				}else{
					plResul = true;
				}
				
			}
		}
		
		return plResul;
		
	}
	
	private void Riesgos() {
		/*
		Cargamos Intefaz con informe riesgos
		*/
		tvFis.setText(oCliente.getNomFis());
		tvCom.setText(oCliente.getNomCom());
		tvCod.setText(oCliente.getCodigo());
		tvDE.setText(String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
		tvI1.setText(MdShared.fFormataVer(oCliente.getRieRec(), 2));
		tvI2.setText(MdShared.fFormataVer(oCliente.getRieSal(), 2));
		tvI4.setText(MdShared.fFormataVer(oCliente.getRieAlb(), 2));
		tvI5.setText(MdShared.fFormataVer(oCliente.getRiePed(), 2));
		// Sum of the four amount components; with 100, 50, 30 and 20 it shows 200.00.
		float parcial = oCliente.getRieRec() + oCliente.getRieSal() + oCliente.getRieAlb() + oCliente.getRiePed();
		tvI6.setText(MdShared.fFormataVer(parcial, 2));
		tvI7.setText(MdShared.fFormataVer(oCliente.getRiesgo(), 2));

		tvD3.setText(MdShared.fFormataVer(oCliente.getRiePCD(), 0));
		tvD4.setText(MdShared.fFormataVer(oCliente.getRieDAlb(), 0));
		tvD5.setText(MdShared.fFormataVer(oCliente.getRieDPed(), 0));
		float parcial1 = oCliente.getRiePCD() + oCliente.getRieDAlb() + oCliente.getRieDPed();
		tvD6.setText(MdShared.fFormataVer(parcial1, 0));
		tvD7.setText(MdShared.fFormataVer(oCliente.getRieD(), 0));
		
		float lfA = 0;
		float lfC = 0;
		// A zero limit counts as no limit, so lfA stays 0 and no excess is shown; with the sum 200
		// and a limit of 150, lfA is 50.
		if (oCliente.getRiesgo() != 0){
			lfA = parcial - oCliente.getRiesgo();
		}
		if (oCliente.getRieD() != 0){
			lfC = parcial1 - oCliente.getRieD();	
		}
		
		try {

			// Both views start hidden and RiesDias shows them again on the first overdue entry; a
			// failure there only shows a toast, so the excess rows below are still set.
			tvDias.setVisibility(View.GONE);
			btnInfo.setVisibility(View.GONE);
			String fechaActual = new SimpleDateFormat("dd/MM/yyyy",
					java.util.Locale.getDefault()).format(new Date());

			RiesDias(oCliente.getCodigo(),  fechaActual,oCliente.getMaxDias()) ;
				
		}
			catch (Exception e) {
				Toast.makeText(FrmRiesgos.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		
		// Each excess row is shown only when positive; when neither is, the heading tvRi is hidden
		// too.
		if (lfA > 0 || lfC > 0) {

			if (lfA > 0) {
				tvI8.setText(MdShared.fFormataVer(lfA,2));
			} else {
				tvI8.setVisibility(View.GONE);
			}
			if (lfC > 0) {
				tvD8.setText(MdShared.fFormataVer(lfC,0));
			} else {
				tvD8.setVisibility(View.GONE);
			}
		}else {
			tvRi.setVisibility(View.GONE);
			tvI8.setVisibility(View.GONE);
			tvD8.setVisibility(View.GONE);			
		}

	}
	
	public boolean AbrirBD() {

		try {

			// Any failure here shows its message and returns false, which LoadFrm reports as a
			// missing database.
			myBDAdapter = new GestorBD(this);			
			db = myBDAdapter.getWritableDatabase();
			
			return true;

		} catch (Exception e) {
			Toast.makeText(FrmRiesgos.this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);
		gestorCLI = new GestorCliente(db);
	}

	private boolean CargaGenerales(){
		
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

	private boolean CargaCliente(String poCod, String poDE) {

		try {

			oCliente = gestorCLI.leeCliente(poCod, poDE);
			if (oCliente != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// The isOpen check avoids closing db again after Salida already closed it.
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.onDestroy();
	}

	private void Salida() {

		if (db != null) {
			db.close();
		}

		finish();

	}
	
	/**
	 * Blocks the caller by running a nested Looper.loop on the current thread. Either button
	 * stores the answer in plResul and posts a message whose handler throws a RuntimeException;
	 * that exception unwinds out of Looper.loop, is caught below, and the stored answer is
	 * returned.
	 */
	public boolean AvisoYN(String pcTitulo, String pcMensaje, Context context) {
		final Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(pcTitulo);
		builder.setMessage(pcMensaje);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

		try {
			Looper.loop();
		} catch (RuntimeException e2) {
		}

		return plResul;

	}

	/**
	 * Returns true if any entry was added. Only Pcob rows with fdPcoHab 0 and a non-blank date in
	 * column 13 are checked; a remainder that rounds to 0 at two decimals skips the row, and a
	 * piDias of 0 or less disables the day check. An exception on one row shows a toast and the
	 * loop goes on with the next row.
	 */
	public boolean RiesDias(String pcCod, String pcFecha, int piDias) {

		String lcFecha, lcFechaV;
		String lcSqlC;
		
		Cursor cursorPCB;
		Cursor cursorCOB;
		
		double lnDatePCB;
		float lnAcumCobYEfe;
		
		float lnImporte, lnCobEfe;
		
		
		boolean lDias = false;
		
		SimpleDateFormat objSDF = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		
		String sqlPCOB = "SELECT * FROM Pcob WHERE fcPcoCod = ?"
				+ " AND " + "fdPcoHab = 0 " ;
		
		cursorPCB = db.rawQuery(sqlPCOB, new String[] { String.valueOf(pcCod) });
		
		while (cursorPCB.moveToNext()) {

			lcFecha = cursorPCB.getString(13);
			
			// Blank or null dates are skipped.
			if (lcFecha != null && !lcFecha.trim().equals("")){
			   
				// The Cobros query embeds the Pcob key columns as literals; the number from column
				// 6 is printed with %f and any comma turned into a dot, since a locale with a
				// decimal comma would otherwise give an invalid SQL number.
				try {

					lnDatePCB = 0;
					
					// With 100 in column 11, 30 in column 12 and matching Cobros summing to 70,
					// the remainder rounds to 0 and the entry is skipped.
					lnImporte = cursorPCB.getFloat(11);
					lnCobEfe =  cursorPCB.getFloat(12);

					//Sacamos sql para buscar los cobros
					
				   lcSqlC = "SELECT * FROM Cobros WHERE fcCobCod = ? AND fiCobEje = " 
						+ String.format(Locale.getDefault(), "%04d",cursorPCB.getInt(2)) 
						+ " AND fcCobSer = ?"
						+ " AND fiCobCen = " + String.format(Locale.getDefault(), "%d",cursorPCB.getInt(4)) 
						+ " AND fiCobTer = "  + String.format(Locale.getDefault(), "%02d",cursorPCB.getInt(5)) 
						+ " AND fdCobNum = "  + String.format(Locale.getDefault(), "%f", cursorPCB.getFloat(6)).replace(",", ".") 
						+ " AND fiCobVto = "  + String.format(Locale.getDefault(), "%02d",cursorPCB.getInt(10)) 
						+ " AND fcCobDocum = ?";
								
				   //buscamos si existe cobros...que se hayan realizado
				   cursorCOB = db.rawQuery(lcSqlC, new String[] { String.valueOf(pcCod),
						   String.valueOf(cursorPCB.getString(3)), String.valueOf(cursorPCB.getString(7)) });
				   lnAcumCobYEfe = 0;
						
						if (cursorCOB.moveToFirst()) {
							do {
								lnAcumCobYEfe =  lnAcumCobYEfe + cursorCOB.getFloat(12) ;
								cursorCOB.getFloat(13);
									
							} while (cursorCOB.moveToNext());
						}
	   					
						cursorCOB.close();
				   

					//Si queda importe pendiente... miramos si hay exceso de dias
					if (MdShared.Redondear(lnImporte-lnCobEfe- lnAcumCobYEfe, 2) != 0) {
					
						// Column 13 is taken as yyyyMMdd text and reordered into dd/MM/yyyy so
						// both dates go through the same formatter; a shorter string throws and is
						// reported by the catch below.
						lcFechaV = lcFecha.substring(6, 8) + "/" + lcFecha.substring(4, 6)
								+ "/" + lcFecha.substring(0, 4);
						
						
						//Sacamos dias de diferencia entre vencimiento y actul
						lnDatePCB = numeroDiasEntreDosFechas(objSDF.parse(lcFechaV), objSDF.parse(pcFecha));
						
						// Only entries strictly past the limit count: with piDias 30, a 31-day gap
						// adds the entry and a 30-day gap does not.
						if ( piDias < lnDatePCB  &&  piDias > 0){
							lDias =true;
							oPenCobro = new PenCobro(cursorPCB.getInt(0), cursorPCB.getString(1),
									 	cursorPCB.getInt(2), cursorPCB.getString(3),
										cursorPCB.getInt(4), cursorPCB.getInt(5), 
										cursorPCB.getFloat(6),cursorPCB.getString(7),
										cursorPCB.getString(8),cursorPCB.getFloat(9),
										cursorPCB.getInt(10),cursorPCB.getFloat(11),
										cursorPCB.getFloat(12),cursorPCB.getString(13),
										cursorPCB.getString(14),cursorPCB.getInt(15), 
										cursorPCB.getString(16),cursorPCB.getString(17),
										cursorPCB.getInt(18),(int)lnDatePCB);
							
							lista_pendcob.add(oPenCobro);	
							
							tvDias.setVisibility(View.VISIBLE);
							btnInfo.setVisibility(View.VISIBLE);
							
						}
										
					}

				} catch (Exception e) {
					Toast.makeText(FrmRiesgos.this, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
					
			}
			
		}

		cursorPCB.close();

		return lDias;
	}
	
   /**
    * The result is rounded to whole days and is negative when fechaFinal comes first. Across a
    * daylight-saving change, midnight-to-midnight spans still count their whole days.
    */
   public static int numeroDiasEntreDosFechas(Date fechaInicial, Date fechaFinal) {
	   
		long startTime = fechaInicial.getTime();
		long endTime = fechaFinal.getTime();				
		long diferenciaMilis = endTime - startTime;

		// One day is 86,400,000 ms, so a 45-day span divides to exactly 45.
		long dias = Math.round((double) diferenciaMilis / TimeUnit.DAYS.toMillis(1));
		return (int)dias; 

	} 



}
