package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.Almacen;
import quaritix.beans.MdShared;

public class FrmImpriInven extends Activity implements ReceiveListener
{
    private  int piDeciCan=0,piDeciPre=0;
    private  String pcTipoTRZ="";
    private String pcVerTRZ;
    private GestorTmpImpInv gestorIMP;
    private GestorArt gestorArt;
    private GestorAlmacenTRZ gestorALMTRZ;
    private Almacen oAlmacen;
    private SQLiteDatabase db;
    private Agente oAgente;
    private String pcOrd="",pcAgru="",pcVal="",pcExi="",pcCampos="";
    private float pdTOTAL=0,pdTOTLI=0;
    private String pcWTITU="";

    private boolean CargaCABE1()
    {
        // Returns false if any header write throws. The error is shown as a toast.
        boolean pswOK=false;
        try
        {
            gestorIMP.GrabaTmp("C",1,"", "Listado Inventario","","","","","","","","","","","","","",0,0,0,"");
            String pcLIN1= MdShared.LPAD("Fecha :"+getFechaActual()+" "+getHoraActual(),60);
            gestorIMP.GrabaTmp("C",6,"s",pcLIN1,"","","","","","","","","","","","","",0,0,0,"");

            // The title is cut or padded to exactly 60 characters, the width of the date line
            // above.
            if(pcWTITU.length()>60)
                pcWTITU=pcWTITU.substring(0,60);
            else
                pcWTITU=MdShared.RPAD(pcWTITU,60);

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");
            pswOK=true;
        }catch(Exception e){Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();}
        return pswOK;
    }

    private boolean CargaCABE2()
    {
        boolean pswOK=false;
        try
        {
            gestorIMP.GrabaTmp("C",1,"", "Listado Inventario","","","","","","","","","","","","","",0,0,0,"");
            // 47 characters plus one space gives 48, the same width as the title below.
            String pcLIN1= MdShared.LPAD("Fecha :"+getFechaActual()+" "+getHoraActual(),47)+" ";
            gestorIMP.GrabaTmp("C",6,"s",pcLIN1,"","","","","","","","","","","","","",0,0,0,"");

            // The title is cut or padded to exactly 48 characters, matching the date line.
            if(pcWTITU.length()>48)
                pcWTITU=pcWTITU.substring(0,48);
            else
                pcWTITU=MdShared.RPAD(pcWTITU,48);

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");
            pswOK=true;
        }catch(Exception e){Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();}
        return pswOK;
    }

    private boolean CargaCABEEpson()
    {
        boolean pswOK=false;
        try
        {
            gestorIMP.GrabaTmp("C",1,"", "Listado Inventario","","","","","","","","","","","","","",0,0,0,"");
            // 39 characters plus one space gives 40, the same width as the title below.
            String pcLIN1= MdShared.LPAD("Fecha :"+getFechaActual()+" "+getHoraActual(),39)+" ";
            gestorIMP.GrabaTmp("C",6,"s",pcLIN1,"","","","","","","","","","","","","",0,0,0,"");

            // The title is cut or padded to exactly 40 characters, matching the date line.
            if(pcWTITU.length()>40)
                pcWTITU=pcWTITU.substring(0,40);
            else
                pcWTITU=MdShared.RPAD(pcWTITU,40);

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","","","","","",0,0,0,"");
            pswOK=true;
        }catch(Exception e){Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();}
        return pswOK;
    }

    private boolean CargaCUERPO1()
    {
        boolean pswOK=true,pswVale=false;
        String pcId="", pcDes="", pcRes="", pcHayTRZ="";
        String pcTipArt="", pcSQLOrd="", pcSQLAux="";
        float pdVal1=0,pdVal2=0,pdVal3=0,pdVal4=0,pdVal5=0,pdVal6=0;
        float pdMult=0, pdUndCsm=0, pdUndCom=0, pdUndLog=0, pdValTar=0, pdImporte=0, pdExi=0, pdUni=0;
        float pdCjs=0, pdUds=0, pdAux=0, pdVueUn=0;
        float pdCajasTrz=0, pdExiTRZ=0;
        int liDecCant=piDeciCan;
        int liPres=0,liCont=0;
        String pcFcon="",pcFConV="",pcFfab="",pcFEnv="",pcLote="",pcNeg="",pcNegTrz="";
        String pcCON="",pcUNI="",pcCJS="",pcUDS="",pcFEC="",pcIMP="",pcMID="",pcNFA="";
        Cursor c, ct;

        // Order "2" sorts by short name or description, following the agent setting. Order "3"
        // sorts by family and subfamily. Anything else sorts by code. Code and presentation always
        // break ties.
        if(pcOrd.trim().equals("2"))
        {
            if(oAgente.getNomArt().trim().equals("1")) pcSQLOrd="Articulos.fcArtRes, ";
            else                                       pcSQLOrd="Articulos.fcArtDes,";
            pcSQLOrd+=" Articulos.fcArtCodigo, Articulos.fiArtPrese";
        }
        else if(pcOrd.trim().equals("3"))
            pcSQLOrd="Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fcArtCodigo, Articulos.fiArtPrese";
        else pcSQLOrd="Articulos.fcArtCodigo, Articulos.fiArtPrese";

        try
        {
            // Only stock rows with fcAlmDOS '0' are joined, so an article without such a row is
            // never listed.
            pcSQLAux="SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes, "+
                     "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm, "+
                     "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm, "+
                     "Articulos.fcArtTipArt, "+
                     "Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3, "+
                     "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6, "+
                     "Almacen.fdAlmCan, Almacen.fdAlmUni, Almacen.fcAlmDOS "+
                     "FROM Almacen, Articulos "+
                     "WHERE Almacen.fcAlmCod = Articulos.fcArtCodigo "+
                     "AND Almacen.fiAlmPres = Articulos.fiArtPrese "+
                     "AND Almacen.fcAlmDOS = '0' "+
                     "ORDER BY "+pcSQLOrd;
            c = db.rawQuery(pcSQLAux, null);

            if (c.moveToFirst())
            {
                do
                {
                    pcId=c.getString(0);
                    liPres=c.getInt(1);
                    pcDes=c.getString(2);
                    pcRes=c.getString(3);
                    pdMult=c.getFloat(4);
                    pdUndCsm=c.getFloat(6);
                    pdUndCom=c.getFloat(7);
                    pdUndLog=c.getFloat(8);
                    pcTipArt=c.getString(9);
                    pdVal1=c.getFloat(10);
                    pdVal2=c.getFloat(11);
                    pdVal3=c.getFloat(12);
                    pdVal4=c.getFloat(13);
                    pdVal5=c.getFloat(14);
                    pdVal6=c.getFloat(15);
                    pdExi=c.getFloat(16);
                    pdUni=c.getFloat(17);

                    // A zero multiplier, or article type "2", counts as 1, so the pack sizes built
                    // from it are never zero just because the multiplier is missing.
                    if(pdMult==0 || pcTipArt.trim().equals("2"))
                        pdMult=1;

                    // The quantities from this second store read are added to the '0' row, so the
                    // stock filter and valuation below use the combined figure.
                    if(leeAlmacen(pcId, liPres,"1"))
                    {
                        pdExi+=oAlmacen.getdCan();
                        pdUni+=oAlmacen.getdUnd();
                    }

                    // Stock filters compare the combined stock. Any other option lets every
                    // article through.
                    pswVale=true;
                    if(pcExi.trim().equals("Positivas") && pdExi<=0) pswVale=false;
                    if(pcExi.trim().equals("Negativas") && pdExi>=0) pswVale=false;
                    if(pcExi.trim().equals("No a cero") && pdExi==0) pswVale=false;
                    if(pcExi.trim().equals("Sin existencias") && pdExi!=0) pswVale=false;

                    if(pswVale)
                    {
                        pcNeg="0";
                        if(!pcTipArt.trim().equals("2"))
                        {
                            pdAux=0;
                            // Pack size for the chosen grouping, each level multiplying the one
                            // before. Any other grouping leaves it at 0, and then boxes and units
                            // are both 0.
                            if(pcAgru.trim().equals("Consumo"))   pdAux=pdMult;
                            if(pcAgru.trim().equals("Comercial")) pdAux=pdMult*pdUndCsm;
                            if(pcAgru.trim().equals("Logistica")) pdAux=pdMult*pdUndCsm*pdUndCom;
                            if(pcAgru.trim().equals("Almacenaje"))pdAux=pdMult*pdUndCsm*pdUndCom*pdUndLog;

                            if(pdAux!=0)
                            {
                                // The split works on the magnitude and then restores the sign, so
                                // stock, boxes and loose units all share the stock's sign. For
                                // example, -30 with a pack of 12 gives -2 boxes and -6 units.
                                if(pdExi<0){pdExi=(float)0.0-pdExi;
                                            pcNeg="1";}

                                // Boxes are whole packs and units are the remainder. For example,
                                // 30 with a pack of 12 gives 2 boxes and 6 units.
                                pdCjs=Trunca(0,pdExi/pdAux);
                                pdUds=pdExi % pdAux;

                                if(pcNeg.trim().equals("1"))
                                {
                                    pdExi=(float)0.0-(float)pdExi;
                                    pdCjs=(float)0.0-(float)pdCjs;
                                    pdUds=(float)0.0-(float)pdUds;
                                }

                            }
                            else pdCjs=pdUds=0;
                        }
                        else pdCjs=pdUds=0;

                        pdValTar=0;
                        if(pcVal.trim().equals("Tarifa-1")) pdValTar=pdVal1;
                        if(pcVal.trim().equals("Tarifa-2")) pdValTar=pdVal2;
                        if(pcVal.trim().equals("Tarifa-3")) pdValTar=pdVal3;
                        if(pcVal.trim().equals("Tarifa-4")) pdValTar=pdVal4;
                        if(pcVal.trim().equals("Tarifa-5")) pdValTar=pdVal5;
                        if(pcVal.trim().equals("Tarifa-6")) pdValTar=pdVal6;

                        // The amount is rounded to 2 decimals before it is added, so the total is
                        // the sum of the printed amounts.
                        pdImporte=MdShared.Redondea(pdExi*pdValTar,2);
                        pdTOTAL+=pdImporte;
                        // Counts article lines only, not lot lines.
                        pdTOTLI++;
                        pcHayTRZ="0";
                        // The lot marker is set only when traceability is on, the article is
                        // traceable and it has lots in stock.
                        if(!pcTipoTRZ.trim().equals("0"))
                            if(gestorArt.HayArtTRZ(pcId, liPres))
                                if(gestorALMTRZ.HayTRZ(pcId, liPres))
                                    pcHayTRZ="1";

                        pcCON= MdShared.fFormataVer(pdExi, piDeciCan);
                        pcUNI=MdShared.fFormataVer(pdUni, 0);
                        pcCJS=MdShared.fFormataVer(pdCjs, 0);
                        // Loose units are only shown when there is at least one full box.
                        if(pdCjs==0) pdUds=0;
                        pcUDS=MdShared.fFormataVer(pdUds, piDeciCan);
                        pcFEC=MdShared.fFormataVer(pdValTar, piDeciPre);
                        pcIMP=MdShared.fFormataVer(pdImporte, 2);

                        // Article key with a zero-padded presentation, for example "A1/007".
                        pcMID=pcId+"/"+String.format(Locale.getDefault(),"%03d", liPres);

                        // The short name is used only when the agent setting is "1" and the short
                        // name is not blank.
                        if(oAgente.getNomArt().trim().equals("1") && !pcRes.trim().equals(""))
                            pcNFA=pcRes;
                        else
                            pcNFA=pcDes;

                        // Article lines and their lot lines share this counter, so each article's
                        // lots follow it in sequence.
                        liCont++;
                        gestorIMP.GrabaTmp("L",liCont,"","",pcMID,pcNFA,
                                pcRes,pcCON,pcUNI,pcCJS,pcUDS,pcFEC,pcIMP,
                                pcHayTRZ,pcCampos,pcTipArt,pcNeg,pdImporte,(int)pdCjs,
                                piDeciCan,pcAgru);

                        // Traceability lots of the article
                        if(pcVerTRZ.trim().equals("1") && !pcTipoTRZ.trim().equals("0"))
                        {
                            pcSQLAux="SELECT fcTRZLote, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, "+
                                    "fcTRZFecFab, fdTRZCanti, fdTRZUnd FROM AlmacenTRZ "+
                                    "WHERE AlmacenTRZ.fcTrzCodigo = ? AND "+
                                    "AlmacenTRZ.fiTrzPres = "+liPres;
                            // The code is bound as a parameter. The presentation is an int, so it
                            // is joined as text.
                            ct = db.rawQuery(pcSQLAux, new String[]{pcId});

                            if (ct.moveToFirst())
                            {
                                do
                                {
                                    liCont++;
                                    // Lot lines carry a zero amount, so they never change the
                                    // totals.
                                    pdVueUn=0;
                                    pdExiTRZ=ct.getFloat(5);
                                    // The lot's units column comes from fdTRZUnd, not from the box
                                    // split.
                                    pdCajasTrz=ct.getFloat(6);
                                    pcNegTrz="0";

                                    // Lot quantities are split into boxes and units with the same
                                    // pack size as the article line.
                                    if(pcTipArt.trim().equals("2"))
                                        pdUds=pdCjs=0;
                                    else
                                    {
                                        pdAux=0;
                                        if(pcAgru.trim().equals("Consumo"))   pdAux=pdMult;
                                        if(pcAgru.trim().equals("Comercial")) pdAux=pdMult*pdUndCsm;
                                        if(pcAgru.trim().equals("Logistica")) pdAux=pdMult*pdUndCsm*pdUndCom;
                                        if(pcAgru.trim().equals("Almacenaje"))pdAux=pdMult*pdUndCsm*pdUndCom*pdUndLog;

                                        if(pdAux!=0)
                                        {
                                            if(pdExiTRZ<0){pdExiTRZ=(float)0.0-pdExiTRZ;
                                                pcNegTrz="1";}

                                            pdCjs=Trunca(0,pdExiTRZ/pdAux);
                                            pdUds=pdExiTRZ % pdAux;

                                            if(pcNegTrz.trim().equals("1"))
                                            {
                                                pdExiTRZ=(float)0.0-(float)pdExiTRZ;
                                                pdCjs=(float)0.0-(float)pdCjs;
                                                pdUds=(float)0.0-(float)pdUds;
                                            }

                                        }
                                        else pdUds=pdCjs=0;
                                    }

                                    pcMID="TZ";
                                    pcLote=ct.getString(0);
                                    pcFcon=ct.getString(1);
                                    pcFConV=ct.getString(2);
                                    pcFEnv=ct.getString(3);
                                    pcFfab=ct.getString(4);
                                    pcCON=MdShared.fFormataVer(pdExiTRZ, liDecCant);
                                    pcUNI=MdShared.fFormataVer(pdCajasTrz, 0);
                                    pcCJS=MdShared.fFormataVer(pdCjs,0);
                                    if(pdCjs==0) pdUds=0;
                                    pcUDS=MdShared.fFormataVer(pdUds,piDeciCan);

                                    gestorIMP.GrabaTmp("L",liCont,pcMID,pcLote,pcFcon,pcFConV,
                                            "",pcCON,pcUNI,pcCJS,pcUDS,
                                            pcFEnv,pcFfab,"",pcCampos,pcTipArt,pcNeg,
                                            pdVueUn,(int)pdCjs,piDeciCan,pcAgru);
                                }while (ct.moveToNext());
                            }
                            ct.close();
                        }
                    }
                }while(c.moveToNext());
            }
            c.close();

            // An empty counter means no article passed the filters and no lines were written.
            if(liCont==0)
                AvisoSale("Listado inventario","No existen datos en las acotaciones","");

        }catch(Exception e){pswOK=false; Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show(); }
        // Returns false only when an exception is raised. An empty listing still returns true.
        return pswOK;
    }

}
