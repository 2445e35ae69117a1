package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

/**
 * Prints the LISTADO PRECARGA report from TmpImp to mmOutputStream as fixed-width lines of 48
 * characters.
 */
public class FrmImpriPrecarga extends Activity {

    private ProgressDialog progress;
    OutputStream mmOutputStream;
    private int piUSUImp;

	/**
	 * An empty pcERROR_MENS means no error; the task and onPostExecute check the message, not the
	 * code.
	 */
	private Integer piERROR_CODE = 0;
	private String pcERROR_MENS = "", pcIDes, pcIExi, pcIImp, pcIAgr, pcIRes, pcITar, pcIUnd;
    private boolean plEmpieza = false, plImprimiendo = false;
    private int piAge, piRetardoBT, piRetardoBTli;

    private String pcWTITU = "";
    /**
     * Pairs of layout values. An even index is a field width, and a nonzero value at the following
     * odd index adds one separating space. Indexes 0 to 15 are read here.
     */
    private int[] piWLIN = new int[50];

	//---------------------------------------------------------------------------------------------------------------------
	private class ImprimiendoBT2 extends AsyncTask<String, Integer, Integer> {
    	private GestorBD myBBTAdapter;
    	private SQLiteDatabase dbT;
    	
	    @Override
	    protected void onPreExecute() {
	    	progress.setTitle("Imprimiendo documento....");
	    	progress.setMessage("Por favor espere.......");
	    	// Not cancelable, so the dialog stays up while the task writes.
	    	progress.setCancelable(false);
	    	progress.setIndeterminate(true);
	        progress.show();
	    }

        @Override
        protected Integer doInBackground(String... arg0) {
    	    int liError = 0;
        	Cursor mCursor; 
            float lfImporte = 0;
            String lcCadena = "";

            myBBTAdapter = new GestorBD(getApplicationContext());
            dbT = myBBTAdapter.getWritableDatabase();
        	
            try {
                // A message left by an earlier step skips printing entirely, and onPostExecute
                // then reports that message.
                if ( !pcERROR_MENS.trim().equals("") ) {
                    return null;   
                }

                Retardo(piRetardoBT);
       	
                CargaCABEBT2();

                //Lineas a imprimir de la tabla temporal
                mCursor = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo " +
                        "FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'" +
                        "ORDER BY fcImpTip, fiImpLin", null);

                if ( mCursor.moveToFirst() )  {
                    // liError a 1 indica que falta imprimir la cabecera
                    liError = 1;
                    do {
                        // The header is printed once, before the first row. With no rows there is
                        // no header and no total, only the blank lines.
                        if ( liError == 1 ) {
                            //---- Imprimo el titulo --------------------------
                            lcCadena = MdShared.Repite(" ",9) + "  LISTADO PRECARGA  Agente(" + String.format(Locale.getDefault(),"%03d",piAge) + ")" + MdShared.Repite(" ",8);
                            // The title adds up to 9 + 2 + 16 + 2 + 7 + 3 + 1 + 8 = 48. An agent
                            // number above 999 widens the %03d part and makes the line longer than
                            // 48.
                            mmOutputStream.write(lcCadena.getBytes());

                            // Every line is built to exactly 48 characters and no line terminator
                            // is written, so the fixed width alone separates lines. Here LPAD to
                            // 47 plus one trailing space gives 48.
                            lcCadena = MdShared.LPAD("Fecha :" + getFechaActual() + "  " + getHoraActual(),47) + " ";
                            mmOutputStream.write(lcCadena.getBytes());

                            //Linea de -
                            lcCadena = " " +  MdShared.Repite("-",46) + " ";
                            mmOutputStream.write(lcCadena.getBytes());

                            lcCadena = pcWTITU;
                            mmOutputStream.write(lcCadena.getBytes());

                            //Linea de -
                            lcCadena = " " +  MdShared.Repite("-",46) + " ";
                            mmOutputStream.write(lcCadena.getBytes());
                            liError = 0;

                            if ( piRetardoBTli != 0 ) {
                                Retardo(piRetardoBTli);
                            }

                        }
                        //Linea de lote
                        if ( mCursor.getString(2).trim().equals("TZ") ) {
                            lcCadena = "";
                            if (piWLIN[0]!=0){
                                lcCadena += MdShared.Repite(" ",piWLIN[0]);
                            }
                            if (piWLIN[1]!=0){
                                lcCadena += " ";
                            }
                            // In lot rows columns 10 and 11 carry the Env and Fab texts. The same
                            // columns are printed again below under pcITar and pcIImp when those
                            // flags are "1".
                            String Tn = "LOTE:"+mCursor.getString(3).trim();
                            if (!mCursor.getString(4).trim().equals("")){
                                Tn+= " Cad:"+mCursor.getString(4).trim();
                            }
                            if (!mCursor.getString(5).trim().equals("")){
                                Tn+= " Con:"+mCursor.getString(5).trim();
                            }
                            if (!mCursor.getString(10).trim().equals("")){
                                Tn+= " Env:"+mCursor.getString(10).trim();
                            }
                            if (!mCursor.getString(11).trim().equals("")){
                                Tn+= " Fab:"+mCursor.getString(11).trim();
                            }

                            // Each field is cut to its width or padded to it. Text fields use RPAD
                            // and number fields use LPAD so they align right; with a width of 10,
                            // "LOTE:A1" becomes "LOTE:A1   ".
                            if ( Tn.length() > piWLIN[2] ) {
                                Tn = Tn.substring(0,piWLIN[2]);
                            }
                            else {
                                Tn = MdShared.RPAD(Tn,piWLIN[2]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[3]!=0){
                                lcCadena += " ";
                            }
                        } else {
                            lcCadena = "";
                            if (piWLIN[0]!=0){
                                String Tn = mCursor.getString(4).trim();
                                if ( Tn.length() > piWLIN[0] ) {
                                    Tn = Tn.substring(0,piWLIN[0]);
                                }
                                else {
                                    Tn = MdShared.RPAD(Tn,piWLIN[0]);
                                }
                                lcCadena += Tn;
                            }
                            if (piWLIN[1]!=0){
                                lcCadena += " ";
                            }

                            if ( pcIDes.trim().equals("1") ) {
                                String Tn = mCursor.getString(5).trim();
                                if ( Tn.length() > piWLIN[2] ) {
                                    Tn = Tn.substring(0,piWLIN[2]);
                                }
                                else {
                                    Tn = MdShared.RPAD(Tn,piWLIN[2]);
                                }
                                lcCadena += Tn;
                                if (piWLIN[3]!=0){
                                    lcCadena += " ";
                                }
                            }
                        }

                        // Optional columns print only when their flag is "1", in this fixed order.
                        // pcIUnd comes last although its column is 7 in the query.
                        if ( pcIExi.trim().equals("1") ) {
                            String Tn = mCursor.getString(6).trim();
                            if ( Tn.length() > piWLIN[4] ) {
                                Tn = Tn.substring(0,piWLIN[4]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[4]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[5]!=0){
                                lcCadena += " ";
                            }
                        }


                        if ( pcIAgr.trim().equals("1") ) {
                            String Tn = mCursor.getString(8).trim();
                            if ( Tn.length() > piWLIN[6] ) {
                                Tn = Tn.substring(0,piWLIN[6]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[6]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[7]!=0){
                                lcCadena += " ";
                            }
                        }

                        if ( pcIRes.trim().equals("1") ){
                            String Tn = mCursor.getString(9).trim();
                            if ( Tn.length() > piWLIN[8] ) {
                                Tn = Tn.substring(0,piWLIN[8]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[8]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[9]!=0){
                                lcCadena += " ";
                            }
                        }

                        if ( pcITar.trim().equals("1") ) {
                            String Tn = mCursor.getString(10).trim();
                            if ( Tn.length() > piWLIN[10] ) {
                                Tn = Tn.substring(0,piWLIN[10]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[10]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[11]!=0){
                                lcCadena += " ";
                            }
                        }

                        if ( pcIImp.trim().equals("1") ) {
                            String Tn = mCursor.getString(11).trim() ;
                            if ( Tn.length() > piWLIN[12] ) {
                                Tn = Tn.substring(0,piWLIN[12]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[12]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[13]!=0){
                                lcCadena += " ";
                            }
                        }
                        
                        if ( pcIUnd.trim().equals("1") ) {
                            String Tn = mCursor.getString(7).trim();
                            if ( Tn.length() > piWLIN[14] ) {
                                Tn = Tn.substring(0,piWLIN[14]);
                            }
                            else {
                                Tn = MdShared.LPAD(Tn,piWLIN[14]);
                            }
                            lcCadena += Tn;
                            if (piWLIN[15]!=0){
                                lcCadena += " ";
                            }
                        }
                        // The assembled row is forced to 48 characters, so when the widths add up
                        // to more, the rightmost fields are cut.
                        if ( lcCadena.length()>48 ) {
                            lcCadena = lcCadena.substring(0,48);
                        }
                        else {
                            lcCadena = MdShared.RPAD(lcCadena,48);
                        }


                        mmOutputStream.write(lcCadena.getBytes());
                        // The total adds fdImpo from every printed row, lot rows included.
                        lfImporte = lfImporte + mCursor.getFloat(12);

                        // Optional pause after each line; a value of zero skips it.
                        if ( piRetardoBTli != 0 ) {
                            Thread.sleep(piRetardoBTli);
                        }

                    } while ( mCursor.moveToNext() );
               }

               mCursor.close();
               // The total line appears only when the sum is not zero. 47 plus the trailing space
               // keeps it at 48 characters.
               if ( lfImporte!=0 ) {
                   lcCadena = MdShared.LPAD(" TOTAL PRECARGA" + fFormataImp(lfImporte,piUSUImp,2),47) + " ";
                   mmOutputStream.write(lcCadena.getBytes());
               }

               Retardo(piRetardoBT);

               //----- Aqui imprimo 5 lineas en blanco --------------------------
               lcCadena = " " + MdShared.Repite(" ",46) + " ";
               mmOutputStream.write(lcCadena.getBytes());
               mmOutputStream.write(lcCadena.getBytes());
               mmOutputStream.write(lcCadena.getBytes());
               mmOutputStream.write(lcCadena.getBytes());
               mmOutputStream.write(lcCadena.getBytes());

               // Reached only when every write succeeded.
               plEmpieza = true;
               plImprimiendo = true;
            }
            catch (NullPointerException e) { 
                piERROR_CODE = 7;
                pcERROR_MENS = "Imprimiendo " +  e.getMessage(); 
            }
            catch (Exception e) {
                piERROR_CODE=8; 
                pcERROR_MENS = "Imprimiendo " +  e.getMessage(); 
            }
            
            // The result is always null, and onPostExecute decides by pcERROR_MENS alone.
            return null;
        }  
        
        @Override
        protected void onPostExecute(Integer response) {
            Retardo(piRetardoBT);

            String lcMensError =  pcERROR_MENS;
            String lcDondeError = "";
            
            // Codes without a case leave the location text empty.
            switch(	piERROR_CODE ) {
            	case 3:		lcDondeError = "(Buscando dispositivo)" ; 			break;
            	case 4:		lcDondeError = "(Buscando dispositivo)" ; 			break;
            	case 5:		lcDondeError = "(Abriendo dispositivo)" ;	 		break;
            	case 6:		lcDondeError = "(Abriendo dispositivo)" ; 			break;
            	case 7:		lcDondeError = "(Imprimiendo en dispositivo)" ;		break;
            	case 8:		lcDondeError = "(Imprimiendo en dispositivo)" ;		break;
            	case 9:		lcDondeError = "(Cerrando dispositivo)" ;			break;
            }

            // An empty message means success, and the user is asked to confirm that printing
            // finished.
            if ( !lcMensError.trim().equals("") ) {
                AvisoSale("ERROR IMPRESION",lcDondeError,lcMensError);
            } else {
                DialogoAviso("Impresion", "¿Confirma que ha finalizado la impresion?", "", true, true, true);
            }
        }
	 }
}
