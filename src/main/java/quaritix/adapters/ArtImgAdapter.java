/*
 * Pages through an article's images in a ViewPager; each page is a zoomable TouchImageView with
 * its 1-based number and the total count. instantiateItem inflates each page, adds it to the
 * container and returns it as its own key, which isViewFromObject checks by identity and
 * destroyItem removes. Images are read from the shared image folder: missing ones show a
 * placeholder, and large ones are downsampled and written back to disk before display. Errors
 * appear as a long toast instead of propagating.
 */
package quaritix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.ArtImg;
import quaritix.beans.MdShared;
import quaritix.zoom.TouchImageView;

public class ArtImgAdapter extends PagerAdapter {
    protected Activity activity;
    protected ArrayList<ArtImg> imagen;


    public ArtImgAdapter(Activity activity, ArrayList<ArtImg> listaimagen){

        super();
        this.activity=activity;
        imagen = listaimagen;

    }

    /**
     * If reading the list throws, for example because it is null, the pager sees zero pages.
     */
    @Override
    public int getCount() {

        int lenMax=0;

        try{
            return imagen.size();
        }catch(Exception ex){
            return lenMax;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }


    @Override
    public View instantiateItem(ViewGroup container, int position) {

        View viewLayout =container;

        try {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewLayout = inflater.inflate(R.layout.item_galeria, null);

            ArtImg obj_imagen = imagen.get(position);
            //Ponemos en el text secuencia

            TextView tvNum = (TextView) viewLayout.findViewById(R.id.textView1);
            // Page numbers are shown 1-based: position 0 reads 1, and with 4 images the last page
            // reads 4 out of a total of 4.
            tvNum.setText(position+1+ "");

            //Ponemos en el total
            TextView tvTotal = (TextView) viewLayout.findViewById(R.id.textView3);
            tvTotal.setText(getCount() + "");

            String pcImag = obj_imagen.getFcArtImgFich().toString().trim();
            String pcFich = pcImag;
            if(pcFich==null || pcFich.trim().equals("")  )  pcFich="no.jpg";
            String pathIMG = MdShared.FormaPathIMG(container.getContext());

            TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.img);

            //Vemos si existe la imagen
            boolean flag = false;
            File f1 = new File(pathIMG, pcFich);
            if (f1.exists()) {
                flag = true;
            } else {
                flag = false;
            }
            // Without the file, the placeholder drawable is shown and nothing is written.
            if (flag==false){
                imgDisplay.setImageResource(R.drawable.no);
            }else{
                // Files over 0.90 MiB are decoded at half width and height, so a 4000 by 3000
                // photo becomes 2000 by 1500. That bitmap is saved as JPEG under the original
                // name, so later visits read the rewritten file.
                if (f1.length() / 1024.0f / 1024.0f > 0.90) {

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 2;
                    Bitmap bmp= BitmapFactory.decodeFile(f1.getAbsolutePath(), opt);

                    FileOutputStream out = new FileOutputStream(pathIMG + pcImag);
                    int iQuality = 98; //la calidad tendrá relación con el nivel de compresión que usemos.
                    bmp.compress(Bitmap.CompressFormat.JPEG, iQuality, out);//la calidad la dejamos intacta, la foto ya está reducida.
                    out.close();
                    imgDisplay.setImageBitmap(bmp);


                } else {

                    // Files under the limit are also decoded at half size, but they are left
                    // unchanged on disk.
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 2;

                    imgDisplay.setImageBitmap(BitmapFactory.decodeFile(f1.getAbsolutePath(), opt));
                }
            }


            // The page has to be attached here, because the pager shows only views that
            // instantiateItem adds to the container itself.
            container.addView(viewLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        } catch (Exception e) {
            Toast.makeText(container.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }



        // If an error happens before inflation finishes, the container itself is returned as the
        // page key.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        try{

            container.removeView((View) object);

        }catch (Exception ex){
            Toast.makeText(container.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
}
