/*
 * Sizes an ImageView so its drawable keeps its own proportions. The constructor reads fit-mode
 * bits, an ancestor view id and two ratios from styled attributes. onMeasure first takes the
 * padding off the space offered. It can then cap that space at a fraction of the named ancestor's
 * size. Finally it turns the drawable's intrinsic size into exact width and height specs and
 * passes them to ImageView's own measuring.
 */
package com.mivorio.dev706301.app838127;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	/**
	 * Set when bit 1 of attribute 0 is on. Together with fitHeight it picks one of the three
	 * scaling branches in onMeasure.
	 */
	private final boolean fitWidth;
	private final boolean fitHeight;
	/**
	 * Id of the ancestor whose size caps this view. -1 means no cap.
	 */
	private final int parentViewId;
	/**
	 * Fraction of the ancestor's width that may be used. It defaults to 1, and when both ratios
	 * stay 1 the ancestor search is skipped.
	 */
	private final double widthRatio;
	private final double heightRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The getters below read by index into the styleable array, so the numbers 0 to 3 must
		// match its order. recycle() returns the array once all four values are read.
		TypedArray a = context.obtainStyledAttributes(attrs, ViewAttrs.Styleable.AspectRatioImageView, defStyle, 0);
		// fit mode flags: 1 = fit width, 2 = fit height
		fitWidth = (a.getInt(0, 0) & 1) == 1;
		fitHeight = (a.getInt(0, 0) & 2) == 2;
		parentViewId = a.getResourceId(2, -1);
		widthRatio = a.getFloat(3, 1);		
		heightRatio = a.getFloat(1, 1);		
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int modeW = MeasureSpec.getMode(widthMeasureSpec);
		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		int maxW = MeasureSpec.getSize(widthMeasureSpec);
		int maxH = MeasureSpec.getSize(heightMeasureSpec);
		int paddingW = getPaddingLeft() + getPaddingRight();
		int paddingH = getPaddingTop() + getPaddingBottom();
		
		// The space left for content. It goes negative when the padding is larger than the offered
		// size.
		double actualMaxW = MeasureSpec.getSize(widthMeasureSpec) - paddingW;
		double actualMaxH = MeasureSpec.getSize(heightMeasureSpec) - paddingH;

		if (parentViewId != -1 && (widthRatio != 1 || heightRatio != 1)) {
			View parent = (View) getParent();
			while (parent != null) {
				if (parent.getId() == parentViewId) {
					ViewGroup.LayoutParams params = parent.getLayoutParams();
					
					if (params != null) {
						double parentW, parentH;
						
						// A positive layout width is used as declared. MATCH_PARENT, WRAP_CONTENT
						// or 0 fall back to the ancestor's measured width, which may still be 0.
						// Example: width 400, ratio 0.5, padding 20 gives 180.
						if (params.width > 0) {
							parentW = (params.width * widthRatio) - paddingW;
						} else {
							parentW = (parent.getMeasuredWidth() * widthRatio) - paddingW;
						}
						
						if (params.height > 0) {
							parentH = (params.height * heightRatio) - paddingH;
						} else {
							parentH = (parent.getMeasuredHeight() * heightRatio) - paddingH;
						}
						
						// The cap only ever shrinks the space, and a non-positive result is
						// ignored.
						if (parentW > 0 && actualMaxW > parentW) {
							actualMaxW = parentW;
						}
						
						if (parentH > 0 && actualMaxH > parentH) {
							actualMaxH = parentH;
						}
					}
					
					// The search stops at the first ancestor with a matching id, whether or not it
					// has layout params.
					break;
				}
				
				parent = (View) parent.getParent();
			}
		}
		
		Drawable drawable = getDrawable();

		if (drawable != null) {
			if (fitWidth && fitHeight) { // fit all dimensions
				double drawW = drawable.getIntrinsicWidth();
				double drawH = drawable.getIntrinsicHeight();
				
				if (drawW > 0 && drawH > 0) {
					// The smaller of the two scales fits both sides. Example: 300x300 of space and
					// a 200x100 drawable give min(1.5, 3) = 1.5, so the content is 300x150.
					double ratio = Math.min(Math.abs(actualMaxW / drawW), Math.abs(actualMaxH / drawH));

					// Adding 0.5 before the int cast rounds to the nearest pixel. The padding is
					// added back because the spec covers the whole view.
					int childWidthSpec = MeasureSpec.makeMeasureSpec((int) (drawW * ratio + 0.5) + paddingW, MeasureSpec.EXACTLY);
					int childHeightSpec = MeasureSpec.makeMeasureSpec((int) (drawH * ratio + 0.5) + paddingH, MeasureSpec.EXACTLY);
					
	                super.onMeasure(childWidthSpec, childHeightSpec);
	                return;
	            }
			} else if (fitWidth) { // fit width only
				double drawW = drawable.getIntrinsicWidth();
				
				if (drawW > 0) {
					double drawH = drawable.getIntrinsicHeight();
	
		            // The height follows from the width times the drawable's aspect, while the
		            // width spec passes through unchanged. Example: 300 wide and a 200x100
		            // drawable give 150 plus vertical padding.
		            int childHeightSpec = MeasureSpec.makeMeasureSpec((int) (actualMaxW * drawH / drawW + 0.5) + paddingH, MeasureSpec.EXACTLY);
		            
		            super.onMeasure(widthMeasureSpec, childHeightSpec);
		            return;
				}
			} else if (fitHeight) { // fit height only
				double drawH = drawable.getIntrinsicHeight();
				
				if (drawH > 0) {
					double drawW = drawable.getIntrinsicWidth();
	
	                // The mirror of fit-width. The width is derived from the available height, and
	                // the height spec is kept.
	                int childWidthSpec = MeasureSpec.makeMeasureSpec((int) (actualMaxH * drawW / drawH + 0.5) + paddingW, MeasureSpec.EXACTLY);
		            
	                super.onMeasure(childWidthSpec, heightMeasureSpec);
        			return;
				}
			}
		}
		
		// fit none, or the drawable has no usable size
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
