package quaritix.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

/**
 * This dialog works on one article of an order. LeeCondiciones reads oPedidosCab, oCliente,
 * oArticulo, oGeneral, db, pcCodArt and piPress, and if one needed is null it ends in the catch.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

    public int piPress;
    public String pcCodArt;

    public Cliente oCliente;
    public General oGeneral;
    public PedidosCab oPedidosCab;
    public Articulo oArticulo;

    /**
     * These fields hold the result of LeeCondiciones: the applied key, the type, the fiCondiSTip
     * value, the value and the fixed-width text. An empty key means no condition applies.
     */
    private String pcCECla="";
    private int piCETip; //tipo condicion
    private int piCEApl;
    private float pdCEVal; //valor condicion
    private String pcCoeDes="";

    public boolean plYabtnTrz=false;

    public SQLiteDatabase db;

    public interface onSubmitListener {
        void setOnSubmitListener(String pcCodArt, PedidosLin oPedidosLin, boolean plModi, boolean plExtra);
    }

    /**
     * This picks one condition for the article in two rounds. First the best header assigned to
     * the order, then its best line valid on the order date, then that line's value from
     * CondiSLin.
     */
    private void LeeCondiciones(){

        String pcFacCli=oPedidosCab.getCliente();
        int piFacDE=oPedidosCab.getDE();
        int piFacZon=oCliente.getZona();
        int piFacCan=oPedidosCab.getCanal();
        int piFacEsta=oPedidosCab.getEstab();
        int piFacRutRepa=oPedidosCab.getRutRepa();
        int piFacRutMov=oPedidosCab.getRutMov();
        int piFacAge=oPedidosCab.getAge();
        int piFacAgencia=oPedidosCab.getAgencia();
        int piFacVen=oPedidosCab.getVen();
        String pcFacTipo=MdShared.LPAD(oPedidosCab.getFacTipologia(),3);
        int piFacFide=oPedidosCab.getFide();

        Reabre();

        // Fecha del pedido como entero AAAAMMDD
        String pcFacFecha=oPedidosCab.getFecha();
        // The order date is expected as dd?MM?yyyy with separators at positions 2 and 5, so
        // "dd/MM/yyyy" becomes the integer yyyyMMdd and compares in calendar order. A shorter
        // string throws and ends in the catch.
        String pcAno=pcFacFecha.substring(6,10);
        String pcMes=pcFacFecha.substring(3,5);
        String pcDia=pcFacFecha.substring(0,2);
        int piFacFecha=StringToInteger(pcAno+pcMes+pcDia);
        Cursor cursor;

        try {

            String pcConexpr,pcClau,pcConex="";
            boolean plCondi=false;
            // The value 999 is above any real rank, so the first accepted row always replaces it.
            int piPrio=999;
            int piMejo=0;
            int piNumCon=0;

            // There is one branch per assignment level, each matching the order's own value for
            // that level. Level 0 fits every order, and on level 1 a DE of 1000 stands for any DE.
            // Client and tipología are bound in the order of the two ? marks.
            pcConexpr="( CondiAsig.fiCondiNiv=1 AND CondiAsig.fcCondiCli = ? AND( CondiAsig.fiCondiDE =1000 OR CondiAsig.fiCondiDE ="+piFacDE+")           ) or ";
            pcConexpr+="( CondiAsig.fiCondiNiv=2 AND CondiAsig.fiCondiZon = "+piFacZon+"  ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=3 AND CondiAsig.fiCondiCan = "+piFacCan+"  ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=4 AND CondiAsig.fiCondiEstab ="+piFacEsta+"     ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=5 AND CondiAsig.fiCondiRutRep = "+piFacRutRepa+" ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=6 AND CondiAsig.fiCondiRutMov = "+piFacRutMov+"    ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=7 AND CondiAsig.fiCondiAge =  "+piFacAge+"    ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=8 AND CondiAsig.fiCondiAgencia =  "+piFacAgencia+"  ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=9 AND CondiAsig.fcCondiTipologia = ?) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=10 AND CondiAsig.fiCondiFide =  "+piFacFide+"    ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=11 AND CondiAsig.fiCondiVendedor =  "+piFacVen+"    ) OR ";
            pcConexpr+="( CondiAsig.fiCondiNiv=0 )";

            cursor = db.rawQuery("SELECT * FROM CondiAsig WHERE "+pcConexpr, new String[]{pcFacCli, pcFacTipo});

            if (cursor.moveToFirst()) {

                do  {

                    // This is the exclusion key: "C", 15 spaces, zero-filled slots, then columns 3
                    // to 14 at fixed widths. The widths must equal those of the keys stored in
                    // CondiExc, or no exclusion ever matches.
                    pcClau="C";
                    pcClau+="               ";

                    pcClau+=String.format(Locale.getDefault(),"%04d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);
                    pcClau+=String.format(Locale.getDefault(),"%04d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);
                    pcClau+=String.format(Locale.getDefault(),"%03d",0);

                    pcClau+=MdShared.LPAD(cursor.getString(3),10);
                    pcClau+=String.format(Locale.getDefault(),"%04d",cursor.getInt(4));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(5));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(6));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(7));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(8));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(9));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(10));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(11));
                    pcClau+=MdShared.LPAD(cursor.getString(12),3);
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(13));
                    pcClau+=String.format(Locale.getDefault(),"%03d",cursor.getInt(14));


                    // The assignment counts only when the exclusion lookup for this header, key,
                    // client padded to 15 and DE returns 0.
                    if (ExecuteScalar("SELECT fcCondiExcClave FROM CondiExc"+
                            " WHERE CondiExc.fiCondiExcNum ="+ String.format(Locale.getDefault(),"%04d",cursor.getInt(0))+
                            " AND CondiExc.fcCondiExcClave ='"+pcClau+"' AND CondiExc.fcCondiExcCodigo = '"+MdShared.LPAD(pcFacCli,15)+"' AND CondiExc.fiCondiExcDE ="+ String.format(Locale.getDefault(),"%d",piFacDE)
                    )==0) {
                        // Column 2 ranks the assignment, and a lower value wins. A 0 is ranked as
                        // 99, so it loses to any set priority. Ties keep the first row read,
                        // because the comparison is strict.
                        piMejo=cursor.getInt(2);
                        if (piMejo==0) {
                            piMejo=99;
                        }
                        if (piMejo< piPrio) {
                            piPrio=piMejo;
                            piNumCon=cursor.getInt(0);
                        }
                    }

                }while (cursor.moveToNext());

            }
            cursor.close();

            // Si he encontrado cab condicion, leo las lineas
            if (piNumCon!=0) {

                //Detalle de la condicion
                int piFacDiv=oArticulo.getDiv();
                int piFacFam=oArticulo.getfam();
                int piFacSub=oArticulo.getSubf();
                int piFacGru=oArticulo.getGru();
                int piFacMar=oArticulo.getMar();
                int piFacFab=oArticulo.getFab();
                int piFacSecc=oArticulo.getSecc();

                // These are the lines of the chosen header, matched by article hierarchy. Level 1
                // is the exact article, padded to 15 and bound, with presentation 1000 as a
                // wildcard. Level 0 fits every article.
                cursor = db.rawQuery("SELECT * FROM CondiLin WHERE CondiLin.fiCondiLNum ="+ String.format(Locale.getDefault(),"%5d",piNumCon)+" AND ("+
                                "( CondiLin.fiCondiLNiv=1 AND CondiLin.fcCondiLArt = ? AND (CondiLin.fiCondiLPrese =1000 OR CondiLin.fiCondiLPrese ="+String.format(Locale.getDefault(),"%03d",piPress)+")      ) OR "+
                                "( CondiLin.fiCondiLNiv=2 AND CondiLin.fiCondiLDiv ="+String.format(Locale.getDefault(),"%03d",piFacDiv)+"  ) OR "+
                                "( CondiLin.fiCondiLNiv=3 AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d",piFacFam)+" AND CondiLin.fiCondiLSub =" +String.format(Locale.getDefault(),"%03d",piFacSub)+"  ) OR "+
                                "( CondiLin.fiCondiLNiv=4 AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d",piFacFam)+" ) OR "+
                                "( CondiLin.fiCondiLNiv=5 AND CondiLin.fiCondiLGru = "+String.format(Locale.getDefault(),"%03d",piFacGru)+"     ) OR "+
                                "( CondiLin.fiCondiLNiv=6 AND CondiLin.fiCondiLSecc =" +String.format(Locale.getDefault(),"%03d",piFacSecc)+"   ) OR "+
                                "( CondiLin.fiCondiLNiv=7 AND CondiLin.fiCondiLFab =  "+String.format(Locale.getDefault(),"%03d",piFacFab)+"     ) OR "+
                                "( CondiLin.fiCondiLNiv=8 AND CondiLin.fiCondiLMar =  "+String.format(Locale.getDefault(),"%03d",piFacMar)+"    ) OR "+
                                "CondiLin.fiCondiLNiv=0 )", new String[]{MdShared.LPAD(pcCodArt,15)});

                plCondi=false;
                pcConex="";
                int piNivel;
                int piTip=0;
                // The rank race restarts for the lines.
                piPrio=999;
                piNivel=0;

                if (cursor.moveToFirst()) {
                    do {
                        plCondi=false;

                        // There are twelve validity periods, with starts in columns 12-23, ends in
                        // 24-35 and types in 36-47, all bounds inclusive. When several periods
                        // hold on the order date, the last one checked sets piTip and piNivel.
                        if (StringToInteger(cursor.getString(12))<=piFacFecha && StringToInteger(cursor.getString(24))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(36));
                            piNivel=1;
                        }

                        if (StringToInteger(cursor.getString(13))<=piFacFecha && StringToInteger(cursor.getString(25))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(37));
                            piNivel=2;
                        }

                        if (StringToInteger(cursor.getString(14))<=piFacFecha && StringToInteger(cursor.getString(26))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(38));
                            piNivel=3;
                        }

                        if (StringToInteger(cursor.getString(15))<=piFacFecha && StringToInteger(cursor.getString(27))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(39));
                            piNivel=4;
                        }

                        if (StringToInteger(cursor.getString(16))<=piFacFecha && StringToInteger(cursor.getString(28))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(40));
                            piNivel=5;
                        }
                        if (StringToInteger(cursor.getString(17))<=piFacFecha && StringToInteger(cursor.getString(29))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(41));
                            piNivel=6;
                        }
                        if (StringToInteger(cursor.getString(18))<=piFacFecha && StringToInteger(cursor.getString(30))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(42));
                            piNivel=7;
                        }
                        if (StringToInteger(cursor.getString(19))<=piFacFecha && StringToInteger(cursor.getString(31))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(43));
                            piNivel=8;
                        }
                        if (StringToInteger(cursor.getString(20))<=piFacFecha && StringToInteger(cursor.getString(32))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(44));
                            piNivel=9;
                        }
                        if (StringToInteger(cursor.getString(21))<=piFacFecha && StringToInteger(cursor.getString(33))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(45));
                            piNivel=10;
                        }
                        if (StringToInteger(cursor.getString(22))<=piFacFecha && StringToInteger(cursor.getString(34))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(46));
                            piNivel=11;
                        }
                        if (StringToInteger(cursor.getString(23))<=piFacFecha && StringToInteger(cursor.getString(35))>=piFacFecha) {
                            plCondi=true;
                            piTip=StringToInteger(cursor.getString(47));
                            piNivel=12;
                        }


                        if (plCondi) {

                            // Column 1 ranks the line the way column 2 ranked the header. The same
                            // value is compared as fiCondiLNiv in the check below.
                            piMejo =cursor.getInt(1);
                            if (piMejo==0) {
                                piMejo=99;
                            }

                            if (piMejo < piPrio) { //SI ESTA CONDICION ES MEJOR PRIORIDAD, LA DEJO EN PCCONEX
                                piPrio=piMejo;
                                piCETip=piTip;

                                // This layout is read back by substring below: fcCondiLArt [0,15),
                                // Prese [15,19), Div [19,22), Fam [22,26), Sub [26,29), Gru
                                // [29,32), Secc [32,35), Fab [35,38), Mar [38,41), period [41,43).
                                // The column order here differs from the index order, so
                                // reordering shifts every substring. It assumes column 2 holds
                                // exactly 15 characters.
                                pcConex=cursor.getString(2);

                                pcConex+=String.format(Locale.getDefault(),"%04d",cursor.getInt(3));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(7));
                                pcConex+=String.format(Locale.getDefault(),"%04d",cursor.getInt(5));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(6));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(4));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(8));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(9));
                                pcConex+=String.format(Locale.getDefault(),"%03d",cursor.getInt(10));
                                pcConex+=String.format(Locale.getDefault(),"%02d",piNivel);
                            }

                        }

                    }while (cursor.moveToNext());

                }
                cursor.close();

                if (!pcConex.trim().equals("")) {

                    // This undoes the 99 ranking, so a line ranked 0 is looked up as level 0.
                    if (piPrio==99) {
                        piPrio=0;
                    }

                    // The line applies only if it still exists at this level and no article
                    // exclusion matches. That exclusion key is "A", then the layout without its
                    // two period digits, then 44 spaces, matched with the article padded to 15 and
                    // the presentation.
                    if (ExecuteScalar("SELECT * FROM CondiLin WHERE CondiLin.fiCondiLNum = "
                            +String.format(Locale.getDefault(),"%6d" ,piNumCon)+" AND CondiLin.fiCondiLNiv = "+String.format(Locale.getDefault(),"%01d" ,piPrio)
                            +" AND CondiLin.fcCondiLArt = '"+ pcConex.substring(0,15)+ "' AND CondiLin.fiCondiLPrese = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(15,19)))
                            +" AND CondiLin.fiCondiLDiv = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(19,22)))
                            +" AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d" ,StringToInteger(pcConex.substring(22,26)))
                            +" AND CondiLin.fiCondiLSub = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(26,29)))
                            +" AND CondiLin.fiCondiLGru = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(29,32)))
                            +" AND CondiLin.fiCondiLSecc = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(32,35)))
                            +" AND CondiLin.fiCondiLFab = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(35,38)))
                            +" AND CondiLin.fiCondiLMar = "+String.format(Locale.getDefault(),"%03d" ,StringToInteger(pcConex.substring(38,41)))
                            )>0
                            && ExecuteScalar("SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fcCondiExcClave = "+
                                "'A"+pcConex.substring(0,pcConex.length()-2)+"                                            "+"' AND CondiExc.fcCondiExcCodigo = '"+ MdShared.LPAD(pcCodArt,15)+"' AND CondiExc.fiCondiExcDE ="
                                +String.format(Locale.getDefault(),"%03d" ,piPress)+" AND CondiExc.fiCondiExcNum = "+
                                String.format(Locale.getDefault(),"%05d" , piNumCon)
                        )==0) {
                        pcConexpr="CondiSLin.fiCondiSNum = "+ String.format(Locale.getDefault(),"%05d",piNumCon)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSNiv = "+ String.format(Locale.getDefault(),"%01d",piPrio)+ " AND ";
                        pcConexpr+="CondiSLin.fcCondiSArt = '"+pcConex.substring(0,15)+ "' AND ";
                        pcConexpr+="CondiSLin.fiCondiSPrese = "+pcConex.substring(15,19)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSGru = "+pcConex.substring(29,32)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSFam = "+pcConex.substring(22,26)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSSub = "+pcConex.substring(26,29)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSDiv = "+pcConex.substring(19,22)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSSecc = "+pcConex.substring(32,35)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSFab = "+pcConex.substring(35,38)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSMar = "+pcConex.substring(38,41)+ " AND ";
                        pcConexpr+="CondiSLin.fiCondiSPer = "+pcConex.substring(41,43);

                        cursor = db.rawQuery("SELECT fdCondiSVal,fiCondiSTip FROM CondiSLin WHERE "+ pcConexpr , null  );

                        // When several rows match, the last one sets the value. The key is the
                        // 43-character layout, plus 2 rank digits, plus 5 header digits, for 50
                        // characters in all.
                        if (cursor.moveToFirst()) {
                            do  {

                                pcCECla=pcConex;
                                pcCECla+=String.format(Locale.getDefault(),"%02d",piPrio);
                                pcCECla+=String.format(Locale.getDefault(),"%05d",piNumCon);

                                pdCEVal=cursor.getFloat(0);
                                piCEApl=cursor.getInt(1);

                            }while (cursor.moveToNext());

                        }
                        cursor.close();
                    }


                    //TEXTO CONDICIONES
                    pcCoeDes=MdShared.RPAD("TABLA("+String.format(Locale.getDefault(),"%06d",piNumCon)+")",30);
                    pcCoeDes+=MdShared.RPAD("",30);
                    switch (piCETip) {
                        case 1: //Descuento PVP
                            // A negative value is shown with its sign flipped under the Quebranto
                            // label. Percentages use 2 decimals, while amounts use the price
                            // decimals from oGeneral.
                            if (pdCEVal>=0) {
                                pcCoeDes+= MdShared.RPAD("Descuento en PVP",40);
                                pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(pdCEVal,2).trim()+"%",40);
                                pcCoeDes+= MdShared.RPAD("",40);
                            } else {
                                pcCoeDes+= MdShared.RPAD("Quebranto en PVP",40);
                                pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(0-pdCEVal,2).trim()+"%",40);
                                pcCoeDes+= MdShared.RPAD("",40);
                            }
                            break;
                        case 2: //Importe descuento
                            if (pdCEVal>=0) {
                                pcCoeDes+= MdShared.RPAD("Importe Descuento",40);
                                pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim(),40);
                                pcCoeDes+= MdShared.RPAD("",40);
                            } else {
                                pcCoeDes+= MdShared.RPAD("Importe Quebranto",40);
                                pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(0-pdCEVal,oGeneral.getDeciPre()).trim(),40);
                                pcCoeDes+= MdShared.RPAD("",40);
                            }
                            break;
                        case 3: //PVP
                            pcCoeDes+= MdShared.RPAD("PVP",40);
                            pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim(),40);
                            pcCoeDes+= MdShared.RPAD("",40);
                            break;
                        case 4: //Tarifa
                            pcCoeDes+= MdShared.RPAD("Tarifa",40);
                            pcCoeDes+= MdShared.RPAD(MdShared.fFormataVer(pdCEVal,2).trim(),40);
                            pcCoeDes+= MdShared.RPAD("",40);
                            break;
                    }
                }
            }

            // An article whose SiCE is not "1" never keeps a condition, whatever was found.
            if (!oArticulo.getSiCE().trim().equals("1")) {
                pcCECla="";
            }

            // With no key, type, value and application are cleared, so callers see no condition.
            if (pcCECla.trim().equals("")) {
                piCETip=0;
                pdCEVal=0;
                piCEApl=0;
            }

            return;

        } catch (Exception e) {
            // Any failure, such as a bad date, a null bean or a database error, resets plYabtnTrz
            // and shows the message. The condition fields keep whatever was set before the
            // failure.
            plYabtnTrz=false;
            AvisoYN("ERROR (LeeCondiones)" , e.getMessage(),getActivity());
            return;
        }

    }

}
