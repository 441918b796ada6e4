package app.json;

/**
 * Styleable attribute id arrays.
 */
public final class ImageViewAttrs {
    public static final int[] attrs = {16843037, 2130903200, 2130903276, 2130903277, 2130903278, 2130903279,
            2130903280, 2130903453, 2130903454, 2130903818, 2130903819, 2130904028, 2130904054};

    public static final int[] attrsExtra = {16843039, 16843040, 2130903825, 2130903826};

    /**
     * Holds the same five ids as attrs positions 2 through 6, in the same order.
     */
    public static final int[] attrsStyle = {2130903276, 2130903277, 2130903278, 2130903279, 2130903280};
}
