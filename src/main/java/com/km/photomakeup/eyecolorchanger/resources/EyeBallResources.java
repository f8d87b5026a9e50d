/*
 * Lists the fourteen drawable ids shown in the eyeball sticker panel, in display order;
 * StickerPanel also uses each id as its ImageView id, which is what a tap reports back.
 */
package com.km.photomakeup.eyecolorchanger.resources;

import com.km.photomakeup.R;

/**
 * Drawable resource ids of the selectable eye balls
 */
public class EyeBallResources {
    public static int[] eyeBallIds = new int[]{
            R.drawable.eye1,
            R.drawable.eye2,
            R.drawable.eye3,
            R.drawable.eye4,
            R.drawable.eye5,
            R.drawable.eye6,
            R.drawable.eye7,
            R.drawable.eye8,
            R.drawable.eye9,
            R.drawable.eye10,
            R.drawable.eye11,
            R.drawable.eye12,
            R.drawable.eye13,
            R.drawable.eye14
    };
}
