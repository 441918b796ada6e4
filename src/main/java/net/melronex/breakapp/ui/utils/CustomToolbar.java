package net.melronex.breakapp.ui.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The app's toolbar; its title and cancel children come from the layouts.
 */
public class CustomToolbar extends Toolbar {
    /**
     * This is the constructor layout inflation calls; there is none for building the toolbar in
     * code.
     */
    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
