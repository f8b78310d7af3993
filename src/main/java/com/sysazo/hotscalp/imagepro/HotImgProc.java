/*
 * The app's scalp-photo analysis over org.opencv.core / org.opencv.imgproc. Each Get* method takes
 * the native address of an RGBA CV_8UC4 source Mat (from Utils.bitmapToMat) and of an empty
 * destination Mat, measures one property from the pixels, fills the destination with an RGBA
 * CV_8UC4 picture of the source's size (the contrast-enhanced source with what was measured marked
 * on it) and returns a score 0..100 where higher is healthier: water/oil from specular shine,
 * pores (Maokong) from small round dark spots, sensitivity (Yanzheng) from skin redness, damage
 * from fine-edge density, density from the fraction of dark hair pixels. videoBlurDetect gives a
 * sharpness figure (Laplacian variance / 100; below 1.0 means blurred or flat). Measurements use
 * the raw source; the contrast table from CreateContrastMap only enhances the output pictures.
 */
package com.sysazo.hotscalp.imagepro;

import android.util.Log;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the contrast table per instance and a map of Mat wrappers shared across instances. Every
 * public method wraps its addresses, works on fresh temporary Mats and releases them in a finally
 * block, so only the caller's source and destination outlive a call.
 */
public class HotImgProc {
    private static final String TAG = "HotImgProc";

    /*
     * One Java wrapper per native address, kept for good and never released. new Mat(addr) takes
     * ownership: its finalizer deletes the native Mat, but the caller already owns a Java Mat over
     * that address, so a second wrapper that could be collected would free the object twice and
     * kill the JVM. Wrappers held here are never collected, so their finalizers never run; the cost
     * is one small Java object per distinct address. If the caller's Mat is freed and a new one later
     * reuses the address, the cached wrapper (just the pointer) is correct for the new one too.
     */
    private static final Map<Long, Mat> WRAPPERS = new HashMap<>();

    /** 1x256 CV_8UC1 contrast table; replaced whole, never released here (the GC frees old ones). */
    private volatile Mat mContrastLut;

    public HotImgProc() {
        // initDebug loads the native OpenCV library, which has to happen before CreateContrastMap
        // creates the first Mat.
        OpenCVLoader.initDebug();
        CreateContrastMap(128);
    }

    /** Linear stretch around mid grey: out = 128 + (in - 128) * contrast / 128, clamped; 128 is neutral. */
    public void CreateContrastMap(int contrast) {
        // A negative contrast counts as 0, which maps every level to 128. Contrast 256 doubles the
        // distance from 128, so input 100 becomes 72 and input 200 becomes 255 after clamping.
        double k = Math.max(0, contrast) / 128.0;
        byte[] t = new byte[256];
        for (int i = 0; i < 256; i++) t[i] = (byte) clamp((int) Math.round(128 + (i - 128) * k), 0, 255);
        Mat lut = new Mat(1, 256, CvType.CV_8UC1);
        lut.put(0, 0, t);
        // The table is built completely before it is published through the volatile field, so a
        // concurrent enhance sees either the old table or the new one.
        mContrastLut = lut;
    }

    /** Oil: fraction of bright (V >= 200), low-saturation (S <= 60) pixels; shine tinted cyan. */
    public int GetWaterOilvalue(long src, long dst, boolean bDebug) {
        Mat rgb = toRgb(wrap(src)), out = enhance(rgb), hsv = new Mat(), mask = new Mat();
        try {
            Imgproc.cvtColor(rgb, hsv, Imgproc.COLOR_RGB2HSV);
            // OpenCV's 8-bit hue runs 0..180, so every hue is accepted and only saturation and
            // value select pixels.
            Core.inRange(hsv, new Scalar(0, 0, 200), new Scalar(180, 60, 255), mask);
            double f = Core.countNonZero(mask) / (double) mask.total();
            // Each percent of shiny pixels costs 4 points: f = 0.05 gives 80, and 25 percent or
            // more gives 0.
            int score = clamp((int) Math.round(100 - f * 400), 0, 100);
            // The tint uses the same mask that was counted, so the picture marks exactly the
            // pixels that lowered the score.
            tint(out, mask, new Scalar(0, 230, 255), 0.6);
            finish(out, dst);
            debug(bDebug, "water/oil shine=" + f + " score=" + score);
            return score;
        } finally {
            release(rgb, out, hsv, mask);
        }
    }

    /** Pores: small, roundish spots darker than their surroundings (adaptive threshold); circled in yellow. */
    public int GetMaokongValue(long src, long dst, boolean bDebug) {
        Mat rgb = toRgb(wrap(src)), out = enhance(rgb), grey = new Mat(), bin = new Mat(), hier = new Mat();
        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(3, 3));
        List<MatOfPoint> contours = new ArrayList<>();
        try {
            Imgproc.cvtColor(rgb, grey, Imgproc.COLOR_RGB2GRAY);
            Imgproc.GaussianBlur(grey, grey, new Size(5, 5), 0);
            // The block size grows with the image: 1280x720 gives max(11, 60) | 1 = 61. The OR
            // with 1 makes it odd, as adaptiveThreshold requires.
            int block = Math.max(11, Math.min(rgb.cols(), rgb.rows()) / 12) | 1;
            Imgproc.adaptiveThreshold(grey, bin, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                    Imgproc.THRESH_BINARY_INV, block, 10);
            // Opening with a 3x3 ellipse removes specks one or two pixels wide before contours are
            // taken.
            Imgproc.morphologyEx(bin, bin, Imgproc.MORPH_OPEN, kernel);
            // CCOMP, top level only: spots enclosed by a ring of hair strands are still found.
            Imgproc.findContours(bin, contours, hier, Imgproc.RETR_CCOMP, Imgproc.CHAIN_APPROX_SIMPLE);
            // The area limits scale with size: at 1280x720 (921600 pixels) a spot must cover
            // between about 18.4 and 9216 pixels.
            double total = rgb.total(), minArea = Math.max(6, total * 2e-5), maxArea = total * 0.01;
            double poreArea = 0;
            int pores = 0;
            for (int i = 0; i < contours.size(); i++) {
                if (hier.get(0, i)[3] >= 0) continue;                  // a hole, not a spot
                MatOfPoint c = contours.get(i);
                double a = Imgproc.contourArea(c);
                if (a < minArea || a > maxArea) continue;
                // arcLength and minEnclosingCircle need float points, so each contour is copied
                // and the copy is released after the test.
                MatOfPoint2f c2 = new MatOfPoint2f(c.toArray());
                double p = Imgproc.arcLength(c2, true);
                if (p > 0 && 4 * Math.PI * a / (p * p) >= 0.3) {      // roundish: not a hair strand
                    Point centre = new Point();
                    float[] r = new float[1];
                    Imgproc.minEnclosingCircle(c2, centre, r);
                    // The ring's radius is the enclosing radius plus 2 pixels, and at least 2, so
                    // it surrounds the spot instead of covering it.
                    Imgproc.circle(out, centre, Math.max(2, Math.round(r[0]) + 2), new Scalar(255, 220, 0), 2);
                    poreArea += a;
                    pores++;
                }
                c2.release();
            }
            double f = poreArea / total;
            // Six points per percent of the image covered by accepted spots: 5 percent coverage
            // gives 70.
            int score = clamp((int) Math.round(100 - f * 600), 0, 100);
            finish(out, dst);
            debug(bDebug, "pores=" + pores + " area=" + f + " score=" + score);
            return score;
        } finally {
            // The contours from findContours are native Mats too, so they are released along with
            // the rest.
            for (MatOfPoint c : contours) c.release();
            release(rgb, out, grey, bin, hier, kernel);
        }
    }

    /** Sensitivity: mean chromatic redness R/(R+G+B) of the skin (non-dark) pixels; shown as a heat map. */
    public int GetYanzhengValue(long src, long dst, boolean bDebug) {
        Mat rgb = toRgb(wrap(src)), out = enhance(rgb), f32 = new Mat(), sum = new Mat(), red = new Mat();
        Mat grey = new Mat(), skin = new Mat(), map8 = new Mat(), heat = new Mat();
        List<Mat> ch = new ArrayList<>();
        try {
            rgb.convertTo(f32, CvType.CV_32FC3);
            Core.split(f32, ch);
            Core.add(ch.get(0), ch.get(1), sum);
            Core.add(sum, ch.get(2), sum);
            // Adding 1 keeps the divisor above zero on black pixels, which then read as redness 0.
            Core.add(sum, new Scalar(1), sum);
            Core.divide(ch.get(0), sum, red);                        // 1/3 for grey, higher when red
            Imgproc.cvtColor(rgb, grey, Imgproc.COLOR_RGB2GRAY);
            Imgproc.threshold(grey, skin, 50, 255, Imgproc.THRESH_BINARY); // hair/shadow chroma is noise
            // Falls back to the mean over all pixels when none is brighter than 50, so an all-dark
            // picture still gives a value.
            double m = Core.countNonZero(skin) > 0 ? Core.mean(red, skin).val[0] : Core.mean(red).val[0];
            // Redness 0.36 maps to 100 and 0.55 maps to 0; m = 0.455 lies halfway and scores 50.
            int score = clamp((int) Math.round(100 - (m - 0.36) / (0.55 - 0.36) * 100), 0, 100);
            red.convertTo(map8, CvType.CV_8U, 255 / 0.25, -255 / 0.25 / 3);  // 1/3 -> 0, 0.58 -> 255
            Imgproc.applyColorMap(map8, heat, Imgproc.COLORMAP_JET);
            // applyColorMap produces BGR, so it is swapped to RGB before blending with out.
            Imgproc.cvtColor(heat, heat, Imgproc.COLOR_BGR2RGB);
            // With equal weights the output is half enhanced photo and half heat map.
            Core.addWeighted(out, 0.5, heat, 0.5, 0, out);
            finish(out, dst);
            debug(bDebug, "redness=" + m + " score=" + score);
            return score;
        } finally {
            // The split channels are new Mats and are released apart from the fixed list.
            release(ch.toArray(new Mat[0]));
            release(rgb, out, f32, sum, red, grey, skin, map8, heat);
        }
    }

    /** Damage: fraction of Canny edge pixels (frizz, split ends, broken cuticles); edges drawn in red. */
    public int GetDamaged(long src, long dst, boolean bDebug) {
        Mat rgb = toRgb(wrap(src)), out = enhance(rgb), grey = new Mat(), edges = new Mat();
        try {
            Imgproc.cvtColor(rgb, grey, Imgproc.COLOR_RGB2GRAY);
            Imgproc.GaussianBlur(grey, grey, new Size(3, 3), 0);
            // Canny hysteresis: edges start where the gradient reaches 120 and continue down to
            // 40.
            Imgproc.Canny(grey, edges, 40, 120);
            double e = Core.countNonZero(edges) / (double) edges.total();
            // Five points per percent of edge pixels: 8 percent edges gives 60, and 20 percent or
            // more gives 0.
            int score = clamp((int) Math.round(100 - e * 500), 0, 100);
            // Edge pixels are painted in solid colour rather than blended.
            out.setTo(new Scalar(255, 40, 40), edges);
            finish(out, dst);
            debug(bDebug, "edges=" + e + " score=" + score);
            return score;
        } finally {
            release(rgb, out, grey, edges);
        }
    }

    /** Density: fraction of dark hair pixels (below Otsu's level, kept in 40..100); hair tinted green. */
    public int GetDensity(long src, long dst, boolean bDebug) {
        Mat rgb = toRgb(wrap(src)), out = enhance(rgb), grey = new Mat(), hair = new Mat();
        try {
            Imgproc.cvtColor(rgb, grey, Imgproc.COLOR_RGB2GRAY);
            Imgproc.GaussianBlur(grey, grey, new Size(3, 3), 0);
            // This first threshold is used only for the Otsu level it returns; the mask it writes
            // is overwritten below.
            double otsu = Imgproc.threshold(grey, hair, 0, 255, Imgproc.THRESH_BINARY_INV | Imgproc.THRESH_OTSU);
            // Clamping keeps the cut between grey 40 and 100: an Otsu level of 130 is lowered to
            // 100.
            double level = Math.max(40, Math.min(100, otsu));
            Imgproc.threshold(grey, hair, level, 255, Imgproc.THRESH_BINARY_INV);
            double f = Core.countNonZero(hair) / (double) hair.total();
            // Hair covering 60 percent or more of the picture gives 100, and 30 percent gives 50;
            // unlike the other scores, this one rises with what is measured.
            int score = clamp((int) Math.round(100 * Math.min(1.0, f / 0.6)), 0, 100);
            tint(out, hair, new Scalar(0, 220, 60), 0.5);
            finish(out, dst);
            debug(bDebug, "hair=" + f + " level=" + level + " score=" + score);
            return score;
        } finally {
            release(rgb, out, grey, hair);
        }
    }

    /** Sharpness: variance of the Laplacian of the grey image / 100 (below 1.0: blurred or flat). */
    public double videoBlurDetect(long src) {
        Mat rgb = toRgb(wrap(src)), grey = new Mat(), lap = new Mat();
        MatOfDouble mean = new MatOfDouble(), std = new MatOfDouble();
        try {
            Imgproc.cvtColor(rgb, grey, Imgproc.COLOR_RGB2GRAY);
            // A 64-bit float Laplacian keeps negative responses and large values that an 8-bit
            // result would clip.
            Imgproc.Laplacian(grey, lap, CvType.CV_64F);
            Core.meanStdDev(lap, mean, std);
            // The variance is the square of the standard deviation: a deviation of 15 gives 225 /
            // 100 = 2.25, above the 1.0 blur limit.
            double sd = std.toArray()[0];
            return sd * sd / 100.0;
        } finally {
            release(rgb, grey, lap, mean, std);
        }
    }

    // ---- helpers ----

    private static Mat wrap(long addr) {
        synchronized (WRAPPERS) {
            // The lock makes the lookup and the insertion one step, so two threads never create
            // two wrappers for one address.
            return WRAPPERS.computeIfAbsent(addr, a -> new Mat(a));
        }
    }

    /** A new RGB copy of the RGBA src. */
    private static Mat toRgb(Mat src) {
        Mat rgb = new Mat();
        // Dropping alpha gives the three-channel layout that the HSV, grey and per-channel steps
        // expect.
        Imgproc.cvtColor(src, rgb, Imgproc.COLOR_RGBA2RGB);
        return rgb;
    }

    /** A new contrast-enhanced copy of rgb through the current table. */
    private Mat enhance(Mat rgb) {
        Mat out = new Mat();
        // LUT applies the one-channel table to each of the three channels alike.
        Core.LUT(rgb, mContrastLut, out);
        return out;
    }

    /** Blends colour over img where mask is set: img = img * (1 - alpha) + colour * alpha. */
    private static void tint(Mat img, Mat mask, Scalar colour, double alpha) {
        // A full-size solid colour is blended over the whole picture and only the masked pixels
        // are copied back; with alpha 0.6 a pixel keeps 40 percent of its value.
        Mat solid = new Mat(img.size(), img.type(), colour), blend = new Mat();
        Core.addWeighted(img, 1 - alpha, solid, alpha, 0, blend);
        blend.copyTo(img, mask);
        release(solid, blend);
    }

    /** Writes the RGB picture into the caller's Mat as RGBA (alpha 255). */
    private static void finish(Mat rgb, long dst) {
        // The destination goes through the same wrapper cache as the sources; cvtColor sizes it to
        // the source as four-channel RGBA.
        Imgproc.cvtColor(rgb, wrap(dst), Imgproc.COLOR_RGB2RGBA);
    }

    private static void release(Mat... mats) {
        for (Mat m : mats) if (m != null) m.release();
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    private static void debug(boolean bDebug, String msg) {
        if (bDebug) Log.d(TAG, msg);
    }
}
