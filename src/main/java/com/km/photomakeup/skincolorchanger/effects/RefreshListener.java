/*
 * Declares a single no-argument callback, refresh, that returns nothing.
 */
package com.km.photomakeup.skincolorchanger.effects;

public interface RefreshListener {
	public void refresh();
}
