/*
 * Shows catalogue articles in a carousel, builds the list from the launching intent's extras and
 * lets the user pick one. ObtenerArticulos turns the extras into one SQL query over ARTICULOS,
 * left-joined to each article's default ARTIMG image. It fills six parallel string lists from the
 * rows, and onCreate wraps each index into a CarouselDataItem. Selecting an item refreshes the
 * division/family/subfamily header, the name and code labels and a grid of every image of that
 * article, and saves the position in the "parametros" preferences. The buttons open a quick-info
 * screen, or store the chosen code and presentation in those preferences and close this screen
 * together with two others. Every query uses the db handle and the shared cursor field, so AbrirBD
 * has to run before ObtenerArticulos and the title lookups.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.ArtImgGaleriaAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Articulo;
import quaritix.beans.ImageItemCarousel;
import quaritix.beans.MdShared;
import quaritix.carousel.AppUtils;
import quaritix.carousel.CarouselDataItem;
import quaritix.carousel.CarouselView;
import quaritix.carousel.CarouselViewAdapter;
import quaritix.carousel.Singleton;

/**
 * The activity is the selection and click listener of the carousel; the image grid gets its own
 * listener from the inner class myClickListener.
 */
public class FrmCataArti extends Activity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Articles in query order; index i here matches index i in each of the six string lists built
     * from it in ObtenerArticulos.
     */
    private final ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
    /**
     * Helper that opens the database in AbrirBD; db is the handle every query in this activity
     * runs on.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    /**
     * Cursor field shared by ObtenerArticulos, getNombre and getTituloCarousel; each of them
     * closes it before the next query assigns a new one.
     */
    private Cursor cursor;
    private ImageView siguiente, anterior;
    /**
     * Parallel lists: entry i of each one describes the same article, and ListaCodArticulos holds
     * "code/presentation" text such as "A12/003".
     */
    public ArrayList<String> ListaArticulos, ListaImgArticulos, ListaCodArticulos, ListaDivisiones, ListaFamilias, ListaSubFamilias;
    /**
     * tvSubCab holds the "code/presentation" text of the selected item, which both buttons split
     * on "/".
     */
    public TextView tvCab, tvSubCab, tvDiv, tvFam, tvSubfam;
    /**
     * Ids copied from the extras in ObtenerArticulos; they filter the query and feed the headings
     * built by getTituloCarousel.
     */
    private int iSubFamilia, iFamilia, iDivision;
    private GridView gridView1;
    private LinearLayout lyFam, lySubf;
    /**
     * siCatalogo comes from the "siCata" preference and hides the OK button; siFiltros comes from
     * "filtros" and picks which pair of other activities gets closed.
     */
    boolean siCatalogo, siFiltros;

    /**
     * Only passes the change to the superclass; Android calls this instead of recreating the
     * activity only for the changes the activity declares it handles.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Ready-made query from the "Consulta" extra; when it is not blank it replaces the built query
     * for op 1 and op 2.
     */
    private String cConsulta;
    private Articulo oArticulos;
    Singleton m_Inst = Singleton.getInstance(); // get singleton instance
    CarouselViewAdapter m_carouselAdapter = null; // init caroluseladapter
    /**
     * The cNom fields hold the heading names shown by testCabecera: empty at first, set from the
     * launch ids in onCreate, then from the selected item.
     */
    private String cQuery, cPath = "", cNomDivision = "", cNomFamilia = "", cNomSubFamilia = "";
    /**
     * Index to select when the carousel starts; after that it follows the selected item and is
     * what OK saves.
     */
    private int iPosicion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of the steps below matters: the database must be open before ObtenerArticulos
        // queries it, and the lists and ids it fills are read by the loop and the title lookups
        // after it.
        setContentView(R.layout.pantalla_carousel);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Directory of the article image files; obtenerImagenes looks files up in it, and it is
        // prefixed to image names sent to the detail screen.
        cPath = MdShared.FormaPathIMG(getApplicationContext());

        Singleton.getInstance().InitGUIFrame(this); // set singleton

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.panel); // get container
        ArrayList<CarouselDataItem> models = new ArrayList<CarouselDataItem>(); // list for holding dataobjects

        // Iniciar la base de datos del SQLite
        AbrirBD();

        // Fills the six lists; on any failure they are left empty, so the loop below adds nothing
        // and the carousel starts with no items.
        ObtenerArticulos();
        // Agregar los articulos y los datos de las imagenes de los articulos

        int Articulos = ListaArticulos.size();

        // One CarouselDataItem per article, reading index i from each parallel list; the lists
        // have equal lengths because ObtenerArticulos adds to all six in the same pass.
        for (int i = 0; i < Articulos; i++) {

            String cImgPath = ListaImgArticulos.get(i);
            String cDocText = ListaArticulos.get(i);
            String cDocCodyPres = ListaCodArticulos.get(i);
            // These locals shadow the fields of the same names; the fields are set after the loop.
            String cNomDivision = ListaDivisiones.get(i);
            String cNomFamilia = ListaFamilias.get(i);
            String cNomSubFamilia = ListaSubFamilias.get(i);

            models.add(new CarouselDataItem(cImgPath, 0, cDocText, cDocCodyPres,
                    cNomDivision, cNomFamilia, cNomSubFamilia));
        }

        // Headings for the ids the screen was launched with; a lookup returns "" when its id is 0
        // (or, for family and subfamily, not positive) or when no row matches.
        cNomDivision = getTituloCarousel(1);
        cNomFamilia = getTituloCarousel(2);
        cNomSubFamilia = getTituloCarousel(3);

        // Asignamos los TextView del Titulo
        lyFam = (LinearLayout) findViewById(R.id.lyFam);
        lySubf = (LinearLayout) findViewById(R.id.lySubf);
        tvDiv = (TextView) findViewById(R.id.tvDiv);
        tvFam = (TextView) findViewById(R.id.tvFam);
        tvSubfam = (TextView) findViewById(R.id.tvSubfam);
        // Must run after the header views are found just above; it also reads the division name
        // again from iDivision.
        testCabecera();

        tvCab = (TextView) this.findViewById(R.id.tvCab);
        tvSubCab = (TextView) this.findViewById(R.id.tvSubCab);
        gridView1 = (GridView) this.findViewById(R.id.gridView1);
        anterior = (ImageView) this.findViewById(R.id.anterior);
        siguiente = (ImageView) this.findViewById(R.id.siguiente);

        CarouselView carousel = new CarouselView(this); // create the carousel

        // The adapter gets the model list and two sizes, 400 and 300, passed through the
        // singleton's Scale.
        m_carouselAdapter = new CarouselViewAdapter(this, models,
                m_Inst.Scale(400), m_Inst.Scale(300)); // create Carouseladapter and
        // pass list of data objects

        carousel.setAdapter(m_carouselAdapter); // set the adapter to carousel
        // view object
        carousel.setSpacing(-1 * m_Inst.Scale(150));
        carousel.setAnimationDuration(1000);
        carousel.setOnItemSelectedListener(this);
        carousel.setOnItemClickListener(this);
        // Puts the carousel in the panel container, filling its width and centred in it.
        AppUtils.AddView(layout, carousel, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, new int[][]{{RelativeLayout.CENTER_IN_PARENT}}, -1, -1); // container
        // Starts at the "posicion" extra, which is 0 when the extra is missing because
        // Bundle.getInt returns 0 for absent keys.
        carousel.setSelection(iPosicion, false);

        // A false default leaves the OK button visible when the "siCata" key has never been
        // written.
        siCatalogo = this.getSharedPreferences("parametros", Context.MODE_PRIVATE)
                .getBoolean("siCata", false);

        Button btnFin = (Button) findViewById(R.id.btnFin);
        // Finish button: clears the catalogue preferences and finishes this activity, then
        // finishes two more screens picked by the "filtros" flag.
        btnFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Borrar los datos de las preferencias para que no se queden cargadas los anteriores
                borrarDatosPrefe();
                // Read after the clearing, but borrarDatosPrefe does not remove "filtros", so the
                // stored value is still there.
                siFiltros = getSharedPreferences("parametros", Context.MODE_PRIVATE)
                        .getBoolean("filtros", false);
                if (siFiltros) {
                    // With filters, closes the activities held in the static fields
                    // FrmCatalogo.Catalogo and FrmConArtVenta.Consulta; otherwise closes
                    // FrmSubFyArt.Articulo and FrmGridViewCata.Catalogo.
                    FrmCatalogo.Catalogo.finish();
                    FrmConArtVenta.Consulta.finish();
                } else {
                    FrmSubFyArt.Articulo.finish();
                    FrmGridViewCata.Catalogo.finish();
                }
            }
        });

        final Button btnOK = (Button) findViewById(R.id.btok);

        // Info button: opens FrmInfoArtCatalogo for the article shown in the labels without
        // closing this screen.
        Button btnInfoCat = (Button) findViewById(R.id.btInfo);
        btnInfoCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onItemSelected puts the "code/presentation" text here, for example "A12/003".
                String cCodigoyPresentacion = tvSubCab.getText().toString().trim();

                // Obtemos el codigo del articulo
                int index = cCodigoyPresentacion.indexOf("/");
                // Does nothing when the label holds no "/", so no code can be split out.
                if (index < 0) return;
                String cCodArticulo = cCodigoyPresentacion.substring(0, index);
                // The part after the slash, e.g. "003" from "A12/003"; the part before it, "A12",
                // is the article code.
                String cPresentacion = String.valueOf(cCodigoyPresentacion.substring(index + 1, cCodigoyPresentacion.length()));

                Intent iVerInfoRapida = new Intent(getApplicationContext(), FrmInfoArtCatalogo.class);
                Bundle bCodArt = new Bundle();
                bCodArt.putString("ARTICULOS", cCodArticulo);
                // Integer.parseInt turns "003" into 3; text after the slash that is not a number
                // makes it throw NumberFormatException.
                bCodArt.putInt("Presentacion", Integer.parseInt((cPresentacion)));

                iVerInfoRapida.putExtras(bCodArt);
                startActivity(iVerInfoRapida);

            }
        });

        // Catalogue mode hides OK, so the only way out is the finish button or Back.
        if (siCatalogo) {
            btnOK.setVisibility(View.GONE);
        } else {
            btnOK.setVisibility(View.VISIBLE);
        }

        // OK button: hands the selected article back through the preferences and closes this
        // screen and two others.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Obtenemos el nombre del articulo Y hacer la consulta seleccionada
                String cCodigoyPresentacion = tvSubCab.getText().toString().trim();

                // Obtemos el codigo del articulo
                int index = cCodigoyPresentacion.indexOf("/");
                // Same split as the info button: nothing happens without a "/".
                if (index < 0) return;
                String cCodArticulo = cCodigoyPresentacion.substring(0, index);
                String cPresentacion = String.valueOf(cCodigoyPresentacion.substring(index + 1, cCodigoyPresentacion.length()));

                Intent i = new Intent(getApplicationContext(), FrmLineas.class);
                // The result intent carries no extras; the chosen article reaches the caller
                // through the preferences written below.
                setResult(RESULT_OK, i);

                // Stores the code and the presentation text as shown, e.g. "A12" and "003", along
                // with the search pattern "%" and two flags set to true.
                SharedPreferences mispreferencias = getSharedPreferences("parametros", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = mispreferencias.edit();
                edit.putString("codigoArt", cCodArticulo);
                edit.putString("presentacion", cPresentacion);
                edit.putString("ArtiBusca", "%");
                edit.putBoolean("ventacatalong", true);
                edit.putBoolean("ventacata", true);
                // commit writes synchronously, so the values are stored before the activities
                // below are finished.
                edit.commit();

                // Saber si se filtro o no
                siFiltros = mispreferencias.getBoolean("filtros", false);

                // The current index is stored under two keys, "posiCata" and "posiArt", with the
                // same value.
                guardarposiCata(iPosicion);
                guardarDatosCatalogo(iPosicion);
                // Finishes this screen first, then the same pair of screens that the finish button
                // would close.
                finish();
                if (siFiltros) {
                    FrmCatalogo.Catalogo.finish();
                    FrmConArtVenta.Consulta.finish();
                } else {
                    FrmSubFyArt.Articulo.finish();
                    FrmGridViewCata.Catalogo.finish();
                }
            }
        });

        // Para seleccionar la imagen del GridView
        gridView1.setOnItemClickListener(new myClickListener());

    }

    /**
     * Lays out the three heading names: the highest non-empty level goes into tvDiv, lower levels
     * move up to fill the gaps, and rows with nothing to show are hidden. Example: division "",
     * family "Bebidas", subfamily "Agua" gives tvDiv "Bebidas", tvFam "Agua" and a hidden
     * subfamily row.
     */
    private void testCabecera() {

        // The division name is read again here from the launch id iDivision, replacing any
        // division name a selected item put in the field.
        cNomDivision = getTituloCarousel(1);
        // Shows every label and row first; the cases below then move text and hide rows.
        tvDiv.setText(cNomDivision);
        tvFam.setText(cNomFamilia);
        tvSubfam.setText(cNomSubFamilia);
        lyFam.setVisibility(View.VISIBLE);
        lySubf.setVisibility(View.VISIBLE);

        // No division: the family name, or if that is empty too, the subfamily name, moves up into
        // tvDiv.
        if (cNomDivision.trim().equals("") == true) {
            // No existe Division 
            if (cNomFamilia.trim().equals("") == true) {
                // No existe Familia tiene Subfamilia solo
                tvDiv.setText(cNomSubFamilia);
                lyFam.setVisibility(View.GONE);
                lySubf.setVisibility(View.GONE);
            } else {
                // Tiene Familia
                tvDiv.setText(cNomFamilia);
                // With a family, the subfamily name moves up into the family row, or that row is
                // hidden when there is no subfamily.
                if (cNomSubFamilia.trim().equals("") == true) {
                    // No existe Subfamilia
                    lyFam.setVisibility(View.GONE);
                } else {
                    tvFam.setText(cNomSubFamilia);
                }
                // The subfamily row stays hidden in this branch because its name, if any, was
                // moved up.
                lySubf.setVisibility(View.GONE);
            }

        } else {
            // Tiene Division y puede tener familias o subfamilias....
            if (cNomFamilia.trim().equals("") == true) {
                // No existe Familia
                lyFam.setVisibility(View.GONE);
                // A division with no family hides both lower rows, even when a subfamily name is
                // present.
                lySubf.setVisibility(View.GONE);
            } else {
                // Existe familia, ahora miramos si existe Subfamilia
                if (cNomSubFamilia.trim().equals("") == true) {
                    // No existe Subfamilia
                    lySubf.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Saves the article position under "posiArt"; OK calls it with the current carousel index.
     */
    public void guardarDatosCatalogo(int i) {

        SharedPreferences.Editor mispreferencias = getSharedPreferences(
                "parametros", Context.MODE_PRIVATE).edit();
        mispreferencias.putInt("posiArt", i);
        mispreferencias.commit();
    }

    /**
     * Saves the carousel position under "posiCata"; each selection calls it, and so does OK.
     */
    public void guardarposiCata(int i) {

        SharedPreferences.Editor mispreferencias = getSharedPreferences(
                "parametros", Context.MODE_PRIVATE).edit();
        mispreferencias.putInt("posiCata", i);
        mispreferencias.commit();
    }

    // Obtener los articulos
    public void ObtenerArticulos() {

        try {
            // getExtras returns null when the intent has no extras; the first getInt then throws
            // and the catch below handles it.
            Bundle oCodigo = getIntent().getExtras();
            // Every getInt here returns 0 for a missing key, so an absent id becomes 0.
            int op = oCodigo.getInt("CODIGO");
            int subfamilia = oCodigo.getInt("Subfamilia");
            int familia = oCodigo.getInt("FAMILIA");
            int divisiones = oCodigo.getInt("divisiones");
            int siVerTodo = oCodigo.getInt("siVerTodo");
            int FamVerTodo = oCodigo.getInt("FamVerTodo");
            int SubfVerTodo = oCodigo.getInt("SubfVerTodo");
            String Nombre = oCodigo.getString("NOMBRE");
            int posiManufactura = oCodigo.getInt("POSIGRUPO");
            iPosicion = oCodigo.getInt("posicion");
            // The ready-made query is optional; null is turned into "" so the blank checks below
            // work.
            cConsulta = oCodigo.getString("Consulta");
            if (cConsulta == null) {
                cConsulta = "";
            }

            // Copied into fields so getTituloCarousel can build the headings for the same ids
            // later.
            iSubFamilia = subfamilia;
            iFamilia = familia;
            iDivision = divisiones;

            // Mode 1: with no ready-made query, the -2 markers decide which of division, family
            // and subfamily go into the WHERE clause.
            if (op == 1) {

                if (cConsulta.trim().equals("")) {

                    // siVerTodo of -2 drops the division condition. Under it, FamVerTodo of -2
                    // drops family too, and SubfVerTodo of -2 keeps family only. Example: -2, 0,
                    // -2 gives "fiArtFam=" plus the family id.
                    if (siVerTodo == -2) {

                        if (FamVerTodo == -2) {
                            // Every catalogue article, ordered by code.
                            cQuery = "select" + " ARTICULOS.fiArt_Ind,"
                                    + "ARTICULOS.fcArtCodigo,"
                                    + "ARTICULOS.fiArtPrese,"
                                    + "ARTICULOS.fcArtDes," + "ARTICULOS.fcArtRes,"
                                    + " ARTIMG.fcArtImgFich,"
                                    + " ARTICULOS.fiArtDiv,"
                                    + " ARTICULOS.fiArtFam,"
                                    + " ARTICULOS.fiArtSubf "
                                    + " from ARTICULOS LEFT OUTER JOIN ARTIMG "
                                    + "ON ARTICULOS.fcArtCodigo=" + " ARTIMG.fcArtImgCod "
                                    + "and  ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese "
                                    + "AND ARTIMG.fcArtImgPredet=1 " +
                                    "WHERE (ARTICULOS.fcArtSiCata=1) order by ARTICULOS.fcArtCodigo";
                        } else if (SubfVerTodo == -2) {
                            // entra por todo subfamilia
                            cQuery = "select" + " ARTICULOS.fiArt_Ind,"
                                    + "ARTICULOS.fcArtCodigo,"
                                    + "ARTICULOS.fiArtPrese," + "ARTICULOS.fcArtDes,"
                                    + "ARTICULOS.fcArtRes," + "ARTIMG.fcArtImgFich,"
                                    + " ARTICULOS.fiArtDiv,"
                                    + " ARTICULOS.fiArtFam,"
                                    + " ARTICULOS.fiArtSubf "
                                    + "from ARTICULOS LEFT OUTER JOIN ARTIMG "
                                    + "ON ARTICULOS.fcArtCodigo= "
                                    + "ARTIMG.fcArtImgCod and"
                                    + " ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                    + " AND ARTIMG.fcArtImgPredet=1 "
                                    + "where ARTICULOS.fcArtSiCata=1 AND "
                                    + "ARTICULOS.fiArtFam=" + iFamilia
                                    + " order by ARTICULOS.fcArtCodigo";
                        } else {
                            // Family and subfamily both fixed.
                            cQuery = "select" + " ARTICULOS.fiArt_Ind,"
                                    + "ARTICULOS.fcArtCodigo,"
                                    + "ARTICULOS.fiArtPrese," + "ARTICULOS.fcArtDes,"
                                    + "ARTICULOS.fcArtRes," + "ARTIMG.fcArtImgFich,"
                                    + " ARTICULOS.fiArtDiv,"
                                    + " ARTICULOS.fiArtFam,"
                                    + " ARTICULOS.fiArtSubf "
                                    + "from ARTICULOS LEFT OUTER JOIN ARTIMG "
                                    + "ON ARTICULOS.fcArtCodigo= "
                                    + "ARTIMG.fcArtImgCod and"
                                    + " ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                    + " AND ARTIMG.fcArtImgPredet=1 "
                                    + "where ARTICULOS.fcArtSiCata=1 AND "
                                    + "ARTICULOS.fiArtFam=" + iFamilia
                                    + " and ARTICULOS.fiArtSubf="
                                    + iSubFamilia + " order by ARTICULOS.fcArtCodigo";

                        }
                    } else {

                        // A division is given; the same two markers then decide how far the family
                        // and subfamily narrow it.
                        if (FamVerTodo == -2) {
                            // Division only.
                            cQuery = "select" + " ARTICULOS.fiArt_Ind,"
                                    + "ARTICULOS.fcArtCodigo,"
                                    + "ARTICULOS.fiArtPrese," + "ARTICULOS.fcArtDes,"
                                    + "ARTICULOS.fcArtRes," + "ARTIMG.fcArtImgFich,"
                                    + " ARTICULOS.fiArtDiv,"
                                    + " ARTICULOS.fiArtFam,"
                                    + " ARTICULOS.fiArtSubf "
                                    + "from ARTICULOS LEFT OUTER JOIN ARTIMG "
                                    + "ON ARTICULOS.fcArtCodigo= "
                                    + "ARTIMG.fcArtImgCod and"
                                    + " ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                    + " AND ARTIMG.fcArtImgPredet=1 "
                                    + "where ARTICULOS.fcArtSiCata=1 AND "
                                    + "ARTICULOS.fiArtDiv=" + iDivision +
                                    " order by ARTICULOS.fcArtCodigo";
                        } else if (SubfVerTodo == -2) {
                            // Division plus family.
                            cQuery = "select" + " ARTICULOS.fiArt_Ind,"
                                    + "ARTICULOS.fcArtCodigo,"
                                    + "ARTICULOS.fiArtPrese," + "ARTICULOS.fcArtDes,"
                                    + "ARTICULOS.fcArtRes," + "ARTIMG.fcArtImgFich,"
                                    + " ARTICULOS.fiArtDiv,"
                                    + " ARTICULOS.fiArtFam,"
                                    + " ARTICULOS.fiArtSubf "
                                    + "from ARTICULOS LEFT OUTER JOIN ARTIMG "
                                    + "ON ARTICULOS.fcArtCodigo= "
                                    + "ARTIMG.fcArtImgCod and"
                                    + " ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                    + " AND ARTIMG.fcArtImgPredet=1 "
                                    + "where ARTICULOS.fcArtSiCata=1 AND "
                                    + "ARTICULOS.fiArtFam="
                                    + iFamilia
                                    + " and ARTICULOS.fiArtDiv="
                                    + iDivision + " order by ARTICULOS.fcArtCodigo";

                        } else {

                            // Division, family and subfamily all fixed.
                            cQuery = "select" + " ARTICULOS.fiArt_Ind,"
                                    + "ARTICULOS.fcArtCodigo,"
                                    + "ARTICULOS.fiArtPrese," + "ARTICULOS.fcArtDes,"
                                    + "ARTICULOS.fcArtRes," + "ARTIMG.fcArtImgFich,"
                                    + " ARTICULOS.fiArtDiv,"
                                    + " ARTICULOS.fiArtFam,"
                                    + " ARTICULOS.fiArtSubf "
                                    + "from ARTICULOS LEFT OUTER JOIN ARTIMG "
                                    + "ON ARTICULOS.fcArtCodigo= "
                                    + "ARTIMG.fcArtImgCod and"
                                    + " ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                    + " AND ARTIMG.fcArtImgPredet=1 "
                                    + "where ARTICULOS.fcArtSiCata=1 AND "
                                    + "ARTICULOS.fiArtFam="
                                    + iFamilia
                                    + " and ARTICULOS.fiArtSubf="
                                    + iSubFamilia
                                    + " and ARTICULOS.fiArtDiv="
                                    + iDivision + " order by ARTICULOS.fcArtCodigo";
                        }
                    }
                } else {
                    // The ready-made query runs as given.
                    cQuery = cConsulta;
                }
            } else if (op == 2) {
                // Mode 2 is a text search on the description unless a ready-made query was passed.
                if (cConsulta.trim().equals("")) {
                    // entra en Busqueda
                    String cBusqueda = oCodigo.getString("BUSQUEDA");
                    // A missing "BUSQUEDA" extra leaves cBusqueda null, so trim throws and the
                    // catch below handles it.
                    String cBuscar = cBusqueda.trim().toString();

                    // Se doblan las comillas simples para que el texto buscado no rompa la consulta
                    cQuery = "Select" + " ARTICULOS.fiArt_Ind,"
                            + "ARTICULOS.fcArtCodigo,"
                            + "ARTICULOS.fiArtPrese," + "ARTICULOS.fcArtDes,"
                            + "ARTICULOS.fcArtRes," + "ARTIMG.fcArtImgFich,"
                            + " ARTICULOS.fiArtDiv,"
                            + " ARTICULOS.fiArtFam,"
                            + " ARTICULOS.fiArtSubf "
                            + "from ARTICULOS" + " "
                            + "LEFT OUTER JOIN ARTIMG " + "ON ARTICULOS.fcArtCodigo"
                            + " = ARTIMG.fcArtImgCod and "
                            + " ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                            + " AND ARTIMG.fcArtImgPredet=1"
                            + " where ARTICULOS.fcArtSiCata=1 AND "
                            + "ARTICULOS.fcArtDes like '%"
                            + cBuscar.replace("'", "''")
                            + "%'"
                            + "group by ARTICULOS.fcArtDes";
                } else {
                    // The ready-made query runs as given.
                    cQuery = cConsulta;
                }

            } else if (op == 3) {

                // POSIGRUPO 0 is group, 1 section, 2 manufacturer and 3 brand. Each branch first
                // turns the name into a numeric code.
                if (posiManufactura == 0) {
                    // OBTENER POR GRUPO
                    // pero si el cNombre es "Todo" Cargar todo
                    if (Nombre.equals("Todo")) {
                        cQuery = "Select" + " ARTICULOS.fiArt_Ind,"
                                + "ARTICULOS.fcArtCodigo,"
                                + "ARTICULOS.fiArtPrese,"
                                + "ARTICULOS.fcArtDes," + "ARTICULOS.fcArtRes,"
                                + "ARTIMG.fcArtImgFich,"
                                + " ARTICULOS.fiArtDiv,"
                                + " ARTICULOS.fiArtFam,"
                                + " ARTICULOS.fiArtSubf "
                                + "from ARTICULOS" + " "
                                + "LEFT OUTER JOIN ARTIMG "
                                + "ON ARTICULOS.fcArtCodigo"
                                + " = ARTIMG.fcArtImgCod and "
                                + " ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                + " AND ARTIMG.fcArtImgPredet=1"
                                + " where ARTICULOS.fcArtSiCata=1"
                                + " order by ARTICULOS.fcArtCodigo";
                    } else {

                        int iCodGrupo = 0;
                        // "Sin Grupo" maps to code 0, so the query below returns articles whose
                        // group field is 0.
                        if (Nombre.equals("Sin Grupo")) {
                            // Buscar todo sin Grupo
                            iCodGrupo = 0;
                        } else {
                            // tiene Grupo
                            cQuery = "select fiGruCodigo FROM GRUPOS WHERE GRUPOS.fcGruNombre=?";

                            // The name is bound as a parameter. The result of moveToFirst is not
                            // checked, so when no group has that name getInt throws on the empty
                            // cursor and the catch below handles it.
                            cursor = db.rawQuery(cQuery, new String[]{Nombre});

                            cursor.moveToFirst();
                            iCodGrupo = cursor
                                    .getInt(cursor
                                            .getColumnIndex("fiGruCodigo"));
                            cursor.close();
                        }
                        // Articles of the resolved group code.
                        cQuery = "select"
                                + " ARTICULOS.fiArt_Ind,"
                                + "ARTICULOS.fcArtCodigo,"
                                + "ARTICULOS.fiArtPrese,"
                                + "ARTICULOS.fcArtDes,"
                                + "ARTICULOS.fcArtRes," + "ARTIMG.fcArtImgFich,"
                                + " ARTICULOS.fiArtDiv,"
                                + " ARTICULOS.fiArtFam,"
                                + " ARTICULOS.fiArtSubf "
                                + "from ARTICULOS " + "LEFT OUTER JOIN ARTIMG "
                                + "ON ARTICULOS.fcArtCodigo"
                                + "= ARTIMG.fcArtImgCod and "
                                + "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                + " AND ARTIMG.fcArtImgPredet=1"
                                + " WHERE ARTICULOS.fcArtSiCata=1"
                                + " AND ARTICULOS.fiArtGru="
                                + iCodGrupo
                                + " order by ARTICULOS.fcArtCodigo";
                    }
                } else if (posiManufactura == 1) {
                    // OBTENER POR SECCION
                    // pero si el cNombre es "Todo" Cargar todo
                    if (Nombre.equals("Todo")) {
                        cQuery = "Select" + " ARTICULOS.fiArt_Ind,"
                                + "ARTICULOS.fcArtCodigo,"
                                + "ARTICULOS.fiArtPrese,"
                                + "ARTICULOS.fcArtDes," + "ARTICULOS.fcArtRes,"
                                + "ARTIMG.fcArtImgFich,"
                                + " ARTICULOS.fiArtDiv,"
                                + " ARTICULOS.fiArtFam,"
                                + " ARTICULOS.fiArtSubf "
                                + "from ARTICULOS" + " "
                                + "LEFT OUTER JOIN ARTIMG "
                                + "ON ARTICULOS.fcArtCodigo"
                                + " = ARTIMG.fcArtImgCod and "
                                + " ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                + " AND ARTIMG.fcArtImgPredet=1"
                                + " where ARTICULOS.fcArtSiCata=1"
                                + " order by ARTICULOS.fcArtCodigo";
                    } else {

                        // Same pattern as groups: "Sin Seccion" maps to 0, and any other name is
                        // looked up in SECCIONES by description.
                        int iCodSeccion = 0;
                        if (Nombre.equals("Sin Seccion")) {
                            // Buscar todo sin Seccion
                            iCodSeccion = 0;
                        } else {
                            // tiene Seccion
                            cQuery = "select fiSecCodigo FROM SECCIONES WHERE SECCIONES.fcSecDescripcion=?";

                            // A name with no matching section throws at getInt below, as with
                            // groups.
                            cursor = db.rawQuery(cQuery, new String[]{Nombre});

                            cursor.moveToFirst();
                            iCodSeccion = cursor
                                    .getInt(cursor
                                            .getColumnIndex("fiSecCodigo"));
                            cursor.close();
                        }
                        // Articles of the resolved section code.
                        cQuery = "select"
                                + " ARTICULOS.fiArt_Ind,"
                                + "ARTICULOS.fcArtCodigo,"
                                + "ARTICULOS.fiArtPrese,"
                                + "ARTICULOS.fcArtDes,"
                                + "ARTICULOS.fcArtRes," + "ARTIMG.fcArtImgFich,"
                                + " ARTICULOS.fiArtDiv,"
                                + " ARTICULOS.fiArtFam,"
                                + " ARTICULOS.fiArtSubf "
                                + "from ARTICULOS " + "LEFT OUTER JOIN ARTIMG "
                                + "ON ARTICULOS.fcArtCodigo"
                                + "= ARTIMG.fcArtImgCod and "
                                + "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                + " AND ARTIMG.fcArtImgPredet=1"
                                + " where ARTICULOS.fcArtSiCata=1 AND"
                                + " ARTICULOS.fiArtSecc="
                                + iCodSeccion
                                + " order by ARTICULOS.fcArtCodigo";
                    }
                } else if (posiManufactura == 2) {
                    // OBTENER POR FABRICANTE
                    // pero si el cNombre es "Todo" Cargar todo
                    if (Nombre.equals("Todo")) {
                        cQuery = "Select" + " ARTICULOS.fiArt_Ind,"
                                + "ARTICULOS.fcArtCodigo,"
                                + "ARTICULOS.fiArtPrese,"
                                + "ARTICULOS.fcArtDes," + "ARTICULOS.fcArtRes,"
                                + "ARTIMG.fcArtImgFich,"
                                + " ARTICULOS.fiArtDiv,"
                                + " ARTICULOS.fiArtFam,"
                                + " ARTICULOS.fiArtSubf "
                                + "from ARTICULOS" + " "
                                + "LEFT OUTER JOIN ARTIMG "
                                + "ON ARTICULOS.fcArtCodigo"
                                + " = ARTIMG.fcArtImgCod and "
                                + " ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                + " AND ARTIMG.fcArtImgPredet=1"
                                + " where ARTICULOS.fcArtSiCata=1"
                                + " order by ARTICULOS.fcArtCodigo";
                    } else {

                        // "Sin Fabricante" maps to 0, and any other name is looked up in
                        // FABRICANTES.
                        int iCodFabricante = 0;
                        if (Nombre.equals("Sin Fabricante")) {
                            // Buscar todo sin Fabricante
                            iCodFabricante = 0;
                        } else {
                            // tiene Fabricante
                            cQuery = "select fiFabCodigo FROM FABRICANTES WHERE FABRICANTES.fcFabNombre=?";

                            // A name with no matching manufacturer throws at getInt below, as with
                            // groups.
                            cursor = db.rawQuery(cQuery, new String[]{Nombre});

                            cursor.moveToFirst();
                            iCodFabricante = cursor
                                    .getInt(cursor
                                            .getColumnIndex("fiFabCodigo"));
                            cursor.close();
                        }
                        // Articles of the resolved manufacturer code.
                        cQuery = "select"
                                + " ARTICULOS.fiArt_Ind,"
                                + "ARTICULOS.fcArtCodigo,"
                                + "ARTICULOS.fiArtPrese,"
                                + "ARTICULOS.fcArtDes,"
                                + "ARTICULOS.fcArtRes," + "ARTIMG.fcArtImgFich,"
                                + " ARTICULOS.fiArtDiv,"
                                + " ARTICULOS.fiArtFam,"
                                + " ARTICULOS.fiArtSubf "
                                + "from ARTICULOS " + "LEFT OUTER JOIN ARTIMG "
                                + "ON ARTICULOS.fcArtCodigo"
                                + "= ARTIMG.fcArtImgCod and "
                                + "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                + " AND ARTIMG.fcArtImgPredet=1"
                                + " where ARTICULOS.fcArtSiCata=1 AND"
                                + " ARTICULOS.fiArtFab="
                                + iCodFabricante
                                + " order by ARTICULOS.fcArtCodigo";
                    }
                } else if (posiManufactura == 3) {
                    // OBTENER POR MARCA
                    // pero si el cNombre es "Todo" Cargar todo
                    if (Nombre.equals("Todo")) {
                        cQuery = "Select" + " ARTICULOS.fiArt_Ind,"
                                + "ARTICULOS.fcArtCodigo,"
                                + "ARTICULOS.fiArtPrese,"
                                + "ARTICULOS.fcArtDes," + "ARTICULOS.fcArtRes,"
                                + "ARTIMG.fcArtImgFich,"
                                + " ARTICULOS.fiArtDiv,"
                                + " ARTICULOS.fiArtFam,"
                                + " ARTICULOS.fiArtSubf "
                                + "from ARTICULOS" + " "
                                + "LEFT OUTER JOIN ARTIMG "
                                + "ON ARTICULOS.fcArtCodigo"
                                + " = ARTIMG.fcArtImgCod and "
                                + " ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                + " AND ARTIMG.fcArtImgPredet=1"
                                + " where ARTICULOS.fcArtSiCata=1"
                                + " order by ARTICULOS.fcArtCodigo";
                    } else {

                        // "Sin Marca" maps to 0, and any other name is looked up in MARCAS by
                        // description.
                        int iCodMarca = 0;
                        if (Nombre.equals("Sin Marca")) {
                            // Buscar todo sin Marca
                            iCodMarca = 0;
                        } else {
                            // tiene Marca
                            cQuery = "select fiMarCodigo FROM MARCAS WHERE MARCAS.fcMarDescripcion=?";

                            // A name with no matching brand throws at getInt below, as with
                            // groups.
                            cursor = db.rawQuery(cQuery, new String[]{Nombre});

                            cursor.moveToFirst();
                            iCodMarca = cursor
                                    .getInt(cursor
                                            .getColumnIndex("fiMarCodigo"));
                            cursor.close();
                        }
                        // Articles of the resolved brand code.
                        cQuery = "select"
                                + " ARTICULOS.fiArt_Ind,"
                                + "ARTICULOS.fcArtCodigo,"
                                + "ARTICULOS.fiArtPrese,"
                                + "ARTICULOS.fcArtDes,"
                                + "ARTICULOS.fcArtRes," + "ARTIMG.fcArtImgFich,"
                                + " ARTICULOS.fiArtDiv,"
                                + " ARTICULOS.fiArtFam,"
                                + " ARTICULOS.fiArtSubf "
                                + "from ARTICULOS " + "LEFT OUTER JOIN ARTIMG "
                                + "ON ARTICULOS.fcArtCodigo"
                                + "= ARTIMG.fcArtImgCod and "
                                + "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese"
                                + " AND ARTIMG.fcArtImgPredet=1"
                                + " where ARTICULOS.fcArtSiCata=1 AND"
                                + " ARTICULOS.fiArtMar="
                                + iCodMarca
                                + " order by ARTICULOS.fcArtCodigo";
                    }
                }
            }
            // Runs whichever query the branches produced; the text is complete, so no arguments
            // are bound.
            cursor = db.rawQuery(cQuery,
                    null);
            if (cursor.moveToFirst()) {
                do {
                    // The image name comes from the LEFT OUTER JOIN, so it is null for articles
                    // with no default image.
                    String cImgFich = cursor
                            .getString(cursor
                                    .getColumnIndex("fcArtImgFich"));
                    String cCodigo = cursor.getString(cursor
                            .getColumnIndex("fcArtCodigo"));
                    int iPrese = cursor.getInt(cursor
                            .getColumnIndex("fiArtPrese"));
                    String cDes = cursor.getString(cursor
                            .getColumnIndex("fcArtDes"));
                    String cRes = cursor.getString(cursor
                            .getColumnIndex("fcArtRes"));
                    int iDiv = cursor.getInt(cursor
                            .getColumnIndex("fiArtDiv"));
                    int iFam = cursor.getInt(cursor
                            .getColumnIndex("fiArtFam"));
                    int iSubFam = cursor.getInt(cursor
                            .getColumnIndex("fiArtSubf"));

                    // Values are taken by column name, so the column order of the SELECT does not
                    // matter.
                    oArticulos = new Articulo(cCodigo, iPrese, cDes, cRes,
                            cImgFich, iDiv, iFam, iSubFam);
                    Lista_articulo.add(oArticulos);

                } while (cursor.moveToNext());
            } else {
                // No rows shows a short toast; the lists below are still created, just empty.
                Toast.makeText(getApplicationContext(), "No hay Articulos",
                        Toast.LENGTH_SHORT).show();
            }
            cursor.close();

            // Fresh lists, filled in Lista_articulo order so they stay parallel.
            ListaArticulos = new ArrayList<String>();
            ListaImgArticulos = new ArrayList<String>();
            ListaCodArticulos = new ArrayList<String>();
            ListaDivisiones = new ArrayList<String>();
            ListaFamilias = new ArrayList<String>();
            ListaSubFamilias = new ArrayList<String>();

            //En esta parte se agregan los articulos y las Imag. al ArrayList
            int artis = Lista_articulo.size();
            for (int i = 0; i < artis; i++) {
                Articulo oArt = Lista_articulo.get(i);
                ListaArticulos.add(oArt.getDes().trim());
                // Code trimmed plus the presentation padded to three digits: code " A12 " with
                // presentation 3 gives "A12/003", and 1234 stays "1234".
                ListaCodArticulos.add(oArt.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArt.getPrese()));


                // Llenar las ListaDivisiones, Listafamilias y SubFamilias
                String cNomDivision = getNombre(1, oArt.getDiv(), 0);
                ListaDivisiones.add(cNomDivision);
                String cNomfamilia = getNombre(2, oArt.getfam(), 0);
                ListaFamilias.add(cNomfamilia);
                String cNomSubFamilia = getNombre(3, oArt.getfam(), oArt.getSubf());
                ListaSubFamilias.add(cNomSubFamilia);

                // A blank image name is replaced by "no.jpg" so that every entry holds a file
                // name.
                String cImag = oArt.getImagen().trim();
                if (cImag == null || cImag.trim().equals("")) {
                    cImag = "no.jpg";
                } else {
                    cImag = cImag.toString().trim();
                }

                ListaImgArticulos.add(cImag);
            }
        } catch (Exception e) {
            // Shows the exception message and resets all six lists to empty, keeping them the same
            // length for the loop in onCreate.
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
            ListaArticulos = new ArrayList<String>();
            ListaImgArticulos = new ArrayList<String>();
            ListaCodArticulos = new ArrayList<String>();
            ListaDivisiones = new ArrayList<String>();
            ListaFamilias = new ArrayList<String>();
            ListaSubFamilias = new ArrayList<String>();
        }
    }

    /**
     * Returns the name for a division (1), family (2) or subfamily (3). If the query matches more
     * than one row, the names are joined with no separator. Division is skipped only for id 0,
     * while family and subfamily are skipped for ids of 0 or less; any other option returns "".
     */
    protected String getNombre(int iOpcion, int iCodigo, int iSubCodigo) {

        String cNombre = "";

        switch (iOpcion) {

            case 1: {
                if (iCodigo != 0) {
                    // The id is an int appended to the SQL, e.g. "where fiDivCod=5".
                    String sql = "SELECT fcInlNom FROM DIVISIONES where fiDivCod=" + iCodigo;
                    cursor = db.rawQuery(sql, null);
                    if (cursor.moveToFirst()) {
                        do {
                            cNombre = cNombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                break;
            }


            case 2: {

                if (iCodigo > 0) {
                    // Same pattern for families, keyed by fiFamCod.
                    String sql = "SELECT fcFamNom FROM FAMILIAS where fiFamCod=" + iCodigo;
                    cursor = db.rawQuery(sql, null);
                    if (cursor.moveToFirst()) {
                        do {
                            cNombre = cNombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                break;
            }


            case 3: {
                if (iCodigo > 0) {

                    // A subfamily is identified by its own code together with its family code, so
                    // iCodigo is the family and iSubCodigo the subfamily.
                    String sql = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod=" + iSubCodigo
                            + " and SUBFAMILIAS.fiSFamCod=" + iCodigo;
                    cursor = db.rawQuery(sql, null);

                    if (cursor.moveToFirst()) {
                        do {
                            cNombre = cNombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        }
        // Empty string when the id was skipped or nothing matched.
        return cNombre;
    }

    /**
     * Same lookups as getNombre but driven by the launch ids in iDivision, iFamilia and
     * iSubFamilia; onCreate uses it for the starting headings and testCabecera for the division.
     */
    protected String getTituloCarousel(int iOpcion) {

        String cNombre = "";

        switch (iOpcion) {

            case 1: {
                if (iDivision != 0) {
                    String sql = "SELECT fcInlNom FROM DIVISIONES where fiDivCod=" + iDivision;

                    cursor = db.rawQuery(sql, null);
                    if (cursor.moveToFirst()) {
                        do {
                            cNombre = cNombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                break;
            }


            case 2: {
                if (iFamilia > 0) {
                    String sql = "SELECT fcFamNom FROM FAMILIAS where fiFamCod=" + iFamilia;

                    cursor = db.rawQuery(sql, null);
                    if (cursor.moveToFirst()) {
                        do {
                            cNombre = cNombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                break;
            }


            case 3: {
                if (iSubFamilia > 0) {

                    // Subfamily name keyed by subfamily and family ids together, as in getNombre.
                    String sql = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod=" + iSubFamilia
                            + " and SUBFAMILIAS.fiSFamCod=" + iFamilia;
                    cursor = db.rawQuery(sql, null);

                    if (cursor.moveToFirst()) {
                        do {
                            cNombre = cNombre + cursor.getString(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        }
        return cNombre;
    }

    /**
     * Returns one ImageItemCarousel per ARTIMG row of the article, each titled "code/presentation
     * - description". If a file is missing, a bundled drawable takes its place, and with no rows
     * at all there is one placeholder item. The argument must contain "/", which every
     * ListaCodArticulos entry does.
     */
    public ArrayList<ImageItemCarousel> obtenerImagenes(String docCodyPres,
                                                        String docText) {

        ArrayList<ImageItemCarousel> imageItems = new ArrayList<ImageItemCarousel>();

        // Obtemos el codigo del articulo
        int index = docCodyPres.indexOf("/");
        // Part before the slash is the code, e.g. "A12" from "A12/003".
        String cCodigo = docCodyPres.substring(0, index);
        // Obtemos la presentacion del articulo
        String cPrese = docCodyPres.substring(index + 1, docCodyPres.length());

        // The code is bound as a parameter and compared with the stored code trimmed, and the
        // presentation "003" is parsed to 3 and appended to the SQL.
        Cursor cImg = db
                .rawQuery("Select * from ARTIMG WHERE TRIM(fcArtImgCod)=?"
                        + " and fiArtImgPrese = "
                        + Integer.parseInt(cPrese), new String[]{cCodigo});
        if (cImg.moveToFirst()) {
            do {
                // Column 7 of SELECT *, so this depends on the column order of the ARTIMG table.
                String cNombre = cImg.getString(7);

                if (cNombre != null && !cNombre.trim().equals("")) {
                    cNombre = cNombre.toString().trim();
                } else {
                    // A blank stored name becomes "no", which is looked up as a file in cPath like
                    // any other name.
                    cNombre = "no";
                }

                // The file is looked for inside the image directory.
                File fileImagen = new File(cPath, cNombre);

                if (fileImagen.exists()) {

                    float fTamano;

                    // Size in MiB, e.g. 2,097,152 bytes gives 2.0 and picks a sample size of 4,
                    // while 512,000 bytes gives about 0.49 and picks 2.
                    fTamano = (float) fileImagen.length() / 1024 / 1024;

                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // inSampleSize 4 decodes at a quarter of the width and height and 2 at half,
                    // which keeps the bitmaps of one article small.
                    if (fTamano > 0.9) {
                        options.inSampleSize = 4;
                    } else {
                        options.inSampleSize = 2;
                    }

                    Bitmap bm = BitmapFactory.decodeFile(
                            fileImagen.getAbsolutePath(), options);

                    // The file path for the detail screen is built by joining strings, not with
                    // the File constructor.
                    imageItems.add(new ImageItemCarousel(bm, docCodyPres + " - "
                            + docText, cPath + cNombre));
                } else {
                    Bitmap bm;
                    // A missing file named "vertodo" uses its own drawable; any other missing file
                    // uses the "no" drawable and gets an empty path.
                    if (cNombre.equals("vertodo")) {
                        bm = BitmapFactory.decodeResource(getResources(),
                                R.drawable.vertodo);
                    } else {
                        bm = BitmapFactory.decodeResource(getResources(),
                                R.drawable.no);
                    }

                    imageItems.add(new ImageItemCarousel(bm, docCodyPres + " - "
                            + docText, ""));
                }
            } while (cImg.moveToNext());
        } else {

            // An article with no image rows still gets one placeholder so the grid is not empty.
            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                    R.drawable.no);
            imageItems.add(new ImageItemCarousel(bm, docCodyPres + " - "
                    + docText, ""));
        }

        // Closed after every row has been read, including the empty case.
        cImg.close();
        return imageItems;
    }

    /**
     * Opens a writable database and returns false after a toast if that fails. onCreate does not
     * check the result; with db still null, the first query in ObtenerArticulos throws and its
     * catch handles it.
     */
    public boolean AbrirBD() {

        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
                    .show();

            return false;
        }
        return true;
    }

    /**
     * Modal message with a single accept button; setCancelable(false) means Back does not close
     * it.
     */
    public void Aviso(String cMensaje) {

        AlertDialog.Builder builder = new AlertDialog.Builder(FrmCataArti.this);

        builder.setTitle("Teradroid (Madinsa)");

        builder.setMessage(cMensaje);

        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The button closes the dialog.
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    // Al pulsar la tecla atras
    @Override
    public void onBackPressed() {
        // Back closes only this screen; preferences and the other activities are left as they are.
        this.finish();
    }

    /**
     * Removes the catalogue state keys from "parametros" and finishes this activity. "filtros",
     * "siCata", "codigoArt", "presentacion" and "ventacatalong" are not among the keys removed.
     */
    private void borrarDatosPrefe() {

        SharedPreferences mispreferencias = getSharedPreferences("parametros",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = mispreferencias.edit();
        edit.remove("division");
        edit.remove("familiaArt");
        edit.remove("subfamiliaArt");
        edit.remove("Filtro");
        edit.remove("SubFiltro");
        edit.remove("posiArt");
        edit.remove("divCata");
        edit.remove("famCata");
        edit.remove("subfCata");
        edit.remove("posiCata");
        edit.remove("ventacata");
        edit.remove("Familia");
        edit.remove("Subfamilia");
        edit.remove("ArtiBusca");
        edit.remove("Grupo");
        edit.remove("Seccion");
        edit.remove("Fabricante");
        edit.remove("Marca");
        edit.remove("rbOpcion");
        // commit is synchronous, so the keys are gone before the caller reads "filtros".
        edit.commit();

        // finish only marks the activity to close; the caller's click handler goes on running
        // after this returns.
        finish();
    }

    /**
     * Click on a grid image: the item is cast to ImageItemCarousel, the type obtenerImagenes
     * builds for the grid adapter, and its title and file path go to the detail screen.
     */
    class myClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // Llamar a la actividad de la imagen Seleccionda para verla al detalle
            ImageItemCarousel item = (ImageItemCarousel) parent
                    .getItemAtPosition(position);

            Intent iReadImagen = new Intent(getApplicationContext(),
                    FrmArtiGaleriaDetalle.class);

            Bundle oBudleArtGaleria = new Bundle();
            String cTitulo = item.getTitle();
            // For placeholder items the path is "", as set in obtenerImagenes.
            String cFichero = item.getFichero();

            oBudleArtGaleria.putString("title", cTitulo);
            oBudleArtGaleria.putString("fichero", cFichero);

            iReadImagen.putExtras(oBudleArtGaleria);
            startActivity(iReadImagen);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The item is fetched by the id reported by the carousel, not by position; nothing happens
        // when the adapter returns null.
        CarouselDataItem item = (CarouselDataItem) m_carouselAdapter
                .getItem((int) id);

        if (item != null) {

            Intent iReadImagen = new Intent(getApplicationContext(),
                    FrmArtiGaleriaDetalle.class);

            Bundle oBudleArtGaleria = new Bundle();
            String cCodYPrese = item.getDocCodyPres().trim();
            String cArticulo = item.getDocText().trim();

            String cTitulo = cCodYPrese + " - " + cArticulo;
            // Path is the image directory plus the stored name, e.g. cPath + "no.jpg" for articles
            // with no default image.
            String cFichero = cPath + item.getImgPath().trim();

            oBudleArtGaleria.putString("title", cTitulo);
            oBudleArtGaleria.putString("fichero", cFichero);

            iReadImagen.putExtras(oBudleArtGaleria);
            startActivity(iReadImagen);
        }

    }

    /**
     * Each newly selected item refreshes the header, the name and code labels, the image grid and
     * the arrow icons, and saves its index.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

        CarouselDataItem item = (CarouselDataItem) m_carouselAdapter
                .getItem((int) id);

        if (item != null) {

            // The item's names go into the heading fields; testCabecera then replaces the division
            // with the launch division name.
            cNomDivision = item.getNomDivision();
            cNomFamilia = item.getNomFamilia();
            cNomSubFamilia = item.getNomSubFamilia();

            testCabecera();

            String cArticulo = item.getDocText().trim();
            tvCab.setText(cArticulo);

            String cCodyPres = item.getDocCodyPres().trim();
            // This "code/presentation" text is what the info and OK buttons split.
            tvSubCab.setText(cCodyPres);

            // The images are read and decoded on the UI thread each time a new item is selected.
            ArtImgGaleriaAdapter galeria = new ArtImgGaleriaAdapter(this,
                    R.layout.item_galeria_carousel, obtenerImagenes(
                    item.getDocCodyPres().trim(), item.getDocText()
                            .trim()));

            gridView1.setAdapter(galeria);

            // Article count, used below to tell whether the selected item is the last one.
            int iTamanio = ListaArticulos.size();

            // The left arrow hides on the first item and the right arrow on the last. With five
            // items, id 4 hides the right arrow; with one item both arrows hide.
            if (id == 0) {
                anterior.setVisibility(View.GONE);
            } else {
                anterior.setVisibility(View.VISIBLE);
            }
            if (id == (iTamanio - 1)) {
                siguiente.setVisibility(View.GONE);
            } else {
                siguiente.setVisibility(View.VISIBLE);
            }

            // Guardar posicion de Catalogo
            iPosicion = (int) id;
            guardarposiCata((int) id);
        }
    }

    /**
     * Nothing to reset when the selection is cleared; the labels and grid keep the last item.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
