package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import java.io.OutputStream;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmImpriRecarga extends Activity implements ReceiveListener{

	private int piAge;
	int piRecarga;
	private String pcShEmisor;
	private String pcFechaRecarga;
	private String pcHoraRecarga;
	private String pcIExi;
	private String pcIAgr;
	private String pcITar;
	private String pcIImp;
    private String pcIUnd;
	private int piRetardoBT,piRetardoBTli;
    private String pcIDes;
    private String pcIRes;
	private int piUSUImp;

	// Anchos de las columnas de la línea y separadores
	private final int[] piWLIN;
	private String pcWTITU;
	private String pcAccion;

	// Marca errores
  	private Integer piERROR_CODE=0;
	private String pcERROR_MENS="";
	private boolean plEmpieza=false;
	private boolean plImprimiendo=false;

	OutputStream mmOutputStream;
	BluetoothSocket mmSocket;

	// Para el diálogo de espera
	private ProgressDialog progress;

	/**
	 * Prints the recharge listing from the L, M and TZ rows of TmpImp over the Bluetooth output
	 * stream, then reports the result on the UI thread.
	 */
	private class ImprimiendoBT_1 extends AsyncTask<String, Integer, Integer> {

		// Crea instancia de la base de datos
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected void onPreExecute() {

			progress.setTitle("Imprimiendo relaci\u00f3n de carga....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String lcRes="";
			myBBTAdapter = new GestorBD(getApplicationContext());
			dbT = myBBTAdapter.getWritableDatabase();
			try {

				//Verifica errores de procedimientos anteriores
				if (!pcERROR_MENS.trim().equals("")){
					return null;
				}

				// Obligatorio si se imprime a través de BlueTooth
				Retardo(piRetardoBT);
				// Carga Logotipo. Primero Cabecera
				CargaCABEBT2();

 				Cursor c = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);
 				float ldTot;
 				if (c.moveToFirst()) {
 					// Prefijo de la línea tras una reconexión
 					String lcPre="";
 					boolean vacio=true;
 					int ilUltLin=0;
 					ldTot=0;
 					while (true) {
 						// The header is written once, before the first row. It is never written
 						// when the query returns no rows.
 						if (vacio) {
 							// Cabecera
							String linea = "LISTADO RECARGA("+String.format(Locale.getDefault(),"%03d",piRecarga)+")";
							linea += MdShared.Repite(" ", 3);
							linea +="Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")";
							linea +=MdShared.Repite(" ", 2);
							linea +="Emisor("+pcShEmisor+") ";
							mmOutputStream.write((MdShared.LPAD(linea,60) +"\n").getBytes());

							linea="Fecha :"+pcFechaRecarga.trim()+"  "+pcHoraRecarga.trim();
							linea=MdShared.LPAD(linea,59) + " ";
							mmOutputStream.write((linea+"\n").getBytes());

							linea = MdShared.Repite("-", 60);
							mmOutputStream.write((linea+"\n").getBytes());
// Carga Títulos
							linea=pcWTITU;
							mmOutputStream.write((linea+"\n").getBytes());

							linea= MdShared.Repite("-", 60);
							mmOutputStream.write((linea+"\n").getBytes());

							if (piRetardoBTli!=0) Retardo(piRetardoBTli);
 							vacio=false;
 						}
 						// piWLIN keeps column widths at even indexes (0 code, 2 description, 4
 						// Exi, 6 Agr, 8 Res, 10 Tar, 12 Imp, 14 Und). The odd index after each one
 						// adds a single separating space when it is non-zero.
 						String lcCol1;
 						String lcCol2;
 						// Rows whose fcImpCond column is "TZ" print a lot line: column 1 is left
 						// blank and column 2 holds "LOTE:" plus any non-empty Cad, Con, Env and
 						// Fab values, cut or padded to piWLIN[2].
 						if (c.getString(2).trim().equals("TZ")){
 							// Blanco columna 1
 							if (piWLIN[0]!=0){
 								lcCol1=MdShared.Repite(" ",piWLIN[0]);
 							}else{
 								lcCol1="";
 							}
 							// blanco columna 2
 							if (piWLIN[1]!=0) lcCol1=lcCol1+" ";
 							// Lote
 							String lcBlo="LOTE:"+c.getString(3).trim();
 							if (!c.getString(4).trim().equals("")) lcBlo=lcBlo+" Cad:"+c.getString(4).trim();
 							if (!c.getString(5).trim().equals("")) lcBlo=lcBlo+" Con:"+c.getString(5).trim();
 							if (!c.getString(10).trim().equals("")) lcBlo=lcBlo+" Env:"+c.getString(10).trim();
 							if (!c.getString(11).trim().equals("")) lcBlo=lcBlo+" Fab:"+c.getString(11).trim();
 							if (lcBlo.length()>piWLIN[2]){
 								lcCol2=lcBlo.substring(0, piWLIN[2]);
 							}else{
 								lcCol2=MdShared.RPAD(lcBlo, piWLIN[2]);
 							}
 							if (piWLIN[3]!=0) lcCol2=lcCol2+" ";
 						}else{
 							// Código columna 1
 							if (piWLIN[0]!=0){
 								String clFue = c.getString(4).trim();
 								if (clFue.length()>piWLIN[0]){
 									lcCol1 = clFue.substring(0,piWLIN[0]);
 								}else{
 									lcCol1 = MdShared.RPAD(clFue,piWLIN[0]);
 								}
 							}else{
 								lcCol1="";
 							}
 							if (piWLIN[1]!=0) lcCol1=lcCol1+" ";
 							// Si hay que imprimir descripción
 							if (pcIDes.trim().equals("1")){
 								String clFue = c.getString(5).trim();
 								if (clFue.length()>piWLIN[2]){
 									lcCol2 = clFue.substring(0,piWLIN[2]);
 								}else{
 									lcCol2 = MdShared.RPAD(clFue,piWLIN[2]);
 								}
 								// si Col 1 blanco mete espaciado
 								if (piWLIN[3]!=0) lcCol2 = lcCol2+" ";
 							}else{
 								lcCol2="";
 							}
 						}
 						String lcExi;
 						if (pcIExi.trim().equals("1")){
 							String clFue = c.getString(6).trim();
 							if (clFue.length()>piWLIN[4]){
 								lcExi = clFue.substring(0,piWLIN[4]);
 							}else{
 								// Numeric columns are left-padded so they align to the right. Text
 								// columns above use RPAD and align to the left.
 								lcExi = MdShared.LPAD(clFue,piWLIN[4]);
 							}
 							// si Col 2 blanco mete espaciado
 							if (piWLIN[5]!=0) lcExi = lcExi + " ";
 						}else{
 							lcExi="";
 						}
 						String lcAgr;
 						if (pcIAgr.trim().equals("1")){
 							String clFue = c.getString(8).trim();
 							if (clFue.length()>piWLIN[6]){
 								lcAgr = clFue.substring(0,piWLIN[6]);
 							}else{
 								lcAgr = MdShared.LPAD(clFue,piWLIN[6]);
 							}
 							if (piWLIN[7]!=0) lcAgr = lcAgr + " ";
 						}else{
 							lcAgr="";
 						}
 						if (pcIRes.trim().equals("1")){
 							String clFue = c.getString(9).trim();
 							if (clFue.length()>piWLIN[8]){
 								lcRes = clFue.substring(0,piWLIN[8]);
 							}else{
 								lcRes = MdShared.LPAD(clFue,piWLIN[8]);
 							}
 							if (piWLIN[9]!=0) lcRes = lcRes + " ";
 						}
 						String lcTar;
 						if (pcITar.trim().equals("1")){
 							String clFue = c.getString(10).trim();
 							if (clFue.length()>piWLIN[10]){
 								lcTar = clFue.substring(0,piWLIN[10]);
 							}else{
 								lcTar = MdShared.LPAD(clFue,piWLIN[10]);
 							}
 							if (piWLIN[11]!=0) lcTar = lcTar + " ";
 						}else{
 							lcTar="";
 						}
 						String lcImp;
 						if (pcIImp.trim().equals("1")){
 							String clFue = c.getString(11).trim();
 							if (clFue.length()>piWLIN[12]){
 								lcImp = clFue.substring(0,piWLIN[12]);
 							}else{
 								lcImp = MdShared.LPAD(clFue,piWLIN[12]);
 							}
 							if (piWLIN[13]!=0) lcImp = lcImp + " ";
 						}else{
 							lcImp="";
 						}
 						String lcUnd;
 						if (pcIUnd.trim().equals("1")){
 							String clFue = c.getString(7).trim();
 							if (clFue.length()>piWLIN[14]){
 								lcUnd = clFue.substring(0,piWLIN[14]);
 							}else{
 								lcUnd = MdShared.LPAD(clFue,piWLIN[14]);
 							}
 							if (piWLIN[15]!=0) lcUnd = lcUnd + " ";
 						}else{
 							lcUnd="";
 						}
 						String lcLin = lcPre + lcCol1 + lcCol2 + lcExi + lcAgr + lcRes + lcTar + lcImp + lcUnd;
 						// Recorta la Linea a ancho papel
 						String MClin = lcLin.length()>60 ? lcLin.substring(0,60) : MdShared.RPAD(lcLin,60);
 						boolean llSalta;
 						// Para sacar la linea
 						try{
 							mmOutputStream.write((MClin+"\n").getBytes());
 							// Only rows that reached the printer update ilUltLin, so a reconnect
 							// rewinds relative to real output.
 							ilUltLin=c.getInt(1);
 							lcPre="";
 							llSalta=false;
 						}catch (Exception e){
 							// Reconecta y vuelve a situarse tres líneas antes de la última impresa
 							mmSocket.connect();
 							c.close();
 							c = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin", null);
 							if (c.moveToFirst()){
 								llSalta=false;
 								do {
 									// The scan stops on the matching row. llSalta then keeps that
 									// row's amount out of ldTot, because the cursor is about to
 									// move past it.
 									if (c.getInt(1)==ilUltLin-3) llSalta=true;
 								} while (c.moveToNext() && !llSalta);
 								// This prefix goes in front of the next line only. It counts
 								// toward the 60-column cut and is cleared after the next
 								// successful write.
 								lcPre="Reconnect";
 							}else{
 								lcPre="Reconnect";
 								llSalta=false;
 							}
 						}
 						if (!llSalta){
 							ldTot += c.getFloat(12);
 							if (piRetardoBTli!=0) Retardo(piRetardoBTli);
 						}
 						if (!c.moveToNext()) {
 							break;
 						}
 						// lcRes is declared outside the loop and has no else branch above, so it
 						// is cleared here before the next row.
 						lcRes="";
 					}
 				}else{
 					ldTot=0;
 				}
          	c.close();
          	// The total line is skipped when the summed amounts are zero, including when there are
          	// no rows.
          	if (ldTot!=0){
          		String lcLin = MdShared.LPAD(" TOTAL RECARGA " + fFormataImp(ldTot, piUSUImp, 2),59)+" ";
          		mmOutputStream.write((lcLin+"\n").getBytes());
          	}
          	Retardo(piRetardoBT);
  			//Imprime 3 blancos
  			String lcLin = MdShared.Repite(" ", 60)+"\n";
         	mmOutputStream.write(lcLin.getBytes());
         	lcLin = MdShared.Repite(" ", 60)+"\n";
         	mmOutputStream.write(lcLin.getBytes());
         	lcLin = MdShared.Repite(" ", 60)+"\n";
         	mmOutputStream.write(lcLin.getBytes());
            // Both flags are set only once the whole listing and the three blank feed lines were
            // written without an exception.
            plEmpieza = true;
        	plImprimiendo =true;

			} catch (NullPointerException e) {
         		// Code 7 is a null reference and code 8 is any other failure while printing.
         		// onPostExecute labels both "(Imprimiendo en dispositivo)".
         		piERROR_CODE=7;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
			} catch (Exception e) {
				piERROR_CODE=8;
				pcERROR_MENS="Imprimiendo "+e.getMessage();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Integer result) {

		 	String lcAux="";
	   		Retardo(piRetardoBT);
			progress.dismiss();
	   		String lcMens=pcERROR_MENS;
			switch (piERROR_CODE) {
	        case 3:
	        case 4:
	            lcAux = "(Buscando dispositivo)";
	            break;
	        case 5:
	        case 6:
	            lcAux = "(Abriendo dispositivo)";
	            break;
	        case 7:
	        case 8:
	            lcAux = "(Imprimiendo en dispositivo)";
	            break;
	        case 9:
	            lcAux = "(Cerrando dispositivo)";
	            break;
	    }
	    // An empty message means success. The user is then asked to confirm the printout, with
	    // pcAccion set to "Salir".
	    if (!lcMens.trim().equals("")){
	    	AvisoSale("ERROR IMPRESION", lcAux, lcMens);
	    }else{
	    	pcAccion="Salir";
			DialogoAviso("Impresion", "\u00bfConfirma que ha finalizado la impresion?", "", true, true, true);
	    }

		}

	}

	private class ImprimiendoBT extends AsyncTask<String, Integer, Integer> {

		// Crea instancia de la base de datos
		private GestorBD myBBTAdapter;
		private SQLiteDatabase dbT;

		@Override
		protected void onPreExecute() {

			progress.setTitle("Imprimiendo relaci\u00f3n de carga....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {

			return null;

		}

	}
}
