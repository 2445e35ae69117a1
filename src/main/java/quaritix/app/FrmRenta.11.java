package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TabGesFac;
import quaritix.beans.TabLogi;
import quaritix.beans.TmpIvas;

/**
 * Builds order totals in the TmpIvas work table. fxOrdena splits each line's base across VAT
 * types, and fxOrdenaT adds logistics, the invoicing fee, taxes and financing. fxOrdenaT reads the
 * rows and piTivCli that fxOrdena leaves, so it only gives totals after fxOrdena has run for the
 * same order.
 */
public class FrmRenta extends Activity {

     private General 	oGeneral;
     private TmpIvas		oTmpIvas;
     private TabLogi 	oTabLogi;
     private TabGesFac	oTabGesFac;
 	private GestorTmpIvas gestorTMPIVAS;	

	 private SQLiteDatabase db;

	 private int 	piDeciLin;
	 private String 	pcDos;
	 private String 	pcShPedido;
	 private int 	piShEjer;
	 private String 	pcShSerie;
	 private int 	piShCentro;
	 private String 	pcShEmisor;
	 private float 	pdShNumero;
	 private int 	piTivCli;
	 private float pdPieFianza = 0;
	 private float pdPieLogPes = 0;
	 private float pdPieLogVol = 0;
	 private float pdPieLogImp = 0;

	 private float pdTOTALBases;
	 private float 	pdPieLogi;
	 private int 	piPieLogTiva;
	 private float 	pdPieGesFac;
	 private int 	piPieGesTiva;
	 private float 	pdFinan;
	 private float 	pdPivaFin;
	 private float 	pdCIVAFin;
	 private float 	pdPreqFin;
	 private float 	pdCREQFin;
	 private float pdTOTAL;
	 
	 private PedidosCab oPedidosCab;


	private void fxOrdena (){
		
          // These are reset so that a second run does not add to the previous totals.
          pdPieFianza = 0;
          pdPieLogPes = 0;
          pdPieLogVol = 0;
          pdPieLogImp = 0;
          
        try{    

			gestorTMPIVAS.Acerado();
			
			// piTivCli is -1 when no client VAT type applies, and fxOrdenaT keeps the configured
			// types in that case. If this block fails, the line pass below still runs.
			piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());

        }	catch (Exception e)	{
        	Aviso("ERROR (fxOrdena(1))");
        }
                 
		try{  
     	        
     		String 	lsQuery= "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, " + 
	        		 		  		"fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, " +
	        		 		  		"fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, " + 
	        		 		  		"fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcPelTipoIva, fcArticulo " +                 		
            		 	          " FROM PedidosLin " + 
            		 	          " WHERE PedidosLin.fcPed = ?" +
            		 	          " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + 
            		 	          " AND PedidosLin.fcSer = ?" + 
				     			  " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + 
            		 	          " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) +  
				     			  " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".") +
				     			  " AND PedidosLin.fcTeleventa = '0'" + 
				     			  " ORDER BY fiLinea, fiSublinea "; 
     		
             // The order code and series are bound as parameters, while the other keys are
             // formatted inline. %f can give a decimal comma in the default locale, so the comma
             // is replaced: 1234 becomes "1234.000000". A non-numeric emitter fails parseInt and
             // is reported as fxOrdena(2).
             Cursor cr = db.rawQuery(lsQuery, new String[] { String.valueOf(pcShPedido), String.valueOf(pcShSerie) });
    		
             if (cr.moveToFirst()) {
            	 do {

            	    // Repeats the telesales filter and also skips lines whose article is "***".
            	    if ((cr.getString(0).trim().equals("0")) && (!cr.getString(47).trim().equals("***"))) {
	            	    
	 	            	 float ldBase = cr.getFloat(1);
	 					 // The gross amount is quantity times price, e.g. 10 × 2.5 = 25.
	 					 ldBase = MdShared.bMultiplica(ldBase, cr.getFloat(2)); 

	 	            	 if (cr.getFloat(3) != 0) {
	 		            	 if (cr.getString(4).trim().equals("%")) {
		 			        	ldBase = MdShared.bResta(ldBase, MdShared.bPorcen(ldBase, cr.getFloat(3)));
	 		            	 } else {
	 			            	 ldBase = MdShared.bResta(ldBase, MdShared.bMultiplica(cr.getFloat(1), cr.getFloat(3)));
	 		            	 }
						 }
	                   
	 					ldBase = MdShared.Redondea(ldBase, piDeciLin);

	 					boolean lbFianza = false;
						if (!cr.getString(8).trim().equals("0")) {
							lbFianza = true;
							pdPieFianza += ldBase;
				        }        
				         
				        fxOrdenaDiva(lbFianza, ldBase, cr.getString(46), cr.getString(6), cr.getFloat(1), cr.getFloat(7), cr.getString(6), cr.getString(8), cr.getInt(9), cr.getFloat(10), cr.getFloat(2), cr.getFloat(11));

				        if (oPedidosCab.getFacLog().trim().equals("1")) {
				        	
						        // Article type "2" uses the line quantity with the consumption
						        // weight and volume. Other articles use the first non-zero of the
						        // storage, logistics and commercial quantities, and fall back to
						        // the consumption quantity.
						        if (cr.getString(12).trim().equals("2")) {
				             	    pdPieLogPes += cr.getFloat(1) * cr.getFloat(13);
				             	    pdPieLogVol += cr.getFloat(1) * cr.getFloat(14);
								pdPieLogImp += ldBase;
							} else { 	
								if (cr.getFloat(15) != 0) {
				             	    pdPieLogPes += cr.getFloat(15) * cr.getFloat(16);
				             	    pdPieLogVol += cr.getFloat(15) * cr.getFloat(17);
				             	} else if (cr.getFloat(18) != 0) {
				             	    pdPieLogPes += cr.getFloat(18) * cr.getFloat(19);
				             	    pdPieLogVol += cr.getFloat(18) * cr.getFloat(20);
				             	} else if (cr.getFloat(21) != 0) {
				             	    pdPieLogPes += cr.getFloat(21) * cr.getFloat(22);
				             	    pdPieLogVol += cr.getFloat(21) * cr.getFloat(23);
				             	} else {
				             	    pdPieLogPes += cr.getFloat(24) * cr.getFloat(13);
				             	    pdPieLogVol += cr.getFloat(24) * cr.getFloat(14);
				             	}
	
				             	pdPieLogImp += ldBase;
		    			   	}
				        }
            	    }
                } while (cr.moveToNext());
             	
             }
             
             cr.close();
             
        }	catch (Exception e)	{
        	Aviso("ERROR (fxOrdena(2))");
        }
        
	}
	
	
	private void fxOrdenaT (){
		
      	   float ldAcumulado = 0;
         float ldDto;
         float ldPrqIva;
         float ldPrqREQ;
         float ldPrqBasePrM;
         float ldPrqBasePV;
         float ldPrqBaseTR;
         float ldPrqIvaPrM;
         float ldPrqReqPrM;
         float ldPrqReqPV;
         float ldPrqReqTR;
         float ldBase;
                 
        try{  
    	        
    		Cursor cr;
    		String 	lsQuery;
    		
			lsQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
			cr = db.rawQuery(lsQuery, null);
             if (cr.moveToFirst()) {
            	 ldAcumulado=0;
            	 do {

					 ldBase =  MdShared.Redondea(cr.getFloat(1),2);

					 // The quantity discount is worked on the discountable base fdTmpBaD and added
					 // to the base as a signed amount.
					 if (oPedidosCab.getDtoQto()!=0) {
						 ldDto =  MdShared.Redondea(MdShared.bPorcen(cr.getFloat(2), oPedidosCab.getDtoQto()), 2);
						 ldBase =  MdShared.bSuma(ldBase, ldDto);
					 }else {
						 ldDto =0;
					 }
					 
					 if (oGeneral.getVerde().trim().equals("1")||(oGeneral.getVerde().trim().equals("2"))) {
						   ldBase =  MdShared.bSuma(ldBase, cr.getFloat(3));
					 }

					 // The residue base is always added. The PV base is added only under Verde "1"
					 // or "2".
					 ldBase =  MdShared.bSuma(ldBase, cr.getFloat(4));

					 ldAcumulado = MdShared.bSuma(ldAcumulado, ldBase);

					 gestorTMPIVAS.AcumulaI(cr.getInt(0), ldDto, ldBase);

            	 } while (cr.moveToNext());
             	
             }
			 cr.close();

             if (oPedidosCab.getFacLog().trim().equals("1"))  {

            	 // There is no logistics charge when the fourth character of Plus is "0" and the
            	 // bases total zero.
            	 if ((oGeneral.getPlus().substring(3, 4).trim().equals("0"))&&
    					 (ldAcumulado==0))  {
            		 pdPieLogi = 0;
            		 piPieLogTiva = 0;
            		 
            	 } else {
            	 	if (oTabLogi!=null){
	            		 pdPieLogi    = CalcuLogi();
	            		 piPieLogTiva = oGeneral.getTivaLog();
	
	            		 if (piTivCli != -1) {
	            			    piPieLogTiva = piTivCli;
	            		 }
	
	                     // Under DOS, a "0" in the second character of GesDOS moves the charge to
	                     // type 0. Line VAT follows the same rule.
	                     if (pcDos.trim().equals("1"))
	                    	 if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
	                    		 piPieLogTiva = 0;
	
	                     oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
	
			 			 	ldBase = MdShared.bSuma(oTmpIvas.getBas(), pdPieLogi);                    
	
	                     gestorTMPIVAS.AcumulaBas(piPieLogTiva, ldBase);
		            	 
		            	 ldAcumulado = MdShared.bSuma(ldAcumulado, pdPieLogi);
            		 }

            	 }	    		             		
             }

             if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {

	             if (oPedidosCab.getGesFac().trim().equals("1")) {

	            	 if ( oTabGesFac!=null){

		            	 // The fee is computed on bases that already include the logistics charge.
		            	 // Documents of type "Pedido" never carry it.
		            	 pdPieGesFac = CalGes(ldAcumulado);
		            	 
		            	 piPieGesTiva = oGeneral.getTivaGF();
	
		            	 if (piTivCli != -1) {
		            		    piPieGesTiva = piTivCli;
		            	 }
	
		            	 if (pcDos.trim().equals("1"))
		            		if (oGeneral.getGesDOS().substring(2, 3).equals("0"))
		            			piPieGesTiva = 0;
	
	                     oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
	
	             		ldBase = MdShared.bSuma(oTmpIvas.getBas(), pdPieGesFac);                    

	                     gestorTMPIVAS.AcumulaBas(piPieGesTiva, ldBase);
	                     
	                     ldAcumulado = MdShared.bSuma(ldAcumulado, pdPieGesFac);
	            	 }
	             }

             }
         
             pdTOTALBases = 0;
             lsQuery = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq, fdTmpDto FROM TmpIvas ORDER BY fiTmpTip";
             cr = db.rawQuery(lsQuery, null);
             if (cr.moveToFirst()) {
            	 ldAcumulado=0;
            	 int liAnt = 0;
            	 ldDto=0;
            	 ldPrqREQ=0;
            	 ldPrqIvaPrM=0;
            	 ldPrqReqPrM=0;
            	 ldPrqReqPV=0;
    			 ldPrqReqTR=0;

            	 do {
						// Type 0 rows get no tax. With the ORDER BY, they come before positive
						// types, so ldDto and ldPrqREQ still hold their initial zero when added at
						// the end of the loop.
						if (cr.getInt(0) != 0) {
							MdShared.Redondea(cr.getFloat(7), 2);
							ldBase =  MdShared.Redondea(cr.getFloat(1),2);
							ldPrqBasePrM =  MdShared.Redondea(cr.getFloat(3),2);
							ldPrqIva =  MdShared.Redondea(cr.getFloat(2),2);
							// From here ldDto holds the VAT amount, not a discount.
							ldDto =  MdShared.Redondea(MdShared.bPorcen(ldBase, ldPrqIva), 2);

							// For the promotional base, TivaProm 2 adds its VAT into the main
							// amount, while 1 keeps it apart in ldPrqIvaPrM.
							if (ldPrqBasePrM != 0) {
								if (oGeneral.getTivaProm()== 2){
									ldDto = MdShared.bSuma(ldDto, MdShared.Redondea(MdShared.bPorcen(ldPrqBasePrM, ldPrqIva), 2));
							   }

								if (oGeneral.getTivaProm() == 1){
									ldPrqIvaPrM = MdShared.Redondea(MdShared.bPorcen(ldPrqBasePrM, ldPrqIva), 2);
							   }
							}

		                  ldPrqBasePV = MdShared.Redondea(MdShared.bPorcen(cr.getFloat(4),cr.getFloat(2)), 2);
		                  ldPrqBaseTR = MdShared.Redondea(MdShared.bPorcen(cr.getFloat(5),cr.getFloat(2)), 2);

		                  if (oPedidosCab.getRegFisReq().trim().equals("1")){

		                   	  ldPrqREQ = MdShared.bPorcen(cr.getFloat(1), cr.getFloat(6));
		                   	  ldPrqREQ =  MdShared.Redondea(ldPrqREQ, 2);

		                   	  if (cr.getFloat(3) != 0) {
		                   	  	if (oGeneral.getTivaProm()== 2){
		                			    ldPrqREQ = MdShared.bSuma(ldPrqREQ, MdShared.Redondea(MdShared.bPorcen(cr.getFloat(3), cr.getFloat(6)), 2));
		                   	  	}

		                   	  	if (oGeneral.getTivaProm()== 1){
		                   	  	  ldPrqReqPrM = MdShared.Redondea(MdShared.bPorcen(cr.getFloat(3), cr.getFloat(6)), 2);
		                   	  	}
		                   	  }
		                   	  ldPrqReqPV = MdShared.Redondea(MdShared.bPorcen(cr.getFloat(4), cr.getFloat(6)), 2);
		                   	  ldPrqReqTR = MdShared.Redondea(MdShared.bPorcen(cr.getFloat(5), cr.getFloat(6)), 2);
		                   }
		                   gestorTMPIVAS.AcumulaIVAS(cr.getInt(0), ldDto, ldPrqIvaPrM, ldPrqBasePV, ldPrqBaseTR, ldPrqREQ, ldPrqReqPrM, ldPrqReqPV, ldPrqReqTR);

		                   liAnt++;
		                   if (liAnt > 3)
		                   	  liAnt=3;
						}

                 // ldAcumulado becomes the taxed total, adding base, VAT and REQ for each row.
                 ldAcumulado = ldAcumulado + cr.getFloat(1) + ldDto + ldPrqREQ;
                 pdTOTALBases = MdShared.bSuma(pdTOTALBases, cr.getFloat(1));

            	 } while (cr.moveToNext());
             	
             } else {
            	 ldAcumulado = 0;
             }
                     
             cr.close();
             
            // Financing is a percentage of the taxed total. A negative result is set to zero.
            if (oPedidosCab.getFinPorce()!=0){
            	
            	pdFinan = MdShared.Redondea(MdShared.bPorcen(ldAcumulado, oPedidosCab.getFinPorce()), 2);
							         
            }
            
            if (pdFinan<0)
            	pdFinan=0;
            	           	
            // Financing carries VAT, plus REQ under RegFisReq "1", only when FinIVA names a VAT
            // type.
            if ((pdFinan!=0)&&(oPedidosCab.getFinIVA()!=0)) {
            	
            	oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
            	
            	pdPivaFin = oTmpIvas.getIVA();
            	pdCIVAFin  = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getIVA()), 2);

	        	if (oPedidosCab.getRegFisReq().trim().equals("1")){
			        	
	        			pdPreqFin = oTmpIvas.getREQ();
	        			
	        			if (pdPreqFin!=0){
	        				pdCREQFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getREQ()), 2);
	        			}
	        	}
            }

			pdTOTAL = MdShared.Redondea(ldAcumulado + pdFinan + pdCIVAFin + pdCREQFin, 2);
           pdTOTALBases = MdShared.bSuma(pdTOTALBases, pdFinan);
	       
	    } catch (Exception e) {
			Aviso("ERROR (fxOrdenaT)");
		}
        
	}
	
	
	private void fxOrdenaDiva(boolean lbFianza, float ldBase, String lcTipoIva,
			String lcDtoPP, float ldCanLin, float ldIPV, String lcDtoPPVer,  String lcFia, 
			int liTR, float ldITR, float pdPrTarifa, float pdPrTarifaLogi){
		
		try {

			String  lcTIVAS;
		    int  liTipo;
		    float ldPorIva;
		    float ldImps;
		    float ldAcumulado;
		    float ldResid;
		    float ldImpPV;
		    float ldImpTR;
		    float ldImpProm;
		    float ldPrSub;
		    float ldPrBase;
		    float ldPrBasePV;
		    float ldPrBaseTR;
		    float ldPrBasePrM;
		    
		    int liIVAViejo;
			
		    ldPrBase = 0;
		    ldPrBasePV = 0;
		    ldPrBaseTR = 0;
		    ldPrBasePrM = 0;
			
         if (lbFianza) {
                int liVarios = StringToInteger(oGeneral.getVarios().substring(48, 50));
	            if (liVarios>=0) {
	            	// A deposit line goes entirely to the VAT type in characters 49–50 of Varios.
	            	// Type 5 gives "05100000", a single block at 100%, padded to the 40 characters
	            	// of five blocks. A negative value keeps the line's own split.
	            	lcTIVAS=String.format(Locale.getDefault(), "%02d", liVarios) + "100000";
	            	lcTIVAS = MdShared.RPAD(lcTIVAS, 40);
	            } else {
	            	lcTIVAS = lcTipoIva;        		 
	            }
         } else {
        	 lcTIVAS = lcTipoIva;
         }         
         ldAcumulado=0;
         // Each 8-character block: 2-digit VAT type followed by its share of the line in thousandths of a percent
         for(int i=0;i<=4;i++){
	                
        	 liIVAViejo = i*8;
        	 liTipo= StringToInteger(lcTIVAS.substring(liIVAViejo, liIVAViejo+2));
           ldPorIva = StringTofloat(lcTIVAS.substring(liIVAViejo+2, liIVAViejo+8));
           
           // The six digits are thousandths, so "050000" gives 50.000 and "100000" gives 100.000,
           // which is the whole line.
           ldPorIva = MdShared.bDivisionD(ldPorIva, 1000, 3);

           ldImps = MdShared.Redondea(MdShared.bPorcen(ldBase, ldPorIva), piDeciLin);
                                  
           if (ldImps != 0) {

               ldAcumulado = MdShared.bSuma(ldAcumulado, ldImps);
               
               // The last block absorbs the rounding difference
               if (lcTIVAS.substring(((i+1)*8), ((i+1)*8)+8).trim().equals(""))
                  if (ldAcumulado != ldBase)
                     ldImps = MdShared.bSuma(ldImps, MdShared.bResta(ldBase, ldAcumulado));
               
               if (pcDos.trim().equals("1"))
            	    if (oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
            	    	liTipo=0;

               oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTipo);

               // A type with no TmpIvas row is booked under type 0.
               if (oTmpIvas != null){
               	oTmpIvas.getSub();
               	ldPrBase = oTmpIvas.getBaD();
               	ldPrBasePV = oTmpIvas.getBasPV();
               	ldPrBaseTR = oTmpIvas.getBasTR();
               	ldPrBasePrM = oTmpIvas.getBasProm();
               }else {
               		oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
						liTipo=0;
               }

               ldPrSub =  MdShared.Redondea(MdShared.bSuma(oTmpIvas.getSub(), ldImps), piDeciLin);
						
               // Only discountable lines that are not deposits grow the discountable base.
               // Otherwise ldPrBase keeps the stored value and Acumula writes it back unchanged.
               // The PV, TR and promotional bases below behave the same way.
               if (lcDtoPP.trim().equals("1")&&
            	   lcFia.trim().equals("0"))
            	   ldPrBase =  MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBaD(), ldImps), piDeciLin);

   				if (!oGeneral.getVerde().trim().equals("0"))
					if (oPedidosCab.getPV().trim().equals("1")){
						ldImpPV=  MdShared.Redondea(MdShared.bPorcen(MdShared.Redondea(MdShared.bMultiplica(ldCanLin, ldIPV),2), ldPorIva), piDeciLin);

						ldPrBasePV= MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasPV(), ldImpPV),
						                    piDeciLin);

						// Under Verde "2" the PV amount moves out of the subtotal and the
						// discountable base into BasPV. fxOrdenaT adds BasPV back for both "1" and
						// "2", so under "2" it is counted once and under "1" it is added on top.
						if (oGeneral.getVerde().trim().equals("2")) {
							ldPrSub= MdShared.Redondea(MdShared.bResta(ldPrSub, ldImpPV),piDeciLin);                            
								 
							if ((lcDtoPPVer.trim().equals("1"))&&
								(lcFia.trim().equals("0"))){

								 ldPrBase = MdShared.Redondea(MdShared.bResta(ldPrBase, ldImpPV),piDeciLin);
							}
						}
   				}
		                   
		         if (!oGeneral.getResiduos().trim().equals("0"))
		         	 if (liTR!=0)		         	 
		        		 if (oPedidosCab.getTR().trim().equals("1")){
		        		 	
				           if (liTR==1) {
				        	   if (oGeneral.getResiduos().trim().equals("1")) {
				        		   ldResid = MdShared.Redondea(MdShared.bPorcen(ldBase, ldITR), piDeciLin);
				        	   } else {
				        		   // The rate is taken as already included in the base: a base of
				        		   // 105 at 5 gives 105 - 105/1.05 = 5.
				        		   ldResid = MdShared.bResta(ldBase, MdShared.bDivisionD(ldBase, MdShared.bDivisionD(MdShared.bSuma(100, ldITR), 100, piDeciLin), piDeciLin));
				        	   }
				           } else {
								   // A per-unit rate times the quantity. A zero-base line carries
								   // no residue charge.
								   ldResid = (MdShared.Redondea(MdShared.bMultiplica(ldCanLin, ldITR), piDeciLin));

								   if (ldBase == 0){
								   	  ldResid = 0;
								   }
				           }

				           ldImpTR = MdShared.bPorcen(ldResid, ldPorIva);                  
								ldImpTR =  MdShared.Redondea(ldImpTR, piDeciLin);

								ldPrBaseTR= MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasTR(), ldImpTR), piDeciLin);
				   				
								// As with PV, Residuos "2" moves the residue out of the subtotal.
								// fxOrdenaT always adds BasTR back.
								if (oGeneral.getResiduos().trim().equals("2")) {

				            	   ldPrSub= MdShared.Redondea(MdShared.bResta(ldPrSub, ldImpTR), piDeciLin);
				            
				                   if ((lcDtoPPVer.trim().equals("1"))&&
				                      (lcFia.trim().equals("0")))
			                    	   
				                      ldPrBase = MdShared.Redondea(MdShared.bResta(ldPrBase, ldImpTR), piDeciLin);									   
				               }
				           
		        		   }

			           if (oPedidosCab.getIvaProm() != 0)
			           	if (pdPrTarifa==0){
							ldImpProm = MdShared.Redondea(MdShared.bMultiplica(ldCanLin, pdPrTarifaLogi), piDeciLin);
							ldImpProm = MdShared.Redondea(MdShared.bPorcen(ldImpProm, ldPorIva), piDeciLin);
									ldPrBasePrM = MdShared.bSuma(oTmpIvas.getBasProm(), ldImpProm);
			           	}

				gestorTMPIVAS.Acumula(liTipo, ldPrSub, ldPrBase, ldPrBasePV, ldPrBaseTR, ldPrBasePrM );
		           
				}

            }

        	} catch(Exception e){ Aviso("ERROR (fxOrdenaDiva)"); }
       
	}
    
}
