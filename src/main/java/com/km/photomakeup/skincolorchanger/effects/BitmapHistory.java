/*
 * Keeps up to four bitmap states for undo, with a redo list beside them. push stores a mutable
 * copy and recycles all redo entries. undo and redo move the newest entry between the lists and
 * return the current state, and release recycles every bitmap held.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapHistory {

	private List<Bitmap> undoStack = new ArrayList<Bitmap>();
	private List<Bitmap> redoStack = new ArrayList<Bitmap>();

	public BitmapHistory() {

	}

	/**
	 * The oldest kept state never moves to redo, so undo stops there. At least one push must come
	 * first, since get(0) throws on an empty list.
	 */
	public Bitmap undo() {
		if (undoStack.size() > 1) {
			redoStack.add(undoStack.get(undoStack.size() - 1));
			undoStack.remove(undoStack.size() - 1);
			return undoStack.get(undoStack.size() - 1);
		} else {

			return undoStack.get(0);
		}
	}

	public void release(Context c) {
		for (int i = 0; i < redoStack.size(); i++) {
			redoStack.get(i).recycle();
		}
		for (int i = 0; i < undoStack.size(); i++) {
			undoStack.get(i).recycle();
		}
	}

	public void push(Bitmap sourceBitmap) {

		if (undoStack.size() == 4) {

			undoStack.get(0).recycle();

			undoStack.remove(0);
		}

		undoStack.add(sourceBitmap.copy(sourceBitmap.getConfig(), true));

		if (redoStack.size() > 0) {
			for (int i = 0; i < redoStack.size(); i++) {
				redoStack.get(i).recycle();
			}
		}
		redoStack.clear();

	}

	public Bitmap redo() {

		if (redoStack.size() > 0) {
			undoStack.add(redoStack.get(redoStack.size() - 1));
			redoStack.remove(redoStack.size() - 1);
		}

		return undoStack.get(undoStack.size() - 1);
	}

	public boolean hasRedo() {
		if (redoStack.size() > 0) {
			return true;
		} else {
			return false;
		}

	}

	public boolean hasUndo() {
		if (undoStack.size() > 0) {
			return true;
		} else {
			return false;
		}

	}

}
