package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.AlbCirCab;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

public class FrmImpri extends Activity implements ReceiveListener
{
	/**
	 * Serie, year, order, emisor, number and centre form the key of every query here. They must be
	 * set before CargaCUERPO1 runs.
	 */
	private static String  pcSerie			;		private static int		  piEjer		  ;
	private static String pcPedido			;		private int 		  piDE			  ;
	private String pcCli 				;
	/**
	 * As a float, the order number is exact only up to 16,777,216. It is always sent with six
	 * decimals.
	 */
	private static String pcEmisor			;		private static float  pdNumero 	  ;
	private static int 	  piCentro   		;
	private SQLiteDatabase db;
    private General  	   oGeneral			;
    private Agente   	   oAgente			;
    private GestorArt  	   gestorART    = null;
    private PedidosCab     oPedCab		  	;
    private AlbCirCab   	oAlbCab			;
    private PedidosLin	    oPedLin			;
	private GestorPedLIN    gesPedLIN		;  
	private GestorTmpImp    gestorIMP		;
	private boolean         plUSUImpPress	;
	private int     piUSUCod		;	private int     piUSUDes	    ;
	private int     piUSUAgru	    ;	private int 	piUSUCan	    ;
	private int     piUSUPre	    ;	private int     piUSUDto	    ;
	private int     piUSUImp	    ;	private int     piUSULot	    ;
	private boolean plUSUSepCod	    ;	private boolean plUSUSepDes	    ;	
	private boolean plUSUSepDto	    ;	private boolean plUSUSepLot	    ;
	private boolean plUSUSepLog	    ;	private boolean plUSUSepTip 	;
	private boolean plUSUSepPre	    ;	private boolean plUSUResum	    ;
	private boolean plPropios	    ;	private boolean plUSUDto	    ;
	private boolean plUSULotSub	    ;	private String   pcShLicencia	;
	private int     piTOTBultos     ;	private int     piUSUTipAgru    ;		
	/**
	 * "0" marks an unvalued document: prices, discounts and amounts are not filled.
	 */
	private String  pcFValorada	    =  "1"		;	private int 	piDeciLin		;
	private boolean plGasoleos		= false		;
	private boolean plDravalorGrande 	= false		;	private String  pcTipoTRZ 		;
	/**
	 * Slots 0 to 16 are used. Slots 11 to 16 are only set when their separator flag is on, yet
	 * slot 11 is measured and all of them are concatenated, so they must already hold text.
	 */
	private final String[]  pcWL   	            =  new String[50]	;
	private boolean plOrdenImp	    =  false	 ;

	
	/**
	 * Writes the body, envase, totals and trailer rows to the temporary print table, numbering
	 * them from 1 with no gaps. Returns true when every step finished and false if any exception
	 * was thrown.
	 */
	private boolean CargaCUERPO1()
	{
		boolean plError   = false;
		try
		{
			int piContador       = 0	;
			float pdTotalBIIVA   = 0	;		float pdTotalBIEUR   = 0;
			float pdAcumItem     = 0	;
			String pcLinea        		= "";		String pcNombre			= "";
		    String pcCodigoArticulo 	= "";		float  pdImporteAux		= 0	;
		    String pcDesc1          = "";
		    float  pdImporteAux1		= 0     ;
		    float  pdImporteAcum1		= 0     ;
			float pcKitCantkit          = 0 	;

			// Se cargan las lineas
		    String  pcSQL = "";
		      
		    // With plOrdenImp, lines are grouped by fcRecu and then fiOrdenImp. CargaOrdenImp runs
		    // only on this branch, before the query.
		    if (plOrdenImp)
		    {
		    	  CargaOrdenImp();
		    	  // Locale.getDefault() may use a comma as the decimal separator, which SQL would
		    	  // read as two values, so the comma is turned into a dot. For example, 12.5 in a
		    	  // Spanish locale formats as "12,500000" and is sent as "12.500000". Every other
		    	  // key filter in this method repeats this pattern.
		    	  pcSQL = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = '" + pcPedido + "' " + 
		                        "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piEjer) + " " +
		                        "AND PedidosLin.fcSer = '" + pcSerie + "' " +
		                        "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piCentro) + " " +	    
	                            "AND PedidosLin.fiTer = " + String.valueOf(StringToInteger(pcEmisor)) + " " +
		                        "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".") + " " +
		                        "ORDER BY fcRecu,fiOrdenImp, fiLinea, fiSubLinea ";}
		    else
		    {
		    	  pcSQL = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = '" + pcPedido + "' " + 
		                        "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piEjer) + " " +
		                        "AND PedidosLin.fcSer = '" + pcSerie + "' " +
		                        "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piCentro) + " " +	    
	                            "AND PedidosLin.fiTer = " + String.valueOf(StringToInteger(pcEmisor)) + " " +
		                        "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".") + " " +
		                        "ORDER BY fiLinea, fiSubLinea ";}

	        // Only the line keys are read here; each full line is reread through gesPedLIN.
	        Cursor oCursorLin = db.rawQuery(pcSQL, null);
	        if (oCursorLin.moveToFirst())
	        {
	              do
	              {
                    int piLinea    = oCursorLin.getInt(0) ;
                    int piSubLinea = oCursorLin.getInt(1) ;
 
		            oPedLin=gesPedLIN.leePedidoLin(pcPedido,piEjer,pcSerie, piCentro, StringToInteger(pcEmisor),
		                    pdNumero, piLinea, piSubLinea);
		            
 		            // In a do-while, continue jumps to the moveToNext() condition. An unreadable
 		            // line is skipped without using a sequence number.
 		            if ( oPedLin == null)
		              continue;
		            
		            AceraWL();
		            
		            // The predefined-list header applies only to subline 0. ClaveLP must be at
		            // least 8 characters, or the substring throws and the whole print returns
		            // false. Sublines of the list fall through to the normal article path.
		            if (!oPedLin.getClaveLP().trim().equals("") && piSubLinea == 0) //subcodigo de lista predefinida
		    		{
		    		   pcWL[0] = MdShared.RPAD(oPedLin.getClaveLP().substring(2,8),piUSUCod);
		    		   String pcDesc   = oPedLin.getDesc();
		    		   if (pcDesc.length() > piUSUDes)
                          pcDesc = pcDesc.substring(0,piUSUDes);
		    		   pcWL[1]  = pcDesc;
		    		   piContador++;
		    		   gestorIMP.GrabaTmp("L", piContador, "", pcWL[0] + pcWL[1], "", "", "", "", "", "", "", "", "",0);
		    		}
				    else if (!oPedLin.getFcClaveAP().trim().equals("") && oPedLin.getArticulo().trim().equals("***"))
		            {
				    	pcWL[0] = MdShared.RPAD("",piUSUCod);
				    	String pcDesc  = oPedLin.getDesc();
				    	if (pcDesc.length() > piUSUDes)
				    	    pcDesc = pcDesc.substring(0,piUSUDes);
				    	pcWL[1] = pcDesc;
		    		    piContador++;
		    		    gestorIMP.GrabaTmp("L", piContador, "", pcWL[0] + pcWL[1], "", "", "", "", "", "", "", "", "",0);
		            } 
		            else
		            {
		                String pcPartSuch   = "";
		                String pcNomPropio  = "";
		                
		                if (plPropios)
	                    {
		                	// Se comprueban si hay propios
		                	pcSQL = "SELECT fcPropCod, fcPropNom FROM Propios WHERE Propios.fcPropCli = '" + pcCli + "' " +
		                			"AND Propios.fiPropDE = " + String.format(Locale.getDefault(),"%d",piDE) + " " +
		                			"AND Propios.fcPropArt = '" + oPedLin.getArticulo() + "' " +
		                		    "AND Propios.fiPropPres = " + String.format(Locale.getDefault(),"%d",oPedLin.getPress());
	                		// If several own codes match, the loop keeps the last row read.
	                		Cursor ioCursor = db.rawQuery(pcSQL, null);
	                		if (ioCursor.moveToFirst())
	                		{
	                		   do { pcPartSuch  = ioCursor.getString(0);
	                		        pcNomPropio = ioCursor.getString(1);
	                		   } while (ioCursor.moveToNext());
	                		}
	                		else
	                		{ pcPartSuch  = "";
	                		  pcNomPropio = "";
	                		}
	                		ioCursor.close();
	                	}

		            	// Se coloca el cod. del articulo
		                if (!oPedLin.getArticulo().trim().equals(""))
		                {
		                	  	// Se rellena con espacios pero teniendo en cuenta si se imprime Press o no
		                		if (!pcPartSuch.trim().equals(""))
		                		{
		                		   // Press printing widens the code column by 4 for "/" plus the
		                		   // 3-digit press.
		                		   if (!plUSUImpPress)
		                		      pcWL[0] = MdShared.Repite(" ",piUSUCod);
		                		   else
		                		      pcWL[0] = MdShared.Repite(" ",piUSUCod + 4);
		                		   if (this.plUSUSepCod)
                                      pcWL[1] = " ";
		                		   pcWL[2] = MdShared.Repite(" ",piUSUDes);
		                		   if (this.plUSUSepDes)
                                      pcWL[11] = " ";
		                		   // Codigo y nombre propios ocupando el ancho de codigo y descripcion
		                		   int piLongitud = pcWL[0].length() + pcWL[1].length() + pcWL[2].length() + pcWL[11].length();
		                		   MdShared.Repite(" ",piLongitud);
		                		   // The own code and name replace both the code and description
		                		   // columns, so they must fit their combined width. With piUSUCod
		                		   // 6, no press, both separators on and piUSUDes 20, the width is
		                		   // 6+1+20+1 = 28. "AB12 Tomate" is then right-padded to 28, and
		                		   // longer text is cut to 28.
		                		   String pcCadena2 = pcPartSuch.trim() + " " + pcNomPropio.trim();
		                		   if (pcCadena2.length() > piLongitud)
                                       pcPartSuch  = pcCadena2.substring(0,piLongitud);
		                		   else
		                		       pcPartSuch  = MdShared.RPAD(pcCadena2, piLongitud);
		                		}
		                		else
		                		{
		                		   if (!plUSUImpPress)
		                 		   {
		                              pcWL[0] = MdShared.RPAD(oPedLin.getArticulo().trim(),piUSUCod);
		                              // Padding and then cutting forces exactly piUSUCod
		                              // characters, so long codes are truncated.
		                              pcWL[0] = pcWL[0].substring(0,piUSUCod);
		                  		   }
		                		   else
		                		   {
		                          	  // For example, code "A1234" with press 5 gives "A1234/005".
		                          	  // The result is padded or cut to exactly piUSUCod+4.
		                          	  pcWL[0] =  MdShared.RPAD(oPedLin.getArticulo().trim() + "/" + 
		                           				     String.format(Locale.getDefault(),"%03d",oPedLin.getPress()),piUSUCod+4);
		                          	  pcWL[0] = pcWL[0].substring(0,piUSUCod+4);
		                		   }
		                		   if (this.plUSUSepCod)
		                               pcWL[1] = " ";
		                		   // Sublines always print a full description. They never use the
		                		   // short fcArtRes name chosen below for main lines.
		                		   if (piSubLinea != 0) // Las sublineas (lotes) hay que poner la descripcion completa
		                		   { 
		                			  if (pcShLicencia.trim().equals("BRR") || pcShLicencia.trim().equals("GDT"))
		                			  {
		                				 // For BRR and GDT, offer or special-price sublines take
		                				 // the article description with a "(O)" or "(P)" prefix
		                				 // instead of the line text.
		                				 if (oPedLin.getOfe().equals("1") || oPedLin.getPrE().equals("1"))
			                			 {
		                					String  pcCodArticulo   =  oPedLin.getArticulo();
		                					int     piPress         =  oPedLin.getPress();
		                					String  pcDescArt       =  gestorART.leeDescripcion(pcCodArticulo,piPress);
		                					if (oPedLin.getOfe().equals("1"))
		                						pcNombre = MdShared.RPAD(Filtro("(O)" + pcDescArt),50);
		                					else
		                						pcNombre = MdShared.RPAD(Filtro("(P)" + pcDescArt),50);
		        		    		        // Padding to 50 before cutting to piUSUDes relies on
		        		    		        // RPAD returning at least 50 characters, so piUSUDes
		        		    		        // above 50 would throw.
		        		    		        pcWL[2]   = pcNombre.substring(0,piUSUDes);		        		    		        
			                			 }
			                			 else
			                			 {
			                				pcNombre = MdShared.RPAD(Filtro(oPedLin.getDesc()),50);
			                				pcWL[2] = pcNombre.substring(0,piUSUDes);
			                			 }
			                		  }
			                		  else
			                		  {
		                				pcNombre = MdShared.RPAD(Filtro(oPedLin.getDesc()),50);
		                				pcWL[2] = pcNombre.substring(0,piUSUDes);
                                	  }
                		    		} 
		                		   else
		                		   {
		                			 // With plUSUResum, NomArt "2" reads fcArtRes from Articulos.
		                			 // Without it, NomArt "2" uses the line text and every other
		                			 // value reads fcArtDes.
		                			 if (plUSUResum)
		                			 {
		                				 if (oAgente.getNomArt().trim().equals("2"))
		                				 {
		                				    pcSQL = "SELECT fcArtRes FROM Articulos WHERE Articulos.fcArtCodigo = '" + oPedLin.getArticulo() + "' " +
		                		                    "AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%d",oPedLin.getPress());
		                			        Cursor pcCursorAux = db.rawQuery(pcSQL, null);
		                			        if (pcCursorAux.moveToFirst())
		                				    {
		                					   do { pcNombre = Filtro(pcCursorAux.getString(0)); } while (pcCursorAux.moveToNext());
		                			        }
				                			pcCursorAux.close();
				                			pcNombre = MdShared.RPAD(pcNombre,50);
		                				 }
		                				 else
		                					pcNombre = MdShared.RPAD(Filtro(oPedLin.getDesc()),50);
		                				pcWL[2] = pcNombre.substring(0,piUSUDes);
		                			 }
		                			 else
		                			 {
		                				if (oAgente.getNomArt().trim().equals("2"))
		                				{
		                				   pcNombre = MdShared.RPAD(Filtro(oPedLin.getDesc()),50);
		                				   pcWL[2] = pcNombre.substring(0,piUSUDes);
		                				}
		                				else
		                				{
		            			           pcSQL = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '" + oPedLin.getArticulo() + "' " +
		                		                   "AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%d",oPedLin.getPress());
		                		           Cursor pcCursorAux = db.rawQuery(pcSQL, null);
		                		           if (pcCursorAux.moveToFirst())
		                				   {
		                				      do {
			                				         pcNombre = Filtro(pcCursorAux.getString(0));
		                				      } while (pcCursorAux.moveToNext());
		                			       }
		                				   pcCursorAux.close();
		                				
		                				   pcNombre = MdShared.RPAD(pcNombre,50);
		                				   pcWL[2] = pcNombre.substring(0,piUSUDes);
		                				}
		                			 }
		                		   }
		                		   if (this.plUSUSepDes)
                                       pcWL[11] = " ";
		                		   // Clearing pcPartSuch makes the normal code and description
		                		   // block be built further down.
		                		   pcPartSuch = "";		                			   
		                		}
		             	           
 		                    // Se saca la cantidad de agrupacion        	
		                    int piUSUTipAgru = this.piUSUTipAgru;

		                    pcWL[3] = String.format(Locale.getDefault(),"%3.0f",	oPedLin.getCANCsm());
		                    pcWL[3] = fFormataImp(oPedLin.getCANCsm(),this.piUSUAgru,0);
		                    if (oPedLin.getCANCsm() == 0)
		                    	pcWL[3] = "     ";

		                    // piUSUTipAgru picks the quantity shown: 2 CANLog, 3 CANCom, anything
		                    // else CANCsm. A zero quantity prints as five blanks.
		                    if (piUSUTipAgru  == 2)
		                    {
			                    pcWL[3] = String.format(Locale.getDefault(),"%3.0f",oPedLin.getCANLog());
			                    pcWL[3] = fFormataImp(oPedLin.getCANLog(),this.piUSUAgru,0);
			                    if (oPedLin.getCANLog() == 0)
			                    	pcWL[3] = "     ";
		                    }
		                    if (piUSUTipAgru == 3)
		                    {
			                    pcWL[3] = String.format(Locale.getDefault(),"%3.0f",oPedLin.getCANCom());
			                    pcWL[3] = fFormataImp(oPedLin.getCANCom(),this.piUSUAgru,0);
			                    if (oPedLin.getCANCom() == 0)
			                    	pcWL[3] = "     ";
		                    }    	
		                	pcWL[3] = MdShared.RPAD(pcWL[3],5);
		                	// The quantity column is padded to 5 and then cut to piUSUAgru+1, so
		                	// piUSUAgru must not exceed 4. For example, piUSUAgru 3 gives a
		                	// 4-character column.
		                	pcWL[3] = pcWL[3].substring(0,this.piUSUAgru +1);
		                	
		                	if (this.plUSUSepLog)
                               pcWL[12] = " ";
                	      
		                	// The eighth IMP character enables the bultos count. Only positive
		                	// quantities add to it, and IMP must be at least 8 characters long.
		                	if (oAgente.getIMP().substring(7,8).equals("1"))
		                	{
		                	   pdImporteAux   = oPedLin.getCan();
		                	   if (oPedLin.getCan()>0)
		                	       this.piTOTBultos  =  this.piTOTBultos + Agrupacion(pdImporteAux,oPedLin.getMulti(),oPedLin.getUCom(),oPedLin.getULog());
		                	}
		                	
		                	pcWL[4] = fFormataImp(oPedLin.getCan(),this.piUSUCan,oGeneral.getDeciCan());
		                	// Se acumula la cantidad
		                	if (oPedLin.getSubLinea() != 0)
		                	{
		                	  // Sublines add to the unit total only for offer or price types 3, 7
		                	  // and 12, or for list lines. Main lines always add when positive.
		                	  if (oPedLin.getOfeTip() == 3 || oPedLin.getOfeTip() == 7 || oPedLin.getPrETipo() == 3 || oPedLin.getPrETipo() == 7 ||
		                		  oPedLin.getPrETipo() == 12 ||  !oPedLin.getClaveLP().trim().equals(""))
		                	  {
		                	     if (oPedLin.getCan() > 0)
					                 pdAcumItem = pdAcumItem +  oPedLin.getCan();
		                	  }
		                	}
		                	else
		                	{
		                	   if (oPedLin.getCan() > 0)
		                	       pdAcumItem = pdAcumItem +  oPedLin.getCan();
		                	}
		                	// Recu values C, D and O print "N" in the type column; any other value
		                	// leaves a blank.
		                	pcWL[5] = " ";
		                	if (oPedLin.getRecu().trim().equals("C"))
		                	   pcWL[5] = "N";
		                	if (oPedLin.getRecu().trim().equals("D"))
	                		   pcWL[5] = "N";	                		   
		                	if (oPedLin.getRecu().trim().equals("O"))
	                		   pcWL[5] = "N";	                		   
		                	if (this.plUSUSepTip)
		                	   pcWL[6] = " ";
		                	
		                	if (oPedLin.getPrecio() == 0)
		                	{
		                		pcWL[7] = fFormataPre(oPedLin.getPrecio(),this.piUSUPre, oGeneral.getDeciPre());
		                		// The promotion label takes the width that a formatted zero price
		                		// would have. For example, with a width of 8 it prints "P.INTERN".
		                		// Prom 2, 3 and 4 all print "P.EXTERN".
		                		int piPosi    = pcWL[7].length() ; 
		                		
		                		if (oPedLin.getProm() == 1)
		                		{
		                			pcWL[7] = "P.INTERN           ";
		                		}
		                		if (oPedLin.getProm() == 2)
		                		{
		                			pcWL[7] = "P.EXTERN           ";
		                		}
		                		if (oPedLin.getProm() == 3)
		                		{
		                			pcWL[7] = "P.EXTERN           ";
		                		}
		                		if (oPedLin.getProm() == 4)
		                		{
		                			pcWL[7] = "P.EXTERN           ";
		                		}
	                		    if (pcWL[7].length() > piPosi)
		                			pcWL[7] = pcWL[7].substring(0,piPosi);
	                		    pcWL[7] = MdShared.LPAD(pcWL[7],piPosi);
		                	}
		                	else 
		                	{
		                	  // When pcFValorada is "0", the price, discount and amount slots are
		                	  // not filled here, so the document prints unvalued.
		                	  if (!this.pcFValorada.trim().equals("0"))
			                	 pcWL[7] = fFormataPre(oPedLin.getPrecio(),this.piUSUPre, oGeneral.getDeciPre());
		                	}
		                	
		                	if (!this.pcFValorada.trim().equals("0"))
		                	{
	   		                	if (this.plUSUSepPre)
		                		   pcWL[14] = " ";
   		                	    if (this.plUSUDto)
		                	    {
		                		   // A "%" discount uses discount decimals; any other type uses
		                		   // price decimals. A zero discount prints as blanks of the same
		                		   // width so the columns stay aligned.
		                		   if (oPedLin.getTDto().trim().equals("%"))
		                		      pcWL[8] = fFormataImp(oPedLin.getDto(),this.piUSUDto,oGeneral.getDeciDto())  + oPedLin.getTDto();
		                		   else
		                		      pcWL[8] = fFormataImp(oPedLin.getDto(),this.piUSUDto,oGeneral.getDeciPre())  + oPedLin.getTDto();
		            			 if (oPedLin.getDto() == 0)
		            				 pcWL[8] = MdShared.Repite(" ",pcWL[8].length());
		            			}
		                	
		            			if (this.plUSUSepDto)
		            				pcWL[15] = " ";
		            	
		            			// Se coge el importe de la linea
		            			pdImporteAux1 = MdShared.Redondea(oPedLin.getCan() * oPedLin.getPrecio(),piDeciLin);
		           
		            			if (oPedLin.getTDto().trim().equals("%"))
		            				pdImporteAux1 = MdShared.bResta(pdImporteAux1,MdShared.bDivision(MdShared.bMultiplica(pdImporteAux1,oPedLin.getDto()),100));
			                	else
			                		pdImporteAux1 = MdShared.bResta(pdImporteAux1,MdShared.bMultiplica(oPedLin.getCan(),oPedLin.getDto()));
		            			pdImporteAux1 = MdShared.Redondea(pdImporteAux1, piDeciLin);
		            			pcWL[9] = fFormataImp(pdImporteAux1,this.piUSUImp,this.piDeciLin);
		            			if (this.plUSUSepLot)
		            				pcWL[16] = " ";
		                	}
		            	// Articulo en lote
		            	String pcWLLote = "";
		            	int piLotes     = 0 ;
		            	
		            	// The lot column is filled only when traceability is on and has a width.
		            	// Only the first lot is kept; its text is left-padded and cut to piUSULot.
		            	if (!pcTipoTRZ.trim().equals("0") && this.piUSULot != 0)
		            	{
			                // Se coge el lote
		            		pcSQL = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab   FROM PedLinTRZ " + 
		            		         "  WHERE PedLinTRZ.fcTRZPedido = '" + pcPedido + "'" +
                                     " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(),"%04d",piEjer) +
           				             "  AND PedLinTRZ.fcTRZSerie = '" + pcSerie + "'" +
        				             " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d",piCentro) +
        				             "  AND PedLinTRZ.fiTRZTermi = " + String.valueOf(StringToInteger(pcEmisor)) +
       				                 "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".") +
    				                 "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",piLinea) +
          	                         "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(),"%d",piSubLinea);
		            		Cursor pcCurLote = db.rawQuery(pcSQL, null);
   		            		if (pcCurLote.moveToFirst())
		            		{
	   		            		do {
		            				   if (piLotes == 0)
		            					   pcWLLote = MdShared.LPAD(pcCurLote.getString(0),this.piUSULot).substring(0,this.piUSULot);
		            				   piLotes++;
		            				} 
	   		            		   while (pcCurLote.moveToNext());
		            		}
   		            		pcCurLote.close();

   	    					// With more than one lot, the single-lot column is blanked. The lots
   	    					// are then listed as separate rows by the traceability block below.
   	    					if (piLotes > 1)
   	    					   pcWLLote = "";
		            	}
					  	pcWL[10] = MdShared.LPAD(pcWLLote.trim(),piUSULot);
					  	pcWL[10] = pcWL[10].substring(0,piUSULot);
					  	// plUSULotSub or several lots leave the column blank here; they are
					  	// printed later as separate rows.
					  	if (plUSULotSub || piLotes > 1)
					  	    pcWL[10] = MdShared.Repite(" ",piUSULot);

					  	// Impresion de articulo normal
					  	if (pcPartSuch.trim().equals(""))
					  		pcPartSuch = pcWL[0] + pcWL[1] + pcWL[2] + pcWL[11];
					  		 	
			    		piContador++;
			    		
			    		// For GRE and SDM the lot column comes right after the description; for
			    		// the others it comes at the end of the line.
			    		if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM"))
			    		   pcLinea = pcPartSuch + pcWL[10] + pcWL[16] + pcWL[3] + pcWL[12] + pcWL[4] + pcWL[13] + pcWL[5] + pcWL[6] + pcWL[7] + pcWL[14] + pcWL[8] + pcWL[15] + pcWL[9]; 
			    		else
                           pcLinea = pcPartSuch + pcWL[3] +  pcWL[12] + pcWL[4] + pcWL[13] + pcWL[5] + pcWL[6] + pcWL[7] + pcWL[14] + pcWL[8] + pcWL[15] + pcWL[9] + pcWL[16] + pcWL[10]; 
			    		
			    		// For gasoleo sublines the price and the second quantity columns are
			    		// replaced by 8 blanks each. The GrabaTmp fields are the same in both
			    		// branches; only the printed line differs.
			    		if (oPedLin.getSubLinea() != 0 && this.plGasoleos)  //Impresion especial para gasoleos
   	 					{
   	 					   pcLinea = pcWL[0]+ pcWL[1]+  pcWL[2]  + pcWL[11] + pcWL[3] + pcWL[12] + "        " + pcWL[13]  + pcWL[5] + pcWL[6] + "        " + pcWL[14] + pcWL[8]+ pcWL[15] + pcWL[9] + pcWL[16] +pcWL[10];
		    			   gestorIMP.GrabaTmp("L", piContador, "", pcLinea, pcWL[0],pcWL[2],pcWL[3],pcWL[4],pcWL[7],pcWL[8],pcWL[9],pcWL[10], "", pdImporteAux1);
   	 					}
			    		else
			    		   gestorIMP.GrabaTmp("L", piContador, "", pcLinea, pcWL[0],pcWL[2],pcWL[3],pcWL[4],pcWL[7],pcWL[8],pcWL[9],pcWL[10], "", pdImporteAux1);
						  	
					  	// Es gasoleo y se mete el precio con IVA y el CRE, o la bonificacion
					  	if (this.plGasoleos)
					  	{
					  	 	// A main gasoleo line adds two rows: the price per litre with VAT at
					  	 	// price decimals, and the CRE line. A subline adds one row with the
					  	 	// PrEVal amount at 2 decimals.
					  	 	if (piSubLinea == 0)
					  	 	{
							   pcLinea = "(P.V.P Iva Incluido " + fFormataVer(CalculaPreGas(String.valueOf(oPedLin.getPrecio()),"",oPedLin.getTIVA()),oGeneral.getDeciPre()) + "/litro)";
							   pcLinea = MdShared.RPAD(pcLinea,60);
							   piContador++;
							   gestorIMP.GrabaTmp("L", piContador, "", pcLinea,"",pcLinea,"","","","","","","",0);
							   // The CRE is looked up with the code from oAlbCab, not from
							   // oPedCab.
							   pcCodigoArticulo = BuscarCRE(oAlbCab.getcCodigo(), oPedLin.getArticulo(), oPedLin.getPress());
							   pcLinea =  "(CRE) " +  pcCodigoArticulo;
                			   pcLinea = MdShared.RPAD(pcLinea,60);
					  	   	   piContador++;
							   gestorIMP.GrabaTmp("L", piContador, "", pcLinea,"",pcLinea,"","","","","","","",0);
							}
					  	 	else
					  	 	{
							   pcLinea = "(Bonificacion R.D.L 6/2022 Iva.Incl. " + fFormataVer(CalculaPreGas(String.valueOf(oPedLin.getPrEVal()),"",oPedLin.getTIVA()),2) + "/litro)";
							   pcLinea = MdShared.RPAD(pcLinea,60);
							   piContador++;
							   gestorIMP.GrabaTmp("L", piContador, "", pcLinea,"",pcLinea,"","","","","","","",0);
					  	 	}
						}
					  							  	
					  	// Es trazabilidad y se mete el lote con la fecha de cad, con, env y fab
					  	if (!pcTipoTRZ.trim().equals("0"))
		            	{
		            		// Lot detail rows are written only when the lot column was blanked,
		            		// either by plUSULotSub or by several lots. This keeps each lot
		            		// printed exactly once.
		            		if (plUSULotSub || piLotes > 1)
			    		  	{
			    		  	    pcSQL = "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab, fdTRZCan   FROM PedLinTRZ " + 
			    		  	              "  WHERE PedLinTRZ.fcTRZPedido = '" + pcPedido + "'" +
                                          " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(),"%04d",piEjer) +
           				                  "  AND PedLinTRZ.fcTRZSerie = '" + pcSerie + "'" +
        				                  " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d",piCentro) +
        				                  "  AND PedLinTRZ.fiTRZTermi = " + String.valueOf(StringToInteger(pcEmisor)) +
       				                      "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".") +
    				                      "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",piLinea) +
          	                              "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(),"%d",piSubLinea) + " " +
          	                              "ORDER BY fiTRZLin, fiTRZSub";
			    		  	    Cursor pcCurLote1 = db.rawQuery(pcSQL, null);
  		            		    if (pcCurLote1.moveToFirst())
		            			{
	   		            		   do {
	   		            			   pcWL[10] = pcCurLote1.getString(0).trim();
			            				   pcLinea  = "     Lote: " + pcWL[10].trim()  + "  Cantidad : " + fFormataImp(pcCurLote1.getFloat(5),piUSUCan,oGeneral.getDeciCan());
			                			   // Rows with no dates use the long "Cantidad" form. Rows
			                			   // with any date switch to the shorter "Cant.:" form to
			                			   // leave room for the dates before the 60-character cut.
			                			   if (!pcCurLote1.getString(1).trim().equals("") || !pcCurLote1.getString(2).trim().equals("") ||
			      		            		   !pcCurLote1.getString(3).trim().equals("") || !pcCurLote1.getString(4).trim().equals(""))
				            			   {
			   		            			   pcLinea  = "Lote: " + pcWL[10].trim()  + " Cant.:" + fFormataImp(pcCurLote1.getFloat(5),piUSUCan,oGeneral.getDeciCan());
			   		            			   if (!pcCurLote1.getString(1).trim().equals(""))
					            				      pcLinea = pcLinea + " F.Cad: " + pcCurLote1.getString(1);
				            				   if (!pcCurLote1.getString(2).trim().equals(""))
					            				      pcLinea = pcLinea + " F.Con: " + pcCurLote1.getString(2);
				            				   if (!pcCurLote1.getString(3).trim().equals(""))
					            				      pcLinea = pcLinea +  " F.Env: " + pcCurLote1.getString(3);
				            				   if (!pcCurLote1.getString(4).trim().equals(""))
					            				      pcLinea = pcLinea + " F.Fab: " + pcCurLote1.getString(4);
			   		            			}
			   		            			piContador++;
			   		            			if (pcLinea.length() > 60)
			   		            				pcLinea = pcLinea.substring(0,60);
			   		            			gestorIMP.GrabaTmp("L", piContador, "", pcLinea,"",	pcWL[10].trim(),"",fFormataImp(pcCurLote1.getFloat(5),piUSUCan,oGeneral.getDeciCan()),"","","",pcWL[10].trim(),"",0);
	   		            			   }
	   		            			   while (pcCurLote1.moveToNext());	            				
			            			}  
  		            		    pcCurLote1.close();
			    		  	}
		            	}
						// Se mete la descripcion 1
			    		if(oAgente.getVAR().trim().substring(41,42).equals("1") && !oPedLin.getDesc1().trim().equals(""))
			    		{
			    		   // This runs only when character 42 of the trimmed VAR is "1". Because
			    		   // trim() runs first, trailing blanks cannot hold that flag. The text is
			    		   // cut to 60 characters.
			    		   pcDesc1 = oPedLin.getDesc1();
		    	      	   piContador = piContador + 1;
		  		           if (pcDesc1.length() > 60)
		  		           	  pcDesc1 = pcDesc1.substring(0,60);
		  		           gestorIMP.GrabaTmp("L", piContador, "", pcDesc1, "", "", "", "", "", "", "", "", "",0);
			    		}
			    		
			    		// Se mete el list escandallo
			    		if (oPedLin.getTipArt().trim().equals("6"))
			    		{
			    		   // Se mira si esta configurado salir por defecto el list de kit
			    	       if (oGeneral.getVarios().substring(31,32).trim().equals("1"))		 
			    		   {
			    		      // Kit components are listed only for TipArt "6" with the Varios flag
			    		      // at character 32 set. They are written only under subline 0.
			    		      pcKitCantkit = oPedLin.getCan();
			    	          pcSQL = "SELECT * FROM KITS " + 
		   			           	   " WHERE fcKtsArticulo = '" + oPedLin.getArticulo()  + "' " +
			   		               " AND fiKtsPresentacion = " + oPedLin.getPress() ;
			   		          Cursor pcKtsCur = db.rawQuery(pcSQL, null);
			   		          if (pcKtsCur.moveToFirst()) // Hay kit
					   		  {
			   		        	 do  { 			   		        		
   					   		         if (oPedLin.getSubLinea() == 0)
   							         {
  		    					   	    // Component code in column 3, press in column 4,
  		    					   	    // observation in column 9; the code block is cut to 8
  		    					   	    // characters.
  		    					   	    pcLinea =	"K " + MdShared.RPAD(pcKtsCur.getString(3).trim(),piUSUCod).substring(0,piUSUCod) ;
  		    					   	    if (pcLinea.length() > 8)
  		    					   	    	pcLinea = pcLinea.substring(0,8);
  		    					   	    String pcTeran = MdShared.RPAD(pcLinea,8);
					   		        	
  		    					   	    pcLinea = gestorART.leeDescripcion(pcKtsCur.getString(3), pcKtsCur.getInt(4)).trim();
  		    					   	    if (pcLinea.length() > 22)
    		    					   	    pcLinea = pcLinea.substring(0,22);
					   		        	String pcDesc = MdShared.RPAD(pcLinea,22);
		    					   	        
  		    					   	    if (pcKtsCur.getString(9) != null && !pcKtsCur.getString(9).trim().equals(""))
					   		        	    pcLinea = "(" + pcKtsCur.getString(9) + ")";
									    else
									    	pcLinea = "";
		    					   	         
  		    					   	    if (pcLinea.length() > 22)
		    					   	    	pcLinea = pcLinea.substring(0,22);
					   		        	String pcObserv = MdShared.RPAD(pcLinea,22);
					   		        	// The per-kit quantity in column 8 is multiplied by the
					   		        	// ordered quantity. For example, 2 per kit × 5 kits prints
					   		        	// 10.
					   		        	float pcKtsCantidad = pcKtsCur.getFloat(8) * pcKitCantkit; 
		    					   	    pcLinea = fFormataImp(pcKtsCantidad,piUSUCan,oGeneral.getDeciCan());
		    					   	    if (pcLinea.length() > 6)
		    					   	        pcLinea = pcLinea.substring(0,6);	 
					   		        	String pcCant = MdShared.LPAD(pcLinea,6);
					   		        	// The kit row is 8 + 1 + 22 + 22 + 1 + 6 = 60 characters,
					   		        	// matching the 60-character cut below.
					   		        	pcLinea  = pcTeran + " " + pcDesc + pcObserv +  " " + pcCant;
				   				   	    piContador = piContador + 1;
		  		    		           
		    					   	    if (pcLinea.length() > 60)
					   		        	   pcLinea = pcLinea.substring(0,60);
		    					   	    gestorIMP.GrabaTmp("L", piContador, "", pcLinea, pcTeran, pcDesc + pcObserv, "", pcCant,"","","","","",0);
			   		        	   	 }
  	                             }
				                 while (pcKtsCur.moveToNext());
						      }  
							}  
						}
					}
				}
		        }
		        while (oCursorLin.moveToNext());
			}
			oCursorLin.close();
	      
			// Se cogen todos los envases que hay que sacar
	        pdImporteAcum1 = 0 ;
			// SELECT * is read by position below: 9 code, 10 press, 12 description, 16/17 or 18/19
			// the two quantities, 24 amount. A change to the EnvaseLin column order shifts every
			// field.
			pcSQL = "SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = '" + pcPedido + "' " +
	               	   "AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(),"%04d",piEjer) + " " +
	    		       "  AND EnvaseLin.fcLevSerie = '" + pcSerie + "' " +
	    		       "AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(),"%d",piCentro) + " " +
	    		       "  AND EnvaseLin.fiLevTermi = " + String.valueOf(StringToInteger(pcEmisor)) + " " +
        			   "  AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".");
 			Cursor oCursorEnv = db.rawQuery(pcSQL, null);
			if (oCursorEnv.moveToFirst())
			{
				  // The header row is written once whenever any envase row exists, even if every
				  // row has an empty code and is skipped.
				  piContador += 1;
				  if (!this.plUSUImpPress)
		          {
		             pcWL[0] = MdShared.RPAD("Envase",piUSUCod);
		             pcWL[0] = pcWL[0].substring(0,piUSUCod);
		          }
		          else
		          {
		        	 pcWL[0] =  MdShared.RPAD("Envase",piUSUCod+4);
		             pcWL[0] = pcWL[0].substring(0,piUSUCod+4);
		          }
			      pcWL[1] = MdShared.RPAD("Descripcion", 50);
		          pcWL[1] = pcWL[1].substring(0,piUSUDes);
		          
		          if (oPedCab.getDocDoc().trim().equals("Pedido"))
		          { pcWL[2] = MdShared.RPAD("Entregado", 50);
		            // Header quantity labels are cut to the width of a formatted quantity,
		            // piUSUCan + 1 + decimals. With piUSUCan 5 and 2 decimals, "Entregado" prints
		            // as "Entregad".
		            pcWL[2] = pcWL[2].substring(0,(piUSUCan + 1 + oGeneral.getDeciCan()));
			        pcWL[3] = MdShared.RPAD("Recogido", 50);
			        pcWL[3] = pcWL[3].substring(0,(piUSUCan + 1 + oGeneral.getDeciCan()));
		          }
		          else
		          {
		        	pcWL[2] = MdShared.RPAD("Deposito", 50);
			        pcWL[2] = pcWL[2].substring(0,(piUSUCan + 1 + oGeneral.getDeciCan()));
			        pcWL[3] = MdShared.RPAD("Venta", 50);
			        pcWL[3] = pcWL[3].substring(0,(piUSUCan + 1 + oGeneral.getDeciCan()));
		          }
		          pcWL[4] = MdShared.RPAD("Importe", 50);
		          pcWL[4] = pcWL[4].substring(0,(piUSUImp + 3));
		          
		          String pcLineEnv = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
		            
		          gestorIMP.GrabaTmp("L", piContador, "", pcLineEnv, pcWL[0],pcWL[1],pcWL[2],pcWL[3],"",pcWL[4],"","","",0);
		             
		          do
		          {
		             if (!oCursorEnv.getString(9).trim().equals(""))
		             {
		    	 	    if (!this.plUSUImpPress)
		    		    {
		    	           pcWL[0] = MdShared.RPAD(oCursorEnv.getString(9).trim(),piUSUCod);
		    	           pcWL[0] = pcWL[0].substring(0,piUSUCod);
		    		    }
		    	        else
		    	        {
		    	           pcWL[0] = MdShared.RPAD(oCursorEnv.getString(9).trim() + "/" + 
		           				     String.format(Locale.getDefault(),"%03d",oCursorEnv.getInt(10)),piUSUCod+4);
		    	           pcWL[0] = pcWL[0].substring(0,piUSUCod+4);
		    	        }
		    	           
		    	           pcWL[1] = MdShared.RPAD(oCursorEnv.getString(12), 50);
		    	           pcWL[1] = pcWL[1].substring(0,piUSUDes);
		    	           if (oPedCab.getDocDoc().trim().equals("Pedido"))
		    	           {
		    	              pcWL[2] = fFormataImp(Float.valueOf(oCursorEnv.getFloat(16)),this.piUSUCan, oGeneral.getDeciCan());
		    	              pcWL[3] = fFormataImp(Float.valueOf(oCursorEnv.getFloat(17)),this.piUSUCan, oGeneral.getDeciCan());
		    	           }
		    	           else
		    	           {
		    	              pcWL[2] = fFormataImp(Float.valueOf(oCursorEnv.getFloat(18)),this.piUSUCan, oGeneral.getDeciCan());
		    	              pcWL[3] = fFormataImp(Float.valueOf(oCursorEnv.getFloat(19)),this.piUSUCan, oGeneral.getDeciCan());
		    	           }
		    	           
		    	           if (!this.pcFValorada.trim().equals("0"))
					  	   {
   		    	              // This holds only the current row's amount, not a running total.
   		    	              // When pcFValorada is "0" it stays at the 0 set above.
   		    	              pdImporteAcum1 = oCursorEnv.getFloat(24);
						      pdImporteAcum1 = MdShared.Redondea(pdImporteAcum1,piDeciLin);
		    		  	      pcWL[4] = fFormataImp(Float.valueOf(pdImporteAcum1),piUSUImp,piDeciLin);
					  	   }
		    	           else
		    	        	  pcWL[4] = fFormataImp(Float.valueOf(0),piUSUImp,2);
		    	        		   
		    	           piContador = piContador + 1;
		    	           
		    	           String pcLineaEnv = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];
				            
				           gestorIMP.GrabaTmp("L", piContador, "", pcLineaEnv, pcWL[0],pcWL[1],pcWL[2],pcWL[3],"",pcWL[4],"","","",pdImporteAcum1);
		             }
			      } while (oCursorEnv.moveToNext());
			} 
			oCursorEnv.close();
 
			// Se cogen las bases
            pcSQL = "SELECT fdIvBasPV, fdIvBasTR FROM PedidosIVA WHERE PedidosIVA.fcIvPed = '" + pcPedido + "' " +
 		         		                    "AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",piEjer) + " " +
		                                    "AND PedidosIVA.fcIvSer = '" + pcSerie  + "' " +
		                                    "AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d",piCentro) + " " +
		                                    "AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor)) + " " +
		                                    "AND PedidosIVA.fdIvNum = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(",",".");
		    // The terminal filter above is built with Integer.parseInt and %02d, unlike the other
		    // queries. A non-numeric pcEmisor throws here, after the body rows were written, and
		    // the method returns false. For emisor "7" the filter is "07", which SQLite compares
		    // as the number 7.
		    Cursor oCursorIVA = db.rawQuery(pcSQL, null);
		    if (oCursorIVA.moveToFirst())
		    {
		       do {
		    	       pdTotalBIIVA = pdTotalBIIVA + oCursorIVA.getFloat(0) ;
		    	       pdTotalBIEUR = pdTotalBIEUR + oCursorIVA.getFloat(1);
		    	  
		    	} while (oCursorIVA.moveToNext());
		    }
		    oCursorIVA.close();
			// The "M" totals row is written only when a base total is non-zero or bultos were
			// counted.
			if (pdTotalBIEUR != 0 || pdTotalBIIVA != 0 || (oAgente.getIMP().substring(7,8).trim().equals("1") && this.piTOTBultos != 0))
			{
	           pcLinea = "";
	           if (pdTotalBIEUR != 0 )
	        	   pcLinea = "T.R " + String.format(Locale.getDefault(),"%.2f",pdTotalBIEUR);
	           // The else binds to the licence check. Nothing is appended when pdTotalBIIVA is
	           // zero, and the two totals are joined with no space between them.
	           if (pdTotalBIIVA != 0)
	        	   if (pcShLicencia.trim().equals("SAB") || pcShLicencia.trim().equals("SNS")  || pcShLicencia.trim().equals("DIR"))
			          pcLinea = pcLinea + "IBAE " + String.format(Locale.getDefault(),"%.2f",pdTotalBIIVA);
	        	   else
				      pcLinea = pcLinea + "P.V " + String.format(Locale.getDefault(),"%.2f",pdTotalBIIVA);
			   if (oAgente.getIMP().substring(7,8).trim().equals("1") && this.piTOTBultos != 0)
			      pcLinea = pcLinea + "(Bultos " + String.format(Locale.getDefault(),"%d",this.piTOTBultos) + "  Unidades " + fFormataImp(pdAcumItem,6,oGeneral.getDeciCan()) + ")";
			   
			   piContador = piContador + 1;
			   gestorIMP.GrabaTmp("M", piContador, "", pcLinea, "", "", "", "", "", "", "", "", "",0);			
			}
			 
			 // Se pone tique de autorizacion (licencia ETT con gasoleos)
			 if (this.plGasoleos && this.pcShLicencia.trim().equals("ETT"))
			 {
				 // Both variants write the same nine "M" rows with the same fields. When
				 // plDravalorGrande is set, only the printed text is shifted right by 15 spaces.
				 if (!this.plDravalorGrande)
			     {
			        piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "", "", "", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "s", "", "13", "", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "ES  Dependencia provincial de", "13", "ES  Dependencia provincial de", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "    aduanas E II.EE 160G0000 ", "13", "    aduanas E II.EE 160G0000 ", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "       DISPENSA DE FIRMA     ", "13", "       DISPENSA DE FIRMA     ", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "EJEMPLO,S.L                  ", "13", "EJEMPLO,S.L                  ", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "N.I.F: B00000000     0000000 ", "13", "N.I.F: B00000000     0000000 ", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "", "C.A.E: ES00000XX000X 16/07/13", "13", "C.A.E: ES00000XX000X 16/07/13", "", "", "", "", "", "", "",0);
		            piContador = piContador + 1;
		            gestorIMP.GrabaTmp("M", piContador, "s", "0000000000                   ", "13", "0000000000                   ", "", "", "", "", "", "", "",0);
			     }
			     else
			     {
				    piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "", "", "", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "s", "", "13", "", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "               ES  Dependencia provincial de", "13", "ES  Dependencia provincial de", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "                   aduanas E II.EE 160G0000 ", "13", "    aduanas E II.EE 160G0000 ", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "                      DISPENSA DE FIRMA     ", "13", "       DISPENSA DE FIRMA     ", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "               EJEMPLO,S.L                  ", "13", "EJEMPLO,S.L                  ", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "               N.I.F: B00000000     0000000 ", "13", "N.I.F: B00000000     0000000 ", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "", "               C.A.E: ES00000XX000X 16/07/13", "13", "C.A.E: ES00000XX000X 16/07/13", "", "", "", "", "", "", "",0);
	                piContador = piContador + 1;
	                gestorIMP.GrabaTmp("M", piContador, "s", "               0000000000                   ", "13", "0000000000                   ", "", "", "", "", "", "", "",0);
			     }
			 }
			 // Reached only when every query and write above succeeded.
			 plError = true;
		}
		catch (Exception E)
		{
			plError = false;
		}

		return plError;
	}	

}
