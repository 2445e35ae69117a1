package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.RadioButton;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.bbdd.GestorTmpW;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

public class FrmLiqui1 extends Fragment
	{

	// Declaracion de Variables
	private SQLiteDatabase db;
	private Agente oAgente;
	private RadioButton rbUCsm,rbUCom,rbULog,rbUAlm;
	private CheckBox chkP,chkF,chkA,chkNE;

	private int piInd,piDeciCan;

	private GestorTmpW gestorTMPW;
	private GestorTmpImp gestorIMP;

	private void CaducadoEpson() {
		try {
			gestorTMPW.Acerado();

			String lsTMP;
			String lsUnd,lsTxtOfe,lsArt,lsDes,lsUds,lsRest,lsTot;
			int liEje=0,liCen=0,liVal=0,liOfeRebaja=0,liNeg;
			float ldCan,ldCanLinDev,ldD2=0,ldD3,ldD10;
			Cursor RS,TRS;
			// Documents are read in movement date and time order, but the printed list is sorted
			// by family, subfamily and code.
			RS = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc "+
					"FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov",null);

			boolean lbOK;
			if (RS.moveToFirst()) {
				do {
					 // Types other than the four named ones are always included. Each of those
					 // four is included only when its checkbox is ticked. A null fcDocDoc throws
					 // here, and the catch at the end abandons the report.
					 if (RS.getString(7).trim().equals("Pedido")) {
					   	if (chkP.isChecked()) {lbOK = true; } else { lbOK = false;}
					  } else { lbOK = true; }
				 	 if (RS.getString(7).trim().equals("Factura")) {
					   		if (chkF.isChecked()) {lbOK = true; } else { lbOK = false;}
					  }
					 if (RS.getString(7).trim().equals("Albaran")) {
					   		if (chkA.isChecked()) {lbOK = true; } else { lbOK = false; }
					  }
					 if (RS.getString(7).trim().equals("Nota Entrega")) {
					  	  if (chkNE.isChecked()) {lbOK = true; } else { lbOK = false; }
					  }

					 if (lbOK ) {
					  	lsTMP = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom,"+
					  	        " fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea "+
					  				"FROM PedidosLin "+
							  		"WHERE PedidosLin.fcPed = ? "+
							  		"AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",RS.getInt(1))+" "+
							  		"AND PedidosLin.fcSer = ? "+
							  		"AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",RS.getInt(3))+" "+
									"AND PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%d",RS.getInt(4))+" "+
							  		"AND PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",RS.getFloat(5)).replace(",",".")+" "+
									"ORDER BY fiLinea, fiSubLinea ";

								TRS = db.rawQuery(lsTMP,new String[] {String.valueOf(RS.getString(0)),String.valueOf(RS.getString(2))});
								if (TRS.moveToFirst()) {
								// Las unidades se conservan de una linea a otra del mismo documento
								liEje = 0;
								do {
								  	boolean lbPRESTA = false;
									// Lines where fiOfeTip or fiPrETipo is 2 and fiSubLinea is
									// non-zero are left out, as are lines whose article code is
									// "***".
									if ((TRS.getInt(14) == 2 || TRS.getInt(15) == 2) && TRS.getInt(16) != 0 ) { lbPRESTA = true; }

								  	if (!lbPRESTA) {
										if (!TRS.getString(0).trim().equals("***")) {

											// For "V" documents only negative quantities count as
											// returned, with liEje taken from fiUnd. For any other
											// fcTipoDoc every quantity counts, with fiUnd negated.
											// Lines with fcRecu "R" always give 0 returned.
											if (RS.getString(8).trim().equals("V")) {
												if (TRS.getFloat(2) < 0) {
									  		   		if (TRS.getString(4).trim().equals("R")) {
										                ldCanLinDev = 0;
					  		  			        	} else {
								  		  		        ldCanLinDev = TRS.getFloat(2);
								  		  		        liEje       = TRS.getInt(3);
					  		  			           	}
							  			      	} else {
							  			      		ldCanLinDev = 0;
							  			      	}
									      } else {

									  		   	if (TRS.getString(4).trim().equals("R")) {
										                ldCanLinDev = 0;
					  		  			        } else {
								  		  		       ldCanLinDev = TRS.getFloat(2);
												       liEje       = 0-TRS.getInt(3);
					  		  			           }
									      }

									      // Insertamos en la tabla TmpW el articulo
									      int liID = gestorTMPW.siguienteID();
									      // Sold units are always 0 in this report, so ldCan later
									      // equals minus the returned units.
									      gestorTMPW.ActuW(liID,
															TRS.getString(0), // Articulo
															TRS.getInt(1),    // Presentacion
															TRS.getString(5), // Concepto
															0,                // Unidades vendidas
															ldCanLinDev,      // Unidades devueltas
															TRS.getInt(7),    // Familia
															TRS.getInt(8),    // Subfamilia
															TRS.getInt(6),    // Division
															TRS.getString(9), // Tipo articulo
															TRS.getFloat(10), // Multiplicador
															liEje,
									                        TRS.getFloat(11), // UxC
														    TRS.getFloat(12), // UxL
														    TRS.getFloat(13));// UxA
	 						  	    }
							 	  	}
							 	} while (TRS.moveToNext());
								}
					  		TRS.close();
							}
				} while (RS.moveToNext());
			}
			RS.close();

			// Generamos el informe con los articulos de TmpW
			TRS = db.rawQuery("SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod",null);

	        if (TRS.moveToFirst()) {
				do {
					// Encabezado del listado, antes de la primera linea
					if (liCen == 0) {
				    	lsUnd = "";
				    	if (rbUCsm.isChecked()) { lsUnd = "U.Cs"; }
				    	if (rbUCom.isChecked()) { lsUnd = "U.Co"; }
						if (rbULog.isChecked()) { lsUnd = "U.Lo"; }
	 				    if (rbUAlm.isChecked()) { lsUnd = "U.Al"; }

                       	// Cabecera del listado
                	    lsTxtOfe = MdShared.Repite("=",11)+"(NO RECUPERABLES)"+MdShared.Repite("=",12);
						// piInd is a field that every written line advances first, so this report
						// continues the numbering of whatever was written before it.
						piInd = piInd + 1;
		    		    gestorIMP.GrabaTmp("N",piInd,"",lsTxtOfe,"T","(NO RECUPERABLES)","","","","","","","",0);

			     	    // The first two characters of the agent's LIN give the article column
			     	    // width, and character 22 set to "1" adds the "/NNN" presentation suffix.
			     	    // With "08" a code "AB12" prints as "AB12    " and presentation 5 adds
			     	    // "/005". Codes longer than the width are cut.
			     	    liVal    = StringToInteger(oAgente.getLIN().substring(0, 2));
				        if (oAgente.getLIN().substring(21, 22).trim().equals("1")) {
				     		 liOfeRebaja = 1;
				     	 }

				        // Encabezado de las columnas del Listado
				        lsArt = MdShared.RPAD("ARTICULO",liVal).substring(0,liVal);
				        if (liOfeRebaja == 1 ) {
				        	   lsArt = lsArt+" ";
				        }

				        // "DESCRIPCION" plus 13 spaces is 24 characters. With the unit label and
				        // the RESTO/TOTAL captions added, the header is then padded or cut to
				        // exactly 40 characters.
				        lsDes = "DESCRIPCION" + MdShared.Repite(" ",13);
		 	         	lsTxtOfe = lsDes+lsUnd+" RESTO   TOTAL";
						if (lsTxtOfe.length()>40)  lsTxtOfe = lsTxtOfe.substring(0,40);
						lsTxtOfe = lsTxtOfe + MdShared.Repite(" ",40-lsTxtOfe.length());

      	 	    		piInd    = piInd + 1;
	    			    if (lsTxtOfe.length()>40) lsTxtOfe = lsTxtOfe.substring(0,40);

						// Imprimimos la cabecera del listado
			    		gestorIMP.GrabaTmp("Q",piInd,"s",lsTxtOfe,
						 		      lsArt+" "+lsDes, 	  // Linea1
					                  lsUnd," RESTO ","  TOTAL","","","","","",0);
		  	    } // Fin encabezado del informe

				// Detalle del listado

	  			lsArt = MdShared.RPAD(TRS.getString(0).trim(),liVal).substring(0,liVal);
	  			if (liOfeRebaja==1) lsArt=lsArt+"/"+String.format(Locale.getDefault(),"%03d",TRS.getInt(1));

	     		lsDes = TRS.getString(2).trim();
	  			// The description is made exactly 25 characters, cut or padded with spaces.
	  			if (lsDes.length() > 25 ) {
	  				lsDes = lsDes.substring(0,25);
	  			} else {
	  				lsDes = lsDes.trim() + MdShared.Repite(" ",25-lsDes.length());
	  			}

				// Calculo de los Retornos
				ldCan  = TRS.getFloat(3)-TRS.getFloat(4);

				// For article type "2", fiWUnd is shown as the remainder with no whole units, and
				// no factor is applied.
				if (TRS.getString(8).trim().equals("2")) {
					ldD3     = TRS.getInt(10);
                    ldD10    = 0;
				} else {

					   // ldD2 is the multiplier scaled up to the chosen unit, each level
					   // multiplying the one below. With multiplier 1, UxC 12 and UxL 10 it is 1
					   // for U.Cs, 12 for U.Co and 120 for U.Lo. If no button is checked it stays
					   // 0 and no breakdown is made.
					   if (rbUCsm.isChecked()) {
							ldD2    = TRS.getFloat(9); // Multiplicador en fraccion de la medida mas pequeña
				       	}
				       if (rbUCom.isChecked()) {
				    	    ldD2    = TRS.getFloat(9)*TRS.getFloat(11); // UxC
			  		    }
			  		   if (rbULog.isChecked()) {
			      		    ldD2    = TRS.getFloat(9)*TRS.getFloat(11)*TRS.getFloat(12);
			  		    }
			  		   if (rbUAlm.isChecked()) {
				            ldD2    = TRS.getFloat(9)*TRS.getFloat(11)*TRS.getFloat(12)*TRS.getFloat(13);
				         }
				       // A zero factor would make the division infinite and the remainder NaN, so
				       // such rows show only the total.
				       if (ldD2 != 0) {
					   		if (ldCan < 0) {
					   			ldCan = 0 - ldCan ;
	 		     	   			liNeg = 1;
	 	     	   			} else {
	 	     	   				liNeg = 0;
	 	     	   			}
			  			    // The sign is stripped so the whole-unit count and the remainder are
			  			    // taken on the magnitude, then both get the original sign back. With
			  			    // ldCan -30 and ldD2 12 this gives ldD10 -2 and ldD3 -6, and ldCan
			  			    // stays -30.
			  			    ldD10   = TruncaENT(ldCan/ldD2);
			                ldD3    = ldCan%ldD2;

			   			    if (liNeg==1) {
			    	 	    	 ldCan = 0 - ldCan;
		      		      	     ldD10 = 0 - ldD10;
		      		      	     ldD3  = 0 - ldD3;
 		      	   		    }
		     	        } else {
	 				   		ldD10  = 0;
	 	    		   		ldD3   = 0;
	 	    		    }
				}

		 		// Zero whole units or a zero remainder print as blanks. The total is always
		 		// printed, with piDeciCan decimals.
		 		if (ldD10 == 0) lsUds="    "; else lsUds = String.format(Locale.getDefault(),"%4s",MdShared.Redondea(ldD10,0));
		 		if (ldD3 == 0) lsRest = "        "; else lsRest = fFormataImp(ldD3,4,2);
		 		lsTot  = fFormataImp(ldCan,4,piDeciCan);

		 		lsDes    = MdShared.RPAD(lsDes,23);  // Descripcion
		 		lsUds    = MdShared.RPAD(lsUds,8);   // Unidades
		 		lsRest   = MdShared.RPAD(lsRest,8);  // Resto
		 		lsTot    = MdShared.RPAD(lsTot,9);   // Total
		 		lsTxtOfe = lsDes+lsUds+lsRest+lsTot;

		 		if (lsTxtOfe.length()>48) { lsTxtOfe = lsTxtOfe.substring(0, 48); }
		 		piInd    = piInd + 1;
     			liCen  	 = liCen + 1;
                // Only the first 40 characters go into the single text line; the separate column
                // values are passed in full.
                if (lsTxtOfe.length()>40) { lsTxtOfe = lsTxtOfe.substring(0, 40); }

				// Grabamos linea del listado
	    		gestorIMP.GrabaTmp("Q",piInd,"", lsTxtOfe,
				              lsArt+" "+lsDes, // Linea1
						      lsUds,       // Unidades
				              lsRest,      // Resto
				              lsTot,       // Total
				              "","","","","",0);

				} while (TRS.moveToNext());
			}

			TRS.close();

			if (liCen != 0) {
		 		lsDes    = String.format(Locale.getDefault(),"%4d",liCen);
		  		lsTxtOfe = "Articulos "+lsDes;
		 		piInd    = piInd + 1;
	    	    if (lsTxtOfe.length()>40) { lsTxtOfe = lsTxtOfe.substring(0, 40); }
		 		gestorIMP.GrabaTmp("Q",piInd,"",lsTxtOfe,"Articulos",lsDes,"","","","","","","",0);
		  }
		} catch (Exception e) {
			// Any exception stops the report where it happened, and only its message is shown.
			Aviso(e.getMessage());
	   }
	} // Fin CaducadoEpson

	private void CargaART() {
			try {
			gestorTMPW.Acerado();

			String lsSQL;
			String lsUnd,lsTxtOfe,lsArt,lsDes,lsUds,lsRest,lsTot;
			int liEje=0,liCen=0,liVal=0,liOfeRebaja=0,liNeg;
			float ldCan,ldCanLinVen,ldCanLinDev,ldD2=0,ldD3,ldD10;
			Cursor RS,TRS;
			RS = db.rawQuery("SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc "+
					"FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov",null);

			boolean lbOK;
			if (RS.moveToFirst()) {
				do {
					 if (RS.getString(7).trim().equals("Pedido")) {
					   	if (chkP.isChecked()) {lbOK = true; } else { lbOK = false;}
					  } else { lbOK = true; }
				 	 if (RS.getString(7).trim().equals("Factura")) {
					   		if (chkF.isChecked()) {lbOK = true; } else { lbOK = false;}
					  }
					 if (RS.getString(7).trim().equals("Albaran")) {
					   		if (chkA.isChecked()) {lbOK = true; } else { lbOK = false; }
					  }
					 if (RS.getString(7).trim().equals("Nota Entrega")) {
					  	  if (chkNE.isChecked()) {lbOK = true; } else { lbOK = false; }
					  }

					 if (lbOK ) {
					  	lsSQL = "SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti, fdUCom,"+
					  	        " fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea "+
					  				"FROM PedidosLin "+
							  		"WHERE PedidosLin.fcPed = ? "+
							  		"AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",RS.getInt(1))+" "+
							  		"AND PedidosLin.fcSer = ? "+
							  		"AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",RS.getInt(3))+" "+
									"AND PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%d",RS.getInt(4))+" "+
							  		"AND PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",RS.getFloat(5)).replace(",",".")+" "+
									"ORDER BY fiLinea, fiSubLinea ";

								TRS = db.rawQuery(lsSQL,new String[] {String.valueOf(RS.getString(0)),String.valueOf(RS.getString(2))});
								if (TRS.moveToFirst()) {
								// Las unidades se conservan de una linea a otra del mismo documento
								liEje = 0;
								do {
								  	boolean lbPRESTA = false;
									if ((TRS.getInt(14) == 2 || TRS.getInt(15) == 2 ) && TRS.getInt(16) != 0 ) { lbPRESTA = true; }

								  	if (!lbPRESTA) {
										if (!TRS.getString(0).trim().equals("***")) {

											// For "V" documents, positive quantities and negative
											// ones marked "R" in fcRecu count as sold, and nothing
											// counts as returned. For other fcTipoDoc only "R"
											// lines count, as returned, with fiUnd negated. Lines
											// with both values at zero are still inserted into
											// TmpW.
											if (RS.getString(8).trim().equals("V")) {
									      	if (TRS.getFloat(2) > 0) { // Cantidad del pedido
							             		ldCanLinVen = TRS.getFloat(2); // Unidades vendidas
								  		  		liEje       = TRS.getInt(3);
							      		    } else if (TRS.getString(4).trim().equals("R")) {
							  		   			ldCanLinVen = TRS.getFloat(2); // Unidades vendidas
									  		    liEje       = TRS.getInt(3);
							  		  	    } else {
						  		  		        ldCanLinVen = 0;
	  		  			  	    	        }
	  		  			  	    	        ldCanLinDev = 0;
									    } else {

									  		   	if (TRS.getString(4).trim().equals("R")) {
										                ldCanLinDev = TRS.getFloat(2);
												    liEje       = 0-TRS.getInt(3);
								  		  		    ldCanLinVen = 0;
					  		  			        } else {
								  		  		       ldCanLinVen = 0;
                                                       ldCanLinDev = 0;
					  		  			           }
									      }

	  			                          // Insertamos en la tabla TmpW el articulo
	  			                          int liID = gestorTMPW.siguienteID();
	  					                  gestorTMPW.ActuW(liID, TRS.getString(0), TRS.getInt(1), TRS.getString(5), ldCanLinVen,ldCanLinDev, TRS.getInt(7),TRS.getInt(8), TRS.getInt(6),TRS.getString(9), TRS.getFloat(10), liEje,TRS.getFloat(11),TRS.getFloat(12),TRS.getFloat(13));
	 						  	    }
							 	  	}
							 	} while (TRS.moveToNext());
								}
					  		TRS.close();
							}
				} while (RS.moveToNext());
			}
			RS.close();

			// Generamos el informe con los articulos vendidos
			TRS = db.rawQuery("SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm FROM TmpW ORDER BY fiWFam, fiWSubf, fcWCod",null);

	        if (TRS.moveToFirst()) {
				do {
					// lsUds is only set further down when whole units are non-zero, so it must be
					// blanked for every row.
					lsUds = "    ";

					// Encabezado del listado, antes de la primera linea
					if (liCen == 0) {
				    	lsUnd = "";
				    	if (rbUCsm.isChecked()) { lsUnd = "U.Cs"; }
				    	if (rbUCom.isChecked()) { lsUnd = "U.Co"; }
						if (rbULog.isChecked()) { lsUnd = "U.Lo"; }
	 				    if (rbUAlm.isChecked()) { lsUnd = "U.Al"; }

                       	// Cabecera del listado
                	    lsTxtOfe = MdShared.Repite("=",20)+"(ARTICULOS VENDIDOS)"+MdShared.Repite("=",20);
						piInd = piInd + 1;
		    		    gestorIMP.GrabaTmp("N",piInd,"",lsTxtOfe,"T","ARTICULOS VENDIDOS","","","","","","","",0);

			     	    liVal   = StringToInteger(oAgente.getLIN().substring(0, 2));
				        if (oAgente.getLIN().substring(21, 22).trim().equals("1")) {
				     	    liOfeRebaja = 1;
				     	}

				    	lsArt = MdShared.RPAD("ARTICULO",liVal).substring(0,liVal);

						if (liOfeRebaja==1) {
				     	    // Four spaces keep the header as wide as the "/NNN" suffix added to
				     	    // each detail code.
				     	    lsArt = lsArt+"    ";
			     	    }

				        lsDes = "DESCRIPCION" + MdShared.Repite(" ",14);
				        lsTxtOfe = lsArt+" "+                    // Código del articulo
				  		           lsDes+" "+                    // Descripcion y espacios en blanco para agrandar el campo
				                   lsUnd +"  RESTO    TOTAL";    // Restantes datos

				        // Lines of this report are limited to 60 characters instead of 40.
				        if (lsTxtOfe.length()>60)  lsTxtOfe = lsTxtOfe.substring(0, 60);

      	 	    		piInd    = piInd + 1;

						// Imprimimos la cabecera del listado
			    		gestorIMP.GrabaTmp("N",piInd,"s",lsTxtOfe,
						 		      lsArt+" "+lsDes, 	  // Linea1
					                  lsUnd," RESTO ","  TOTAL","","","","","",0);
		  	    } // Fin encabezado del informe

				// Detalle del listado

	  			lsArt = MdShared.RPAD(TRS.getString(0).trim(),liVal).substring(0,liVal);
	  			if (liOfeRebaja==1) { lsArt=lsArt+"/"+String.format(Locale.getDefault(),"%03d",TRS.getInt(1)); }

				lsDes = TRS.getString(2).trim();

       			if (lsDes.length() > 25 ) {
	  				lsDes = lsDes.substring(0,25);
	  			} else {
	  				lsDes = lsDes.trim() + MdShared.Repite(" ",25-lsDes.length());
	  			}

				// Calculo de los Retornos
				ldCan  = TRS.getFloat(3)-TRS.getFloat(4);

				if (TRS.getString(8).trim().equals("2")) {
					ldD3   = TRS.getInt(10);
                    ldD10  = 0;
				} else {

					   if (rbUCsm.isChecked()) {
							ldD2 = TRS.getFloat(9);         // Multiplicador
		   				}
		   			   if (rbUCom.isChecked()) {
				    	    ldD2 = TRS.getFloat(9)*TRS.getFloat(11); // UxC
		    			}
		    		   if (rbULog.isChecked()) {
			              	ldD2 = TRS.getFloat(9)*TRS.getFloat(11)*TRS.getFloat(12);
		    			}
		    		   if (rbUAlm.isChecked()) {
		 		           	ldD2 = TRS.getFloat(9)*TRS.getFloat(11)*TRS.getFloat(12)*TRS.getFloat(13);
		 	            }
			  		        if (ldD2 != 0) {
								if (ldCan < 0) {
						        		ldCan = 0 - ldCan ;
	 		     	     			liNeg = 1;
	 	     		   			} else {
	 	     		   				liNeg = 0;
	 	     		   			}
			  			  		ldD10 = TruncaENT(ldCan/ldD2);
			  			  		ldD3  = ldCan%ldD2;

			   				    if (liNeg==1) {
			    	 		    	ldCan = 0 - ldCan;
		      		      	        ldD10 = 0 - ldD10;
		      		      	        ldD3  = 0 - ldD3;
 		      	   			    }
		     	         	} else {
	 				   	        ldD10 = 0;
	 	    		   	        ldD3  = 0;
	 	    		        }
				}

		 		if (ldD10 != 0) lsUds = String.format(Locale.getDefault(),"%4s",MdShared.Redondea(ldD10,0));
		 		if (ldD3 == 0) lsRest = "        "; else lsRest = fFormataImp(ldD3,4,2);
		 		lsTot  = fFormataImp(ldCan,4,piDeciCan);
		 		lsTxtOfe = lsArt+" "+lsDes+" "+lsUds+" "+lsRest+" "+lsTot;
                if (lsTxtOfe.length()>60) { lsTxtOfe = lsTxtOfe.substring(0, 60); }
		 		piInd   = piInd + 1;
     			liCen  	= liCen + 1;

				gestorIMP.GrabaTmp("N",piInd,"", lsTxtOfe,lsArt+" "+lsDes, // Linea1
						lsUds,lsRest,lsTot,"","","","","",0);
				} while (TRS.moveToNext());
			}

			TRS.close();

			if (liCen != 0) {

		 		lsDes   = String.format(Locale.getDefault(),"%4d",liCen);
		  		lsTxtOfe = "Articulos "+lsDes;
		 		piInd   = piInd + 1;
		 		gestorIMP.GrabaTmp("N",piInd,"",lsTxtOfe,"Articulos",lsDes,"","","","","","","",0);
			}
	    } catch (Exception e) {
			Aviso(e.getMessage());
	    }
	} // Fin CargaART
	} // Fin FrmLiqui1
