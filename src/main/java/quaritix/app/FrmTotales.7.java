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

public class FrmTotales extends Activity {   

			
	private TmpSelAs          oTmpSelAs          = null;	
	private GestorTmpNew      gestorTmpNew       = null;	
	private GestorTmpSel      gestorTmpSel       = null;	
	private GestorPedLIN      gestorPEDLIN       = null;	
		
	private SQLiteDatabase    db 				 	 = null;
	private String pcProvNota;
	private Cliente oCliente	                 = null;
	private General oGeneral                     = null;

	
	private float pdTOTALREGA                    = 0;
	private String pcClaTramo;

	private int piShEjer                         = 0;
	private String pcShSerie;
	private int    piShCentro                    = 0;
	private String pcShEmisor;
	private float  pdShNumero                    = 0;

	private String pcShPedido;

	private float pdTOTALBases                   = 0;
	private float pdPieLogi                      = 0;
	private float pdPieGesFac                    = 0;

	private int   piPieLogTiva                   = 0;
	private int   piPieGesTiva                   = 0;

	private int    piPolTip                    = 0;
	private String pcPolCla;
	private int    piSigTramo                  = 0;        	
	private int    piOkTramo                   = 0;        	    
	private int    piNumArtOkTramo             = 0;            


	/**
	 * Rebuilds the totals, then, if the gift rules apply, picks the highest bracket reached by the
	 * total, stores that bracket's articles through gestorTmpSel and records the current and next
	 * bracket.
	 */
	private void fxPxE() {

		BaseTOTAL();
		BaseTOTALT();

	    pdPieLogi       = 0;
	    piPieLogTiva    = 0;
	    pdPieGesFac     = 0;
	    piPieGesTiva    = 0;

	    pdTOTALBases    = 0;

		float ldTOTALREGA = pdTOTALREGA;

		
		// The flag at position 7 of getPlus() and position 21 of getCliSW() must both be "1". The
		// strings must be at least 8 and 22 characters long, or substring throws before the other
		// checks run.
		if(oGeneral.getPlus().substring(7,8).trim().equals("1") &&
		   pcProvNota.trim().equals("") &&
		   ldTOTALREGA > 0 &&
		   oCliente.getCliSW().substring(21,22).trim().equals("1")) {
			
			piPolTip = 0;
			pcPolCla = "";				
			gestorTmpSel.Acerado();	
			LeeCondicionesPREX();		
			// Only a non-blank key with type 12 goes on to the bracket table.
			if (!pcPolCla.trim().equals("") && piPolTip == 12) {
				try {						
					// The key is cut to its first 85 characters. A shorter key makes substring
					// throw, and the catch below then leaves all bracket fields unchanged.
					String lcWheT = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '"+pcPolCla.substring(0,85)+"'";    
					int liLin10I = 0;
					int lipMatTra = 0;
					int liNumArt = 0;
					Cursor row = db.rawQuery(lcWheT, null);			    	    	
					if (row.moveToFirst()) {
						do{
							// Columns 2..6 hold the bracket thresholds; the highest one reached
							// by the total selects which articles are stored as gifts.
							if (row.getFloat(2) != 0 && ldTOTALREGA >= row.getFloat(2)) {
								if (row.getFloat(3) != 0 && ldTOTALREGA >= row.getFloat(3)) {
									if (row.getFloat(4) != 0 && ldTOTALREGA >= row.getFloat(4)) {
										if (row.getFloat(5) != 0 && ldTOTALREGA >= row.getFloat(5)) {
											if (row.getFloat(6) != 0 && ldTOTALREGA >= row.getFloat(6)) {
												liNumArt = row.getInt(71);
												if (!row.getString(23).trim().equals("") && row.getFloat(63) != 0) {
													// An article slot is stored only when its code is
													// non-blank and its quantity is non-zero. liLin10I
													// keeps counting across rows, so the stored line
													// numbers run on with no gaps.
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(23),row.getInt(43), row.getFloat(63));																			
												}
												if (!row.getString(24).trim().equals("") && row.getFloat(64) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(24),row.getInt(44), row.getFloat(64));
												}
												if (!row.getString(25).trim().equals("") && row.getFloat(65) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(25),row.getInt(45), row.getFloat(65));
												}
												if (!row.getString(26).trim().equals("") && row.getFloat(66) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(26),row.getInt(46), row.getFloat(66));
												}
												lipMatTra = 5;
											} 												
											else {
												liNumArt = row.getInt(70);
												if (!row.getString(19).trim().equals("") && row.getFloat(59) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(19),row.getInt(39), row.getFloat(59));		
												}
												if (!row.getString(20).trim().equals("") && row.getFloat(60) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(20),row.getInt(40), row.getFloat(60));
												}
												if (!row.getString(21).trim().equals("") && row.getFloat(61) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(21),row.getInt(41), row.getFloat(61));
												}
												if (!row.getString(22).trim().equals("") && row.getFloat(62) != 0) {
													liLin10I = liLin10I + 1;
													gestorTmpSel.Graba(liLin10I,row.getString(22),row.getInt(42), row.getFloat(62));
												}
												lipMatTra = 4;
											}									
										} 												
										else {
											liNumArt = row.getInt(69);
											if (!row.getString(15).trim().equals("") && row.getFloat(55) != 0) {
												liLin10I = liLin10I + 1;
												gestorTmpSel.Graba(liLin10I,row.getString(15),row.getInt(35), row.getFloat(55));							
											}
											if (!row.getString(16).trim().equals("") && row.getFloat(56) != 0) {
												liLin10I = liLin10I + 1;
												gestorTmpSel.Graba(liLin10I,row.getString(16),row.getInt(36), row.getFloat(56));						
											}
											if (!row.getString(17).trim().equals("") && row.getFloat(57) != 0) {
												liLin10I = liLin10I + 1;
												gestorTmpSel.Graba(liLin10I,row.getString(17),row.getInt(37), row.getFloat(57));
											}
											if (!row.getString(18).trim().equals("") && row.getFloat(58) != 0) {
												liLin10I = liLin10I + 1;
												gestorTmpSel.Graba(liLin10I,row.getString(18),row.getInt(38), row.getFloat(58));					
											}
											lipMatTra = 3;
										}									
									}
									else {
										liNumArt = row.getInt(68);
										if (!row.getString(11).trim().equals("") && row.getFloat(51) != 0) {
											liLin10I = liLin10I + 1;
											gestorTmpSel.Graba(liLin10I,row.getString(11),row.getInt(31), row.getFloat(51));							
										}
										if (!row.getString(12).trim().equals("") && row.getFloat(52) != 0) {
											liLin10I = liLin10I + 1;
											gestorTmpSel.Graba(liLin10I,row.getString(12),row.getInt(32), row.getFloat(52));						
										}
										if (!row.getString(13).trim().equals("") && row.getFloat(53) != 0) {
											liLin10I = liLin10I + 1;
											gestorTmpSel.Graba(liLin10I,row.getString(13),row.getInt(33), row.getFloat(53));
										}
										if (!row.getString(14).trim().equals("") && row.getFloat(54) != 0) {
											liLin10I = liLin10I + 1;
											gestorTmpSel.Graba(liLin10I,row.getString(14),row.getInt(34), row.getFloat(54));
										}
										lipMatTra = 2;
									}
								}		
								else {
									liNumArt = row.getInt(67);
									if (!row.getString(7).trim().equals("") && row.getFloat(47) != 0) {
										liLin10I = liLin10I + 1;
										gestorTmpSel.Graba(liLin10I,row.getString(7),row.getInt(27), row.getFloat(47));							
									}
									if (!row.getString(8).trim().equals("") && row.getFloat(48) != 0) {
										liLin10I = liLin10I + 1;
										gestorTmpSel.Graba(liLin10I,row.getString(8),row.getInt(28), row.getFloat(48));						
									}
									if (!row.getString(9).trim().equals("") && row.getFloat(49) != 0) {
										liLin10I = liLin10I + 1;
										gestorTmpSel.Graba(liLin10I,row.getString(9),row.getInt(29), row.getFloat(49));
									}
									if (!row.getString(10).trim().equals("") && row.getFloat(50) != 0) {
										liLin10I = liLin10I + 1;
										gestorTmpSel.Graba(liLin10I,row.getString(10),row.getInt(30), row.getFloat(50));
									}	
									lipMatTra = 1;
								}																																																																											
							}

						} while (row.moveToNext());
					}
					// A row below its first threshold stores nothing and keeps the bracket and
					// count taken from an earlier row.
					row.close();       

					// This holds the full query text, not the key. NexTramo runs it again.
					pcClaTramo = lcWheT;

					// The bracket is recorded and lines are added only when at least one article
					// was stored.
					if (liLin10I != 0) { 						
						piOkTramo = lipMatTra;
						piNumArtOkTramo = liNumArt;
						piSigTramo = NexTramo(lcWheT, ldTOTALREGA, lipMatTra);
						NuevaPrEX();
					}
					else { 
						// With nothing stored, bracket 1 is the next one to reach.
						piSigTramo = 1;
						piNumArtOkTramo = 0;
						piOkTramo = 0;
					}					
				}   
				catch (Exception e) {}   
			}   
		}  

	}

	/**
	 * Returns piMatTra+1 when that bracket's threshold on the first row is non-zero. It returns 0
	 * for bracket 5, for a zero next threshold, for no rows, or for any exception.
	 */
	private int NexTramo(String lcClaTramo, float ldTOTAL, int piMatTra) {
		int liSi = 0;
		try {	
		    
			String lcWheT = lcClaTramo;    
			Cursor row = db.rawQuery(lcWheT, null);			    	    	

			if (row.moveToFirst()) {      							                   
				liSi = 0;                                                            
				if (piMatTra == 1 && row.getFloat(3) != 0) {
					liSi = 2;                                                        
				}                                                                    
				if (piMatTra == 2 && row.getFloat(4) != 0) {
 					liSi = 3;                                                        
				}                                                                    
				if (piMatTra == 3 && row.getFloat(5) != 0) {
 					liSi = 4;                                                        
				}                                                                    
				if (piMatTra == 4 && row.getFloat(6) != 0) {
 					liSi = 5;                                                        
				}                                                                    
			}
		}   
		catch (Exception e) {}   	
		
		return liSi;	
	}

	private void NuevaPrEX() {
		// When lee12(12) returns 0, the articles come from gestorTmpSel. Otherwise they come from
		// the TmpNewArt rows of type 12 'P'.
		if (gestorTmpNew.lee12(12) == 0) {
			String lcCod = "";
			float  ldCan = 0;
			int liSL = 0;
			int liPre = 0;
			
			int i = 0;
			
			// This runs at least once even when piNumArtOkTramo is 0. Indexes are 1-based, and an
			// index that reads null or throws is skipped while i still advances.
			do {				
				// The last line and its sub-line count are read again on every pass. Each article
				// goes in as the next sub-line of the newest line, one past its current count.
				int liP = gestorPEDLIN.LineaLAST(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);				
				liSL = gestorPEDLIN.NumSubLineas(liP,pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);					
				liSL = liSL + 1;
				i = i + 1;	
	
				boolean llAr = false;			
				try {	
					oTmpSelAs = gestorTmpSel.lee(i);
					if (oTmpSelAs != null) {
						lcCod = oTmpSelAs.getCod();		
						liPre = oTmpSelAs.getPres();
						ldCan = oTmpSelAs.getCan();
						llAr = true;
					}
					else  llAr = false; 
				}   
				catch (Exception e) {llAr = false;}  

				if ( llAr == true) LineaPREX( liP, liSL, lcCod, liPre, ldCan);				
			} while (i < piNumArtOkTramo);
		}
		else {			
		    String lcWheT = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12 "; 
		    lcWheT = lcWheT + " AND TmpNewArt.fcTmpTip = 'P'";
			Cursor row = db.rawQuery(lcWheT, null);			    	    	
			if (row.moveToFirst()) {   							        	  
				do{					
					int liP = gestorPEDLIN.LineaLAST(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);			

					int liSL = gestorPEDLIN.NumSubLineas(liP,pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);	 
					liSL = liSL + 1;

					// Column 5 is passed as the code, column 6 as the int and column 9 as the
					// quantity, in the same order as the gestorTmpSel branch.
					LineaPREX( liP, liSL, row.getString(5), row.getInt(6), row.getFloat(9));				
				} while (row.moveToNext());			
			}
			row.close();
		}
	}

}
