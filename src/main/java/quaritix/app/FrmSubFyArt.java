/*
 * Lists the catalogue articles (fcArtSiCata = 1) that match the numeric filters and optional
 * description search in the extras. When the screen is reached by family, a subfamily spinner can
 * narrow the list further. onCreate reads the extras, opens the database, sets the title, and then
 * either fills the spinner, whose selection callback loads the list, or loads the list once.
 * Consulta builds the SQL that both the list and the carousel use, so both show the same rows in
 * the same order and a tapped position means the same article in each. The static Articulo holds
 * the latest instance.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.ArtListAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Articulo;

/**
 * Subfamilias y artículos de la casilla elegida en el catálogo (FrmGridViewCata): lista los
 * artículos de catálogo que cumplen los filtros recibidos (División, Familia, Subfamilia, Grupo,
 * Seccion, Fabricante, Marca, ArtiBusca) y, si es una familia, deja elegir subfamilia. Un artículo
 * abre el carrusel FrmCataArti en su posición; al elegir allí, se cierran esta pantalla (Articulo)
 * y la rejilla.
 */
public class FrmSubFyArt extends Activity {

    /** La última instancia abierta; la cierran las pantallas de artículos al elegir uno. */
    public static Activity Articulo;

    /**
     * Sentinel meaning "all" for family and for the TODAS subfamily entry. It is kept apart from
     * 0, which for the other filters means no filter.
     */
    private static final int VerTodo = -2;

    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    /**
     * Kept whole so AbrirCarrusel can pass every received extra on to the carousel.
     */
    private Bundle pbDatos;
    private int piDivision, piFamilia, piSubfamilia, piGrupo, piSeccion, piFabricante, piMarca;
    private String pcArtiBusca, pcFiltrandoPor;
    /**
     * Parallel to the spinner entries: index i holds the code of entry i, and index 0 is VerTodo
     * for TODAS.
     */
    private final ArrayList<Integer> plCodSubf = new ArrayList<>();
    private ListView lvArticulos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_subfyart);
        // Set before the database opens, so the reference exists even when this screen ends up
        // empty.
        Articulo = this;

        pbDatos = getIntent().getExtras();
        piDivision = pbDatos.getInt("Division", 0);
        piFamilia = pbDatos.getInt("Familia", VerTodo);
        piSubfamilia = pbDatos.getInt("Subfamilia", 0);
        piGrupo = pbDatos.getInt("Grupo", 0);
        piSeccion = pbDatos.getInt("Seccion", 0);
        piFabricante = pbDatos.getInt("Fabricante", 0);
        piMarca = pbDatos.getInt("Marca", 0);
        // The default "%" counts as no search in HayBusqueda.
        pcArtiBusca = pbDatos.getString("ArtiBusca", "%");
        pcFiltrandoPor = pbDatos.getString("FiltrandoPor", "");

        TextView tvTitulo = (TextView) findViewById(R.id.tvTitulo);
        Spinner spSubfamilia = (Spinner) findViewById(R.id.spSubfamilia);
        lvArticulos = (ListView) findViewById(R.id.lvArticulos);

        // If the database cannot open, no listener is set and nothing is loaded.
        if (!AbrirBD()) return;
        // Without FiltrandoPor the title is the family name, or "" when FAMILIAS has no row for
        // the code.
        tvTitulo.setText(pcFiltrandoPor.equals("") ? Nombre("SELECT fcFamNom FROM FAMILIAS WHERE fiFamCod = ?", piFamilia) : pcFiltrandoPor);

        lvArticulos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AbrirCarrusel(position);
            }
        });

        // Only a family arrival with a positive code gets the spinner. Every other case hides it
        // and loads the list once.
        if (pcFiltrandoPor.equals("") && piFamilia > 0) {
            CargaSubfamilias(spSubfamilia);
        } else {
            spSubfamilia.setVisibility(View.GONE);
            CargaArticulos();
        }
    }

    private void CargaSubfamilias(Spinner spSubfamilia) {
        ArrayList<String> nombres = new ArrayList<>();
        plCodSubf.clear();
        nombres.add("TODAS");
        plCodSubf.add(VerTodo);
        Cursor c = db.rawQuery("SELECT fiSSubfCod, fcSFNom FROM SUBFAMILIAS WHERE fiSFamCod = ? ORDER BY fiSSubfCod",
                new String[]{String.valueOf(piFamilia)});
        // Stays 0 (TODAS) unless the received subfamily appears in the rows. For example,
        // Subfamilia 3 with codes 1, 3, 5 gives plCodSubf [-2, 1, 3, 5] and piSel 2.
        int piSel = 0;
        if (c.moveToFirst()) {
            do {
                plCodSubf.add(c.getInt(0));
                nombres.add(c.getString(1) == null ? "" : c.getString(1).trim());
                if (c.getInt(0) == piSubfamilia) piSel = plCodSubf.size() - 1;
            } while (c.moveToNext());
        }
        c.close();
        ArrayAdapter<String> adap = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, nombres);
        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSubfamilia.setAdapter(adap);
        spSubfamilia.setSelection(piSel);
        // In this branch only this callback calls CargaArticulos, so the first list comes from the
        // spinner's selection event.
        spSubfamilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // TODAS stores VerTodo, which Consulta treats as no subfamily filter.
                piSubfamilia = plCodSubf.get(position);
                CargaArticulos();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** true si ArtiBusca es un texto a buscar ("%" es todo, "@@@" o vacío es sin búsqueda). */
    private boolean HayBusqueda() {
        String pc = pcArtiBusca == null ? "" : pcArtiBusca.trim();
        return !(pc.equals("") || pc.equals("%") || pc.equals("@@@"));
    }

    /** Consulta de los artículos de los filtros numéricos, con las columnas que lee FrmCataArti. */
    private String Consulta() {
        StringBuilder sql = new StringBuilder("SELECT ARTICULOS.fiArt_Ind, ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese, "
                + "ARTICULOS.fcArtDes, ARTICULOS.fcArtRes, ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, "
                + "ARTICULOS.fiArtSubf FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo = ARTIMG.fcArtImgCod "
                + "AND ARTICULOS.fiArtPrese = ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet = 1 "
                + "WHERE ARTICULOS.fcArtSiCata = 1");
        // Zero means no filter for division, group, section, maker and brand. The family filter
        // depends only on FiltrandoPor and VerTodo, so family 0 is still filtered.
        if (piDivision != 0) sql.append(Filtro("fiArtDiv", piDivision));
        if (pcFiltrandoPor.equals("") && piFamilia != VerTodo) {
            sql.append(Filtro("fiArtFam", piFamilia));
            if (piSubfamilia != 0 && piSubfamilia != VerTodo) sql.append(Filtro("fiArtSubf", piSubfamilia));
        }
        if (piGrupo != 0) sql.append(Filtro("fiArtGru", piGrupo));
        if (piSeccion != 0) sql.append(Filtro("fiArtSecc", piSeccion));
        if (piFabricante != 0) sql.append(Filtro("fiArtFab", piFabricante));
        if (piMarca != 0) sql.append(Filtro("fiArtMar", piMarca));
        return sql.toString();
    }

    private static String Filtro(String pcColumna, int piValor) {
        // Locale.ROOT keeps ASCII digits on any device locale, e.g. ("fiArtFam", 12) gives " AND
        // ARTICULOS.fiArtFam = 12".
        return " AND ARTICULOS." + pcColumna + " = " + String.format(Locale.ROOT, "%d", piValor);
    }

    private void CargaArticulos() {
        ArrayList<Articulo> lista = new ArrayList<>();
        try {
            String sql = Consulta();
            String[] args = null;
            if (HayBusqueda()) {
                // The term is bound as a parameter, trimmed and wrapped in wildcards: "tornillo"
                // becomes "%tornillo%".
                sql = sql + " AND ARTICULOS.fcArtDes LIKE ?";
                args = new String[]{"%" + pcArtiBusca.trim() + "%"};
            }
            Cursor c = db.rawQuery(sql + " ORDER BY ARTICULOS.fcArtCodigo", args);
            if (c.moveToFirst()) {
                do {
                    // Columns follow the Consulta order: 1 code, 2 presentation, 3 and 4
                    // descriptions, 5 image file (null becomes ""). Column 0 is not read here.
                    lista.add(new Articulo(c.getString(1), c.getInt(2), c.getString(3), c.getString(4),
                            c.getString(5) == null ? "" : c.getString(5), "", "", false));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Also reached after an exception. The adapter is still set, so the previous list is
        // replaced by the empty one.
        if (lista.isEmpty()) Toast.makeText(this, "No hay Articulos", Toast.LENGTH_SHORT).show();
        lvArticulos.setAdapter(new ArtListAdapter(this, lista));
    }

    /** Carrusel de los mismos artículos, abierto en la posición tocada. */
    private void AbrirCarrusel(int piPosicion) {
        Intent i = new Intent(this, FrmCataArti.class);
        Bundle b = new Bundle(pbDatos);
        // With a search the carousel gets CODIGO 2 and the term. Otherwise it gets CODIGO 1 and
        // the full SQL, with the same ORDER BY as the list.
        if (HayBusqueda()) {
            b.putInt("CODIGO", 2);
            b.putString("BUSQUEDA", pcArtiBusca.trim());
        } else {
            b.putInt("CODIGO", 1);
            b.putString("Consulta", Consulta() + " ORDER BY ARTICULOS.fcArtCodigo");
        }
        b.putInt("divisiones", piDivision);
        b.putInt("FAMILIA", piFamilia);
        b.putInt("Subfamilia", piSubfamilia);
        b.putInt("posicion", piPosicion);
        i.putExtras(b);
        startActivity(i);
    }

    private String Nombre(String sql, int piCodigo) {
        String pc = "";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(piCodigo)});
        // Gives "" when no row matches or the value is NULL.
        if (c.moveToFirst() && c.getString(0) != null) pc = c.getString(0).trim();
        c.close();
        return pc;
    }

    private boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (db != null) {
            db.close();
            myBDAdapter.close();
        }
        super.onDestroy();
    }
}
