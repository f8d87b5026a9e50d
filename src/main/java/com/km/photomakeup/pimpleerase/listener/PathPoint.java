/*
 * Touch point whose float coordinates are truncated toward zero to ints when it is built, so 3.9
 * becomes 3.
 */
package com.km.photomakeup.pimpleerase.listener;

public class PathPoint {
	private int x;
	private int y;
	public PathPoint(float x, float y){
		this.x = (int)x;
		this.y = (int)y;
	}
	public int getX(){
		return x;
	}
	public int getY(){
		return y;
	}
}
