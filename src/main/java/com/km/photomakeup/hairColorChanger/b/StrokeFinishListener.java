/*
 * Callback fired once a drawing stroke has finished.
 */
package com.km.photomakeup.hairColorChanger.b;

public interface StrokeFinishListener
{
	public void onStrokeFinished();
}
