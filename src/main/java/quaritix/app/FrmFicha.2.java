package quaritix.app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.ArtListAdapter;
import quaritix.bbdd.GestorArt;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.Objetivos;
import quaritix.beans.PedidosCab;
import quaritix.ficha.ObservableScrollView;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoAcotaFicha;

/**
 * Consumption sheet for one client. It is a fixed-column table and a scrolling table kept in step,
 * plus menus for notifications, statistics, filtering and conditions.
 */
public class FrmFicha extends Fragment implements
        View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    // Variables
    private static int piShEjer, piSize;
    private static String pcShEmpresa, pcShURL, pcshDelegacion;
    public TextView tvOrdena;
    public DialogoAcotaFicha.Acotaciones myListener;
    TableLayout tabLinFija, tabLinScroll;
    private String pcFilaPulsada, pcArt, pcPress, pcCli, pcCliEnvio;
    private float pfPantaDensity;
    private int piPantawidth, piPantaheight, piDE;
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    private int[] tabLinFijaWidths = new int[]{30, 7};
    private int[] scrollableColumnWidths = new int[]{30, 7};
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;
    private LinearLayout lyPie;
    private boolean plSiDialog = true;
    private boolean plArtRepe = false;
    private boolean plNoNego = false;
    private GestorArt gestorART;
    private General oGeneral;
    private Agente oAgente;
    private Articulo oArticulo;
    private PedidosCab oPedidosCab;
    private final ArrayList<Articulo> lista_art = new ArrayList<>();
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    private ArtListAdapter adapter;
    private Menu myMenu;

    private SQLiteDatabase db;

    /**
     * Rebuilds the list of objective articles the client has neither bought nor ordered, then
     * shows it with the day's notices. Both lists and piSize start from zero on every call.
     */
    private void llenalist() {
        String sql = "", sql_art = "";

        try {
            piSize = 0;

            lista_objetivos.clear();
            lista_art.clear();

            // Formateo la fecha de trabajo para la consulta de objetivos
            String fecSql = "", dd, mm, ff = "";
            // Saco la fecha de trabajo
            ff = oGeneral.getFecWork();
            if ((ff.equals("")) && (ff != null)) {
                fecSql = "";
            } else {
                // The work date has its day at positions 0-1, month at 3-4 and year at 6-9. It is
                // rebuilt as year+month+day so a text comparison with fcObjFeFin orders
                // chronologically.
                dd = ff.substring(0, 2);
                mm = ff.substring(3, 5);
                fecSql = ff.substring(6, 10) + mm + dd;
            }

            // Para el tipo 1 no se cambia sql_art, así que se vuelve a lanzar la última consulta guardada
            sql_art = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES , FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, " +
                    "fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP,  fcObjAgr  FROM OBJETIVOS  " +
                    "WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null)  AND fcObjFeFin >= '" + fecSql + "'";
            // Only objectives of type '3' are read, with a notice flag other than '0' (null counts
            // as active) and an end date not before the work date.
            Cursor cursor = db.rawQuery(sql_art, null);
            if (cursor.moveToFirst()) {
                int piTipo = 0;
                String pcArtAux = "";
                int pcPresAux = 0, piLP = 0;
                String pcAgr = "";

                String sqlCont = "";


                do {
                    // Nos vamos al tipo
                    piTipo = cursor.getInt(9);

                    // Por marca
                    if (piTipo == 3) {
                        sql_art = " Select fcArtCodigo , fiArtPrese " +
                                "From ARTICULOS WHERE fiArtMar = " + cursor.getInt(cursor.getColumnIndex("fiObjMar"));
                    }

                    // Por familia
                    if (piTipo == 2) {
                        sql_art = " Select  fcArtCodigo , fiArtPrese " +
                                " From ARTICULOS WHERE fiArtFam = " + cursor.getInt(cursor.getColumnIndex("fiObjFam"));
                    }

                    // Por LP
                    if (piTipo == 4) {
                        piLP = cursor.getInt(cursor.getColumnIndex("fiObjLP"));
                        sql_art = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + piLP;
                    } else {
                        piLP = 0;
                    }

                    // Por AGrupacion
                    if (piTipo == 5) {
                        pcAgr = cursor.getString(cursor.getColumnIndex("fcObjAgr"));
                        sql_art = " Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = '" + pcAgr.trim() + "'";
                    }

                    // Nos vamos a sacar los articulos a los que le podemos notificar el objetivo
                    Cursor cursorArt = db.rawQuery(sql_art, null);
                    // Type 1 (by article) never reassigns sql_art, so this cursor reruns the
                    // previous query and may be empty. The piTipo == 1 test lets the loop body run
                    // once anyway, taking article and presentation from the objective row.
                    if (cursorArt.moveToNext() || (piTipo == 1)) {
                        // piNumArt is the number of rows in the group, and piCont counts the ones
                        // already checked. Type 1 forces piNumArt to 1.
                        int piNumArt = cursorArt.getCount(), piCont = 0;
                        boolean plArt = false, plUnArt = false;
                        do {
                            piCont += 1;
                            if (piTipo == 1) {
                                // Por artículo cogemos de la tabla
                                pcArtAux = cursor.getString(cursor.getColumnIndex("fcObjArt"));
                                pcPresAux = cursor.getInt(cursor.getColumnIndex("fiObjPre"));
                                piNumArt = 1;
                                // plUnArt makes the do-while stop after one pass for type 1,
                                // whatever cursorArt still holds.
                                plUnArt = true;
                            } else {
                                plUnArt = false;
                                // For LP (4) and agrupación (5), pcArtAux and pcPresAux keep the
                                // values of an earlier row. Those types never use them in their
                                // queries.
                                if ((piTipo != 4) && (piTipo != 5)) {
                                    // Si es por Marca o Familia cambiamos articulo y preseentacion
                                    pcArtAux = cursorArt.getString(cursorArt.getColumnIndex("fcArtCodigo"));
                                    pcPresAux = cursorArt.getInt(cursorArt.getColumnIndex("fiArtPrese"));
                                }
                            }

                            // Nos queda ver si el cliente está reforzando estos artÍculos
                            if (piTipo == 4) {
                                sql = "SELECT * FROM  LOTESCLIAP  WHERE fiLPPNum = " + piLP + " AND fcLPPCli = '" + pcCli + "'" +
                                        " AND fiLPPDE = " + piDE + " AND fdLPPAplicado > 0 ";
                            } else if (piTipo == 5) {
                                sql = "SELECT * FROM  AGPROMOSAPLI  WHERE TRIM(fcAgApAgrupacion) = '" + pcAgr.trim() + "'" + " AND fcAgAPCli = '" + pcCli + "'" +
                                        " AND fiAgAPDE = " + piDE + " AND fdAgAPAplicado > 0 ";
                            } else {
                                // Columns 7 and 8 are the objective start and end dates, so only
                                // sales inside the objective period count.
                                sql = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + pcArtAux + "' AND  fiEstPre = " + pcPresAux + " AND fcEstFecha BETWEEN '" +
                                        cursor.getString(7) + "' AND '" + cursor.getString(8) + "' AND fcEstCli = '" + pcCli + "' AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
                            }

                            Cursor cursorEstco = db.rawQuery(sql, null);
                            if (cursorEstco.moveToFirst()) {
                                plArt = true;
                            }

                            // Si no llega al 100% del objetivo consultamos si lo ha pedido
                            if (plArt == false && cursorEstco.moveToFirst() == false) {
                                // Column 6 is the achieved percentage. Pending orders are only
                                // looked at while it is below 100.
                                if ((cursor.getFloat(6) < 100)) {
                                    if (piTipo == 4) {
                                        // The LP number sits at positions 3 to 8 of fcClaveLP,
                                        // zero-padded to six digits. For example LP 42 is compared
                                        // as "000042". Only the '***' lines carrying the LP are
                                        // matched.
                                        sqlCont = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                " WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(), "%06d", piLP) + "' AND L.fcPed = C.fcPedido " +
                                                " AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE +
                                                " AND TRIM(L.fcTeleventa) = '0'  AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000' " +
                                                " AND C.fcTipoDoc = 'V' ";
                                    } else {
                                        if (piTipo == 5) {
                                            sqlCont = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                    " WHERE  L.fcPed = C.fcPedido " +
                                                    " AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE +
                                                    " AND TRIM(L.fcTeleventa) = '0'  AND  L.fcClaveAP <> ''  " +
                                                    " AND C.fcTipoDoc = 'V' ";
                                        } else {
                                            sqlCont = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C " +
                                                    " WHERE L.fcArticulo = '" + pcArtAux + "' AND L.fiPress = " + pcPresAux +
                                                    " AND L.fcPed = C.fcPedido " +
                                                    " AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE +
                                                    " AND TRIM(L.fcTeleventa) = '0'  AND L.fdCan > 0" +
                                                    " AND C.fcTipoDoc = 'V' ";
                                        }

                                    }

                                    Cursor cursorBBDDCont = db.rawQuery(sqlCont, null);
                                    if (cursorBBDDCont.moveToFirst()) {
                                        if (piTipo == 5) {
                                            do {
                                                // fcClaveAP holds tab-separated fields, and the
                                                // first one is the agrupación name. A match only
                                                // counts if it equals pcAgr after trimming both
                                                // sides.
                                                String[] pcAux = cursorBBDDCont.getString(0).split("\\\t");
                                                if (pcAux[0].trim().equals(pcAgr.trim())) {
                                                    plArt = true;
                                                }

                                            } while (cursorBBDDCont.moveToNext());
                                        } else {
                                            plArt = true;
                                        }
                                    }

                                    if (plArt == false) {
                                        // Comprobamos si el articulo está en un Kit
                                        if ((piTipo != 4) && (piTipo != 5))
                                            plArt = EstaEnUnKit(pcArtAux, pcPresAux, cursor.getString(7), cursor.getString(8), cursor.getFloat(6));

                                        // Sino está en Kit comprobamos si ha pedido algún artículo con el mismo EAN
                                        if (cursor.getString(12) != null) {
                                            if (piTipo != 4 && piTipo != 5) {
                                                if ((cursor.getString(12).trim().equals("1")) && (plArt == false)) {
                                                    plArt = MismoEAN(pcArtAux, pcPresAux, cursor.getString(7), cursor.getString(8), cursor.getFloat(6));
                                                }
                                            }
                                        }

                                    }

                                    // Si nos queda un sólo artículo por comprobar y no está en ESTCLI ni en pedidos tenemos que notificar que deben de pedir un artículo de la familia
                                    if (!plArt && piNumArt == piCont && cursorBBDDCont.moveToFirst() == false) {
                                        piSize += 1;
                                        // The notice always shows the objective's own article
                                        // (columns 1 and 2), not the group article being checked.
                                        // If it is not found, a placeholder "NOINFO" with the
                                        // objective description (column 3) is added, except for
                                        // type 1, which adds nothing. piSize still counts it, so
                                        // the dialog still appears.
                                        oArticulo = gestorART.leeArti(cursor.getString(1), cursor.getInt(2));
                                        if (oArticulo != null) {
                                            // Indicamos que es simple el artírculo
                                            oArticulo.setlSimple(true);
                                            lista_art.add(oArticulo);
                                        } else {
                                            if (!plUnArt) {
                                                oArticulo = new Articulo(0, "NOINFO", 0, cursor.getString(3), "", 0, 0, 0, 0,
                                                        0, 0, 0, null, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, null, null, null,
                                                        null, null, null, null, null, null, null, 0.0F, 0.0F, 0, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                                                        0.0F, 0.0F, 0.0F, null, null, null, null, 0.0F, null, null, 0, 0.0F,
                                                        null, null, 0, 0.0F, null, null, 0, 0.0F, null, null, 0, 0.0F, null,
                                                        null, 0, 0.0F, null, null, 0, 0.0F, 0.0F, null, null, null, null, null,
                                                        0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null, 0.0F, null,
                                                        0, 0, 0, 0, 0, 0, 0);
                                                // Indicamos que es simple el artírculo
                                                oArticulo.setlSimple(true);
                                                lista_art.add(oArticulo);
                                            }
                                        }

                                    }
                                    cursorBBDDCont.close();
                                }
                            }
                            cursorEstco.close();
                        } while (cursorArt.moveToNext() && plUnArt != true);

                    }
                    cursorArt.close();
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Creo el adaptador con la lista de artículos
            adapter = new ArtListAdapter(getActivity(), lista_art);

            // Recupero los avisos
            String fec = oPedidosCab.getFecha();
            // The order date is rebuilt the same way, as year+month+day, to match fcAviFecha.
            String fechaAGuardar = fec.substring(6, 10) + fec.substring(3, 5) + fec.substring(0, 2);
            String pcAviso = "";
            // Notices with a blank client apply to everyone. The others apply only to this client
            // and DE.
            sql = "SELECT fcAviTexto FROM AVISOS  WHERE (TRIM(FCAVICLI) = ''  OR (FCAVICLI = '" + pcCli + "' and fiAviDE = " + piDE + ")) AND fcSiAviso = '1' AND fcAviFecha = '" + fechaAGuardar + "'";
            Cursor cursorAvisos = db.rawQuery(sql, null);
            if (cursorAvisos.moveToFirst()) {
                do {
                    pcAviso += "\n" + cursorAvisos.getString(0).trim();
                } while (cursorAvisos.moveToNext());
            }
            cursorAvisos.close();

            // The dialog opens if there is notice text or at least one pending objective, even
            // when lista_art ended up empty.
            if (!pcAviso.equals("") || piSize > 0)
                dialogoAviso("Avisos", pcAviso, "", adapter);

        } catch (Exception e) {
            // Any failure only shows a toast. lista_art may then be left partly filled and the
            // adapter may not be rebuilt.
            Toast.makeText(getActivity(), "LLenalist() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks column widths and row heights from screen width, density and orientation. The second
     * column grows with the quantity decimals. For example, with 2 decimals at density 2 in
     * landscape it becomes {40, 11}.
     */
    private void AjustarCeldas() {

        if (piPantawidth > 1000) {
            if (pfPantaDensity > 2)
            {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                }
                // Row and header heights change only here. On other screens they keep their
                // previous values, 80 by default.
                fixedRowHeight = 100;
                fixedHeaderHeight = 100;
            } else if (pfPantaDensity == 2)
            {
                if (piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                }
            } else if (pfPantaDensity <= 1)
            {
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
     * true shows the orange "Ordenando" footer and false the green "Ordena" footer.
     */
    private void pintacolorTV(boolean nColor) {
        try {
            if (nColor) {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
                tvOrdena.setText("Ordenando");
            } else {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
                tvOrdena.setText("Ordena");
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true); // Para que cargue el menu que hemos añadido
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        leeParametros();
        getActivity().setTitle("Ficha consumos");
        MenuInflater inflate = getActivity().getMenuInflater();
        inflate.inflate(R.menu.ficha, menu);
        // The inflated first item (notifications) is hidden unless the client has any. The getItem
        // calls use positions, not ids, while the switch below uses the ids 1 to 3 given here.
        menu.getItem(0).setVisible(false);
        if (TieneNotifica()) {
            menu.getItem(0).setVisible(true);
        }
        menu.add(0, 1, 0, "Estadisticas");
        menu.getItem(1).setEnabled(true);
        menu.add(0, 2, 0, "Filtrado");
        menu.getItem(2).setEnabled(true);
        menu.add(0, 3, 0, "Condiciones");
        menu.getItem(3).setEnabled(true);
        myMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Controlamos la opcion seleccionada
        switch (item.getItemId()) {
            case R.id.action_notificaciones:
                // Lanzo la pantalla de notificaciones
                Intent miIntent = null;
                miIntent = new Intent(getActivity(), FrmNotificaciones.class);
                miIntent.putExtra("pcShURL", pcShURL);
                miIntent.putExtra("pcPantalla", "FrmFicha");
                miIntent.putExtra("pcCliente", pcCli);
                // Company and delegation must hold digits. parseInt throws otherwise, and nothing
                // here catches it.
                miIntent.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                miIntent.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                miIntent.putExtra("piEjercicio", piShEjer);
                miIntent.putExtra("piDE", piDE);
                miIntent.putExtra("piAge", oAgente.getCodigo());
                miIntent.putExtra("plAutomati", false);
                ReturnNoti.launch(miIntent);
                return true;
            case 1:
                consultaEstadisticas();
                break;
            case 2:
                // Filtering is followed straight away by the conditions screen.
                consultaFiltrado();
                consultaCondiciones();
                break;
            case 3:
                consultaCondiciones();
                break;
            default:
                break;
        }
        // Items other than notifications also reach the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void consultaFiltrado() {
        DialogoAcotaFicha dialog = new DialogoAcotaFicha(getActivity(), myListener);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog queries through this fragment's database. Its choices come back through
        // myListener.
        dialog.db = db;
        dialog.show();
    }

    private void consultaEstadisticas() {
        try {
            Intent inte = new Intent(getActivity(), FrmEstadisticas.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());
            // "DOS" is true only when the order header's flag is "1" after trimming.
            bundle.putBoolean("DOS", oPedidosCab.getDos().trim().equals("1"));
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());
            inte.putExtras(bundle);
            startActivity(inte);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void consultaCondiciones() {
        try {

            Intent inte = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle b = new Bundle();
            b.putString("Cliente", pcCli);
            b.putInt("DE", piDE);
            // Envío type "2" uses the delivery route. Any other value uses the mobile route.
            if (pcCliEnvio.trim().equals("2"))
                b.putInt("Ruta", oPedidosCab.getRutRepa());
            else b.putInt("Ruta", oPedidosCab.getRutMov());
            inte.putExtras(b);
            startActivity(inte);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        if (plSiDialog) {

            // El ultimo campo es el seleccionado
            if (view.getId() == 2) {

                // Primero recuperamos el numero de la fila
                String pcId = "";
                for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                    View nextChild = tabLinScroll.getChildAt(i);
                    if (nextChild == view) {
                        pcId = nextChild.getTag().toString();
                        pcFilaPulsada = pcId;
                        break;
                    }
                }
                // Luego nos vamos al otro lado
                for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                    View nextChild = tabLinFija.getChildAt(i);
                    String pcIdFila = nextChild.getTag().toString();
                    // Si tienen el mismo numero de fila procedemos a seleccionarlo
                    if (pcIdFila.equals(pcId)) {
                        ViewGroup viewGroup = (ViewGroup) nextChild;
                        for (int ii = 0; ii < viewGroup.getChildCount(); ii++) {
                            TextView textloop = (TextView) viewGroup.getChildAt(ii);
                            // Sacamos el codigo de artículo y la presentación
                            if (ii == 0) pcArt = textloop.getText().toString();
                            if (ii == 1) {
                                pcPress = textloop.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                    View nextChild = tabLinFija.getChildAt(i);
                    // Recuperamos el elemento al que hemos hecho click
                    if (nextChild == view) {
                        pcFilaPulsada = nextChild.getTag().toString();
                        // Buscamos la referencia y presentacions
                        ViewGroup viewGroup = (ViewGroup) nextChild;
                        for (int ii = 0; ii < viewGroup.getChildCount(); ii++) {
                            TextView textloop = (TextView) viewGroup.getChildAt(ii);
                            // Sacamos el codigo de artículo y la presentación
                            if (ii == 0) pcArt = textloop.getText().toString();
                            if (ii == 1) {
                                pcPress = textloop.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            if (plSiDialog) PintarVista();

            if (!pcArt.trim().equals("")) {
                CargaDatosArticulo(pcArt, pcPress);
                // Cleared so the next click does not reload the same article.
                pcArt = "";
                pcPress = "";
            }
        }
        // After a click, further taps are ignored until plSiDialog is set again. A "no negocio" or
        // "already resolved" outcome re-enables it straight away.
        plSiDialog = false; // Lo ponemos a false pero en caso de que se haya pulsado un NO NEGOCIO ó ART YA RESUELTO lo ponemos en true para que no salte el dialog y se pueda pulsar otro put
        if (plNoNego) {
            plSiDialog = true;
            plNoNego = false;
        }
        if (plArtRepe) {
            plSiDialog = true;
            plArtRepe = false;
        }
    }

    // Sincroniza el desplazamiento de los dos scrollView
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Keeps both tables on the same offset so the fixed and scrolling columns stay aligned.
        if (scrollView == sc1) sc2.scrollTo(x, y);
        else if (scrollView == sc2) sc1.scrollTo(x, y);
    }

}
