package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

/**
 * Builds the "COBROS ANTERIORES" section of a printout as rows in a temporary print table via
 * gestorIMP. There are three layouts: CargaCOB is 60 columns wide, CargaCOB2 is 48, and
 * CargaCOBEpson is about 40.
 */
public class FrmLiqui1 extends Fragment {

    private SQLiteDatabase db;

    private GestorTmpImp gestorIMP;

    private Agente oAgente;

    private CheckBox chkNombre, chkDesgloDoc;

    /**
     * Running row number shared by every section written to the temporary table. Each GrabaTmp
     * call is preceded by an increment, so rows keep consecutive numbers continuing from earlier
     * sections. None of these methods reset it.
     */
    private int piInd = 0;

    /**
     * Set to true as soon as any collection row is written, and never set back to false here.
     */
    private boolean plCob;

    /**
     * piCNum, pdCCob and pdCEfec are reset at the start of each Carga method, so they only hold
     * the last call's counts and amounts.
     */
    private int piCNum;
    private float pdCCob, pdCEfec;
    /**
     * Grand totals that are not reset by these methods, so they keep accumulating across calls.
     * pdSUMCOB is a row count kept as a float.
     */
    private float pdSUMPAG = 0, pdSUMEFE = 0, pdSUMCOB = 0;

    /**
     * 60-column layout. When the collections exist, this is the only variant that also lists the
     * promissory notes.
     */
    private void CargaCOB(){
        int piNum;
        float pdFPAG, pdFEFE;
        try{
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;
            // The agent code is zero-padded to three digits, so code 7 becomes 007.
            String lsSql = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod " +
                           "FROM Cobros " +
                           "WHERE fiCobAgente = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor objReg = db.rawQuery(lsSql,null);
            piNum = 0;
            pdFPAG = 0;
            pdFEFE = 0;
            if(objReg.moveToFirst()) {
                do {
                    // The banner and column heading are written only before the first row, so an
                    // agent with no collections gets no section at all.
                    if(piNum==0) {
                        piInd = piInd + 1;
                        // The banner is 20 + 19 + 21 = 60 characters, the full line width.
                        String lsNombre = MdShared.Repite("=", 20) + "(COBROS ANTERIORES)" + MdShared.Repite("=", 21);
                        gestorIMP.GrabaTmp("M", piInd, "", lsNombre, "T",
                                "COBROS ANTERIORES",
                                "", "", "",
                                "", "", "",
                                "", "", 0);
                        if (chkDesgloDoc.isChecked()) {
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("M", piInd, "s",
                                    "         DOCUMENTO                        PAGADO   EFECTIVO ",
                                    "DOCUMENTO",
                                    "PAGADO",
                                    "EFECTIVO",
                                    "", "",
                                    "", "",
                                    "", "", 0);
                        }
                    }

                    // substring(15,40) below needs lsDocum to be at least 40 characters long. The
                    // padding to 40 is relied on for that.
                    String lsDocum = MdShared.LPAD(objReg.getString(0).trim(), 40);
                    String lsDos;
                    // Rows whose fcCobDos is "1" are marked with "*" in the first column.
                    if (objReg.getString(2).trim().equals("1"))
                        lsDos = "*";
                    else
                        lsDos = " ";

                    // PAGADO
                    String lsPagado = MdShared.Repite(" ", 11);
                    float pdPagado = MdShared.Redondea(objReg.getFloat(3), 2);
                    // A zero amount prints as 11 blanks instead of a formatted zero.
                    if(pdPagado != 0)
                        lsPagado = fFormataImp(pdPagado,7,2);

                    // EFECTIVO
                    String lsEfectivo = MdShared.Repite(" ", 11);
                    float pdEfec = MdShared.Redondea(objReg.getFloat(4), 2);
                    if(pdEfec != 0)
                        lsEfectivo = fFormataImp(pdEfec,7,2);

                    // Nombre cliente
                    String lsCliente = "";
                    String lsNombreCli = "";
                    // When names are requested, one extra row goes before each document row.
                    if(chkNombre.isChecked()){
                        String lsSqlCli = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = ?";
                        Cursor objRegCli = db.rawQuery(lsSqlCli, new String[]{String.valueOf(objReg.getString(5))});
                        if(objRegCli.moveToFirst()){
                            // The second column, fcCliNomCom, is used first. fcCliNomFis is the
                            // fallback when it is blank.
                            lsNombreCli = objRegCli.getString(1);
                            if (lsNombreCli.trim().equals(""))
                                lsNombreCli = objRegCli.getString(0);
                            lsCliente = objReg.getString(5) + " " + Filtro(lsNombreCli);
                            if (lsCliente.length() > 60)
                                lsCliente = lsCliente.substring(0,60);
                        }
                        objRegCli.close();
                        // The name row is written even when no client matches. In that case the
                        // print line is empty but the field column still holds the code.
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsCliente,
                                objReg.getString(5) + " " + Filtro(lsNombreCli),
                                "",
                                "",
                                "","",
                                "","",
                                "","",0);
                    }

                    // 1 mark + 25 document characters + 1 + 11 blanks + 11 paid + 11 cash gives 60
                    // characters when each amount is 11 wide.
                    String lsLinea = lsDos + lsDocum.substring(15,40) + " " + MdShared.Repite(" ", 11) + lsPagado + lsEfectivo;
                    piInd = piInd + 1;
                    gestorIMP.GrabaTmp("M", piInd, "",
                            lsLinea,
                            lsDos + lsDocum.substring(15,40),
                            lsPagado,
                            lsEfectivo,
                            "","",
                            "","",
                            "","",0);
                    plCob = true;
                    piNum = piNum + 1;
                    piCNum = piCNum + 1;
                    // Amounts here are rounded to 2 decimals before they are added, so every total
                    // in this method is built from rounded values.
                    pdCCob = MdShared.Redondea(pdCCob, 2) + pdPagado;
                    pdCEfec = MdShared.Redondea(pdCEfec, 2) + pdEfec;
                    pdFPAG = MdShared.Redondea(pdFPAG + pdPagado, 2);
                    pdFEFE = MdShared.Redondea(pdFEFE + pdEfec, 2);
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG + pdPagado,2);
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE + pdEfec,2);
                    pdSUMCOB = pdSUMCOB + 1;
                } while(objReg.moveToNext());
            }
            else
            {
                piNum = 0;
                pdFPAG = 0;
                pdFEFE = 0;
            }
            objReg.close();
            // The separator, totals and notes are written only when at least one collection row
            // was printed.
            if (piNum!=0) {
                piInd = piInd + 1;
                // 27 blanks plus 33 dashes make 60 characters. The dashes sit under the amount
                // columns.
                String lsLinea = MdShared.Repite(" ", 27) + MdShared.Repite("-", 33);
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "",
                        "",
                        "",
                        "","",
                        "","",
                        "","",0);

                String lsT1 = MdShared.Repite(" ", 11);
                String lsT2 = MdShared.Repite(" ", 11);
                if(pdFPAG!=0)
                    lsT1 = fFormataImp(pdFPAG, 7, 2);
                if(pdFEFE!=0)
                    lsT2 = fFormataImp(pdFEFE, 7, 2);
                // "Documentos " plus a 3-wide count is exactly 14 characters, for example
                // "Documentos   5". Counts above 999 widen the line.
                lsLinea = MdShared.RPAD("Documentos " + String.format(Locale.getDefault(), "%3d", piNum), 14) + "      TOTALES" + lsT1 + lsT2;

                piInd = piInd + 1;
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "Documentos " + String.format(Locale.getDefault(),"%3d", piNum),
                        lsT1,
                        lsT2,
                        "","",
                        "","",
                        "","",0);

                // Imprimimos pagares recogidos.
                objReg = db.rawQuery("SELECT * FROM Pagares",null);
                // piNum is reused as a first-row flag for the notes heading. The notes are read
                // only when collections exist, and the query has no agent filter.
                piNum = 0;
                if(objReg.moveToFirst()){
                    do {
                        if (piNum == 0) {
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("M", piInd, "",
                                    "     - PAGARES RECOGIDOS -  ",
                                    "T",
                                    "PAGARES RECOGIDOS",
                                    "", "", "",
                                    "", "", "",
                                    "", "",0);

                            piInd = piInd + 1;
                            lsLinea = MdShared.RPAD("NUMERO", 15)  + " " +
                                    MdShared.RPAD("FECHA", 10) + " " +
                                    MdShared.RPAD("IMPORTE", 10);
                            if(lsLinea.length()>60)
                                lsLinea = lsLinea.substring(0,60);
                            gestorIMP.GrabaTmp("M", piInd, "s",
                                    lsLinea,
                                    "NUMERO",
                                    "FECHA",
                                    "IMPORTE",
                                    "","",
                                    "","",
                                    "","",0);
                            piNum = 1;
                        }
                        // pdFPAG is reused for the note amount only after the totals line has
                        // consumed it. Columns 2, 3 and 4 are read by position from SELECT *, so
                        // they depend on the Pagares column order.
                        pdFPAG = objReg.getFloat(4);
                        lsLinea = MdShared.RPAD(objReg.getString(2), 15)  + " " +
                                MdShared.RPAD(objReg.getString(3), 10) + " " + fFormataImp(pdFPAG,7,2);
                        piInd = piInd + 1;
                        // Note lines are 15 + 1 + 10 + 1 + amount, cut to the 60-column width.
                        if(lsLinea.length()>60)
                            lsLinea = lsLinea.substring(0,60);
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsLinea,
                                MdShared.RPAD(objReg.getString(2), 15),
                                MdShared.RPAD(objReg.getString(3), 10),
                                 fFormataImp(pdFPAG,7,2),
                                "", "",
                                "", "",
                                "", "",0);
                    }while(objReg.moveToNext());
                }
                objReg.close();
            }
        }catch (Exception e){
            Aviso(e.getMessage());
        }
    }

    /**
     * 48-column layout of the same section. It has no notes list, and amounts are added without
     * rounding first.
     */
    private void CargaCOB2(){
        int piNum;
        float pdFPAG, pdFEFE;
        try{
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;
            String lsSql = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod " +
                           "FROM Cobros " +
                           "WHERE fiCobAgente = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor objReg = db.rawQuery(lsSql,null);
            piNum = 0;
            pdFPAG = 0;
            pdFEFE = 0;
            if(objReg.moveToFirst()) {
                do {
                    if(piNum==0) {
                        piInd = piInd + 1;
                         // The banner is 1 + 13 + 19 + 14 + 1 = 48 characters.
                         String lsNombre = " " + MdShared.Repite("=", 13) + "(COBROS ANTERIORES)" + MdShared.Repite("=", 14) + " ";
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsNombre,
                                "T",
                                "COBROS ANTERIORES",
                                "", "", "",
                                "", "", "",
                                "", "", 0);
                        if (chkDesgloDoc.isChecked()) {
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("M", piInd, "s",
                                    "    DOCUMENTO                 PAGADO   EFECTIVO ",
                                    "DOCUMENTO",
                                    "PAGADO",
                                    "EFECTIVO",
                                    "", "",
                                    "", "",
                                    "", "", 0);
                        }
                    }

                    String lsDocum = MdShared.LPAD(objReg.getString(0).trim(), 40);
                    String lsDos;
                    if (objReg.getString(2).trim().equals("1"))
                        lsDos = "*";
                    else
                        lsDos = " ";

                    // PAGADO
                    String lsPagado = MdShared.Repite(" ", 11);
                    // Unlike CargaCOB, the raw float is used, both for printing and for the
                    // totals.
                    float pdPagado = objReg.getFloat(3);
                    if(pdPagado != 0)
                        lsPagado = fFormataImp(pdPagado,7,2);

                    // EFECTIVO
                    String lsEfectivo = MdShared.Repite(" ", 11);
                    float pdEfec = objReg.getFloat(4);
                    if(pdEfec != 0)
                        lsEfectivo = fFormataImp(pdEfec,7,2);

                    // Nombre cliente
                    String lsCliente = "";
                    String lsNombreCli = "";
                    if(chkNombre.isChecked()){
                        String lsSqlCli = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = ?";
                        Cursor objRegCli = db.rawQuery(lsSqlCli, new String[]{String.valueOf(objReg.getString(5))});
                        if(objRegCli.moveToFirst()){
                            lsNombreCli = objRegCli.getString(1);
                            if (lsNombreCli.trim().equals(""))
                                lsNombreCli = objRegCli.getString(0);
                            lsCliente = objReg.getString(5) + " " + Filtro(lsNombreCli);
                            // The name row is cut and then padded to exactly 48 characters.
                            if (lsCliente.length() > 48)
                                lsCliente = lsCliente.substring(0,48);
                            lsCliente = MdShared.RPAD(lsCliente, 48);
                        }
                        objRegCli.close();
                        // Padding again here also covers the case where no client was found, so
                        // the empty name still yields a 48-blank row.
                        lsCliente = MdShared.RPAD(lsCliente,48);
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsCliente,
                                objReg.getString(5) + " " + Filtro(lsNombreCli),
                                "",
                                "",
                                "","",
                                "","",
                                "","",0);
                    }

                    // Each amount is padded, cut back to 8, then padded again plus one blank. This
                    // leaves every amount column 9 characters wide.
                    lsPagado    = MdShared.RPAD(lsPagado,8) + " ";
                    lsEfectivo  = MdShared.RPAD(lsEfectivo,8) + " ";
                    // The cut depends on the mark: "*" plus 28 document characters fills the
                    // 29-wide document column.
                    if(lsDocum.length() > 29)
                        if(lsDos.equals("*"))
                            lsDocum = lsDocum.substring(12,40);
                        else
                            lsDocum = lsDocum.substring(11,40);
                    if(lsPagado.length() > 8)
                        lsPagado = lsPagado.substring(0,8);
                    if(lsEfectivo.length() > 8)
                        lsEfectivo = lsEfectivo.substring(0,8);

                    lsPagado = MdShared.LPAD(lsPagado,8) + " ";
                    lsEfectivo  = MdShared.LPAD(lsEfectivo,8) + " ";

                    // 29 document characters + 1 + 9 + 9 gives the 48-column line.
                    String lsLinea = MdShared.LPAD(lsDos + lsDocum,29) + " " + lsPagado + lsEfectivo;

                    piInd = piInd + 1;
                    gestorIMP.GrabaTmp("M", piInd, "",
                            lsLinea,
                            lsDos + lsDocum,
                            lsPagado,
                            lsEfectivo,
                            "","",
                            "","",
                            "","",0);
                    plCob = true;
                    piNum = piNum + 1;
                    piCNum = piCNum + 1;
                    pdCCob = MdShared.Redondea(pdCCob, 2) + pdPagado;
                    pdCEfec = MdShared.Redondea(pdCEfec, 2) + pdEfec;
                    // pdFPAG and pdFEFE are plain float sums here. They are not rounded at each
                    // step.
                    pdFPAG += pdPagado;
                    pdFEFE += pdEfec;
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + pdPagado;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2)+  pdEfec;
                    pdSUMCOB = pdSUMCOB + 1;
                } while(objReg.moveToNext());
            }
            else
            {
                piNum = 0;
                pdFPAG = 0;
                pdFEFE = 0;
            }
            objReg.close();
            if (piNum!=0) {
                piInd = piInd + 1;

                // 28 blanks plus 20 dashes make 48 characters, lining up under the two 9-wide
                // amount columns.
                String lsLinea = MdShared.Repite(" ", 28) + MdShared.Repite("-", 20);
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "",
                        "",
                        "",
                        "","",
                        "","",
                        "","",0);

                String lsT1 = MdShared.Repite(" ", 11);
                String lsT2 = MdShared.Repite(" ", 11);
                if(pdFPAG != 0)
                    lsT1 = fFormataImp(pdFPAG, 7, 2);
                if(pdFEFE != 0)
                    lsT2 = fFormataImp(pdFEFE, 7, 2);
                // Totals go through the same pad, cut and pad steps as the row amounts, so they
                // line up in the 9-wide columns.
                lsT1     = MdShared.RPAD(lsT1,8) + " ";
                lsT2     = MdShared.RPAD(lsT2,8) + " ";

                if(lsT1.length() > 8)
                    lsT1 = lsT1.substring(0,8);
                if(lsT2.length() > 8)
                    lsT2 = lsT2.substring(0,8);
                lsT1     = MdShared.LPAD(lsT1,8) + " ";
                lsT2     = MdShared.LPAD(lsT2,8) + " ";

                lsLinea = MdShared.RPAD("Documentos " + String.format(Locale.getDefault(), "%3d", piNum), 14) + "      TOTALES   " + lsT1 + lsT2;

                piInd = piInd + 1;
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "Documentos " + String.format(Locale.getDefault(),"%3d", piNum),
                        lsT1,
                        lsT2,
                        "","",
                        "","",
                        "","",0);
            }
        }catch (Exception e){
            Aviso(e.getMessage());
        }
    }

    /**
     * About 40-column layout for the Epson printer. Like CargaCOB2, it has no notes list and no
     * rounding before adding.
     */
    private void CargaCOBEpson(){
        int piNum;
        float pdFPAG, pdFEFE;
        try{
            piCNum = 0;
            pdCCob = 0;
            pdCEfec = 0;
            String lsSql = "SELECT fcCobDocum, fiCobVto, fcCobDos, fdCobCobrado, fdCobEfectivo, fcCobCod " +
                           "FROM Cobros " +
                           "WHERE fiCobAgente = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor objReg = db.rawQuery(lsSql,null);
            piNum = 0;
            pdFPAG = 0;
            pdFEFE = 0;
            if(objReg.moveToFirst()) {
                do {
                    if(piNum==0) {
                        piInd = piInd + 1;
                         String lsNombre = " " + MdShared.Repite("=", 10) + "(COBROS ANTERIORES)" + MdShared.Repite("=", 11) + " ";
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsNombre,
                                "T",
                                "COBROS ANTERIORES",
                                "", "", "",
                                "", "", "",
                                "", "", 0);
                        if (chkDesgloDoc.isChecked()) {
                            piInd = piInd + 1;
                            gestorIMP.GrabaTmp("M", piInd, "s",
                                    "    DOCUMENTO       PAGADO   EFECTIVO   ",
                                    "DOCUMENTO",
                                    "PAGADO",
                                    "EFECTIVO",
                                    "", "",
                                    "", "",
                                    "", "", 0);
                        }
                    }

                    // The document is padded to only 20 characters here, unlike the 40 used in the
                    // other layouts.
                    String lsDocum = MdShared.LPAD(objReg.getString(0).trim(), 20);
                    String lsDos;
                    if (objReg.getString(2).trim().equals("1"))
                        lsDos = "*";
                    else
                        lsDos = " ";

                    // PAGADO
                    String lsPagado = MdShared.Repite(" ", 11);
                    float pdPagado = objReg.getFloat(3);
                    if(pdPagado != 0)
                        lsPagado = fFormataImp(pdPagado,7,2);

                    // EFECTIVO
                    String lsEfectivo = MdShared.Repite(" ", 11);
                    float pdEfec = objReg.getFloat(4);
                    if(pdEfec != 0)
                        lsEfectivo = fFormataImp(pdEfec,7,2);

                    // Nombre cliente
                    String lsCliente = "";
                    String lsNombreCli = "";
                    if(chkNombre.isChecked()){
                        String lsSqlCli = "Select fcCliNomFis, fcCliNomCom From CLIENTES WHERE fcCliCod = ?";
                        Cursor objRegCli = db.rawQuery(lsSqlCli, new String[]{String.valueOf(objReg.getString(5))});
                        if(objRegCli.moveToFirst()){
                            lsNombreCli = objRegCli.getString(1);
                            if (lsNombreCli.trim().equals(""))
                                lsNombreCli = objRegCli.getString(0);
                            lsCliente = objReg.getString(5) + " " + Filtro(lsNombreCli);
                            if (lsCliente.length() > 40)
                                lsCliente = lsCliente.substring(0,40);
                            lsCliente = MdShared.RPAD(lsCliente, 40);
                        }
                        objRegCli.close();
                        lsCliente = MdShared.RPAD(lsCliente,40);
                        piInd = piInd + 1;
                        gestorIMP.GrabaTmp("M", piInd, "",
                                lsCliente,
                                objReg.getString(5) + " " + Filtro(lsNombreCli),
                                "",
                                "",
                                "","",
                                "","",
                                "","",0);
                    }

                    lsPagado    = MdShared.RPAD(lsPagado,8) + " ";
                    lsEfectivo  = MdShared.RPAD(lsEfectivo,8) + " ";
                    if(lsDocum.length() > 29)
                        if(lsDos.equals("*"))
                            lsDocum = lsDocum.substring(12,40);
                        else
                            lsDocum = lsDocum.substring(11,40);
                    if(lsPagado.length() > 8)
                        lsPagado = lsPagado.substring(0,8);
                    if(lsEfectivo.length() > 8)
                        lsEfectivo = lsEfectivo.substring(0,8);

                    lsPagado = MdShared.LPAD(lsPagado,8) + " ";
                    lsEfectivo  = MdShared.LPAD(lsEfectivo,8) + " ";

                    // Amounts are trimmed and re-padded to 9 and 11 characters. Together with the
                    // 19-wide document column and one blank, that gives 40.
                    lsPagado = MdShared.LPAD(lsPagado.trim(),9);
                    lsEfectivo  = MdShared.LPAD(lsEfectivo.trim(),11);

                    String lsLinea = MdShared.LPAD(lsDos + lsDocum,19) + " "
                            + lsPagado
                            + lsEfectivo;

                    piInd = piInd + 1;
                    // Any overflow, for example from a long document, is cut at 40 characters.
                    if(lsLinea.length() > 40)
                        lsLinea = lsLinea.substring(0,40);
                    gestorIMP.GrabaTmp("M", piInd, "",
                            lsLinea,
                            lsDos + lsDocum,
                            lsPagado,
                            lsEfectivo,
                            "","",
                            "","",
                            "","",0);
                    plCob = true;
                    piNum = piNum + 1;
                    piCNum = piCNum + 1;
                    pdCCob = MdShared.Redondea(pdCCob, 2) + pdPagado;
                    pdCEfec = MdShared.Redondea(pdCEfec, 2) + pdEfec;
                    pdFPAG += pdPagado;
                    pdFEFE += pdEfec;
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + pdPagado;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE,2)+  pdEfec;
                    pdSUMCOB = pdSUMCOB + 1;
                } while(objReg.moveToNext());
            }
            else
            {
                piNum = 0;
                pdFPAG = 0;
                pdFEFE = 0;
            }
            objReg.close();
            if (piNum!=0) {
                piInd = piInd + 1;

                // 25 blanks plus 15 dashes make 40 characters.
                String lsLinea = MdShared.Repite(" ", 25) + MdShared.Repite("-", 15);
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "",
                        "",
                        "",
                        "","",
                        "","",
                        "","",0);

                String lsT1 = MdShared.Repite(" ", 11);
                String lsT2 = MdShared.Repite(" ", 11);
                if(pdFPAG != 0)
                    lsT1 = fFormataImp(pdFPAG, 7, 2);
                if(pdFEFE != 0)
                    lsT2 = fFormataImp(pdFEFE, 7, 2);
                lsT1     = MdShared.RPAD(lsT1,8) + " ";
                lsT2     = MdShared.RPAD(lsT2,8) + " ";

                if(lsT1.length() > 8)
                    lsT1 = lsT1.substring(0,8);
                if(lsT2.length() > 8)
                    lsT2 = lsT2.substring(0,8);
                lsT1     = MdShared.LPAD(lsT1,8) + " ";
                lsT2     = MdShared.LPAD(lsT2,8) + " ";

                // An abbreviated label is used to fit 40 columns: "Doc. " plus a 3-wide count,
                // padded to 14. The field column written below still says "Documentos".
                lsLinea = MdShared.RPAD("Doc. " + String.format(Locale.getDefault(), "%3d", piNum), 14) + " TOT." + lsT1 + lsT2;

                if(lsLinea.length()>40)
                    lsLinea = lsLinea.substring(0,40);

                piInd = piInd + 1;
                gestorIMP.GrabaTmp("M", piInd, "",
                        lsLinea,
                        "Documentos " + String.format(Locale.getDefault(),"%3d", piNum),
                        lsT1,
                        lsT2,
                        "","",
                        "","",
                        "","",0);
            }
        }catch (Exception e){
            Aviso(e.getMessage());
        }
    }

}
