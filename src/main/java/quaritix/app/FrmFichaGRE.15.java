package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.General;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
	/**
	 * Shows a yes/no AlertDialog and blocks the caller in a nested Looper.loop() until a button is
	 * pressed, then returns that answer through the shared field plResul.
	 */
	public boolean AvisoYN(String pcMennsaje, String pcaOption1, Context pcContex){
		try{
			// The handler throws to leave the nested Looper.loop() once a button is pressed
			final Handler handlerAdver = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message mesg) {
					throw new RuntimeException();
				}
			});

			AlertDialog.Builder alert = new AlertDialog.Builder(pcContex);
			alert.setTitle(pcMennsaje);
			alert.setMessage(pcaOption1);
			alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
	            	// plResul must be set before the message is sent, because the thrown exception
	            	// ends the wait and the caller reads plResul right away.
	            	plResul = true;
		              handlerAdver.sendMessage(handlerAdver.obtainMessage());
	            }
	          });

			alert.setNegativeButton("NO", new  DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	plResul = false;
		              handlerAdver.sendMessage(handlerAdver.obtainMessage());
		            }
		          });
			
			alert.show();
			// Any RuntimeException ends the wait, not only the handler's. The dialog keeps being
			// drawn because this nested loop still dispatches UI events.
			try{Looper.loop();}catch(RuntimeException e2){}
		    return plResul;		
		}catch (NumberFormatException e) {
			return true;
		} 
	}
	/**
	 * Adds the article and presentation to TmpImTrz for this document only if that pair is not
	 * already there. The new row gets the next order within the document and the next global
	 * index.
	 */
	private void GrabaOrdenImp(String pcPedido, int pnAno, String pcSerie,int pnCentro, int pnTermi, float pnNumero, String pcCodigo, int pnPrese ) {
		try{
			String pcComando;int nMaxOrden=0; boolean lbuscado = false;;
			pcComando = "SELECT fiImtOrden, fcImTCodigo, fiImtPres " +  
		    " FROM TmpImTrz" + 
		    " WHERE TmpImTrz.fcImTPedido = ?" +  
			" AND TmpImTrz.fiImTEje = " + String.format(Locale.getDefault(),"%04d", pnAno) +  
		    " AND TmpImTrz.fcImTSerie = ?" + 
		    " AND TmpImTrz.fiImTCentro = " + String.format(Locale.getDefault(),"%d", pnCentro) +  
		    " AND TmpImTrz.fiImTTermi = " + String.format(Locale.getDefault(),"%02d", pnTermi) +  
		    " AND TmpImTrz.fdImTNumero = " + String.format(Locale.getDefault(),"%f", pnNumero).replace(",", ".");  
			
			Cursor oCursor = db.rawQuery(pcComando, new String[] { pcPedido, pcSerie });
			// Rows read before the matching row raise nMaxOrden. Once a match is found, no row is
			// inserted and nMaxOrden is not used.
			if (oCursor.moveToFirst()) {// Si hay registros, sino se obtiene un cero
				do {
			    	// Codes are compared after trimming, so trailing spaces do not cause a
			    	// duplicate row.
			    	if (oCursor.getString(1).trim().equals(pcCodigo.trim()) && oCursor.getInt(2)==pnPrese){
			    		lbuscado = true;
			    	}
			    	if (!lbuscado){
				    	if (oCursor.getInt(0) > nMaxOrden ) {
				    		nMaxOrden = oCursor.getInt(0);
				    	}
			    	}
			    	
				} while(oCursor.moveToNext());
			}  
		 	oCursor.close();
		 	
		 	
		 	if (!lbuscado){
		 		// With orders 1, 2 and 4 for this document, the new row gets order 5. A document
		 		// with no rows starts at 1.
		 		nMaxOrden++;
		 		pcComando = "SELECT MAX(fiImT_Ind) FROM TmpImTrz";
		 		oCursor = db.rawQuery(pcComando, null);
				// On an empty table MAX returns NULL, getInt reads it as 0, and the first index is
				// 1.
				int nMaxInd = 0;// Si no hay registros se obtiene un 0
				if (oCursor.moveToFirst()) {
					nMaxInd = oCursor.getInt(0);
				}
				nMaxInd++;
				oCursor.close();
		 
		 	
		 			pcComando = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) " +
	 						 	   "VALUES (" + String.format(Locale.getDefault(),"%d", nMaxInd) + ",?," + String.format(Locale.getDefault(),"%04d", pnAno) +  ",?," + String.format(Locale.getDefault(),"%d", pnCentro) + 	 	   
	 						 		"," + String.format(Locale.getDefault(),"%d", pnTermi)  + "," + String.format(Locale.getDefault(),"%f", pnNumero).replace(",", ".")  +  ",?," + String.format(Locale.getDefault(),"%03d", pnPrese)  +  "," + String.format(Locale.getDefault(),"%d", nMaxOrden)+ ")"; 
		 		db.execSQL(pcComando, new Object[] { pcPedido, pcSerie, pcCodigo });
		 			
		 	}
		 	
		}catch (Exception e){
			Toast.makeText(getActivity(),"ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Returns true when any line of an article with fcArtTrz "1" has lot quantities that do not
	 * add up to the line quantity. It also returns true if an error occurs.
	 */
	private boolean RecargasNOPreparadas() {
		boolean lbNoPreparado = true;
		Cursor oCursorLote;
		float lnCan;
		String pcComando,lcObli,pcTrz;
		int lnCod,lnLinea;
		try{
			pcComando = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz  " +  
			" FROM TrasLin A, Articulos B " + 
		    " WHERE A.fcTralArti = B.fcArtCodigo " +  
			" AND A.fiTralPress = B.fiArtPrese ";
			
			Cursor oCursor = db.rawQuery(pcComando, null);
			boolean lbPendiente = false;
			if (oCursor.moveToFirst()) {
				do {
		    		lnCod = oCursor.getInt(6);
			    	pcTrz = oCursor.getString(7).trim();
		    		if (pcTrz.equals("1")){ //Recarga de trz
		    			pcComando = " SELECT fcArtTRZObli " +  
				  	                        "FROM ArtiTRZ " +  
				  	                        "WHERE fcArtTRZCod = ?" +
								    		" AND fiArtTRZPres = " + String.format(Locale.getDefault(),"%03d", oCursor.getInt(1));
						Cursor oCursorArti  = db.rawQuery(pcComando, new String[] { oCursor.getString(0) });
						lcObli = "";
						if (oCursorArti.moveToFirst()) {
							do {
								lcObli = oCursorArti.getString(0); 
							} while (oCursorArti.moveToNext());
						}
						oCursorArti.close();
						// A blank or missing per-article value falls back to the general setting.
						if (lcObli.trim().equals("")){
							lcObli = oGeneral.getTrzObli();
						}
		    			lnCan = oCursor.getFloat(2);
		    			lnLinea = oCursor.getInt(4);
		    			pcComando = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab " +  
								    " FROM TrasLinTRZ " + 
								    " WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(),"%d", lnCod) +  
									" AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(),"%03d", lnLinea);								
		
								oCursorLote = db.rawQuery(pcComando, null);
								float lnPend = 0;
								if (oCursorLote.moveToFirst()) {
									do {
										// Only rows with a non-blank lot count toward the prepared
										// quantity.
										if (!oCursorLote.getString(5).trim().equals("")){//que tiene lote									
											lnPend = lnPend + oCursorLote.getFloat(4);
										}
									} while(oCursorLote.moveToNext());
								}
								oCursorLote.close();
								
								if (lnPend != lnCan){
									lbPendiente = true;
								}					
							}
				} while(oCursor.moveToNext());
			}
			oCursor.close();
			lbNoPreparado = lbPendiente;
		}catch (Exception e) {
		// Shows the error as a blocking yes/no dialog and ignores the answer.
		AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), getActivity());
		}
		return lbNoPreparado;
	}
	private void  Finaliza(Intent poIntentRetorno){
		getActivity().setResult(Activity.RESULT_OK,poIntentRetorno);
		getActivity().finish();
	}
	private boolean TieneNotifica() {
		boolean lbResult = true;
		// Notification needs the web service and a GRE distributor. It then needs an agent string
		// longer than 5 characters after trimming.
		if (plTieneWS && gestorGEN.DistribuidorGRE()){
			
			if (pcWSAgente==null){
				pcWSAgente="";
			}
			
			if (pcWSAgente.trim().length()>5) {// any of the flags at positions 1 to 3 enables notification

				// For example, "0100xx" gives true from position 1, and "000000" gives false.
				lbResult = (pcWSAgente.trim().substring(1, 2).equals("1"));
				if (pcWSAgente.trim().substring(2, 3).equals("1")){
					lbResult=true;
				}
				if (pcWSAgente.trim().substring(3, 4).equals("1")){
					lbResult=true;
				}
			}else{
				lbResult=false;
			}
		}else{
			lbResult=false;
		}
		
		return lbResult;
	}
	boolean plResul = false;
	private Handler handler = null;
	private Dialog ReservasDialgo = null;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;
	private General oGeneral;
	private String pcWSAgente;
	private boolean plTieneWS;
	/**
	 * With plBotones, this blocks in a nested loop until Si or No is pressed and leaves the answer
	 * in plResul. Without buttons, it returns at once and Aceptar only closes the dialog.
	 */
	public void DialogoReservas(String pcTitulo,String pcMsj1 ,String pcMsj2 ,boolean plBotones){
		if ( ReservasDialgo != null )
			ReservasDialgo.dismiss();
		 
		try{
			if (plBotones){
				// The handler throws to leave the nested Looper.loop() once a button is pressed
				handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message mesg) {
						throw new RuntimeException();
					}
				});
				
			}
			ReservasDialgo = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
			ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			// Back cannot close the dialog. Otherwise the nested loop would be left waiting with
			// no button to end it.
			ReservasDialgo.setCancelable(false);
			ReservasDialgo.setContentView(R.layout.dialogo_comun);
			 
			TextView textViewTitulo = (TextView) ReservasDialgo.findViewById(R.id.tvTitulo);
			textViewTitulo.setText(pcTitulo);
			TextView textViewMsj1 = (TextView) ReservasDialgo.findViewById(R.id.tvMsj1);
			textViewMsj1.setText(pcMsj1);
			TextView textViewMsj2 = (TextView) ReservasDialgo.findViewById(R.id.tvMsj2);
			textViewMsj2.setText(pcMsj2);
			LinearLayout lySiNo = (LinearLayout) ReservasDialgo.findViewById(R.id.lyBtYN);
			LinearLayout lyAcep = (LinearLayout) ReservasDialgo.findViewById(R.id.lyBtAcep);
			
			textViewMsj1.setText(pcMsj1);
			if (!plBotones){
				lySiNo.setVisibility(View.GONE);
				lyAcep.setVisibility(View.VISIBLE);
			} else {
				lySiNo.setVisibility(View.VISIBLE);
				lyAcep.setVisibility(View.GONE);
			}
			
			
		    Button oButtonNo = (Button) ReservasDialgo.findViewById(R.id.btNo);
		    // The Si and No buttons consume every key event, so only a click can answer the
		    // dialog.
		    oButtonNo.setOnKeyListener(new View.OnKeyListener() {						
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
		    Button oButtonSi = (Button) ReservasDialgo.findViewById(R.id.btSi);
		    oButtonSi.setOnKeyListener(new View.OnKeyListener() {						
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
						
		    
		    oButtonNo.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		try{
		    		plResul = false;
		    	    handler.sendMessage(handler.obtainMessage());
		    	    ReservasDialgo.dismiss();
		    		}catch (Exception e) {
		    			Toast.makeText(v.getContext(), "btNo  "+e.getMessage(),Toast.LENGTH_LONG).show();
					}
		    	}
		    });
		    oButtonSi.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		try{
			    		plResul = true;
			    	    handler.sendMessage(handler.obtainMessage());
			    	    ReservasDialgo.dismiss();
		    			}catch (Exception e) {
		    			Toast.makeText(v.getContext(), "btSi  "+e.getMessage(),Toast.LENGTH_LONG).show();
					}
		    	}
		    });
		    Button oButtonAceptar = (Button) ReservasDialgo.findViewById(R.id.btAceptar);		    
		    oButtonAceptar.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    	    ReservasDialgo.dismiss();
		    	}
		    });
		    
		    
	        ReservasDialgo.show();
	        if (plBotones){
	        	// The handler's exception lands here once Si or No is pressed.
	        	try{Looper.loop();}catch(RuntimeException e2){
	        		ReservasDialgo.dismiss(); 
	        	}
	        }
		} catch (Exception e) {
			ReservasDialgo.dismiss();
		}		
	}
}
