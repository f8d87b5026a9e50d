/*
 * Callback the erase view calls on its context each time it draws while a selection rectangle is
 * confirmed.
 */
package com.km.photomakeup.pimpleerase.listener;

public interface RectReadyListener {
	public void onRectReady();
}
