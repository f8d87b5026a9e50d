/*
 * Declares a single no-argument callback, onComplete, that returns nothing.
 */
package com.km.photomakeup.skincolorchanger.effects;

public interface CompletionListener {
	public void onComplete();
}
