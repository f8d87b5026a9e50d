/*
 * A one-method callback interface whose onFinished takes no arguments and returns nothing.
 */
package com.km.photomakeup.skincolorchanger.utils;

public interface SimpleCallback {
    void onFinished();
}
