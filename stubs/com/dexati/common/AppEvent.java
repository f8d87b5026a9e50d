// Stand-in for the maker's in-app event prompt: never ready, and triggers nothing.
package com.dexati.common;

import android.app.Application;

public class AppEvent {

    public static boolean isReady(Application application) {
        return false;
    }

    public static void trigger() {
    }
}
