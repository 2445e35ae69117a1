/*
 * A Gallery that turns each child around its vertical axis according to how far the child's centre
 * lies from the gallery's centre, pushing it back in depth as the angle grows. onSizeChanged
 * caches the centre, then getChildStaticTransformation computes an angle for each child and
 * transformImageBitmap turns it into the child's matrix through one shared Camera. Every child
 * must be a CarouselViewItem, whose stored width and height define both its centre and its pivot.
 */
package quaritix.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class CarouselView extends Gallery {
	/**
	 * The x of the content area's middle; it stays 0 until the first onSizeChanged.
	 */
	private int mCoveflowCenter;
	/**
	 * Shared by all children, so transformImageBitmap brackets its use with save/restore.
	 */
	private Camera mCamera = new Camera();

	/**
	 * The largest angle, in degrees, that any child is turned.
	 */
	private int mMaxRotationAngle = 60;

	public CarouselView(Context context) {
		super(context);
		// Without this, Gallery never calls getChildStaticTransformation, and children would draw
		// flat.
		this.setStaticTransformationsEnabled(true);
	}

	public CarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	public CarouselView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	public int getMaxRotationAngle() {
		return mMaxRotationAngle;
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		mMaxRotationAngle = maxRotationAngle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// For a width of 500, left padding 10 and right padding 30, this gives (500-10-30)/2+10 =
		// 240.
		mCoveflowCenter = (getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2 + this.getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
	// Any child of another type throws ClassCastException here.
	CarouselViewItem item = (CarouselViewItem) child;
		// Uses the item's stored width rather than its measured width to locate its centre.
		int m_Center = item.getLeft() + item.getMaxW() / 2;
		int m_Wdh = item.getMaxW();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		if (m_Center == mCoveflowCenter) {
			transformImageBitmap(item, t, 0);
		} else {
			// For a centre of 240, a child centre of 390 and a width of 300: (240-390)/300*60 =
			// -30, so children right of centre get negative angles.
			int rotationAngle = (int) ((float) (mCoveflowCenter - m_Center) / m_Wdh * mMaxRotationAngle);
			// A child more than one width away is capped; for example, an offset of 450 with width
			// 300 gives 90, which becomes 60.
			if (Math.abs(rotationAngle) > mMaxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
			}
			// small angles are snapped to zero so near-centred items stay flat
			transformImageBitmap(item, t, Math.abs(rotationAngle)>20?rotationAngle:0);
		}
		// Returning true makes Gallery apply t when drawing the child.
		return true;
	}

	private void transformImageBitmap(CarouselViewItem child, Transformation t, int rotateAngle) {
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int m_w = child.getMaxW();
		final int m_h = child.getMaxH();
		// Moves the camera back 3 units per degree, so a 30° child is pushed back by 90.
		mCamera.translate(0.0f, 0.0f, (float) (Math.abs(rotateAngle) * 3));
		mCamera.rotateY(rotateAngle);
		mCamera.getMatrix(imageMatrix);
		// The pre and post translations move the pivot to the child's middle so it turns about its
		// centre and not its left edge; odd sizes truncate in the integer division.
		imageMatrix.preTranslate(-(m_w / 2), -(m_h / 2));
		imageMatrix.postTranslate((m_w / 2), (m_h / 2));
		// Restoring keeps one child's translation and rotation from piling onto the next.
		mCamera.restore();
	}

}
