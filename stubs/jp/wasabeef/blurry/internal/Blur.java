// Stand-in for the Blurry library's blur (this version is not served): scales the picture to the
// settings' size, then blurs it with a box blur of the settings' radius (0 gives a plain scaled copy).
package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Blur {

    public static Bitmap of(Context context, Bitmap source, BlurFactor factor) {
        Bitmap result = Bitmap.createBitmap(factor.width, factor.height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null, new Rect(0, 0, factor.width, factor.height), new Paint(Paint.FILTER_BITMAP_FLAG));
        // Two box passes, first along rows and then along columns; Blurry itself blurs with
        // RenderScript and falls back to a stack blur, so edges and gradients come out
        // differently.
        if (factor.radius > 0) {
            int width = factor.width;
            int height = factor.height;
            int[] pixels = new int[width * height];
            result.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] buffer = new int[pixels.length];
            blur(pixels, buffer, width, height, 1, width, factor.radius);
            blur(buffer, pixels, height, width, width, 1, factor.radius);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return result;
    }

    /** One box pass along lines of length n (step along, lines step across), for each channel. */
    private static void blur(int[] in, int[] out, int n, int lines, int along, int across, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * across;
            for (int i = 0; i < n; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(n - 1, i + radius);
                int a = 0, r = 0, g = 0, bl = 0;
                for (int j = from; j <= to; j++) {
                    int p = in[start + j * along];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    bl += p & 0xff;
                }
                int count = to - from + 1;
                out[start + i * along] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | bl / count;
            }
        }
    }
}
