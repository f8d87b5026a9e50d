// Stand-in for the maker's ad helper: never has an ad ready, and shows nothing.
package com.dexati.ads;

import android.app.Application;

public class AdHelper {

    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
    }
}
