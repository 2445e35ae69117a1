package quaritix.app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.ficha.ObservableScrollView;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

/**
 * This fragment shows a card as two tables: a fixed column table and a scrolling table. Their rows
 * are paired by an equal tag.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener,ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    TableLayout tabLinFija;
    TableLayout tabLinScroll;
    private SQLiteDatabase db;

    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;

    private String pcArt, pcPress, pcCli, pcCliEnvio, pcFam, pcFilaPulsada;

    private int[] tabLinFijaWidths = {30,7 };
    private int[] scrollableColumnWidths = {30,7};
    private int piPantawidth, piPantaheight;
    private float pfPantaDensity;
    private int fixedRowHeight=80;
    private int fixedHeaderHeight=80;
    private int piDE;

    private Menu myMenu;

    private static String pcShURL,pcShEmpresa;
    private static int piShEjer;
    private static String pcFichaCriterio;
    private static String pcshDelegacion;
    public  TextView tvOrdena;

    private LinearLayout lyPie;

    boolean plYapulsado=false,plArtRepe=false,plNoNego=false;
    private boolean plNotaE =false;

    private PedidosCab oPedidosCab;

    private General oGeneral;
    private Agente oAgente;

    /**
     * Picks the two column widths and the row heights from screen width, density and orientation.
     * The second width grows with the quantity decimals. For example, with 2 decimals, a portrait
     * 1080-px screen at density 3 gives {44, 11}. Heights only change, to 100, on wide
     * high-density screens, and nothing here sets them back to 80.
     */
    private void AjustarCeldas() {
        if (piPantawidth > 1000) {
            if (pfPantaDensity > 2) {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                }
                fixedRowHeight = 100;
                fixedHeaderHeight = 100;
            } else if (pfPantaDensity == 2) {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                }
            } else {
                // For density 1 or less in portrait, the scrolling column is one unit narrower
                // than the fixed one.
                if (pfPantaDensity <= 1) {
                    if (piPantawidth > piPantaheight) {
                        tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                        scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                    } else {
                        tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                        scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 4};
                    }
                } else {
                    if (piPantawidth > piPantaheight) {
                        tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 7};
                        scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 7};
                    } else {
                        tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 8};
                        scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 8};
                    }
                }
            }
        } else {
            if (pfPantaDensity > 1) {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{34, oGeneral.getDeciCan() + 11};
                    scrollableColumnWidths = new int[]{34, oGeneral.getDeciCan() + 11};
                }
            } else {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 11};
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 11};
                }
            }
        }
    }



    /**
     * Orange background with "Ordenando" marks sorting in progress. Green with "Ordena" marks the
     * idle state. Errors only raise a toast.
     */
    private void pintacolorTV(boolean lyPintado){
        try {
            if (lyPintado){
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
                tvOrdena.setText("Ordenando");
            }else {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
                tvOrdena.setText("Ordena");
            }
        }catch (Exception error){
            Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // leeParametros must run first, because pcFichaCriterio is read right after. Criteria 0 to
        // 5 pick the title, and any other value leaves the title unchanged.
        leeParametros();
        if (pcFichaCriterio.trim().equals("0")) getActivity().setTitle("Ficha  (DIVISIONES)");
        if (pcFichaCriterio.trim().equals("1")) getActivity().setTitle("Ficha  (FAMILIAS)");
        if (pcFichaCriterio.trim().equals("2")) getActivity().setTitle("Ficha  (GRUPOS)");
        if (pcFichaCriterio.trim().equals("3")) getActivity().setTitle("Ficha  (SECCIONES)");
        if (pcFichaCriterio.trim().equals("4")) getActivity().setTitle("Ficha  (FABRICANTES)");
        if (pcFichaCriterio.trim().equals("5")) getActivity().setTitle("Ficha  (MARCAS)");

        getActivity().getMenuInflater().inflate(R.menu.ficha, menu);
        menu.add(0, 1, 0, "Estadisticas");
        // Index 0 is the first item in the menu. That is the first item inflated from R.menu.ficha
        // if it has any, otherwise "Estadisticas". It is shown only when TieneNotifica is true.
        menu.getItem(0).setVisible(false);
        if (TieneNotifica()) menu.getItem(0).setVisible(true);

        menu.add(0, 2, 0, "Condiciones");

        myMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 1:
                consultaEstadisticas();
                break;

            case 2:
                consultaCondiciones();
                break;

            case R.id.action_notificaciones:
                Intent intencion = new Intent(getActivity(), FrmNotificaciones.class);
                intencion.putExtra("pcShURL", pcShURL);
                intencion.putExtra("pcPantalla", "FrmFicha");
                intencion.putExtra("pcCliente", pcCli);
                // parseInt throws on non-numeric company or delegation text, and nothing here
                // catches it.
                intencion.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                intencion.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                intencion.putExtra("piEjercicio", piShEjer);
                intencion.putExtra("piDE", piDE);
                intencion.putExtra("piAge", oAgente.getCodigo());
                intencion.putExtra("plAutomati", false);
                ReturnNoti.launch(intencion);
                return true;

        }
     return super.onOptionsItemSelected(item);
    }

    private void consultaCondiciones() {

        try {
            Intent intencion = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle b = new Bundle();
            b.putString("Cliente", pcCli);
            b.putInt("DE", piDE);
            // Delivery type "2" sends the delivery route (RutRepa). Every other value sends
            // RutMov.
            if (pcCliEnvio.trim().equals("2"))
                b.putInt("Ruta",oPedidosCab.getRutRepa());
            else
                b.putInt("Ruta",oPedidosCab.getRutMov());
            intencion.putExtras(b);
            startActivity(intencion);
        }catch (Exception error){
            Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void consultaEstadisticas() {

        try {
            Intent intencion = new Intent(getActivity(), FrmEstadisticas.class);
            Bundle b = new Bundle();
            b.putString("Cliente", pcCli);
            b.putInt("DE", piDE);
            b.putString("NomF", oPedidosCab.getNomFis());
            b.putString("NomC", oPedidosCab.getNomCom());
            // DOS is true only when getDos trims to "1".
            b.putBoolean("DOS", oPedidosCab.getDos().trim().equals("1"));
            b.putString("Pegar", "0");
            b.putString("Prov", oPedidosCab.getProveedor());
            intencion.putExtras(b);
            startActivity(intencion);
        }catch (Exception error){
            Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onClick(View v) {
        String lcKey="";
        // This keeps the row key selected before the click, because the loops below overwrite
        // pcFilaPulsada.
        String pcFilaPulsada1=pcFilaPulsada;


        // Ids 2 and 4 are rows of the scrolling table and every other id is looked up in the fixed
        // table. The matching row in the other table is found through its equal tag. Only ids 3
        // and 4 paint the selected-cell background.
        if (v.getId()==2 || v.getId()==4) {
            for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                View row = tabLinScroll.getChildAt(i);
                if (row == v) {
                    row = tabLinScroll.getChildAt(i);
                    lcKey = row.getTag().toString();
                    pcFilaPulsada = lcKey;
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        if (v.getId()==4) celda.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                } else {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        if (v.getId()==4)
                            celda.setBackgroundResource(R.drawable.celda_familia);
                        else
                            celda.setBackgroundResource(R.drawable.celda_articulo);
                    }
                }
            }

            for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                View row = tabLinFija.getChildAt(i);
                // Article and pressentation text always come from the fixed table: column 0 gives
                // pcArt and column 1 gives pcPress.
                if (row.getTag().toString().equals(lcKey)) {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        if (j == 0)
                            pcArt = celda.getText().toString();
                        if (j == 1)
                            pcPress = celda.getText().toString();
                        if (v.getId() == 4) celda.setBackgroundResource(R.drawable.celda_seleccionada);

                    }
                } else {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        // In unselected fixed rows, column 3 always gets the celda_hoy background,
                        // whatever the click id.
                        if (j==3)
                            celda.setBackgroundResource(R.drawable.celda_hoy);
                        else if (v.getId()==4)
                            celda.setBackgroundResource(R.drawable.celda_familia);
                        else
                            celda.setBackgroundResource(R.drawable.celda_articulo);
                    }
                }
            }
        } else {
            for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                View row = tabLinFija.getChildAt(i);
                if (row == v) {
                    row = tabLinFija.getChildAt(i);
                    lcKey = row.getTag().toString();
                    pcFilaPulsada = lcKey;
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        if (j == 0)
                            pcArt = celda.getText().toString();
                        if (j == 1)
                            pcPress = celda.getText().toString();
                        if (v.getId() == 3) celda.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                } else {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);

                        if (j==3)
                            celda.setBackgroundResource(R.drawable.celda_hoy);
                        else if (v.getId() == 3)
                            celda.setBackgroundResource(R.drawable.celda_articulo);
                        else
                            celda.setBackgroundResource(R.drawable.celda_familia);
                    }
                }
            }

            for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                View row = tabLinScroll.getChildAt(i);
                if (row.getTag().toString().equals(lcKey)) {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        if (v.getId() == 3) celda.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                } else {
                    for(int j=0;j<((ViewGroup) row).getChildCount();j++){
                        TextView celda = (TextView) ((ViewGroup) row).getChildAt(j);
                        if (v.getId() == 3)
                            celda.setBackgroundResource(R.drawable.celda_articulo);
                        else
                            celda.setBackgroundResource(R.drawable.celda_familia);
                    }
                }
            }
        }

        // Only ids 1 and 2 treat the clicked row as a family. Any other id clears pcFam and goes
        // to the article branch.
        if (v.getId() == 1 ||v.getId() == 2) {
            // The previous family is redrawn collapsed (0) while pcFilaPulsada briefly holds the
            // key saved before this click, so its old selection is painted. The new key is
            // restored afterwards.
            if (pcFam!=null && !pcFam.trim().equals("")) {
                // Repaint the previous family with the row that was selected before this click
                String lcFilaActual = pcFilaPulsada;
                pcFilaPulsada = pcFilaPulsada1;
                PintarVista(pcFam, 0, 1);
                pcFilaPulsada = lcFilaActual;
            }

            pcFam = pcArt;
        }else{
            pcFam="";
        }
        if (!pcFam.trim().equals("")) {
            int piVbora = 0;
            Cursor mCursor;
            // pcFam is put into the SQL unquoted, so column 0 of a family row must hold a plain
            // number. piDE is padded to three digits (7 becomes 007), which SQL still reads as the
            // number 7.
            final String MY_QUERY = "SELECT fcChagTip FROM FichaGRE WHERE " +
                    "fcChagCli = ?" +
                    " AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                    " AND fiChagFam = " + pcFam ;
            // When plNotaE is set, the FichaGREN table and its N-prefixed columns replace FichaGRE
            // in every query and update.
            if (plNotaE) {
                final String MY_QUERYN = "SELECT fcChagNTip FROM FichaGREN WHERE " +
                        "fcChagNCli = ?" +
                        " AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                        " AND fiChagNFam = " + pcFam ;
                mCursor = db.rawQuery(MY_QUERYN, new String[]{String.valueOf(pcCli)});
            }else
                mCursor = db.rawQuery(MY_QUERY, new String[]{String.valueOf(pcCli)});
            if (mCursor.moveToFirst()) {
                piVbora = mCursor.getInt(0);
                mCursor.close();
            }

            // Toggle: an unmarked family becomes expanded (2), an expanded one collapses (0)
            if (piVbora == 0)
                piVbora = 2;
            else
                piVbora = 0;

            // Every expanded family (flag 2) of this client and DE is reset to 0 before the chosen
            // one is set, so at most one family stays expanded at a time.
            String lcSql="UPDATE FichaGRE SET fcChagTip = 0 " +
                "WHERE fcChagTip = 2 " +
                "and fcChagCli = ? " +
                "AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            if (plNotaE){
                lcSql="UPDATE FichaGREN SET fcChagNTip = 0 " +
                        " WHERE fcChagNTip = 2 " +
                        " AND fcChagNCli = ? " +
                        " AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            }


            // A failed update is only shown as a toast. The view is still repainted with the new
            // piVbora.
            try {
                db.execSQL(lcSql, new Object[]{String.valueOf(pcCli)});
            }catch (Exception error){
                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();}

            if (piVbora == 2) {
                lcSql="UPDATE FichaGRE " +
                        "SET fcChagTip = 2 " +
                        "WHERE fcChagCli = ? " +
                        "AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                        " AND fiChagFam = " + pcFam;
                if (plNotaE){
                    lcSql="UPDATE FichaGREN " +
                            "SET fcChagNTip = 2 " +
                            "WHERE fcChagNCli = ? " +
                            "AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND fiChagNFam = " + pcFam;
                }
                try {
                    db.execSQL(lcSql, new Object[]{String.valueOf(pcCli)});
                 }catch (Exception error){
                    Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();}
            }
            PintarVista(pcFam, piVbora, v.getId());
        } else {

            // plYapulsado blocks a second load after an article has been opened. If plNoNego or
            // plArtRepe is set, the guard is released and that flag is consumed, so the next click
            // loads again.
            if (!plYapulsado && !pcArt.trim().equals("")) {
                CargaDatosArticulo(pcArt, pcPress);

                pcArt="";
                pcPress="";
            }
            plYapulsado = true;
            if (plNoNego) {
                plYapulsado = false;
                plNoNego = false;
            }

            if (plArtRepe) {
                plYapulsado = false;
                plArtRepe=false;
            }
        }
    }


    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (scrollView == sc1)
            sc2.scrollTo(x, y);
        else if (scrollView == sc2)
            sc1.scrollTo(x, y);
    }

}
