/*
 * Loads a fixed list of light filters from raw resources and applies one to a bitmap through two
 * native routines in the "lightfilter" library. That library is loaded once, when the class is
 * initialized. applyFilter reads every parameter from a LightFilter and calls renderPlasma2 first,
 * then applyAdjustment, on the same bitmap. The index used by applyFilterAt is the position in
 * loadFilters, so reordering that list changes which filter each index selects.
 * computeSplineDerivatives and fillCurveTable turn curve points into a 256-entry lookup table
 * through a natural cubic spline.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import collage.sunset.photo.frames.R;

import java.util.ArrayList;

public class LightFilterHelper {

    /**
     * Filters in the order loadFilters adds them, built once by the constructor and read by
     * applyFilterAt.
     */
    ArrayList<LightFilter> filters;

    static {
        // Runs before any native method here can be called; if the library cannot be found, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("lightfilter");
    }

    public LightFilterHelper(Context context) {
        // Every filter is built eagerly, so each raw resource is read at construction time.
        filters = loadFilters(context);
    }

    public void applyFilterAt(Bitmap aBitmap, int aIndex) {
        // aIndex must lie in 0..size-1 of the loaded list, which is 0..48 here; any other value
        // makes ArrayList.get throw IndexOutOfBoundsException.
        applyFilter (aBitmap, filters.get(aIndex));
    }

    public static void applyFilter(Bitmap bitmap, LightFilter filter) {
        int     lStartX       = filter.startX;
        int     lStartY       = filter.startY;
        float   lVelX         = filter.velX;
        float   lVelY         = filter.velY;
        int     lColor0       = filter.color0;
        float   lPlasmaWeight = filter.plasmaWeight;
        float   lHeight       = filter.height;
        int     lColor1       = filter.color1;
        // The filter's height goes into the native parameter named heightInSky.
        renderPlasma2(bitmap, lStartX, lStartY, lVelX, lVelY, lColor0, lPlasmaWeight, lHeight, lColor1);

        int[]   lArrayR         = filter.arrayR;
        int[]   lArrayG         = filter.arrayG;
        int[]   lArrayB         = filter.arrayB;
        int[]   lArrayRGB       = filter.arrayRGB;
        int     lStartWidth     = filter.startWidth;
        int     lEnd            = filter.end;
        int     lIdxR           = filter.idxR;
        float   lHeightLo       = filter.heightLo;
        float   lHeightMid      = filter.heightMid;
        float   lHeightHi       = filter.heightHi;
        float   lHeightSoftness = filter.heightSoftness;
        float   lPosGlobal      = filter.posGlobal;
        int     lIdxGC          = filter.idxGC;
        float   lFogBLend       = filter.fogBlend;
        float   lFogFactor      = filter.fogFactor;
        float   lRotation       = filter.rotation;
        int     lSrcX           = filter.srcX;
        int     lSrcY           = filter.srcY;
        // srcWidth and srcHeight are offset by srcX and srcY, so they mark right and bottom edges,
        // not sizes: an 800x600 bitmap with srcX 10 and srcY 20 gives 810 and 620.
        int     lSrcWidth       = bitmap.getWidth() + filter.srcX;
        int     lSrcHeight      = bitmap.getHeight()+ filter.srcY;
        float   lClearLevel     = filter.getClearLevel();
        applyAdjustment(
                bitmap,
                lArrayR,
                lArrayG,
                lArrayB,
                lArrayRGB,
                lStartWidth,
                lEnd,
                lIdxR,
                lHeightLo,
                lHeightMid,
                lHeightHi,
                lHeightSoftness,
                lPosGlobal,
                lIdxGC,
                lFogBLend,
                lFogFactor,
                lRotation,
                lSrcX,
                lSrcY,
                lSrcWidth,
                lSrcHeight,
                lClearLevel);
    }

    // second derivatives of the natural cubic spline through the points
    public static double[] computeSplineDerivatives(CurvePoint ... points) {
        // Row i keeps its sub-, main and super-diagonal coefficients in columns 0, 1 and 2, and
        // rhs[i] keeps the change in slope at point i. An empty array throws
        // ArrayIndexOutOfBoundsException here. A single point yields one zero derivative.
        double[][] matrix = new double[points.length][3];
        double[]   rhs   = new double[points.length];

        // The end rows have a main diagonal of 1 and an rhs of 0, which forces the second
        // derivative to zero at both ends (the natural boundary).
        matrix[0][1] = 1;

        // build in-between matrix/rhs
        for (int i=1; i<points.length-1; i++) {
            // For x values 0, 64 and 255, row 1 becomes 64/6, 255/3 and 191/6, about 10.67, 85 and
            // 31.83.
            matrix[i][0] = (points[i  ].x - points[i-1].x) / 6.0;
            matrix[i][1] = (points[i+1].x - points[i-1].x) / 3.0;
            matrix[i][2] = (points[i+1].x - points[i  ].x) / 6.0;
            rhs[i]     = (points[i+1].y - points[i  ].y) / (points[i+1].x - points[i  ].x) -
                    (points[i  ].y - points[i-1].y) / (points[i  ].x - points[i-1].x);
        }

        matrix[points.length-1][1] = 1;

        // solve matrix
        for (int i=1; i<points.length; i++) {
            // Forward elimination removes the sub-diagonal row by row, with no pivoting. This
            // needs the main diagonal to stay non-zero, which holds when x strictly increases.
            double temp = matrix[i][0]/matrix[i-1][1];
            matrix[i][1]  -= temp * matrix[i-1][2];
            matrix[i][0]  = 0;
            rhs[i]     -= temp * rhs[i-1];
        }
        // The backward pass removes the super-diagonal and leaves a diagonal system, so each
        // second derivative is rhs[i] divided by matrix[i][1].
        for (int i=points.length-2; i>=0; i--) {
            double temp =  matrix[i][2]/matrix[i+1][1];
            matrix[i][1] -= temp*matrix[i+1][0];
            matrix[i][2] =  0;
            rhs[i]    -= temp*rhs[i+1];
        }

        double[] derivs = new double[points.length];
        for (int i=0; i<points.length; i++)
            derivs[i] = rhs[i]/matrix[i][1];

        return derivs;
    }

    /**
     * Points must be sorted by x and have non-negative x, because a negative x would index table
     * below 0. The table needs 256 entries; every value written is clamped to 0..255, and x values
     * of 256 or more are skipped. With a single point the table is left unchanged.
     */
    public static void fillCurveTable(CurvePoint points[], int table[]) {
        double[] derivs = computeSplineDerivatives(points);

        for (int i=0; i<points.length-1; i++) {
            // interpolate points[i].x to points[i+1].x
            CurvePoint p0 = points[i];
            CurvePoint p1 = points[i+1];

            // Below the first point the curve is held flat at that point's y: a first point of
            // (30, 12.4) fills table[0..29] with 12.
            if (i == 0 && p0.x > 0) {
                // interpolate from 0 to this first point
                for (int x= 0; x< p0.x; x++) {
                    if (x< 256) {
                        table[x] = Math.round(p0.y);
                        if (table[x] < 0) table[x] = 0;
                        if (table[x] > 255) table[x] = 255;
                    }
                }
            }
            // Each segment covers p0.x up to but not including p1.x, so every inner point is
            // written by the segment that starts at it.
            for (int x= p0.x; x< p1.x; x++) {
                // t runs from 0 to 1 across the segment. y is the linear blend plus a correction
                // from both second derivatives that vanishes at t=0 and t=1. With the two points
                // (0,0) and (255,255) both derivatives are 0, so x=128 gives y=128.
                double t = (double)(x - p0.x)/(p1.x - p0.x);
                double a = 1-t;
                double b = p1.x - p0.x;
                double y = a*p0.y + t*p1.y +
                        b*b*(a*(a*a-1)*derivs[i] + t*(t*t-1)*derivs[i+1])/6;

                if (x< 256) {
                    table[x] = (int) Math.round(y);
                    if (table[x] < 0) table[x] = 0;
                    if (table[x] > 255) table[x] = 255;
                }
            }

            // Only after the final segment: p1.x, which the segment loop stops short of, and every
            // x above it up to 255 are held flat at the last point's y.
            if (i == points.length-2 && p1.x <= 255) {
                // interpolate from this last point to 255
                for (int x= p1.x; x< 256; x++) {
                    if (x< 256) {
                        table[x] = Math.round(p1.y);
                        if (table[x] < 0) table[x] = 0;
                        if (table[x] > 255) table[x] = 255;
                    }
                }
            }

        }
    }

    /**
     * Builds a new list on each call by passing 49 raw resources to LightFilter.fromResource;
     * positions 0..48 here are the indices accepted by applyFilterAt.
     */
    public static  ArrayList<LightFilter> loadFilters(Context context) {
        ArrayList<LightFilter> filters = new ArrayList<>();
        filters.add (LightFilter.fromResource(context, R.raw.autumn));
        filters.add (LightFilter.fromResource(context, R.raw.basic));
        filters.add (LightFilter.fromResource(context, R.raw.cp0));
        filters.add (LightFilter.fromResource(context, R.raw.basicgreen));
        filters.add (LightFilter.fromResource(context, R.raw.basicwarm));
        filters.add (LightFilter.fromResource(context, R.raw.bluehdr));
        filters.add (LightFilter.fromResource(context, R.raw.cporiginal));
        filters.add (LightFilter.fromResource(context, R.raw.pink));
        filters.add (LightFilter.fromResource(context, R.raw.retrox));
        filters.add (LightFilter.fromResource(context, R.raw.cfr));
        filters.add (LightFilter.fromResource(context, R.raw.darkhdr));
        filters.add (LightFilter.fromResource(context, R.raw.deneysel));
        filters.add (LightFilter.fromResource(context, R.raw.depblue));
        filters.add (LightFilter.fromResource(context, R.raw.dx));
        filters.add (LightFilter.fromResource(context, R.raw.bluehdr2));
        filters.add (LightFilter.fromResource(context, R.raw.cmylmz));
        filters.add (LightFilter.fromResource(context, R.raw.pink2));
        filters.add (LightFilter.fromResource(context, R.raw.elegant));
        filters.add (LightFilter.fromResource(context, R.raw.hdrsimple));
        filters.add (LightFilter.fromResource(context, R.raw.retro1));
        filters.add (LightFilter.fromResource(context, R.raw.greenx));
        filters.add (LightFilter.fromResource(context, R.raw.weirdo));
        filters.add (LightFilter.fromResource(context, R.raw.retrosepia));
        filters.add (LightFilter.fromResource(context, R.raw.gangam));
        filters.add (LightFilter.fromResource(context, R.raw.hhdrx));
        filters.add (LightFilter.fromResource(context, R.raw.interest));
        filters.add (LightFilter.fromResource(context, R.raw.nostalgic));
        filters.add (LightFilter.fromResource(context, R.raw.retro4));
        filters.add (LightFilter.fromResource(context, R.raw.vignette));
        filters.add (LightFilter.fromResource(context, R.raw.old1));
        filters.add (LightFilter.fromResource(context, R.raw.old2));
        filters.add (LightFilter.fromResource(context, R.raw.old3));
        filters.add (LightFilter.fromResource(context, R.raw.old4));
        filters.add (LightFilter.fromResource(context, R.raw.old5));
        filters.add (LightFilter.fromResource(context, R.raw.bw));
        filters.add (LightFilter.fromResource(context, R.raw.bw2));
        filters.add (LightFilter.fromResource(context, R.raw.bw3));
        filters.add (LightFilter.fromResource(context, R.raw.bw4));
        filters.add (LightFilter.fromResource(context, R.raw.bw5));
        filters.add (LightFilter.fromResource(context, R.raw.bw6));
        filters.add (LightFilter.fromResource(context, R.raw.bw8));
        filters.add (LightFilter.fromResource(context, R.raw.bw9));
        filters.add (LightFilter.fromResource(context, R.raw.bw10));
        filters.add (LightFilter.fromResource(context, R.raw.us1));
        filters.add (LightFilter.fromResource(context, R.raw.us2));
        filters.add (LightFilter.fromResource(context, R.raw.painty));
        filters.add (LightFilter.fromResource(context, R.raw.paint));
        filters.add (LightFilter.fromResource(context, R.raw.cartt));
        filters.add (LightFilter.fromResource(context, R.raw.acaip));
        return filters;
    }

    /**
     * Native passes bound against the lightfilter library; applyFilter feeds them values straight
     * from a LightFilter.
     */
    static native void renderPlasma2(Bitmap bitmap, int startX, int startY, float velX, float velY, int color0,
                                     float plasmaWeight, float heightInSky, int color1);

    static native void applyAdjustment(Bitmap bitmap,
                                       int[] arrayR,
                                       int[] arrayG,
                                       int[] arrayB,
                                       int[] arrayRGB,
                                       int   startWidth,
                                       int   end,
                                       int   idxR,
                                       float heightLo,
                                       float heightMid,
                                       float heightHi,
                                       float heightSoftness,
                                       float posGlobal,
                                       int   idxGC,
                                       float fogBLend,
                                       float fogFactor,
                                       float rotation,
                                       int   srcX,
                                       int   srcY,
                                       int   srcWidth,
                                       int   srcHeight,
                                       float aClearLevel
    );
}
