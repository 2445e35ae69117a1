package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

/**
 * Builds the inventory-recharge printout headers for three line widths: 60 columns, 48 columns,
 * and 40 columns for the Epson printer.
 */
public class FrmImpriRecarga extends Activity implements ReceiveListener {
    int piRecarga;

    private GestorTmpImpInv gestorIMP;
    private SQLiteDatabase db;

    private String pcICod;
    private String pcIDes;
    private String pcIExi;
    private String pcIAgr;
    private String pcIRes;
    private String pcITar;
    private String pcIImp;
    private String pcIUnd;
    private String pcVerTRZ;

    private String pcWTITU;
    // Column widths and separators of the printed header line
    private final int[] piWLIN;

    private String pcFechaRecarga;
    private String pcHoraRecarga;

    private int piUSUCod;

    private boolean plUSUImpPress;

    private String pcShLicencia;

    private Agente oAgente;

    /**
     * Reads the recharge date and time, then builds the 60-column title. Only slots 0 and 1 are
     * reset here; every other slot is written only when its column is enabled, so a disabled
     * column keeps any width set by an earlier call.
     */
    private void CargaCABEBT() {
        String loQuery;

        loQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB WHERE TRASCAB.fiTrasNum = " + piRecarga;

        // piRecarga is an int, so concatenating it into the query yields a plain number.
        Cursor c = db.rawQuery(loQuery, null);

        // ///////////////////////////////////////////////
        // Nos posicionamos en el primer registro
        // y recorremos todos.
        // ///////////////////////////////////////////////
        if (c.moveToFirst()) {
            // With several rows, the last row's date and time win. With none, the previous values
            // stay.
            do {
                pcFechaRecarga = c.getString(0);
                pcHoraRecarga = c.getString(1);
            } while (c.moveToNext());
        }
        c.close();

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        // Under the CES licence the AGRU column is printed before CANTIDAD; in the else branch it
        // comes after.
        if (pcShLicencia.trim().equals("CES")) {
            if ((pcICod.trim()).equals("1")) {
                // getIMP() must be at least 12 characters long, or substring throws
                // StringIndexOutOfBoundsException.
                if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {

                    piWLIN[0] = piUSUCod;
                    // Four extra positions are added only when the width is non-zero, so a zero
                    // code length still hides the column. Example: piUSUCod 6 with plUSUImpPress
                    // becomes a width of 10.
                    if (plUSUImpPress && piWLIN[0] != 0) {
                        piWLIN[0] = piWLIN[0] + 4;
                    }

                }
            }

            if (piWLIN[0] != 0) {
                pcWTITU = "CODIGO";

                // Widths above 6 pad the label; smaller ones cut it, for example a width of 4
                // gives "CODI". A negative width would make substring throw.
                if (piWLIN[0] > 6) {
                    pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
                } else {
                    pcWTITU = "CODIGO".substring(0, piWLIN[0]);
                }
                piWLIN[1] = 1;
                pcWTITU += " ";
            }

            if ((pcIDes.trim()).equals("1")) {
                piWLIN[2] = 25;
                pcWTITU += MdShared.RPAD("DESCRIPCION", piWLIN[2]);
                piWLIN[3] = 1;
                pcWTITU += " ";
            }

            if ((pcIAgr.trim()).equals("1")) {
                piWLIN[6] = 4;
                pcWTITU += MdShared.RPAD("AGRU", piWLIN[6]);
                piWLIN[7] = 1;
                pcWTITU += " ";
            }

            if ((pcIExi.trim()).equals("1")) {
                piWLIN[4] = 7;
                pcWTITU += MdShared.RPAD("CANTIDAD", piWLIN[4]);
                piWLIN[5] = 1;
                pcWTITU += " ";
            }

            if ((pcIRes.trim()).equals("1")) {
                piWLIN[8] = 6;
                pcWTITU += MdShared.RPAD("RESTO ", piWLIN[8]);
                piWLIN[9] = 1;
                pcWTITU += " ";
            }

            if ((pcITar.trim()).equals("1")) {
                piWLIN[10] = 6;
                pcWTITU += MdShared.RPAD("TARIFA", piWLIN[10]);
                piWLIN[11] = 1;
                pcWTITU += " ";
            }

            if ((pcIImp.trim()).equals("1")) {
                piWLIN[12] = 7;
                pcWTITU += MdShared.RPAD("IMPORTE ", piWLIN[12]);
                piWLIN[13] = 1;
                pcWTITU += " ";
            }

            if ((pcIUnd.trim()).equals("1")) {
                piWLIN[14] = 3;
                pcWTITU += MdShared.RPAD("UND", piWLIN[14]);
                piWLIN[15] = 1;
                pcWTITU += " ";
            }

            // LOTE is added with no width slot and exists only in this 60-column layout.
            if ((pcVerTRZ.trim()).equals("1")) {
                pcWTITU += "LOTE";
            }

            // The title is always exactly 60 characters. With every column on and a code width of
            // 10 it reaches 80, so LOTE and the tail are cut.
            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }
        } else {
            if ((pcICod.trim()).equals("1")) {
                if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {

                    piWLIN[0] = piUSUCod;
                    if (plUSUImpPress && piWLIN[0] != 0) {
                        piWLIN[0] = piWLIN[0] + 4;
                    }

                }
            }

            if (piWLIN[0] != 0) {
                pcWTITU = "CODIGO";

                if (piWLIN[0] > 6) {
                    pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
                } else {
                    pcWTITU = "CODIGO".substring(0, piWLIN[0]);
                }
                piWLIN[1] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIDes.trim()).equals("1")) {
                piWLIN[2] = 25;
                pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
                piWLIN[3] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIExi.trim()).equals("1")) {
                piWLIN[4] = 7;
                pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
                piWLIN[5] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIAgr.trim()).equals("1")) {
                piWLIN[6] = 4;
                pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
                piWLIN[7] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIRes.trim()).equals("1")) {
                piWLIN[8] = 6;
                pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
                piWLIN[9] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcITar.trim()).equals("1")) {
                piWLIN[10] = 6;
                pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
                piWLIN[11] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIImp.trim()).equals("1")) {
                piWLIN[12] = 7;
                pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
                piWLIN[13] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcIUnd.trim()).equals("1")) {
                piWLIN[14] = 3;
                pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
                piWLIN[15] = 1;
                pcWTITU = pcWTITU + " ";
            }

            if ((pcVerTRZ.trim()).equals("1")) {
                pcWTITU = pcWTITU + "LOTE";
            }

            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }
        }

    }

    /**
     * Same header logic for a 48-column printer: CANTIDAD before AGRU and no LOTE column.
     */
    private void CargaCABEBT2() {
        String loQuery;

        loQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB WHERE TRASCAB.fiTrasNum = " + piRecarga;

        Cursor c = db.rawQuery(loQuery, null);

        // ///////////////////////////////////////////////
        // Nos posicionamos en el primer registro
        // y recorremos todos.
        // ///////////////////////////////////////////////
        if (c.moveToFirst()) {
            do {
                pcFechaRecarga = c.getString(0);
                pcHoraRecarga = c.getString(1);
            } while (c.moveToNext());
        }
        c.close();

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if ((pcICod.trim()).equals("1")) {
            if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {

                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    if (piWLIN[0] != 0)
                        piWLIN[0] = piWLIN[0] + 4;
                }
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";

            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIDes.trim()).equals("1")) {
            piWLIN[2] = 25;
            pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIExi.trim()).equals("1")) {
            piWLIN[4] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIAgr.trim()).equals("1")) {
            piWLIN[6] = 4;
            pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIRes.trim()).equals("1")) {
            piWLIN[8] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcITar.trim()).equals("1")) {
            piWLIN[10] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIImp.trim()).equals("1")) {
            piWLIN[12] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIUnd.trim()).equals("1")) {
            piWLIN[14] = 3;
            pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }

        // Fixes the title at 48 characters, matching the width CargaCABE2 enforces.
        if (pcWTITU.length() > 48) {
            pcWTITU = pcWTITU.substring(0, 48);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 48);
        }

    }

    /**
     * 40-column Epson layout; the description is 20 wide instead of 25.
     */
    private void CargaCABEBTePSON() {
        String loQuery;

        loQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB WHERE TRASCAB.fiTrasNum = " + piRecarga;

        Cursor c = db.rawQuery(loQuery, null);

        // ///////////////////////////////////////////////
        // Nos posicionamos en el primer registro
        // y recorremos todos.
        // ///////////////////////////////////////////////
        if (c.moveToFirst()) {
            do {
                pcFechaRecarga = c.getString(0);
                pcHoraRecarga = c.getString(1);
            } while (c.moveToNext());
        }
        c.close();

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;
        if ((pcICod.trim()).equals("1")) {
            if (oAgente.getIMP().substring(11, 12).trim().equals("1")) {

                piWLIN[0] = piUSUCod;
                if (plUSUImpPress) {
                    if (piWLIN[0] != 0)
                        piWLIN[0] = piWLIN[0] + 4;
                }
            }
        }
        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";

            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD("CODIGO", piWLIN[0]);
            } else {
                pcWTITU = "CODIGO".substring(0, piWLIN[0]);
            }
            piWLIN[1] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIDes.trim()).equals("1")) {
            // Five fewer positions than the other layouts so more columns fit in 40 characters.
            piWLIN[2] = 20;
            pcWTITU = pcWTITU + MdShared.RPAD("DESCRIPCION", piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIExi.trim()).equals("1")) {
            piWLIN[4] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("CANTIDAD", piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIAgr.trim()).equals("1")) {
            piWLIN[6] = 4;
            pcWTITU = pcWTITU + MdShared.RPAD("AGRU", piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIRes.trim()).equals("1")) {
            piWLIN[8] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("RESTO ", piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcITar.trim()).equals("1")) {
            piWLIN[10] = 6;
            pcWTITU = pcWTITU + MdShared.RPAD("TARIFA", piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIImp.trim()).equals("1")) {
            piWLIN[12] = 7;
            pcWTITU = pcWTITU + MdShared.RPAD("IMPORTE ", piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU = pcWTITU + " ";
        }

        if ((pcIUnd.trim()).equals("1")) {
            piWLIN[14] = 3;
            pcWTITU = pcWTITU + MdShared.RPAD("UND", piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU = pcWTITU + " ";
        }

        // Fixes the title at 40 characters, matching CargaCABEEpson.
        if (pcWTITU.length() > 40) {
            pcWTITU = pcWTITU.substring(0, 40);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 40);
        }

    }

    /**
     * Writes the 60-column header rows to the temporary print table: title in row 1, date line in
     * row 6, column titles in row 8. Returns false after showing the error; rows already written
     * are not removed.
     */
    private boolean CargaCABE1() {

        boolean lbOk = false;
        String lcTexto;

        try {
            // /////////////////CABECERA//////////////////
            gestorIMP.GrabaTmp("C", 1, "d",
                    "Listado Recarga(" + String.format(Locale.getDefault(), "%03d", piRecarga) + ")",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            lcTexto = "Fecha :" + getFechaActual() + " " + getHoraActual();
            // Left padding right-aligns the date line across the full 60 columns.
            lcTexto = MdShared.LPAD(lcTexto, 60);

            gestorIMP.GrabaTmp("C", 6, "s", lcTexto, "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            // The title is re-fitted here because it may have been built by a method for another
            // width.
            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "",
                    "", 0.0F, 0, 0, "");

            lbOk = true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return lbOk;
    }

    /**
     * Header rows for the 48-column layout; pairs with CargaCABEBT2.
     */
    private boolean CargaCABE2() {

        boolean lbOk = false;
        String lcTexto;

        try {
            // /////////////////CABECERA//////////////////
            gestorIMP.GrabaTmp("C", 1, "d",
                    "Listado Recarga(" + String.format(Locale.getDefault(), "%03d", piRecarga) + ")",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            lcTexto = "Fecha :" + getFechaActual() + " " + getHoraActual();
            // 47 padded characters plus the trailing space give a 48-column line.
            lcTexto = MdShared.LPAD(lcTexto, 47);
            lcTexto += " ";
            gestorIMP.GrabaTmp("C", 6, "s", lcTexto, "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            // The title is re-fitted to 48 columns regardless of which method built it.
            if (pcWTITU.length() > 48) {
                pcWTITU = pcWTITU.substring(0, 48);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 48);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "",
                    "", 0.0F, 0, 0, "");

            lbOk = true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return lbOk;
    }

    /**
     * Header rows for the 40-column Epson layout; pairs with CargaCABEBTePSON.
     */
    private boolean CargaCABEEpson() {

        boolean lbOk = false;
        String lcTexto;

        try {
            // /////////////////CABECERA//////////////////
            gestorIMP.GrabaTmp("C", 1, "d",
                    "Listado Recarga(" + String.format(Locale.getDefault(), "%03d", piRecarga) + ")",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            lcTexto = "Fecha :" + getFechaActual() + " " + getHoraActual();
            // 39 padded characters plus the trailing space give a 40-column line.
            lcTexto = MdShared.LPAD(lcTexto, 39);
            lcTexto += " ";
            gestorIMP.GrabaTmp("C", 6, "s", lcTexto, "", "", "", "", "", "", "", "", "", "", "", "", "",
                    0.0F, 0, 0, "");

            // The title is re-fitted to 40 columns regardless of which method built it.
            if (pcWTITU.length() > 40) {
                pcWTITU = pcWTITU.substring(0, 40);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 40);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "",
                    "", 0.0F, 0, 0, "");

            lbOk = true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return lbOk;
    }


}
