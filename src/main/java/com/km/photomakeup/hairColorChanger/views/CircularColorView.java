/*
 * Draws a filled circle centred in the view in one colour, red until setColor changes it; setColor
 * updates both the stored value and the shared paint, then asks for a redraw.
 */
package com.km.photomakeup.hairColorChanger.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircularColorView extends View {
	
	private Paint paint;
	int color = Color.RED;

	public CircularColorView(Context context) {
		super(context);
		initPaint();
	}

	public CircularColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		
	}
	
	public CircularColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
		
	}

	/**
	 * Field initialisers run before any constructor body, so color is already red when the paint
	 * takes it here.
	 */
	private void initPaint()
	{
		paint=new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}
	
	public int getColor(){
		return color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The radius comes from the width alone, so a 100-pixel-wide view gets radius 45; a view
		// shorter than half its width clips the circle.
		canvas.drawCircle(getWidth()/2, getHeight()/2,(getWidth()/2)-5, paint );
		super.onDraw(canvas);
	}
	
	public void setColor(int color) {
		this.color=color;
		paint.setColor(color);
		invalidate();
	}

}
