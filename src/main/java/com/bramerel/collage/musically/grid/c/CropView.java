/*
 * Draws an interactive crop box over a scaled bitmap. The constructor fits the bitmap inside the
 * screen less padding and the tool bars. It places four corner points, four side midpoints and
 * four side handle rectangles on the scaled image. Touch events move a corner, a side or the whole
 * box, clamped to the image; corner and side moves never leave it narrower or shorter than
 * minCropGap. setMode fixes an aspect ratio and resets the box, and the edge getters turn the box
 * back into bitmap pixel coordinates for the host.
 */
package com.bramerel.collage.musically.grid.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import collage.sunset.photo.frames.R;

public class CropView extends View {
	/**
	 * Corners and side midpoints are kept in step. Every corner change ends with updateHandles,
	 * which recomputes the midpoints and handle rectangles from topLeft, topRight and bottomLeft.
	 */
	PointF topLeft = new PointF(), topRight = new PointF(), bottomLeft = new PointF(), bottomRight = new PointF();
	PointF topMid = new PointF(), bottomMid = new PointF(), leftMid = new PointF(), rightMid = new PointF();
	/**
	 * Point grabbed on touch down, compared by identity in moveCorner. It is null when the touch
	 * started away from every corner and handle.
	 */
	PointF activePoint;

	RectF leftHandle = new RectF(), rightHandle = new RectF(), topHandle = new RectF(), bottomHandle = new RectF();

	Paint linePaint;
	Paint borderPaint;
	Paint dimPaint;
	Paint handlePaint;
	Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	float scaledWidth, scaledHeight;
	float scale = 1;
	int bitmapWidth, bitmapHeight;
	int sampleSize;
	int sourceWidth, sourceHeight;
	int padding = 50;
	int imageLeft, imageTop, imageRight, imageBottom;

	/**
	 * Multiplies every edge getter's result. It is taken from sampleScale, or from the loader's
	 * outScale when no bitmap is passed in.
	 */
	public int outputScale = 1;
	boolean handleMoved = false;

	final float dragFactor = 2f;
	boolean dragging;

	Bitmap bitmap;
	Matrix bitmapMatrix;

	float aspectRatio = 1.0f;

	float handleRadius;
	float handleHalfWidth;
	float handleRoundness;
	float handleHalfHeight;

	int mode, margin;
	float minCropGap = 70;
	float touchX, touchY;
	PointF initialTopLeft;

	public CropView(Context context, String outputPath, int screenWidth, int screenHeight, Bitmap bitmapBuffer, int sampleScale) {
		super(context);

		mode = 0;
		dragging = false;
		
		margin = 25;
		imageLeft = margin;
		imageTop = imageLeft;

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(3);
		linePaint.setColor(Color.WHITE);

		borderPaint = new Paint(linePaint);
		borderPaint.setStrokeWidth(4);

		handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handlePaint.setColor(Color.WHITE);

		dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dimPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		int minWidth = Math.min(screenHeight, screenWidth);

		// Worked example on a 1080 x 1920 screen: minWidth is 1080 and padding is 72. Padding is
		// made even so margin halves it exactly, giving margin 36, minCropGap 180, and side
		// handles 72 wide and 54 thick.
		padding = (int) (minWidth / 15.0f);
		if (padding % 2 == 1)
			padding--;

		margin = padding / 2;
		imageLeft = margin;
		imageTop = imageLeft;

		handleRadius = margin;
		minCropGap = minWidth / 6.0f;
		handleHalfHeight = minWidth / 40.0f;
		handleHalfWidth = minWidth / 30.0f;
		handleRoundness = minWidth / 50.0f;

		sourceWidth = screenWidth;
		sourceHeight = screenHeight;
		
		if (bitmapBuffer == null) {
			int[] outScale = new int[1];
			int[] outSample = new int[1];
			bitmap = CropBitmapLoader.loadBitmap(outputPath, CropBitmapLoader.getOutputDir(context), outScale, outSample);
			outputScale = outScale[0];
			sampleSize = outSample[0];
		} else {
			bitmap = bitmapBuffer;
			outputScale = sampleScale;
		}
		
		float buttonTab = context.getResources().getDimension(R.dimen.crop_button_size) * 1.2f;
		float toolBarTab = context.getResources().getDimension(R.dimen.toolbar_height);
		
		// The points and handles are placed and the matrix made only when a bitmap was obtained.
		// Without one they stay at the origin: the box is empty and maps to nothing.
		if(bitmap != null){			
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();

			// Scale fits the bitmap into the width less padding, and into the height less padding,
			// button row and toolbar. Example with that screen, a 2000 x 1500 bitmap and 300 px of
			// bars: min(1008/2000, 1548/1500) = 0.504. This gives a 1008 x 756 image placed at
			// (36, 36).
			scale = Math.min((screenWidth - padding) / (float) bitmapWidth, (screenHeight - padding - buttonTab - toolBarTab) / (float) bitmapHeight);

			bitmapMatrix = new Matrix();
			bitmapMatrix.postScale(scale, scale);
			// Scaling before translating keeps the margin offset in screen pixels rather than
			// multiplying it by scale.
			bitmapMatrix.postTranslate(margin, margin);

			scaledWidth = Math.round(bitmapWidth * scale);
			scaledHeight = Math.round(bitmapHeight * scale);

			initialTopLeft = new PointF(imageLeft, imageTop);

			topLeft = new PointF(imageLeft, imageTop);
			bottomLeft = new PointF(imageLeft, imageTop + scaledHeight);
			topRight = new PointF(imageLeft + scaledWidth, imageTop);
			bottomRight = new PointF(imageLeft + scaledWidth, imageTop + scaledHeight);

			imageRight = (int) (scaledWidth + imageLeft);
			imageBottom = (int) (scaledHeight + imageLeft);

			leftMid = new PointF(imageLeft, imageTop + scaledHeight / 2);
			rightMid = new PointF(imageRight, imageTop + scaledHeight / 2);
			topMid = new PointF(imageLeft + scaledWidth / 2, imageTop);
			bottomMid = new PointF(imageLeft + scaledWidth / 2, imageBottom);

			topHandle = new RectF(topMid.x - handleHalfWidth, topMid.y - handleHalfHeight, topMid.x + handleHalfWidth, topMid.y + handleHalfHeight);
			bottomHandle = new RectF(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfHeight, bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfHeight);
			leftHandle = new RectF(leftMid.x - handleHalfHeight, leftMid.y - handleHalfWidth, leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
			rightHandle = new RectF(rightMid.x - handleHalfHeight, rightMid.y - handleHalfWidth, rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);
		}
	}

	/**
	 * Resets the box to the largest rectangle of aspectRatio (width over height) centred in the
	 * image. If the image is wider than the ratio, the box takes the full height and is centred
	 * horizontally; otherwise it takes the full width and is centred vertically. Example: a 1008 x
	 * 756 image at margin 36 with ratio 1 gives x from 36 + 126 = 162 to 918, at full height.
	 */
	private void applyAspectRatio() {
		topLeft.x = margin;
		topLeft.y = margin;
		bottomLeft.x = margin;
		topRight.y = margin;

		float prevAspectRatio = scaledWidth / scaledHeight;

		if (prevAspectRatio > aspectRatio) {
			topLeft.x = imageLeft + (scaledWidth - Math.round(scaledHeight * aspectRatio)) / 2;
			bottomLeft.x = topLeft.x;
			bottomLeft.y = imageBottom;
			bottomRight.y = bottomLeft.y;
			topRight.x = topLeft.x + scaledHeight * aspectRatio;
			bottomRight.x = topRight.x;
		} else {
			topLeft.y = imageTop + (scaledHeight - Math.round(scaledWidth / aspectRatio)) / 2;
			topRight.y = topLeft.y;
			bottomLeft.y = topRight.y + scaledWidth / aspectRatio;
			bottomRight.y = bottomLeft.y;
			topRight.x = imageRight;
			bottomRight.x = topRight.x;
		}
		updateHandles();
	}

	/**
	 * Returns the first corner whose squared distance to the touch is under 2 x handleRadius
	 * squared, that is within about 1.41 handle radii. The check order top-left, bottom-left,
	 * top-right, bottom-right settles overlaps, and the result is null when no corner is close.
	 */
	PointF cornerAt(float xPos, float yPos) {
		float radius = this.handleRadius;
		float widthSum = radius * radius * 2;
		PointF buffer = null;
		if ((xPos - topLeft.x) * (xPos - topLeft.x) + (yPos - topLeft.y) * (yPos - topLeft.y) < widthSum) {
			buffer = topLeft;
		} else if ((xPos - bottomLeft.x) * (xPos - bottomLeft.x) + (yPos - bottomLeft.y) * (yPos - bottomLeft.y) < widthSum) {
			buffer = bottomLeft;
		} else if ((xPos - topRight.x) * (xPos - topRight.x) + (yPos - topRight.y) * (yPos - topRight.y) < widthSum) {
			buffer = topRight;
		} else if ((xPos - bottomRight.x) * (xPos - bottomRight.x) + (yPos - bottomRight.y) * (yPos - bottomRight.y) < widthSum) {
			buffer = bottomRight;
		}
		return buffer;
	}

	void updateHandles() {
		rightMid.x = topRight.x;
		leftMid.x = topLeft.x;
		topMid.y = topLeft.y;
		bottomMid.y = bottomLeft.y;

		rightMid.y = topLeft.y + (bottomLeft.y - topLeft.y) / 2;
		leftMid.y = rightMid.y;

		bottomMid.x = topLeft.x + (topRight.x - topLeft.x) / 2;
		topMid.x = bottomMid.x;

		topHandle.set(topMid.x - handleHalfWidth, topMid.y - handleHalfHeight, topMid.x + handleHalfWidth, topMid.y + handleHalfHeight);
		bottomHandle.set(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfHeight, bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfHeight);
		leftHandle.set(leftMid.x - handleHalfHeight, leftMid.y - handleHalfWidth, leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
		rightHandle.set(rightMid.x - handleHalfHeight, rightMid.y - handleHalfWidth, rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);
	}

	/**
	 * Moves a corner, or a side through a corner, to the touch point after clamping it into the
	 * image. In aspect modes the vertical position is derived from the horizontal one so the box
	 * keeps its ratio. If that runs off the image, the point is pinned to the edge and x is solved
	 * back from it. A move that would leave the box narrower or shorter than minCropGap is dropped
	 * whole, and the box stays as it was.
	 */
	void moveCorner(PointF point, float positionX, float positionY) {
		if (positionX < imageLeft) {
			positionX = imageLeft;
		}
		if (positionX > imageRight) {
			positionX = imageRight;
		}
		if (positionY < imageLeft) {
			positionY = imageLeft;
		}
		if (positionY > imageBottom) {
			positionY = imageBottom;
		}
		
		// Side handles move the adjacent corner along a single axis
		if (point == this.leftMid) {
			// Side midpoints are only picked up on touch down in mode 0, so a side move normally
			// arrives here with a free ratio and one axis held fixed.
			point = this.topLeft;
			positionY = this.topLeft.y;
		} else if (point == this.topMid) {
			point = this.topLeft;
			positionX = this.topLeft.x;
		} else if(point == this.rightMid) {
			point = this.bottomRight;
			positionY = this.bottomRight.y;
		} else if(point == this.bottomMid) {
			point = this.bottomRight;
			positionX = this.bottomRight.x;
		}
		
		if (point == this.topLeft) {
			if (mode != 0) {
				// Example with ratio 1 and topLeft at (162, 36): dragging to x = 262 gives y =
				// 136. The move is kept because 262 <= 918 - 180 and 136 <= 792 - 180.
				positionY = topLeft.y + (positionX - topLeft.x) / aspectRatio;
				if (positionY < imageLeft) {
					positionY = imageTop;
					positionX = topRight.x - (bottomLeft.y - imageTop) * aspectRatio;
				}
			}
			// Each corner updates the two corners sharing its edges and the matching side
			// midpoints; updateHandles then refreshes the rest.
			if (positionX <= topRight.x - minCropGap && positionY <= bottomLeft.y - minCropGap) {
				leftMid.x = positionX;
				bottomLeft.x = positionX;
				this.topLeft.x = positionX;

				topMid.y = positionY;
				topRight.y = positionY;
				this.topLeft.y = positionY;
			} else
				return;
		} else if(point == this.bottomLeft) {
			if (mode != 0) {
				positionY = bottomLeft.y + (bottomLeft.x - positionX) / aspectRatio;
				if (positionY > imageBottom) {
					positionY = imageBottom;
					positionX = bottomRight.x - (imageBottom - topLeft.y) * aspectRatio;
				}
			}
			if (positionX <= bottomRight.x - minCropGap && positionY >= topLeft.y + minCropGap) {
				leftMid.x = positionX;
				topLeft.x = positionX;
				this.bottomLeft.x = positionX;

				bottomMid.y = positionY;
				bottomRight.y = positionY;
				this.bottomLeft.y = positionY;
			} else
				return;
		} else if(point == this.topRight) {
			if (mode != 0) {
				positionY = topRight.y + (topRight.x - positionX) / aspectRatio;
				if (positionY < imageTop) {
					positionY = imageTop;
					positionX = topLeft.x + (bottomRight.y - imageTop) * aspectRatio;
				}
			}
			if (positionX >= topLeft.x + minCropGap && positionY <= bottomRight.y - minCropGap) {
				rightMid.x = positionX;
				bottomRight.x = positionX;
				this.topRight.x = positionX;

				topMid.y = positionY;
				topLeft.y = positionY;
				this.topRight.y = positionY;
			} else
				return;
		} else if(point == this.bottomRight) {
			if (mode != 0) {
				positionY = bottomRight.y + (positionX - bottomRight.x) / aspectRatio;
				if (positionY > imageBottom) {
					positionY = imageBottom;
					positionX = bottomLeft.x + (imageBottom - topRight.y) * aspectRatio;
				}
			}
			if (positionX >= bottomLeft.x + minCropGap && positionY >= topRight.y + minCropGap) {
				rightMid.x = positionX;
				topRight.x = positionX;
				this.bottomRight.x = positionX;

				bottomMid.y = positionY;
				bottomLeft.y = positionY;
				this.bottomRight.y = positionY;
			} else
				return;
		}
		
		updateHandles();
	}

	/**
	 * Uses the same proximity test as cornerAt, applied to the side midpoints in the order left,
	 * top, right, bottom.
	 */
	PointF midHandleAt(float positionX, float positionY) {
		PointF buffer = null;
		float radius = this.handleRadius;
		float widthSum = radius * radius * 2;

		if ((positionX - leftMid.x) * (positionX - leftMid.x) + (positionY - leftMid.y) * (positionY - leftMid.y) < widthSum) {
			buffer = leftMid;
		} else if ((positionX - topMid.x) * (positionX - topMid.x) + (positionY - topMid.y) * (positionY - topMid.y) < widthSum) {
			buffer = topMid;
		} else if ((positionX - rightMid.x) * (positionX - rightMid.x) + (positionY - rightMid.y) * (positionY - rightMid.y) < widthSum) {
			buffer = rightMid;
		} else if ((positionX - bottomMid.x) * (positionX - bottomMid.x) + (positionY - bottomMid.y) * (positionY - bottomMid.y) < widthSum) {
			buffer = bottomMid;
		}

		return buffer;
	}

	/**
	 * Bounds are strict, so a touch exactly on an edge counts as outside and does not start a
	 * drag.
	 */
	boolean isInsideCrop(float positionX, float positionY) {
		if (positionX <= topLeft.x)
			return false;
		if (positionX >= bottomRight.x)
			return false;
		if (positionY <= topLeft.y)
			return false;
		if (positionY >= bottomRight.y)
			return false;
		return true;
	}

	/**
	 * Shrinks the offset so the whole box stays within the image bounds, then shifts all four
	 * corners by the same amount, keeping the box size unchanged.
	 */
	void translateCrop(float dx, float dy) {
		if (topLeft.x + dx < imageLeft) {
			dx = imageLeft - topLeft.x;
		}
		if (topLeft.y + dy < imageLeft) {
			dy = imageLeft - topLeft.y;
		}
		if (bottomRight.x + dx > imageRight) {
			dx = imageRight - bottomRight.x;
		}
		if (bottomRight.y + dy > imageBottom) {
			dy = imageBottom - bottomRight.y;
		}

		topLeft.x += dx;
		topLeft.y += dy;

		bottomLeft.x += dx;
		bottomLeft.y += dy;

		topRight.x += dx;
		topRight.y += dy;

		bottomRight.x += dx;
		bottomRight.y += dy;

		updateHandles();
	}

	public int getBottomPos() {
		// Converts a box edge from view coordinates to bitmap pixels: subtract the image origin,
		// divide by scale, round, then multiply by outputScale. With scale 0.504 and outputScale
		// 1, a bottom edge at y = 792 gives (792 - 36) / 0.504 = 1500.
		int result = outputScale * Math.round((bottomRight.y - imageTop) / (scale * 1.0f));
		if (result < 0)
			result = 0;
		return result;
	}

	public int getLeftPos() {
		int result = outputScale * Math.round((topLeft.x - imageLeft) / (scale * 1.0f));
		if (result < 0)
			result = 0;
		return result;
	}

	public int getRightPos() {
		int result = outputScale * Math.round((bottomRight.x - imageLeft) / (scale * 1.0f));
		if (result < 0)
			result = 0;
		return result;
	}

	public int getTopPos() {
		int result = outputScale * Math.round((topLeft.y - imageTop) / (scale * 1.0f));
		if (result < 0)
			result = 0;
		return result;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, bitmapMatrix, bitmapPaint);
		}

		float x, y, spx, spy;
		int size = 3;

		// An offscreen layer over the image is filled with translucent black, and the DST_OUT
		// rectangle clears it inside the box. Restoring composites the layer, so only the area
		// outside the box looks dimmed.
		int saveCount = canvas.saveLayer(imageLeft, imageTop, imageRight, imageBottom, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawColor(0x95000000);

		canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, dimPaint);
		canvas.restoreToCount(saveCount);

		x = topLeft.x;
		y = topLeft.y;

		spx = (topRight.x - topLeft.x) / size;
		spy = (bottomLeft.y - topLeft.y) / size;

		// Walks four positions across a three-by-three grid. Steps 0 and 3 draw the box outline
		// with the thicker borderPaint; steps 1 and 2 draw the inner thirds.
		for (int i = 0; i <= size; i++, y += spy, x += spx) {
			if (i != 0 && i != size) {
				canvas.drawLine(x, topLeft.y, x, bottomLeft.y, linePaint);
				canvas.drawLine(topLeft.x, y, topRight.x, y, linePaint);
			} else {
				canvas.drawLine(x, topLeft.y, x, bottomLeft.y, borderPaint);
				canvas.drawLine(topLeft.x, y, topRight.x, y, borderPaint);
			}
		}
		canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
		canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
		canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
		canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius, handlePaint);

		// Side handles are drawn only in free mode, the only mode in which onTouchEvent looks for
		// them.
		if (mode == 0) {
			canvas.drawRoundRect(leftHandle, handleRoundness, handleRoundness, handlePaint);
			canvas.drawRoundRect(topHandle, handleRoundness, handleRoundness, handlePaint);
			canvas.drawRoundRect(rightHandle, handleRoundness, handleRoundness, handlePaint);
			canvas.drawRoundRect(bottomHandle, handleRoundness, handleRoundness, handlePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measures the scaled image size plus padding, which is twice the margin, so the image
		// sits with margin on every side.
		int width = Math.round(bitmapWidth * scale);
		int height = Math.round(bitmapHeight * scale);
		width += padding;
		height += padding;
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		handleMoved = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch down picks, in order, a corner, then in mode 0 a side handle. Failing both, a
			// touch inside the box starts a drag from the recorded point.
			activePoint = cornerAt(x, y);
			if (activePoint == null) {
				if (mode == 0) {
					activePoint = midHandleAt(x, y);
				}
				if (activePoint == null) {
					dragging = isInsideCrop(x, y);
					touchX = x;
					touchY = y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (activePoint != null) {
				dragging = false;
				break;
			} else
				dragging = false;
		case MotionEvent.ACTION_MOVE:
			if (activePoint == null && dragging) {
				// A drag moves by the change since the last event and then moves the anchor, so no
				// step of movement is applied twice.
				translateCrop(x - touchX, y - touchY);
				touchX = x;
				touchY = y;
			} else {
				handleMoved = true;
				moveCorner(activePoint, x, y);
			}
			break;
		}
		postInvalidate();
		// Returning true consumes the down event, which Android requires for the view to receive
		// the following move and up events.
		return true;
	}

	/**
	 * Values outside 0 to 10 keep the current mode, though its ratio is still recomputed and
	 * applied. Ratios are width over height: modes 1 to 10 give 1, 2, 1/2, 3/2, 2/3, 4/3, 3/4,
	 * 4/5, 5/7 and 16/9. previousAspectRatio is 1, so it changes none of them.
	 */
	public void setMode(int newMode) {

		int previousAspectRatio = 1;

		if (newMode >= 0 && newMode <= 10) {
			mode = newMode;
		}

		if (mode == 0) {
			aspectRatio = 1.f;
		}

		if (mode == 1) {
			aspectRatio = 1.f / previousAspectRatio;
		} else if (mode == 2) {
			aspectRatio = 2.f / previousAspectRatio;
		} else if (mode == 3) {
			aspectRatio = (1.f / 2.f) * previousAspectRatio;
		} else if (mode == 4) {
			aspectRatio = (3.f / 2.f) / previousAspectRatio;
		} else if (mode == 5) {
			aspectRatio = (2.f / 3.f) * previousAspectRatio;
		} else if (mode == 6) {
			aspectRatio = (4.f / 3.f) / previousAspectRatio;
		} else if (mode == 7) {
			aspectRatio = (3.f / 4.f) * previousAspectRatio;
		} else if (mode == 8) {
			aspectRatio = (4.f / 5.f) * previousAspectRatio;
		} else if (mode == 9) {
			aspectRatio = (5.f / 7.f) * previousAspectRatio;
		} else if (mode == 10) {
			aspectRatio = (16.f / 9.f) / previousAspectRatio;
		}

		// Mode 0 only sets the ratio back to 1 and leaves the box where it is; every other mode
		// resets the box through applyAspectRatio.
		if (mode != 0) {
			applyAspectRatio();
		}
		postInvalidate();
	}
}
