/*
 * Fits the bitmap inside the view, dims it, and draws the part under a crop frame at full
 * brightness with a white outline. The frame is kept in bitmap pixels, so each touch is turned
 * from window to bitmap coordinates through photo and scale, which fit recomputes before every
 * draw or touch. A down event picks a corner or the inside, later moves resize or shift the frame,
 * and getCropRect gives the rounded frame.
 */
package com.prinotra.android.YouFace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The photo fitted in the view, with a crop frame kept in the bitmap's own pixels. PhotoCrop
 * forwards the touches that move or resize the frame.
 */
public class MCropView extends View {
	// Width:height of the frame in each crop mode; 0 is free, and mode 1 has no frame.
	private static final float[] RATIOS = { 0, 0, 1.0F, 3.0F / 4, 4.0F / 6 };
	/**
	 * CORNER is a touch reach in view pixels and is divided by scale before use; MIN_SIZE is in
	 * bitmap pixels.
	 */
	private static final float CORNER = 48, MIN_SIZE = 16;
	// The grabbed corner (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom), MOVE or -1.
	private static final int MOVE = 4;

	private Bitmap bitmap = null;
	private int    cropMode = 1;
	private RectF  frame = new RectF();
	/**
	 * photo is where the fitted bitmap sits in the view, and scale is view pixels per bitmap
	 * pixel; fit sets both.
	 */
	private RectF  photo = new RectF();
	private float  scale;
	private int    drag = -1;
	private float  lastX, lastY;
	private Paint  dimPaint = new Paint();
	private Paint  linePaint = new Paint();

	public MCropView(Context context) {
		super(context);
		dimPaint.setColor(0xA0000000);
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		setCropMode(cropMode);
	}

	// Sets the largest frame of the mode's ratio, centred on the photo.
	public void setCropMode(int mode) {
		cropMode = mode;
		if(bitmap!=null) {
			float bw = bitmap.getWidth(), bh = bitmap.getHeight();
			float r = RATIOS[mode];
			// Example: a 200x100 bitmap in mode 2 gives w = min(200, 100) = 100, h = 100 and frame
			// (50,0)-(150,100); ratio 0 takes the whole bitmap. A mode outside 0 to 4 throws.
			float w = r==0 ? bw : Math.min(bw, bh * r);
			float h = r==0 ? bh : w / r;
			frame.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
		}
		invalidate();
	}

	public Rect getCropRect() {
		if(cropMode==1 || bitmap==null)
			return null;
		Rect rect = new Rect();
		frame.round(rect);
		return rect;
	}

	private void fit() {
		// Scales by the tighter side: a 400x400 view and a 200x100 bitmap give scale = min(2, 4) =
		// 2 and photo (0,100)-(400,300).
		scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
		photo.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
	}

	// Takes a touch in the window's coordinates.
	public void handleTouch(MotionEvent event) {
		// Before layout the width is 0, which would make scale 0 and the divisions below fail.
		if(cropMode==1 || bitmap==null || getWidth()==0)
			return;
		int[] location = new int[2];
		getLocationInWindow(location);
		fit();
		float x = (event.getX() - location[0] - photo.left) / scale;
		float y = (event.getY() - location[1] - photo.top) / scale;

		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			drag = frame.contains(x, y) ? MOVE : -1;
			// A corner within CORNER view pixels overrides the inside. The zone reaches outside
			// the frame too, and where corner zones overlap on a small frame the later corner
			// wins.
			for(int i = 0; i < 4; i++) {
				float cx = i % 2==0 ? frame.left : frame.right;
				float cy = i < 2 ? frame.top : frame.bottom;
				if(Math.abs(x - cx) < CORNER / scale && Math.abs(y - cy) < CORNER / scale)
					drag = i;
			}
		} else if(event.getAction()==MotionEvent.ACTION_MOVE && drag==MOVE) {
			// The shift is clamped to keep the frame in the bitmap: frame (50,0)-(150,100) dragged
			// right by 90 moves only 50, to (100,0)-(200,100).
			frame.offset(Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, x - lastX)),
					Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, y - lastY)));
		} else if(event.getAction()==MotionEvent.ACTION_MOVE && drag>=0) {
			resize(x, y);
		} else
			drag = -1;
		// Updated on every event, so each move is measured from the one before.
		lastX = x;
		lastY = y;
		invalidate();
	}

	// Moves the grabbed corner with the opposite one fixed, within the photo and the mode's ratio.
	private void resize(float x, float y) {
		boolean left = drag % 2==0, top = drag < 2;
		float ax = left ? frame.right : frame.left;
		float ay = top ? frame.bottom : frame.top;
		// The size is at least MIN_SIZE but no more than the room to the bitmap's edge, and the
		// room wins when it is the smaller.
		float w = Math.min(left ? ax : bitmap.getWidth() - ax, Math.max(MIN_SIZE, left ? ax - x : x - ax));
		float h = Math.min(top ? ay : bitmap.getHeight() - ay, Math.max(MIN_SIZE, top ? ay - y : y - ay));
		float r = RATIOS[cropMode];
		// With a ratio the longer side shrinks: anchor (100,0) dragged to (180,75) gives w 80 and
		// h 75, so w becomes 75 and the frame is (100,0)-(175,75).
		if(r>0) {
			if(w > h * r) w = h * r;
			else          h = w / r;
		}
		frame.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap==null)
			return;
		fit();
		canvas.drawBitmap(bitmap, null, photo, null);
		if(cropMode==1)
			return;
		// Dims the photo, then draws the framed part again at full brightness.
		RectF shown = new RectF(photo.left + frame.left * scale, photo.top + frame.top * scale,
				photo.left + frame.right * scale, photo.top + frame.bottom * scale);
		canvas.drawRect(photo, dimPaint);
		// The bright copy reads the rounded frame from the bitmap; cropMode is never 1 here, so
		// the rect is not null.
		canvas.drawBitmap(bitmap, getCropRect(), shown, null);
		canvas.drawRect(shown, linePaint);
	}
}
