package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorTmpNew;
import quaritix.bbdd.GestorTmpSel;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.TmpSelAs;

public class  FrmRenta extends Activity {

	private General oGeneral;
	private Cliente oCliente;
	private GestorTmpNew gestorTmpNew;
	private GestorPedLIN gestorPEDLIN;
	private GestorTmpSel gestorTmpSel;
	private TmpSelAs oTmpSelAs;
	private float pdPieGesFac,pdPieLogi;

	private SQLiteDatabase db;

    private String pcShPedido;
    private float pdShNumero,pdTOTALBases;
    
    private int   piShEjer,piShCentro;
    private String pcShEmisor,pcShSerie,pcProvNota;
    private String pcClaTramo,pcPolCla;
    private int piPieLogTiva,piPieGesTiva;

    private int piPolTip;
  	private float	pdTOTALREGA=0;
  	private int piSigTramo=0;
  	private int piOkTramo=0;
  	private int piNumArtOkTramo=0;
 	
	private void fxPxE() {
	    BaseTOTAL();
  	    BaseTOTALT();
  	    pdPieLogi =0;
  	    piPieLogTiva =0;
  	    pdPieGesFac =0;
  	    piPieGesTiva =0;
  	
  	    pdTOTALBases=0;
  	    float pdBase=pdTOTALREGA;
  	    
  	    // Everything below runs only when the general flag at position 7 and the client flag at
  	    // position 21 are "1", there is no pcProvNota and the base is positive.
  	    if (oGeneral.getPlus().substring(7,8).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(21,22).trim().equals("1") && pdBase>0) {
  	    	piPolTip=0;
  	    	pcPolCla="";
  	    	Cursor cursor;
  	    	gestorTmpSel.Acerado();
  	    	LeeCondicionesPREX();//pcPolCla, piPolTip
            // Only conditions of type 12 with a non-blank key go on to pick articles.
            if (pcPolCla.trim().equals("") || piPolTip!=12 ) {
            } else {
    		    try {
    		    	// pcPolCla must hold at least 85 characters. A shorter key throws before the
    		    	// query runs, and the empty catch leaves nothing recorded and the band fields
    		    	// unchanged.
    		    	String pcSQL="SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '"+pcPolCla.substring(0,85)+"'";
    		    	cursor = db.rawQuery(pcSQL,null);
    		    	// piOK: articles recorded, piTramo: band reached, piNumArt: articles of that band
    		    	int piOK=0;
    		    	int piTramo=0;
    		    	int piNumArt=0;
    		    	if (cursor.moveToFirst()){
    				    do { 
    					// Columns 2 to 6 hold the thresholds of bands 1 to 5. A band counts only
    					// if its threshold is non-zero and the base reaches it, so a zero
    					// threshold stops the climb at the band below.
    					if (cursor.getFloat(2)!=0 && pdBase>=cursor.getFloat(2)){
	    					if (cursor.getFloat(3)!=0 && pdBase>=cursor.getFloat(3)){
	    						if (cursor.getFloat(4)!=0 && pdBase>=cursor.getFloat(4)){
	    							if (cursor.getFloat(5)!=0 && pdBase>=cursor.getFloat(5)){
	    								if (cursor.getFloat(6)!=0 && pdBase>=cursor.getFloat(6)){
	    									// Band n reads its count from column 66+n, its four
	    									// codes from 3+4n to 6+4n, presentations 20 higher and
	    									// quantities 40 higher. For example, band 3 uses count
	    									// 69, codes 15-18, presentations 35-38 and quantities
	    									// 55-58.
	    									piNumArt=cursor.getInt(71);
	    									// A slot is recorded only when it has a non-blank code
	    									// and a non-zero quantity. piOK numbers the entries 1,
	    									// 2, 3… across every row, while piTramo and piNumArt
	    									// keep the values of the last row that reached band 1.
	    									if (!cursor.getString(23).trim().equals("") && cursor.getFloat(63)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(23),cursor.getInt(43),cursor.getFloat(63));	
	    									}
	    									if (!cursor.getString(24).trim().equals("") && cursor.getFloat(64)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(24),cursor.getInt(44),cursor.getFloat(64));	
	    									}
	    									if (!cursor.getString(25).trim().equals("") && cursor.getFloat(65)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(25),cursor.getInt(45),cursor.getFloat(65));	
	    									}
	    									if (!cursor.getString(26).trim().equals("") && cursor.getFloat(66)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(26),cursor.getInt(46),cursor.getFloat(66));	
	            							}
	    									piTramo=5;
	    								}else{
	        								piNumArt=cursor.getInt(70);
	    									if (!cursor.getString(19).trim().equals("") && cursor.getFloat(59)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(19),cursor.getInt(39),cursor.getFloat(59));	
	    									}
	    									if (!cursor.getString(20).trim().equals("") && cursor.getFloat(60)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(20),cursor.getInt(40),cursor.getFloat(60));	
	    									}
	    									if (!cursor.getString(21).trim().equals("") && cursor.getFloat(61)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(21),cursor.getInt(41),cursor.getFloat(61));	
	    									}
	    									if (!cursor.getString(22).trim().equals("") && cursor.getFloat(62)!=0){
	    										piOK =piOK+1;
	    										gestorTmpSel.Graba(piOK,cursor.getString(22),cursor.getInt(42),cursor.getFloat(62));	
	            							}
	    									piTramo=4;
	    								}
	    							}else{
	    								piNumArt=cursor.getInt(69);
	    								if (!cursor.getString(15).trim().equals("") && cursor.getFloat(55)!=0){
	    									piOK =piOK+1;
	    									gestorTmpSel.Graba(piOK,cursor.getString(15),cursor.getInt(35),cursor.getFloat(55));	
										}
	    								if (!cursor.getString(16).trim().equals("") && cursor.getFloat(56)!=0){
	    									piOK =piOK+1;
	    									gestorTmpSel.Graba(piOK,cursor.getString(16),cursor.getInt(36),cursor.getFloat(56));	
	    								}
	    								if (!cursor.getString(17).trim().equals("") && cursor.getFloat(57)!=0){
	    									piOK =piOK+1;
	    									gestorTmpSel.Graba(piOK,cursor.getString(17),cursor.getInt(37),cursor.getFloat(57));	
	    								}
	    								if (!cursor.getString(18).trim().equals("") && cursor.getFloat(58)!=0){
	    									piOK =piOK+1;
	    									gestorTmpSel.Graba(piOK,cursor.getString(18),cursor.getInt(38),cursor.getFloat(58));	
	            						}
	    								piTramo=3;
	    							} 
	    						}else{
	    							piNumArt=cursor.getInt(68);
									if (!cursor.getString(11).trim().equals("") && cursor.getFloat(51)!=0){
										piOK =piOK+1;
										gestorTmpSel.Graba(piOK,cursor.getString(11),cursor.getInt(31),cursor.getFloat(51));	
									}
									if (!cursor.getString(12).trim().equals("") && cursor.getFloat(52)!=0){
										piOK =piOK+1;
										gestorTmpSel.Graba(piOK,cursor.getString(12),cursor.getInt(32),cursor.getFloat(52));	
									}
									if (!cursor.getString(13).trim().equals("") && cursor.getFloat(53)!=0){
										piOK =piOK+1;
										gestorTmpSel.Graba(piOK,cursor.getString(13),cursor.getInt(33),cursor.getFloat(53));	
									}
									if (!cursor.getString(14).trim().equals("") && cursor.getFloat(54)!=0){
										piOK =piOK+1;
										gestorTmpSel.Graba(piOK,cursor.getString(14),cursor.getInt(34),cursor.getFloat(54));	
									}
									piTramo=2;
	    						} 
	    					}else{
	    						piNumArt=cursor.getInt(67);
	    						if (!cursor.getString(7).trim().equals("") && cursor.getFloat(47)!=0){
	    							piOK =piOK+1;
	    							gestorTmpSel.Graba(piOK,cursor.getString(7),cursor.getInt(27),cursor.getFloat(47));	
	    						}
	    						if (!cursor.getString(8).trim().equals("") && cursor.getFloat(48)!=0){
	    							piOK =piOK+1;
	    							gestorTmpSel.Graba(piOK,cursor.getString(8),cursor.getInt(28),cursor.getFloat(48));	
	    						}
	    						if (!cursor.getString(9).trim().equals("") && cursor.getFloat(49)!=0){
	    							piOK =piOK+1;
	    							gestorTmpSel.Graba(piOK,cursor.getString(9),cursor.getInt(29),cursor.getFloat(49));	
	        					}
	    						if (!cursor.getString(10).trim().equals("") && cursor.getFloat(50)!=0){
	    							piOK =piOK+1;
	    							gestorTmpSel.Graba(piOK,cursor.getString(10),cursor.getInt(30),cursor.getFloat(50));	
	        					}
	    						piTramo=1;
	        				}
    					}
    				  }while(cursor.moveToNext());
    				} 
    		    	cursor.close();
    		    	// This keeps the full query text rather than the key, so it can be run again
    		    	// as-is.
    		    	pcClaTramo=pcSQL;
    		    	// If no slot was recorded, the next band to aim for is band 1.
    		    	if (piOK==0){
    		    		piSigTramo=1;
    		    		piNumArtOkTramo=0;
    		    		piOkTramo=0;
    		    	}else{
    		    		piOkTramo=piTramo;
    		    		piNumArtOkTramo=piNumArt;
        				piSigTramo=NexTramo(pcSQL,pdBase,piTramo); 
        				NuevaPrEX();
    		    	}
    		    } catch(Exception ex){  }  
	  	    }
  	    }
	}
	
  	private int NexTramo(String pcClavS, float pdImpReg,int ok){
      	String pcCla=pcClavS;
    	int piTramoS=0;
  		int piOk=ok;
      	Cursor cur;

      	try {
    		// Only the first row is checked. The next band exists when its threshold column is
    		// non-zero. After band 5, or when the next band is not configured, the result is 0.
    		cur = db.rawQuery(pcCla,null);
  	    	if (cur.moveToFirst()){  
  	    		if (piOk==1 && cur.getFloat(3)!=0){ piTramoS=2;}
  	    		if (piOk==2 && cur.getFloat(4)!=0){piTramoS=3;}
  	    		if (piOk==3 && cur.getFloat(5)!=0){piTramoS=4;}
  	    		if (piOk==4 && cur.getFloat(6)!=0){piTramoS=5;}
  	    		if (piOk==5){piTramoS=0;}           	    		
  	    	}
      	} catch(Exception ex){  }   
      	return piTramoS;
  	}
  	
  	private void NuevaPrEX(){ 
	    String pcCodPrEx="";
	    int piPres=0;
	    float pdCan=0;
	    int piShLinea=0;
	    int piOrigen= gestorTmpNew.lee12(12);
	    if (piOrigen==0){
  	    	int pintjk=0;
  	    	int piLLinea=0;
		   	boolean pbVale =false;
		   	// Entries are read by position from 1 to piNumArtOkTramo, which is the band's article
		   	// count and not the number recorded. Missing positions are skipped. The loop runs at
		   	// least once even when the count is 0.
		   	do {
	   	        // The last line and its sub-line count are read again on every pass, so each new
	   	        // sub-line goes after the one added just before it.
	   	        piShLinea=gestorPEDLIN.LineaLAST(pcShPedido,piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),pdShNumero);
	   	        piLLinea=gestorPEDLIN.NumSubLineas(piShLinea,pcShPedido,piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),pdShNumero);
	   	        piLLinea=piLLinea+1;
	   	        pintjk=pintjk+1;
	   	        pbVale =false;
		   		try{
		   	        oTmpSelAs = gestorTmpSel.lee(pintjk);
		   			if (oTmpSelAs!=null ){ 
			   			pcCodPrEx=oTmpSelAs.getCod();
			   			piPres=oTmpSelAs.getPres();
			   			pdCan=oTmpSelAs.getCan();
			   			pbVale =true;
		   			}  else { pbVale =false; } 
		   		}catch (Exception ex){} 
		   		if (pbVale) { 
   		    		LineaPREX(piShLinea,piLLinea,pcCodPrEx, piPres, pdCan);	   	
		   		}
		   	} while (pintjk<piNumArtOkTramo);
	    }else{
		    String pcSQL;
			Cursor cur;
			// In this branch the articles come from the type-12 'P' rows of TmpNewArt. Column 5 is
			// the code, 6 the presentation and 9 the quantity.
			pcSQL = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12  AND TmpNewArt.fcTmpTip = 'P'";
			cur = db.rawQuery(pcSQL, null);
			if (cur.moveToFirst()){
					do { 
		   	        	piShLinea=gestorPEDLIN.LineaLAST(pcShPedido,piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),pdShNumero);
		   	            LineaPREX(piShLinea,gestorPEDLIN.NumSubLineas(piShLinea,pcShPedido,piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),pdShNumero)+1,cur.getString(5),cur.getInt(6),cur.getFloat(9));
					} while(cur.moveToNext());
			}
			cur.close();
	    }
  	} 

}
