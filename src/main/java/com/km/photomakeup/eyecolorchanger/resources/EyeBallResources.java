package com.km.photomakeup.eyecolorchanger.resources;

/**
 * Drawable resource ids of the selectable eye balls
 */
public class EyeBallResources {
    /**
     * The panel shows the thumbnails in this order. Each value also becomes the view id of its
     * thumbnail.
     */
    public static int[] eyeBallIds = new int[]{
            2131230930,
            2131230931,
            2131230932,
            2131230933,
            2131230934,
            2131230935,
            2131230936,
            2131230937,
            2131230941,
            2131230942,
            2131230943,
            2131230944,
            2131230945,
            2131230946
    };
}
