package quaritix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.util.Locale;
import quaritix.app.R;
import quaritix.beans.ArtiDat;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

/**
 * The price picker and promotion toggling for a line. DialogoPrecios reads oArticulo, oPedidosCab,
 * pcAgeVar, pcShLicencia, pcGesCAM and etPrec, so all of them must be set before it runs.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener
{
    //GENERALES
    public SQLiteDatabase db;
    public boolean plSWFR;    //Factura recurrente
    public ArtiDat oArtiDat;
    public Articulo oArticulo;
    public General oGeneral;
    public Cliente oCliente;
    public PedidosCab oPedidosCab;
    public String pcProvNota;
    public int piDeciDto         = 0;
    public int piDeciPre         = 0;
    public int piDeciCan         = 0;
    public String pcGesCAM;
    public String pcAgeVar;
    public String pcShLicencia;
    public String pcCliPromInt;
    public String pcPromExt;                                    //Si utiliza promociones externas
    public String pcF10PromInt;                                 //Si utiliza promociones internas
    public String pcUsuFUN;                                     //Usuario   substring(3,4)="1"==>Salta el dialogo de promociones

    //CONTROLES DE LA LINEA
    private Button btnCoe, btnDto, btnOfe, btnProm;
    private CheckBox chkCoe, chkOfe;
    private EditText etDto, etPrec;

    //PEDIR PRECIOS
    private String pcOpci;                                      //Opción seleccionada
    private String pcFecUlt;
    private float pdPreUlt;
    private float pdCanUlt;
    private float pdOfPreRES;
    private boolean plModPre;
    private boolean plAgeTar1,plAgeTar2,plAgeTar3,plAgeTar4,plAgeTar5,plAgeTar6;
    private boolean plAgePreU,plAgePreC;
    private boolean plYaPrecio= false;
    private Dialog customDialog= null;

    //PROMOCIONES
    private String pcOfCla     = "";
    public boolean plYabtnTrz  = false;
    public int piProm          = 0;

    public interface onSubmitListener{
        void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean plPrecio, boolean plDto);
    }

    /*****************************************************************************
     *  INICIO   PEDIR PRECIOS
     *****************************************************************************/
    private LinearLayout lyCoste;
    private RadioGroup rdgGrupo;
    private RadioButton rb1,rb2,rb3,rb4,rb5,rb6,rb7,rb8,rb9,rb10;
    private TextView lblPre1,lblPre2;
    private Button btnOkDialogo;

    public void DialogoPrecios(String pcTitulo, String pcSubTitulo){
        // Only one price dialog is open at a time. The button handlers null this reference after
        // dismissing.
        if (customDialog != null)
            customDialog.dismiss();
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // It cannot be cancelled by back or by an outside touch, so it closes only through its
        // buttons.
        customDialog.setCancelable(false);

        customDialog.setContentView(R.layout.dialogo_precios);

        //Cargamos los controles
        LinearLayout lyult         = (LinearLayout) customDialog.findViewById(R.id.lyult);
        TextView tvTitulo     = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(pcTitulo);
        rdgGrupo              = (RadioGroup) customDialog.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
            }
        });
        lyCoste                      = (LinearLayout) customDialog.findViewById(R.id.lyCoste);
        lyCoste.setVisibility(View.GONE);

        rb1             = (RadioButton) customDialog.findViewById(R.id.rb1);
        rb2             = (RadioButton) customDialog.findViewById(R.id.rb2);
        rb3             = (RadioButton) customDialog.findViewById(R.id.rb3);
        rb4             = (RadioButton) customDialog.findViewById(R.id.rb4);
        rb5             = (RadioButton) customDialog.findViewById(R.id.rb5);
        rb6             = (RadioButton) customDialog.findViewById(R.id.rb6);
        rb7             = (RadioButton) customDialog.findViewById(R.id.rb7);
        rb8             = (RadioButton) customDialog.findViewById(R.id.rb8);
        rb9             = (RadioButton) customDialog.findViewById(R.id.rb9);
        rb10            = (RadioButton) customDialog.findViewById(R.id.rb10);
        btnOkDialogo          = (Button) customDialog.findViewById(R.id.btnaceptar);

        lblPre1         = (TextView) customDialog.findViewById(R.id.tvUltFec);
        lblPre2         = (TextView) customDialog.findViewById(R.id.tvUltCant);

        rb1.setText("(Tarifa-1)   "+fFormataVer(oArticulo.getTar1(), piDeciPre));
        rb2.setText("(Tarifa-2)   "+fFormataVer(oArticulo.getTar2(), piDeciPre));
        rb3.setText("(Tarifa-3)   "+fFormataVer(oArticulo.getTar3(), piDeciPre));
        rb4.setText("(Tarifa-4)   "+fFormataVer(oArticulo.getTar4(), piDeciPre));
        rb5.setText("(Tarifa-5)   "+fFormataVer(oArticulo.getTar5(), piDeciPre));
        rb6.setText("(Tarifa-6)   "+fFormataVer(oArticulo.getTar6(), piDeciPre));
        // PreUltimo() runs its query here, and as a side effect it fills pcFecUlt and pdCanUlt.
        // That is why the block below can test pcFecUlt only after this line. pcFecUlt is assigned
        // only when a row is found.
        rb7.setText("(Ultima Venta) "+fFormataVer(PreUltimo(), piDeciPre));

        if (pcFecUlt!=null) {
            lyult.setVisibility(View.VISIBLE);
            // pcFecUlt is read as YYYYMMDD: characters 0-4 are the year, 4-6 the month and 6-8 the
            // day, shown as DD/MM/YYYY. It must hold at least 8 characters.
            lblPre1.setText(pcFecUlt.substring(6, 8)+"/"+pcFecUlt.substring(4, 6)+"/"+pcFecUlt.substring(0, 4));
            lblPre2.setText("Cantidad "+fFormataVer(pdCanUlt, piDeciCan));
        } else {
            lyult.setVisibility(View.GONE);
        }

        if (plAgePreU && (oArtiDat != null)) {
            // Last purchase and cost are shown disabled, as information only.
            rb8.setText("(Ultima Compra) "+fFormataVer(oArtiDat.getdPreU(), piDeciPre));
            rb8.setEnabled(false);
        } else
            rb8.setVisibility(View.GONE);

        // Cost is hidden for licence CHC, and whenever the agent lacks plAgePreC or there is no
        // oArtiDat.
        if (plAgePreC && (oArtiDat != null) && (!pcShLicencia.trim().equals("CHC"))){
            rb9.setText("(Coste) "+fFormataVer(oArtiDat.getdPreC(), piDeciPre));
            rb9.setEnabled(false);
        } else
            rb9.setVisibility(View.GONE);

        // Position 42 of pcAgeVar set to "1" shows the supplier price. pcAgeVar needs at least 43
        // characters.
        if (pcAgeVar.substring(42,43).equals("1")){
            rb10.setVisibility(View.VISIBLE);
            rb10.setText("(Proveedor) "+fFormataVer(oArtiDat.getdPreP(), piDeciPre));  //P=Proveedor
        } else
            rb10.setVisibility(View.GONE);

        rb1.setChecked(false);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rb4.setChecked(false);
        rb5.setChecked(false);
        rb6.setChecked(false);
        rb7.setChecked(false);
        rb8.setChecked(false);
        rb9.setChecked(false);
        rb10.setChecked(false);

        //Marca la tarifa de la cabecera del pedido
        if (oPedidosCab.getTari()==1) { rb1.setChecked(true); }
        if (oPedidosCab.getTari()==2) { rb2.setChecked(true); }
        if (oPedidosCab.getTari()==3) { rb3.setChecked(true); }
        if (oPedidosCab.getTari()==4) { rb4.setChecked(true); }
        if (oPedidosCab.getTari()==5) { rb5.setChecked(true); }
        if (oPedidosCab.getTari()==6) { rb6.setChecked(true); }

        // A tariff priced at 0 cannot be chosen.
        if (oArticulo.getTar1()==0){ rb1.setEnabled(false);}
        if (oArticulo.getTar2()==0){ rb2.setEnabled(false);}
        if (oArticulo.getTar3()==0){ rb3.setEnabled(false);}
        if (oArticulo.getTar4()==0){ rb4.setEnabled(false);}
        if (oArticulo.getTar5()==0){ rb5.setEnabled(false);}
        if (oArticulo.getTar6()==0){ rb6.setEnabled(false);}

        // PreUltimo() queries again here. A client with no previous sale gets this option
        // disabled.
        if (PreUltimo()==0){ rb7.setEnabled(false);}    //Ultima venta

        // Agent permissions hide tariffs regardless of the enabled state set above.
        if (!plAgeTar1) { rb1.setVisibility(View.GONE); }
        if (!plAgeTar2) { rb2.setVisibility(View.GONE); }
        if (!plAgeTar3) { rb3.setVisibility(View.GONE); }
        if (!plAgeTar4) { rb4.setVisibility(View.GONE); }
        if (!plAgeTar5) { rb5.setVisibility(View.GONE); }
        if (!plAgeTar6) { rb6.setVisibility(View.GONE); }

        btnOkDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plYaPrecio= false;
                // If none of rb1 to rb7 is checked, pcOpci keeps its previous value. rb8 to rb10
                // are shown for information only and never set an option.
                if (rb1.isChecked()) { pcOpci= "1"; }
                if (rb2.isChecked()) { pcOpci= "2"; }
                if (rb3.isChecked()) { pcOpci= "3"; }
                if (rb4.isChecked()) { pcOpci= "4"; }
                if (rb5.isChecked()) { pcOpci= "5"; }
                if (rb6.isChecked()) { pcOpci= "6"; }
                if (rb7.isChecked()) { pcOpci= "7"; }
                customDialog.dismiss();
                customDialog = null;
                PreciosII();
            }
        });

        // When the price field is locked, the dialog becomes read-only. OK is hidden, so only
        // cancel closes it.
        if (!etPrec.isEnabled()){
            rb1.setEnabled(false); rb2.setEnabled(false); rb3.setEnabled(false);
            rb4.setEnabled(false); rb5.setEnabled(false); rb6.setEnabled(false);
            rb7.setEnabled(false); rb8.setEnabled(false); rb9.setEnabled(false);
            rb10.setEnabled(false);
            btnOkDialogo.setVisibility(View.GONE);
        }

        Button btnCancelar = (Button) customDialog.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option "0" tells PreciosII to write nothing into etPrec.
                pcOpci= "0";
                customDialog.dismiss();
                customDialog = null;
                PreciosII();
                plYaPrecio= false;
            }
        });

        Button btnCoste = (Button) customDialog.findViewById(R.id.btncoste);
        btnCoste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog = null;
                plYaPrecio= false;
            }
        });

        customDialog.show();
    }// FIN PEDIR PRECIOS

    private void PreciosII(){
        //PRECIOS
        float pdPrecio= 0;

        try {
            // The price is filled in only when position 1 of pcGesCAM is not "0".
            if (!pcGesCAM.substring(1,2).trim().equals("0")){
                if (pcOpci.trim().equals("1"))    { pdPrecio= oArticulo.getTar1(); }
                else if (pcOpci.trim().equals("2"))    { pdPrecio= oArticulo.getTar2(); }
                else if (pcOpci.trim().equals("3"))    { pdPrecio= oArticulo.getTar3(); }
                else if (pcOpci.trim().equals("4"))    { pdPrecio= oArticulo.getTar4(); }
                else if (pcOpci.trim().equals("5"))    { pdPrecio= oArticulo.getTar5(); }
                else if (pcOpci.trim().equals("6"))    { pdPrecio= oArticulo.getTar6(); }
                else if (pcOpci.trim().equals("7"))    { pdPrecio= PreUltimo(); }  //El  ultimo precio aplicado en el cliente
                // pcOpci "0" means cancelled. Any other value writes the chosen price and
                // revalidates the line.
                if (!pcOpci.trim().equals("0")) {
                    etPrec.setText(fFormataVer(pdPrecio, piDeciPre));
                    ValidaLinea();
                }
            }

        } catch (Exception e){
            Toast.makeText(getActivity(), "PreciosII() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }// FIN  PEDIR PRECIOS II

    private float PreUltimo(){
        float pdResult= 0;
        try {
            Reabre();
            if (oCliente != null) {
                // The rows are ordered by fcEstFecha ascending, and the loop overwrites on each
                // row, so the last row, the most recent sale, is the one kept. DE and presentation
                // are padded to three digits, so 7 becomes 007.
                String pcSql= "SELECT fdEstPrec, fdEstCan, fcEstFecha FROM EstCli WHERE fcEstCli = ?"+
                        " AND fiEstDE = "+String.format(Locale.getDefault(), "%03d", oCliente.getDE())+
                        " AND fcEstArt = ?  AND fiEstPre = "+String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+" ORDER BY fcEstFecha ASC";
                Cursor elCursor= db.rawQuery(pcSql, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                // This local shadows the field of the same name. Both end up holding the last
                // row's price.
                float pdPreUlt= 0;
                if (elCursor.moveToFirst()) {
                    do {
                        // The field keeps this price for later reads. pdCanUlt and pcFecUlt stay
                        // paired with it.
                        this.pdPreUlt = (elCursor.getFloat(0));
                        pdCanUlt = (elCursor.getFloat(1));
                        pcFecUlt = (elCursor.getString(2));
                        pdPreUlt = this.pdPreUlt;
                    } while (elCursor.moveToNext());
                }
                elCursor.close();
                pdResult= pdPreUlt;
            }
        } catch (Exception e){
            Toast.makeText(getActivity(), "PreUltimo() "+e.getMessage(), Toast.LENGTH_LONG).show();
            plYabtnTrz= false;
        }
        // Returns 0 when oCliente is null, when no row matches, or after an error.
        return pdResult;
    }
    /*****************************************************************************
     *  FIN  PEDIR PRECIOS  PEDIR PRECIOS  PEDIR PRECIOS  PEDIR PRECIOS  PEDIR PRECIOS
     *****************************************************************************/

    /*****************************************************************************
     *  INICIO   PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES
     *****************************************************************************/

    private void Promocion(){
        pcOpci= "0";

        try {
            String pcProvPromExt = "";
            // The button label carries the promotion state. "Promociones" means none is active,
            // and any other label deactivates the promotion. It must match the text set in
            // PromocionII.
            if (btnProm.getText().toString().equals("Promociones")) {
                if (pcPromExt.trim().equals("1")) {
                    DialogoOpcion("PROMOCION", "");
                }else if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3,4).trim().equals("1")){//Salta el dialogo
                    pcOpci= "1";
                    PromocionII();
                }else Aviso("No se gestionan promociones");
            } else { //DESACTIVAR PROMOCIONES
                piProm= 0;
                btnDto.setText("Dto(%)");
                etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                etPrec.setText(MdShared.fFormataVer(BuscaTarifa(), piDeciPre));
                // Position 1 of pcGesCAM re-enables the price field, and position 2 re-enables the
                // discount field.
                if (pcGesCAM.substring(1,2).trim().equals("1"))  { etPrec.setEnabled(true); }
                if (pcGesCAM.substring(2,3).trim().equals("1"))  { etDto.setEnabled(true); }
                btnProm.setText("Promociones");
                if (!plSWFR) {      //No es facturacion recurrente
                    // COE and offers come back only outside recurrent billing, only with no note
                    // supplier, and only when both the Fun flag and the client's CliSW flag are
                    // "1".
                    if (oGeneral.getFun().substring(7,8).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(17,18).equals("1"))
                        fxCOE(true);
                    if (oGeneral.getFun().substring(6,7).equals("1") && pcProvNota.trim().equals("") && oCliente.getCliSW().substring(16,17).equals("1"))
                        fxOfe(true, false);
                    if (oGeneral.getPlus().substring(7,8).trim().equals("1") && (!plSWFR)){
                        // cVarios is trimmed before substring, so positions count from its first
                        // non-blank character.
                        if (oArticulo.getcVarios().trim().substring(1,2).equals("1"))
                            if (pcProvNota.trim().equals(""))    //Sin proveedor de nota
                                fxPrE(true);
                            else {
                                //Mira si el proveedor de la nota tiene promociones externas
                                Reabre();
                                String pcSql = "SELECT fcNEProPromExt FROM NEProveedores WHERE NEProveedores.fcNEProProv = ?";
                                Cursor cursor = db.rawQuery(pcSql, new String[]{pcProvNota});
                                // With several rows, the last value wins. With none, pcProvPromExt
                                // stays "" and fxPrE is not called.
                                if (cursor.moveToFirst()) {
                                    do {
                                        pcProvPromExt = cursor.getString(0);
                                    } while (cursor.moveToNext());
                                }
                                cursor.close();
                                if (pcProvPromExt.trim().equals("1")) {
                                    fxPrE(true);
                                }
                            }
                    }
                }
                fxImpLin();
                fxMiraCOP();
                PonerFoco();
            }
        } catch (Exception e){
            Toast.makeText(getActivity(), "Promocion() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void PromocionII(){
        // This works on a local copy of the chosen option.
        String pcOpci= this.pcOpci;

        try {
            boolean plVuelo  = false;
            // Position 29 of Varios gives the offer type. Type "A" keeps the discount and restores
            // pdOfPreRES as the price when pcOfCla is not empty.
            String pcTipoOfe = oGeneral.getVarios().substring(29,30);      //Tipo de ofertas

            if (pcOpci.trim().equals("0")) {
                piProm= 0;
            } else {
                // A non-numeric option parses to 0, so piProm becomes 0.
                piProm= StringToInteger(pcOpci);
                btnProm.setText("(X) Promociones");
                chkOfe.setChecked(false); chkCoe.setChecked(false);
                chkOfe.setVisibility(View.GONE); chkCoe.setVisibility(View.GONE);
                btnOfe.setVisibility(View.GONE); btnCoe.setVisibility(View.GONE);

                // Options 3 and 4 lock price and discount and label the discount button "Prom.I"
                // or "Prom.%".
                if (pcOpci.trim().equals("3") || pcOpci.trim().equals("4")    ){
                    if (!pcTipoOfe.trim().equals("A"))  {etDto.setText(MdShared.fFormataVer(0, piDeciDto)); }
                    else if (!pcOfCla.trim().equals(""))  { etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre));}
                    if (pcOpci.trim().equals("3"))        { btnDto.setText("Prom.I"); etPrec.setEnabled(false); etDto.setEnabled(false); }
                    else                                  { btnDto.setText("Prom.%"); etPrec.setEnabled(false); etDto.setEnabled(false); }
                } else {
                    // Internal promotion needs the client flag "1", except in recurrent billing.
                    // Without it, piProm goes back to 0, but the button and checkbox changes above
                    // stay.
                    if (pcOpci.trim().equals("1")  &&  (!pcCliPromInt.trim().equals("1")) && (!plSWFR) ){ //1= Interna
                        plVuelo= true;                //NO se hacen promociones Internas
                        Aviso("Cliente sin promociones internas"); piProm= 0;
                    }
                    if (!plVuelo){
                        // Other options zero and lock both price and discount.
                        plModPre= true;
                        etPrec.setText(MdShared.fFormataVer(0, piDeciPre));
                        btnDto.setText("Dto(%)");
                        etDto.setText(MdShared.fFormataVer(0, piDeciDto));
                        etPrec.setEnabled(false);
                        etDto.setEnabled(false);
                    }
                }
                fxImpLin();
                fxMiraCOP();
                //PONE EL FOCO
                if (pcOpci.trim().equals("3") || pcOpci.trim().equals("4")  ) {
                    etDto.setFocusableInTouchMode(true);
                    etDto.setFocusable(true);
                    etDto.setEnabled(true);
                } else PonerFoco();
            }

        } catch (Exception e){
            Toast.makeText(getActivity(), "PromocionII() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /*****************************************************************************
     *  FIN  PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES  PROMOCIONES
     *****************************************************************************/

    /*****************************************************************************
     *  INICIO Funciones generales VALIDAR DATOS LINEA  VALIDAR DATOS LINEA
     *****************************************************************************/
    private static String fFormataVer(float pdValor, int piDecimal)
    {
        String psResult= "";
        // Supports 0 to 6 decimals, and any other count formats with none. There is no grouping,
        // the separators follow the default locale, and rounding is half-even, so 12.5 at 0
        // decimals gives "12".
        switch(piDecimal)
        {
            case 0:
                psResult= new DecimalFormat("#####0").format(pdValor);      // 0 decimales
                break;
            case 1:
                psResult= new DecimalFormat("#####0.0").format(pdValor);    // 1 decimal
                break;
            case 2:
                psResult= new DecimalFormat("#####0.00").format(pdValor);   // 2 decimales
                break;
            case 3:
                psResult= new DecimalFormat("#####0.000").format(pdValor);
                break;
            case 4:
                psResult= new DecimalFormat("#####0.0000").format(pdValor);
                break;
            case 5:
                psResult= new DecimalFormat("#####0.00000").format(pdValor);
                break;
            case 6:
                psResult= new DecimalFormat("#####0.000000").format(pdValor);
                break;
            default:
                psResult= new DecimalFormat("#####0").format(pdValor);
        }
        return psResult;
    }

    private static float Redondear(float pdValor, int scale)
    {
        // With scale 2, 3.14159 becomes round(314.159) = 314, then 3.14. Math.round on a float
        // caps at Integer.MAX_VALUE, so at scale 2 values above about 21474836 saturate.
        int pow10                       = (int) Math.pow(10.0, scale);
        return    (float) Math.round(pdValor*pow10)/pow10;
    }

    private float StringTofloat(String valorTexto)
    {
        float valorDatoNumerico;
        try
        {
            // A comma is accepted as the decimal separator, so "1,5" gives 1.5. Unparseable text
            // gives 0.
            valorDatoNumerico           = (Float.parseFloat(valorTexto.trim().replace(",", ".")));
        }
        catch(NumberFormatException ex)
        {
            valorDatoNumerico           = 0f;
            // Every parse or query failure in these helpers also clears plYabtnTrz.
            plYabtnTrz= false;
        }
        return valorDatoNumerico;
    }

    private int StringToInteger(String valorTexto)
    {
        int valorDatoNumerico;
        try
        {
            // The comma becomes a point, so "1,5" turns into "1.5", which Integer.parseInt
            // rejects, and the result is 0.
            valorDatoNumerico           = (Integer.parseInt(valorTexto.trim().replace(",", ".")));
        }
        catch(NumberFormatException ex)
        {
            valorDatoNumerico           = 0;
            plYabtnTrz= false;
        }
        return valorDatoNumerico;
    }

    /**
     * This counts the rows returned. It does not read a column value. It returns -1 if iterating
     * fails, while a failure inside rawQuery throws, because that call sits outside the try.
     */
    public int ExecuteScalar(final String pcSql)
    {
        Reabre();
        int piResult= 0;
        final Cursor cur                = db.rawQuery(pcSql, null);
        try
        {
            if (cur.moveToFirst()) {
                do{piResult++;} while(cur.moveToNext());
            }
        }
        catch(Exception ex)
        {
            piResult= -1;   //ERROR
            plYabtnTrz= false;
        }
        cur.close();
        return piResult;
    }

    public void Aviso(String pcMensaje){
        final AlertDialog.Builder builder   = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Empresa Ejemplo)");
        builder.setMessage(pcMensaje);
        // The notice closes only through "Aceptar", which then puts focus back on the line.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                dialog.dismiss();
                PonerFoco();
            }
        });
        AlertDialog alert=  builder.create();
        alert.show();
    }
    /*****************************************************************************
     *  FIN  Funciones generales  VALIDAR DATOS LINEA   *******************
     *****************************************************************************/
}
