/*
 * Robolectric tests of LightFilterHelper against filters loaded from raw resources. Solid 40 by 30
 * bitmaps are filtered in place by index and compared with values worked out from the same
 * LightFilter files: the curve lookup of basic (index 1), the light blend of pink (index 7), and a
 * default LightFilter that changes nothing. The static fillCurveTable and computeSplineDerivatives
 * are checked directly for held ends, clamping to 0..255 and spline values.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import collage.sunset.photo.frames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LightFilterHelperTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every pixel has the same colour, so any coordinate sampled after filtering is
     * representative.
     */
    Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void filtersGiveThePixelsTheirFilesSay() {
        LightFilterHelper helper = new LightFilterHelper(context);

        // basic: only its rgb curve.
        Bitmap picture = solid(Color.rgb(100, 150, 200));
        // Index 1 is basic: each channel is looked up in arrayRGB, so red 100 becomes table[100],
        // green 150 becomes table[150] and blue 200 becomes table[200].
        helper.applyFilterAt(picture, 1);
        int[] table = LightFilter.fromResource(context, R.raw.basic).arrayRGB;
        assertEquals(Color.rgb(table[100], table[150], table[200]), picture.getPixel(20, 15));

        // pink: only a light, whose wave is half way between its colours where it starts.
        picture = solid(Color.rgb(100, 150, 200));
        helper.applyFilterAt(picture, 7);
        LightFilter pink = LightFilter.fromResource(context, R.raw.pink);
        // Each channel averages color0 and color1 and is divided by 255, because the float
        // Color.rgb takes components from 0 to 1.
        int light = Color.rgb((Color.red(pink.color0) + Color.red(pink.color1)) / 2f / 255,
                (Color.green(pink.color0) + Color.green(pink.color1)) / 2f / 255, (Color.blue(pink.color0) + Color.blue(pink.color1)) / 2f / 255);
        int pixel = picture.getPixel(0, 0);
        // The channel moves from its start toward the light by plasmaWeight: a weight of 0.5 with
        // light red 200 gives 100 + 100 * 0.5 = 150, with 1 allowed for rounding.
        assertEquals(100 + (Color.red(light) - 100) * pink.plasmaWeight, Color.red(pixel), 1);
        assertEquals(150 + (Color.green(light) - 150) * pink.plasmaWeight, Color.green(pixel), 1);
        assertEquals(200 + (Color.blue(light) - 200) * pink.plasmaWeight, Color.blue(pixel), 1);

        // A file that leaves everything out changes nothing.
        picture = solid(Color.rgb(100, 150, 200));
        LightFilterHelper.applyFilter(picture, new LightFilter());
        assertEquals(Color.rgb(100, 150, 200), picture.getPixel(5, 5));
    }

    @Test
    public void curveTablesHoldTheirEndsAndClamp() {
        int[] table = new int[256];
        // The point y of 300 lies above the range. Entries before x 10 copy the first y (20 for 0
        // to 9), x 128 clamps to 255, and entries after x 240 hold the last y, so table[255] is
        // 250.
        LightFilterHelper.fillCurveTable(new CurvePoint[]{new CurvePoint(10, 20), new CurvePoint(128, 300), new CurvePoint(240, 250)}, table);
        assertEquals(20, table[0]);
        assertEquals(20, table[9]);
        assertEquals(255, table[128]);
        assertEquals(250, table[255]);
        for (int value : table) {
            assertTrue(value >= 0 && value <= 255);
        }
        // The result matches a natural cubic spline's second derivatives: the ends are 0, and with
        // steps of 1 the middle solves (2/3)m = (0 - 1) - (1 - 0) = -2, so m = -3.
        double[] derivs = LightFilterHelper.computeSplineDerivatives(new CurvePoint(0, 0), new CurvePoint(1, 1), new CurvePoint(2, 0));
        assertArrayEquals(new double[]{0, -3, 0}, derivs, 1e-9);
    }

    @Test
    public void curvesEndingAt255KeepTheirLastPoint() {
        // White stays white under basic, so basic's curve keeps 255 at 255.
        Bitmap picture = solid(Color.WHITE);
        new LightFilterHelper(context).applyFilterAt(picture, 1);
        assertEquals(Color.WHITE, picture.getPixel(20, 15));
        int[] table = new int[256];
        // A curve ending at (255, 200) must give 200 at 255 rather than being forced to 255.
        LightFilterHelper.fillCurveTable(new CurvePoint[]{new CurvePoint(0, 0), new CurvePoint(255, 200)}, table);
        assertEquals(200, table[255]);
    }
}
