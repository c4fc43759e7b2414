/*
 * Builds a LightFilter by feeding a raw resource line by line into set, which either fills one of
 * four 256-entry curve tables through LightFilterHelper.fillCurveTable or parses a number or
 * colour into a field. The constructor runs first, so every table already holds a curve before any
 * line is read. A later line for the same key overwrites the earlier one. Any parse problem ends
 * the load with an exception, so a caller never receives a partly set filter.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * A light filter read from a raw text file of key=value lines ('#' starts a comment). The curves
 * r, g, b and rgb are lists of x:y points (r=0:0,128:150,255:255); colours are #RRGGBB; every other
 * key names a field. What a file leaves out takes a value that leaves the picture unchanged; the
 * native passes of LightFilterHelper give each field its meaning.
 */
public class LightFilter {
    public int startX, startY, color0, color1;
    public float velX, velY, plasmaWeight, height;
    /**
     * One lookup table per colour channel plus one shared by all three, each indexed by an input
     * level from 0 to 255.
     */
    public int[] arrayR = new int[256], arrayG = new int[256], arrayB = new int[256], arrayRGB = new int[256];
    public int startWidth, end = 255, idxR, idxGC = 100, srcX, srcY;
    public float heightLo = 1, heightMid = 1, heightHi = 1, heightSoftness, posGlobal, fogBlend, fogFactor = 1, rotation;
    private float clearLevel;

    public LightFilter() {
        // Gives each table the two-point curve from (0, 0) to (255, 255), which a file without
        // that curve key then keeps.
        for (int[] table : new int[][]{arrayR, arrayG, arrayB, arrayRGB}) {
            LightFilterHelper.fillCurveTable(new CurvePoint[]{new CurvePoint(0, 0), new CurvePoint(255, 255)}, table);
        }
    }

    public static LightFilter fromResource(Context context, int resId) {
        LightFilter filter = new LightFilter();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int equals = line.indexOf('=');
                // Only a '#' in the very first column marks a comment, since the line is not
                // trimmed first; lines with no '=' or starting with '=' are skipped.
                if (!line.startsWith("#") && equals > 0) {
                    filter.set(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
        } catch (IOException e) {
            // Read failures become an unchecked exception naming the resource id, while a bad
            // value or unknown key fails inside set with NumberFormatException or
            // IllegalArgumentException.
            throw new IllegalStateException("Cannot read light filter " + resId, e);
        }
        return filter;
    }

    /**
     * Keys are case-sensitive, and an unknown key throws instead of being skipped, so a misspelt
     * key fails the whole load.
     */
    void set(String key, String value) {
        switch (key) {
            case "r": curve(value, arrayR); break;
            case "g": curve(value, arrayG); break;
            case "b": curve(value, arrayB); break;
            case "rgb": curve(value, arrayRGB); break;
            case "color0": color0 = Color.parseColor(value); break;
            case "color1": color1 = Color.parseColor(value); break;
            case "startX": startX = Integer.parseInt(value); break;
            case "startY": startY = Integer.parseInt(value); break;
            case "startWidth": startWidth = Integer.parseInt(value); break;
            case "end": end = Integer.parseInt(value); break;
            case "idxR": idxR = Integer.parseInt(value); break;
            case "idxGC": idxGC = Integer.parseInt(value); break;
            case "srcX": srcX = Integer.parseInt(value); break;
            case "srcY": srcY = Integer.parseInt(value); break;
            case "velX": velX = Float.parseFloat(value); break;
            case "velY": velY = Float.parseFloat(value); break;
            case "plasmaWeight": plasmaWeight = Float.parseFloat(value); break;
            case "height": height = Float.parseFloat(value); break;
            case "heightLo": heightLo = Float.parseFloat(value); break;
            case "heightMid": heightMid = Float.parseFloat(value); break;
            case "heightHi": heightHi = Float.parseFloat(value); break;
            case "heightSoftness": heightSoftness = Float.parseFloat(value); break;
            case "posGlobal": posGlobal = Float.parseFloat(value); break;
            case "fogBlend": fogBlend = Float.parseFloat(value); break;
            case "fogFactor": fogFactor = Float.parseFloat(value); break;
            case "rotation": rotation = Float.parseFloat(value); break;
            case "clearLevel": clearLevel = Float.parseFloat(value); break;
            default: throw new IllegalArgumentException("Unknown light filter key " + key);
        }
    }

    /**
     * Parses "0:0, 128:150" into the points (0, 0.0) and (128, 150.0) in file order; a point
     * without ':' or with a non-number throws.
     */
    static void curve(String value, int[] table) {
        ArrayList<CurvePoint> points = new ArrayList<CurvePoint>();
        for (String point : value.split(",")) {
            String[] xy = point.trim().split(":");
            points.add(new CurvePoint(Integer.parseInt(xy[0]), Float.parseFloat(xy[1])));
        }
        LightFilterHelper.fillCurveTable(points.toArray(new CurvePoint[0]), table);
    }

    /** How much of the original picture is mixed back into the result: 0 none, 1 all of it. */
    public float getClearLevel() {
        return clearLevel;
    }
}
