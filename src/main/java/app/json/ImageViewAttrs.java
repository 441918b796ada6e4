/*
 * Groups attribute resource ids into fixed int arrays. When such an array is used to read styled
 * attributes, each value is looked up by its position in the array, so the order of entries
 * matters.
 */
package app.json;

import net.melronex.breakapp.R;

/**
 * Styleable attribute id arrays.
 */
public final class ImageViewAttrs {
    /**
     * Thirteen ids: the platform scaleType at index 0, followed by app-defined attributes.
     */
    public static final int[] loadingImageView = {android.R.attr.scaleType, R.attr.unusedImageAttr1, R.attr.cornerRadius, R.attr.cornerRadiusBottomLeft,
            R.attr.cornerRadiusBottomRight, R.attr.cornerRadiusTopLeft, R.attr.cornerRadiusTopRight, R.attr.unusedImageAttr7,
            R.attr.unusedImageAttr8, R.attr.ratio, R.attr.ratioForceVertical, R.attr.circular, R.attr.roundCircle};

    /**
     * The platform maxWidth and maxHeight come first, at indexes 0 and 1, followed by two app
     * attributes.
     */
    public static final int[] maxWidthLinearLayout = {android.R.attr.maxWidth, android.R.attr.maxHeight, R.attr.relativeHeight, R.attr.relativeWidth};

    /**
     * Holds the same five ids as loadingImageView positions 2 through 6, in the same order.
     */
    public static final int[] roundedImageView = {R.attr.cornerRadius, R.attr.cornerRadiusBottomLeft, R.attr.cornerRadiusBottomRight,
            R.attr.cornerRadiusTopLeft, R.attr.cornerRadiusTopRight};
}
