package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorRenta;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TabRenta;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener,
        WSComprobarExiPed.AsyncResponse
{
    /**
     * These static fields form the key of the order being edited and are shared by every instance
     * of the fragment. Both line queries filter PedidosLin by all six of them.
     */
    private static String pcShSerie;
    private static String pcShPedido;
    private static int piShEjer;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private String pcShLicencia;
    private PedidosCab oPedidosCab;
    private GestorArt gestorART;
    private GestorRenta gestorRENTA;
    private General oGeneral;
    private SQLiteDatabase db;
    /**
     * RentaUnoUno sets these to the article and its three-digit presentation (7 becomes "007") of
     * the first article that fails its own check. It does not clear them when an article passes.
     */
    private String pcQuin;
    private String pcHoja;

    private TabRenta oTabRenta;

    /**
     * Computes the profitability of the eligible lines of the current order and compares it with
     * the minimum. Returns 0 for no warning, or 1 or 2 as chosen by the character at index 33 of
     * getVarios(). Any exception also returns 0.
     */
    public int CalculaRenta()
    {
        String lcSqlVisual;
        int liRet=0;
        float ldRenta;
        float ldMinRenta;
        String lcArt="",lcCoe="",lcOfe="",lcOfeCla="",lcPre="",lcPreCla="",lcCoeCla="";
		String lcClaveLP="",lcClaveAP="";
        float ldNeto,ldCan,ldDtoLin,ldPreCom,ldImpLin;
        int liPre=0,liPro=0,liOfeTip=0,liSubLinea=0;
        boolean lbCHC=false;
        float ldDtoMenVta;
        float ldTotBru=0;
        float ldTotPFab=0;
        int liNumArtCalRen = 0;

        try {
            // The order number is printed with %f and any comma is turned into a dot, so locales
            // with a decimal comma still produce a valid SQL number. Order and series are bound as
            // arguments; the other key values are inlined.
            lcSqlVisual = "SELECT fcArticulo, fiPress, fdPrecio, fdCan, fdDto, fcPrE, fiProm, fcCoE, fcOfe, " +
                    "fiSubLinea, fcCoECla, fcOfeCla, fiOfeTip, fcPrECla, fcClaveLP, fcClaveAP FROM " +
                    "PedidosLin WHERE PedidosLin.fcPed = ? " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " " +
                    " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                    String.format(Locale.getDefault(),"%d",piShCentro) + " " +
                    " AND PedidosLin.fiTer = " + StringToInteger(pcShEmisor) +
                    "  AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " ORDER BY PedidosLin.fiLinea ";

            Cursor oCursor = db.rawQuery(lcSqlVisual, new String[]{pcShPedido, pcShSerie});
            if (oCursor.moveToFirst()) {
                do {
                    lcArt = oCursor.getString(0);
                    liPre = oCursor.getInt(1);
                    ldNeto = oCursor.getFloat(2);
                    ldCan = oCursor.getFloat(3);
                    ldDtoLin = oCursor.getFloat(4);
                    lcPre = oCursor.getString(5);
                    liPro = oCursor.getInt(6);
                    lcCoe = oCursor.getString(7);
                    lcOfe = oCursor.getString(8);
                    liSubLinea = oCursor.getInt(9);
                    lcCoeCla = oCursor.getString(10);
                    lcOfeCla = oCursor.getString(11);
                    liOfeTip = oCursor.getInt(12);
                    lcPreCla = oCursor.getString(13);
                    lcClaveLP = oCursor.getString(14);
                    lcClaveAP = oCursor.getString(15);

                    // The "CHC" licence uses its own eligibility rules. Every other licence uses
                    // the flag test in the else branch.
                    if (pcShLicencia.trim().equals("CHC"))
                    {
                        // Under CHC a line is excluded when the document type is "D" and the
                        // quantity is positive, or the type is "V" and the quantity is negative.
                        // The checks below can only exclude further lines.
                        lbCHC = !((oPedidosCab.getTipoDoc().trim().equals("D") && (ldCan > 0)) ||
                                (oPedidosCab.getTipoDoc().trim().equals("V") && (ldCan < 0)));

                        if ((liSubLinea == 0) && (liPro > 1)) {
                            lbCHC = false;
                        }
                        if ((liSubLinea == 0) && (lcCoe.trim().equals("1")) && (!lcCoeCla.trim().equals(""))) {
                            lbCHC = false;
                        }
                        if ((liSubLinea == 0) && (lcOfe.trim().equals("1"))) {
                            if ((!lcOfeCla.trim().equals(""))) {
                                if ((liOfeTip != 3) && (liOfeTip != 7)) {
                                    lbCHC = false;
                                }
                            }
                        }
                        // Because && binds tighter than ||, a non-blank fcClaveLP excludes the
                        // line whether or not it is a sub-line.
                        if ((liSubLinea > 0) && (!lcOfeCla.trim().equals("") || !lcPreCla.trim().equals("")) ||
								!lcClaveLP.trim().equals(""))
                        {
                            lbCHC = false;
                        }
						if (!lcClaveAP.trim().equals("")) {
							lbCHC = false;
						}
                    }
                    else
                    {
                        // Without CHC, a line counts only if fcCoE, fcOfe and fcPrE are not "1"
                        // and fiProm is not 2, 3 or 4.
                        lbCHC = !lcCoe.trim().equals("1") && !lcOfe.trim().equals("1") &&
                                !lcPre.trim().equals("1") && !(liPro == 2) && !(liPro == 3) && !(liPro == 4);
                    }

                    if (lbCHC) {
						ldPreCom = 0;
						liNumArtCalRen++;

						// Buscamos en "Artidat" para conocer el Precio Compra en función de que se haya elegido
						// Fra. Compra o Fab. a la hora de calcular renta....
						lcSqlVisual="SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM " +
								"ARTIDAT WHERE ARTIDAT.fcDATCod = ? " +
								"AND ARTIDAT.fiDATPres = "+
								String.format(Locale.getDefault(),"%03d",liPre);
						// The presentation is inlined as a three-digit literal, for example 5
						// becomes 005. The article code is bound.
						Cursor oCursor2 = db.rawQuery(lcSqlVisual, new String[]{lcArt});
						if (oCursor2.moveToFirst()){
							do {
								ldPreCom=oCursor2.getFloat(1);
								// The character at index 32 of getVarios() picks the cost column:
								// "1" uses fdDATPreP, "2" uses fdDATPreU, anything else uses
								// fdDATPreC. If several rows match, the last one wins. If none
								// match, the cost stays 0.
								if (oGeneral.getVarios().substring(32, 33).trim().equals("1"))
									ldPreCom=oCursor2.getFloat(2);
								if (oGeneral.getVarios().substring(32, 33).trim().equals("2"))
									ldPreCom=oCursor2.getFloat(0);
							} while(oCursor2.moveToNext());
						}else{
							ldPreCom=0;	
						}
						oCursor2.close();
						// Importe de la línea con sus descuentos
						ldImpLin=MdShared.Redondea((ldCan*ldNeto),(StringToInteger(oGeneral.getVarios().substring(30, 31))));
						if (ldDtoLin!=0)
							ldImpLin=ldImpLin-MdShared.Redondea(((ldDtoLin*ldImpLin)/100),
									( StringToInteger(oGeneral.getVarios().substring(30, 31))));
						if (oGeneral.getDtoMenVta().trim().equals("1")) {
							ldDtoMenVta=oPedidosCab.getDtoQto();
							// The order's DtoQto percentage is added to the line amount, not
							// subtracted.
							ldImpLin=ldImpLin+MdShared.Redondea(((ldDtoMenVta*ldImpLin)/100),
									( StringToInteger(oGeneral.getVarios().substring(30, 31))));
						}
						ldTotBru=ldTotBru+ldImpLin;
						// Cost is purchase price times quantity and is not rounded.
						ldTotPFab=ldTotPFab+(ldPreCom*ldCan);
					}
                } while(oCursor.moveToNext());
                oCursor.close();
            }

            // Renta Cabecera.
            if ((ldTotPFab == 0) && (ldTotBru == 0)) {
                ldRenta = 0.0f;
            }
            else {
                if (ldTotPFab==0)
                    ldRenta=100;
                else
                if (oGeneral.getcVar2().substring(29, 30).trim().equals("0")) {
                    if (ldTotPFab!=0)
                        ldRenta = MdShared.Redondea((((ldTotBru-ldTotPFab)*100)/ldTotPFab),2);
                    else
                        ldRenta=0;
                }
                else {
                    if (ldTotBru!=0)
                        ldRenta = MdShared.Redondea(((ldTotBru-ldTotPFab)*100)/ldTotBru,2);
                    else
                        ldRenta=0;
                }
            }
            // Negative rates are clamped to 0.
            if (ldRenta<0)
                ldRenta=0;

            // The general minimum is replaced by the table value for the gross total whenever a
            // profitability table exists.
            ldMinRenta = oGeneral.getRenta();
            // Si tiene Tabla Rentabilidad Mostrar ese valor...
            if (gestorRENTA.HayTabla()) {
                ldMinRenta=CalMaxRenta(ldTotBru);
            }

            // Si tiene Rentabilidad menor y liNumArtCalRen es distinto de 0...
            if ((ldRenta < ldMinRenta) && (liNumArtCalRen!=0)) {
                // Below the minimum, the decision passes to RentaPlus. It re-checks articles that
                // have their own profitability one by one, so its result, not this comparison,
                // decides.
                liRet = RentaPlus(ldMinRenta);

                if (liRet!=0) {
                    // Si hay que avisar sin posibilitar el parar
                    if (oGeneral.getVarios().substring(33, 34).trim().equals("1")) {
                        liRet = 1;
                    }
                    // Si hay que tirar el Pedido que no guarde la línea en marcha
                    if (oGeneral.getVarios().substring(33, 34).trim().equals("2")) {
                        liRet = 2;
                    }
                }
            }
        }catch (Exception ex){
            // Failures such as a getVarios() or getcVar2() string shorter than the indexes used
            // land here and return 0.
            liRet=0;
        }
        return liRet;
    }

    /**
     * RentaPlus checks lines whose article has a nonzero ArtRentabilidad individually through
     * RentaUnoUno and keeps them out of the totals. The remaining lines are totalled as in
     * CalculaRenta. The ldRenta2 argument only reaches RentaUnoUno, because it is overwritten
     * before the totals are compared.
     */
    private int RentaPlus(float ldRenta2) {
        float ldRenta;
        float ldCan;
        String lcSqlVisual;
        String lcArt,lcCoe,lcOfe,lcOfeCla,lcPre,lcPreCla,lcCoeCla;
		String lcClaveLP,lcClaveAP;
        float ldNeto,ldDtoLin;
        int liPre=0,liPro=0,liOfeTip=0,liSubLinea=0;
        boolean lbCHC=false;
        boolean lbRentaUnoUno=false;
        float ldDtoMenVta;
        float ldTotBru=0;
        float ldTotPFab=0;
        int liNumArtCalRen=0;
        float ldImpLin;
        float ldCosto=0;
        float ldPreCom=0;

        int liRet=0;
        try {
            lcSqlVisual = "SELECT fcArticulo, fiPress, fdPrecio, fdCan, fdDto, fcPrE, fiProm, fcCoE, fcOfe, " +
                    "fiSubLinea, fcCoECla, fcOfeCla, fiOfeTip, fcPrECla, fcClaveLP, fcClaveAP FROM " +
                    "PedidosLin WHERE PedidosLin.fcPed = ? " +
                    "AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " " +
                    " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " +
                    String.format(Locale.getDefault(),"%d",piShCentro) + " " +
                    " AND PedidosLin.fiTer = " + StringToInteger(pcShEmisor) +
                    "  AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " ORDER BY PedidosLin.fiLinea ";

            Cursor oCursor = db.rawQuery(lcSqlVisual, new String[]{pcShPedido, pcShSerie});
            if (oCursor.moveToFirst()) {
                do {
                    lcArt =            oCursor.getString(0);
                    liPre =            oCursor.getInt(1);
                    ldNeto =           oCursor.getFloat(2);
                    ldCan =            oCursor.getFloat(3);
                    ldDtoLin =         oCursor.getFloat(4);
                    lcPre =            oCursor.getString(5);
                    liPro =            oCursor.getInt(6);
                    lcCoe =            oCursor.getString(7);
                    lcOfe =            oCursor.getString(8);
                    liSubLinea =       oCursor.getInt(9);
                    lcCoeCla =         oCursor.getString(10);
                    lcOfeCla =         oCursor.getString(11);
                    liOfeTip =         oCursor.getInt(12);
                    lcPreCla =         oCursor.getString(13);
                    lcClaveLP =        oCursor.getString(14);
                    lcClaveAP =        oCursor.getString(15);

                    if (pcShLicencia.trim().equals("CHC")) {
                        lbCHC = !((oPedidosCab.getTipoDoc().trim().equals("D") && (ldCan > 0)) ||
                                (oPedidosCab.getTipoDoc().trim().equals("V") && (ldCan < 0)));
                        if ((liSubLinea == 0) && (liPro > 1)) {
                            lbCHC = false;
                        }
                        if ((liSubLinea == 0) && (lcCoe.trim().equals("1")) && (!lcCoeCla.trim().equals(""))) {
                            lbCHC = false;
                        }
                        if ((liSubLinea == 0) && (lcOfe.trim().equals("1"))) {
                            if ((!lcOfeCla.trim().equals(""))) {
                                if ((liOfeTip != 3) && (liOfeTip != 7)) {
                                    lbCHC = false;
                                }
                            }
                        }
                        if ((liSubLinea > 0) && (!lcOfeCla.trim().equals("") || !lcPreCla.trim().equals("")) ||
								!lcClaveLP.trim().equals(""))
                        {
                            lbCHC = false;
                        }
						if (!lcClaveAP.trim().equals("")) {
							lbCHC = false;
						}
                    }
                    else {
                        lbCHC = !lcCoe.trim().equals("1") && !lcOfe.trim().equals("1") &&
                                !lcPre.trim().equals("1") && !(liPro == 2) && !(liPro == 3) && !(liPro == 4);
                    }

                    if (lbCHC) {
						ldPreCom=0;
						liNumArtCalRen++;
						// Buscamos en "Artidat" para conocer el Precio Compra en función de que se haya elegido
						// Fra. Compra o Fab. a la hora de calcular renta....
						lcSqlVisual="SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM " +
								"ARTIDAT WHERE ARTIDAT.fcDATCod = ? " +
								"AND ARTIDAT.fiDATPres = "+
								String.format(Locale.getDefault(),"%03d",liPre);
						Cursor oCursor2 = db.rawQuery(lcSqlVisual, new String[]{lcArt});
						if (oCursor2.moveToFirst()){
							do {
								ldPreCom=oCursor2.getFloat(1);
								if (oGeneral.getVarios().substring(32, 33).trim().equals("1"))
									ldPreCom=oCursor2.getFloat(2);
								if (oGeneral.getVarios().substring(32, 33).trim().equals("2"))
									ldPreCom=oCursor2.getFloat(0);
							} while(oCursor2.moveToNext());
						}else
							ldPreCom=0;
						oCursor2.close();

						// Importe de la línea con sus descuentos
						ldImpLin=MdShared.Redondea((ldCan*ldNeto),(StringToInteger(oGeneral.getVarios().substring(30, 31))));
						if (ldDtoLin!=0)
							ldImpLin=ldImpLin-MdShared.Redondea(((ldDtoLin*ldImpLin)/100),
									(StringToInteger(oGeneral.getVarios().substring(30, 31))));						
						if (oGeneral.getDtoMenVta().trim().equals("1")) {
								ldDtoMenVta=oPedidosCab.getDtoQto();
								ldImpLin=ldImpLin+MdShared.Redondea(((ldDtoMenVta*ldImpLin)/100),
										(StringToInteger(oGeneral.getVarios().substring(30, 31))));
						}
						// This is the cost of this line alone, used for the per-article check.
						ldCosto=ldPreCom*ldCan;

						// Artículos con rentabilidad propia se comprueban uno a uno
						if (gestorART.ArtRentabilidad(lcArt, liPre)!=0) {
							// Solamente buscar la 1ª vez...
							if (!lbRentaUnoUno) {
								// After the first failing article, later articles with their own
								// profitability are neither checked nor added to the totals.
								lbRentaUnoUno=RentaUnoUno(lcArt,liPre,ldRenta2,ldImpLin,ldCosto);
							}
						}
                        else {
							ldTotBru=ldTotBru+ldImpLin;
							ldTotPFab=ldTotPFab+ldCosto;
						}
					}
                } while(oCursor.moveToNext());
                oCursor.close();
            }

            // A single failing article decides the result. The totals of the other lines are then
            // ignored.
            if (lbRentaUnoUno) {
                // Si hay que avisar sin posibilitar el parar
                if (oGeneral.getVarios().substring(33, 34).trim().equals("1")) {
                    liRet = 1;
                }
                // Si hay que tirar el Pedido que no guarde la línea en marcha
                if (oGeneral.getVarios().substring(33, 34).trim().equals("2")) {
                    liRet = 2;
                }
            }
            else {
                // Renta Cabecera.
                if (ldTotPFab==0)
                    ldRenta=100;
                else
                if (oGeneral.getcVar2().substring(29, 30).trim().equals("0")) {
                    if (ldTotPFab!=0)
                        ldRenta = MdShared.Redondea((((ldTotBru-ldTotPFab)*100)/ldTotPFab),2);
                    else
                        ldRenta=0;
                }
                else {
                    if (ldTotBru!=0)
                        ldRenta = MdShared.Redondea(((ldTotBru-ldTotPFab)*100)/ldTotBru,2);
                    else
                        ldRenta=0;
                }
                // Unlike CalculaRenta, zero cost gives 100 here even when the gross is also zero.
                // Totals left empty by per-article checks therefore fail only against a minimum
                // above 100.
                if (ldRenta<0)
                    ldRenta=0;

                ldRenta2 = oGeneral.getRenta();

                // Si tiene Tabla Rentabilidad Mostrar ese valor...
                if (gestorRENTA.HayTabla()) {
                    ldRenta2=CalMaxRenta(ldTotBru);
                }
                // Si tiene Rentabilidad menor y liNumArtCalRen es distinto de 0...
                if ((ldRenta < ldRenta2) && (liNumArtCalRen!=0)) {
                    // Si hay que avisar sin posibilitar el parar
                    if (oGeneral.getVarios().substring(33, 34).trim().equals("1")) {
                        liRet = 1;
                    }
                    // Si hay que tirar el Pedido que no guarde la línea en marcha
                    if (oGeneral.getVarios().substring(33, 34).trim().equals("2")) {
                        liRet = 2;
                    }
                }
            }
        }catch (Exception ex){
            liRet=0;
        }
        return liRet;
    }

    /**
     * Compares one line's rate with a minimum. The article's own nonzero ArtRentabilidad replaces
     * pdRenta, and a zero minimum never fails. The rate formula and the clamping at 0 match the
     * order-level calculation.
     */
    private boolean RentaUnoUno(String pcArt, int piPrs, float pdRenta, float pdSuma, float pdCosto) {
        boolean lbRet;
        float ldRenta,ldRenta2;

        ldRenta2=gestorART.ArtRentabilidad(pcArt, piPrs);
        if (ldRenta2!=0)
            pdRenta=ldRenta2;

        if (!(pdRenta==0)) {
            if ((pdCosto==0) && (pdSuma==0))
                ldRenta=0;
            else
            if (pdCosto==0)
                ldRenta=100;
            else
            if (oGeneral.getcVar2().substring(29, 30).trim().equals("0")) {
                if (pdCosto!=0)
                    ldRenta = MdShared.Redondea((((pdSuma-pdCosto)*100)/pdCosto),2);
                else
                    ldRenta=0;
            }
            else {
                if (pdSuma!=0)
                    ldRenta = MdShared.Redondea(((pdSuma-pdCosto)*100)/pdSuma,2);
                else
                    ldRenta=0;
            }

            if (ldRenta<0)
                ldRenta=0;

            // On failure the article is recorded for the caller in pcQuin and pcHoja.
            if (ldRenta < pdRenta) {
                lbRet = true;
                pcQuin = pcArt;
                pcHoja = String.format(Locale.getDefault(),"%03d", piPrs);
            }
            else {
                lbRet = false;
            }
        }
        else {
            lbRet = false;
        }
        return lbRet;
    }

    /**
     * Looks up the minimum rate for an amount in ten brackets. The first bracket whose dHasta
     * limit is at or above the amount, or is 0 (open-ended), gives its dValor. An amount beyond
     * every nonzero limit returns 0.
     */
    private float CalMaxRenta(float ldSuma) {
        float ldRet;
        boolean lbinverso=false;

        ldRet=0;
        // Negative amounts are looked up by absolute value and the result is negated. With dHasta1
        // = 500 and dValor1 = 10, an amount of 300 gives 10 and -300 gives -10. A rate clamped at
        // 0 is never below -10, so negative orders do not warn.
        if (ldSuma<0) {
            ldSuma=0-ldSuma;
            lbinverso=true;
        }

        if ((ldSuma <= oTabRenta.getdHasta1()) || (oTabRenta.getdHasta1() == 0))
            ldRet= oTabRenta.getdValor1();
        else
        if ((ldSuma <= oTabRenta.getdHasta2()) || (oTabRenta.getdHasta2() == 0))
            ldRet= oTabRenta.getdValor2();
        else
        if ((ldSuma <= oTabRenta.getdHasta3()) || (oTabRenta.getdHasta3() == 0))
            ldRet= oTabRenta.getdValor3();
        else
        if ((ldSuma <= oTabRenta.getdHasta4()) || (oTabRenta.getdHasta4() == 0))
            ldRet= oTabRenta.getdValor4();
        else
        if ((ldSuma <= oTabRenta.getdHasta5()) || (oTabRenta.getdHasta5() == 0))
            ldRet= oTabRenta.getdValor5();
        else
        if ((ldSuma <= oTabRenta.getdHasta6()) || (oTabRenta.getdHasta6() == 0))
            ldRet= oTabRenta.getdValor6();
        else
        if ((ldSuma <= oTabRenta.getdHasta7()) || (oTabRenta.getdHasta7() == 0))
            ldRet= oTabRenta.getdValor7();
        else
        if ((ldSuma <= oTabRenta.getdHasta8()) || (oTabRenta.getdHasta8() == 0))
            ldRet= oTabRenta.getdValor8();
        else
        if ((ldSuma <= oTabRenta.getdHasta9()) || (oTabRenta.getdHasta9() == 0))
            ldRet= oTabRenta.getdValor9();
        else
        if ((ldSuma <= oTabRenta.getdHasta10()) || (oTabRenta.getdHasta10() == 0))
            ldRet= oTabRenta.getdValor10();

        if (lbinverso)
            ldRet=(0-ldRet);

        return ldRet;
    }


}
