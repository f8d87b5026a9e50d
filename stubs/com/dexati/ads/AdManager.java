// Stand-in for the maker's ad service: never has an ad ready or available, and shows nothing.
package com.dexati.ads;

import android.app.Activity;
import android.app.Application;

public class AdManager {

    public static void init(Application application) {
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static void showAd(Activity activity) {
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static void showAd() {
    }
}
