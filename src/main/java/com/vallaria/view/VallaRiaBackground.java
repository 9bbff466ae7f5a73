/*
 * Drawable that fills its canvas with a dark background color, plus a nested helper that paints
 * concentric circles onto a given canvas around a chosen center. Display size, orientation and
 * both colors are read once in the constructor, so a later rotation or resize needs a new
 * instance.
 */
package com.vallaria.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Display;

import com.vallaria.R;

public class VallaRiaBackground extends Drawable {
	private static final float LANDSCAPE_LEFT_CIRCLE_CENTER_X_FACTOR = 0.15f;
	private static final float LANDSCAPE_LEFT_CIRCLE_CENTER_Y_FACTOR = 0.35f;
	private static final float LANDSCAPE_RIGHT_CIRCLE_CENTER_X_FACTOR = 1.1f;
	private static final float LANDSCAPE_RIGHT_CIRCLE_CENTER_Y_FACTOR = 1.05f;
	private static final float PORTRAIT_CENTER_X_FACTOR = 0.35f;
	private static final float PORTRAIT_CENTER_Y_FACTOR = 0.5f;

	private final int width;
	private final int height;

	private final boolean isPortrait;
	private final int backgroundColor;
	private final int circleColor;
	
	public VallaRiaBackground(Display display, Resources res) {
		height = display.getHeight();
		width = display.getWidth();
		isPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		
		backgroundColor = res.getColor(R.color.background_dark_grey);
		circleColor = res.getColor(R.color.background_circles);
	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	/**
	 * Alpha and color filter requests are ignored, and draw always uses the stored background
	 * color.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(backgroundColor);
	}
	
	/**
	 * Each helper instance is bound to one canvas, center and size, and draw paints the filled
	 * inner disc, then twelve rings, then a thick outer ring, in that order.
	 */
	static class ConcentricCircles {

		private final int size;
		private final float centerX;
		private final float centerY;
		private final Canvas canvas;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		public static final int MAX_CIRCLES = 11;

		public static final float INITIAL_RADIUS_PERCENTAGE = 0.12f;
		public static final float MAX_STROKE_WIDTH = 0.025f;
		public static final float STROKE_WIDTH_DECREMENT = 0.0015f;
		public static final float RADIUS_INCREMENT_PERCENTAGE = 0.0275f;

		public ConcentricCircles(int size, float centerX, float centerY, int circleColor, Canvas canvas) {
			this.size = size;
			this.centerX = centerX;
			this.centerY = centerY;
			this.canvas = canvas;
			
			paint.setColor(circleColor);
		}
		
		public void draw() {
			drawInnerCircle();
			drawMiddleCircles();
			drawOuterCircle();
		}
		
		private void drawInnerCircle() {
			// Each step sets the paint style itself because one Paint is shared by all three
			// steps.
			paint.setStyle(Paint.Style.FILL);
			drawCircle(size * INITIAL_RADIUS_PERCENTAGE);
		}
		
		private void drawMiddleCircles() {
			paint.setStyle(Paint.Style.STROKE);
			// The loop runs for i from 0 to 11, giving twelve rings; with size 1000, ring 0 has
			// radius 120 and stroke 25, and ring 11 has radius 422.5 and stroke 8.5.
			for (int i = 0; i < (MAX_CIRCLES + 1); i++) {
				paint.setStrokeWidth(size * (MAX_STROKE_WIDTH - (STROKE_WIDTH_DECREMENT * i)));
				drawCircle(size * (INITIAL_RADIUS_PERCENTAGE + (i * RADIUS_INCREMENT_PERCENTAGE)));
			}
		}
		
		private void drawOuterCircle() {
			paint.setStyle(Paint.Style.STROKE);

			paint.setStrokeWidth(size * MAX_STROKE_WIDTH * 2);
			// With size 1000 the outer ring sits at radius 477.5 with stroke 50, twice the widest
			// middle stroke.
			drawCircle(size * 0.4775f);
		}
		
		private void drawCircle(float radius) {
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
		
	}
}
