package quaritix.uti;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import quaritix.beans.Articulo;
import quaritix.beans.PedidosLin;

    /**
     * Line-entry dialog that also receives results from DialogoTRZ, DialogoTexto and DialogoEAN
     * through their submit listeners.
     */
    public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,DialogoTexto.onSubmitListener,DialogoEAN.onSubmitListener{
    public boolean plDtoMercancia = false;

	public String pcShEmpresa;
	public String pcShLicencia;

		//Variables globales
		private boolean plDedo;				
		private boolean plModCan;
		private boolean plSwPri;		
		private int piFoco;
		private String pcYaAlm;
		private String pcYaBas;
		private String pcYaLog;
		private String pcYaCom;
		private String pcYaUnd;
		private String pcYaPre;
		private boolean plModPre;
		private boolean plModDto;
		private boolean plEntryCan;
		private boolean plYaLEAVEAlm,plYaLEAVEBas,plYaLEAVECan,plYaLEAVECom,plYaLEAVELog,plYaLEAVEUnd;
		private boolean plPeso;
		
		private boolean plDispoGrande;
		private boolean plTumbado;

		//Controles

		private EditText etAlm;

		private EditText etBas;

		private EditText etLog;

		private EditText etCom;
		
		private EditText etUnd;
		
		private EditText etCan;
		
		private EditText etLote;
		
		private EditText etPrec;
	    
	    private EditText etDto;
	    
	    private TextView lblFoco;
	    
		
		public Articulo oArticulo;
		


		/**
		 * Wires Enter and focus handling for every entry field of the line. Each field records its
		 * value on focus gain, recalculates on leaving only if the text changed, and then moves on
		 * and validates when SiFinLinea says the line is complete. Call it after the EditText
		 * fields and lblFoco are assigned, or the listener calls throw NullPointerException.
		 */
		public void eventosEDIT() {		

			etAlm.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key-up of Enter acts, and only when the field holds more than
					// blanks. Returning true consumes it. Enter on an empty field falls through to
					// the return false below, so focus stays where it is.
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etAlm.getText().toString().trim().equals(""))) {
						plModCan=true;
						// pcYaAlm is the text captured when the field gained focus. The comparison
						// is exact, so "5" against "05" still counts as a change and triggers the
						// recalculation.
						if (etAlm.getText().toString().equals(pcYaAlm)){
							plModCan=false;
						}
						
						if(plModCan) {
							fxCan(true);
							fxImpLin();
						}

			        
						// piFoco is set to this field's number before EnviaFocoNext and SiFinLinea
						// run. The numbers are 3 almacenaje, 4 bases, 5 logisticas, 6 comerciales,
						// 7 unidades, 8 cantidad, 9 lote, 10 precio and 11 descuento.
						piFoco=3;
						// The flag is raised before EnviaFocoNext so that the focus loss it may
						// cause finds plYaLEAVEAlm already true and does not run fxCan, fxImpLin
						// and ValidaLinea a second time.
						plYaLEAVEAlm=true;
						EnviaFocoNext(); 
						
						if (SiFinLinea()) {
							ValidaLinea();
						}
						return true;
			            }					
					
					
				// Every key event that is not a handled Enter recalculates the amount while
				// plDtoMercancia is set. A handled Enter returns before reaching this.
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});


			etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
		            if(etAlm.isEnabled()) {    
				   if (!hasFocus) {

					   if(!plYaLEAVEAlm) {
						   plModCan = true;
						   if (etAlm.getText().toString().equals(pcYaAlm)) {
							   plModCan = false;
						   }

						   if (plModCan) {
							   fxCan(true);
							   fxImpLin();
						   }
						   piFoco = 3;


						   plYaLEAVEAlm = true;
						   // On plain focus loss the next field is only prepared when plDedo is
						   // set. plDedo is raised whenever a disabled field of this dialog loses
						   // focus and is never cleared here.
						   if (plDedo) {
							   EnviaFocoNext();
						   }
						   if (SiFinLinea()) {
							   ValidaLinea();
						   }
					   }
					   
					   
					   
				   }else {		   
		    
					   if (!plDispoGrande && plTumbado) {
						   // Input type 0 is InputType.TYPE_NULL, so no soft keyboard opens on a
						   // small device lying on its side.
						   etAlm.setInputType(0);
					   } else { //Se machaca lo anterior para activar el teclado
						   etAlm.setRawInputType(3);
					   }


					   piFoco = 3;
					   plSwPri = true;
					   plYaLEAVEAlm=false;
					   lblFoco.setText("(*)Unds. almacenaje");					   

					   plModCan=false;
					   // Snapshot of the text on entry. It is compared on leaving so an unchanged
					   // value skips the recalculation.
					   pcYaAlm=etAlm.getText().toString();
				   }
		            }else{
		                if(!hasFocus){
		                plDedo=true;
		                }
		            }
					
		            if (plDtoMercancia){CalcImporte();}
				}
			});
			
			
		//******************************************************************	
			
			
			
			etBas.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etBas.getText().toString().trim().equals(""))) {
						plModCan=true;
						if (etBas.getText().toString().equals(pcYaBas)){
							plModCan=false;
						}
						
						
						
						if(plModCan) {
							fxCan(true);
							fxImpLin();
						}
						piFoco=4;
						plYaLEAVEBas=true;
						EnviaFocoNext(); 
						
						if (SiFinLinea()) {
							ValidaLinea();
						}
						return true;
			            }					
					
					
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});


			etBas.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {

			        if(etBas.isEnabled()) {    
				   if (!hasFocus) {
					   if(!plYaLEAVEBas) {
						   plModCan = true;
						   if (etBas.getText().toString().equals(pcYaBas)) {
							   plModCan = false;
						   }

						   if (plModCan) {
							   fxCan(true);
							   fxImpLin();
						   }
						   piFoco = 4;

						   plYaLEAVEBas = true;
						   if (plDedo) {
							   EnviaFocoNext();
						   }
						   if (SiFinLinea()) {
							   ValidaLinea();
						   }
					   }
				   }else {		   
		    
					   if (!plDispoGrande && plTumbado) {
						   etBas.setInputType(0);
					   } else { //Se machaca lo anterior para activar el teclado
						   etBas.setRawInputType(3);
					   }


					   piFoco = 4;
					   plSwPri = true;
					   plYaLEAVEBas=false;
					   lblFoco.setText("(*)Bases/Capas");
						   					   
					   plModCan=false;
					   pcYaBas=etBas.getText().toString();
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }				
					
				if (plDtoMercancia){CalcImporte();}
				}
			});
			
			
			
		//******************************************************************		

			etLog.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etLog.getText().toString().trim().equals(""))) {
						plModCan=true;
						if (etLog.getText().toString().equals(pcYaLog)){
							plModCan=false;
						}
						if(plModCan) {
							fxCan(true);
							fxImpLin();
						}
						piFoco=5;
						plYaLEAVELog=true;    			            
						EnviaFocoNext(); 
						
						if (SiFinLinea()) {
							ValidaLinea();
						}
						return true;
			            }
					if (plDtoMercancia){CalcImporte();}
					
					return false;
				}
			});


			etLog.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etLog.isEnabled()) {    
				   if (!hasFocus) {

					   if(!plYaLEAVELog) {
						   plModCan = true;
						   if (etLog.getText().toString().equals(pcYaLog)) {
							   plModCan = false;
						   }

						   if (plModCan) {
							   fxCan(true);
							   fxImpLin();
						   }
						   piFoco = 5;

						   plYaLEAVELog = true;
						   if (plDedo) {
							   EnviaFocoNext();
						   }
						   if (SiFinLinea()) {
							   ValidaLinea();
						   }
					   }
				   }else {		   
		    
						   if (!plDispoGrande && plTumbado) {
							   etLog.setInputType(0);
						   } else { //Se machaca lo anterior para activar el teclado
							   etLog.setRawInputType(3);
						   }


					   piFoco = 5;
					   plSwPri = true;
					   plYaLEAVELog=false;
					   lblFoco.setText("(*)Unidades logisticas");
					   plModCan=false;    					   
					   pcYaLog=etLog.getText().toString();
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }				




					if (plDtoMercancia){CalcImporte();}
									
					
				}
			});
			
			
	//******************************************************************	
			
			
			etCom.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etCom.getText().toString().trim().equals(""))) {
						plModCan=true;
						if (etCom.getText().toString().equals(pcYaCom)){
							plModCan=false;
						}
						
						
						if(plModCan) {
							fxCan(true);
							fxImpLin();
						}
						piFoco=6;
						plYaLEAVECom=true;						
						EnviaFocoNext(); 
						
						if (SiFinLinea()) {
							ValidaLinea();
						}
						return true;
			            }					
					
					
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});


			etCom.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etCom.isEnabled()) {    
				   if (!hasFocus) {
					   if(!plYaLEAVECom) {
						   plModCan = true;
						   if (etCom.getText().toString().equals(pcYaCom)) {
							   plModCan = false;
						   }

						   if (plModCan) {
							   fxCan(true);
							   fxImpLin();
						   }
						   piFoco = 6;


						   plYaLEAVECom = true;
						   if (plDedo) {
							   EnviaFocoNext();
						   }
						   if (SiFinLinea()) {
							   ValidaLinea();
						   }
					   }
					   
					   
					   
				   }else {		   
		    
					   if (!plDispoGrande && plTumbado) {
						   etCom.setInputType(0);
					   } else { //Se machaca lo anterior para activar el teclado
						   etCom.setRawInputType(3);
					   }


					   piFoco = 6;

					   plYaLEAVECom=false;
					   plSwPri = true;
					   lblFoco.setText("(*)Unidades comerciales");
						   					   
					   plModCan=false;
					   pcYaCom=etCom.getText().toString();
				   }		            
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }
				
				if (plDtoMercancia){CalcImporte();}
				
				}
			});
			
			
	//******************************************************************			


			etUnd.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etUnd.getText().toString().trim().equals(""))) {
						
						plModCan=true;
						// plEntryCan is cleared before PulsaENTERUnd so any value it has
						// afterwards comes from that call.
						plEntryCan=false;
						plYaLEAVEUnd=true;
						
						if (etUnd.getText().toString().equals(pcYaUnd)){
							plModCan=false;
						}
						if(plModCan) {
							PulsaENTERUnd();
						}
						piFoco=7;
						
						EnviaFocoNext(); 
							                
						if (SiFinLinea()) {
							ValidaLinea();
						}
						
						return true;
			            }				
					
					
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});


			etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etUnd.isEnabled()) {    
				   if (!hasFocus) {

					   // Unlike the other quantity fields, leaving Unds by focus loss never calls
					   // EnviaFocoNext.
					   if(!plYaLEAVEUnd) {
						   plModCan = true;
						   plEntryCan = false;
						   plYaLEAVEUnd = true;

						   if (etUnd.getText().toString().equals(pcYaUnd)) {
							   plModCan = false;
						   }
						   if (plModCan) {
							   PulsaENTERUnd();
						   }

						   piFoco = 7;
						   if (SiFinLinea()) {
							   ValidaLinea();
						   }

					   }
				   }else {		   
					    
						   plModCan=false;
						   plSwPri = true;

						   pcYaUnd=etUnd.getText().toString();

						   if (plPeso) {
							   lblFoco.setText("(*)Unidades");
						   }else{
							   lblFoco.setText("(*)Unidades de consumo");
						   }
						   // The keyboard type and piFoco are only reset when the field was not
						   // already left with Enter.
						   if (!plYaLEAVEUnd) {

							   if (!plDispoGrande && plTumbado) {
								   etUnd.setInputType(0);
							   } else { //Se machaca lo anterior para activar el teclado
								   etUnd.setRawInputType(3);
							   }


							   piFoco = 7;
						   }

				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }




						if (plDtoMercancia){CalcImporte();}
					
				}
			});
			
			
			
	//******************************************************************						

			etCan.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etCan.getText().toString().trim().equals(""))) {
						plEntryCan=false;

						// A long code typed into Cantidad counts as a scan and goes to LeidoScan
						// instead of PulsaENTERCan. This needs all four conditions: weighed
						// article, Trz "1", more than 15 characters and a non-empty lote.
						// oArticulo must be non-null here.
						if (plPeso && oArticulo.getTrz().trim().equals("1") && (etCan.getText().toString().trim().length() >15) && (!etLote.getText().toString().trim().equals(""))){
							
							LeidoScan(etCan.getText().toString().trim());
							
							
							
							plYaLEAVECan=true;
							
						}else {
							PulsaENTERCan();
						  
							piFoco = 8;
							plYaLEAVECan = true;
							// If PulsaENTERCan set plEntryCan, focus stays on Cantidad and the
							// line is not validated.
							if (plEntryCan) {
								etCan.requestFocus();
							} else {
								EnviaFocoNext();  //Dejo preparado el siguiente

								if (SiFinLinea()) {
									ValidaLinea();
								}
							}
						}					
						return true;
			            }
					
					
				// Any other key in Cantidad marks the quantity as modified.
				plModCan=true;
				
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});


			etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etCan.isEnabled()) {    
				   if (!hasFocus) {
						   // Leaving Cantidad by tapping another control recalculates with fxCan
						   // without moving focus or validating.
						   if(!plYaLEAVCanCheck()) {    //Este caso es el de que estando en el txtCan, pincha en otro control...
							   fxCan(true);
						   }
				   }else {		   

					   if (!plDispoGrande && plTumbado) {
						   etCan.setInputType(0);
					   } else { //Se machaca lo anterior para activar el teclado
						   etCan.setRawInputType(3);
					   }


					   piFoco = 8;

					   plModCan = false;
					   plSwPri=true;
					   // Unds is re-captured on entering Cantidad, so a change made to Unds from
					   // here is compared against its current text.
					   pcYaUnd = etUnd.getText().toString();

					   plYaLEAVECan = false;
					   // Articles of type "2" take their label from fxLabCan with the article's
					   // measure. All others show "Cantidad".
					   if (oArticulo.getTipArt().trim().equals("2")) {
						   lblFoco.setText("(*)" + fxLabCan(oArticulo.getMed(), false));
					   } else {
						   lblFoco.setText("(*)Cantidad");
					   }
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }					
					

		if (plDtoMercancia){CalcImporte();}	

				}
			});			
			
			
	//******************************************************************				

		
			etLote.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// This Enter handler tests the text of etCan, not etLote, and then runs the
					// same path as Enter in Cantidad, with piFoco 9.
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etCan.getText().toString().trim().equals(""))) {
						plEntryCan=false;
						PulsaENTERCan();
						
						
						piFoco = 9;
						if (plEntryCan) {
							etCan.requestFocus();
						} else {
							EnviaFocoNext();  //Dejo preparado el siguiente

							if (SiFinLinea()) {
								ValidaLinea();
							}
						}	
						
						
						
						return true;
			            }
					
					
				plModCan=true;
				
				if (plDtoMercancia){CalcImporte();}
				
				return false;
				}
			});
			
			
			
			
			etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etLote.isEnabled()) {    
				   if (hasFocus) {

					   if (!plDispoGrande && plTumbado) {
						   etCan.setInputType(0);
					   } else { //Se machaca lo anterior para activar el teclado
						   // This sets the keyboard of etCan with raw type 2, where the other
						   // fields use 3.
						   etCan.setRawInputType(2);
					   }


					   piFoco = 9;

					   plSwPri=true;
					   
					   lblFoco.setText("");
						   					   
					   plModCan=false;
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }					
					

		if (plDtoMercancia){CalcImporte();}	

				}
			});				
			
			
	//******************************************************************				


		
			etPrec.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && (!etPrec.getText().toString().trim().equals(""))) {
						PulsaENTERPre();
						piFoco = 10;
						EnviaFocoNext();

						if (SiFinLinea()) {
							ValidaLinea();
						}

						return true;
			            }
					
				if (plDtoMercancia){CalcImporte();}	
					
				return false;
				}
			});
			
			
			
			
			etPrec.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etPrec.isEnabled()) {    
				   if (hasFocus) {

					   if (!plDispoGrande && plTumbado) {
						   etPrec.setInputType(0);
					   } else { //Se machaca lo anterior para activar el teclado
						   etPrec.setRawInputType(3);
					   }


					   piFoco = 10;

					   lblFoco.setText("");
					   // The price at entry and plModPre are reset here. PulsaENTERPre runs on
					   // Enter with no comparison against pcYaPre in this handler.
					   pcYaPre = etPrec.getText().toString();
					   plModPre = false;

					   plSwPri = true;
					   // Precios only runs for licence "ETT" and company 1. pcShLicencia must be
					   // non-null and pcShEmpresa must parse as an int, or parseInt throws
					   // NumberFormatException.
					   if (pcShLicencia.trim().equals("ETT")) {
						if (Integer.parseInt(pcShEmpresa) == 1) {
							Precios();
						}
					   }
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }
					

		if (plDtoMercancia){CalcImporte();}	
					
				}
			});			
	
			
			
			
		//******************************************************************				

			
			
			
			etDto.setOnKeyListener(new View.OnKeyListener() {        //Pierdo el foco con enter
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter here is accepted even with an empty field. Any other key marks the
					// discount as modified.
					if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						
						// Moving focus to etAlm first makes etDto lose focus, and its focus
						// listener runs TestDto. TestDto then runs again on the next line.
						etAlm.requestFocus();
			        	
						TestDto();
			        	
						piFoco = 11;
						EnviaFocoNext();

						if (SiFinLinea()) {
							ValidaLinea();
						}
						return true;
					} else {
						plModDto = true;
					}
					return false;
				}
			});
			
			
			
			
			etDto.setOnFocusChangeListener(new View.OnFocusChangeListener() {


				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(etDto.isEnabled()) {    
				   if (!hasFocus) {
					   // The discount is checked each time the field is left, whether by Enter or
					   // by tapping elsewhere.
					   TestDto();
				   }else {
						   
					   if (!plDispoGrande && plTumbado) {
						   etDto.setInputType(0);
					   } else { //Se machaca lo anterior para activar el teclado
						   etDto.setRawInputType(3);
					   }


					   // The discount field never calls CalcImporte, unlike the other fields.
					   piFoco = 11;
					   lblFoco.setText("");
					   plModDto = false;
					   plSwPri=true;
				   }
			        }else{
			            if(!hasFocus){
			            plDedo=true;
			            }
			        }				

				}
			});	
			
			
	//******************************************************************				
			
			
		}//Fin eventosEDIT	
		
		
		
		/**
		 * Callback through which a finished line is handed back, with the line, whether to print
		 * it, and a switch.
		 */
		public interface onSubmitListener {
	        void setOnSubmitListener(String anotherParam,PedidosLin oLinPed,boolean SolImprLin,boolean Sw);
	    }	

}
