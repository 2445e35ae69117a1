package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

/**
 * Builds the preload listing into the temporary print table through gestorIMP. It writes one "L"
 * row per preload line, a "T" total row, and a title line built from the agent's fixed-position
 * layout string.
 */
public class FrmImpriPrecarga extends Activity {

	// region OBJETOS
    private GestorTmpImpInv gestorIMP;
    private GestorAlmacenTRZ gestorALMTRZ;
	private General oGeneral;
	private Agente oAgente;
	private SQLiteDatabase db;
	// endregion


	// region VARIABLES STRINGS
	private String pcOrd, pcIImp, pcVal, pcCampos, pcAgru, pcTipoTRZ, pcShLicencia, pcWTITU="";
	private String[] pcWL = new String[50];  // titulo normal
	// endregion

	// region VARIABLES INTEGERS
	private int   piUSUCod,piUSUDes,piUSUCan;
	private int   piUSULot,piUSUAgru,piUSUPre,piUSUDto;
	private int   piUSUImp,piUSUTip, piUSUTipAgru;
	private int   piWLIN[] = new int[50];    // array de long. campos TITULO y cuerpo

	private int   piDeciPre,piDeciCan;
	// endregion

	// region VARIABLES BOOLEANAS
	private boolean plUSUSepCod=false,plUSUSepDes=false,plUSUSepLog=false;
	private boolean plUSUSepCan=false,plUSUSepPre=false,plUSUSepDto=false;
	private boolean plUSUSepImp=false,plUSUSepTip=false,plUSUImpPress=false,plUSUDto=false;
	// endregion

	// region VARIABLES FLOAT
	private float pdTOTAL,pdTOTLI;
	// endregion



	// FUNCION DE PRECARGA
    private boolean CargaCUERPO1()
	{
		try
		{

			String lcSQL,pcArti;
			int pcPrese;
			boolean llEncontrado;
			float   fnGrupo=0;
			float   fnUMult,fnUMComp,fnUMLog,fnUMAlm,fnTar1,fnTar2,fnTar3,fnTar4,fnTar5,fnTar6,fnPac1,fnPac2;
			Cursor  loTabla;
			int     liLinea = 0;
            float   fnEntPac;
            float   fnTotal,fnStocFis;
			String lcTiReg,lcOrd,lcNomArt="",lcRes;

			if (pcOrd.trim().equals("2"))
			{
				if (oAgente.getNomArt().trim().equals("1"))
					lcOrd = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
				else
					lcOrd = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
			}


			else if (pcOrd.trim().equals("3"))
				lcOrd = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
			else if (pcOrd.trim().equals("4"))
					lcOrd = "B.fiPre_Ind";
            else if (pcOrd.trim().equals("5"))
                lcOrd = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
				else   // por referencia
				lcOrd = "A.fcArtCodigo, A.fiArtPrese";

			liLinea = 0;

			// The ON clause of the LEFT JOIN also carries the fdPreCan > 0 condition. The INNER
			// JOIN keeps only Precarga rows whose code and presentation exist in Articulos.
			lcSQL = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress," +
					"B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan, B.fdPreUnd," +
					"A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
					"A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM," +
					"A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6," +
					"C.fcArtImgFich as Img " +
					"FROM (Articulos as A INNER JOIN Precarga as B " +
					"On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) " +
					"LEFT OUTER JOIN ARTIMG AS C " +
					"ON B.fcPreArti = C.fcArtImgCod " +
					"AND B.fiPrePress = C.fiArtImgPrese " +
					"AND C.fcArtImgPredet=1 " +
                    "AND fdPreCan > 0 " +
					" ORDER BY "+lcOrd;

            loTabla = db.rawQuery (lcSQL,null);

            if (loTabla.moveToFirst()){
                do{
					liLinea = liLinea + 1;
                    fnGrupo=0;				//inicializa variables a la espera de calculos
                    llEncontrado = false;

                    pcArti  	= loTabla.getString(3);
                    pcPrese     = loTabla.getInt(4);
                    lcNomArt     = loTabla.getString(0);
					lcRes    	= loTabla.getString(1);
                    fnUMult     = loTabla.getFloat(9); // F
                    fnUMComp     = loTabla.getFloat(11); // F
                    fnUMLog     = loTabla.getFloat(12); // F
                    fnUMAlm     = loTabla.getFloat(13); // F
                   lcTiReg = loTabla.getString(19); //C
                    fnTar1 = loTabla.getFloat(20);
					fnTar2 = loTabla.getFloat(21);
					fnTar3 = loTabla.getFloat(22);
					fnTar4 = loTabla.getFloat(23);
					fnTar5 = loTabla.getFloat(24);
					fnTar6 =loTabla.getFloat(25);
                    fnTotal     = loTabla.getFloat(7); // F
                    fnStocFis       = loTabla.getFloat(8);


                    // A multiplier of 0 would zero every grouping product, so it is treated as 1.
                    // Rows of type "2" always use 1.
                    if (fnUMult == 0 || lcTiReg.trim().equals("2"))
                        fnUMult = 1;

                    if (lcTiReg.trim().equals("2"))
                    {
                        fnPac1 = 0;
                        fnPac2 = 0;
                    }
                    else
                    {	// AGRUPA UNIDADES

                        // If pcAgru matches none of these names, fnGrupo stays 0 and both pack
                        // counts come out 0.
                        if (pcAgru.trim().equals("Consumo"))
                            fnGrupo=fnUMult;
                        if (pcAgru.trim().equals("Comercial"))
                            fnGrupo=fnUMult*fnUMComp;
                        if (pcAgru.trim().equals("Logistica"))
                            fnGrupo=fnUMult*fnUMComp*fnUMLog;
                        if (pcAgru.trim().equals("Almacenaje"))
                            fnGrupo=fnUMult*fnUMComp*fnUMLog*fnUMAlm;

                        if (fnGrupo != 0)
                        {
                            // los totales deben ser siempre positivos para los saltos
                            if (fnTotal < 0){
                                fnTotal = 0 - fnTotal;
                                llEncontrado = true;
                            }

                            fnPac1 = Trunca(0,(fnTotal/fnGrupo));
                            fnPac2 =  fnTotal % fnGrupo;

                            if (llEncontrado){

                                fnTotal = 0 - fnTotal;
                                fnPac1 =  0 -fnPac1;
                                fnPac2 =  0 - fnPac2;
                            }

                        }
                        else{
                            fnPac1 = 0;
                            fnPac2 = 0;
                        }
                    }


					// Tarifa-1 keeps fnTar1. Tarifa-2 to Tarifa-6 replace it. Any other pcVal
					// leaves a price of 0, so the line amount is 0.
					if (! pcVal.trim().equals("Tarifa-1"))
						fnTar1 = (float) 0;
					if (pcVal.trim().equals("Tarifa-2"))
						fnTar1 = fnTar2;
					if (pcVal.trim().equals("Tarifa-3"))
						fnTar1 = fnTar3;
					if (pcVal.trim().equals("Tarifa-4"))
						fnTar1 = fnTar4;
					if (pcVal.trim().equals("Tarifa-5"))
						fnTar1 = fnTar5;
					if (pcVal.trim().equals("Tarifa-6"))
						fnTar1 = fnTar6;


                    // Uses the signed total, so a negative quantity produces a negative amount
                    // that lowers pdTOTAL.
                    fnEntPac = MdShared.Redondea(fnTotal * fnTar1,2); //  importe linea.

                    // These fields are not reset in this method, so they keep adding across calls.
                    // CargaPIE1 and CargaPIE2 print pdTOTAL.
                    pdTOTAL =  pdTOTAL +  fnEntPac;
                    pdTOTLI = pdTOTLI + 1; // lineas


                    // Control de Etiquetas
                   String lcSSTrazabilidad = "0";
                    // Marked "1" only when traceability is active (pcTipoTRZ not "0") and the
                    // store reports traceability for this article and presentation.
                    if(pcTipoTRZ.trim().equals("0")==false){
                        if(gestorALMTRZ.HayTRZ(pcArti, pcPrese)){
                            lcSSTrazabilidad = "1";
                        }
                    }


                    String prc_01, prc_03, prc_04, prc_05, prc_06;

                    String impTotal= MdShared.fFormataVer(fnEntPac,2);

                    prc_01 = MdShared.fFormataVer(fnTotal,piDeciCan);
                    prc_03 = MdShared.fFormataVer(fnStocFis,0);
                    prc_04 = MdShared.fFormataVer(fnPac1,0);
                    // The remainder is shown only when there is at least one whole group. This
                    // runs after prc_04 is formatted but before prc_05.
                    if (fnPac1 == 0)
                        fnPac2 = 0;
                    prc_05 = MdShared.fFormataVer(fnPac2,piDeciCan);
                    prc_06 = MdShared.fFormataVer(fnTar1,piDeciPre);

                    String lcDescri;
                    // When the agent uses short names, the short name wins unless it is blank;
                    // otherwise the full description is used.
                    if (oAgente.getNomArt().trim().equals("1"))
                    {
                        if (!lcRes.trim().equals(""))
                            lcDescri = lcRes;
                        else
                            lcDescri = lcNomArt;
                    }

                       else
                        lcDescri = lcNomArt;

                    String lcCSalto;

                    lcCSalto = "0";
                    // "1" flags a line whose total was negative.
                    if (llEncontrado)
                        lcCSalto ="1";


                    // The key is the article code, "/" and the presentation padded to three
                    // digits, for example presentation 7 gives "/007".
                    gestorIMP.GrabaTmp("L", liLinea, "", "", pcArti + "/" + String.format(Locale.getDefault(),"%03d",pcPrese),
                                    lcDescri,
                                    lcRes,
                                    prc_01,
                                    prc_03,
                                    prc_04,
                                    prc_05,
                                    prc_06,
                                    impTotal,
                                    lcSSTrazabilidad,
                                    pcCampos,
                                    lcTiReg,
                                    lcCSalto,fnEntPac, (int) fnPac1, piDeciCan,pcAgru);


                }while(loTabla.moveToNext());
			}

            loTabla.close();

			// Zero means the query returned no rows. The method still returns true after the
			// notice.
			if (liLinea == 0)
			{
				AvisoSale("Listado precarga","No existen datos en las acotaciones","");
			}

			return true;
		}
		catch(Exception ex){Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show(); return false;}
	}
    private boolean CargaCUERPO2(){

        try{

         String   lcOrd;
            // Unlike CargaCUERPO1, option "5" is not handled here and falls through to reference
            // order.
            if (pcOrd.trim().equals("2"))
            {
                if (oAgente.getNomArt().trim().equals("1"))
                    lcOrd = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
                else
                    lcOrd = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
            }
            else if (pcOrd.trim().equals("3"))
                lcOrd = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
            else if (pcOrd.trim().equals("4"))
                lcOrd = "B.fiPre_Ind";
            else   // por referencia
                lcOrd = "A.fcArtCodigo, A.fiArtPrese";

            float fnUMult, fnUMComp, fnUMLog, fnUMAlm, fnTar1,fnTar2,fnTar3,fnTar4,fnTar5,fnTar6,fnTotal,fnPac1,fnPac2,fnGrupo,
            fnStocFis,fnEntPac;
            String lcRes, lcNomArt, lcTiReg, pcArti;
            int liLinea, pcPrese;
            boolean llEncontrado;
            liLinea = 0;

            String lcSQL = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fcPreArti, B.fiPrePress," +
                    "B.fcPreTipArt, B.fdPreCanLog, B.fdPreCan, B.fdPreUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM," +
                    "A.fcArtTipArt, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6," +
                    "C.fcArtImgFich as Img " +
                    "FROM (Articulos as A INNER JOIN Precarga as B " +
                    "On A.fcArtCodigo = B.fcPreArti AND A.fiArtPrese = B.fiPrePress) " +
                    "LEFT OUTER JOIN ARTIMG AS C " +
                    "ON B.fcPreArti = C.fcArtImgCod " +
                    "AND B.fiPrePress = C.fiArtImgPrese " +
                    "AND C.fcArtImgPredet=1 " +
                    "AND fdPreCan > 0" +
                    " ORDER BY "+lcOrd;


            Cursor loTabla = db.rawQuery (lcSQL,null);

            if (loTabla.moveToFirst()){
            do{
            fnGrupo = 0;
            llEncontrado = false;

            pcArti = loTabla.getString(3);
            pcPrese = loTabla.getInt(4);
            lcNomArt     =loTabla.getString(0);
            lcRes    	=loTabla.getString(1);
            fnUMult     =loTabla.getFloat(9);
            fnUMComp     =loTabla.getFloat(11);
            fnUMLog     =loTabla.getFloat(12);
            fnUMAlm     =loTabla.getFloat(13);
            lcTiReg = loTabla.getString(19); //C
            fnTar1 = loTabla.getFloat(20);
            fnTar2 = loTabla.getFloat(21);
            fnTar3 =     loTabla.getFloat(22);
            fnTar4 =loTabla.getFloat(23);
            fnTar5 = loTabla.getFloat(24);
            fnTar6 =loTabla.getFloat(25);
            fnTotal     =loTabla.getFloat(7);
            fnStocFis =loTabla.getFloat(8);


            if (fnUMult == 0 || lcTiReg.trim().equals("2"))
                fnUMult = 1;

                if (lcTiReg.trim().equals("2")){
                    fnPac1 = 0;
                    fnPac2 = 0;
                }
                else{

                    if (pcAgru.trim().equals("Consumo"))
                        fnGrupo=fnUMult;
                    if (pcAgru.trim().equals("Comercial"))
                        fnGrupo=fnUMult*fnUMComp;
                    if (pcAgru.trim().equals("Logistica"))
                        fnGrupo=fnUMult*fnUMComp*fnUMLog;
                    if (pcAgru.trim().equals("Almacenaje"))
                        fnGrupo=fnUMult*fnUMComp*fnUMLog*fnUMAlm;

                    if (fnGrupo != 0)
                    {
                        // los totales deben ser siempre positivos para los saltos
                        if (fnTotal < 0){
                            fnTotal = 0 - fnTotal;
                            llEncontrado = true;
                        }

                        fnPac1 = Trunca(0,(fnTotal/fnGrupo));
                        fnPac2 =  fnTotal % fnGrupo;

                        if (llEncontrado){

                            fnTotal = 0 - fnTotal;
                            fnPac1 =  0 -fnPac1;
                            fnPac2 =  0 - fnPac2;
                        }

                    }
                    else{
                        fnPac1 = 0;
                        fnPac2 = 0;
                    }
                }


                if (!pcVal.trim().equals("Tarifa-1"))
                    fnTar1 = (float) 0;
                if (pcVal.trim().equals("Tarifa-2"))
                    fnTar1 = fnTar2;
                if (pcVal.trim().equals("Tarifa-3"))
                    fnTar1 = fnTar3;
                if (pcVal.trim().equals("Tarifa-4"))
                    fnTar1 = fnTar4;
                if (pcVal.trim().equals("Tarifa-5"))
                    fnTar1 = fnTar5;
                if (pcVal.trim().equals("Tarifa-6"))
                    fnTar1 = fnTar6;


                fnEntPac = MdShared.Redondea(fnTotal * fnTar1,2); //  importe linea.

                pdTOTAL =  pdTOTAL +  fnEntPac;
                pdTOTLI = pdTOTLI + 1; // lineas

                // Control de Etiquetas
                String lcSSTrazabilidad = "0";
                if(pcTipoTRZ.trim().equals("0")==false){
                    if(gestorALMTRZ.HayTRZ(pcArti, pcPrese)){
                        lcSSTrazabilidad = "1";
                    }

                }

                String prc_01, prc_03, prc_04, prc_05, prc_06;

                prc_01 = MdShared.fFormataVer(fnTotal,piDeciCan);
                 prc_03 = MdShared.fFormataVer(fnStocFis,0);
                 prc_04 = MdShared.fFormataVer(fnPac1,0);
                 // Same rule as in CargaCUERPO1: with no whole group, the remainder is shown as 0.
                 if (fnPac1 == 0)
                     fnPac2 = 0;
                 prc_05 = MdShared.fFormataVer(fnPac2,piDeciCan);
                 prc_06 = MdShared.fFormataVer(fnTar1,piDeciPre);
                String impTotal = MdShared.fFormataVer(fnEntPac,2);

                String lcDescri;

               // Same choice as in CargaCUERPO1, written as a single condition.
               if (oAgente.getNomArt().trim().equals("1") && !lcRes.trim().equals(""))
                        lcDescri = lcRes;
                else
                    lcDescri = lcNomArt;

              String  lcCSalto = "0";
                if (llEncontrado)
                    lcCSalto ="1";

                // Incremented just before writing, so line numbers start at 1, as in CargaCUERPO1.
                liLinea = liLinea + 1;

                gestorIMP.GrabaTmp("L", liLinea, "", "", pcArti + "/" + String.format(Locale.getDefault(),"%03d",pcPrese),
                        lcDescri,
                        lcRes,
                        prc_01,
                        prc_03,
                        prc_04,
                        prc_05,
                        prc_06,
                        impTotal,
                        lcSSTrazabilidad,
                        pcCampos,
                        lcTiReg,
                        lcCSalto,fnEntPac, (int) fnPac1, piDeciCan,pcAgru);


            }while(loTabla.moveToNext());
            }

            loTabla.close();

            if (liLinea == 0)
            {
                AvisoSale("Listado precarga","No existen datos en las acotaciones","");
            }

            return true;
        }
        catch(Exception ex){Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show(); return false;}
    }
    private boolean CargaPIE1(){
        try{
            // The total row is written only when pcIImp is "1". The method returns true even when
            // nothing is written, and false only on an exception.
            if (pcIImp.trim().equals("1")){
                String lcTotlin = "TOTAL PRECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", lcTotlin, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0, 0, 0,"");

            }
            return true;
        }
        catch(Exception ex){ return false;}
    }

    private boolean CargaPIE2(){
        try{
            if (pcIImp.trim().equals("1")){
                String lcTotlin = "TOTAL PRECARGA: " + MdShared.fFormataVer(pdTOTAL, 2);
                gestorIMP.GrabaTmp("T", 1, "s", lcTotlin, "", "", "", "", "", "", "", "", "", "", "", "", "", (float) 0, 0, 0,"");

            }
            return true;
        }
        catch(Exception ex){ return false;}
    }

    private void CargaParamUSU()
    {
        try{
        // getLIN() is read as a fixed-position string and must hold at least 24 characters. A
        // shorter string throws on substring, and every field assigned after that point keeps its
        // earlier value.
        piUSUCod = StringToInteger(oAgente.getLIN().substring(0,2));
        if (oAgente.getLIN().substring(2,3).equals("1"))
            plUSUSepCod = true ;
        piUSUDes = StringToInteger(oAgente.getLIN().substring(3,5));
        oAgente.getLIN().substring(5,6).equals("1");
        piUSUCan = StringToInteger(oAgente.getLIN().substring(6,7));
        piUSUTip = StringToInteger(oAgente.getLIN().substring(7,8));
        if (oAgente.getLIN().substring(8,9).equals("1"))
            plUSUSepTip = true;
        piUSUPre = StringToInteger(oAgente.getLIN().substring(9,10));
        piUSUDto = StringToInteger(oAgente.getLIN().substring(10,11));
        // This flag is inverted compared with the others: the discount column is enabled when this
        // character is "0".
        if (oAgente.getLIN().substring(11,12).equals("0"))
            plUSUDto = true;
        piUSUImp = StringToInteger(oAgente.getLIN().substring(12,13));
        piUSULot = StringToInteger(oAgente.getLIN().substring(13,14));
        piUSUAgru = StringToInteger(oAgente.getLIN().substring(14,15));
        StringToInteger(oAgente.getLIN().substring(17,19));
        if (oAgente.getLIN().substring(15,16).equals("1"))
            plUSUSepDes = true;
        if (oAgente.getLIN().substring(16,17).equals("1"))
            plUSUSepLog = true;
        if (oAgente.getLIN().substring(17,18).equals("1"))
            plUSUSepCan = true;
        if (oAgente.getLIN().substring(18,19).equals("1"))
            plUSUSepPre = true;
        if (oAgente.getLIN().substring(19,20).equals("1"))
            plUSUSepDto = true;
        if (oAgente.getLIN().substring(20,21).equals("1"))
            plUSUImpPress = true;
        piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22,23));
        oAgente.getLIN().substring(23,24).equals("1");

        }catch(Exception e){
            Toast.makeText(this, "" + e.getMessage(),	Toast.LENGTH_LONG).show();
        }
    }


    private void CargaParamLIN()
    {
       try{
        // compone indices y separadores titulos
            // asigna titulo a cada columna
            pcWL[0] = "ARTICULO"+MdShared.Repite(" ",50);
            // Indices 11 to 16 hold column separators. They stay empty unless the matching flag
            // sets a single space.
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ",50);
            pcWL[11] = "";
            pcWL[3] = "U.L";
            if (piUSUTipAgru == 3)
                pcWL[3] = "U.C";
            if (piUSUTipAgru == 1)
                pcWL[3] = "U.S";
            pcWL[12] = "";
            pcWL[4] = " Cantidad"+MdShared.Repite(" ",50);
            pcWL[13] = "";
            pcWL[5] = "  ";

            pcWL[6] = " ";
        pcWL[7] = "      "+MdShared.Repite(" ",50);
        pcWL[14] = "";
            pcWL[8] = "     "+MdShared.Repite(" ",50);
        pcWL[15] = "";

            pcWL[9] = "       "+MdShared.Repite(" ",50);
        pcWL[16] = "";
            pcWL[10] = "    "+MdShared.Repite(" ",50);

            // This license code replaces the unit and quantity headers but not their widths.
            if (pcShLicencia.trim().equals("PJL")){
                pcWL[3] = "Und";
                pcWL[4] = " Exis.   "+MdShared.Repite(" ",50);
            }

            // Carga el los indices...
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress)
                piWLIN[0] = piWLIN[0] + 4;
        // piWLIN[1] and piWLIN[6] are only ever set to 1 here, never back to 0. A later call keeps
        // the earlier value.
        if (plUSUSepCod)
            piWLIN[1] = 1;
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip)
                piWLIN[6] = 1;
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;

            if (plUSUSepDes)
                pcWL[11] = " ";
            if (plUSUSepLog)
                pcWL[12] = " ";
            if (plUSUSepCan)
                pcWL[13] = " ";
            if (plUSUSepPre)
                pcWL[14] = " ";
            if (plUSUSepDto)
                pcWL[15] = " ";
            if (plUSUSepImp)
                pcWL[16] = " ";


            // Each substring needs its source title to be at least as long as the computed width.
            // The 50-space padding covers the padded titles. pcWL[3] has only 3 characters, so
            // piUSUAgru above 3 throws. pcWL[5] has 2 characters, so piUSUTip above 2 throws. Once
            // it throws, pcWTITU keeps whatever was appended before the failure.
            pcWTITU = pcWL[0].substring(0,piWLIN[0] + piWLIN[1] + piWLIN[2]);
            pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
            // Width is integer digits, decimal point, decimals and one more character. For
            // example, piUSUCan 5 and deciCan 2 give 9, the exact length of " Cantidad".
            pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
            pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
            pcWTITU = pcWTITU + pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
            if (plUSUDto)
                pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
            // The amount column always uses 2 decimals, matching impTotal, which is formatted with
            // 2.
            pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);


       }catch(Exception e){
            Toast.makeText(this, "" + e.getMessage(),	Toast.LENGTH_LONG).show();
        }
    }
}
