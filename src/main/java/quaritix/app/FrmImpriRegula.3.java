package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

/**
 * Writes the listing of regularización piRegularizacion into the temporary print table through
 * gestorIMP. Header rows come from CargaCABE1 or CargaCABE2, followed by one row per adjustment
 * line and optional lot rows under each.
 */
public class FrmImpriRegula extends Activity {
	
	private Agente      oAgente;
	int 				piRegularizacion;
	private String      pcWTITU   = "";
	private String 		pcOrd, pcAgru, pcVal, pcTipoTRZ, pcVerTRZ, pcCampos;
	private int 		piDeciPre, piDeciCan;
	private float 		pdTOTAL = 0, pdTOTLI = 0;	        		
	private SQLiteDatabase db;
	private GestorTmpImpInv gestorIMP;
	private GestorAlmacenTRZ gestorALMTRZ;
	
    /**
     * Writes the title, date and caption header rows. Any exception is shown in a Toast and turns
     * the result into false.
     */
    private boolean CargaCABE1(){
   
    	boolean llOk = false;
    	
    	try{
    		
    		String lcCadena = "";

    		gestorIMP.GrabaTmp("C", 1, "d", "Listado Regularización" ,"","", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );
    		lcCadena = MdShared.LPAD("Fecha :" + getFechaActual() + " " + getHoraActual(), 60);
    		gestorIMP.GrabaTmp("C", 6, "s", lcCadena, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );
    		
    		// Longer titles are cut to 60 characters; shorter ones go through RPAD at width 60.
    		// pcWTITU itself is overwritten, so the field keeps the adjusted value for later
    		// calls.
    		if (pcWTITU.length() > 60)
    			pcWTITU = pcWTITU.substring(0,60);
    		else
    			pcWTITU = MdShared.RPAD(pcWTITU, 60);
    		gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );

    		llOk = true;
    		
    	}catch( Exception ex) {

    		Toast.makeText(this, ex.getMessage() , Toast.LENGTH_LONG ).show();
    		llOk = false;
    	}
    	
    	return llOk;
    }
    
    private boolean CargaCABE2(){
        
    	boolean llOk = false;
    	
    	try{
    		
    		String lcCadena = "";

    		gestorIMP.GrabaTmp("C", 1, "d", "Listado Regularización" ,"","", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );
    		lcCadena = MdShared.LPAD("Fecha :" + getFechaActual() + " " + getHoraActual(), 60);
    		gestorIMP.GrabaTmp("C", 6, "s", lcCadena, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );

    		// Same handling as the title in CargaCABE1, but at a width of 48. pcWTITU is
    		// overwritten here as well.
    		if (pcWTITU.length() > 48)
    			pcWTITU = pcWTITU.substring(0,48);
    		else
    			pcWTITU = MdShared.RPAD(pcWTITU, 48);
    		gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0.00, 0, 0, "" );

    		llOk = true;
    		
    	}catch( Exception ex) {

    		Toast.makeText(this, ex.getMessage() , Toast.LENGTH_LONG ).show();
    		llOk = false;
    	}
    	
    	return llOk;  	
    }

    private boolean CargaCUERPO1() {
    	
    	boolean llOk = false;
        
        Cursor 	cArticulos;
        String  lcSql = "";
        
        int lnTReg = 0;
        
        String lcTipoArt, lcCodigo, lcArticulo, lcNombre, lcDescri;
                
    	int    lnNumero;
    	int    lnPres;
    	float  lnConsumo;
    	float  lnMult;
    	float  lnUniComPa;
    	float  lnUniLogPa;
    	float  lnUniAlmPa;
    	float  lnCanReg;
    	float  lnUndReg;
    	float  lnTarifa1;     
    	float  lnTarifa2;     
    	float  lnTarifa3;     
    	float  lnTarifa4;     
    	float  lnTarifa5;     
    	float  lnTarifa6;     
        float  lnValor;
    	float  lnNumCaj;
    	float  lnResto;
    	String lcSigno, lcNegativo, lcSerie;
    	String lcCantidad, lcUnidades, lcCajas, lcSueltas, lcPrecio, lcValor;
    	String lcLote, lcFecCad, lcFecCon, lcFecEnv, lcFecFab;

        String lcSelect = "", lcFromWhere = "", lcCondAux = "", lcOrder = "";
    	
    	// pcOrd "2" sorts by name, using the short name when the agent's getNomArt is "1". "3"
    	// sorts by family and subfamily, "4" by the adjustment's own line order, and anything else
    	// by code. Code and presentation follow as tie-breakers so rows with equal keys keep a
    	// fixed order.
    	if (pcOrd.trim().equals("2")){
    		if (oAgente.getNomArt().trim().equals("1"))
    			lcOrder = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
    		else
    			lcOrder = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
    	}
    	else
    		if (pcOrd.trim().equals("3"))
    			lcOrder = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
    		else
    			if (pcOrd.trim().equals("4"))
    				lcOrder = "B.fiReguLin";
    			else
    				lcOrder = "A.fcArtCodigo, A.fiArtPrese";

    	try {
    		
    		// Cursor values are read by position, so this column list fixes the indexes used
    		// below. Index 4 is fiReguLin, 5 and 6 are the article code and presentation, and 9
    		// and 10 are quantity and units. Index 11 and 13 to 15 are the unit factors, 21 is the
    		// article type, and 22 to 27 are the six tariffs. Inserting or reordering a column
    		// shifts all of them.
    		lcSelect =  "SELECT " + 
    	                  	"A.fcArtDes, " +
    	                	"A.fcArtRes, " +
    	                	"A.fcArtTrz, " +
    	                	"B.fiReguNum, " +
    	                	"B.fiReguLin, " +
    	                	"B.fcReguArti, " +
    	                	"B.fiReguPress," +
    	                	"B.fcReguTipArt, " +
    	                	"B.fdReguCanLog, " +
    	                	"B.fdReguCan, " +
    	                	"B.fdReguUnd," +
    	                	"A.fdArtMult, " +
    	                	"A.fdArtUndCsm, " +
    	                	"A.fdArtUndCom, " +
    	                	"A.fdArtUndLog, " +
    	                	"A.fdArtUndAlm," +                		
    	                	"A.fiArtAgAlm, " +
    	                	"A.fiArtAgBas, " +
    	                	"A.fiArtAgLog, " +
    	                	"A.fiArtAgCom, " +
    	                	"A.fiArtAgCsM, " +
    	                	"A.fcArtTipArt, " + 
    	                	"A.fdArtTar1, " +
    	                	"A.fdArtTar2, " +
    	                	"A.fdArtTar3, " + 
    	                	"A.fdArtTar4, " +
    	                	"A.fdArtTar5, " +
    	                  	"A.fdArtTar6, " +
    	                	"C.fcArtImgFich as Img ";
    	
    		// An article with more than one ARTIMG row flagged as default comes back once per such
    		// row. Each copy is priced, counted and printed.
    		lcFromWhere = "FROM (Articulos as A INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";		
    		lcCondAux = "WHERE fiReguNum = " + piRegularizacion + " " ;
    		
    		lcSql = lcSelect + lcFromWhere + lcCondAux + "ORDER BY " + lcOrder;
    		
    		cArticulos = db.rawQuery( lcSql, null);

            if (cArticulos.moveToFirst()) {
            	do{
            		// lnNumero takes fiReguLin, the line number, not fiReguNum. It keys the lot
            		// query further down.
            		lnNumero    = cArticulos.getInt(4);
            		lcCodigo    = cArticulos.getString(5);
            		lnPres      = cArticulos.getInt(6); 
            		lcArticulo  = cArticulos.getString(0);
            		lcNombre    = cArticulos.getString(1);
            		lnMult      = cArticulos.getFloat(11);
            		lnUniComPa  = cArticulos.getFloat(13);
            		lnUniLogPa  = cArticulos.getFloat(14);
            		lnUniAlmPa  = cArticulos.getFloat(15);
            		lcTipoArt   = cArticulos.getString(21);

            		lnTarifa1   = cArticulos.getFloat(22);
            		lnTarifa2   = cArticulos.getFloat(23);
            		lnTarifa3   = cArticulos.getFloat(24);
            		lnTarifa4   = cArticulos.getFloat(25);
            		lnTarifa5   = cArticulos.getFloat(26);
            		lnTarifa6   = cArticulos.getFloat(27);
            		lnCanReg    = cArticulos.getFloat(9);            		 
            		lnUndReg    = cArticulos.getFloat(10);            		 
            		
            		// A zero multiplier is treated as 1 so it cannot by itself make the group size
            		// zero. Type "2" articles skip the split anyway.
            		if (lnMult == 0 || lcTipoArt.trim().equals("2")) lnMult = 1;
            		
            		// Reparto de la cantidad en cajas y unidades sueltas según la agrupación
            		if (!lcTipoArt.trim().equals("2")) {  
            			lnConsumo = 0;
            			// The group size chains the article's unit factors up to the chosen
            			// agrupación. With a multiplier of 1, 6 per commercial unit and 10 per
            			// logistic unit, "Logistica" gives 60. An agrupación outside these four,
            			// or any zero factor, leaves it at 0. The line then shows no boxes or
            			// loose units, and the division below never runs with a zero divisor.
            			if (pcAgru.trim().equals("Consumo" ))         lnConsumo = lnMult;
            			if (pcAgru.trim().equals("Comercial"))        lnConsumo = lnMult*lnUniComPa;
            			if (pcAgru.trim().equals("Logistica"))        lnConsumo = lnMult*lnUniComPa*lnUniLogPa;
            			if (pcAgru.trim().equals("Almacenaje"))       lnConsumo = lnMult*lnUniComPa*lnUniLogPa*lnUniAlmPa;
            		
            			if (lnConsumo != 0) {
            				                		 
            				lcSigno = "N";
            				// The split is done on the magnitude. A negative quantity is made
            				// positive, divided into whole groups and a remainder, and then all
            				// three values are negated back. For -25 with a group size of 12,
            				// Java's float % gives a remainder of 1, which becomes -1, and the box
            				// count is negated the same way.
            				if (lnCanReg < 0) {
            					lcSigno = "S";
            					lnCanReg = 0 - lnCanReg;
            				}
                    
            				lnNumCaj = Trunca(0, (lnCanReg/lnConsumo));	  
            				lnResto  = lnCanReg%lnConsumo;                
            				if (lcSigno.trim().equals("S")) {
                			
            					lnCanReg = 0 - lnCanReg;
            					lnNumCaj = 0 - lnNumCaj;
            					lnResto  = 0 - lnResto;
            					
            				} 
            			} else {
            				lcSigno  = "N";
            				lnNumCaj = 0;
            				lnResto  = 0;
            			}
            		} else {
            			lcSigno  = "N";
            			lnNumCaj = 0;
            			lnResto  = 0;
            		}

            		// Order matters here. The price is first cleared unless "Tarifa-1" is chosen,
            		// then overwritten for tariffs 2 to 6. Any other pcVal leaves a price of 0, so
            		// the line value and its share of pdTOTAL are 0.
            		if (!pcVal.trim().equals("Tarifa-1"))	lnTarifa1 = 0;
            		if (pcVal.trim().equals("Tarifa-2"))    lnTarifa1 = lnTarifa2; 
            		if (pcVal.trim().equals("Tarifa-3")) 		  lnTarifa1 = lnTarifa3;  	         	                	
            		if (pcVal.trim().equals("Tarifa-4")) 		  lnTarifa1 = lnTarifa4;
            		if (pcVal.trim().equals("Tarifa-5")) 		  lnTarifa1 = lnTarifa5; 	         	                
            		if (pcVal.trim().equals("Tarifa-6")) 		  lnTarifa1 = lnTarifa6; 	                     
            
            		// The value uses the signed quantity after the sign has been restored, so
            		// negative adjustments reduce pdTOTAL. It is rounded to 2 decimals before
            		// being added.
            		lnValor   = MdShared.Redondea((lnCanReg * lnTarifa1),2);
            
            		// pdTOTAL and pdTOTLI are not reset here; they add to whatever they already
            		// hold. pdTOTLI counts article lines only, never lot lines.
            		pdTOTAL   = pdTOTAL + lnValor;
            		pdTOTLI   = pdTOTLI + 1;
            		
            		lcSerie = "0";            		
            		if (!pcTipoTRZ.trim().equals("0")) {
            			// lcSerie is "1" only when the traceability type is not "0" and HayTRZ
            			// returns true for this code and presentation.
            			if (gestorALMTRZ.HayTRZ(lcCodigo, lnPres)) lcSerie    = "1";
            		}

            		lcCantidad = MdShared.fFormataVer(lnCanReg, piDeciCan);  
            		lcUnidades = MdShared.fFormataVer(lnUndReg, 0);
            		lcCajas    = MdShared.fFormataVer(lnNumCaj, 0);
            		// Loose units are shown as 0 when there is not at least one whole box. Lot
            		// lines apply the same rule.
            		lcSueltas  = MdShared.fFormataVer(lnNumCaj == 0 ? 0 : lnResto, piDeciCan);  
            		lcPrecio   = MdShared.fFormataVer(lnTarifa1, piDeciPre);
            		lcValor    = MdShared.fFormataVer(lnValor, 2);
				
            		lcDescri = lcArticulo;
            		// The short name replaces the long description only when the agent's getNomArt
            		// is "1" and the short name is not blank.
            		if (oAgente.getNomArt().trim().equals("1") && !lcNombre.trim().equals(""))
            			lcDescri = lcNombre;
                                   
            		lcNegativo = "0";
            		if (lcSigno.trim().equals("S")) lcNegativo  = "1";
                
            		// Article lines and their lot lines share lnTReg. Each lot row is numbered
            		// right after the line it belongs to, so the temporary rows stay in print
            		// order.
            		lnTReg++;
            		// The key column is the code, a slash and the presentation padded to three
            		// digits. Code "A12" with presentation 5 prints "A12/005".
            		gestorIMP.GrabaTmp("L", lnTReg, "", "", lcCodigo + "/" + String.format(Locale.getDefault(),"%03d",Integer.valueOf(lnPres)), lcDescri, lcNombre, lcCantidad, lcUnidades, lcCajas, lcSueltas, lcPrecio, lcValor, lcSerie, pcCampos, lcTipoArt, lcNegativo, lnValor, (int) lnNumCaj, piDeciCan, pcAgru );
            
            		// Lot rows are added only when pcVerTRZ is "1" and the traceability type is
            		// not "0".
            		if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0") ) {
            			lcSelect =  "SELECT fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab, fdTrzuCan, fdTrzuUnd ";
        		
            			lcFromWhere = "FROM REGULINTRZ ";
                
            			lcCondAux = "WHERE fiTrzuCod = " + piRegularizacion + " AND fiTrzuLin = " + lnNumero;
                
            			lcSql = lcSelect + lcFromWhere + lcCondAux;

            			Cursor cTrz = db.rawQuery( lcSql, null);
                
            			if (cTrz.moveToFirst()) {
            				do {
            					lnTReg++;
					
            					lnCanReg  = cTrz.getFloat(5);
            					lnUndReg  = cTrz.getFloat(6);
                    
            					// Same split and sign handling as the article line, applied to the
            					// lot's own quantity with the article's factors.
            					if (!lcTipoArt.trim().equals("2")) {  
            						lnConsumo = 0;
            						if (pcAgru.trim().equals("Consumo" ))         lnConsumo = lnMult;
            						if (pcAgru.trim().equals("Comercial"))        lnConsumo = lnMult*lnUniComPa;
            						if (pcAgru.trim().equals("Logistica"))        lnConsumo = lnMult*lnUniComPa*lnUniLogPa;
            						if (pcAgru.trim().equals("Almacenaje"))       lnConsumo = lnMult*lnUniComPa*lnUniLogPa*lnUniAlmPa;
               
            						if (lnConsumo != 0) {
                		 
            							lcSigno = "N";
            							if (lnCanReg < 0){
            								lcSigno = "S";
            								lnCanReg = 0 - lnCanReg;
            							}
                    
            							lnNumCaj = Trunca(0, (lnCanReg/lnConsumo));	  
            							lnResto  = lnCanReg%lnConsumo;                
            							if (lcSigno.trim().equals("S")) {
                			
            								lnCanReg = 0 - lnCanReg;
            								lnNumCaj = 0 - lnNumCaj;
            								lnResto  = 0 - lnResto;
                			
            							} 
            						} else {
            							lnNumCaj = 0;
            							lnResto  = 0;
            						}
            					} else {
            						lnNumCaj = 0;
            						lnResto  = 0;
            					}

            					lcCantidad = MdShared.fFormataVer(lnCanReg, piDeciCan);  
            					lcUnidades = MdShared.fFormataVer(lnUndReg, 0);
            					lcCajas    = MdShared.fFormataVer(lnNumCaj, 0);
            					if (lnNumCaj == 0) lnResto = 0;
            					lcSueltas  = MdShared.fFormataVer(lnResto, piDeciCan);                  
					                         
            					lcLote   = cTrz.getString(0);
            					lcFecCad = cTrz.getString(1);
            					lcFecCon = cTrz.getString(2);
            					lcFecEnv = cTrz.getString(3);
            					lcFecFab = cTrz.getString(4);            				
    				
            					// The lot row reuses lcNegativo from its article line instead of
            					// deriving it from the lot quantity. It also passes lnResto where
            					// the article row passes lnValor.
            					gestorIMP.GrabaTmp("L", lnTReg, "TZ", lcLote, lcFecCad, lcFecCon, "", lcCantidad, lcUnidades, lcCajas, lcSueltas, lcFecEnv, lcFecFab, "", pcCampos, lcTipoArt, lcNegativo, lnResto, (int) lnNumCaj, piDeciCan, pcAgru );
            				}  while (cTrz.moveToNext());
            			}
            	                	
            			cTrz.close();               		  
            		}
            	}  while (cArticulos.moveToNext());
            }
            	
            cArticulos.close();
        
            // An empty result produces a notice, yet the method still returns true. False is
            // returned only when an exception was caught and shown in a Toast.
            if (lnTReg == 0) {
            	AvisoSale("Listado Regularización", "No existen datos en las acotaciones", "");
            }
            	
            llOk = true;
            
    	} catch( Exception ex) {
    
    		Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG ).show();
    		llOk = false;
    	}
    
    	return llOk;
    }
    
    /**
     * Same query, splitting, pricing and row layout as CargaCUERPO1. A change to one must be
     * copied to the other, or the two listings will differ.
     */
    private boolean CargaCUERPO2() {
    	
    	boolean llOk = false;
        
        Cursor 	cArticulos;
        String  lcSql = "";
        
        int lnTReg = 0;
        
        String lcTipoArt, lcCodigo, lcArticulo, lcNombre, lcDescri;
                
    	int    lnNumero;
    	int    lnPres;
    	float  lnConsumo;
    	float  lnMult;
    	float  lnUniComPa;
    	float  lnUniLogPa;
    	float  lnUniAlmPa;
    	float  lnCanReg;
    	float  lnUndReg;
    	float  lnTarifa1;     
    	float  lnTarifa2;     
    	float  lnTarifa3;     
    	float  lnTarifa4;     
    	float  lnTarifa5;     
    	float  lnTarifa6;     
        float  lnValor;
    	float  lnNumCaj;
    	float  lnResto;
    	String lcSigno, lcNegativo, lcSerie;
    	String lcCantidad, lcUnidades, lcCajas, lcSueltas, lcPrecio, lcValor;
    	String lcLote, lcFecCad, lcFecCon, lcFecEnv, lcFecFab;

        String lcSelect = "", lcFromWhere = "", lcCondAux = "", lcOrder = "";
    	
    	if (pcOrd.trim().equals("2")){
    		if (oAgente.getNomArt().trim().equals("1"))
    			lcOrder = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
    		else
    			lcOrder = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
    	}
    	else
    		if (pcOrd.trim().equals("3"))
    			lcOrder = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
    		else
    			if (pcOrd.trim().equals("4"))
    				lcOrder = "B.fiReguLin";
    			else
    				lcOrder = "A.fcArtCodigo, A.fiArtPrese";

    	try {
    		
    		lcSelect =  "SELECT " + 
    	                  	"A.fcArtDes, " +
    	                	"A.fcArtRes, " +
    	                	"A.fcArtTrz, " +
    	                	"B.fiReguNum, " +
    	                	"B.fiReguLin, " +
    	                	"B.fcReguArti, " +
    	                	"B.fiReguPress," +
    	                	"B.fcReguTipArt, " +
    	                	"B.fdReguCanLog, " +
    	                	"B.fdReguCan, " +
    	                	"B.fdReguUnd," +
    	                	"A.fdArtMult, " +
    	                	"A.fdArtUndCsm, " +
    	                	"A.fdArtUndCom, " +
    	                	"A.fdArtUndLog, " +
    	                	"A.fdArtUndAlm," +                		
    	                	"A.fiArtAgAlm, " +
    	                	"A.fiArtAgBas, " +
    	                	"A.fiArtAgLog, " +
    	                	"A.fiArtAgCom, " +
    	                	"A.fiArtAgCsM, " +
    	                	"A.fcArtTipArt, " + 
    	                	"A.fdArtTar1, " +
    	                	"A.fdArtTar2, " +
    	                	"A.fdArtTar3, " + 
    	                	"A.fdArtTar4, " +
    	                	"A.fdArtTar5, " +
    	                  	"A.fdArtTar6, " +
    	                	"C.fcArtImgFich as Img ";
    	
    		lcFromWhere = "FROM (Articulos as A INNER JOIN REGULIN as B On A.fcArtCodigo = B.fcReguArti AND A.fiArtPrese = B.fiReguPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcReguArti = C.fcArtImgCod AND B.fiReguPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 ";		
    		lcCondAux = "WHERE fiReguNum = " + piRegularizacion + " " ;
    		
    		lcSql = lcSelect + lcFromWhere + lcCondAux + "ORDER BY " + lcOrder;
    		
    		cArticulos = db.rawQuery( lcSql, null);

            if (cArticulos.moveToFirst()) {
            	do{
            		lnNumero    = cArticulos.getInt(4);
            		lcCodigo    = cArticulos.getString(5);
            		lnPres      = cArticulos.getInt(6); 
            		lcArticulo  = cArticulos.getString(0);
            		lcNombre    = cArticulos.getString(1);
            		lnMult      = cArticulos.getFloat(11);
            		lnUniComPa  = cArticulos.getFloat(13);
            		lnUniLogPa  = cArticulos.getFloat(14);
            		lnUniAlmPa  = cArticulos.getFloat(15);
            		lcTipoArt   = cArticulos.getString(21);

            		lnTarifa1   = cArticulos.getFloat(22);
            		lnTarifa2   = cArticulos.getFloat(23);
            		lnTarifa3   = cArticulos.getFloat(24);
            		lnTarifa4   = cArticulos.getFloat(25);
            		lnTarifa5   = cArticulos.getFloat(26);
            		lnTarifa6   = cArticulos.getFloat(27);
            		lnCanReg    = cArticulos.getFloat(9);            		 
            		lnUndReg    = cArticulos.getFloat(10);            		 
            		
            		if (lnMult == 0 || lcTipoArt.trim().equals("2")) lnMult = 1;
            		
            		// Reparto de la cantidad en cajas y unidades sueltas según la agrupación
            		if (!lcTipoArt.trim().equals("2")) {  
            			lnConsumo = 0;
            			if (pcAgru.trim().equals("Consumo" ))         lnConsumo = lnMult;
            			if (pcAgru.trim().equals("Comercial"))        lnConsumo = lnMult*lnUniComPa;
            			if (pcAgru.trim().equals("Logistica"))        lnConsumo = lnMult*lnUniComPa*lnUniLogPa;
            			if (pcAgru.trim().equals("Almacenaje"))       lnConsumo = lnMult*lnUniComPa*lnUniLogPa*lnUniAlmPa;
            		
            			if (lnConsumo != 0) {
            				                		 
            				lcSigno = "N";
            				if (lnCanReg < 0) {
            					lcSigno = "S";
            					lnCanReg = 0 - lnCanReg;
            				}
                    
            				lnNumCaj = Trunca(0, (lnCanReg/lnConsumo));	  
            				lnResto  = lnCanReg%lnConsumo;                
            				if (lcSigno.trim().equals("S")) {
                			
            					lnCanReg = 0 - lnCanReg;
            					lnNumCaj = 0 - lnNumCaj;
            					lnResto  = 0 - lnResto;
            					
            				} 
            			} else {
            				lcSigno  = "N";
            				lnNumCaj = 0;
            				lnResto  = 0;
            			}
            		} else {
            			lcSigno  = "N";
            			lnNumCaj = 0;
            			lnResto  = 0;
            		}

            		if (!pcVal.trim().equals("Tarifa-1"))	lnTarifa1 = 0;
            		if (pcVal.trim().equals("Tarifa-2"))    lnTarifa1 = lnTarifa2; 
            		if (pcVal.trim().equals("Tarifa-3")) 		  lnTarifa1 = lnTarifa3;  	         	                	
            		if (pcVal.trim().equals("Tarifa-4")) 		  lnTarifa1 = lnTarifa4;
            		if (pcVal.trim().equals("Tarifa-5")) 		  lnTarifa1 = lnTarifa5; 	         	                
            		if (pcVal.trim().equals("Tarifa-6")) 		  lnTarifa1 = lnTarifa6; 	                     
            
            		lnValor   = MdShared.Redondea((lnCanReg * lnTarifa1),2);
            
            		pdTOTAL   = pdTOTAL + lnValor;
            		pdTOTLI   = pdTOTLI + 1;
            		
            		lcSerie = "0";            		
            		if (!pcTipoTRZ.trim().equals("0")) {
            			if (gestorALMTRZ.HayTRZ(lcCodigo, lnPres)) lcSerie    = "1";
            		}

            		lcCantidad = MdShared.fFormataVer(lnCanReg, piDeciCan);  
            		lcUnidades = MdShared.fFormataVer(lnUndReg, 0);
            		lcCajas    = MdShared.fFormataVer(lnNumCaj, 0);
            		lcSueltas  = MdShared.fFormataVer(lnNumCaj == 0 ? 0 : lnResto, piDeciCan);  
            		lcPrecio   = MdShared.fFormataVer(lnTarifa1, piDeciPre);
            		lcValor    = MdShared.fFormataVer(lnValor, 2);
				
            		lcDescri = lcArticulo;
            		if (oAgente.getNomArt().trim().equals("1") && !lcNombre.trim().equals(""))
            			lcDescri = lcNombre;
                                   
            		lcNegativo = "0";
            		if (lcSigno.trim().equals("S")) lcNegativo  = "1";
                
            		lnTReg++;
            		gestorIMP.GrabaTmp("L", lnTReg, "", "", lcCodigo + "/" + String.format(Locale.getDefault(),"%03d",Integer.valueOf(lnPres)), lcDescri, lcNombre, lcCantidad, lcUnidades, lcCajas, lcSueltas, lcPrecio, lcValor, lcSerie, pcCampos, lcTipoArt, lcNegativo, lnValor, (int) lnNumCaj, piDeciCan, pcAgru );
            
            		if (pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0") ) {
            			lcSelect =  "SELECT fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab, fdTrzuCan, fdTrzuUnd ";
        		
            			lcFromWhere = "FROM REGULINTRZ ";
                
            			lcCondAux = "WHERE fiTrzuCod = " + piRegularizacion + " AND fiTrzuLin = " + lnNumero;
                
            			lcSql = lcSelect + lcFromWhere + lcCondAux;

            			Cursor cTrz = db.rawQuery( lcSql, null);
                
            			if (cTrz.moveToFirst()) {
            				do {
            					lnTReg++;
					
            					lnCanReg  = cTrz.getFloat(5);
            					lnUndReg  = cTrz.getFloat(6);
                    
            					if (!lcTipoArt.trim().equals("2")) {  
            						lnConsumo = 0;
            						if (pcAgru.trim().equals("Consumo" ))         lnConsumo = lnMult;
            						if (pcAgru.trim().equals("Comercial"))        lnConsumo = lnMult*lnUniComPa;
            						if (pcAgru.trim().equals("Logistica"))        lnConsumo = lnMult*lnUniComPa*lnUniLogPa;
            						if (pcAgru.trim().equals("Almacenaje"))       lnConsumo = lnMult*lnUniComPa*lnUniLogPa*lnUniAlmPa;
               
            						if (lnConsumo != 0) {
                		 
            							lcSigno = "N";
            							if (lnCanReg < 0){
            								lcSigno = "S";
            								lnCanReg = 0 - lnCanReg;
            							}
                    
            							lnNumCaj = Trunca(0, (lnCanReg/lnConsumo));	  
            							lnResto  = lnCanReg%lnConsumo;                
            							if (lcSigno.trim().equals("S")) {
                			
            								lnCanReg = 0 - lnCanReg;
            								lnNumCaj = 0 - lnNumCaj;
            								lnResto  = 0 - lnResto;
                			
            							} 
            						} else {
            							lnNumCaj = 0;
            							lnResto  = 0;
            						}
            					} else {
            						lnNumCaj = 0;
            						lnResto  = 0;
            					}

            					lcCantidad = MdShared.fFormataVer(lnCanReg, piDeciCan);  
            					lcUnidades = MdShared.fFormataVer(lnUndReg, 0);
            					lcCajas    = MdShared.fFormataVer(lnNumCaj, 0);
            					if (lnNumCaj == 0) lnResto = 0;
            					lcSueltas  = MdShared.fFormataVer(lnResto, piDeciCan);                  
					                         
            					lcLote   = cTrz.getString(0);
            					lcFecCad = cTrz.getString(1);
            					lcFecCon = cTrz.getString(2);
            					lcFecEnv = cTrz.getString(3);
            					lcFecFab = cTrz.getString(4);            				
    				
            					gestorIMP.GrabaTmp("L", lnTReg, "TZ", lcLote, lcFecCad, lcFecCon, "", lcCantidad, lcUnidades, lcCajas, lcSueltas, lcFecEnv, lcFecFab, "", pcCampos, lcTipoArt, lcNegativo, lnResto, (int) lnNumCaj, piDeciCan, pcAgru );
            				}  while (cTrz.moveToNext());
            			}
            	                	
            			cTrz.close();               		  
            		}
            	}  while (cArticulos.moveToNext());
            }
            	
            cArticulos.close();
        
            if (lnTReg == 0) {
            	AvisoSale("Listado Regularización", "No existen datos en las acotaciones", "");
            }
            	
            llOk = true;
            
    	} catch( Exception ex) {
    
    		Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG ).show();
    		llOk = false;
    	}
    
    	return llOk;
    }

}
