/*
 * Keeps a rectangle of bounds with a rotation in degrees and near and far values. Method a
 * converts a touch position in surface pixels into bounds coordinates and writes it back into the
 * event. f passes a zero-based rectangle of the same size to the given gl object, while h passes
 * the bounds themselves. When rotated, both then call it with the angle bracketed by the centre
 * offset and its negation. j records the last surface layout.
 */
package org.andengine.engine.a;

import app.input.touch.event.ScreenTouchEvent;
import org.andengine.engine.b.c_2;

public class a_2 implements c_2{
	/**
	 * Static scratch pair shared by all instances; a reads the converted x and y back from it
	 * after the helper call.
	 */
	static final float[] m = new float[2];

	// bounds: b..c horizontally, d..e vertically
	protected float b;
	protected float d;
	protected float c;
	protected float e;
	// rotation in degrees
	protected float h = 0f;
	
	// near and far planes of the projection
	private float f = -1f;
	private float g = 1f;
	
	// last surface layout
	protected int i = 0, j=0, k=0, l=0;

	public a_2(float minX, float minY, float width, float height) {
		this.b = minX;
		this.c = minX + width;
		this.d = minY;
		this.e = minY + height;
	}

	/**
	 * Converts a surface touch position into coordinates within these bounds.
	 */
	public void a(ScreenTouchEvent touchEvent, int width, int height) {
		float touchX = touchEvent.getX();
		float touchY = touchEvent.getY();

		float sx, sy;
		// Screen y grows downward while bounds y grows upward, hence 1 - y/height; e.g. width 800,
		// touchX 200 and bounds 0..400 give 100, and height 600, touchY 150 and bounds 0..300 give
		// 225.
		if (h == 0f) {
			sx = touchX / width;
			sy = 1 - touchY / height;
		} else if (h == 180f) {
			sx = 1 - touchX / width;
			sy = touchY / height;
		} else {
			m[0] = touchX;
			m[1] = touchY;
			org.andengine.util.f.a_2.b(m, h, width >> 1, height >> 1);
			sx = m[0] / width;
			sy = 1 - m[1] / height;
		}

		touchEvent.setPosition(sx * (c - b) + b, sy * (e - d) + d);
	}

	public float b() {
		return (b + c) * 0.5f;
	}

	public float d() {
		return (d + e) * 0.5f;
	}

	public void f(org.andengine.opengl.util.c_2 gl) {
		float width = c - b;
		float height = e - d;
		gl.o(0, width, 0, height, f, g);
		if (h != 0f) {
			float hw = width * 0.5f;
			float hh = height * 0.5f;
			gl.A(hw, hh, 0);
			gl.v(h, 0, 0, 1);
			gl.A(-hw, -hh, 0);
		}
	}

	public void h(org.andengine.opengl.util.c_2 gl) {
		gl.o(b, c, d, e, f, g);
		if (h != 0f) {
			float cx = b();
			float cy = d();
			gl.A(cx, cy, 0);
			gl.v(h, 0, 0, 1);
			gl.A(-cx, -cy, 0);
		}
	}

	@Override
	public void H(float pSecondsElapsed) {
	}
	
	// Only takes the layout the first time or when its size changes
	public void j(int layoutX, int layoutY, int layoutWidth, int layoutHeight) {
		// A stored size of 0 by 0 counts as no layout yet; a new position with an unchanged size
		// keeps the old i and j.
		if(this.l == 0 && this.k == 0){
			this.i = layoutX;
			this.j = layoutY;
			this.k = layoutWidth;
			this.l = layoutHeight;
		}else{
			if(this.k != layoutWidth || this.l != layoutHeight){
				this.i = layoutX;
				this.j = layoutY;
				this.k = layoutWidth;
				this.l = layoutHeight;
			}
			
		}
	}
}
