/*
 * Shows one article picture in a zoomable TouchImageView, under the title passed in by the
 * gallery. A button parses the article code and presentation back out of that title and opens the
 * article info screen.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import quaritix.zoom.TouchImageView;

public class FrmArtiGaleriaDetalle extends Activity {

    private String title="",fichero="";
    private Button btInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_artgaldet);
        Bundle extras;
        extras = getIntent().getExtras();
        title = extras.getString("title");
        fichero = extras.getString("fichero");
        TextView titulo= findViewById(R.id.title);
        titulo.setText(title);
        TouchImageView imageView1 = findViewById(R.id.image);
        Bitmap myBitmap=null;
        // An empty path is the gallery's marker for an article with no image file, so the
        // placeholder is shown.
        if(fichero.trim().equals("")){
            myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no);
        }
        else{
            File imgFile = new File("", fichero);
            if (imgFile.exists()) {
                float fileSizeInBytes = imgFile.length();
                // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
                float fileSizeInKB = fileSizeInBytes / 1024;
                // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
                float fileSizeInMB = fileSizeInKB / 1024;
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Files over 0.6 MB are decoded at half width and height. BitmapFactory treats an
                // inSampleSize below 1 as 1, so smaller files are decoded at full size.
                if (fileSizeInMB > 0.6) {
                    opt.inSampleSize = 2;
                } else {
                    opt.inSampleSize = 0;
                }
                myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opt);
            } else {
                myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no);
            }
        }
        imageView1.setImageBitmap(myBitmap);
        btInfo = findViewById(R.id.btInfo);

        btInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String strToTest=title.trim();
                int pos = strToTest.indexOf("/");
                String codigoArt = "";
                String Presentacion = "";
                codigoArt = strToTest.substring(0, pos);
                // Takes exactly the three characters after the first "/" as the presentation. For
                // example, "A12/003 - Chair" gives code "A12" and presentation 3. Those three
                // characters must form an int.
                Presentacion =String.valueOf(strToTest.substring(pos + 1, pos + 4));
                Intent ventana  = new Intent(getApplicationContext(), FrmInfoArtCatalogo.class);
                Bundle bundle = new Bundle();
                bundle.putString("ARTICULOS",codigoArt);
                bundle.putInt("Presentacion",Integer.parseInt(Presentacion));
                ventana.putExtras(bundle);
                startActivity(ventana);
            }
        });
    }

}
