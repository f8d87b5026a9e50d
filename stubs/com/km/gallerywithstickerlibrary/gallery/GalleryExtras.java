// Stand-in for the maker's photo picker extras: the intent extra names GalleryTabActivity reads.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryExtras {

    public static final String TITLE = "title";
    public static final String SHOW_CAMERA = "show_camera";
    public static final String SHOW_STICKERS = "show_stickers";
    public static final String MULTI_SELECT = "multi_select";
}
