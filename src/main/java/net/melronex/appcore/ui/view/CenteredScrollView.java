package net.melronex.appcore.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * This is scrollable view which centers an offset display item if the item is
 * too small for scrolling.
 */
public class CenteredScrollView extends ScrollView {
	/**
	 * The constructor needs AttributeSet, so this view is meant to be created from XML.
	 */
	public CenteredScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Listener which will center the child if it's too small.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Runs after every layout pass, so the gravity follows changes in content height.
			@Override
			public void onGlobalLayout() {
				// Get child or bug out.
				View child = getChildAt(0);
				if (child == null) {
					return;
				}

			    // Update child center based on it's height.
				FrameLayout.LayoutParams params;
				int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
			    // A shorter child is centered vertically; a taller one keeps top alignment so
			    // scrolling starts at its top.
			    if (child.getMeasuredHeight() < getMeasuredHeight()) {
			    	// ScrollView extends FrameLayout, so its children carry FrameLayout params and
			    	// the cast holds.
			    	params = ((FrameLayout.LayoutParams) getChildAt(0).getLayoutParams());
			    	params.gravity = Gravity.CENTER;
			    }
			    else {
			    	params = ((FrameLayout.LayoutParams) getChildAt(0).getLayoutParams());
			    	params.gravity = Gravity.CENTER_HORIZONTAL;
			    }
			    // Setting the params again requests a layout, which runs this listener once more,
			    // so it is done only when the gravity changed; else every pass would ask for the next.
			    if (params.gravity != gravity) {
			    	getChildAt(0).setLayoutParams(params);
			    }
		    }
		});
	}
}
