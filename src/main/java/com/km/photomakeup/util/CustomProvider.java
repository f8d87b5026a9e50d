/*
 * Gives the savers a content Uri to notify after a picture is stored. It is the same media store
 * external images collection for every file, and a content provider serves it, so notifyChange
 * accepts it.
 */
package com.km.photomakeup.util;

import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Content Uri for a picture the savers have just registered with the media store.
 */
public class CustomProvider {

    /**
     * Returns the media store's images Uri, the collection the saved picture was inserted into;
     * notifyChange on it reaches the observers of that picture as well. A file Uri would not do:
     * notifyChange refuses a Uri that no content provider serves.
     */
    public static Uri getContentUri(File file) {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
