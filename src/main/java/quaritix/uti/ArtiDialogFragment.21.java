package quaritix.uti;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import quaritix.bbdd.GestorOfertas;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.Ofertas;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment  implements DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {
    public Cliente oCliente;
    public int piPress;
    public General oGeneral;
    public SQLiteDatabase db;
    public Articulo oArticulo;
    public PedidosCab oPedidosCab;
    public String pcCodArt;


    private String pcCECla = "";
    private Ofertas oOferta;
    private String pcOfCla = "";
    private String pcOfDes = "";
    private int piOfTip;
    private float pdOfVal;
    private float pdOfPor;
    private int piOfApl;
    private CheckBox chkCoe;
    private float pdCoePreAJU;

    public boolean plYabtnTrz = false;
    private String pcKeyOTab = "";
    public GestorOfertas gestorOFERTA;

    public interface onSubmitListener {
        void setOnSubmitListener(String p0, PedidosLin p1, boolean p2, boolean p3);
    }

    /**
     * Finds the single best offer for oArticulo and the current order header and client. Its key
     * goes in pcOfCla, its type, value and percentage in piOfTip, pdOfVal and pdOfPor, and its
     * text in pcOfDes. Discount offers of type 4 also leave their rows in TmpDto.
     */
    private void LeeCondicionesOFE() {

        String lcCodCli = oPedidosCab.getCliente();
        int liDelEnt = oPedidosCab.getDE();
        int liZon = oCliente.getZona();
        int liCanal = oPedidosCab.getCanal();
        int liEstab = oPedidosCab.getEstab();
        int liRutRepa = oPedidosCab.getRutRepa();
        int liRutMov = oPedidosCab.getRutMov();
        int liAgencia = oPedidosCab.getAgencia();
        int liVendedor = oPedidosCab.getVen();
        // The tipology is padded to three characters. It is trimmed again when bound below.
        String lcTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(), 3);
        int liCadena = oPedidosCab.getFide();

        int liDiv = oArticulo.getDiv();
        int liFam = oArticulo.getfam();
        int liSubf = oArticulo.getSubf();
        int liGru = oArticulo.getGru();
        int liMarca = oArticulo.getMar();
        int liFabri = oArticulo.getFab();
        int liSeccion = oArticulo.getSecc();


        String lcFecha = oPedidosCab.getFecha();


        // Expects getFecha() as dd/mm/yyyy and turns it into yyyymmdd, so it can be compared as
        // text with fOfeDeFec and fOfeHaFec. A shorter string throws here, and the catch at the
        // end handles it.
        String lcFecOfe = lcFecha.substring(6, 10) + lcFecha.substring(3, 5) + lcFecha.substring(0, 2);


        float ldTari1 = 0;
        float ldTari2 = 0;
        float ldTari3 = 0;
        float ldTari4 = 0;
        float ldTari5 = 0;
        float ldTari6 = 0;
        float ldTarSel = 0;

        // Cascade through the six tariffs: levels below the client's stay 0, and levels above copy
        // the one before. So ldTari6 ends as the article price for the client's tariff. It is 0
        // when the tariff is outside 1-6.
        if (oCliente.getTarifa() == 1)
            ldTari1 = oArticulo.getTar1();

        if (oCliente.getTarifa() == 2)
            ldTari2 = oArticulo.getTar2();
        else
            ldTari2 = ldTari1;

        if (oCliente.getTarifa() == 3)
            ldTari3 = oArticulo.getTar3();
        else
            ldTari3 = ldTari2;

        if (oCliente.getTarifa() == 4)
            ldTari4 = oArticulo.getTar4();
        else
            ldTari4 = ldTari3;

        if (oCliente.getTarifa() == 5)
            ldTari5 = oArticulo.getTar5();
        else
            ldTari5 = ldTari4;

        if (oCliente.getTarifa() == 6)
            ldTari6 = oArticulo.getTar6();
        else {
            ldTari6 = ldTari5;
        }

        ldTarSel = ldTari6;
        // A non-blank pcCECla with chkCoe checked replaces the tariff price with pdCoePreAJU.
        // chkCoe must be set whenever pcCECla is non-blank.
        if (!pcCECla.trim().equals("")) {
            if (chkCoe.isChecked()) {
                ldTarSel = pdCoePreAJU;
            }
        }

        try {
            Reabre();

            // Cleared first so that discount rows from an earlier call don't join this article's
            // cascade.
            db.execSQL("DELETE FROM TmpDto");

            //--- LEEMOS Y NOS QUEDAMOS CON LA OFERTAS MAS FAVORABLE ---
            AceraOfertas();

            String lcSSOFE = "";
            lcSSOFE += "(Ofertas.fcOfeFecha = '0' OR (Ofertas.fcOfeFecha = '1' AND Ofertas.fOfeDeFec <= ?";
            lcSSOFE += "                        AND Ofertas.fOfeHaFec >= ?)) AND ";

            //---Condiciones ARTICULO
            lcSSOFE += "(Ofertas.fcOfeArt = '               ' OR (Ofertas.fcOfeArt = ?";
            lcSSOFE += " AND Ofertas.fiOfePres = 0 AND " + piPress + " = 0) OR (Ofertas.fcOfeArt  = ?";
            lcSSOFE += " AND (Ofertas.fiOfePres = " + String.format(Locale.getDefault(),"%03d",piPress) + " OR Ofertas.fiOfePres = 1000 ) )   ) AND ";

            //---Condiciones COMUNES
            lcSSOFE += "( Ofertas.fiOfeDiv = 0 OR Ofertas.fiOfeDiv = " + String.format(Locale.getDefault(),"%3d",liDiv) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeFam = 0 OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(),"%4d",liFam) + " AND Ofertas.fiOfeSub = 0 ) ";
            lcSSOFE += "OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(),"%4d",liFam) + " AND Ofertas.fiOfeSub = " + String.format(Locale.getDefault(),"%3d",liSubf) + ") ) AND ";
            lcSSOFE += "( Ofertas.fiOfeGru = 0 OR Ofertas.fiOfeGru = " + String.format(Locale.getDefault(),"%3d",liGru) + ")  AND ";
            lcSSOFE += "( Ofertas.fiOfeMar = 0 OR Ofertas.fiOfeMar = " + String.format(Locale.getDefault(),"%3d",liMarca) + ") AND ";
            // A blank client matches every client. A specific client also needs the delivery point
            // to match, or the offer's value to be 1000.
            lcSSOFE += "( Ofertas.fcOfeCli = '          '  OR ( Ofertas.fcOfeCli = ? AND ";
            lcSSOFE += " ( Ofertas.fiOfeDE = " + String.format(Locale.getDefault(),"%04d",liDelEnt);
            lcSSOFE += " OR Ofertas.fiOfeDE = 1000 ) ) ) AND ";
            lcSSOFE += "( Ofertas.fiOfeZon = 0 OR Ofertas.fiOfeZon = " + String.format(Locale.getDefault(),"%3d",liZon) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeCanal = 0 OR Ofertas.fiOfeCanal = " + String.format(Locale.getDefault(),"%3d",liCanal) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeEstab = 0 OR Ofertas.fiOfeEstab = " + String.format(Locale.getDefault(),"%3d",liEstab) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeRutRep = 0 OR Ofertas.fiOfeRutRep = " + String.format(Locale.getDefault(),"%3d",liRutRepa) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = " + String.format(Locale.getDefault(),"%3d",oGeneral.getAge()) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeRutMov = 0 OR Ofertas.fiOfeRutMov = " + String.format(Locale.getDefault(),"%3d",liRutMov) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeAgencia = 0 OR Ofertas.fiOfeAgencia = " + String.format(Locale.getDefault(),"%3d",liAgencia) + ") AND ";
            lcSSOFE += "( trim(Ofertas.fcOfeTipolo) = '' OR trim(Ofertas.fcOfeTipolo) = ?) AND ";
            lcSSOFE += "( Ofertas.fiOfeFide = 0 OR Ofertas.fiOfeFide = " + String.format(Locale.getDefault(),"%3d",liCadena) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeVendedor = 0 OR Ofertas.fiOfeVendedor = " + String.format(Locale.getDefault(),"%3d",liVendedor) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeSecc = 0 OR Ofertas.fiOfeSecc = " + String.format(Locale.getDefault(),"%3d",liSeccion) + ") AND ";
            lcSSOFE += "( Ofertas.fiOfeFab = 0 OR Ofertas.fiOfeFab = " + String.format(Locale.getDefault(),"%3d",liFabri) + ")";

            String lcOFETO = "SELECT * FROM Ofertas WHERE " + lcSSOFE;
            // Bind order follows the placeholders: two dates, article twice, client, then the
            // tipology trimmed to match the trim() applied in SQL.
            String[] laOFETO = new String[]{lcFecOfe, lcFecOfe, MdShared.LPAD(pcCodArt, 15), MdShared.LPAD(pcCodArt, 15), lcCodCli, lcTipologia.trim()};
            Cursor oOfe = db.rawQuery(lcOFETO, laOFETO);

            // Among the matching offers, the one with the lowest column 20 wins. Ties keep the
            // first row read, and a value of 999999 or more is never chosen.
            int liOrdenSin = 999999;
            String lcCodArOf = "";
            int liTipo = 0;
            float ldDto = 0;


            if (oOfe.moveToFirst()) {
                do {
                    String lcCodArAux = MdShared.LPAD(oOfe.getString(1), 15);
                    String lcCodCliAux = MdShared.LPAD(oOfe.getString(10), 10);
                    String lcPresAux = MdShared.RPAD(oOfe.getString(47), 3);
                    String lcClaveDiv = lcCodArAux + String.format(Locale.getDefault(),"%04d",oOfe.getInt(2)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(3)) + String.format(Locale.getDefault(),"%04d",oOfe.getInt(4));
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%03d",oOfe.getInt(5)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(6)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(7));
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%03d",oOfe.getInt(8)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(9)) + lcCodCliAux;
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%04d",oOfe.getInt(11)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(12)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(13));
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%03d",oOfe.getInt(14)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(15)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(16));
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%03d",oOfe.getInt(17)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(18)) + lcPresAux;
                    lcClaveDiv = lcClaveDiv + String.format(Locale.getDefault(),"%03d",oOfe.getInt(48)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(49));

                    // An offer is dropped when OfertasExc holds its key prefixed "C" for this
                    // client and delivery point, or prefixed "A" for this article and
                    // presentation. Only a zero result from both lookups lets it through.
                    String lcLookUp = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcClaveDiv) + " AND ";
                    lcLookUp += "OfertasExc.fcOfeExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(lcCodCli, 15)) + " AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(),"%3d",liDelEnt);
                    int liLookUpVal = ExecuteScalar(lcLookUp);

                    if (liLookUpVal == 0) {
                        lcLookUp = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcClaveDiv) + " AND ";
                        lcLookUp += "OfertasExc.fcOfeExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) + " AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(),"%3d",piPress);
                        liLookUpVal = ExecuteScalar(lcLookUp);

                        if (liLookUpVal == 0) {
                            if (oOfe.getInt(20) < liOrdenSin) {
                                liOrdenSin = oOfe.getInt(20);
                                // Build the 91-character key the offer is later re-read by.
                                // Offsets: article 0-15, columns 2 to 9 at 15-41 (widths
                                // 4,3,4,3,3,3,3,3), client 41-51, columns 11 to 18 at 51-76
                                // (widths 4,3,3,3,3,3,3,3), presentation 76-79, columns 48 and 49
                                // at 79-85, row id at 85-91. Every value must fit its width. A
                                // 4-digit value in a %03d field, or a negative one, lengthens the
                                // key and shifts every substring offset used below.
                                lcCodArOf = lcCodArAux + String.format(Locale.getDefault(),"%04d",oOfe.getInt(2)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(3)) + String.format(Locale.getDefault(),"%04d",oOfe.getInt(4));
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%03d",oOfe.getInt(5)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(6)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(7));
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%03d",oOfe.getInt(8)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(9)) + lcCodCliAux;
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%04d",oOfe.getInt(11)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(12)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(13));
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%03d",oOfe.getInt(14)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(15)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(16));
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%03d",oOfe.getInt(17)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(18)) + lcPresAux;
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%03d",oOfe.getInt(48)) + String.format(Locale.getDefault(),"%03d",oOfe.getInt(49));
                                lcCodArOf = lcCodArOf + String.format(Locale.getDefault(),"%06d",oOfe.getInt(0));

                                // liTipo keeps the type of the best offer found so far. The check
                                // below uses it, not the type of the current row.
                                liTipo = oOfe.getInt(19);

                                // When the flag at index 4 of getPlus() is "1", TmpDto holds only
                                // the discount of the current best offer. Otherwise a row is added
                                // for every surviving row while liTipo is 4.
                                if (liTipo == 4 && oGeneral.getPlus().substring(4,5).equals("1")) {
                                    db.execSQL("DELETE FROM TmpDto");

                                    // Tariff 1-6 picks columns 29-34. Any other tariff gives a
                                    // discount of 0.
                                    if (oCliente.getTarifa() == 1)
                                        ldDto = oOfe.getFloat(29);
                                    else
                                        ldDto = 0;
                                    if (oCliente.getTarifa() == 2)
                                        ldDto = oOfe.getFloat(30);
                                    if (oCliente.getTarifa() == 3)
                                        ldDto = oOfe.getFloat(31);
                                    if (oCliente.getTarifa() == 4)
                                        ldDto = oOfe.getFloat(32);
                                    if (oCliente.getTarifa() == 5)
                                        ldDto = oOfe.getFloat(33);
                                    if (oCliente.getTarifa() == 6)
                                        ldDto = oOfe.getFloat(34);

                                    String lcInsert = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (";
                                    lcInsert += String.format(Locale.getDefault(),"%06d",oOfe.getInt(0)) + "," + String.valueOf(ldDto) + ",";
                                    lcInsert += String.format(Locale.getDefault(),"%01d",oOfe.getInt(46)) + "," + String.format(Locale.getDefault(),"%01d",oOfe.getInt(35)) + ",";
                                    lcInsert += String.format(Locale.getDefault(),"%01d",oOfe.getInt(45)) + ")";
                                    db.execSQL(lcInsert);
                                }
                            }
                            if (liTipo == 4 && !oGeneral.getPlus().substring(4,5).equals("1")) {

                                if (oCliente.getTarifa() == 1)
                                    ldDto = oOfe.getFloat(29);
                                else
                                    ldDto = 0;
                                if (oCliente.getTarifa() == 2)
                                    ldDto = oOfe.getFloat(30);
                                if (oCliente.getTarifa() == 3)
                                    ldDto = oOfe.getFloat(31);
                                if (oCliente.getTarifa() == 4)
                                    ldDto = oOfe.getFloat(32);
                                if (oCliente.getTarifa() == 5)
                                    ldDto = oOfe.getFloat(33);
                                if (oCliente.getTarifa() == 6)
                                    ldDto = oOfe.getFloat(34);

                                String lcInsert = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (";
                                lcInsert += String.format(Locale.getDefault(),"%06d",oOfe.getInt(0)) + "," + String.valueOf(ldDto) + ",";
                                lcInsert += String.format(Locale.getDefault(),"%01d",oOfe.getInt(46)) + "," + String.format(Locale.getDefault(),"%01d",oOfe.getInt(35)) + ",";
                                lcInsert += String.format(Locale.getDefault(),"%01d",oOfe.getInt(45)) + ")";
                                db.execSQL(lcInsert);
                            }
                        }
                    }
                } while (oOfe.moveToNext());
            }
            oOfe.close();

            // If no offer survives, pcOfCla, piOfTip, pdOfVal, pdOfPor and piOfApl keep their
            // values from before the call.
            if (!lcCodArOf.trim().equals("")) {
                // A blank article part stays as 15 spaces and a left-aligned one is trimmed. A
                // left-padded one is kept with its padding. The client and presentation parts
                // below follow the same rule.
                String lcArtOF = lcCodArOf.substring(0, 15);
                if (lcArtOF.trim().equals(""))
                    lcArtOF = "               ";
                else if (!lcArtOF.substring(0, 1).trim().equals(""))
                    lcArtOF = lcArtOF.trim();

                String lcCliOF = lcCodArOf.substring(41, 51);
                if (lcCliOF.trim().equals(""))
                    lcCliOF = "          ";
                else if (!lcCliOF.substring(0, 1).trim().equals(""))
                    lcCliOF = lcCliOF.trim();


                String lcPreOF = lcCodArOf.substring(76, 79);
                if (lcPreOF.trim().equals(""))
                    lcPreOF = "   ";
                else if (!lcPreOF.substring(0, 1).trim().equals(""))
                    lcPreOF = lcPreOF.trim();

                // The six-digit row id appended at offset 85.
                int liID = StringToInteger(lcCodArOf.substring(85, 91));

                oOferta = gestorOFERTA.LeeOferta(liID, lcArtOF, StringToInteger(lcCodArOf.substring(15, 19)), StringToInteger(lcCodArOf.substring(19, 22)), StringToInteger(lcCodArOf.substring(22, 26)),
                        StringToInteger(lcCodArOf.substring(26, 29)), StringToInteger(lcCodArOf.substring(29, 32)), StringToInteger(lcCodArOf.substring(32, 35)),
                        StringToInteger(lcCodArOf.substring(35, 38)), StringToInteger(lcCodArOf.substring(38, 41)), lcCliOF, StringToInteger(lcCodArOf.substring(51, 55)),
                        StringToInteger(lcCodArOf.substring(55, 58)), StringToInteger(lcCodArOf.substring(58, 61)), StringToInteger(lcCodArOf.substring(61, 64)), StringToInteger(lcCodArOf.substring(64, 67)),
                        StringToInteger(lcCodArOf.substring(67, 70)), StringToInteger(lcCodArOf.substring(70, 73)), StringToInteger(lcCodArOf.substring(73, 76)), lcPreOF, StringToInteger(lcCodArOf.substring(79, 82)),
                        StringToInteger(lcCodArOf.substring(82, 85)));

                if (oOferta != null) {
                    pdOfVal = 0;
                    pdOfPor = 0;
                    piOfTip = oOferta.getTipo();
                    piOfApl = oOferta.getApli();
                    pcOfCla = lcCodArOf;


                    // pcOfCla is the 91-character key plus 15 more characters: the article code
                    // for offers marked single, spaces otherwise.
                    if (oOferta.getUnico().trim().equals("1"))
                        pcOfCla += MdShared.LPAD(pcCodArt, 15);
                    else
                        pcOfCla += "               ";

                    switch (piOfTip) {
                        case 1:
                            if (oCliente.getTarifa() == 1)
                                pdOfVal = oOferta.getPre1();
                            if (oCliente.getTarifa() == 2)
                                pdOfVal = oOferta.getPre2();
                            if (oCliente.getTarifa() == 3)
                                pdOfVal = oOferta.getPre3();
                            if (oCliente.getTarifa() == 4)
                                pdOfVal = oOferta.getPre4();
                            if (oCliente.getTarifa() == 5)
                                pdOfVal = oOferta.getPre5();
                            if (oCliente.getTarifa() == 6)
                                pdOfVal = oOferta.getPre6();
                            break;
                        case 2:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 3:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 5:
                            pdOfVal = oOferta.getCan();
                            pdOfPor = oOferta.getAdi();
                            break;
                        case 7:
                            // The table key is the first 85 characters without the id, padded with
                            // 35 spaces. It is looked up with one leading space.
                            String lcClaveTab = lcCodArOf.substring(0, 85) + MdShared.Repite(" ", 35);

                            if (oGeneral.getPlus().substring(6,7).equals("1"))
                                lcClaveTab = MdShared.RPAD(lcClaveTab.substring(0, 15), 15) + lcClaveTab.substring(15, lcClaveTab.length());

                            String lcTabOF = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
                            Cursor oOfeTOF = db.rawQuery(lcTabOF, new String[]{" " + lcClaveTab});

                            if (oOfeTOF.moveToFirst()) {
                                int liNum = 0;
                                do {
                                    pcKeyOTab = lcClaveTab;

                                    // This replaces everything after offset 91 with the article
                                    // code.
                                    if (oOfeTOF.getString(22).trim().equals("1"))
                                        lcCodArOf = lcCodArOf.substring(0, 91) + MdShared.LPAD(pcCodArt, 15);

                                    // liNum counts the pairs of columns 2-11 and 12-21 where both
                                    // sides are non-zero, across all table rows, because it is not
                                    // reset for each row.
                                    if (oOfeTOF.getFloat(2) != 0 && oOfeTOF.getFloat(12) != 0) liNum++;
                                    if (oOfeTOF.getFloat(3) != 0 && oOfeTOF.getFloat(13) != 0) liNum++;
                                    if (oOfeTOF.getFloat(4) != 0 && oOfeTOF.getFloat(14) != 0) liNum++;
                                    if (oOfeTOF.getFloat(5) != 0 && oOfeTOF.getFloat(15) != 0) liNum++;
                                    if (oOfeTOF.getFloat(6) != 0 && oOfeTOF.getFloat(16) != 0) liNum++;
                                    if (oOfeTOF.getFloat(7) != 0 && oOfeTOF.getFloat(17) != 0) liNum++;
                                    if (oOfeTOF.getFloat(8) != 0 && oOfeTOF.getFloat(18) != 0) liNum++;
                                    if (oOfeTOF.getFloat(9) != 0 && oOfeTOF.getFloat(19) != 0) liNum++;
                                    if (oOfeTOF.getFloat(10) != 0 && oOfeTOF.getFloat(20) != 0) liNum++;
                                    if (oOfeTOF.getFloat(11) != 0 && oOfeTOF.getFloat(21) != 0) liNum++;

                                    // Exactly one filled pair gives quantity and value from the
                                    // first pair. With none, lcCodArOf is cleared, but pcOfCla
                                    // keeps the key copied earlier.
                                    if (liNum == 1) {
                                        pdOfVal = oOfeTOF.getFloat(2);
                                        pdOfPor = oOfeTOF.getFloat(12);
                                    }

                                    if (liNum == 0)
                                        lcCodArOf = "";

                                } while (oOfeTOF.moveToNext());
                            }
                            oOfeTOF.close();
                            break;
                        case 6:
                            // pdOfVal is the article's price at the offer's tariff. pdOfPor holds
                            // the tariff number, which the description prints.
                            if (oOferta.getTari() == 1)
                                pdOfVal = oArticulo.getTar1();
                            if (oOferta.getTari() == 2)
                                pdOfVal = oArticulo.getTar2();
                            if (oOferta.getTari() == 3)
                                pdOfVal = oArticulo.getTar3();
                            if (oOferta.getTari() == 4)
                                pdOfVal = oArticulo.getTar4();
                            if (oOferta.getTari() == 5)
                                pdOfVal = oArticulo.getTar5();
                            if (oOferta.getTari() == 6)
                                pdOfVal = oArticulo.getTar6();
                            pdOfPor = oOferta.getTari();
                            break;
                        case 8:
                            if (oCliente.getTarifa() == 1)
                                pdOfVal = oOferta.getPre1();
                            if (oCliente.getTarifa() == 2)
                                pdOfVal = oOferta.getPre2();
                            if (oCliente.getTarifa() == 3)
                                pdOfVal = oOferta.getPre3();
                            if (oCliente.getTarifa() == 4)
                                pdOfVal = oOferta.getPre4();
                            if (oCliente.getTarifa() == 5)
                                pdOfVal = oOferta.getPre5();
                            if (oCliente.getTarifa() == 6)
                                pdOfVal = oOferta.getPre6();
                            break;
                        case 9:
                            // A table number of 0 clears pcOfCla, so the reset at the end zeroes
                            // the offer.
                            pdOfPor = oOferta.getTari();
                            if (pdOfPor == 0) {

                                pcOfCla = "";

                            }

                            break;
                        // Applies the TmpDto discounts one after another. Example with price
                        // 10.00, two decimals and rows (10%, tmpiCas 0, tmpiApl 2, tmpiRed 0) then
                        // (5%, tmpiCas 0, tmpiApl 1). The first takes 1.00, leaving a base of
                        // 9.00, and goes to ldSum2. The second takes 0.45 of 9.00 and goes to
                        // ldSum1. The result is pdOfVal 9.00 and pdOfPor 0.45*100/9.00 = 5.
                        case 4:
                            float ldBase = MdShared.Redondea(ldTarSel, oGeneral.getDeciPre());

                            float ldSum1 = 0;
                            float ldSum2 = 0;
                            // Row order matters because each discount not flagged tmpiCas = 1 is
                            // taken from the base left by the rows before it.
                            Cursor oTmpDto = db.rawQuery("SELECT * FROM TmpDto ORDER BY tmpiOrd", null);

                            if (oTmpDto.moveToFirst()) {
                                do {
                                    float ldTmp;
                                    // With tmpiCas = 1 the percentage applies to the full
                                    // unrounded price. Otherwise it applies to the running base.
                                    if (oTmpDto.getInt(2) == 1)
                                        ldTmp = oTmpDto.getFloat(1) * ldTarSel / (float) 100.0;
                                    else
                                        ldTmp = oTmpDto.getFloat(1) * ldBase / (float) 100.0;

                                    // For tmpiApl = 2 the amount is adjusted so the remaining base
                                    // is rounded to getDeciPre() minus tmpiRed decimals.
                                    if (oTmpDto.getInt(4) == 2) {
                                        float ldDift = ldBase - ldTmp;
                                        ldTmp = ldBase - MdShared.Redondea(ldDift, oGeneral.getDeciPre() - oTmpDto.getInt(3));
                                    }
                                    ldBase = ldBase - ldTmp;

                                    if (oTmpDto.getInt(4) == 1)
                                        ldSum1 = ldSum1 + ldTmp;
                                    else
                                        ldSum2 = ldSum2 + ldTmp;
                                } while (oTmpDto.moveToNext());
                            }
                            oTmpDto.close();
                            // Only tmpiApl = 1 amounts become a percentage. All the others reduce
                            // the price itself. When the price drops to zero, pdOfPor keeps its
                            // earlier value.
                            pdOfVal = ldTarSel - ldSum2;
                            if (pdOfVal != 0) {
                                pdOfPor = ldSum1 * 100 / pdOfVal;
                            }
                            break;
                        default:
                            break;
                        case 10:
                            break;
                        case 11:
                            pdOfVal = oOferta.getDto1();
                            break;
                        case 12:
                            break;
                    }

                    if (!pcOfCla.trim().equals("")) {
                        // Any OfertasTab row of table getTari() with column 22 "1" turns the offer
                        // into type 10, or 12 when its column 1 is 3. The last such row decides.
                        if (piOfTip == 9) {
                            String lcTabOF = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(),"%03d",oOferta.getTari());
                            Cursor oOfeTOF = db.rawQuery(lcTabOF, null);

                            if (oOfeTOF.moveToFirst()) {
                                do {
                                    if (oOfeTOF.getString(22).trim().equals("1")) {
                                        piOfTip = 10;
                                        piOfApl = oOfeTOF.getInt(1);

                                        if (piOfApl == 3)
                                            piOfTip = 12;
                                    }

                                } while (oOfeTOF.moveToNext());
                            }
                            oOfeTOF.close();
                        }
                    }

                    // pcOfDes is appended to, never reset here. Each call adds 30 characters of
                    // description, 30 of validity dates, then three 40-character fields.
                    pcOfDes += MdShared.RPAD(oOferta.getDesc(), 30);

                    if (oOferta.getSiFec().trim().equals("1")) {
                        String htm_aux = oOferta.getDeFec();
                        // getDeFec and getHaFec are yyyymmdd. They are shown as dd/mm/yyyy.
                        htm_aux = htm_aux.substring(6, 8) + "/" + htm_aux.substring(4, 6) + "/" + htm_aux.substring(0, 4);

                        String htm_aux2 = oOferta.getHaFec();
                        htm_aux2 = htm_aux2.substring(6, 8) + "/" + htm_aux2.substring(4, 6) + "/" + htm_aux2.substring(0, 4);

                        pcOfDes += MdShared.RPAD(htm_aux + "-" + htm_aux2, 30);
                    } else
                        pcOfDes += MdShared.RPAD("", 30);


                    switch (piOfTip) {
                        case 1:
                            pcOfDes += MdShared.RPAD("Precio fijo ", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 2:
                            pcOfDes += MdShared.RPAD("Promocion A x B ", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 3:
                            pcOfDes += MdShared.RPAD("Obsequio de articulo (" + oOferta.getObs().trim() + "/" + String.format(Locale.getDefault(),"%03d",oOferta.getObsPres()) + ")", 40);
                            String htm_aux = "";
                            String lcArt = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%03d",oOferta.getObsPres());
                            Cursor oCurArt = db.rawQuery(lcArt, new String[]{oOferta.getObs()});

                            // If the gift article is missing, pcOfCla is cleared and the offer is
                            // reset below. This field is not trimmed, unlike the others.
                            if (oCurArt.moveToFirst()) {
                                do {
                                    htm_aux = oCurArt.getString(0);
                                } while (oCurArt.moveToNext());
                            } else {
                                pcOfCla = "";
                                htm_aux = "";
                            }
                            oCurArt.close();
                            pcOfDes += MdShared.RPAD(htm_aux, 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()), 40);
                            break;
                        case 4:
                            pcOfDes += MdShared.RPAD("Descuento en %", 40);
                            // Without the flag, ldDto shows the discount of the last row inserted
                            // into TmpDto. With it, the cascade percentage is shown.
                            if (!oGeneral.getPlus().substring(4,5).equals("1"))
                                pcOfDes += MdShared.RPAD(MdShared.fFormataVer(ldDto, 2).trim(), 40);
                            else
                                pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 2).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 5:
                            pcOfDes += MdShared.RPAD("Cantidad x Importe", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 6:
                            pcOfDes += MdShared.RPAD("Cambio de Tarifa", 40);
                            pcOfDes += MdShared.RPAD("Tarifa (" + MdShared.fFormataVer(pdOfPor, 0).trim() + ")  " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 7:
                            pcOfDes += MdShared.RPAD("Promocion en cantidad segun Tabla", 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 8:
                            pcOfDes += MdShared.RPAD("Descuento en Importe", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 9:
                            pcOfDes += MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 10:
                            pcOfDes += MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 11:
                            pcOfDes += MdShared.RPAD("Descuento en 2 Unidad", 40);
                            // These prefixes sit outside the 40-character padding, so this field
                            // runs longer. With piOfApl outside 1-3 the field is left out.
                            if (piOfApl == 1)
                                pcOfDes += "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " % Dto.", 40);
                            if (piOfApl == 2)
                                pcOfDes += "2a.Und. a" + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                            if (piOfApl == 3)
                                pcOfDes += "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " Imp.Dto.", 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        case 12:
                            pcOfDes += MdShared.RPAD("Condicion x Cantidad", 40);
                            pcOfDes += MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                        default:
                            pcOfDes += MdShared.RPAD("", 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            pcOfDes += MdShared.RPAD("", 40);
                            break;
                    }
                }
                // An article not flagged for offers cancels whatever offer was found.
                if (!oArticulo.getSiOfe().trim().equals("1"))
                    pcOfCla = "";

                // An empty key resets type, value and application. pdOfPor is left as it is.
                if (pcOfCla.trim().equals("")) {
                    piOfTip = 0;
                    pdOfVal = 0;
                    piOfApl = 0;
                }
            }

        } catch (Exception e) {
            // Any failure, including SQL errors and short strings, shows the message and resets
            // plYabtnTrz. The offer fields are left partly updated.
            plYabtnTrz = false;
            AvisoYN("ERROR (LeeCondionesOFE)", e.getMessage(), getActivity());
       }
    }
}
