/*
 * Replacement for OpenCV's Android Utils (the real AAR cannot load on the JVM): copies pixels
 * between android.graphics.Bitmap and org.opencv.core.Mat in Java. bitmapToMat gives a CV_8UC4
 * RGBA Mat of the bitmap's size, as Android's does; matToBitmap takes a Mat of the bitmap's size
 * in CV_8UC4 (RGBA), CV_8UC3 (RGB) or CV_8UC1 (grey) and writes it with setPixels.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        OpenCVLoader.initDebug();
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        // Colours come out unpremultiplied, whereas OpenCV's Android bitmapToMat copies
        // premultiplied bytes unless unPremultiplyAlpha is set.
        bmp.getPixels(px, 0, w, 0, 0, w, h);           // ARGB ints, not premultiplied
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0, j = 0; i < px.length; i++) {
            int c = px[i];
            rgba[j++] = (byte) (c >> 16);
            rgba[j++] = (byte) (c >> 8);
            rgba[j++] = (byte) c;
            rgba[j++] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        OpenCVLoader.initDebug();
        int w = bmp.getWidth(), h = bmp.getHeight();
        if (mat.cols() != w || mat.rows() != h) {
            throw new IllegalArgumentException("Mat " + mat.cols() + "x" + mat.rows()
                    + " does not match bitmap " + w + "x" + h);
        }
        int type = mat.type();
        int ch = type == CvType.CV_8UC4 ? 4 : type == CvType.CV_8UC3 ? 3 : type == CvType.CV_8UC1 ? 1 : 0;
        if (ch == 0) throw new IllegalArgumentException("Mat type must be CV_8UC4, CV_8UC3 or CV_8UC1: " + CvType.typeToString(type));
        byte[] b = new byte[w * h * ch];
        mat.get(0, 0, b);
        int[] px = new int[w * h];
        for (int i = 0, j = 0; i < px.length; i++, j += ch) {
            int r = b[j] & 0xff, g, bl, a = 0xff;
            if (ch == 1) {
                g = bl = r;
            } else {
                g = b[j + 1] & 0xff;
                bl = b[j + 2] & 0xff;
                if (ch == 4) a = b[j + 3] & 0xff;
            }
            px[i] = (a << 24) | (r << 16) | (g << 8) | bl;
        }
        // setPixels premultiplies alpha, while OpenCV's Android matToBitmap copies bytes unchanged
        // by default.
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
}
