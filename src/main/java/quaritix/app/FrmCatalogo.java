/*
 * Opens the local database, loads four name lists (groups, sections, manufacturers, brands) into
 * an expandable list, and launches FrmConsuArt with a Bundle describing a text search or a chosen
 * filter value. The lists are built once in onCreate, and the child-click listener reads the same
 * array, so its group and child positions match the order built by Nombres. The database stays
 * open for the activity's life and is closed in onDestroy.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;

import quaritix.adapters.FiltrosAdapterExpan;
import quaritix.bbdd.GestorBD;

/**
 * Catálogo por filtros (abierto desde la consulta de artículos con "filtros" a true): búsqueda por
 * texto o elección de grupo, sección, fabricante o marca. Cada elección abre FrmConsuArt (código 2
 * búsqueda, código 3 filtro con POSIGRUPO 0-3 y NOMBRE), que al elegir artículo cierra esta
 * pantalla y la consulta a través de Catalogo y FrmConArtVenta.Consulta.
 */
public class FrmCatalogo extends Activity {

    /** La última instancia abierta; la cierran las pantallas de artículos al elegir uno. */
    public static Activity Catalogo;

    /**
     * These three arrays are parallel by filter index 0-3, the same index sent as POSIGRUPO.
     */
    private static final String[] pcTitulos = {"Grupos", "Secciones", "Fabricantes", "Marcas"};
    private static final String[] pcSin = {"Sin Grupo", "Sin Seccion", "Sin Fabricante", "Sin Marca"};
    private static final String[] pcSQLNombres = {
            "SELECT fcGruNombre FROM GRUPOS ORDER BY fcGruNombre",
            "SELECT fcSecDescripcion FROM SECCIONES ORDER BY fcSecDescripcion",
            "SELECT fcFabNombre FROM FABRICANTES ORDER BY fcFabNombre",
            "SELECT fcMarDescripcion FROM MARCAS ORDER BY fcMarDescripcion"};

    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private EditText etBusqueda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_catalogo);
        // Each new instance replaces the previous one here.
        Catalogo = this;

        etBusqueda = (EditText) findViewById(R.id.etBusqueda);
        Button btnBuscar = (Button) findViewById(R.id.btnBuscar);
        Button btnSalir = (Button) findViewById(R.id.btnSalir);
        ExpandableListView elvFiltros = (ExpandableListView) findViewById(R.id.elvFiltros);

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pcBusca = etBusqueda.getText().toString().trim();
                // Blank input opens nothing.
                if (pcBusca.equals("")) return;
                Bundle b = new Bundle();
                b.putInt("CODIGO", 2);
                b.putString("BUSQUEDA", pcBusca);
                AbrirArticulos(b);
            }
        });

        // If the database fails to open, a toast is shown and the list gets no adapter; the search
        // and exit buttons still work because they are wired above.
        if (!AbrirBD()) return;
        final Object[][] contenidos = new Object[pcTitulos.length][];
        for (int i = 0; i < pcTitulos.length; i++) contenidos[i] = Nombres(i);
        elvFiltros.setAdapter(new FiltrosAdapterExpan((Context) this, pcTitulos, contenidos));
        elvFiltros.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Bundle b = new Bundle();
                b.putInt("CODIGO", 3);
                b.putInt("POSIGRUPO", groupPosition);
                b.putString("NOMBRE", contenidos[groupPosition][childPosition].toString());
                AbrirArticulos(b);
                return true;
            }
        });
    }

    /** "Todo", "Sin ..." y los nombres de la tabla del filtro piFiltro. */
    private Object[] Nombres(int piFiltro) {
        ArrayList<String> lista = new ArrayList<>();
        // The first two children are fixed and present even when the query fails.
        lista.add("Todo");
        lista.add(pcSin[piFiltro]);
        try {
            Cursor c = db.rawQuery(pcSQLNombres[piFiltro], null);
            if (c.moveToFirst()) {
                do {
                    // Null or blank names are skipped; other names are stored untrimmed and
                    // duplicates are kept.
                    if (c.getString(0) != null && !c.getString(0).trim().equals("")) lista.add(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lista.toArray();
    }

    private void AbrirArticulos(Bundle b) {
        Intent i = new Intent(this, FrmConsuArt.class);
        i.putExtras(b);
        startActivity(i);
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
        // db is null only when AbrirBD failed; when it is set, myBDAdapter was set just before, so
        // both can be closed.
        if (db != null) {
            db.close();
            myBDAdapter.close();
        }
        super.onDestroy();
    }
}
