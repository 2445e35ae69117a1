/*
 * Shows one order line in read-only form, with its article, price breakdown and traceability link.
 * onCreate takes the line's keys from the launching Intent and opens the database. It builds every
 * gestor on that one handle, then loads the general settings, the line, the article for its code
 * and presentation, and the article's division, family and subfamily into fields. rellenatTV fills
 * the views from those fields, works out the net amount, counts traceability lots, and ends with
 * calculaPrecioUnd, which reads back the displayed texts to derive discounted unit and portion
 * prices. The buttons close the screen or open a gallery or traceability list with the same keys,
 * and onDestroy closes the shared database handle.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorDivisiones;
import quaritix.bbdd.GestorFamilia;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorSubFam;
import quaritix.beans.Articulo;
import quaritix.beans.Divisiones;
import quaritix.beans.Familias;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;
import quaritix.beans.Subfamilia;

public class FrmInfoLinea extends Activity {

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    /**
     * Beans filled during onCreate. oDiv, oFam and oSubf stay null when their lookup finds nothing
     * or fails, and rellenatTV hides the matching name view in that case.
     */
    private PedidosLin oPedLin;
    private General oGeneral;
    private Articulo oArticulo;
    private Divisiones oDiv;
    private Familias oFam;
    private Subfamilia oSubf;
    private String pcPedido;
    private int piLinea;
    private int piSublinea;
    private String pcCodArt;
    private int piPress;
    private String pcDesc;
    private String pcDesc1;
    private int piEje;
    private String pcSer;
    private int piCen;
    private int piTer;
    /**
     * The order number travels as a float and is part of the line key. It is sent back unchanged
     * to the traceability list and embedded in the lot query.
     */
    private float pdNum;
    /**
     * Only forwarded to the traceability list. Quantities on this screen are formatted with the
     * decimals from oGeneral instead.
     */
    private int piDeciCan;
    private String pcTeleventa;

    private GestorPedLIN gestorPEDLIN;
    private GestorGeneral gestorGEN;
    private GestorArt gesArt;
    private GestorFamilia gesFam;
    private GestorSubFam gesSubf;
    private GestorDivisiones gesDiv;

    private TextView tvpedido;
    private TextView tvLinea;
    private TextView tvSublinea;
    private TextView tvCodigo;
    private TextView tvPress;
    private TextView tvDesc;
    private TextView tvCodDiv;
    private TextView tvCodFam;
    private TextView tvCodSf;
    private TextView tvDiv;
    private TextView tvFam;
    private TextView tvSf;
    private TextView tvCan;
    private TextView tvPrecio;
    private TextView tvDto;
    private TextView tvImpote;
    private TextView tvCom1;
    private TextView tvCom2;

    private TextView tvPreciound;
    private TextView tvPrecioFraccion;
    private TextView tvPrecioU;
    private TextView tvPrecioF;
    private TextView tvPrecioFraccionDto;
    private TextView tvPrecioFDto;

    private Button btnSalir;
    private Button btnImg;
    private Button btnTrz;

    private LinearLayout lyIni;
    private LinearLayout lyPie;
    private LinearLayout lyPrecioDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_infolin);

        Bundle bundle = null;
        // getExtras() returns null when the Intent carries no extras, and the reads below would
        // then throw. Missing int and float keys read as 0 and missing string keys as null, so a
        // caller that omits "Televenta" makes the trim below throw.
        bundle = getIntent().getExtras();

        pcPedido = bundle.getString("pedido");
        piLinea = bundle.getInt("linea");
        piSublinea = bundle.getInt("sublinea");
        pcCodArt = bundle.getString("codigo");
        piPress = bundle.getInt("presentacion");
        pcDesc = bundle.getString("descripcion");
        pcDesc1 = bundle.getString("descripcion1");
        piEje = bundle.getInt("ejercicio");
        pcSer = bundle.getString("serie");
        piCen = bundle.getInt("centro");
        piTer = bundle.getInt("terminal");
        pdNum = bundle.getFloat("numero");
        piDeciCan = bundle.getInt("DeciCan");
        pcTeleventa = bundle.getString("Televenta");

        tvpedido = (TextView) findViewById(R.id.tvpedido);
        tvLinea = (TextView) findViewById(R.id.tvlinea);
        tvSublinea = (TextView) findViewById(R.id.tvsublinea);
        tvCodigo = (TextView) findViewById(R.id.tvarticulo);
        tvPress = (TextView) findViewById(R.id.tvpress);
        tvDesc = (TextView) findViewById(R.id.tvdescripcion);
        tvCodDiv = (TextView) findViewById(R.id.tvdivision);
        tvCodFam = (TextView) findViewById(R.id.tvfamilia);
        tvCodSf = (TextView) findViewById(R.id.tvsubfamilia);
        tvDiv = (TextView) findViewById(R.id.tvdivision2);
        tvFam = (TextView) findViewById(R.id.tvfamilia2);
        tvSf = (TextView) findViewById(R.id.tvsubfamilia2);
        tvCan = (TextView) findViewById(R.id.tvcantidad);
        tvPrecio = (TextView) findViewById(R.id.tvprecio);
        tvDto = (TextView) findViewById(R.id.tvDto);

        lyIni = (LinearLayout) findViewById(R.id.lyIni);
        lyPie = (LinearLayout) findViewById(R.id.lyPie);

        lyPrecioDto = (LinearLayout) findViewById(R.id.lyPrecioDto);

        tvCom1 = (TextView) findViewById(R.id.tvCom1);
        tvCom2 = (TextView) findViewById(R.id.tvCom2);
        tvImpote = (TextView) findViewById(R.id.tvImporte);

        // Each price value view is paired with a label view (textView15/16/17), and
        // calculaPrecioUnd always shows or hides the two together.
        tvPreciound = (TextView) findViewById(R.id.tvpreciound);
        tvPrecioU = (TextView) findViewById(R.id.textView15);
        tvPrecioFraccion = (TextView) findViewById(R.id.tvpreciofraccion);
        tvPrecioF = (TextView) findViewById(R.id.textView16);
        tvPrecioFraccionDto = (TextView) findViewById(R.id.tvpreciofracciondto);
        tvPrecioFDto = (TextView) findViewById(R.id.textView17);

        // A "1" with surrounding blanks also matches, because of the trim.
        if(pcTeleventa.trim().equals("1")){
            pintacolorTV();
        }
        /*  Botones    */

        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnImg = (Button) findViewById(R.id.btnImage);
        btnImg.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unused")
            @Override
            public void onClick(View v) {
                try {
                    Bundle bundle = null;
                    // The gallery is given the article code and presentation under its own key
                    // names ("ARTICULOS", "Presentacion"), not the ones this screen receives.
                    Intent i = new Intent(v.getContext(), FrmGaleria.class);
                    bundle = new Bundle();
                    bundle.putString("ARTICULOS", pcCodArt);
                    bundle.putInt("Presentacion", piPress);
                    i.putExtras(bundle);
                    startActivity(i);
                } catch (Exception ex2) {
                    Toast.makeText(v.getContext(), ex2.getMessage(),
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        btnTrz = (Button) findViewById(R.id.btntrz);
        btnTrz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanzarTRZ();
            }
        });

        /* Lee datos de la linea del pedido */
        if (AbrirBD()) {

            // The gestors are built on db, so this must follow a successful AbrirBD.
            CargaGestores();
            // The general settings must load first, since rellenatTV formats quantities, prices
            // and discounts with their decimal counts.
            if (CargaGenerales()) {

                if (leeLinea(pcPedido, piEje, pcSer, piCen, piTer, pdNum, piLinea, piSublinea)) {
                    // The article is looked up by the line's own code and by its presentation as a
                    // three-digit zero-padded string, for example 7 becomes "007".
                    if (leeArt(oPedLin.getArticulo(),
                            String.format(Locale.getDefault(),"%03d", oPedLin.getPress()))) {
                    // These run only when the article was found. The family is keyed by the
                    // article's division and the subfamily by its family, and each failure just
                    // leaves its field null.
                    leeDiv(oArticulo.getDiv());
                    leeFam(oArticulo.getfam(), oArticulo.getDiv());
                    leeSubFam(oArticulo.getSubf(), oArticulo.getfam());
                    }
                } else {
                    // Aviso does not block, so execution still reaches rellenatTV below with
                    // oPedLin null.
                    Aviso("Error en la linea");
                }

            }

        }else {
            Aviso("No existe Base de Datos");
        }

        // Called whatever the loading result. If a bean it needs is null, the first exception
        // stops the filling at that point and is shown as a toast by rellenatTV's catch.
        rellenatTV();

    }

    @Override
    protected void onDestroy() {
        // db is null when AbrirBD failed, hence the check.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    private void pintacolorTV(){
            /* En televenta los elementos se pintan de color naranja */
        try{
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
            lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills every view from oPedLin, oArticulo, oGeneral and the optional category beans, then
     * decides whether the traceability button is visible. Any exception ends the method early and
     * is shown as a toast, which can leave later views unfilled.
     */
    public void rellenatTV() {
        try {
            tvpedido.setText(oPedLin.getPed());
            tvLinea.setText(String.format( Locale.getDefault(),"%d",oPedLin.getLinea()));
            tvSublinea.setText(String.format(Locale.getDefault(),"%d",oPedLin.getSubLinea()));
            tvCodigo.setText(oPedLin.getArticulo().trim());
            tvPress.setText(String.format(Locale.getDefault(),"%03d",oPedLin.getPress()));
            tvDesc.setText(oArticulo.getDes());
            // The codes shown come from the order line, while the names below come from the
            // lookups keyed by the article's codes.
            tvCodDiv.setText(String.format(Locale.getDefault(),"%d",oPedLin.getDiv()));
            tvCodFam.setText(String.format(Locale.getDefault(),"%d",oPedLin.getFam()));
            tvCodSf.setText(String.format(Locale.getDefault(),"%d",oPedLin.getSf()));
            if (oDiv != null) {
                tvDiv.setText(String.format(Locale.getDefault(),"%s",oDiv.getFcInlNom()));
            }else{
                tvDiv.setVisibility(View.GONE);
            }

            if (oFam != null) {
                tvFam.setText(oFam.getFcFamNom());
            }else{
                tvFam.setVisibility(View.GONE);
            }

            if (oSubf != null) {
                tvSf.setText(oSubf.getFcSFNom());
            }else{
                tvSf.setVisibility(View.GONE);
            }

            // The comment text is split across two views at 25 characters. For a 30-character text
            // without leading blanks, characters 0–24 go to tvCom1 and 25–29 to tvCom2, and the
            // end index is the trimmed length, so trailing blanks are dropped. Shorter texts fill
            // only tvCom1.
            if (pcDesc1.trim().length() > 25){
                tvCom1.setText(pcDesc1.substring(0, 25));
                tvCom2.setText(pcDesc1.substring(25, pcDesc1.trim().length()));
            }else{
                tvCom1.setText(pcDesc1.trim());
            }

            tvCan.setText((MdShared.fFormataVer(oPedLin.getCan(),
                    oGeneral.getDeciCan())));

            tvPrecio.setText(MdShared.fFormataVer(oPedLin.getPrecio(),oGeneral.getDeciPre()));

            // Gross amount is quantity times price. For example, 2 units at 10 gives 20.
            float fImport = MdShared.bMultiplica(oPedLin
                    .getCan(), oPedLin.getPrecio());

            float fImporTine;
            // Only "%" selects the percentage branch; every other discount code subtracts quantity
            // times dto as a per-unit amount. With quantity 2, price 10 and dto 5, "%" gives 20 −
            // 20·5/100 = 19, and any other code gives 20 − 2·5 = 10.
            if (oPedLin.getTDto().trim().equals("%"))
                fImporTine = MdShared.bResta(
                        fImport,
                        MdShared.bDivision(MdShared.bMultiplica(fImport, oPedLin.getDto()), 100));
            else
                fImporTine =  MdShared.bResta(fImport,MdShared.bMultiplica(oPedLin.getCan(), oPedLin.getDto()));


            tvImpote.setText(MdShared.fFormataVer(fImporTine, oGeneral.getDeciPre()));

            String lcTextoaux = MdShared.fFormataVer(oPedLin.getDto(), oGeneral.getDeciDto());

            // Only "I" is labelled (I); any other code, including a blank one, is labelled (%).
            if (oPedLin.getTDto().trim().equals("I"))
                tvDto.setText(lcTextoaux + " (I)");
            else
                tvDto.setText(lcTextoaux + " (%)");


                // Busca los lotes de trazabilidad de la linea
            String cWhere = "SELECT fcTRZLote   FROM PedLinTRZ" +
                    "   WHERE PedLinTRZ.fcTRZPedido = ?" +
                    " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(),"%04d",piEje) +
                    "  AND PedLinTRZ.fcTRZSerie = ?" +
                    " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d",piCen) +
                    "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(),"%02d",piTer) +
                    "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(),"%f",pdNum).replace(",", ".") +
                    "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",piLinea) +
                    "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(),"%d",piSublinea);
             /*   - creando un cursor para almacenar todas las filas (records)
            con datos obtenidos de la tabla*/
            Cursor c = this.db.rawQuery(cWhere, new String[]{String.valueOf(pcPedido), String.valueOf(pcSer)});
            // The query above binds pedido and serie as parameters and writes the numeric keys
            // into the SQL text. The number is formatted with %f and its commas become dots, so in
            // a comma-decimal locale 123.0 becomes "123,000000" and then "123.000000". Only
            // whether any row exists matters here; the loop just counts the rows.
            int liItem = 0;
            if (c.moveToFirst()) {
                do {
                    liItem = liItem + 1;
                } while (c.moveToNext());
            }
            // The cursor is closed once counting finishes. The btnTrz visibility below depends
            // only on whether liItem is zero.
            c.close();

            if (liItem != 0)
                btnTrz.setVisibility(View.VISIBLE);
            else
                btnTrz.setVisibility(View.GONE);

            // Must run last, because it parses the texts already written to tvPrecio, tvCan and
            // tvImpote.
            calculaPrecioUnd();

        } catch (Exception ex2) {
            Toast.makeText(this, "" + ex2.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works from the displayed texts, already rounded to the display decimals, rather than from
     * the bean values. It shows a per-portion price when the article has portions, and shows
     * discounted unit and portion prices when a discount changed the amount.
     */
    private void calculaPrecioUnd() {
        float fPrecioFra;
        float fPrecioUni = StringToFloat(tvPrecio.getText().toString());
        float fCantidad = StringToFloat(tvCan.getText().toString());
        // The discount goes through the same display formatting and parsing as the other values,
        // so all three values carry the same rounding.
        float fDto = StringToFloat(MdShared.fFormataVer(oPedLin.getDto(),oGeneral.getDeciDto()));

        // Portion price is the unit price divided by the article's portion count, rounded to 3
        // decimals. For example, price 12 with 4 portions gives 3.000. With no portions, both
        // portion views are hidden and fPrecioFra is 0.
        if (oArticulo.getdUndConPorciones() != 0){
            fPrecioFra = MdShared.Redondea((fPrecioUni / oArticulo.getdUndConPorciones()),3);
            tvPrecioFraccion.setText(MdShared.fFormataVer(fPrecioFra,oGeneral.getDeciPre()));
            tvPrecioFraccion.setVisibility(View.VISIBLE);
            tvPrecioF.setVisibility(View.VISIBLE);
        }else {
            tvPrecioFraccion.setVisibility(View.GONE);
            tvPrecioF.setVisibility(View.GONE);
            fPrecioFra = 0;
        }

        // A zero price, quantity or discount leaves the discount views as the layout defines them.
        if(fPrecioUni != 0 && fCantidad != 0 && fDto !=0){
            float fImporte = fCantidad * fPrecioUni;
            // The gross amount is compared with the displayed net amount by exact float equality,
            // so the discounted prices appear only when the two texts parse to different values.
            if(fImporte != StringToFloat(tvImpote.getText().toString())){
                // Vuelve a calcular el precio
                float fImpDto;
                // An "I" discount is taken per unit and any other code as a percentage. With unit
                // price 10 and dto 5, "I" gives 5 and the percentage gives 10 − 0.5 = 9.5.
                if (oPedLin.getTDto().trim().equals("I")){
                    fImpDto = fPrecioUni - fDto;
                }else {
                    fImpDto = fPrecioUni - (fPrecioUni * fDto / 100);
                }
                fImpDto = MdShared.Redondea(fImpDto,3);
                tvPreciound.setText(MdShared.fFormataVer(fImpDto,oGeneral.getDeciPre()));
                lyPrecioDto.setVisibility(View.VISIBLE);
                // Only when the portion price was shown above. An "I" discount is spread across
                // the portions, so portion 3, dto 2 and 4 portions give 3 − 0.5 = 2.5. A
                // percentage discount applies directly, so 3 with 5 % gives 2.85.
                if (tvPrecioFraccion.getVisibility() == View.VISIBLE){
                        // vuelvo a calcular el precio
                    if (oPedLin.getTDto().trim().equals("I")){
                        fPrecioFra = fPrecioFra - (fDto / oArticulo.getdUndConPorciones());
                    }else {
                        fPrecioFra = fPrecioFra - (( fDto * fPrecioFra) / 100);
                    }
                    fPrecioFra = MdShared.Redondea(fPrecioFra,3);
                    tvPrecioFraccion.setText(MdShared.fFormataVer(fPrecioFra,oGeneral.getDeciPre()));
                    // The plain portion price is hidden and replaced by the discounted one in its
                    // own pair of views.
                    tvPrecioFraccion.setVisibility(View.GONE);
                    tvPrecioF.setVisibility(View.GONE);
                        // lo añado todo
                    tvPrecioFraccionDto.setText(MdShared.fFormataVer(fPrecioFra,oGeneral.getDeciPre()));
                    tvPrecioFraccionDto.setVisibility(View.VISIBLE);
                    tvPrecioFDto.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Parses a displayed number written with either decimal convention. If a comma is present,
     * dots are removed as thousands separators and the comma becomes the decimal point, so
     * "1.234,56" gives 1234.56. Without a comma, "12.5" parses as is. Text that still fails to
     * parse returns 0.
     */
    private float StringToFloat(String value){
        try{
            float fNum = 0;
            String cTexto = value;
            if (cTexto.indexOf(",") != -1)
                cTexto = cTexto.replace(".", "");
            cTexto = cTexto.trim();
            cTexto = cTexto.replace(",",".");

            fNum = Float.parseFloat(cTexto);
            return fNum;
        }catch (NumberFormatException e){
            return 0;
        }
    }

    /**
     * Opens the traceability list for this line with the same keys the screen received. The
     * quantity decimals go under "decican", not the incoming "DeciCan".
     */
    private void LanzarTRZ() {
        Intent i = new Intent(this, FrmListaPedTRZ.class);
        Bundle bundle = new Bundle();
        // pasamos los datos al siguiente activity
        bundle.putString("pedido", pcPedido);
        bundle.putInt("ejercicio", piEje);
        bundle.putString("serie", pcSer);
        bundle.putInt("centro", piCen);
        bundle.putInt("terminal", piTer);
        bundle.putFloat("numero", pdNum);
        bundle.putInt("linea", piLinea);
        bundle.putInt("sublinea", piSublinea);
        bundle.putString("codigo", pcCodArt);
        bundle.putInt("presentacion", piPress);
        bundle.putInt("decican", piDeciCan);
        bundle.putString("descripcion", pcDesc);
        // Abrimos la lista de trazabilidad
        i.putExtras(bundle);
        startActivity(i);
    }


    /**
     * Returns true only when the gestor finds the line. A missing line returns false quietly,
     * while an exception is also shown as a toast.
     */
    private boolean leeLinea(String pcAdd, int piEje, String pcSer, int piCen,
                             int piTer, float lNum, int piLinea, int piSubLinea) {
        boolean lbOk;
        try {
            oPedLin = gestorPEDLIN.leePedidoLin(pcAdd, piEje, pcSer, piCen, piTer, lNum, piLinea, piSubLinea);
            if (oPedLin == null) {
                lbOk = false;
            } else
                lbOk = true;
        } catch (Exception ex2) {
            lbOk = false;
            Toast.makeText(this, "" + ex2.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lbOk;
    }

    /**
     * Same pattern as leeLinea for the article. The third argument is passed to the gestor
     * unchanged.
     */
    private boolean leeArt(String cAddArt, String cAddPress) {
        boolean lbOk;
        // Lee el articulo
        try {
            oArticulo = gesArt.leeArt(cAddArt, cAddPress, true);
            if (oArticulo == null) {
                lbOk = false;
            } else
                lbOk = true;
        } catch (Exception ex2) {
            lbOk = false;
            Toast.makeText(this, "" + ex2.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lbOk;
    }

    /**
     * The result is not tested in onCreate. rellenatTV relies on oDiv being null to hide the
     * division name.
     */
    private boolean leeDiv(int piCod) {
        // Lee La Division
        boolean lbOk;
        try {
            oDiv = gesDiv.leeDiv(piCod);

            if (oDiv == null) {
                lbOk = false;
            } else
                lbOk = true;
        } catch (Exception ex2) {
            lbOk = false;
            Toast.makeText(this, ""+ ex2.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lbOk;
    }

    /**
     * The family code is only unique within its division, so both are passed. A null result hides
     * the family name.
     */
    private boolean leeFam(int piCod, int piDiv) {
        // Lee La Familia
        boolean lbOk;
        try {

            oFam = gesFam.leeFam(piCod, piDiv);
            if (oFam == null) {
                lbOk = false;
            } else
                lbOk = true;
        } catch (Exception ex2) {
            lbOk = false;
            Toast.makeText(this, ""+ ex2.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lbOk;
    }

    /**
     * The subfamily is looked up by its code and the article's family. A null result hides the
     * subfamily name.
     */
    private boolean leeSubFam(int piCod, int piFam) {
        // Lee la subFamilia de Articulo
        boolean lbOk;
        try {
            oSubf = gesSubf.leeSubf(piCod, piFam);
            if (oSubf == null) {
                lbOk = false;
            } else
                lbOk = true;
        } catch (Exception ex2) {
            lbOk = false;
            Toast.makeText(this, ""+ ex2.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lbOk;
    }

    /**
     * Returns true only when the helper produced a writable database without throwing. On failure
     * db stays null and the error is shown as a toast.
     */
    public boolean AbrirBD() {


        boolean lok = false;

        try {

            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();

            lok = true;
        } catch (Exception e2) {
            Toast.makeText(this, e2.getMessage(), Toast.LENGTH_LONG).show();
        }

        return lok;
    }

    /**
     * Loads the settings row that supplies the decimal counts for quantity, price and discount.
     * Returns false if it is missing or the read throws.
     */
    private boolean CargaGenerales() {
        boolean lbOk;
        // Lee Generales
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral == null) {
                lbOk = false;
            } else
                lbOk = true;
        } catch (Exception ex2) {
            lbOk = false;
            Toast.makeText(this, ex2.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lbOk;
    }

    /**
     * Every gestor shares the single db handle opened by AbrirBD and closed in onDestroy.
     */
    private void CargaGestores() {
        try {
            gestorPEDLIN = new GestorPedLIN(db);
            gestorGEN = new GestorGeneral(db);
            gesArt = new GestorArt(db);
            gesFam = new GestorFamilia(db);
            gesSubf = new GestorSubFam(db);
            gesDiv = new GestorDivisiones(db);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Shows a message dialog that cannot be cancelled with the back button and is closed only
     * through its button. show() returns at once, so the caller carries on.
     */
    public void Aviso(String aviso) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(aviso);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    } // aviso
}
