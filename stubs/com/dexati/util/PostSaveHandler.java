// Stand-in for the maker's after-save prompt: never handles a save, so the app's own toast shows.
package com.dexati.util;

import android.app.Application;

public class PostSaveHandler {

    public static boolean canHandle(Application application) {
        return false;
    }

    public static void handle() {
    }
}
