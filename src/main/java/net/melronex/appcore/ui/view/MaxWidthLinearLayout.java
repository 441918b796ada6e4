/*
 * A LinearLayout that shrinks the measure specs it hands to LinearLayout, limiting each axis both
 * to a pixel cap and to a fraction of the parent's measured size. The limits come from layout
 * attributes in the constructor and can be changed through the setters before the next measure
 * pass. Integer.MAX_VALUE as a cap and 1 as a fraction both mean no limit.
 */
package net.melronex.appcore.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.json.ImageViewAttrs;

public class MaxWidthLinearLayout extends LinearLayout {
	public int maxHeight = Integer.MAX_VALUE;
	public int maxWidth = Integer.MAX_VALUE;
	
	public float relativeHeight = 1f;
	public float relativeWidth = 1f;

	public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Attributes absent from the XML keep the unlimited defaults, and the array is recycled
		// once all four values are read.
		TypedArray a = getContext().obtainStyledAttributes(attrs, ImageViewAttrs.maxWidthLinearLayout);

		maxHeight = a.getDimensionPixelSize(1, Integer.MAX_VALUE);
		maxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
		
		relativeHeight = a.getFloat(2, 1f);
		relativeWidth = a.getFloat(3, 1f);
		
		a.recycle();
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public float getRelativeHeight() {
		return relativeHeight;
	}

	public float getRelativeWidth() {
		return relativeWidth;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// Width is capped only when the cap is positive, set, and smaller than the offered size,
		// and the parent's mode is kept.
		if (maxWidth > 0 && maxWidth < Integer.MAX_VALUE && maxWidth < width) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		
		// Unlike width, a set height cap replaces the spec whenever it is positive, switching to
		// AT_MOST even if the offered height was smaller.
		if (maxHeight > 0 && maxHeight < Integer.MAX_VALUE) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		
		// Uses the parent's size from its previous measure pass, and the cast requires the parent
		// to be a ViewGroup.
		int parentWidth = ((ViewGroup) getParent()).getMeasuredWidth();
		int parentHeight = ((ViewGroup) getParent()).getMeasuredHeight();
				
		if (parentWidth > 0 && parentHeight > 0) {
			// Example: parent 1000 px wide, relativeWidth 0.5 and no cap give newWidth =
			// min(MAX_VALUE, 500.0) = 500, so an offered width of 800 becomes a 500 spec in the
			// same mode.
			int newWidth = (int) Math.min(maxWidth, relativeWidth * parentWidth);
			
			if (relativeWidth != 1f && width > parentWidth * relativeWidth)
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.getMode(widthMeasureSpec));
			
			int newHeight = (int) Math.min(maxHeight, relativeHeight * parentHeight);
			
			// Height shrinks the same way, to the smaller of the cap and the parent fraction.
			if (relativeHeight != 1f && height > parentHeight * relativeHeight) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, 
						height < newHeight ? MeasureSpec.EXACTLY : MeasureSpec.getMode(heightMeasureSpec));
			}			
		} else {
			// Parent not measured yet. Wait again...
			getParent().requestLayout();
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setRelativeHeight(float relativeHeight) {
		this.relativeHeight = relativeHeight;
	}

	public void setRelativeWidth(float relativeWidth) {
		this.relativeWidth = relativeWidth;
	}
}
