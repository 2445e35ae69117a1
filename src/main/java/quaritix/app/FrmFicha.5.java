package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorResiduos;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.Residuos;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

/**
 * Article card screen. RegrabaLinea saves an edited order line again, together with its container
 * tares, merma discount, lots and stock.
 */
public class FrmFicha extends Fragment
		implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

	private Articulo oArticulo;
	private Articulo oArtEnv;
	private PedidosCab oPedidosCab;

	private String pcTipoTRZ;
	/**
	 * This field is static, so every instance shares it. It decides which lot store is used when
	 * lots are cancelled.
	 */
	private static String pcShPedido;

	/**
	 * These hold the line's quantity, units and returnable flag from before the edit. RegrabaLinea
	 * uses them when it adjusts stock.
	 */
	float pdCanAntes;
	int piUndAntes;
	String pcRecuAntes;

	private GestorAlmacenTRZ gestorALMATRZ;
	private GestorAlmaWWTRZ gestorALMAWWTRZ;
	private GestorPedLinTRZ gestorPEDLINTRZ;

	private GestorArt gestorART;
	private GestorResiduos gestorTR;
	private Residuos oResiduos;

	private Agente oAgente;
	private General oGeneral;

	/**
	 * These set the decimal places used when quantities, discounts and prices are written to SQL.
	 */
	private int piDeciCan;
	private int piDeciDto;
	private int piDeciPre;

	private SQLiteDatabase db;

	/**
	 * Writes the edited line back to PedidosLin under its full key: order, year, series, centre,
	 * terminal, number, line and subline. It returns true on success and false after showing an
	 * error.
	 */
	private boolean RegrabaLinea(PedidosLin pedidosLin) {
		String fcSQL, fcCampo;
		int liGrupo;
		int TipoTRVal;
		int GTR;
		Cursor tmpONE;
		float lcValor = 0;
		
		try {
	      	// Residue group data is only read when the agent flag at position 9 is "0", or when
	      	// the header has both a residue type and a residue set. Otherwise the line is saved
	      	// with group, type and amount all 0. A CAM shorter than 9 characters throws here, and
	      	// the catch below turns that into a false return.
	      	if (oAgente.getCAM().substring(8,9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
		       liGrupo = pedidosLin.getGTR();
			   oResiduos = gestorTR.leeGrupoTR(liGrupo);
	           // If the group is not found, the line keeps its own group number but gets type 0
	           // and amount 0.
	           if (oResiduos != null) {
	        	   TipoTRVal = StringToInteger(oResiduos.getTipo());
	        	   GTR  = pedidosLin.getGTR();
	        	   lcValor  = oResiduos.getImporte();
	           } else {
	        	   TipoTRVal = 0;	
	        	   GTR  = pedidosLin.getGTR();
		           lcValor = 0;
	           }			
			} else {
		       TipoTRVal = 0;	
		       GTR  = 0;
		       lcValor = 0;
			}
	      	
	      	// Actualizo envases
	      	//HAY ENVASE, pero no es doc.provedor
      		float fdEnvAlmTar , fdEnvBasTar, fdEnvLogTar, fdEnvComTar, fdEnvCsmTar, fdEnvPesTar;
      		String fcEnvAlmTaV, fcEnvBasTaV, fcEnvLogTaV, fcEnvComTaV, fcEnvCsmTaV, fcEnvPesTaV;

	      	// Pedido documents, and setups with containers turned off, store zero tare and "0"
	      	// tare value for all six container levels.
	      	if (oPedidosCab.getDocDoc().trim().equals("Pedido") || oGeneral.getEnvases().trim().equals("0")) {
	      		fdEnvAlmTar = 0; fdEnvBasTar = 0; fdEnvLogTar = 0; fdEnvComTar = 0; fdEnvCsmTar = 0; fdEnvPesTar = 0;
	      		fcEnvAlmTaV = "0"; fcEnvBasTaV = "0"; fcEnvLogTaV = "0"; fcEnvComTaV = "0"; fcEnvCsmTaV = "0"; fcEnvPesTaV = "0";
	      	} else {
	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1") && leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), true);
	      			fdEnvAlmTar = oArtEnv.getTara();
	      			fcEnvAlmTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvAlmTar = 0;
	      			fcEnvAlmTaV = "0";
	      		}
	      		
	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1") && leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), true);
	      			fdEnvBasTar = oArtEnv.getTara();
	      			fcEnvBasTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvBasTar = 0;
	      			fcEnvBasTaV = "0";
	      		}

	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1") && leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), true);
	      			fdEnvLogTar = oArtEnv.getTara();
	      			fcEnvLogTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvLogTar = 0;
	      			fcEnvLogTaV = "0";
	      		}

	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1") && leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), true);
	      			fdEnvComTar = oArtEnv.getTara();
	      			fcEnvComTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvComTar = 0;
	      			fcEnvComTaV = "0";
	      		}
	      		
	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1") && leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), true);
	      			fdEnvCsmTar = oArtEnv.getTara();
	      			fcEnvCsmTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvCsmTar = 0;
	      			fcEnvCsmTaV = "0";
	      		}

	      		//HAY ENVASE, pero no es doc.provedor
	      		if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1") && leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
	      			oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), true);
	      			fdEnvPesTar = oArtEnv.getTara();
	      			fcEnvPesTaV = oArtEnv.getVArTara();
	      		} else {
	      			fdEnvPesTar = 0;
	      			fcEnvPesTaV = "0";
	      		}
	      	}
	      	pedidosLin.setEnvAlmTar( fdEnvAlmTar );
	      	pedidosLin.setEnvBasTar( fdEnvBasTar );
	      	pedidosLin.setEnvLogTar( fdEnvLogTar );
	      	pedidosLin.setEnvComTar( fdEnvComTar );
	      	pedidosLin.setEnvCsmTar( fdEnvCsmTar );
	      	pedidosLin.setEnvPesTar( fdEnvPesTar );

	      	pedidosLin.setEnvAlmTaV( fcEnvAlmTaV );
	      	pedidosLin.setEnvBasTaV( fcEnvBasTaV );
	      	pedidosLin.setEnvLogTaV( fcEnvLogTaV );
	      	pedidosLin.setEnvComTaV( fcEnvComTaV );
	      	pedidosLin.setEnvCsmTaV( fcEnvCsmTaV );
	      	pedidosLin.setEnvPesTaV( fcEnvPesTaV );
	      	
	      	// Extrafuncionalidad " Descuento % Merma"
			// TEMA DE LOS DESCUENTOS
			//   Si se cumplen todas estas condiciones se aplica el descuento de merma de la cabecera

			if (!oGeneral.getcVar2().substring(6, 7).trim().equals("0") && oPedidosCab.getdDtoMer() != 0 && oPedidosCab.getDos().trim().equals("0")) {
				// The line must have no offer, special price or special condition, no discount and
				// no promotion, and the header must have no supplier. The quantity must be
				// negative on "V" documents and positive on all others.
				if ((((pedidosLin.getOfeCla().trim().equals("")) || pedidosLin.getOfe().trim().equals("0")) &&
						((pedidosLin.getPrECla().trim().equals("")) || pedidosLin.getPrE().trim().equals("0")) &&
						((pedidosLin.getCoECla().trim().equals("")) || pedidosLin.getCoE().trim().equals("0"))) &&
						((oPedidosCab.getTipoDoc().trim().equals("V") && pedidosLin.getCan() < 0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && pedidosLin.getCan() > 0)) &&
						pedidosLin.getDto() == 0 &&
						pedidosLin.getProm() == 0 &&
						oPedidosCab.getProveedor().trim().equals("")) {
					pedidosLin.setTDto("%");
					pedidosLin.setDto(oPedidosCab.getdDtoMer());
					pedidosLin.setProm(0);
					// Option "2" marks the discount as promotion type 4. Any other non-zero option
					// leaves the promotion at 0.
					if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
						pedidosLin.setProm(4);
					}
				}
			}

	      // Grabo la línea
	      String Sentencia = "SELECT fcArticulo FROM PedidosLin " +
                  "WHERE PedidosLin.fcPed = '" + pedidosLin.getPed() + "' " +
                  "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", pedidosLin.getEje()) + " " +
                  "AND PedidosLin.fcSer = '" + pedidosLin.getSer() + "' " +
                  "AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", pedidosLin.getCen()) + " " +
                  "AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", pedidosLin.getTer()) + " " +
                  "AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pedidosLin.getNum()).replace(",", ".") + " " +
                  "AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", pedidosLin.getLinea()) + " " +
                  "AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", pedidosLin.getSubLinea());

		      // The line is rewritten only if a row with this full key already exists. When none
		      // is found nothing is inserted and the method still returns true.
		      if (ExecuteScalar(Sentencia)>0) {				  
	      	fcSQL = "UPDATE PedidosLin SET " +
			  "fiUnd = " + String.format(Locale.getDefault(), "%d", pedidosLin.getUnd()) + ", " +
			  "fdCANAlm = " + FloatToString(pedidosLin.getCANAlm(), 2) + ", " +
			  "fdCANBas = " + FloatToString(pedidosLin.getCANBas(), 2) + ", " +
			  "fdCANLog = " + FloatToString(pedidosLin.getCANLog(), 2) + ", " +
			  "fdCANCom = " + FloatToString(pedidosLin.getCANCom(), 2) + ", " +
			  "fdCANCsm = " + FloatToString(pedidosLin.getCANCsm(), 2) + ", " +
			  "fdCan = " + FloatToString(pedidosLin.getCan(), piDeciCan);

			// Discounts of type "I" are amounts, so they use price decimals. Every other type uses
			// discount decimals.
			if (pedidosLin.getTDto().trim().equals("I")) {
					fcCampo = FloatToString(pedidosLin.getDto(), piDeciPre);
				} else {
					fcCampo = FloatToString(pedidosLin.getDto(), piDeciDto);
				}

			fcSQL += ", fdTara = " + FloatToString(pedidosLin.getTara(), piDeciCan) + ", " +
					"fdPrecio = " + FloatToString(pedidosLin.getPrecio(), piDeciCan) + ", " +
					"fcTDto = ?, " +
					"fdDto = " + fcCampo + ", " +
					"fcDtoPP = ?, " +
					"fdIPV = " + FloatToString(pedidosLin.getIPV(), 6) + ", " +
					"fiGTR = " + String.format(Locale.getDefault(), "%d", GTR) + ", " +
					"fiTR = " + String.format(Locale.getDefault(), "%d", TipoTRVal) + ", " +
					"fdITR = " + FloatToString(lcValor, 6) + ", " +
					"fcEsEnv = ?, " +
					"fcDep = ?, " +
					"fcFia = ?, " +
					"fdFia = " + FloatToString(pedidosLin.getFianza(), 2);

			fcSQL += ", fdPesAlm = " + FloatToString(pedidosLin.getPesAlm(), 3) + ", " +
					"fdPesLog = " + FloatToString(pedidosLin.getPesLog(), 3) + ", " +
					"fdPesCom = " + FloatToString(pedidosLin.getPesCom(), 3) + ", " +
					"fdPesCsm = " + FloatToString(pedidosLin.getPesCsm(), 3) + ", " +
	        		"fdVolAlm = " + FloatToString(pedidosLin.getVolAlm(), 3) + ", " +
	        		"fdVolLog = " + FloatToString(pedidosLin.getVolLog(), 3) + ", " +
	        		"fdVolCom = " + FloatToString(pedidosLin.getVolCom(), 3) + ", " +
	        		"fdVolCsm = " + FloatToString(pedidosLin.getVolCsm(), 3) + ", " +
	        		"fiProm = " + String.format(Locale.getDefault(), "%d", pedidosLin.getProm()) + ", " +
	        		"fcRet = ?, " +
	        		"fcCoE = ?, " +
	        		"fcCoECla = ?, " +
	        		"fiCoETip = " + String.format(Locale.getDefault(), "%d", pedidosLin.getCoETip()) + ", " +
	        		"fdCoEVal = " + FloatToString(pedidosLin.getCoEVal(), 3) + ", " +
	        		"fiCoEApli = " + String.format(Locale.getDefault(), "%d", pedidosLin.getCoEApli()) + ", " +
	        		"fdCoEPreRES = " + FloatToString(pedidosLin.getCoEPreRES(), 3) + ", " +
	        		"fcCoETipRES = ?, " +
	        		"fdCoEDtoRES = " + FloatToString(pedidosLin.getCoEDtoRES(), 3) + ", " +
	        		"fdCoEPreAJU = " + FloatToString(pedidosLin.getCoEPreAJU(), piDeciPre) + ", " +
	        		"fcCoELab = ? , " +
	        		"fcOfe = ?, " +
	        		"fcOfeCla = ?, " +
	        		"fiOfeTip = " + String.format(Locale.getDefault(), "%d", pedidosLin.getOfeTip()) + ", " +
	        		"fdOfeValor = " + FloatToString(pedidosLin.getOfeValor(), 3) + ", " +
	        		"fdOfeAdi = " + FloatToString(pedidosLin.getOfeAdi(), 3) + ", " +
	        		"fiOfeApli = " + String.format(Locale.getDefault(), "%d", pedidosLin.getOfeApli()) + ", " +
	        		"fdOfePreRES = " + FloatToString(pedidosLin.getOfePreRES(), 3) + ", " +
	        		"fcOfeTipRES = ?, " +
	        		"fdOfeDtoRES = " + FloatToString(pedidosLin.getOfeDtoRES(), 3) + ", " +
	        		"fcOfeLabel = ?, " +
	        		"fcPrE = ?, " +		        		
	        		"fcPrECla = ?, " +
	        		"fiPrETipo = " + String.format(Locale.getDefault(), "%d", pedidosLin.getPrETipo()) + ", " +
	        		"fdPrEVal = " + FloatToString(pedidosLin.getPrEVal(), 3) + ", " +
	        		"fdPrEAdi = " + FloatToString(pedidosLin.getPrEAdi(), 3) + ", " +
	        		"fcTrz = ?, " +
	        		"fcRecu = ?, " +
	        		"fcForNum = ?, " +
	        		"fcInci = ?, " +
	        		"fdUndCan = " + FloatToString(pedidosLin.getUndCan(), 4) + ", " +
	        		"fdUndTol = " + FloatToString(pedidosLin.getUndTol(), 4) + ", " +
	        		"fdTamU = " + FloatToString(pedidosLin.getTamU(), 6) + ", " +
	        		"fdTamC = " + FloatToString(pedidosLin.getTamC(), 6) + "," +
	        		"fdPrAju = " + FloatToString(pedidosLin.getPrAju(), piDeciPre) + ", " +
	        	
	        		"fcTeleventa = '0' , " +
	        		"fcPrEApliFra = ?, " + 
					"fcDesc1 = ?, " +
					"fcClasesART = ?,  " +
					"fcClaveAP = ? , " + 
					"fdPrEExterna = " + MdShared.FloatToString(pedidosLin.getdPrEExterna(), 5) + ", " +
					"fcPrERefeEsta = ?, " +
					"fdPrEExterna = " + MdShared.FloatToString(pedidosLin.getdPrEExterna(), 5) + ", " +
					"fcPrERefeEsta = ?, "  +
	        		"fiReserva = " + pedidosLin.getiReserva(); 
	      	// Condiciones
	      		fcSQL += " WHERE PedidosLin.fcPed = ? " +
	      				"AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", pedidosLin.getEje()) + " " +
	      				"AND PedidosLin.fcSer = ? " +
	      				"AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", pedidosLin.getCen()) + " " +
	      				"AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", pedidosLin.getTer()) + " " +
	      				"AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pedidosLin.getNum()).replace(",", ".") + " " +
	      				"AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", pedidosLin.getLinea()) + " " +
	      				"AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", pedidosLin.getSubLinea());

	      		// The bind values must follow the order of the ? placeholders in the SET list,
	      		// with the order key and series last for the two ? in the WHERE clause. Adding,
	      		// removing or moving a ? column means changing this array in step.
	      		db.execSQL(fcSQL, new Object[] {
	      				pedidosLin.getTDto(), pedidosLin.getDtoPP(), pedidosLin.getEsEnv(), pedidosLin.getDep(), pedidosLin.getFia(),
	      				pedidosLin.getRet(), pedidosLin.getCoE(), pedidosLin.getCoECla(), pedidosLin.getCoETipRES(), pedidosLin.getCoELab(),
	      				pedidosLin.getOfe(), pedidosLin.getOfeCla(), pedidosLin.getOfeTipRES(), pedidosLin.getOfeLabel(),
	      				pedidosLin.getPrE(), pedidosLin.getPrECla(), pedidosLin.getTrz(), pedidosLin.getRecu(), pedidosLin.getForNum(),
	      				pedidosLin.getInci(), pedidosLin.getcPrEApliFra(), pedidosLin.getDesc1(), pedidosLin.getFcClasesART(),
	      				pedidosLin.getFcClaveAP(), pedidosLin.getcPrERefeEsta(), pedidosLin.getcPrERefeEsta(),
	      				pedidosLin.getPed(), pedidosLin.getSer() });
		   }
		      
    // Si el artículo es TRZ se regraban los lotes de la línea
			if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0") && pedidosLin.getTrz().trim().equals("1")) {			      
				  // Borro las líneas de trz de la línea que se ha modificado
				  if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oArticulo.getCodigo().trim().equals("***")) {
					  // An empty pcShPedido sends the cancellation through the WW lot store.
					  // Otherwise the main lot store is used.
					  if (pcShPedido.trim().equals("")) {
		           		  gestorALMAWWTRZ.AnulaLineaLotes(pedidosLin.getPed(), pedidosLin.getEje(), pedidosLin.getSer(), pedidosLin.getCen(), pedidosLin.getTer(), pedidosLin.getNum(), oPedidosCab.getTipoDoc(), pedidosLin.getLinea(),
		           				  pedidosLin.getSubLinea(), oGeneral.getDeciCan());
		           	  } else {
		           		  gestorALMATRZ.AnulaLineaLotes(pedidosLin.getPed(), pedidosLin.getEje(), pedidosLin.getSer(), pedidosLin.getCen(), pedidosLin.getTer(), pedidosLin.getNum(), oPedidosCab.getTipoDoc(), pedidosLin.getLinea(),
		           				  pedidosLin.getSubLinea(), oGeneral.getDeciCan());
		           	  }
				  }	
				  
				  // The line's lots are deleted before the ones in TmpONE are inserted again, so
				  // no stale lot remains after an edit.
				  gestorPEDLINTRZ.AnulaLinea(pedidosLin.getPed(), pedidosLin.getEje(), pedidosLin.getSer(), pedidosLin.getCen(), pedidosLin.getTer(), pedidosLin.getNum(), pedidosLin.getLinea(),
								  pedidosLin.getSubLinea());
	        	  // Grabo lotes en la tabla PedLinTRZ
	        	  tmpONE = db.rawQuery("SELECT * FROM TmpONE ORDER BY fiONE_ind", null);
				  if (tmpONE.moveToFirst()) {
					   do {
						   // The next ID and next lot line number are read again on every pass
						   // because each insert below moves them on. Reading them once before the
						   // loop would give every lot the same keys.
						   int siguienteID = gestorPEDLINTRZ.siguienteID();
						   int lineaNext = gestorPEDLINTRZ.LineaNEXT(pedidosLin.getPed(), pedidosLin.getEje(), pedidosLin.getSer(), pedidosLin.getCen(), pedidosLin.getTer(), pedidosLin.getNum());						
						   		fcSQL = "INSERT INTO PedLinTRZ(" +
							            "fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, " +
							            "fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, " +
							            "fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) " +
							            "VALUES (" + String.format(Locale.getDefault(), "%d", siguienteID) + ",?," +
							            String.format(Locale.getDefault(), "%04d", pedidosLin.getEje()) + ",?," +
							            String.format(Locale.getDefault(), "%d", pedidosLin.getCen()) + "," +
							            String.format(Locale.getDefault(), "%d", pedidosLin.getTer()) + "," + String.format(Locale.getDefault(), "%f", pedidosLin.getNum()).replace(",", ".") + "," +
							            String.format(Locale.getDefault(), "%03d", pedidosLin.getLinea()) + "," + String.format(Locale.getDefault(), "%d", pedidosLin.getSubLinea()) + "," +
							            String.format(Locale.getDefault(), "%d", lineaNext) + "," +	
							            FloatToString(tmpONE.getInt(12), 0) + "," + FloatToString(0, 4) + "," + FloatToString(tmpONE.getFloat(11), piDeciCan) + "," +
							            "?,?,?,?,?)";
						   		db.execSQL(fcSQL, new Object[] { pedidosLin.getPed(), pedidosLin.getSer(),
						   				MdShared.LPAD(tmpONE.getString(4).trim(), 20), tmpONE.getString(5), tmpONE.getString(6),
						   				tmpONE.getString(7), tmpONE.getString(8) });
						   	
						   	// Lot print order and lot stock are only updated on documents other
						   	// than Pedido.
						   	if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
						   		GrabaOrdenImp(pedidosLin.getPed(), pedidosLin.getEje(), pedidosLin.getSer(), pedidosLin.getCen(), pedidosLin.getTer(), pedidosLin.getNum(), oArticulo.getCodigo(),
						   				oArticulo.getPrese());
						   		ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), tmpONE.getFloat(11), tmpONE.getInt(12), pedidosLin.getRecu(), 0, 0, "R", tmpONE.getString(4),
						   				tmpONE.getString(5), tmpONE.getString(6), tmpONE.getString(7), tmpONE.getString(8));
						   	}
					   } while (tmpONE.moveToNext());
				  }
				  tmpONE.close();
				  // Borro tabla temporal de lotes
    	          db.delete("TmpONE", null, null);
			}
			
	        // Pedido documents never change stock.
	        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
				if (pedidosLin.getTeleventa().trim().equals("1")) {
					ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), pedidosLin.getCan(), pedidosLin.getUnd(), pedidosLin.getRecu(), 0, 0, "R");
				} else {
					// Stock is adjusted using the quantity, units and returnable flag captured
					// before the edit in pdCanAntes, piUndAntes and pcRecuAntes, so these must be
					// set before this method runs. Televenta lines pass zeros and "R" instead.
					ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), pedidosLin.getCan(), pedidosLin.getUnd(), pedidosLin.getRecu(), pdCanAntes, piUndAntes, pcRecuAntes);
				}
			}
	        return true;
	    } catch (Exception e) {
			// Any failure, including a bad substring or a database error, shows a message and
			// returns false. Writes already made by that point stay in place.
			AvisoChulo("ERROR (RegrabaLinea)", e.getMessage(), "");
			return false;
		}

	}
	
}
