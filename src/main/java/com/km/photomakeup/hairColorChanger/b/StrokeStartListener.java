/*
 * Callback fired when a drawing stroke begins.
 */
package com.km.photomakeup.hairColorChanger.b;

public interface StrokeStartListener
{
	public void onStrokeStarted();
}
