/*
 * Static tests of whether a rectangle the same size as the given bounds would still fit beside
 * them on each side. Left and top are checked against zero; right and bottom against the view's
 * width and height.
 */
package com.km.photomakeup.pimpleerase.bounds;

import android.graphics.Rect;

import com.km.photomakeup.pimpleerase.view.ObjectEraseView;

public class BoundsChecker {

	/**
	 * For example, left 30 and width 20 gives 10 >= 0, so this returns true.
	 */
	public static boolean hasRoomLeft(Rect bounds){
		return bounds.left - bounds.width() >= 0;		
	}
	public static boolean hasRoomRight(Rect bounds, ObjectEraseView view){
		return bounds.right + bounds.width() <= view.getWidth();
	}
	public static boolean hasRoomTop(Rect bounds){
		return bounds.top - bounds.height() >= 0;
	}
	public static boolean hasRoomBottom(Rect bounds, ObjectEraseView view){
		return bounds.bottom + bounds.height() <= view.getHeight();
	}
	
}
