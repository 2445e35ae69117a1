/*
 * A seek bar whose track is painted as consecutive colored segments, one per ProgressItem, each
 * taking its percentage of the view width from left to right. initData must be called with the
 * list before the first draw, since onDraw reads it directly.
 */
package quaritix.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;

import quaritix.beans.ProgressItem;

public class CustomSeekBar extends AppCompatSeekBar {

	private ArrayList<ProgressItem> mProgressItemsList;

	public CustomSeekBar(Context context) {
		super(context);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initData(ArrayList<ProgressItem> progressItemsList) {
		this.mProgressItemsList = progressItemsList;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {		

		if(mProgressItemsList.size()>0){

			int width			= getWidth() ;
			int height 			= getHeight();
			int thumbPos 		= getThumbOffset() ;
			
			int widthLeft 		= 0;

			// Dibuja un tramo de color por cada elemento, según su porcentaje del ancho
			for(int i=0;i<mProgressItemsList.size();i++){

				ProgressItem progressItem = mProgressItemsList.get(i);							 
				Paint pText 		= new Paint();
				pText.setColor(getResources().getColor(progressItem.color));

				// Each segment ends where its share of the width lands after the previous one; the
				// last is stretched to the full width so rounding leaves no gap, e.g. width 100
				// with 33.3, 33.3 and 33.4 gives 0-33, 33-66 and 66-100.
				int widthRight 	= (int) (progressItem.progressItemPercentage * width / 100.0F) + widthLeft;

				if(i == mProgressItemsList.size()-1){
					
					if(widthRight!=width){
						widthRight = width ;
					}
					
				}

				Rect r = new Rect();
				// Segments are inset top and bottom by half the thumb offset.
				r.set(widthLeft, thumbPos/2, widthRight, height-thumbPos/2);
				widthLeft = widthRight;
				canvas.drawRect(r, pText);
			}
			// The standard bar and thumb are drawn over the segments, and only when the list has
			// items; with an empty list nothing is drawn.
			super.onDraw(canvas);
		}

	}
}
