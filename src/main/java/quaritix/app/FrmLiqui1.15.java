package quaritix.app;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorTmpImp;
import quaritix.bbdd.GestorTmpW;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DatePickerFragment;

public class FrmLiqui1 extends Fragment  {
    private SQLiteDatabase db;
    private GestorTmpW gestorTMPW;
    private GestorTmpImp gestorIMP;
    private General oGeneral;
    private boolean plchkNE, plchkDesgloDoc, plchkDesgloCob, plchkDesgloGas, plchknovista,
            plchkDesgloRela, plchkF, plchkA,
            plchkP, plchkN, plchkNombre, plchkDesgloBas, plchkResumen,plListadoExi;
    private boolean plCliNoVisActivos=false;


    private GestorArt gestorART;
    private String pcConsumo, pcTipoArt;
    private CheckBox chkNE, chkDesgloDoc, chkDesgloCob, chkDesgloGas, chknovista,
            chkDesgloRela, chkF, chkA, chkP, chkN, chkNombre, chkDesgloBas, chkResumen,chkListExis;
    private RadioButton rbUCsm, rbUCom, rbULog, rbUAlm,
            rbArtVen, rbArtCad,rbActivos ;


    /**
     * piInd is the running row number in the print table, shared by the listing methods.
     */
    private int piInd,piTOTArt,piDeciCan;
    private float pdTOTCargas,pdTOTVentas,pdTOTStock,pdTOTImporte ;




    /**
     * Replaces accented and special characters with plain ASCII ones, one character at a time.
     */
    private String Filtro(String pcCadena){
        String lcS="";
        String lcResultado="";
        int lnL=0;
        int lnP=0;
        String lcLetra="";
        String lcQuitar="";
        for (lnP=0;lnP<pcCadena.length();lnP++){
            // '¥' is turned into 'N' in this first pass, before the per-character mapping.
            if (pcCadena.charAt(lnP) == '¥'){
                lcS=lcS+"N";
            }else {
                lcS=lcS+pcCadena.substring(lnP,lnP+1);
            }
        }
        for (lnP=0;lnP<lcS.length();lnP++){
            lnL=lnP+1;
            lcLetra=lcS.substring(lnP,lnL);
            // Every rule is tested in turn and the last match wins, so 'ñ' ends as "n" and an
            // apostrophe as ".". Characters with no rule are copied unchanged, and an empty input
            // gives "".
            lcQuitar="";
            if (lcLetra.trim().equals("ç") || lcLetra.trim().equals("Ç")){lcQuitar="c";}
            if (lcLetra.trim().equals("'")  || lcLetra.trim().equals("´") ){lcQuitar="-";}
            if (lcLetra.trim().equals("Ñ")  || lcLetra.trim().equals("ñ") ){lcQuitar="N";}
            if (lcLetra.trim().equals("á")  || lcLetra.trim().equals("à") ){lcQuitar="a";}
            if (lcLetra.trim().equals("é")  || lcLetra.trim().equals("è") ){lcQuitar="e";}
            if (lcLetra.trim().equals("í")  || lcLetra.trim().equals("ì") ){lcQuitar="i";}
            if (lcLetra.trim().equals("ó")  || lcLetra.trim().equals("ò") ){lcQuitar="o";}
            if (lcLetra.trim().equals("ú")  || lcLetra.trim().equals("ù") ){lcQuitar="u";}
            if (lcLetra.trim().equals("ñ"))  {lcQuitar="n";}

            if (lcLetra.trim().equals("Á")  || lcLetra.trim().equals("À") ){lcQuitar="A";}
            if (lcLetra.trim().equals("É")  || lcLetra.trim().equals("È") ){lcQuitar="E";}
            if (lcLetra.trim().equals("Í")  || lcLetra.trim().equals("Ì") ){lcQuitar="I";}
            if (lcLetra.trim().equals("Ó")  || lcLetra.trim().equals("Ò") ){lcQuitar="O";}
            if (lcLetra.trim().equals("Ú")  || lcLetra.trim().equals("Ù") ){lcQuitar="U";}
            if (lcLetra.trim().equals("Ñ"))  {lcQuitar="N";}
            if (lcLetra.trim().equals("'"))  {lcQuitar=".";}

            if (lcQuitar.trim().equals("")){
                lcResultado=lcResultado+lcS.substring(lnP,lnL);
            }else {
                lcResultado=lcResultado+lcQuitar;
            }
        }
        return lcResultado;

    }

    /**
     * Returns Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, for the working date read as
     * dd/MM/yyyy. A date not in that form throws java.text.ParseException to the caller.
     */
    private int DiaSemana() throws ParseException {
        int ndevolver=2 ;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date fecha;
        try {
            fecha = sdf.parse(oGeneral.getFecWork());
            Calendar c = Calendar.getInstance();
            c.setTime(fecha);
            ndevolver=c.get(Calendar.DAY_OF_WEEK);
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return ndevolver;
    }

    /**
     * Counts the rows the query returns rather than reading a value: 0 when there are none, -1 if
     * reading the cursor throws. An error from rawQuery itself is not caught here.
     */
    private int ExecuteScalar(String pcQuery){
        Cursor curr = db.rawQuery(pcQuery, null);
        int lnSalida=-1;
        try {
            lnSalida=0;
            if (curr.moveToFirst()) {
                do {
                    lnSalida++;
                } while (curr.moveToNext());
            }
            curr.close();
        } catch (Exception e) {
            curr.close();
            return -1;
        }
        return lnSalida;
    }
    /**
     * Loads the saved options from the "liquida" preferences, whose keys must match those written
     * by GrabaParamShared. Returns true only when at least one checkbox option was saved as true,
     * and false when none is or on any exception. Consumo and TipoArt default to "1".
     */
    private boolean LeeParamShared() {
        boolean llDevolver = false;
        try {
            SharedPreferences preferences = getActivity().getSharedPreferences("liquida", Context.MODE_PRIVATE);
            plchkNE = preferences.getBoolean("chkNE", false);
            plchkDesgloDoc = preferences.getBoolean("chkDesgloDoc", false);
            plchkDesgloCob = preferences.getBoolean("chkDesgloCob", false);
            plchkDesgloGas = preferences.getBoolean("chkDesgloGas", false);
            plchkDesgloRela =preferences.getBoolean("chkDesgloRela", false);
            plchknovista = preferences.getBoolean("chknovista", false);
            plCliNoVisActivos =preferences.getBoolean("rbActivos", false);
            pcConsumo= preferences.getString("Consumo","1");
            pcTipoArt = preferences.getString("TipoArt","1");
            plchkF = preferences.getBoolean("chkF", false);
            plchkA = preferences.getBoolean("chkA", false);
            plchkP = preferences.getBoolean("chkP", false);
            plchkN = preferences.getBoolean("chkN", false);
            plchkNombre = preferences.getBoolean("chkNombre", false);
            plchkDesgloBas = preferences.getBoolean("chkDesgloBas", false);
            plchkResumen = preferences.getBoolean("chkResumen", false);
            plListadoExi = preferences.getBoolean("chklistExi", false);

            if (plchkNE==true || plchkDesgloDoc == true || plchkDesgloCob == true || plchkDesgloGas== true ||
                    plchknovista==true || plchkDesgloRela==true || plchkF==true || plchkA==true ||
                        plchkP== true || plchkN==true || plchkNombre==true || plchkDesgloBas== true ||
                            plchkResumen== true || plListadoExi== true ) llDevolver=true;
        } catch (Exception e) {
            llDevolver = false;
        }
        return llDevolver;
    }

    private void GrabaParamShared() {
        SharedPreferences preferences = null;
        try {
            String pcUndConsumo="",pcTipoArt="";
            // With rbUCsm checked the code is "1", otherwise "3". The later buttons override it,
            // so rbUCom gives "2", rbULog "3" and rbUAlm "4", and with no button checked it stays
            // "3".
            if ( rbUCsm.isChecked()) {pcUndConsumo="1";}else {pcUndConsumo="3";}
            if ( rbUCom.isChecked()) pcUndConsumo="2";
            if ( rbULog.isChecked()) pcUndConsumo="3";
            if ( rbUAlm.isChecked()) pcUndConsumo="4";
            // TipoArt is "2" only when rbArtCad is checked, "1" otherwise.
            pcTipoArt="1";
            if ( rbArtVen.isChecked()) pcTipoArt="1";
            if ( rbArtCad.isChecked()) pcTipoArt="2";
            preferences = getActivity().getSharedPreferences("liquida", Context.MODE_PRIVATE);
            // commit() writes synchronously; an exception before it writes nothing.
            preferences.edit()
                    .putBoolean("chkNE", chkNE.isChecked())
                    .putBoolean("chkDesgloDoc", chkDesgloDoc.isChecked())
                    .putBoolean("chkDesgloCob", chkDesgloCob.isChecked())
                    .putBoolean("chkDesgloGas", chkDesgloGas.isChecked())
                    .putBoolean("chknovista", chknovista.isChecked())
                    .putBoolean("chkDesgloRela", chkDesgloRela.isChecked())
                    .putString("Consumo",pcUndConsumo)
                    .putString("TipoArt", pcTipoArt)
                    .putBoolean("chkF", chkF.isChecked())
                    .putBoolean("chkA", chkA.isChecked())
                    .putBoolean("chkP", chkP.isChecked())
                    .putBoolean("chkN", chkN.isChecked())
                    .putBoolean("chkNombre", chkNombre.isChecked())
                    .putBoolean("chkDesgloBas", chkDesgloBas.isChecked())
                    .putBoolean("chkResumen", chkResumen.isChecked())
                    .putBoolean("rbActivos",rbActivos.isChecked())
                    .putBoolean("chklistExi",chkListExis.isChecked())
                    .commit();
        } catch (Exception e) {
        }
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, with January as 0.
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }

    private void stringArrayExample() {
        String[] stringArray;
        stringArray = new String[3];
        stringArray[0] = "a";
        stringArray[1] = "b";
        stringArray[2] = "c";
        System.out.println("stringArray output");
        for (int i = 0; i < stringArray.length; i++) {
            System.out.println(stringArray[i]);
        }
    }

    private void ListadoExistencias() {
        float ldcargado=0;
        float ldVenta	=0 ;
        float  ldStock=0 ;
        String lcSql;
        boolean llAplicar=false,llCabe=true;
        String lcCodigo,lcDescripcion;
        int lnpresen;
        float lnImportetotal;

        try   {
            pdTOTCargas=0;
            pdTOTVentas=0;
            pdTOTStock=0;
            pdTOTImporte=0;
            piTOTArt=0;
            gestorTMPW.Acerado();
            // TmpW is filled from the document lines here, before the article pass below, because
            // buscarVenta reads its sold quantity back from TmpW.
            lcSql="SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc " +
                    "FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";
            Cursor curr = db.rawQuery(lcSql, null);
            if (curr.moveToFirst()) {
                do {
                    llAplicar=true;
                    String lcDocDoc=curr.getString(7);
                    String lcTipoDoc=curr.getString(8);
                    // Only these four document kinds depend on the on-screen checkboxes, not the
                    // saved options; a document of any other kind is always included.
                    if ((lcDocDoc.trim().equals("Pedido")  && chkP.isChecked()==false) )   llAplicar=false;
                    if ((lcDocDoc.trim().equals("Factura")  && chkF.isChecked()==false) ) llAplicar=false;
                    if ((lcDocDoc.trim().equals("Albaran")  && chkA.isChecked()==false) ) llAplicar=false;
                    if ((lcDocDoc.trim().equals("Nota Entrega")  && chkNE.isChecked()==false) ) llAplicar=false;


                    if (llAplicar)	{
                        //el de detalle
                        lcSql="SELECT fcArticulo, fiPress, fdCan, fiUnd, fcRecu, fcDesc, fiDiv, fiFam, fiSf, fcTipArt, fdMulti," +
                                " fdUCom, fdULog, fdUAlm, fiOfeTip, fiPrETipo, fiSubLinea " +
                                "FROM PedidosLin " +
                                "WHERE PedidosLin.fcPed = ? AND " +
                                "PedidosLin.fiEje = "+String.format(Locale.getDefault(), "%04d" ,curr.getInt(1))+" AND " +
                                "PedidosLin.fcSer = ? AND " +
                                "PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",curr.getInt(3))+" AND " +
                                "PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%d",curr.getInt(4))+" AND " +
                                "PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f" ,curr.getFloat(5)).replace(",",".")+ " " +
                                "ORDER BY fiLinea, fiSubLinea ";
                        Cursor dur = db.rawQuery(lcSql, new String[]{String.valueOf(curr.getString(0)), String.valueOf(curr.getString(2))});
                        if (dur.moveToFirst()) {
                            // units carry over from the previous line of the same document when not set
                            int ldDevolucion=0;
                            do {
                                llAplicar = true;
                                // Lines with fiOfeTip or fiPrETipo equal to 2 and a nonzero
                                // fiSubLinea are left out, as are lines whose code is "***".
                                if ((dur.getInt(14) == 2 || dur.getInt(15)== 2) && dur.getInt(16) != 0)	   {
                                    llAplicar=false;
                                }
                                if ( llAplicar && dur.getString(0).trim().equals("***")) llAplicar=false;
                                if (llAplicar)	 {
                                    ldcargado=0;
                                    ldVenta	 =0;
                                    // For "V" documents a positive quantity, or any quantity on an
                                    // "R" line, counts as loaded. For other kinds only "R" lines
                                    // count, as sold, with their units negated. All other lines
                                    // are still written, with both quantities zero.
                                    if (lcTipoDoc.trim().equals("V")) {
                                        ldcargado=0;
                                        ldVenta	=0;
                                        if (dur.getFloat(2) > 0)    {
                                            ldcargado=dur.getFloat(2);
                                            ldDevolucion = dur.getInt(3);
                                        } else {
                                            if (dur.getString(4).trim().equals("R"))  {
                                                ldcargado =dur.getFloat(2);
                                                ldDevolucion = dur.getInt(3);
                                            }
                                        }
                                    } else {
                                        ldVenta = 0;
                                        ldcargado = 0;
                                        if (dur.getString(4).trim().equals("R")) {
                                            ldVenta = dur.getFloat(2);
                                            ldDevolucion =0-dur.getInt(3);
                                        }
                                    }
                                    int newRowId;
                                    newRowId=gestorTMPW.siguienteID();
                                    gestorTMPW.ActuW(newRowId,dur.getString(0),dur.getInt(1),dur.getString(5),ldcargado,ldVenta,dur.getInt(7),dur.getInt(8),
                                            dur.getInt(6),dur.getString(9),dur.getFloat(10),ldDevolucion,dur.getFloat(11),dur.getFloat(12),dur.getFloat(13));
                                }
                            } while (dur.moveToNext());
                        }
                        dur.close();
                    }
                } while (curr.moveToNext());
            }
            curr.close();

            curr = db.rawQuery("Select fcArtCodigo,fiArtPrese FROM ARTICULOS Order by fcArtCodigo", null);
            if (curr.moveToFirst()) {
                llCabe=true;
                do {
                    lcCodigo=curr.getString(0);
                    lnpresen=curr.getInt(1);
                    lcDescripcion=gestorART.leeDescripcion(lcCodigo,lnpresen);
                    // Each figure is rounded to piDeciCan decimals before the zero test below.
                    ldcargado=MdShared.Redondea(buscarCargado(lcCodigo,lnpresen),piDeciCan);
                    ldVenta=MdShared.Redondea(buscarVenta(lcCodigo,lnpresen),piDeciCan);
                    ldStock=MdShared.Redondea(stockActual(lcCodigo,lnpresen),piDeciCan);
                    llAplicar=true;
                    // Articles with no stock, no load and no sale are not printed and do not count
                    // in the totals.
                    if (ldStock==0 && ldcargado==0 && ldVenta==0) llAplicar=false;
                    if (llAplicar) {
                        // The amount is tariff 1 times stock, rounded to 2 decimals; each running
                        // total is also rounded to 2 decimals after every addition.
                        lnImportetotal=MdShared.Redondea(gestorART.leeTarifa(lcCodigo,lnpresen,1)*ldStock, 2);
                        pdTOTCargas=MdShared.Redondea(pdTOTCargas+ldcargado,2);
                        pdTOTVentas=MdShared.Redondea(pdTOTVentas+ldVenta,2);
                        pdTOTStock=MdShared.Redondea(pdTOTStock+ldStock,2);
                        pdTOTImporte=MdShared.Redondea(pdTOTImporte+lnImportetotal,2);
                        piTOTArt++;
                        rellenaDatos(lcCodigo,lnpresen, lcDescripcion, ldcargado, ldVenta, ldStock, lnImportetotal,llCabe);
                        // Clearing the flag after the first printed article makes the header
                        // appear once. When no article is printed there is no header, only the
                        // totals rows.
                        llCabe=false;
                    }//de llaplicar
                } while (curr.moveToNext());
            }
            curr.close();
            // piInd is incremented before every row, so numbering continues from wherever the
            // index stood. A blank row goes before the totals.
            piInd++;
            gestorIMP.GrabaTmp("N",piInd,"", "","","","","","","","","","",0);
            String cTexto="Articulos "+piTOTArt+" TOTALES: "+pdTOTCargas +" "+pdTOTVentas+" "+pdTOTStock+" "+pdTOTImporte;
            // The combined totals text is cut to 60 characters; the separate fields passed next
            // keep the full values.
            if (cTexto.length()>60) cTexto=cTexto.substring(0,60);
            piInd++;
            gestorIMP.GrabaTmp("N",piInd,"",cTexto,"Articulos "+piTOTArt+" TOTALES: ",String.valueOf(pdTOTCargas),String.valueOf(pdTOTVentas),String.valueOf(pdTOTStock),String.valueOf(pdTOTImporte),"","","","",0);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ss" , Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Writes one listing row per article, preceded by the title and the column headings when
     * pllCabe is true.
     */
    private void rellenaDatos(String pcCodigo, int pnPresen, String pcDescri, float pnCarga, float pnVenta, float pnStock,float pnImpor, boolean pllCabe ) {
        String lcLinea= "",lcCampo1,lcCampo2;
        if (pllCabe) {
            //titulo
            lcCampo2=MdShared.Repite("=",18)+"(LISTADO DE EXISTENCIAS)"+MdShared.Repite("=",18);
            piInd=piInd+1;
            gestorIMP.GrabaTmp("N",piInd,"", lcCampo2,"T","lISTADO DE EXISTENCIAS","","","","","","","",0);

            lcCampo1=MdShared.RPAD( "CODIGO ",7)+"DESCRIPCION"+MdShared.Repite(" ",8);
            lcCampo1=lcCampo1+"   CARGA   VENTA   STOCK  IMPORTE";
            if(lcCampo1.length()>60) lcCampo1=lcCampo1.substring(0,60);
            piInd=piInd+1;
            gestorIMP.GrabaTmp("N",piInd,"s", lcCampo1,MdShared.RPAD( "CODIGO ",7)+" "+"DESCRIPCION"+MdShared.Repite(" ",8),  "   CARGA","   VENTA","   STOCK","  IMPORTE","","","","",0);
        }
        //articulo
        String lcCampoX = pcCodigo.trim();
        // The code is kept to 6 characters, the description to 18 and each number to 8 characters
        // of its text form, cut rather than rounded, so 1234567.5 prints as "1234567.".
        String lcCampo0 = lcCampoX.length() > 6 ? lcCampoX.substring(0, 6) : lcCampoX;
        String lcCampo1A = MdShared.LPAD(lcCampo0, 6) + " ";
        lcCampoX = pcDescri.trim();
        lcCampo0 = lcCampoX.length() > 18 ? lcCampoX.substring(0, 18) : lcCampoX;
        String lcCampo2C = MdShared.RPAD(lcCampo0, 19);
        lcCampoX = String.valueOf(pnCarga).trim();
        lcCampo0 = lcCampoX.length() > 8 ? lcCampoX.substring(0, 8) : lcCampoX;
        String lcCampo3C = MdShared.LPAD(lcCampo0, 8);
        lcCampoX = String.valueOf(pnVenta).trim();
        lcCampo0 = lcCampoX.length() > 8 ? lcCampoX.substring(0, 8) : lcCampoX;
        String lcCampo4C = MdShared.LPAD(lcCampo0, 8);
        lcCampoX = String.valueOf(pnStock).trim();
        lcCampo0 = lcCampoX.length() > 8 ? lcCampoX.substring(0, 8) : lcCampoX;
        String lcCampo5C = MdShared.LPAD(lcCampo0, 8);
        lcCampoX = String.valueOf(pnImpor).trim();
        lcCampo0 = lcCampoX.length() > 8 ? lcCampoX.substring(0, 8) : lcCampoX;
        String lcCampo6C = MdShared.LPAD(lcCampo0, 8);
        lcLinea = lcCampo1A + lcCampo2C + lcCampo3C + lcCampo4C + lcCampo5C + lcCampo6C;
        // The joined line is cut to 60 characters; the numeric fields passed below keep the full
        // values.
        if (lcLinea.length() > 60) lcLinea = lcLinea.substring(0, 60);
        piInd = piInd + 1;
        gestorIMP.GrabaTmp("N", piInd, "", lcLinea, lcCampo1A + " " + lcCampo2C, String.valueOf(pnCarga), String.valueOf(pnVenta), String.valueOf(pnStock), String.valueOf(pnImpor), "", "", "", "", 0);
    }

    /**
     * Sums every TrasLin quantity for the code and presentation. On an error it shows a toast and
     * returns what was summed before it.
     */
    private float buscarCargado(String pcCodigo, int pnPresen)    {
        float lnSalida=0;
        String lcSql="";
        try {
            lcSql="SELECT fdTralCan FROM TrasLin WHERE ";
            lcSql=lcSql+" TrasLin.fcTralArti = ? AND TrasLin.fiTralPress = "+pnPresen;

            Cursor curr = db.rawQuery(lcSql, new String[]{String.valueOf(pcCodigo)});
            if (curr.moveToFirst()) {
                do {
                    lnSalida=lnSalida+curr.getFloat(0);
                } while (curr.moveToNext());
            }
            curr.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Burcarcargado()", Toast.LENGTH_SHORT).show();
        }
        return lnSalida;
    }
    /**
     * Only the first matching TmpW row is read, and only its fdWCanVen column; with no row the
     * result is 0.
     */
    private float buscarVenta(String pcCodigo, int pnPresen)    {
        float lnSalida=0;
        String lcSql="";
        lcSql="SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip," +
                " fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm " +
                "FROM TmpW WHERE fcWCod = ? AND fiWPrese = "+pnPresen;
        Cursor curr = db.rawQuery(lcSql, new String[]{String.valueOf(pcCodigo)});
        if (curr.moveToFirst()) {
            lnSalida=curr.getFloat(3);
        }
        curr.close();
        return lnSalida;
    }

    /**
     * Only the first matching Almacen row is read; with no row the result is 0.
     */
    private float stockActual(String pcCodigo, int pnPresen)    {
        float lnSalida=0;
        String lcSql="";
        lcSql="SELECT  fdAlmCan FROM Almacen WHERE fcAlmCod = ? AND fiAlmPres = "+pnPresen;
        Cursor curr = db.rawQuery(lcSql, new String[]{String.valueOf(pcCodigo)});

        if (curr.moveToFirst()) {
            lnSalida=curr.getFloat(0);
        }
        curr.close();
        return lnSalida;
    }
    private boolean CargaPIE1() {

        return true;
    }

    /**
     * Truncates toward zero to pnDecimales decimals: Trunca(2, 3.14159f) gives 3.14 and Trunca(2,
     * -2.719f) gives -2.71. A negative pnDecimales acts like 0. A product beyond the int range is
     * clamped to Integer.MAX_VALUE or MIN_VALUE before dividing.
     */
    public float Trunca(int pnDecimales, float pnValor) {
        float lnSalida;
        if (pnDecimales == 0) {
            lnSalida = (int) pnValor;
        } else {
            int lnFactor = 1;
            for (int lnP = 0; lnP < pnDecimales; lnP++) {
                lnFactor *= 10;
            }
            float lnDivisor = lnFactor;
            lnSalida = (int) (pnValor * lnDivisor) / lnDivisor;
        }
        return lnSalida;
    }

    /**
     * Drops the fraction toward zero, so -2.7 gives -2; values beyond the int range clamp to its
     * limits.
     */
    public float TruncaENT(float pnValor) {
        return (int) pnValor;
    }


}
