package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorSerie;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.NEClientes;
import quaritix.beans.PedidosCab;
import quaritix.beans.Series;

public class FrmTotales extends Activity {

    private GestorCliente gestorCLI = null;
    private GestorEntrega gestorENT = null;
    private GestorNECli gestorNECLI = null;
    private GestorSerie gestorSERIE = null;
    private GestorTmpImp gestorIMP = null;

    private Cliente oCliente = null;
    private Entrega oEntrega = null;
    private NEClientes oNECli = null;

    private PedidosCab oPedidosCab = null;

    private Series oSerie = null;

    private Dialog customDialog = null;

    //_____________________________________________________________________
    //VARIABLES CABECERA
    private String pcCli;
    private String pcDos;
    private int piDE = 0;
    //___________________PARAMETROS__________

    private int piComaCan = 0;
    private int piComaDto = 0;
    private int piComaPre = 0;

    //___________________PRINT_______________
    private String pcNomFac = "";
    //___________________PDF_______________
    private String pcFValorada = "1"; //1 con valoracion, 0 sin ella

    //_____________________________________________________________________
    //VARIABLES USU
    private int piUSUCod = 0;
    private boolean plUSUSepCod = false;
    private int piUSUDes = 0;
    private boolean plUSUResum = false;
    private int piUSUCan = 0;
    private int piUSUTip = 0;
    private boolean plUSUSepTip = false;
    private int piUSUPre = 0;
    private int piUSUDto = 0;
    private boolean plUSUDto = false;
    private int piUSUImp = 0;
    private int piUSULot = 0;
    private int piUSUAgru = 0;
    private boolean plUSUSepDes = false;
    private boolean plUSUSepLog = false;
    private boolean plUSUSepCan = false;
    private boolean plUSUSepPre = false;
    private boolean plUSUSepDto = false;
    private boolean plUSUSepLot = false;
    private boolean plUSUImpPress = false;
    private int piUSUTipAgru;
    private boolean plUSULotSub = false;

    //_____________________________________________________________________
    //VARIABLES LIN
    private String pcShLicencia;
    private String pcNomSerie;
    private boolean plSWFR = false;

    private General oGeneral;
    private Agente oAgente;

    //______________________________________________________________
    //VARIABLES LINEAS
    private String pcWTITU = "";
    /**
     * Slots 0 to 10 hold column headers and 11 to 16 the separators that follow some of them.
     * piWLIN holds the width for each header slot.
     */
    private final String[] pcWL = new String[50];
    private final int[] piWLIN = new int[50];
    //--------------------------------------------------------------
    //  AREA PARA METODOS

    //-------------------------------------------
    //PROC CARGAUSUARI
    //-------------------------------------------
    private void CargaParamUSU() {

        // The LIN string is read by fixed position and must hold at least 24 characters. A shorter
        // string throws at the first out-of-range substring, shows a toast and leaves the later
        // fields unchanged. Flags are only ever set to true here, so a second call never clears
        // one.
        try {

            piUSUCod = StringToInteger(oAgente.getLIN().substring(0, 2));
            if (oAgente.getLIN().substring(2, 3).equals("1")) {
                plUSUSepCod = true;
            }
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
            if (oAgente.getLIN().substring(5, 6).equals("1")) {
                plUSUResum = true;
            }
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
            if (oAgente.getLIN().substring(8, 9).equals("1")) {
                plUSUSepTip = true;
            }
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
            // Inverted compared with the other flags: a "0" at this position enables the discount
            // column.
            if (oAgente.getLIN().substring(11, 12).equals("0")) {
                plUSUDto = true;
            }
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));

            if (oAgente.getLIN().substring(15, 16).equals("1")) {
                plUSUSepDes = true;
            }
            if (oAgente.getLIN().substring(16, 17).equals("1")) {
                plUSUSepLog = true;
            }
            if (oAgente.getLIN().substring(17, 18).equals("1")) {
                plUSUSepCan = true;
            }
            if (oAgente.getLIN().substring(18, 19).equals("1")) {
                plUSUSepPre = true;
            }
            if (oAgente.getLIN().substring(19, 20).equals("1")) {
                plUSUSepDto = true;
            }
            if (oAgente.getLIN().substring(20, 21).equals("1")) {
                plUSUSepLot = true;
            }
            if (oAgente.getLIN().substring(21, 22).equals("1")) {
                plUSUImpPress = true;
            }
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
            if (oAgente.getLIN().substring(23, 24).equals("1")) {
                plUSULotSub = true;
            }


        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //-------------------------------------------
    //PROC DEFECTOS DE LINEA DE PEDIDO
    //-------------------------------------------
    private void CargaParamLIN() {
        // Must run after CargaParamUSU, since every column width comes from the piUSU values.
        // Header texts are padded with 50 spaces so the substrings below stay in range for widths
        // up to about 50.
        try {

            //LE CORRESPONDE UN ANCHURA DE POSICION --> POR LINEA
            //CALCULAMOS EL TOTAL DE CARACTERES QUE UTILIZAN LAS COLUMNAS QUE HAN DE APARECER EN PANTALLA
            //LINEA POR DEFECTO
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";
            // Only five characters and no padding, so an agrupation width above 4 makes the title
            // substring throw.
            pcWL[3] = "Ag." + "  ";
            //---------------------------------------------------------
            if (piUSUTipAgru == 3) {
                pcWL[3] = "U.C" + "  ";
            }
            if (piUSUTipAgru == 1) {
                pcWL[3] = "U.S" + "  ";
            }
            //---------------------------------------------------------
            pcWL[12] = "";
            pcWL[4] = " CANTIDAD" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            // Two characters, so the type width piUSUTip must not exceed 2.
            pcWL[5] = "  ";
            pcWL[6] = " ";

            if (pcFValorada.trim().equals("1")) {
                pcWL[7] = "PRECIO" + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "  DTO" + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "  IMP. " + MdShared.Repite(" ", 50);
            } else {
                // Blank headers with the same lengths as the priced ones keep the columns aligned
                // when the document carries no prices.
                pcWL[7] = "      " + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "     " + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "       " + MdShared.Repite(" ", 50);
            }
            pcWL[16] = "";
            if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")) {
                pcWL[10] = "LT. " + MdShared.Repite(" ", 50);
            } else {
                pcWL[10] = "LOTE" + MdShared.Repite(" ", 50);
            }

            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und" + "  ";
                pcWL[4] = " Cant." + "   " + MdShared.Repite(" ", 50);
            }

            if (pcShLicencia.trim().equals("GRE")) {
                pcWL[4] = " CANTID." + " " + MdShared.Repite(" ", 50);
            }

//________________________________________________________________
/*                  CREA LINEAS TITULOS                           */

            //ANCHURAS DE LAS COLUMNAS
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress) {
                piWLIN[0] = piWLIN[0] + 4;
            }
            if (plUSUSepCod) {
                piWLIN[1] = 1;
            }
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;

            piWLIN[5] = piUSUTip;
            if (plUSUSepTip) {
                piWLIN[6] = 1;
            }
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;

            piWLIN[10] = piUSULot;
            // Separators 11 to 16 stay empty unless their flag is set, so by default they add no
            // width.
            if (plUSUSepDes) {
                pcWL[11] = " ";
            }
            if (plUSUSepLog) {
                pcWL[12] = " ";
            }
            if (plUSUSepCan) {
                pcWL[13] = " ";
            }
            if (plUSUSepPre) {
                pcWL[14] = " ";
            }
            if (plUSUSepDto) {
                pcWL[15] = " ";
            }
            if (plUSUSepLot) {
                pcWL[16] = " ";
            }
            //DECIMALES CANTIDAD
            piComaCan = 0;
            piComaDto = 0;
            piComaPre = 0;

            // Reserves one extra character for the decimal comma, and only when the field has
            // decimals.
            if (oGeneral.getDeciCan() != 0) {
                piComaCan = 1;
            }
            if (oGeneral.getDeciDto() != 0) {
                piComaDto = 1;
            }
            if (oGeneral.getDeciPre() != 0) {
                piComaPre = 1;
            }
            // GRE and SDM put the lot column right after the description and always reserve the
            // comma position, even with no decimals.
            if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")) {
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU += pcWL[11] + pcWL[10].substring(0, piWLIN[10]);
                pcWTITU += pcWL[16] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU += pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
                pcWTITU += pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU += pcWL[6];
                pcWTITU += pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU += pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
                }
                // piUSUImp plus comma, two decimals and a sign position, the same width
                // fFormataImp returns with two decimals.
                pcWTITU += pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            } else {
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU += pcWL[11] + pcWL[3].substring(0, piWLIN[3] + 1);
                // Width is digits, comma, decimals and one trailing position. For piUSUCan 6 and
                // two decimals this takes 10 characters: " CANTIDAD ".
                pcWTITU += pcWL[12] + pcWL[4].substring(0, piWLIN[4] + piComaCan + oGeneral.getDeciCan() + 1);
                pcWTITU += pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU += pcWL[6];
                pcWTITU += pcWL[7].substring(0, piWLIN[7] + piComaPre + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU += pcWL[8].substring(0, piWLIN[8] + piComaDto + oGeneral.getDeciDto() + 1) + pcWL[15];
                }
                pcWTITU += pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
                pcWTITU += pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
            }
            //CALCULAR NOMBRE SERIE
            oSerie = gestorSERIE.LeeSerie(oPedidosCab.getCentro(), oPedidosCab.getSerie());
            if (oSerie != null) {
                if (pcDos.trim().equals("1")) {
                    pcNomSerie = oSerie.getNom2();
                } else {
                    pcNomSerie = oSerie.getNom();
                }
            } else {
                // If the series is missing and the type is neither V nor D, pcNomSerie keeps its
                // previous value.
                if (oPedidosCab.getTipoDoc().trim().equals("V")) {
                    pcNomSerie = oPedidosCab.getDocDoc().trim() + " VENTA";
                }
                if (oPedidosCab.getTipoDoc().trim().equals("D")) {
                    pcNomSerie = oPedidosCab.getDocDoc().trim() + " DEVOLUCION";
                }
            }
//--------------------------------------------------
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //-------------------------------------------
    //PROC CARGA DE PARAMETROS CABECERA, USUARIO Y LINEA
    //-------------------------------------------
    private void CargaParametros() {
        // Order matters: CargaParamLIN reads values set by CargaParamUSU. The inner loaders catch
        // their own errors, so AvisoSale here only sees exceptions that escape them.
        try {
            CargaParamCAB();
            CargaParamUSU();
            CargaParamLIN();
            gestorIMP.Acera();
        } catch (Exception e) {
            AvisoSale("Error cargando ParamCABUSULIN", "", "");
        }
    }

    /**
     * Clears all 50 slots, including those CargaParamLIN never sets.
     */
    private void AceraWL() {
        for (int i = 0; i < 50; i++) {
            pcWL[i] = "";
        }
    }

    private void AbrirPDF() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match the FileProvider declared for the app. The file must lie under
        // one of its configured paths, or getUriForFile throws. The read grant lets the viewer
        // open the content URI.
        Uri uri = FileProvider.getUriForFile(this, "quaritix.app.provider", new File(pcNomFac));
        intent.setDataAndType(uri, "application/pdf");
        startActivity(intent);
    }

    /**
     * Replaces accented vowels with plain ones, the listed N characters with "N" and an apostrophe
     * with a period. Other characters pass through unchanged. For example, "ÁNGEL O'NEIL" becomes
     * "ANGEL O.NEIL".
     */
    private String Filtro(String cCad) {
        char cXCar = ' ';

        String cNew = "";
        for (int j = 0; j < cCad.length(); j++) {
            cXCar = cCad.charAt(j);
            if (cXCar == '\u00A5' || cXCar == '\u00D1') { // Ñ
                cNew += "N";
            } else {
                cNew += cCad.substring(j, j + 1);
            }
        }
        String cCar = "";
        cCad = "";
        String cCar2 = "";
        for (int k = 0; k < cNew.length(); k++) {
            cCar = cNew.substring(k, k + 1);
            cCar2 = "";
            if (cCar.trim().equals("\u00E1") || cCar.trim().equals("\u00E0")) { // á, à
                cCar2 = "a";
            }
            if (cCar.trim().equals("\u00E9") || cCar.trim().equals("\u00E8")) { // é, è
                cCar2 = "e";
            }
            if (cCar.trim().equals("\u00ED") || cCar.trim().equals("\u00EC")) { // í, ì
                cCar2 = "i";
            }
            if (cCar.trim().equals("\u00F3") || cCar.trim().equals("\u00F2")) { // ó, ò
                cCar2 = "o";
            }
            if (cCar.trim().equals("\u00FA") || cCar.trim().equals("\u00F9")) { // ú, ù
                cCar2 = "u";
            }
            if (cCar.trim().equals("\u00C1") || cCar.trim().equals("\u00C0")) { // Á, À
                cCar2 = "A";
            }
            if (cCar.trim().equals("\u00C9") || cCar.trim().equals("\u00C8")) { // É, È
                cCar2 = "E";
            }
            if (cCar.trim().equals("\u00CD") || cCar.trim().equals("\u00CC")) { // Í, Ì
                cCar2 = "I";
            }
            if (cCar.trim().equals("\u00D3") || cCar.trim().equals("\u00D2")) { // Ó, Ò
                cCar2 = "O";
            }
            if (cCar.trim().equals("\u00DA") || cCar.trim().equals("\u00D9")) { // Ú, Ù
                cCar2 = "U";
            }
            if (cCar.trim().equals("'")) { // '
                cCar2 = ".";
            }

            if (!cCar2.trim().equals("")) {
                cCad += cCar2;
            } else {
                cCad += cNew.substring(k, k + 1);
            }
        }
        return cCad;
    }

    /**
     * Shows a non-cancelable dialog whose single accept button calls Salida. Any dialog already
     * open is dismissed first, so customDialog tracks only one.
     */
    public void AvisoSale(String cTitulo, String cMensaje1, String cMensaje2) {

        if (null != customDialog) customDialog.dismiss();
        customDialog = new Dialog(FrmTotales.this,
                R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitulo = customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(cTitulo);
        TextView lblMensaje1 = customDialog.findViewById(
                R.id.tvMsj1);
        lblMensaje1.setText(cMensaje1);
        TextView lblMensaje2 = customDialog.findViewById(
                R.id.tvMsj2);
        lblMensaje2.setText(cMensaje2);

        LinearLayout lyBotones = customDialog.findViewById(
                R.id.lyBtYN);
        LinearLayout lyBotonAcep = customDialog.findViewById(
                R.id.lyBtAcep);
        lblMensaje1.setText(cMensaje1);

        //ocultar linearlayout
        lyBotones.setVisibility(View.GONE);

        //Mostrar linearlayout
        lyBotonAcep.setVisibility(View.VISIBLE);

        Button btnContinua = customDialog.findViewById(
                R.id.btAceptar);
        btnContinua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cierra el dialogo
                customDialog.dismiss();
                //LLAMADA A DONDE QUIERO SALIR O RE INICIALIZAR
                Salida();
            }
        });
        //show dialog on screen
        customDialog.show();

        //para que salga como si fuera un return
        try {
            // Runs a nested message loop on the calling thread, so AvisoSale does not return while
            // the dialog is showing. It returns only once a RuntimeException escapes the loop, and
            // the empty catch absorbs it.
            Looper.loop();
        } catch (RuntimeException e2) {
        }

    }

    /**
     * The fraction is formatted to five digits, so nImpDespues must be at most 5. A negative value
     * ends with "-" after the decimals and is one character longer than a positive one. With
     * nImpDespues 0 the decimals are not appended, so the sign is lost.
     */
    private String fFormataAImp(Float nNumALFormatear, int nImpAntes, int nImpDespues) {
        boolean lNEG = false;
        if (nNumALFormatear < 0) {
            lNEG = true;
            nNumALFormatear = 0 - nNumALFormatear;
        }
        int nNumCanInt = nNumALFormatear.intValue();
        float nNumDec = nNumALFormatear - nNumCanInt;
        String cf = "%7d";
        String cNumCanInt = String.format(Locale.getDefault(), cf, nNumCanInt);
        cNumCanInt = MdShared.RPAD(cNumCanInt, 7);
        cNumCanInt = cNumCanInt.substring(0, nImpAntes).trim();
        cNumCanInt = MdShared.LPAD(cNumCanInt, nImpAntes);
        String cNumDec = String.format(Locale.getDefault(), "%.5f", nNumDec);
        // Drops the leading zero and the decimal separator, whichever character the default locale
        // uses.
        cNumDec = cNumDec.substring(2, cNumDec.length());
        cNumDec = MdShared.RPAD(cNumDec, 5);
        cNumDec = cNumDec.substring(0, nImpDespues);
        if (lNEG) {
            //SE COLOCA AL FINAL PERO PARA FORMATEAR TIENE QUE LIBERAR UN ESPACIO
            //QUE SE PERDERA EN LA ENTERA NUNCA EN LA DECIMAL
            cNumDec = cNumDec.trim() + "-";
        }
        if (nImpDespues != 0) {
            cNumCanInt = cNumCanInt + "," + cNumDec;
        }
        return cNumCanInt;
    }

    /**
     * Always appends one sign position, "-" or a blank, so positive and negative values share a
     * width. 12.5 with 7 and 2 gives "     12,50 ", and -12.5 gives "     12,50-".
     */
    private String fFormataImp(Float nNumALFormatear, int nImpAntes, int nImpDespues) {
        boolean lNEG = false;
        if (nNumALFormatear < 0) {
            nNumALFormatear = 0 - nNumALFormatear;
            lNEG = true;
        }

        int nNumCanInt = nNumALFormatear.intValue();
        float nNumDec = nNumALFormatear - nNumCanInt;
        String cf = "%7d";

        String cNumCanInt = String.format(Locale.getDefault(), cf, nNumCanInt);
        cNumCanInt = MdShared.RPAD(cNumCanInt, 7);
        cNumCanInt = cNumCanInt.substring(0, nImpAntes).trim();
        cNumCanInt = MdShared.LPAD(cNumCanInt, nImpAntes);
        String cNumDec = String.format(Locale.getDefault(), "%.5f", nNumDec);
        cNumDec = cNumDec.substring(2, cNumDec.length());
        cNumDec = MdShared.RPAD(cNumDec, 5);
        cNumDec = cNumDec.substring(0, nImpDespues);

        if (nImpDespues != 0) {
            cNumCanInt = cNumCanInt + "," + cNumDec;
        }
        if (lNEG) {
            cNumCanInt = cNumCanInt + "-";
        } else {
            cNumCanInt = cNumCanInt + " ";
        }


        return cNumCanInt;
    }

    private String fFormataPre(Float nNumALFormatear, int nImpAntes, int nImpDespues) {

        int nNumCanInt = nNumALFormatear.intValue();
        float nNumDec = nNumALFormatear - nNumCanInt;
        String cf = "%7d";

        String cNumCanInt = String.format(Locale.getDefault(), cf, nNumCanInt);
        cNumCanInt = MdShared.RPAD(cNumCanInt, 7);
        cNumCanInt = cNumCanInt.substring(0, nImpAntes).trim();
        cNumCanInt = MdShared.LPAD(cNumCanInt, nImpAntes);
        String cNumDec = String.format(Locale.getDefault(), "%.5f", nNumDec);
        cNumDec = cNumDec.substring(2, cNumDec.length());
        cNumDec = MdShared.RPAD(cNumDec, 5);
        cNumDec = cNumDec.substring(0, nImpDespues);

        if (nImpDespues == 0) {
            cNumCanInt = cNumCanInt.substring(cNumCanInt.length() - nImpAntes, cNumCanInt.length());
        } else {
            cNumCanInt = cNumCanInt + "," + cNumDec;
            // Keeps only the rightmost nImpAntes + 1 + nImpDespues characters, so the result has a
            // fixed width.
            cNumCanInt = cNumCanInt.substring(cNumCanInt.length() - (nImpAntes + 1 + nImpDespues), cNumCanInt.length());
        }

        return cNumCanInt;

    }

    /**
     * Right-aligns cNombre in nTam characters, keeping only the last nTam when it is longer.
     * ("ABC", 5) gives "  ABC" and ("ABCDEFG", 5) gives "CDEFG". A null name returns an empty
     * string.
     */
    @SuppressWarnings("unused")
    public static String Hacha(String cNombre, int nTam) {//--texto y tamaño de caracteres

        String cNombreSal = "";//NORMALMENTE ERROR APARECE VACIA
        int nEsp = 0;
        String Blancos = "";

        try {
            nEsp = nTam - cNombre.length();
            if (nEsp >= 1) {
                Blancos = "";
                for (int i = 0; i < nEsp; i++) {
                    Blancos += " ";
                }
                cNombre = Blancos + cNombre;
            }

        } catch (Exception e) {
            return cNombreSal;
        }
        int nInd = cNombre.length();


        try {
            cNombreSal = cNombre.substring(nInd - nTam, nInd);//empieza desde el final
        } catch (Exception e) {
            cNombreSal = cNombre;
        }
        return cNombreSal;
    }

    /**
     * Counts whole packs, one pack being nCani * nCanc * nCanb units. The result is rounded to
     * nearest and keeps the sign of the quantity. With a pack of 12, 25 gives 2 and -30 gives -3.
     * Below one pack, or with a zero pack size, it gives 0.
     */
    private int Agrupacion(float nCantidad, float nCani, float nCanc, float nCanb) {
        float wnagrupa = (nCani) * (nCanc) * (nCanb);
        int nAgrupacion = 0;
        boolean lNegativo = false;
        if (nCantidad < 0) {
            nCantidad = 0 - nCantidad;
            lNegativo = true;
        }
        if ((nCantidad >= wnagrupa) && wnagrupa != 0) {
            try {
                nAgrupacion = Math.round(nCantidad / (wnagrupa));
            } catch (Exception e) {
                Toast.makeText(this, "Error en Agrupacion", Toast.LENGTH_SHORT).show();
                return 0;
            }
        }
        if (lNegativo) {
            nAgrupacion = 0 - nAgrupacion;
        }
        return nAgrupacion;
    }

    private boolean CargaCliente() {
        // With plSWFR set, nothing is loaded and oCliente keeps its previous value.
        if (plSWFR) {
            return true;
        }
        try {
            //BUSCAMOS AL CLIENTE
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));
            if (oCliente == null) return false;
            oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%d", piDE));
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaCliNE() {
        //SI EL PEDIDO TIENE PROVEEDOR SE BUSCAN SUS CONDICIONES
        if (oPedidosCab.getProveedor().trim().equals("")) {
            return true;
        }

        try {
            oNECli = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(), pcCli,
                    String.format(Locale.getDefault(), "%d", piDE));
            // A supplier with no conditions row for this client fails the check.
            return oNECli != null;

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    //Convierte un float en un entero (Trunca)
    public float TruncaENT(float f) {
        // Truncates toward zero: 2.7 gives 2.0 and -2.7 gives -2.0.
        return (int) f;
    }

}
