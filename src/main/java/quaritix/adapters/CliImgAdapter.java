/*
 * Feeds a ViewPager with one zoomable page per image file path, each page showing its position as
 * "n" next to the total count. instantiateItem inflates the page, resolves the path, decodes the
 * file into a TouchImageView and adds the page to the container; destroyItem removes it again.
 * isViewFromObject relies on the page view itself being the key object. Errors are reported as a
 * Toast instead of being thrown.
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
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import quaritix.app.R;
import quaritix.beans.MdShared;
import quaritix.zoom.TouchImageView;

public class CliImgAdapter extends PagerAdapter {

	protected Activity activity;
    protected ArrayList<String> imagen;

    public CliImgAdapter(Activity activity, ArrayList<String> imagen) {
        this.activity = activity;
        this.imagen = imagen;
    }
	
	@Override
	public int getCount() {
		try{
			return imagen.size();
		}catch(Exception e){
			// Any failure reading the list, such as a null list, yields zero pages.
			return 0;
		}
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
    public View instantiateItem(ViewGroup container, int position) {
		View vi = container;
		
        try {
        	 LayoutInflater inf = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inf.inflate(R.layout.item_galeria, null);          
		} catch (Exception e) {
			Toast.makeText(container.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
			return vi;
		}
        
        try {
        	((TextView) vi.findViewById(R.id.textView1)).setText(""+(position+1));
    		((TextView) vi.findViewById(R.id.textView3)).setText(""+getCount());
    	
		// A blank path falls back to no.jpg in the folder given by MdShared.FormaPathIMG; a file
		// that does not exist shows the built-in "no" drawable.
		String sRuta = imagen.get(position).toString().trim();
		String sRutaImg = MdShared.FormaPathIMG(container.getContext() );
		
		if(sRuta.trim().equals(""))
			sRuta = sRutaImg + "no.jpg";
		
		TouchImageView img = (TouchImageView) vi.findViewById(R.id.img);
		File fichImg = new File(sRuta);

    	if(fichImg.exists()) {
    		
    		// Files over 0.9 MB are not decoded: 1,000,000 bytes is about 0.95 MB and gets the
    		// placeholder, while 900,000 bytes is about 0.86 MB and is decoded.
    		float size_in_mb = (fichImg.length() / 1024.0f / 1024.0f);
    		if(size_in_mb > 0.9){
    			img.setImageResource( R.drawable.no);
    		}else{
    			BitmapFactory.Options options = new BitmapFactory.Options();
	            // A sample size of 2 halves width and height, so the bitmap holds a quarter of the
	            // pixels.
	            options.inSampleSize = 2;
	            Bitmap bitmap = BitmapFactory.decodeFile(fichImg.getAbsolutePath(),options);
		        img.setImageBitmap(bitmap);
    		}     
    	}else{
    		img.setImageResource( R.drawable.no);
    	}
    	
    	// Reached only if every step above succeeded; after an exception the page is returned
    	// without being added.
    	container.addView(vi, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
		} catch (Exception e) {
			Toast.makeText(container.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
		}		
		
		return vi;		
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	try {
    		container.removeView((View) object);
		} catch (Exception e) {
			Toast.makeText(container.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
		}    	
    }

}
