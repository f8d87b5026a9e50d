/*
 * Plain holder for one finished stroke: its drawable Path, the brush width it was finished with,
 * and the touch points recorded for it. ObjectEraseView fills one of these for each stroke it
 * finishes.
 */
package com.km.photomakeup.pimpleerase.listener;

import android.graphics.Path;

import java.util.List;

public class DrawnStroke {
	private Path path;
	private int strokeWidth;
	private List<PathPoint> points;
	
	public Path getPath(){
		return path;
	}
	
	public void setStrokeWidth(int width){
		strokeWidth = width;
	}
	
	public void setPath(Path p){
		path = p;
	}
	
	public void setPoints(List<PathPoint> pts){
		points = pts;
	}
	
	public int getStrokeWidth(){
		return strokeWidth;
	}
	
	public List<PathPoint> getPoints(){
		return points;
	}
	
}
