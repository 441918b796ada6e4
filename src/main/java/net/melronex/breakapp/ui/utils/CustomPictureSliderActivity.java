package net.melronex.breakapp.ui.utils;

import net.melronex.appcore.ui.activity.PictureSliderActivity;

/**
 * The app's picture slider (gallery of a venue).
 */
public class CustomPictureSliderActivity extends PictureSliderActivity {
}
