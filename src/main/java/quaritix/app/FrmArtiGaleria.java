/*
 * Shows the articles handed over by the calling screen in a scrolling carousel, starting at a
 * given position. Each selection fills the header with the article's name, its "code/presentation"
 * string and its division, family and subfamily. It also fills a grid with that article's
 * pictures, found through the local ARTIMG table. The header's code/presentation text is the
 * shared state read by the info and OK buttons. OK stores the choice in the "parametros"
 * preferences and closes this screen and those that opened it. Tapping the carousel or a grid cell
 * opens the detail screen with a title and an image path.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import quaritix.adapters.ArtImgGaleriaAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.beans.ImageItemCarousel;
import quaritix.beans.MdShared;
import quaritix.carousel.AppUtils;
import quaritix.carousel.CarouselDataItem;
import quaritix.carousel.CarouselView;
import quaritix.carousel.CarouselViewAdapter;
import quaritix.carousel.Singleton;


    public class FrmArtiGaleria extends Activity implements AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener{

        /**
         * siCatalogo comes from the "siCata" preference and decides whether the OK button shows;
         * siFiltros is read from "filtros" at OK time to pick which earlier screens to close.
         */
        boolean siCatalogo,siFiltros;

        public TextView tvCab, tvSubCab,tvDiv,tvFam,tvSubfam;
        private GridView gridView1;
        private ImageView anterior,siguiente;
        private SQLiteDatabase db;
        private Cursor cursor;


        Singleton m_Inst = Singleton.getInstance();
        CarouselViewAdapter m_carouselAdapter = null;
        /**
         * cPath is the image folder from MdShared; the three names feed testCabecera and are
         * replaced on every carousel selection.
         */
        private String cPath = "",cNomDivision="",cNomFamilia="",cNomSubFamilia="";
        /**
         * Parallel lists from the intent: index i of every list describes the same article.
         */
        private ArrayList<String> ListaArticulos, ListaImgArticulos, ListaCodArticulos;
        private ArrayList<String> ListaDivisiones, ListaFamilias, ListaSubFamilias;

        /**
         * Carousel index to select first, as sent by the caller.
         */
        private int iPosicion = 0;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.pantalla_carousel);
            Bundle extras = getIntent().getExtras();
            iPosicion = extras.getInt("iPosicion");
            cNomDivision= extras.getString("cNomDivision");
            cNomFamilia= extras.getString("cNomFamilia");
            cNomSubFamilia= extras.getString("cNomSubFamilia");

            ListaArticulos = extras.getStringArrayList("ListaArticulos");
            ListaImgArticulos = extras.getStringArrayList("ListaImgArticulos");
            ListaCodArticulos = extras.getStringArrayList("ListaCodArticulos");
            ListaDivisiones = extras.getStringArrayList("ListaDivisiones");
            ListaFamilias = extras.getStringArrayList("ListaFamilias");
            ListaSubFamilias = extras.getStringArrayList("ListaSubFamilias");

            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            cPath = MdShared.FormaPathIMG(getApplicationContext());
            Singleton.getInstance().InitGUIFrame(this);
            RelativeLayout panel = (RelativeLayout) findViewById(R.id.panel);
            ArrayList<CarouselDataItem> objects = new ArrayList<CarouselDataItem>();
            String imgPath = "",docTexto="",docCodyPres="",NomDivision="",NomFamilia="",NomSubFamilia;
            // Only ListaArticulos sets the count, so each of the other five lists must hold at
            // least this many entries.
            int TamLista=ListaArticulos.size();
            for (int i = 0; i < TamLista; i++) {
                imgPath = ListaImgArticulos.get(i);
                docTexto = ListaArticulos.get(i);
                docCodyPres = ListaCodArticulos.get(i);
                NomDivision = ListaDivisiones.get(i);
                NomFamilia = ListaFamilias.get(i);
                NomSubFamilia = ListaSubFamilias.get(i);
                objects.add(new CarouselDataItem(imgPath, 0, docTexto,docCodyPres, NomDivision,NomFamilia,NomSubFamilia));
            }
            tvDiv = (TextView) findViewById(R.id.tvDiv);
            tvFam = (TextView) findViewById(R.id.tvFam);
            tvSubfam = (TextView) findViewById(R.id.tvSubfam);
            testCabecera();

            tvCab = (TextView) findViewById(R.id.tvCab);
            tvSubCab = (TextView) findViewById(R.id.tvSubCab);
            gridView1 = findViewById(R.id.gridView1);
            anterior = findViewById(R.id.anterior);
            siguiente = findViewById(R.id.siguiente);

            CarouselView carouselView = new CarouselView(this);
            // Each carousel item is 400 by 300 before m_Inst.Scale is applied.
            m_carouselAdapter = new CarouselViewAdapter(this, objects, m_Inst.Scale(400), m_Inst.Scale(300));
            carouselView.setAdapter(m_carouselAdapter);
            // A negative spacing makes neighbouring items overlap by 150 scaled units.
            carouselView.setSpacing(-1 * m_Inst.Scale(150));
            carouselView.setAnimationDuration(1000);

            carouselView.setOnItemSelectedListener(this);
            carouselView.setOnItemClickListener(this);
            AppUtils.AddView(panel, carouselView, -1, -2, new int[][] {new int [] {RelativeLayout.CENTER_IN_PARENT} }, -1, -1);

            // The initial selection reaches onItemSelected, which fills the header and the grid.
            carouselView.setSelection(this.iPosicion, false);
            SharedPreferences sp = getSharedPreferences("parametros", MODE_PRIVATE);
            siCatalogo = sp.getBoolean("siCata", false);
            Button btok = (Button) findViewById(R.id.btok);
            final Button btInfo = (Button) findViewById(R.id.btInfo);

            btInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Relies on tvSubCab holding "code/presentation" as set by onItemSelected; for
                    // example "A12/3" gives code "A12" and presentation 3, and the number after
                    // the slash must parse as an int.
                    String strToTest = tvSubCab.getText().toString().trim();
                    int pos = strToTest.indexOf("/");
                    String codigoArt = "";
                    String Presentacion = "";
                    codigoArt = strToTest.substring(0, pos);
                    Presentacion = String.valueOf(strToTest.substring(pos + 1, strToTest.length()));
                    Intent ventana = new Intent(getApplicationContext(), FrmInfoArtCatalogo.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ARTICULOS", codigoArt);
                    bundle.putInt("Presentacion", Integer.parseInt(Presentacion));
                    ventana.putExtras(bundle);
                    startActivity(ventana);
                }
            });

            // When the carousel is only being browsed as a catalogue, there is no choice to
            // confirm, so OK is hidden.
            if (siCatalogo) {
                btok.setVisibility(View.GONE);
            } else {
                btok.setVisibility(View.VISIBLE);
            }

            btok.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View view) {
                    String strToTest = tvSubCab.getText().toString().trim();
                    int pos = strToTest.indexOf("/");
                    String codigoArt = "";
                    String Presentacion = "";
                    codigoArt = strToTest.substring(0, pos);
                    Presentacion = String.valueOf(strToTest.substring(pos + 1, strToTest.length()));
                    // The result intent carries no extras; the chosen code and presentation are
                    // passed back only through the preferences written below.
                    Intent intent = new Intent(getApplicationContext(), FrmLineas.class);
                    setResult(RESULT_OK, intent);
                    SharedPreferences sp = getSharedPreferences("parametros", MODE_PRIVATE);
                    // commit writes synchronously, so the values are stored before any screen
                    // closes.
                    sp.edit().putString("codigoArt", codigoArt).putString("presentacion", Presentacion).commit();
                    siFiltros = sp.getBoolean("filtros", false);
                    finish();
                    // Close the screens that led here so the selection returns to the order lines
                    if (siFiltros) {
                        // Finishes activities through static references held by those classes, so
                        // those references must point at live screens when OK is pressed.
                        FrmCatalogo.Catalogo.finish();
                        FrmConArtVenta.Consulta.finish();

                    } else {
                        FrmSubFyArt.Articulo.finish();
                        FrmGridViewCata.Catalogo.finish();
                    }
                }
            });

            gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Grid cells hold ImageItemCarousel objects built by obtenerImagenes; the
                    // cell's stored path and title go to the detail screen.
                    ImageItemCarousel item = (ImageItemCarousel) parent.getItemAtPosition(position);
                    //Pass the image title and file to the detail activity
                    Intent intent = new Intent(getApplicationContext(), FrmArtiGaleriaDetalle.class);

                    Bundle bundle = new Bundle();
                    String title = item.getTitle();
                    String fichero = item.getFichero();
                    bundle.putString("title",title);
                    bundle.putString("fichero",fichero);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

        }
        /**
         * Fills the three header lines, moving lower levels up when higher ones are blank.
         * Example: division "", family "Tables", subfamily "Oak" gives tvDiv "Tables", tvFam "Oak"
         * and tvSubfam hidden. With both division and family blank, only the subfamily shows, in
         * tvDiv.
         */
        private void testCabecera(){
            tvDiv.setText(cNomDivision);
            tvFam.setText(cNomFamilia);
            tvSubfam.setText(cNomSubFamilia);
            tvDiv.setVisibility(View.VISIBLE);
            tvFam.setVisibility(View.VISIBLE);
            tvSubfam.setVisibility(View.VISIBLE);
            if(cNomDivision.trim().equals("")){
                if(cNomFamilia.trim().equals("")){
                    tvDiv.setText(cNomSubFamilia);
                    tvFam.setVisibility(View.GONE);
                    tvSubfam.setVisibility(View.GONE);
                }
                else{
                    tvDiv.setText(cNomFamilia);
                    if(cNomSubFamilia.trim().equals("")){
                        tvFam.setVisibility(View.GONE);
                    } else {
                        tvFam.setText(cNomSubFamilia);
                    }
                    tvSubfam.setVisibility(View.GONE);
                }
            }
            // Final pass hides any line whose text equals the empty string, including the case
            // where all three names are blank.
            if(tvDiv.getText().equals("")){
                tvDiv.setVisibility(View.GONE);
            }
            if(tvFam.getText().equals("")){
                tvFam.setVisibility(View.GONE);
            }
            if(tvSubfam.getText().equals("")){
                tvSubfam.setVisibility(View.GONE);
            }
        }
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The item is fetched by id rather than position, and the arrow checks below treat id
            // as an index into ListaArticulos.
            CarouselDataItem item = (CarouselDataItem) m_carouselAdapter.getItem((int) id);
            if (item != null) {
                tvCab.setText(item.getDocText().trim());
                tvSubCab.setText(item.getDocCodyPres().trim());
                cNomDivision = item.getNomDivision().trim();
                cNomFamilia = item.getNomFamilia().trim();
                cNomSubFamilia = item.getNomSubFamilia().trim();
                testCabecera();
                // The grid is rebuilt from the database on every selection.
                ArtImgGaleriaAdapter customGridAdapter = new ArtImgGaleriaAdapter(FrmArtiGaleria.this, R.layout.item_galeria_carousel, obtenerImagenes(item.getDocCodyPres().trim(), item.getDocText().trim()));
                gridView1.setAdapter(customGridAdapter);
                // Hide the previous/next arrows at the ends of the carousel
                int tamLista = ListaArticulos.size();
                if (id == 0) {
                    anterior.setVisibility(View.GONE);
                } else {
                    anterior.setVisibility(View.VISIBLE);
                }
                // The last index is size minus one. With 5 articles, id 0 hides "anterior" and id
                // 4 hides "siguiente".
                tamLista--;
                if (id == tamLista) {
                    siguiente.setVisibility(View.GONE);
                } else {
                    siguiente.setVisibility(View.VISIBLE);
                }

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        /**
         * Returns the pictures of one article as grid items, each titled "code/presentation -
         * text". Rows are looked up by code and presentation, split from docCodyPres at its first
         * "/". The list is never empty, because an article with no rows gets one placeholder item.
         */
        public ArrayList<ImageItemCarousel> obtenerImagenes(String docCodyPres,String docText) {
            final ArrayList<ImageItemCarousel> imageItems = new ArrayList<>();
            GestorBD gestor = new GestorBD(FrmArtiGaleria.this);
            try {
                // If createDataBase fails, the trace is printed and the method still tries to open
                // the database.
                gestor.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String artCod="",artPrese="";
            int pos =docCodyPres.indexOf("/");
            artCod=docCodyPres.substring(0,pos);
            artPrese=docCodyPres.substring(pos+1,docCodyPres.length());

            db = gestor.getWritableDatabase();
            // The presentation is parsed to an int and placed into the SQL text, while the code is
            // bound as a parameter and compared with the trimmed fcArtImgCod.
            String sql = "Select * from ARTIMG WHERE TRIM(fcArtImgCod)=? and fiArtImgPrese = " + Integer.parseInt(artPrese);
            cursor = db.rawQuery(sql, new String[] {artCod});
            String filename="";
            if (cursor.moveToFirst()) {
                do {
                    // Column 7 of ARTIMG holds the image file name; a null or blank name is
                    // replaced by "no", and the exists check that follows decides whether a file
                    // is used.
                    filename=cursor.getString(7);
                    if((filename==null) || filename.trim().equals("")){filename="no";} else {filename=filename.toString().trim();}

                    File imgFile  = new File(cPath,filename);
                    if(imgFile.exists()){
                        float fileSizeInBytes = imgFile.length();
                        // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
                        float fileSizeInKB = fileSizeInBytes / 1024;
                        // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
                        float fileSizeInMB = fileSizeInKB / 1024;
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // Larger files are decoded at lower resolution. For example, 2,097,152
                        // bytes is 2048 KB, which is 2 MB; that is over 0.9, so inSampleSize 4
                        // gives a quarter of the width and height. A 500 KB file gets 2.
                        if(fileSizeInMB>0.9){opt.inSampleSize = 4;}else{opt.inSampleSize = 2;}
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),opt);
                        imageItems.add(new ImageItemCarousel(myBitmap, docCodyPres+" - "+docText, cPath+filename));
                    }else{
                        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no);
                        // An empty path tells the detail screen to show the placeholder drawable.
                        imageItems.add(new ImageItemCarousel(myBitmap, docCodyPres+" - "+docText, ""));
                    }
                }while(cursor.moveToNext());
            }else{
                Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no);
                imageItems.add(new ImageItemCarousel(myBitmap, docCodyPres+" - "+docText, ""));
            }
            // The cursor and database are opened and closed within each call, even though they are
            // kept in fields.
            cursor.close();
            db.close();
            return imageItems;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same lookup by id as onItemSelected; the title matches the grid's "code/presentation
            // - text" format, which the detail screen parses.
            CarouselDataItem item = (CarouselDataItem) m_carouselAdapter.getItem((int) id);
            if (item != null) {
                Intent intent = new Intent(getApplicationContext(), FrmArtiGaleriaDetalle.class);

                Bundle bundle = new Bundle();
                String title = item.getDocCodyPres().trim()+" - "+ item.getDocText().trim();
                String fichero =cPath+ item.getImgPath().trim();
                bundle.putString("title",title);
                bundle.putString("fichero",fichero);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }
