/*
 * Callback the erase view calls on its context once it has a nonzero width and height.
 */
package com.km.photomakeup.pimpleerase.listener;

public interface SizeReadyListener {
	public void onSizeReady();
}
