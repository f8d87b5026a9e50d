/*
 * Keeps up to four bitmap snapshots for undo and redo, with the top of undoStack as the current
 * image. push stores a copy, recycling and dropping the oldest snapshot when full and every redo
 * entry. undo and redo return stored bitmaps that the history still owns.
 */
package com.km.photomakeup.hairColorChanger.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ImageHistory
{
	private List<Bitmap> redoStack, undoStack;
	
	public ImageHistory()
	{
		redoStack = new ArrayList<Bitmap>();
		undoStack = new ArrayList<Bitmap>();
	}
	
	public Bitmap undo()
	{
		if(undoStack.size()>1)
		{
			redoStack.add(undoStack.get(undoStack.size()-1));
			undoStack.remove(undoStack.size()-1);
			return undoStack.get(undoStack.size()-1);
		}
		else
		{
			// With one snapshot left, undo returns it unchanged; with none it throws, so push must
			// come first.
			return undoStack.get(0);
		}
	}
	
	public void recycleAll(Context con)
	{
		
		for(int i=0;i<redoStack.size();i++)
		{
			redoStack.get(i).recycle();
		}
		for(int i=0;i<undoStack.size();i++)
		{
			undoStack.get(i).recycle();
		}
	}
	
	public void push(Bitmap bitmap)
	{
		if(undoStack.size()==4)
		{
			undoStack.get(0).recycle();
			undoStack.remove(0);
		}
		
		undoStack.add(bitmap.copy(bitmap.getConfig(), true));
		
		if(redoStack.size()>0)
		{
			for(int i=0;i<redoStack.size();i++)
			{
				redoStack.get(i).recycle();
			}
		}

		redoStack.clear();
		
	}
	
	public Bitmap redo()
	{
		if(redoStack.size()>0)
		{
			undoStack.add(redoStack.get(redoStack.size()-1));
			redoStack.remove(redoStack.size()-1);
		}
		return undoStack.get(undoStack.size()-1);
	}
	
	public boolean canRedo()
	{
		return redoStack.size()>0;
	}
	
	public boolean canUndo()
	{
		return undoStack.size()>1;
	}
}
