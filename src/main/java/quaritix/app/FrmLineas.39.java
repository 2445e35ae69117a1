package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorTmpNew;
import quaritix.bbdd.GestorTmpSel;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.TmpSelAs;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    /**
     * These are static, so this order key is shared by every instance of the fragment and outlives
     * any one instance.
     */
    private static String pcShEmisor,pcShPedido,pcShSerie;
    private static float pdShNumero;
    private static int piShCentro,piShEjer;

    private SQLiteDatabase db;
    private GestorPedLIN gestorPEDLIN;
    private GestorTmpNew gestorTmpNew;
    private GestorTmpSel gestorTmpSel;
    private Cliente oCliente;
    private General oGeneral;
    private TmpSelAs oTmpSelAs;

    private String pcPolCla,pcClaTramo,pcProvNota;
    private int piPolTip,piSigTramo,piOkTramo,piNumArtOkTramo;
    private float pdTOTALREGA,pdTOTALBases,pdPieLogi,pdPieGesFac;
    private int piPieLogTiva,piPieGesTiva;



    //PREX
    private void fxPxE(){
        BaseTOTAL();
        BaseTOTALT();

        // The footer amounts are cleared before the condition, so they are zero even when no tier
        // is applied.
        pdPieLogi=0;
        piPieLogTiva=0;
        pdPieGesFac=0;
        piPieGesTiva=0;
        pdTOTALBases=0;
        // The snapshot is taken after BaseTOTAL and BaseTOTALT, so it sees the totals they
        // compute.
        float ldTOTALREGA=pdTOTALREGA;
        // There are four conditions, all required: the Plus flag at position 8 is "1", pcProvNota
        // is blank, the client flag at position 22 is "1", and the total is positive. These
        // substring calls are outside the try, so Plus must have at least 8 characters and CliSW
        // at least 22.
        if (oGeneral.getPlus().substring(7, 8).trim().equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(21, 22).trim().equals("1") && ldTOTALREGA>0) {

                piPolTip = 0;
                pcPolCla = "";
                // This runs before LeeCondicionesPREX and before any Graba call in this pass.
                gestorTmpSel.Acerado();
                //Leemos las condiciones:
                LeeCondicionesPREX();
                // Only policy type 12 with a non-blank key moves on to the tier table.
                if (pcPolCla.trim().equals("") || piPolTip != 12) {
                } else {
                    try {
                        //tramos
                        String ss = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '" + pcPolCla.substring(0, 85) + "'";
                        Cursor cur = db.rawQuery(ss, null);

                        // pi_c keeps counting across every row of the cursor, so the numbers
                        // passed to Graba run on without restarting. pi_t and nTempArticulos hold
                        // the values from the last row that reached a tier.
                        int pi_c = 0,pi_t=0,nTempArticulos=0;

                        if (cur.moveToFirst()) {
                            do {
                                // Tiers are cumulative. Columns 2 to 6 are the thresholds for
                                // tiers 1 to 5, and a tier applies only if it and every lower
                                // threshold are nonzero and reached by the total. For example,
                                // with thresholds 100, 200, 0 and a total of 250, tier 2 applies.
                                // A row whose first threshold is zero or not reached adds nothing.
                                if (cur.getFloat(2) != 0 && ldTOTALREGA >= cur.getFloat(2)) {
                                    if (cur.getFloat(3) != 0 && ldTOTALREGA >= cur.getFloat(3)) {
                                        if (cur.getFloat(4) != 0 && ldTOTALREGA >= cur.getFloat(4)) {
                                            if (cur.getFloat(5) != 0 && ldTOTALREGA >= cur.getFloat(5)) {
                                                if (cur.getFloat(6) != 0 && ldTOTALREGA >= cur.getFloat(6)) {
                                                    pi_t = 5;
                                                    // Each tier has four article slots at fixed offsets.
                                                    // For tier n, the codes are at columns 4n+3 to 4n+6,
                                                    // the presentations are 20 columns further on, the
                                                    // quantities 40 columns further on, and the article
                                                    // count is at column 66+n. For tier 3 that means
                                                    // codes 15–18, presentations 35–38, quantities 55–58
                                                    // and count 69. A slot is saved only if its code is
                                                    // not blank and its quantity is nonzero.
                                                    nTempArticulos = cur.getInt(71);
                                                    if (!cur.getString(23).trim().equals("") && cur.getFloat(63) != 0) {
                                                        pi_c = pi_c + 1;
                                                        gestorTmpSel.Graba(pi_c, cur.getString(23), cur.getInt(43), cur.getFloat(63));
                                                    }
                                                    if (!cur.getString(24).trim().equals("") && cur.getFloat(64) != 0) {
                                                        pi_c = pi_c + 1;
                                                        gestorTmpSel.Graba(pi_c, cur.getString(24), cur.getInt(44), cur.getFloat(64));
                                                    }
                                                    if (!cur.getString(25).trim().equals("") && cur.getFloat(65) != 0) {
                                                        pi_c = pi_c + 1;
                                                        gestorTmpSel.Graba(pi_c, cur.getString(25), cur.getInt(45), cur.getFloat(65));
                                                    }
                                                    if (!cur.getString(26).trim().equals("") && cur.getFloat(66) != 0) {
                                                        pi_c = pi_c + 1;
                                                        gestorTmpSel.Graba(pi_c, cur.getString(26), cur.getInt(46), cur.getFloat(66));
                                                    }
                                                } else {
                                                    pi_t = 4;
                                                    nTempArticulos = cur.getInt(70);
                                                    if (!cur.getString(19).trim().equals("") && cur.getFloat(59) != 0) {
                                                        pi_c = pi_c + 1;
                                                        gestorTmpSel.Graba(pi_c, cur.getString(19), cur.getInt(39), cur.getFloat(59));
                                                    }
                                                    if (!cur.getString(20).trim().equals("") && cur.getFloat(60) != 0) {
                                                        pi_c = pi_c + 1;
                                                        gestorTmpSel.Graba(pi_c, cur.getString(20), cur.getInt(40), cur.getFloat(60));
                                                    }
                                                    if (!cur.getString(21).trim().equals("") && cur.getFloat(61) != 0) {
                                                        pi_c = pi_c + 1;
                                                        gestorTmpSel.Graba(pi_c, cur.getString(21), cur.getInt(41), cur.getFloat(61));
                                                    }
                                                    if (!cur.getString(22).trim().equals("") && cur.getFloat(62) != 0) {
                                                        pi_c = pi_c + 1;
                                                        gestorTmpSel.Graba(pi_c, cur.getString(22), cur.getInt(42), cur.getFloat(62));
                                                    }
                                                }
                                            } else {
                                                pi_t = 3;
                                                nTempArticulos = cur.getInt(69);
                                                if (!cur.getString(15).trim().equals("") && cur.getFloat(55) != 0) {
                                                    pi_c = pi_c + 1;
                                                    gestorTmpSel.Graba(pi_c, cur.getString(15), cur.getInt(35), cur.getFloat(55));
                                                }
                                                if (!cur.getString(16).trim().equals("") && cur.getFloat(56) != 0) {
                                                    pi_c = pi_c + 1;
                                                    gestorTmpSel.Graba(pi_c, cur.getString(16), cur.getInt(36), cur.getFloat(56));
                                                }
                                                if (!cur.getString(17).trim().equals("") && cur.getFloat(57) != 0) {
                                                    pi_c = pi_c + 1;
                                                    gestorTmpSel.Graba(pi_c, cur.getString(17), cur.getInt(37), cur.getFloat(57));
                                                }
                                                if (!cur.getString(18).trim().equals("") && cur.getFloat(58) != 0) {
                                                    pi_c = pi_c + 1;
                                                    gestorTmpSel.Graba(pi_c, cur.getString(18), cur.getInt(38), cur.getFloat(58));
                                                }
                                            }
                                        } else {
                                            pi_t = 2;
                                            nTempArticulos = cur.getInt(68);
                                            if (!cur.getString(11).trim().equals("") && cur.getFloat(51) != 0) {
                                                pi_c = pi_c + 1;
                                                gestorTmpSel.Graba(pi_c, cur.getString(11), cur.getInt(31), cur.getFloat(51));
                                            }
                                            if (!cur.getString(12).trim().equals("") && cur.getFloat(52) != 0) {
                                                pi_c = pi_c + 1;
                                                gestorTmpSel.Graba(pi_c, cur.getString(12), cur.getInt(32), cur.getFloat(52));
                                            }
                                            if (!cur.getString(13).trim().equals("") && cur.getFloat(53) != 0) {
                                                pi_c = pi_c + 1;
                                                gestorTmpSel.Graba(pi_c, cur.getString(13), cur.getInt(33), cur.getFloat(53));
                                            }
                                            if (!cur.getString(14).trim().equals("") && cur.getFloat(54) != 0) {
                                                pi_c = pi_c + 1;
                                                gestorTmpSel.Graba(pi_c, cur.getString(14), cur.getInt(34), cur.getFloat(54));
                                            }
                                        }
                                    } else {
                                        pi_t = 1;
                                        nTempArticulos = cur.getInt(67);
                                        if (!cur.getString(7).trim().equals("") && cur.getFloat(47) != 0) {
                                            pi_c = pi_c + 1;
                                            gestorTmpSel.Graba(pi_c, cur.getString(7), cur.getInt(27), cur.getFloat(47));
                                        }
                                        if (!cur.getString(8).trim().equals("") && cur.getFloat(48) != 0) {
                                            pi_c = pi_c + 1;
                                            gestorTmpSel.Graba(pi_c, cur.getString(8), cur.getInt(28), cur.getFloat(48));
                                        }
                                        if (!cur.getString(9).trim().equals("") && cur.getFloat(49) != 0) {
                                            pi_c = pi_c + 1;
                                            gestorTmpSel.Graba(pi_c, cur.getString(9), cur.getInt(29), cur.getFloat(49));
                                        }
                                        if (!cur.getString(10).trim().equals("") && cur.getFloat(50) != 0) {
                                            pi_c = pi_c + 1;
                                            gestorTmpSel.Graba(pi_c, cur.getString(10), cur.getInt(30), cur.getFloat(50));
                                        }
                                    }
                                }
                            } while (cur.moveToNext());
                        }else{//No ha llegado a ninguna con lo que los contadores serán 0
                            pi_c=0;
                            pi_t=0;
                            nTempArticulos=0;
                        }
                        cur.close();
                        // This stores the query text, not the key, so the tier query can be run
                        // again later.
                        pcClaTramo=ss;

                        // If no slot was saved, nothing is applied and the next tier is reset to
                        // 1, even when a threshold was reached.
                        if(pi_c==0) {
                            piSigTramo=1;
                            piNumArtOkTramo=0;
                            piOkTramo=0;
                        }else{
                            piOkTramo=pi_t;
                            piNumArtOkTramo=nTempArticulos;
                            // NexTramo re-runs this same query and reads only its first row.
                            piSigTramo=NexTramo(ss,ldTOTALREGA,pi_t);
                            NuevaPrEX();
                        }
                    } catch (Exception e) {
                    }
                }
        }
    }
    //devolver tramo siguiente
    private int NexTramo(String ss,float ldTOTALREGA, int pi_t) {
        int pi_r=0;
        try {
            Cursor cur=db.rawQuery(ss, null);

            if (cur.moveToFirst())
            {
                if (pi_t==1 && cur.getFloat(3)!=0)
                        {pi_r=2;}

                if(pi_t==2)
                {
                    if(cur.getFloat(4)!=0)
                        {pi_r=3;}
                }
                if(pi_t==3)
                    {if(cur.getFloat(5)!=0)
                    {pi_r=4;}
                    }
                if (pi_t==4)
                {
                    if(cur.getFloat(6)!=0)
                    {pi_r=5;}
                }

            }
        }catch (Exception e){
        }
        return pi_r;
    }

    private void NuevaPrEX(){
        String pcCod="";
        int pnPres=0;
        float pdCan=0;
        int pi_c=0,pi_n=0,pi_t=0;
        if(gestorTmpNew.lee12(12)==0) {
            do {
                // The last line and its sub-line count are read again on every pass, so each new
                // sub-line is numbered after whatever the previous pass wrote.
                pi_n = gestorPEDLIN.LineaLAST(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                pi_t = gestorPEDLIN.NumSubLineas(pi_n, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
                pi_t = pi_t + 1;
                pi_c = pi_c + 1;
                boolean bLogico = false;
                try {
                    oTmpSelAs = gestorTmpSel.lee(pi_c);
                    if (oTmpSelAs != null) {
                        pcCod = oTmpSelAs.getCod();
                        pnPres = oTmpSelAs.getPres();
                        pdCan = oTmpSelAs.getCan();
                        bLogico = true;
                    } else {
                        bLogico = false;
                    }
                } catch (Exception e) {
                    bLogico = false;
                }

                if (bLogico == true) {
                        LineaPREX(pi_n, pi_t, pcCod, pnPres, pdCan);
                }
            }
            while (pi_c < piNumArtOkTramo);

    }else{
            // This branch takes its articles from TmpNewArt rows of type 12 'P' instead of TmpSel.
            // It reads the code from column 5, the presentation from column 6 and the quantity
            // from column 9.
            String ss="SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12 " +
                      " AND TmpNewArt.fcTmpTip = 'P'";

            Cursor cur=db.rawQuery(ss, null);

            if (cur.moveToFirst())
            {
                do{
                    pi_n= gestorPEDLIN.LineaLAST(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);
                    LineaPREX(pi_n,gestorPEDLIN.NumSubLineas(pi_n,pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero)+1,cur.getString(5), cur.getInt(6),cur.getFloat(9));

                }while (cur.moveToNext());
            }
            cur.close();
        }

    }


}
