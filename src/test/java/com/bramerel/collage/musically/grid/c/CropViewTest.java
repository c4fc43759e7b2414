/*
 * Exercises CropView on its own, built either from a bitmap passed in or from a saved file, always
 * inside a 1080 by 1920 space. Ratio modes must centre the largest box of their shape. Corner
 * drags and whole-box moves must stay inside the image and keep a minimum gap. Box edges must come
 * back in source pixels when a large file is held at reduced size.
 */
package com.bramerel.collage.musically.grid.c;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.bramerel.collage.musically.grid.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    /**
     * Hands the bitmap in directly with a null path, so no file is read.
     */
    CropView view(Bitmap bitmap, int sampleScale) {
        return new CropView(RuntimeEnvironment.getApplication(), null, 1080, 1920, bitmap, sampleScale);
    }

    @Test
    public void ratioModesCentreTheLargestBoxOfTheirRatio() {
        CropView crop = view(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888), 1);
        // Mode 10 on a 1000 square gives full width and a height of 1000 * 9 / 16 = 562.5, with
        // equal gaps above and below, so the top sits near 218.75.
        crop.setMode(10);
        assertEquals(0, crop.getLeftPos());
        assertEquals(1000, crop.getRightPos());
        assertEquals(1000 * 9 / 16f, crop.getBottomPos() - crop.getTopPos(), 2);
        assertEquals(1000 - crop.getBottomPos(), crop.getTopPos(), 2);
        // Mode 3 keeps the full height of 1000 and takes half of it, 500, as width, a 1 to 2 box.
        crop.setMode(3);
        assertEquals(500, crop.getRightPos() - crop.getLeftPos(), 2);
        assertEquals(1000, crop.getBottomPos());
    }

    @Test
    public void cornersKeepTheMinimumGapAndStayInsideTheImage() {
        CropView crop = view(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888), 1);
        // moveCorner takes view coordinates while getLeftPos answers in image pixels. A move
        // leaving one pixel under minCropGap must be refused outright, so the left edge stays at
        // 0.
        crop.moveCorner(crop.topLeft, crop.bottomRight.x - crop.minCropGap + 1, crop.imageTop + 10);
        assertEquals(0, crop.getLeftPos());
        crop.moveCorner(crop.topLeft, -500, -500);
        assertEquals(0, crop.getLeftPos());
        assertEquals(0, crop.getTopPos());
        crop.moveCorner(crop.bottomRight, crop.imageRight - 100, crop.imageBottom - 100);
        // After the bottom-right corner is pulled in by 100, a far move must stop flush with the
        // right and bottom edges, not past them.
        crop.translateCrop(5000, 5000);
        assertEquals(1000, crop.getRightPos());
        assertEquals(1000, crop.getBottomPos());
    }

    @Test
    public void positionsMapBackThroughTheSampleScale() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        String path = Start.save(bitmap).getPath();
        CropView loaded = new CropView(RuntimeEnvironment.getApplication(), path, 1080, 1920, null, 1);
        // The 2000-wide file is held at half size, so outputScale 2 maps the held width of 1000
        // back to a right edge of 2000.
        assertEquals(2, loaded.outputScale);
        assertEquals(1000, loaded.bitmap.getWidth());
        assertEquals(2000, loaded.getRightPos());
        assertEquals(1000, loaded.getBottomPos());

        // A picture that can't be read leaves an empty box that draws and takes a touch.
        CropView unreadable = new CropView(RuntimeEnvironment.getApplication(), path + ".gone", 1080, 1920, null, 1);
        unreadable.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        unreadable.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(0, unreadable.getRightPos());
    }
}
