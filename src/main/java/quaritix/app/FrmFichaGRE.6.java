package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import java.util.Locale;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

/**
 * Fragment that shows a client's ficha as two side-by-side tables: tabLinFija holds the code, name
 * and total columns, and tabLinScroll holds one cell per day column. Every row added to one table
 * has a partner row in the other with the same tag, so the two stay aligned.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    private int piDeciCan;
    /**
     * Static, so every instance shares it. CargaCUERPO only recognises "0" to "5" after trimming.
     * Each value picks the table that supplies the grouping name.
     */
    private static String pcFichaCriterio;
    private SQLiteDatabase db;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    private String pcCli,  pcProvNota ;
    private int  piDE ;

    private boolean  plOrdenArtiDes, plOrdenArtiFam;


    TableLayout tabLinFija,tabLinScroll;
    /**
     * Index 0 is the width of the name column. Index 1 is the width of every code, number,
     * quantity and day cell.
     */
    private int[] scrollableColumnWidths = new int[] {30, 7};

    /**
     * Fixed-table rows use fixedRowHeight and scroll-table cells use fixedHeaderHeight. Keeping
     * both at 80 keeps the partner rows the same height.
     */
    private int fixedRowHeight   = 80;
    private int fixedHeaderHeight= 80;
    /**
     * Day labels matched against the day column of FichaGRE/FichaGREN. Only indexes 1 to 25 are
     * searched, so the array needs at least 26 entries.
     */
    private final String[] pcDDMM = {"","","","",  "" ,"","","",  "" ,"","","",  "" ,"","","",  "" ,"","","",  "" ,"","","", "","","","", "","","", "","","","",""  };
    private final String[] pcAC    = {"","","","",  "" ,"","","",  "" ,"","","",  "" ,"","","",  "" ,"","","",  "" ,"","","", "","","","", "","","", "","","","",""  };
    private final String[] pcACcad = {"","","","",  "" ,"","","",  "" ,"","","",  "" ,"","","",  "" ,"","","",  "" ,"","","", "","","","", "","","", "","","","",""  };


    private String pcOrden="";

    /**
     * Shared counter for grouping rows and article rows. It is used both as the row tag and as the
     * row index into the two caducidad matrices.
     */
    int piNumFila =1 ;

    boolean plOcultarArticulos = true;
    private String [][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;
    String pcPrimeraFamilia;
    /**
     * Row count of both matrices. The hard-coded 350 cap in CargaCUERPO has to stay in step with
     * this.
     */
    private int piMaxCeldas = 350;

    private boolean plNotaE=false;






    /**
     * Rebuilds both tables. For each grouping it adds a header row pair, then a row pair for each
     * article in that grouping. Any exception is shown as a toast and the method returns false,
     * leaving whatever rows were already added.
     */
    private boolean CargaCUERPO(){
        boolean plAGREC = true;
        String pcSelect = "";
        try {
            piNumFila = 1;
            // The matrices are allocated once and then reset to "0" on every load, so no marks
            // carry over from a previous load.
            if (pcMatrizCaducidad == null) pcMatrizCaducidad = new String[piMaxCeldas][26];
            if (pcMatrizCaducidadCant == null) pcMatrizCaducidadCant = new String[piMaxCeldas][26];

            for (int r = 0; r < piMaxCeldas; r++)
                for (int c = 0; c < 26; c++) {
                    pcMatrizCaducidad[r][c] = "0";
                    pcMatrizCaducidadCant[r][c] = "0";
                }
            db.execSQL("DELETE FROM TmpFichArti");

            new TableRow(getActivity());


            pcSelect = "";
            if (plNotaE == true)
                pcSelect = "SELECT distinct FichaGREN.fcChagNCli, FichaGREN.fiChagNDE, FichaGREN.fiChagNFam, FichaGREN.fcChagNTip";
            else
                pcSelect = "SELECT distinct FichaGRE.fcChagCli, FichaGRE.fiChagDE, FichaGRE.fiChagFam, FichaGRE.fcChagTip";


            // Each criterio joins a different name table on fiChagFam. Any other value leaves the
            // statement without a FROM clause, so rawQuery throws and the method returns false.
            if (pcFichaCriterio.trim().equals("0")) {
                if (plNotaE == true)
                    pcSelect = pcSelect + ", Divisiones.fcInlNom "
                            + " FROM FichaGREN, Divisiones "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Divisiones.fiDivCod "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else pcSelect = pcSelect + ", Divisiones.fcInlNom "
                        + " FROM FichaGRE, Divisiones "
                        + " WHERE FichaGRE.fcChagCli = ? "
                        + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                        + " AND FichaGRE.fiChagFam = Divisiones.fiDivCod "
                        + " AND FichaGRE.fcChagTip <> 1";

            }

            if (pcFichaCriterio.trim().equals("1")) {

                if (plNotaE == true)
                    pcSelect = pcSelect + ", Familias.fcFamNom "
                            + " FROM FichaGREN, Familias "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Familias.fiFamCod "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else pcSelect = pcSelect + ", Familias.fcFamNom "
                        + " FROM FichaGRE, Familias "
                        + " WHERE FichaGRE.fcChagCli = ? "
                        + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                        + " AND FichaGRE.fiChagFam = Familias.fiFamCod "
                        + " AND FichaGRE.fcChagTip <> 1";

            }
            if (pcFichaCriterio.trim().equals("2")) {
                if (plNotaE == true)
                    pcSelect = pcSelect + ", Grupos.fcGruNombre "
                            + " FROM FichaGREN, Grupos "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Grupos.fiGruCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else
                    pcSelect = pcSelect + ", Grupos.fcGruNombre "
                            + " FROM FichaGRE, Grupos "
                            + " WHERE FichaGRE.fcChagCli = ? "
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Grupos.fiGruCodigo "
                            + " AND FichaGRE.fcChagTip <> 1";
            }
            if (pcFichaCriterio.trim().equals("3")) {
                if (plNotaE == true)
                    pcSelect = pcSelect + ", Secciones.fcSecDescripcion "
                            + " FROM FichaGREN, Secciones "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Secciones.fiSecCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else pcSelect = pcSelect + ", Secciones.fcSecDescripcion "
                        + " FROM FichaGRE, Secciones "
                        + " WHERE FichaGRE.fcChagCli = ? "
                        + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                        + " AND FichaGRE.fiChagFam = Secciones.fiSecCodigo "
                        + " AND FichaGRE.fcChagTip <> 1";

            }
            if (pcFichaCriterio.trim().equals("4")) {
                if (plNotaE == true)
                    pcSelect = pcSelect + ", Fabricantes.fcFabNombre "
                            + " FROM FichaGREN, Fabricantes "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Fabricantes.fiFabCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else pcSelect = pcSelect + ", Fabricantes.fcFabNombre "
                        + " FROM FichaGRE, Fabricantes "
                        + " WHERE FichaGRE.fcChagCli = ? "
                        + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                        + " AND FichaGRE.fiChagFam = Fabricantes.fiFabCodigo "
                        + " AND FichaGRE.fcChagTip <> 1";

            }
            if (pcFichaCriterio.trim().equals("5")) {
                if (plNotaE == true)
                    pcSelect = pcSelect + ", Marcas.fcMarDescripcion"
                            + " FROM FichaGREN, Marcas "
                            + " WHERE FichaGREN.fcChagNCli = ? "
                            + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGREN.fiChagNFam = Marcas.fiMarCodigo "
                            + " AND FichaGREN.fcChagNProv  = ? "
                            + " AND FichaGREN.fcChagNTip <> 1";
                else
                    pcSelect = pcSelect + ", Marcas.fcMarDescripcion"
                            + " FROM FichaGRE, Marcas "
                            + " WHERE FichaGRE.fcChagCli = ? "
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = Marcas.fiMarCodigo "
                            + " AND FichaGRE.fcChagTip <> 1";

            }
            // The default ordering applies only when pcOrden is null. The field starts as an empty
            // string, which adds no ORDER BY at all.
            if (pcOrden == null)
            {
                if (plNotaE == true)
                    pcOrden = " ORDER BY FichaGREN.fiChagNFam";
                else pcOrden = " ORDER BY FichaGRE.fiChagFam";
            }
            pcSelect = pcSelect + pcOrden;

            String[] paArgsCab = (plNotaE == true) ? new String[] {pcCli, pcProvNota} : new String[] {pcCli};
            // Result columns: 2 is the grouping code and 4 is its name (0, 1 and 3 are not read).
            Cursor dFamilia = db.rawQuery(pcSelect, paArgsCab);
            if (dFamilia.moveToFirst()) {
                int piPrimera = 1;
                do {
                    // Records only the first grouping code returned, so it depends on the ordering
                    // chosen above.
                    if (piPrimera == 1) {
                        pcPrimeraFamilia = dFamilia.getString(2);
                        piPrimera = 2;
                    }
                    String pcAfamilia= dFamilia.getString(2);
                    String pcFamilia= dFamilia.getString(4);
                    TableRow row = new TableRow(getActivity());
                    row.setClickable(true);
                    row.setOnClickListener(this);
                    // Row ids mark the kind of row: 1/2 are the grouping halves and 3/4 are the
                    // article halves (fixed/scroll). The tag piNumFila links each pair.
                    row.setId(1);
                    row.setTag(piNumFila);
                    row.setLayoutParams(wrapWrapTableRowParams);
                    row.setGravity(Gravity.CENTER);
                    row.addView(this.makeTableRowWithText("CF",0, pcAfamilia, scrollableColumnWidths[1], fixedRowHeight));
                    row.addView(makeTableRowWithText("CF",0, String.format(Locale.getDefault(),"%d",2), scrollableColumnWidths[1], fixedRowHeight));
                    row.addView(makeTableRowWithText("CF",0, pcFamilia, scrollableColumnWidths[0], fixedRowHeight));
                    CantidadYA(pcAfamilia, "", 0);
                    String pcFamTotal = "";
                    // The total is read from TmpFicha right after CantidadYA. A zero or a missing
                    // row is shown as a blank cell rather than 0.
                    Cursor dTmpFicha = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = ?", new String[] {pcAfamilia});
                    if (dTmpFicha.moveToFirst()) {
                        float dCantidadFam = dTmpFicha.getFloat(0);
                        if (dCantidadFam != 0)
                            pcFamTotal = fFormataCan(dCantidadFam, 4, piDeciCan);
                        else pcFamTotal = "";
                        dTmpFicha.close();
                    }
                    row.addView(makeTableRowWithText("CS",4, pcFamTotal, scrollableColumnWidths[1], fixedRowHeight));
                    tabLinFija.addView(row);

                    TableRow row2 = new TableRow(getActivity());
                    row2.setClickable(true);
                    row2.setOnClickListener(this);
                    row2.setId(2);
                    row2.setTag(piNumFila);
                    row2.setLayoutParams(wrapWrapTableRowParams);
                    row2.setGravity(android.view.Gravity.CENTER);

                    // Cleared for every row. An empty pcAC entry later renders as a blank cell,
                    // and pcACcad defaults to "0" so Integer.valueOf can parse it.
                    for (int v = 0; v < 26; v++) {
                        pcAC[v] = "";
                        pcACcad[v] = "0";
                    }
                    // Rows whose article code trims to empty carry the grouping-level amounts.
                    // Placeholder order is client, grouping, then provider for FichaGREN.
                    if (plNotaE == true)
                        pcSelect = "SELECT FichaGREN.fcChagNDia, FichaGREN.fdChagNAC, FichaGREN.fcChagNTipCad,  FichaGREN.fdChagNACD "
                                +" FROM FichaGREN "
                                +" WHERE FichaGREN.fcChagNCli = ? "
                                + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                + " AND FichaGREN.fiChagNFam = ? "
                                + " AND FichaGREN.fcChagNProv  = ? "
                                +" AND TRIM(FichaGREN.fcChagNArt) = ''"
                                +" ORDER BY FichaGREN.fcChagNDia  DESC";

                    else pcSelect = "SELECT FichaGRE.fcChagDia, FichaGRE.fdChagAC, FichaGRE.fcChagTipCad, FichaGRE.fdChagACD "
                            +" FROM FichaGRE"
                            +" WHERE FichaGRE.fcChagCli = ?"
                            +" AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            +" AND FichaGRE.fiChagFam = ?"
                            +" AND TRIM(FichaGRE.fcChagArt) = ''"
                            +" ORDER BY FichaGRE.fcChagDia  DESC";

                    String[] paArgsFam = (plNotaE == true) ? new String[] {pcCli, pcAfamilia, pcProvNota} : new String[] {pcCli, pcAfamilia};
                    Cursor dDiaFam = db.rawQuery( pcSelect, paArgsFam);
                    if (dDiaFam.moveToFirst()) {
                        do {
                            String pcDia = dDiaFam.getString(0);
                            String pcTipoCad = dDiaFam.getString(2);
                            // The two amount columns are summed before formatting. For example,
                            // 2.5 in fdChagAC and 1.0 in fdChagACD show as one cell built from
                            // 3.5.
                            String pcFamCantidad = fFormataCan(dDiaFam.getFloat(1) + dDiaFam.getFloat(3), 4, piDeciCan);

                            // First matching label wins. A day that matches no label in 1 to 25 is
                            // dropped. The caducidad matrix is marked only for type "1"; other
                            // types leave "0".
                            for (int m = 1; m < 26; m++) {
                                if (pcDDMM[m].trim().equals(pcDia)) {
                                    pcAC[m] = pcFamCantidad;
                                    pcACcad[m] = pcTipoCad;
                                    pcMatrizCaducidadCant[piNumFila][m] = pcFamCantidad;
                                    if (pcTipoCad .equals("1"))
                                        pcMatrizCaducidad[piNumFila][m] = pcTipoCad;
                                    break;
                                }
                            }
                        } while (dDiaFam.moveToNext());
                    }
                    RevisarCaducidadAgrupacion(pcAfamilia);
                    dDiaFam.close();
                    // Only day columns 1 to 24 are rendered, although column 25 can be filled
                    // above.
                    for (int n = 1; n < 25; n++)
                    {
                        if (pcAC[n].trim().equals(""))
                            row2.addView(makeTableRowWithText("CS", Integer.valueOf(pcMatrizCaducidad[piNumFila][0]) , "", scrollableColumnWidths[1], fixedHeaderHeight));
                        else
                            row2.addView(makeTableRowWithText("CS", Integer.valueOf(pcMatrizCaducidad[piNumFila][0]) , pcAC[n], scrollableColumnWidths[1], fixedHeaderHeight));
                    }
                    tabLinScroll.addView(row2);
                    piNumFila++;
                    // Default order is code then presentation. plOrdenArtiDes takes precedence
                    // over plOrdenArtiFam.
                    String pcOrdenArti = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
                    if (plOrdenArtiDes == true) {
                        pcOrdenArti = "Articulos.fcArtDes";
                    } else if (plOrdenArtiFam == true)
                        pcOrdenArti = "Articulos.fiArtFam, Articulos.fiArtSubf";


                    // Articles are matched on both code and presentation. The query reuses
                    // paArgsFam, so its placeholders must keep the order client, grouping,
                    // provider.
                    if (plNotaE == true) {
                        pcSelect = "SELECT DISTINCT FichaGREN.fcChagNCli, FichaGREN.fiChagNDE, FichaGREN.fcChagNTip,  FichaGREN.fiChagNFam, FichaGREN.fcChagNArt, FichaGREN.fiChagNPress, Articulos.fcArtDes, Articulos.fcArtRes "
                                + " FROM FichaGREN, Articulos "
                                + " WHERE FichaGREN.fcChagNCli = ? "
                                + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                + " AND FichaGREN.fiChagNFam = ? "
                                + " AND FichaGREN.fcChagNArt = Articulos.fcArtCodigo "
                                + " AND FichaGREN.fiChagNPress = Articulos.fiArtPrese "
                                + " AND FichaGREN.fcChagNProv  = ? "
                                + " ORDER BY " + pcOrdenArti;

                    } else pcSelect = "SELECT DISTINCT FichaGRE.fcChagCli, FichaGRE.fiChagDE, FichaGRE.fcChagTip, FichaGRE.fiChagFam, FichaGRE.fcChagArt, FichaGRE.fiChagPress,Articulos.fcArtDes, Articulos.fcArtRes"
                            + " FROM FichaGRE, Articulos"
                            + " WHERE FichaGRE.fcChagCli = ?"
                            + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                            + " AND FichaGRE.fiChagFam = ?"
                            + " AND FichaGRE.fcChagArt = Articulos.fcArtCodigo"
                            + " AND FichaGRE.fiChagPress = Articulos.fiArtPrese "
                            + " ORDER BY " + pcOrdenArti;
                    Cursor dArtiCodigo = db.rawQuery( pcSelect, paArgsFam);


                    if (dArtiCodigo.moveToFirst()) {
                        do {
                            // Columns 4 and 5 are code and presentation. Column 7 (fcArtRes) is
                            // displayed, and column 6 (fcArtDes) is used only when it is blank.
                            String pcArticulo = dArtiCodigo.getString(4);
                            float dCantidadPress = 0;
                            int piPresenta = dArtiCodigo.getInt(5);
                            String pcDescripcion = dArtiCodigo.getString(7);
                            if (pcDescripcion.trim().equals(""))
                                pcDescripcion = dArtiCodigo.getString(6);
                            TableRow row3 = new TableRow(getActivity());
                            row3.setClickable(true);
                            row3.setOnClickListener(this);
                            row3.setId(3);
                            row3.setTag(piNumFila);
                            row3.setLayoutParams(wrapWrapTableRowParams);
                            row3.setGravity(android.view.Gravity.CENTER);
                            row3.addView(makeTableRowWithText("CF2",0, pcArticulo, scrollableColumnWidths[1], fixedRowHeight));
                            row3.addView(makeTableRowWithText("CF2",0, String.format(Locale.getDefault(),"%d", piPresenta), scrollableColumnWidths[1], fixedRowHeight));
                            row3.addView(makeTableRowWithText("CF2",0, pcDescripcion, scrollableColumnWidths[0], fixedRowHeight));
                            CantidadYA(pcAfamilia, pcArticulo, piPresenta);
                            String pcPressTotal;
                            // Presentation is zero-padded inline, for example 5 becomes "005".
                            Cursor dTmpFiArti = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ?" + " AND tmpFicha.fiTmpFPress = " + String.format(Locale.getDefault(),"%03d", piPresenta), new String[] {pcArticulo});
                            if (dTmpFiArti.moveToFirst()) {
                                dCantidadPress = dTmpFiArti.getFloat(0);
                                if (dCantidadPress != 0)
                                    pcPressTotal = fFormataCan(dCantidadPress, 4, piDeciCan);
                                else pcPressTotal = "";
                                dTmpFiArti.close();
                            } else pcPressTotal = "";

                            row3.addView(makeTableRowWithText("CS2",4, pcPressTotal, scrollableColumnWidths[1], fixedRowHeight));
                            // Both halves of an article pair are hidden together. Hiding only one
                            // would shift the fixed and scroll tables out of line.
                            if (plOcultarArticulos == true) row3.setVisibility(View.GONE);
                            tabLinFija.addView(row3);
                            TableRow row4 = new TableRow(getActivity());
                            row4.setClickable(true);
                            row4.setOnClickListener(this);
                            row4.setId(4);
                            row4.setTag(piNumFila);
                            row4.setLayoutParams(wrapWrapTableRowParams);
                            row4.setGravity(android.view.Gravity.CENTER);
                            for (int v = 0; v < 26; v++) {
                                pcAC[v] = "";
                                pcACcad[v] = "0";
                            }
                            if (plNotaE == true)
                                pcSelect = "SELECT FichaGREN.fcChagNDia, FichaGREN.fdChagNAC, FichaGREN.fcChagNTipCad,  FichaGREN.fdChagNACD "
                                        + " FROM FichaGREN "
                                        + " WHERE FichaGREN.fcChagNCli = ? "
                                        + " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                        + " AND FichaGREN.fcChagNArt = ? "
                                        + " AND FichaGREN.fiChagNPress = " + String.format(Locale.getDefault(), "%03d", piPresenta)
                                        + " AND FichaGREN.fcChagNProv  = ? "
                                        + " ORDER BY FichaGREN.fcChagNDia  DESC";
                            else pcSelect = "SELECT FichaGRE.fcChagDia, FichaGRE.fdChagAC, FichaGRE.fcChagTipCad, FichaGRE.fdChagACD "
                                    + " FROM FichaGRE"
                                    + " WHERE FichaGRE.fcChagCli = ? "
                                    + " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                                    + " AND FichaGRE.fcChagArt = ? "
                                    + " AND FichaGRE.fiChagPress = " + String.format(Locale.getDefault(), "%03d", piPresenta)
                                    + " ORDER BY FichaGRE.fcChagDia  DESC";

                            String[] paArgsArti = (plNotaE == true) ? new String[] {pcCli, pcArticulo, pcProvNota} : new String[] {pcCli, pcArticulo};
                            Cursor dDiaArti = db.rawQuery( pcSelect, paArgsArti);
                            if (dDiaArti.moveToFirst()) {
                                do {
                                    String pcDia = dDiaArti.getString(0);
                                    String pcTipoCad = dDiaArti.getString(2);
                                    // Unlike the grouping row, the two amounts are passed to
                                    // fFormataCanArt separately rather than summed.
                                    String pcFamCantidad = fFormataCanArt(dDiaArti.getFloat(1), dDiaArti.getFloat(3), 4, piDeciCan);
                                    for (int m = 1; m < 26; m++)
                                        if (pcDDMM[m].trim().equals(pcDia)) {
                                            pcAC[m] = pcFamCantidad;
                                            pcACcad[m] = pcTipoCad;
                                            pcMatrizCaducidadCant[piNumFila][m] = pcFamCantidad;
                                            if (pcTipoCad.equals("1"))
                                                pcMatrizCaducidad[piNumFila][m] = pcTipoCad;
                                            break;
                                        }
                                } while (dDiaArti.moveToNext());
                            }
                            dDiaArti.close();
                            for (int n = 1; n < 25; n++)
                                if (pcAC[n].trim().equals(""))
                                    row4.addView(makeTableRowWithText("CS2",  Integer.valueOf(pcACcad[n]), "", scrollableColumnWidths[1], fixedHeaderHeight));
                                else row4.addView(makeTableRowWithText("CS2", Integer.valueOf(pcACcad[n]),  pcAC[n], scrollableColumnWidths[1], fixedHeaderHeight));
                            if (plOcultarArticulos == true) row4.setVisibility(View.GONE);
                            tabLinScroll.addView(row4);
                            piNumFila++;
                            // row limit reached: jump both cursors to their end to stop loading
                            if (piNumFila == 350)
                            {
                                // After moveToLast, the next moveToNext in each do-while returns
                                // false, so both loops end. With piNumFila starting at 1, the
                                // highest matrix row written by an article is 349.
                                dArtiCodigo.moveToLast();
                                dFamilia.moveToLast();
                                Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                            }
                        } while (dArtiCodigo.moveToNext());
                    }
                } while (dFamilia.moveToNext());
            }
            dFamilia.close();
        } catch (Exception e) {
            // The exception message is shown as it is, and the false return tells the caller the
            // tables may be incomplete.
            String loError = e.getMessage();
            Toast.makeText(getActivity(), loError, Toast.LENGTH_LONG).show();
            plAGREC = false;
        }
        return plAGREC;
    }

}
