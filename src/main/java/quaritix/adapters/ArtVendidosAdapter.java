/*
 * Shows a list of Articulo rows with their sold quantity and keeps the local table TmpINV in step
 * with changes made from the list. The two-argument constructor sets basket mode, where each row
 * shows its quantity in a read-only box next to plus, minus and delete buttons. The other
 * constructor sets listing mode, where the quantity is written out as text split into grouping
 * units by AgruExi. Each button first changes the Articulo in memory and then writes the same
 * change to TmpINV through Actualiza or Borrar. AgruExi and NombreAgru read the row's article from
 * the shared field oArt, so they give correct results only after getView has assigned it.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.app.R;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Articulo;
import quaritix.beans.MdShared;

/**
 * List adapter over the caller's own ArrayList: removals made here change that list directly, and
 * the database handle is opened once per adapter in each constructor.
 */
public class ArtVendidosAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Articulo>  items;
    private GestorBD myBDAdapter;
    Articulo oArt;
    /**
     * piDeciCan is the number of decimals for the plain quantity label; the piAg fields are
     * default grouping codes that NombreAgru uses when the article's own code is 0.
     */
    int piDeciCan=0,piAgAlm,piAgBas,piAgLog,piAgCom,piAgCsm;
    /**
     * Set to true only by the two-argument constructor; getView uses it to choose between the
     * basket layout and the text layout.
     */
    private boolean plCesta = false;
    private SQLiteDatabase db;
    /**
     * Output slot of fxTamC, read by NombreAgru for slot 8 right after the call.
     */
    private float pdTamC;

    /**
     * Basket-mode constructor: piDeciCan and every default grouping code stay 0, so NombreAgru can
     * only find names through the article's own codes.
     */
    public ArtVendidosAdapter(Activity activity, ArrayList<Articulo> items) {
        this.activity = activity;
        this.items = items;
        plCesta = true;
        AbrirBD();
    }

    /**
     * Listing-mode constructor: plCesta stays false, and the decimals and default grouping codes
     * are kept for AgruExi and NombreAgru.
     */
    public ArtVendidosAdapter(Activity activity, ArrayList<Articulo> items,int pdeciCan, int agAlm, int agBas, int agLog, int agCom, int agCsm) {
        this.activity = activity;
        this.items = items;
        this.piDeciCan= pdeciCan;
        this.piAgAlm  = agAlm;
        this.piAgBas  = agBas;
        this.piAgLog  = agLog;
        this.piAgCom  = agCom;
        this.piAgCsm  = agCsm;

        AbrirBD();
    }

    public int getCount() { return items.size(); }

    public Object getItem(int position) { return items.get(position); }

    /**
     * The row id is the article's _id, not the position.
     */
    public long getItemId(int position) { return items.get(position).get_id(); }

    public String getcCodigo(int position) { return items.get(position).getCodigo(); }

    public int getiPrese(int position) { return items.get(position).getPrese(); }

    public int getiAgAlm(int position) { return items.get(position).getAgAlm(); }

    public int getiAgBas(int position) { return items.get(position).getAgBas(); }

    public int getiAgLog(int position) { return items.get(position).getAgLog(); }

    public int getiAgCom(int position) { return items.get(position).getAgCom(); }

    public int getiAgCsm(int position) { return items.get(position).getAgCsm(); }

    public String getcTipArt(int position) { return items.get(position).getTipArt(); }

    public float getdSumTam(int position) { return items.get(position).getSumTam(); }

    public float getdMult(int position) { return items.get(position).getMult(); }

    public float getdUndCsm(int position) { return items.get(position).getUndCsm(); }

    public float getdUndAlm(int position) { return items.get(position).getUndAlm(); }

    public float getdUndCom(int position) { return items.get(position).getUndCom(); }

    public float getdUndLog(int position) { return items.get(position).getUndLog(); }

    public String getcMed(int position) { return items.get(position).getMed(); }

    public String getcDescripcin(int position){
        return items.get(position).getDes();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A view is inflated only when there is none to recycle; the views and all three listeners
        // are set again on every call, so a recycled view does not keep the previous row's data or
        // handlers.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.item_artvendidos, null);
        }

        final Articulo item = items.get(position);
        // Must come before AgruExi is called below, because AgruExi and NombreAgru take the
        // article from this field rather than from a parameter.
        oArt = item; //pasamos aqui el Articulo para realizar una formula posterior

        LinearLayout lyColor    = (LinearLayout)v.findViewById(R.id.lyColor);
        LinearLayout lycesta    = (LinearLayout)v.findViewById(R.id.lycesta);
        LinearLayout lycantidad = (LinearLayout)v.findViewById(R.id.lycantidad);

        TextView tvcod = (TextView)v.findViewById(R.id.tvcodigo);
        TextView tvdesc = (TextView)v.findViewById(R.id.tvdescripcion);
        TextView tvcant = (TextView)v.findViewById(R.id.tvcantidad);

        lyColor.setBackgroundResource(R.drawable.degradado_azulclaro);

        final EditText etcanti = (EditText)v.findViewById(R.id.etcant);
        Button btnmas = (Button)v.findViewById(R.id.btnmas);
        Button btnmenos = (Button)v.findViewById(R.id.btnmenos);
        Button btnborrar= (Button)v.findViewById(R.id.btnBorrar);

        if(plCesta){
            lycesta.setVisibility(View.VISIBLE);
            lycantidad.setVisibility(View.GONE);

            // Pads the presentation to three digits, e.g. 7 becomes "007", so the code reads like
            // "ABC/007".
            String sPres = String.format(Locale.getDefault(), "%03d", item.getPrese());
            tvcod.setText(item.getCodigo() + "/" + sPres);
            tvdesc.setText(item.getDes());
            etcanti.setText(String.valueOf(item.getdCantVend()));
            // The quantity can then only be changed through the plus, minus and delete buttons,
            // which keep the item and TmpINV in step.
            etcanti.setEnabled(false);
        }else{
            lycesta.setVisibility(View.GONE);
            lycantidad.setVisibility(View.VISIBLE);

            String sPres = String.format(Locale.getDefault(), "%03d", item.getPrese());
            tvcod.setText(item.getCodigo() + "/" + sPres);
            tvdesc.setText(item.getDes());
            // Listing mode shows the raw quantity followed by its split into grouping units, e.g.
            // "135.0 " followed by the AgruExi text.
            tvcant.setText(String.valueOf(item.getdCantVend()) + " " + AgruExi(item.getdCantVend()));
        }

        // Adds one unit to the item's quantity, shows it, and writes it to TmpINV for the same
        // article and presentation.
        btnmas.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                float cant = item.getdCantVend();
                float cant2 = cant + 1;
                etcanti.setText(String.valueOf(cant2));
                item.setdCantVend(cant2);
                Actualiza(item.getCodigo(),item.getPrese(),cant2);
            }
        });

        // Subtracts one unit and never goes below 0; reaching 0 deletes the TmpINV row and removes
        // the item from the list before the quantity is shown and written as for any other value.
        btnmenos.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                float cant = item.getdCantVend();
                cant = cant - 1;
                if(cant < 0) cant = 0;

                if(cant == 0){
                    Borrar(item.getCodigo(),item.getPrese());
                    items.remove(position);
                    notifyDataSetChanged();
                }
                etcanti.setText(String.valueOf(cant));
                item.setdCantVend(cant);
                Actualiza(item.getCodigo(),item.getPrese(),cant);
            }
        });

        // Deletes the row from TmpINV and from the list, then refreshes the list so the other rows
        // move up.
        btnborrar.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {

                Borrar(item.getCodigo(),item.getPrese());

                items.remove(position);
                notifyDataSetChanged();
            }
        });

        return v;
    }

    //==================INICIO-AGRUPACIONES===============INICIO==========================
    private String AgruExi(float CanOrg){
        // Turns a quantity into labelled counts of grouping units, taking the largest first:
        // logistics blocks of Mult*UndCom*UndLog, then purchase boxes of Mult*UndCom, then
        // consumption units of Mult. For example, with Mult 1, UndCom 6, UndLog 10 and a quantity
        // of 135, the block size is 60, giving 2 blocks and 15 left over; the box size is 6,
        // giving 2 boxes and 3 left over; because Mult is 1, those 3 become the consumption count.
        String AgCan = "";
        float cant = CanOrg;
        boolean lbNegativo = false;
        float lUndLog = 0, lUndCom = 0, lUndCsm = 0;
        float pdTamC2 = 0;

        //Articulo es por Cantidades (no posee agrupaciones)
        if (oArt.getTipArt().trim().equals("2")){
            AgCan = "Can(" + MdShared.fFormataVer(cant, piDeciCan) + ")";
            return AgCan;
        }

        // Logistics blocks are counted only when both UndLog and UndCom are nonzero.
        if(((oArt.getUndLog()!= 0)&&(oArt.getUndCom()!= 0))) {
            pdTamC2  = (oArt.getMult() * oArt.getUndCom()) * oArt.getUndLog(); //bloque QB sobre Tamaño original
            if (pdTamC2 != 0){
                // The sign is removed before dividing and put back afterwards, so -135 with a
                // block of 60 gives -2 blocks and -15 left over, and the leftover keeps the sign
                // for the next steps.
                if(cant < 0){
                    lbNegativo = true;
                    cant = 0 - cant;
                }
                lUndLog = (int)(cant / pdTamC2);
                cant    = cant % pdTamC2;
                if(lbNegativo){
                    lUndLog = 0 - lUndLog;
                    cant    = 0 - cant;
                }
                if(lUndLog == 0) lUndLog = 0;

                //Actualiza la fracción de las CAJAS//PACKS/etc. (Si procede)
                if(((oArt.getUndCom()!= 0) && (oArt.getUndCom()!= 1))){
                    pdTamC2  = (oArt.getMult() * oArt.getUndCom());
                    if (pdTamC2 != 0){
                        if(cant < 0){
                            lbNegativo = true;
                            cant = 0 - cant;
                        }
                        lUndCom = (int)(cant / pdTamC2);
                        cant    = cant % pdTamC2;
                        if(lbNegativo){
                            lUndCom = 0 - lUndCom;
                            cant    = 0 - cant;
                        }
                        if(lUndCom == 0) lUndCom = 0;
                    }
                }
            }

        //Si habia valores en CAJAS se CONFIGURAN las UNIDADES
        }else if(((oArt.getUndCom()!= 0) && (oArt.getUndCom()!= 1))){

            // Reached when there is no logistics level, so the quantity is split into boxes alone
            // when UndCom is neither 0 nor 1.
            pdTamC2  = (oArt.getMult() * oArt.getUndCom());
            if (pdTamC2 != 0){
                if(cant < 0){
                    lbNegativo = true;
                    cant = 0 - cant;
                }
                lUndCom = (int)(cant / pdTamC2);
                cant    = cant % pdTamC2;
                if(lbNegativo){
                    cant    = 0 - cant;
                    lUndCom = 0 - lUndCom;
                }
                if(lUndCom == 0) lUndCom = 0;
             }
        }

        //El resto se configura dependiendo del TAMAÑO DE COMPRA
        if(oArt.getMult() != 1){
            // When Mult is not 1, only whole multiples of Mult are counted as consumption units,
            // and the remainder is not used after this point.
            pdTamC2 = oArt.getMult();
            if (pdTamC2 != 0){
                if(cant < 0){
                    lbNegativo = true;
                    cant = 0 - cant;
                }
                lUndCsm = (int)(cant / pdTamC2);
                cant    = cant % pdTamC2;
                if(lbNegativo){
                    cant    = 0 - cant;
                    lUndCsm = 0 - lUndCsm;
                }
                if(lUndCsm == 0) lUndCsm = 0;
            }

        }else{
            // With Mult equal to 1 the remaining quantity itself is the unit count, and it may be
            // fractional.
            lUndCsm = cant;// Únicamente tenemos Unidades
        }

        //Ahora configura la presentación
        //=================================================================
        if(lUndLog!= 0){
            // Each part is added only when its count is nonzero, so a zero quantity gives an empty
            // string. The label is the grouping name from NombreAgru cut to three characters. The
            // default "Und.Log" is mapped to "Log" first, and a name shorter than three characters
            // makes substring throw, which the catch answers with the fixed "Log".
            if(NombreAgru(5).trim().equals(""))
                AgCan = AgCan + "Log" + "(" + MdShared.fFormataVer(lUndLog,0).trim() + ")";
            else {
                try {
                    String sDescr = NombreAgru(5);
                    if(sDescr.trim().equals("Und.Log"))
                        sDescr = "Log";
                    AgCan = AgCan + sDescr.substring(0,3) + "(" + MdShared.fFormataVer(lUndLog,0).trim() + ")";
                }catch(Exception e) {
                    AgCan = AgCan + "Log" + "(" + MdShared.fFormataVer(lUndLog,0).trim() + ")";
                }

            }
        }
        // Same labelling as above for boxes, with the fixed fallback "Com".
        if(lUndCom!= 0){
            if(NombreAgru(6).trim().equals(""))
                AgCan = AgCan + "Com" + "(" + MdShared.fFormataVer(lUndCom,0).trim() + ")";
            else {
                try {
                    String sDescr = NombreAgru(6);
                    if(sDescr.trim().equals("Und.Com"))
                        sDescr = "Com";
                    AgCan = AgCan + sDescr.substring(0,3) + "(" + MdShared.fFormataVer(lUndCom,0).trim() + ")";
                }catch(Exception e) {
                    AgCan = AgCan + "Com" + "(" + MdShared.fFormataVer(lUndCom,0).trim() + ")";
                }
            }
        }
        // Same labelling as above for consumption units, with the fixed fallback "Csm".
        if(lUndCsm!= 0){
            if(NombreAgru(7).trim().equals(""))
                AgCan = AgCan + "Csm" + "(" + MdShared.fFormataVer(lUndCsm,0).trim() + ")";
            else {
                try {
                    String sDescr = NombreAgru(7);
                    if(sDescr.trim().equals("Und.Csm"))
                        sDescr = "Csm";
                    AgCan = AgCan + sDescr.substring(0,3) + "(" + MdShared.fFormataVer(lUndCsm,0).trim() + ")";
                }catch(Exception e) {
                    AgCan = AgCan + "Csm" + "(" + MdShared.fFormataVer(lUndCsm,0).trim() + ")";
                }
            }
        }

        return AgCan;
    }

    /**
     * Returns a display name for a grouping slot (3 to 8) of the current oArt; any other number
     * returns an empty string. For slots 3 to 7 the default is a fixed "Und.xxx" label, replaced
     * by fcAgrNombre from Agrupaciones when the article's code or the adapter's default code is
     * nonzero.
     */
    private String NombreAgru(int iAgru){
        int iCodAgr;
        String sRet = "";
        //==Almacen==(3)
        if(iAgru == 3){
            sRet = "Und.Alm";
            if((oArt.getAgAlm() != 0) || (piAgAlm != 0)) {
                iCodAgr = oArt.getAgAlm();
                // The article's own code takes precedence; for example, article code 0 with
                // piAgAlm 4 looks up code 4.
                if (iCodAgr == 0) iCodAgr = piAgAlm;
                String query = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgr;
                Cursor c = db.rawQuery(query, null);
                // If several rows match, the last one wins; if none match, the default label is
                // kept.
                if (c.moveToFirst()) {
                    do {
                        sRet = c.getString(0);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        //==Basico==(4)
        if(iAgru == 4){
            sRet = "Und.Bas";
            if((oArt.getAgBas() != 0) || (piAgBas != 0)) {
                iCodAgr = oArt.getAgBas();
                if (iCodAgr == 0) iCodAgr = piAgBas;
                String query = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgr;
                Cursor c = db.rawQuery(query, null);
                if (c.moveToFirst()) {
                    do {
                        sRet = c.getString(0);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        //==Lógico==(5)
        if(iAgru == 5){
            sRet = "Und.Log";
            if((oArt.getAgLog() != 0) || (piAgLog != 0)) {
                iCodAgr = oArt.getAgLog();
                if (iCodAgr == 0) iCodAgr = piAgLog;
                String query = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgr;
                Cursor c = db.rawQuery(query, null);
                if (c.moveToFirst()) {
                    do {
                        sRet = c.getString(0);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        //==Compras==(6)
        if(iAgru == 6){
            sRet = "Und.Com";
            if((oArt.getAgCom() != 0) || (piAgCom != 0)) {
                iCodAgr = oArt.getAgCom();
                if (iCodAgr == 0) iCodAgr = piAgCom;
                String query = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgr;
                Cursor c = db.rawQuery(query, null);
                if (c.moveToFirst()) {
                    do {
                        sRet = c.getString(0);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        //==Consumo==(7)
        if(iAgru == 7){
            sRet = "Und.Csm";
            if((oArt.getAgCsm() != 0) || (piAgCsm != 0)) {
                iCodAgr = oArt.getAgCsm();
                if (iCodAgr == 0) iCodAgr = piAgCsm;
                String query = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgr;
                Cursor c = db.rawQuery(query, null);
                if (c.moveToFirst()) {
                    do {
                        sRet = c.getString(0);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        //==Tamaño usual==(8)
        if(iAgru == 8){
            // Reset before fxTamC so the value computed for a previous article is never reused.
            pdTamC = 0;
            fxTamC(oArt.getTipArt(),oArt.getSumTam(),oArt.getMult(),oArt.getUndCsm());

            // Non-"2" articles whose usual size works out to anything other than 1 are labelled
            // "Cantidad"; otherwise the measure label is used.
            if(!oArt.getTipArt().trim().equals("2")){
                if(pdTamC != 1)
                    sRet = "Cantidad";
                else
                    sRet = fxLabCan(oArt.getMed(), false);
            }else{
                    sRet = fxLabCan(oArt.getMed(), false);
            }
        }

        return sRet;
    }

    public boolean AbrirBD() {
        // Returns false if opening fails, leaving db unassigned; both constructors ignore the
        // result.
        boolean b = true;
        try {
            myBDAdapter = new GestorBD(this.activity);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    //================INICIO-CONFIGURAR TAMAÑO USUAL============INICIO=======================
    private void fxTamC(String pcTipArt, float pdSumTam, float pdMult, float pdUndCsm){
        // Sets pdTamC to SumTam divided by Mult, treating SumTam of 0 or less as 1, and Mult of 0
        // or type "2" as 1; a result of 0 or less, or type "2", gives 1. For example, SumTam 12
        // and Mult 4 give 3.
        float pdSumTam2 = 0;
        float pdMult2 = 0;

        pdSumTam2 = pdSumTam;
        if (pdSumTam2 <= 0) pdSumTam2 = 1;

        pdMult2 = pdMult;
        if((pdMult2 == 0) || (pcTipArt.trim().equals("2")))
            pdMult2 =  1;

        pdTamC = pdSumTam2 / pdMult2;
        if(pdTamC <= 0)
            pdTamC = 1;
        if(pcTipArt.trim().equals("2"))
            pdTamC = 1;
    }

    // Etiqueta de la unidad de medida (abreviada si lbSin)
    private String fxLabCan(String pcMed, boolean lbSin){
        // A non-numeric measure code, or any code not listed in the switch (such as 0 or 6), falls
        // to the default units label; lbSin picks the shorter spelling, and code 1 reads the same
        // either way.
        int li_CodMed = 0;
        String sRet = "";
        if (MdShared.isNumerico(pcMed, 0))
            li_CodMed = Integer.parseInt( pcMed.trim());

        switch (li_CodMed){
            case 1:
                sRet = "Kgms";
                break;
            case 2:
                sRet =(lbSin) ? "Ltrs" : "Litrs";
                break;
            case 3:
                sRet =(lbSin) ? "Mtrs" : "Metrs";
                break;
            case 4:
                sRet =(lbSin) ? "Mtrs2" : "Metrs2";
                break;
            case 5:
                sRet =(lbSin) ? "Mtrs3" : "Metrs3";
                break;
            case 7:
                sRet =(lbSin) ? "Docs" : "Docenas";
                break;
            case 8:
                sRet =(lbSin) ? "U100g" : "Und.100g";
                break;
            case 9:
                sRet =(lbSin) ? "U100ml" : "Und.100ml";
                break;
            case 10:
                sRet =(lbSin) ? "Lvds" : "Lavados";
                break;
            case 11:
                sRet =(lbSin) ? "Tnms" : "Toneladas";
                break;
            default:
                sRet =(lbSin) ? "Unds" : "Unidades";
                break;
        }
        return sRet;
    }
    //================FIN-CONFIGURAR TAMAÑO USUAL============INICIO=======================


    private void Actualiza(String codigo,int prese,float cant){
        // The quantity is bound as text and the presentation is concatenated into the SQL as an
        // integer; a failure is shown as a toast and is not thrown on, so the list and the table
        // can then differ.
        try{
            String strDel = "UPDATE TmpINV SET INVCan = ? WHERE INVArt = ? AND INVPress = " + prese;
            db.execSQL(strDel, new Object[]{String.valueOf(cant), codigo});
        }catch(Exception e){
            Toast.makeText(this.activity, "Error actualizando " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void Borrar(String codigo,int prese) {
        // Both the stored article code and the argument are trimmed, so padding does not stop the
        // match; failures are only shown as a toast.
        try {
            String sql = "DELETE FROM TmpINV WHERE TRIM(INVArt) = ? AND INVPress = " + prese;
            db.execSQL(sql, new Object[]{codigo.trim()});
        }catch(Exception e){
            Toast.makeText(this.activity,"Error Borrando " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
