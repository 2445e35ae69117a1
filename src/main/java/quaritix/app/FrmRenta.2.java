package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LinPedListAdapter;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorRenta;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

/**
 * Activity de cálculo y visualización de la rentabilidad de un documento.
 *
 * <p>{@link #CalculaRenta()} lee las líneas del pedido, acumula importes de venta y coste,
 * calcula la rentabilidad de cada línea y la global, y muestra el resultado en un
 * {@link ListView} con fondo de color según la rentabilidad calculada.</p>
 *
 * <p>{@link #RentaPlus(float)} evalúa cada artículo con {@link #RentaUnoUno} y devuelve
 * el tipo de alerta configurado si alguno no llega a la rentabilidad exigida.</p>
 *
 * <p><b>Colores de rentabilidad en línea:</b>
 * <ul>
 *   <li>Verde: rentabilidad &gt; rentabilidad objetivo.</li>
 *   <li>Amarillo: rentabilidad == rentabilidad objetivo.</li>
 *   <li>Rojo: rentabilidad &lt; rentabilidad objetivo y por debajo de la mínima del artículo.</li>
 * </ul>
 * </p>
 *
 * @see GestorRenta
 * @see GestorArt#ArtRentabilidad
 * @see LinPedListAdapter
 * @see PedidosLin
 */
public class FrmRenta extends Activity {

    /** Acumulador del importe de costo total del documento (coste × cantidad). */
    private float    pdImpCos;

    /** Acumulador del importe de venta total del documento. */
    private float    pdImpVen;

    /** Tipo de cálculo de rentabilidad: 0 = sobre coste, otro valor = sobre venta. */
    private int      piCalculoRenta;

    /** Número de decimales para cantidades. */
    private int      piDeciCan;

    /** Número de decimales para precios. */
    private int      piDeciPre;

    /** Número de decimales para descuentos. */
    private int      piDeciDto;

    /** Número de decimales para precios de venta. */
    private int      piDeciPV;

    /** Instancia de acceso a la base de datos SQLite. */
    private SQLiteDatabase   db;

    /** Datos generales. */
    private General          oGeneral;

    /** Datos del agente (vendedor). */
    private Agente           oAgente;

    /** Datos de la cabecera del pedido. */
    private PedidosCab       oPedidosCab;

    /** Objeto reutilizable con los datos de una línea del pedido. */
    private PedidosLin       oPedidosLin;

    /** Gestor de la tabla de renta progresiva. */
    private GestorRenta      gestorRENTA;

    /** Gestor de artículos para consultar la rentabilidad mínima específica por artículo. */
    private GestorArt        gestorART;

    /** Botón que se colorea según la rentabilidad global del documento. */
    private Button           btDocActu;

    /** Layout inicial del Activity, utilizado para aplicar el degradado de color. */
    private LinearLayout     lyIni;

    /** Barra del Activity, utilizada para aplicar el degradado de color. */
    private LinearLayout     lyBarra;

    /** Porcentaje de descuento pie de documento. */
    private float            pdDtoPie;

    /**
     * Precio usado en el cálculo de rentabilidad de cada artículo:
     * <ul>
     *   <li>1 = fdDATPreP.</li>
     *   <li>2 = fdDATPreU.</li>
     *   <li>otro valor = fdDATPreC.</li>
     * </ul>
     */
    private int      piPrecioRenta;

    /** Código de Serie. */
    private String   pcShSerie;

    /** Número de pedido. */
    private float    pdShNumero;

    /** Centro. */
    private int      piShCentro;

    /** Ejercicio. */
    private int      piShEjer;

    /** Emisor. */
    private String   pcShEmisor;

    /** Licencia activa (e.g. "CHC"). */
    private String   pcShLicencia;

    /** Código de pedido. */
    private String   pcShPedido;

    /** Tipo de documento (D, V, ...). */
    private String   pcShTipoDoc;

    /** Tipo de trazabilidad; "0" indica sin trazabilidad. */
    private String           pcTipoTRZ;

    /** Lista de líneas de pedido calculadas con sus datos de rentabilidad. */
    private ArrayList<PedidosLin> Lista_pedlin  = new ArrayList<>();

    /** ListView que muestra las líneas del pedido con colores de rentabilidad. */
    private ListView       lvLinPed;

    /** TextView del pie con la rentabilidad global calculada. */
    private TextView       tvTituPie;

    /** Índice de scroll de la lista para restaurar la posición anterior. */
    private int      piPosition;

    /** Offset de scroll de la lista para restaurar la posición anterior. */
    private int      piOffset;

    /**
     * Grouping values passed to NombreAgru together with the article's fiArtAgAlm to fiArtAgCsM
     * columns.
     */
    private int      piAgAlm, piAgBas, piAgLog, piAgCom, piAgCsm;

    /**
     * Calcula y muestra la rentabilidad del pedido completo.
     *
     * <p>Lee todas las líneas válidas del pedido, acumula importes de venta y coste,
     * determina la rentabilidad de cada artículo consultando {@link #RentaUnoUno},
     * integra los {@link PedidosLin} en un {@link ArrayList}, calcula la rentabilidad
     * global según {@code piCalculoRenta} y actualiza la UI con colores de degradado.</p>
     */
    private void CalculaRenta(){
        try {
            // Localizacion de datos
            String vSqlStr = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt," +
                    "B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, " +
                    "B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcPrE, B.fcCoE, B.fcOfe, B.fcCoECla, B.fcClaveAP";
            // The select list above is read by position below: 8 fcArticulo, 14 fdCan, 16
            // fdPrecio, 17 fdDto, 19 fcTeleventa, 31 to 35 fiArtAgAlm to fiArtAgCsM, 36 fcArtTrz,
            // 39 to 45 fcOfeCla to fcClaveAP. Adding or moving a column shifts every index. The
            // inner join drops lines whose article and presentation are not in Articulos.
            vSqlStr += "  FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress)";
            // Only the default image is joined. Each extra row with fcArtImgPredet=1 for the same
            // article and presentation repeats the order line.
            vSqlStr += " LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1";
            vSqlStr += " WHERE B.fcPed = ?";
            vSqlStr += " AND B.fiEje = "    + String.format(Locale.getDefault(), "%04d", piShEjer);
            vSqlStr += "  AND B.fcSer = ?";
            vSqlStr += " AND B.fiCen = "    + String.format(Locale.getDefault(), "%d",piShCentro);
            vSqlStr += "  AND B.fiTer = "   + StringToInteger(pcShEmisor);
            // %f always gives six decimals and may use a comma under the device locale, so the
            // comma is replaced to keep a valid SQL literal: 1234 becomes "1234,000000" and then
            // "1234.000000".
            vSqlStr += "  AND B.fdNum = "   + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
            vSqlStr += " ORDER BY B.fiLinea ";

            Cursor cPedLin = db.rawQuery(vSqlStr, new String[]{pcShPedido, pcShSerie});
            // Only the list is cleared here. pdImpVen and pdImpCos are added to, not reset, so
            // they must be zero before the call for the totals to cover only this document.
            Lista_pedlin.clear();
            float	pdArtRenta;

            if (cPedLin.moveToFirst()) {
                // Se conserva entre líneas: si no se puede calcular, queda el valor de la línea anterior
                float pdPorcentajeRenta = 0;
                do {
                    String cArtUseMin 	= NombreAgru(cPedLin.getInt(31), piAgAlm , "Und.Alm");
                    String cArtUseBas 	= NombreAgru(cPedLin.getInt(32), piAgBas , "Und.Bas");
                    String cArtUseLog 	= NombreAgru(cPedLin.getInt(33), piAgLog , "Und.Log");
                    String cArtUseCom 	= NombreAgru(cPedLin.getInt(34), piAgCom , "Und.Com");
                    String cArtUseCSM 	= NombreAgru(cPedLin.getInt(35), piAgCsm , "Und.Csm");


                    String vInAgr1   = cPedLin.getString(8);
                    int vInAgr2   = cPedLin.getInt(9);
                    String vInAgr3   = cPedLin.getString(10);
                    float vInAgr4   = cPedLin.getFloat(16);
                    float vInAgr5   = cPedLin.getFloat(14);
                    float vInAgr6   = cPedLin.getFloat(17);
                    String vInAgr7   = cPedLin.getString(41);                         // fcPrE
                    int vInAgr8      = cPedLin.getInt(21);    						// fiProm
                    // In this method vInAgr9 holds fcOfe and vInAgr9a holds fcCoE. In RentaPlus
                    // the same names hold the opposite columns.
                    String vInAgr9   = cPedLin.getString(43);    						// fcOfe
                    String vInAgr9a  = cPedLin.getString(42);    						// fcCoE
                    int   vInAgr9b   = cPedLin.getInt(7);                           // fiSubLinea
                    String vInAgr10  = cPedLin.getString(44);    						// fcCoECla
                    String vInAgr11  = cPedLin.getString(39);    						// fcOfeCla
                    int  vInAgr12    = cPedLin.getInt(22);							// fiOfeTip
                    String vInAgr12a = cPedLin.getString(40);    						// fcPrECla
                    String vInAgr12b = cPedLin.getString(20);    						// fcClaveLP

                    String vInAgr14 = cPedLin.getString(45);							// fcClaveAP
                    String cSql		 = "";
                    boolean vFseguir = false;
                    // Each rule below can only clear vFseguir, so their order does not matter.
                    if (pcShLicencia.trim().equals("CHC")){
                        vFseguir = true;

                        // For a "D" document only quantities of zero or below count; for "V" only
                        // zero or above. A zero quantity passes both.
                        if (oPedidosCab.getTipoDoc().trim().equals("D") && vInAgr5 > 0)
                            vFseguir = false;

                        if (oPedidosCab.getTipoDoc().trim().equals("V") && vInAgr5 < 0)
                            vFseguir = false;

                        // Si es una bonificacion de promocion no la cuento para el calculo de Rentabilidad
                        if (vInAgr9b == 0 && vInAgr8 > 1)
                            vFseguir = false;

                        // Las líneas con fcCoE y clave informada no se tienen en cuenta en el calculo
                        if (vInAgr9b == 0 && vInAgr9a.trim().equals("1") && !vInAgr10.trim().equals(""))
                            vFseguir = false;

                        // Las ofertas que no sean de 3 y 7 no las voy a tener en cuenta en el calculo
                        if (vInAgr9b == 0 && vInAgr9.trim().equals("1") && !vInAgr11.trim().equals("") && vInAgr12 != 3 && vInAgr12 != 7)
                            vFseguir = false;

                        // Las bonificaciones no las voy a tener en cuenta en el calculo
                        if ((vInAgr9b > 0 && (!vInAgr11.trim().equals("") || !vInAgr12a.trim().equals("")))
                                || !vInAgr12b.trim().equals(""))
                            vFseguir = false;

                        // Si tiene fcClaveAP informada no se tiene en cuenta
                        if (!vInAgr14.trim().equals(""))
                            vFseguir = false;

                    }
                    else
                    {
                        // Other licences ignore fiSubLinea and the class fields. Any line flagged
                        // "1" in fcOfe, fcCoE or fcPrE, or with fiProm 2, 3 or 4, is left out.
                        vFseguir = true;

                        if (vInAgr9.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr9a.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr7.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr8 == 2 || vInAgr8 == 3 || vInAgr8 == 4)
                            vFseguir = false;
                    }

                    // Si la Linea es de televenta no la calculo en la Rentabilidad
                    if (cPedLin.getString(19).trim().equals("1"))
						vFseguir = false;

                    // Lines that fail the filters, televenta lines included, add nothing to the
                    // totals and are not listed.
                    if (vFseguir){
                        pdArtRenta = 0;

                        // Miro si hay precio de compra
                        cSql = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ? AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(), "%03d", vInAgr2);
                        // The presentation goes in as "%03d", so 5 becomes "005", a numeric
                        // literal equal to 5. With no ARTIDAT row the cost stays 0; with several,
                        // the last row read wins.
                        Cursor cPreCom = db.rawQuery(cSql, new String[]{vInAgr1});

                        if (cPreCom.moveToFirst()) {
                            do{
                                // fdDATPreC is the default. piPrecioRenta 1 selects fdDATPreP and
                                // 2 selects fdDATPreU.
                                pdArtRenta = cPreCom.getFloat(1);

                                if (piPrecioRenta == 1)
                                    pdArtRenta = cPreCom.getFloat(2);

                                if (piPrecioRenta == 2)
                                    pdArtRenta = cPreCom.getFloat(0);

                            }while (cPreCom.moveToNext());
                        }
                        cPreCom.close();

                        // Importe de Linea
                        float pdImpVarios1 = MdShared.Redondea(vInAgr5 * vInAgr4, StringToInteger(oGeneral.getVarios().substring(30,31))) ;

                        // This is the net line amount, with decimals taken from character 31 of
                        // getVarios(). Example with 2 decimals: 10 × 2.50 = 25.00, less 10%
                        // (2.50), gives 22.50. The footer discount is added with its own sign, so
                        // -5 on 22.50 gives 22.50 + (-1.13) = 21.37.
                        if (vInAgr6 != 0)
                            pdImpVarios1 -= MdShared.Redondea((pdImpVarios1 * vInAgr6) / 100, StringToInteger(oGeneral.getVarios().substring(30,31)));

                        // Importe de Dto. de Pie
                        if (oGeneral.getDtoMenVta().trim().equals("1"))
                            pdImpVarios1 += MdShared.Redondea((pdDtoPie * pdImpVarios1) / 100, StringToInteger(oGeneral.getVarios().substring(30,31)));

                        // Cost is quantity times unit cost, without rounding. Negative quantities
                        // make both the amount and the cost negative.
                        float pdImpCosto = vInAgr5 * pdArtRenta;
                        pdImpVen += pdImpVarios1;
                        pdImpCos += pdImpCosto;

                        // Buscamos Rentabilidad .............. importante para el color
                        float	pdArtRentaTab   = oGeneral.getRenta();
                        // The table target is looked up with this line's net amount; the
                        // document-level target below uses the total sale amount.
                        if (gestorRENTA.HayTabla()) pdArtRentaTab = CalMaxRenta(pdImpVarios1);

                        // With no cost, a zero price makes the line equal to its target (yellow),
                        // and any other price counts as 100.
                        if (pdImpCosto == 0)
                            pdPorcentajeRenta = vInAgr4 == 0 ? pdArtRentaTab : 100;
                        else {
                            // Sobre coste
                            if(piCalculoRenta == 0){
                                if (pdImpCosto != 0)
                                    pdPorcentajeRenta = MdShared.Redondea( ((pdImpVarios1 - pdImpCosto ) * 100) / pdImpCosto, 2);
                            } else// Sobre venta
                            {
                                if (pdImpVarios1 != 0)
                                    pdPorcentajeRenta = MdShared.Redondea( ((pdImpVarios1 - pdImpCosto ) * 100) / pdImpVarios1, 2);
                            }
                        }

                        // Color de la línea
                        String	Colorcill = "";
                        // The comparisons are exact on a value rounded to 2 decimals, so yellow
                        // needs an exact match with the target.
                        if (pdPorcentajeRenta > pdArtRentaTab)
                            Colorcill = "Verde";
                        if (pdPorcentajeRenta == pdArtRentaTab)
                            Colorcill = "Amarillo";
                        if (pdPorcentajeRenta < pdArtRentaTab){
                            // Below target the line is red only when RentaUnoUno confirms it.
                            // RentaUnoUno uses the article's own minimum when one is set, and
                            // takes its basis from getcVar2() rather than piCalculoRenta.
                            // Otherwise the line is shown green.
                            if (RentaUnoUno(vInAgr1, vInAgr2, pdArtRentaTab, pdImpVarios1, pdImpCosto))
                                Colorcill = "Rojo"; 					//  Menor
                            else
                                Colorcill = "Verde"; 					//  Menor
                        }

                        //   Averigua si tiene Lote
                        String pcTRZLote = "0";

                        // The lot is looked up only when traceability is on and fcArtTrz is "1".
                        // pcTRZLote ends as "0" when not looked up, "LOTE(x)" for one row, "MAS"
                        // for several, and "1" when no rows exist.
                        if (!pcTipoTRZ.trim().equals("0") && cPedLin.getString(36).trim().equals("1")) {
                            String cSqlTRZ = "SELECT fcTRZLote   FROM PedLinTRZ   WHERE PedLinTRZ.fcTRZPedido = ? AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", cPedLin.getInt(1));
                            cSqlTRZ += "  AND PedLinTRZ.fcTRZSerie = ? AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", cPedLin.getInt(3));
                            cSqlTRZ += "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", cPedLin.getInt(4));
                            cSqlTRZ += "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", cPedLin.getFloat(5)).replace(",", ".");
                            cSqlTRZ += "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", cPedLin.getInt(6));
                            cSqlTRZ += "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", cPedLin.getInt(7));

                            Cursor cPedLinTRZ = db.rawQuery(cSqlTRZ, new String[]{cPedLin.getString(0), cPedLin.getString(2)});

                            int piLoteContados = 0;
                            String pcLITRZLote = "";

                            if (cPedLinTRZ.moveToFirst()) {
                                do {
                                    pcLITRZLote = cPedLinTRZ.getString(0);
                                    piLoteContados++;
                                } while (cPedLinTRZ.moveToNext());
                            }

                            cPedLinTRZ.close();

                            if (piLoteContados == 1)
                                pcTRZLote = "LOTE(" + pcLITRZLote.trim() + ")";
                            else if (piLoteContados != 0)
                                pcTRZLote = "MAS";
                            else
                                pcTRZLote = "1"; // No hay TRZ
                        }

                        // pcDev marks lines whose quantity sign runs against the document type:
                        // positive on "D", negative on "V".
                        boolean pcDev = false;
                        if (pcShTipoDoc.trim().equals("D") && cPedLin.getFloat(14) > 0)
                            pcDev = true;

                        if (pcShTipoDoc.trim().equals("V") && cPedLin.getFloat(14) < 0)
                            pcDev = true;

                        // The cost is passed only when character 14 of the agent's getVAR() is
                        // "1"; otherwise -1 is passed in its place.
                        float pdCoste = pdArtRenta;
                        if (!oAgente.getVAR().substring(13,14).trim().equals("1"))
                            pdCoste = -1;

                        // Arguments follow cursor positions, except that fiCoETip (24) is passed
                        // before fiPrETipo (23) and columns 31 to 35 go in through the NombreAgru
                        // results.
                        oPedidosLin = new PedidosLin(
                                cPedLin.getString(0),
                                cPedLin.getInt(1),
                                cPedLin.getString(2),
                                cPedLin.getInt(3),
                                cPedLin.getInt(4),
                                cPedLin.getFloat(5),
                                cPedLin.getInt(6),
                                cPedLin.getInt(7),
                                vInAgr1,
                                vInAgr2,
                                vInAgr3,
                                cPedLin.getString(11),
                                cPedLin.getString(12),
                                pdPorcentajeRenta,
                                vInAgr5,
                                cPedLin.getInt(15),
                                vInAgr4,
                                vInAgr6,
                                cPedLin.getString(18),
                                Colorcill,
                                piDeciCan,
                                piDeciPre,
                                piDeciDto,
                                piDeciPV,
                                cPedLin.getString(19),
                                cPedLin.getString(20),
                                cPedLin.getInt(21),
                                cPedLin.getInt(22),
                                cPedLin.getInt(24),
                                cPedLin.getInt(23),
                                "",
                                pcTRZLote,
                                cPedLin.getFloat(26),
                                cPedLin.getFloat(27),
                                cPedLin.getFloat(28),
                                cPedLin.getFloat(29),
                                cPedLin.getFloat(30),
                                cArtUseMin, cArtUseBas, cArtUseLog, cArtUseCom, cArtUseCSM,
                                pcDev,
                                cPedLin.getString(38),
                                cPedLin.getString(39),
                                cPedLin.getString(40),
                                pdCoste
                        );

                        Lista_pedlin.add(oPedidosLin);
                    }
                } while (cPedLin.moveToNext());

                cPedLin.close();
            }

            // The global figure comes from the totals: both zero give 0, and zero cost gives 100.
            // Otherwise the line formula is applied with piCalculoRenta. Example: sales 120 and
            // cost 100 give 20.00 over cost and 16.67 over sale.
            pdArtRenta = 0;
            if (pdImpCos == 0 && pdImpVen == 0)
                pdArtRenta = 0;
            else if (pdImpCos == 0)
                pdArtRenta = 100;
            else {

                // Sobre coste
                if(piCalculoRenta == 0)
                {
                    if(pdImpCos != 0)
                        pdArtRenta = MdShared.Redondea( ((pdImpVen - pdImpCos ) * 100) / pdImpCos, 2);
                } else // Sobre Venta
                {
                    pdArtRenta = MdShared.Redondea( ((pdImpVen - pdImpCos ) * 100) / pdImpVen, 2);
                }

            }

            float	pdArtRentaTab = oGeneral.getRenta();
            if (gestorRENTA.HayTabla()) pdArtRentaTab = CalMaxRenta(pdImpVen);

            // For ordinary numbers the three tests are exclusive, so one colour set is applied to
            // the button, the start layout and the bar.
            if (pdArtRenta > pdArtRentaTab){
                btDocActu.setBackgroundResource(R.drawable.degradado_verde);
                lyIni.setBackgroundResource(R.drawable.degradado_verde);
                lyBarra.setBackgroundResource(R.drawable.degradado_verde);
            }

            if (pdArtRenta < pdArtRentaTab){
                btDocActu.setBackgroundResource(R.drawable.degradado_rojo);
                lyIni.setBackgroundResource(R.drawable.degradado_rojo);
                lyBarra.setBackgroundResource(R.drawable.degradado_rojo);
            }

            if (pdArtRenta == pdArtRentaTab){
                btDocActu.setBackgroundResource(R.drawable.degradado_amarillo);
                lyIni.setBackgroundResource(R.drawable.degradado_amarillo);
                lyBarra.setBackgroundResource(R.drawable.degradado_amarillo);
            }

            tvTituPie.setText("Rentabilidad : " + MdShared.fFormataVer(pdArtRenta, 2));

            // The adapter receives the global figure as well as the lines.
            LinPedListAdapter adapter = new LinPedListAdapter(this, Lista_pedlin, pdArtRenta, true);
            lvLinPed.setAdapter(adapter);
            // Restores the scroll position stored in piPosition and piOffset after the adapter is
            // replaced.
            lvLinPed.setSelectionFromTop(piPosition, piOffset);

            OcultaTeclado();
        }
        catch (Exception e){
            // Any failure stops the calculation with only a Toast, and the colours and adapter are
            // not updated.
            Toast.makeText(this, "(CalculaRentaPed()) " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks every line of the document with RentaUnoUno and returns 0 when none is below its
     * minimum. When one is, it returns 1 or 2 from character 34 of getVarios(), or 0 for any other
     * value there. Any exception also returns 0.
     */
    private int RentaPlus(float	pdArtRentaTab){
        try {
            // Reads PedidosLin alone, so unlike CalculaRenta, lines need no match in Articulos and
            // no televenta filter applies.
            String cSql = "SELECT fcArticulo, fiPress, fdPrecio, fdCan, fdDto, fcPrE, fiProm, fcCoE, fcOfe, fiSubLinea, fcCoECla, fcOfeCla, fiOfeTip, fcPrECla, fcClaveLP, fcClaveAP"
                    + " FROM PedidosLin"
                    + " WHERE PedidosLin.fcPed = ?"
                    + " AND PedidosLin.fiEje = " 	+ String.format(Locale.getDefault(),"%04d", piShEjer)
                    + "  AND PedidosLin.fcSer = ?"
                    + " AND PedidosLin.fiCen = " 	+ String.format(Locale.getDefault(),"%d", piShCentro)
                    + "  AND PedidosLin.fiTer = " 	+ StringToInteger(pcShEmisor)
                    + "  AND PedidosLin.fdNum = " 	+ String.format(Locale.getDefault(),"%f", pdShNumero).replace(",", ".")
                    + " ORDER BY PedidosLin.fiLinea ";

            Cursor cPedLin = db.rawQuery(cSql, new String[]{pcShPedido, pcShSerie});

            boolean pbAlerta = false;
            float	pdArtRenta;

            if (cPedLin.moveToFirst()) {
                do {
                    String vInAgr1   = cPedLin.getString(0);
                    int vInAgr2   	= cPedLin.getInt(1);
                    float vInAgr4   = cPedLin.getFloat(2);
                    float vInAgr5   = cPedLin.getFloat(3);
                    float vInAgr6   = cPedLin.getFloat(4);
                    String vInAgr7   = cPedLin.getString(5);                           // fcPrE
                    int vInAgr8      = cPedLin.getInt(6);    						// fiProm
                    // Here vInAgr9 holds fcCoE and vInAgr10 holds fcOfe, the reverse of the names
                    // in CalculaRenta.
                    String vInAgr9   = cPedLin.getString(7);    						// fcCoE
                    String vInAgr10  = cPedLin.getString(8);    						// fcOfe
                    int vInAgr10a    = cPedLin.getInt(9);    						// fiSubLinea

                    String vInAgr11  = cPedLin.getString(10);    						// fcCoECla
                    String vInAgr12  = cPedLin.getString(11);    						// fcOfeCla
                    int   vInAgr12a  = cPedLin.getInt(12);							// fiOfeTip
                    String vInAgr12b = cPedLin.getString(13);    						// fcPrECla
                    String vInAgr12c = cPedLin.getString(14);    						// fcClaveLP

                    String vInAgr13 = cPedLin.getString(15);							// fcClaveAP

                    String cSql2  = "";
                    boolean vFseguir = false;
                    if (pcShLicencia.trim().equals("CHC")){
                        vFseguir = true;
                        if (oPedidosCab.getTipoDoc().trim().equals("D") && vInAgr5 > 0)
                            vFseguir = false;

                        if (oPedidosCab.getTipoDoc().trim().equals("V") && vInAgr5 < 0)
                            vFseguir = false;

                        if (vInAgr10a == 0 && vInAgr8 > 1)
                            vFseguir = false;

                        if (vInAgr10a == 0 && vInAgr9.trim().equals("1") && !vInAgr11.trim().equals(""))
                            vFseguir = false;

                        // Las ofertas que no sean de 3 y 7 no las voy a tener en cuenta en el calculo
                        if (vInAgr10a == 0 && vInAgr10.trim().equals("1") && !vInAgr12.trim().equals("") && vInAgr12a != 3 && vInAgr12a != 7)
                            vFseguir = false;

                        if ((vInAgr10a > 0 && (!vInAgr12.trim().equals("") || !vInAgr12b.trim().equals("")))
                                || !vInAgr12c.trim().equals(""))
                            vFseguir = false;

                        if (!vInAgr13.trim().equals(""))
                            vFseguir = false;

                    }
                    else{
                        vFseguir = true;

                        if (vInAgr9.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr10.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr7.trim().equals("1"))
                            vFseguir = false;

                        if (vInAgr8 == 2 || vInAgr8 == 3 || vInAgr8 == 4)
                            vFseguir = false;
                    }

                    if (vFseguir){
                        pdArtRenta = 0;

                        // Miro si hay precio de compra
                        cSql2 = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ? AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(),"%03d", vInAgr2);
                        Cursor cPreCom = db.rawQuery(cSql2, new String[]{vInAgr1});

                        if (cPreCom.moveToFirst()) {
                            do{
                                pdArtRenta = cPreCom.getFloat(1);
                                // The cost column is chosen by character 33 of getVarios(), with
                                // the same values as piPrecioRenta: "1" is fdDATPreP, "2" is
                                // fdDATPreU, anything else is fdDATPreC.
                                if (oGeneral.getVarios().substring(32,33).trim().equals("1"))
                                    pdArtRenta = cPreCom.getFloat(2);

                                if (oGeneral.getVarios().substring(32,33).trim().equals("2"))
                                    pdArtRenta = cPreCom.getFloat(0);
                            }while (cPreCom.moveToNext());
                        }
                        cPreCom.close();

                        // Importe de Linea
                        float pdImpVarios1 = MdShared.Redondea(vInAgr5 * vInAgr4, StringToInteger(oGeneral.getVarios().substring(30,31))) ;

                        // The footer discount here comes from oPedidosCab.getDtoQto(), not from
                        // pdDtoPie.
                        if (vInAgr6 != 0)
                            pdImpVarios1 -= MdShared.Redondea((pdImpVarios1 * vInAgr6) / 100, StringToInteger(oGeneral.getVarios().substring(30,31)));

                        // Importe de Dto. de Pie
                        if (oGeneral.getDtoMenVta().trim().equals("1"))
                            pdImpVarios1 += MdShared.Redondea((oPedidosCab.getDtoQto() * pdImpVarios1) / 100, StringToInteger(oGeneral.getVarios().substring(30,31)));

                        float pdImpCosto = vInAgr5 * pdArtRenta;

                        // After the first alert RentaUnoUno is no longer called, though the
                        // remaining lines are still read and priced.
                        if (!pbAlerta)
                            pbAlerta = RentaUnoUno(vInAgr1, vInAgr2, pdArtRentaTab, pdImpVarios1, pdImpCosto);

                    }
                } while (cPedLin.moveToNext());

                cPedLin.close();
            }

            // Alertamos
            if (pbAlerta) {
                int salida = 0;
                if (oGeneral.getVarios().substring(33,34).trim().equals("1"))
                    salida = 1;

                if (oGeneral.getVarios().substring(33,34).trim().equals("2"))
                    salida = 2;

                return salida;
            } else {
                return 0;
            }
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Returns true when the line's profitability is below the article's minimum from
     * ArtRentabilidad, or below pdArtRentaTab when that minimum is 0. A target of 0 never alerts.
     * Negative results are raised to 0, so any loss alerts against a positive target. Example over
     * cost: amount 20 and cost 18 give 11.11, which is below a target of 15.
     */
    private boolean RentaUnoUno(String cArticulo, int iPresentacion, float	pdArtRentaTab, float pdImpVarios1, float pdImpcosto){
        // Miro si hay rentabilidad de articulo
        float pdCancArt = gestorART.ArtRentabilidad( cArticulo, iPresentacion );
        if (pdCancArt != 0) pdArtRentaTab = pdCancArt;

        if (pdArtRentaTab == 0)
            return false;

        float pdPorcentajeRenta = 0;
        // Both zero give 0, which is below any positive target. Zero cost with a non-zero amount
        // gives 100.
        if (pdImpcosto == 0 && pdImpVarios1 == 0)
            pdPorcentajeRenta = 0;
        else if (pdImpcosto == 0)
            pdPorcentajeRenta = 100;
        else {
            if (pdImpcosto != 0) {
                // Sobre coste
                if (oGeneral.getcVar2().substring(29,30).trim().equals("0")) {
                    if (pdImpcosto != 0) pdPorcentajeRenta = MdShared.Redondea(((pdImpVarios1 - pdImpcosto) * 100) / pdImpcosto, 2);
                }// Sobre venta
                else {
                    if (pdImpVarios1 != 0) pdPorcentajeRenta = MdShared.Redondea(((pdImpVarios1 - pdImpcosto) * 100) / pdImpVarios1, 2);
                }
            }
        }

        if (pdPorcentajeRenta < 0) pdPorcentajeRenta = 0;
        return pdPorcentajeRenta < pdArtRentaTab;
    }
}
