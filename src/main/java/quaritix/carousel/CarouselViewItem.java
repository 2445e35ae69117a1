/*
 * A RelativeLayout tile that shows a scaled bitmap centred in the tile, with a TextView anchored
 * to the image's bottom. The width and height given to the bitmap constructor are kept as m_w and
 * m_h. CarouselView reads them to place and rotate the tile, so the constructor used from layout
 * XML leaves both at 0.
 */
package quaritix.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CarouselViewItem extends RelativeLayout{

	/**
	 * Fixed at construction; no setter changes them.
	 */
	int m_w,m_h;
	
	public CarouselViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int getMaxW(){
		return m_w;
	}
	
	public int getMaxH(){
		return m_h;
	}
	
	public CarouselViewItem(Context context,Bitmap icon,String name,int w,int h){
		super(context);
		m_w=w;
		m_h=h;
		ScalableImageView img=new ScalableImageView(context, w, h);
		// The text's ALIGN_BOTTOM rule below refers to this id 100, so both must change together.
		img.setId(100);
		img.setImageBitmap(icon);
		AppUtils.AddView(this, img, w, h, new int[][]{{CENTER_IN_PARENT}},-1,-1);
		TextView txt=new TextView(context);
		// The shortened name is immediately replaced by an empty string on the next line, so the
		// label shows no text.
		txt.setText(AppUtils.ShortText(name, 18));		
		txt.setText("");
		txt.setTextColor(0xff000000);
		txt.setTextSize(Constants.m_nTextSizeSmall);;
		AppUtils.AddView(this, txt,-2,-2, new int[][]{{CENTER_HORIZONTAL},{ALIGN_BOTTOM,100}},-1,-1);
	}

}
