/*
 * Shows order lines as list rows, each with the order, codes, fiscal and trade names, delivery
 * address, promotion marks and a quantity broken down into packing levels. The constructor stores
 * one set of grouping codes and factors and opens the local database, so every row is broken down
 * with the same factors and labelled with the same names. getView calls AgruExi for each row;
 * AgruExi splits the quantity into Log, Com and Csm counts and asks NombreAgru for each level's
 * label, which reads the Agrupaciones table through db. fxTamC and fxLabCan are reached only
 * through level 8 of NombreAgru, which AgruExi never requests.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.R;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;

/**
 * Adaptador para mostrar el desglose recogido por artículo de vendedor.
 */
public class DesgArtVendAdapter extends BaseAdapter {
    /**
     * Decimals used by AgruExi to round the quantity first and to format it for articles of type
     * "2".
     */
    int piDeciCan;
    /**
     * General grouping codes (Alm, Bas, Log, Com, Csm); NombreAgru uses each one only when the
     * matching article code is 0.
     */
    int piAgAlm;
    int piAgBas;
    int piAgLog;
    int piAgCom;
    int piAgCsm;
    /**
     * Article type; "2" makes AgruExi print the plain rounded quantity and makes fxTamC force
     * pdTamC to 1.
     */
    private String pcTipArt;
    private String pcMed;
    /**
     * Article grouping codes; when non-zero they take precedence over the general ones in the
     * Agrupaciones lookup.
     */
    private int piArtAgAlm;
    private int piArtAgBas;
    private int piArtagLog;
    private int piArtAgCom;
    private int piArtAgCsm;
    /**
     * Written by fxTamC and read straight afterwards by NombreAgru level 8; it holds no value
     * between calls.
     */
    private float pdTamC;
    private float pdSumTam;
    /**
     * Base units per Csm pack; it is also part of the Com and Log divisors in AgruExi.
     */
    private float pdMult;
    private float pdUndCsm;
    private float pdUndAlm;
    /**
     * Com packs per Log pack; together with pdUndCom it decides whether AgruExi computes a Log
     * count at all.
     */
    private float pdUndLog;
    /**
     * Csm packs per Com pack; 0 or 1 means AgruExi computes no Com count.
     */
    private float pdUndCom;
    /**
     * Opened by AbrirBD from the constructor and read by every Agrupaciones lookup in NombreAgru.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    protected Activity activity;
    protected ArrayList<PedidosLin> items;
    protected boolean plDesglose=false;
    /**
     * Crea el adaptador de desglose con los datos de líneas y agrupaciones necesarios
     * para formatear cantidades y mostrar información adicional.
     *
     * @param activity    Activity actual que mostrará la lista.
     * @param items       Líneas de pedido con la cantidad recogida.
     * @param piDeciCan   Decimales configurados para la cantidad.
     * @param piAgAlm     Agrupación Und.Alm seleccionada.
     * @param piAgBas     Agrupación Und.Bas seleccionada.
     * @param piAgLog     Agrupación Und.Log seleccionada.
     * @param piAgCom     Agrupación Und.Com seleccionada.
     * @param piAgCsm     Agrupación Und.Csm seleccionada.
     * @param pcTipArt    Tipo de artículo.
     * @param pcMed       Medida/unidad base seleccionada.
     * @param piArtAgAlm  Agrupación Und.Alm del artículo.
     * @param piArtAgBas  Agrupación Und.Bas del artículo.
     * @param piArtagLog  Agrupación Und.Log del artículo.
     * @param piArtAgCom  Agrupación Und.Com del artículo.
     * @param piArtAgCsm  Agrupación Und.Csm del artículo.
     * @param pdSumTam    Suma de tamaños para cálculos.
     * @param pdMult      Multiplicador de unidades.
     * @param pdUndCsm    Factor de la agrupación Und.Csm.
     * @param pdUndAlm    Factor de la agrupación Und.Alm.
     * @param pdUndCom    Factor de la agrupación Und.Com.
     * @param pdUndLog    Factor de la agrupación Und.Log.
     */
    public DesgArtVendAdapter(Activity activity, ArrayList<PedidosLin> items,int piDeciCan,
                              int piAgAlm,
                              int piAgBas,
                              int piAgLog,
                              int piAgCom,
                              int piAgCsm,
                              String pcTipArt,
                              String pcMed,
                              int piArtAgAlm,
                              int piArtAgBas,
                              int piArtagLog,
                              int piArtAgCom,
                              int piArtAgCsm,
                              float pdSumTam,
                              float pdMult,
                              float pdUndCsm,
                              float pdUndAlm,
                              float pdUndCom,
                              float pdUndLog) {
        this.activity = activity;
        this.items = items;
        this.piDeciCan=piDeciCan;
        this.piAgAlm=piAgAlm;
        this.piAgBas=piAgBas;
        this.piAgLog=piAgLog;
        this.piAgCom=piAgCom;
        this.piAgCsm=piAgCsm;
        this.pcTipArt=pcTipArt;
        this.pcMed=pcMed;
        this.piArtAgAlm=piArtAgAlm;
        this.piArtAgBas=piArtAgBas;
        this.piArtagLog=piArtagLog;
        this.piArtAgCom=piArtAgCom;
        this.piArtAgCsm=piArtAgCsm;
        this.pdSumTam=pdSumTam;
        this.pdMult=pdMult;
        this.pdUndCsm=pdUndCsm;
        this.pdUndAlm=pdUndAlm;
        this.pdUndCom=pdUndCom;
        this.pdUndLog=pdUndLog;
        // Called last, after all factors are stored, so NombreAgru can query the database as soon
        // as rows are drawn.
        AbrirBD();
    }
    /** Devuelve el número total de elementos de la lista. */
    @Override
    public int getCount() {
        return items.size();
    }
    /** Devuelve el elemento en la posición indicada. */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /** Devuelve el identificador de la línea en la posición indicada. */
    @Override
    public long getItemId(int position) {
        // The row id is the order line index rather than the list position.
        return items.get(position).getPedLin_Ind();
    }
    /**
     * Genera la vista de cada elemento de desglose, mostrando pedido, cliente, código,
     * nombre comercial/fiscal, cantidad y agrupaciones formateadas.
     *
     * @param posicion posición de la línea.
     * @param convertView vista reutilizable.
     * @param parent contenedor participante.
     * @return vista final formateada.
     */
    @Override
    public View getView(int posicion, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list supplies one; every view below is reset on each
        // call, because a recycled row still holds the previous line's state.
        View vi = convertView;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_dorecogido, null);
        }
        final PedidosLin item = items.get(posicion);
        LinearLayout lyColor=(LinearLayout) vi.findViewById(R.id.lycolor);
        TextView tvPedido= (TextView)vi.findViewById(R.id.tvpedido);
        TextView tvDoc= (TextView)vi.findViewById(R.id.tvdocdoc);
        TextView tvTipo=(TextView)vi.findViewById(R.id.tvtipo);
        TextView tvNomFis=(TextView)vi.findViewById(R.id.tvfiscal);
        TextView tvNomCom=(TextView)vi.findViewById(R.id.tvcomercial);
        TextView tvCodigo=(TextView)vi.findViewById(R.id.tvcodigo);
        TextView tvDE=(TextView)vi.findViewById(R.id.tvde);
        TextView tvCan=(TextView)vi.findViewById(R.id.tvCan);
        TextView tvTexto=(TextView)vi.findViewById(R.id.tvtexto);
        LinearLayout lyDocDoc=(LinearLayout)vi.findViewById(R.id.lydocdoc);
        LinearLayout lyBotonInfo=(LinearLayout)vi.findViewById(R.id.lybtninfo);
        Button btnInfo=(Button)vi.findViewById(R.id.btninfo);
        TextView tvDirEnt=(TextView)vi.findViewById(R.id.tvDEnt);
        Button btnProm=(Button)vi.findViewById(R.id.btnProm);
        tvCan.setVisibility(View.GONE);
        // A promotion value of 3 only changes the background to red; it does not show the
        // promotion button.
        if (item.getiTieneProm()==3){
            lyColor.setBackgroundResource(R.drawable.degradado_rojoclaro);
        } else {
            lyColor.setBackgroundResource(R.drawable.degradado_azulclaro);
        }
        // Info button and document block are always hidden in this list, so they never carry state
        // over from a recycled row.
        btnInfo.setVisibility(View.GONE);
        lyDocDoc.setVisibility(View.GONE);
        lyBotonInfo.setVisibility(View.GONE);
        // tvCan is hidden a few lines above but always ends visible before the row is returned.
        tvCan.setVisibility(View.VISIBLE);
        tvPedido.setText(item.getPed());
        // Only a promotion value of 1 shows the button; 0, 3 or any other value hides it.
        if (item.getiTieneProm()==1){
            btnProm.setVisibility(View.VISIBLE);
        } else {
            btnProm.setVisibility(View.GONE);
        }
        tvCodigo.setText(item.getcCod().trim());
        tvDE.setText(String.format(Locale.getDefault(),"%03d",item.getiDe()));
        String fiscal=item.getcNomFis().trim();
        String comercial=item.getcNomCom().trim();
        tvNomFis.setText(fiscal);
        // comercial is already trimmed; an empty trade name leaves the field blank instead of
        // printing "()".
        if (comercial.trim().equals("")) {
            tvNomCom.setText("");
        } else {
            tvNomCom.setText("("+comercial+")");
        }
        // Each later check overwrites the text, so with several flags set only one label shows:
        // special condition wins over atypical, which wins over external promotion.
        String observaciones="";
        if (item.getPrETipo()!=0) observaciones="  (Promoción Externa)";
        if (item.getOfeTip()!=0) observaciones="  (ATIPICO)";
        if (item.getCoETip()!=0) observaciones="  (Condicion especial)";
        // Prints the raw float quantity and then its pack breakdown, e.g. "Cant.: 61.0 " followed
        // by the Log/Com/Csm text built by AgruExi.
        tvCan.setText("Cant.: "+item.getCan()+" "+AgruExi(item.getCan()));
        tvDirEnt.setText(item.getcDirEnt());
        if (!observaciones.trim().equals("")){
            tvTexto.setVisibility(View.VISIBLE);
            tvTexto.setText(observaciones);
        } else {
            tvTexto.setVisibility(View.GONE);
        }
        return vi;
    }
    /**
     * Convierte la cantidad en el texto de agrupaciones (Log, Com, Csm)
     * según el tipo de artículo y los factores de multiplicación.
     *
     * @param piCan cantidad a desglosar.
     * @return cadena con las agrupaciones aplicables.
     */
    private String AgruExi(float piCan) {
        // Splits a quantity into whole Log, Com and Csm packs, largest first, each level dividing
        // what the previous one left over. Example with pdMult=2, pdUndCom=6, pdUndLog=4 and
        // quantity 61: Log divisor 48 gives 1 with 13 left, Com divisor 12 gives 1 with 1 left,
        // Csm divisor 2 gives 0. Only non-zero counts are appended, so the text holds Log 1 and
        // Com 1, and the leftover unit is not shown.
        float pdCan=MdShared.Redondea(piCan,piDeciCan);
        String pcDevato="";
        float pdCanLog=0;
        float pdCanCom=0;
        float pdCanCsm=0;
        boolean pl=false;
        int pi=0;
        // Type "2" articles skip the breakdown and return "Can(quantity)" formatted with piDeciCan
        // decimals.
        if (pcTipArt.trim().equals("2")) {
            pcDevato = "Can"+"("+ MdShared.fFormataVer(pdCan,piDeciCan)+")";
        } else {
            // The Log level is computed only when both the Log and Com factors are non-zero;
            // otherwise the else branch below splits Com only.
            if (pdUndLog != 0 && pdUndCom!= 0) {
                float dividendo=(pdUndCom * pdMult) * pdUndLog;
                if (dividendo==0) {
                    pdCanLog=0;
                } else {
                    pl=false;
                    // The sign is removed before dividing and put back afterwards on both the
                    // count and the remainder, so -61 with divisor 48 gives Log -1 and remainder
                    // -13, truncating toward zero.
                    if (pdCan<0) {
                        pl=true;
                        pdCan = 0-pdCan;
                    }
                    pi=(int)(pdCan/dividendo);
                    pdCanLog=pi;
                    pdCan=pdCan%dividendo;
                    if (pl == true) {
                        pdCan = 0-pdCan;
                        pdCanLog = 0-pi;
                    }
                    if (pdCanLog==0) pdCanLog=0;

                    // A Com factor of 0 or 1 means no Com count; the whole remainder passes on to
                    // the Csm level.
                    if (pdUndCom==0 || pdUndCom==1) {
                        pdCanCom=0;
                    } else{
                        float dividendo1=pdUndCom*pdMult;
                        if (dividendo1==0) {
                            pdCanCom=0;
                        } else {
                            pl=false;
                            if (pdCan<0) {
                                pl=true;
                                pdCan=0-pdCan;
                            }
                            pi=(int)(pdCan/dividendo1);
                            pdCanCom=pi;
                            pdCan=pdCan%dividendo1;
                            if (pl==true){
                                pdCanCom=0-pi;
                                pdCan=0-pdCan;
                            }
                            if (pdCanCom==0) pdCanCom=0;
                        }
                    }
                }
            } else {
                // Reached when the Log or Com factor is 0; the same Com split as above is applied
                // directly to the full quantity.
                if (pdUndCom==0 || pdUndCom==1) {
                    pdCanCom=0;
                } else {
                    float dividendo=pdUndCom*pdMult;
                    if (dividendo==0) {
                        pdCanCom=0;
                    } else {
                        pl=false;
                        if (pdCan<0) {
                            pl=true;
                            pdCan=0-pdCan;
                        }
                        pi=(int)(pdCan/dividendo);
                        pdCanCom=pi;
                        pdCan=pdCan%dividendo;
                        if (pl == true) {
                            pdCan  = 0-pdCan;
                            pdCanCom = 0-pi;
                        }
                        if (pdCanCom==0) pdCanCom=0;
                    }
                }
            }
            // With pdMult 1 the remainder itself becomes the Csm count; with pdMult 0 the Csm
            // count is 0 and the remainder is not shown.
            if (pdMult!=1) {
                if (pdMult==0){
                    pdCanCsm=0;
                } else {
                    pl=false;
                    if (pdCan<0){
                        pl=true;
                        pdCan=0-pdCan;
                    }
                    pi=(int)(pdCan/pdMult);
                    pdCanCsm=pi;
                    pdCan=pdCan%pdMult;
                    if (pl==true){
                        pdCanCsm=0-pi;
                        pdCan=0-pdCan;
                    }
                    if (pdCanCsm==0) pdCanCsm=0;

                }
            } else {
                pdCanCsm=pdCan;
            }
            // Each level's label is the first three characters of its configured name, or a fixed
            // three-letter label when the name is empty or still the default "Und.Log".
            if (pdCanLog!=0){
                String pcCad = "";
                String pcLog = "";
                pcCad=NombreAgru(5);
                if (pcCad.trim().equals("")) {
                    pcLog = "Log" + "(" + MdShared.fFormataVer(pdCanLog,0).trim() + ")";
                } else {
                    if (pcCad.trim().equals("Und.Log")) {
                        pcCad = "Log";
                    }
                    try {
                        // substring(0, 3) throws for names shorter than three characters; the
                        // catch then falls back to "Log".
                        pcLog = pcCad.substring(0, 3) + "(" + MdShared.fFormataVer(pdCanLog,0).trim() + ")";
                    } catch (Exception e) {
                        pcLog = "Log" + "(" + MdShared.fFormataVer(pdCanLog,0).trim() + ")";
                    }
                }
                pcDevato = pcDevato + pcLog;
            }
            if (pdCanCom!=0) {
                String pcCad="";
                String pcCom="";
                pcCad=NombreAgru(6);
                if (pcCad.trim().equals("")) {
                    pcCom = "Com" + "(" + MdShared.fFormataVer(pdCanCom,0).trim() + ")";
                } else {
                    if (pcCad.trim().equals("Und.Com")) {
                        pcCad = "Com";
                    }
                    try {
                        pcCom = pcCad.substring(0, 3) + "(" + MdShared.fFormataVer(pdCanCom,0).trim() + ")";
                    } catch (Exception e) {
                        pcCom = "Com" + "(" + MdShared.fFormataVer(pdCanCom,0).trim() + ")";
                    }
                }
                pcDevato = pcDevato + pcCom;
            }
            // For pdMult 1 the count here can carry decimals from the remainder, but it is
            // formatted with 0 decimals like the other levels.
            if (pdCanCsm!=0) {
                String pcCad="";
                String pcCsm="";
                pcCad=NombreAgru(7);
                if (pcCad.trim().equals("")) {
                    pcCsm = "Csm" + "(" + MdShared.fFormataVer(pdCanCsm,0).trim() + ")";
                }else {
                    if (pcCad.trim().equals("Und.Csm")) {
                        pcCad="Csm";
                    }
                    try {
                        pcCsm=pcCad.substring(0,3) + "("+ MdShared.fFormataVer(pdCanCsm,0).trim() +")";
                    } catch (Exception e) {
                        pcCsm="Csm" + "("+ MdShared.fFormataVer(pdCanCsm,0).trim()+")";
                    }
                }
                pcDevato = pcDevato + pcCsm;
            }
        }
        return pcDevato;
    }

    /**
     * Devuelve el nombre de agrupación (Und.Alm/Und.Bas/Und.Log/etc.) o genérico si no existe configurada.
     *
     * @param niv nivel de agrupación buscado.
     * @return nombre amigable.
     */
    private String NombreAgru(int niv) {
        // Levels 3 to 7 start from a default label and replace it with the Agrupaciones name only
        // when a code is set; any level outside 3 to 8 returns an empty string.
        String pcNombre="";
        if (niv==3) {
            pcNombre="Und.Alm";
            if (piArtAgAlm!=0 || piAgAlm!=0) {
                // The article code wins when non-zero, otherwise the general code is used; if
                // several rows match, the last one read is kept, and with no rows the default
                // stays.
                String sql="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + ((piArtAgAlm==0)?piAgAlm:piArtAgAlm);
                Cursor cur = db.rawQuery(sql, null);
                if (cur.moveToFirst()) {
                    do {
                        pcNombre=cur.getString(0);
                    } while(cur.moveToNext());
                }
                cur.close();
            }
        }
        if (niv==4) {
            pcNombre="Und.Bas";
            if (piArtAgBas!=0 || piAgBas!=0) {
                String sql="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + ((piArtAgBas==0)?piAgBas:piArtAgBas);
                Cursor cur = db.rawQuery(sql, null);
                if (cur.moveToFirst()) {
                    do {
                        pcNombre=cur.getString(0);
                    } while(cur.moveToNext());
                }
                cur.close();
            }
        }
        if (niv==5) {
            pcNombre="Und.Log";
            if (piArtagLog!=0 || piAgLog!=0) {
                String sql="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = "+((piArtagLog==0)?piAgLog:piArtagLog);
                Cursor cur = db.rawQuery(sql, null);
                if (cur.moveToFirst()) {
                    do {
                        pcNombre=cur.getString(0);
                    } while(cur.moveToNext());
                }
                cur.close();
            }
        }
        if (niv==6) {
            pcNombre="Und.Com";
            if (piArtAgCom!=0 || piAgCom!=0) {
                String sql="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + ((piArtAgCom==0)?piAgCom:piArtAgCom);
                Cursor cur = db.rawQuery(sql, null);
                if (cur.moveToFirst()) {
                    do {
                        pcNombre=cur.getString(0);
                    } while(cur.moveToNext());
                }
                cur.close();
            }
        }
        if (niv==7) {
            pcNombre="Und.Csm";
            if (piArtAgCsm!=0 || piAgCsm!=0) {
                String sql="SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + ((piArtAgCsm==0)?piAgCsm:piArtAgCsm);
                Cursor cur = db.rawQuery(sql, null);
                if (cur.moveToFirst()) {
                    do {
                        pcNombre=cur.getString(0);
                    } while(cur.moveToNext());
                }
                cur.close();
            }
        }
        // Level 8 first refreshes pdTamC, then returns the measure label when the type is "2" or
        // the size works out to exactly 1, and "Cantidad" otherwise.
        if (niv==8) {
            pdTamC=0;
            fxTamC(pcTipArt, pdSumTam, pdMult, pdUndCsm);
            if (pcTipArt.trim().equals("2") || pdTamC==1) {
                pcNombre=fxLabCan(pcMed,false);
            } else {
                pcNombre="Cantidad";
            }
        }
        return pcNombre;
    }
    /** Abre (o crea) la base de datos local. */
    public boolean AbrirBD(){
        // Any exception is turned into false; db then keeps whatever value it had before.
        try {
            myBDAdapter=new GestorBD(activity);
            db=myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Calcula el tamaño de contenedor en función de la suma de tamaños y multiplicador.
     *
     * @param pcTipArt tipo de artículo.
     * @param pdSumTam suma de tamaños.
     * @param pdMult multiplicador.
     * @param pdUndCsm factor de la agrupación Und.Csm.
     */
    private void fxTamC(String pcTipArt,float pdSumTam,float pdMult,float pdUndCsm) {
        // Size per Csm pack: pdSumTam divided by pdMult, with non-positive sizes treated as 1.
        // Example: pdSumTam 12 and pdMult 3 give 4; pdSumTam 0 and pdMult 3 give 1/3; type "2"
        // always ends at 1.
        float pdTamCArt=pdSumTam;
        if (pdTamCArt<=0) pdTamCArt=1;
        // A pdMult of 0, or type "2", divides by 1, so this line never divides by zero.
        pdTamC=pdTamCArt/((pdMult==0 || pcTipArt.trim().equals("2"))?1:pdMult);
        if (pdTamC<=0) pdTamC=1;
        if (pcTipArt.trim().equals("2")) pdTamC=1;
    }
    /**
     * Obtiene la etiqueta (Unds/Kgms/Ltrs...) para mostrar según la medida y modo de texto.
     *
     * @param pcMed código de unidad de medida.
     * @param plAbre true para etiqueta abreviada.
     * @return etiqueta destino.
     */
    private String fxLabCan(String pcMed,boolean plAbre) {
        // Maps the numeric measure code to a label; a code that MdShared.isNumerico rejects stays
        // 0 and falls back to the units label, as does any code not listed, such as 6.
        String pcCan="Unidades";
        int pi=0;
        if (MdShared.isNumerico(pcMed,0)) pi=Integer.parseInt(pcMed.trim());
        // The short form is selected by plAbre; NombreAgru always passes false, so only the long
        // labels below reach the list.
        if (plAbre==true){
            pcCan="Unds";
            if (pi==1) pcCan="Kgms";
            if (pi==2) pcCan="Ltrs";
            if (pi==3) pcCan="Mtrs";
            if (pi==4) pcCan="Mtrs2";
            if (pi==5) pcCan="Mtrs3";
            if (pi==7) pcCan="Docs";
            if (pi==8) pcCan="U100g";
            if (pi==9) pcCan="U100ml";
            if (pi==10) pcCan="Lvds";
            if (pi==11) pcCan="Tnms";
        } else {
            pcCan="Unidades";
            if (pi==1) pcCan="Kgms";
            if (pi==2) pcCan="Litrs";
            if (pi==3) pcCan="Metrs";
            if (pi==4) pcCan="Metrs2";
            if (pi==5) pcCan="Metrs3";
            if (pi==7) pcCan="Docenas";
            if (pi==8) pcCan="Und.100g";
            if (pi==9) pcCan="Und.100ml";
            if (pi==10) pcCan="Lavados";
            if (pi==11) pcCan="Toneladas";
        }
        return pcCan;
    }
}
