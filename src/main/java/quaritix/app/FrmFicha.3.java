package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import java.util.Locale;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

/**
 * Shows a client's product sheet as two linked tables: a fixed part with code, presentation,
 * description and today's quantity, and a scrolling part with one column per earlier day. A fixed
 * row and its scrolling twin carry the same tag, the row number counted from 1.
 */
public class FrmFicha extends Fragment
        implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private SQLiteDatabase db;
    private String pcFilaPulsada;
    private String pcPress;
    private String pcArt;
    private String pcCli;
    private boolean plFichaModifica;
    private String pcProvNota;
    private int piDE;
    TableLayout tabCabFija, tabLinFija, tabCabScroll, tabLinScroll;
    private int piDeciCan;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    /**
     * Index 0 is the width of the description column and index 1 the width of every other column.
     */
    private int[] tabLinFijaWidths = {30, 7};
    private int[] scrollableColumnWidths = {30, 7};
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;
    /**
     * Only null makes CargaCUERPO fall back to ordering by article and presentation. The empty
     * default adds no ORDER BY at all.
     */
    private String pcOrden = "";
    private String pcFiltro = "";
    /**
     * Next row number to be used. After a load it is one more than the number of rows, so row 0 is
     * never used.
     */
    int piNumFila = 1;
    private int piMaxCeldas = 350;
    private boolean plSiDialog = true;
    private boolean plNotaE = false;

    /**
     * Indexed [row tag][day column 1..25]. "0" means no expiry, "1" expired and "2" is the second
     * day with quantity marked by TestCaducados. Column 0 is unused.
     */
    private String[][] pcMatrizCaducidad;

    /**
     * Formatted quantity per row and day column, or "0" when there is none. TestCaducados reads it
     * to count the days that have a quantity.
     */
    private String[][] pcMatrizCaducidadCant;

    /**
     * Adds FicCan to the TmpFicha row of the current article and presentation, creating the row if
     * needed, then shows the result in the HOY cell of the pressed row.
     */
    private void GrabaCantidad(float FicCan) {
        Cursor cur;
        boolean QEx = false;
        String pcSql;
        cur = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + pcPress,
                new String[]{String.valueOf(pcArt)});
        if (cur.moveToFirst()) {
            cur.close();
            QEx = true;
        }
        // The quantity accumulates: a stored 3 plus FicCan 2 leaves 5.
        if (QEx == true) { // Si ya existía el registro, lo Actualizo:
            pcSql = "UPDATE TmpFicha SET fdTmpFCan = fdTmpFCan + " + FloatToString(FicCan, piDeciCan) + " WHERE  fcTmpFArt = ? AND fiTmpFPress = " + pcPress;
            db.execSQL(pcSql, new Object[]{String.valueOf(pcArt)});
        } // Si NO existía el registro, lo Grabo:
        else {
            int xMaxIndi = 0;
            // MAX over an empty table gives NULL, which reads as 0. The new row takes the current
            // highest index, not one above it.
            cur = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
            if (cur.moveToFirst()) {
                xMaxIndi = cur.getInt(0);
                cur.close();
            }
            // The presentation is written as a zero-padded literal, "7" becoming 007, which SQLite
            // still reads as the integer 7. The five fdTmpFCAN columns start at 0; only fdTmpFCan
            // gets the quantity.
            pcSql = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, " +
                    "fdTmpFCANAlm, " +
                    "fdTmpFCANBas, " +
                    "fdTmpFCANLog, " +
                    "fdTmpFCANCom, " +
                    "fdTmpFCANCsm, " +
                    "fdTmpFCan) " +
                    "VALUES (" +
                    String.format(Locale.getDefault(), "%d", xMaxIndi) + ",?,"
                    + String.format(Locale.getDefault(), "%03d", StringToInteger(pcPress)) + "," +
                    FloatToString(0F, 2) + "," +
                    FloatToString(0F, 2) + "," +
                    FloatToString(0F, 2) + "," +
                    FloatToString(0F, 2) + "," +
                    FloatToString(0F, 2) + "," +
                    FloatToString(FicCan, piDeciCan) + ")";
            db.execSQL(pcSql, new Object[]{String.valueOf(pcArt)});
        }
        //Leo el valor ya incrementado y lo pongo en la vista
        if (plFichaModifica == false) {
            // Only when not modifying is the stored total re-read, so the cell shows the
            // accumulated value instead of just the amount added.
            cur = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + pcPress,
                    new String[]{String.valueOf(pcArt)});
            if (cur.moveToFirst()) {
                FicCan = cur.getFloat(0);
                cur.close();
            }
        }
        int rowidx = tabLinFija.getChildCount();
        for (int i = 0; i < rowidx; i++) {
            // Row tags start at 1 and child indexes at 0, so row N is child N - 1.
            if (i == StringToInteger(pcFilaPulsada) - 1) {
                //Obtenemos cada fila del TableLayout
                TableRow fila = (TableRow) tabLinFija.getChildAt(i);
                for (int j = 0; j < fila.getChildCount(); j++) {
                    //Obtenemos cada columna del TableRow
                    if (j == 3) {
                        // Cell 3 is the HOY column, the fourth header cell set up in CargaCABFIJA.
                        TextView cela = (TextView) fila.getChildAt(j);
                        cela.setText(fFormataCan(FicCan, 4, piDeciCan));
                    }
                } //for j
            }
        } //for i
    }

    /**
     * Highlights the pressed row in both tables and repaints every other row according to
     * pcMatrizCaducidad, so TestCaducados must already have run.
     */
    private void PintarVista() {
        int indReg;
        int indFila;
        int indCel;
        plSiDialog = true;

        /*'Pinto Artículo pulsado'*/
        if (pcFilaPulsada != null && pcFilaPulsada.trim().equals("") == false) {
            indReg = Integer.valueOf(pcFilaPulsada);
        } else {
            // Tags start at 1, so with no pressed row nothing gets the selected background.
            indReg = 0;
        }
        //Obtenemos la vista y la recorremos para pintarla
        int numTotalreg = tabLinFija.getChildCount();
        View regVista = null;
        for (indFila = 0; indFila < numTotalreg; indFila++) {
            regVista = tabLinFija.getChildAt(indFila);
            if (Integer.valueOf(regVista.getTag().toString()) == indReg) {
                ViewGroup vg = (ViewGroup) regVista;
                for (indCel = 0; indCel < vg.getChildCount(); indCel++) {
                    TextView celaVista = (TextView) vg.getChildAt(indCel);    // getting child at specified index
                    celaVista.setBackgroundResource(R.drawable.celda_seleccionada);
                }
            } else {
                ViewGroup vg = (ViewGroup) regVista;
                for (indCel = 0; indCel < vg.getChildCount(); indCel++) {
                    TextView celaVista = (TextView) vg.getChildAt(indCel);
                    // The HOY cell keeps its own background on rows that are not selected.
                    if (indCel == 3) celaVista.setBackgroundResource(R.drawable.celda_hoy);
                    else celaVista.setBackgroundResource(R.drawable.celda_articulo);
                }
            }
        }
        // Pinto la vista Normal
        for (indFila = 0; indFila < tabLinScroll.getChildCount(); indFila++) {
            View v = tabLinScroll.getChildAt(indFila);
            int reg = (int) v.getTag();
            if (reg == indReg) {
                ViewGroup vg = (ViewGroup) v;
                for (indCel = 0; indCel < vg.getChildCount(); indCel++) {
                    TextView celaVista = (TextView) vg.getChildAt(indCel);    // getting child at specified index
                    celaVista.setBackgroundResource(R.drawable.celda_seleccionada);
                }
            } else {
                ViewGroup vg = (ViewGroup) v;
                for (indCel = 0; indCel < vg.getChildCount(); indCel++) {
                    TextView celaVista = (TextView) vg.getChildAt(indCel);    // getting child at specified index
                    celaVista.setBackgroundResource(R.drawable.celda_articulo);
                    // Scrolling cell indCel shows day column indCel + 1 of the matrix, because
                    // column 0 is unused.
                    if (pcMatrizCaducidad[reg][indCel + 1].equals("1")) {
                        celaVista.setBackgroundResource(R.drawable.celda_articulocad);
                    }
                    if (pcMatrizCaducidad[reg][indCel + 1].equals("2")) {
                        celaVista.setBackgroundResource(R.drawable.celda_articulocasicad);
                    }
                }
            }
        }
    } //pintar

    /**
     * Order matters. The scrolling header fills pcDDMM, the body matches each day against it, and
     * painting reads the matrix as adjusted by TestCaducados. Any failing step stops the rest and
     * returns false.
     */
    private boolean CargaFicha() {
        boolean lOk;
        lOk = false;
        if (CargaCABFIJA() == true) {
            if (CargaCABSCROLL() == true) {
                if (CargaCUERPO() == true) {
                    lOk = true;
                    TestCaducados();
                    PintarVista();
                }
            }
        }
        return (lOk);
    }

    /**
     * Rewrites pcMatrizCaducidad row by row. Only the first two days that have a quantity can mark
     * a row; an expiry flag on a later day with a quantity is reset to "0".
     */
    private void TestCaducados() {
        /*'FICHA CON 25 COLUMNAS CADUCIDADES'*/
        /*
         * Rows, desde 1 a la ultima
         * Recorro los DD/MM con cantidad:
         * si la primera columna con cantidad tiene caducidad se marca toda la fila;
         * si la tiene la segunda, esa columna se marca con "2" y se limpian las siguientes
         */
        //recorro todas las filas
        int piMaxCAd;
        boolean plAmarillo;
        boolean plRojo;
        int piNumCAd;
        for (int row = 1; row < piNumFila; row++) {
            piNumCAd = 0;
            piMaxCAd = 0;
            plAmarillo = false;
            plRojo = false;
            for (int col = 1; col < 26; col++) { //+miro todos los DD/MM
                //++Si la Cantidad está rellena
                String pcCan = pcMatrizCaducidadCant[row][col];
                // Blank and "0" both count as no quantity.
                if (pcCan.trim().equals("") == false && pcCan.trim().equals("0") == false) {
                    piNumCAd = piNumCAd + 1;
                    //++Si el dia tiene caducidad:
                    if (pcMatrizCaducidad[row][col].equals("1")) {
                        if (piNumCAd == 1) {
                            plAmarillo = true;
                        }
                        if (piNumCAd == 2) {
                            pcMatrizCaducidad[row][col] = "2";
                            // The second day keeps its "2"; clearing starts at the next column.
                            // Quantities on columns 2 and 5 with column 5 flagged leave 5 as "2"
                            // and 6..25 as "0".
                            piMaxCAd = col + 1; // columna desde la que se limpia
                            plRojo = true;
                        }
                        if (piNumCAd > 2) {
                            pcMatrizCaducidad[row][col] = "0"; //blanco
                        }
                    }
                    // Stop at the first flag, so a later day cannot overturn the marking.
                    if (plAmarillo == true || plRojo == true) {
                        break;
                    }
                }
            }
            // When the first day with a quantity has expired, the whole row is painted as expired.
            if (plAmarillo == true) {
                for (int col = 1; col < 26; col++) { //+miro todos los DD/MM
                    pcMatrizCaducidad[row][col] = "1";
                }
            }
            if (plRojo == true) {
                for (int col = piMaxCAd; col < 26; col++) {
                    pcMatrizCaducidad[row][col] = "0";
                }
            }
        }//ROW
    } //Caducados

    private void LimpiarFicha() {
        tabCabFija.removeAllViews();
        tabCabScroll.removeAllViews();
        tabLinFija.removeAllViews();
        tabLinScroll.removeAllViews();
    }

    /**
     * The four header cells fix the column order of the fixed table. Index 3, HOY, is relied on by
     * GrabaCantidad and PintarVista. On any exception the message is shown and false stops the
     * load.
     */
    private boolean CargaCABFIJA() {
        boolean CargaCabFija = false;

        try {
            TableRow row = new TableRow(getActivity());
            row.setLayoutParams(wrapWrapTableRowParams);
            row.setGravity(Gravity.CENTER);

            row.addView(makeTableRowWithText("HF", 0, "Cod", tabLinFijaWidths[1],
                    fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, "Press", tabLinFijaWidths[1],
                    fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, "Articulo", tabLinFijaWidths[0],
                    fixedHeaderHeight));
            row.addView(makeTableRowWithText("HS", 0, "HOY", tabLinFijaWidths[1],
                    fixedHeaderHeight));
            row.setBackgroundResource(R.drawable.celda_cabecera);
            tabCabFija.addView(row);
            CargaCabFija = true;
        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
        return CargaCabFija;
    }

    private boolean CargaCABSCROLL() {
        boolean lOk = false;
        TableRow row;
        try {
            row = new TableRow(getActivity());
            row.setLayoutParams(wrapWrapTableRowParams);
            row.setGravity(Gravity.CENTER);
            //#### Datos Cabecera en el Scroll
            String pcSql;
            String[] pcArgs;
            // In this mode the headers come from FICHACABN and are also filtered by provider.
            // Either way the days are listed newest first.
            if (plNotaE) {
                pcSql = "SELECT fcChacNDia FROM FICHACABN  WHERE FICHACABN.fcChacNCli = ?" +
                        "  AND FICHACABN.fiChacNDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                        " AND FICHACABN.fcChacNProv = ?" +
                        "  ORDER BY FICHACABN.fcChacNDia DESC";
                pcArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
            } else {
                pcSql = "SELECT fcChacDia FROM FichaCab WHERE FichaCab.fcChacCli = ?" +
                        " AND FichaCab.fiChacDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                        " ORDER BY FichaCab.fcChacDia DESC";
                pcArgs = new String[]{String.valueOf(pcCli)};
            }
            Cursor cur = db.rawQuery(pcSql, pcArgs);
            int Cont = 1;
            if (cur.moveToFirst()) {
                do {
                    String rol = cur.getString(0);
                    // The day value is read as 8 characters: positions 6-7 give the day and 4-5
                    // the month, shown as DD/MM.
                    String pcDiaMes = "" + rol.substring(6, 8) + "/" + rol.substring(4, 6);
                    row.addView(makeTableRowWithText("HS", 0, pcDiaMes, tabLinFijaWidths[1],
                            fixedHeaderHeight));
                    // Slot k holds the header day of scrolling column k. Slot 0 stays unused,
                    // matching the matrix columns. More than 35 days overflow the array; the
                    // exception is caught below and the header fails.
                    pcDDMM[Cont] = cur.getString(0);
                    Cont++;
                } while (cur.moveToNext());
            }
            cur.close();
            // With 10 days Cont ends at 11 and jumps to 12, so 14 blank cells follow and the
            // header has 24 cells, the same as each body row.
            Cont++; //+Saltamos 1 columna
            for (int i = Cont; i < 26; i++) { //+Rellenamos en blanco los que falten
                row.addView(makeTableRowWithText("HS", 0, "", tabLinFijaWidths[1], fixedHeaderHeight));
                // Cont does not change in this loop, so the only slot cleared is the one right
                // after the last day. An older value there cannot then match in CargaCUERPO.
                pcDDMM[Cont - 1] = "";
            }
            row.setBackgroundResource(R.drawable.celda_cabecera);
            row.setPadding(2, 0, 0, 0);
            tabCabScroll.addView(row);
            lOk = true;
        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lOk;
    }

    /**
     * Shared by every load and only partly reset, so CargaCABSCROLL must run before CargaCUERPO
     * reads them.
     */
    private final String[] pcDDMM = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""};

    private final String[] pcAC = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""};

    private final String[] pcACcad = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""};

    /**
     * Builds one fixed row and one scrolling row per distinct article and presentation. The query
     * returns one record per day, and TmpFichArti, emptied at the start, keeps track of the pairs
     * already shown.
     */
    private boolean CargaCUERPO() {
        boolean lOk;

        try {
            TableRow row1;
            TableRow row2;
            piNumFila = 1;

            // The matrices are created once and reset to "0" on every load.
            if (pcMatrizCaducidad == null) {
                pcMatrizCaducidad = new String[piMaxCeldas][26]; // linea 25 día
            }
            if (pcMatrizCaducidadCant == null) {
                pcMatrizCaducidadCant = new String[piMaxCeldas][26]; // linea 25 día
            }
            for (int row = 0; row < piMaxCeldas; row++) {
                for (int col = 0; col < 26; col++) {
                    pcMatrizCaducidad[row][col] = "0"; // Inicializa a 0 (Blanco s/caducidades)
                    pcMatrizCaducidadCant[row][col] = "0"; //Inicializo la matriz de canntidades
                }
            }
            /*'+Guardo en una tabla temporal los Artículos incluidos en la ficha'*/
            db.execSQL("DELETE FROM TmpFichArti");

            TableRow row;
            row = new TableRow(getActivity());

            String pcSql;
            String[] pcArgs;
            if (plNotaE) {
                pcSql = "SELECT FICHAGREN.fcChagNCli, FICHAGREN.fiChagNDE, FICHAGREN.fcChagNDia, "
                        + " FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress, FICHAGREN.fdChagNAC, "
                        + " Articulos.fcArtDes, Articulos.fcArtRes, FICHAGREN.fdChagNACD "
                        + " FROM FICHAGREN, Articulos "
                        + " WHERE FICHAGREN.fcChagNCli = ? "
                        + " AND FICHAGREN.fiChagNDE = "
                        + String.format(Locale.getDefault(), "%03d", piDE) + ""
                        + " AND FICHAGREN.fcChagNArt = Articulos.fcArtCodigo "
                        + " AND FICHAGREN.fiChagNPress = Articulos.fiArtPrese "
                        + " AND FICHAGREN.fcChagNProv = ?";
                pcArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
            } else {
                pcSql = "SELECT FichaGre.fcChagCli, FichaGre.fiChagDE, FichaGre.fcChagDia, "
                        + " FichaGre.fcChagArt, FichaGre.fiChagPress,FichaGre.fdChagAC, "
                        + " Articulos.fcArtDes, Articulos.fcArtRes, FichaGRE.fdChagACD "
                        + " FROM FichaGre, Articulos "
                        + " WHERE FichaGre.fcChagCli = ? "
                        + " AND FichaGre.fiChagDE = "
                        + String.format(Locale.getDefault(), "%03d", piDE) + ""
                        + " AND FichaGre.fcChagArt = Articulos.fcArtCodigo"
                        + " AND FichaGre.fiChagPress = Articulos.fiArtPrese ";
                pcArgs = new String[]{String.valueOf(pcCli)};
            }
            // The filter is appended right after the WHERE clause, so it must carry its own
            // leading AND.
            if (pcFiltro != null) {
                pcSql = pcSql + pcFiltro; //Artículos
            }
            //+Si no hay orden, ordeno por Artículo y Presentación
            if (pcOrden == null) {
                if (plNotaE) {
                    pcOrden = "ORDER BY FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress";
                } else {
                    pcOrden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
                }
            }
            pcSql = pcSql + pcOrden;
            String pcCha_Art = "";
            int piCha_Press = 0;
            String pcChacDia = "";
            String pcChadESCPre = "";
            float pnAC, pnACD;
            int indAC;
            float pnCan;
            String pcCan = "";
            String pcChagACCad = "";
            Cursor cur = db.rawQuery(pcSql, pcArgs);
            Cursor curArt;
            if (cur.moveToFirst()) {
                do {
                    pcCha_Art = cur.getString(3);
                    piCha_Press = cur.getInt(4);
                    pcChadESCPre = cur.getString(6);
                    //+Artículo y presentación NUEVOS
                    pcSql = "SELECT tmpFichArti.fiTmpA_Ind FROM TmpFichArti " +
                            "WHERE tmpFichArti.fcTmpAArt = ? " +
                            "AND tmpFichArti.fiTmpAPress = " +
                            String.format(Locale.getDefault(), "%03d", piCha_Press);
                    curArt = db.rawQuery(pcSql, new String[]{String.valueOf(pcCha_Art)});
                    boolean lExiste = curArt.moveToFirst();
                    curArt.close();
                    // Only the first record of each article and presentation builds rows. Later
                    // records for the same pair are skipped, because the history is read
                    // separately below.
                    if (!lExiste) {
                        //++Guardo el Artículo se mostrará en la pantalla
                        int xMaxIndi = 1;
                        curArt = db.rawQuery("SELECT MAX(fiTmpA_Ind) FROM TmpFichArti", null);
                        if (curArt.moveToFirst()) {
                            xMaxIndi = curArt.getInt(0);
                            curArt.close();
                        }
                        pcSql = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress) VALUES ("
                                + String.format(Locale.getDefault(), "%d", xMaxIndi) + ",?,"
                                + String.format(Locale.getDefault(), "%03d", piCha_Press) + ")";
                        db.execSQL(pcSql, new Object[]{String.valueOf(pcCha_Art)});
                        row1 = new TableRow(getActivity());
                        row1.setClickable(true);
                        row1.setOnClickListener(this);
                        row1.setId(1);
                        // The same tag on row1 and row2 ties the two halves together. The ids 1
                        // and 2 tell which table a click came from.
                        row1.setTag(piNumFila);
                        row1.setLayoutParams(wrapWrapTableRowParams);
                        row1.setGravity(Gravity.CENTER);
                        //+Rell. Art y Def
                        row1.addView(makeTableRowWithText("CF", 0, pcCha_Art,
                                scrollableColumnWidths[1], fixedRowHeight));
                        row1.addView(makeTableRowWithText("CF", 0, String.format(Locale.getDefault(), "%d", piCha_Press),
                                scrollableColumnWidths[1], fixedRowHeight));
                        row1.addView(makeTableRowWithText("CF", 0, pcChadESCPre,
                                scrollableColumnWidths[0], fixedRowHeight));
                        //Cantidad guardad YA
                        pnAC = CantidadYA(pcCha_Art, piCha_Press);
                        pcSql = "SELECT fdTmpFCan FROM TmpFicha " +
                                "WHERE tmpFicha.fcTmpFArt = ? " +
                                "AND tmpFicha.fiTmpFPress = " +
                                String.format(Locale.getDefault(), "%03d", piCha_Press);
                        curArt = db.rawQuery(pcSql, new String[]{String.valueOf(pcCha_Art)});
                        if (curArt.moveToFirst()) {
                            pnCan = curArt.getFloat(0);
                            // A zero or missing quantity shows as a blank cell.
                            if (pnCan == 0) {
                                pcCan = "";
                            } else {
                                pcCan = fFormataCan(pnCan, 4, piDeciCan);
                            }
                            curArt.close();
                        } else {
                            pcCan = "";
                        }
                        //++Cantidad
                        row1.addView(makeTableRowWithText("CS", 4, pcCan,
                                scrollableColumnWidths[1], fixedRowHeight));

                        row1.setBackgroundResource(R.drawable.celda_articulo);

                        tabLinFija.addView(row1);

                        //+Rellenar FIla de los datos Historico DD/MM
                        row2 = new TableRow(getActivity());
                        row2.setClickable(true);
                        row2.setOnClickListener(this);
                        row2.setId(2);
                        row2.setTag(piNumFila);
                        row2.setLayoutParams(wrapWrapTableRowParams);
                        row2.setGravity(Gravity.CENTER);

                        // valores DD/MM
                        for (indAC = 0; indAC < 26; indAC++) {
                            pcAC[indAC] = "";
                            pcACcad[indAC] = "0";
                        }
                        if (plNotaE) {
                            pcSql = "SELECT FICHAGREN.fcChagNDia, FICHAGREN.fdChagNAC, FICHAGREN.fcChagNTipCad, "
                                    + " FICHAGREN.fdChagNACD "
                                    + " FROM FICHAGREN "
                                    + " WHERE FICHAGREN.fcChagNCli = ?"
                                    + " AND FICHAGREN.fiChagNDE = "
                                    + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FICHAGREN.fcChagNArt = ? "
                                    + " AND FICHAGREN.fiChagNPress = "
                                    + String.format(Locale.getDefault(), "%03d", piCha_Press)
                                    + " ORDER BY FICHAGREN.fcChagNDia  DESC";
                        } else {
                            pcSql = "SELECT FichaGre.fcChagDia, FichaGre.fdChagAC, FichaGRE.fcChagTipCad, "
                                    + " FichaGRE.fdChagACD "
                                    + " FROM FichaGRE "
                                    + " WHERE FichaGre.fcChagCli = ?"
                                    + " AND FichaGre.fiChagDE = "
                                    + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGre.fcChagArt = ? "
                                    + " AND FichaGre.fiChagPress = "
                                    + String.format(Locale.getDefault(), "%03d", piCha_Press)
                                    + " ORDER BY FichaGre.fcChagDia  DESC";
                        }
                        curArt = db.rawQuery(pcSql, new String[]{String.valueOf(pcCli), String.valueOf(pcCha_Art)});
                        if (curArt.moveToFirst()) {
                            do {
                                pcChacDia = curArt.getString(0);
                                pcChagACCad = curArt.getString(2); // Caduidad
                                pnAC = curArt.getFloat(1); //Normal
                                pnACD = curArt.getFloat(3); // Deriva
                                //+Recorro el string DDMM
                                boolean lEnc = false;
                                // Days with no matching header column are dropped. If no column
                                // matches, indAC ends at 26 and is not used.
                                for (indAC = 1; indAC < 26; indAC++) {
                                    if (pcDDMM[indAC].trim().equals(pcChacDia) == true) {
                                        lEnc = true;
                                        break;
                                    }
                                }

                                if (lEnc == true) { // '++Solo si lo enc. en la cabecera de la Ficha
                                    // The cell shows normal plus derived quantity, so 3 and 1.5
                                    // give 4.5.
                                    pnAC = pnAC + pnACD;
                                    pcCan = fFormataCan(pnAC, 4, piDeciCan);
                                    pcAC[indAC] = pcCan; // Guardo en Historico.
                                    pcACcad[indAC] = pcChagACCad; //Esta caducado
                                    pcMatrizCaducidadCant[piNumFila][indAC] = pcCan;
                                    // A "0" flag leaves the "0" set at the start of the load.
                                    if (!(pcChagACCad).equals("0")) {
                                        pcMatrizCaducidad[piNumFila][indAC] = pcChagACCad;
                                    }
                                }
                            } while (curArt.moveToNext());
                        }
                        curArt.close();
                        //+Pongo AC historico Ficha por cada DD/MM
                        for (indAC = 1; indAC < 25; indAC++) {
                            if (pcAC[indAC].trim().equals("")) {
                                // Only columns 1..24 become cells, so column 25 of the matrix is
                                // never shown. A non-numeric expiry type throws here and the whole
                                // body load fails.
                                row2.addView(makeTableRowWithText("CS", Integer.valueOf(pcACcad[indAC]), "",
                                        scrollableColumnWidths[1], fixedHeaderHeight));
                            } else {
                                row2.addView(makeTableRowWithText("CS", Integer.valueOf(pcACcad[indAC]), pcAC[indAC],
                                        scrollableColumnWidths[1], fixedHeaderHeight));
                            }
                        }
                        row2.setBackgroundResource(R.drawable.celda_articulo);
                        tabLinScroll.addView(row2);
                        piNumFila = piNumFila + 1;
                        //+Sólo pongo hasta el Máximo de Filas/CELDAS
                        if (piNumFila == 350) {
                            // The literal 350 matches piMaxCeldas. Row tags up to 349 fit the
                            // matrix, and moving to the last record makes the next moveToNext end
                            // the loop.
                            cur.moveToLast();
                            Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                        }
                    } //+Artículo y presentación NUEVOS
                } while (cur.moveToNext());
            }
            cur.close();
            lOk = true;
        } catch (Exception error) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            lOk = false;
        }
        return (lOk);
    }

}
