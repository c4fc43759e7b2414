// Stand-in for the Blurry library's blur settings (this version is not served): the size of the
// result and the blur radius.
package jp.wasabeef.blurry.internal;

public class BlurFactor {
    public int width;
    public int height;
    public int radius;
}
