/* The native passes of LightFilterHelper. Each reads the bitmap's pixels through Bitmap's own
 * getPixels, changes them, and writes them back through setPixels, so the bitmap must be mutable.
 * Pixels are ARGB; alpha is kept. */
#include <jni.h>
#include <math.h>

static jintArray read_pixels(JNIEnv *env, jobject bitmap, jint *width, jint *height) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, *width * *height);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           pixels, 0, *width, 0, 0, *width, *height);
    return pixels;
}

static void write_pixels(JNIEnv *env, jobject bitmap, jintArray pixels, jint width, jint height) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           pixels, 0, width, 0, 0, width, height);
}

static int clamp255(float value) {
    return value < 0 ? 0 : value > 255 ? 255 : (int) (value + 0.5f);
}

static float mix(float from, float to, float amount) {
    return from + (to - from) * amount;
}

/* renderPlasma2 lays a light over the picture, mixed from color0 to color1 in waves: the wave's
 * phase is 0 at (startX, startY) and grows by velX radians per pixel to the right and velY per
 * pixel down, and the mix is 0.5 + 0.5 sin(phase). The light covers the picture by plasmaWeight
 * (0 not at all, 1 wholly) in the rows above heightInSky (a fraction of the height from the top)
 * and fades out from there to the bottom row. */
JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_renderPlasma2(
        JNIEnv *env, jclass cls, jobject bitmap, jint startX, jint startY, jfloat velX, jfloat velY, jint color0,
        jfloat plasmaWeight, jfloat heightInSky, jint color1) {
    jint width, height;
    jintArray array = read_pixels(env, bitmap, &width, &height);
    jint *pixels = (*env)->GetIntArrayElements(env, array, NULL);
    for (int y = 0; y < height; y++) {
        float row = height > 1 ? (float) y / (height - 1) : 0;
        float sky = row <= heightInSky ? 1 : heightInSky >= 1 ? 1 : (1 - row) / (1 - heightInSky);
        float weight = plasmaWeight * sky;
        for (int x = 0; x < width; x++) {
            float wave = 0.5f + 0.5f * sinf((x - startX) * velX + (y - startY) * velY);
            jint p = pixels[y * width + x];
            int r = clamp255(mix((p >> 16) & 0xff, mix((color0 >> 16) & 0xff, (color1 >> 16) & 0xff, wave), weight));
            int g = clamp255(mix((p >> 8) & 0xff, mix((color0 >> 8) & 0xff, (color1 >> 8) & 0xff, wave), weight));
            int b = clamp255(mix(p & 0xff, mix(color0 & 0xff, color1 & 0xff, wave), weight));
            pixels[y * width + x] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }
    (*env)->ReleaseIntArrayElements(env, array, pixels, 0);
    write_pixels(env, bitmap, array, width, height);
}

/* applyAdjustment changes each pixel from (srcX, srcY) up to the end coordinates (srcWidth,
 * srcHeight), clipped to the bitmap:
 * - the tables: red becomes arrayR of the input channel idxR (0 red, 1 green, 2 blue), green
 *   arrayG of green and blue arrayB of blue; then every channel goes through arrayRGB; of the
 *   colour that comes out, idxGC percent is kept (100 as it is, 0 grey);
 * - the band: t is the pixel's place along the direction rotation (in degrees, 0 from left to
 *   right), 0 at startWidth and 1 at end (pixels along that direction; across the whole picture
 *   when end is not past startWidth), shifted by posGlobal and held within 0 to 1. The tables act
 *   by heightLo at t = 0, heightMid at 0.5 and heightHi at 1, linearly between, drawn towards the
 *   mean of the three by heightSoftness (0 not at all, 1 wholly);
 * - fog: white is mixed in by fogBLend times t to the power fogFactor;
 * - aClearLevel of the original pixel is mixed back into the result (0 none, 1 all of it). */
JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_applyAdjustment(
        JNIEnv *env, jclass cls, jobject bitmap, jintArray arrayR, jintArray arrayG, jintArray arrayB,
        jintArray arrayRGB, jint startWidth, jint end, jint idxR, jfloat heightLo, jfloat heightMid,
        jfloat heightHi, jfloat heightSoftness, jfloat posGlobal, jint idxGC, jfloat fogBLend, jfloat fogFactor,
        jfloat rotation, jint srcX, jint srcY, jint srcWidth, jint srcHeight, jfloat aClearLevel) {
    jint width, height;
    jintArray array = read_pixels(env, bitmap, &width, &height);
    jint *pixels = (*env)->GetIntArrayElements(env, array, NULL);
    jint *tableR = (*env)->GetIntArrayElements(env, arrayR, NULL);
    jint *tableG = (*env)->GetIntArrayElements(env, arrayG, NULL);
    jint *tableB = (*env)->GetIntArrayElements(env, arrayB, NULL);
    jint *tableRGB = (*env)->GetIntArrayElements(env, arrayRGB, NULL);

    float cosine = cosf(rotation * (float) M_PI / 180), sine = sinf(rotation * (float) M_PI / 180);
    float from = startWidth, to = end;
    if (to <= from) {
        float corners[4] = {0, (width - 1) * cosine, (height - 1) * sine, (width - 1) * cosine + (height - 1) * sine};
        from = to = corners[0];
        for (int i = 1; i < 4; i++) {
            from = corners[i] < from ? corners[i] : from;
            to = corners[i] > to ? corners[i] : to;
        }
    }
    float mean = (heightLo + heightMid + heightHi) / 3;
    int right = srcWidth < width ? srcWidth : width, bottom = srcHeight < height ? srcHeight : height;

    for (int y = srcY < 0 ? 0 : srcY; y < bottom; y++) {
        for (int x = srcX < 0 ? 0 : srcX; x < right; x++) {
            jint p = pixels[y * width + x];
            int in[3] = {(p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff};
            float out[3] = {tableRGB[tableR[in[idxR >= 0 && idxR < 3 ? idxR : 0]]], tableRGB[tableG[in[1]]], tableRGB[tableB[in[2]]]};
            float grey = 0.299f * out[0] + 0.587f * out[1] + 0.114f * out[2];

            float t = to > from ? ((x * cosine + y * sine) - from) / (to - from) : 0;
            t += posGlobal;
            t = t < 0 ? 0 : t > 1 ? 1 : t;
            float strength = t < 0.5f ? mix(heightLo, heightMid, t * 2) : mix(heightMid, heightHi, t * 2 - 1);
            strength = mix(strength, mean, heightSoftness);
            float fog = fogBLend * powf(t, fogFactor);

            int channel[3];
            for (int c = 0; c < 3; c++) {
                float value = mix(grey, out[c], idxGC / 100.0f);
                value = mix(in[c], value, strength);
                value = mix(value, 255, fog);
                channel[c] = clamp255(mix(value, in[c], aClearLevel));
            }
            pixels[y * width + x] = (p & 0xff000000) | (channel[0] << 16) | (channel[1] << 8) | channel[2];
        }
    }
    (*env)->ReleaseIntArrayElements(env, arrayR, tableR, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, arrayG, tableG, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, arrayB, tableB, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, arrayRGB, tableRGB, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, array, pixels, 0);
    write_pixels(env, bitmap, array, width, height);
}
