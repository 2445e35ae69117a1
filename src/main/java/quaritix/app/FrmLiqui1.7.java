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
 * Settlement screen fragment. The methods shown append the expense (GASTOS) section to the
 * temporary print table through gestorIMP, and number each line with piInd.
 */
public class FrmLiqui1 extends Fragment {
    private Agente oAgente;
    /**
     * Expense totals of the last loader call. Each loader resets them at its start.
     */
    private float pdGCob, pdGEfec;
    /**
     * Running line number in the print table, shared across sections. Every GrabaTmp is preceded
     * by piInd++, so lines keep the order they are written in.
     */
    private int piInd;
    /**
     * Set once any expense row is printed. Nothing here sets it back to false.
     */
    private boolean plGas;
    /**
     * Sums the expense loaders never reset, so each call adds to what earlier calls left. pdSUMGAS
     * counts expense rows.
     */
    private float pdSUMPAG = 0.00F, pdSUMEFE = 0.00F, pdSUMGAS = 0.00F;
    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;
    private int piGNum = 0;
    private CheckBox chkDesgloGas;

    /**
     * Writes the expense section at 60 columns. The banner is 26 '=' + "(GASTOS)" + 26 '=' = 60
     * characters. An optional column header, one line per IncDay row of the agent, a rule and a
     * totals line follow. With no rows nothing is written.
     */
    private void CargaGAS() {
        piGNum = 0;
        pdGCob = 0;
        pdGEfec = 0;
        try {
            String sDesc, sExt, sDev, sCad = "SELECT * FROM IncDay WHERE";
            // The agent code is zero-padded to three digits, so code 7 gives "fiDayAge = 007".
            sCad = sCad + " fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor cursor = db.rawQuery(sCad, null);
            int iInd = 0;
            float fCobradoInc, fEfectivoInc, fPagado = 0, fEfectivo = 0;
            if (cursor.moveToFirst() == true) {
                while (true) {
                    // The banner goes out only once a first row exists, so an agent with no
                    // expenses gets no empty section.
                    if (iInd == 0) {
                        piInd++;
                        String sDash = MdShared.Repite("=", 26);
                        gestorIMP.GrabaTmp("M", piInd, "", sDash + "(GASTOS)" + sDash, "T", "GASTOS", "", "", "", "", "", "", "", 0f);
                        // The column header depends on the checkbox. Detail lines are written
                        // either way.
                        if (chkDesgloGas.isChecked() == true) {
                            piInd++;
                            gestorIMP.GrabaTmp("M", piInd, "s", "         INCIDENCIA                       PAGADO   EFECTIVO ", "INCIDENCIA", "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0f);
                        }
                    }

                    // Columns are read by position from SELECT *: 2 is the description, 3 the
                    // type, 4 the paid amount and 5 the cash amount. Changing the IncDay column
                    // order breaks this.
                    sDesc = MdShared.LPAD(cursor.getString(2).trim(), 40);
                    sDev = MdShared.Repite(" ", 11);
                    fCobradoInc = cursor.getFloat(4);
                    // Type "2" incidences count as negative amounts
                    if (cursor.getString(3).trim().equals("2")) fCobradoInc = 0.00f - fCobradoInc;
                    // A zero amount prints as 11 blanks instead of a formatted zero.
                    if (fCobradoInc != 0.00f) sDev = fFormataImp(fCobradoInc, 7, 2);

                    sExt = MdShared.Repite(" ", 11);
                    fEfectivoInc = cursor.getFloat(5);
                    if (cursor.getString(3).trim().equals("2")) fEfectivoInc = 0.00f - fEfectivoInc;
                    if (fEfectivoInc != 0.00f) sExt = fFormataImp(fEfectivoInc, 7, 2);

                    // substring(15, 40) keeps the last 25 of the 40 description characters. If
                    // sDesc is shorter than 40 it throws, and the catch ends the section.
                    sCad = " " + sDesc.substring(15, 40) + " " +  MdShared.Repite(" ", 11) + sDev + sExt;
                    piInd++;
                    gestorIMP.GrabaTmp("M", piInd, "", sCad, " " +  sDesc.substring(15, 40), sDev, sExt, "", "", "", "", "", "", 0f);
                    plGas = true;
                    piGNum++;
                    // The running total is rounded to 2 decimals before each add, so drift is
                    // trimmed per row, but the last add is left unrounded.
                    pdGCob = MdShared.Redondea(pdGCob, 2) + fCobradoInc;
                    pdGEfec = MdShared.Redondea(pdGEfec, 2) + fEfectivoInc;

                    iInd++;
                    // Local sums for this section's totals line, kept without rounding.
                    fPagado+= fCobradoInc;
                    fEfectivo+= fEfectivoInc;
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG,2) + fCobradoInc;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + fEfectivoInc;
                    pdSUMGAS= pdSUMGAS + 1 ;
                    if (cursor.moveToNext() == false) {
                        break;
                    }
                }
            }
            cursor.close();

            // The closing rule is 27 blanks + 33 dashes = 60 columns, the banner width.
            if (iInd != 0) {
                piInd++;
                sDev = MdShared.Repite(" ", 27);
                sDev =sDev + MdShared.Repite("-", 33) ;
                gestorIMP.GrabaTmp("M", piInd, "", sDev, "", "", "", "", "", "", "", "", "", 0f);
                String sIncidenciasTot;
                sDev = MdShared.Repite(" ", 11);
                sExt = MdShared.Repite(" ", 11);
                if (fPagado != 0.00f) sDev = fFormataImp(fPagado, 7, 2);
                if (fEfectivo != 0.00f) sExt = fFormataImp(fEfectivo, 7, 2);
                sIncidenciasTot = "Incidencias " + String.format(Locale.getDefault(), "%3d", iInd);
                sCad = MdShared.RPAD(sIncidenciasTot , 14) + "     TOTALES" + MdShared.Repite(" ", 11) + sDev + sExt;
                piInd++;
                gestorIMP.GrabaTmp("M", piInd, "", sCad, sIncidenciasTot, sDev, sExt, "", "", "", "", "", "", 0f);
            }
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }
    /**
     * Same section at 48 columns. The banner is 20 + 8 + 20, followed by a 29-character
     * description and two amount fields of 8 characters plus a space.
     */
    private void CargaGAS2() {
        piGNum = 0;
        pdGCob = 0;
        pdGEfec = 0;
        try {
            String sDesc, sExt, sDev, sCad = "SELECT * FROM IncDay WHERE";
            sCad = sCad + " fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor cursor = db.rawQuery(sCad, null);
            int iInd = 0;
            float fCobradoInc, fEfectivoInc, fPagado = 0, fEfectivo = 0;
            if (cursor.moveToFirst() == true) {
                while (true) {
                    if (iInd == 0) {
                        piInd++;
                        String sDash = MdShared.Repite("=", 20);
                        gestorIMP.GrabaTmp("M", piInd, "", sDash + "(GASTOS)" + sDash, "T", "GASTOS", "", "", "", "", "", "", "", 0f);
                        if (chkDesgloGas.isChecked() == true) {
                            piInd++;
                            gestorIMP.GrabaTmp("M", piInd, "s", "   INCIDENCIA                 PAGADO   EFECTIVO ", "INCIDENCIA",  "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0f);
                        }
                    }
                    sDesc = MdShared.LPAD(cursor.getString(2).trim(), 40);
                    sDev = MdShared.Repite(" ", 11);
                    fCobradoInc = cursor.getFloat(4);
                    // Type "2" incidences count as negative amounts
                    if (cursor.getString(3).trim().equals("2")) fCobradoInc = 0.00f - fCobradoInc;
                    if (fCobradoInc != 0.00f) sDev = fFormataImp(fCobradoInc, 7, 2);

                    sExt = MdShared.Repite(" ", 11);
                    fEfectivoInc = cursor.getFloat(5);
                    if (cursor.getString(3).trim().equals("2")) fEfectivoInc = 0.00f - fEfectivoInc;
                    if (fEfectivoInc != 0.00f) sExt = fFormataImp(fEfectivoInc, 7, 2);

                    sDev = MdShared.LPAD(sDev, 8) + " ";
                    sExt = MdShared.LPAD(sExt, 8) + " ";
                    // substring(11, 40) keeps the last 29 of the 40 characters and needs sDesc to
                    // be at least 40 long.
                    if (sDesc.length() > 29) {
                        sDesc = sDesc.substring(11, 40);
                    }
                    // substring(0, 8) keeps the leftmost 8 characters, so an amount longer than 8
                    // loses its rightmost characters. The field is then padded again and a space
                    // added as separator.
                    if (sDev.length() > 8) {
                        sDev = sDev.substring(0, 8);
                    }
                    if (sExt.length() > 8) {
                        sExt = sExt.substring(0, 8);
                    }
                    sDev = MdShared.LPAD(sDev, 8) + " ";
                    sExt = MdShared.LPAD(sExt, 8) + " ";
                    sCad = " " + MdShared.RPAD(" " + sDesc, 28) + " ";
                    sCad = sCad + sDev + sExt;
                    piInd++;

                    gestorIMP.GrabaTmp("M", piInd, "", sCad, " " + sDesc, sDev, sExt, "", "", "", "", "", "", 0f);

                    plGas = true;
                    piGNum++;
                    pdGCob = MdShared.Redondea(pdGCob, 2) + fCobradoInc;
                    pdGEfec = MdShared.Redondea(pdGEfec, 2) + fEfectivoInc;

                    iInd++;
                    fPagado += fCobradoInc;
                    fEfectivo += fEfectivoInc;

                    pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + fCobradoInc;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + fEfectivoInc;
                    pdSUMGAS = pdSUMGAS + 1;
                    if (!cursor.moveToNext()) {
                        break;
                    }

                }
            }
            cursor.close();
            if (iInd != 0) {
                piInd++;
                // The rule is 28 blanks + 20 dashes = 48 columns.
                sDev = MdShared.Repite(" ", 28);
                sDev = sDev + MdShared.Repite("-", 20);
                gestorIMP.GrabaTmp("M", piInd, "", sDev, "", "", "", "", "", "", "", "", "", 0f);
                sDev = MdShared.Repite(" ", 11);
                sExt = MdShared.Repite(" ", 11);
                if (fPagado != 0.00f) sDev = fFormataImp(fPagado, 7, 2);
                if (fEfectivo != 0.00f) sExt = fFormataImp(fEfectivo, 7, 2);
                // Totals are cut to 8 characters the same way as detail amounts, so a large total
                // loses its rightmost characters.
                sDev = MdShared.RPAD(sDev, 8) + " ";
                sExt = MdShared.RPAD(sExt, 8) + " ";
                if (sDev.length() > 8) {
                    sDev = sDev.substring(0, 8);
                }
                if (sExt.length() > 8) {
                    sExt = sExt.substring(0, 8);
                }
                sDev = MdShared.LPAD(sDev, 8) + " ";
                sExt = MdShared.LPAD(sExt, 8) + " ";
                sCad = " " + MdShared.RPAD("Incidencias " + String.format(Locale.getDefault(), "%3d", iInd), 14) + "   TOTALES    " + sDev + sExt;
                piInd++;
                sCad.length();
                gestorIMP.GrabaTmp("M", piInd, "", sCad,  "Incidencias " + String.format(Locale.getDefault(), "%3d", iInd), sDev, sExt, "", "", "", "", "", "", 0f);
            }
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }
    /**
     * Variant of CargaGAS2 with a 40-character banner (16 + 8 + 16) and a narrower column header.
     * Detail and totals are built the same way, except that the count label is padded to 13.
     */
    private void CargaGASEpson() {
        piGNum = 0;
        pdGCob = 0;
        pdGEfec = 0;
        try {
            String sDesc, sExt, sDev, sCad = "SELECT * FROM IncDay WHERE";
            sCad = sCad + " fiDayAge = " + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
            Cursor cursor = db.rawQuery(sCad, null);
            int iInd = 0;
            float fCobradoInc, fEfectivoInc, fPagado = 0, fEfectivo = 0;
            if (cursor.moveToFirst() == true) {
                while (true) {
                    if (iInd == 0) {
                        piInd++;
                        String sDash = MdShared.Repite("=", 16);
                        gestorIMP.GrabaTmp("M", piInd, "", sDash + "(GASTOS)" + sDash, "T", "GASTOS", "", "", "", "", "", "", "", 0f);
                        if (chkDesgloGas.isChecked() == true) {
                            piInd++;
                            gestorIMP.GrabaTmp("M", piInd, "s", "  INCIDENCIA          PAGADO   EFECTIVO ", "INCIDENCIA",  "PAGADO", "EFECTIVO", "", "", "", "", "", "", 0f);
                        }
                    }
                    sDesc = MdShared.LPAD(cursor.getString(2).trim(), 40);
                    sDev = MdShared.Repite(" ", 11);
                    fCobradoInc = cursor.getFloat(4);
                    // Type "2" incidences count as negative amounts
                    if (cursor.getString(3).trim().equals("2")) fCobradoInc = 0.00f - fCobradoInc;
                    if (fCobradoInc != 0.00f) sDev = fFormataImp(fCobradoInc, 7, 2);

                    sExt = MdShared.Repite(" ", 11);
                    fEfectivoInc = cursor.getFloat(5);
                    if (cursor.getString(3).trim().equals("2")) fEfectivoInc = 0.00f - fEfectivoInc;
                    if (fEfectivoInc != 0.00f) sExt = fFormataImp(fEfectivoInc, 7, 2);

                    sDev = MdShared.LPAD(sDev, 8) + " ";
                    sExt = MdShared.LPAD(sExt, 8) + " ";
                    if (sDesc.length() > 29) {
                        // Same cut as in CargaGAS2: the last 29 of 40 characters, which needs
                        // sDesc to be at least 40 long.
                        sDesc = sDesc.substring(11, 40);
                    }
                    if (sDev.length() > 8) {
                        sDev = sDev.substring(0, 8);
                    }
                    if (sExt.length() > 8) {
                        sExt = sExt.substring(0, 8);
                    }
                    sDev = MdShared.LPAD(sDev, 8) + " ";
                    sExt = MdShared.LPAD(sExt, 8) + " ";
                    sCad = " " + MdShared.RPAD(" " + sDesc, 28) + " ";
                    sCad = sCad + sDev + sExt;
                    piInd++;
                    gestorIMP.GrabaTmp("M", piInd, "", sCad, " " + sDesc, sDev, sExt, "", "", "", "", "", "", 0f);
                    plGas = true;
                    piGNum++;
                    pdGCob = MdShared.Redondea(pdGCob, 2) + fCobradoInc;
                    pdGEfec = MdShared.Redondea(pdGEfec, 2) + fEfectivoInc;
                    iInd++;
                    fPagado += fCobradoInc;
                    fEfectivo += fEfectivoInc;
                    pdSUMPAG = MdShared.Redondea(pdSUMPAG, 2) + fCobradoInc;
                    pdSUMEFE = MdShared.Redondea(pdSUMEFE, 2) + fEfectivoInc;
                    pdSUMGAS = pdSUMGAS + 1;
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            cursor.close();
            if (iInd != 0) {
                piInd++;
                sDev = MdShared.Repite(" ", 28);
                sDev = sDev + MdShared.Repite("-", 20);
                gestorIMP.GrabaTmp("M", piInd, "", sDev, "", "", "", "", "", "", "", "", "", 0f);
                sDev = MdShared.Repite(" ", 11);
                sExt = MdShared.Repite(" ", 11);
                if (fPagado != 0.00f) sDev = fFormataImp(fPagado, 7, 2);
                if (fEfectivo != 0.00f) sExt = fFormataImp(fEfectivo, 7, 2);
                sDev = MdShared.RPAD(sDev, 8) + " ";
                sExt = MdShared.RPAD(sExt, 8) + " ";
                if (sDev.length() > 8) {
                    sDev = sDev.substring(0, 8);
                }
                if (sExt.length() > 8) {
                    sExt = sExt.substring(0, 8);
                }
                sDev = MdShared.LPAD(sDev, 8) + " ";
                sExt = MdShared.LPAD(sExt, 8) + " ";
                sCad = " " + MdShared.RPAD("Incidencias " + String.format(Locale.getDefault(), "%3d", iInd), 13) + "   TOTALES    " + sDev + sExt;
                piInd++;
                sCad.length();
                gestorIMP.GrabaTmp("M", piInd, "", sCad,  "Incidencias " + String.format(Locale.getDefault(), "%3d", iInd), sDev, sExt, "", "", "", "", "", "", 0f);
            }
        } catch (Exception e) {
            Aviso(e.getMessage());
        }
    }
}
