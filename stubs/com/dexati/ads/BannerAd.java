// Stand-in for the maker's banner ad: loads nothing and leaves the frame empty.
package com.dexati.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAd {

    public static void load(Activity activity, FrameLayout frame) {
    }
}
