package quaritix.uti;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Articulo;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.TmpONE;

public class ArtiDialogFragment extends DialogFragment
		implements DialogoTRZ.onSubmitListener,
		DialogoTexto.onSubmitListener,
		DialogoEAN.onSubmitListener
{

	public boolean plYabtnTrz=false;
	private boolean plYaLEAVEUnd;	
	private int piFoco;
	private EditText etAlm, etBas, etLog, etCom, etUnd, etPrec, etDto;
	private boolean plNuevaCan;
	private TextView lblCan;
	private EditText etCan;
	private String pcYaUnd;
	private String pcYaAlm;
	private String pcYaBas;
	private String pcYaLog;
	private String pcYaCom;
	private String pcYaCan;
	private boolean plModCan;
	private boolean plEntryCan;
	private boolean plModDto;
	public String pcTipoDocu;
	public float pdCanMAX;
	public String pcUsuVAR;
	public SQLiteDatabase db;
	public String pcModi;
	private boolean plPeso;
	public String pcUsuExiControl;
	private String pcBloqueado;
	public Articulo oArticulo;
	public PedidosCab oPedidosCab;
	public String pcShLicencia;
	private boolean plResul;
	private EditText etLote;
	Spinner spmotivo;
	public TmpONE oTmpONE;
	public GestorTmpONE gestorONE;

	public interface onSubmitListener {
		void setOnSubmitListener(String cResul, PedidosLin oLinea, boolean lOpcion, boolean lCierre);
	}

	private String TesteaTRZ(float pdCanDiv, int piUnd,String cVarios) {
		// cBub starts as "21", so a quantity mismatch and any exception caught below both return
		// "21". Only a clean pass or a field error replaces it.
		String cBub="21";		
		String lcErr="0";
		int liNumLin = 0;
		float ldCanLin = 0;
		int liUdsLin = 0;
				
		Reabre();
		try {			
			//Si no existia agrupacion la insertamos
           if (gestorONE.Vacio()) {
	           // A grouping row is inserted only when TmpONE is empty, a lot was typed and pcModi
	           // is not "1".
	           if (!(etLote.getText().toString().trim().equals("")) && !(pcModi.trim().equals("1"))) {
	        	   int liSigID = gestorONE.siguienteID();	        	
	        	   String lcSql=
					"INSERT INTO TmpONE(" +
					"fiONE_ind,"+
					"fcONECod,"+
					"fiONEPress,"+
					"fcONEFea,"+
					"fcONELote,"+
					"fcONEFecCad,"+
					"fcONEFecCon,"+
					"fcONEFecEnv,"+
					"fcONEFecFab,"+
					"fcONEOtros,"+
					"fcONEInt,"+
					"fdONECan,"+
					"fiONEUnd,"+
					"fiONESin,"+
					"fcONEAgru)"+
					" VALUES ("+
					String.format(Locale.getDefault(),"%d",liSigID)  + "," +
					"?,"+
					String.format(Locale.getDefault(),"%03d",oArticulo.getPrese()) + "," +
					"''," +
					"?," +
					"'',''," +
					"'','','',''," +
					String.format(Locale.getDefault(),"%f",pdCanDiv).replace(",",".") + "," +
					String.format(Locale.getDefault(),"%d",piUnd) + "," +
					String.format(Locale.getDefault(),"%d",0) +","+
					"'U'" +
					")"; 
					// Only the article code and lot are bound as parameters; the other values are
					// formatted into the SQL text. With a comma-decimal locale, "%f" of 2.5 gives
					// "2,500000", and the replace turns it into "2.500000" so SQLite reads one
					// number.
					db.execSQL(lcSql, new Object[] { oArticulo.getCodigo(),
							MdShared.LoteBD(etLote.getText().toString(), 20) });
				    //Leemos los datos en la clase TmpONE
				    oTmpONE = gestorONE.leeInd(liSigID);	         
	        	}	           
           }
           Cursor c= db.rawQuery("SELECT * FROM TmpONE", null);
           if (c.moveToFirst()) {
     		  //Recorremos el cursor hasta que no haya más registros
     		   do {
     			liNumLin = liNumLin + 1;   			   
     			
                //Cantidades
                liUdsLin=c.getInt(12);
                
                //Sumando las cantidades
                ldCanLin = ldCanLin + c.getFloat(11);                
                
                // The first five characters of cVarios flag required traceability fields, read
                // from columns 4 to 8. A blank required value sets codes "25" to "29". A later
                // check or row overwrites an earlier code, so only the last failure is reported.
                // cVarios shorter than five characters throws, and the catch returns "21".
                if (cVarios.substring(0, 1).trim().equals("1")) {
        				if (c.getString(4).trim().equals(""))
        					lcErr = "25";
                }
                               
                if (cVarios.substring(1, 2).trim().equals("1"))
    				if (c.getString(5).trim().equals(""))
        					lcErr = "26";                	
                
                if (cVarios.substring(2, 3).trim().equals("1"))
           			if (c.getString(6).trim().equals(""))
    						lcErr = "27";                	
                    
                if (cVarios.substring(3, 4).trim().equals("1"))
                	if (c.getString(7).trim().equals(""))
        						lcErr = "28";                	
                    
                if (cVarios.substring(4, 5).trim().equals("1"))
                    if (c.getString(8).trim().equals(""))
        						lcErr = "29";                	
                    
                // Blocked lots are checked only on sales documents with a positive quantity.
                // Bloqueado also sets pcBloqueado for the "22" message.
                if (oPedidosCab.getTipoDoc().trim().equals("V")) {   
                	if (pdCanDiv > 0) {     
                		if (Bloqueado(c.getString(1),c.getInt(2),c.getString(4))) {
                			lcErr = "22";                    		
                		}
                	}
                }     
     		   } while(c.moveToNext());            
           }
           //Cerramos el cursor
           c.close();        		

           if (lcErr.trim().equals("0") ) {           	
	           // When the grouping has exactly one row, row 1 is rewritten to the line's quantity
	           // and units, so it follows the line. For example, one row of 3 against a line of 5
	           // becomes 5 with no error, while two rows summing 4 against 5 return "21".
	           if ( liNumLin == 1 && pdCanDiv!=ldCanLin) {
	        	   oTmpONE=gestorONE.leeInd(1);
	           	
	           	if (null != oTmpONE) {
	           		gestorONE.RegrabaCAN(1,pdCanDiv);   			    		   
	           		gestorONE.RegrabaUND(1,piUnd);		    		   		    		   
				    //Leemos los datos en la clase TmpONE
				    oTmpONE=gestorONE.leeInd(1);
				    ldCanLin=pdCanDiv;
	           	}
	           }
	           
	           if (pdCanDiv!=ldCanLin) {
                	return cBub;
                }     
           }                        
           // A nonzero field error is returned even when the quantities match.
           cBub=lcErr;
		} catch (Exception e) {
  		  plYabtnTrz=false;
		  Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		} 
		return cBub;
	}
	

	/**
	 * piFoco identifies the focused field: 3 to 7 are the quantity fields, 10 is price and 11 is
	 * discount. A quantity field is recomputed only when its text differs from the pcYa copy taken
	 * earlier.
	 */
	private void EmulaENTER() {
		
		//Unidades almacenaje
		if (piFoco==3) {					
				plModCan=true;
				if (etAlm.getText().toString().equals(pcYaAlm)) {
					plModCan=false;
				}
				
				if (plModCan==true) {
					fxCan(true);
		            fxImpLin();	
				}		
		}
		
		//Bases/capas
		if (piFoco==4) {			
				plModCan=true;					
				if (etBas.getText().toString().equals(pcYaBas)) {
					plModCan=false;
				}
				
				if (plModCan==true) {
					fxCan(true);
		            fxImpLin();		
				}
		}
		
		//Unidades logisticas
		if (piFoco==5) {			
				plModCan=true;					
				if (etLog.getText().toString().equals(pcYaLog)) {
					plModCan=false;
				}
				
				if (plModCan==true) {
					fxCan(true);	
		            fxImpLin();	
				}	
		}
		
		//Unidades comerciales
		if (piFoco==6) {
				plModCan=true;
				if (etCom.getText().toString().equals(pcYaCom)) {
					plModCan=false;
				}
				
				if (plModCan==true){
					fxCan(true);
		            fxImpLin();
				}			
		}
		//Unidades
		if (piFoco==7) {
				plModCan=true;
				// These flags are set even when the units text is unchanged.
				plEntryCan=false;
				plYaLEAVEUnd=true;
				if (etUnd.getText().toString().equals(pcYaUnd)) {
					plModCan=false;
				}	
				
				if (plModCan==true) {
					PulsaENTERUnd();
				}			
		}
		
		
		//Precio
		 if (piFoco==10) {
			 PulsaENTERPre();
		 }
		
		 //Descuento
		 if (piFoco==11) {
			 plModDto=true;
			 TestDto();
		 }
	}
	
	private void ValidaLinea() {
		float ldCanDiv = 0;
		String lcErr = "0"; String lcDialog="";
		
		// The database is reopened only when a handle exists but is closed. A null db is left as
		// it is.
		if (null != db) {
			if (!db.isOpen()) {
				AbrirBD();
			}
		}
		
		if (!etAlm.getText().toString().equals(pcYaAlm) || !etBas.getText().toString().equals(pcYaBas) ||
        		!etLog.getText().toString().equals(pcYaLog) || !etUnd.getText().toString().equals(pcYaUnd) ||
        		!etCan.getText().toString().equals(pcYaCan)) {
        	// Focus on units (7) recomputes from units. Focus on quantity (8), or a pending new
        	// quantity, recomputes from the quantity. Otherwise the quantity is rebuilt from the
        	// packaging fields.
        	if (piFoco==7) {
        			PulsaENTERUnd();
        			fxCan(false);
        	} else {
	            if (piFoco==8 || plNuevaCan) {
	            		PulsaENTERCan();
	            		fxCan(false);
	            } else {
	            		fxCan(true);
	            }
        	}        		
        }								
		
		//Test Errores
        lcErr=CampoMal();
        if (lcErr.trim().equals("3")) {
        		if (plPeso) {
        			Aviso("Error unidades");
        		} else {
        			Aviso("Error unidades consumo");	
        		}        		
        		etUnd.requestFocus();
        }
        if (lcErr.trim().equals("4")) {
    			Aviso("Error unidades almacenaje");
        		etAlm.requestFocus();
        }
        if (lcErr.trim().equals("5")) {
    			Aviso("Error unidades bases/capas");
        		etBas.requestFocus();
        }
        if (lcErr.trim().equals("6")) {
        		Aviso("Error unidades logisticas");
        		etLog.requestFocus();
        }
        if (lcErr.trim().equals("7")) {
				Aviso("Error unidades comerciales");
    			etCom.requestFocus();
        }
        if (lcErr.trim().equals("9")) {
				Aviso("Error cantidad");
				EnviaOjo();
        }
        if (lcErr.trim().equals("9A")) {
				Aviso("Cantidad no puede ser cero");
				EnviaOjo();
        }
        if (lcErr.trim().equals("13U")) {
			Aviso("Unidades no pueden ser cero");
			EnviaOjo();
        }
        if (lcErr.trim().equals("9B")) {
			Aviso("(Pedido importado) No puede vender mas cantidad a " + pdCanMAX);
			EnviaOjo();
        }
        if (lcErr.trim().equals("9C")) {
			Aviso("(Pedido importado) No puede añadir lineas");
			EnviaOjo();
        }
        if (lcErr.trim().equals("10")) {	
        		Aviso("Error precio");
        		etPrec.requestFocus();
        }
        if (lcErr.trim().equals("10A")) {	
    			Aviso("Error precio 0");
        		etPrec.requestFocus();
        }
        if (lcErr.trim().equals("10B")) {	
		    	Aviso("Precio superior a tarifa");
    			etPrec.requestFocus();
        }
        if (lcErr.trim().equals("10C")) {
	    		Aviso("Precio no autorizado");
    			etPrec.requestFocus();
        }
        if (lcErr.trim().equals("10D")) {
        		lcDialog="Precio no autorizado";
        	
        		DialogoAviso("Control Precio", lcDialog, "¿Desea continuar?", true);
        		
            	// The error is cleared only if plResul is true once DialogoAviso returns. That
            	// lets the line go on to ValidalineaI.
            	if (plResul==false) {
        			etPrec.requestFocus();
            	} else {
                   	lcErr="0";	
            	}
        }
        if (lcErr.trim().equals("11")) {
    			Aviso("Error descuento");
        		etDto.requestFocus();
        }
        if (lcErr.trim().equals("11A")) {
			Aviso("Error descuento");
    		etPrec.requestFocus();
        }
        if (lcErr.trim().equals("11B")) {
        		lcDialog="Descuento excedido";
        	
        		DialogoAviso("Control Precio", lcDialog, "¿Desea continuar?", true);
        		
            	if (plResul==false) {
     			etPrec.requestFocus();
            	} else {
                   	lcErr="0";	
            	}
        }
        if (lcErr.trim().equals("12")) {
        		// Only a "3" in the first character of pcUsuExiControl shows a message before
        		// EnviaOjo.
        		if (pcUsuExiControl.substring(0, 1).trim().equals("3")) {
        			Aviso("Control de existencias");	
        		}
				EnviaOjo();
        }
        if (lcErr.trim().equals("13")) {
				EnviaOjo();
        }				        
        if (lcErr.trim().equals("14")) {
				Aviso("Linea negativa en devolucion");
    			etCan.requestFocus();
        }
        if (lcErr.trim().equals("15")) {
				Aviso("Linea negativa no permitida");
    			etCan.requestFocus();
        }
        if (lcErr.trim().equals("16")) {
				Aviso("Devolucion sin compra");
    			etCan.requestFocus();
        }
        
		if (lcErr.trim().equals("17")) {	
    		Aviso("Minima " + lblCan.getText().toString().trim() + " de venta (" + String.format(Locale.getDefault(), "%d",oArticulo.getMinVta()).trim() + ")");
    		etCan.requestFocus();
        }
        
        if (lcErr.trim().equals("21")) {
        		Aviso("Cantidad Trazabilidad no coincide");
        		etCan.requestFocus();
        }
        if (lcErr.trim().equals("22")) {
	      	Aviso("Lote " + pcBloqueado.trim() + " esta bloqueado");
	      	pcBloqueado="";
	  		etCan.requestFocus();
        }
        if (lcErr.trim().equals("23")) {
        		// Reading character 28 requires pcUsuVAR to hold at least 28 characters. A "3"
        		// there adds a warning; otherwise EnviaOjo is called with no message.
        		if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
        			Aviso("Control de existencias lote");	
        		}
        		
				EnviaOjo();        
        }
        		 
        if (lcErr.trim().equals("24")) {
            EnviaOjo();
        }
        if (lcErr.trim().equals("25")) {
            Aviso("Falta lote trazabilidad");
            EnviaOjo();
        }
        if (lcErr.trim().equals("26")) {
        	Aviso("Falta Fec.Caducidad trazabilidad");
        	EnviaOjo();
        }

        if (lcErr.trim().equals("27")) {
            Aviso("Falta Fec.Consumo trazabilidad");
            EnviaOjo();
        }
        if (lcErr.trim().equals("28")) {
        	Aviso("Falta Fec.Envasado trazabilidad");
        	EnviaOjo();
        }
        if (lcErr.trim().equals("29")) {
        	Aviso("Falta Fec.Fabric. trazabilidad");
        	EnviaOjo();
        }
        
        if (lcErr.trim().equals("30")) {
        		Aviso("Prom.Externa cantidad a cero");
        		EnviaOjo();
        }
        
        if (lcErr.trim().equals("31")) {
        		Aviso("Prom.Externa importe dto a cero");
        		EnviaOjo();
        }
        if (lcErr.trim().equals("32")) {
        		Aviso("Prom.Externa % dto a cero");
        		EnviaOjo();
        }
        		          
           
        //Test Excesos descuento
        if (ExcesoDto()==true) {
        		PonerFoco();
                return;
        }
        
        ldCanDiv = fxDiCan();
        // Character 5 of cVarios selects the check. "S" or "N" means per-motive rules in
        // TipoDevolucion, and any other value means TipoDevolucionAntes. Both checks, and
        // ExcesoDto above, run even when lcErr is not "0". Only ValidalineaI is gated by lcErr.
        if (oArticulo.getcVarios().trim().substring(4, 5).equals("S") || 
            oArticulo.getcVarios().trim().substring(4, 5).equals("N")) {
            	if (!(TipoDevolucion(ldCanDiv))) {
        	    	return;
            	}        	
        } else {        
        		if (!(TipoDevolucionAntes(ldCanDiv))) {
        			return;
        		}
        }
        
        //Pasar validaciones del programa de lineas
        if (lcErr.trim().equals("0")) {
        		ValidalineaI();
        } 
	}
	
	private boolean TipoDevolucionAntes(float ldCanLin) {
		String lcTipoDevo="";
		boolean llDevo=true;
		
		if (spmotivo.getVisibility() == View.VISIBLE) {
			// The motive applies only to a return line: a "D" document with quantity >= 0, or a
			// "V" document with a negative quantity. In all other cases the motive code stays
			// empty.
			if ((pcTipoDocu.trim().equals("D") && ldCanLin>=0) ||
				 pcTipoDocu.trim().equals("V") && ldCanLin<0) {
				if (spmotivo.getSelectedItem().toString().trim().equals("Recuperable")) {
					lcTipoDevo="R";
				} else {
					lcTipoDevo="";
				}
				
				if (spmotivo.getSelectedItem().toString().trim().equals("Caducado")) {
					lcTipoDevo="C";
				}
		        	
				if (spmotivo.getSelectedItem().toString().trim().equals("Deteriorado")) {
					lcTipoDevo="D";
				}
		        	
				if (spmotivo.getSelectedItem().toString().trim().equals("Otros Motivos")) {
					lcTipoDevo="O";
				}
				
		        if (spmotivo.getSelectedItem().toString().trim().equals("Seleccionar")) {
		        		lcTipoDevo="S";
		        }    		
			} else {
				lcTipoDevo="";
			}
		} else {
			lcTipoDevo="";
		}
		
		// Character 4 of cVarios equal to "0" refuses negative lines. Under licence "CHC" it
		// refuses them only for motives "C" and "O".
		if (oArticulo.getcVarios().trim().substring(3, 4).equals("0") && ldCanLin<0 &&
			!pcShLicencia.trim().equals("CHC")) {				        		
			AvisoChulo("Aviso", "Este artículo no admite devoluciones", "");

			PonerFoco();
			llDevo = false;
		} else if (oArticulo.getcVarios().trim().substring(3, 4).equals("0") && ldCanLin<0 &&
				  (pcShLicencia.trim().equals("CHC") && (lcTipoDevo.trim().equals("C") || lcTipoDevo.trim().equals("O")) )) {				        		
					
				AvisoChulo("Aviso", "Este artículo no admite devoluciones", "");

				PonerFoco();
				llDevo = false;
		} else {
			llDevo = true;
		}
		return llDevo;
	}

	private boolean TipoDevolucion(float ldCanLin) {
		boolean llDevo=true;
		
		if (spmotivo.getVisibility() == View.VISIBLE) {
			if ((pcTipoDocu.trim().equals("D") && ldCanLin>=0) ||
				 pcTipoDocu.trim().equals("V") && ldCanLin<0) {
				if (spmotivo.getSelectedItem().toString().trim().equals("Recuperable")) {									        		
				    	// Characters 6 to 9 of cVarios allow the motives Recuperable, Caducado,
				    	// Deteriorado and Otros Motivos, in that order. "0" refuses the motive.
				    	if (oArticulo.getcVarios().trim().substring(5, 6).equals("0")) {
				    		AvisoChulo("Aviso", "Este artículo no admite devoluciones Recuperables", "");
				    		PonerFoco();
				    		return false;
				    	}
				}
				
				if (spmotivo.getSelectedItem().toString().trim().equals("Caducado")) {					        		
				   	if (oArticulo.getcVarios().trim().substring(6, 7).equals("0")) {
				    		AvisoChulo("Aviso", "Este artículo no admite devoluciones Caducados", "");
				    		PonerFoco();
				    		return false;
				   	}
				}
		        	
				if (spmotivo.getSelectedItem().toString().trim().equals("Deteriorado")) {					        		
				  	if (oArticulo.getcVarios().trim().substring(7, 8).equals("0")) {
				    		AvisoChulo("Aviso", "Este artículo no admite devoluciones Deteriorado", "");
				    		PonerFoco();
				    		return false;
				  	}
				}
		        	
				if (spmotivo.getSelectedItem().toString().trim().equals("Otros Motivos")) {					        		
				 	if (oArticulo.getcVarios().trim().substring(8, 9).equals("0")) {
			    		AvisoChulo("Aviso", "Este artículo no admite devoluciones Otros Motivos", "");
						PonerFoco();
			    		return false;
				 	}
				}
			}
		} else {
			// With the motive spinner hidden, "N" in character 5 of cVarios blocks the sale
			// entirely.
			if (oArticulo.getcVarios().trim().substring(4, 5).equals("N")) {
	    		AvisoChulo("Aviso", "Este artículo no se vende", "");
				PonerFoco();
	    		return false;
			}			
		}
		
		return llDevo;
	}
	private boolean Bloqueado(String fcArt,int fiPres,String fcLote) {
		String lcSql;
		boolean lbfound=false;

		lcSql="SELECT * FROM Bloqueo" 
				+
				" WHERE fcBloArt = ?" +
				" AND fiBloPres = " + fiPres +
				" AND fcBloLote = ?";
		 
		// The lot is padded to 20 with MdShared.LPAD so it compares against the stored padded
		// value.
		Cursor cBp= db.rawQuery(lcSql, new String[] { String.valueOf(fcArt), String.valueOf(MdShared.LPAD(fcLote,20)) });
		//Nos aseguramos de que existe al menos un registro
		if (cBp.moveToFirst()) {
		   //Recorremos el cursor hasta que no haya más registros
           do {
           		lbfound=true;
           		// If several rows match, pcBloqueado keeps column 3 of the last one. ValidaLinea
           		// shows it for error "22" and then clears it.
           		pcBloqueado=cBp.getString(3);
           } while(cBp.moveToNext());            
		}
		//Cerramos el cursor
		cBp.close();		
		
		return lbfound;
	}

}
