package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorResiduos;
import quaritix.bbdd.GestorTmpCalProm;
import quaritix.bbdd.GestorTmpNew;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.PromExt;
import quaritix.beans.Residuos;
import quaritix.beans.TmpCalProm;
import quaritix.beans.TmpNewArt;

public class FrmTotales extends Activity {

		private Agente oAgente;			//---Clase de Agentes
					
        private General    	oGeneral    ; // Valores Generales

	

		////////////////////////////
		//CONEXION BASE DE DATOS 

		private GestorArt        		gestorART       ; // Gestor de Articulos
		private GestorPedLIN			gestorPEDLIN	;
		private GestorTmpNew			gestorTmpNew	;
		private	GestorTmpCalProm		gestorTMPROM	;
		private GestorPromExt			gestorPROMEXT	;
		private GestorResiduos       	gestorTR       ;
		private SQLiteDatabase		db           	;  //Base de datos
		///////////////////////////////////////

		private String          pcDos        ;
		/**
		 * These six fields form the order key used by every PedidosLin read, delete and insert in
		 * fxCPrE. pcShEmisor is text and goes through StringToInteger for fiTer.
		 */
		private String          pcShPedido   ;
		private int				piShEjer     ;
		private String          pcShSerie	 ;
		private int				piShCentro	 ;
		private String          pcShEmisor	 ;
		private float			pdShNumero	 ;		
		/**
		 * Decimal places used when writing quantities, prices, line amounts and discounts.
		 */
		private int 			piDeciCan    ; 
		private int 			piDeciPre    ;
		private int 			piDeciLin    ;

		private float           pdTamC       ;
		private float           pdTamU       ;
		private int				piDeciDto    ;

		/**
		 * pLeeCanPreOfe10 and pLeeCanProOfe07 leave their results here; fxCPrE resets them before
		 * each call and reads them right after.
		 */
		private int             piApl10  = 0 ;
		private float           pdCan07  = 0 ;
		private float           pdAdi07  = 0 ;
	    private float           pdPre10  = 0 ;
				
		private Articulo        oArticulo    ;
		private Articulo        oArtEnv      ;
		private	PedidosCab		oPedidosCab	 ;
		private PedidosLin		oPedidosLin	 ;
	
		private PromExt         oPromExt     ;
		private TmpCalProm		oTmpCalProm	 ;
		private	TmpNewArt		oTmpNewArt	 ;
		private Residuos        oResiduos    ;


    /**
     * Rebuilds the promotion sublines of the order held in the pcSh/piSh/pdSh fields. The first
     * two queries take the main lines with fcPrE '1', a non-empty fcPrECla, fcTeleventa '0' and
     * fcPrEApliFra '1'. They total them in TmpCalProm per pcDos, fcPrECla and sign group, and
     * delete every subline those queries meet. The third query works out each group's result by
     * promotion type and inserts it as a new subline under the group's line.
     */
    private void fxCPrE() {

			try {

                // Empties the whole table, not only the rows for pcDos, so totals start from zero.
                // Without it a repeated call would add this order's quantities on top of the
                // previous run's.
                db.execSQL("DELETE FROM TmpCalProm");

                // The first query handles type 10 lines only. The second takes every other type
                // except 10 and 12, so type 12 lines are never accumulated. fdNum is formatted
                // with %f, which gives six decimals, and with a comma in a locale that uses a
                // decimal comma. The replace turns "1234,000000" into "1234.000000" so the
                // comparison stays one numeric literal.
                Cursor cursor = db.rawQuery("SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu FROM PedidosLin " +
                        "WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) + " AND " + 
                        "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".") + " AND PedidosLin.fcPrE = '1' AND PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' " +
                        "AND PedidosLin.fiPrETipo = 10 AND PedidosLin.fcPrEApliFra = '1'" +
                        "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea", new String[]{pcShPedido, pcShSerie});
                if (cursor.moveToFirst()){
                	do{

                		int fiLinea = cursor.getInt(0);
                		int fiSublinea = cursor.getInt(1);

                		// Only main lines (sublinea 0) feed the totals. Any subline met here is
                		// deleted, including the ones this method inserts, so the third query
                		// never adds a second copy next to an old one.
                		if (fiSublinea == 0 ) {

                            // The 6th character of cVar2 decides whether negative quantities form
                            // their own group. "2" flags every negative line with "1". "1" flags
                            // them only when fcRecu is not "R". Any other value puts every line in
                            // group "0". cVar2 needs at least 6 characters and fcRecu must not be
                            // NULL, or the exception ends the run in the catch.
                            String LobSig="0";

                            if ((oGeneral.getcVar2().substring(5,6).trim().equals("2")) && (cursor.getFloat(2) < 0) ){
                              LobSig="1";
                            }
                            if ((oGeneral.getcVar2().substring(5,6).trim().equals("1")) && (cursor.getFloat(2) < 0) ){
                                if ((!cursor.getString(6).trim().equals("R"))) LobSig="1";
                            }

                            //Busco si existe el registro de la promoción, sino estaba lo inserto
                            oTmpCalProm = gestorTMPROM.lee(pcDos, cursor.getString(4), LobSig);

                            // A missing group is created with zero totals and read back with the
                            // same key, so the accumulation below works on a stored row.
                            if( oTmpCalProm == null) {
                                int iID = gestorTMPROM.siguienteID();

                                gestorTMPROM.GrabaTmp(iID, pcDos, cursor.getString(4), cursor.getInt(5), 0, 0, 0, 0, LobSig, "");

                                oTmpCalProm = gestorTMPROM.lee(pcDos, cursor.getString(4), LobSig);
                            }

                            // Each line's amount is rounded to piDeciLin decimals before it is
                            // added. Example: a group holding 2 units and 3.00, plus a line of 3
                            // units at tarifa 1.50, becomes 5 units and 7.50.
                            float pdCantAcu = oTmpCalProm.getCantidad() + cursor.getFloat(2);
                            float pdImpAcu = oTmpCalProm.getImporte() + MdShared.Redondea((cursor.getFloat(2) * cursor.getFloat(3)), piDeciLin);

                            // Once any line of the group has fcRecu "R" the group keeps "R",
                            // because for every other line the stored value is carried forward.
                            String lcRecu;
                            if (cursor.getString(6).trim().equals("R")) {
                                lcRecu = "R";
                            } else {
                                lcRecu = oTmpCalProm.getcRecu();
                            }


                            gestorTMPROM.ReGrabaTmp(pcDos, cursor.getString(4), cursor.getInt(5), pdCantAcu, pdImpAcu,
                                    fiLinea, cursor.getFloat(3), LobSig, lcRecu);

                        }else {
                			gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),
                                    pdShNumero,fiLinea,fiSublinea);
                        }

                    } while(cursor.moveToNext());
                }

                cursor.close();


                    // Same accumulation as the first query, but three extra columns are selected.
                    // fcRecu is therefore column 9 here instead of 6, and the indices must follow
                    // any change to the column list.
                    cursor = db.rawQuery("SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu FROM PedidosLin " +
                            "WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) + " AND " +
                            "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + " AND PedidosLin.fcPrE = '1' AND PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' " +
                            "AND PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND PedidosLin.fcPrEApliFra = '1'" +
                            "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea", new String[]{pcShPedido, pcShSerie});
                    if (cursor.moveToFirst()) {

                        do {

                            int fiLinea = cursor.getInt(0);
                            int fiSublinea = cursor.getInt(1);

                            if (fiSublinea == 0) {
                                String LobSig = "0";

                                if ((oGeneral.getcVar2().substring(5, 6).trim().equals("2")) && (cursor.getFloat(2) < 0)) {
                                    LobSig = "1";
                                }
                                if ((oGeneral.getcVar2().substring(5, 6).trim().equals("1")) && (cursor.getFloat(2) < 0)) {
                                    if (!cursor.getString(9).trim().equals("R")) LobSig = "1";
                                }

                                //Busco si existe el registro de la promoción, sino estaba lo inserto
                                oTmpCalProm = gestorTMPROM.lee(pcDos, cursor.getString(4), LobSig);

                                if (oTmpCalProm == null) {


                                    int iID = gestorTMPROM.siguienteID();

                                    gestorTMPROM.GrabaTmp(iID, pcDos, cursor.getString(4), cursor.getInt(5), 0, 0, 0, 0, LobSig, "");

                                    oTmpCalProm = gestorTMPROM.lee(pcDos, cursor.getString(4), LobSig);
                                }

                                float pdCantAcu = oTmpCalProm.getCantidad() + cursor.getFloat(2);
                                float pdImpAcu = oTmpCalProm.getImporte() + MdShared.Redondea((cursor.getFloat(2) * cursor.getFloat(3)), piDeciLin);

                                String lcRecu;
                                if (cursor.getString(9).trim().equals("R")) {
                                    lcRecu = "R";
                                } else {
                                    lcRecu = oTmpCalProm.getcRecu();
                                }


                                gestorTMPROM.ReGrabaTmp(pcDos, cursor.getString(4), cursor.getInt(5), pdCantAcu, pdImpAcu,
                                        fiLinea, cursor.getFloat(3), LobSig, lcRecu);

                            } else {

                                if ((cursor.getInt(5) == 3) || (cursor.getInt(5) == 7) || (cursor.getInt(5) == 12)) {
                                    if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                    } else {
                                    }
                                }

                                gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor),
                                        pdShNumero, fiLinea, fiSublinea);
                            }


                        } while (cursor.moveToNext());

                    }
                    cursor.close();

                    // Third query: one record per accumulated group. With SELECT * the indices
                    // used below follow TmpCalProm's column order. Index 2 is the key string, 3
                    // the type, 4 the accumulated quantity, 5 the accumulated amount, 6 the line
                    // that receives the subline and 9 the recu flag.
                    cursor = db.rawQuery("SELECT * FROM TmpCalProm", null);
                    if (cursor.moveToFirst()){

                        // Valores que se conservan de un registro al siguiente
                        String cTrz = "0";
                        String vArEAlm = "0";
                        String vArEBas = "0";
                        String vArELog = "0";
                        String vArECom = "0";
                        String vArECsm = "0";
                        String vArEPes = "";
                        // The tara and vAr values are only set in the packaging lookups for types
                        // 3 and 7. A record that doesn't reach those lookups inserts what an
                        // earlier record left.
                        float pdTara1 = 0;
                        float pdTara2 = 0;
                        float pdTara3 = 0;
                        float pdTara4 = 0;
                        float pdTara5 = 0;
                        float pdTara6 = 0;
                        float pdSumTam = 0;
                        float pdUndCsm = 0;
                        float pdUCom = 0;   //fdUCom
                        float pdULog = 0;   //fdULog
                        float pdCanLog = 0; //fdCANLog
                        float pdCanCom = 0; //fdCANCom
                        float pdCamC1 = 0;  //fdCANCsm
                        float pdCanC = 0;   //fdCan
                        float pdPre = 0;    //fdPrecio

                        do {

                            // s is a fixed-width key. It holds 15 characters of article code,
                            // eight integer fields from 15 to 41, and a 10-character presentation
                            // code from 41 to 51. Then come eight integer fields up to 76, a
                            // 3-character field at 76-79 passed on as text, and two integer fields
                            // up to 85. A key shorter than 85 characters throws and ends the run
                            // in the catch.
                            String s = cursor.getString(2);

                            // A blank code becomes exactly 15 spaces. A code starting with a
                            // non-blank is trimmed, so "AB12" followed by 11 spaces becomes
                            // "AB12". A code starting with a blank keeps all its spaces.
                            String lcArticuloProm = s.substring(0,15);

                            if (lcArticuloProm.trim().equals("")) {
                                lcArticuloProm = "               ";
                            } else {
                                    if (!lcArticuloProm.substring(0,1).equals(" ")) {
                                        lcArticuloProm = lcArticuloProm.trim();
                                    }
                                }
                            // Same rule as the article code, with a width of 10.
                            String lcArtPromPres = s.substring(41,51);

                            if (lcArtPromPres.trim().equals("")) {
                                lcArtPromPres = "          ";
                            } else {
                                //---si el código no empieza por blanco se quitan los blancos
                                if (!lcArtPromPres.substring(0,1).equals(" ")) {
                                    lcArtPromPres = lcArtPromPres.trim();
                                }
                            }

                            String cArProm = "";
                            float pdCan = 0;
                            float pdAdi = 0;
                            int piP2 = 0;
                            int tip = 0;

                            oPromExt = gestorPROMEXT.LeePromExt(lcArticuloProm, StringToInteger(s.substring(15,19)),
                                    StringToInteger(s.substring(19,22)), StringToInteger(s.substring(22,26)),
                                    StringToInteger(s.substring(26,29)), StringToInteger(s.substring(29,32)),
                                    StringToInteger(s.substring(32,35)), StringToInteger(s.substring(35,38)),
                                    StringToInteger(s.substring(38,41)), lcArtPromPres, StringToInteger(s.substring(51,55)),
                                    StringToInteger(s.substring(55,58)), StringToInteger(s.substring(58,61)),
                                    StringToInteger(s.substring(61,64)), StringToInteger(s.substring(64,67)),
                                    StringToInteger(s.substring(67,70)), StringToInteger(s.substring(70,73)),
                                    StringToInteger(s.substring(73,76)), MdShared.LPAD(s.substring(76,79),3),
                                    StringToInteger(s.substring(79,82)), StringToInteger(s.substring(82,85)),0);


                            // tip stays 0 when no PromExt row is found, which makes impo 0 and
                            // skips the insert. Since tip is only non-zero when a row was found,
                            // oPromExt is set whenever the later switch reads getDesc().
                            if (oPromExt != null) {
                                tip = oPromExt.getTipo();
                                if(tip == 2){
                                    pdCan = oPromExt.getCan1();
                                    pdAdi = oPromExt.getCan2();
                                }else if(tip == 3){
                                    pdCan = oPromExt.getCan1();
                                    pdAdi = oPromExt.getCan2();
                                    cArProm = oPromExt.getObs();
                                    piP2 = oPromExt.getObsPres();
                                }else if(tip == 4){
                                    // The type 4 value is rounded to DeciDto decimals before it is
                                    // used as a percentage.
                                    pdCan = MdShared.Redondea(oPromExt.getVal(),oGeneral.getDeciDto());
                                }else if(tip == 8){
                                    pdCan = oPromExt.getVal();
                                }else if(tip == 9){
                                    pdAdi = oPromExt.getVal();
                                }
                            }

                            int l = cursor.getInt(6);
                            float pdCantidad = cursor.getFloat(4);
                            float pdImporte = MdShared.Redondea(cursor.getFloat(5), piDeciLin);

                            // Both switches treat 9 and 10 alike, so this change only alters the
                            // fiPrETipo written into the new subline.
                            if ((tip == 9) && (cursor.getInt(3) == 10)) {
                                tip = 10;
                            }

                            float impo;

                            switch(tip) {
                                case 2:  //P-A x B
                                    if (pdCan != 0) {
                                        // The cast drops the fraction, so only complete groups
                                        // count. Example: 7 units with A 3 and B 2 give (int)(7/3)
                                        // = 2 groups × (3 - 2) = 2 units.
                                        impo = MdShared.Redondea((int) (pdCantidad / pdCan) * (pdCan - pdAdi),oGeneral.getDeciCan());
                                    } else {
                                        impo = 0;
                                    }

                                    break;
                                case 7: //P-PROM

                                    // pLeeCanProOfe07 returns its result in these fields. They are
                                    // reset first so a call that sets nothing gives impo 0 instead
                                    // of an earlier record's values.
                                    pdCan07 = 0;
                                    pdAdi07 = 0;

                                    pLeeCanProOfe07("P",s,pdCantidad);

                                    if (pdCan07 == 0 || pdAdi07 == 0) {
                                        impo = 0;
                                    } else {
                                        impo = MdShared.Redondea(TruncaENT(pdCantidad / pdCan07) * pdAdi07,oGeneral.getDeciCan());
                                    }

                                    break;
                                case 3:  //P-OBSQ
                                    if (!(cArProm.trim().equals(""))) {
                                        // Example: 10 units with pdCan 4 and pdAdi 1 give
                                        // (int)(10/4) = 2 × 1 = 2 units.
                                        impo = MdShared.Redondea((int) (pdCantidad / pdCan) * pdAdi,oGeneral.getDeciCan());
                                    } else {
                                        impo = 0;
                                    }

                                    break;
                                case 4: //P-DTO en porcentaje sobre el importe
                                    // Example: an amount of 80.00 with pdCan 5 gives 4.00.
                                    impo = MdShared.Redondea(pdImporte * pdCan / 100, oGeneral.getDeciPre());

                                    break;
                                case 8: //P-DTO por unidad
                                    // Example: 12 units with pdCan 0.25 give 3.00.
                                    impo = MdShared.Redondea(pdCantidad * pdCan, oGeneral.getDeciPre());
                                    break;
                                case 9:  //TABLA DE DTO
                                case 10:
                                    // pLeeCanPreOfe10 returns its result in these fields. They are
                                    // reset first so a record with no table entry gets impo 0.
                                    piApl10 = 0;
                                    pdPre10 = 0;

                                    pLeeCanPreOfe10(pdAdi,pdCantidad);

                                    if (pdPre10 != 0) {
                                        // Examples with 30 units worth 60.00. Mode 1 with pdPre10
                                        // 10 gives 6.00. Mode 2 with pdPre10 0.20 gives 6.00. Mode
                                        // 3 with pdPre10 1.80 gives 60.00 - 54.00 = 6.00. A
                                        // piApl10 other than 1, 2 or 3 leaves impo at 0.
                                        impo = 0;
                                        if (piApl10 == 1) {  //--- 1- Bajada del PVP En Porcentaje
                                            impo = MdShared.Redondea(((pdPre10 * pdImporte) / 100), oGeneral.getDeciPre());
                                        }
                                        if (piApl10 == 2) {  //--- 2- Bajada del PVP En Importe
                                            impo = MdShared.Redondea((pdPre10 * pdCantidad), oGeneral.getDeciPre());
                                        }
                                        if (piApl10 == 3) {  //--- 3- Poner el PVP a Importe
                                            impo = MdShared.Redondea((pdImporte - (pdCantidad * pdPre10)), oGeneral.getDeciPre());
                                        }
                                    } else {
                                        impo = 0;
                                    }
                                    break;
                                default:
                                    impo = 0;
                            }

                            // A subline is only added for a non-zero result and a line other than
                            // 0 and 999999.
                            if ((impo != 0) && (l != 0) && (l != 999999)) {

                                // The parent is the main line (sublinea 0) of line l; if it is
                                // missing nothing is inserted for this group. Its values are the
                                // defaults for the new subline, and types 3 and 7 replace most of
                                // them with those of the cArProm article.
                                oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                        StringToInteger(pcShEmisor), pdShNumero, l, 0);

                                if (oPedidosLin!= null){
                                    String cArt = oPedidosLin.getArticulo();
                                    int iPres = oPedidosLin.getPress();
                                    String Descri = oPedidosLin.getDesc();
                                    String tip_Art=oPedidosLin.getTipArt();
                                    String recu = oPedidosLin.getRecu();
                                    // A group marked "R" in TmpCalProm forces "R" on the subline
                                    // even when the parent line has another value.
                                    if (cursor.getString(9).trim().equals("R")) {
                                        recu = "R";
                                    }
                                    int iva = oPedidosLin.getTIVA();
                                    String ctipo_IVA=oPedidosLin.getcTipoIVa();
                                    int Seccion = oPedidosLin.getSecc();
                                    int Division = oPedidosLin.getDiv();
                                    int Familia= oPedidosLin.getFam();
                                    int Subfamilia= oPedidosLin.getSf();
                                    int Grupo = oPedidosLin.getGru();
                                    int Fab = oPedidosLin.getFab();
                                    int Marca= oPedidosLin.getMar();
                                    float Multi= oPedidosLin.getMulti();
                                    float UCom = oPedidosLin.getUCom();
                                    float ULog = oPedidosLin.getULog();

                                    String EAlm = oPedidosLin.getEnvAlmCod();
                                    int EAlmPres = oPedidosLin.getEnvAlmPrs();
                                    float CANEAl = oPedidosLin.getEnvAlmCan();

                                    String ebas = oPedidosLin.getEnvBasCod();
                                    int ebaspres = oPedidosLin.getEnvBasPrs();
                                    float cantbas = oPedidosLin.getEnvBasCan();

                                    String elog = oPedidosLin.getEnvLogCod();
                                    int elogpres = oPedidosLin.getEnvLogPrs();
                                    float cantlog = oPedidosLin.getEnvLogCan();

                                    String ECo = oPedidosLin.getEnvComCod();
                                    int ECoPre = oPedidosLin.getEnvComPrs();
                                    float CANECo = oPedidosLin.getEnvComCan();

                                    String ecsm = oPedidosLin.getEnvCsmCod();
                                    int ecsmpres = oPedidosLin.getEnvCsmPrs();
                                    float EsmCant = oPedidosLin.getEnvCsmCan();

                                    String epes = oPedidosLin.getEnvPesCod();
                                    int epespres = oPedidosLin.getEnvPesPrs();
                                    float cantpes = oPedidosLin.getEnvPesCan();

                                    // From here on oArticulo is used without a null check when the
                                    // subline is built. For types 3 and 7 it is replaced by the
                                    // cArProm article. Whichever applies must exist, or the
                                    // exception ends the run in the catch.
                                    oArticulo = gestorART.leeArt(cArt, String.format(Locale.getDefault(), "%03d", iPres), true);

                                    if (oArticulo != null) {

                                        pdSumTam = oArticulo.getSumTam();
                                        pdUndCsm = oArticulo.getUndCsm();
                                        cTrz = oArticulo.getTrz();

                                    }




                                    //calcula la siguiente sublinea
                                    int SUB = gestorPEDLIN.NumSubLineas(l, pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);
                                    // The new subline number is one more than NumSubLineas
                                    // returns. YaExisteLi below skips the insert if that number is
                                    // already taken.
                                    SUB++;


                                    switch(tip) {
                                        case 2:  //P-A x B

                                            if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                                Descri = "(-PR.EXT.: " + "AxB " + MdShared.fFormataVer(pdCan,oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdAdi,oGeneral.getDeciCan()).trim() + " % )";
                                            } else {
                                                Descri = oPromExt.getDesc();
                                            }

                                            // Type 2 is written as a negative quantity of the
                                            // parent article at the parent's net price. Example:
                                            // price 2.00 with a 10 % discount gives 1.80, and with
                                            // TDto "I" and Dto 0.30 gives 1.70. impo 2 then gives
                                            // -2 × 1.80 = -3.60. A discount larger than the price
                                            // gives 0, never a negative price.
                                            pdCanC = 0 - impo;
                                            pdPre = oPedidosLin.getPrecio();

                                            if (oPedidosLin.getDto() != 0) {
                                                if (oPedidosLin.getTDto().trim().equals("I")) {
                                                    pdPre = MdShared.Redondea((pdPre - oPedidosLin.getDto()), oGeneral.getDeciPre());
                                                } else {  //--- Dto. Porcentual
                                                    pdPre = MdShared.Redondea((pdPre - ((oPedidosLin.getDto() * pdPre) / 100)), oGeneral.getDeciPre());
                                                }
                                            }

                                            if (pdPre < 0) pdPre = 0;

                                            // Type 2 sublines always carry cTrz "0", whatever the
                                            // parent article had.
                                            cTrz = "0";
                                            break;
                                        case 3:
                                        case 7:

                                                // For type 7 the article defaults to the parent's;
                                                // for type 3 it comes from PromExt. A TmpNewArt row
                                                // for this type and key replaces either, and a
                                                // failed lookup keeps the default.
                                                if (tip == 7){
                                                    cArProm = cArt;
                                                    piP2 = iPres;
                                                }

                                                try {
                                                    oTmpNewArt = gestorTmpNew.lee(tip, "P", s);

                                                    if (oTmpNewArt != null) {
                                                        cArProm = oTmpNewArt.getcArt();
                                                        piP2 = oTmpNewArt.getiPres();
                                                    }
                                                } catch (Exception e) {
                                                    // si falla se sigue con el artículo de la promoción
                                                }

                                            // Descriptive, tax, hierarchy and packaging values are
                                            // all taken from this article. If it isn't found, none
                                            // of them are set, and neither are pdCanC and pdPre.
                                            oArticulo = gestorART.leeArt(cArProm, String.format(Locale.getDefault(), "%03d", piP2), true);

                                            if(oArticulo != null) {
                                                String pDES = oArticulo.getDes();
                                                tip_Art = oArticulo.getTipArt();
                                                iva = oArticulo.getTiva();
                                                ctipo_IVA = oArticulo.getcTipoIva();
                                                Seccion = oArticulo.getSecc();
                                                Division = oArticulo.getDiv();
                                                Familia = oArticulo.getfam();
                                                Subfamilia = oArticulo.getSubf();
                                                Grupo = oArticulo.getGru();
                                                Fab = oArticulo.getFab();
                                                Marca = oArticulo.getMar();
                                                Multi = oArticulo.getMult();
                                                pdSumTam = oArticulo.getSumTam();
                                                pdUndCsm = oArticulo.getUndCsm();
                                                cTrz = oArticulo.getTrz();

                                                EAlm = oArticulo.getEAlm();
                                                EAlmPres = oArticulo.getPreEAlm();
                                                CANEAl = oArticulo.getCanEAlm();

                                                ebas = oArticulo.getEBas();
                                                ebaspres = oArticulo.getPreEBas();
                                                cantbas = oArticulo.getCanEBas();

                                                elog = oArticulo.getELog();
                                                elogpres = oArticulo.getPreELog();
                                                cantlog = oArticulo.getCanELog();

                                                ECo = oArticulo.getECom();
                                                ECoPre = oArticulo.getPreECom();
                                                CANECo = oArticulo.getCanECom();

                                                ecsm = oArticulo.getECsm();
                                                ecsmpres = oArticulo.getPreECsm();
                                                EsmCant = oArticulo.getCanECSm();

                                                epes = oArticulo.getEPes();
                                                epespres = oArticulo.getPreEPes();
                                                cantpes = oArticulo.getCanEPes();


                                                if (tip == 3) {
                                                    Descri = "(P-OBSQ)" + pDES.trim();
                                                } else {
                                                    Descri = "(P-PROM)" + pDES.trim();
                                                }

                                                // The description is padded to 50 and cut to 50, so
                                                // it is always exactly 50 characters. Example:
                                                // "(P-OBSQ)" plus a 45-character description is 53
                                                // long and loses its last 3.
                                                if (Descri.length() <= 50) {
                                                    Descri = MdShared.RPAD(Descri.trim(), 50);
                                                }
                                                Descri = Descri.substring(0, 50);

                                                // Example: impo 12 with Multi 6 gives 2 for
                                                // fdCANCsm. With tip_Art "2" or Multi 1, impo is
                                                // copied as is.
                                                if (tip_Art.trim().equals("2") || (Multi == 1)) {
                                                    pdCamC1 = impo;
                                                } else {
                                                    pdCamC1 = MdShared.Redondea((impo / Multi), oGeneral.getDeciCan());
                                                }

                                                // Types 3 and 7 are written as a positive quantity
                                                // at price 0.
                                                pdCanC = impo;
                                                pdPre = 0;
                                                cArt = cArProm;
                                                iPres = piP2;

                                                // Commercial and logistic units are only filled when
                                                // the split is exact. Example: pdCamC1 24 and UCom
                                                // 12 give pdCanCom 2, and with ULog 4, UCom / ULog =
                                                // 3 goes to pdCanLog. When only ULog is above 1,
                                                // pdCamC1 10 and ULog 5 give pdCanCom 10 and
                                                // pdCanLog 2. An inexact split leaves these values
                                                // as an earlier record set them.
                                                if (UCom > 1) {
                                                    if ((pdCamC1 / UCom) == MdShared.Redondea((pdCamC1 / UCom), 0)) {
                                                        pdUCom = UCom;
                                                        pdCanCom = pdCamC1 / UCom;

                                                        if (ULog > 1) {
                                                            if ((UCom / ULog) == MdShared.Redondea((UCom / ULog), 0)) {
                                                                pdCanLog = UCom / ULog;
                                                                pdULog = ULog;
                                                            }
                                                        }

                                                    }

                                                } else {
                                                    if (ULog > 1) {
                                                        if ((pdCamC1 / ULog) == MdShared.Redondea((pdCamC1 / ULog), 0)) {
                                                            pdUCom = UCom;
                                                            pdCanCom = pdCamC1;
                                                            pdCanLog = pdCamC1 / ULog;
                                                            pdULog = ULog;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        case 4:
                                            if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                                Descri = "(-PR.EXT.: " + "DTO" + MdShared.fFormataVer(pdCan,oGeneral.getDeciDto()).trim() + " % )-";
                                            } else {
                                                Descri = oPromExt.getDesc();
                                            }

                                            // The discount is written as one unit with a
                                            // non-negative price, so the line value is always
                                            // -impo. Example: impo 4.00 gives -1 × 4.00, and impo
                                            // -4.00 gives 1 × 4.00.
                                            if (impo > 0) {
                                                pdPre = impo;
                                                pdCanC = -1;
                                            } else {
                                                pdPre = 0 - impo;
                                                pdCanC = 1;
                                            }

                                            break;
                                        case 8:
                                            if (oPromExt.getDesc() == null || oPromExt.getDesc().trim().equals("")) {
                                                Descri = "(-PR.EXT.: " + "DTO" + MdShared.fFormataVer(pdCan,oGeneral.getDeciDto()).trim() + " % )-";
                                            } else {
                                                Descri = oPromExt.getDesc();
                                            }

                                            if (impo > 0) {
                                                pdPre = impo;
                                                pdCanC = -1;
                                            } else {
                                                pdPre = 0 - impo;
                                                pdCanC = 1;
                                            }

                                            break;
                                        case 9:
                                        case 10:

                                            // impo is non-zero here, so piApl10 is 1, 2 or 3, and
                                            // one of these three descriptions applies when PromExt
                                            // has none.
                                            if(piApl10 == 1) {
                                                if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")){
                                                    Descri = "(-PR.EXT.: " + "TABLA " + MdShared.fFormataVer(pdAdi,0).trim() + " " + MdShared.fFormataVer(pdPre10,2) + " % DTO.)-";
                                                }else{
                                                    Descri = oPromExt.getDesc();
                                                }
                                            }

                                            if(piApl10 == 2){
                                                if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")){
                                                    Descri = "(-PR.EXT.: " + "TABLA " + MdShared.fFormataVer(pdAdi,0).trim() + " " + MdShared.fFormataVer(pdPre10,oGeneral.getDeciPre()) + " IMP.DTO.)-";
                                                }else{
                                                    Descri = oPromExt.getDesc();
                                                }
                                            }

                                            if(piApl10 == 3){
                                                if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")){
                                                    Descri = "(-PR.EXT.: " + "TABLA "+ MdShared.fFormataVer(pdAdi,0).trim() + " PVP a" + MdShared.fFormataVer(pdPre10,oGeneral.getDeciPre()) + ")-";
                                                }else{
                                                    Descri = oPromExt.getDesc();
                                                }
                                            }

                                            if (impo > 0) {
                                                pdPre = impo;
                                                pdCanC = -1;
                                            } else {
                                                pdPre = 0 - impo;
                                                pdCanC = 1;
                                            }

                                            break;
                                        default:
                                            break;
                                    }


                                    // Tara lookups run only for types 3 and 7, and only when the
                                    // document is not "Pedido" and getEnvases is not "0". Codes
                                    // that are blank or "-1" are skipped. oArtEnv is read right
                                    // after leeArtEnv returns true.
                                    if ((tip == 3) || (tip == 7)) {
                                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                                            if ((!EAlm.trim().equals("") && !EAlm.trim().equals("-1")) && (leeArtEnv(EAlm, String.format(Locale.getDefault(), "%03d", EAlmPres)))) {
                                                pdTara1 = oArtEnv.getTara();
                                                vArEAlm = oArtEnv.getVArTara();
                                            }

                                            if ((!ebas.trim().equals("") && !ebas.trim().equals("-1")) && (leeArtEnv(ebas, String.format(Locale.getDefault(), "%03d", ebaspres)))) {
                                                pdTara2 = oArtEnv.getTara();
                                                vArEBas = oArtEnv.getVArTara();
                                            }

                                            if ((!elog.trim().equals("") && !elog.trim().equals("-1")) && (leeArtEnv(elog, String.format(Locale.getDefault(), "%03d", elogpres)))) {
                                                pdTara3 = oArtEnv.getTara();
                                                vArELog = oArtEnv.getVArTara();
                                            }

                                            if ((!ECo.trim().equals("") && !ECo.trim().equals("-1")) && (leeArtEnv(ECo, String.format(Locale.getDefault(), "%03d", ECoPre)))) {
                                                pdTara4 = oArtEnv.getTara();
                                                vArECom = oArtEnv.getVArTara();
                                            }

                                            if ((!ecsm.trim().equals("") && !ecsm.trim().equals("-1")) && (leeArtEnv(ecsm, String.format(Locale.getDefault(), "%03d", ecsmpres)))) {
                                                pdTara5 = oArtEnv.getTara();
                                                vArECsm = oArtEnv.getVArTara();
                                            }

                                            if ((!epes.trim().equals("") && !epes.trim().equals("-1")) && (leeArtEnv(epes, String.format(Locale.getDefault(), "%03d", epespres)))) {
                                                pdTara6 = oArtEnv.getTara();
                                                vArEPes = oArtEnv.getVArTara();
                                            }
                                        }
                                    }

                                    // Each packaging quantity is written as at least 1.
                                    if (CANEAl <= 0) {
                                        CANEAl = 1;
                                    }
                                    if (cantbas <= 0) {
                                        cantbas = 1;
                                    }
                                    if (cantlog <= 0) {
                                        cantlog = 1;
                                    }
                                    if (CANECo <= 0) {
                                        CANECo = 1;
                                    }
                                    if (EsmCant <= 0) {
                                        EsmCant = 1;
                                    }
                                    if (cantpes <= 0) {
                                        cantpes = 1;
                                    }

                                    // Skips the insert when line l already has subline SUB, so the
                                    // key is never written twice.
                                    if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                            StringToInteger(pcShEmisor), pdShNumero, l, SUB)) {

                                        if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                                            StringToInteger(oArticulo.getMed());
                                        }

                                        String lcClasesArt;
                                        String lcClavePrestigio;


                                        //---Si el artículo tiene #PRESE se marca con "1"
                                        if (TienePrese(cArt)) {
                                            lcClavePrestigio = "1";
                                        } else {
                                            lcClavePrestigio = "0";
                                        }

                                        float pvp;
                                        // CAM needs at least 10 characters. A "0" in the 10th
                                        // writes a PVP of 0; anything else writes the article's
                                        // PV.
                                        if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                                            pvp = 0;
                                        } else {
                                            pvp = oArticulo.getPV();
                                        }

                                        int piGTR = 0;
                                        int piTR = 0;
                                        float pdRImp = 0;

                                        // Residues are skipped only when the 9th character of CAM
                                        // is not "0" and the header's TipoTR or TR is "0".
                                        // Otherwise the article's group is looked up, and a
                                        // missing group leaves type and amount at 0.
                                        if (!oAgente.getCAM().substring(8, 9).trim().equals("0") && (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
                                            piGTR = 0;
                                        } else {

                                            piGTR = oArticulo.getTR();

                                            oResiduos = gestorTR.leeGrupoTR(piGTR);

                                            if (oResiduos != null) {
                                                piTR = StringToInteger(oResiduos.getTipo());
                                                pdRImp = oResiduos.getImporte();
                                            }
                                        }

                                        // A non-numeric Med is written as 6.
                                        int iMedida = (MdShared.isNumerico(oArticulo.getMed().trim(), 0) ? Integer.parseInt(oArticulo.getMed().trim()) : 6);

                                        // fxTamC returns its result in pdTamC and pdTamU. They are
                                        // reset first so a call that sets nothing writes 0.
                                        pdTamC = 0;
                                        pdTamU = 0;

                                        fxTamC(tip_Art,pdSumTam,Multi,pdUndCsm);

                                        lcClasesArt = gestorART.ClasesArtString(gestorART.ClasesART(cArt, iPres));

                                        // Next value for fiPedLin_Ind; fiLinea and fiSubLinea take
                                        // l and SUB.
                                        int piLinea = gestorPEDLIN.siguienteID();

                                        // Numbers and fixed flags go straight into the SQL text,
                                        // and every string value goes through a ? placeholder. The
                                        // 25 placeholders are filled in order from the array
                                        // passed to execSQL below. A column added or moved here
                                        // needs its ? and its array entry at the same position, or
                                        // every later string lands in the wrong column.
                                        String sentencia = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , " +
                                                "fiEje , " +
                                                "fcSer , " +
                                                "fiCen , " +
                                                "fiTer , " +
                                                "fdNum , " +
                                                "fiLinea , " +
                                                "fiSubLinea , " +
                                                "fcArticulo , " +
                                                "fiPress , " +
                                                "fcSiPress , " +
                                                "fcSiDOS , " +
                                                "fcDesc , " +
                                                "fiTIVA , " +
                                                "fcTipArt , " +
                                                "fiSecc , " +
                                                "fiDiv , " +
                                                "fiFam , " +
                                                "fiSf , " +
                                                "fiGru , " +
                                                "fiFab , " +
                                                "fiMar , " +
                                                "fcSiUnd , " +
                                                "fiMedi , " +
                                                "fdMulti , " +
                                                "fdUCom , " +
                                                "fdULog , " +
                                                "fdULoB , " +
                                                "fdCalB , " +
                                                "fdUAlm , " +
                                                "fiUnd , " +
                                                "fdCANAlm , " +
                                                "fdCANBas , " +
                                                "fdCANLog , " +
                                                "fdCANCom , " +
                                                "fdCANCsm , " +
                                                "fdCan , " +
                                                "fcEnvAlmCod , " +
                                                "fiEnvAlmPrs , " +
                                                "fdEnvAlmTar , " +
                                                "fcEnvAlmTaV , " +
                                                "fdEnvAlmCan , " +
                                                "fcEnvBasCod , " +
                                                "fiEnvBasPrs , " +
                                                "fdEnvBasTar , " +
                                                "fcEnvBasTaV , " +
                                                "fdEnvBasCan , " +
                                                "fcEnvLogCod , " +
                                                "fiEnvLogPrs , " +
                                                "fdEnvLogTar , " +
                                                "fcEnvLogTaV , " +
                                                "fdEnvLogCan , " +
                                                "fcEnvComCod , " +
                                                "fiEnvComPrs , " +
                                                "fdEnvComTar , " +
                                                "fcEnvComTaV , " +
                                                "fdEnvComCan , " +
                                                "fcEnvCsmCod , " +
                                                "fiEnvCsmPrs , " +
                                                "fdEnvCsmTar , " +
                                                "fcEnvCsmTaV , " +
                                                "fdEnvCsmCan , " +
                                                "fcEnvPesCod , " +
                                                "fiEnvPesPrs , " +
                                                "fdEnvPesTar , " +
                                                "fcEnvPesTaV , " +
                                                "fdEnvPesCan , " +
                                                "fdTara , " +
                                                "fdPrecio , " +
                                                "fcTDto , " +
                                                "fdDto , " +
                                                "fcDtoPP , " +
                                                "fdIPV , " +
                                                "fiGTR , " +
                                                "fiTR , " +
                                                "fdITR , " +
                                                "fcEsEnv , " +
                                                "fcDep , " +
                                                "fcFia , " +
                                                "fdFia , " +
                                                "fdPesAlm , " +
                                                "fdPesLog , " +
                                                "fdPesCom , " +
                                                "fdPesCsm , " +
                                                "fdVolAlm , " +
                                                "fdVolLog , " +
                                                "fdVolCom , " +
                                                "fdVolCsm , " +
                                                "fiProm , " +
                                                "fcRet , " +
                                                "fcCoE , " +
                                                "fcCoECla , " +
                                                "fiCoETip , " +
                                                "fdCoEVal , " +
                                                "fiCoEApli , " +
                                                "fdCoEPreRES , " +
                                                "fcCoETipRES , " +
                                                "fdCoEDtoRES , " +
                                                "fdCoEPreAJU , " +
                                                "fcCoELab , " +
                                                "fcOfe , " +
                                                "fcOfeCla , " +
                                                "fiOfeTip , " +
                                                "fdOfeValor , " +
                                                "fdOfeAdi , " +
                                                "fiOfeApli , " +
                                                "fdOfePreRES , " +
                                                "fcOfeTipRES , " +
                                                "fdOfeDtoRES , " +
                                                "fcOfeLabel , " +
                                                "fcPrE , " +
                                                "fcPrECla , " +
                                                "fiPrETipo , " +
                                                "fdPrEVal , " +
                                                "fdPrEAdi , " +
                                                "fcTrz , " +
                                                "fcRecu , " +
                                                "fcForNum , " +
                                                "fdPrTarifa , " +
                                                "fcInci , " +
                                                "fcUltVta , " +
                                                "fdUndCan , " +
                                                "fdUndTol , " +
                                                "fdTamU , " +
                                                "fdTamC ," +
                                                "fdPrAju , " +
                                                "fcTeleventa , " +
                                                "fcClaveLP , " +
                                                "fcQuinL, " +
                                                "fcHRL, " +
                                                "fcSubv , " +
                                                "fcGesAC , " +
                                                "fdImpu1 , " +
                                                "fdImpu2 , " +
                                                "fdImpu3 , " +
                                                "fdImpu4 , " +
                                                "fdImpu5 ," +
                                                "fdImpu6, " +
                                                "fcDesc1, " +
                                                "fcPrEApliFra, " +
                                                "fcPelTipoIva , " +
                                                "fcClasesART, " +
                                                "fcClaveAP," +
                                                "fdPrEExterna," +
                                                "fcPrERefeEsta," +
                                                "fiReserva)" +
                                                " VALUES (" +
                                                String.format(Locale.getDefault(), "%d", piLinea) + ",?," +
                                                String.format(Locale.getDefault(), "%04d", piShEjer) + ",?," +
                                                String.format(Locale.getDefault(), "%d", piShCentro) + "," +
                                                String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + "," +
                                                String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                                String.format(Locale.getDefault(), "%03d", l) + "," +
                                                String.format(Locale.getDefault(), "%d", SUB) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%03d", iPres) + ",'" +
                                                lcClavePrestigio + "',?,?," +
                                                String.format(Locale.getDefault(), "%d", iva) + ",?," +
                                                String.format(Locale.getDefault(), "%d", Seccion) + "," +
                                                String.format(Locale.getDefault(), "%d", Division) + "," +
                                                String.format(Locale.getDefault(), "%d", Familia) + "," +
                                                String.format(Locale.getDefault(), "%d", Subfamilia) + "," +
                                                String.format(Locale.getDefault(), "%d", Grupo) + "," +
                                                String.format(Locale.getDefault(), "%d", Fab) + "," +
                                                String.format(Locale.getDefault(), "%d", Marca) + ",?," +
                                                String.format(Locale.getDefault(), "%d", iMedida) + "," +
                                                MdShared.FloatToString(Multi, 2) + "," +    //fdMulti
                                                MdShared.FloatToString(pdUCom, 0) + "," +   //fdUCom
                                                MdShared.FloatToString(pdULog, 0) + "," +   //fdULog
                                                MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +   //fdULoB
                                                MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +   //fdCalB
                                                MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +    //fdUAlm
                                                String.format(Locale.getDefault(), "%d", 0) + "," +  //fiUnd
                                                MdShared.FloatToString(0, 2) + "," +  //fdCANAlm
                                                MdShared.FloatToString(0, 2) + "," +  //fdCANBas
                                                MdShared.FloatToString(pdCanLog, 2) + "," +  //fdCANLog
                                                MdShared.FloatToString(pdCanCom, 2) + "," +  //fdCANCom
                                                MdShared.FloatToString(pdCamC1, 2) + "," +  //fdCANCsm
                                                MdShared.FloatToString(pdCanC, piDeciCan) + "," +  //fdCan
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", EAlmPres) + "," +
                                                MdShared.FloatToString(pdTara1, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(CANEAl, piDeciCan) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", ebaspres) + "," +
                                                MdShared.FloatToString(pdTara2, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(cantbas, piDeciCan) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", elogpres) + "," +
                                                MdShared.FloatToString(pdTara3, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(cantlog, piDeciCan) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", ECoPre) + "," +
                                                MdShared.FloatToString(pdTara4, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(CANECo, piDeciCan) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", ecsmpres) + "," +
                                                MdShared.FloatToString(pdTara5, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(EsmCant, piDeciCan) + "," +
                                                "?," +
                                                String.format(Locale.getDefault(), "%d", epespres) + "," +
                                                MdShared.FloatToString(pdTara6, 2) + "," +
                                                "?," +
                                                MdShared.FloatToString(cantpes, piDeciCan) + "," +
                                                MdShared.FloatToString(0, piDeciCan) + "," +   //fdTara
                                                MdShared.FloatToString(pdPre, piDeciPre) + "," +   //fdPrecio
                                                "'" + "%" + "'," +
                                                MdShared.FloatToString(0, piDeciDto) + "," +
                                                "?," +
                                                MdShared.FloatToString(pvp, 6) + "," +
                                                String.format(Locale.getDefault(), "%d", piGTR) + "," +
                                                String.format(Locale.getDefault(), "%d", piTR) + "," +
                                                MdShared.FloatToString(pdRImp, 6) + "," +
                                                "'0'" + "," +
                                                "'0'" + "," +
                                                "'0'" + "," +
                                                MdShared.FloatToString(0, 2) + "," +   //fdFia
                                                MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +   //fdPesAlm
                                                MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                                                MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
                                                "" + String.format(Locale.getDefault(), "%d", 0) + "," +   //fiProm
                                                "'0'" + "," +   //fcRet
                                                "'0'" + "," +   //fcCoE
                                                "'" + "" + "'," +   //fcCoECla
                                                0 + "," +   //fiCoETip
                                                0 + "," +   //fdCoEVal
                                                0 + "," +   //fiCoEApli
                                                0 + "," +   //fdCoEPreRES
                                                "'" + "" + "'," +   //fcCoETipRES
                                                0 + "," +   //fdCoEDtoRES
                                                0 + "," +   //fdCoEPreAJU
                                                "'" + "" + "'," + //fcCoELab
                                                "'0'" + "," +   //fcOfe
                                                "'" + "" + "'," +   //fcOfeCla
                                                0 + "," +   //fiOfeTip
                                                0 + "," +   //fdOfeValor
                                                0 + "," +   //fdOfeAdi
                                                0 + "," +   //fiOfeApli
                                                0 + "," +   //fdOfePreRES
                                                "'" + "" + "'," +   //fcOfeTipRES
                                                0 + "," + //fdOfeDtoRES
                                                "'" + "" + "'," +     //fcOfeLabel
                                                "'" + "1" + "'," +  //fcPrE
                                                "?," +    //fcPrECla
                                                String.format(Locale.getDefault(), "%d", tip) + "," +   //fiPrETipo
                                                MdShared.FloatToString(pdCan, piDeciPre) + "," +   //fdPrEVal
                                                MdShared.FloatToString(pdAdi, piDeciPre) + "," +   //fdPrEAdi
                                                "?," +
                                                "?," +
                                                "'" + "" + "'," +   //fcForNum
                                                MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," +    //fdPrTarifa
                                                "'" + "" + "'," +
                                                "'" + "" + "'," +
                                                MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +   //fdUndCan
                                                MdShared.FloatToString(oArticulo.getTol(), 4) + "," +  //fdUndTol
                                                MdShared.FloatToString(pdTamU, 6) + "," +   //fdTamU
                                                MdShared.FloatToString(pdTamC, 6) + "," +   //fdTamC
                                                MdShared.FloatToString(BuscaTarifa(), piDeciPre) + "," +   //fdPrAju
                                                "'0'," +    //fcTeleventa
                                                "'" + "" + "'," +   //fcClaveLP
                                                "'" + "" + "', " +   //fcQuinL
                                                "'" + "" + "', " +   //fcHRL
                                                "'" + "" + "', " +   //fcSubv
                                                "'" + "" + "', " +   //fcGesAC
                                                "0.0, " +   //fdImpu1
                                                "0.0, " +   //fdImpu2
                                                "0.0, " +   //fdImpu3
                                                "0.0, " +   //fdImpu4
                                                "0.0, " +   //fdImpu5
                                                "0.0," +   //fdImpu6
                                                "' ','1',?,?, '" + "" +  "', " +
                                                MdShared.FloatToString(0, 5) + ", '" + "" + "',0)";

                                        // The subline is written with fcPrE '1', fcPrECla set to
                                        // the key string s, fcTeleventa '0' and fcPrEApliFra '1'.
                                        // The next run of this method therefore matches it again
                                        // in its first or second query and deletes it as a subline
                                        // before inserting a fresh one. Sublines with fiPrETipo 10
                                        // are caught by the first query; types 2, 3, 4, 7, 8 and 9
                                        // are caught by the second.
                                        db.execSQL(sentencia, new Object[]{
                                                pcShPedido, pcShSerie, cArt, oArticulo.getDOS(), Descri, tip_Art,
                                                oArticulo.getGEsUnd(),
                                                EAlm, vArEAlm, ebas, vArEBas, elog, vArELog,
                                                ECo, vArECom, ecsm, vArECsm, epes, vArEPes,
                                                oArticulo.getDtopp(), s, cTrz, recu, ctipo_IVA, lcClasesArt});
                                    }
                                }
                            }

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } catch (Exception ex) {
                    // Any exception is reported with the method name and stops the run. No
                    // transaction is opened here, so rows deleted or inserted before the failure
                    // stay.
                    AvisoSale("ERROR (fxCPrE)", ex.getMessage(), "");
                    return;
                }
	}

}
